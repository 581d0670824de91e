/*
 * Drives a placed sag mill end to end in a fresh test world. Each test places a mill of one tier
 * and loads a capacitor, energy, grinding balls and ore, either through the block's item and
 * energy capabilities or straight into its inventory. It then advances the world a set number of
 * ticks and checks stacks, energy, the shared ball pool, screen state and drops. The constructor
 * registers the two recipes every test grinds with, and ball marks an item as a grinding ball
 * before a test starts. JUnit builds a new instance for each test, so every test gets its own
 * world and recipe set.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.SagMillScreen;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.enderio.enderio.api.components.GrindingBallData;
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe;
import com.enderio.enderio.init.EIODataComponents;

import example.EvolutionExample;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class SagMillTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    /**
     * The mill stands here, on a stone block placed below it. Its upper half sits at pos.above(),
     * which the capability and breaking tests also use.
     */
    private final BlockPos pos = new BlockPos(0, 1, 0);

    SagMillTest() {
        // Iron ore grinds to 2 raw iron at chance 1 for 2400 energy. Its bonus type lets a ball
        // multiply the output, which the two-lane test sees as 4 raw iron.
        world.server().getRecipeManager().add(Identifier.parse("test:iron"), new SagMillingRecipe(Ingredient.of(Items.IRON_ORE),
                List.of(new SagMillingRecipe.OutputItem(new ItemStack(Items.RAW_IRON, 2), 1f)), 2400, SagMillingRecipe.BonusType.MULTIPLY_OUTPUT));
        // Cobblestone gives one gravel for 1000 energy with no ball bonus. The two-lane test
        // expects no ball wear from it.
        world.server().getRecipeManager().add(Identifier.parse("test:cobble"), new SagMillingRecipe(Ingredient.of(Items.COBBLESTONE),
                List.of(new SagMillingRecipe.OutputItem(new ItemStack(Items.GRAVEL, 1), 1f)), 1000, SagMillingRecipe.BonusType.NONE));
    }

    /**
     * Registers the item in the grinding-ball data map so the mill treats it as a ball. In these
     * tests the last two values act as energy factor and durability: 0.8 turns 2400 into 1920, and
     * 10000 is one ball's durability.
     */
    private static void ball(Item item, GrindingBallData data) {
        BuiltInRegistries.ITEM.putData(GrindingBallData.DATA_MAP_TYPE, item.builtInRegistryHolder().key(), data);
    }

    /**
     * Places the mill the way a player does: stone below, the tier's item in hand, then a use on
     * the stone's top face puts the block at pos. The hand is emptied afterwards so later uses
     * open the menu instead of placing again.
     */
    private SagMillBlockEntity place(SagMillDef tier) {
        // Flag 3 both notifies neighbours and sends the change to clients.
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.SAG_MILL_ITEMS.get(tier).get()));
        world.use(pos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        return (SagMillBlockEntity) world.level().getBlockEntity(pos);
    }

    /**
     * Takes the slot constant as Object and casts it to the slot-key type setStack needs. The
     * stack is written directly instead of going through the capability.
     */
    private static void set(SagMillBlockEntity mill, Object key, ItemStack stack) {
        mill.getInventory().setStack((com.enderio.core.common.storage.slot.SingleResourceSlotKey<ItemResource>) key, stack);
    }

    /**
     * Inserts through the item capability on the block's north face and returns how many items it
     * accepted. The transaction must be committed, or the insert is rolled back when the try block
     * closes.
     */
    private int insert(BlockPos at, int slot, Item item, int count) {
        ResourceHandler<ItemResource> handler = world.level().getCapability(Capabilities.Item.BLOCK, at, Direction.NORTH);
        try (Transaction t = Transaction.openRoot()) {
            int inserted = handler.insert(slot, ItemResource.of(item), count, t);
            t.commit();
            return inserted;
        }
    }

    /**
     * Works like insert but for energy; the amount actually accepted is not checked.
     */
    private void energy(BlockPos at, int amount) {
        EnergyHandler handler = world.level().getCapability(Capabilities.Energy.BLOCK, at, Direction.NORTH);
        try (Transaction t = Transaction.openRoot()) {
            handler.insert(amount, t);
            t.commit();
        }
    }

    @Test
    void twoLanesGrindWithTheSharedBallAndEnergy() {
        ball(Items.FLINT, new GrindingBallData(2f, 1f, 0.8f, 10000));
        SagMillBlockEntity mill = place(SagMillDef.CONSTRUCTION_ALLOY);
        // This tier runs two lanes side by side.
        assertEquals(2, mill.parallelCount);
        // The capacitor goes in through the menu, as a shift-click from the player's inventory.
        world.player().getInventory().setItem(5, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        world.use(pos, Direction.NORTH);
        assertInstanceOf(SagMillScreen.class, world.client().screen);
        // The index skips to the player's slots at the end of the menu, then past 27 more to
        // position 5 of the hotbar row, matching setItem(5, ...) above.
        world.player().containerMenu.quickMoveStack(world.player(), world.player().containerMenu.slots.size() - 36 + 27 + 5);
        energy(pos, 200_000);
        // Slot 0 takes balls, slot 1 is the first lane's input and slot 6 the second lane's.
        // Outputs appear in slots 2 and 7.
        insert(pos, 0, Items.FLINT, 2);
        insert(pos, 1, Items.IRON_ORE, 10);
        insert(pos, 6, Items.COBBLESTONE, 10);

        world.tick(10);
        // 30 RF/t x level 7 per lane: iron with the ball costs 2400 x 0.8 = 1920 (10 ticks) and gives 2 x 2;
        // cobble costs 1000 (5 ticks, twice). Both balls are pooled (2 x 10000) and one craft wears 1920.
        assertEquals(4, mill.getInventory().getStack(2).getCount());
        assertEquals(2, mill.getInventory().getStack(7).getCount());
        assertEquals(200_000 - 1920 - 2000, mill.getEnergyStorage().getAmountAsInt());
        assertEquals(20_000 - 1920, mill.globalBallRemaining);
        // Both flint were drawn out of the ball slot into the pool.
        assertTrue(mill.getInventory().getStack(0).isEmpty());
    }

    @Test
    void noCapacitorNoWorkAndStrongBallsSaveOnlyWithHighCapacitors() {
        // A ball with energy factor 0.25 would bring iron down to 2400 x 0.25 = 600 per craft.
        ball(Items.FLINT, new GrindingBallData(4f, 1f, 0.25f, 100_000));
        SagMillBlockEntity mill = place(SagMillDef.CONSTRUCTION_ALLOY);
        energy(pos, 1_000);
        insert(pos, 0, Items.FLINT, 1);
        insert(pos, 1, Items.IRON_ORE, 1);
        world.tick(5);
        assertEquals(0, mill.getEnergyStorage().getCapacityAsLong(), "without a capacitor nothing is stored");
        assertEquals(0, mill.progress[0], "and nothing runs");

        // Only the strongest capacitor gets the full saving: the test expects no cut with the
        // first, half with the second and the full 600 with the third.
        int[] expected = {2400, 1200, 600};
        CapacitorDef[] capacitors = {CapacitorDef.CAPACITOR_UNDYING_TOTEM, CapacitorDef.CAPACITOR_STELLAR, CapacitorDef.CAPACITOR_UNOBTAINIUM};
        // Each round swaps the capacitor in place, adds 1000 energy, ticks once and reads the
        // energy target of lane 0's running craft. The flint and ore inserted earlier are still
        // there, since nothing ran without a capacitor.
        for (int i = 0; i < capacitors.length; i++) {
            set(mill, SagMillBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(capacitors[i]).get()));
            energy(pos, 1_000);
            world.tick(1);
            assertEquals(expected[i], mill.maxProgress[0], capacitors[i].name);
        }
    }

    @Test
    void poolRefillsFromTheBallSlotOnlyWhileAWholeBallFits() {
        // Each ball holds 1000 durability, and five are offered.
        ball(Items.FLINT, new GrindingBallData(1.5f, 1f, 1f, 1000));
        SagMillBlockEntity mill = place(SagMillDef.CONSTRUCTION_ALLOY);
        set(mill, SagMillBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        insert(pos, 0, Items.FLINT, 5);
        world.tick(1);
        // Two lanes hold one ball's durability each.
        assertEquals(2000, mill.globalBallRemaining);
        // Two of the five flint moved into the pool; a third would exceed the two-ball capacity,
        // so three stay in the slot.
        assertEquals(3, mill.getInventory().getStack(0).getCount());
    }

    @Test
    void upgradeCardsCountOnlyUpToTheirInstallLimit() {
        SagMillBlockEntity mill = place(SagMillDef.CONSTRUCTION_ALLOY);
        set(mill, SagMillBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        set(mill, SagMillBlockEntity.BATCH_UPG, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.STELLAR_BATCH).get(), 6));
        set(mill, SagMillBlockEntity.STACK_UPG, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_STACK).get(), 20));
        // Twenty basic stack cards give the extra limit of only four: 4 x 16 = 64.
        assertEquals(4 * 16, mill.getExtraStackLimit());
        energy(pos, 1_000_000);
        // 64 cobble is enough for all 33 batches the counted batch cards allow.
        insert(pos, 1, Items.COBBLESTONE, 64);
        world.tick(1);
        // 1 + 8 x 4 batches, at 1 + 0.2 x 4 times the energy: 1000 x 33 x 1.8.
        assertEquals(59_400, mill.maxProgress[0]);
    }

    @Test
    void deepSlotsTakeMoreThan64ThroughTheCapabilityAlsoThroughTheTop() {
        // This is the top tier. Inserts go through the upper half at pos.above(), which reaches
        // the same input slot.
        SagMillBlockEntity mill = place(SagMillDef.STELLAR_ALLOY);
        // Without stack cards the input slot stops at 64 of the 100 offered.
        assertEquals(64, insert(pos.above(), 1, Items.IRON_ORE, 100));
        set(mill, SagMillBlockEntity.STACK_UPG, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.CRYSTALLINE_STACK).get(), 2));
        // Two crystalline stack cards raise the slot to 96, so 32 more fit.
        assertEquals(32, insert(pos.above(), 1, Items.IRON_ORE, 100));
        assertEquals(96, mill.getInventory().getStack(1).getCount());
        // Slot 1 takes only items that have a grinding recipe.
        assertEquals(0, insert(pos, 1, Items.STICK, 1), "an item without a recipe is refused");
    }

    @Test
    void runOnlyWithBallAndAutoDistributeFollowTheScreenButtons() {
        // No ball is inserted anywhere in this test.
        SagMillBlockEntity mill = place(SagMillDef.CONSTRUCTION_ALLOY);
        set(mill, SagMillBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        energy(pos, 100_000);
        insert(pos, 1, Items.COBBLESTONE, 9);
        world.use(pos, Direction.NORTH);
        SagMillScreen screen = (SagMillScreen) world.client().screen;
        // The buttons sit in a column 24 pixels left of the screen. The one at +33 toggles running
        // only with a ball, as the later asserts show; the one at +62 is the auto-distribute
        // button.
        int x = screen.getGuiLeft() - 24;
        // mouseClicked returns true when a button takes the click.
        assertTrue(screen.mouseClicked(x, screen.getGuiTop() + 33));
        assertTrue(screen.mouseClicked(x, screen.getGuiTop() + 62));
        world.tick(6);
        assertTrue(mill.runOnlyWithBall);
        // The flag is also mirrored into the synced data array, at the global offset plus
        // GLOBAL_RUN_ONLY.
        assertEquals(1, mill.syncArray[mill.getGlobalOffset() + SagMillBlockEntity.GLOBAL_RUN_ONLY]);
        assertEquals(9, mill.getInventory().getStack(1).getCount(), "no ball, so nothing ran");

        // A second click turns the flag off again.
        screen.mouseClicked(x, screen.getGuiTop() + 33);
        // At 210 energy a tick a cobble craft needs 1000 / 210, rounded up to 5 ticks, so six
        // ticks finish one craft.
        world.tick(6);
        // One craft done; then the 8 left are spread over both lanes.
        assertEquals(4, mill.getInventory().getStack(1).getCount());
        assertEquals(4, mill.getInventory().getStack(6).getCount());
        assertFalse(mill.runOnlyWithBall);
    }

    @Test
    void oversizedCountsSurviveSavingAndBreakingEitherHalfDropsOneMachineKeepingItsEnergyAndSpillsTheSlotsOnce() {
        // The melodic tier with four stellar stack cards lets slot 1 hold 300 ore.
        SagMillBlockEntity mill = place(SagMillDef.MELODIC_ALLOY);
        set(mill, SagMillBlockEntity.STACK_UPG, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.STELLAR_STACK).get(), 4));
        insert(pos, 1, Items.IRON_ORE, 300);
        // A second block entity at an unrelated position loads the saved data, checking that
        // counts above 64 survive the round trip.
        SagMillBlockEntity copy = new SagMillBlockEntity(new BlockPos(9, 9, 9), mill.getBlockState(), SagMillDef.MELODIC_ALLOY);
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, world.level().registryAccess(), mill.saveWithoutMetadata(world.level().registryAccess())));
        assertEquals(300, copy.getInventory().getStack(1).getCount());

        // The pool state is set by hand: 250 durability left on balls worth 100 each, so 250 / 100
        // rounded down gives two flint back as drops.
        mill.globalBallData = new GrindingBallData(1f, 1f, 1f, 100);
        mill.globalBallRemaining = 250;
        mill.storedBallId = "minecraft:flint";
        set(mill, SagMillBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        energy(pos, 5_000);
        // Breaking only the upper half removes the base too.
        world.level().destroyBlock(pos.above(), true);
        assertTrue(world.level().getBlockState(pos).isAir());
        // Every entity left in the level is taken to be a dropped item.
        List<ItemStack> drops = world.level().getAllEntities().stream().map(e -> ((ItemEntity) e).getItem()).toList();
        // The 300 ore spills as four full stacks of 64 plus one of 44.
        assertEquals(List.of(64, 64, 64, 64, 44), drops.stream().filter(s -> s.is(Items.IRON_ORE)).map(ItemStack::getCount).toList());
        assertEquals(2, drops.stream().filter(s -> s.is(Items.FLINT)).mapToInt(ItemStack::getCount).sum());
        List<ItemStack> machines = drops.stream().filter(s -> s.is(EnderIOEvolution.SAG_MILL_ITEMS.get(SagMillDef.MELODIC_ALLOY).get())).toList();
        assertEquals(1, machines.size(), "the top half drops nothing of its own, the base drops the mill");
        // The 5000 energy put in earlier travels on the item's energy component.
        assertEquals(5_000, machines.get(0).get(EIODataComponents.ENERGY));
        assertFalse(machines.get(0).has(DataComponents.CONTAINER), "the slots spill, the item does not carry them too");

        // Clears the earlier drops so the second check sees only its own.
        world.level().getAllEntities().clear();
        place(SagMillDef.CONSTRUCTION_ALLOY);
        insert(pos, 1, Items.IRON_ORE, 10);
        // Breaking the base directly drops the mill item first, then its ore.
        world.level().destroyBlock(pos, true);
        drops = world.level().getAllEntities().stream().map(e -> ((ItemEntity) e).getItem()).toList();
        assertEquals(List.of(EnderIOEvolution.SAG_MILL_ITEMS.get(SagMillDef.CONSTRUCTION_ALLOY).get().asItem(), Items.IRON_ORE), drops.stream().map(ItemStack::getItem).toList());
    }
}
