// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A furnace recipe: one ingredient into one result, for an amount of cooking time and experience. */
public record SmeltingRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) implements Recipe<SingleRecipeInput> {
    @Override
    public boolean matches(SingleRecipeInput recipeInput, Level level) {
        return input.test(recipeInput.item());
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }
}
