/*
 * Tests a soul binder placed in a fresh world, which binds the soul from a filled vial into an
 * item using experience fluid and energy. Each test registers two binding recipes and places a
 * binder with a stellar capacitor and a million energy. It then feeds vials, items and fluid
 * through capabilities, a chest or direct slot writes, ticks, and checks outputs, returned vials,
 * tank contents, screen text and the dropped item. A second experience fluid is registered once
 * for the class and tagged as experience, to check that the tank takes it.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.ModSoulBinderScreen;
import com.cysaza.enderio_evolution.common.blockentity.ModSoulBinderBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.content.machines.soul_binder.SoulBindingRecipe;
import com.enderio.enderio.content.tools.vials.SoulVialItem;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;

import example.EvolutionExample;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class SoulBinderTest {
    /** Another mod's experience fluid, in the common tag. */
    private static final Fluid OTHER_XP = new Fluid();

    static {
        // Registers the fluid under a test id, then adds it to the common experience tag so the
        // tank test can pour it.
        BuiltInRegistries.FLUID.register(Identifier.parse("test:liquid_xp"), OTHER_XP);
        BuiltInRegistries.FLUID.addToTag(Tags.Fluids.EXPERIENCE, BuiltInRegistries.FLUID.wrapAsHolder(OTHER_XP).key());
    }

    private final EvolutionExample.World world = EvolutionExample.startWorld();
    private final BlockPos pos = new BlockPos(0, 1, 0);

    SoulBinderTest() {
        // A zombie soul and an iron ingot give a gold ingot (2 levels = 16 points = 320 mB);
        // any soul and a stick give flint (5 levels = 55 points = 1100 mB).
        world.server().getRecipeManager().add(Identifier.parse("test:zombie_gold"), new SoulBindingRecipe(new ItemStack(Items.GOLD_INGOT),
                Ingredient.of(Items.IRON_INGOT), 1000, 2, Optional.of(Identifier.parse("minecraft:zombie"))));
        // With no entity id, any soul binds; each binding costs 10000 energy.
        world.server().getRecipeManager().add(Identifier.parse("test:any_flint"), new SoulBindingRecipe(new ItemStack(Items.FLINT),
                Ingredient.of(Items.STICK), 10000, 5, Optional.empty()));
    }

    /**
     * Builds a filled vial holding the given entity's soul with empty entity data, copied to the
     * requested count.
     */
    private static ItemStack vials(String entity, int count) {
        return SoulVialItem.forSoul(new Soul(Identifier.parse(entity), new CompoundTag())).copyWithCount(count);
    }

    /**
     * Besides placing the binder, this writes the capacitor into slot 6 and adds a million energy
     * through the north face, so every binder is ready to run.
     */
    private ModSoulBinderBlockEntity place(BlockPos at) {
        world.level().setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(ModMachines.SOUL_BINDER_ITEM.get()));
        world.use(at.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        ModSoulBinderBlockEntity binder = (ModSoulBinderBlockEntity) world.level().getBlockEntity(at);
        binder.getInventory().setStack(6, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        try (Transaction t = Transaction.openRoot()) {
            world.level().getCapability(Capabilities.Energy.BLOCK, at, Direction.NORTH).insert(1_000_000, t);
            t.commit();
        }
        return binder;
    }

    /**
     * Pours into tank 0 through the top face and returns the mB accepted.
     */
    private int pour(Fluid fluid, int amount) {
        try (Transaction t = Transaction.openRoot()) {
            int inserted = world.level().getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP).insert(0, FluidResource.of(fluid), amount, t);
            t.commit();
            return inserted;
        }
    }

    /**
     * Offers the whole stack to one slot through the north face and returns how many were taken.
     */
    private int insert(int slot, ItemStack stack) {
        try (Transaction t = Transaction.openRoot()) {
            int inserted = world.level().getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH).insert(slot, ItemResource.of(stack), stack.getCount(), t);
            t.commit();
            return inserted;
        }
    }

    /**
     * Opens the binder's screen with a use, renders it once into a recording graphics object and
     * returns what it drew as text.
     */
    private List<String> screen() {
        world.use(pos, Direction.NORTH);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        ((ModSoulBinderScreen) world.client().screen).extractRenderState(graphics, 0, 0, 0);
        return graphics.drawn;
    }

    @Test
    void pullsBoundVialsAndItemsFromAChestAndPushesResultsAndEmptyVialsBack() {
        ModSoulBinderBlockEntity binder = place(pos);
        // All 5000 mB fit in the tank.
        assertEquals(5000, pour(EIOFluids.XP_JUICE, 5000));
        BlockPos chestPos = pos.relative(Direction.NORTH);
        world.level().setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) world.level().getBlockEntity(chestPos);
        chest.setItem(0, vials("minecraft:zombie", 3));
        chest.setItem(1, new ItemStack(Items.IRON_INGOT, 5));
        chest.setItem(2, new ItemStack(EIOItems.SOUL_VIAL.get()));
        // One side both pulls from and pushes into the same chest.
        binder.setIOMode(Direction.NORTH, IOMode.BOTH);
        world.tick(100);

        // Two batches, then one for the last vial; the unbound vial stays in the chest with the
        // three the binder emptied.
        List<ItemStack> chestItems = IntStream.range(0, 27).mapToObj(chest::getItem).filter(s -> !s.isEmpty()).toList();
        // Three gold, one per filled vial, each carrying the zombie soul as a component.
        assertEquals(3, chestItems.stream().filter(s -> s.is(Items.GOLD_INGOT)).mapToInt(ItemStack::getCount).sum());
        assertTrue(chestItems.stream().filter(s -> s.is(Items.GOLD_INGOT))
                .allMatch(s -> Identifier.parse("minecraft:zombie").equals(s.get(EIODataComponents.SOUL).entityTypeId())));
        assertEquals(4, chestItems.stream().filter(s -> s.is(EIOItems.SOUL_VIAL)).mapToInt(ItemStack::getCount).sum());
        // Two iron ingots remain in input slot 1.
        assertEquals(2, binder.getInventory().getStack(1).getCount());
        // Each binding needs 2 levels, which is 320 mB.
        assertEquals(5000 - 3 * 320, binder.getFluidTank().contents().getAmount());
        assertEquals(1_000_000 - 3 * 1000, binder.getEnergyStorage().getAmountAsInt());
    }

    @Test
    void refusesUnboundVialsItemsWithoutRecipeAndOtherFluidsAndBindsOnlyTheSoulTheRecipeNames() {
        ModSoulBinderBlockEntity binder = place(pos);
        // Slot 0 accepts only filled vials, slot 1 only items some recipe uses, and the tank only
        // experience fluid.
        assertEquals(0, insert(0, new ItemStack(EIOItems.SOUL_VIAL.get())));
        assertEquals(0, insert(1, new ItemStack(Items.COAL)));
        assertEquals(0, pour(Fluids.WATER, 1000));
        pour(EIOFluids.XP_JUICE, 3000);

        // A skeleton soul fits no recipe with iron; with a stick it binds through the any-soul recipe.
        assertEquals(1, insert(0, vials("minecraft:skeleton", 1)));
        assertEquals(1, insert(1, new ItemStack(Items.IRON_INGOT)));
        world.tick(10);
        // After ten ticks output slot 2 is still empty, since the iron recipe needs a zombie soul.
        assertTrue(binder.getInventory().getStack(2).isEmpty());
        // Swapping the item directly switches the binder to the any-soul flint recipe.
        binder.getInventory().setStack(1, new ItemStack(Items.STICK));
        world.tick(2);
        // 10000 energy at 2940 a tick: two ticks in, the arrow is 24 x 5880 / 10000 = 14 wide.
        List<String> drawn = screen();
        assertTrue(drawn.stream().anyMatch(d -> d.startsWith("blit enderio:textures/gui/screen/soul_binder.png") && d.endsWith("uv 176,14 size 14x17")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(d -> d.contains("needs level 5")), drawn.toString());
        // Two more ticks bring the energy to 4 x 2940, past 10000.
        world.tick(2);
        assertTrue(binder.getInventory().getStack(2).is(Items.FLINT));
        // The flint carries the skeleton soul from the vial.
        assertEquals(Identifier.parse("minecraft:skeleton"), binder.getInventory().getStack(2).get(EIODataComponents.SOUL).entityTypeId());
        assertEquals(3000 - 1100, binder.getFluidTank().contents().getAmount());
    }

    @Test
    void tooLittleExperienceWaitsAnyExperienceFluidJoinsTheTankAndABrokenBinderKeepsIt() {
        ModSoulBinderBlockEntity binder = place(pos);
        binder.getInventory().setStack(0, vials("minecraft:zombie", 1));
        binder.getInventory().setStack(1, new ItemStack(Items.IRON_INGOT));
        // 300 mB is less than the 320 mB the zombie recipe needs.
        pour(EIOFluids.XP_JUICE, 300);
        world.tick(40);
        assertEquals(1, binder.getInventory().getStack(0).getCount());
        assertTrue(screen().stream().anyMatch(d -> d.contains("300 mB enderio:xp_juice / 30000 mB, needs level 2")));

        // The other tagged fluid is accepted and stored as the binder's own xp juice, so 300 + 100
        // = 400 mB.
        assertEquals(100, pour(OTHER_XP, 100));
        assertEquals("400 mB enderio:xp_juice", binder.getFluidTank().contents().toString());
        world.tick(1);
        assertTrue(binder.getInventory().getStack(2).is(Items.GOLD_INGOT));
        // One binding used 320 of the 400, leaving 80.
        assertEquals(80, binder.getFluidTank().contents().getAmount());

        // The loot table drops the binder itself, carrying its tank to where it is placed again.
        world.level().destroyBlock(pos, true);
        ItemStack dropped = world.level().getAllEntities().stream().map(e -> ((ItemEntity) e).getItem())
                .filter(s -> s.is(ModMachines.SOUL_BINDER_ITEM.get())).findFirst().orElseThrow();
        // Placing the dropped binder somewhere else restores its 80 mB.
        world.hold(dropped);
        BlockPos other = new BlockPos(3, 1, 0);
        world.level().setBlock(other.below(), Blocks.STONE.defaultBlockState(), 3);
        world.use(other.below(), Direction.UP);
        ModSoulBinderBlockEntity placed = (ModSoulBinderBlockEntity) world.level().getBlockEntity(other);
        assertEquals("80 mB enderio:xp_juice", placed.getFluidTank().contents().toString());
    }

    @Test
    void theBatchCountFollowsTheSmallestLimit() {
        ModSoulBinderBlockEntity binder = place(pos);
        // Two crystalline batch cards: 2 + 2 x 2 = 6 batches at most.
        binder.getInventory().setStack(4, new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.CRYSTALLINE_BATCH).get(), 2));
        pour(EIOFluids.XP_JUICE, 1000);
        // Three 16-point batches use 48 of the 50 points, and the leftover 40 mB carries into the
        // next pour.
        assertEquals(3, cycle(binder, 10, 10), "1000 mB is 50 points, three batches of 16");
        pour(EIOFluids.XP_JUICE, 10000);
        // 10040 mB would allow far more than six batches, so the cards set the cap.
        assertEquals(6, cycle(binder, 10, 10), "the batch cards");
        assertEquals(2, cycle(binder, 2, 10), "the vials");
        assertEquals(3, cycle(binder, 10, 3), "the items");
        // 63 gold in the first output slot: two batches would spill gold into the second slot,
        // leaving no room for the emptied vials, so only one runs.
        binder.getInventory().setStack(2, binder.getInventory().getStack(2).copyWithCount(63));
        binder.getInventory().setStack(3, ItemStack.EMPTY);
        binder.getInventory().setStack(0, vials("minecraft:zombie", 3));
        binder.getInventory().setStack(1, new ItemStack(Items.IRON_INGOT, 3));
        world.tick(1);
        // One batch filled the slot to 64 and put its emptied vial in slot 3.
        assertEquals(64, binder.getInventory().getStack(2).getCount());
        assertEquals(1, binder.getInventory().getStack(3).getCount());
        world.tick(5);
        // With slot 2 full, the next batch has nowhere to go.
        assertEquals(2, binder.getInventory().getStack(0).getCount(), "no room left: the binder waits");
    }

    /** Runs one cycle on fresh inputs and empty outputs; returns the gold it made. */
    private int cycle(ModSoulBinderBlockEntity binder, int vials, int items) {
        binder.getInventory().setStack(0, vials("minecraft:zombie", vials));
        binder.getInventory().setStack(1, new ItemStack(Items.IRON_INGOT, items));
        binder.getInventory().setStack(3, ItemStack.EMPTY);
        ItemStack before = binder.getInventory().getStack(2);
        // Slot 2 is not cleared, so the gold made is the rise over what it held before; an empty
        // slot counts as 0.
        int had = before.isEmpty() ? 0 : before.getCount();
        world.tick(1);
        Item made = binder.getInventory().getStack(2).getItem();
        assertEquals(Items.GOLD_INGOT, made);
        int gold = binder.getInventory().getStack(2).getCount() - had;
        // Each batch returns one emptied vial to slot 3, so its count must equal the gold made.
        assertEquals(gold, binder.getInventory().getStack(3).getCount());
        return gold;
    }
}
