// Stand-in for Minecraft's Shapes (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** Shape factories. */
public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private static final VoxelShape EMPTY = new VoxelShape(null);

    private Shapes() {
    }

    public static VoxelShape block() { return BLOCK; }

    /** A box in block units; a flat or inverted box is empty. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) return EMPTY;
        return new VoxelShape(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }
}
