// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.alloy;

import com.enderio.enderio.init.EIORecipeTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three sized ingredients into one result, for an amount of energy. Smelting recipes are
 * the game's furnace recipes as the alloy smelter sees them.
 */
public record AlloySmeltingRecipe(List<SizedIngredient> inputs, ItemStackTemplate output, int energy, float experience, boolean isSmelting) implements Recipe<AlloySmeltingRecipe.Input> {
    /**
     * Each ingredient must be met by its own input slot, with at least its count for each batch,
     * and no other slot may hold anything.
     */
    @Override
    public boolean matches(Input input, Level level) {
        return assign(inputs, input.items(), input.batches());
    }

    /** The alloy smelter's view of a furnace recipe: one of the input, 10 RF per cooking tick. */
    public static RecipeHolder<AlloySmeltingRecipe> fromSmelting(RecipeHolder<SmeltingRecipe> smelting) {
        SmeltingRecipe recipe = smelting.value();
        Identifier id = smelting.id().location();
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("enderio", "smelting/" + id.getNamespace() + "/" + id.getPath())),
                new AlloySmeltingRecipe(List.of(new SizedIngredient(recipe.input(), 1)), recipe.result(), recipe.cookingTime() * 10, recipe.experience(), true));
    }

    static boolean assign(List<SizedIngredient> ingredients, List<ItemStack> items, int batches) {
        return assign(ingredients, 0, new ArrayList<>(items), batches);
    }

    private static boolean assign(List<SizedIngredient> ingredients, int index, List<ItemStack> free, int batches) {
        if (index == ingredients.size()) {
            return free.stream().allMatch(ItemStack::isEmpty);
        }
        SizedIngredient ingredient = ingredients.get(index);
        for (int i = 0; i < free.size(); i++) {
            ItemStack stack = free.get(i);
            if (ingredient.ingredient().test(stack) && stack.getCount() >= ingredient.count() * batches) {
                free.set(i, ItemStack.EMPTY);
                if (assign(ingredients, index + 1, free, batches)) {
                    return true;
                }
                free.set(i, stack);
            }
        }
        return false;
    }

    @Override
    public RecipeType<AlloySmeltingRecipe> getType() {
        return EIORecipeTypes.ALLOY_SMELTING.get();
    }

    /** The three input slots, the smelter's mode and how many batches are asked for. */
    public record Input(AlloySmelterMode mode, List<ItemStack> items, int batches) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }
    }
}
