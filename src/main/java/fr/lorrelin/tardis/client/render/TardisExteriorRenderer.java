/*
 * Draws the TARDIS exterior entity on the client, as either a police box or a tree-shaped
 * chameleon shell. The constructor loads every mesh once. extractRenderState copies interpolated
 * entity data into the render state each frame: yaw, door, lid and hatch progress, lamp flags,
 * transition phase, variant, leaf tint and a manual-flight offset. submit reads only that state.
 * It positions and scales the model, then sends each part to the collector as custom geometry with
 * a chosen texture, light and alpha. The transition phase drives a flickering body alpha and a
 * lamp-light envelope, and both gate which parts are drawn and how they are lit.
 */
package fr.lorrelin.tardis.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.client.network.TardisClientNetworking;
import fr.lorrelin.tardis.client.render.mesh.TardisMesh;
import fr.lorrelin.tardis.client.render.mesh.TardisMeshLoader;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Client renderer for the TARDIS exterior entity. */
public final class TardisExteriorRenderer extends EntityRenderer<TardisExteriorEntity, TardisExteriorRenderState> {
    /**
     * Light value passed instead of the world light for emissive parts, the portal quads and the
     * glow quads.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Model-unit to block scale. It is applied after the flight offset and yaw, so mesh
     * coordinates and the hinge constants below are all in model units.
     */
    private static final float MODEL_SCALE = 0.053125f;
    /**
     * Reciprocal of MODEL_SCALE (1 / 0.053125 ≈ 18.8235). It converts block-based variant
     * dimensions into model units inside the already scaled pose.
     */
    private static final float MODEL_UNITS_PER_BLOCK = 18.823528f;
    private static final float LEFT_HINGE_X = -11.37f;
    private static final float RIGHT_HINGE_X = 11.37f;
    private static final float DOOR_HINGE_Z = 13.38f;
    /**
     * Vertical stretch applied to both doors after their hinge rotation. It scales about y = 0, so
     * the door bottoms stay in place and only the tops grow by 2.8%.
     */
    private static final float DOOR_HEIGHT_SCALE = 1.028f;

    private static final Identifier BLUE = TardisMod.id("textures/entity/tardis/2005out.png");
    private static final Identifier WINDOWS = TardisMod.id("textures/entity/tardis/windowsout.png");
    private static final Identifier WINDOWS_GLOW = TardisMod.id("textures/entity/tardis/windows_glow.png");
    private static final Identifier SIGN = TardisMod.id("textures/entity/tardis/policeboxsign.png");
    private static final Identifier LAMP_METAL = TardisMod.id("textures/entity/tardis/lamp_reimagined_metal.png");
    private static final Identifier LAMP_GLASS = TardisMod.id("textures/entity/tardis/lamp_reimagined_glass.png");
    private static final Identifier LAMP_GLOW = TardisMod.id("textures/entity/tardis/lamp_glow.png");
    private static final Identifier BULB_METAL = TardisMod.id("textures/entity/tardis/lamp_bulb_metal.png");
    private static final Identifier BULB_GLASS = TardisMod.id("textures/entity/tardis/lamp_bulb_glass.png");
    private static final Identifier BULB_GLOW = TardisMod.id("textures/entity/tardis/lamp_bulb_glow.png");
    private static final Identifier PHONE_HATCH_BLUE = TardisMod.id("textures/entity/tardis/phone_hatch_blue.png");
    private static final Identifier PHONE_BLACK = TardisMod.id("textures/entity/tardis/phone_black.png");
    private static final Identifier PHONE_METAL = TardisMod.id("textures/entity/tardis/phone_metal.png");
    private static final Identifier PHONE_RECESS = TardisMod.id("textures/entity/tardis/phone_recess.png");
    private static final Identifier BLACK_PORTAL = TardisMod.id("textures/entity/tardis/black_portal.png");
    /**
     * Peak alpha of the emissive window layer, later multiplied by the exterior light envelope and
     * the body alpha.
     */
    private static final float WINDOW_EMISSIVE_ALPHA = 0.82f;

    /** Lamp lid hinge in model units. */
    private static final float LAMP_LID_HINGE_X = -2.1f;
    private static final float LAMP_LID_HINGE_Y = 62.48f;
    private static final float LAMP_LID_HINGE_Z = -0.12f;
    /** Phone hatch hinge in model units. */
    private static final float PHONE_HATCH_HINGE_X = -8.86f;
    private static final float PHONE_HATCH_HINGE_Y = 30.24f;
    private static final float PHONE_HATCH_HINGE_Z = 13.30f;

    /** Black portal quad bounds in model units. */
    private static final float PORTAL_HALF_WIDTH = 11.65f;
    private static final float PORTAL_MIN_Y = 1.70f;
    private static final float PORTAL_MAX_Y = 46.25f;
    private static final float PORTAL_Z = -11.90f;

    private final TardisMesh bodyBlue;
    private final TardisMesh bodyWindows;
    private final TardisMesh bodySign;
    private final TardisMesh leftCenterStile;
    private final TardisMesh rightCenterStile;
    private final TardisMesh leftBlue;
    private final TardisMesh leftWindows;
    private final TardisMesh rightBlue;
    private final TardisMesh rightWindows;
    private final TardisMesh lampBlueBody;
    private final TardisMesh lampBlueLid;
    private final TardisMesh lampGlass;
    private final TardisMesh lampBulbMetal;
    private final TardisMesh lampBulbGlass;
    private final TardisMesh phoneHatchFrame;
    private final TardisMesh phoneHatchPanel;
    private final TardisMesh phoneHatchHandle;
    private final TardisMesh phoneRecess;
    private final TardisMesh phoneDecorative;
    private final TardisMesh phoneDecorativeMetal;
    /**
     * Per-variant meshes and vanilla block textures. They are filled only for variants whose
     * isTree() is true, so lookups for any other variant return null.
     */
    private final Map<TardisExteriorVariant, TardisMesh> chameleonLogs = new EnumMap<>(TardisExteriorVariant.class);
    private final Map<TardisExteriorVariant, TardisMesh> chameleonLogCaps = new EnumMap<>(TardisExteriorVariant.class);
    private final Map<TardisExteriorVariant, TardisMesh> chameleonLeaves = new EnumMap<>(TardisExteriorVariant.class);
    private final Map<TardisExteriorVariant, TardisMesh> chameleonDoors = new EnumMap<>(TardisExteriorVariant.class);
    private final Map<TardisExteriorVariant, Identifier> chameleonLogTextures = new EnumMap<>(TardisExteriorVariant.class);
    private final Map<TardisExteriorVariant, Identifier> chameleonLogTopTextures = new EnumMap<>(TardisExteriorVariant.class);
    private final Map<TardisExteriorVariant, Identifier> chameleonLeafTextures = new EnumMap<>(TardisExteriorVariant.class);

    /**
     * Loads every police-box mesh by asset name, then four meshes and three textures for each tree
     * variant. Nothing is loaded later, so a new variant needs its assets here.
     */
    public TardisExteriorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The shadow is disabled here and again in each render state.
        this.shadowRadius = 0.0f;
        this.bodyBlue = TardisMeshLoader.load("body_blue");
        this.bodyWindows = TardisMeshLoader.load("body_windows");
        this.bodySign = TardisMeshLoader.load("body_police_box_sign");
        this.leftCenterStile = TardisMeshLoader.load("left_center_stile_blue");
        this.rightCenterStile = TardisMeshLoader.load("right_center_stile_blue");
        this.leftBlue = TardisMeshLoader.load("left_door_blue");
        this.leftWindows = TardisMeshLoader.load("left_door_windows");
        this.rightBlue = TardisMeshLoader.load("right_door_blue");
        this.rightWindows = TardisMeshLoader.load("right_door_windows");
        this.lampBlueBody = TardisMeshLoader.load("lamp_reimagined_body");
        this.lampBlueLid = TardisMeshLoader.load("lamp_reimagined_lid");
        this.lampGlass = TardisMeshLoader.load("lamp_reimagined_glass");
        this.lampBulbMetal = TardisMeshLoader.load("lamp_reimagined_bulb_metal");
        this.lampBulbGlass = TardisMeshLoader.load("lamp_reimagined_bulb_glass");
        this.phoneHatchFrame = TardisMeshLoader.load("phone_hatch_frame");
        this.phoneHatchPanel = TardisMeshLoader.load("phone_hatch_panel");
        this.phoneHatchHandle = TardisMeshLoader.load("phone_hatch_handle");
        this.phoneRecess = TardisMeshLoader.load("phone_recess");
        this.phoneDecorative = TardisMeshLoader.load("phone_decorative");
        this.phoneDecorativeMetal = TardisMeshLoader.load("phone_decorative_metal");
        for (TardisExteriorVariant variant : TardisExteriorVariant.values()) {
            if (variant.isTree()) {
                chameleonLogs.put(variant, TardisMeshLoader.load("chameleon_" + variant.assetName() + "_logs"));
                chameleonLogCaps.put(variant, TardisMeshLoader.load("chameleon_" + variant.assetName() + "_log_caps"));
                chameleonLeaves.put(variant, TardisMeshLoader.load("chameleon_" + variant.assetName() + "_leaves"));
                chameleonDoors.put(variant, TardisMeshLoader.load("chameleon_" + variant.assetName() + "_door"));
                // Tree textures point into the vanilla "minecraft" namespace, built from the block
                // texture names the variant reports.
                chameleonLogTextures.put(variant, Identifier.fromNamespaceAndPath("minecraft", "textures/block/" + variant.logTexture() + ".png"));
                chameleonLogTopTextures.put(variant, Identifier.fromNamespaceAndPath("minecraft", "textures/block/" + variant.logTopTexture() + ".png"));
                chameleonLeafTextures.put(variant, Identifier.fromNamespaceAndPath("minecraft", "textures/block/" + variant.leavesTexture() + ".png"));
            }
        }
    }

    /**
     * Supplies the empty state object that extractRenderState fills before each submit call.
     */
    @Override
    public TardisExteriorRenderState createRenderState() {
        return new TardisExteriorRenderState();
    }

    /**
     * Copies everything submit needs from the entity, interpolated by partialTick, so that
     * rendering never touches the entity itself.
     */
    @Override
    public void extractRenderState(TardisExteriorEntity entity, TardisExteriorRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // rotLerp interpolates yaw along the shorter arc, so crossing the ±180° wrap does not spin
        // the box the long way round.
        state.yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        state.leftDoorProgress = entity.getLeftDoorProgress(partialTick);
        state.rightDoorProgress = entity.getRightDoorProgress(partialTick);
        state.lampOn = entity.isLampOn();
        state.lampBulbInstalled = entity.hasLampBulb();
        state.lampLidProgress = entity.getLampLidProgress(partialTick);
        state.phoneHatchProgress = entity.getPhoneHatchProgress(partialTick);
        // The flight offsets start at zero and change only when manual flight targets this exact
        // entity and a visual target exists.
        state.flightVisualOffsetX = 0.0f;
        state.flightVisualOffsetY = 0.0f;
        state.flightVisualOffsetZ = 0.0f;
        // The offset is the visual target minus the interpolated entity position. Translating by
        // it in submit therefore draws the box at the client's visual target instead of its synced
        // position.
        if (TardisClientNetworking.ManualFlightClient.active()
                && TardisClientNetworking.ManualFlightClient.exteriorEntityId() == entity.getId()) {
            Vec3 visual = TardisClientNetworking.ManualFlightClient.currentVisualTarget();
            if (visual != null) {
                double rawX = Mth.lerp(partialTick, entity.xo, entity.getX());
                double rawY = Mth.lerp(partialTick, entity.yo, entity.getY());
                double rawZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
                state.flightVisualOffsetX = (float) (visual.x - rawX);
                state.flightVisualOffsetY = (float) (visual.y - rawY);
                state.flightVisualOffsetZ = (float) (visual.z - rawZ);
            }
        }
        // Idle lamp flicker between 0.8 and 1.0. At 0.16 radians per tick, one cycle takes about
        // 39 ticks.
        state.lampIdlePulse = 0.90f + 0.10f * (float) Math.sin(state.ageInTicks * 0.16f);
        state.transitionState = entity.getTransitionState();
        state.transitionProgress = entity.getTransitionProgress(partialTick);
        TardisExteriorVariant variant = entity.getExteriorVariant();
        state.exteriorVariant = variant.id();
        // The biome foliage colour at the entity's block is read on every frame, though only
        // variants without a fixed tint use it.
        int biomeFoliage = entity.level().getBiome(entity.blockPosition()).value().getFoliageColor();
        // Birch and spruce get fixed leaf colours. Cherry, pale oak and the police box get white.
        // Every other variant follows the local biome foliage colour.
        state.leafTint = switch (variant) {
            case TREE_BIRCH -> 0x80a755;
            case TREE_SPRUCE -> 0x619961;
            case TREE_CHERRY, TREE_PALE_OAK, POLICE_BOX -> 0xffffff;
            default -> biomeFoliage;
        };
        state.shadowRadius = 0.0f;
    }

    /**
     * Draw order within the police box is body, lamp body and lid, bulb, portal, left door with
     * the phone hatch, right door, then the lamp glass and glow. Every transform is pushed and
     * popped so that each part starts from the shared root pose.
     */
    @Override
    public void submit(TardisExteriorRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        super.submit(state, poseStack, collector, cameraState);
        // A fully dematerialized box always has alpha 0, so this exits early only in that state. A
        // box still dematerializing at progress 1 goes on, and each mesh is skipped by the alpha
        // check in submit.
        float bodyAlpha = transitionAlpha(state.transitionState, state.transitionProgress);
        if (bodyAlpha <= 0.002f && state.transitionState == TardisExteriorEntity.STATE_DEMATERIALIZED) {
            return;
        }
        poseStack.pushPose();
        // The offset is applied before rotation and scale, so it is in world blocks, not model
        // units.
        poseStack.translate(state.flightVisualOffsetX, state.flightVisualOffsetY, state.flightVisualOffsetZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // Any variant other than the police box takes the chameleon path, which pops the pose it
        // shares with this method.
        TardisExteriorVariant exteriorVariant = TardisExteriorVariant.byId(state.exteriorVariant);
        if (exteriorVariant != TardisExteriorVariant.POLICE_BOX) {
            submitChameleonShell(state, exteriorVariant, poseStack, collector, bodyAlpha);
            poseStack.popPose();
            return;
        }

        int light = state.lightCoords;
        // Cutout layers only keep or discard texels, so any partial alpha or any non-materialized
        // phase switches every main layer to translucent.
        boolean translucent = bodyAlpha < 0.999f || state.transitionState != TardisExteriorEntity.STATE_MATERIALIZED;
        RenderType blueType = translucent ? RenderTypes.entityTranslucent(BLUE) : RenderTypes.entityCutout(BLUE);
        RenderType windowsType = translucent ? RenderTypes.entityTranslucent(WINDOWS) : RenderTypes.entityCutout(WINDOWS);
        RenderType signType = translucent ? RenderTypes.entityTranslucent(SIGN) : RenderTypes.entityCutout(SIGN);
        // Zero unless the bulb is installed, the lid is nearly closed and the lamp is on. The
        // window glow, bulb glow and lamp brightness all scale by it.
        float exteriorLight = exteriorLightEnvelope(state);

        submit(poseStack, collector, bodyBlue, blueType, light, bodyAlpha);
        submit(poseStack, collector, bodyWindows, windowsType, light, bodyAlpha);
        // The glow is a second pass of the same window mesh on top of the lit pass. It is skipped
        // once the envelope falls to 0.01 or less.
        if (exteriorLight > 0.01f) submit(poseStack, collector, bodyWindows, RenderTypes.entityTranslucentEmissive(WINDOWS_GLOW), FULL_BRIGHT, WINDOW_EMISSIVE_ALPHA * exteriorLight * bodyAlpha);
        submit(poseStack, collector, bodySign, signType, light, bodyAlpha);
        RenderType lampMetalType = translucent ? RenderTypes.entityTranslucent(LAMP_METAL) : RenderTypes.entityCutout(LAMP_METAL);
        submit(poseStack, collector, lampBlueBody, lampMetalType, light, bodyAlpha);

        // The lid gets its own push so its lift and hinge rotation don't reach the bulb or doors
        // that follow.
        poseStack.pushPose();
        float lidOpen = smooth(state.lampLidProgress);
        // Lift the lid slightly and swing it open around its hinge.
        poseStack.translate(-0.16f * lidOpen, 0.16f * lidOpen, 0.0f);
        // Translate to the hinge, rotate, then translate back, so the lid swings about the hinge
        // point and not the model origin. The doors and hatch below use the same pattern.
        poseStack.translate(LAMP_LID_HINGE_X, LAMP_LID_HINGE_Y, LAMP_LID_HINGE_Z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(102.0f * lidOpen));
        poseStack.translate(-LAMP_LID_HINGE_X, -LAMP_LID_HINGE_Y, -LAMP_LID_HINGE_Z);
        submit(poseStack, collector, lampBlueLid, lampMetalType, light, bodyAlpha);
        poseStack.popPose();
        if (state.lampBulbInstalled) {
            submit(poseStack, collector, lampBulbMetal, RenderTypes.entityCutout(BULB_METAL), light, bodyAlpha);
            // Above an envelope of 0.04, the bulb glass swaps to the emissive glow texture at full
            // light. Below it, the bulb glass uses plain translucent glass under world light.
            RenderType bulbGlassType = exteriorLight > 0.04f ? RenderTypes.entityTranslucentEmissive(BULB_GLOW) : RenderTypes.entityTranslucent(BULB_GLASS);
            submit(poseStack, collector, lampBulbGlass, bulbGlassType, exteriorLight > 0.04f ? FULL_BRIGHT : light, bodyAlpha);
        }

        // Eased door angles. The portal appears once either door is more than 2% open, so a single
        // open door already shows it.
        float leftP = smooth(state.leftDoorProgress);
        float rightP = smooth(state.rightDoorProgress);
        float portalOpen = Math.max(leftP, rightP);
        if (portalOpen > 0.02f) submitBlackPortal(poseStack, collector, bodyAlpha);

        {
            // The left door swings +85° about its hinge at the front edge. The phone hatch, recess
            // and left stile are drawn inside this push, so they move with the door.
            poseStack.pushPose();
            poseStack.translate(LEFT_HINGE_X, 0.0f, DOOR_HINGE_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(85.0f * leftP));
            poseStack.translate(-LEFT_HINGE_X, 0.0f, -DOOR_HINGE_Z);
            poseStack.scale(1.0f, DOOR_HEIGHT_SCALE, 1.0f);
            submit(poseStack, collector, leftBlue, blueType, light, bodyAlpha);
            submit(poseStack, collector, leftWindows, windowsType, light, bodyAlpha);
            if (exteriorLight > 0.01f) submit(poseStack, collector, leftWindows, RenderTypes.entityTranslucentEmissive(WINDOWS_GLOW), FULL_BRIGHT, WINDOW_EMISSIVE_ALPHA * exteriorLight * bodyAlpha);
            RenderType hatchBlueType = translucent ? RenderTypes.entityTranslucent(PHONE_HATCH_BLUE) : RenderTypes.entityCutout(PHONE_HATCH_BLUE);
            submit(poseStack, collector, phoneHatchFrame, hatchBlueType, light, bodyAlpha);
            // The phone interior fades in quickly once the hatch opens. phoneAlpha reaches the
            // full body alpha at hatchOpen ≈ 0.357 (1 / 2.8), and below 0.015 the interior is not
            // drawn.
            float hatchOpen = smooth(state.phoneHatchProgress);
            if (hatchOpen > 0.015f) {
                float phoneAlpha = bodyAlpha * Math.min(1.0f, hatchOpen * 2.8f);
                submit(poseStack, collector, phoneRecess, RenderTypes.entityCutout(PHONE_RECESS), light, phoneAlpha);
                submit(poseStack, collector, phoneDecorative, RenderTypes.entityCutout(PHONE_BLACK), light, phoneAlpha);
                submit(poseStack, collector, phoneDecorativeMetal, RenderTypes.entityCutout(PHONE_METAL), light, phoneAlpha);
            }
            // The hatch panel and handle rotate −104° about their own hinge, nested inside the
            // door's rotation.
            poseStack.pushPose();
            poseStack.translate(PHONE_HATCH_HINGE_X, PHONE_HATCH_HINGE_Y, PHONE_HATCH_HINGE_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(-104.0f * hatchOpen));
            poseStack.translate(-PHONE_HATCH_HINGE_X, -PHONE_HATCH_HINGE_Y, -PHONE_HATCH_HINGE_Z);
            submit(poseStack, collector, phoneHatchPanel, hatchBlueType, light, bodyAlpha);
            submit(poseStack, collector, phoneHatchHandle, RenderTypes.entityCutout(PHONE_METAL), light, bodyAlpha);
            poseStack.popPose();
            submit(poseStack, collector, leftCenterStile, blueType, light, bodyAlpha);
            poseStack.popPose();
        }
        {
            poseStack.pushPose();
            poseStack.translate(RIGHT_HINGE_X, 0.0f, DOOR_HINGE_Z);
            // The negative angle mirrors the left door, so the two doors swing outward in opposite
            // directions.
            poseStack.mulPose(Axis.YP.rotationDegrees(-85.0f * rightP));
            poseStack.translate(-RIGHT_HINGE_X, 0.0f, -DOOR_HINGE_Z);
            poseStack.scale(1.0f, DOOR_HEIGHT_SCALE, 1.0f);
            submit(poseStack, collector, rightBlue, blueType, light, bodyAlpha);
            submit(poseStack, collector, rightWindows, windowsType, light, bodyAlpha);
            if (exteriorLight > 0.01f) submit(poseStack, collector, rightWindows, RenderTypes.entityTranslucentEmissive(WINDOWS_GLOW), FULL_BRIGHT, WINDOW_EMISSIVE_ALPHA * exteriorLight * bodyAlpha);
            submit(poseStack, collector, rightCenterStile, blueType, light, bodyAlpha);
            poseStack.popPose();
        }
        // The lamp conditions here are the same three as in exteriorLightEnvelope. During a
        // transition the lamp pulses with transitionLampPulse; otherwise it uses the idle flicker.
        float pulse = transitionLampPulse(state.transitionState, state.transitionProgress);
        boolean lampOperational = state.lampBulbInstalled && state.lampLidProgress < 0.12f && state.lampOn;
        boolean transitionLamp = lampOperational
                && (state.transitionState == TardisExteriorEntity.STATE_DEMATERIALIZING
                    || state.transitionState == TardisExteriorEntity.STATE_MATERIALIZING);
        // Example: materializing with the envelope at 0.5 and the pulse at its peak of 1 gives 0.5
        // × (0.82 + 0.18) = 0.5. With the pulse at its floor of 0.18 it gives 0.5 × 0.8524 ≈
        // 0.426.
        float lampBrightness = lampOperational
                ? exteriorLight * (transitionLamp ? 0.82f + 0.18f * pulse : state.lampIdlePulse)
                : 0.0f;
        // During a transition the lamp glass stays visible at up to 72% of its brightness even
        // after the body has faded out.
        float lampAlpha = transitionLamp ? Math.max(bodyAlpha, lampBrightness * 0.72f) : bodyAlpha;
        // Past a brightness of 0.08, the glass draws emissive at full light. Otherwise it takes
        // the world light.
        RenderType glassType = lampBrightness > 0.08f ? RenderTypes.entityTranslucentEmissive(LAMP_GLASS) : RenderTypes.entityTranslucent(LAMP_GLASS);
        submit(poseStack, collector, lampGlass, glassType, lampBrightness > 0.08f ? FULL_BRIGHT : light, lampAlpha);
        // Example: brightness 1 and lampAlpha 1 give (0.16 + 0.48) × 1 = 0.64. The result is
        // capped at 0.72.
        if (lampBrightness > 0.03f && lampAlpha > 0.01f) submitLampGlow(poseStack, collector, Math.min(0.72f, (0.16f + lampBrightness * 0.48f) * lampAlpha));
        poseStack.popPose();
    }

    /**
     * Draws a tree shell as logs, log caps and tinted leaves, plus one door using the log texture.
     * If any of the seven mesh or texture lookups is null, nothing is drawn.
     */
    private void submitChameleonShell(
            TardisExteriorRenderState state,
            TardisExteriorVariant variant,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            float bodyAlpha
    ) {
        TardisMesh logs = chameleonLogs.get(variant);
        TardisMesh logCaps = chameleonLogCaps.get(variant);
        TardisMesh leaves = chameleonLeaves.get(variant);
        TardisMesh door = chameleonDoors.get(variant);
        Identifier logTexture = chameleonLogTextures.get(variant);
        Identifier logTopTexture = chameleonLogTopTextures.get(variant);
        Identifier leafTexture = chameleonLeafTextures.get(variant);
        if (logs == null || logCaps == null || leaves == null || door == null || logTexture == null || logTopTexture == null || leafTexture == null) return;

        // This uses the same cutout-or-translucent rule as the police box.
        boolean translucent = bodyAlpha < 0.999f || state.transitionState != TardisExteriorEntity.STATE_MATERIALIZED;
        RenderType logType = translucent ? RenderTypes.entityTranslucent(logTexture) : RenderTypes.entityCutout(logTexture);
        RenderType logTopType = translucent ? RenderTypes.entityTranslucent(logTopTexture) : RenderTypes.entityCutout(logTopTexture);
        RenderType leafType = translucent ? RenderTypes.entityTranslucent(leafTexture) : RenderTypes.entityCutout(leafTexture);
        int light = state.lightCoords;
        submit(poseStack, collector, logs, logType, light, bodyAlpha);
        submit(poseStack, collector, logCaps, logTopType, light, bodyAlpha);
        // Only the leaves take the tint chosen in extractRenderState, so logs and door keep their
        // texture colours.
        submitTinted(poseStack, collector, leaves, leafType, light, bodyAlpha, state.leafTint);

        // The shell has a single door, so it follows whichever of the two door progress values is
        // further open.
        float open = smooth(Math.max(state.leftDoorProgress, state.rightDoorProgress));
        if (open > 0.02f) submitVariantPortal(poseStack, collector, variant, bodyAlpha);
        // Variant sizes are in blocks. Example: a doorHalfWidth of 0.5 puts the hinge at x ≈ −9.41
        // model units, at the front face z = halfDepth × 18.8235.
        float hingeX = (float) (-variant.doorHalfWidth() * MODEL_UNITS_PER_BLOCK);
        float hingeZ = (float) (variant.halfDepth() * MODEL_UNITS_PER_BLOCK);
        poseStack.pushPose();
        poseStack.translate(hingeX, 0.0f, hingeZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(88.0f * open));
        poseStack.translate(-hingeX, 0.0f, -hingeZ);
        submit(poseStack, collector, door, logType, light, bodyAlpha);
        poseStack.popPose();
    }

    /**
     * Sizes the portal from the variant's door. It is 96% of the door width, runs from 0.1 block
     * (1.88 model units) to 98.5% of the door height, and sits 0.145 block inside the front face.
     * Example: halfDepth 0.5 gives z ≈ 0.355 × 18.8235 ≈ 6.68.
     */
    private static void submitVariantPortal(PoseStack poseStack, SubmitNodeCollector collector, TardisExteriorVariant variant, float bodyAlpha) {
        float halfWidth = (float) (variant.doorHalfWidth() * MODEL_UNITS_PER_BLOCK * 0.96);
        float minY = 1.8823528f;
        float maxY = (float) (variant.doorHeight() * MODEL_UNITS_PER_BLOCK * 0.985);
        float z = (float) ((variant.halfDepth() - 0.145) * MODEL_UNITS_PER_BLOCK);
        RenderType type = RenderTypes.entityTranslucent(BLACK_PORTAL);
        // Only the alpha byte is set, so the vertex colour is black. Example: bodyAlpha 0.5 rounds
        // 127.5 to 128, giving 0x80000000.
        int color = Math.max(0, Math.min(255, Math.round(bodyAlpha * 255.0f))) << 24;
        collector.submitCustomGeometry(poseStack, type, (pose, consumer) -> {
            portalQuad(consumer, pose, -halfWidth, minY, halfWidth, maxY, z, color);
            portalQuadBack(consumer, pose, -halfWidth, minY, halfWidth, maxY, z, color);
        });
    }

    /**
     * The police-box portal uses fixed model-unit bounds and the same black, alpha-only colour as
     * the variant portal.
     */
    private static void submitBlackPortal(PoseStack poseStack, SubmitNodeCollector collector, float bodyAlpha) {
        RenderType type = RenderTypes.entityTranslucent(BLACK_PORTAL);
        int color = Math.max(0, Math.min(255, Math.round(bodyAlpha * 255.0f))) << 24;
        collector.submitCustomGeometry(poseStack, type, (pose, consumer) -> {
            portalQuad(consumer, pose, -PORTAL_HALF_WIDTH, PORTAL_MIN_Y, PORTAL_HALF_WIDTH, PORTAL_MAX_Y, PORTAL_Z, color);
            portalQuadBack(consumer, pose, -PORTAL_HALF_WIDTH, PORTAL_MIN_Y, PORTAL_HALF_WIDTH, PORTAL_MAX_Y, PORTAL_Z, color);
        });
    }

    /**
     * The corners run counter-clockwise as seen from +Z, with the normal +Z and full light. Each
     * corner maps to one corner of the texture.
     */
    private static void portalQuad(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z, int color) {
        consumer.addVertex(pose, x0, y0, z).setColor(color).setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
        consumer.addVertex(pose, x1, y0, z).setColor(color).setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
        consumer.addVertex(pose, x1, y1, z).setColor(color).setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
        consumer.addVertex(pose, x0, y1, z).setColor(color).setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
    }

    /** Back face of the portal quad, so the portal shows from both sides. */
    private static void portalQuadBack(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z, int color) {
        // The winding is reversed and the normal points to −Z. Each corner keeps the same UV it
        // had in portalQuad.
        consumer.addVertex(pose, x0, y1, z).setColor(color).setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, -1.0f);
        consumer.addVertex(pose, x1, y1, z).setColor(color).setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, -1.0f);
        consumer.addVertex(pose, x1, y0, z).setColor(color).setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, -1.0f);
        consumer.addVertex(pose, x0, y0, z).setColor(color).setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0f, 0.0f, -1.0f);
    }

    /** Lamp glow sprite drawn as crossed vertical quads around the lamp. */
    private static void submitLampGlow(PoseStack poseStack, SubmitNodeCollector collector, float alpha) {
        // The four quads are each 15 model units wide, spanning y from 53 to 68. Two lie in the z
        // = 0 plane and two in the x = 0 plane, with each pair listed in opposite directions so
        // that it faces both ways.
        RenderType glowType = RenderTypes.entityTranslucentEmissive(LAMP_GLOW);
        collector.submitCustomGeometry(poseStack, glowType, (pose, consumer) -> {
            glowQuad(consumer, pose, -7.5f, 53.0f,  0.0f,  7.5f, 68.0f,  0.0f, alpha,  0.0f, 0.0f,  1.0f); // front
            glowQuad(consumer, pose,  7.5f, 53.0f,  0.0f, -7.5f, 68.0f,  0.0f, alpha,  0.0f, 0.0f, -1.0f); // back
            glowQuadZ(consumer, pose, 0.0f, 53.0f, -7.5f,  0.0f, 68.0f,  7.5f, alpha,  1.0f, 0.0f, 0.0f); // right side
            glowQuadZ(consumer, pose, 0.0f, 53.0f,  7.5f,  0.0f, 68.0f, -7.5f, alpha, -1.0f, 0.0f, 0.0f); // left side
        });
    }

    /**
     * Builds a quad in a constant-z plane from x0 to x1. The sixth coordinate parameter is not
     * used. The colour is white with the given alpha.
     */
    private static void glowQuad(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float z, float x1, float y1,
                                 float ignoredZ, float alpha, float nx, float ny, float nz) {
        // Alpha is clamped to 0..255 before packing, so values outside 0..1 cannot spill into the
        // colour bytes.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        int color = (a << 24) | 0x00ffffff;
        consumer.addVertex(pose, x0, y0, z).setColor(color).setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        consumer.addVertex(pose, x1, y0, z).setColor(color).setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        consumer.addVertex(pose, x1, y1, z).setColor(color).setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        consumer.addVertex(pose, x0, y1, z).setColor(color).setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
    }

    /**
     * Same as glowQuad but in a constant-x plane, spanning z0 to z1. The fourth coordinate
     * parameter is not used.
     */
    private static void glowQuadZ(VertexConsumer consumer, PoseStack.Pose pose, float x, float y0, float z0, float ignoredX,
                                  float y1, float z1, float alpha, float nx, float ny, float nz) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        int color = (a << 24) | 0x00ffffff;
        consumer.addVertex(pose, x, y0, z0).setColor(color).setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        consumer.addVertex(pose, x, y0, z1).setColor(color).setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        consumer.addVertex(pose, x, y1, z1).setColor(color).setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        consumer.addVertex(pose, x, y1, z0).setColor(color).setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
    }

    /**
     * Every mesh draw goes through here. Alpha of 0.002 or less submits nothing. Otherwise the
     * mesh renders later, inside the collector, with the pose captured at this call.
     */
    private static void submit(PoseStack poseStack, SubmitNodeCollector collector, TardisMesh mesh, RenderType type, int light, float alpha) {
        if (alpha <= 0.002f) return;
        collector.submitCustomGeometry(poseStack, type, (pose, consumer) -> mesh.render(pose, consumer, light, alpha));
    }

    /**
     * Same as submit but passes an RGB tint to the mesh.
     */
    private static void submitTinted(PoseStack poseStack, SubmitNodeCollector collector, TardisMesh mesh, RenderType type, int light, float alpha, int rgb) {
        if (alpha <= 0.002f) return;
        collector.submitCustomGeometry(poseStack, type, (pose, consumer) -> mesh.render(pose, consumer, light, alpha, rgb));
    }

    /**
     * Returns 0 when the lamp can't shine. Otherwise it eases from 1 to 0 across dematerializing
     * and from 0 to 1 across materializing, and returns 1 in any other state. Example: progress
     * 0.25 while materializing gives smooth(0.25) = 0.15625.
     */
    private static float exteriorLightEnvelope(TardisExteriorRenderState state) {
        if (!state.lampBulbInstalled || state.lampLidProgress >= 0.12f || !state.lampOn) return 0.0f;
        return switch (state.transitionState) {
            case TardisExteriorEntity.STATE_DEMATERIALIZING -> 1.0f - smooth(state.transitionProgress);
            case TardisExteriorEntity.STATE_DEMATERIALIZED -> 0.0f;
            case TardisExteriorEntity.STATE_MATERIALIZING -> smooth(state.transitionProgress);
            default -> 1.0f;
        };
    }

    /**
     * Materializing replays the dematerializing curve backwards. Alpha rises from 0 at progress 0
     * to 1 at progress 0.9 and later.
     */
    private static float transitionAlpha(int state, float progress) {
        return switch (state) {
            case TardisExteriorEntity.STATE_DEMATERIALIZING -> dematerializationAlpha(progress);
            case TardisExteriorEntity.STATE_DEMATERIALIZED -> 0.0f;
            case TardisExteriorEntity.STATE_MATERIALIZING -> dematerializationAlpha(1.0f - progress);
            default -> 1.0f;
        };
    }

    /**
     * Flickering fade: a short hold, then an eight-cycle flicker under a smooth fade-out.
     */
    private static float dematerializationAlpha(float progress) {
        // Worked values: progress up to 0.1 gives 1. Progress 0.55 gives u = 0.5, envelope 0.5 and
        // wave 1, so 0.5. Progress 1 gives 0. The phase drops to 0.48 at u = 0.125, 0.375, 0.625
        // and 0.875.
        float t = clamp(progress);
        float u = clamp((t - 0.1f) / 0.9f);
        float envelope = 1.0f - smooth(u);
        float wave = 0.5f + 0.5f * (float) Math.cos(u * Math.PI * 8.0f);
        float phase = 0.48f + 0.52f * wave;
        return clamp(envelope * phase);
    }

    /**
     * Returns 0 outside the two transition phases. Inside them, the value swings between 0.18 and
     * 1.0.
     */
    private static float transitionLampPulse(int state, float progress) {
        if (state != TardisExteriorEntity.STATE_DEMATERIALIZING
                && state != TardisExteriorEntity.STATE_MATERIALIZING) return 0.0f;
        float t = clamp(progress);
        // The sine starts at −1 when t = 0 and peaks at t = 0.1, 0.3, 0.5, 0.7 and 0.9. Squaring
        // the 0..1 wave sharpens the peaks.
        float wave = 0.5f + 0.5f * (float) Math.sin((t * 10.0f - 0.5f) * Math.PI);
        wave *= wave;
        return 0.18f + 0.82f * wave;
    }

    /**
     * Smoothstep on a clamped input, so it always returns 0..1. Example: 0.25 gives 0.0625 × 2.5 =
     * 0.15625, and 0.5 gives 0.5.
     */
    private static float smooth(float p) { p = clamp(p); return p * p * (3.0f - 2.0f * p); }

    private static float clamp(float p) { return Math.max(0.0f, Math.min(1.0f, p)); }

    /** Raises the packed block and sky light levels to at least the given minimum. */
    private static int ensureMinimumLight(int packedLight, int minimum) {
        // Reads the block level from bits 4–7 and the sky level from bits 20–23. Example: block 3,
        // sky 10 and minimum 7 give block 7, sky 10.
        int block = (packedLight >> 4) & 0x0f;
        int sky = (packedLight >> 20) & 0x0f;
        block = Math.max(block, minimum);
        sky = Math.max(sky, minimum);
        // The result is rebuilt from the two levels alone, so any other bits in packedLight are
        // dropped.
        return (sky << 20) | (block << 4);
    }

}
