// Stand-in for Minecraft's HitResult (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.phys;

/** What the crosshair points at. */
public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }
}
