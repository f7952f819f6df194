// Stand-in for Minecraft's SubmitNodeCollector (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Collects what renderers submit. The stand-in runs each custom-geometry callback at once and
 * records (S) the render type and the vertices it produced, positions already transformed by the pose.
 */
public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        renderer.render(poseStack.last(), recorder);
        recorder.flush();
        submissions.add(new Submission(renderType, List.copyOf(recorder.vertices)));
    }

    /** S: everything submitted so far, in order. */
    public List<Submission> submissions() {
        return submissions;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** S: one submitted batch of geometry. */
    public record Submission(RenderType renderType, List<Vertex> vertices) {
    }

    /** S: one recorded vertex (color ARGB, packed overlay and light, untransformed normal). */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, nx, ny, nz;
        private int color = -1, overlay, light;
        private boolean open;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            flush();
            this.x = x;
            this.y = y;
            this.z = z;
            color = -1;
            u = v = nx = ny = nz = 0.0F;
            overlay = light = 0;
            open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            light = packedLight;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            flush();
            return this;
        }

        /** A vertex is complete on setNormal (the last element of the entity format) or on the next addVertex. */
        private void flush() {
            if (!open) return;
            vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
            open = false;
        }
    }
}
