/*
 * Tests a powered slicer placed in a fresh world. Each test registers two slicing recipes and
 * places the machine as a player would. It then fills the tool and input slots through the item
 * capability, the menu, adjacent chests or direct inventory writes, ticks the world, and checks
 * outputs, tool wear, energy, synced progress, screen drawing and the client's sound. ready gives
 * a machine its capacitor and a million energy for tests that skip the menu.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.ModPoweredSlicerScreen;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSlicerBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.client.SoundHandler;
import com.enderio.enderio.content.machines.slicer.SlicingRecipe;
import com.enderio.enderio.init.EIOSounds;

import example.EvolutionExample;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class SlicerTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    /**
     * The slicer sits here, on stone placed below it.
     */
    private final BlockPos pos = new BlockPos(0, 1, 0);

    SlicerTest() {
        // Iron and coal in slots 0 and 1 slice into two flint; gold in slot 0 with wheat in slot 3 into sugar.
        world.server().getRecipeManager().add(Identifier.parse("test:flint"), new SlicingRecipe(new ItemStackTemplate(Items.FLINT, 2),
                List.of(Optional.of(Ingredient.of(Items.IRON_INGOT)), Optional.of(Ingredient.of(Items.COAL)), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()), 2000));
        // Sugar needs 30000 energy per batch, fifteen times the flint recipe.
        world.server().getRecipeManager().add(Identifier.parse("test:sugar"), new SlicingRecipe(new ItemStackTemplate(Items.SUGAR, 1),
                List.of(Optional.of(Ingredient.of(Items.GOLD_INGOT)), Optional.empty(), Optional.empty(), Optional.of(Ingredient.of(Items.WHEAT)), Optional.empty(), Optional.empty()), 30_000));
    }

    /**
     * Stone goes below, the slicer item is used on its top face, then the hand is emptied so later
     * uses open the menu.
     */
    private ModPoweredSlicerBlockEntity place() {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(ModMachines.POWERED_SLICER_ITEM.get()));
        world.use(pos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        return (ModPoweredSlicerBlockEntity) world.level().getBlockEntity(pos);
    }

    /**
     * Inserts energy through the north face and commits the transaction so the energy stays.
     */
    private void energy(int amount) {
        try (Transaction t = Transaction.openRoot()) {
            world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH).insert(amount, t);
            t.commit();
        }
    }

    /**
     * Writes the stellar capacitor straight into its slot and charges the machine, skipping the
     * menu.
     */
    private ModPoweredSlicerBlockEntity ready() {
        ModPoweredSlicerBlockEntity slicer = place();
        slicer.getInventory().setStack(ModPoweredSlicerBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        energy(1_000_000);
        return slicer;
    }

    /**
     * Puts a chest next to the slicer on the given side and fills its slots in order from 0.
     */
    private ChestBlockEntity chest(Direction side, ItemStack... stacks) {
        world.level().setBlock(pos.relative(side), Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) world.level().getBlockEntity(pos.relative(side));
        for (int i = 0; i < stacks.length; i++) {
            chest.setItem(i, stacks[i]);
        }
        return chest;
    }

    /**
     * Offers one item to a slot through the north-face capability. The result, 0 or 1, tells
     * whether the slot accepts that item.
     */
    private int insert(int slot, Item item) {
        ResourceHandler<ItemResource> handler = world.level().getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH);
        try (Transaction t = Transaction.openRoot()) {
            int inserted = handler.insert(slot, ItemResource.of(item), 1, t);
            t.commit();
            return inserted;
        }
    }

    @Test
    void slicesFromAChestWithAxeAndShearsInBatchesAndPushesTheOutput() {
        // This test uses place rather than ready, so the capacitor can go in through the menu.
        ModPoweredSlicerBlockEntity slicer = place();
        // The capacitor goes in through the menu, as a shift-click from the player's inventory.
        world.player().getInventory().setItem(5, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        world.use(pos, Direction.NORTH);
        ModPoweredSlicerScreen screen = assertInstanceOf(ModPoweredSlicerScreen.class, world.client().screen);
        // The index skips to the player's slots at the end of the menu, then 27 more to hotbar
        // position 5, where setItem put the capacitor.
        world.player().containerMenu.quickMoveStack(world.player(), world.player().containerMenu.slots.size() - 36 + 27 + 5);
        energy(1_000_000);
        // These fill slots 0 to 4 of the west chest.
        ChestBlockEntity in = chest(Direction.WEST, new ItemStack(Items.IRON_INGOT, 4), new ItemStack(Items.COAL, 4),
                new ItemStack(Items.WOODEN_AXE), new ItemStack(Items.IRON_AXE), new ItemStack(Items.SHEARS));
        ChestBlockEntity out = chest(Direction.EAST);
        // The slicer pulls from the west chest and pushes its output into the east one.
        slicer.setIOMode(Direction.WEST, IOMode.PULL);
        slicer.setIOMode(Direction.EAST, IOMode.PUSH);

        // Tick 20 pulls; two batches of 2000 RF draw 2 x 1470 RF/t (30 x level 7 squared), so the arrow is 73% along.
        world.tick(20);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Renders the open screen into a recording graphics object whose drawn list holds each
        // sprite call as text.
        screen.extractRenderState(graphics, 0, 0, 0);
        assertTrue(graphics.drawn.contains("sprite enderio:screen/slice_and_splice/progress at 223,77 size 17x16"), graphics.drawn.toString());
        // The block shows it works from the next tick on: the client hears and sees it.
        world.tick(1);
        assertEquals(EIOSounds.SLICER.get(), SoundHandler.PLAYING.get(pos));
        assertTrue(world.client().level.events.contains("particle Named[name=soul_fire_flame]"));

        world.tick(19);
        // Four iron and four coal make four batches of two flint each.
        assertEquals("8 minecraft:flint", out.getItem(0).toString());
        // Each batch wears both the axe and the shears by one.
        assertEquals(4, slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.AXE).getDamageValue());
        assertEquals(4, slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.SHEARS).getDamageValue());
        assertEquals(1_000_000 - 4 * 2000, slicer.getEnergyStorage().getAmountAsInt());
        // Only the iron axe is pulled into the axe slot; the wooden one is refused.
        assertEquals(Items.WOODEN_AXE, in.getItem(2).getItem(), "the wooden axe stays in the chest");

        // The second recipe: one batch per gold and wheat, 30000 RF each, pushed out every 20 ticks.
        in.setItem(0, new ItemStack(Items.GOLD_INGOT, 3));
        in.setItem(1, new ItemStack(Items.WHEAT, 3));
        world.tick(80);
        assertEquals("3 minecraft:sugar", out.getItem(1).toString());
        // Three more batches add 3 to the axe's earlier wear of 4.
        assertEquals(7, slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.AXE).getDamageValue());
        assertEquals(1_000_000 - 4 * 2000 - 3 * 30_000, slicer.getEnergyStorage().getAmountAsInt());
        assertNull(SoundHandler.PLAYING.get(pos), "an idle slicer is silent");
    }

    @Test
    void aWoodenAxeAndInputsNoRecipeUsesInThatSlotAreRefused() {
        // What a slot accepts needs neither capacitor nor energy.
        place();
        // Slot 6 is the axe slot: it takes the iron axe but neither the wooden axe nor shears.
        assertEquals(0, insert(6, Items.WOODEN_AXE));
        assertEquals(0, insert(6, Items.SHEARS));
        assertEquals(1, insert(6, Items.IRON_AXE));
        // Slot 7 is the shears slot and takes only shears.
        assertEquals(0, insert(7, Items.IRON_AXE));
        assertEquals(1, insert(7, Items.SHEARS));
        // Input slots accept an item only where a recipe places it: gold in slot 0, wheat in slot
        // 3.
        assertEquals(0, insert(0, Items.COBBLESTONE));
        assertEquals(0, insert(1, Items.GOLD_INGOT), "gold is used, but in slot 0");
        assertEquals(1, insert(0, Items.GOLD_INGOT));
        assertEquals(1, insert(3, Items.WHEAT));
    }

    @Test
    void theMostWornToolLimitsTheBatchAndABrokenToolStopsTheWork() {
        ModPoweredSlicerBlockEntity slicer = ready();
        // 249 damage on an iron axe, whose durability is 250, leaves a single use.
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        axe.setDamageValue(249);
        slicer.getInventory().setStack(ModPoweredSlicerBlockEntity.AXE, axe);
        // Fresh shears, so the axe is the most worn tool.
        slicer.getInventory().setStack(ModPoweredSlicerBlockEntity.SHEARS, new ItemStack(Items.SHEARS));
        // Four of each would allow two batches, as in the chest test.
        slicer.getInventory().setStack(ModPoweredSlicerBlockEntity.INPUTS.get(0), new ItemStack(Items.IRON_INGOT, 4));
        slicer.getInventory().setStack(ModPoweredSlicerBlockEntity.INPUTS.get(1), new ItemStack(Items.COAL, 4));
        world.tick(10);
        // One use left: one batch instead of two, then the axe breaks and nothing more is sliced.
        assertEquals("2 minecraft:flint", slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.OUTPUT).toString());
        assertTrue(slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.AXE).isEmpty());
        assertEquals(1, slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.SHEARS).getDamageValue());
        // Only one iron ingot was used before the axe broke.
        assertEquals(3, slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.INPUTS.get(0)).getCount());
    }

    @Test
    void progressIsKeptWhileAToolIsTakenOut() {
        ModPoweredSlicerBlockEntity slicer = ready();
        // Two gold and two wheat make two sugar batches of 30000 each, 60000 in all.
        insert(6, Items.IRON_AXE);
        insert(7, Items.SHEARS);
        insert(0, Items.GOLD_INGOT);
        insert(0, Items.GOLD_INGOT);
        insert(3, Items.WHEAT);
        insert(3, Items.WHEAT);
        world.tick(5);
        // Progress is synced scaled to 10000 over the whole run: five ticks of 2940 against 60000
        // gives 2450.
        int progress = slicer.syncArray[ModPoweredSlicerBlockEntity.SYNC_PROGRESS];
        assertEquals(5 * 2940 * 10_000 / 60_000, progress);
        // The axe comes out through the menu; the work holds.
        world.use(pos, Direction.NORTH);
        // Menu slot 6 is the axe slot; shift-clicking moves the axe to the player's inventory,
        // where it lands in slot 8.
        world.player().containerMenu.quickMoveStack(world.player(), 6);
        assertEquals(Items.IRON_AXE, world.player().getInventory().getItem(8).getItem());
        world.tick(10);
        // Without the axe, neither progress nor energy moves.
        assertEquals(progress, slicer.syncArray[ModPoweredSlicerBlockEntity.SYNC_PROGRESS]);
        assertEquals(1_000_000 - 5 * 2940, slicer.getEnergyStorage().getAmountAsInt());
        // With the axe back, the remaining 45300 energy needs 16 more ticks at 2940, within the 20
        // ticked, and the total drawn comes to exactly 60000.
        insert(6, Items.IRON_AXE);
        world.tick(20);
        assertEquals("2 minecraft:sugar", slicer.getInventory().getStack(ModPoweredSlicerBlockEntity.OUTPUT).toString());
        assertEquals(1_000_000 - 60_000, slicer.getEnergyStorage().getAmountAsInt());
    }
}
