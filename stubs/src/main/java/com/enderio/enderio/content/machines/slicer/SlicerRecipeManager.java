// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.slicer;

import com.enderio.enderio.init.EIORecipes;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Which items the slicer's input slots take, from the running server's slicing recipes. */
public final class SlicerRecipeManager {
    private SlicerRecipeManager() {
    }

    /** Whether some slicing recipe has an ingredient for the stack in that input slot (0-5). */
    public static boolean isSlicerValid(ItemStack stack, int slot) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return false;
        }
        for (RecipeHolder<SlicingRecipe> holder : server.getRecipeManager().getAllRecipesFor(EIORecipes.SLICING.type().get())) {
            var inputs = holder.value().inputs();
            if (slot >= 0 && slot < inputs.size() && inputs.get(slot).filter(ingredient -> ingredient.test(stack)).isPresent()) {
                return true;
            }
        }
        return false;
    }
}
