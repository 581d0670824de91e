/*
 * Tests for the reinforced drain. Placed from its item at height 5 with a stellar capacitor and
 * charged through the block above, it drains fluid source blocks on the layer two below. It takes
 * one fluid kind at a time into its tank, pays energy per bucket and can leave cobblestone where
 * the sources were. Helpers lay a 3x3 pool, count blocks in a 5x5 square of that layer, open the
 * screen and click at offsets from its corner. The tests also push the tank into a neighbouring
 * vat, clamp the range from the screen and from item data, draw the range box, and check the
 * no-capacitor state and the per-bucket energy threshold.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.ReinforcedDrainScreen;
import com.cysaza.enderio_evolution.common.blockentity.ModReinforcedDrainBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.VatDef;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;

import example.EvolutionExample;

import java.util.DoubleSummaryStatistics;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class ReinforcedDrainTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    /**
     * Drains placed at y = 5 drain the layer at y = 3, which is where pool and count work.
     */
    private final BlockPos pos = new BlockPos(0, 5, 0);

    /** Places the drain from an item on a stone, with a capacitor if asked, and charges it through its top half. */
    private ModReinforcedDrainBlockEntity place(BlockPos at, ItemStack item, boolean capacitor, int energy) {
        world.level().setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(item);
        world.use(at.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        // The block entity sits at the lower position, at.
        ModReinforcedDrainBlockEntity drain = (ModReinforcedDrainBlockEntity) world.level().getBlockEntity(at);
        if (capacitor) {
            // Slot 0 is the capacitor slot.
            drain.getInventory().setStack(0, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        }
        // Energy goes in at the block above, yet the tests read it from the drain entity, so both
        // halves share one storage.
        charge(at.above(), energy);
        return drain;
    }

    /**
     * Places a fresh drain item at the default position.
     */
    private ModReinforcedDrainBlockEntity place(boolean capacitor, int energy) {
        return place(pos, new ItemStack(ModMachines.REINFORCED_DRAIN_ITEM.get()), capacitor, energy);
    }

    /** A 3x3 pool of source blocks two layers below the drain. */
    private void pool(Block fluid) {
        // The pool covers x and z from −1 to 1 at y = 3.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                world.level().setBlock(new BlockPos(x, 3, z), fluid.defaultBlockState(), 3);
            }
        }
    }

    private ReinforcedDrainScreen open() {
        world.use(pos, Direction.NORTH);
        return (ReinforcedDrainScreen) world.client().screen;
    }

    private static void click(ReinforcedDrainScreen screen, int x, int y) {
        screen.mouseClicked(screen.getGuiLeft() + x, screen.getGuiTop() + y);
    }

    /** How many blocks of the layer two below the drain are of the block. */
    private int count(Block block) {
        int count = 0;
        // The 5x5 square is wider than the pool, so blocks at x = ±2 are counted too.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                count += world.level().getBlockState(new BlockPos(x, 3, z)).is(block) ? 1 : 0;
            }
        }
        return count;
    }

    private void charge(BlockPos at, int energy) {
        try (Transaction t = Transaction.openRoot()) {
            // Inserts through the north face and commits. The amount accepted is not checked.
            world.level().getCapability(Capabilities.Energy.BLOCK, at, Direction.NORTH).insert(energy, t);
            t.commit();
        }
    }

    @Test
    void drainsAPoolIntoItsTankAndLeavesCobblestoneWhileTheToggleIsOn() {
        ModReinforcedDrainBlockEntity drain = place(true, 100_000);
        pool(Blocks.WATER);
        // Two flowing, non-source water blocks at x = ±2.
        world.level().setBlock(new BlockPos(-2, 3, 0), Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), 3);
        world.level().setBlock(new BlockPos(2, 3, 0), Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 5), 3);
        // This control at (−20, 36) turns on replaceWithCobble.
        click(open(), -20, 36);
        assertTrue(drain.replaceWithCobble);

        // 40 ticks are enough to clear the whole pool.
        world.tick(40);
        // Nine sources at 1000 mB and 1500 RF each; the two flowing blocks go for nothing.
        assertEquals(new FluidStack(Fluids.WATER, 9000).toString(), drain.getFluidTank().toString());
        assertEquals(100_000 - 9 * 1500, drain.getEnergyStorage().getAmountAsInt());
        // 11 is the 9 sources plus the 2 flowing blocks, all turned to cobblestone.
        assertEquals(11, count(Blocks.COBBLESTONE));
        assertEquals(0, count(Blocks.WATER));
        // With nothing left to drain, the drain reports NO_SOURCE.
        assertTrue(drain.getMachineStates().contains(MachineState.NO_SOURCE));

        // The components its item keeps when broken carry the fluid and the settings.
        ItemStack item = new ItemStack(ModMachines.REINFORCED_DRAIN_ITEM.get());
        DataComponentMap kept = drain.collectComponents();
        // The two kept components are copied onto a fresh item, as the drop would carry them.
        item.set(EIODataComponents.ITEM_FLUID_CONTENT, kept.get(EIODataComponents.ITEM_FLUID_CONTENT));
        item.set(DataComponents.CUSTOM_DATA, kept.get(DataComponents.CUSTOM_DATA));
        // The copy is placed elsewhere with no capacitor and no energy, and the fluid and the
        // toggle come back from the item.
        ModReinforcedDrainBlockEntity copy = place(new BlockPos(8, 5, 8), item, false, 0);
        assertEquals(9000, copy.getFluidTank().getAmount());
        assertTrue(copy.replaceWithCobble);
    }

    @Test
    void aWaterloggedChestGivesUpOnlyItsWater() {
        ModReinforcedDrainBlockEntity drain = place(true, 100_000);
        BlockPos chest = new BlockPos(0, 3, 0);
        // A waterlogged chest with one stick, on the drained layer.
        world.level().setBlock(chest, Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true), 3);
        ((ChestBlockEntity) world.level().getBlockEntity(chest)).setItem(0, new ItemStack(Items.STICK));
        // Cobble replacement is on, to show that it does not touch a block that is not fluid.
        drain.replaceWithCobble = true;
        world.tick(20);
        // Only the chest's water is taken: one bucket.
        assertEquals(1000, drain.getFluidTank().getAmount());
        // The chest stays where it was and is no longer waterlogged, and its stick is untouched.
        assertEquals(Blocks.CHEST.defaultBlockState(), world.level().getBlockState(chest));
        assertEquals(1, ((ChestBlockEntity) world.level().getBlockEntity(chest)).getItem(0).getCount());
    }

    @Test
    void takesOneFluidAtATimeAndEmptiesTheTankIntoANeighbour() {
        ModReinforcedDrainBlockEntity drain = place(true, 100_000);
        // One water source and two lava sources on the same row.
        world.level().setBlock(new BlockPos(-1, 3, -1), Blocks.WATER.defaultBlockState(), 3);
        world.level().setBlock(new BlockPos(0, 3, -1), Blocks.LAVA.defaultBlockState(), 3);
        world.level().setBlock(new BlockPos(1, 3, -1), Blocks.LAVA.defaultBlockState(), 3);
        // After 19 ticks the water has gone into the tank and the lava is left, because the tank
        // already holds water.
        world.tick(19);
        assertEquals(1000, drain.getFluidTank().getAmount());
        assertEquals(2, count(Blocks.LAVA));
        assertTrue(world.level().getBlockState(new BlockPos(-1, 3, -1)).isAir());

        // Every 20 ticks the tank is pushed to its neighbours; once empty, the lava is taken.
        world.level().setBlock(pos.relative(Direction.EAST).below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.VAT_ITEMS.get(VatDef.BASIC).get()));
        world.use(pos.relative(Direction.EAST).below(), Direction.UP);
        ModVatBlockEntity vat = (ModVatBlockEntity) world.level().getBlockEntity(pos.relative(Direction.EAST));
        // 120 ticks allow several pushes: the water goes to the vat and then both lava sources are
        // taken.
        world.tick(120);
        // The vat's input tank received the 1000 mB of water.
        assertEquals(1000, vat.getFluidStorage().getStack(ModVatBlockEntity.INPUT_TANK).getAmount());
        assertEquals(new FluidStack(Fluids.LAVA, 2000).toString(), drain.getFluidTank().toString());
        assertEquals(0, count(Blocks.LAVA));
    }

    @Test
    void theRangeStaysBetweenOneAndThirtyTwoAndItsBoxIsDrawn() {
        // The screen checks need no energy.
        ModReinforcedDrainBlockEntity drain = place(true, 0);
        ReinforcedDrainScreen screen = open();
        for (int i = 0; i < 12; i++) {
            // Twelve clicks down stop at the floor of 1.
            click(screen, 146, 44);
        }
        assertEquals(1, drain.range);
        for (int i = 0; i < 40; i++) {
            // Forty clicks up stop at the ceiling of 32.
            click(screen, 146, 36);
        }
        assertEquals(32, drain.range);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0);
        // The range is drawn as text at 128,38.
        assertTrue(graphics.drawn.contains("text \"32\" at 128,38"), graphics.drawn.toString());

        // The range display draws the scan box: 65 columns wide, y-1 down to y-65.
        click(screen, 160, 40);
        // A client tick registers the box before the frame draws it.
        world.client().tick();
        world.client().renderLevel();
        Vec3 camera = world.client().gameRenderer.getMainCamera().position();
        List<String> boxes = world.client().renderBuffers().bufferSource().drawn.stream().map(batch -> {
            // Vertices are camera-relative, so adding the camera position gives world coordinates.
            // Each batch is reduced to its x and y extent.
            DoubleSummaryStatistics x = batch.vertices().stream().mapToDouble(v -> v[0] + camera.x).summaryStatistics();
            DoubleSummaryStatistics y = batch.vertices().stream().mapToDouble(v -> v[1] + camera.y).summaryStatistics();
            return Math.round(x.getMin()) + ".." + Math.round(x.getMax()) + " y " + Math.round(y.getMin()) + ".." + Math.round(y.getMax());
        }).toList();
        // With range 32 around x = 0, the box runs from −32 to the far face of block 32 at 33, and
        // from y = 5 down to −60.
        assertTrue(boxes.contains("-32..33 y -60..5"), boxes.toString());

        // A range out of bounds on an item is clamped too.
        for (int range : new int[] {0, 99}) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("DrainRange", range);
            ItemStack item = new ItemStack(ModMachines.REINFORCED_DRAIN_ITEM.get());
            item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // A range of 0 becomes 1 and a range of 99 becomes 32.
            assertEquals(range == 0 ? 1 : 32, place(new BlockPos(8, 5 + range, 8), item, false, 0).range);
        }
    }

    @Test
    void drainsNothingWithoutACapacitorOrTheEnergyForABucket() {
        ModReinforcedDrainBlockEntity drain = place(false, 100_000);
        pool(Blocks.WATER);
        // Without a capacitor, 20 ticks drain nothing.
        world.tick(20);
        assertEquals(9, count(Blocks.WATER));
        assertTrue(drain.getMachineStates().contains(MachineState.NO_CAPACITOR));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        open().extractRenderState(graphics, 0, 0, 0);
        // The screen's energy line reports that there is no capacitor.
        assertTrue(graphics.drawn.stream().anyMatch(line -> line.startsWith("text \"energy: no capacitor\"")), graphics.drawn.toString());

        drain.getInventory().setStack(0, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        // The 100,000 offered at placement was not kept, so even with the capacitor in, there is
        // nothing to pay with.
        world.tick(20);
        assertEquals(9, count(Blocks.WATER));
        charge(pos, 1499);
        world.tick(20);
        assertEquals(9, count(Blocks.WATER));
        // 1499 is one short of a bucket's 1500, so nothing is drained and nothing is spent.
        assertEquals(1499, drain.getEnergyStorage().getAmountAsInt());
        charge(pos, 1);
        world.tick(20);
        // The 1500th unit pays for exactly one source.
        assertEquals(8, count(Blocks.WATER));
        assertEquals(1000, drain.getFluidTank().getAmount());
    }
}
