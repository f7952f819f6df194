// Stand-in for Minecraft's Direction (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** The six block faces. data2d: SOUTH 0, WEST 1, NORTH 2, EAST 3 (yaw / 90), vertical -1. */
public enum Direction {
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The horizontal direction an entity with this yaw faces. */
    public static Direction fromYRot(double yRot) {
        return BY_2D[Mth.floor(yRot / 90.0 + 0.5) & 3];
    }

    public float toYRot() { return (float) ((data2d & 3) * 90); }
}
