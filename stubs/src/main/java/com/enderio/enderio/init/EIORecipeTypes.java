// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe;
import com.enderio.enderio.content.machines.vat.FermentingRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.function.Supplier;

public final class EIORecipeTypes {
    private EIORecipeTypes() {
    }

    public static final Supplier<RecipeType<SagMillingRecipe>> SAG_MILLING = register("sag_milling");
    public static final Supplier<RecipeType<AlloySmeltingRecipe>> ALLOY_SMELTING = register("alloy_smelting");
    public static final Supplier<RecipeType<FermentingRecipe>> VAT_FERMENTING = register("vat_fermenting");

    private static <T extends Recipe<?>> Supplier<RecipeType<T>> register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("enderio", name);
        RecipeType<T> type = RecipeType.simple(id);
        BuiltInRegistries.RECIPE_TYPE.register(id, type);
        return () -> type;
    }
}
