// Stand-in for Minecraft's LocalPlayer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player; Minecraft.tick() keeps it in step with the server player. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
