/*
 * Installs the capacitor a player holds into a machine when they right-click its block entity with
 * it, or swaps it for a weaker one already there. It finds the block's item handler capability and
 * checks each slot: a slot counts as a capacitor slot only if it accepts the held item but rejects
 * cobblestone. The first empty such slot is chosen, or else the first whose capacitor has a lower
 * base level than the held one. On both sides the event is cancelled once any such slot exists.
 * Only the server then writes the item, through the capability if it is modifiable or through a
 * handler found by reflection, and gives back the replaced capacitor.
 */
package com.cysaza.enderio_evolution.event;

import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.util.item.UndyingTotemCapacitorItem;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.slf4j.Logger;

/**
 * 核心拦截器
 * 处理玩家手持电容右键点击方块时的拦截逻辑
 * 负责检测目标方块是否有对应槽位、反射修改内部物品
 */
@EventBusSubscriber(modid = "enderio_evolution")
public class CapacitorInteractionHandler {

    // 用于试探槽位的特殊物品：圆石
    // 作用：如果一个槽位既能放电容，又能放圆石，说明它是特殊功能槽，而非纯电容槽，应当跳过
    private static final ItemStack TEST_JUNK = new ItemStack(Items.COBBLESTONE);
    
    private static final Logger LOGGER = EnderIOEvolution.LOGGER;

    // 电容物品标签（通过 ResourceLocation 构造）
    private static final TagKey<Item> CAPACITOR_TAG = ItemTags.create(ResourceLocation.parse("enderio:capacitors"));

    /**
     * Once a capacitor slot exists, the click is consumed even if nothing is inserted, so the
     * machine's normal use, such as opening its screen, never happens while holding a capacitor.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // 1. 仅拦截主手交互（避免一次点击触发两次逻辑）
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Player player = event.getEntity();
        // This stack is the live one in the hand, so shrinking it later takes the item from the
        // player directly.
        ItemStack heldItem = player.getItemInHand(event.getHand());

        // 2. 快速筛选：手持物品是否为电容
        // 如果只是判断空手或持有普通物品，直接跳过后续阶段
        if (heldItem.isEmpty() || !isAnyCapacitor(heldItem)) return;

        // 3. 检查方块实体
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return;

        // 4. 获取面板槽位 Handler
        // 优先尝试通用 Block Capability，如果失败再尝试 Face Capability
        IItemHandler readOnlyHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        // The side-less query comes first; the clicked face is the fallback for blocks that only
        // expose items per side.
        if (readOnlyHandler == null) {
            readOnlyHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, event.getFace());
        }
        if (readOnlyHandler == null) return;

        // 5. 寻找匹配的能量槽逻辑
        int targetSlot = -1;
        // The first flag decides whether to cancel at all; the second only picks the failure
        // feedback when no target slot was found.
        boolean foundDedicatedCapacitorSlot = false; // 是否找到了“确信是电容槽”的槽位
        boolean slotAlreadyFull = false; // 槽位是否已满
        boolean isUpgradeReplacement = false; // 是否是替换操作
        ItemStack oldCapacitorToReturn = ItemStack.EMPTY; // 需要退回给玩家的旧货

        // This count is also the key for matching a handler found by reflection, so both must
        // report the same number of slots.
        int expectedSize = readOnlyHandler.getSlots();

        // 遍历方块实体的所有可见槽位
        for (int i = 0; i < expectedSize; i++) {
            // ---- 槽位嗅探算法开始 ----
            
            // 步骤 A: 检查它能不能装下【手里的电容】?
            boolean acceptsCapacitor = readOnlyHandler.isItemValid(i, heldItem);
            
            // 步骤 B: 检查它能不能装下【圆石】? (负向测试)
            boolean acceptsJunk = readOnlyHandler.isItemValid(i, TEST_JUNK);

            // ---- 判定核心区 ----
            // 只有当：能装电容 && 不能装圆石 时，我们才认为这是一个【专用电容槽】
            // 这样可以排除一些万用辅助槽
            if (acceptsCapacitor && !acceptsJunk) {
                // For example, a machine with input, output and capacitor slots: cobblestone is
                // valid in the input slot, so only the capacitor slot passes this test.
                foundDedicatedCapacitorSlot = true;
                ItemStack stackInSlot = readOnlyHandler.getStackInSlot(i);
                
                if (stackInSlot.isEmpty()) {
                    // 发现空位，装备！
                    targetSlot = i;
                    break;
                } else {
                    // 槽位有货，检查是否需要升级 (比较容量)
                    float heldLevel = getCapacitorLevel(heldItem, level);
                    // Example: held base 2.0 against slotted 1.0 replaces it; an equal 2.0 only
                    // marks the slot full and the loop goes on to later slots.
                    float slottedLevel = getCapacitorLevel(stackInSlot, level);

                    if (heldLevel > slottedLevel) {
                        // 发现更高级的电容！执行替换
                        targetSlot = i;
                        isUpgradeReplacement = true;
                        // The copy keeps the old capacitor intact after setStackInSlot puts the
                        // new stack in its place.
                        oldCapacitorToReturn = stackInSlot.copy(); // 备份旧货
                        break;
                    } else {
                        // 槽位满了，且手中物品等级不如或等于已有物品
                        slotAlreadyFull = true;
                    }
                }
            }
        }

        // 6. 如果压根没找到专用槽位，放行交互（比如点开 GUI）
        if (!foundDedicatedCapacitorSlot) return;

        // 7. 打断后续交互（阻止打开 GUI，阻止放置方块）
        event.setCanceled(true);
        // The client cancels as well, so both sides skip the block's own use, but only the server
        // below changes any inventory.
        event.setCancellationResult(InteractionResult.SUCCESS);
        
        if (level.isClientSide) return;

        // 8. 执行物品移交
        if (targetSlot != -1) {
            IItemHandlerModifiable realHandler = null;

            // === 混合模式支持 ===
            // 尝试从能力中获取修改权
            if (readOnlyHandler instanceof IItemHandlerModifiable) {
                // A modifiable capability is written directly and no reflection is needed.
                realHandler = (IItemHandlerModifiable) readOnlyHandler;
            } else {
                // 如果 Capability 是只读的，尝试通过反射从方块实体内部"搜刮"出真正的 Handler
                realHandler = findRealHandlerInBlockEntity(be, expectedSize);
            }

            // Null means neither the capability nor any field of the block entity gave a writable
            // handler with the expected slot count.
            if (realHandler != null) {
                // 复制一份1个电容用于插入
                ItemStack toInsert = heldItem.copyWithCount(1);
                
                // 再次在实际写入的 Handler 上进行校验
                if (realHandler.isItemValid(targetSlot, toInsert)) {
                    // 写入单个电容
                    realHandler.setStackInSlot(targetSlot, toInsert);
                    // Without this the new slot contents may not be saved with the chunk.
                    be.setChanged(); // 标记方块实体数据已变，以便保存
                    
                    // 手上那组减 1，如果原本只有 1 个，则减完为空
                    heldItem.shrink(1);
                    // After shrinking the last item, the empty stack is set back into the hand
                    // explicitly.
                    if (heldItem.isEmpty()) {
                        // 手动将手上物品设回 EMPTY
                        player.setItemInHand(event.getHand(), ItemStack.EMPTY);
                    }
                    
                    // 处理替换后的旧电容退还 (放回背包)
                    if (isUpgradeReplacement && !oldCapacitorToReturn.isEmpty()) {
                        // If the inventory cannot take the old capacitor, it is dropped at the
                        // player instead, so it is never lost.
                        if (!player.getInventory().add(oldCapacitorToReturn)) {
                            player.drop(oldCapacitorToReturn, false); // 背包满则掉落
                        }
                        // 升级音效
                        level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
                        player.displayClientMessage(Component.translatable("message.enderio_evolution.capacitor_upgraded"), true);
                    } else {
                         // 普通安装音效
                         level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
                         player.displayClientMessage(Component.translatable("message.enderio_evolution.capacitor_inserted"), true);
                    }
                } else {
                     // 如果走到这里，说明“猜测误判”（该槽不接受电容），不做任何操作，物品留在手上
                     LOGGER.warn("[ReEndergy] Slot rejected item despite validation passing previously.");
                }
            } else {
                // Nothing has been changed at this point; the held capacitor stays in the hand.
                LOGGER.error("[ReEndergy] Failed to access internal inventory via reflection. Target: {}", be.getClass().getName());
                player.displayClientMessage(Component.literal("§cError: Machine Internal Storage Access Denied"), true);
            }
            
        } else if (slotAlreadyFull) {
            // 既没找到空位，也没找到更弱的旧货（手中电容不高于已有电容）
            level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_OFF, SoundSource.BLOCKS, 1.0f, 1.5f);
            // Reached when every capacitor slot holds a capacitor of equal or higher level than
            // the held one.
            player.displayClientMessage(Component.translatable("message.enderio_evolution.capacitor_slot_full_or_downgrade"), true);
        }
    }
    
    /**
     * 获取电容等级（容量）
     * 兼容静态 DataComponent 和动态返回 CapacitorData 的电容物品（如 UndyingTotemCapacitorItem）
     */
    private static float getCapacitorLevel(ItemStack stack, Level level) {
        // Empty counts as level 0, the lowest rank.
        if (stack.isEmpty()) return 0f;
        
        // 处理动态电容
        if (stack.getItem() instanceof UndyingTotemCapacitorItem totemItem) {
            // A dynamic item's own data wins; if it returns null, the stored component is read
            // instead.
            CapacitorData dynamicData = totemItem.getCapacitorData(stack, level.registryAccess());
            if (dynamicData != null) return dynamicData.base();
        }
        
        // 处理传统静态电容
        CapacitorData data = stack.get(EIODataComponents.CAPACITOR_DATA);
        if (data != null) return data.base();
        
        // An item that is only tagged, with no data, ranks 0, so it can never replace anything
        // already slotted.
        return 0f;
    }

    /**
     * 反射工具：混合模式的核心实现
     * Capability 是只读的时，到 BlockEntity 内部找到可修改的 Handler 引用。
     */
    private static IItemHandlerModifiable findRealHandlerInBlockEntity(BlockEntity be, int expectedSlots) {
        // Walks from the concrete class up through its superclasses, and stops before
        // BlockEntity's own fields.
        Class<?> clazz = be.getClass();
        // 从子类向父类遍历字段，但不需要上溯到BlockEntity本身之上去
        while (clazz != null && clazz != BlockEntity.class) {
            for (Field field : clazz.getDeclaredFields()) {
                try {
                    field.setAccessible(true); // 暴力解除 private 限制
                    // Every declared field is read, static ones included, since get on a static
                    // field ignores the instance.
                    Object obj = field.get(be);
                    
                    // 只要它是可修改的物品处理器且槽位数对得上，就认为它是对的
                    if (obj instanceof IItemHandlerModifiable handler) {
                        // The first field in search order that is a modifiable handler with this
                        // slot count is returned; a later match in a superclass is never seen.
                        if (handler.getSlots() == expectedSlots) {
                            return handler;
                        }
                    }
                } catch (Exception ignored) {
                    // 忽略无权限等异常，继续寻找
                }
            }
            // When no class up the chain has a match, the loop ends and null is returned.
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * 判定逻辑：双重保险
     * 1. 优先检查 Capacitor Data 组件（DataComponent），兼容标签缺失的情况
     * 2. 其次检查物品标签
     */
    private static boolean isAnyCapacitor(ItemStack stack) {
        // Both checks below work the same way, so an empty hand is rejected before either runs.
        if (stack.isEmpty()) return false;

        // 1. 尝试检查 Capacitor Data 组件 (即便物品没加标签，只要能提供电容数据，就是电容)
        if (stack.has(EIODataComponents.CAPACITOR_DATA)) return true;

        // 2. 检查 Item Tag (兼容性回退)
        return stack.is(CAPACITOR_TAG);
    }
}
