/*
 * Describes every exterior shape a TARDIS can take: a police box or one of nine tree disguises,
 * each with fixed geometry, feature flags and, for trees, block texture names. Each constant has a
 * stable numeric id for `byId`, and a position in `MANUAL_VARIANTS` for cycling with
 * `manualIndexOf` and `byManualIndex`. `chooseAutomatic` picks a variant from the dimension and
 * biome at a position. Every lookup falls back to `POLICE_BOX` instead of returning null.
 */
package fr.lorrelin.tardis.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public enum TardisExteriorVariant {
    /**
     * Only the police box has the service-lamp flag on and the hidden-door flag off. Its texture
     * names are null, so `logTopTexture` also returns null for it.
     */
    POLICE_BOX(0, "POLICE BOX", "police_box", 0.79D, 0.792D, 2.78D, 1.10D, 1.10D, 2.84D, 0.67D, 2.48D, true, false, null, null),

    /**
     * Tree ids run from 100 to 108, leaving a gap after 0. Each tree has equal `halfWidth` and
     * `roofHalfWidth`, so its wall and roof footprints match.
     */
    TREE_OAK(100, "CHÊNE", "tree_oak", 0.50D, 0.50D, 5.00D, 0.50D, 0.50D, 5.00D, 0.50D, 2.00D, false, true, "oak_log", "oak_leaves"),
    TREE_BIRCH(101, "BOULEAU", "tree_birch", 0.50D, 0.50D, 6.00D, 0.50D, 0.50D, 6.00D, 0.50D, 2.00D, false, true, "birch_log", "birch_leaves"),
    TREE_SPRUCE(102, "SAPIN", "tree_spruce", 0.50D, 0.50D, 7.00D, 0.50D, 0.50D, 7.00D, 0.50D, 2.00D, false, true, "spruce_log", "spruce_leaves"),
    TREE_JUNGLE(103, "ARBRE DE JUNGLE", "tree_jungle", 0.50D, 0.50D, 8.00D, 0.50D, 0.50D, 8.00D, 0.50D, 2.00D, false, true, "jungle_log", "jungle_leaves"),
    TREE_ACACIA(104, "ACACIA", "tree_acacia", 0.50D, 0.50D, 5.50D, 0.50D, 0.50D, 5.50D, 0.50D, 2.00D, false, true, "acacia_log", "acacia_leaves"),
    TREE_DARK_OAK(105, "CHÊNE NOIR", "tree_dark_oak", 1.00D, 1.00D, 6.00D, 1.00D, 1.00D, 6.00D, 0.50D, 2.00D, false, true, "dark_oak_log", "dark_oak_leaves"),
    TREE_MANGROVE(106, "PALÉTUVIER", "tree_mangrove", 0.62D, 0.62D, 6.00D, 0.62D, 0.62D, 6.00D, 0.50D, 2.00D, false, true, "mangrove_log", "mangrove_leaves"),
    TREE_CHERRY(107, "CERISIER", "tree_cherry", 0.50D, 0.50D, 5.50D, 0.50D, 0.50D, 5.50D, 0.50D, 2.00D, false, true, "cherry_log", "cherry_leaves"),
    TREE_PALE_OAK(108, "CHÊNE PÂLE", "tree_pale_oak", 0.50D, 0.50D, 6.00D, 0.50D, 0.50D, 6.00D, 0.50D, 2.00D, false, true, "pale_oak_log", "pale_oak_leaves");

    /**
     * Order used for manual cycling. Index 0 is `POLICE_BOX`, which is also the fallback of both
     * index lookups.
     */
    private static final TardisExteriorVariant[] MANUAL_VARIANTS = new TardisExteriorVariant[] {
        POLICE_BOX,
        TREE_OAK,
        TREE_BIRCH,
        TREE_SPRUCE,
        TREE_JUNGLE,
        TREE_ACACIA,
        TREE_DARK_OAK,
        TREE_MANGROVE,
        TREE_CHERRY,
        TREE_PALE_OAK
    };

    private final int id;
    private final String displayName;
    private final String assetName;
    private final double halfWidth;
    private final double halfDepth;
    private final double wallHeight;
    private final double roofHalfWidth;
    private final double roofHalfDepth;
    private final double roofHeight;
    private final double doorHalfWidth;
    private final double doorHeight;
    private final boolean serviceLamp;
    private final boolean hiddenDoor;
    private final String logTexture;
    private final String leavesTexture;

    TardisExteriorVariant(
        int id,
        String displayName,
        String assetName,
        double halfWidth,
        double halfDepth,
        double wallHeight,
        double roofHalfWidth,
        double roofHalfDepth,
        double roofHeight,
        double doorHalfWidth,
        double doorHeight,
        boolean serviceLamp,
        boolean hiddenDoor,
        String logTexture,
        String leavesTexture
    ) {
        this.id = id;
        this.displayName = displayName;
        this.assetName = assetName;
        this.halfWidth = halfWidth;
        this.halfDepth = halfDepth;
        this.wallHeight = wallHeight;
        this.roofHalfWidth = roofHalfWidth;
        this.roofHalfDepth = roofHalfDepth;
        this.roofHeight = roofHeight;
        this.doorHalfWidth = doorHalfWidth;
        this.doorHeight = doorHeight;
        this.serviceLamp = serviceLamp;
        this.hiddenDoor = hiddenDoor;
        this.logTexture = logTexture;
        this.leavesTexture = leavesTexture;
    }

    public int id() { return id; }

    public String displayName() { return displayName; }

    public String assetName() { return assetName; }

    public double halfWidth() { return halfWidth; }

    public double halfDepth() { return halfDepth; }

    public double wallHeight() { return wallHeight; }

    public double roofHalfWidth() { return roofHalfWidth; }

    public double roofHalfDepth() { return roofHalfDepth; }

    public double roofHeight() { return roofHeight; }

    public double doorHalfWidth() { return doorHalfWidth; }

    public double doorHeight() { return doorHeight; }

    public boolean supportsServiceLamp() { return serviceLamp; }

    public boolean hasHiddenDoor() { return hiddenDoor; }

    /**
     * True for every constant except `POLICE_BOX`, so any new non-tree shape would be counted as a
     * tree.
     */
    public boolean isTree() { return this != POLICE_BOX; }

    public String logTexture() { return logTexture; }

    /**
     * Derives the log's end-face texture by swapping the suffix, e.g. "oak_log" becomes
     * "oak_log_top". Null, or a name not ending in "_log", comes back unchanged.
     */
    public String logTopTexture() {
        if (logTexture == null || !logTexture.endsWith("_log")) {
            return logTexture;
        }
        return logTexture.substring(0, logTexture.length() - "_log".length()) + "_log_top";
    }

    public String leavesTexture() { return leavesTexture; }

    public static TardisExteriorVariant[] manualVariants() {
        // A copy is returned so callers cannot reorder the shared array that the index lookups
        // rely on.
        return MANUAL_VARIANTS.clone();
    }

    public static int manualIndexOf(TardisExteriorVariant variant) {
        for (int i = 0; i < MANUAL_VARIANTS.length; i++) {
            if (MANUAL_VARIANTS[i] == variant) {
                return i;
            }
        }
        // An unknown or null variant gives 0, which `byManualIndex` maps back to `POLICE_BOX`.
        return 0;
    }

    public static TardisExteriorVariant byManualIndex(int index) {
        if (index < 0 || index >= MANUAL_VARIANTS.length) {
            return POLICE_BOX;
        }
        return MANUAL_VARIANTS[index];
    }

    /**
     * Unknown ids, such as ones read from old saved data, fall back to `POLICE_BOX` rather than
     * failing.
     */
    public static TardisExteriorVariant byId(int id) {
        for (TardisExteriorVariant value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return POLICE_BOX;
    }

    public static TardisExteriorVariant chooseAutomatic(ServerLevel level, BlockPos pos) {
        // Nether and End always get the police box, whatever their biome.
        if (level.dimension().equals(Level.NETHER) || level.dimension().equals(Level.END)) {
            return POLICE_BOX;
        }

        // A biome with no registry key yields "", which contains no needle and so ends at
        // `POLICE_BOX`.
        String biome = level.getBiome(pos)
            .unwrapKey()
            .map(key -> key.identifier().getPath().toLowerCase())
            .orElse("");

        // Order matters because matching is by substring. "mangrove_swamp" contains "grove" and
        // "swamp" but is caught by the mangrove test first. "birch_forest" and "dark_forest" are
        // settled before the generic "forest" test.
        if (containsAny(biome, "pale_garden", "pale_oak")) {
            return TREE_PALE_OAK;
        }
        if (containsAny(biome, "cherry")) {
            return TREE_CHERRY;
        }
        if (containsAny(biome, "mangrove")) {
            return TREE_MANGROVE;
        }
        if (containsAny(biome, "dark_forest", "dark_oak")) {
            return TREE_DARK_OAK;
        }
        if (containsAny(biome, "birch")) {
            return TREE_BIRCH;
        }
        if (containsAny(biome, "jungle", "bamboo")) {
            return TREE_JUNGLE;
        }
        if (containsAny(biome, "savanna")) {
            return TREE_ACACIA;
        }
        if (containsAny(biome, "taiga", "old_growth_pine", "old_growth_spruce", "grove")) {
            return TREE_SPRUCE;
        }
        // Broad catch-all for oak, e.g. "snowy_plains" matches "plains".
        if (containsAny(biome, "forest", "wooded", "swamp", "plains", "meadow", "flower_forest")) {
            return TREE_OAK;
        }

        return POLICE_BOX;
    }

    /**
     * Plain substring test, case-sensitive. The caller lowercases the biome path first.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
