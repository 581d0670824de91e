/*
 * Runs alloy smelters of different tiers on a small recipe set that the constructor adds: one iron
 * ingot with two coal makes a vivid alloy ingot, raw iron smelts to an iron ingot, and coal smelts
 * to a stick. place gives each smelter a stellar capacitor and a large energy charge so that power
 * does not hold back the runs. insert feeds items through the block's item capability from the
 * north side. The tests read batch sizes from the sync array's max-progress entry and check the
 * output in slot 3 after ticking.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.AlloySmelterScreen;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MaterialDef;
import com.enderio.enderio.content.machines.alloy.AlloySmelterMode;
import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;

import example.EvolutionExample;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class AlloySmelterTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    private final Item vivid = EnderIOEvolution.MATERIAL_ITEMS.get(MaterialDef.VIVID_ALLOY_INGOT).get();

    /**
     * Each instance has its own world, so the recipes are added to that world's server before any
     * test body runs.
     */
    AlloySmelterTest() {
        world.server().getRecipeManager().add(Identifier.parse("test:vivid"), new AlloySmeltingRecipe(List.of(
                new SizedIngredient(Ingredient.of(Items.IRON_INGOT), 1), new SizedIngredient(Ingredient.of(Items.COAL), 2)),
                new ItemStackTemplate(vivid, 1), 1000, 0f, false));
        world.server().getRecipeManager().add(Identifier.parse("test:raw_iron"), new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStackTemplate(Items.IRON_INGOT, 1), 0.7f, 200));
        world.server().getRecipeManager().add(Identifier.parse("test:coal"), new SmeltingRecipe(Ingredient.of(Items.COAL), new ItemStackTemplate(Items.STICK, 1), 0f, 100));
    }

    private ModAlloySmelterBlockEntity place(AlloySmelterDef tier, BlockPos pos) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.ALLOY_SMELTER_ITEMS.get(tier).get()));
        world.use(pos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        ModAlloySmelterBlockEntity smelter = (ModAlloySmelterBlockEntity) world.level().getBlockEntity(pos);
        smelter.getInventory().setStack(4, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        // The energy only stays once the root transaction commits; closing it without a commit
        // would undo the insert.
        try (Transaction t = Transaction.openRoot()) {
            world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH).insert(1_000_000, t);
            t.commit();
        }
        return smelter;
    }

    private int insert(BlockPos pos, int slot, Item item, int count) {
        try (Transaction t = Transaction.openRoot()) {
            // Returns how many items the slot accepted, which is 0 when it refuses the item.
            int inserted = world.level().getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH).insert(slot, ItemResource.of(item), count, t);
            t.commit();
            return inserted;
        }
    }

    @Test
    void alloysInBatchesOfTheTierMultiplier() {
        BlockPos basic = new BlockPos(0, 1, 0);
        BlockPos stellar = new BlockPos(4, 1, 0);
        for (BlockPos pos : List.of(basic, stellar)) {
            // The basic position gets the construction alloy tier and the other gets the stellar
            // tier, so the batch sizes can be compared.
            ModAlloySmelterBlockEntity smelter = place(pos.equals(basic) ? AlloySmelterDef.CONSTRUCTION_ALLOY : AlloySmelterDef.STELLAR_ALLOY, pos);
            // A newly placed smelter starts in ALL mode.
            assertEquals(AlloySmelterMode.ALL, smelter.getMode());
            insert(pos, 0, Items.IRON_INGOT, 20);
            insert(pos, 2, Items.COAL, 40);
        }
        // After one tick, max progress shows the batch count times the recipe's 1000: 2 batches
        // for construction and 10 for stellar.
        world.tick(1);
        assertEquals(2 * 1000, ((ModAlloySmelterBlockEntity) world.level().getBlockEntity(basic)).syncArray[ModAlloySmelterBlockEntity.SYNC_MAX_PROGRESS]);
        assertEquals(10 * 1000, ((ModAlloySmelterBlockEntity) world.level().getBlockEntity(stellar)).syncArray[ModAlloySmelterBlockEntity.SYNC_MAX_PROGRESS]);
        world.tick(24);
        // 30 RF/t x batches x level 7: 2 batches take 5 ticks, 10 batches take 5 ticks too.
        assertEquals(10, ((ModAlloySmelterBlockEntity) world.level().getBlockEntity(basic)).getInventory().getStack(3).getCount());
        // Twenty-five ticks are five runs of 5 ticks, so construction makes 5 x 2 = 10. Stellar
        // makes 10 per run and, after two runs, has used all 20 iron ingots, so it stops at 20
        // with slot 0 empty.
        ModAlloySmelterBlockEntity big = (ModAlloySmelterBlockEntity) world.level().getBlockEntity(stellar);
        assertEquals(20, big.getInventory().getStack(3).getCount());
        assertTrue(big.getInventory().getStack(0).isEmpty());
        assertEquals(0, insert(basic, 1, Items.STICK, 1), "no recipe uses a stick");
    }

    @Test
    void modesKeepToAlloyingOrSmeltingAndTheWidgetSwitchesThem() {
        BlockPos pos = new BlockPos(0, 1, 0);
        ModAlloySmelterBlockEntity smelter = place(AlloySmelterDef.CONSTRUCTION_ALLOY, pos);
        world.use(pos, Direction.NORTH);
        AlloySmelterScreen screen = (AlloySmelterScreen) world.client().screen;
        // A click at this offset from the screen's corner moves the mode from ALL to ALLOYS.
        screen.mouseClicked(screen.getGuiLeft() + 156, screen.getGuiTop() + 63);
        assertEquals(AlloySmelterMode.ALLOYS, smelter.getMode());
        // In ALLOYS mode, an input slot refuses raw iron, which only a smelting recipe uses.
        assertEquals(0, insert(pos, 0, Items.RAW_IRON, 1), "ALLOYS takes no smelting input");
        insert(pos, 0, Items.IRON_INGOT, 1);
        insert(pos, 1, Items.COAL, 2);
        world.tick(5);
        // One ingot and two coal give a single vivid alloy ingot within these five ticks.
        assertEquals(1, smelter.getInventory().getStack(3).getCount());

        smelter.setMode(AlloySmelterMode.FURNACE);
        insert(pos, 0, Items.IRON_INGOT, 1);
        insert(pos, 1, Items.COAL, 2);
        world.tick(30);
        // Under FURNACE, the same inputs add nothing to slot 3, and the coal is still in slot 1.
        assertEquals(1, smelter.getInventory().getStack(3).getCount(), "FURNACE never alloys");
        assertTrue(smelter.getInventory().getStack(1).is(Items.COAL));
    }

    @Test
    void withoutAnAlloyRecipeEachSlotSmeltsAndTheOutputRoomLimitsTheBatches() {
        // Both smelters are stellar, and only the second gets a stack upgrade in slot 6, so any
        // difference comes from the card.
        ModAlloySmelterBlockEntity plain = place(AlloySmelterDef.STELLAR_ALLOY, new BlockPos(0, 1, 0));
        ModAlloySmelterBlockEntity upgraded = place(AlloySmelterDef.STELLAR_ALLOY, new BlockPos(4, 1, 0));
        upgraded.getInventory().setStack(6, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_STACK).get(), 1));
        for (ModAlloySmelterBlockEntity smelter : List.of(plain, upgraded)) {
            // Raw iron alone in slots 0 and 2 matches no alloy recipe.
            smelter.getInventory().setStack(0, new ItemStack(Items.RAW_IRON, 30));
            smelter.getInventory().setStack(2, new ItemStack(Items.RAW_IRON, 30));
            smelter.getInventory().setStack(3, new ItemStack(Items.IRON_INGOT, 60));
        }
        world.tick(1);
        // 10 x 3 batches could run, but the output holds 64 and already has 60; one stack card
        // adds 4, times 3 for the alloy smelter, which leaves room for 16.
        assertEquals(4 * 2000, plain.syncArray[ModAlloySmelterBlockEntity.SYNC_MAX_PROGRESS]);
        assertEquals(16 * 2000, upgraded.syncArray[ModAlloySmelterBlockEntity.SYNC_MAX_PROGRESS]);
        world.tick(60);
        // The plain smelter fills slot 3 to 64, and its inputs drop by the 4 it smelted: 60 - 4 =
        // 56.
        assertEquals(64, plain.getInventory().getStack(3).getCount());
        assertEquals(56, plain.getInventory().getStack(0).getCount() + plain.getInventory().getStack(2).getCount());
        // The upgraded smelter's empty slot 1 accepts 64 + 12 = 76 of the 100 raw iron offered.
        assertEquals(64 + 4 * 3, insert(upgraded.getBlockPos(), 1, Items.RAW_IRON, 100), "from outside too an input holds three times the card's value more");
    }
}
