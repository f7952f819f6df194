// Stand-in for Minecraft's Mth (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.util;

/** Small math helpers, as in the game. */
public final class Mth {
    private Mth() {
    }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    /** Interpolates angles in degrees along the shorter way. */
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    /** Wraps to [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static int floor(double value) { return (int) Math.floor(value); }
}
