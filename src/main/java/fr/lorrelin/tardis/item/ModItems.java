/*
 * Declares and registers the mod's items. Each item has a resource key, and its `setId` must name
 * the same key used in its `Registry.register` call. Registration runs in the static field
 * initialisers. `register` only logs, but calling it loads the class and so triggers those
 * registrations.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.TardisMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ModItems {
    /**
     * Keys are created before the items below, which use them in both `setId` and `register`.
     */
    public static final ResourceKey<Item> TARDIS_EXTERIOR_KEY = ResourceKey.create(Registries.ITEM, TardisMod.id("tardis_exterior"));
    public static final ResourceKey<Item> TARDIS_KEY_KEY = ResourceKey.create(Registries.ITEM, TardisMod.id("tardis_key"));
    public static final ResourceKey<Item> STATTENHEIM_REMOTE_KEY = ResourceKey.create(Registries.ITEM, TardisMod.id("stattenheim_remote"));
    public static final ResourceKey<Item> INTERIOR_TARDIS_DOOR_KEY = ResourceKey.create(Registries.ITEM, TardisMod.id("interior_tardis_door"));
    public static final ResourceKey<Item> TARDIS_LAMP_BULB_KEY = ResourceKey.create(Registries.ITEM, TardisMod.id("tardis_lamp_bulb"));
    public static final ResourceKey<Item> TARDIS_HANDBOOK_KEY = ResourceKey.create(Registries.ITEM, TardisMod.id("tardis_handbook"));

    /**
     * Exterior, key, remote and handbook stack to 1, so each linked item stays a separate stack
     * with its own components. The door and the bulb stack to 16.
     */
    public static final Item TARDIS_EXTERIOR = Registry.register(BuiltInRegistries.ITEM, TARDIS_EXTERIOR_KEY, new TardisExteriorItem(new Item.Properties().stacksTo(1).setId(TARDIS_EXTERIOR_KEY)));
    public static final Item TARDIS_KEY = Registry.register(BuiltInRegistries.ITEM, TARDIS_KEY_KEY, new TardisKeyItem(new Item.Properties().stacksTo(1).setId(TARDIS_KEY_KEY)));
    public static final Item STATTENHEIM_REMOTE = Registry.register(BuiltInRegistries.ITEM, STATTENHEIM_REMOTE_KEY, new StattenheimRemoteItem(new Item.Properties().stacksTo(1).setId(STATTENHEIM_REMOTE_KEY)));
    public static final Item INTERIOR_TARDIS_DOOR = Registry.register(BuiltInRegistries.ITEM, INTERIOR_TARDIS_DOOR_KEY, new InteriorTardisDoorItem(new Item.Properties().stacksTo(16).setId(INTERIOR_TARDIS_DOOR_KEY)));
    /**
     * The lamp bulb has no custom behaviour and is a plain `Item`.
     */
    public static final Item TARDIS_LAMP_BULB = Registry.register(BuiltInRegistries.ITEM, TARDIS_LAMP_BULB_KEY, new Item(new Item.Properties().stacksTo(16).setId(TARDIS_LAMP_BULB_KEY)));
    public static final Item TARDIS_HANDBOOK = Registry.register(BuiltInRegistries.ITEM, TARDIS_HANDBOOK_KEY, new TardisHandbookItem(new Item.Properties().stacksTo(1).setId(TARDIS_HANDBOOK_KEY)));

    private ModItems() {
    }

    /**
     * The log line marks when class loading, and with it registration, has taken place.
     */
    public static void register() {
        TardisMod.LOGGER.info("Registering TARDIS items");
    }
}
