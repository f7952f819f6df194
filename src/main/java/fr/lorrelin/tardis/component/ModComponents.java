package fr.lorrelin.tardis.component;

import com.mojang.serialization.Codec;

import fr.lorrelin.tardis.TardisMod;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * Custom persistent/networked data components holding TARDIS link information.
 */
public final class ModComponents {
    /**
     * The linked TARDIS, stored as a UUID string.
     */
    public static final DataComponentType<String> TARDIS_LINK = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            TardisMod.id("tardis_link"),
            DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * Cached owner name of the linked TARDIS.
     */
    public static final DataComponentType<String> LINK_OWNER_NAME = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            TardisMod.id("link_owner_name"),
            DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * The player who created the link, stored as a UUID string.
     */
    public static final DataComponentType<String> LINK_BINDER_UUID = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            TardisMod.id("link_binder_uuid"),
            DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * Holder of static component types only; no instances.
     */
    private ModComponents() {
    }

    /**
     * Forces class initialization during mod initialization.
     */
    public static void register() {
        // Reaching this method runs the static initializers above, which perform the
        // registrations; the log line is its only body. Call it before any item reads or writes
        // these components, or the types will not be in the registry yet.
        TardisMod.LOGGER.info("Registering TARDIS data components");
    }
}
