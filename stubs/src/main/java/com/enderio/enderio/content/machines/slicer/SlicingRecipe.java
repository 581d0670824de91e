// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.slicer;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.enderio.init.EIORecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import java.util.List;
import java.util.Optional;

/**
 * Six shaped input slots, each with an ingredient or none, sliced into one result for an amount
 * of energy per craft. A match needs each ingredient met by its own slot and each slot without one
 * empty; counts do not matter, the machine takes one of each per craft.
 */
public record SlicingRecipe(ItemStackTemplate output, List<Optional<Ingredient>> inputs, int energy) implements Recipe<SlicingRecipe.Input> {
    @Override
    public boolean matches(Input input, Level level) {
        for (int i = 0; i < inputs.size(); i++) {
            ItemStack stack = i < input.size() ? input.getItem(i) : ItemStack.EMPTY;
            if (inputs.get(i).map(ingredient -> !ingredient.test(stack)).orElse(!stack.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /** What one craft gives. */
    public List<OutputStack> craft(Input input, RegistryAccess registryAccess) {
        return List.of(OutputStack.of(output.create()));
    }

    @Override
    public RecipeType<SlicingRecipe> getType() {
        return EIORecipes.SLICING.type().get();
    }

    /** The six input slots, in order. */
    public record Input(List<ItemStack> inputs) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return inputs.get(index);
        }

        @Override
        public int size() {
            return inputs.size();
        }
    }
}
