/*
 * Creates and registers three entity types under the mod namespace as static fields, so
 * registration runs when the class is first initialised. Each builder sets the hitbox width and
 * height in blocks, the client tracking range in chunks and the update interval in ticks.
 * register() only logs a message, but calling it is what forces that initialisation.
 */
package fr.lorrelin.tardis.entity;

import fr.lorrelin.tardis.TardisMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    public static final ResourceKey<EntityType<?>> TARDIS_EXTERIOR_KEY = ResourceKey.create(Registries.ENTITY_TYPE, TardisMod.id("tardis_exterior"));
    public static final ResourceKey<EntityType<?>> INTERIOR_TARDIS_DOOR_KEY = ResourceKey.create(Registries.ENTITY_TYPE, TardisMod.id("interior_tardis_door"));
    public static final ResourceKey<EntityType<?>> TARDIS_CONSOLE_VISUAL_KEY = ResourceKey.create(Registries.ENTITY_TYPE, TardisMod.id("tardis_console_visual"));

    /**
     * Tracked farther and updated every tick, while the other two types update every 2 ticks
     * within 10 chunks.
     */
    public static final EntityType<TardisExteriorEntity> TARDIS_EXTERIOR = register(
            TARDIS_EXTERIOR_KEY,
            EntityType.Builder.of(TardisExteriorEntity::new, MobCategory.MISC)
                    .sized(1.85F, 3.56F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
    );
    public static final EntityType<InteriorTardisDoorEntity> INTERIOR_TARDIS_DOOR = register(
            INTERIOR_TARDIS_DOOR_KEY,
            EntityType.Builder.of(InteriorTardisDoorEntity::new, MobCategory.MISC)
                    .sized(1.95F, 3.1F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
    );
    public static final EntityType<TardisConsoleEntity> TARDIS_CONSOLE_VISUAL = register(
            TARDIS_CONSOLE_VISUAL_KEY,
            EntityType.Builder.of(TardisConsoleEntity::new, MobCategory.MISC)
                    .sized(3.1F, 2.85F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
    );

    private ModEntities() {
    }

    /**
     * Builds the type from the same key it is registered under and returns the registered instance
     * for the field.
     */
    private static <T extends Entity> EntityType<T> register(ResourceKey<EntityType<?>> key, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    public static void register() {
        TardisMod.LOGGER.info("Registering TARDIS entities");
    }
}
