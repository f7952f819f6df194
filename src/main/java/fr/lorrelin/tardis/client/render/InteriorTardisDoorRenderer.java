/*
 * Draws the inside of a TARDIS doorway from loaded meshes, rotated by the entity's yaw. The parts
 * are the frame, top, narrowed side panels, wall fills, sign, two hinged doors with window
 * overlays, a lock on the right door, and a black double-sided portal quad. extractRenderState
 * copies yaw and both door progress values for the partial tick into the render state, and submit
 * reads only that state. Each door progress is clamped and passed through a smoothstep curve. That
 * value is turned into a rotation about the door's vertical hinge line, and the portal is drawn
 * once either smoothed door is open past 0.02. All geometry goes to the collector through
 * submitCustomGeometry with a light value raised to at least level 10.
 */
package fr.lorrelin.tardis.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.client.render.mesh.TardisMesh;
import fr.lorrelin.tardis.client.render.mesh.TardisMeshLoader;
import fr.lorrelin.tardis.entity.InteriorTardisDoorEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Renderer of the interior facade: frame, panels, hinged doors,
 * sign and window overlays, and a black portal when the doors open.
 */
public final class InteriorTardisDoorRenderer extends EntityRenderer<InteriorTardisDoorEntity, InteriorTardisDoorRenderState> {

    /**
     * The hinge X values and HINGE_Z, together with the portal and lock offsets below, are in
     * block units of the model's local space before the yaw rotation.
     */
    private static final float LEFT_HINGE_X = -0.614804F;
    private static final float RIGHT_HINGE_X = 0.596424F;
    private static final float HINGE_Z = 0.214955F;
    /**
     * This is the swing in degrees at full progress; the left and right doors use opposite signs,
     * so they open in mirrored directions.
     */
    private static final float OPEN_ANGLE = 88F;
    private static final float DOOR_HEIGHT_SCALE = 1032F / 1000F;
    private static final float INTERIOR_LOCK_SEAT_Z = -64F / 1000F;
    private static final float SIDE_PANEL_OUTWARD = 0.060F;
    private static final float SIDE_PANEL_X_SCALE = 0.5F;
    /**
     * OVERLAY_SCALE is 0.05625 blocks per overlay mesh unit; the Z offsets below are in those
     * units and are applied after the scale.
     */
    private static final float OVERLAY_SCALE = 2.25F / 40F;
    private static final float OVERLAY_BASE_Z = -13.38F;
    private static final float SIGN_FORWARD_MESH = 3.95F;
    private static final float WINDOWS_FORWARD_MESH = 4.85F;
    private static final float WINDOW_SCALE_X = 0.94F;
    private static final float WINDOW_SCALE_Y = 0.94F;
    private static final float WINDOW_OFFSET_Y = -2.10F;
    private static final int MIN_MODEL_LIGHT_LEVEL = 10;


    private static final float PORTAL_HALF_WIDTH = 0.78F;
    private static final float PORTAL_MIN_Y = -0.10F;
    private static final float PORTAL_MAX_Y = 2.96F;
    private static final float PORTAL_Z = 0.065F;

    private static final Identifier BLUE_2018 =
            TardisMod.id("textures/entity/tardis/2018_interior_blue.png");
    private static final Identifier WINDOWS =
            TardisMod.id("textures/entity/tardis/windowsout.png");
    private static final Identifier SIGN =
            TardisMod.id("textures/entity/tardis/policeboxsign.png");
    private static final Identifier BLACK_PORTAL =
            TardisMod.id("textures/entity/tardis/black_portal.png");
    private static final Identifier EXTERIOR_BLUE =
            TardisMod.id("textures/entity/tardis/2005out.png");

    private static final int FULL_BRIGHT = 15_728_880;

    /**
     * Every renderer instance loads its own copies of these meshes when its fields are
     * initialised.
     */
    private final TardisMesh frame = TardisMeshLoader.load("interior_2018_frame");
    private final TardisMesh top = TardisMeshLoader.load("interior_2018_top");
    private final TardisMesh leftPanel = TardisMeshLoader.load("interior_2018_left_side_panel");
    private final TardisMesh rightPanel = TardisMeshLoader.load("interior_2018_right_side_panel");
    private final TardisMesh leftDoor = TardisMeshLoader.load("interior_2018_left_door");
    private final TardisMesh rightDoor = TardisMeshLoader.load("interior_2018_right_door");
    private final TardisMesh interiorLock = TardisMeshLoader.load("interior_lock_cylinder");
    private final TardisMesh overlaySign = TardisMeshLoader.load("interior_facade_sign");
    private final TardisMesh overlayLeftWindows = TardisMeshLoader.load("left_door_windows");
    private final TardisMesh overlayRightWindows = TardisMeshLoader.load("right_door_windows");
    private final TardisMesh leftWallFill = TardisMeshLoader.load("interior_2018_left_wall_fill");
    private final TardisMesh rightWallFill = TardisMeshLoader.load("interior_2018_right_wall_fill");
    private final TardisMesh topWallFill = TardisMeshLoader.load("interior_2018_top_wall_fill");
    private final TardisMesh leftWallSlabLower = TardisMeshLoader.load("interior_2018_left_wall_slab_lower");
    private final TardisMesh rightWallSlabLower = TardisMeshLoader.load("interior_2018_right_wall_slab_lower");
    private final TardisMesh leftWallSlabUpper = TardisMeshLoader.load("interior_2018_left_wall_slab_upper");
    private final TardisMesh rightWallSlabUpper = TardisMeshLoader.load("interior_2018_right_wall_slab_upper");

    public InteriorTardisDoorRenderer(EntityRendererProvider.Context context) {
        // No shadow underneath.
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public InteriorTardisDoorRenderState createRenderState() {
        return new InteriorTardisDoorRenderState();
    }

    @Override
    public void extractRenderState(
            InteriorTardisDoorEntity entity,
            InteriorTardisDoorRenderState state,
            float partialTick
    ) {
        // Yaw is read without interpolation, while the door progress is interpolated using
        // partialTick.
        super.extractRenderState(entity, state, partialTick);
        state.yaw = entity.getYRot();
        state.leftDoorProgress = entity.getLeftDoorProgress(partialTick);
        state.rightDoorProgress = entity.getRightDoorProgress(partialTick);
        state.shadowRadius = 0.0F;
    }

    @Override
    public void submit(
            InteriorTardisDoorRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState
    ) {
        super.submit(state, poseStack, collector, cameraState);

        poseStack.pushPose();
        // The model is rotated by the negated entity yaw about the vertical axis, and every part
        // below inherits this rotation until the final pop.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));

        RenderType blueType = RenderTypes.entityCutout(BLUE_2018);
        RenderType windowsType = RenderTypes.entityCutout(WINDOWS);
        RenderType signType = RenderTypes.entityCutout(SIGN);
        // A dark spot still renders at light level 10 or more, for both block and sky light.
        int light = ensureMinimumLight(state.lightCoords, MIN_MODEL_LIGHT_LEVEL);

        submit(poseStack, collector, frame, blueType, light);
        submit(poseStack, collector, top, blueType, light);

        poseStack.pushPose();
        // Each side panel is pushed 0.06 blocks outward and then halved in width around its own
        // centre, so it narrows in place rather than toward the origin.
        poseStack.translate(-SIDE_PANEL_OUTWARD, 0.0F, 0.0F);
        scaleAroundPanelCenter(poseStack, leftPanel, SIDE_PANEL_X_SCALE);
        submit(poseStack, collector, leftPanel, blueType, light);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(SIDE_PANEL_OUTWARD, 0.0F, 0.0F);
        scaleAroundPanelCenter(poseStack, rightPanel, SIDE_PANEL_X_SCALE);
        submit(poseStack, collector, rightPanel, blueType, light);
        poseStack.popPose();

        submit(poseStack, collector, leftWallFill, blueType, light);
        submit(poseStack, collector, rightWallFill, blueType, light);
        submit(poseStack, collector, topWallFill, blueType, light);

        poseStack.pushPose();
        poseStack.scale(OVERLAY_SCALE, OVERLAY_SCALE, OVERLAY_SCALE);
        // Because the translate comes after the scale, the sign sits at (−13.38 + 3.95) × 0.05625
        // ≈ −0.53 blocks on Z.
        poseStack.translate(0.0F, 0.0F, OVERLAY_BASE_Z + SIGN_FORWARD_MESH);
        submit(poseStack, collector, overlaySign, signType, light);
        poseStack.popPose();

        // Each progress value is eased with smoothstep, so a raw progress of 0.25 becomes 0.156
        // before it drives the angle and the portal test.
        float leftP = smooth(state.leftDoorProgress);
        float rightP = smooth(state.rightDoorProgress);
        float portalOpen = Math.max(leftP, rightP);
        // Checking the eased maximum means the portal appears as soon as either door starts to
        // open visibly and disappears once both are nearly shut.
        if (portalOpen > 0.02F) {
            submitBlackPortal(poseStack, collector);
        }

        // Left door (local -X).
        poseStack.pushPose();
        // Translating to the hinge, rotating, and translating back turns the door about the
        // vertical line through its hinge instead of about the model origin.
        poseStack.translate(LEFT_HINGE_X, 0.0F, HINGE_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(-OPEN_ANGLE * leftP));
        poseStack.translate(-LEFT_HINGE_X, 0.0F, -HINGE_Z);
        // The height scale comes after the rotation, so it stretches the door along its own
        // vertical axis from y = 0.
        poseStack.scale(1.0F, DOOR_HEIGHT_SCALE, 1.0F);
        submit(poseStack, collector, leftDoor, blueType, light);

        // This overlay is pushed inside the door's pose, so the windows swing and stretch with the
        // door.
        poseStack.pushPose();
        poseStack.scale(OVERLAY_SCALE, OVERLAY_SCALE, OVERLAY_SCALE);
        poseStack.translate(0.0F, 0.0F, OVERLAY_BASE_Z + WINDOWS_FORWARD_MESH);
        poseStack.pushPose();
        fitWindowOverlay(poseStack, overlayLeftWindows);
        submit(poseStack, collector, overlayLeftWindows, windowsType, light);
        poseStack.popPose();
        poseStack.popPose();
        poseStack.popPose();

        // Right door (local +X).
        poseStack.pushPose();
        poseStack.translate(RIGHT_HINGE_X, 0.0F, HINGE_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(OPEN_ANGLE * rightP));
        poseStack.translate(-RIGHT_HINGE_X, 0.0F, -HINGE_Z);
        poseStack.scale(1.0F, DOOR_HEIGHT_SCALE, 1.0F);
        submit(poseStack, collector, rightDoor, blueType, light);

        poseStack.pushPose();
        // Only the right door carries the lock cylinder; it is drawn with the exterior texture and
        // offset 0.064 blocks toward −Z.
        poseStack.translate(0.0F, 0.0F, INTERIOR_LOCK_SEAT_Z);
        submit(poseStack, collector, interiorLock, RenderTypes.entityCutout(EXTERIOR_BLUE), light);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.scale(OVERLAY_SCALE, OVERLAY_SCALE, OVERLAY_SCALE);
        poseStack.translate(0.0F, 0.0F, OVERLAY_BASE_Z + WINDOWS_FORWARD_MESH);
        poseStack.pushPose();
        fitWindowOverlay(poseStack, overlayRightWindows);
        submit(poseStack, collector, overlayRightWindows, windowsType, light);
        poseStack.popPose();
        poseStack.popPose();
        poseStack.popPose();

        poseStack.popPose();
    }


    /**
     * Draws one quad from x −0.78 to 0.78 and y −0.10 to 2.96 at z 0.065. It has two faces with
     * opposite winding and normals, so it can be seen from both sides, and it uses a fixed light
     * value rather than the world's light.
     */
    private static void submitBlackPortal(PoseStack poseStack, SubmitNodeCollector collector) {
        RenderType type = RenderTypes.entityTranslucent(BLACK_PORTAL);
        collector.submitCustomGeometry(poseStack, type, (pose, consumer) -> {
            int color = 0xFFFFFFFF;
            // Front face (normal +Z).
            consumer.addVertex(pose, -PORTAL_HALF_WIDTH, PORTAL_MIN_Y, PORTAL_Z)
                    .setColor(color).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
            consumer.addVertex(pose, PORTAL_HALF_WIDTH, PORTAL_MIN_Y, PORTAL_Z)
                    .setColor(color).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
            consumer.addVertex(pose, PORTAL_HALF_WIDTH, PORTAL_MAX_Y, PORTAL_Z)
                    .setColor(color).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
            consumer.addVertex(pose, -PORTAL_HALF_WIDTH, PORTAL_MAX_Y, PORTAL_Z)
                    .setColor(color).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
            // Back face (normal -Z), with the vertex order reversed.
            consumer.addVertex(pose, -PORTAL_HALF_WIDTH, PORTAL_MAX_Y, PORTAL_Z)
                    .setColor(color).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, -1.0F);
            consumer.addVertex(pose, PORTAL_HALF_WIDTH, PORTAL_MAX_Y, PORTAL_Z)
                    .setColor(color).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, -1.0F);
            consumer.addVertex(pose, PORTAL_HALF_WIDTH, PORTAL_MIN_Y, PORTAL_Z)
                    .setColor(color).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, -1.0F);
            consumer.addVertex(pose, -PORTAL_HALF_WIDTH, PORTAL_MIN_Y, PORTAL_Z)
                    .setColor(color).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, -1.0F);
        });
    }

    private static void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            TardisMesh mesh,
            RenderType type,
            int light
    ) {
        // The light and the final argument are passed to the mesh unchanged; the collector
        // supplies the pose the mesh is drawn with.
        collector.submitCustomGeometry(poseStack, type, (pose, consumer) ->
                mesh.render(pose, consumer, light, 1F));
    }

    /**
     * Scales the panel on X around the centre of its mesh.
     */
    private static void scaleAroundPanelCenter(PoseStack poseStack, TardisMesh mesh, float scaleX) {
        // The centre is taken from the mesh's own X bounds, so a change in the mesh file moves the
        // pivot with it.
        float centerX = (mesh.minX() + mesh.maxX()) * 0.5F;
        poseStack.translate(centerX, 0.0F, 0.0F);
        poseStack.scale(scaleX, 1.0F, 1.0F);
        poseStack.translate(-centerX, 0.0F, 0.0F);
    }

    /**
     * Shrinks the overlay to 94% around the centre of its bounding box, then moves it down 2.10
     * mesh units. That offset also passes through the 0.94 scale, so it comes to about −0.111
     * blocks after OVERLAY_SCALE.
     */
    private static void fitWindowOverlay(PoseStack poseStack, TardisMesh mesh) {
        float centerX = (mesh.minX() + mesh.maxX()) * 0.5F;
        float centerY = (mesh.minY() + mesh.maxY()) * 0.5F;
        poseStack.translate(centerX, centerY, 0.0F);
        poseStack.scale(WINDOW_SCALE_X, WINDOW_SCALE_Y, 1.0F);
        poseStack.translate(-centerX, -centerY, 0.0F);
        poseStack.translate(0.0F, WINDOW_OFFSET_Y, 0.0F);
    }


    /**
     * Reads block light from bits 4–7 and sky light from bits 20–23, raises each to at least the
     * minimum, and repacks only those two fields. For example, block 3 with sky 12 becomes block
     * 10 with sky 12, and all other bits are dropped.
     */
    private static int ensureMinimumLight(int packedLight, int minimum) {
        int block = (packedLight >> 4) & 0xF;
        int sky = (packedLight >> 20) & 0xF;
        block = Math.max(block, minimum);
        sky = Math.max(sky, minimum);
        return (sky << 20) | (block << 4);
    }

    /**
     * This is the smoothstep curve: it is clamped to 0–1 and has zero slope at both ends. An input
     * of 0.5 stays 0.5, while 0.1 becomes 0.028.
     */
    private static float smooth(float p) {
        p = Math.max(0.0F, Math.min(1.0F, p));
        return p * p * (3.0F - 2.0F * p);
    }
}
