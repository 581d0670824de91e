// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.vat;

import com.enderio.enderio.init.EIORecipeTypes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import java.util.Map;

/**
 * An amount of input fluid fermented with one reagent from each of two item tags into an output
 * fluid; each reagent's own modifier for its tag scales the output. A match asks for the fluid's
 * kind, not its amount: the machine counts how many batches the amount allows.
 */
public record FermentingRecipe(FluidAmount input, TagKey<Item> firstReagent, TagKey<Item> secondReagent, FluidAmount output, int ticks) implements Recipe<FermentingRecipe.Input> {
    /** The reagent data map: an item's output modifier for each reagent tag it counts for. */
    public static final DataMapType<Item, Map<String, Double>> REAGENT_DATA = DataMapType.create(
            Identifier.fromNamespaceAndPath("enderio", "vat_reagent"), Registries.ITEM, null);

    @Override
    public boolean matches(Input recipeInput, Level level) {
        return recipeInput.fluid().is(input.fluid())
                && recipeInput.left().is(firstReagent) && recipeInput.right().is(secondReagent);
    }

    /** The item's modifier for the tag, from the reagent data map; 1 when it has none. */
    public static double getModifier(ItemStack stack, TagKey<Item> reagent) {
        if (stack.isEmpty()) {
            return 1.0;
        }
        Map<String, Double> modifiers = BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).getData(REAGENT_DATA);
        return modifiers == null ? 1.0 : modifiers.getOrDefault(reagent.location().toString(), 1.0);
    }

    @Override
    public RecipeType<FermentingRecipe> getType() {
        return EIORecipeTypes.VAT_FERMENTING.get();
    }

    /** A fluid and an amount of it, in millibuckets. */
    public record FluidAmount(Fluid fluid, int amount) {
        public FluidStack create() {
            return new FluidStack(fluid, amount);
        }
    }

    public record Input(ItemStack left, ItemStack right, FluidStack fluid) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return index == 0 ? left : index == 1 ? right : ItemStack.EMPTY;
        }

        @Override
        public int size() {
            return 2;
        }
    }
}
