// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.menu.legacy;

import com.enderio.core.common.network.NetworkDataSlot;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The menu of a legacy powered machine. Each time the server broadcasts, the machine's data slots
 * are written and read into the client copy's machine.
 */
public abstract class LegacyPoweredMachineMenu<T extends LegacyPoweredMachineBlockEntity> extends AbstractContainerMenu {
    @Nullable
    private final T blockEntity;
    private final Inventory inventory;

    protected LegacyPoweredMachineMenu(@Nullable MenuType<?> menuType, int containerId, @Nullable T blockEntity, Inventory inventory) {
        super(menuType, containerId);
        this.blockEntity = blockEntity;
        this.inventory = inventory;
    }

    public T getBlockEntity() {
        if (blockEntity == null) {
            throw new IllegalStateException("BlockEntity is null");
        }
        return blockEntity;
    }

    /** The player's 27 main slots in three rows from (x, y), then the hotbar 58 below. */
    protected void addPlayerInventorySlots(int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return !getBlockEntity().isRemoved() && player.level().getBlockEntity(getBlockEntity().getBlockPos()) == getBlockEntity();
    }

    /** The menu has no machine slots to move a stack to. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void copyDataTo(AbstractContainerMenu clientCopy) {
        if (clientCopy instanceof LegacyPoweredMachineMenu<?> client) {
            List<NetworkDataSlot<?>> from = getBlockEntity().getDataSlots();
            List<NetworkDataSlot<?>> to = client.getBlockEntity().getDataSlots();
            for (int i = 0; i < from.size() && i < to.size(); i++) {
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(inventory.player.level().registryAccess());
                from.get(i).write(buf);
                to.get(i).read(buf);
            }
        }
    }
}
