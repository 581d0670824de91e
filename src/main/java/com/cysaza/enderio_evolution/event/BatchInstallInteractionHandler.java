/*
 * Installs capacitors and machine upgrades into machines when a player right-clicks one with the
 * item in the main hand, placing the item straight into a machine inventory slot.
 * onRightClickBlock filters the held item and asks findDirectTargetSlot, through
 * canMachineAcceptItem, for a slot. Once a slot exists it cancels the event on both sides. The
 * server then builds the target list: the clicked block alone, or the connected machines from
 * findConnectedMachines while sneaking. Targets take from the held stack in order until it runs
 * out, replaced items go back to the player, and a sound and overlay message report the counts.
 */
package com.cysaza.enderio_evolution.event;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;
import com.cysaza.enderio_evolution.util.item.UndyingTotemCapacitorItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * 机器升级/电容器右键批量安装交互处理
 */
@EventBusSubscriber(modid = "enderio_evolution")
public class BatchInstallInteractionHandler {

    // 定义 EIO 自身的电容器标签 (#enderio:capacitors)
    private static final TagKey<Item> CAPACITOR_TAG = ItemTags.create(Identifier.parse("enderio:capacitors"));

    /**
     * Runs for every right click on a block. Clicks made with the off hand, with an item that
     * cannot be installed, or on a block with no accepting slot fall through to normal handling.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        ItemStack heldItem = player.getItemInHand(event.getHand());

        if (heldItem.isEmpty() || !isInstallableItem(heldItem)) return;

        Level level = event.getLevel();
        BlockPos startPos = event.getPos();

        if (!canMachineAcceptItem(level, startPos, heldItem)) return;

        // Cancelling before the client-side return means both sides skip the block's own use once
        // the item fits, while only the server changes inventories.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (level.isClientSide()) return;

        // Sneaking selects batch mode. The clicked block is first in the list either way, because
        // findConnectedMachines starts its search there.
        boolean isBatchItems = player.isShiftKeyDown();
        List<BlockPos> targets = new ArrayList<>();

        if (isBatchItems) {
            targets = findConnectedMachines(level, startPos, heldItem);
        } else {
            targets.add(startPos);
        }

        int successMachines = 0;
        int dropCount = 0;
        // Kept to report how many items were used. With 10 upgrades held, a limit of 4 and three
        // empty machines, the slots get 4, 4 and 2, which reports 3 machines and 10 consumed.
        int initialHeldCount = heldItem.getCount();

        for (BlockPos targetPos : targets) {
            if (heldItem.isEmpty()) break;

            BlockEntity be = level.getBlockEntity(targetPos);
            if (be == null) continue;

            // The slot is looked up for each target because each machine type, and each sag mill's
            // parallelCount, gives a different index. A result of -1 skips the block.
            int targetSlot = findDirectTargetSlot(level, targetPos, be, heldItem);
            if (targetSlot == -1) continue;

            ItemStorage inv = null;
            // Only MachineBlockEntity inventories are written to, so a slot found through the
            // item-capability fallback is used only when the block entity is one of those and has
            // an inventory.
            if (be instanceof MachineBlockEntity machine && machine.hasInventory()) {
                inv = machine.getInventory();
            }
            if (inv == null) continue;

            ItemStack existingStack = inv.getStack(targetSlot);

            if (isAnyCapacitor(heldItem)) {
                // === 电容器升级逻辑 ===
                if (!existingStack.isEmpty() && isAnyCapacitor(existingStack)) {
                    // Levels are the capacitor base values. A held base of 2.0 replaces an
                    // installed 1.0, while an equal or lower base leaves the machine untouched and
                    // uncounted.
                    float incLvl = getCapacitorLevel(heldItem, level);
                    float exLvl = getCapacitorLevel(existingStack, level);
                    if (incLvl <= exLvl) continue; // 只有更高等级才替换
                }

                // 替换槽位，将旧电容掉落/退回
                if (!existingStack.isEmpty()) {
                    // The removed item goes to the player's inventory first and what does not fit
                    // is dropped at the player. Drops are counted for the partial message.
                    ItemStack returned = existingStack.copy();
                    // dropCount counts returned stacks that did not fully fit, not single items.
                    if (!player.getInventory().add(returned)) {
                        player.drop(returned, false);
                        dropCount++;
                    }
                }

                // Exactly one capacitor goes into the slot per machine, so a stack of 5 fills at
                // most five machines.
                inv.setStack(targetSlot, heldItem.copyWithCount(1));
                heldItem.shrink(1);
                successMachines++;
                be.setChanged();

            } else if (heldItem.getItem() instanceof MachineUpgradeItem incUp && be instanceof EvolutionPoweredMachineBlockEntity machine) {
                int limit = incUp.getUpgradeDef().maxInstallLimit;

                // 处理已有升级的替换或堆叠
                if (!existingStack.isEmpty()) {
                    if (existingStack.getItem() instanceof MachineUpgradeItem exUp) {
                        // The same definition stacks up to maxInstallLimit. With 1 installed, a
                        // limit of 4 and 5 held, 3 are added and 2 stay in hand. A full slot
                        // counts as no success and the target is skipped.
                        if (incUp.getUpgradeDef() == exUp.getUpgradeDef()) {
                            int space = limit - existingStack.getCount();
                            if (space > 0) {
                                int toAdd = Math.min(space, heldItem.getCount());
                                existingStack.grow(toAdd);
                                heldItem.shrink(toAdd);
                                successMachines++;
                                machine.setChanged();
                            }
                            continue;
                        } else if (incUp.getUpgradeDef().value <= exUp.getUpgradeDef().value) {
                            continue; // 等级不够不替换
                        }
                    }
                    // 替换为更高级别的不同升级
                    // add takes what fits from the stack it is given; only the rest is dropped.
                    ItemStack returned = existingStack.copy();
                    if (!player.getInventory().add(returned)) {
                        player.drop(returned, false);
                        dropCount++;
                    }
                }

                // The new stack is capped at the definition's limit. With a limit of 4 and 10
                // held, only 4 go in and the rest carry on to the next target.
                int toInsertCount = Math.min(limit, heldItem.getCount());
                inv.setStack(targetSlot, heldItem.copyWithCount(toInsertCount));
                heldItem.shrink(toInsertCount);
                successMachines++;
                machine.setChanged();
            }
        }

        // Measured from the held stack rather than summed per machine, so it also covers top-ups
        // of existing stacks.
        int consumedCount = initialHeldCount - heldItem.getCount();

        // The sound plays at the clicked block even when other machines were the ones changed. The
        // partial message is chosen whenever at least one returned item had to be dropped.
        if (successMachines > 0) {
            level.playSound(null, startPos, SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
            Component numMachines = Component.literal(String.valueOf(successMachines)).withStyle(ChatFormatting.AQUA);
            Component numConsumed = Component.literal(String.valueOf(consumedCount)).withStyle(ChatFormatting.AQUA);

            if (dropCount > 0) {
                Component numDropped = Component.literal(String.valueOf(dropCount)).withStyle(ChatFormatting.RED);
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.batch_install.partial", numMachines, numConsumed, numDropped));
            } else {
                player.sendOverlayMessage(Component.translatable("message.enderio_evolution.batch_install.success", numMachines, numConsumed));
            }
        } else {
            level.playSound(null, startPos, SoundEvents.COPPER_BULB_TURN_OFF, SoundSource.BLOCKS, 1.0f, 1.5f);
            player.sendOverlayMessage(Component.translatable("message.enderio_evolution.batch_install.fail"));
        }
    }

    /**
     * Breadth-first search over the six face neighbours, limited to a Manhattan distance of 16
     * from the start and to at most 1000 results. Only neighbours that canMachineAcceptItem
     * approves are queued, so the search follows chains of accepting machines and stops at any
     * other block. Every checked position goes into visited, so rejected or already-queued blocks
     * are not tested twice. The start is added without a check because the caller has already
     * tested it.
     */
    private static List<BlockPos> findConnectedMachines(Level level, BlockPos startPos, ItemStack testItem) {
        List<BlockPos> result = new ArrayList<>();
        Queue<BlockPos> queue = new ArrayDeque<>(128);
        Set<BlockPos> visited = new HashSet<>();
        queue.add(startPos); visited.add(startPos);
        int maxRadius = 16; int maxTargets = 1000;

        while (!queue.isEmpty() && result.size() < maxTargets) {
            BlockPos current = queue.poll(); result.add(current);
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.relative(dir);
                if (startPos.distManhattan(neighbor) <= maxRadius && visited.add(neighbor)) {
                    // 只扩展能接收该物品的机器
                    if (canMachineAcceptItem(level, neighbor, testItem)) queue.add(neighbor);
                }
            }
        }
        return result;
    }

    /**
     * An item is installable if isAnyCapacitor accepts it or if it is any MachineUpgradeItem.
     */
    private static boolean isInstallableItem(ItemStack stack) {
        return isAnyCapacitor(stack) || stack.getItem() instanceof MachineUpgradeItem;
    }

    /**
     * Tests the capacitor data component first and then the capacitor tag. An exception from the
     * tag test is treated as not a capacitor.
     */
    private static boolean isAnyCapacitor(ItemStack stack) {
        if (stack.isEmpty()) return false;

        // 如果物品本身带有电容数据
        if (stack.has(EIODataComponents.CAPACITOR_DATA)) {
            return true;
        }

        // 检测是否被 EIO 的 "enderio:capacitors" 标签包含
        try {
            return stack.is(CAPACITOR_TAG);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when findDirectTargetSlot finds a slot. Positions without a block entity never accept.
     */
    private static boolean canMachineAcceptItem(Level level, BlockPos pos, ItemStack testItem) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return false;

        return findDirectTargetSlot(level, pos, be, testItem) != -1;
    }

    /**
     * Returns the inventory slot for the item, or -1. This mod's powered machines use their own
     * capacitor slot, or fixed upgrade slots for each type with batch upgrades in the lower of two
     * adjacent slots. Other powered machines use their capacitor slot, and remaining machines take
     * capacitors in the first slot their item capability accepts. Upgrades are placed only in the
     * three handled types.
     */
    private static int findDirectTargetSlot(Level level, BlockPos pos, BlockEntity be, ItemStack testItem) {

        if (be instanceof EvolutionPoweredMachineBlockEntity evoMachine) {
            if (!evoMachine.hasInventory()) return -1;

            if (isAnyCapacitor(testItem)) {
                if (evoMachine.supportsCapacitor()) return evoMachine.getCapacitorSlotIndex();
                return -1;
            }

            if (testItem.getItem() instanceof MachineUpgradeItem up) {
                boolean isBatch = up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH;

                if (evoMachine instanceof ModAlloySmelterBlockEntity) {
                    return isBatch ? 5 : 6;
                } else if (evoMachine instanceof SagMillBlockEntity sagMill) {
                    int pCount = sagMill.parallelCount;
                    // The sag mill's upgrade slots follow its parallelCount. With a parallelCount
                    // of 2, the batch slot is 1 + 10 + 1 = 12 and the other upgrade slot is 13.
                    return isBatch ? (1 + pCount * 5 + 1) : (1 + pCount * 5 + 2);
                } else if (evoMachine instanceof ModVatBlockEntity) {
                    return isBatch ? 3 : 4;
                }
            }
            return -1;
        }

        // For block entities outside this mod, only capacitors are considered.
        if (isAnyCapacitor(testItem)) {
            if (be instanceof PoweredMachineBlockEntity machine && machine.hasInventory() && machine.supportsCapacitor()) {
                return machine.getCapacitorSlotIndex();
            }

            // For other machines this fallback uses the first slot that the item capability
            // accepts for this stack; other blocks, such as chests, keep their own use. The null
            // side means the handler is queried without a face.
            ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, pos, null);
            // The MachineBlockEntity check keeps blocks that are not machines, which may still
            // expose the capability, out of the fallback.
            if (handler != null && be instanceof MachineBlockEntity) {
                ItemResource resource = ItemResource.of(testItem);
                for (int i = 0; i < handler.size(); i++) {
                    if (handler.isValid(i, resource)) return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the capacitor base used for comparison, or 0 when none can be read. An installed
     * capacitor without data is therefore replaced by any held one with a positive base.
     */
    private static float getCapacitorLevel(ItemStack stack, Level level) {
        if (stack.isEmpty()) return 0f;

        // UndyingTotemCapacitorItem 的电容数据需动态获取
        if (stack.getItem() instanceof UndyingTotemCapacitorItem totemItem) {
            // The totem capacitor's data is computed from the stack and the registries. If that
            // gives null, the stored component is read instead.
            CapacitorData dynamicData = totemItem.getCapacitorData(stack, level.registryAccess());
            if (dynamicData != null) {
                return dynamicData.base();
            }
        }

        // 读取 CapacitorData 组件的基础值
        CapacitorData data = stack.get(EIODataComponents.CAPACITOR_DATA);
        if (data != null) {
            return data.base();
        }

        // 如果什么都没有（兜底）
        return 0f;
    }
}
