/*
 * Tests the memory card, which copies a block's settings on a sneaking click and pastes them on a
 * plain click. Each outcome is reported as a chat message, and the tests compare its translation
 * key. The cases cover two sag mills, two conduit bundles, machines from the two other mods the
 * class loads, and the NBT reader, which writes a clicked block entity's data to a file under the
 * game directory. Every test drives the player through the shared helpers, so the order of
 * holding, sneaking and clicking decides whether a click saves or pastes.
 */
package com.cysaza.enderio_evolution.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.buuz135.industrial.block.SettingsMachine;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.misc.RedstoneControl;
import com.enderio.enderio.content.conduits.ConduitBundleBlock;
import com.enderio.enderio.content.conduits.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.Conduits;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;

import example.EvolutionExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import mekanism.common.ConfigurableMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryCardTest {
    @BeforeAll
    static void loadWithMekanismAndIndustrialForegoing() {
        // Runs once for the class, before any world starts, so the Mekanism and Industrial
        // Foregoing machine blocks used in the last test exist.
        EvolutionExample.load(Set.of("mekanism", "industrialforegoing"));
    }

    /**
     * JUnit builds a fresh instance of the class for each test method by default, so every test
     * gets its own world.
     */
    private final EvolutionExample.World world = EvolutionExample.startWorld();

    /**
     * Places a melodic alloy sag mill by putting stone at the spot below and using the mill item
     * on the stone's top face, so the mill lands at pos, then returns the block entity there.
     */
    private SagMillBlockEntity mill(BlockPos pos) {
        // Flag 3 notifies neighbours and also sends the change to clients.
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.SAG_MILL_ITEMS.get(SagMillDef.MELODIC_ALLOY).get()));
        world.use(pos.below(), Direction.UP);
        return (SagMillBlockEntity) world.level().getBlockEntity(pos);
    }

    /**
     * Sets the sneak state first, since it picks save over paste, then uses the block from its
     * north face and returns the key of the newest chat message. An empty log yields the empty
     * string. If the click sends nothing, an older message's key comes back instead, and a message
     * that is not a MutableComponent fails the cast.
     */
    private String click(BlockPos pos, boolean sneaking) {
        world.player().setShiftKeyDown(sneaking);
        world.use(pos, Direction.NORTH);
        List<Component> messages = world.player().messages;
        return messages.isEmpty() ? "" : ((MutableComponent) messages.get(messages.size() - 1)).getKey();
    }

    private void holdCard() {
        // Each call hands the player a newly made card, which the last test shows starts with
        // nothing stored.
        world.hold(new ItemStack(EnderIOEvolution.ENDER_MEMORY_CARD.get()));
    }

    @Test
    void copiesRedstoneAndSideSettingsFromOneMillToAnotherAndLeavesTheInventory() {
        BlockPos from = new BlockPos(0, 1, 0);
        BlockPos to = new BlockPos(3, 1, 0);
        SagMillBlockEntity source = mill(from);
        SagMillBlockEntity target = mill(to);
        // The source's redstone control and its west side mode are the settings the paste must
        // carry over.
        source.setRedstoneControl(RedstoneControl.ACTIVE_WITHOUT_SIGNAL);
        source.setIOMode(Direction.WEST, IOMode.PULL);
        ((MachineBlockEntity) world.level().getBlockEntity(from.above())).setIOMode(Direction.EAST, IOMode.PUSH);
        // Different stacks in slot 1 of the two mills let the last asserts show the paste keeps
        // the target's three cobblestone and copies no iron ore.
        source.getInventory().setStack(1, new ItemStack(Items.IRON_ORE, 7));
        target.getInventory().setStack(1, new ItemStack(Items.COBBLESTONE, 3));

        holdCard();
        // The sneaking click on the source stores its settings, and the plain click on the target
        // pastes them.
        assertEquals("message.enderio_evolution.memory_card_saved", click(from, true));
        assertEquals("message.enderio_evolution.memory_card_loaded", click(to, false));
        assertEquals(RedstoneControl.ACTIVE_WITHOUT_SIGNAL, target.getRedstoneControl());
        assertEquals(IOMode.PULL, target.getIOMode(Direction.WEST));
        assertEquals(IOMode.PUSH, ((MachineBlockEntity) world.level().getBlockEntity(to.above())).getIOMode(Direction.EAST));
        assertTrue(target.getInventory().getStack(1).is(Items.COBBLESTONE));
        assertEquals(3, target.getInventory().getStack(1).getCount());
    }

    @Test
    void copiesTheConnectionSettingsOfAConduitFaceOntoAnotherBundle() {
        BlockPos from = new BlockPos(0, 1, 0);
        BlockPos to = new BlockPos(2, 1, 0);
        // Both bundles get the same item conduit with the same two connections, so their faces
        // line up and only the north config differs.
        for (BlockPos pos : List.of(from, to)) {
            world.level().setBlock(pos, ConduitBundleBlock.BLOCK.defaultBlockState(), 3);
            ConduitBundleBlockEntity bundle = (ConduitBundleBlockEntity) world.level().getBlockEntity(pos);
            bundle.addConduit(Conduits.ITEM);
            bundle.setConnection(Conduits.ITEM, Direction.NORTH, ConduitBundleBlockEntity.CONNECTED_BLOCK);
            bundle.setConnection(Conduits.ITEM, Direction.UP, ConduitBundleBlockEntity.CONNECTED_CONDUIT);
        }
        // Only the source's north face gets this config, so finding it on the target proves the
        // paste.
        ConnectionConfig config = new ConnectionConfig(false, true, "red", "blue");
        ((ConduitBundleBlockEntity) world.level().getBlockEntity(from)).setConnectionConfig(Conduits.ITEM, Direction.NORTH, config);

        holdCard();
        assertEquals("message.enderio_evolution.memory_card_saved", click(from, true));
        assertEquals("message.enderio_evolution.memory_card_loaded", click(to, false));
        assertEquals(config, ((ConduitBundleBlockEntity) world.level().getBlockEntity(to)).getConnectionConfig(Conduits.ITEM, Direction.NORTH));
        // A second paste onto a bundle that already matches reports up to date instead of loaded.
        assertEquals("message.enderio_evolution.config_up_to_date", click(to, false), "a paste that changes nothing");
    }

    @Test
    void nbtReaderWritesTheBlockEntityDataToATimestampedFile(@TempDir Path gameDir) throws Exception {
        // Points the game directory at the per-test temporary folder, so nbt_records is created
        // there and holds only this test's file.
        FMLPaths.GAMEDIR.set(gameDir);
        BlockPos pos = new BlockPos(0, 1, 0);
        mill(pos).getInventory().setStack(1, new ItemStack(Items.IRON_ORE, 5));
        world.hold(new ItemStack(EnderIOEvolution.NBT_READER.get()));
        click(pos, true);
        // Exactly one file shows that a single sneaking click writes a single record.
        List<Path> files = Files.list(gameDir.resolve("nbt_records")).toList();
        assertEquals(1, files.size());
        String text = Files.readString(files.get(0));
        assertTrue(text.contains("Machine Type : enderio_evolution:melodic_alloy_sag_mill"), text);
        assertTrue(text.contains("Position     : XYZ(0, 1, 0)"), text);
        assertTrue(text.contains("minecraft:iron_ore"), text);
        // The stone below has no block entity, so the click sends a message mentioning BlockEntity
        // instead of writing a record; this message is checked by its text, not its key.
        click(pos.below(), true);
        assertTrue(world.player().messages.get(world.player().messages.size() - 1).getString().contains("BlockEntity"));
    }

    @Test
    void emptyCardMismatchAndTheOtherModsHandlers() {
        BlockPos pos = new BlockPos(0, 1, 0);
        mill(pos);
        BlockPos mekanism = new BlockPos(5, 1, 0);
        BlockPos mekanismOther = new BlockPos(6, 1, 0);
        BlockPos foregoing = new BlockPos(8, 1, 0);
        world.level().setBlock(mekanism, ConfigurableMachine.BLOCK.defaultBlockState(), 3);
        world.level().setBlock(mekanismOther, ConfigurableMachine.BLOCK.defaultBlockState(), 3);
        world.level().setBlock(foregoing, SettingsMachine.BLOCK.defaultBlockState(), 3);
        ((ConfigurableMachine.Entity) world.level().getBlockEntity(mekanism)).settings().putString("redstone", "high");

        holdCard();
        // A fresh card has nothing saved, so a paste on the mill reports empty.
        assertEquals("message.enderio_evolution.memory_card_empty", click(pos, false));
        assertEquals("message.enderio_evolution.memory_card_saved", click(mekanism, true));
        // Data saved from a Mekanism machine is refused by the sag mill.
        assertEquals("message.enderio_evolution.memory_card_mismatch", click(pos, false));
        // Pasting onto a second machine of the same kind copies the stored redstone value across.
        assertEquals("message.enderio_evolution.memory_card_loaded", click(mekanismOther, false));
        assertEquals("high", ((ConfigurableMachine.Entity) world.level().getBlockEntity(mekanismOther)).settings().getStringOr("redstone", ""));

        SettingsMachine.Entity settings = (SettingsMachine.Entity) world.level().getBlockEntity(foregoing);
        settings.mode = "fast";
        // A new card replaces the one holding Mekanism data before the Industrial Foregoing
        // machine is saved.
        holdCard();
        click(foregoing, true);
        // The field is changed after saving, so pasting back onto the same block shows the paste
        // restores the saved value.
        settings.mode = "slow";
        assertEquals("message.enderio_evolution.memory_card_loaded", click(foregoing, false));
        assertEquals("fast", settings.mode);
    }
}
