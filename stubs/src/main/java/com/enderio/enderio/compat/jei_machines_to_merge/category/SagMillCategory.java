// Stand-in for EnderIO, not its code.
package com.enderio.enderio.compat.jei_machines_to_merge.category;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.RecipeHolder;

/** EnderIO's JEI category type for these recipes. */
public final class SagMillCategory {
    private SagMillCategory() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<?>> TYPE = RecipeType.create("enderio", "sag_milling", (Class) RecipeHolder.class);
}
