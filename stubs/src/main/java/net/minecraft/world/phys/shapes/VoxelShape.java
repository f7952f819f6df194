// Stand-in for Minecraft's VoxelShape (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape; here a single box in block units (0..1), or nothing. */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public AABB bounds() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
}
