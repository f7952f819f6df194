/*
 * Turns held movement keys and a yaw angle into a flight velocity. Horizontal input is normalised,
 * then scaled to a fixed speed, with a stronger boost on both axes. `perSecond` is `perTick`
 * scaled by 20.
 */
package fr.lorrelin.tardis.flight;

import net.minecraft.world.phys.Vec3;

public final class ManualFlightMotion {
    public static final double HORIZONTAL_SPEED_PER_TICK = 0.24D;
    public static final double BOOST_MULTIPLIER = 10.0D;
    public static final double VERTICAL_SPEED_PER_TICK = 0.30D;
    public static final double VERTICAL_BOOST = 6.0D;
    public static final double TICKS_PER_SECOND = 20.0D;

    private ManualFlightMotion() {
    }

    public static Vec3 perTick(boolean forward, boolean back, boolean left, boolean right, boolean up, boolean down, boolean boost, float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        // At yaw 0, forward is (0, 0, 1) and "right" is (-1, 0, 0), hence the subtraction for
        // right.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = Math.cos(yaw);
        double rz = Math.sin(yaw);

        double dx = 0.0D;
        double dy = 0.0D;
        double dz = 0.0D;

        if (forward) {
            dx += fx;
            dz += fz;
        }
        if (back) {
            dx -= fx;
            dz -= fz;
        }
        if (right) {
            dx -= rx;
            dz -= rz;
        }
        if (left) {
            dx += rx;
            dz += rz;
        }
        if (up) {
            dy += 1.0D;
        }
        if (down) {
            dy -= 1.0D;
        }

        // Forward plus left would have length √2. Normalising keeps diagonals at the same speed.
        // Opposite keys cancel to near zero, and the threshold avoids dividing by that zero.
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 0.001D) {
            dx /= horizontal;
            dz /= horizontal;
        }

        double horizontalMultiplier = boost ? BOOST_MULTIPLIER : 1.0D;
        dx *= HORIZONTAL_SPEED_PER_TICK * horizontalMultiplier;
        dz *= HORIZONTAL_SPEED_PER_TICK * horizontalMultiplier;
        // Vertical input is not normalised. Boosted climb is 0.30 × 6 = 1.8 per tick, and boosted
        // horizontal speed is 0.24 × 10 = 2.4 per tick.
        dy *= VERTICAL_SPEED_PER_TICK * (boost ? VERTICAL_BOOST : 1.0D);

        return new Vec3(dx, dy, dz);
    }

    public static Vec3 perSecond(boolean forward, boolean back, boolean left, boolean right, boolean up, boolean down, boolean boost, float yawDegrees) {
        return perTick(forward, back, left, right, up, down, boost, yawDegrees).scale(TICKS_PER_SECOND);
    }
}
