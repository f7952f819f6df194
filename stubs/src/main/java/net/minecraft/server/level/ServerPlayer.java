// Stand-in for Minecraft's ServerPlayer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A player on the server; the messages it is sent are recorded. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> sentMessages = new ArrayList<>();
    private int permissionLevel;

    /** S: the real constructor takes a GameProfile and client information. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    public void sendSystemMessage(Component message) { sentMessages.add(message); }

    @Override public void sendOverlayMessage(Component message) { sentMessages.add(message); }

    /** S: every chat and overlay message sent to this player, in order. */
    public List<Component> sentMessages() { return sentMessages; }

    /** S: operator level, 0..4. */
    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { this.permissionLevel = Math.max(0, Math.min(4, level)); }
}
