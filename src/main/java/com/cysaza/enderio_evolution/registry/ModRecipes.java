/*
 * Registers the serializer for machine upgrade recipes under the name "machine_upgrade". Recipes
 * of that type are decoded through a new MachineUpgradeRecipe.Serializer.
 */
package com.cysaza.enderio_evolution.registry;

import com.cysaza.enderio_evolution.common.recipe.MachineUpgradeRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "enderio_evolution");

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MachineUpgradeRecipe>> MACHINE_UPGRADE_SERIALIZER =
            SERIALIZERS.register("machine_upgrade", MachineUpgradeRecipe.Serializer::new);

    /**
     * The serializer reaches the game's recipe serializer registry only after this is called with
     * the mod event bus.
     */
    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }
}
