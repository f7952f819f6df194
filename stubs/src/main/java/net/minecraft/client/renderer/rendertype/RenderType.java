// Stand-in for Minecraft's RenderType (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How geometry is drawn: the kind (e.g. "entity_cutout") and the texture it samples. */
public record RenderType(String name, Identifier texture) {
}
