// Stand-in for Minecraft's EntityRenderer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/** Turns an entity into a render state, then submits geometry for that state. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Packed block/sky light 15/15: the stand-in has no light engine. */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        state.y = entity.yo + (entity.getY() - entity.yo) * partialTick;
        state.z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        state.ageInTicks = entity.tickCount + partialTick;
        // Minecraft's renderer reads the light at the entity's position instead.
        state.lightCoords = FULL_BRIGHT;
        state.shadowRadius = shadowRadius;
    }

    /** The base renderer submits nothing (the real one adds name tags, which these entities do not have). */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
    }
}
