/*
 * Exercises the client half of the mod inside a launched game. Each test sets up server state,
 * either directly, through TardisInteriorManager or by sending payloads to the player, ticks the
 * game so the client sees it, and then inspects what the client produced. The helpers read that
 * output: render submissions grouped by entity id, the open screen and the strings it draws, the
 * HUD overlay and the static ManualFlightClient state. Screen buttons are found by their
 * translated label and clicked, followed by a tick so any payload they send is handled before the
 * next check.
 */
package fr.lorrelin.tardis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrelin.tardis.block.CoordinatePanelBlock;
import fr.lorrelin.tardis.client.network.TardisClientNetworking.ManualFlightClient;
import fr.lorrelin.tardis.client.screen.NavigationTerminalScreen;
import fr.lorrelin.tardis.client.screen.TardisHandbookScreen;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;
import fr.lorrelin.tardis.flight.ManualFlightMotion;
import fr.lorrelin.tardis.item.ModItems;
import fr.lorrelin.tardis.network.TardisNetworking;
import fr.lorrelin.tardis.world.TardisInteriorManager;
import fr.lorrelin.tardis.world.TardisInteriorManager.NavigationSnapshot;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Client jobs, in the client the launcher creates: renderers, receivers, screens, client tick and camera. */
class ClientJobsTest extends TardisTestBase {
    private Minecraft client() {
        return game.client();
    }

    /**
     * ManualFlightClient keeps its state statically, so every test ends by clearing it to inactive
     * with id -1. Without this, a test that entered manual flight would leave it on for the next
     * test.
     */
    @AfterEach
    void leaveManualFlight() {
        ManualFlightClient.setActive(false, -1);
    }

    /**
     * Renders one frame at partial tick 0 and returns the submissions recorded under this entity's
     * network id.
     */
    private List<Submission> frameOf(Entity entity) {
        return client().renderFrame(0.0F).get(entity.getId());
    }

    /**
     * Matches on the full texture id string of each submission's render type, for example
     * tardis:textures/entity/tardis/black_portal.png.
     */
    private static boolean draws(List<Submission> frame, String texture) {
        return frame.stream().anyMatch(s -> s.renderType().texture().toString().equals(texture));
    }

    /**
     * Sums the vertices over all submissions of a frame. The console test compares two such sums
     * to detect the pulled lever.
     */
    private static int vertexCount(List<Submission> frame) {
        return frame.stream().mapToInt(s -> s.vertices().size()).sum();
    }

    private Screen screen() {
        return client().gui.screen();
    }

    /**
     * Takes the first child widget whose label equals the text, presses one pixel inside its
     * top-left corner, and ticks once so a payload sent by the click is handled. A label that
     * matches no widget throws from orElseThrow.
     */
    private void click(String label) {
        AbstractWidget widget = screen().children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        screen().mouseClicked(widget.getX() + 1, widget.getY() + 1);
        game.tick();
    }

    /**
     * Draws the current screen with the mouse at 0,0 and returns every string drawn; pages and
     * status lines are checked this way.
     */
    private List<String> texts() {
        return screen().renderFrame(0, 0, 0.0F).texts();
    }

    private NavigationSnapshot nav() {
        return TardisInteriorManager.getNavigationSnapshot(player);
    }

    @Test
    void renderersDrawDoorsPortalTreesAndLevers() {
        TardisExteriorEntity exterior = placeExterior();
        String portal = "tardis:textures/entity/tardis/black_portal.png";
        // With both doors shut, the portal texture must not appear.
        assertFalse(draws(frameOf(exterior), portal));
        exterior.setLeftDoorOpen(true);
        game.tick(15);
        assertTrue(draws(frameOf(exterior), portal), "an open door shows the portal");
        exterior.setExteriorVariant(TardisExteriorVariant.TREE_OAK);
        game.tick();
        assertTrue(draws(frameOf(exterior), "minecraft:textures/block/oak_log.png"));
        // Forcing the dematerialized state makes the exterior submit an empty frame.
        exterior.forceTransitionState(TardisExteriorEntity.STATE_DEMATERIALIZED, 0);
        game.tick();
        assertTrue(frameOf(exterior).isEmpty(), "nothing is drawn while dematerialized");

        TardisConsoleEntity console = placeConsole();
        game.tick();
        // Baseline with every lever at rest. After lever 0 is set on and six ticks pass, the frame
        // must hold exactly four more vertices.
        int idle = vertexCount(frameOf(console));
        console.setLeverOn(0, true);
        game.tick(6);
        assertEquals(idle + 4, vertexCount(frameOf(console)), "lever 0 is drawn with its pulled frame");
    }

    @Test
    void clientReceiversOpenAndUpdateScreensAndFlightState() {
        // The first state payload opens the terminal, since no screen is open yet.
        ServerPlayNetworking.send(player, new TardisNetworking.NavigationStatePayload(1, 2, 3, 0, false, false, false, false, 0, false, 0, 0));
        game.tick();
        Screen terminal = screen();
        assertInstanceOf(NavigationTerminalScreen.class, terminal);
        // A later state payload updates the open terminal in place. assertSame checks that the
        // instance did not change, and the footer switches to the flight text.
        ServerPlayNetworking.send(player, new TardisNetworking.NavigationStatePayload(1, 2, 3, 1, false, true, false, false, 0, false, 0, 0));
        game.tick();
        assertSame(terminal, screen());
        assertTrue(texts().contains(tr("screen.tardis.footer.flight")));
        // The id 42 is stored as given; no entity with that id needs to exist for the flag and id
        // to be set.
        ServerPlayNetworking.send(player, new TardisNetworking.ManualFlightStatePayload(true, 42));
        game.tick();
        assertTrue(ManualFlightClient.active());
        assertEquals(42, ManualFlightClient.exteriorEntityId());
        ServerPlayNetworking.send(player, new TardisNetworking.OpenHandbookPayload());
        game.tick();
        assertInstanceOf(TardisHandbookScreen.class, screen());
    }

    @Test
    void navigationTerminalPagesSendTheirPayloads() {
        TardisExteriorEntity exterior = placeExterior();
        TardisNetworking.sendNavigationState(player);
        game.tick();
        assertTrue(texts().contains(tr("screen.tardis.page.main")));
        // The 7 typed here is never applied, because leaving by Back drops it. After the server
        // adds 10 to X, the destination therefore reads 13 (3 + 10).
        click(tr("screen.tardis.menu.coordinates"));
        ((EditBox) screen().children().get(0)).setValue("7");
        click(tr("screen.tardis.back"));
        click(tr("screen.tardis.menu.navigation"));
        TardisInteriorManager.adjustCoordinate(player, CoordinatePanelBlock.AxisId.X, 10);
        // Nothing is clicked during these 40 ticks, so the new X can only reach the page through
        // its periodic refresh.
        game.tick(40);
        assertTrue(texts().contains(Component.translatable("screen.tardis.navigation.destination", 13, 64, 0, tr("screen.tardis.dimension.overworld")).getString()), "periodic refresh");
        click(tr("screen.tardis.navigation.save"));
        assertTrue(nav().hasSavedPreset());
        click(tr("screen.tardis.back"));

        click(tr("screen.tardis.menu.dimensions"));
        click(tr("screen.tardis.dimension.nether"));
        assertEquals(1, nav().dimensionIndex());
        click(tr("screen.tardis.back"));

        click(tr("screen.tardis.menu.chameleon"));
        click(tr("variant.tardis.tree_birch"));
        assertEquals(TardisExteriorVariant.TREE_BIRCH, exterior.getExteriorVariant());
        click(tr("screen.tardis.chameleon.auto"));
        assertTrue(exterior.isChameleonAuto());
        click(tr("screen.tardis.back"));

        click(tr("screen.tardis.menu.lighting"));
        click(tr("screen.tardis.lighting.off"));
        assertTrue(exterior.isLampOn());
        click(tr("screen.tardis.back"));

        click(tr("screen.tardis.menu.settings"));
        assertFalse(screen().children().get(0).active);
        click(tr("screen.tardis.back"));

        click(tr("screen.tardis.menu.coordinates"));
        EditBox xBox = (EditBox) screen().children().get(0);
        xBox.setValue("123");
        click(tr("screen.tardis.coordinates.apply"));
        assertEquals(123, nav().x());
        // A non-numeric entry is refused: a status line appears and the server keeps X at 123.
        xBox.setValue("douze");
        click(tr("screen.tardis.coordinates.apply"));
        assertTrue(texts().contains(tr("screen.tardis.status.invalid_coordinate")));
        assertEquals(123, nav().x());
        click(tr("screen.tardis.height.surface"));
        assertEquals(1, nav().heightMode());
        click(tr("screen.tardis.direction.east"));
        assertEquals(3, nav().facingIndex());
        ((EditBox) screen().children().get(0)).setValue("200");
        click(tr("screen.tardis.height.exact"));
        assertEquals(200, nav().x(), "typed coordinates go with the height mode");
        ((EditBox) screen().children().get(0)).setValue("300");
        click(tr("screen.tardis.direction.north"));
        assertEquals(300, nav().x(), "typed coordinates go with the door facing");
    }

    @Test
    void handbookShowsSixteenPagesInSpreads() {
        TardisNetworking.openHandbook(player);
        game.tick();
        assertTrue(texts().containsAll(List.of(tr("handbook.tardis.title.intro"), tr("handbook.tardis.title.entry"), "1\u20132 / 16")));
        assertFalse(screen().children().get(0).active, "no previous page at the start");
        // Sixteen pages shown in pairs make eight spreads, so seven Next presses move from 1–2 to
        // 15–16. Previous is child 0 and Next is child 1, and each is disabled at its own end.
        for (int i = 0; i < 7; i++) click(tr("handbook.tardis.next"));
        assertTrue(texts().containsAll(List.of(tr("handbook.tardis.title.recipe_walls"), tr("handbook.tardis.title.recipe_book"), "15\u201316 / 16")));
        assertFalse(screen().children().get(1).active, "no next page at the end");
        click(tr("handbook.tardis.previous"));
        assertTrue(texts().contains("13\u201314 / 16"));
        click(tr("handbook.tardis.close"));
        // Close leaves no screen open.
        assertNull(screen());
    }

    @Test
    void clientTickSendsFlightInputsAndShowsHandbookHints() {
        TardisExteriorEntity exterior = placeExterior();
        TardisConsoleEntity console = placeConsole();
        // These angle and offset values aim at lever 6, the handbrake. Holding the handbook makes
        // the HUD overlay name that control and its current free state.
        lookAtControl(console, Math.PI / 3.0D, 15.35, -2.20);
        hold(player, ModItems.TARDIS_HANDBOOK);
        game.tick();
        assertEquals("§6[TARDIS] §f" + tr("control.tardis.console.6") + tr("control.tardis.console.handbrake.free"),
                client().gui.hud.getOverlayMessage().getString());

        TardisInteriorManager.startManualFlight(player);
        game.tick();
        Vec3 start = exterior.position();
        // Holding forward for two ticks must move the exterior by exactly one perTick step along
        // z, computed from the player's yaw with only the first flag set.
        client().options.keyUp.setDown(true);
        game.tick(2);
        client().options.keyUp.setDown(false);
        assertEquals(start.add(ManualFlightMotion.perTick(true, false, false, false, false, false, false, player.getYRot())).z, exterior.getZ(), 1.0E-6);
        // The player-list key ends manual flight both for the server exterior and for the client
        // flag.
        client().options.keyPlayerList.setDown(true);
        game.tick(2);
        assertFalse(exterior.isManualFlight());
        assertFalse(ManualFlightClient.active());
    }

    @Test
    void manualFlightCameraFollowsTheExterior() {
        TardisExteriorEntity exterior = placeExterior();
        game.tick();
        // smoothCameraTarget is given the client-side copy of the exterior, not the server entity.
        Entity copy = client().level.getEntity(exterior.getId());
        ManualFlightClient.setActive(true, exterior.getId());
        assertEquals(copy.position(), ManualFlightClient.smoothCameraTarget((TardisExteriorEntity) copy, 1.0F, 0.0F));
        // A 30-block jump makes the target snap to the copy's new position instead of easing
        // towards it.
        exterior.setPos(exterior.getX() + 30.0, exterior.getY(), exterior.getZ());
        game.tick();
        assertEquals(copy.position(), ManualFlightClient.smoothCameraTarget((TardisExteriorEntity) copy, 1.0F, 0.0F), "a far jump snaps");
        Vec3 before = ManualFlightClient.currentVisualTarget();
        // A 2-block move afterwards gives a target strictly past the previous one but not beyond
        // the copy's x, so short moves are eased.
        exterior.setPos(exterior.getX() + 2.0, exterior.getY(), exterior.getZ());
        game.tick();
        Vec3 after = ManualFlightClient.smoothCameraTarget((TardisExteriorEntity) copy, 1.0F, 0.0F);
        assertTrue(after.x > before.x && after.x <= copy.getX(), "a short move is followed smoothly");
    }
}
