/*
 * Defines the mod's creative inventory tab and registers it under a fixed resource key. The items
 * shown come from `ModItems` and `ModBlocks`.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.block.ModBlocks;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class ModCreativeTabs {
    public static final ResourceKey<CreativeModeTab> TARDIS_TAB_KEY = ResourceKey.create(
        BuiltInRegistries.CREATIVE_MODE_TAB.key(),
        TardisMod.id("tardis")
    );

    /**
     * Built during class initialisation. The icon is a supplier, so its stack is created only when
     * the tab asks for it.
     */
    public static final CreativeModeTab TARDIS_TAB = FabricCreativeModeTab.builder()
        .icon(() -> new ItemStack(ModItems.TARDIS_EXTERIOR))
        .title(Component.translatable("itemGroup.tardis.main"))
        .displayItems((params, output) -> {
            // Items appear in the tab in exactly this order.
            output.accept(ModItems.TARDIS_EXTERIOR);
            output.accept(ModItems.TARDIS_KEY);
            output.accept(ModItems.STATTENHEIM_REMOTE);
            output.accept(ModItems.INTERIOR_TARDIS_DOOR);
            output.accept(ModItems.TARDIS_LAMP_BULB);
            output.accept(ModItems.TARDIS_HANDBOOK);
            output.accept(ModBlocks.TARDIS_CONSOLE);
            output.accept(ModBlocks.DEEPSLATE_BRICK_WALL_SLAB);
            output.accept(ModBlocks.DEEPSLATE_TILE_WALL_SLAB);
            output.accept(ModBlocks.POLISHED_DEEPSLATE_WALL_SLAB);
            output.accept(ModBlocks.TUFF_BRICK_WALL_SLAB);
        })
        .build();

    private ModCreativeTabs() {
    }

    /**
     * Must be called once at startup. Registering the same key twice is rejected by the registry.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TARDIS_TAB_KEY, TARDIS_TAB);
        TardisMod.LOGGER.info("Registering TARDIS creative tab");
    }
}
