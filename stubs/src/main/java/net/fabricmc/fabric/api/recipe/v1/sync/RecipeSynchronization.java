// Stand-in for Fabric API's RecipeSynchronization (Fabric is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.fabricmc.fabric.api.recipe.v1.sync;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** The recipe serializers whose recipes are sent to clients. */
public final class RecipeSynchronization {
    private static final Set<RecipeSerializer<?>> SYNCHRONIZED = new LinkedHashSet<>();

    private RecipeSynchronization() {
    }

    public static void synchronizeRecipeSerializer(RecipeSerializer<?> serializer) {
        if (!SYNCHRONIZED.add(serializer)) {
            throw new IllegalArgumentException("Recipe serializer " + BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer) + " is already synchronized");
        }
    }

    public static Set<RecipeSerializer<?>> synchronizedSerializers() {
        return Collections.unmodifiableSet(SYNCHRONIZED);
    }
}
