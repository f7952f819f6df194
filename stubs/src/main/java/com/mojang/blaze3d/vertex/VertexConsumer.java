// Stand-in for Minecraft's VertexConsumer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Receives vertices; positions given with a pose are transformed by its matrix. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(float x, float y, float z);
}
