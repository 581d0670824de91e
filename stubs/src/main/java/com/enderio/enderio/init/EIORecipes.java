// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import com.enderio.enderio.content.machines.slicer.SlicingRecipe;
import com.enderio.enderio.content.machines.soul_binder.SoulBindingRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.function.Supplier;

/** EnderIO's recipe kinds, each under its registered type. */
public final class EIORecipes {
    private EIORecipes() {
    }

    public static final Entry<SlicingRecipe> SLICING = register("slicing");
    public static final Entry<SoulBindingRecipe> SOUL_BINDING = register("soul_binding");

    /** A recipe kind: its type. */
    public record Entry<R extends Recipe<?>>(Supplier<RecipeType<R>> type) {
    }

    private static <R extends Recipe<?>> Entry<R> register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("enderio", name);
        RecipeType<R> type = RecipeType.simple(id);
        BuiltInRegistries.RECIPE_TYPE.register(id, type);
        return new Entry<>(() -> type);
    }
}
