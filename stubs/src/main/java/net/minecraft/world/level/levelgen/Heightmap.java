// Stand-in for Minecraft's Heightmap (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    /** MOTION_BLOCKING counts blocks that stop entities. */
    public enum Types {
        MOTION_BLOCKING
    }
}
