/*
 * Creates a resource key in the tardis namespace for each block and registers every block from
 * static field initialisers, so registration runs when this class is first initialised. register()
 * only logs, but calling it is what forces that initialisation. Most blocks also get a BlockItem
 * under the same identifier. Three are registered without an item: navigation_panel_hitbox,
 * tardis_shell and interior_door_barrier.
 */
package fr.lorrelin.tardis.block;

import fr.lorrelin.tardis.TardisMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ModBlocks {
    /**
     * Keys must stay declared above the block fields that use them, because static initialisers
     * run from top to bottom.
     */
    public static final ResourceKey<Block> DEMAT_LEVER_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("demat_lever"));
    public static final ResourceKey<Block> X_PANEL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("x_panel"));
    public static final ResourceKey<Block> Y_PANEL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("y_panel"));
    public static final ResourceKey<Block> Z_PANEL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("z_panel"));
    public static final ResourceKey<Block> DIMENSION_PANEL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("dimension_panel"));
    public static final ResourceKey<Block> NAVIGATION_PANEL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("navigation_panel"));
    public static final ResourceKey<Block> NAVIGATION_PANEL_HITBOX_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("navigation_panel_hitbox"));
    public static final ResourceKey<Block> TARDIS_SHELL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("tardis_shell"));
    public static final ResourceKey<Block> LAMP_CONTROL_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("lamp_control"));
    public static final ResourceKey<Block> FAST_RETURN_BUTTON_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("fast_return_button"));
    public static final ResourceKey<Block> HANDBRAKE_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("handbrake"));
    public static final ResourceKey<Block> TARDIS_CONSOLE_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("tardis_console"));
    public static final ResourceKey<Block> INTERIOR_DOOR_BARRIER_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("interior_door_barrier"));
    public static final ResourceKey<Block> DEEPSLATE_BRICK_WALL_SLAB_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("deepslate_brick_wall_slab"));
    public static final ResourceKey<Block> DEEPSLATE_TILE_WALL_SLAB_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("deepslate_tile_wall_slab"));
    public static final ResourceKey<Block> POLISHED_DEEPSLATE_WALL_SLAB_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("polished_deepslate_wall_slab"));
    public static final ResourceKey<Block> TUFF_BRICK_WALL_SLAB_KEY = ResourceKey.create(Registries.BLOCK, TardisMod.id("tuff_brick_wall_slab"));

    /**
     * Each initialiser registers its block as the class loads. The same key is passed both to the
     * block's constructor and to the register helper.
     */
    public static final Block DEMAT_LEVER = registerBlock(DEMAT_LEVER_KEY, new DematLeverBlock(DEMAT_LEVER_KEY));
    /**
     * The three coordinate panels share one class and differ only by the AxisId passed in.
     */
    public static final Block X_PANEL = registerBlock(X_PANEL_KEY, new CoordinatePanelBlock(X_PANEL_KEY, CoordinatePanelBlock.AxisId.X));
    public static final Block Y_PANEL = registerBlock(Y_PANEL_KEY, new CoordinatePanelBlock(Y_PANEL_KEY, CoordinatePanelBlock.AxisId.Y));
    public static final Block Z_PANEL = registerBlock(Z_PANEL_KEY, new CoordinatePanelBlock(Z_PANEL_KEY, CoordinatePanelBlock.AxisId.Z));
    public static final Block DIMENSION_PANEL = registerBlock(DIMENSION_PANEL_KEY, new DimensionPanelBlock(DIMENSION_PANEL_KEY));
    public static final Block NAVIGATION_PANEL = registerBlock(NAVIGATION_PANEL_KEY, new NavigationPanelBlock(NAVIGATION_PANEL_KEY));
    /**
     * Registered without a BlockItem, so this registration adds no item for it.
     */
    public static final Block NAVIGATION_PANEL_HITBOX = registerBlockOnly(NAVIGATION_PANEL_HITBOX_KEY, new NavigationPanelHitboxBlock(NAVIGATION_PANEL_HITBOX_KEY));
    public static final Block TARDIS_SHELL = registerBlockOnly(TARDIS_SHELL_KEY, new TardisShellBlock(TARDIS_SHELL_KEY));
    public static final Block LAMP_CONTROL = registerBlock(LAMP_CONTROL_KEY, new LampControlBlock(LAMP_CONTROL_KEY));
    public static final Block FAST_RETURN_BUTTON = registerBlock(FAST_RETURN_BUTTON_KEY, new FastReturnButtonBlock(FAST_RETURN_BUTTON_KEY));
    public static final Block HANDBRAKE = registerBlock(HANDBRAKE_KEY, new HandbrakeBlock(HANDBRAKE_KEY));
    public static final Block TARDIS_CONSOLE = registerBlock(TARDIS_CONSOLE_KEY, new TardisConsoleBlock(TARDIS_CONSOLE_KEY));
    public static final Block INTERIOR_DOOR_BARRIER = registerBlockOnly(INTERIOR_DOOR_BARRIER_KEY, new InteriorDoorBarrierBlock(INTERIOR_DOOR_BARRIER_KEY));
    public static final Block DEEPSLATE_BRICK_WALL_SLAB = registerBlock(DEEPSLATE_BRICK_WALL_SLAB_KEY, new WallSlabBlock(DEEPSLATE_BRICK_WALL_SLAB_KEY));
    public static final Block DEEPSLATE_TILE_WALL_SLAB = registerBlock(DEEPSLATE_TILE_WALL_SLAB_KEY, new WallSlabBlock(DEEPSLATE_TILE_WALL_SLAB_KEY));
    public static final Block POLISHED_DEEPSLATE_WALL_SLAB = registerBlock(POLISHED_DEEPSLATE_WALL_SLAB_KEY, new WallSlabBlock(POLISHED_DEEPSLATE_WALL_SLAB_KEY));
    public static final Block TUFF_BRICK_WALL_SLAB = registerBlock(TUFF_BRICK_WALL_SLAB_KEY, new WallSlabBlock(TUFF_BRICK_WALL_SLAB_KEY));

    /**
     * Registers the block first, then a BlockItem under the same identifier in the item registry.
     * For example, X_PANEL_KEY gives tardis:x_panel in both registries. It returns the instance
     * that the block registry returned.
     */
    private static Block registerBlock(ResourceKey<Block> key, Block block) {
        Identifier id = key.identifier();
        Block registered = Registry.register(BuiltInRegistries.BLOCK, id, block);
        // The item needs its own key in the item registry, built from the block's identifier, for
        // setId on its properties.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
        // The item wraps the registered block instance, not the argument, so both registries refer
        // to the same object.
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(registered, new Item.Properties().setId(itemKey)));
        return registered;
    }

    /**
     * Adds the block to the block registry only; no BlockItem is created.
     */
    private static Block registerBlockOnly(ResourceKey<Block> key, Block block) { return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), block); }

    /**
     * Calling this triggers class initialisation and therefore all the registrations above, so it
     * has to run during mod initialisation, as onInitialize does.
     */
    public static void register() { TardisMod.LOGGER.info("Registering TARDIS blocks"); }
    /**
     * Private constructor: the class only holds static members and is never instantiated.
     */
    private ModBlocks() {}
}
