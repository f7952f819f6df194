/*
 * Keeps server-side TARDIS behaviour in static maps keyed mostly by TARDIS id: editable
 * destinations, scheduled flights, manual-flight pilots, doorway cooldowns and marker blocks
 * placed around exteriors. Owner, handbrake, bindings, door and location data live in
 * TardisServerConfig, and exteriors are found by scanning live entities. A flight begins in
 * startFlight, which starts dematerialization and saves the takeoff point; tickFlights moves the
 * exterior once dematerialized, waits, starts materialization and drops the flight after landing.
 * Interiors share one dimension split into 1024-block slots that slotOf and tardisAt map back to a
 * TARDIS. init must run once to hook the tick.
 */
package fr.lorrelin.tardis.world;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.block.CoordinatePanelBlock;
import fr.lorrelin.tardis.block.ModBlocks;
import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.InteriorTardisDoorEntity;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;
import fr.lorrelin.tardis.flight.ManualFlightMotion;
import fr.lorrelin.tardis.item.ItemTardisLink;
import fr.lorrelin.tardis.network.TardisNetworking;
import fr.lorrelin.tardis.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side heart of the TARDIS: interiors, navigation, flights, manual flight, doors, lighting and administration.
 */
public final class TardisInteriorManager {
    /**
     * Dimension all interiors share; each TARDIS uses its own slot of it.
     */
    public static final ResourceKey<Level> INTERIOR_LEVEL = ResourceKey.create(Registries.DIMENSION, TardisMod.id("interior"));

    /** Each TARDIS owns a square of the interior dimension, centred on its slot times this spacing. */
    private static final int SLOT_SPACING = 1024;
    /**
     * Y of the fallback arrival point enterInterior uses when no interior door is recorded; the
     * emergency floor goes one block below it.
     */
    private static final int ENTRY_Y = 64;
    /**
     * Ticks during which a player who just passed a doorway, or was refused entry, is skipped by
     * both doorway checks.
     */
    private static final int DOORWAY_COOLDOWN_TICKS = 20;
    /**
     * Destination dimension indices 0, 1 and 2 refer to this list; DIMENSION_NAME_KEYS follows the
     * same order.
     */
    private static final List<ResourceKey<Level>> DIMENSIONS = List.of(Level.OVERWORLD, Level.NETHER, Level.END);
    private static final String[] DIMENSION_NAME_KEYS = {"screen.tardis.dimension.overworld", "screen.tardis.dimension.nether", "screen.tardis.dimension.end"};
    /** Facing index 0/1/2/3 = south/west/north/east. */
    private static final float[] FACING_YAW = {0.0F, 90.0F, 180.0F, -90.0F};

    /**
     * Destination being edited per TARDIS id, created on first use from where the exterior stands.
     */
    private static final Map<UUID, Navigation> NAVIGATION = new HashMap<>();
    /**
     * Scheduled flights per TARDIS id, from startFlight until tickFlights sees the exterior
     * materialized after arriving.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
    /**
     * Manual-flight pilots per player UUID, with the place to return them to on exit.
     */
    private static final Map<UUID, Pilot> PILOTS = new HashMap<>();
    /** Player -> its tick count until which it does not pass a doorway again. */
    private static final Map<ServerPlayer, Integer> DOORWAY_COOLDOWN = new WeakHashMap<>();
    /**
     * Marker blocks each TARDIS has placed, with their dimension, so syncMarkers later removes
     * only its own: the collision shell here, the roof lamp light and window lights below.
     */
    private static final Map<UUID, Placed> SHELLS = new HashMap<>();
    private static final Map<UUID, Placed> LAMP_LIGHTS = new HashMap<>();
    private static final Map<UUID, Placed> WINDOW_LIGHTS = new HashMap<>();

    /**
     * Flat copy of a TARDIS's destination and exterior state for the terminal screen, built by
     * getNavigationSnapshot.
     */
    public record NavigationSnapshot(int x, int y, int z, int dimensionIndex, boolean hasSavedPreset, boolean inFlight, boolean locked,
                                     boolean lampOn, int exteriorVariant, boolean chameleonAuto, int facingIndex, int heightMode) {}

    /**
     * Mutable destination: block coordinates, index into DIMENSIONS, height mode as read by
     * landingPos, and facing index into FACING_YAW; preset is a saved copy or null.
     */
    private static final class Navigation {
        int x, y, z, dimension, heightMode, facing;
        Navigation preset;

        /**
         * Copies every field except preset, so loading a preset or resetting keeps the saved
         * preset.
         */
        void set(Navigation other) {
            x = other.x; y = other.y; z = other.z;
            dimension = other.dimension; heightMode = other.heightMode; facing = other.facing;
        }

        /**
         * The copy's preset stays null, so saving never nests presets inside presets.
         */
        Navigation copy() {
            Navigation copy = new Navigation();
            copy.set(this);
            return copy;
        }
    }

    /**
     * One scheduled trip with its target dimension, block, height mode and landing yaw; arrived is
     * set once the exterior has been moved, and holdTicks then counts the ticks it stays
     * dematerialized.
     */
    private static final class Flight {
        final ResourceKey<Level> level;
        final BlockPos target;
        final int heightMode;
        final float yaw;
        boolean arrived;
        int holdTicks;

        Flight(ResourceKey<Level> level, BlockPos target, int heightMode, float yaw) {
            this.level = level;
            this.target = target;
            this.heightMode = heightMode;
            this.yaw = yaw;
        }
    }

    /**
     * The TARDIS a player pilots by hand and the dimension, position and yaw to put that player
     * back at.
     */
    private record Pilot(UUID tardisId, ResourceKey<Level> returnLevel, Vec3 returnPos, float returnYaw) {}

    /**
     * Dimension and positions of the marker blocks one TARDIS placed there.
     */
    private record Placed(ResourceKey<Level> level, Set<BlockPos> positions) {}

    private TardisInteriorManager() {
    }

    /**
     * Must run once at startup: flights, interior door exits and console levers advance only
     * through this end-of-tick hook.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TardisInteriorManager::tickServer);
        TardisMod.LOGGER.info("Registering TARDIS interior manager");
    }

    /**
     * Flights run before the levers, so a flight dropped this tick already shows lever 5 off in
     * the same tick.
     */
    private static void tickServer(MinecraftServer server) {
        tickFlights(server);
        tickInteriorDoors(server);
        tickConsoleLevers(server);
    }

    /** Levers 5 and 6 of each console show whether the TARDIS of its interior is in flight and whether its handbrake is engaged. */
    private static void tickConsoleLevers(MinecraftServer server) {
        // Scans every entity in the interior dimension each tick and maps each console to a TARDIS
        // by the slot it stands in.
        for (Entity entity : server.getLevel(INTERIOR_LEVEL).getAllEntities()) {
            if (!(entity instanceof TardisConsoleEntity console)) continue;
            UUID id = tardisAt(server, console.getX(), console.getZ());
            TardisExteriorEntity exterior = findExterior(server, id);
            // A console whose slot has no live exterior shows lever 5 off; lever 6 still reads the
            // config.
            console.setLeverOn(5, exterior != null && isInFlight(exterior));
            console.setLeverOn(6, TardisServerConfig.isHandbrakeEngaged(id));
        }
    }

    /**
     * Collects every live exterior of every loaded level; each id lookup below repeats this full
     * scan.
     */
    private static List<TardisExteriorEntity> exteriors(MinecraftServer server) {
        List<TardisExteriorEntity> result = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof TardisExteriorEntity exterior && !exterior.isRemoved()) result.add(exterior);
            }
        }
        return result;
    }

    /**
     * Linear search over live exteriors; a null id or an unloaded exterior gives null.
     */
    private static TardisExteriorEntity findExterior(MinecraftServer server, UUID tardisId) {
        if (tardisId == null) return null;
        for (TardisExteriorEntity exterior : exteriors(server)) {
            if (tardisId.equals(exterior.getTardisId())) return exterior;
        }
        return null;
    }

    /**
     * Ids from the config come first in their own order, then ids of live exteriors not yet
     * listed; the LinkedHashSet drops duplicates while keeping that order.
     */
    private static List<UUID> knownIds(MinecraftServer server) {
        LinkedHashSet<UUID> ids = new LinkedHashSet<>(TardisServerConfig.getKnownTardisIds());
        for (TardisExteriorEntity exterior : exteriors(server)) ids.add(exterior.getTardisId());
        return new ArrayList<>(ids);
    }

    /**
     * Slot n covers coordinates n*1024-512 to n*1024+511: 511.9 gives floorDiv(1023, 1024) = 0,
     * 512 gives 1, -512 gives 0 and -513 gives floorDiv(-1, 1024) = -1. floorDiv keeps negative
     * slots right where plain division would round towards zero.
     */
    private static int slotOf(double coordinate) {
        return Math.floorDiv((int) Math.floor(coordinate) + SLOT_SPACING / 2, SLOT_SPACING);
    }

    /** The TARDIS whose interior slot holds the given interior position. */
    private static UUID tardisAt(MinecraftServer server, double x, double z) {
        int slotX = slotOf(x);
        int slotZ = slotOf(z);
        // Live exteriors are matched first; the slots stored in the config cover TARDIS whose
        // exterior is not loaded.
        for (TardisExteriorEntity exterior : exteriors(server)) {
            if (exterior.getInteriorSlotX() == slotX && exterior.getInteriorSlotZ() == slotZ) return exterior.getTardisId();
        }
        for (Map.Entry<String, TardisServerConfig.ExteriorLocationData> entry : TardisServerConfig.data().tardisLocations.entrySet()) {
            if (entry.getValue().interiorSlotX == slotX && entry.getValue().interiorSlotZ == slotZ) return UUID.fromString(entry.getKey());
        }
        return null;
    }

    /** Inside the interior dimension, the TARDIS of the slot; elsewhere, the TARDIS bound to the player. */
    private static UUID playerTardisId(ServerPlayer player) {
        // Inside the interior, where the player stands decides rather than the binding, so a guest
        // aboard controls the TARDIS they are in.
        if (player.level().dimension().equals(INTERIOR_LEVEL)) return tardisAt(player.getServer(), player.getX(), player.getZ());
        return TardisServerConfig.getBoundTardis(player.getUUID());
    }

    /**
     * Null with an overlay message when no TARDIS applies; callers just return on null.
     */
    private static UUID requireTardis(ServerPlayer player) {
        UUID id = playerTardisId(player);
        if (id == null) player.sendOverlayMessage(Component.literal("§c[TARDIS] Aucun TARDIS lié."));
        return id;
    }

    /**
     * Adds a second failure: the id is known but its exterior is not among the loaded entities.
     */
    private static TardisExteriorEntity requireExterior(ServerPlayer player) {
        UUID id = requireTardis(player);
        if (id == null) return null;
        TardisExteriorEntity exterior = findExterior(player.getServer(), id);
        if (exterior == null) player.sendOverlayMessage(Component.literal("§c[TARDIS] Extérieur du TARDIS introuvable."));
        return exterior;
    }

    /**
     * Looks in a one-block box centred on the door position stored for the TARDIS and takes the
     * first door entity found; no stored position gives null.
     */
    private static InteriorTardisDoorEntity findInteriorDoor(MinecraftServer server, UUID tardisId) {
        TardisServerConfig.InteriorDoorData door = TardisServerConfig.getInteriorDoor(tardisId);
        ServerLevel interior = server.getLevel(INTERIOR_LEVEL);
        if (door == null) return null;
        AABB around = new AABB(door.x - 0.5D, door.y - 0.5D, door.z - 0.5D, door.x + 0.5D, door.y + 0.5D, door.z + 0.5D);
        List<InteriorTardisDoorEntity> found = interior.getEntitiesOfClass(InteriorTardisDoorEntity.class, around);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Door to TARDIS by the slot the door stands in, then to that TARDIS's live exterior.
     */
    private static TardisExteriorEntity exteriorOfDoor(ServerPlayer player, InteriorTardisDoorEntity door) {
        return findExterior(player.getServer(), tardisAt(player.getServer(), door.getX(), door.getZ()));
    }

    /** World x/z to the entity's local frame (door side = +Z), as the entities themselves compute it. */
    private static double[] toLocal(Entity entity, double x, double z) {
        // Rotates the offset by the entity's yaw: with yaw 90, a player one block towards +X gets
        // local (0, -1).
        double yaw = Math.toRadians(entity.getYRot());
        double dx = x - entity.getX();
        double dz = z - entity.getZ();
        return new double[] {dx * Math.cos(yaw) + dz * Math.sin(yaw), -dx * Math.sin(yaw) + dz * Math.cos(yaw)};
    }

    /**
     * Inverse of toLocal, keeping the entity's own Y: with yaw 90, local (0, -1) maps back to the
     * point one block towards +X.
     */
    private static Vec3 fromLocal(Entity entity, double localX, double localZ) {
        double yaw = Math.toRadians(entity.getYRot());
        return new Vec3(entity.getX() + localX * Math.cos(yaw) - localZ * Math.sin(yaw), entity.getY(),
                entity.getZ() + localX * Math.sin(yaw) + localZ * Math.cos(yaw));
    }

    /**
     * A dimension outside the list, such as the interior, falls back to 0, the overworld.
     */
    private static int dimensionIndex(ResourceKey<Level> key) {
        return Math.max(0, DIMENSIONS.indexOf(key));
    }

    /**
     * Yaw to facing index: -90 rounds to -1 and floorMod gives 3, east, matching FACING_YAW[3];
     * 180 gives 2, and 45 rounds up to 1.
     */
    private static int facingIndex(float yaw) {
        return Math.floorMod(Math.round(yaw / 90.0F), 4);
    }

    /**
     * Reverses the player's yaw and snaps it to a multiple of 90 without wrapping: yaw 30 gives
     * 210/90 = 2.33, rounded to 2, so 180, facing the player.
     */
    private static float yawTowards(ServerPlayer player) {
        return Math.round((player.getYRot() + 180.0F) / 90.0F) * 90.0F;
    }

    /**
     * First eight hex digits of the UUID, the same prefix resolveTardisIdentifier accepts.
     */
    private static String shortId(UUID id) {
        return id.toString().substring(0, 8);
    }

    /**
     * Where the exterior stands now, with height mode 0 and no preset.
     */
    private static Navigation currentPlace(TardisExteriorEntity exterior) {
        Navigation place = new Navigation();
        BlockPos pos = exterior.blockPosition();
        place.x = pos.getX();
        place.y = pos.getY();
        place.z = pos.getZ();
        place.dimension = dimensionIndex(exterior.level().dimension());
        place.facing = facingIndex(exterior.getYRot());
        return place;
    }

    /**
     * The first call for an id after startup seeds the destination with the exterior's current
     * place.
     */
    private static Navigation navigation(TardisExteriorEntity exterior) {
        return NAVIGATION.computeIfAbsent(exterior.getTardisId(), id -> currentPlace(exterior));
    }

    private static Navigation requireNavigation(ServerPlayer player) {
        TardisExteriorEntity exterior = requireExterior(player);
        return exterior == null ? null : navigation(exterior);
    }

    /**
     * Expects nav.dimension from 0 to 2, the range of DIMENSION_NAME_KEYS.
     */
    private static void announceDestination(ServerPlayer player, Navigation nav) {
        player.sendOverlayMessage(Component.literal("§6[TARDIS] Destination : §f" + nav.x + " " + nav.y + " " + nav.z + " §7(")
                .append(Component.translatable(DIMENSION_NAME_KEYS[nav.dimension])).append(")"));
    }

    /**
     * In flight while a flight is scheduled, during manual flight, or in any transition state
     * other than fully materialized.
     */
    private static boolean isInFlight(TardisExteriorEntity exterior) {
        return FLIGHTS.containsKey(exterior.getTardisId()) || exterior.isManualFlight()
                || exterior.getTransitionState() != TardisExteriorEntity.STATE_MATERIALIZED;
    }

    /**
     * Null, with no message, when the player has no TARDIS or its exterior is not loaded;
     * otherwise this also creates the navigation entry if it is missing.
     */
    public static NavigationSnapshot getNavigationSnapshot(ServerPlayer player) {
        UUID id = playerTardisId(player);
        TardisExteriorEntity exterior = findExterior(player.getServer(), id);
        if (exterior == null) return null;
        Navigation nav = navigation(exterior);
        return new NavigationSnapshot(nav.x, nav.y, nav.z, nav.dimension, nav.preset != null, isInFlight(exterior), exterior.isLocked(),
                exterior.isLampOn(), exterior.getExteriorVariant().id(), exterior.isChameleonAuto(), nav.facing, nav.heightMode);
    }

    /**
     * Overwrites position, dimension and height mode as given; facing and preset are kept and
     * nothing is announced.
     */
    public static void setDestination(ServerPlayer player, int x, int y, int z, int dimensionIndex, int heightMode) {
        Navigation nav = requireNavigation(player);
        if (nav == null) return;
        nav.x = x;
        nav.y = y;
        nav.z = z;
        nav.dimension = dimensionIndex;
        nav.heightMode = heightMode;
    }

    /**
     * Puts the destination back on the exterior's current place, leaving any preset.
     */
    public static void resetDestination(ServerPlayer player) {
        TardisExteriorEntity exterior = requireExterior(player);
        if (exterior == null) return;
        Navigation nav = navigation(exterior);
        nav.set(currentPlace(exterior));
        announceDestination(player, nav);
    }

    /**
     * Stores a copy of the destination as it is now, replacing any earlier preset.
     */
    public static void saveDestinationPreset(ServerPlayer player) {
        Navigation nav = requireNavigation(player);
        if (nav == null) return;
        nav.preset = nav.copy();
        player.sendOverlayMessage(Component.literal("§a[TARDIS] Destination enregistrée."));
    }

    /**
     * Copies the preset into the destination; the preset itself stays for later loads.
     */
    public static void loadDestinationPreset(ServerPlayer player) {
        Navigation nav = requireNavigation(player);
        if (nav == null) return;
        if (nav.preset == null) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Aucune destination enregistrée."));
            return;
        }
        nav.set(nav.preset);
        announceDestination(player, nav);
    }

    public static void deleteDestinationPreset(ServerPlayer player) {
        Navigation nav = requireNavigation(player);
        if (nav == null) return;
        nav.preset = null;
        player.sendOverlayMessage(Component.literal("§7[TARDIS] Destination enregistrée supprimée."));
    }

    /**
     * floorMod wraps both ways: backward from 0 gives 2, the End, and forward from 2 gives 0.
     */
    public static void cycleDimension(ServerPlayer player, boolean forward) {
        Navigation nav = requireNavigation(player);
        if (nav == null) return;
        nav.dimension = Math.floorMod(nav.dimension + (forward ? 1 : -1), DIMENSIONS.size());
        announceDestination(player, nav);
    }

    /**
     * Coordinates have no bounds here; landingPos clamps only Y, and only when the flight arrives.
     */
    public static void adjustCoordinate(ServerPlayer player, CoordinatePanelBlock.AxisId axis, int delta) {
        Navigation nav = requireNavigation(player);
        if (nav == null) return;
        switch (axis) {
            case X -> nav.x += delta;
            case Y -> nav.y += delta;
            case Z -> nav.z += delta;
        }
        announceDestination(player, nav);
    }

    /**
     * Reads the takeoff point that startFlight saved, sets height mode 0 so the landing is at that
     * exact block, and returns false when there is no such point.
     */
    public static boolean loadFastReturnDestination(ServerPlayer player) {
        TardisExteriorEntity exterior = requireExterior(player);
        if (exterior == null) return false;
        TardisServerConfig.FastReturnData fastReturn = TardisServerConfig.getFastReturn(exterior.getTardisId());
        if (fastReturn == null) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Aucun point de retour rapide."));
            return false;
        }
        Navigation nav = navigation(exterior);
        nav.x = fastReturn.x;
        nav.y = fastReturn.y;
        nav.z = fastReturn.z;
        // The stored identifier string becomes a dimension key again; any dimension outside the
        // three maps to 0.
        nav.dimension = dimensionIndex(ResourceKey.create(Registries.DIMENSION, Identifier.parse(fastReturn.dimension)));
        nav.facing = facingIndex(fastReturn.yaw);
        nav.heightMode = 0;
        announceDestination(player, nav);
        return true;
    }

    /**
     * Automatic mode picks the variant from the exterior's current surroundings now, and arrive
     * picks again at each landing; otherwise variantId selects it.
     */
    public static void setChameleonExterior(ServerPlayer player, int variantId, boolean automatic) {
        TardisExteriorEntity exterior = requireExterior(player);
        if (exterior == null) return;
        exterior.setChameleonAuto(automatic);
        exterior.setExteriorVariant(automatic
                ? TardisExteriorVariant.chooseAutomatic((ServerLevel) exterior.level(), exterior.blockPosition())
                : TardisExteriorVariant.byId(variantId));
    }

    /**
     * Changes only the destination's facing, used as landing yaw on the next console flight;
     * nothing is announced.
     */
    public static void setExteriorFacing(ServerPlayer player, int facing) {
        Navigation nav = requireNavigation(player);
        if (nav != null) nav.facing = facing;
    }

    /**
     * Flies to the edited destination after the handbrake and in-flight checks; FACING_YAW turns
     * the facing index into the landing yaw.
     */
    public static boolean activateFlightConsole(ServerPlayer player) {
        TardisExteriorEntity exterior = requireExterior(player);
        if (exterior == null || !readyToFly(player, exterior)) return false;
        Navigation nav = navigation(exterior);
        return startFlight(exterior, DIMENSIONS.get(nav.dimension), new BlockPos(nav.x, nav.y, nav.z), nav.heightMode, FACING_YAW[nav.facing]);
    }

    /**
     * Each refusal explains itself in an overlay message, so callers only return.
     */
    private static boolean readyToFly(ServerPlayer player, TardisExteriorEntity exterior) {
        if (TardisServerConfig.isHandbrakeEngaged(exterior.getTardisId())) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Le frein à main est serré."));
            return false;
        }
        if (isInFlight(exterior)) {
            player.sendOverlayMessage(Component.literal("§e[TARDIS] Le TARDIS est déjà en vol."));
            return false;
        }
        return true;
    }

    /**
     * Reads place and yaw before starting dematerialization; the fast return point is saved and
     * the flight scheduled only when that start succeeds, so a refused start records nothing.
     */
    private static boolean startFlight(TardisExteriorEntity exterior, ResourceKey<Level> level, BlockPos target, int heightMode, float yaw) {
        BlockPos here = exterior.blockPosition();
        String dimension = exterior.level().dimension().identifier().toString();
        float currentYaw = exterior.getYRot();
        if (!exterior.startDematerializationCycle()) return false;
        TardisServerConfig.setFastReturn(exterior.getTardisId(), dimension, here.getX(), here.getY(), here.getZ(), currentYaw);
        FLIGHTS.put(exterior.getTardisId(), new Flight(level, target, heightMode, yaw));
        return true;
    }

    /**
     * Each tick a flight whose exterior is gone is dropped. On the first dematerialized tick the
     * exterior is moved and arrived is set; later dematerialized ticks count holdTicks up to the
     * hold length, then start materialization. Once materialized after arriving the flight ends.
     * Other states, such as mid-dematerialization, change nothing.
     */
    private static void tickFlights(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Flight>> flights = FLIGHTS.entrySet().iterator();
        while (flights.hasNext()) {
            Map.Entry<UUID, Flight> entry = flights.next();
            Flight flight = entry.getValue();
            TardisExteriorEntity exterior = findExterior(server, entry.getKey());
            if (exterior == null) {
                // Removal goes through the iterator, since removing from FLIGHTS directly while
                // iterating it would fail.
                flights.remove();
                continue;
            }
            int state = exterior.getTransitionState();
            if (state == TardisExteriorEntity.STATE_DEMATERIALIZED) {
                if (!flight.arrived) {
                    arrive(server, exterior, flight);
                    flight.arrived = true;
                } else if (++flight.holdTicks >= TardisExteriorEntity.DEMATERIALIZED_HOLD_TICKS) {
                    exterior.startMaterialization();
                }
            } else if (state == TardisExteriorEntity.STATE_MATERIALIZED && flight.arrived) {
                flights.remove();
            }
        }
    }

    /**
     * Runs while the exterior is dematerialized: chooses the landing block, picks a new automatic
     * chameleon variant for it, and moves the exterior there.
     */
    private static void arrive(MinecraftServer server, TardisExteriorEntity exterior, Flight flight) {
        ServerLevel target = server.getLevel(flight.level);
        BlockPos pos = landingPos(target, flight.target, flight.heightMode);
        if (exterior.isChameleonAuto()) exterior.setExteriorVariant(TardisExteriorVariant.chooseAutomatic(target, pos));
        // +0.5 centres the exterior on the landing block; Y is the block's bottom.
        exterior.teleportTo(target, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, Set.of(), flight.yaw, 0.0F, false);
    }

    /** Height mode 0: exact; 1: on the surface; 2: the highest cave floor below the surface. */
    private static BlockPos landingPos(ServerLevel level, BlockPos target, int heightMode) {
        int x = target.getX();
        int z = target.getZ();
        // The clamped Y serves height mode 0, and mode 2 when no cave floor is found.
        int y = Math.max(level.getMinY(), Math.min(level.getMaxY(), target.getY()));
        // MOTION_BLOCKING height is the first Y above the top movement-blocking block, so mode 1
        // lands standing on the surface.
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        if (heightMode == 1) return new BlockPos(x, surface, z);
        if (heightMode == 2) {
            // Scans down from two below the surface for a solid block under three air blocks: with
            // surface 70 the first floor tried is 68, needing 67 solid and 68 to 70 air.
            for (int cy = surface - 2; cy > level.getMinY(); cy--) {
                BlockPos floor = new BlockPos(x, cy, z);
                if (!level.getBlockState(floor.below()).isAir() && level.getBlockState(floor).isAir()
                        && level.getBlockState(floor.above()).isAir() && level.getBlockState(floor.above(2)).isAir()) {
                    return floor;
                }
            }
        }
        return new BlockPos(x, y, z);
    }

    /**
     * Needs only a linked id, not a loaded exterior; returns false only when no TARDIS applies.
     */
    public static boolean toggleConsoleHandbrake(ServerPlayer player) {
        UUID id = requireTardis(player);
        if (id == null) return false;
        boolean engaged = !TardisServerConfig.isHandbrakeEngaged(id);
        TardisServerConfig.setHandbrakeEngaged(id, engaged);
        player.sendOverlayMessage(Component.literal(engaged ? "§6[TARDIS] Frein à main serré." : "§a[TARDIS] Frein à main desserré."));
        return true;
    }

    public static boolean isHandbrakeEngaged(MinecraftServer server, TardisExteriorEntity exterior) {
        return TardisServerConfig.isHandbrakeEngaged(exterior.getTardisId());
    }

    /**
     * Returns the new state, or null when refused; with no recorded owner, anyone with a TARDIS
     * can toggle it.
     */
    public static Boolean toggleIsomorphicControl(ServerPlayer player) {
        UUID id = requireTardis(player);
        if (id == null) return null;
        UUID owner = TardisServerConfig.getOwner(id);
        if (owner != null && !owner.equals(player.getUUID())) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Seul le propriétaire peut régler les contrôles isomorphiques."));
            return null;
        }
        boolean locked = !TardisServerConfig.isIsomorphicLocked(id);
        TardisServerConfig.setIsomorphicLocked(id, locked);
        player.sendOverlayMessage(Component.literal(locked ? "§b[TARDIS] Contrôles isomorphiques activés." : "§7[TARDIS] Contrôles isomorphiques désactivés."));
        return locked;
    }

    /**
     * Refuses when the exterior reports the lamp cannot work; after flipping, the roof and window
     * light markers follow.
     */
    public static boolean toggleLampFromInterior(ServerPlayer player) {
        TardisExteriorEntity exterior = requireExterior(player);
        if (exterior == null) return false;
        if (!exterior.canLampOperate()) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] La lampe ne peut pas s'allumer : ampoule absente ou couvercle ouvert."));
            return false;
        }
        exterior.setLampOn(!exterior.isLampOn());
        onExteriorLampChanged((ServerLevel) exterior.level(), exterior);
        return true;
    }

    /**
     * Remote recall needs the server option, a loaded exterior and access rights, then flies the
     * TARDIS to the block above pos in the player's current dimension, at exact height, facing the
     * player.
     */
    public static void summonTardisWithRemote(ServerPlayer player, BlockPos pos, UUID tardisId) {
        if (!TardisServerConfig.data().remoteRecallEnabled) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Le rappel à distance est désactivé sur ce serveur."));
            return;
        }
        TardisExteriorEntity exterior = findExterior(player.getServer(), tardisId);
        if (exterior == null) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] TARDIS introuvable."));
            return;
        }
        if (!canAccessTardis(player, exterior)) {
            player.sendOverlayMessage(Component.translatable("message.tardis.remote_bind_denied"));
            return;
        }
        // readyToFly explains its own refusals; sound and message follow only a flight that
        // actually started.
        if (readyToFly(player, exterior) && startFlight(exterior, player.level().dimension(), pos.above(), 0, yawTowards(player))) {
            player.level().playSound(null, player.blockPosition(), ModSounds.REMOTE_ACTIVATE, SoundSource.PLAYERS, 0.8F, 1.0F);
            player.sendOverlayMessage(Component.literal("§b[TARDIS] Le TARDIS est en route."));
        }
    }

    /**
     * Saves where the player is, marks manual flight, removes the collision shell, clears the
     * lights (isLit is false in manual flight) and moves the player onto the exterior.
     */
    public static boolean startManualFlight(ServerPlayer player) {
        TardisExteriorEntity exterior = requireExterior(player);
        if (exterior == null || !readyToFly(player, exterior)) return false;
        ServerLevel level = (ServerLevel) exterior.level();
        // Keyed by player, so the exterior is looked up again by TARDIS id on each input.
        PILOTS.put(player.getUUID(), new Pilot(exterior.getTardisId(), player.level().dimension(), player.position(), player.getYRot()));
        exterior.setManualFlight(true);
        removeExteriorCollisionShell(level, exterior);
        onExteriorLampChanged(level, exterior);
        player.teleportTo(level, exterior.getX(), exterior.getY(), exterior.getZ(), Set.of(), player.getYRot(), player.getXRot(), false);
        TardisNetworking.sendManualFlightState(player, true, exterior.getId());
        player.sendOverlayMessage(Component.literal("§b[TARDIS] Vol manuel : déplacements pour piloter, Tab pour revenir à bord."));
        return true;
    }

    /**
     * Each call moves the exterior by one tick of motion from ManualFlightMotion and puts the
     * player at the same point with the given view.
     */
    public static void updateManualFlightInput(ServerPlayer player, boolean forward, boolean back, boolean left, boolean right,
                                               boolean up, boolean down, boolean boost, boolean exit, float yaw, float pitch) {
        Pilot pilot = PILOTS.get(player.getUUID());
        if (pilot == null) return;
        TardisExteriorEntity exterior = findExterior(player.getServer(), pilot.tardisId());
        // Exit, or a vanished exterior, ends piloting: the pilot entry goes, manual flight is
        // cleared when the exterior still exists, and the player returns to the saved place.
        if (exit || exterior == null) {
            PILOTS.remove(player.getUUID());
            if (exterior != null) exterior.setManualFlight(false);
            ServerLevel returnLevel = player.getServer().getLevel(pilot.returnLevel());
            player.teleportTo(returnLevel, pilot.returnPos().x, pilot.returnPos().y, pilot.returnPos().z, Set.of(), pilot.returnYaw(), 0.0F, false);
            TardisNetworking.sendManualFlightState(player, false, -1);
            return;
        }
        Vec3 next = exterior.position().add(ManualFlightMotion.perTick(forward, back, left, right, up, down, boost, yaw));
        exterior.setPos(next.x, next.y, next.z);
        player.teleportTo((ServerLevel) exterior.level(), next.x, next.y, next.z, Set.of(), yaw, pitch, false);
    }

    /**
     * Access is checked for keys and remote recall; entry is the check made when walking through
     * the door.
     */
    public static boolean canAccessTardis(ServerPlayer player, TardisExteriorEntity exterior) {
        return TardisServerConfig.canAccess(exterior.getTardisId(), player.getUUID());
    }

    public static boolean canEnterTardis(ServerPlayer player, TardisExteriorEntity exterior) {
        return TardisServerConfig.canEnter(exterior.getTardisId(), player.getUUID());
    }

    /**
     * Binds the player to this TARDIS in the config; playerTardisId uses the binding outside the
     * interior.
     */
    public static void rememberPlayerTardis(ServerPlayer player, TardisExteriorEntity exterior) {
        TardisServerConfig.setBoundTardis(player.getUUID(), exterior.getTardisId());
    }

    /**
     * Destroys, with drops, each block overlapping the exterior's box except air, its shell blocks
     * and light blocks, then reports the count.
     */
    public static void clearExteriorObstructions(ServerPlayer player, TardisExteriorEntity exterior) {
        ServerLevel level = (ServerLevel) exterior.level();
        AABB box = exterior.getBoundingBox();
        int cleared = 0;
        // The 1.0E-4 keeps a box edge lying exactly on a block boundary out of the next block:
        // maxX 10.0 becomes 9.9999, block 9.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-4D, box.maxY - 1.0E-4D, box.maxZ - 1.0E-4D))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.is(ModBlocks.TARDIS_SHELL) || state.is(Blocks.LIGHT)) continue;
            level.destroyBlock(pos, true, player);
            cleared++;
        }
        player.sendOverlayMessage(Component.literal("§a[TARDIS] " + cleared + " bloc(s) dégagé(s) autour du TARDIS."));
    }

    /**
     * Mirrors one exterior door leaf onto the interior door, when a door is recorded and loaded.
     */
    public static void syncExteriorDoorLeafToInterior(ServerLevel level, TardisExteriorEntity exterior, boolean left, boolean open) {
        InteriorTardisDoorEntity door = findInteriorDoor(level.getServer(), exterior.getTardisId());
        if (door == null) return;
        if (left) door.setLeftOpen(open);
        else door.setRightOpen(open);
    }

    /**
     * Locking shuts the interior door; unlocking leaves it as it was. The shell is resynced either
     * way.
     */
    public static void onExteriorLockChanged(ServerLevel level, TardisExteriorEntity exterior) {
        InteriorTardisDoorEntity door = findInteriorDoor(level.getServer(), exterior.getTardisId());
        if (door != null && exterior.isLocked()) door.setOpen(false);
        syncExteriorCollisionShell(level, exterior);
    }

    /**
     * Mirrors the exterior's key-inserted state onto the interior door.
     */
    public static void onPhysicalKeyStateChanged(ServerLevel level, TardisExteriorEntity exterior) {
        InteriorTardisDoorEntity door = findInteriorDoor(level.getServer(), exterior.getTardisId());
        if (door != null) door.setKeyInserted(exterior.isInteriorKeyInserted());
    }

    /** Remembers where the exterior stands; a second live copy of an already placed TARDIS is discarded. */
    public static void tickExteriorPhysicalEnvelope(ServerLevel level, TardisExteriorEntity exterior) {
        TardisServerConfig.ExteriorLocationData known = TardisServerConfig.getExteriorLocation(exterior.getTardisId());
        // entityUuid names the entity last recorded for this id. If a different live entity with
        // that UUID still carries the same id, this one is the twin and is discarded before it can
        // overwrite the record.
        if (known != null && !known.entityUuid.isEmpty() && !known.entityUuid.equals(exterior.getUUID().toString())) {
            UUID other = UUID.fromString(known.entityUuid);
            for (ServerLevel candidate : level.getServer().getAllLevels()) {
                if (candidate.getEntity(other) instanceof TardisExteriorEntity twin && !twin.isRemoved()
                        && exterior.getTardisId().equals(twin.getTardisId())) {
                    exterior.discard();
                    return;
                }
            }
        }
        // Otherwise this entity becomes the recorded one, with its dimension, position, yaw, slot
        // and variant.
        TardisServerConfig.setExteriorLocation(exterior.getTardisId(), level.dimension().identifier().toString(), exterior.getUUID(),
                exterior.getX(), exterior.getY(), exterior.getZ(), exterior.getYRot(), exterior.getInteriorSlotX(), exterior.getInteriorSlotZ(),
                exterior.getExteriorVariant().id(), exterior.isChameleonAuto());
    }

    /**
     * Compares with the player's own tickCount, so the cooldown runs on that player's clock.
     */
    private static boolean onDoorwayCooldown(ServerPlayer player) {
        Integer until = DOORWAY_COOLDOWN.get(player);
        return until != null && player.tickCount < until;
    }

    private static void passDoorway(ServerPlayer player, ServerLevel level, Vec3 to, float yaw) {
        // Cooldown first, so the doorway check at the destination skips the player for the next 20
        // ticks.
        DOORWAY_COOLDOWN.put(player, player.tickCount + DOORWAY_COOLDOWN_TICKS);
        player.teleportTo(level, to.x, to.y, to.z, Set.of(), yaw, player.getXRot(), false);
    }

    /** A player who walks through an open door of a landed exterior goes into its interior. */
    public static void tickExteriorEntrance(ServerLevel level, TardisExteriorEntity exterior) {
        // Only an open door on a fully materialized exterior lets anyone in.
        if (!(exterior.isLeftDoorOpen() || exterior.isRightDoorOpen()) || exterior.getTransitionState() != TardisExteriorEntity.STATE_MATERIALIZED) {
            return;
        }
        TardisExteriorVariant shell = exterior.getExteriorVariant();
        // Iterates over a copy, because entering moves players out of this level during the loop.
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            double[] local = toLocal(exterior, player.getX(), player.getZ());
            double dy = player.getY() - exterior.getY();
            // Enters when not spectating or cooling down, within doorHalfWidth sideways, between
            // the back wall and 0.2 short of the door plane at halfDepth, and from 0.5 below to
            // 1.5 above the exterior's base.
            if (player.isSpectator() || onDoorwayCooldown(player) || Math.abs(local[0]) > shell.doorHalfWidth()
                    || local[1] < -shell.halfDepth() || local[1] > shell.halfDepth() - 0.2D || dy < -0.5D || dy > 1.5D) {
                continue;
            }
            if (!canEnterTardis(player, exterior)) {
                player.sendOverlayMessage(Component.translatable("message.tardis.isomorphic_entry_denied"));
                // A refused player also gets the cooldown, so the message repeats at most once per
                // 20 ticks rather than every tick.
                DOORWAY_COOLDOWN.put(player, player.tickCount + DOORWAY_COOLDOWN_TICKS);
                continue;
            }
            enterInterior(player, exterior);
        }
    }

    /**
     * Binds the player, then places them 1.2 blocks in front of the recorded interior door, facing
     * its yaw.
     */
    private static void enterInterior(ServerPlayer player, TardisExteriorEntity exterior) {
        ServerLevel interior = player.getServer().getLevel(INTERIOR_LEVEL);
        rememberPlayerTardis(player, exterior);
        InteriorTardisDoorEntity door = findInteriorDoor(player.getServer(), exterior.getTardisId());
        if (door != null) {
            passDoorway(player, interior, fromLocal(door, 0.0D, 1.2D), door.getYRot());
            return;
        }
        // Without a door the player goes to the slot centre at y 64, so slot (2, -1) gives (2048,
        // 64, -1024); a 9x9 deepslate floor one block lower is laid when the block below is air.
        BlockPos entry = new BlockPos(exterior.getInteriorSlotX() * SLOT_SPACING, ENTRY_Y, exterior.getInteriorSlotZ() * SLOT_SPACING);
        if (interior.getBlockState(entry.below()).isAir()) {
            for (BlockPos floor : BlockPos.betweenClosed(entry.offset(-4, -1, -4), entry.offset(4, -1, 4))) {
                interior.setBlockAndUpdate(floor, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
        }
        passDoorway(player, interior, Vec3.atBottomCenterOf(entry), exterior.getYRot());
    }

    /** A player who walks through the open interior door leaves in front of the exterior door. */
    private static void tickInteriorDoors(MinecraftServer server) {
        ServerLevel interior = server.getLevel(INTERIOR_LEVEL);
        for (ServerPlayer player : new ArrayList<>(interior.players())) {
            if (onDoorwayCooldown(player)) continue;
            // Only door entities within a block of the player's box are tested.
            for (InteriorTardisDoorEntity door : interior.getEntitiesOfClass(InteriorTardisDoorEntity.class, player.getBoundingBox().inflate(1.0D))) {
                double[] local = toLocal(door, player.getX(), player.getZ());
                // Passes within 0.6 sideways and 0.3 in depth of the door plane, and only if
                // isPassageOpen accepts that sideways offset.
                if (Math.abs(local[0]) > 0.6D || Math.abs(local[1]) > 0.3D || !door.isPassageOpen(local[0])) continue;
                TardisExteriorEntity exterior = exteriorOfDoor(player, door);
                // No exit while the exterior is missing, in manual flight or not fully
                // materialized.
                if (exterior == null || exterior.isManualFlight() || exterior.getTransitionState() != TardisExteriorEntity.STATE_MATERIALIZED) continue;
                // Arrives one block outside the exterior's door face, at halfDepth + 1 on its
                // local Z axis, facing the exterior's yaw.
                passDoorway(player, (ServerLevel) exterior.level(), fromLocal(exterior, 0.0D, exterior.getExteriorVariant().halfDepth() + 1.0D), exterior.getYRot());
                // One pass per player per tick.
                break;
            }
        }
    }

    /**
     * Records the placed door as the interior door of the player's TARDIS, which inside the
     * interior is the slot's TARDIS, and copies the exterior's leaf states to it when the exterior
     * is loaded.
     */
    public static void onInteriorDoorPlaced(ServerPlayer player, InteriorTardisDoorEntity facade) {
        UUID id = playerTardisId(player);
        if (id == null) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Cette porte n'appartient à aucun TARDIS."));
            return;
        }
        TardisServerConfig.setInteriorDoor(id, facade.getX(), facade.getY(), facade.getZ(), facade.getYRot());
        TardisExteriorEntity exterior = findExterior(player.getServer(), id);
        if (exterior != null) {
            facade.setLeftOpen(exterior.isLeftDoorOpen());
            facade.setRightOpen(exterior.isRightDoorOpen());
        }
    }

    /**
     * A locked exterior rattles and refuses. Otherwise one leaf flips, the exterior's matching
     * leaf follows and its shell is resynced; with no exterior found only the interior leaf moves.
     */
    public static void toggleInteriorPoliceBoxDoor(ServerPlayer player, InteriorTardisDoorEntity door, boolean left) {
        TardisExteriorEntity exterior = exteriorOfDoor(player, door);
        if (exterior != null && exterior.isLocked()) {
            door.level().playSound(null, door.blockPosition(), ModSounds.LOCKED_RATTLE, SoundSource.BLOCKS, 0.9F, 0.96F);
            player.sendOverlayMessage(Component.translatable("message.tardis.door_locked_use_key"));
            return;
        }
        boolean open = !(left ? door.isLeftOpen() : door.isRightOpen());
        if (left) door.setLeftOpen(open);
        else door.setRightOpen(open);
        if (exterior != null) {
            if (left) exterior.setLeftDoorOpen(open);
            else exterior.setRightDoorOpen(open);
            syncExteriorCollisionShell((ServerLevel) exterior.level(), exterior);
        }
        door.level().playSound(null, door.blockPosition(), open ? ModSounds.DOOR_OPEN : ModSounds.DOOR_CLOSE, SoundSource.BLOCKS, 0.95F, 1.0F);
    }

    /**
     * Needs access rights; a key bound to nothing is bound to this TARDIS on first use, and a key
     * bound to another TARDIS is refused. A matching key toggles the lock through the exterior.
     */
    public static void handleInteriorDoorKey(ServerPlayer player, InteriorTardisDoorEntity door, ItemStack stack) {
        TardisExteriorEntity exterior = exteriorOfDoor(player, door);
        if (exterior == null) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] TARDIS introuvable."));
            return;
        }
        if (!canAccessTardis(player, exterior)) {
            player.sendOverlayMessage(Component.translatable("message.tardis.lock_access_denied"));
            return;
        }
        UUID bound = ItemTardisLink.getBoundTardis(stack);
        if (bound == null) {
            ItemTardisLink.bind(stack, exterior.getTardisId(), player.getName().getString(), player.getUUID());
            bound = exterior.getTardisId();
        }
        if (!bound.equals(exterior.getTardisId())) {
            player.sendOverlayMessage(Component.translatable("message.tardis.key_wrong_tardis"));
            return;
        }
        exterior.applyPhysicalLockState(player, !exterior.isLocked());
    }

    /** Places the wanted marker blocks (only into air) and removes the ones this TARDIS placed before that are no longer wanted. */
    private static void syncMarkers(ServerLevel level, Map<UUID, Placed> placedById, UUID id, Set<BlockPos> wanted, BlockState marker) {
        // The old record is taken out first; its positions are removed when no longer wanted or in
        // another dimension, and only while they still hold the marker, so a block that replaced a
        // marker is left alone.
        Placed old = placedById.remove(id);
        if (old != null) {
            ServerLevel oldLevel = level.getServer().getLevel(old.level());
            for (BlockPos pos : old.positions()) {
                boolean kept = old.level().equals(level.dimension()) && wanted.contains(pos);
                if (!kept && oldLevel != null && oldLevel.getBlockState(pos).is(marker.getBlock())) oldLevel.removeBlock(pos, false);
            }
        }
        Set<BlockPos> placed = new HashSet<>();
        for (BlockPos pos : wanted) {
            // Markers go only into air; a wanted position already holding the marker is kept, and
            // one holding anything else is skipped and not recorded.
            if (level.getBlockState(pos).isAir()) level.setBlockAndUpdate(pos, marker);
            if (level.getBlockState(pos).is(marker.getBlock())) placed.add(pos);
        }
        // An empty result leaves no entry, so the map never keeps an empty set.
        if (!placed.isEmpty()) placedById.put(id, new Placed(level.dimension(), placed));
    }

    /** The landed box is solid up to its roof; the doorway stays free while a door is open. */
    public static void syncExteriorCollisionShell(ServerLevel level, TardisExteriorEntity exterior) {
        Set<BlockPos> wanted = new HashSet<>();
        boolean doorOpen = exterior.isLeftDoorOpen() || exterior.isRightDoorOpen();
        // Solid only while both doors are shut, not in manual flight, on the ground and fully
        // materialized; otherwise wanted stays empty and every shell block goes.
        if (!doorOpen && !exterior.isManualFlight() && exterior.onGround()
                && exterior.getTransitionState() == TardisExteriorEntity.STATE_MATERIALIZED) {
            // One column at the exterior's block position, ceil(wallHeight) blocks tall: a wall
            // height of 2.3 gives three blocks.
            for (int dy = 0; dy < Math.ceil(exterior.getExteriorVariant().wallHeight()); dy++) wanted.add(exterior.blockPosition().above(dy));
        }
        syncMarkers(level, SHELLS, exterior.getTardisId(), wanted, ModBlocks.TARDIS_SHELL.defaultBlockState());
    }

    /**
     * An empty wanted set removes every shell block this TARDIS placed.
     */
    public static void removeExteriorCollisionShell(ServerLevel level, TardisExteriorEntity exterior) {
        syncMarkers(level, SHELLS, exterior.getTardisId(), Set.of(), ModBlocks.TARDIS_SHELL.defaultBlockState());
    }

    /**
     * Lit only with the lamp on, a variant that supports it, no manual flight and fully
     * materialized.
     */
    private static boolean isLit(TardisExteriorEntity exterior) {
        return exterior.isLampOn() && exterior.getExteriorVariant().supportsServiceLamp() && !exterior.isManualFlight()
                && exterior.getTransitionState() == TardisExteriorEntity.STATE_MATERIALIZED;
    }

    public static void syncExteriorLampLighting(ServerLevel level, TardisExteriorEntity exterior) {
        // One light block half a block above the roof height, on the exterior's vertical axis.
        Set<BlockPos> wanted = isLit(exterior)
                ? Set.of(BlockPos.containing(exterior.getX(), exterior.getY() + exterior.getExteriorVariant().roofHeight() + 0.5D, exterior.getZ()))
                : Set.of();
        syncMarkers(level, LAMP_LIGHTS, exterior.getTardisId(), wanted, Blocks.LIGHT.defaultBlockState());
    }

    public static void syncExteriorWindowLighting(ServerLevel level, TardisExteriorEntity exterior) {
        Set<BlockPos> wanted = new HashSet<>();
        if (isLit(exterior)) {
            // Four light points halfWidth + 0.5 out from the centre on each local side, two blocks
            // above the base.
            double reach = exterior.getExteriorVariant().halfWidth() + 0.5D;
            double[][] sides = {{reach, 0.0D}, {-reach, 0.0D}, {0.0D, reach}, {0.0D, -reach}};
            for (double[] side : sides) {
                Vec3 window = fromLocal(exterior, side[0], side[1]);
                wanted.add(BlockPos.containing(window.x, exterior.getY() + 2.0D, window.z));
            }
        }
        syncMarkers(level, WINDOW_LIGHTS, exterior.getTardisId(), wanted, Blocks.LIGHT.defaultBlockState());
    }

    /**
     * Refreshes both light sets; call it after anything that changes isLit.
     */
    public static void onExteriorLampChanged(ServerLevel level, TardisExteriorEntity exterior) {
        syncExteriorLampLighting(level, exterior);
        syncExteriorWindowLighting(level, exterior);
    }

    /**
     * Full UUID strings of every known TARDIS, in knownIds order.
     */
    public static List<String> getTardisIdSuggestions(MinecraftServer server) {
        List<String> suggestions = new ArrayList<>();
        for (UUID id : knownIds(server)) suggestions.add(id.toString());
        return suggestions;
    }

    /** A full known TARDIS UUID, or its first 8 characters when they name exactly one; null otherwise. */
    public static UUID resolveTardisIdentifier(MinecraftServer server, String token) {
        if (token == null) return null;
        // UUID.toString is lower case, so the token is trimmed and lowered before comparing.
        String wanted = token.trim().toLowerCase(Locale.ROOT);
        UUID match = null;
        for (UUID id : knownIds(server)) {
            String raw = id.toString();
            if (raw.equals(wanted)) return id;
            if (wanted.length() == 8 && raw.startsWith(wanted)) {
                // A second id with the same 8-character prefix makes the token ambiguous, giving
                // null.
                if (match != null) return null;
                match = id;
            }
        }
        return match;
    }

    /**
     * "aucun" for no player, the online name when connected, else the short UUID from
     * ItemTardisLink.
     */
    private static String playerName(MinecraftServer server, UUID playerId) {
        if (playerId == null) return "aucun";
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        return online != null ? online.getName().getString() : ItemTardisLink.shortUuid(playerId);
    }

    /**
     * Last recorded place from the config, coordinates floored to blocks: x -3.2 shows as -4.
     */
    private static String location(UUID id) {
        TardisServerConfig.ExteriorLocationData at = TardisServerConfig.getExteriorLocation(id);
        if (at == null) return "position inconnue";
        return at.dimension + " " + (int) Math.floor(at.x) + " " + (int) Math.floor(at.y) + " " + (int) Math.floor(at.z);
    }

    /**
     * Multi-line status text for the player's TARDIS; the door and lamp line appears only when its
     * exterior is loaded.
     */
    public static String getLinkedTardisInfo(ServerPlayer player) {
        UUID id = playerTardisId(player);
        if (id == null) return "§7[TARDIS] Aucun TARDIS lié. Utilise un TARDIS pour t'y lier.";
        MinecraftServer server = player.getServer();
        StringBuilder text = new StringBuilder("§b[TARDIS] §f").append(id)
                .append("\n§7Propriétaire : §f").append(playerName(server, TardisServerConfig.getOwner(id)))
                .append("\n§7Position : §f").append(location(id));
        TardisExteriorEntity exterior = findExterior(server, id);
        if (exterior != null) {
            text.append("\n§7Porte : §f").append(exterior.isLocked() ? "verrouillée" : "déverrouillée")
                    .append(" §7Lampe : §f").append(exterior.isLampOn() ? "allumée" : "éteinte");
        }
        text.append("\n§7Frein à main : §f").append(TardisServerConfig.isHandbrakeEngaged(id) ? "serré" : "desserré")
                .append(" §7Contrôles isomorphiques : §f").append(TardisServerConfig.isIsomorphicLocked(id) ? "actifs" : "inactifs");
        return text.toString();
    }

    /**
     * One line per known id with short id, owner and last recorded place.
     */
    public static String adminListTardises(MinecraftServer server) {
        List<UUID> ids = knownIds(server);
        if (ids.isEmpty()) return "§7[TARDIS Admin] Aucun TARDIS connu.";
        StringBuilder text = new StringBuilder("§b[TARDIS Admin] §f").append(ids.size()).append(" TARDIS :");
        for (UUID id : ids) {
            text.append("\n§7- §f").append(shortId(id)).append(" §7propriétaire : §f").append(playerName(server, TardisServerConfig.getOwner(id)))
                    .append(" §7(").append(location(id)).append(")");
        }
        return text.toString();
    }

    /**
     * Trusted names are joined with commas; an empty list shows "aucun".
     */
    public static String adminAccessInfo(MinecraftServer server, UUID id) {
        StringBuilder trusted = new StringBuilder();
        for (UUID playerId : TardisServerConfig.getTrusted(id)) {
            trusted.append(trusted.length() == 0 ? "" : ", ").append(playerName(server, playerId));
        }
        return "§b[TARDIS Admin] §f" + shortId(id)
                + "\n§7Propriétaire : §f" + playerName(server, TardisServerConfig.getOwner(id))
                + "\n§7Joueurs de confiance : §f" + (trusted.length() == 0 ? "aucun" : trusted)
                + "\n§7Contrôles isomorphiques : §f" + (TardisServerConfig.isIsomorphicLocked(id) ? "actifs" : "inactifs");
    }

    /**
     * Refused when the server disables persistent binding; otherwise overwrites the target's
     * binding.
     */
    public static String adminBind(UUID id, ServerPlayer target) {
        if (!TardisServerConfig.data().persistentPlayerBinding) return "§c[TARDIS] La liaison persistante est désactivée.";
        TardisServerConfig.setBoundTardis(target.getUUID(), id);
        return "§a[TARDIS] " + target.getName().getString() + " est lié au TARDIS " + shortId(id) + ".";
    }

    /**
     * A null target clears every binding to this TARDIS; a named target is unbound only if bound
     * to this one.
     */
    public static String adminUnbind(UUID id, ServerPlayer target) {
        if (target == null) {
            TardisServerConfig.clearBindingsToTardis(id);
            return "§a[TARDIS] Plus aucun joueur n'est lié au TARDIS " + shortId(id) + ".";
        }
        if (!id.equals(TardisServerConfig.getBoundTardis(target.getUUID()))) {
            return "§e[TARDIS] " + target.getName().getString() + " n'est pas lié à ce TARDIS.";
        }
        TardisServerConfig.clearBoundTardis(target.getUUID());
        return "§a[TARDIS] " + target.getName().getString() + " n'est plus lié au TARDIS " + shortId(id) + ".";
    }

    /**
     * Overwrites any owner, unlike setOwnerIfAbsent used at placement.
     */
    public static String adminClaim(MinecraftServer server, UUID id, ServerPlayer target) {
        TardisServerConfig.setOwner(id, target.getUUID());
        return "§a[TARDIS] " + target.getName().getString() + " est maintenant propriétaire du TARDIS " + shortId(id) + ".";
    }

    /**
     * addTrusted and removeTrusted report whether the list changed, which picks the message.
     */
    public static String adminTrust(MinecraftServer server, UUID id, ServerPlayer target, boolean trusted) {
        String name = target.getName().getString();
        if (trusted) {
            return TardisServerConfig.addTrusted(id, target.getUUID())
                    ? "§a[TARDIS] " + name + " a maintenant accès au TARDIS " + shortId(id) + "."
                    : "§e[TARDIS] " + name + " a déjà accès à ce TARDIS.";
        }
        return TardisServerConfig.removeTrusted(id, target.getUUID())
                ? "§a[TARDIS] " + name + " n'a plus accès au TARDIS " + shortId(id) + "."
                : "§e[TARDIS] " + name + " n'était pas de confiance pour ce TARDIS.";
    }

    /**
     * Lights off and shell removed before discarding, so no marker blocks stay behind; then
     * flight, destination and config record go, even when no exterior is loaded.
     */
    public static String adminDelete(MinecraftServer server, ServerPlayer actor, UUID id) {
        TardisExteriorEntity exterior = findExterior(server, id);
        if (exterior != null) {
            ServerLevel level = (ServerLevel) exterior.level();
            exterior.setLampOn(false);
            onExteriorLampChanged(level, exterior);
            removeExteriorCollisionShell(level, exterior);
            exterior.discard();
        }
        FLIGHTS.remove(id);
        NAVIGATION.remove(id);
        TardisServerConfig.removeTardis(id);
        return "§a[TARDIS] TARDIS " + shortId(id) + " supprimé.";
    }

    /**
     * "open" and "on" force true, "close" and "off" force false, anything else such as "toggle"
     * flips the current value.
     */
    private static boolean applyMode(String action, boolean current) {
        return switch (action) {
            case "open", "on" -> true;
            case "close", "off" -> false;
            default -> !current;
        };
    }

    /**
     * Leaf "left" or "right" picks one leaf and any other value both; each change is mirrored
     * inside, then the shell is resynced.
     */
    public static boolean adminDoor(MinecraftServer server, UUID id, String leaf, String action) {
        TardisExteriorEntity exterior = findExterior(server, id);
        if (exterior == null) return false;
        ServerLevel level = (ServerLevel) exterior.level();
        if (!"right".equals(leaf)) {
            exterior.setLeftDoorOpen(applyMode(action, exterior.isLeftDoorOpen()));
            syncExteriorDoorLeafToInterior(level, exterior, true, exterior.isLeftDoorOpen());
        }
        if (!"left".equals(leaf)) {
            exterior.setRightDoorOpen(applyMode(action, exterior.isRightDoorOpen()));
            syncExteriorDoorLeafToInterior(level, exterior, false, exterior.isRightDoorOpen());
        }
        syncExteriorCollisionShell(level, exterior);
        return true;
    }

    /**
     * Sets the lamp without the canLampOperate check used from inside, then refreshes the lights.
     */
    public static boolean adminLamp(MinecraftServer server, UUID id, String action) {
        TardisExteriorEntity exterior = findExterior(server, id);
        if (exterior == null) return false;
        exterior.setLampOn(applyMode(action, exterior.isLampOn()));
        onExteriorLampChanged((ServerLevel) exterior.level(), exterior);
        return true;
    }

    public static boolean adminLock(MinecraftServer server, UUID id, String action) {
        TardisExteriorEntity exterior = findExterior(server, id);
        if (exterior == null) return false;
        // Null player: the lock changes without a player behind it.
        exterior.applyPhysicalLockState(null, applyMode(action, exterior.isLocked()));
        return true;
    }

    /** Brings the TARDIS, landed, three blocks in front of the actor. */
    public static boolean adminRecall(ServerPlayer actor, UUID id) {
        TardisExteriorEntity exterior = findExterior(actor.getServer(), id);
        if (exterior == null) {
            actor.sendSystemMessage(Component.literal("§c[TARDIS] TARDIS introuvable."));
            return false;
        }
        // Drops any flight and the shell at the old place first, then forces the materialized
        // state so the exterior lands at once instead of finishing a transition.
        FLIGHTS.remove(id);
        removeExteriorCollisionShell((ServerLevel) exterior.level(), exterior);
        exterior.setManualFlight(false);
        exterior.forceTransitionState(TardisExteriorEntity.STATE_MATERIALIZED, 0);
        // Three blocks along the actor's look direction: yaw 0 gives offset (0, +3), south, and
        // yaw 90 gives (-3, 0); yawTowards turns the exterior to face the actor.
        double yaw = Math.toRadians(actor.getYRot());
        exterior.teleportTo(actor.level(), actor.getX() - Math.sin(yaw) * 3.0D, actor.getY(), actor.getZ() + Math.cos(yaw) * 3.0D,
                Set.of(), yawTowards(actor), 0.0F, false);
        actor.sendSystemMessage(Component.literal("§a[TARDIS] TARDIS " + shortId(id) + " rappelé."));
        return true;
    }
}
