// Stand-in for Minecraft's OverlayTexture (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Packed overlay coordinates (u = 0, v = 10): no hurt or white flash. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
