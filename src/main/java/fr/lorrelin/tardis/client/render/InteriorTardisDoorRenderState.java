/*
 * Holds the per-frame values the door renderer reads: yaw and each door's opening progress.
 */
package fr.lorrelin.tardis.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class InteriorTardisDoorRenderState extends EntityRenderState {
    public float yaw;
    public float leftDoorProgress;
    public float rightDoorProgress;
}
