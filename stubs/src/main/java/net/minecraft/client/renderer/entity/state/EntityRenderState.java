// Stand-in for Minecraft's EntityRenderState (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer.entity.state;

/** What an entity renderer extracted from its entity for one frame. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords;
    public float shadowRadius;
}
