/*
 * Tests for capacitor banks. Banks placed side by side share one store whose capacity is the sum
 * of their tiers. A broken bank carries a share of the energy on its item, in proportion to its
 * tier's capacity, and putting it back returns that share. Each test places banks the way a player
 * would and ticks once so they link. Energy then moves through the block energy capability inside
 * root transactions, and the same amounts are read back from the storage, the Jade tooltip, the
 * screen's drawn text and the saved tags. A later test covers limits and statistics, and the last
 * one covers the display modes cycled by sneaking clicks on a side.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.client.gui.EvolutionCapacitorBankScreen;
import com.cysaza.enderio_evolution.common.blockentity.EvolutionCapacitorBankBlockEntity;
import com.cysaza.enderio_evolution.compat.jade.EvolutionJadePlugin;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;

import example.EvolutionExample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

import snownee.jade.impl.ProgressElement;
import snownee.jade.impl.Registrations;

class CapacitorBankTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own fresh world.
     */
    private final EvolutionExample.World world = EvolutionExample.startWorld();

    /**
     * Puts stone under pos, holds the item and uses the stone's top face, so the block lands at
     * pos. Then it empties the hand. It returns the block entity at pos with an unchecked cast, so
     * a failed placement gives null or a ClassCastException.
     */
    private EvolutionCapacitorBankBlockEntity place(BlockPos pos, ItemStack bank) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(bank);
        world.use(pos.below(), Direction.UP);
        // The hand has to be empty again, because a use with a block in hand places that block
        // instead, as the last test shows.
        world.hold(ItemStack.EMPTY);
        return (EvolutionCapacitorBankBlockEntity) world.level().getBlockEntity(pos);
    }

    /**
     * Places a bank from the registered item of the given tier.
     */
    private EvolutionCapacitorBankBlockEntity place(BlockPos pos, CapacitorBankDef tier) {
        return place(pos, new ItemStack(ModMachines.CAPACITOR_BANK_ITEMS.get(tier).get()));
    }

    /** Energy in (positive) or out (negative) through the bank's energy capability; commits when asked. */
    private int transfer(BlockPos pos, int amount, boolean commit) {
        // Every transfer goes through the north face of the bank at pos.
        EnergyHandler energy = world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH);
        try (Transaction t = Transaction.openRoot()) {
            // A negative amount becomes an extraction of its magnitude. The result is what
            // actually moved, which can be less than asked when the store is full or empty.
            int moved = amount >= 0 ? energy.insert(amount, t) : energy.extract(-amount, t);
            // Without a commit, closing the transaction in the try-with-resources rolls the change
            // back, but the returned amount still tells what would have moved.
            if (commit) {
                t.commit();
            }
            return moved;
        }
    }

    /**
     * For a linked bank this reads the whole graph's amount, which is why both banks report the
     * same number in the first test.
     */
    private static long stored(EvolutionCapacitorBankBlockEntity bank) {
        return bank.getExposedEnergyStorage().getAmountAsLong();
    }

    private ItemStack breakAndPickUp(BlockPos pos) {
        // Clearing the entity list first leaves the dropped item as the only entity, so getFirst
        // picks it up.
        world.level().getAllEntities().clear();
        world.level().destroyBlock(pos, true);
        return ((ItemEntity) world.level().getAllEntities().getFirst()).getItem();
    }

    @Test
    void twoBanksOfDifferentTiersShareOneStoreAndTheBrokenOneCarriesItsShare() {
        BlockPos crystallinePos = new BlockPos(0, 1, 0);
        BlockPos melodicPos = new BlockPos(1, 1, 0);
        EvolutionCapacitorBankBlockEntity crystalline = place(crystallinePos, CapacitorBankDef.CRYSTALLINE);
        EvolutionCapacitorBankBlockEntity melodic = place(melodicPos, CapacitorBankDef.MELODIC);
        // One tick lets the two adjacent banks join before any energy moves.
        world.tick(1);
        // One billion goes in through one bank and 300 million comes out through the other, both
        // from the same store, so 1,000,000,000 − 300,000,000 = 700,000,000 remains.
        assertEquals(1_000_000_000, transfer(crystallinePos, 1_000_000_000, true));
        assertEquals(300_000_000, transfer(melodicPos, -300_000_000, true));
        assertEquals(700_000_000L, stored(crystalline));
        assertEquals(700_000_000L, stored(melodic));
        // The capacity is 102.4 billion (crystalline, as seen after the break) plus 819.2 billion
        // (melodic), which gives 921.6 billion.
        assertEquals(921_600_000_000L, melodic.getExposedEnergyStorage().getCapacityAsLong());

        // Jade, as it registers the plug-in and asks for the looked-at bank's tooltip.
        Registrations jade = new Registrations();
        new EvolutionJadePlugin().register(jade);
        new EvolutionJadePlugin().registerClient(jade);
        // The first tooltip element for the bank is the energy progress bar.
        ProgressElement bar = (ProgressElement) jade.tooltip(world.level(), melodicPos).getFirst();
        // The bar shows the stored amount and the capacity, shortened to MFE and GFE. Its progress
        // is the same ratio taken in millions: 700 / 921,600.
        assertEquals("jade.fe[\u00a7f700MFE, 921.6GFE]", bar.text().toString());
        assertEquals(700f / 921_600f, bar.progress(), 1e-9);

        // A use of a side without sneaking opens the bank's menu on the client.
        world.use(crystallinePos, Direction.NORTH);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        assertInstanceOf(EvolutionCapacitorBankScreen.class, world.client().screen).extractRenderState(graphics, 0, 0, 0);
        // The screen's first drawn line shows the graph's stored amount and capacity in full
        // digits.
        assertTrue(graphics.drawn.getFirst().startsWith("text \"energy 700000000 / 921600000000\""));

        // 819.2 of the 921.6 billion capacity is the melodic bank's: 8/9 of the energy, rounded down.
        ItemStack item = breakAndPickUp(melodicPos);
        // 819.2 / 921.6 = 8/9, and 700,000,000 × 8 / 9 = 622,222,222.2, which rounds down to
        // 622,222,222.
        assertEquals(622_222_222L, item.getCapability(Capabilities.Energy.ITEM).getAmountAsLong());
        world.tick(1);
        // The crystalline bank keeps 700,000,000 − 622,222,222 = 77,777,778, and its capacity
        // falls back to its own tier.
        assertEquals(77_777_778L, stored(crystalline));
        assertEquals(102_400_000_000L, crystalline.getExposedEnergyStorage().getCapacityAsLong());

        // Putting the item back adds its carried energy to the graph again, so after a tick the
        // total is the full 700 million.
        place(melodicPos, item);
        world.tick(1);
        assertEquals(700_000_000L, stored(crystalline));
    }

    @Test
    void theSplitOnBreakAddsUp() {
        BlockPos left = new BlockPos(0, 1, 0);
        BlockPos middle = new BlockPos(1, 1, 0);
        BlockPos right = new BlockPos(2, 1, 0);
        EvolutionCapacitorBankBlockEntity stellar = place(left, CapacitorBankDef.STELLAR);
        place(middle, CapacitorBankDef.CRYSTALLINE);
        EvolutionCapacitorBankBlockEntity crystalline = place(right, CapacitorBankDef.CRYSTALLINE);
        world.tick(1);
        // 1,000,000,007 does not divide evenly by the shares, so the sums below show that no
        // remainder is lost.
        transfer(right, 1_000_000_007, true);

        // The middle bank was the only link: the two left over become two graphs, each with its share.
        long carried = breakAndPickUp(middle).getCapability(Capabilities.Energy.ITEM).getAmountAsLong();
        // After the tick, the two banks that are left have separate masters and so form separate
        // graphs.
        world.tick(1);
        assertNotSame(stellar.getMaster(), crystalline.getMaster());
        // The stellar graph now holds its own tier alone: 6.55 trillion.
        assertEquals(6_550_000_000_000L, stellar.getExposedEnergyStorage().getCapacityAsLong());
        assertEquals(1_000_000_007L, stored(stellar) + stored(crystalline) + carried);
        // The capacity before the break is 6,550 + 2 × 102.4 = 6,754.8 billion. Each crystalline
        // share is 1,000,000,007 × 102.4 / 6,754.8 ≈ 15,159,590.2, rounded down. The stellar side
        // gets the rest, 1,000,000,007 − 2 × 15,159,590 = 969,680,827.
        assertEquals(List.of(969_680_827L, 15_159_590L, 15_159_590L), List.of(stored(stellar), stored(crystalline), carried));

        // Saved shares add up too; the master saves the remainder.
        long saved = 0;
        for (EvolutionCapacitorBankBlockEntity bank : List.of(stellar, crystalline)) {
            // Each bank saves its part under EvolutionBankEnergy. The default of −1 would show up
            // as a wrong sum if the key were missing.
            saved += bank.saveWithoutMetadata(world.level().registryAccess()).getLongOr("EvolutionBankEnergy", -1);
        }
        assertEquals(1_000_000_007L - carried, saved);
    }

    @Test
    void transfersStopAtWhatIsStoredAndAtTheCapacityAndCountInTheStatistics() {
        BlockPos pos = new BlockPos(0, 1, 0);
        EvolutionCapacitorBankBlockEntity bank = place(pos, CapacitorBankDef.CRYSTALLINE);
        world.tick(1);
        // An uncommitted insert still reports the 500 it would have moved.
        assertEquals(500, transfer(pos, 500, false));
        assertEquals(0L, stored(bank), "an uncommitted transfer is rolled back");
        transfer(pos, 700, true);
        // Asking for far more than is stored returns only the 700 that are there.
        assertEquals(700, transfer(pos, -Integer.MAX_VALUE, true));
        // An empty store gives nothing.
        assertEquals(0, transfer(pos, -1, true));
        world.tick(10);
        // Both statistics read 70 after ten ticks, matching 700 moved each way over those ticks.
        // The rolled-back 500 is not in the added figure, or it would differ from the removed one.
        assertEquals(70, bank.getAddedEnergy());
        assertEquals(70, bank.getRemovedEnergy());

        // A bank item that was never placed has its own energy capability.
        ItemStack item = new ItemStack(ModMachines.CAPACITOR_BANK_ITEMS.get(CapacitorBankDef.CRYSTALLINE).get());
        EnergyHandler itemEnergy = item.getCapability(Capabilities.Energy.ITEM);
        try (Transaction t = Transaction.openRoot()) {
            // All in one transaction: 900 goes in, only those 900 come back out, and then
            // Integer.MAX_VALUE fits whole, since the crystalline capacity of 102.4 billion is far
            // above the int range.
            assertEquals(900, itemEnergy.insert(900, t));
            assertEquals(900, itemEnergy.extract(Integer.MAX_VALUE, t));
            assertEquals(Integer.MAX_VALUE, itemEnergy.insert(Integer.MAX_VALUE, t));
            t.commit();
        }
        CompoundTag nearlyFull = new CompoundTag();
        // Ten below the crystalline capacity of 102,400,000,000, written straight into the key the
        // item reads.
        nearlyFull.putLong("EvolutionBankEnergy", 102_399_999_990L);
        // itemEnergy was fetched before this change and still sees the new amount, so the handler
        // reads the stack's data when it is called.
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(nearlyFull));
        try (Transaction t = Transaction.openRoot()) {
            // Only the 10 free units go in out of the 100 asked, which fills the item exactly to
            // capacity.
            assertEquals(10, itemEnergy.insert(100, t));
            t.commit();
        }
        assertEquals(102_400_000_000L, itemEnergy.getAmountAsLong());
    }

    @Test
    void aSneakingRightClickOnASideCyclesItsDisplayMode() {
        BlockPos pos = new BlockPos(0, 1, 0);
        EvolutionCapacitorBankBlockEntity bank = place(pos, CapacitorBankDef.MELODIC);
        // While sneaking, a use of a side changes its display mode instead of opening the menu.
        world.player().setShiftKeyDown(true);
        List<Integer> modes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Clearing the unsaved set before each click shows that every single click marks the
            // position to be saved.
            world.level().unsaved.clear();
            world.use(pos, Direction.NORTH);
            // The mode is read from the saved display-mode tag, where −1 would mean there is no
            // entry for north.
            modes.add(bank.saveDisplayModes().getIntOr("north", -1));
            assertTrue(world.level().unsaved.contains(pos), "the new mode is to be saved");
        }
        // Three clicks give 1, 2 and then 0, so the mode wraps back to its start after three
        // steps.
        assertEquals(List.of(1, 2, 0), modes);
        // No screen opened during the sneaking clicks.
        assertNull(world.client().screen);

        // The top has no display: the click goes on to the bank's menu.
        world.use(pos, Direction.UP);
        // Reading with a default of 0 only shows that the top has no mode other than 0.
        assertEquals(0, bank.saveDisplayModes().getIntOr("up", 0));
        assertInstanceOf(EvolutionCapacitorBankScreen.class, world.client().screen);

        // With a block in hand the click places it, and the new bank joins the graph.
        world.hold(new ItemStack(ModMachines.CAPACITOR_BANK_ITEMS.get(CapacitorBankDef.STELLAR).get()));
        // Sneaking with a block in hand places it against the east face and leaves the mode alone.
        world.use(pos, Direction.EAST);
        assertEquals(0, bank.saveDisplayModes().getIntOr("east", -1));
        world.tick(1);
        // The new stellar bank links, so the capacity is melodic plus stellar: 819.2 billion +
        // 6.55 trillion.
        assertEquals(819_200_000_000L + 6_550_000_000_000L, bank.getExposedEnergyStorage().getCapacityAsLong());
    }
}
