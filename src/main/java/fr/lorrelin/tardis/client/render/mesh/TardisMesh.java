/*
 * Holds triangle geometry as a flat float array, 8 floats per vertex and 24 per triangle, and
 * writes it to a VertexConsumer. The constructor scans every vertex once to record the x and y
 * extent for the accessors, and an empty array yields all-zero bounds. The render overloads fill
 * in defaults (full alpha, white, identity UV transform) and funnel into one method that packs
 * alpha and colour once and then emits each triangle.
 */
package fr.lorrelin.tardis.client.render.mesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

/** Immutable interleaved triangle data: x,y,z,u,v,nx,ny,nz. */
public final class TardisMesh {
    private final float[] data;
    private final float minX, maxX, minY, maxY;

    public TardisMesh(float[] data) {
        this.data = data;
        float lowX = Float.POSITIVE_INFINITY, highX = Float.NEGATIVE_INFINITY;
        float lowY = Float.POSITIVE_INFINITY, highY = Float.NEGATIVE_INFINITY;
        // The i + 7 < length test skips a trailing partial vertex; with no full vertex the
        // infinities remain and are replaced by 0 below.
        for (int i = 0; i + 7 < data.length; i += 8) {
            float x = data[i];
            float y = data[i + 1];
            if (x < lowX) lowX = x;
            if (x > highX) highX = x;
            if (y < lowY) lowY = y;
            if (y > highY) highY = y;
        }
        minX = lowX == Float.POSITIVE_INFINITY ? 0.0F : lowX;
        maxX = highX == Float.NEGATIVE_INFINITY ? 0.0F : highX;
        minY = lowY == Float.POSITIVE_INFINITY ? 0.0F : lowY;
        maxY = highY == Float.NEGATIVE_INFINITY ? 0.0F : highY;
    }

    public int triangleCount() {
        // Each triangle takes 24 floats, and integer division drops any leftover.
        return data.length / 24;
    }

    public float minX() {
        return minX;
    }

    public float maxX() {
        return maxX;
    }

    public float minY() {
        return minY;
    }

    public float maxY() {
        return maxY;
    }

    public void render(PoseStack.Pose pose, VertexConsumer consumer, int light) {
        render(pose, consumer, light, 1.0F);
    }

    public void render(PoseStack.Pose pose, VertexConsumer consumer, int light, float alpha) {
        render(pose, consumer, light, alpha, 0xFFFFFF);
    }

    public void render(PoseStack.Pose pose, VertexConsumer consumer, int light, float alpha, int rgb) {
        render(pose, consumer, light, alpha, rgb, 1.0F, 1.0F, 0.0F, 0.0F);
    }

    public void render(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int light,
            float alpha,
            int rgb,
            float uScale,
            float vScale,
            float uOffset,
            float vOffset) {
        // Alpha is rounded and clamped to 0–255, so 0.62 gives 158 and anything above 1 gives 255.
        // The packed colour is ARGB with alpha in the top byte.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        int color = (a << 24) | (rgb & 0xFFFFFF);
        // Each triangle is sent as four vertices with the third repeated, forming a degenerate
        // quad for render types that take vertices in fours; a trailing partial triangle is
        // skipped.
        for (int i = 0; i + 23 < data.length; i += 24) {
            vertex(pose, consumer, i, light, color, uScale, vScale, uOffset, vOffset);
            vertex(pose, consumer, i + 8, light, color, uScale, vScale, uOffset, vOffset);
            vertex(pose, consumer, i + 16, light, color, uScale, vScale, uOffset, vOffset);
            vertex(pose, consumer, i + 16, light, color, uScale, vScale, uOffset, vOffset);
        }
    }

    private void vertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int i,
            int light,
            int color,
            float uScale,
            float vScale,
            float uOffset,
            float vOffset) {
        // Only the position goes through the pose here. u and v are remapped as u*uScale + uOffset
        // and v*vScale + vOffset, and the overlay is fixed to none.
        consumer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                .setColor(color)
                .setUv(data[i + 3] * uScale + uOffset, data[i + 4] * vScale + vOffset)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(data[i + 5], data[i + 6], data[i + 7]);
    }
}
