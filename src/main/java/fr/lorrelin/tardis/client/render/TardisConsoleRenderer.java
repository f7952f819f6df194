/*
 * Draws the console entity from pre-baked meshes. The constructor loads one mesh per static part
 * and one per animation frame of each lever, button, screen and monitor overlay.
 * extractRenderState copies the entity's interpolated control values into the render state and
 * derives the rotor's vertical offset. submit scales to 1/16 block per model unit and turns each
 * control's 0–1 progress into a frame index. It also picks the monitor's sprite-sheet cell from
 * the entity age and queues the rotor inside its own translated pose.
 */
package fr.lorrelin.tardis.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.client.render.mesh.TardisMesh;
import fr.lorrelin.tardis.client.render.mesh.TardisMeshLoader;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public final class TardisConsoleRenderer extends EntityRenderer<TardisConsoleEntity, TardisConsoleRenderState> {

    /**
     * Packed light with block and sky light both at the top level, so parts drawn with it ignore
     * world lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * Meshes are authored in sixteenths of a block, and everything submitted under this scale, the
     * rotor lift included, is in these units.
     */
    private static final float MODEL_SCALE = 1.0F / 16.0F;

    private static final Identifier BODY_TEXTURE =
            TardisMod.id("textures/entity/tardis/console_classic_atlas.png");
    private static final Identifier GLASS_TEXTURE =
            TardisMod.id("textures/entity/tardis/console_classic_glass.png");
    private static final Identifier GLOW_TEXTURE =
            TardisMod.id("textures/entity/tardis/console_classic_glow.png");

    /**
     * The video runs at 15 frames per game second, and submit converts with 15 / 20 = 0.75 frames
     * per tick.
     */
    private static final int MONITOR_FPS = 15;
    private static final int MONITOR_FRAME_COUNT = 900;
    private static final int MONITOR_GRID = 10;
    private static final int MONITOR_FRAMES_PER_SHEET = MONITOR_GRID * MONITOR_GRID;
    private static final int MONITOR_FRAME_W = 256;
    private static final int MONITOR_FRAME_H = 144;
    /**
     * Each cell adds a 1-pixel border on every side, so a 256x144 frame takes 258x146 and a 10x10
     * sheet is 2580x1460 pixels.
     */
    private static final int MONITOR_CELL_W = MONITOR_FRAME_W + 2;
    private static final int MONITOR_CELL_H = MONITOR_FRAME_H + 2;
    private static final int MONITOR_SHEET_W = MONITOR_CELL_W * MONITOR_GRID;
    private static final int MONITOR_SHEET_H = MONITOR_CELL_H * MONITOR_GRID;
    /**
     * Ceiling division: (900 + 99) / 100 = 9 sheets, which is the length of MONITOR_TEXTURES.
     */
    private static final int MONITOR_SHEET_COUNT =
            (MONITOR_FRAME_COUNT + MONITOR_FRAMES_PER_SHEET - 1) / MONITOR_FRAMES_PER_SHEET;
    private static final Identifier[] MONITOR_TEXTURES = buildMonitorTextures();

    private final TardisMesh body;
    private final TardisMesh staticGlow;
    private final TardisMesh rotorBody;
    private final TardisMesh rotorGlass;
    private final TardisMesh rotorGlow;
    /**
     * Indexed [control][frame]; submit reaches these only through frameIndex, which keeps the
     * frame within bounds.
     */
    private final TardisMesh[][] leverFrames = new TardisMesh[TardisConsoleEntity.LEVER_COUNT][TardisConsoleEntity.LEVER_FRAMES];
    private final TardisMesh[][] buttonFrames = new TardisMesh[2][TardisConsoleEntity.MOMENTARY_FRAMES];
    private final TardisMesh[] screenFrames = new TardisMesh[TardisConsoleEntity.MOMENTARY_FRAMES];
    /**
     * Indexed by the screen's press frame rather than by video time, so the video surface moves
     * with the pressed screen while its picture comes from the texture UVs.
     */
    private final TardisMesh[] monitorVideoFrames = new TardisMesh[TardisConsoleEntity.MOMENTARY_FRAMES];

    public TardisConsoleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
        this.body = TardisMeshLoader.load("console_classic_body");
        this.staticGlow = TardisMeshLoader.load("console_classic_glow");
        this.rotorBody = TardisMeshLoader.load("console_classic_rotor");
        this.rotorGlass = TardisMeshLoader.load("console_classic_glass");
        this.rotorGlow = TardisMeshLoader.load("console_classic_rotor_glow");
        for (int i = 0; i < TardisConsoleEntity.LEVER_COUNT; i++) {
            // Two-digit ids give mesh names such as console_lever_03_2 for lever 3, frame 2.
            String id = String.format("%02d", i);
            for (int frame = 0; frame < TardisConsoleEntity.LEVER_FRAMES; frame++) {
                this.leverFrames[i][frame] = TardisMeshLoader.load("console_lever_" + id + "_" + frame);
            }
        }
        for (int button = 0; button < this.buttonFrames.length; button++) {
            String id = String.format("%02d", button);
            for (int frame = 0; frame < TardisConsoleEntity.MOMENTARY_FRAMES; frame++) {
                this.buttonFrames[button][frame] = TardisMeshLoader.load("console_button_" + id + "_" + frame);
            }
        }
        // screenFrames and monitorVideoFrames share a length, so one loop fills both.
        for (int frame = 0; frame < this.screenFrames.length; frame++) {
            this.screenFrames[frame] = TardisMeshLoader.load("console_screen_" + frame);
            this.monitorVideoFrames[frame] = TardisMeshLoader.load("console_monitor_video_" + frame);
        }
    }

    @Override
    public TardisConsoleRenderState createRenderState() {
        return new TardisConsoleRenderState();
    }

    @Override
    public void extractRenderState(TardisConsoleEntity entity, TardisConsoleRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        for (int i = 0; i < TardisConsoleEntity.LEVER_COUNT; i++) {
            // Values are read at partialTick so that the controls blend smoothly between game
            // ticks.
            state.leverProgress[i] = entity.getLeverVisual(i, partialTick);
        }
        state.buttonPress[0] = entity.getButtonVisual(0, partialTick);
        state.buttonPress[1] = entity.getButtonVisual(1, partialTick);
        state.screenPress = entity.getScreenVisual(partialTick);
        state.flightBlend = entity.getFlightBlend(partialTick);
        state.rotorPhase = entity.getRotorPhase(partialTick);
        // downStroke eases from 0 at phase 0 to 1 at phase π and back again. With flightBlend 1
        // the lift swings between -0.35 and -5.6 model units, about -0.02 to -0.35 block. With
        // flightBlend 0 it is 0, so the rotor stays at rest.
        float downStroke = 0.5F - 0.5F * (float) Math.cos(state.rotorPhase);
        state.rotorLift = -state.flightBlend * (0.35F + downStroke * 5.25F);
        // No shadow is forced on the state after super.extractRenderState has filled it.
        state.shadowRadius = 0.0F;
    }

    @Override
    public void submit(
            TardisConsoleRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        // The superclass pass runs first, on the caller's pose and without the scale applied
        // below.
        super.submit(state, poseStack, collector, cameraState);

        // Each push in this method is popped before return, which leaves the caller's PoseStack as
        // it was.
        poseStack.pushPose();
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // One cutout type on the atlas texture is shared by the body, levers, buttons, screen and
        // rotor body.
        RenderType bodyType = RenderTypes.entityCutout(BODY_TEXTURE);
        submit(poseStack, collector, this.body, bodyType, state.lightCoords, 1.0F);

        for (int i = 0; i < TardisConsoleEntity.LEVER_COUNT; i++) {
            // Progress 0.4 with 5 frames selects frame round(1.6) = 2.
            int frame = frameIndex(state.leverProgress[i], TardisConsoleEntity.LEVER_FRAMES);
            submit(poseStack, collector, this.leverFrames[i][frame], bodyType, state.lightCoords, 1.0F);
        }

        for (int i = 0; i < this.buttonFrames.length; i++) {
            int frame = frameIndex(state.buttonPress[i], TardisConsoleEntity.MOMENTARY_FRAMES);
            submit(poseStack, collector, this.buttonFrames[i][frame], bodyType, state.lightCoords, 1.0F);
        }

        int screenFrame = frameIndex(state.screenPress, TardisConsoleEntity.MOMENTARY_FRAMES);
        // The screen uses the body atlas but full brightness, so it stays lit in the dark.
        submit(poseStack, collector, this.screenFrames[screenFrame], bodyType, FULL_BRIGHT, 1.0F);

        // Example: ageInTicks 200 gives frame 150, sheet 1, cell 50, column 0 and row 5. floorMod
        // wraps after 900 frames and keeps the result non-negative.
        int monitorFrame = Math.floorMod((int) Math.floor(state.ageInTicks * (MONITOR_FPS / 20.0F)), MONITOR_FRAME_COUNT);
        int monitorSheet = monitorFrame / MONITOR_FRAMES_PER_SHEET;
        int monitorCell = monitorFrame % MONITOR_FRAMES_PER_SHEET;
        int monitorColumn = monitorCell % MONITOR_GRID;
        int monitorRow = monitorCell / MONITOR_GRID;
        // Mesh UVs map as u*uScale + uOffset, which shrinks them to one frame's share of the sheet
        // (256/2580 by 144/1460). The offset skips to the cell and past its border; row 5 gives a
        // v offset of (5*146 + 1) / 1460 = 731/1460.
        float uScale = (float) MONITOR_FRAME_W / MONITOR_SHEET_W;
        float vScale = (float) MONITOR_FRAME_H / MONITOR_SHEET_H;
        float uOffset = (monitorColumn * MONITOR_CELL_W + 1) / (float) MONITOR_SHEET_W;
        float vOffset = (monitorRow * MONITOR_CELL_H + 1) / (float) MONITOR_SHEET_H;
        // The video overlay uses the same screen frame index, so it follows the screen's press
        // pose.
        submitUv(
                poseStack,
                collector,
                this.monitorVideoFrames[screenFrame],
                RenderTypes.entityTranslucentEmissive(MONITOR_TEXTURES[monitorSheet]),
                FULL_BRIGHT,
                0.98F,
                uScale,
                vScale,
                uOffset,
                vOffset);
        submit(poseStack, collector, this.staticGlow, RenderTypes.entityTranslucentEmissive(GLOW_TEXTURE), FULL_BRIGHT, 0.96F);

        // The inner pose confines the lift to the three rotor meshes. The translate follows the
        // scale, so rotorLift is in model units.
        poseStack.pushPose();
        poseStack.translate(0.0F, state.rotorLift, 0.0F);
        submit(poseStack, collector, this.rotorBody, bodyType, state.lightCoords, 1.0F);
        // The glass is drawn translucent at 0.62 alpha with full brightness, after the rotor body
        // it encloses.
        submit(poseStack, collector, this.rotorGlass, RenderTypes.entityTranslucent(GLASS_TEXTURE), FULL_BRIGHT, 0.62F);
        submit(poseStack, collector, this.rotorGlow, RenderTypes.entityTranslucentEmissive(GLOW_TEXTURE), FULL_BRIGHT, 0.98F);
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Builds identifiers sheet_00 through sheet_08 under textures/gui/monitor_anim, one for each
     * sheet.
     */
    private static Identifier[] buildMonitorTextures() {
        Identifier[] sheets = new Identifier[MONITOR_SHEET_COUNT];
        for (int i = 0; i < sheets.length; i++) {
            sheets[i] = TardisMod.id(String.format("textures/gui/monitor_anim/sheet_%02d.png", i));
        }
        return sheets;
    }

    /**
     * Maps progress to the nearest of frameCount evenly spaced frames. Out-of-range input is
     * clamped first, so 1.3 gives the last frame and -0.2 gives the first.
     */
    private static int frameIndex(float progress, int frameCount) {
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        return Math.max(0, Math.min(frameCount - 1, Math.round(clamped * (frameCount - 1))));
    }

    /**
     * Queues drawing rather than drawing now: the lambda captures mesh, light and alpha and writes
     * vertices when the collector invokes it with a pose and consumer.
     */
    private static void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            TardisMesh mesh,
            RenderType renderType,
            int light,
            float alpha) {
        collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> mesh.render(pose, consumer, light, alpha));
    }

    /**
     * Works like submit, but remaps every vertex UV by the given scale and offset and keeps the
     * vertex colour white.
     */
    private static void submitUv(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            TardisMesh mesh,
            RenderType renderType,
            int light,
            float alpha,
            float uScale,
            float vScale,
            float uOffset,
            float vOffset) {
        collector.submitCustomGeometry(
                poseStack,
                renderType,
                (pose, consumer) -> mesh.render(pose, consumer, light, alpha, 0xFFFFFF, uScale, vScale, uOffset, vOffset));
    }
}
