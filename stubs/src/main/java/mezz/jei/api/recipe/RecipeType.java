// Stand-in for JEI, not its code.
package mezz.jei.api.recipe;

import net.minecraft.resources.Identifier;

/** A JEI recipe category's type: its id and the class of its recipes. */
public record RecipeType<T>(Identifier uid, Class<? extends T> recipeClass) {
    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }
}
