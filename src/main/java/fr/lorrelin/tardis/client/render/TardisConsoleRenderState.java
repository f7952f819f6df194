/*
 * Carries a console's interpolated lever, button, screen and rotor values from extractRenderState
 * to submit in the console renderer, with one slot per lever and two buttons.
 */
package fr.lorrelin.tardis.client.render;

import fr.lorrelin.tardis.entity.TardisConsoleEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class TardisConsoleRenderState extends EntityRenderState {
	public final float[] leverProgress = new float[TardisConsoleEntity.LEVER_COUNT];
	public final float[] buttonPress = new float[2];
	public float screenPress;
	public float flightBlend;
	public float rotorPhase;
	public float rotorLift;
}
