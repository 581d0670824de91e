/*
 * Tests for the Infinity generator and the simple Stirling generator. Fuel goes in through the
 * block's item capability into slot 0, burns into an energy buffer, and leaves through the block
 * energy capability, which refuses inserts. Each test places the generator on stone at one fixed
 * position, inserts fuel in a committed root transaction and ticks the world. It then checks the
 * remaining energy, generation rate, buffer amount and burn progress against numbers worked out
 * from fuel values and capacitor scaling.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SimpleStirlingGeneratorBlockEntity;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.enderio.enderio.init.EIOItems;

import example.EvolutionExample;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class GeneratorTest {
    /**
     * Each test method gets its own fresh world, so the fixed position is free every time.
     */
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    private final BlockPos pos = new BlockPos(0, 1, 0);

    /**
     * Places the block item at pos by using the stone below it, then empties the hand so later
     * uses place nothing.
     */
    private void place(Item item) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(item));
        world.use(pos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
    }

    /**
     * Inserts into slot 0 from the north face and commits. It returns how many were accepted,
     * which is 0 for an item the generator refuses.
     */
    private int insertFuel(Item fuel, int count) {
        try (Transaction t = Transaction.openRoot()) {
            int inserted = world.level().getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH).insert(0, ItemResource.of(fuel), count, t);
            t.commit();
            return inserted;
        }
    }

    @Test
    void infinityGeneratorBurnsGrainsIntoEnergyThatLeavesThroughItsCapability() {
        place(EnderIOEvolution.INFINITY_GEN_ITEMS.get(InfinityGeneratorDef.CRYSTALLINE).get());
        InfinityGeneratorBlockEntity generator = (InfinityGeneratorBlockEntity) world.level().getBlockEntity(pos);
        // Slot 1 takes the capacitor. Without one the generator burns nothing, as the next test
        // shows.
        generator.getInventory().setStack(1, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        assertEquals(2, insertFuel(EIOItems.GRAINS_OF_INFINITY.get(), 2));
        world.tick(1);
        // After one tick a grain has been taken, and its 4000 is the energy still to generate.
        assertEquals(4000, generator.remainingEnergyToGenerate);
        world.tick(1);
        // 40 RF/t x 5 x 7 squared per tick, one grain of 4000 at a time.
        assertEquals(40 * 5 * 49, generator.getGenerationRate());
        // The rate of 9,800 a tick is more than the 4000 a grain holds, so one tick generates that
        // whole grain.
        assertEquals(4000, generator.getEnergyStorage().getAmountAsInt());
        world.tick(2);
        // Two more ticks add the second grain's 4000.
        assertEquals(8000, generator.getEnergyStorage().getAmountAsInt());
        EnergyHandler energy = world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH);
        try (Transaction t = Transaction.openRoot()) {
            assertEquals(3000, energy.extract(3000, t));
            // The block's energy capability gives energy out but takes none in.
            assertEquals(0, energy.insert(10, t));
            t.commit();
        }
        // 8000 − 3000 leaves 5000 in the buffer.
        assertEquals(5000, generator.getEnergyStorage().getAmountAsInt());
    }

    @Test
    void infinityGeneratorNeedsACapacitorAndTakesOnlyItsFuels() {
        place(EnderIOEvolution.INFINITY_GEN_ITEMS.get(InfinityGeneratorDef.STELLAR).get());
        InfinityGeneratorBlockEntity generator = (InfinityGeneratorBlockEntity) world.level().getBlockEntity(pos);
        // Coal is not an Infinity generator fuel.
        assertEquals(0, insertFuel(Items.COAL, 1));
        assertEquals(1, insertFuel(EnderIOEvolution.DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get(), 1));
        // With no capacitor, five ticks start nothing and the block stays in slot 0.
        world.tick(5);
        assertEquals(0, generator.remainingEnergyToGenerate);
        assertEquals(1, generator.getInventory().getStack(0).getCount());
        // Each step of compression gives nine times the energy: 4000 × 9 = 36,000, then 36,000 × 9
        // = 324,000.
        assertEquals(36_000, InfinityGeneratorBlockEntity.getFuelEnergy(new ItemStack(EnderIOEvolution.INFINITY_DUST_BLOCK_ITEM.get())));
        assertEquals(324_000, InfinityGeneratorBlockEntity.getFuelEnergy(new ItemStack(EnderIOEvolution.COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get())));
        generator.getInventory().setStack(1, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        world.tick(1);
        // With the capacitor in place, one tick starts the double compressed block at 324,000 × 9
        // = 2,916,000.
        assertEquals(2_916_000, generator.remainingEnergyToGenerate);
    }

    @Test
    void stirlingBurnsLavaForItsScaledTimeAndLeavesTheBucket() {
        place(EnderIOEvolution.SIMPLE_STIRLING_ITEM.get());
        SimpleStirlingGeneratorBlockEntity generator = (SimpleStirlingGeneratorBlockEntity) world.level().getBlockEntity(pos);
        // Wheat is refused as fuel.
        assertEquals(0, insertFuel(Items.WHEAT, 1), "not a fuel");
        assertEquals(1, insertFuel(Items.LAVA_BUCKET, 1));
        // Eleven ticks leave ten ticks of burning at 30 RF/t, which makes 300.
        world.tick(11);
        assertEquals(10 * 30, generator.getEnergyStorage().getAmountAsInt());
        // The emptied bucket stays in the fuel slot.
        assertTrue(generator.getInventory().getStack(0).is(Items.BUCKET));
        // 20000 ticks x 0.75 burn speed x 80 % efficiency; ten have burned.
        assertEquals((12_000 - 10) / 12_000f, generator.getBurnProgress(), 1e-6);
    }

    @Test
    void stirlingBurnsCoalAndLosesEnergyWhenIdle() {
        place(EnderIOEvolution.SIMPLE_STIRLING_ITEM.get());
        SimpleStirlingGeneratorBlockEntity generator = (SimpleStirlingGeneratorBlockEntity) world.level().getBlockEntity(pos);
        insertFuel(Items.COAL, 1);
        // Coal burns 1600 x 0.75 x 0.8 = 960 ticks at 30 RF/t, up to the 2000 the buffer holds.
        world.tick(960);
        // 960 × 30 = 28,800, far over the 2000 the buffer holds, so the buffer filled long before
        // the coal ran out.
        assertTrue(generator.isGenerating());
        world.tick(1);
        // One tick later the coal is spent.
        assertFalse(generator.isGenerating());
        assertEquals(2000, generator.getEnergyStorage().getAmountAsInt());
        world.tick(100);
        // 100 idle ticks, with nothing drawing power, take 10 from the full buffer.
        assertEquals(2000 - 10, generator.getEnergyStorage().getAmountAsInt());
    }
}
