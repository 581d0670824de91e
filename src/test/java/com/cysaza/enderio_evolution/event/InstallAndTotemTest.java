/*
 * Runs machine installs and the undying totem capacitor in a test world driven through
 * EvolutionExample. Machines are placed on stone, and a player holds items and right-clicks faces.
 * The tests then check slot contents, chat message keys, client outlines and durability. They
 * cover batch installing capacitors and upgrade cards, including the sneaking spread to a
 * connected machine, and which installs replace what is already there. They also cover cards
 * returned to a full inventory, the totem's level from Efficiency and the config formula, and its
 * wear per batch.
 */
package com.cysaza.enderio_evolution.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.config.ServerConfig;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.UndyingTotemCapacitorItem;
import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;

import example.EvolutionExample;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class InstallAndTotemTest {
    /**
     * Each test gets its own world, since JUnit creates a new instance for every test method by
     * default.
     */
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    private final Item totem = EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_UNDYING_TOTEM).get();

    /**
     * Sets stone below pos and uses the held item on its top face, so the block is placed the way
     * a player places it.
     */
    private void place(Item item, BlockPos pos) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(item));
        world.use(pos.below(), Direction.UP);
    }

    /**
     * Reads the translation key of the newest chat message. There must be at least one, and it
     * must be a translatable MutableComponent.
     */
    private String lastMessage() {
        return ((MutableComponent) world.player().messages.get(world.player().messages.size() - 1)).getKey();
    }

    /**
     * Builds one totem with the given Efficiency and Unbreaking levels, looking each enchantment
     * up in the world's enchantment registry and adding it in turn.
     */
    private ItemStack enchanted(int efficiency, int unbreaking) {
        ItemStack stack = new ItemStack(totem);
        ItemEnchantments enchantments = ItemEnchantments.EMPTY;
        for (var entry : List.of(java.util.Map.entry(Enchantments.EFFICIENCY, efficiency), java.util.Map.entry(Enchantments.UNBREAKING, unbreaking))) {
            ResourceKey<Enchantment> key = entry.getKey();
            enchantments = enchantments.with(world.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), entry.getValue());
        }
        stack.set(DataComponents.ENCHANTMENTS, enchantments);
        return stack;
    }

    /**
     * Reads the base level the totem item computes for this exact stack, using the world's
     * registry access.
     */
    private float level(ItemStack stack) {
        return ((UndyingTotemCapacitorItem) totem).getCapacitorData(stack, world.level().registryAccess()).base();
    }

    @Test
    void rightClickInstallsCapacitorsAndCardsAndSneakingReachesConnectedMachines() {
        BlockPos first = new BlockPos(0, 1, 0);
        BlockPos second = new BlockPos(1, 1, 0);
        place(EnderIOEvolution.SAG_MILL_ITEMS.get(SagMillDef.CONSTRUCTION_ALLOY).get(), first);
        place(EnderIOEvolution.SAG_MILL_ITEMS.get(SagMillDef.CONSTRUCTION_ALLOY).get(), second);
        SagMillBlockEntity mill = (SagMillBlockEntity) world.level().getBlockEntity(first);
        SagMillBlockEntity other = (SagMillBlockEntity) world.level().getBlockEntity(second);

        // Two stellar capacitors in hand: one goes into the clicked mill and one stays. Slot 11 of
        // the other mill stays empty because the player is not sneaking.
        world.hold(new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get(), 2));
        world.use(first, Direction.NORTH);
        assertTrue(mill.isCapacitorInstalled());
        assertEquals(1, world.player().getMainHandItem().getCount());
        assertEquals("message.enderio_evolution.batch_install.success", lastMessage());
        assertTrue(other.getInventory().getStack(11).isEmpty());

        // Twenty stack cards while sneaking are split across the connected mills: 16 into the
        // clicked one and the remaining 4 into its neighbour, emptying the hand.
        world.hold(new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_STACK).get(), 20));
        world.player().setShiftKeyDown(true);
        world.use(first, Direction.NORTH);
        assertEquals(16, mill.getInventory().getStack(13).getCount());
        assertEquals(4, other.getInventory().getStack(13).getCount());
        assertTrue(world.player().getMainHandItem().isEmpty());

        // The client outlines the machines a sneaking install would reach.
        world.client().player.setShiftKeyDown(true);
        world.client().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_ATM).get()));
        world.client().hitResult = new BlockHitResult(Vec3.atCenterOf(second), Direction.NORTH, second, false);
        world.client().renderLevel();
        // The first buffer drawn must hold exactly 2 × 12 × 6 × 4 = 576 vertices for the outline
        // of what a sneaking install would reach.
        assertEquals(2 * 12 * 6 * 4, world.client().renderBuffers().bufferSource().drawn.get(0).vertices().size());

        world.player().setShiftKeyDown(false);
        // No installer takes coal, so the click goes to the machine, which opens its menu.
        world.hold(new ItemStack(Items.COAL));
        world.use(first, Direction.NORTH);
        assertTrue(world.player().containerMenu != null, "an item no machine takes leaves the click to the machine");
    }

    @Test
    void capacitorsReplaceOnlyLowerOnesAndCardsStopAtTheirLimit() {
        BlockPos pos = new BlockPos(0, 1, 0);
        place(EnderIOEvolution.ALLOY_SMELTER_ITEMS.get(AlloySmelterDef.CONSTRUCTION_ALLOY).get(), pos);
        ModAlloySmelterBlockEntity smelter = (ModAlloySmelterBlockEntity) world.level().getBlockEntity(pos);
        world.hold(new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_ATM).get()));
        world.use(pos, Direction.NORTH);
        world.hold(new ItemStack(totem));
        // The totem does not replace the allthemodium capacitor, whose level is 8.0, so only the
        // fail message is sent. Unobtainium at 10.0 then replaces it, and the removed capacitor
        // goes back to the player.
        world.use(pos, Direction.NORTH);
        assertEquals("message.enderio_evolution.batch_install.fail", lastMessage());
        world.hold(new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_UNOBTAINIUM).get()));
        world.use(pos, Direction.NORTH);
        assertEquals(10f, smelter.getCapacitorData().base());
        assertEquals(1, world.player().getInventory().countItem(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_ATM).get()));

        // Two handfuls of three stellar batch cards: the slot stops at 4, so 2 of the second three
        // stay in hand.
        world.hold(new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.STELLAR_BATCH).get(), 3));
        world.use(pos, Direction.NORTH);
        world.hold(new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.STELLAR_BATCH).get(), 3));
        world.use(pos, Direction.NORTH);
        assertEquals(4, smelter.getInventory().getStack(5).getCount());
        assertEquals(2, world.player().getMainHandItem().getCount());
        world.hold(new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_BATCH).get(), 3));
        world.use(pos, Direction.NORTH);
        assertEquals(4, smelter.getInventory().getStack(5).getCount(), "a lower card does not replace a higher one");

        // A higher card sends the cards it replaces back; what a nearly full inventory cannot take is dropped.
        Item basic = EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.BASIC_BATCH).get();
        // Slot 5 holds 10 basic cards. The player's slots 1 to 35 are filled, slot 1 with 62 basic
        // cards, so only 2 returned cards fit there and the other 8 are dropped as item entities.
        smelter.getInventory().setStack(5, new ItemStack(basic, 10));
        for (int i = 1; i < 36; i++) {
            world.player().getInventory().setItem(i, new ItemStack(i == 1 ? basic : Items.STONE, i == 1 ? 62 : 64));
        }
        // Clearing entities first makes the sum below count only what this install dropped.
        world.level().getAllEntities().clear();
        world.hold(new ItemStack(EnderIOEvolution.UPGRADE_ITEMS.get(MachineUpgradeDef.STELLAR_BATCH).get()));
        world.use(pos, Direction.NORTH);
        assertEquals("message.enderio_evolution.batch_install.partial", lastMessage());
        int dropped = world.level().getAllEntities().stream().mapToInt(entity -> ((ItemEntity) entity).getItem().getCount()).sum();
        assertEquals(List.of(64, 8), List.of(world.player().getInventory().countItem(basic), dropped));

        // A chest is no machine: a capacitor in hand leaves the click to the chest.
        world.level().setBlock(pos.relative(Direction.EAST), Blocks.CHEST.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_ATM).get()));
        int said = world.player().messages.size();
        // PASS and an unchanged message count show the installer left the chest click alone.
        assertEquals(InteractionResult.PASS, world.use(pos.relative(Direction.EAST), Direction.NORTH));
        assertEquals(said, world.player().messages.size());
    }

    @Test
    void totemLevelFollowsEfficiencyAndTheConfigFormulaWithItsCap() {
        // Under the default math the level rises more slowly at higher Efficiency: from 1 to 3
        // adds 1.0, or 0.5 a level, but from 3 to 9 adds only 1.5, or 0.25 a level.
        assertEquals(3.5f, level(enchanted(1, 0)));
        assertEquals(4.5f, level(enchanted(3, 0)));
        assertEquals(6.0f, level(enchanted(9, 0)));
        // With custom math on, the level is 3.5 plus 0.5 per Efficiency level up to
        // TOTEM_MAX_ENCHANT_LIMIT. Efficiency 9 under a limit of 5 gives 3.5 + 2.5 = 6.0. A limit
        // of -1 lifts the cap and gives 3.5 + 4.5 = 8.0.
        ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.set(true);
        try {
            assertEquals(3.5f + 5 * 0.5f, level(enchanted(9, 0)));
            ServerConfig.TOTEM_MAX_ENCHANT_LIMIT.set(-1);
            assertEquals(3.5f + 9 * 0.5f, level(enchanted(9, 0)));
        } finally {
            ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.set(false);
            ServerConfig.TOTEM_MAX_ENCHANT_LIMIT.set(5);
        }
    }

    @Test
    void totemWearsWithEachBatchAndUsesUpOneItemAtFullWear() {
        // A recipe of one stick to one coal gives the smelter a steady supply of batches from the
        // sticks put in slot 0.
        world.server().getRecipeManager().add(Identifier.parse("test:stick"), new AlloySmeltingRecipe(
                List.of(new SizedIngredient(Ingredient.of(Items.STICK), 1)), new ItemStackTemplate(Items.COAL, 1), 100, 0f, false));
        BlockPos pos = new BlockPos(0, 1, 0);
        place(EnderIOEvolution.ALLOY_SMELTER_ITEMS.get(AlloySmelterDef.STELLAR_ALLOY).get(), pos);
        ModAlloySmelterBlockEntity smelter = (ModAlloySmelterBlockEntity) world.level().getBlockEntity(pos);
        // Two unenchanted totems already at 505 damage, so the run reaches the point where one
        // item is used up.
        ItemStack worn = enchanted(0, 0).copyWithCount(2);
        worn.setDamageValue(505);
        smelter.getInventory().setStack(4, worn);
        smelter.getInventory().setStack(0, new ItemStack(Items.STICK, 10));
        try (Transaction t = Transaction.openRoot()) {
            // A million energy goes in through the block's energy capability, inside a root
            // transaction that is committed so the insert holds.
            world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH).insert(1_000_000, t);
            t.commit();
        }
        world.tick(10);
        // Ten batches: 505 up to 511, then the seventh uses one item up, three more wear the next.
        ItemStack capacitor = smelter.getInventory().getStack(4);
        assertEquals(1, capacitor.getCount());
        assertEquals(3, capacitor.getDamageValue());

        // A fresh totem with Unbreaking 3 replaces the worn one, slot 3 is cleared, and 60 sticks
        // are loaded for the second run.
        smelter.getInventory().setStack(4, enchanted(0, 3));
        smelter.getInventory().setStack(3, ItemStack.EMPTY);
        smelter.getInventory().setStack(0, new ItemStack(Items.STICK, 60));
        world.tick(60);
        // The expected damage replays a random source seeded with 0. Ten draws are skipped for the
        // first run's ten batches, then each of the next 60 draws at or below 0.714 adds one point
        // of wear.
        RandomSource replay = RandomSource.create(0L);
        for (int i = 0; i < 10; i++) {
            replay.nextFloat();
        }
        int expected = 0;
        for (int i = 0; i < 60; i++) {
            if (replay.nextFloat() <= 0.714f) {
                expected++;
            }
        }
        // Slot 0 must be empty, so all 60 sticks were used and every draw counted above belongs to
        // a batch that ran.
        assertTrue(smelter.getInventory().getStack(0).isEmpty());
        assertEquals(expected, smelter.getInventory().getStack(4).getDamageValue());
    }
}
