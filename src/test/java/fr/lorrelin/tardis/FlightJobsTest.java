/*
 * Drives the TARDIS through the entry points players use: console interactions aimed with
 * lookAtControl, interior control blocks used with an empty hand, payloads sent from the client
 * connection, and direct TardisInteriorManager calls. Each test reads the result back from the
 * navigation snapshot, the exterior entity, TardisServerConfig or the client screen. Flights are
 * timed in ticks: 140 ticks after take-off the exterior is dematerialized, and 190 more bring it
 * down at the destination, so 330 ticks cover a whole trip. The last test calls
 * TardisCollisionResolver directly with a player and a movement vector.
 */
package fr.lorrelin.tardis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrelin.tardis.block.ModBlocks;
import fr.lorrelin.tardis.client.network.TardisClientNetworking.ManualFlightClient;
import fr.lorrelin.tardis.client.screen.NavigationTerminalScreen;
import fr.lorrelin.tardis.collision.TardisCollisionResolver;
import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;
import fr.lorrelin.tardis.flight.ManualFlightMotion;
import fr.lorrelin.tardis.network.TardisNetworking;
import fr.lorrelin.tardis.world.TardisInteriorManager;
import fr.lorrelin.tardis.world.TardisInteriorManager.NavigationSnapshot;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Interactions;

/** Console controls, interior control blocks, flight, the navigation payloads, manual flight, chameleon and collision. */
class FlightJobsTest extends TardisTestBase {
    /**
     * Panel angles in radians, 2π/3 and π/3, passed as theta to lookAtControl; together with an r
     * and t offset they pick one control on the console.
     */
    private static final double SCREEN_PANEL = Math.PI * 2.0D / 3.0D;
    private static final double LEVER_PANEL = Math.PI / 3.0D;

    private NavigationSnapshot nav() {
        return TardisInteriorManager.getNavigationSnapshot(player);
    }

    private void useControl(TardisConsoleEntity console, double theta, double r, double t) {
        lookAtControl(console, theta, r, t);
        Interactions.interact(player, console, Vec3.ZERO);
    }

    /**
     * Sends from the client connection and ticks once, so the server has handled the payload
     * before the next assertion.
     */
    private void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
        game.tick();
    }

    @Test
    void consoleControlsDoWhatTheyAreWiredTo() {
        TardisExteriorEntity exterior = placeExterior();
        walkIn(exterior);
        TardisConsoleEntity console = placeConsole();
        // Lever 6 at r 15.35, t -2.20 toggles the handbrake and is shown as on.
        useControl(console, LEVER_PANEL, 15.35, -2.20);
        assertTrue(TardisServerConfig.isHandbrakeEngaged(exterior.getTardisId()));
        assertTrue(console.isLeverOn(6));
        // Lever 5 is the flight lever. With the handbrake on, the exterior stays materialized and
        // the lever does not stay down.
        useControl(console, LEVER_PANEL, 15.35, -4.80);
        assertEquals(TardisExteriorEntity.STATE_MATERIALIZED, exterior.getTransitionState(), "the handbrake holds the TARDIS");
        assertFalse(console.isLeverOn(5));
        useControl(console, LEVER_PANEL, 15.35, -2.20);
        assertFalse(console.isLeverOn(6));

        // Six small levers at r 16.15, numbered 7 to 12. Each pair first lowers and then raises
        // one axis, by 10 on X and Z and by 1 on Y, so from the start of 3, 64, 0 they read -7, 3,
        // 63, 64, -10 and 0.
        double[] smallLevers = {-0.25, 0.95, 2.15, 3.35, 4.55, 5.75};
        int[] expected = {3 - 10, 3, 64 - 1, 64, 0 - 10, 0};
        for (int i = 0; i < smallLevers.length; i++) {
            useControl(console, LEVER_PANEL, 16.15, smallLevers[i]);
            NavigationSnapshot snapshot = nav();
            assertEquals(expected[i], i < 2 ? snapshot.x() : i < 4 ? snapshot.y() : snapshot.z(), "lever " + (7 + i));
        }
        double[] screenLevers = {-4.2, -2.1, 0.0, 2.1, 4.2};
        // On the screen levers at r 10.55, the middle one moves the dimension from 0 to 1, and the
        // next one brings it back to 0.
        useControl(console, SCREEN_PANEL, 10.55, screenLevers[2]);
        assertEquals(1, nav().dimensionIndex());
        useControl(console, SCREEN_PANEL, 10.55, screenLevers[3]);
        assertEquals(0, nav().dimensionIndex());
        // Lever 4 stays off while no fast-return point has been recorded. Lever 0 then sets the
        // isomorphic lock and stays on.
        useControl(console, SCREEN_PANEL, 10.55, screenLevers[4]);
        assertFalse(console.isLeverOn(4), "no fast return yet");
        useControl(console, SCREEN_PANEL, 10.55, screenLevers[0]);
        assertTrue(TardisServerConfig.isIsomorphicLocked(exterior.getTardisId()));
        assertTrue(console.isLeverOn(0));
        // A preset of 50, 70, 50 in dimension 2 is saved. The red button at t -5.25 then resets X
        // to the exterior's 3, and lever 1 loads 50 back.
        TardisInteriorManager.setDestination(player, 50, 70, 50, 2, 0);
        TardisInteriorManager.saveDestinationPreset(player);
        useControl(console, SCREEN_PANEL, 17.15, -5.25);
        assertEquals(3, nav().x(), "red button: destination back to the exterior");
        useControl(console, SCREEN_PANEL, 10.55, screenLevers[1]);
        assertEquals(50, nav().x(), "lever 1 loads the saved destination");
        useControl(console, SCREEN_PANEL, 17.15, 5.25);
        assertTrue(exterior.isLampOn(), "blue button: lamp");
        // The spot at r 13.6, t 0 opens the navigation terminal when the player is not sneaking;
        // the manual-flight test uses the same spot while sneaking.
        useControl(console, SCREEN_PANEL, 13.6, 0.0);
        game.tick();
        assertInstanceOf(NavigationTerminalScreen.class, game.client().gui.screen());
        // With the handbrake released, the flight lever starts dematerialization and stays on
        // until the landing, which is complete within 330 ticks.
        useControl(console, LEVER_PANEL, 15.35, -4.80);
        assertEquals(TardisExteriorEntity.STATE_DEMATERIALIZING, exterior.getTransitionState());
        assertTrue(console.isLeverOn(5));
        game.tick(330);
        assertFalse(console.isLeverOn(5), "landed: the flight lever is down");
    }

    @Test
    void interiorControlBlocksDriveTheTardis() {
        TardisExteriorEntity exterior = placeExterior();
        walkIn(exterior);
        TardisConsoleEntity console = placeConsole();
        // Standing at 0.5, 64, 0.5, the player places the nine blocks in a row at z -6 from x -6
        // to 2, each on top of y 63 so that they sit at y 64.
        player.teleportTo(overworld, 0.5, 64, 0.5, Set.of(), 0.0F, 0.0F, false);
        Block[] blocks = {ModBlocks.X_PANEL, ModBlocks.Y_PANEL, ModBlocks.Z_PANEL, ModBlocks.DIMENSION_PANEL, ModBlocks.NAVIGATION_PANEL,
                ModBlocks.LAMP_CONTROL, ModBlocks.FAST_RETURN_BUTTON, ModBlocks.HANDBRAKE, ModBlocks.DEMAT_LEVER};
        for (int i = 0; i < blocks.length; i++) {
            hold(player, blocks[i]);
            Interactions.useItemOn(player, new BlockPos(-6 + i, 63, -6), Direction.UP);
        }
        // From here on the hand is empty, so each use reaches the block's own action instead of
        // placing an item.
        hold(player, null);
        Interactions.useItemOn(player, new BlockPos(-6, 64, -6), Direction.UP);
        Interactions.useItemOn(player, new BlockPos(-5, 64, -6), Direction.UP);
        // X and Y are used standing, and Z and the dimension panel are used sneaking. X goes from
        // 3 to 13, Y from 64 to 65 and Z from 0 to -10, and two backward dimension steps give 0,
        // 2, 1.
        player.setShiftKeyDown(true);
        Interactions.useItemOn(player, new BlockPos(-4, 64, -6), Direction.UP);
        Interactions.useItemOn(player, new BlockPos(-3, 64, -6), Direction.UP);
        Interactions.useItemOn(player, new BlockPos(-3, 64, -6), Direction.UP);
        player.setShiftKeyDown(false);
        NavigationSnapshot snapshot = nav();
        assertEquals(1, snapshot.dimensionIndex(), "sneaking cycles backwards: 0, 2, 1");
        assertEquals(13, snapshot.x());
        assertEquals(65, snapshot.y());
        assertEquals(-10, snapshot.z());

        // Placing the navigation panel also puts a hitbox block above it at y 65. Using the hitbox
        // opens the terminal, and breaking the panel below clears the hitbox.
        BlockPos hitbox = new BlockPos(-2, 65, -6);
        assertTrue(overworld.getBlockState(hitbox).is(ModBlocks.NAVIGATION_PANEL_HITBOX));
        Interactions.useItemOn(player, hitbox, Direction.UP);
        game.tick();
        assertInstanceOf(NavigationTerminalScreen.class, game.client().gui.screen());
        overworld.destroyBlock(hitbox.below(), false);
        assertTrue(overworld.getBlockState(hitbox).isAir());

        Interactions.useItemOn(player, new BlockPos(-1, 64, -6), Direction.UP);
        assertTrue(exterior.isLampOn());
        // The fast-return button at x 0 changes nothing yet, because no flight has recorded a
        // return point.
        Interactions.useItemOn(player, new BlockPos(0, 64, -6), Direction.UP);
        assertEquals(-10, nav().z(), "no fast return yet");
        Interactions.useItemOn(player, new BlockPos(1, 64, -6), Direction.UP);
        assertTrue(TardisServerConfig.isHandbrakeEngaged(exterior.getTardisId()));
        // The console's lever 6 is expected to match the block's change only after a tick has
        // passed.
        game.tick();
        assertTrue(console.isLeverOn(6), "the console shows the handbrake block's change");
        // The second handbrake use releases it, so the demat lever at x 2 can start the flight.
        Interactions.useItemOn(player, new BlockPos(1, 64, -6), Direction.UP);
        Interactions.useItemOn(player, new BlockPos(2, 64, -6), Direction.UP);
        assertEquals(TardisExteriorEntity.STATE_DEMATERIALIZING, exterior.getTransitionState());
    }

    @Test
    void flightTravelsToTheDestinationAndFastReturnBringsItBack() {
        TardisExteriorEntity exterior = placeExterior();
        ServerLevel nether = game.server().getLevel(Level.NETHER);
        // The stone at y 69 is the ground under the Nether destination at y 70.
        nether.setBlockAndUpdate(new BlockPos(10, 69, -20), Blocks.STONE.defaultBlockState());
        exterior.setChameleonAuto(true);
        // Dimension index 1 is the Nether here, and facing 2 lands the exterior with yaw 180.
        send(new TardisNetworking.SetDestinationPayload(10, 70, -20, 1, 0));
        send(new TardisNetworking.SetExteriorFacingPayload(2));
        TardisServerConfig.setHandbrakeEngaged(exterior.getTardisId(), true);
        // activateFlightConsole returns false while the handbrake is on, and again while a flight
        // is already under way.
        assertFalse(TardisInteriorManager.activateFlightConsole(player));
        TardisServerConfig.setHandbrakeEngaged(exterior.getTardisId(), false);
        assertTrue(TardisInteriorManager.activateFlightConsole(player));
        assertFalse(TardisInteriorManager.activateFlightConsole(player), "already in flight");
        game.tick(140);
        assertEquals(TardisExteriorEntity.STATE_DEMATERIALIZED, exterior.getTransitionState());
        game.tick(190);
        assertEquals(nether, exterior.level());
        // The block coordinates 10, 70, -20 become the block centre 10.5, 70, -19.5.
        assertEquals(new Vec3(10.5, 70, -19.5), exterior.position());
        assertEquals(180.0F, exterior.getYRot());
        assertEquals(TardisExteriorEntity.STATE_MATERIALIZED, exterior.getTransitionState());
        // Automatic chameleon is on, yet the Nether landing gives the police box rather than a
        // tree.
        assertEquals(TardisExteriorVariant.POLICE_BOX, exterior.getExteriorVariant(), "no trees in the Nether");
        // Take-off records the departure point as the fast return: the overworld, at x 3.
        TardisServerConfig.FastReturnData back = TardisServerConfig.getFastReturn(exterior.getTardisId());
        assertEquals("minecraft:overworld", back.dimension);
        assertEquals(3, back.x);

        // Loading the fast return and flying again brings the exterior back to 3.5, 64, 0.5.
        assertTrue(TardisInteriorManager.loadFastReturnDestination(player));
        assertTrue(TardisInteriorManager.activateFlightConsole(player));
        game.tick(330);
        assertEquals(overworld, exterior.level());
        assertEquals(new Vec3(3.5, 64, 0.5), exterior.position());
    }

    @Test
    void heightModesPlaceTheLanding() {
        TardisExteriorEntity exterior = placeExterior();
        // A stone column at 20, 20 runs from y 50 to 70 with an air gap at 55–57, while every
        // destination asks for y 100.
        for (int y = 50; y <= 70; y++) overworld.setBlockAndUpdate(new BlockPos(20, y, 20), Blocks.STONE.defaultBlockState());
        for (int y = 55; y <= 57; y++) overworld.setBlockAndUpdate(new BlockPos(20, y, 20), Blocks.AIR.defaultBlockState());
        // Mode 1 lands on top of the column at 71, mode 2 lands in the gap at 55, and mode 0 lands
        // at exactly 100.
        int[][] cases = {{1, 71}, {2, 55}, {0, 100}};
        for (int[] c : cases) {
            TardisInteriorManager.setDestination(player, 20, 100, 20, 0, c[0]);
            assertTrue(TardisInteriorManager.activateFlightConsole(player));
            // Y is read 150 ticks in, after the arrival move. The next 180 ticks finish the
            // landing so that the following flight can start.
            game.tick(150);
            assertEquals(c[1], exterior.getY(), 1.0E-6, "height mode " + c[0]);
            game.tick(180);
        }
    }

    @Test
    void navigationPayloadsChangeTheStateAndSendItBack() {
        TardisExteriorEntity exterior = placeExterior();
        // The payload sets X, Y and Z, dimension 2 and height mode 1, and the terminal opening on
        // the client shows that the state came back.
        send(new TardisNetworking.SetDestinationPayload(100, 70, -50, 2, 1));
        assertEquals(new NavigationSnapshot(100, 70, -50, 2, false, false, false, false, 0, false, 0, 1), nav());
        assertInstanceOf(NavigationTerminalScreen.class, game.client().gui.screen());
        // Save, reset, load and delete act on the stored preset: reset returns X to 3 and the
        // dimension to 0, and load restores 100.
        send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_SAVE));
        send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_RESET));
        assertEquals(3, nav().x());
        assertEquals(0, nav().dimensionIndex());
        send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_LOAD));
        assertEquals(100, nav().x());
        send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_DELETE_SAVED));
        assertFalse(nav().hasSavedPreset());
        exterior.discard();
        TardisNetworking.sendNavigationState(player);
        assertEquals("§c[TARDIS] Aucun TARDIS extérieur lié au terminal.", lastMessage(player));
    }

    @Test
    void manualFlightStartsSteersAndEndsWithTab() {
        TardisExteriorEntity exterior = placeExterior();
        TardisConsoleEntity console = placeConsole();
        // Sneaking on the terminal control starts manual flight instead of opening the screen. The
        // player is moved onto the exterior, and their previous position is restored when the
        // flight ends.
        player.setShiftKeyDown(true);
        lookAtControl(console, SCREEN_PANEL, 13.6, 0.0);
        Vec3 inside = player.position();
        Interactions.interact(player, console, Vec3.ZERO);
        game.tick();
        assertTrue(exterior.isManualFlight());
        assertTrue(ManualFlightClient.active());
        assertEquals(exterior.getId(), ManualFlightClient.exteriorEntityId());
        assertEquals(exterior.position(), player.position());
        Vec3 start = exterior.position();
        // One input payload with forward and the fifth and seventh flags set, at yaw 90, moves the
        // exterior by one perTick step computed from the same first seven flags.
        send(new TardisNetworking.ManualFlightInputPayload(true, false, false, false, true, false, true, false, 90.0F, 0.0F));
        Vec3 step = ManualFlightMotion.perTick(true, false, false, false, true, false, true, 90.0F);
        assertEquals(start.add(step).x, exterior.getX(), 1.0E-6);
        assertEquals(start.add(step).y, exterior.getY(), 1.0E-6);
        // A payload with only the eighth flag set ends manual flight and puts the player back
        // where they stood.
        send(new TardisNetworking.ManualFlightInputPayload(false, false, false, false, false, false, false, true, 0.0F, 0.0F));
        assertFalse(exterior.isManualFlight());
        assertFalse(ManualFlightClient.active());
        assertEquals(inside, player.position());
    }

    @Test
    void chameleonManualAndAutomaticByBiome() {
        TardisExteriorEntity exterior = placeExterior();
        // The manual payload carries the variant id with auto off. In the auto payload the id 0 is
        // overridden by the biome, giving birch in a birch_forest.
        send(new TardisNetworking.ChameleonPayload(TardisExteriorVariant.TREE_SPRUCE.id(), false));
        assertEquals(TardisExteriorVariant.TREE_SPRUCE, exterior.getExteriorVariant());
        overworld.setBiome(exterior.blockPosition(), ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("birch_forest")));
        send(new TardisNetworking.ChameleonPayload(0, true));
        assertEquals(TardisExteriorVariant.TREE_BIRCH, exterior.getExteriorVariant());
        assertTrue(nav().chameleonAuto());
        // The cherry_grove biome at the destination makes the automatic chameleon pick the cherry
        // tree on landing.
        overworld.setBiome(new BlockPos(-5, 64, -5), ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("cherry_grove")));
        TardisInteriorManager.setDestination(player, -5, 64, -5, 0, 0);
        TardisInteriorManager.activateFlightConsole(player);
        game.tick(330);
        assertEquals(TardisExteriorVariant.TREE_CHERRY, exterior.getExteriorVariant());
    }

    @Test
    void wallsAndClosedDoorsStopWalkersAndAnOpenDoorLetsThemIn() {
        TardisExteriorEntity exterior = placeExterior();
        // The player stands 1.3 in front of the exterior's centre along +z and tries to move 0.5
        // towards it; the door stop allows only 0.792 + 0.22 - 1.3 = -0.288.
        player.setPos(exterior.getX(), exterior.getY(), exterior.getZ() + 1.3);
        Vec3 towardsDoor = new Vec3(0.0, 0.0, -0.5);
        // The door leaves stop a walker 0.22 before the front; the walls stop it at its own radius (0.306).
        assertEquals(0.792 + 0.22 - 1.3, TardisCollisionResolver.clipMovement(player, towardsDoor).z, 1.0E-3);
        player.setPos(exterior.getX() + 1.3, exterior.getY(), exterior.getZ());
        // From the side, 1.3 - 0.79 - 0.306 = 0.204 of the 0.5 step is allowed before the wall.
        assertEquals(1.3 - 0.79 - 0.306, -TardisCollisionResolver.clipMovement(player, new Vec3(-0.5, 0.0, 0.0)).x, 1.0E-3);
        // With both doors open the movement passes unchanged. Locking then closes the doors, and
        // the step is cut short again.
        exterior.setLeftDoorOpen(true);
        exterior.setRightDoorOpen(true);
        player.setPos(exterior.getX(), exterior.getY(), exterior.getZ() + 1.3);
        assertEquals(towardsDoor, TardisCollisionResolver.clipMovement(player, towardsDoor));
        exterior.setLocked(true);
        assertTrue(TardisCollisionResolver.clipMovement(player, towardsDoor).z > -0.5, "a locked door is closed");
    }
}
