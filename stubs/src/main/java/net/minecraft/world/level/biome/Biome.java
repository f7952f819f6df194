// Stand-in for Minecraft's Biome (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.biome;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** A biome; one instance per key. Only the foliage colour is kept. */
public final class Biome {
    // Vanilla's default foliage colour, used where a biome has no explicit one (the colour map is not loaded).
    private static final int DEFAULT_FOLIAGE = 0x48B518;
    // Biomes whose vanilla definition sets an explicit foliage colour.
    private static final Map<String, Integer> EXPLICIT_FOLIAGE = Map.of(
            "minecraft:swamp", 0x6A7039,
            "minecraft:mangrove_swamp", 0x8DB127,
            "minecraft:cherry_grove", 0xB6DB61,
            "minecraft:pale_garden", 0x878D76);
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new ConcurrentHashMap<>();

    private final int foliageColor;

    private Biome(int foliageColor) {
        this.foliageColor = foliageColor;
    }

    /** S: the holder of the biome with this key. */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return HOLDERS.computeIfAbsent(key, k ->
                Holder.direct(k, new Biome(EXPLICIT_FOLIAGE.getOrDefault(k.identifier().toString(), DEFAULT_FOLIAGE))));
    }

    public int getFoliageColor() { return foliageColor; }
}
