// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient with the count a recipe takes of it. */
public record SizedIngredient(Ingredient ingredient, int count) {
    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= count;
    }
}
