// Stand-in for Minecraft's Axis (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** Rotation around a unit axis, as JOML quaternions. */
@FunctionalInterface
public interface Axis {
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
