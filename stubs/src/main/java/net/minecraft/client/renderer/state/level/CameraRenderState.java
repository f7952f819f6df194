// Stand-in for Minecraft's CameraRenderState (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer.state.level;

/** The camera as seen by renderers during one frame. */
public class CameraRenderState {
}
