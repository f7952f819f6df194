/*
 * Client-side TARDIS monitor screen that shows one page of menu buttons at a time over an
 * animated, darkened sprite-sheet background. State arrives through openOrUpdate as a
 * NavigationStatePayload: it either opens a new screen or merges the values into the one already
 * open. Button presses update local fields at once, send a payload, set a status line and rebuild
 * the page's widgets. Every 40 client ticks a refresh action is sent. The fields destinationDirty
 * and destinationSyncHoldUntil are shared by the coordinate boxes, sendDestination and
 * applyLiveState, so that a periodic sync cannot overwrite a destination the user has typed or
 * just sent.
 */
package fr.lorrelin.tardis.client.screen;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;
import fr.lorrelin.tardis.network.TardisNetworking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class NavigationTerminalScreen extends Screen {
    /**
     * The current page decides which build method rebuildPageWidgets calls and which extra text
     * extractRenderState draws.
     */
    private enum Page { MAIN, NAVIGATION, DIMENSIONS, CHAMELEON, LIGHTING, COORDINATES, SETTINGS }

    // Animation utilisée comme fond du moniteur.
    private static final int MONITOR_FPS = 15;
    /**
     * At 15 frames per second, 900 frames loop every 60 seconds.
     */
    private static final int MONITOR_FRAME_COUNT = 900;
    private static final int MONITOR_GRID = 10;
    /**
     * 10 × 10 grid, so 100 frames per sheet.
     */
    private static final int MONITOR_FRAMES_PER_SHEET = MONITOR_GRID * MONITOR_GRID;
    private static final int MONITOR_FRAME_W = 256;
    private static final int MONITOR_FRAME_H = 144;
    // Chaque image est entourée d'une marge d'un pixel dans la planche.
    private static final int MONITOR_CELL_W = MONITOR_FRAME_W + 2;                  // 258
    private static final int MONITOR_CELL_H = MONITOR_FRAME_H + 2;                  // 146
    private static final int MONITOR_SHEET_W = MONITOR_GRID * MONITOR_CELL_W;       // 2580
    private static final int MONITOR_SHEET_H = MONITOR_GRID * MONITOR_CELL_H;       // 1460
    /**
     * 900 / 100 = 9 sheets. The frame index runs up to FRAME_COUNT − 1, so the frame count must
     * stay a multiple of FRAMES_PER_SHEET, or the computed sheet index would pass the end of
     * MONITOR_TEXTURES.
     */
    private static final int MONITOR_SHEET_COUNT = MONITOR_FRAME_COUNT / MONITOR_FRAMES_PER_SHEET;
    private static final Identifier[] MONITOR_TEXTURES = buildMonitorTextures();

    /**
     * Fetched once. The order of this array sets each variant's cell in the chameleon page's
     * two-column grid.
     */
    private static final TardisExteriorVariant[] CHAMELEON_VARIANTS = TardisExteriorVariant.manualVariants();

    private static final int FRAME_OUTER = 0xFF111419;
    private static final int FRAME_MID = 0xFF343A40;
    private static final int FRAME_INNER = 0xFF080B0E;
    /**
     * Black with alpha 0x4E, laid over the whole animation so the text drawn on top stays
     * readable.
     */
    private static final int SCREEN_DARKEN = 0x4E000000;
    private static final int CYAN = 0xFF72E8FF;
    private static final int GOLD = 0xFFFFD56A;
    private static final int WHITE = 0xFFF1F4F6;
    private static final int MUTED = 0xFFBAC2C8;
    private static final int GREEN = 0xFF8FF0A4;
    private static final int RED = 0xFFFF8C82;

    /**
     * Resolves the key to a plain String straight away, so a label is fixed when its widget is
     * built and is only re-resolved on the next rebuild.
     */
    private static String tr(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /**
     * Survives init on a resize, because init only rebuilds the widgets of whatever page is
     * current.
     */
    private Page page = Page.MAIN;
    private int x;
    private int y;
    private int z;
    /**
     * Kept in 0..2 by floorMod. dimensionName maps 0, 1 and 2 to overworld, nether and end.
     */
    private int dimensionIndex;
    private boolean hasSavedPreset;
    private boolean inFlight;
    private boolean locked;
    private boolean lampOn;
    private int exteriorVariant;
    private boolean chameleonAuto;
    /**
     * Kept in 0..3: 0 south, 1 west, 2 north, 3 east, matching the facing buttons and facingName.
     */
    private int facingIndex;
    /**
     * Clamped to 0..2: 0 exact, 1 surface, 2 underground.
     */
    private int heightMode;
    private String status = tr("screen.tardis.status.ready");

    private EditBox xEdit;
    private EditBox yEdit;
    private EditBox zEdit;
    /**
     * Raised while refreshFields writes the boxes, so the responder does not treat programmatic
     * text as user input.
     */
    private boolean updatingFields;
    /**
     * Set by any user edit in a coordinate box. It blocks live sync of the destination and tells
     * syncDestinationIfNeeded there is unsent input. It is cleared by sendDestination, by every
     * rebuild and by load or reset.
     */
    private boolean destinationDirty;
    /**
     * Wall-clock milliseconds, set to now + 1000 after each sendDestination. Until then, incoming
     * state leaves x/y/z/dimension alone. 0 means no hold.
     */
    private long destinationSyncHoldUntil;

    /**
     * Laid out in init. panelW stays 0 until then, which is how applyLiveState knows not to build
     * widgets before layout.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * The monitor rectangle, trimmed in init to an exact 16:9 area inside the panel. Every page
     * positions its widgets from it.
     */
    private int screenX;
    private int screenY;
    private int screenW;
    private int screenH;
    /**
     * Counts client ticks toward the next refresh request.
     */
    private int refreshTicks;

    /**
     * Takes every value from the payload, including the destination, since there is no local input
     * to protect yet.
     */
    public NavigationTerminalScreen(TardisNetworking.NavigationStatePayload state) {
        super(Component.literal("TARDIS Monitor"));
        applyState(state);
    }

    /**
     * When the monitor is already open, the same instance is updated, so its page, status and
     * typed text persist.
     */
    public static void openOrUpdate(TardisNetworking.NavigationStatePayload state) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof NavigationTerminalScreen screen) {
            screen.applyLiveState(state);
        } else {
            mc.gui.setScreen(new NavigationTerminalScreen(state));
        }
    }

    /**
     * Normalises out-of-range input. For example, dimension −1 becomes 2 through floorMod, facing
     * 5 becomes 1, and height mode 5 is clamped to 2.
     */
    private void applyState(TardisNetworking.NavigationStatePayload state) {
        this.x = state.x();
        this.y = state.y();
        this.z = state.z();
        this.dimensionIndex = Math.floorMod(state.dimensionIndex(), 3);
        this.hasSavedPreset = state.hasSavedPreset();
        this.inFlight = state.inFlight();
        this.locked = state.locked();
        this.lampOn = state.lampOn();
        this.exteriorVariant = state.exteriorVariant();
        this.chameleonAuto = state.chameleonAuto();
        this.facingIndex = Math.floorMod(state.facingIndex(), 4);
        this.heightMode = Math.max(0, Math.min(2, state.heightMode()));
    }

    /**
     * The flags are compared after the same normalisation that applyState uses, so uiChanged is
     * true only when a button label or enabled state would actually differ. Destination values are
     * left out of this test because they are handled separately below.
     */
    private void applyLiveState(TardisNetworking.NavigationStatePayload state) {
        boolean uiChanged = hasSavedPreset != state.hasSavedPreset()
                || inFlight != state.inFlight()
                || locked != state.locked()
                || lampOn != state.lampOn()
                || exteriorVariant != state.exteriorVariant()
                || chameleonAuto != state.chameleonAuto()
                || facingIndex != Math.floorMod(state.facingIndex(), 4)
                || heightMode != Math.max(0, Math.min(2, state.heightMode()));
        this.hasSavedPreset = state.hasSavedPreset();
        this.inFlight = state.inFlight();
        this.locked = state.locked();
        this.lampOn = state.lampOn();
        this.exteriorVariant = state.exteriorVariant();
        this.chameleonAuto = state.chameleonAuto();
        this.facingIndex = Math.floorMod(state.facingIndex(), 4);
        this.heightMode = Math.max(0, Math.min(2, state.heightMode()));

        // Le sync périodique ne doit jamais écraser une saisie ou un choix de destination non envoyé.
        boolean protectLocalDestination = destinationDirty || System.currentTimeMillis() < destinationSyncHoldUntil;
        // refreshFields rewrites only the boxes that currently exist, so this is harmless on pages
        // with no coordinate boxes.
        if (!protectLocalDestination) {
            this.x = state.x();
            this.y = state.y();
            this.z = state.z();
            this.dimensionIndex = Math.floorMod(state.dimensionIndex(), 3);
            refreshFields();
        }

        // No rebuild happens before init has laid out the panel, or on the coordinates page. There
        // a rebuild would recreate the boxes from x/y/z and clear destinationDirty, discarding
        // unsent typing. As a result, the bracket markers on that page update only at the next
        // rebuild.
        if (uiChanged && panelW > 0 && page != Page.COORDINATES) {
            rebuildPageWidgets();
        }
    }

    @Override
    protected void init() {
        // Width is clamped to 620..1040 with an 18-px margin on each side, then capped at width −
        // 8 for small windows. For example, an 854 × 480 window gives panelW 818 and panelH 444,
        // so panelX and panelY are both 18.
        panelW = Math.min(1040, Math.max(620, this.width - 36));
        panelH = Math.min(620, Math.max(390, this.height - 36));
        if (panelW > this.width - 8) panelW = this.width - 8;
        if (panelH > this.height - 8) panelH = this.height - 8;
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        screenX = panelX + 24;
        screenY = panelY + 30;
        screenW = panelW - 48;
        screenH = panelH - 78;

        // Le rendu est toujours cadré en 16:9 : pas d'écrasement, pas d'agrandissement déformant.
        int idealH = screenW * 9 / 16;
        // Continuing that example, screenW is 770 and screenH is 366. idealH = 770 × 9 / 16 = 433
        // is more than 366, so the width shrinks instead: idealW = 366 × 16 / 9 = 650, the spare
        // 120 px is split, and screenX moves from 42 to 102.
        if (idealH <= screenH) {
            int spare = screenH - idealH;
            screenY += spare / 2;
            screenH = idealH;
        } else {
            int idealW = screenH * 16 / 9;
            int spare = screenW - idealW;
            screenX += spare / 2;
            screenW = idealW;
        }
        // Runs after layout, because every page builder positions its widgets from the finished
        // screen rectangle.
        rebuildPageWidgets();
    }

    /**
     * Drops all widgets and box references and clears destinationDirty, so unsent text in the
     * boxes is lost. Handlers that rebuild from the coordinates page call syncDestinationIfNeeded
     * first for that reason.
     */
    private void rebuildPageWidgets() {
        this.clearWidgets();
        xEdit = null;
        yEdit = null;
        zEdit = null;
        destinationDirty = false;
        switch (page) {
            case MAIN -> buildMainPage();
            case NAVIGATION -> buildNavigationPage();
            case DIMENSIONS -> buildDimensionsPage();
            case CHAMELEON -> buildChameleonPage();
            case LIGHTING -> buildLightingPage();
            case COORDINATES -> buildCoordinatesPage();
            case SETTINGS -> buildSettingsPage();
        }
    }

    private int centerX() {
        return screenX + screenW / 2;
    }

    /**
     * Two columns by three rows. Button width is a third of the screen width, clamped to 165..230.
     * The first row sits at least 92 px below the top of the monitor.
     */
    private void buildMainPage() {
        int bw = Math.min(230, Math.max(165, screenW / 3));
        int gap = 18;
        int left = centerX() - bw - gap / 2;
        int right = centerX() + gap / 2;
        int startY = screenY + Math.max(92, screenH / 3 - 22);
        int row = 48;

        addMenuButton(left, startY, bw, tr("screen.tardis.menu.navigation"),
                () -> openPage(Page.NAVIGATION, tr("screen.tardis.page.navigation")));
        addMenuButton(right, startY, bw, tr("screen.tardis.menu.dimensions"),
                () -> openPage(Page.DIMENSIONS, tr("screen.tardis.page.dimensions")));
        addMenuButton(left, startY + row, bw, tr("screen.tardis.menu.chameleon"),
                () -> openPage(Page.CHAMELEON, tr("screen.tardis.page.chameleon")));
        addMenuButton(right, startY + row, bw, tr("screen.tardis.menu.lighting"),
                () -> openPage(Page.LIGHTING, tr("screen.tardis.page.lighting")));
        addMenuButton(left, startY + row * 2, bw, tr("screen.tardis.menu.coordinates"),
                () -> openPage(Page.COORDINATES, tr("screen.tardis.page.coordinates")));
        addMenuButton(right, startY + row * 2, bw, tr("screen.tardis.menu.settings"),
                () -> openPage(Page.SETTINGS, tr("screen.tardis.page.settings")));
    }

    /**
     * Save, Load, Delete and Reset are stacked 32 px apart. Each one sends an action code, and the
     * status line reports the action as sent.
     */
    private void buildNavigationPage() {
        int bw = Math.min(250, screenW - 80);
        int cx = centerX() - bw / 2;
        int y0 = screenY + 112;
        int step = 32;
        addMenuButton(cx, y0, bw, tr("screen.tardis.navigation.save"), () -> {
            syncDestinationIfNeeded();
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_SAVE));
            status = tr("screen.tardis.status.destination_saved");
        });
        Button load = addMenuButton(cx, y0 + step, bw, tr("screen.tardis.navigation.load"), () -> {
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_LOAD));
            // Clearing both guards lets the next live state replace the shown destination with
            // whatever the server now holds.
            destinationDirty = false;
            destinationSyncHoldUntil = 0L;
            status = tr("screen.tardis.status.destination_loaded");
        });
        // Taken from hasSavedPreset at build time. applyLiveState rebuilds the page when that flag
        // changes, which refreshes these enabled states.
        load.active = hasSavedPreset;
        Button delete = addMenuButton(cx, y0 + step * 2, bw, tr("screen.tardis.navigation.delete"), () -> {
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_DELETE_SAVED));
            status = tr("screen.tardis.status.destination_deleted");
        });
        delete.active = hasSavedPreset;
        addMenuButton(cx, y0 + step * 3, bw, tr("screen.tardis.navigation.reset"), () -> {
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_RESET));
            destinationDirty = false;
            destinationSyncHoldUntil = 0L;
            status = tr("screen.tardis.status.destination_reset");
        });
        addBackButton();
    }

    /**
     * The current dimension is shown in brackets. A press sends the full destination, with the
     * current x/y/z and height mode, then rebuilds to move the brackets.
     */
    private void buildDimensionsPage() {
        int bw = Math.min(250, screenW - 80);
        int bx = centerX() - bw / 2;
        int y0 = screenY + 126;
        String[] names = {
                tr("screen.tardis.dimension.overworld"),
                tr("screen.tardis.dimension.nether"),
                tr("screen.tardis.dimension.end")
        };
        for (int i = 0; i < names.length; i++) {
            // A final copy of the loop index is needed for capture by the lambda.
            final int idx = i;
            String label = dimensionIndex == i ? "[ " + names[i] + " ]" : names[i];
            addMenuButton(bx, y0 + i * 38, bw, label, () -> {
                dimensionIndex = idx;
                sendDestination();
                status = tr("screen.tardis.status.dimension", dimensionName());
                rebuildPageWidgets();
            });
        }
        addBackButton();
    }

    private void buildChameleonPage() {
        int columns = 2;
        int gap = 12;
        // Each button gets half the width left after a 100-px margin and the gap, capped at 240.
        // With screenW 650: (650 − 100 − 12) / 2 = 269, which is capped to 240, for a total width
        // of 492.
        int bw = Math.min(240, (screenW - 100 - gap) / columns);
        int totalW = bw * columns + gap;
        int left = centerX() - totalW / 2;
        int y0 = screenY + 80;
        int stepY = 31;

        for (int i = 0; i < CHAMELEON_VARIANTS.length; i++) {
            TardisExteriorVariant variant = CHAMELEON_VARIANTS[i];
            int id = variant.id();
            int col = i % columns;
            int row = i / columns;
            // A variant is marked only in manual mode. In auto mode, the auto button carries the
            // brackets instead.
            boolean selected = !chameleonAuto && exteriorVariant == id;
            String name = tr("variant.tardis." + variant.assetName());
            String label = selected ? "[ " + name + " ]" : name;
            addMenuButton(left + col * (bw + gap), y0 + row * stepY, bw, label, () -> {
                exteriorVariant = id;
                chameleonAuto = false;
                ClientPlayNetworking.send(new TardisNetworking.ChameleonPayload(id, false));
                status = tr("screen.tardis.status.exterior", name);
                rebuildPageWidgets();
            });
        }

        // Ceiling division, so for example 5 variants take 3 rows. The auto button is placed 5 px
        // below the last row.
        int rows = (CHAMELEON_VARIANTS.length + columns - 1) / columns;
        int autoY = y0 + rows * stepY + 5;
        String autoLabel = chameleonAuto
                ? "[ " + tr("screen.tardis.chameleon.auto").toUpperCase() + " ]"
                : tr("screen.tardis.chameleon.auto");
        addMenuButton(centerX() - Math.min(330, screenW - 90) / 2, autoY, Math.min(330, screenW - 90), autoLabel, () -> {
            chameleonAuto = true;
            // The last chosen variant id is sent along with the auto flag.
            ClientPlayNetworking.send(new TardisNetworking.ChameleonPayload(exteriorVariant, true));
            status = tr("screen.tardis.status.chameleon_auto");
            rebuildPageWidgets();
        });
        addBackButton();
    }

    private void buildLightingPage() {
        int bw = Math.min(300, screenW - 80);
        int bx = centerX() - bw / 2;
        int by = screenY + screenH / 2 - 16;
        String label = lampOn ? tr("screen.tardis.lighting.on") : tr("screen.tardis.lighting.off");
        addMenuButton(bx, by, bw, label, () -> {
            // Flipped locally before any answer arrives, so the label changes at once. The next
            // live state overwrites it with the received value.
            lampOn = !lampOn;
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_TOGGLE_LAMP));
            status = lampOn ? tr("screen.tardis.status.light_on_sent") : tr("screen.tardis.status.light_off_sent");
            rebuildPageWidgets();
        });
        addBackButton();
    }

    /**
     * The boxes start from the current x/y/z. extractRenderState draws the X/Y/Z labels beside
     * these boxes whenever this page is active, so they must exist for the whole time it is shown.
     */
    private void buildCoordinatesPage() {
        int fieldW = Math.min(230, screenW - 180);
        int fieldX = centerX() - fieldW / 2;
        int y0 = screenY + 68;
        xEdit = coordinateBox(fieldX, y0, fieldW, "X", x);
        yEdit = coordinateBox(fieldX, y0 + 32, fieldW, "Y", y);
        zEdit = coordinateBox(fieldX, y0 + 64, fieldW, "Z", z);
        this.addRenderableWidget(xEdit);
        this.addRenderableWidget(yEdit);
        this.addRenderableWidget(zEdit);

        int applyW = Math.min(200, (screenW - 110) / 2);
        int gap = 12;
        int total = applyW * 2 + gap;
        int left = centerX() - total / 2;
        int applyY = y0 + 102;
        addMenuButton(left, applyY, applyW, tr("screen.tardis.coordinates.apply"), () -> {
            // The status is set only on success. A parse failure has already set the
            // invalid-coordinate status inside parseCoordinates.
            if (applyCurrentFieldsIfPossible()) status = tr("screen.tardis.status.destination_valid");
        });
        addMenuButton(left + applyW + gap, applyY, applyW, tr("screen.tardis.coordinates.reset"), () -> {
            // With dirty and hold both cleared, the next live state rewrites these boxes with the
            // received destination.
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_RESET));
            destinationDirty = false;
            destinationSyncHoldUntil = 0L;
            status = tr("screen.tardis.status.destination_reset");
        });

        int modeY = applyY + 36;
        // Three equal buttons are centred with 12-px gaps, each at most 145 px wide.
        int modeW = Math.min(145, (screenW - 120) / 3);
        int modeTotal = modeW * 3 + gap * 2;
        int modeLeft = centerX() - modeTotal / 2;
        addHeightModeButton(modeLeft, modeY, modeW, tr("screen.tardis.height.exact"), 0);
        addHeightModeButton(modeLeft + modeW + gap, modeY, modeW, tr("screen.tardis.height.surface"), 1);
        addHeightModeButton(modeLeft + (modeW + gap) * 2, modeY, modeW, tr("screen.tardis.height.underground"), 2);

        // Les points cardinaux ne servent qu'à choisir l'orientation de la porte.
        // La destination elle-même reste une position GPS : X/Y/Z + dimension.
        int facingY = modeY + 36;
        // Four buttons are centred with 8-px gaps. With screenW 650: (650 − 130) / 4 = 130, which
        // is capped to 105, for a total of 105 × 4 + 24 = 444 px.
        int facingW = Math.min(105, (screenW - 130) / 4);
        int facingGap = 8;
        int facingTotal = facingW * 4 + facingGap * 3;
        int facingLeft = centerX() - facingTotal / 2;
        addFacingButton(facingLeft, facingY, facingW, tr("screen.tardis.direction.south"), 0);
        addFacingButton(facingLeft + (facingW + facingGap), facingY, facingW, tr("screen.tardis.direction.west"), 1);
        addFacingButton(facingLeft + (facingW + facingGap) * 2, facingY, facingW, tr("screen.tardis.direction.north"), 2);
        addFacingButton(facingLeft + (facingW + facingGap) * 3, facingY, facingW, tr("screen.tardis.direction.east"), 3);
        addBackButton();
    }

    /**
     * Typed fields are synced first so the destination sent next carries them. If they fail to
     * parse, the previous x/y/z are sent with the new mode.
     */
    private void addHeightModeButton(int x, int y, int width, String name, int mode) {
        String label = heightMode == mode ? "[ " + name + " ]" : name;
        addMenuButton(x, y, width, label, () -> {
            syncDestinationIfNeeded();
            heightMode = mode;
            sendDestination();
            status = switch (mode) {
                case 1 -> tr("screen.tardis.status.height_surface");
                case 2 -> tr("screen.tardis.status.height_underground");
                default -> tr("screen.tardis.status.height_exact");
            };
            rebuildPageWidgets();
        });
    }

    /**
     * The single button is inactive, so it only shows a label. The explanatory lines are drawn by
     * extractRenderState.
     */
    private void buildSettingsPage() {
        int bw = Math.min(280, screenW - 100);
        int bx = centerX() - bw / 2;
        int y0 = screenY + 150;
        Button info = addMenuButton(bx, y0, bw, tr("screen.tardis.settings.general"),
                () -> status = tr("screen.tardis.status.no_more_settings"));
        info.active = false;
        addBackButton();
    }

    /**
     * Typed coordinates are synced before the rebuild below, which would otherwise discard them.
     * Only the facing index is sent in the facing payload.
     */
    private void addFacingButton(int x, int y, int width, String name, int idx) {
        String label = facingIndex == idx ? "[ " + name + " ]" : name;
        addMenuButton(x, y, width, label, () -> {
            syncDestinationIfNeeded();
            facingIndex = idx;
            ClientPlayNetworking.send(new TardisNetworking.SetExteriorFacingPayload(idx));
            status = tr("screen.tardis.status.door_facing", name.toUpperCase());
            rebuildPageWidgets();
        });
    }

    /**
     * Every button is 24 px tall, and its label arrives already translated. The button is returned
     * so callers can change its active flag.
     */
    private Button addMenuButton(int x, int y, int width, String label, Runnable press) {
        Button button = Button.builder(Component.literal(label), b -> press.run()).bounds(x, y, width, 24).build();
        this.addRenderableWidget(button);
        return button;
    }

    /**
     * Anchored to the monitor's bottom-right corner, 42 px up, so it sits above the footer line
     * drawn 18 px from the bottom.
     */
    private void addBackButton() {
        int bw = Math.min(180, screenW - 60);
        addMenuButton(screenX + screenW - bw - 26, screenY + screenH - 42, bw, tr("screen.tardis.back"), () -> {
            page = Page.MAIN;
            status = tr("screen.tardis.status.ready");
            rebuildPageWidgets();
        });
    }

    private void openPage(Page newPage, String newStatus) {
        page = newPage;
        status = newStatus;
        rebuildPageWidgets();
    }

    /**
     * Twelve characters is room for any in-range value. The initial setValue runs before the
     * responder is attached, so filling the box does not mark it dirty.
     */
    private EditBox coordinateBox(int px, int py, int w, String label, int value) {
        EditBox box = new EditBox(this.font, px, py, w, 24, Component.literal(label));
        box.setMaxLength(12);
        box.setValue(Integer.toString(value));
        box.setResponder(text -> {
            if (!updatingFields) destinationDirty = true;
        });
        return box;
    }

    /**
     * The flag pair wraps the writes so the responder ignores them. A box that is null because
     * another page is showing is skipped.
     */
    private void refreshFields() {
        updatingFields = true;
        if (xEdit != null) xEdit.setValue(Integer.toString(x));
        if (yEdit != null) yEdit.setValue(Integer.toString(y));
        if (zEdit != null) zEdit.setValue(Integer.toString(z));
        updatingFields = false;
    }

    /**
     * Returns false when the boxes do not exist (another page) or a value fails to parse. In both
     * cases x/y/z are left unchanged and nothing is sent.
     */
    private boolean applyCurrentFieldsIfPossible() {
        if (xEdit == null || yEdit == null || zEdit == null) return false;
        int[] coords = parseCoordinates();
        if (coords == null) return false;
        x = coords[0];
        y = coords[1];
        z = coords[2];
        sendDestination();
        return true;
    }

    /**
     * Acts only on the coordinates page and only when the user has unsent edits.
     */
    private void syncDestinationIfNeeded() {
        if (page == Page.COORDINATES && destinationDirty) applyCurrentFieldsIfPossible();
    }

    /**
     * Always sends the whole destination together with the height mode, then opens the one-second
     * hold that applyLiveState checks.
     */
    private void sendDestination() {
        ClientPlayNetworking.send(new TardisNetworking.SetDestinationPayload(x, y, z, dimensionIndex, heightMode));
        destinationDirty = false;
        destinationSyncHoldUntil = System.currentTimeMillis() + 1000L;
    }

    /**
     * Text is trimmed before parsing. X and Z are clamped to ±29,999,984 and Y to −64..320, so
     * "40000000" becomes 29999984 and Y "500" becomes 320. Empty, non-numeric or beyond-int text
     * throws, which sets the status and returns null.
     */
    private int[] parseCoordinates() {
        try {
            int newX = clampWorld(Integer.parseInt(xEdit.getValue().trim()));
            int newY = Math.max(-64, Math.min(320, Integer.parseInt(yEdit.getValue().trim())));
            int newZ = clampWorld(Integer.parseInt(zEdit.getValue().trim()));
            return new int[]{newX, newY, newZ};
        } catch (NumberFormatException ex) {
            status = tr("screen.tardis.status.invalid_coordinate");
            return null;
        }
    }

    /**
     * Pins a horizontal coordinate to ±29,999,984, so 30000000 becomes 29999984.
     */
    private static int clampWorld(int value) {
        return Math.max(-29_999_984, Math.min(29_999_984, value));
    }

    /**
     * Any index other than 1 or 2 falls back to the overworld name.
     */
    private String dimensionName() {
        return switch (dimensionIndex) {
            case 1 -> tr("screen.tardis.dimension.nether");
            case 2 -> tr("screen.tardis.dimension.end");
            default -> tr("screen.tardis.dimension.overworld");
        };
    }

    /**
     * Uses the same 0..3 mapping as the facing buttons. floorMod keeps any stored value on one of
     * the four names.
     */
    private String facingName() {
        return switch (Math.floorMod(facingIndex, 4)) {
            case 1 -> tr("screen.tardis.direction.west").toUpperCase();
            case 2 -> tr("screen.tardis.direction.north").toUpperCase();
            case 3 -> tr("screen.tardis.direction.east").toUpperCase();
            default -> tr("screen.tardis.direction.south").toUpperCase();
        };
    }

    private String pageTitle() {
        return switch (page) {
            case MAIN -> tr("screen.tardis.page.main");
            case NAVIGATION -> tr("screen.tardis.page.navigation");
            case DIMENSIONS -> tr("screen.tardis.page.dimensions");
            case CHAMELEON -> tr("screen.tardis.page.chameleon");
            case LIGHTING -> tr("screen.tardis.page.lighting");
            case COORDINATES -> tr("screen.tardis.page.coordinates");
            case SETTINGS -> tr("screen.tardis.page.settings");
        };
    }

    /**
     * A full-screen gradient is drawn first, then three nested fills (10, 5 and 0 px beyond the
     * panel) that form the frame.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, this.width, this.height, 0xE0080B10, 0xF0030507);
        graphics.fill(panelX - 10, panelY - 10, panelX + panelW + 10, panelY + panelH + 10, FRAME_OUTER);
        graphics.fill(panelX - 5, panelY - 5, panelX + panelW + 5, panelY + panelH + 5, FRAME_MID);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, FRAME_INNER);

        // The frame comes from the wall clock. At t = 123456 ms, 123456 × 15 / 1000 = 1851, and
        // 1851 mod 900 = 51. That gives sheet 0, cell 51, column 1 and row 5, so the source is at
        // (259, 731).
        int frame = Math.floorMod((int) ((System.currentTimeMillis() * MONITOR_FPS) / 1000L), MONITOR_FRAME_COUNT);
        int sheet = frame / MONITOR_FRAMES_PER_SHEET;
        int cell = frame % MONITOR_FRAMES_PER_SHEET;
        int column = cell % MONITOR_GRID;
        int row = cell / MONITOR_GRID;
        // The +1 skips the one-pixel margin around each cell.
        int sourceX = column * MONITOR_CELL_W + 1;
        int sourceY = row * MONITOR_CELL_H + 1;
        // The 256 × 144 source region is stretched to the monitor rectangle. Both are 16:9, as
        // kept by init, so nothing is distorted.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                MONITOR_TEXTURES[sheet],
                screenX,
                screenY,
                sourceX,
                sourceY,
                screenW,
                screenH,
                MONITOR_FRAME_W,
                MONITOR_FRAME_H,
                MONITOR_SHEET_W,
                MONITOR_SHEET_H
        );
        graphics.fill(screenX, screenY, screenX + screenW, screenY + screenH, SCREEN_DARKEN);
        graphics.outline(screenX - 1, screenY - 1, screenW + 2, screenH + 2, 0xFF5AE6FF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The title and status are drawn first, then the footer and any page-specific text. super
        // draws the widgets last, so they sit on top.
        graphics.centeredText(this.font, pageTitle(), centerX(), screenY + 18, CYAN);
        graphics.centeredText(this.font, status, centerX(), screenY + 38, GOLD);

        int infoY = screenY + screenH - 18;
        String left = inFlight ? tr("screen.tardis.footer.flight") : tr("screen.tardis.footer.ready");
        String middle = tr("screen.tardis.footer.middle", dimensionName(), facingName());
        String right = chameleonAuto
                ? tr("screen.tardis.footer.chameleon_auto")
                : tr("screen.tardis.footer.chameleon_manual");
        graphics.text(this.font, left, screenX + 10, infoY, inFlight ? GOLD : GREEN);
        graphics.centeredText(this.font, middle, centerX(), infoY, MUTED);
        // Right-aligned by subtracting the measured text width from the inner right edge.
        graphics.text(this.font, right, screenX + screenW - 10 - this.font.width(right), infoY, MUTED);

        // The boxes are non-null here because buildCoordinatesPage always runs when this page is
        // set.
        if (page == Page.COORDINATES) {
            graphics.text(this.font, "X", xEdit.getX() - 18, xEdit.getY() + 7, WHITE);
            graphics.text(this.font, "Y", yEdit.getX() - 18, yEdit.getY() + 7, WHITE);
            graphics.text(this.font, "Z", zEdit.getX() - 18, zEdit.getY() + 7, WHITE);
            String altitude = switch (heightMode) {
                case 1 -> tr("screen.tardis.height.surface").toUpperCase();
                case 2 -> tr("screen.tardis.height.underground").toUpperCase();
                default -> tr("screen.tardis.height.exact").toUpperCase();
            };
            graphics.centeredText(this.font, tr("screen.tardis.coordinates.summary", altitude, facingName()), centerX(), screenY + 50, MUTED);
        } else if (page == Page.LIGHTING) {
            String info = lampOn ? tr("screen.tardis.lighting.info_on") : tr("screen.tardis.lighting.info_off");
            graphics.centeredText(this.font, info, centerX(), screenY + 90, lampOn ? GREEN : RED);
            graphics.centeredText(this.font, tr("screen.tardis.lighting.warning"), centerX(), screenY + 112, MUTED);
        } else if (page == Page.SETTINGS) {
            graphics.centeredText(this.font, tr("screen.tardis.settings.line1"), centerX(), screenY + 92, WHITE);
            graphics.centeredText(this.font, tr("screen.tardis.settings.line2"), centerX(), screenY + 112, MUTED);
        } else if (page == Page.CHAMELEON) {
            graphics.centeredText(this.font, tr("screen.tardis.chameleon.info"), centerX(), screenY + 58, MUTED);
        } else if (page == Page.NAVIGATION) {
            graphics.centeredText(this.font, tr("screen.tardis.navigation.destination", x, y, z, dimensionName()), centerX(), screenY + 74, WHITE);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void tick() {
        super.tick();
        refreshTicks++;
        // At 20 ticks per second, this asks for a refresh about every two seconds while the screen
        // is open.
        if (refreshTicks >= 40) {
            refreshTicks = 0;
            ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_REFRESH));
        }
    }

    @Override
    public void removed() {
        // Typed but unapplied coordinates are flushed when the screen closes.
        syncDestinationIfNeeded();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the monitor is open.
        return false;
    }

    /**
     * Builds the nine sheet identifiers, sheet_00 to sheet_08, in the mod namespace. These are
     * indexed by the sheet number computed in extractBackground.
     */
    private static Identifier[] buildMonitorTextures() {
        Identifier[] result = new Identifier[MONITOR_SHEET_COUNT];
        for (int i = 0; i < result.length; i++) {
            result[i] = TardisMod.id(String.format("textures/gui/monitor_anim/sheet_%02d.png", i));
        }
        return result;
    }
}
