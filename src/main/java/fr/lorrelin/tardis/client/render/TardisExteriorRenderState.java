/*
 * Holds one exterior's per-frame drawing values: rotation, door, lamp-lid and phone-hatch
 * progress, lamp flags and pulse, transition state and progress, variant, leaf tint and a flight
 * position offset.
 */
package fr.lorrelin.tardis.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class TardisExteriorRenderState extends EntityRenderState {

    public float yaw;
    public float leftDoorProgress;
    public float rightDoorProgress;
    public boolean lampOn;
    public boolean lampBulbInstalled;
    public float lampLidProgress;
    public float phoneHatchProgress;
    public float lampIdlePulse;
    public int transitionState;
    public float transitionProgress;
    public int exteriorVariant;
    /**
     * Defaults to white, the same colour TardisMesh uses when none is given.
     */
    public int leafTint = 0xFFFFFF;
    public float flightVisualOffsetX;
    public float flightVisualOffsetY;
    public float flightVisualOffsetZ;
}
