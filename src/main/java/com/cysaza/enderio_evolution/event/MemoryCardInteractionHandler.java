/*
 * Copies and pastes block configuration with a memory card on right-click, at high priority so it
 * acts before normal-priority listeners. Clicking a block entity cancels the event on both sides.
 * On the server, the first matching IConduitHandler from ConduitHandlerRegistry takes the block;
 * otherwise the first IMachineConfigHandler that can handle it does. Sneaking copies a config into
 * the card's custom data under MachineConfig, MachineID and MachineName, and a plain click reads
 * it back and pastes it. Conduit pastes merge into the block entity's full saved NBT and reload it
 * through applyNbtToBlockEntity, while machine pastes go through the handler's own pasteConfig.
 */
package com.cysaza.enderio_evolution.event;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.bundle.ConduitBundle;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.compat.IMachineConfigHandler;
import com.cysaza.enderio_evolution.compat.MachineConfigRegistry;
import com.cysaza.enderio_evolution.handler.ConduitHandlerRegistry;
import com.cysaza.enderio_evolution.handler.IConduitHandler;
import com.cysaza.enderio_evolution.util.item.EnderMemoryCardItem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;

/**
 * 增强型内存卡交互事件监听器
 * 支持：导管/线缆 与 第三方机器 的配置复制与粘贴
 */
@EventBusSubscriber(modid = "enderio_evolution")
public class MemoryCardInteractionHandler {

    private static final Logger LOGGER = EnderIOEvolution.LOGGER;

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof EnderMemoryCardItem)) return;

        var level = event.getLevel();
        var pos = event.getPos();
        var state = level.getBlockState(pos);
        var be = level.getBlockEntity(pos);
        // Any block entity ends the event here, even one that no handler supports. Clicks on
        // blocks without a block entity keep normal handling.
        if (be == null) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (level.isClientSide()) return;

        Player player = event.getEntity();
        Direction clickedFace = event.getFace();

        // 使用注册表动态判断
        IConduitHandler activeHandler = null;
        // Handlers are tried in registry order and the first match wins, so an earlier handler
        // hides later ones for the same block.
        for (IConduitHandler handler : ConduitHandlerRegistry.getHandlers()) {
            if (handler.matches(level, pos, state, be)) {
                activeHandler = handler;
                break;
            }
        }

        if (activeHandler != null) {
            // 线缆逻辑
            handleConduitInteraction(activeHandler, level, pos, be, stack, player, clickedFace, state);
        } else {
            // 其他机器逻辑
            handleGeneralMachineInteraction(level, pos, stack, player, state, clickedFace);
        }
    }

    // --- 导管/线缆逻辑 ---
    private static void handleConduitInteraction(IConduitHandler handler, Level level, BlockPos pos, BlockEntity be, ItemStack stack, Player player, Direction clickedFace, BlockState state) {
        var blockID = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String machineName = state.getBlock().getName().getString();

        // Sneaking copies: the full saved NBT goes to the handler, which picks a face and extracts
        // the config for it.
        if (player.isShiftKeyDown()) {
            // Shift: 复制
            CompoundTag fullData = be.saveWithoutMetadata(level.registryAccess());

            // 识别被点击的面并提取
            Direction sourceFace = handler.findSourceFace(fullData, clickedFace);
            CompoundTag extractedConfig = handler.extractConfig(fullData, sourceFace);

            // A config without a Connections entry is refused, and the card keeps its previous
            // contents.
            if (extractedConfig.isEmpty() || !extractedConfig.contains("Connections")) {
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_nothing_found"));
                return;
            }

            saveToCard(stack, extractedConfig, blockID.toString(), machineName);
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
            // A null source face means the handler took every face. The mode text is built here in
            // English and passed in as a message argument.
            String mode = (sourceFace != null) ? "Single Face (" + sourceFace.getName() + ")" : "All Faces";
            player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_saved", machineName + " [" + mode + "]"));

        } else {
            // Normal: 粘贴
            // 识别目标面
            Direction targetFace = handler.findTargetFace(level, pos, clickedFace);

            CompoundTag cardData = loadFromCard(stack, player);
            if (cardData == null) return;

            CompoundTag currentNbt = be.saveWithoutMetadata(level.registryAccess());
            // The copy lets the equality check below see whether mergeConfig changed anything. If
            // it did not, nothing is written and the up-to-date message is shown.
            CompoundTag originalCopy = currentNbt.copy(); // 备份用于判定是否改变

            // 执行合并
            handler.mergeConfig(currentNbt, cardData, targetFace);

            // 判定是否真的更新了
            if (currentNbt.equals(originalCopy)) {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.config_up_to_date"));
                return;
            }

            applyNbtToBlockEntity(level, pos, be, currentNbt);
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
            player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_loaded"));
        }
    }

    private static void handleGeneralMachineInteraction(Level level, BlockPos pos, ItemStack stack, Player player, BlockState state, Direction clickedFace) {
        var blockID = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String machineName = state.getBlock().getName().getString();
        // 尝试查找该方块支持的配置处理器
        IMachineConfigHandler targetHandler = getCompatHandler(level, pos, clickedFace);

        // Unsupported blocks get no message, although the event was already cancelled.
        if (targetHandler == null) return; // 该机器不在支持列表中，交互结束

        if (player.isShiftKeyDown()) {
            // 处理复制
            CompoundTag configData = targetHandler.copyConfig(level, pos, clickedFace, player);

            // A null or empty result counts as nothing to copy, and the card is left as it was.
            if (configData == null || configData.isEmpty()) {
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_nothing_found"));
                return;
            }

            saveToCard(stack, configData, blockID.toString(), machineName);
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_saved", machineName));
        } else {
            // 处理粘贴
            CompoundTag configData = loadFromCard(stack, player);
            if (configData == null) return;

            String savedID = getSavedID(stack);
            // Only namespaces are compared. A card saved from examplemod:furnace pastes onto
            // examplemod:smelter but not onto othermod:furnace. A missing or colon-free saved ID
            // splits into one part and is rejected.
            String[] splitID = savedID.split(":");
            // 简单的 ID 匹配校验 (MOD ID 必须一致)
            if ( splitID.length < 2 || !splitID[0].equals(blockID.getNamespace())) {
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_mismatch", getSavedName(stack)));
                return;
            }

            // A false result from pasteConfig gives no sound or message here.
            boolean success = targetHandler.pasteConfig(level, pos, clickedFace, player, configData);
            if (success) {
                level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_loaded"));
            }
        }
    }

    private static IMachineConfigHandler getCompatHandler(Level level, BlockPos pos, Direction clickedFace) {
        for (IMachineConfigHandler h : MachineConfigRegistry.getHandlers()) {
            if (h.canHandle(level, pos, clickedFace)) return h;
        }
        return null;
    }

    // --- 数据存取辅助 ---
    private static void saveToCard(ItemStack stack, CompoundTag data, String id, String name) {
        CompoundTag itemTag = new CompoundTag();
        itemTag.put("MachineConfig", data);
        itemTag.putString("MachineID", id);
        itemTag.putString("MachineName", name);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(itemTag));
    }

    /**
     * Returns the saved config or null. Only a missing or empty custom data component tells the
     * player the card is empty; data without MachineConfig returns null with no message.
     */
    private static CompoundTag loadFromCard(ItemStack stack, Player player) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || customData.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.enderio_evolution.memory_card_empty"));
            return null;
        }
        CompoundTag tag = customData.copyTag();
        if (!tag.contains("MachineConfig")) return null;
        return tag.getCompoundOrEmpty("MachineConfig");
    }

    /**
     * Both getters return an empty string when the card has no custom data or no such key.
     */
    private static String getSavedID(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag().getStringOr("MachineID", "") : "";
    }

    private static String getSavedName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag().getStringOr("MachineName", "") : "";
    }

    /**
     * Writes a merged NBT tag back into a block entity and pushes the change to clients. The tag
     * is loaded through a TagValueInput whose problem collector is closed, and so reports to the
     * logger, before the later steps run. Next, faces whose connection status reads
     * connected_block are gathered from the nested Connections lists, and every conduit's
     * connection config on those faces is read and set again on the bundle. Any exception in these
     * steps is logged and not rethrown.
     */
    private static void applyNbtToBlockEntity(Level level, BlockPos pos, BlockEntity be, CompoundTag tag) {
        try {
            // 1. 更新 BlockEntity 内部数据
            try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(be.problemPath(), LOGGER)) {
                ValueInput input = TagValueInput.create(reporter, level.registryAccess(), tag);
                be.loadWithComponents(input);
            }

            be.setChanged();

            // 2. 从 NBT 中提取哪些 Side 是连接了机器的
            Set<Direction> machineFaces = new HashSet<>();
            if (tag.contains("Connections")) {
                // Connections is a list of lists of side entries. Entries that are not lists, are
                // not compounds, or name no valid direction are skipped.
                var outerList = tag.getListOrEmpty("Connections");
                for (int i = 0; i < outerList.size(); i++) {
                    if (outerList.get(i) instanceof ListTag innerList) {
                        for (int j = 0; j < innerList.size(); j++) {
                            CompoundTag sideData = innerList.getCompound(j).orElse(null);
                            if (sideData != null && "connected_block".equals(sideData.getStringOr("Status", ""))) {
                                Direction dir = Direction.byName(sideData.getStringOr("Side", ""));
                                if (dir != null) machineFaces.add(dir);
                            }
                        }
                    }
                }
            }

            // 3. 对连接了机器的面重新写入每个导管的连接配置
            if (be instanceof ConduitBundle bundle) {
                for (Holder<Conduit<?, ?>> conduit : bundle.getConduits()) {
                    for (Direction dir : machineFaces) {
                        ConnectionConfig config = bundle.getConnectionConfig(conduit, dir);
                        if (config != null) {
                            // Each config is written back unchanged through setConnectionConfig,
                            // so the bundle goes through its own setter for every face that
                            // touches a block.
                            bundle.setConnectionConfig(conduit, dir, config);
                        }
                    }
                }
            }

            BlockState state = be.getBlockState();

            // 通知客户端方块已更新
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);

        } catch (Exception e) {
            LOGGER.error("Error applying config block entity NBT", e);
        }
    }
}
