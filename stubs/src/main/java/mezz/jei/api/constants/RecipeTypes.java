// Stand-in for JEI, not its code.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.SmeltingRecipe;

public final class RecipeTypes {
    private RecipeTypes() {
    }

    public static final RecipeType<SmeltingRecipe> SMELTING = RecipeType.create("minecraft", "smelting", SmeltingRecipe.class);
}
