// Stand-in for Minecraft's Blocks (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Vanilla blocks (registered as minecraft:*). */
public final class Blocks {
    /**
     * Only no-collision is set here; the real air block is also replaceable, drops no loot and is
     * marked as air.
     */
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollision());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block LIGHT = register("light", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.8F).noCollision());
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", BlockBehaviour.Properties.of().strength(3.5F, 6.0F));

    private Blocks() {
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(properties.setId(key)));
    }
}
