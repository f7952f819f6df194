/*
 * Hooks the client camera so that, while manual flight is active, its position and rotation are
 * replaced by a chase view behind the exterior entity. It gives up and leaves the vanilla camera
 * as it is when flight is inactive, when the client has no level or player, when the stored entity
 * id is negative, or when that id does not resolve to a live TardisExteriorEntity.
 */
package fr.lorrelin.tardis.mixin;

import fr.lorrelin.tardis.client.network.TardisClientNetworking.ManualFlightClient;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    /**
     * At TAIL these setters run after the vanilla placement, so they override it for this frame.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void tardis$applySmoothManualFlightCamera(float partialTicks, CallbackInfo ci) {
        if (!ManualFlightClient.active()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        int entityId = ManualFlightClient.exteriorEntityId();
        if (entityId < 0) {
            return;
        }

        Entity raw = minecraft.level.getEntity(entityId);
        if (!(raw instanceof TardisExteriorEntity tardis) || tardis.isRemoved()) {
            return;
        }

        Vec3 cameraTarget = ManualFlightClient.smoothCameraTarget(tardis, partialTicks, minecraft.player.getYRot());

        float yawDegrees = ManualFlightClient.currentVisualYaw(minecraft.player.getYRot());
        // Pitch is limited to ±65 degrees, so looking straight up or down cannot swing the camera
        // over the top.
        float pitch = Mth.clamp(minecraft.player.getXRot(), -65.0F, 65.0F);
        double yaw = Math.toRadians(yawDegrees);
        // Forward points along +Z at yaw 0, and the camera sits opposite it. At yaw 90, forwardX
        // is -1 and forwardZ is about 0, so the camera ends up 7 blocks on the +X side of the
        // target.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);

        // The height is the door height plus 1.8, but never less than 3.2. A door height of 2.0
        // gives 3.8; anything under 1.4 gives 3.2.
        double height = Math.max(3.2, tardis.getExteriorVariant().doorHeight() + 1.8);
        double cameraDistance = 7.0;

        this.setPosition(cameraTarget.x - forwardX * cameraDistance, cameraTarget.y + height, cameraTarget.z - forwardZ * cameraDistance);
        this.setRotation(yawDegrees, pitch);
    }
}
