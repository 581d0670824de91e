// Stand-in for EnderIO, not its code.
package com.enderio.enderio.compat.jei_machines_to_merge.category;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.RecipeHolder;

/** EnderIO's JEI category type for these recipes. */
public final class VATCategory {
    private VATCategory() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<?>> TYPE = RecipeType.create("enderio", "vat_fermenting", (Class) RecipeHolder.class);
}
