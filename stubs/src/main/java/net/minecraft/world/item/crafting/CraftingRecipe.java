// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** A recipe of the crafting grid. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    /** The stack crafted from the grid. */
    ItemStack assemble(CraftingInput input, HolderLookup.Provider registries);
}
