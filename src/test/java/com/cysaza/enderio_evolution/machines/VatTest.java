/*
 * Checks the vat machine end to end in a test world: each test places a vat of some tier on stone,
 * gives it a capacitor and energy, then drives it with buckets, fluid inserts, inventory slots,
 * screen clicks and ticks, and reads tanks and slots back. The constructor runs afresh for every
 * test, tagging sugar and wheat as reagents with multipliers 1.5 and 2.0 and registering one
 * fermenting recipe that turns 1000 mB of water into 500 mB of lava; every expected amount derives
 * from these. Slots 0 and 1 hold the reagents, slot 2 the capacitor and slot 4 upgrade cards.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.ModVatScreen;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.VatDef;
import com.enderio.enderio.content.machines.vat.FermentingRecipe;

import example.EvolutionExample;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class VatTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test gets its own world
     * and runs the constructor's setup again.
     */
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    /**
     * The vat's lower block; place() puts stone under it, and pos.above() is the vat's top half,
     * which some tests pour into.
     */
    private final BlockPos pos = new BlockPos(0, 1, 0);

    VatTest() {
        TagKey<Item> sweet = ItemTags.create(Identifier.parse("test:sweet"));
        TagKey<Item> grain = ItemTags.create(Identifier.parse("test:grain"));
        BuiltInRegistries.ITEM.addToTag(sweet, Items.SUGAR.builtInRegistryHolder().key());
        BuiltInRegistries.ITEM.addToTag(grain, Items.WHEAT.builtInRegistryHolder().key());
        // Reagent data maps an item to a tag id and a multiplier; the lava made is scaled by the
        // multiplier of each reagent used, so one batch gives 500 x 1.5 x 2.0 = 1500 mB.
        BuiltInRegistries.ITEM.putData(FermentingRecipe.REAGENT_DATA, Items.SUGAR.builtInRegistryHolder().key(), Map.of("test:sweet", 1.5));
        BuiltInRegistries.ITEM.putData(FermentingRecipe.REAGENT_DATA, Items.WHEAT.builtInRegistryHolder().key(), Map.of("test:grain", 2.0));
        // One recipe: 1000 mB of water plus one sweet and one grain item give 500 mB of lava
        // before the multipliers.
        world.server().getRecipeManager().add(Identifier.parse("test:lava"), new FermentingRecipe(
                new FermentingRecipe.FluidAmount(Fluids.WATER, 1000), sweet, grain, new FermentingRecipe.FluidAmount(Fluids.LAVA, 500), 100));
    }

    /**
     * Places a vat of the given tier by having the player use a held vat item on the top face of
     * the stone below pos, then empties the hand so later uses don't place another block. Slot 2
     * gets a stellar capacitor and 1,000,000 energy goes in through the north face, so the vat can
     * run in every test.
     */
    private ModVatBlockEntity place(VatDef tier) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.VAT_ITEMS.get(tier).get()));
        world.use(pos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        ModVatBlockEntity vat = (ModVatBlockEntity) world.level().getBlockEntity(pos);
        vat.getInventory().setStack(2, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        // The insert only holds once the root transaction is committed; closing it uncommitted
        // would roll the energy back.
        try (Transaction t = Transaction.openRoot()) {
            world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH).insert(1_000_000, t);
            t.commit();
        }
        return vat;
    }

    /**
     * Inserts fluid through the block's fluid capability from above and returns how much was
     * accepted, which is less than amount when the tank fills (9000 offered gives 6500 in the last
     * test).
     */
    private int pour(BlockPos at, Fluid fluid, int amount) {
        try (Transaction t = Transaction.openRoot()) {
            int inserted = world.level().getCapability(Capabilities.Fluid.BLOCK, at, Direction.UP).insert(FluidResource.of(fluid), amount, t);
            t.commit();
            return inserted;
        }
    }

    @Test
    void fermentsTheInputTankScaledByBothReagents() {
        ModVatBlockEntity vat = place(VatDef.BASIC);
        // Using a water bucket on the vat's side puts 1000 mB in the input tank and leaves an
        // empty bucket; the pour then adds 1000 more, enough for two batches.
        world.hold(new ItemStack(Items.WATER_BUCKET));
        world.use(pos, Direction.NORTH);
        assertTrue(world.player().getMainHandItem().is(Items.BUCKET));
        pour(pos, Fluids.WATER, 1000);
        // Five of each reagent; each batch takes one of each, so 3 of each remain after two
        // batches.
        vat.getInventory().setStack(0, new ItemStack(Items.SUGAR, 5));
        vat.getInventory().setStack(1, new ItemStack(Items.WHEAT, 5));
        world.tick(15);
        // Two batches (the tier's 2), each 1000 water into 500 lava x 1.5 x 2.0.
        assertEquals(new FluidStack(Fluids.LAVA, 3000).toString(), vat.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK).toString());
        // The two batches use all 2000 mB of water.
        assertTrue(vat.getFluidStorage().getStack(ModVatBlockEntity.INPUT_TANK).isEmpty());
        assertEquals(3, vat.getInvStack(0).getCount());
        assertEquals(3, vat.getInvStack(1).getCount());
    }

    @Test
    void theTwoTankButtonsMoveAndVoid() {
        ModVatBlockEntity vat = place(VatDef.MELODIC_ALLOY);
        // The whole 3000 mB poured into the top half lands in the input tank, which the first
        // button then moves.
        pour(pos.above(), Fluids.WATER, 3000);
        // With the hand emptied by place(), using the vat opens its screen on the client.
        world.use(pos, Direction.NORTH);
        ModVatScreen screen = (ModVatScreen) world.client().screen;
        // The button at (31, 89) from the screen's corner moves the whole input tank into the
        // empty output tank.
        screen.mouseClicked(screen.getGuiLeft() + 31, screen.getGuiTop() + 89);
        assertEquals(3000, vat.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK).getAmount());
        assertTrue(vat.getFluidStorage().getStack(ModVatBlockEntity.INPUT_TANK).isEmpty());
        // The output still holds the 3000 mB moved before, so the next move click must leave this
        // 1000 mB where it is.
        vat.getFluidStorage().setStack(ModVatBlockEntity.INPUT_TANK, new FluidStack(Fluids.WATER, 1000));
        screen.mouseClicked(screen.getGuiLeft() + 31, screen.getGuiTop() + 89);
        assertEquals(1000, vat.getFluidStorage().getStack(ModVatBlockEntity.INPUT_TANK).getAmount(), "moving needs an empty output tank");
        // The button at (133, 89) voids the output tank.
        screen.mouseClicked(screen.getGuiLeft() + 133, screen.getGuiTop() + 89);
        assertTrue(vat.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK).isEmpty());
    }

    @Test
    void tanksGrowWithStackCardsAndAnotherFluidInTheOutputBlocksTheRecipe() {
        ModVatBlockEntity vat = place(VatDef.BASIC);
        FluidResource water = FluidResource.of(Fluids.WATER);
        // Tank 0 of a basic vat holds 8000 mB of water with no cards.
        assertEquals(8000, vat.getFluidStorage().getCapacityAsLong(0, water));
        // Slot 4 takes the stack cards; a stack of two counts as two cards.
        vat.getInventory().setStack(4, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_STACK).get(), 2));
        // Two cards of 4 each: 8000 x (1 + 8), for both tanks.
        assertEquals(72_000, vat.getFluidStorage().getCapacityAsLong(0, water));
        assertEquals(72_000, vat.getFluidStorage().getCapacityAsLong(1, water));
        pour(pos, Fluids.WATER, 1000);

        // Water in the output differs from the recipe's lava, so no batch may start although water
        // and both reagents are present.
        vat.getFluidStorage().setStack(ModVatBlockEntity.OUTPUT_TANK, new FluidStack(Fluids.WATER, 10));
        vat.getInventory().setStack(0, new ItemStack(Items.SUGAR, 5));
        vat.getInventory().setStack(1, new ItemStack(Items.WHEAT, 5));
        world.tick(20);
        // A max progress of 0 in the synced array means no recipe has started; the sugar still at
        // 5 shows no reagent was taken.
        assertEquals(0, vat.syncArray[ModVatBlockEntity.SYNC_MAX_PROGRESS]);
        assertEquals(5, vat.getInvStack(0).getCount());
    }

    @Test
    void aSecondPourStartsTheRecipeAndTheTanksKeepTheirOutsideRules() {
        ModVatBlockEntity vat = place(VatDef.STELLAR_ALLOY);
        vat.getInventory().setStack(0, new ItemStack(Items.SUGAR));
        vat.getInventory().setStack(1, new ItemStack(Items.WHEAT));
        // 500 mB is below the recipe's 1000, so after 3 ticks nothing has started.
        pour(pos, Fluids.WATER, 500);
        world.tick(3);
        assertEquals(0, vat.syncArray[ModVatBlockEntity.SYNC_MAX_PROGRESS]);
        // A bucket on the top half reaches the input tank; the overfull pour stops at its 8000 mB.
        world.hold(new ItemStack(Items.WATER_BUCKET));
        world.use(pos.above(), Direction.NORTH);
        assertTrue(world.player().getMainHandItem().is(Items.BUCKET));
        // 500 plus 1000 from the bucket leaves room for 8000 - 1500 = 6500 of the 9000 offered.
        assertEquals(6500, pour(pos, Fluids.WATER, 9000));
        // No tick has run since the water reached 1000 mB, so no lava yet.
        assertTrue(vat.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK).isEmpty());
        world.tick(20);
        // One sugar and one wheat allow one batch: 500 x 1.5 x 2.0 = 1500 mB of lava, using 1000
        // of the 8000 mB of water.
        assertEquals(new FluidStack(Fluids.LAVA, 1500).toString(), vat.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK).toString());
        // The empty bucket drains the product, not the water in the input tank.
        world.use(pos, Direction.NORTH);
        assertTrue(world.player().getMainHandItem().is(Items.LAVA_BUCKET));
        // 8000 - 1000 = 7000 mB stay in the input; the bucket took 1000 of the 1500 lava, leaving
        // 500.
        assertEquals(7000, vat.getFluidStorage().getStack(ModVatBlockEntity.INPUT_TANK).getAmount());
        assertEquals(500, vat.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK).getAmount());
    }
}
