/*
 * Tests the machine upgrade crafting recipe, which wraps a shaped recipe and carries machine
 * contents from the ingredients into the result. Machine items are made by placing a sag mill,
 * filling its slots and energy, collecting its block entity's components, breaking it, and copying
 * the container and energy components onto a fresh item. craft() looks the recipe up through the
 * server's recipe manager for a 3 by 2 grid, so the recipe must be added there first, while the
 * second test calls assemble directly. The checks cover where cards land in a new slot layout,
 * summed and capped energy, ingredients that are not machines, and how slot contents and
 * saved-inventory data swap when the capacitor slot moves.
 */
package com.cysaza.enderio_evolution.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.recipe.MachineUpgradeRecipe;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MaterialDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;
import com.cysaza.enderio_evolution.util.item.VatDef;
import com.enderio.enderio.init.EIODataComponents;

import example.EvolutionExample;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MachineUpgradeRecipeTest {
    /**
     * JUnit makes a new instance for each test by default, so each test starts its own world.
     */
    private final EvolutionExample.World world = EvolutionExample.startWorld();

    private Item item(SagMillDef tier) {
        return EnderIOEvolution.SAG_MILL_ITEMS.get(tier).get();
    }

    /**
     * Puts stone at pos.below() and has the player use the held stack on its top face; placing a
     * machine item carries its components into the new block entity, as the first test reads back
     * from the placed mill.
     */
    private SagMillBlockEntity place(ItemStack machine, BlockPos pos) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(machine);
        world.use(pos.below(), Direction.UP);
        return (SagMillBlockEntity) world.level().getBlockEntity(pos);
    }

    /** The item of a machine that held these, with the components its block entity gives it. */
    private ItemStack machineItem(SagMillDef tier, int energy, ItemStack capacitor, ItemStack batch, ItemStack stack) {
        // Built at (8, 1, 8), away from (0, 1, 0) where the upgraded mill goes; the block is
        // broken again below, so the next call can place there.
        SagMillBlockEntity mill = place(new ItemStack(item(tier)), new BlockPos(8, 1, 8));
        mill.getInventory().setStack(SagMillBlockEntity.CAPACITOR, capacitor);
        mill.getInventory().setStack(SagMillBlockEntity.BATCH_UPG, batch);
        mill.getInventory().setStack(SagMillBlockEntity.STACK_UPG, stack);
        // Ten iron ore in the first lane's input, to check that lane slots keep their place across
        // tiers.
        mill.getInventory().setStack(mill.INPUT_SLOTS[0], new ItemStack(Items.IRON_ORE, 10));
        mill.getEnergyStorage().setEnergyStored(energy);
        // The components the block entity gives its item, read before the block is destroyed.
        DataComponentMap kept = mill.collectComponents();
        // false drops nothing, so only the copied components carry the machine's state.
        world.level().destroyBlock(new BlockPos(8, 1, 8), false);
        ItemStack machine = new ItemStack(item(tier));
        machine.set(DataComponents.CONTAINER, kept.get(DataComponents.CONTAINER));
        machine.set(EIODataComponents.ENERGY, kept.get(EIODataComponents.ENERGY));
        return machine;
    }

    /** What the crafting grid's result slot shows for two rows of three. */
    private ItemStack craft(ItemStack... grid) {
        // Width 3, height 2: the six stacks fill rows left to right, grid[0..2] then grid[3..5],
        // matching "IMI" twice.
        CraftingInput input = CraftingInput.of(3, 2, List.of(grid));
        // orElseThrow fails the test when no crafting recipe matches the grid.
        return world.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, world.level())
                .orElseThrow().value().assemble(input, world.level().registryAccess());
    }

    @Test
    void upgradeKeepsTheFirstMachinesCardsInTheNewLayoutAndSumsTheEnergy() {
        // Basic mills (2 lanes: capacitor, batch, stack at 11, 12, 13), or chests in their place, and
        // vivid ingots give a vivid mill (3 lanes: 16, 17, 18).
        Item ingot = EnderIOEvolution.MATERIAL_ITEMS.get(MaterialDef.VIVID_ALLOY_INGOT).get();
        MachineUpgradeRecipe recipe = new MachineUpgradeRecipe(new ShapedRecipe("", CraftingBookCategory.MISC,
                ShapedRecipePattern.of(Map.of('M', Ingredient.of(item(SagMillDef.CONSTRUCTION_ALLOY), Items.CHEST), 'I', Ingredient.of(ingot)), "IMI", "IMI"),
                new ItemStack(item(SagMillDef.VIVID_ALLOY)), true));
        // The wrapper reports the serializer registered as enderio_evolution:machine_upgrade.
        assertEquals(BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse("enderio_evolution:machine_upgrade")), recipe.getSerializer());
        // Adding it to the recipe manager lets craft() find it.
        world.server().getRecipeManager().add(Identifier.parse("enderio_evolution:vivid_alloy_sag_mill"), recipe);
        ItemStack capacitor = new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get());
        ItemStack batch = new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_BATCH).get(), 2);
        ItemStack stack = new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_STACK).get(), 3);
        // The first mill holds the capacitor, two batch cards and three stack cards with 3000
        // energy; the second only a capacitor copy and 4000 energy.
        ItemStack first = machineItem(SagMillDef.CONSTRUCTION_ALLOY, 3_000, capacitor, batch, stack);
        ItemStack second = machineItem(SagMillDef.CONSTRUCTION_ALLOY, 4_000, capacitor.copy(), ItemStack.EMPTY, ItemStack.EMPTY);

        // Grid order puts first in the top M and second in the bottom M.
        ItemStack upgraded = craft(new ItemStack(ingot), first, new ItemStack(ingot), new ItemStack(ingot), second, new ItemStack(ingot));
        SagMillBlockEntity mill = place(upgraded, new BlockPos(0, 1, 0));
        assertEquals(SagMillDef.VIVID_ALLOY, mill.tier);
        // The cards come from first, although second also held a capacitor.
        assertTrue(ItemStack.matches(capacitor, mill.getInventory().getStack(SagMillBlockEntity.CAPACITOR)));
        assertTrue(ItemStack.matches(batch, mill.getInventory().getStack(SagMillBlockEntity.BATCH_UPG)));
        assertTrue(ItemStack.matches(stack, mill.getInventory().getStack(SagMillBlockEntity.STACK_UPG)));
        // Both mills held 10 ore in this slot, and the result has 10, not 20.
        assertEquals(10, mill.getInventory().getStack(mill.INPUT_SLOTS[0]).getCount(), "lane slots keep their place");
        assertEquals(1, mill.getExtraBatches(), "the batch cards count there: 2 x 0.5");
        // 3000 + 4000 = 7000: energy from both machines is summed.
        assertEquals(7_000, mill.getEnergyStorage().getAmountAsInt());

        // Two nearly full machines add up past the int range and are held at its top.
        first.set(EIODataComponents.ENERGY, 2_000_000_000);
        second.set(EIODataComponents.ENERGY, 2_000_000_000);
        // 2,000,000,000 + 2,000,000,000 = 4,000,000,000, past 2,147,483,647, so the result carries
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, craft(new ItemStack(ingot), first, new ItemStack(ingot), new ItemStack(ingot), second, new ItemStack(ingot)).get(EIODataComponents.ENERGY));

        // A chest is a block item, but of no machine mod: the result is the plain vivid mill.
        ItemStack plain = craft(new ItemStack(ingot), new ItemStack(Items.CHEST), new ItemStack(ingot), new ItemStack(ingot), new ItemStack(Items.CHEST), new ItemStack(ingot));
        assertEquals(item(SagMillDef.VIVID_ALLOY), plain.getItem());
        // Chests carry no container or energy component into the result.
        assertFalse(plain.has(DataComponents.CONTAINER));
        assertFalse(plain.has(EIODataComponents.ENERGY));
    }

    /**
     * The recipe is only used through assemble, so it is never added to the recipe manager; its
     * one-slot pattern takes a basic vat.
     */
    @Test
    void anItemWhereTheNewLayoutPutsTheCapacitorTakesTheCapacitorsOldPlace() {
        // A vat (inputs 0 and 1, capacitor 2) made into a spawner (capacitor 0, output 2).
        MachineUpgradeRecipe recipe = new MachineUpgradeRecipe(new ShapedRecipe("", CraftingBookCategory.MISC,
                ShapedRecipePattern.of(Map.of('V', Ingredient.of(EnderIOEvolution.VAT_ITEMS.get(VatDef.BASIC).get())), "V"),
                new ItemStack(ModMachines.SPAWNER_ITEMS.get(SpawnerDef.BASIC).get()), true));
        ItemStack capacitor = new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get());
        ItemStack vat = new ItemStack(EnderIOEvolution.VAT_ITEMS.get(VatDef.BASIC).get());
        // Vat contents: 5 sugar in slot 0, slot 1 empty, the capacitor in slot 2.
        vat.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.SUGAR, 5), ItemStack.EMPTY, capacitor)));
        // Saved-inventory custom data mirrors those slots, one entry a compound and one a plain
        // string, so both kinds of entry are checked to move by key.
        CompoundTag sugar = new CompoundTag();
        sugar.putString("id", "sugar");
        CompoundTag saved = new CompoundTag();
        saved.put("Slot_0", sugar);
        saved.putString("Slot_2", "capacitor");
        CompoundTag custom = new CompoundTag();
        custom.put("EvolutionSavedInventory", saved);
        vat.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));

        // A 1 by 1 input holding the vat; assemble builds the spawner with remapped components.
        ItemStack spawner = recipe.assemble(CraftingInput.of(1, 1, List.of(vat)), world.level().registryAccess());
        // Four empty slots to copy the container into, enough to read slots 0 and 2.
        NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
        spawner.get(DataComponents.CONTAINER).copyInto(items);
        // The capacitor went from 2 to the spawner's capacitor slot 0, and the sugar that sat at 0
        // took the capacitor's old slot 2.
        assertTrue(ItemStack.matches(capacitor, items.get(0)));
        assertTrue(ItemStack.matches(new ItemStack(Items.SUGAR, 5), items.get(2)));
        CompoundTag remapped = spawner.get(DataComponents.CUSTOM_DATA).copyTag().getCompoundOrEmpty("EvolutionSavedInventory");
        // Custom data entries are swapped the same way: Slot_2's string is now under Slot_0 and
        // Slot_0's compound under Slot_2.
        assertEquals("capacitor", remapped.getStringOr("Slot_0", ""));
        assertEquals("sugar", remapped.getCompoundOrEmpty("Slot_2").getStringOr("id", ""));
    }
}
