/*
 * Keeps server-wide TARDIS settings and per-TARDIS records in one static Data object, read from
 * and written to a pretty-printed JSON file in the loader's config directory. load replaces the
 * in-memory Data from disk, fills in any null maps and clamps the bind range, then writes the
 * normalized result back. Every accessor is synchronized on the class and works on maps keyed by
 * TARDIS or player UUID strings, parsing them back into UUIDs and dropping malformed entries as it
 * meets them. Setters call save after each change, and most of them skip the write when nothing
 * differs. canAccess and canEnter combine ownership, the trusted list and the isomorphic lock into
 * access decisions.
 */
package fr.lorrelin.tardis.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.lorrelin.tardis.TardisMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server-level configuration and persistent command data.
 */
public final class TardisServerConfig {
    /**
     * Pretty printing keeps the written file readable and hand-editable between reloads.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialization, so the config directory must already be known to the
     * loader by then.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("tardis-server.json");
    /**
     * The single shared state, guarded by the class monitor through the synchronized static
     * methods; load and reload replace the reference rather than mutating it.
     */
    private static Data data = new Data();

    /**
     * Last fast-return target for one TARDIS, kept as whole block coordinates plus a dimension id
     * string; the public no-argument constructor lets Gson build it from JSON.
     */
    public static final class FastReturnData {
        public String dimension;
        public int x;
        public int y;
        public int z;
        public float yaw;

        public FastReturnData() {
        }

        public FastReturnData(String dimension, int x, int y, int z, float yaw) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    /**
     * Last recorded exterior placement of one TARDIS; entityUuid holds an empty string when the
     * exterior entity is unknown, as written by setExteriorLocation.
     */
    public static final class ExteriorLocationData {
        public String dimension;
        public String entityUuid;
        public double x;
        public double y;
        public double z;
        public float yaw;
        public int interiorSlotX;
        public int interiorSlotZ;
        public int exteriorVariant;
        public boolean chameleonAuto;

        public ExteriorLocationData() {
        }

        public ExteriorLocationData(String dimension, String entityUuid, double x, double y, double z, float yaw, int interiorSlotX, int interiorSlotZ, int exteriorVariant, boolean chameleonAuto) {
            this.dimension = dimension;
            this.entityUuid = entityUuid;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.interiorSlotX = interiorSlotX;
            this.interiorSlotZ = interiorSlotZ;
            this.exteriorVariant = exteriorVariant;
            this.chameleonAuto = chameleonAuto;
        }
    }

    /**
     * Interior door position and facing used when returning inside, stored with fractional
     * coordinates.
     */
    public static final class InteriorDoorData {
        public double x;
        public double y;
        public double z;
        public float yaw;

        public InteriorDoorData() {
        }

        public InteriorDoorData(double x, double y, double z, float yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    /**
     * Gson builds this through its no-argument constructor, so any key missing from the JSON keeps
     * the default shown here, while an explicit JSON null leaves a map null until sanitize
     * replaces it.
     */
    public static final class Data {
        public boolean commandControlEnabled = true;
        public boolean commandsRequireOp = true;
        public boolean allowPlayerBindCommand = true;
        public boolean remoteRecallEnabled = true;
        public boolean persistentPlayerBinding = true;
        public boolean permissionsEnabled = true;
        /**
         * sanitize clamps this to the range 2 to 256, so a file value of 500 becomes 256 and 0.5
         * becomes 2.
         */
        public double playerBindRange = 32.0D;

        /**
         * Player UUID -> TARDIS UUID binding.
         */
        public Map<String, String> playerBindings = new HashMap<>();

        /**
         * TARDIS UUID -> owner player UUID.
         */
        public Map<String, String> tardisOwners = new HashMap<>();

        /**
         * TARDIS UUID -> trusted player UUIDs.
         */
        public Map<String, List<String>> tardisTrustedPlayers = new HashMap<>();

        /**
         * TARDIS UUID -> last fast return destination.
         */
        public Map<String, FastReturnData> tardisFastReturn = new HashMap<>();

        /**
         * TARDIS UUID -> last known exterior block/entity location.
         */
        public Map<String, ExteriorLocationData> tardisLocations = new HashMap<>();

        /**
         * TARDIS UUID -> interior door return position.
         */
        public Map<String, InteriorDoorData> tardisInteriorDoors = new HashMap<>();

        /**
         * TARDIS UUID -> handbrake state.
         */
        public Map<String, Boolean> tardisHandbrake = new HashMap<>();

        /**
         * TARDIS UUID -> Isomorphic access lock. When true, only owner and trusted players can enter.
         */
        public Map<String, Boolean> tardisIsomorphicLock = new HashMap<>();
    }

    private TardisServerConfig() {
    }

    /**
     * A missing file, or one that parses to null such as an empty file, keeps the current Data.
     * Either way the sanitized state is written back, which also creates the file on first run.
     */
    public static synchronized void load() {
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    Data loaded = GSON.fromJson(reader, Data.class);
                    if (loaded != null) {
                        data = loaded;
                    }
                }
            }
            // Normalizing before saving means the rewritten file never contains null maps or an
            // out-of-range bind range.
            sanitize();
            save();
            TardisMod.LOGGER.info("Loaded TARDIS server config from {}", FILE);
        } catch (Exception e) {
            TardisMod.LOGGER.error("Unable to load TARDIS server config; defaults will be used", e);
            // Any failure, malformed JSON included, resets memory to defaults without saving, so
            // the unreadable file is left untouched on disk.
            data = new Data();
        }
    }

    public static synchronized void reload() {
        // Resetting first matters because load only replaces data when the file parses; without
        // it, deleting the file and reloading would keep the old values instead of returning to
        // defaults.
        data = new Data();
        load();
    }

    /**
     * The whole Data is rewritten each time, and the writer truncates the existing file. An
     * IOException is logged and swallowed, so callers cannot tell that the write failed.
     */
    public static synchronized void save() {
        sanitize();
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            TardisMod.LOGGER.error("Unable to save TARDIS server config", e);
        }
    }

    /**
     * Runs before every save and after every load, restoring the invariant that no map is null and
     * that the bind range is finite and in range.
     */
    private static void sanitize() {
        if (data.playerBindings == null) data.playerBindings = new HashMap<>();
        if (data.tardisOwners == null) data.tardisOwners = new HashMap<>();
        if (data.tardisTrustedPlayers == null) data.tardisTrustedPlayers = new HashMap<>();
        if (data.tardisFastReturn == null) data.tardisFastReturn = new HashMap<>();
        if (data.tardisLocations == null) data.tardisLocations = new HashMap<>();
        if (data.tardisInteriorDoors == null) data.tardisInteriorDoors = new HashMap<>();
        if (data.tardisHandbrake == null) data.tardisHandbrake = new HashMap<>();
        if (data.tardisIsomorphicLock == null) data.tardisIsomorphicLock = new HashMap<>();
        // Null trusted lists become empty ones, and every list is copied into a fresh ArrayList so
        // that addTrusted and removeTrusted can always mutate it.
        data.tardisTrustedPlayers.replaceAll((id, list) -> list == null ? new ArrayList<>() : new ArrayList<>(list));
        // NaN would pass through Math.min and Math.max unchanged, so non-finite values are reset
        // to the default before clamping.
        if (!Double.isFinite(data.playerBindRange)) data.playerBindRange = 32.0D;
        data.playerBindRange = Math.max(2.0D, Math.min(256.0D, data.playerBindRange));
    }

    /**
     * Returns the live object rather than a copy; changes made through it reach the file only on
     * the next save.
     */
    public static synchronized Data data() {
        return data;
    }

    /**
     * While persistent binding is disabled this returns null even if a binding is stored. A stored
     * value that is not a valid UUID is deleted and saved. playerId must not be null.
     */
    public static synchronized UUID getBoundTardis(UUID playerId) {
        if (!data.persistentPlayerBinding) {
            return null;
        }
        String raw = data.playerBindings.get(playerId.toString());
        if (raw == null) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            data.playerBindings.remove(playerId.toString());
            save();
            return null;
        }
    }

    /**
     * Ignored silently when the feature is off or either id is null; the file is written only when
     * the stored value actually changes.
     */
    public static synchronized void setBoundTardis(UUID playerId, UUID tardisId) {
        if (!data.persistentPlayerBinding || playerId == null || tardisId == null) {
            return;
        }
        String key = playerId.toString();
        String value = tardisId.toString();
        if (!value.equals(data.playerBindings.get(key))) {
            data.playerBindings.put(key, value);
            save();
        }
    }

    /**
     * Unlike the getter and setter, this removes the binding whatever the persistentPlayerBinding
     * flag says; playerId must not be null.
     */
    public static synchronized void clearBoundTardis(UUID playerId) {
        if (data.playerBindings.remove(playerId.toString()) != null) {
            save();
        }
    }

    /**
     * Permission/ownership helpers.
     */
    public static synchronized UUID getOwner(UUID tardisId) {
        // A blank owner counts as unowned but stays stored, while a malformed one is deleted and
        // saved.
        if (tardisId == null) return null;
        String raw = data.tardisOwners.get(tardisId.toString());
        if (raw == null || raw.isBlank()) return null;
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            data.tardisOwners.remove(tardisId.toString());
            save();
            return null;
        }
    }

    /**
     * Checks only whether the key exists, so a blank or malformed owner entry still blocks the
     * claim and the method returns false.
     */
    public static synchronized boolean setOwnerIfAbsent(UUID tardisId, UUID playerId) {
        if (tardisId == null || playerId == null) return false;
        String key = tardisId.toString();
        if (data.tardisOwners.containsKey(key)) return false;
        data.tardisOwners.put(key, playerId.toString());
        save();
        return true;
    }

    /**
     * Overwrites any previous owner and saves even when the owner is unchanged.
     */
    public static synchronized void setOwner(UUID tardisId, UUID playerId) {
        if (tardisId == null || playerId == null) return;
        data.tardisOwners.put(tardisId.toString(), playerId.toString());
        save();
    }

    /**
     * UUID equality is used, so a null tardisId or playerId yields false.
     */
    public static synchronized boolean isOwner(UUID tardisId, UUID playerId) {
        UUID owner = getOwner(tardisId);
        return owner != null && owner.equals(playerId);
    }

    /**
     * Scans every owner entry, skips keys that are not valid UUIDs, and sorts by string form so
     * that repeated calls list the results in the same order.
     */
    public static synchronized List<UUID> getOwnedTardisIds(UUID playerId) {
        List<UUID> result = new ArrayList<>();
        if (playerId == null) return result;
        String wanted = playerId.toString();
        for (Map.Entry<String, String> entry : data.tardisOwners.entrySet()) {
            if (!wanted.equals(entry.getValue())) continue;
            try {
                result.add(UUID.fromString(entry.getKey()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        result.sort(Comparator.comparing(UUID::toString));
        return result;
    }

    /**
     * Compares string forms, which match only because every entry is written with UUID.toString.
     */
    public static synchronized boolean isTrusted(UUID tardisId, UUID playerId) {
        if (tardisId == null || playerId == null) return false;
        List<String> trusted = data.tardisTrustedPlayers.get(tardisId.toString());
        return trusted != null && trusted.contains(playerId.toString());
    }

    /**
     * The isomorphic lock plays no part here. With an owner set, a null playerId is refused,
     * because it equals neither the owner nor any trusted id.
     */
    public static synchronized boolean canAccess(UUID tardisId, UUID playerId) {
        if (!data.permissionsEnabled) return true;
        UUID owner = getOwner(tardisId);
        if (owner == null) return true; // unclaimed TARDIS remains usable
        return owner.equals(playerId) || isTrusted(tardisId, playerId);
    }

    /**
     * Returns false without saving for a duplicate; the list for the TARDIS is created on first
     * use.
     */
    public static synchronized boolean addTrusted(UUID tardisId, UUID playerId) {
        if (tardisId == null || playerId == null) return false;
        String key = tardisId.toString();
        List<String> trusted = data.tardisTrustedPlayers.computeIfAbsent(key, ignored -> new ArrayList<>());
        String id = playerId.toString();
        if (trusted.contains(id)) return false;
        trusted.add(id);
        save();
        return true;
    }

    /**
     * An emptied list is removed from the map, so no TARDIS keeps an empty trusted entry.
     */
    public static synchronized boolean removeTrusted(UUID tardisId, UUID playerId) {
        if (tardisId == null || playerId == null) return false;
        List<String> trusted = data.tardisTrustedPlayers.get(tardisId.toString());
        if (trusted == null || !trusted.remove(playerId.toString())) return false;
        if (trusted.isEmpty()) {
            data.tardisTrustedPlayers.remove(tardisId.toString());
        }
        save();
        return true;
    }

    /**
     * Keeps the stored order and silently skips entries that are not valid UUIDs.
     */
    public static synchronized List<UUID> getTrusted(UUID tardisId) {
        List<UUID> result = new ArrayList<>();
        if (tardisId == null) return result;
        List<String> raw = data.tardisTrustedPlayers.get(tardisId.toString());
        if (raw == null) return result;
        for (String value : raw) {
            try {
                result.add(UUID.fromString(value));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    /**
     * Handbrake state, stored by TARDIS UUID.
     */
    public static synchronized void setHandbrakeEngaged(UUID tardisId, boolean engaged) {
        // An absent entry always leads to a write, so setting false on a new TARDIS stores an
        // explicit false.
        if (tardisId == null) return;
        String key = tardisId.toString();
        Boolean old = data.tardisHandbrake.get(key);
        if (old != null && old == engaged) return;
        data.tardisHandbrake.put(key, engaged);
        save();
    }

    /**
     * Missing entries read as released.
     */
    public static synchronized boolean isHandbrakeEngaged(UUID tardisId) {
        if (tardisId == null) return false;
        return Boolean.TRUE.equals(data.tardisHandbrake.get(tardisId.toString()));
    }

    /**
     * Isomorphic access lock.
     * While locked, only the owner and trusted players can enter the TARDIS.
     */
    public static synchronized boolean isIsomorphicLocked(UUID tardisId) {
        // Missing entries read as unlocked.
        if (tardisId == null) return false;
        return Boolean.TRUE.equals(data.tardisIsomorphicLock.get(tardisId.toString()));
    }

    /**
     * Unlocking removes the key instead of storing false, so this method only ever leaves true
     * values in the map; a save happens only when the state changes.
     */
    public static synchronized void setIsomorphicLocked(UUID tardisId, boolean locked) {
        if (tardisId == null) return;
        String key = tardisId.toString();
        if (locked) {
            if (Boolean.TRUE.equals(data.tardisIsomorphicLock.get(key))) return;
            data.tardisIsomorphicLock.put(key, true);
        } else if (data.tardisIsomorphicLock.remove(key) == null) {
            return;
        }
        save();
    }

    /**
     * Softer than canAccess: strangers may enter unless the lock is set. For example, with owner
     * A, trusted B and stranger C, C is refused only while the lock is true. A null playerId or an
     * unclaimed TARDIS is always let in.
     */
    public static synchronized boolean canEnter(UUID tardisId, UUID playerId) {
        if (!data.permissionsEnabled) return true;
        UUID owner = getOwner(tardisId);
        if (owner == null || playerId == null) return true;
        if (owner.equals(playerId) || isTrusted(tardisId, playerId)) return true;
        return !isIsomorphicLocked(tardisId);
    }

    /**
     * Fast return destination, stored by TARDIS UUID.
     */
    public static synchronized void setFastReturn(UUID tardisId, String dimension, int x, int y, int z, float yaw) {
        // A blank dimension is ignored; otherwise the entry is replaced and saved even when it is
        // identical.
        if (tardisId == null || dimension == null || dimension.isBlank()) return;
        data.tardisFastReturn.put(tardisId.toString(), new FastReturnData(dimension, x, y, z, yaw));
        save();
    }

    /**
     * Returns the stored object itself, so callers share it with the saved state.
     */
    public static synchronized FastReturnData getFastReturn(UUID tardisId) {
        if (tardisId == null) return null;
        return data.tardisFastReturn.get(tardisId.toString());
    }

    /**
     * Writes only when an entry was actually removed.
     */
    public static synchronized void clearFastReturn(UUID tardisId) {
        if (tardisId == null) return;
        if (data.tardisFastReturn.remove(tardisId.toString()) != null) {
            save();
        }
    }

    /**
     * Exterior location, stored by TARDIS UUID.
     *
     * <p>Both the position and the exterior entity UUID (empty when unknown) are kept.</p>
     */
    public static synchronized void setExteriorLocation(UUID tardisId, String dimension, UUID entityUuid, double x, double y, double z, float yaw, int interiorSlotX, int interiorSlotZ, int exteriorVariant, boolean chameleonAuto) {
        // Small moves count as unchanged: with a stored x of 10.00 and a new x of 10.04, nothing
        // is written and 10.00 remains. Any change in another field replaces the whole record.
        if (tardisId == null || dimension == null || dimension.isBlank()) return;
        String key = tardisId.toString();
        ExteriorLocationData old = data.tardisLocations.get(key);
        // Mapping null to an empty string keeps the comparison below null-safe on this side; a
        // stored null entityUuid from JSON simply compares as changed.
        String entity = entityUuid == null ? "" : entityUuid.toString();
        boolean changed = old == null
                || !dimension.equals(old.dimension)
                || !entity.equals(old.entityUuid)
                || Math.abs(old.x - x) > 0.05D
                || Math.abs(old.y - y) > 0.05D
                || Math.abs(old.z - z) > 0.05D
                || Math.abs(old.yaw - yaw) > 0.1F
                || old.interiorSlotX != interiorSlotX
                || old.interiorSlotZ != interiorSlotZ
                || old.exteriorVariant != exteriorVariant
                || old.chameleonAuto != chameleonAuto;
        if (changed) {
            data.tardisLocations.put(key, new ExteriorLocationData(dimension, entity, x, y, z, yaw, interiorSlotX, interiorSlotZ, exteriorVariant, chameleonAuto));
            save();
        }
    }

    public static synchronized ExteriorLocationData getExteriorLocation(UUID tardisId) {
        if (tardisId == null) return null;
        return data.tardisLocations.get(tardisId.toString());
    }

    /**
     * Interior door position, stored by TARDIS UUID.
     */
    public static synchronized void setInteriorDoor(UUID tardisId, double x, double y, double z, float yaw) {
        if (tardisId == null) return;
        String key = tardisId.toString();
        InteriorDoorData old = data.tardisInteriorDoors.get(key);
        // Uses a tighter tolerance of 0.005 blocks than the exterior record, with yaw still at
        // 0.1.
        boolean changed = old == null
                || Math.abs(old.x - x) > 0.005D
                || Math.abs(old.y - y) > 0.005D
                || Math.abs(old.z - z) > 0.005D
                || Math.abs(old.yaw - yaw) > 0.1F;
        if (!changed) return;
        data.tardisInteriorDoors.put(key, new InteriorDoorData(x, y, z, yaw));
        save();
    }

    public static synchronized InteriorDoorData getInteriorDoor(UUID tardisId) {
        if (tardisId == null) return null;
        return data.tardisInteriorDoors.get(tardisId.toString());
    }

    public static synchronized void clearInteriorDoor(UUID tardisId) {
        if (tardisId == null) return;
        if (data.tardisInteriorDoors.remove(tardisId.toString()) != null) {
            save();
        }
    }

    /**
     * Collects every id that appears in any per-TARDIS map, plus the values of the player
     * bindings, with duplicates merged by the set. The keys of the trusted-player map are not
     * included. Strings that are not valid UUIDs are dropped.
     */
    public static synchronized List<UUID> getKnownTardisIds() {
        LinkedHashSet<String> raw = new LinkedHashSet<>();
        raw.addAll(data.tardisLocations.keySet());
        raw.addAll(data.tardisInteriorDoors.keySet());
        raw.addAll(data.tardisOwners.keySet());
        raw.addAll(data.tardisFastReturn.keySet());
        raw.addAll(data.tardisHandbrake.keySet());
        raw.addAll(data.tardisIsomorphicLock.keySet());
        raw.addAll(data.playerBindings.values());
        List<UUID> result = new ArrayList<>();
        for (String value : raw) {
            try {
                result.add(UUID.fromString(value));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    /**
     * Removes every player binding that points at this TARDIS and leaves all of its other records
     * in place.
     */
    public static synchronized void clearBindingsToTardis(UUID tardisId) {
        if (tardisId == null) return;
        String value = tardisId.toString();
        boolean changed = data.playerBindings.entrySet().removeIf(entry -> value.equals(entry.getValue()));
        if (changed) save();
    }

    /**
     * The non-short-circuit |= makes every removal run even after an earlier one succeeded, and
     * the file is written once at the end only if something was removed.
     */
    public static synchronized void removeTardis(UUID tardisId) {
        if (tardisId == null) return;
        String key = tardisId.toString();
        boolean changed = false;
        changed |= data.tardisOwners.remove(key) != null;
        changed |= data.tardisTrustedPlayers.remove(key) != null;
        changed |= data.tardisFastReturn.remove(key) != null;
        changed |= data.tardisLocations.remove(key) != null;
        changed |= data.tardisInteriorDoors.remove(key) != null;
        changed |= data.tardisHandbrake.remove(key) != null;
        changed |= data.tardisIsomorphicLock.remove(key) != null;
        changed |= data.playerBindings.entrySet().removeIf(entry -> key.equals(entry.getValue()));
        if (changed) save();
    }

    /**
     * Not synchronized, since FILE is final and set once at class initialization.
     */
    public static Path file() {
        return FILE;
    }
}
