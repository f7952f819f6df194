// Stand-in for Minecraft's Camera (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** First-person camera at the eyes of an entity (CameraMixin hooks the end of alignWithEntity). */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** Follows the entity for this frame. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        alignWithEntity(partialTick);
    }

    public void alignWithEntity(float partialTicks) {
        setRotation(entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTicks,
                entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTicks);
        setPosition(entity.xo + (entity.getX() - entity.xo) * partialTicks,
                entity.yo + (entity.getY() - entity.yo) * partialTicks + entity.getEyeHeight(),
                entity.zo + (entity.getZ() - entity.zo) * partialTicks);
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    protected void setRotation(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
