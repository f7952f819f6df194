// Stand-in for Minecraft's EntityRendererProvider (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers get at creation (the real one carries model and texture managers). */
    final class Context {
    }
}
