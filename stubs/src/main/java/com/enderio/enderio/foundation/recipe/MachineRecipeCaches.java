// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.recipe;

import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe;
import com.enderio.enderio.content.machines.soul_binder.SoulBindingRecipe;
import com.enderio.enderio.content.machines.vat.FermentingRecipe;
import com.enderio.enderio.init.EIORecipeTypes;
import com.enderio.enderio.init.EIORecipes;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Answers whether some recipe of a machine could use the given items, so input slots can refuse
 * the rest. It asks the running server's recipe manager.
 */
public final class MachineRecipeCaches {
    private MachineRecipeCaches() {
    }

    public static final RecipeCache<SagMillingRecipe> SAG_MILLING = new RecipeCache<>(EIORecipeTypes.SAG_MILLING, r -> true,
            (recipe, items) -> items.size() == 1 && recipe.input().test(items.get(0)));

    public static final RecipeCache<AlloySmeltingRecipe> ALLOY_SMELTING_ONLY_ALLOY = new RecipeCache<>(EIORecipeTypes.ALLOY_SMELTING, r -> !r.isSmelting(),
            MachineRecipeCaches::usesAll);

    public static final RecipeCache<AlloySmeltingRecipe> ALLOY_SMELTING_ONLY_SMELTING = new RecipeCache<>(EIORecipeTypes.ALLOY_SMELTING, AlloySmeltingRecipe::isSmelting,
            MachineRecipeCaches::usesAll);

    public static final RecipeCache<FermentingRecipe> FERMENTING = new RecipeCache<>(EIORecipeTypes.VAT_FERMENTING, r -> true,
            (recipe, items) -> items.stream().allMatch(s -> s.is(recipe.firstReagent()) || s.is(recipe.secondReagent())));

    /** The item a soul is bound to; the vial is checked by the machine. */
    public static final RecipeCache<SoulBindingRecipe> SOUL_BINDING = new RecipeCache<>(EIORecipes.SOUL_BINDING.type(), r -> true,
            (recipe, items) -> items.size() == 1 && recipe.input().test(items.get(0)));

    /** Every item has an ingredient of its own in the recipe. */
    private static boolean usesAll(AlloySmeltingRecipe recipe, List<ItemStack> items) {
        List<SizedIngredient> free = new ArrayList<>(recipe.inputs());
        for (ItemStack item : items) {
            if (item.isEmpty()) {
                continue;
            }
            SizedIngredient match = free.stream().filter(i -> i.ingredient().test(item)).findFirst().orElse(null);
            if (match == null) {
                return false;
            }
            free.remove(match);
        }
        return true;
    }

    /** The recipes of one type that pass a filter. */
    public static final class RecipeCache<R extends Recipe<?>> {
        private final Supplier<RecipeType<R>> type;
        private final Predicate<R> filter;
        private final BiPredicate<R, List<ItemStack>> uses;

        RecipeCache(Supplier<RecipeType<R>> type, Predicate<R> filter, BiPredicate<R, List<ItemStack>> uses) {
            this.type = type;
            this.filter = filter;
            this.uses = uses;
        }

        public boolean hasRecipe(List<ItemStack> items) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return false;
            }
            for (RecipeHolder<R> holder : server.getRecipeManager().getAllRecipesFor(type.get())) {
                if (filter.test(holder.value()) && uses.test(holder.value(), items)) {
                    return true;
                }
            }
            return false;
        }
    }
}
