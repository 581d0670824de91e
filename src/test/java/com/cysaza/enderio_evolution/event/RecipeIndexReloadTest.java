/*
 * Checks that the sag-milling lookup index, built from the server's recipes on first use, is
 * rebuilt by a resource reload and not by a direct add. The index is a field, so each test starts
 * with one that is not yet built. Lookups go through find, which pairs the item with the identity
 * grinding ball and unwraps the holder so results compare as plain recipes. A reload listener on
 * the global event bus checks that a lookup made during a reload does not pin the old recipes.
 */
package com.cysaza.enderio_evolution.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cysaza.enderio_evolution.common.blockentity.base.RecipeLookupIndex;
import com.enderio.enderio.api.components.GrindingBallData;
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe;
import com.enderio.enderio.init.EIORecipeTypes;

import example.EvolutionExample;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;

import org.junit.jupiter.api.Test;

class RecipeIndexReloadTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    /**
     * Bound to the sag-milling recipe type, so only recipes of that type are indexed.
     */
    private final RecipeLookupIndex<SagMillingRecipe.Input, SagMillingRecipe> index = new RecipeLookupIndex<>(EIORecipeTypes.SAG_MILLING);

    /**
     * Builds a recipe turning one input into one output at chance 1, with the remaining arguments
     * identical for every recipe made here.
     */
    private static SagMillingRecipe grind(Item input, Item output) {
        return new SagMillingRecipe(Ingredient.of(input), List.of(new SagMillingRecipe.OutputItem(new ItemStack(output), 1f)), 1000, SagMillingRecipe.BonusType.NONE);
    }

    private Optional<SagMillingRecipe> find(Item item) {
        return index.find(new SagMillingRecipe.Input(new ItemStack(item), GrindingBallData.IDENTITY), world.level()).map(RecipeHolder::value);
    }

    @Test
    void aRecipeAddedByAReloadIsFoundAndOneItDroppedIsNot() {
        SagMillingRecipe cobble = grind(Items.COBBLESTONE, Items.GRAVEL);
        SagMillingRecipe iron = grind(Items.IRON_ORE, Items.RAW_IRON);
        world.server().getRecipeManager().add(Identifier.parse("test:cobble"), cobble);
        assertEquals(Optional.of(cobble), find(Items.COBBLESTONE));

        // The index was built on that first use: a recipe put in without a reload stays unseen.
        world.server().getRecipeManager().add(Identifier.parse("test:iron"), iron);
        assertEquals(Optional.empty(), find(Items.IRON_ORE));

        // The map passed to the reload becomes the whole recipe set: iron appears, and cobble,
        // which is absent from the map, disappears.
        world.server().reloadResources(Map.of(Identifier.parse("test:iron"), iron));
        assertEquals(Optional.of(iron), find(Items.IRON_ORE));
        assertEquals(Optional.empty(), find(Items.COBBLESTONE));

        // A machine looks a recipe up while the reload's listeners run, before the server has the
        // new recipes: the index still follows the reload.
        Consumer<AddServerReloadListenersEvent> machineTick = event -> event.addListener(Identifier.parse("test:machine_tick"),
                (ResourceManagerReloadListener) manager -> find(Items.IRON_ORE));
        NeoForge.EVENT_BUS.addListener(machineTick);
        try {
            world.server().reloadResources(Map.of(Identifier.parse("test:cobble"), cobble));
        } finally {
            // The bus is static and shared, so the listener is removed in finally, even if the
            // reload throws, to keep it out of later reloads.
            NeoForge.EVENT_BUS.unregister(machineTick);
        }
        // Cobble is found again, so the index did not keep the recipe set it saw in the middle of
        // the reload.
        assertEquals(Optional.of(cobble), find(Items.COBBLESTONE));
    }
}
