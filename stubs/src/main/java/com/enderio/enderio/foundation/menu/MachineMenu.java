// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.menu;

import com.enderio.core.common.network.menu.SyncSlot;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.api.misc.RedstoneControl;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.state.MachineState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A machine's menu. Its sync slots carry values from the server's menu to the client's copy
 * each time the server broadcasts; updatable slots also carry a client change back.
 */
public abstract class MachineMenu<T extends MachineBlockEntity> extends AbstractContainerMenu {
    private final T blockEntity;
    private final Inventory playerInventory;
    private final List<SyncSlot<?>> syncSlots = new ArrayList<>();

    protected MachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory inventory, RegistryFriendlyByteBuf buf, BlockEntityType<T> type) {
        this(menuType, containerId, inventory, readBlockEntity(inventory, buf, type));
    }

    protected MachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory inventory, T blockEntity) {
        super(menuType, containerId);
        this.blockEntity = blockEntity;
        this.playerInventory = inventory;
        addSyncSlot(new RedstoneSlot());
    }

    @SuppressWarnings("unchecked")
    private static <T extends MachineBlockEntity> T readBlockEntity(Inventory inventory, RegistryFriendlyByteBuf buf, BlockEntityType<T> type) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(buf.readBlockPos());
        if (blockEntity == null || blockEntity.getType() != type) {
            throw new IllegalStateException("The block entity for this menu is not of type " + type);
        }
        return (T) blockEntity;
    }

    public T getBlockEntity() {
        return blockEntity;
    }

    public ItemStorage getMachineInventory() {
        return blockEntity.getInventory();
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    public <S extends SyncSlot<?>> S addSyncSlot(S slot) {
        syncSlots.add(slot);
        return slot;
    }

    public <S extends SyncSlot<?>> S addUpdatableSyncSlot(S slot) {
        return addSyncSlot(slot);
    }

    /** Sends a client-side change of the slot to the server's menu. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateSlot(SyncSlot<?> slot) {
        int index = syncSlots.indexOf(slot);
        if (isClientSide() && index >= 0 && Minecraft.getInstance().getServerMenu() instanceof MachineMenu<?> server && server.containerId == containerId) {
            ((SyncSlot) server.syncSlots.get(index)).set(slot.get());
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyDataTo(AbstractContainerMenu clientCopy) {
        if (clientCopy instanceof MachineMenu<?> client) {
            for (int i = 0; i < syncSlots.size() && i < client.syncSlots.size(); i++) {
                ((SyncSlot) client.syncSlots.get(i)).set(syncSlots.get(i).get());
            }
        }
    }

    protected boolean isClientSide() {
        return playerInventory.player.level().isClientSide();
    }

    public RedstoneControl getRedstoneControl() {
        return blockEntity.getRedstoneControl();
    }

    public void setRedstoneControl(RedstoneControl control) {
        RedstoneSlot slot = (RedstoneSlot) syncSlots.get(0);
        slot.set(control);
        updateSlot(slot);
    }

    public Set<MachineState> getMachineStates() {
        return blockEntity.getMachineStates();
    }

    @Override
    public boolean stillValid(Player player) {
        return !blockEntity.isRemoved() && player.level().getBlockEntity(blockEntity.getBlockPos()) == blockEntity;
    }

    /** Moves a machine slot's stack to the player, or a player's stack into the first machine slot that takes it. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        int machineSlots = slots.size() - 36;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < machineSlots
                ? moveItemStackTo(stack, machineSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, machineSlots, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }

    /** The machine's redstone control, which the client may change. */
    private final class RedstoneSlot implements SyncSlot<RedstoneControl> {
        private RedstoneControl clientValue = blockEntity.getRedstoneControl();

        @Override
        public RedstoneControl get() {
            return isClientSide() ? clientValue : blockEntity.getRedstoneControl();
        }

        @Override
        public void set(RedstoneControl value) {
            if (isClientSide()) {
                clientValue = value;
            } else {
                blockEntity.setRedstoneControl(value);
            }
        }
    }
}
