/*
 * A machine slot whose capacity goes above a normal stack by an amount supplied at each query,
 * while taking items out of it is capped at one ordinary stack. Non-stackable items are still
 * limited to one per slot.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.foundation.menu.MachineSlot;

import java.util.Optional;
import java.util.function.IntSupplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 高级合金炼炉专用输入/输出槽位
 */
public class DeepMachineSlot extends MachineSlot {
    /**
     * The supplier is asked on every capacity check, so the limit follows the current upgrade
     * state with no refresh.
     */
    private final IntSupplier extraLimitSupplier;

    public DeepMachineSlot(ItemStorage itemHandler, int index, int xPosition, int yPosition, IntSupplier extraLimitSupplier) {
        super(itemHandler, index, xPosition, yPosition);
        this.extraLimitSupplier = extraLimitSupplier;
    }

    @Override
    public int getMaxStackSize() {
        // For example, a supplier value of 192 gives a capacity of 256.
        return 64 + extraLimitSupplier.getAsInt();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        if (!stack.isStackable()) {
            return 1;
        }
        return getMaxStackSize();
    }

    @Override
    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!this.mayPickup(player)) {
            return Optional.empty();
        } else {
            // 强制将请求的数量 count 限制在原版物品堆叠上限（通常是 64）以内
            int safeCount = Math.min(count, 64);
            if (this.hasItem()) {
                // If the held item stacks to 16 by default, a request for 100 is cut to 16.
                safeCount = Math.min(safeCount, this.getItem().getItem().getDefaultMaxStackSize());
            }

            // The decrement can never be larger than the capped count.
            int safeDecrement = Math.min(decrement, safeCount);

            ItemStack itemstack = this.remove(safeDecrement);
            if (itemstack.isEmpty()) {
                return Optional.empty();
            } else {
                // The player-set path runs only once the slot is empty, passing the removed stack
                // as the previous contents.
                if (this.getItem().isEmpty()) {
                    this.setByPlayer(ItemStack.EMPTY, itemstack);
                }
                return Optional.of(itemstack);
            }
        }
    }
}
