// Stand-in for Minecraft's Abilities (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: blocks and items are not used up. */
    public boolean instabuild;
}
