// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.soul_binder;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.api.soul.SoulBoundUtils;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;
import com.enderio.enderio.init.EIORecipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import java.util.List;
import java.util.Optional;

/**
 * Binds the soul in a vial to one input item, for an amount of energy and of experience levels.
 * The recipe asks for the soul of one entity type, or, with none named, for any soul. Crafting
 * gives the output, which takes the soul, and the emptied vial.
 */
public record SoulBindingRecipe(ItemStack output, Ingredient input, int energy, int experience, Optional<Identifier> entityType) implements Recipe<SoulBindingRecipe.Input> {
    @Override
    public boolean matches(Input recipeInput, Level level) {
        ItemStack vial = recipeInput.soulVial();
        if (!vial.is(EIOItems.SOUL_VIAL) || !SoulBoundUtils.isBound(vial) || !input.test(recipeInput.input())) {
            return false;
        }
        return entityType.isEmpty() || entityType.get().equals(vial.get(EIODataComponents.SOUL).entityTypeId());
    }

    /** The output holding the vial's soul, then the empty vial. */
    public List<OutputStack> craft(Input recipeInput, HolderLookup.Provider registries) {
        Soul soul = recipeInput.soulVial().get(EIODataComponents.SOUL);
        ItemStack result = output.copy();
        result.set(EIODataComponents.SOUL, soul);
        return List.of(OutputStack.of(result), OutputStack.of(new ItemStack(EIOItems.SOUL_VIAL.get())));
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(List.of(input));
    }

    @Override
    public RecipeType<SoulBindingRecipe> getType() {
        return EIORecipes.SOUL_BINDING.type().get();
    }

    /** The vial, the item to bind it to, and the experience fluid the machine holds. */
    public record Input(ItemStack soulVial, ItemStack input, FluidStack experience) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return index == 0 ? soulVial : index == 1 ? input : ItemStack.EMPTY;
        }

        @Override
        public int size() {
            return 2;
        }
    }
}
