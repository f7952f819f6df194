package fr.lorrelin.tardis.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class TardisConsoleRenderState extends EntityRenderState {
	public final float[] leverProgress = new float[13];
	public final float[] buttonPress = new float[2];
	public float screenPress;
	public float flightBlend;
	public float rotorPhase;
	public float rotorLift;
}
