// Stand-in for Minecraft's Camera (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client;

/** CameraMixin hooks the end of alignWithEntity. */
public class Camera {
    public void alignWithEntity(float partialTicks) {
    }

    /**
     * Empty here; Minecraft's Camera stores the position.
     */
    protected void setPosition(double x, double y, double z) {
    }

    protected void setRotation(float yaw, float pitch) {
    }
}
