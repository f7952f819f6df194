/*
 * JUnit tests that drive the mod's server side through simulated player clicks and game ticks,
 * then check registries, the persisted server config, entity state, world blocks, played sounds
 * and the last chat line each player received. Before each test TardisTestBase starts a game,
 * deletes the config file and reloads the config. Most tests first call placeExterior, which puts
 * a police box with its door facing south (yaw 0) on the block at 3,64,0. Because of that yaw, the
 * local hit vectors passed to Interactions.interact can be read directly as world X and Z offsets.
 */
package fr.lorrelin.tardis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrelin.tardis.block.ModBlocks;
import fr.lorrelin.tardis.client.screen.TardisHandbookScreen;
import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.InteriorTardisDoorEntity;
import fr.lorrelin.tardis.entity.ModEntities;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;
import fr.lorrelin.tardis.item.ItemTardisLink;
import fr.lorrelin.tardis.item.ModCreativeTabs;
import fr.lorrelin.tardis.item.ModItems;
import fr.lorrelin.tardis.network.TardisNetworking;
import fr.lorrelin.tardis.sound.ModSounds;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.recipe.v1.sync.RecipeSynchronization;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.MapValueIO;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Interactions;

/** Server jobs: start, config, the exterior and its parts, the interior, the console block, items and saving. */
class ServerJobsTest extends TardisTestBase {
    /**
     * Counts identifiers whose namespace equals the mod id, so entries from vanilla or any other
     * namespace are ignored. An empty iterable yields 0.
     */
    private static long countTardis(Iterable<Identifier> ids) {
        long count = 0;
        for (Identifier id : ids) if (id.getNamespace().equals(TardisMod.MOD_ID)) count++;
        return count;
    }

    /**
     * The expected counts pin the exact number of mod entries in each registry. Adding or removing
     * a block, item, entity type, sound or data component fails this test until the matching
     * number is changed. The last check requires every registered recipe serializer, not just the
     * mod's, to be in the synchronized set.
     */
    @Test
    void initializationRegistersEverything() {
        assertEquals(17, countTardis(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(20, countTardis(BuiltInRegistries.ITEM.keySet()));
        assertEquals(3, countTardis(BuiltInRegistries.ENTITY_TYPE.keySet()));
        assertEquals(10, countTardis(BuiltInRegistries.SOUND_EVENT.keySet()));
        assertEquals(3, countTardis(BuiltInRegistries.DATA_COMPONENT_TYPE.keySet()));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(TardisMod.id("tardis")));
        assertEquals(BuiltInRegistries.RECIPE_SERIALIZER.size(), RecipeSynchronization.synchronizedSerializers().size());
    }

    /**
     * Writes every kind of per-TARDIS record and the per-player binding, then calls reload(). Each
     * getter afterwards therefore reads a value that went through the reload, not one that was
     * only just set in memory.
     */
    @Test
    void serverConfigIsSavedAndReloaded() {
        UUID tardis = UUID.randomUUID();
        UUID owner = UUID.randomUUID();
        UUID friend = UUID.randomUUID();
        TardisServerConfig.setOwnerIfAbsent(tardis, owner);
        TardisServerConfig.addTrusted(tardis, friend);
        TardisServerConfig.setBoundTardis(friend, tardis);
        TardisServerConfig.setFastReturn(tardis, "minecraft:overworld", 1, 2, 3, 90.0F);
        // The 7 passed here is read back below as interiorSlotX.
        TardisServerConfig.setExteriorLocation(tardis, "minecraft:the_nether", null, 4, 5, 6, 0.0F, 7, 8, 0, true);
        TardisServerConfig.setInteriorDoor(tardis, 9, 10, 11, 180.0F);
        TardisServerConfig.setHandbrakeEngaged(tardis, true);
        TardisServerConfig.setIsomorphicLocked(tardis, true);
        TardisServerConfig.reload();
        assertEquals(owner, TardisServerConfig.getOwner(tardis));
        assertEquals(List.of(friend), TardisServerConfig.getTrusted(tardis));
        assertEquals(tardis, TardisServerConfig.getBoundTardis(friend));
        // z is the third coordinate given to setFastReturn above, so 3 is expected.
        assertEquals(3, TardisServerConfig.getFastReturn(tardis).z);
        assertEquals(7, TardisServerConfig.getExteriorLocation(tardis).interiorSlotX);
        assertEquals(180.0F, TardisServerConfig.getInteriorDoor(tardis).yaw);
        assertTrue(TardisServerConfig.isHandbrakeEngaged(tardis));
        assertTrue(TardisServerConfig.isIsomorphicLocked(tardis));
        assertTrue(TardisServerConfig.getKnownTardisIds().contains(tardis));
    }

    @Test
    void accessRulesFollowOwnerTrustAndIsomorphicLock() {
        UUID tardis = UUID.randomUUID();
        UUID owner = UUID.randomUUID();
        UUID friend = UUID.randomUUID();
        UUID stranger = UUID.randomUUID();
        assertTrue(TardisServerConfig.canAccess(tardis, stranger), "an unclaimed TARDIS stays usable");
        TardisServerConfig.setOwnerIfAbsent(tardis, owner);
        // A second claim returns false. The stranger being refused access just below shows the
        // first owner was kept.
        assertFalse(TardisServerConfig.setOwnerIfAbsent(tardis, stranger));
        TardisServerConfig.addTrusted(tardis, friend);
        assertTrue(TardisServerConfig.canAccess(tardis, friend));
        assertFalse(TardisServerConfig.canAccess(tardis, stranger));
        assertTrue(TardisServerConfig.canEnter(tardis, stranger));
        TardisServerConfig.setIsomorphicLocked(tardis, true);
        assertFalse(TardisServerConfig.canEnter(tardis, stranger));
        assertTrue(TardisServerConfig.canEnter(tardis, friend));
        // data() exposes the live settings object, and the field is changed in place without
        // saving. The next test still starts clean because the base class deletes and reloads the
        // config.
        TardisServerConfig.data().permissionsEnabled = false;
        assertTrue(TardisServerConfig.canEnter(tardis, stranger));
        TardisServerConfig.removeTardis(tardis);
        assertNull(TardisServerConfig.getOwner(tardis));
    }

    /**
     * Clicking the south face of stone at 3,70,0 places the box against that face in block 3,70,1,
     * centred at 3.5,70,1.5. Placing uses up the single held item, records the placer as owner,
     * binds the placer to the new TARDIS and gives it an interior slot. Over 60 ticks the box
     * falls from y 70 to y 64 and ends on the ground.
     */
    @Test
    void exteriorItemPlacesAnOwnedTardisThatFallsToTheGround() {
        overworld.setBlockAndUpdate(new BlockPos(3, 70, 0), Blocks.STONE.defaultBlockState());
        hold(player, ModItems.TARDIS_EXTERIOR);
        Interactions.useItemOn(player, new BlockPos(3, 70, 0), Direction.SOUTH);
        TardisExteriorEntity exterior = only(overworld, TardisExteriorEntity.class);
        assertEquals(new Vec3(3.5, 70, 1.5), exterior.position());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(player.getUUID(), TardisServerConfig.getOwner(exterior.getTardisId()));
        assertEquals(exterior.getTardisId(), TardisServerConfig.getBoundTardis(player.getUUID()));
        // A slot of 0,0 would count as unassigned here, so at least one slot coordinate must be
        // non-zero.
        assertFalse(exterior.getInteriorSlotX() == 0 && exterior.getInteriorSlotZ() == 0);
        game.tick(60);
        assertEquals(64.0, exterior.getY(), 1.0E-6);
        assertTrue(exterior.onGround());
    }

    /**
     * Local x of -0.3 hits the left leaf, +0.3 the right leaf, and z 0.8 is the door face. On the
     * police box each leaf toggles on its own, and the two clicks after the first checks shut both
     * leaves again. On the oak tree variant one click opens both leaves and the next click closes
     * them. Once locked, a click leaves the doors shut, plays the rattle and tells the player to
     * use a key.
     */
    @Test
    void doorLeavesOpenSeparatelyBothForTreesAndRattleWhenLocked() {
        TardisExteriorEntity exterior = placeExterior();
        Interactions.interact(player, exterior, new Vec3(-0.3, 1.0, 0.8));
        assertTrue(exterior.isLeftDoorOpen());
        assertFalse(exterior.isRightDoorOpen());
        Interactions.interact(player, exterior, new Vec3(0.3, 1.0, 0.8));
        assertTrue(exterior.isRightDoorOpen());
        Interactions.interact(player, exterior, new Vec3(-0.3, 1.0, 0.8));
        Interactions.interact(player, exterior, new Vec3(0.3, 1.0, 0.8));
        exterior.setExteriorVariant(TardisExteriorVariant.TREE_OAK);
        Interactions.interact(player, exterior, new Vec3(0.3, 1.0, 0.8));
        assertTrue(exterior.isLeftDoorOpen() && exterior.isRightDoorOpen());
        Interactions.interact(player, exterior, new Vec3(0.3, 1.0, 0.8));
        exterior.setLocked(true);
        Interactions.interact(player, exterior, new Vec3(0.3, 1.0, 0.8));
        assertFalse(exterior.isRightDoorOpen());
        assertTrue(overworld.playedSounds().contains(ModSounds.LOCKED_RATTLE));
        assertEquals(tr("message.tardis.door_locked_use_key"), lastMessage(player));
    }

    /**
     * A key used at the centre of the door (local x 0) locks the box, shuts the open left leaf and
     * binds the unbound key to this TARDIS. A second use unlocks it.
     */
    @Test
    void keyLocksBindsAndRefusesOtherTardisesAndStrangers() {
        TardisExteriorEntity exterior = placeExterior();
        Interactions.interact(player, exterior, new Vec3(-0.3, 1.0, 0.8));
        hold(player, ModItems.TARDIS_KEY);
        Interactions.interact(player, exterior, new Vec3(0.0, 1.0, 0.5));
        assertTrue(exterior.isLocked());
        assertFalse(exterior.isLeftDoorOpen());
        assertEquals(exterior.getTardisId(), ItemTardisLink.getBoundTardis(player.getMainHandItem()));
        Interactions.interact(player, exterior, new Vec3(0.0, 1.0, 0.5));
        assertFalse(exterior.isLocked());

        // Rebinding the key to a random id makes it name a different TARDIS, so the next use is
        // refused with the wrong-TARDIS message.
        ItemTardisLink.bind(player.getMainHandItem(), UUID.randomUUID());
        Interactions.interact(player, exterior, new Vec3(0.0, 1.0, 0.5));
        assertFalse(exterior.isLocked());
        assertEquals(tr("message.tardis.key_wrong_tardis"), lastMessage(player));

        // The second player owns nothing here and is not trusted, so their own key is refused with
        // the access-denied message even though it starts unbound.
        ServerPlayer stranger = game.joinPlayer("Bob", false);
        hold(stranger, ModItems.TARDIS_KEY);
        Interactions.interact(stranger, exterior, new Vec3(0.0, 1.0, 0.5));
        assertFalse(exterior.isLocked());
        assertEquals(tr("message.tardis.lock_access_denied"), lastMessage(stranger));
    }

    /**
     * An unbound remote used on a block only sends a message. Clicking the box while holding the
     * remote binds it.
     */
    @Test
    void stattenheimRemoteBindsAndSummonsTheTardis() {
        TardisExteriorEntity exterior = placeExterior();
        hold(player, ModItems.STATTENHEIM_REMOTE);
        Interactions.useItemOn(player, new BlockPos(-5, 63, -5), Direction.UP);
        assertEquals(tr("message.tardis.remote_unbound_use_box"), lastMessage(player));

        Interactions.interact(player, exterior, new Vec3(0.0, 1.0, 0.8));
        assertEquals(exterior.getTardisId(), ItemTardisLink.getBoundTardis(player.getMainHandItem()));
        TardisServerConfig.data().remoteRecallEnabled = false;
        // With remote recall disabled, the use is ignored and the box stays materialized.
        Interactions.useItemOn(player, new BlockPos(-5, 63, -5), Direction.UP);
        assertEquals(TardisExteriorEntity.STATE_MATERIALIZED, exterior.getTransitionState());

        TardisServerConfig.data().remoteRecallEnabled = true;
        // With recall enabled, the box begins dematerializing. After 330 ticks it stands on top of
        // the clicked block, -5,63,-5 raised one by UP, centred at -4.5,64,-4.5, and is
        // materialized again.
        Interactions.useItemOn(player, new BlockPos(-5, 63, -5), Direction.UP);
        assertEquals(TardisExteriorEntity.STATE_DEMATERIALIZING, exterior.getTransitionState());
        game.tick(330);
        assertEquals(new Vec3(-4.5, 64, -4.5), exterior.position());
        assertEquals(TardisExteriorEntity.STATE_MATERIALIZED, exterior.getTransitionState());
    }

    @Test
    void roofLampLidBulbAndLightingFromInside() {
        TardisExteriorEntity exterior = placeExterior();
        BlockPos lamp = new BlockPos(3, 67, 0);
        Interactions.interact(player, exterior, new Vec3(0.0, 3.2, 0.0));
        assertTrue(exterior.isLampLidOpen());
        player.setShiftKeyDown(true);
        Interactions.interact(player, exterior, new Vec3(0.0, 3.2, 0.0));
        player.setShiftKeyDown(false);
        assertFalse(exterior.hasLampBulb());
        assertEquals(1, player.getInventory().countItem(ModItems.TARDIS_LAMP_BULB));

        ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_TOGGLE_LAMP));
        game.tick(4);
        assertFalse(exterior.isLampOn(), "no bulb, no light");

        // Clicking the roof with a bulb in hand puts it back. An empty-hand click afterwards
        // closes the lid again.
        hold(player, ModItems.TARDIS_LAMP_BULB);
        Interactions.interact(player, exterior, new Vec3(0.0, 3.2, 0.0));
        assertTrue(exterior.hasLampBulb());
        hold(player, null);
        Interactions.interact(player, exterior, new Vec3(0.0, 3.2, 0.0));
        assertFalse(exterior.isLampLidOpen());

        ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_TOGGLE_LAMP));
        game.tick(4);
        // A lit lamp places a LIGHT block at 3,67,0, three above the box's base block 3,64,0.
        // Toggling it off turns that block back to air.
        assertTrue(exterior.isLampOn());
        assertTrue(overworld.getBlockState(lamp).is(Blocks.LIGHT));
        ClientPlayNetworking.send(new TardisNetworking.NavigationActionPayload(TardisNetworking.ACTION_TOGGLE_LAMP));
        game.tick(4);
        assertTrue(overworld.getBlockState(lamp).isAir());
    }

    @Test
    void phoneHatchOpensAndCloses() {
        TardisExteriorEntity exterior = placeExterior();
        player.setPos(exterior.getX() - 0.3, exterior.getY(), exterior.getZ() + 2.0);
        player.setYRot(180.0F);
        Interactions.interact(player, exterior, new Vec3(-0.3, 1.6, 0.8));
        assertTrue(exterior.isPhoneHatchOpen());
        assertFalse(exterior.isLeftDoorOpen());
        assertEquals(tr("message.tardis.phone_hatch_open"), lastMessage(player));
        Interactions.interact(player, exterior, new Vec3(-0.3, 1.6, 0.8));
        assertFalse(exterior.isPhoneHatchOpen());
    }

    @Test
    void sneakUseClearsBlocksInsideTheBox() {
        TardisExteriorEntity exterior = placeExterior();
        BlockPos inside = new BlockPos(4, 65, 1);
        overworld.setBlockAndUpdate(inside, Blocks.DIRT.defaultBlockState());
        player.setShiftKeyDown(true);
        Interactions.interact(player, exterior, new Vec3(0.0, 1.0, 0.8));
        assertTrue(overworld.getBlockState(inside).isAir());
        assertTrue(overworld.getBlockState(new BlockPos(3, 63, 0)).is(Blocks.STONE), "the ground stays");
    }

    @Test
    void walkingThroughTheOpenDoorEntersTheInteriorUnlessIsomorphicLocked() {
        TardisExteriorEntity exterior = placeExterior();
        TardisServerConfig.setIsomorphicLocked(exterior.getTardisId(), true);
        ServerPlayer stranger = game.joinPlayer("Bob", false);
        Interactions.interact(stranger, exterior, new Vec3(-0.3, 1.0, 0.8));
        assertFalse(exterior.isLeftDoorOpen());
        assertEquals(tr("message.tardis.isomorphic_entry_denied"), lastMessage(stranger));

        Interactions.interact(player, exterior, new Vec3(-0.3, 1.0, 0.8));
        stranger.setPos(exterior.getX(), exterior.getY(), exterior.getZ());
        player.setPos(exterior.getX(), exterior.getY(), exterior.getZ());
        game.tick();
        assertEquals(overworld, stranger.level());
        assertEquals(TardisInteriorManager.INTERIOR_LEVEL, player.level().dimension());
        BlockPos entry = new BlockPos(exterior.getInteriorSlotX() * 1024, 64, exterior.getInteriorSlotZ() * 1024);
        assertEquals(entry, player.blockPosition());
        assertFalse(player.level().getBlockState(entry.below()).isAir(), "a floor is laid");
    }

    @Test
    void interiorDoorFacadeSyncsLocksAndLeadsOut() {
        TardisExteriorEntity exterior = placeExterior();
        hold(player, ModItems.INTERIOR_TARDIS_DOOR);
        Interactions.useItemOn(player, new BlockPos(0, 63, 3), Direction.UP);
        assertNull(only(overworld, InteriorTardisDoorEntity.class), "the facade is placed in the interior only");

        walkIn(exterior);
        ServerLevel interior = player.level();
        hold(player, ModItems.INTERIOR_TARDIS_DOOR);
        Interactions.useItemOn(player, player.blockPosition().offset(0, -1, -3), Direction.UP);
        InteriorTardisDoorEntity door = only(interior, InteriorTardisDoorEntity.class);
        assertNotNull(door);
        assertTrue(door.isLeftOpen(), "the facade takes the exterior's leaves");

        hold(player, null);
        // localHit rotates the local offset by the door's yaw, so +0.3 reaches the right leaf
        // however the facade is turned. Opening a leaf inside opens the same leaf outside.
        Interactions.interact(player, door, localHit(door, 0.3, 1.0, 0.0));
        assertTrue(door.isRightOpen());
        assertTrue(exterior.isRightDoorOpen(), "a leaf opened inside opens outside");

        hold(player, ModItems.TARDIS_KEY);
        // Locking with the key from inside also locks the exterior and shuts every open leaf on
        // both doors. The close sound is checked in the overworld, where the exterior stands. A
        // second use unlocks.
        Interactions.interact(player, door, localHit(door, 0.0, 1.0, 0.0));
        assertTrue(exterior.isLocked());
        assertFalse(door.isOpen() || exterior.isLeftDoorOpen());
        assertTrue(overworld.playedSounds().contains(ModSounds.DOOR_CLOSE), "the open leaves shut with their sound");
        Interactions.interact(player, door, localHit(door, 0.0, 1.0, 0.0));
        assertFalse(exterior.isLocked());

        hold(player, null);
        // Opening only the left leaf from inside leaves the exterior's right leaf shut. The test
        // then waits 25 ticks before the player steps into the facade.
        Interactions.interact(player, door, localHit(door, -0.3, 1.0, 0.0));
        assertTrue(door.isLeftOpen() && exterior.isLeftDoorOpen() && !exterior.isRightDoorOpen());
        game.tick(25);
        player.setPos(door.getX(), door.getY(), door.getZ());
        game.tick();
        assertEquals(overworld, player.level());
        // The player exits in the overworld one block beyond the box's front face. With yaw 0 that
        // means the exterior's z plus the police box half depth plus 1.
        assertEquals(exterior.getZ() + TardisExteriorVariant.POLICE_BOX.halfDepth() + 1.0, player.getZ(), 1.0E-6);

        // The player is moved back into the interior, three blocks in front of the facade, with no
        // relative flags and zero yaw and pitch. Attacking the facade removes it and drops exactly
        // one interior door item.
        player.teleportTo(interior, door.getX(), door.getY(), door.getZ() + 3, java.util.Set.of(), 0, 0, false);
        Interactions.attack(player, door);
        assertTrue(door.isRemoved());
        assertEquals(ModItems.INTERIOR_TARDIS_DOOR, only(interior, ItemEntity.class).getItem().getItem());
    }

    @Test
    void consoleBlockBringsTheConsoleAndHittingItBreaksBoth() {
        TardisConsoleEntity console = placeConsole();
        BlockPos block = new BlockPos(1, 64, -4);
        assertTrue(overworld.getBlockState(block).is(ModBlocks.TARDIS_CONSOLE));
        assertEquals(new Vec3(1.5, 64, -3.5), console.position());
        Interactions.attack(player, console);
        assertTrue(overworld.getBlockState(block).isAir());
        assertTrue(console.isRemoved());
        assertEquals(ModBlocks.TARDIS_CONSOLE.asItem(), only(overworld, ItemEntity.class).getItem().getItem());
    }

    @Test
    void keyAndRemoteTooltipsShowTheirLink() {
        for (Item item : List.of(ModItems.TARDIS_KEY, ModItems.STATTENHEIM_REMOTE)) {
            ItemStack stack = new ItemStack(item);
            List<Component> lines = new ArrayList<>();
            item.appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
            assertEquals(tr("tooltip.tardis.unbound"), lines.get(0).getString());
            UUID tardis = UUID.randomUUID();
            ItemTardisLink.bind(stack, tardis, "Player", player.getUUID());
            lines.clear();
            item.appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
            assertEquals(tr("tooltip.tardis.owner_prefix") + "Player", lines.get(0).getString());
            assertEquals(tr("tooltip.tardis.uuid_prefix") + ItemTardisLink.shortUuid(tardis), lines.get(1).getString());
            assertEquals(3, lines.size());
        }
    }

    @Test
    void handbookOpensOnTheClient() {
        hold(player, ModItems.TARDIS_HANDBOOK);
        Interactions.useItem(player, InteractionHand.MAIN_HAND);
        game.tick();
        assertInstanceOf(TardisHandbookScreen.class, game.client().gui.screen());
    }

    @Test
    void creativeTabListsElevenEntries() {
        List<ItemStack> items = ModCreativeTabs.TARDIS_TAB.displayItems();
        assertEquals(11, items.size());
        assertEquals(ModItems.TARDIS_EXTERIOR, items.get(0).getItem());
        assertEquals(ModBlocks.TUFF_BRICK_WALL_SLAB.asItem(), items.get(10).getItem());
    }

    @Test
    void wallSlabsArePlaceable() {
        hold(player, ModBlocks.POLISHED_DEEPSLATE_WALL_SLAB);
        Interactions.useItemOn(player, new BlockPos(2, 63, 2), Direction.UP);
        assertTrue(overworld.getBlockState(new BlockPos(2, 64, 2)).is(ModBlocks.POLISHED_DEEPSLATE_WALL_SLAB));
    }

    @Test
    void savingAndLoadingKeepsEntityState() {
        TardisExteriorEntity exterior = placeExterior();
        exterior.setRightDoorOpen(true);
        exterior.setLocked(true);
        exterior.setExteriorVariant(TardisExteriorVariant.TREE_BIRCH);
        exterior.setChameleonAuto(true);
        MapValueIO saved = new MapValueIO();
        exterior.saveWithoutId(saved);
        TardisExteriorEntity loaded = ModEntities.TARDIS_EXTERIOR.create(overworld);
        loaded.load(saved);
        assertEquals(exterior.getTardisId(), loaded.getTardisId());
        assertEquals(exterior.getInteriorSlotZ(), loaded.getInteriorSlotZ());
        assertTrue(loaded.isRightDoorOpen() && !loaded.isLeftDoorOpen() && loaded.isLocked() && loaded.isChameleonAuto());
        assertEquals(TardisExteriorVariant.TREE_BIRCH, loaded.getExteriorVariant());

        // A lone DoorsOpen flag on an exterior, or a lone Open flag on an interior door, loads as
        // both leaves open.
        MapValueIO legacy = new MapValueIO();
        legacy.putBoolean("DoorsOpen", true);
        TardisExteriorEntity old = ModEntities.TARDIS_EXTERIOR.create(overworld);
        old.load(legacy);
        assertTrue(old.isLeftDoorOpen() && old.isRightDoorOpen());
        MapValueIO legacyDoor = new MapValueIO();
        legacyDoor.putBoolean("Open", true);
        InteriorTardisDoorEntity door = ModEntities.INTERIOR_TARDIS_DOOR.create(overworld);
        door.load(legacyDoor);
        assertTrue(door.isLeftOpen() && door.isRightOpen());

        // Console lever index 6 is set, saved and read back on a new console entity.
        TardisConsoleEntity console = ModEntities.TARDIS_CONSOLE_VISUAL.create(overworld);
        console.setLeverOn(6, true);
        MapValueIO consoleData = new MapValueIO();
        console.saveWithoutId(consoleData);
        TardisConsoleEntity reloaded = ModEntities.TARDIS_CONSOLE_VISUAL.create(overworld);
        reloaded.load(consoleData);
        assertTrue(reloaded.isLeverOn(6));
    }
}
