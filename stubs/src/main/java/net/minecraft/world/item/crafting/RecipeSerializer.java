// Stand-in for Minecraft's RecipeSerializer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A recipe format; the vanilla ones are registered as minecraft:*. No recipe is read here. */
public class RecipeSerializer<T> {
    public static final RecipeSerializer<?> SHAPED_RECIPE = register("crafting_shaped");
    public static final RecipeSerializer<?> SHAPELESS_RECIPE = register("crafting_shapeless");
    public static final RecipeSerializer<?> SMELTING_RECIPE = register("smelting");
    public static final RecipeSerializer<?> BLASTING_RECIPE = register("blasting");
    public static final RecipeSerializer<?> SMOKING_RECIPE = register("smoking");
    public static final RecipeSerializer<?> CAMPFIRE_COOKING_RECIPE = register("campfire_cooking");
    public static final RecipeSerializer<?> STONECUTTER = register("stonecutting");
    public static final RecipeSerializer<?> SMITHING_TRANSFORM = register("smithing_transform");

    private static RecipeSerializer<?> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace(name), new RecipeSerializer<Object>());
    }

    @Override public String toString() {
        return String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(this));
    }
}
