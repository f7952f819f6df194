// Stand-in for Minecraft's CommandSourceStack (the real game is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/** Who runs a command: a player, or the server console (player null, every permission, messages to stdout). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.server = player.getServer();
        this.player = player;
    }

    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
        this.player = null;
    }

    public Entity getEntity() { return player; }
    public ServerPlayer getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }

    public PermissionSet permissions() {
        return new PermissionSet(player == null ? 4 : player.getPermissionLevel());
    }

    /** Sends the message to the source; when {@code broadcastToAdmins}, the other operators see "[name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        send(text);
        if (!broadcastToAdmins) return;
        String name = player == null ? "Server" : player.getName().getString();
        Component notice = Component.literal("[" + name + ": " + text.getString() + "]").withStyle(ChatFormatting.GRAY);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && other.getPermissionLevel() >= 2) other.sendSystemMessage(notice);
        }
    }

    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println(message.getString());
    }
}
