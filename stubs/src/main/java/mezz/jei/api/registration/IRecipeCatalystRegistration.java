// Stand-in for JEI, not its code.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.ItemStack;

/** Where a plug-in names the items that make the recipes of a type. */
public interface IRecipeCatalystRegistration {
    void addCraftingStation(RecipeType<?> recipeType, ItemStack... stations);
}
