/*
 * Fabric mod entry point: onInitialize loads the server config first, then calls each registration
 * class's register() in a fixed sequence, marks vanilla recipe serializers for synchronization,
 * registers commands and initializes the interior manager. id() builds identifiers in the mod's
 * namespace for the other classes.
 */
package fr.lorrelin.tardis;

import fr.lorrelin.tardis.block.ModBlocks;
import fr.lorrelin.tardis.command.TardisCommands;
import fr.lorrelin.tardis.component.ModComponents;
import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.ModEntities;
import fr.lorrelin.tardis.item.ModCreativeTabs;
import fr.lorrelin.tardis.item.ModItems;
import fr.lorrelin.tardis.network.TardisNetworking;
import fr.lorrelin.tardis.sound.ModSounds;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.recipe.v1.sync.RecipeSynchronization;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TardisMod implements ModInitializer {
    public static final String MOD_ID = "tardis";
    public static final Logger LOGGER = LoggerFactory.getLogger("TARDIS Reimagined");

    /**
     * Example: id("x_panel") yields the identifier tardis:x_panel.
     */
    public static Identifier id(String path) { return Identifier.fromNamespaceAndPath(MOD_ID, path); }

    @Override public void onInitialize() {
        TardisServerConfig.load();
        ModComponents.register();
        ModBlocks.register();
        ModEntities.register();
        ModItems.register();
        ModCreativeTabs.register();
        ModSounds.register();
        TardisNetworking.register();
        synchronizeVanillaCraftingRecipes();
        TardisCommands.register();
        TardisInteriorManager.init();
        LOGGER.info("TARDIS Reimagined v0.1.0-beta.1 initialized");
    }

    private static void synchronizeVanillaCraftingRecipes() {
        // Only vanilla serializers are synchronized; ones already synchronized are skipped.
        for (Map.Entry<ResourceKey<RecipeSerializer<?>>, RecipeSerializer<?>> entry : BuiltInRegistries.RECIPE_SERIALIZER.entrySet()) {
            Identifier id = entry.getKey().identifier();
            // Serializers from other namespaces, including this mod's own, are left untouched.
            if (!"minecraft".equals(id.getNamespace())) continue;
            // Each serializer is tried on its own, so one failure does not stop the rest of the
            // loop.
            try {
                RecipeSynchronization.synchronizeRecipeSerializer(entry.getValue());
            } catch (RuntimeException alreadyRegistered) {
                LOGGER.debug("Recipe serializer {} was already synchronized", id);
            }
        }
    }
}
