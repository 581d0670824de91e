/*
 * Builds the container for a tiered alloy smelter. It lays out three deep input slots and a deep
 * output slot, then a capacitor slot, then two upgrade slots shown in a popup, then the player
 * inventory. The client constructor peeks the block position in the opening buffer to find the
 * entity and pick that tier's menu and block entity types. The server constructor takes the entity
 * directly. Both register the mode sync, the same slots and one int sync per syncArray entry in
 * the same order, so that indices match on both sides. quickMoveStack routes shift-clicks using
 * the fixed slot indices 0 to 6.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.network.menu.EnumSyncSlot;
import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.content.machines.alloy.AlloySmelterMode;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.transfer.item.ItemResource;

public class AlloySmelterMenu extends EvolutionPoweredMachineMenu<ModAlloySmelterBlockEntity> {

    // === 主界面坐标 ===
    public static final int ENERGY_X = 7;
    public static final int ENERGY_Y = 27;

    public static final int RS_X = 154;
    public static final int RS_Y = 25;

    public static final int IO_X = 7;
    public static final int IO_Y = 114;

    /**
     * The same entity the base menu holds, kept in a field so lambdas and slot suppliers can reach
     * it.
     */
    public final ModAlloySmelterBlockEntity be;
    private final Player player;

    // Sync 槽位
    private final EnumSyncSlot<AlloySmelterMode> modeSlot;

    /** 读取 BlockPos 后恢复读指针，不消耗缓冲区中的数据 */
    private static ModAlloySmelterBlockEntity peekBlockEntity(Level level, RegistryFriendlyByteBuf buf) {
        // The base constructor is handed this same buffer, so the reader index is put back and the
        // position stays there for the next read.
        int readerIndex = buf.readerIndex();
        BlockPos pos = buf.readBlockPos();
        buf.readerIndex(readerIndex);
        // The cast assumes the entity at that position is an alloy smelter. If no entity is there,
        // the result is null.
        return (ModAlloySmelterBlockEntity) level.getBlockEntity(pos);
    }

    private static MenuType<?> getMenuType(Level level, RegistryFriendlyByteBuf buf) {
        var be = peekBlockEntity(level, buf);
        // A missing block entity yields a null menu type. Otherwise the entity's tier selects the
        // menu registration.
        return be != null ? EnderIOEvolution.ALLOY_SMELTER_MENUS.get(be.tier).get() : null;
    }

    private static BlockEntityType<ModAlloySmelterBlockEntity> getBlockEntityType(Level level, RegistryFriendlyByteBuf buf) {
        var be = peekBlockEntity(level, buf);
        return be != null
            ? EnderIOEvolution.ALLOY_SMELTER_B_E.get(be.tier).get()
            : null;
    }

    public AlloySmelterMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Both helpers peek the same position, so the buffer is read twice but never advanced
        // before the base constructor gets it.
        super(getMenuType(playerInv.player.level(), buf), containerId, playerInv, buf,
            getBlockEntityType(playerInv.player.level(), buf));

        this.be = getBlockEntity();
        this.player = playerInv.player;

        // On the client the mode lives in a standalone sync slot filled by the server. The server
        // side reads and writes the block entity instead.
        this.modeSlot = addUpdatableSyncSlot(EnumSyncSlot.standalone(AlloySmelterMode.class));

        buildSlots();

        // One int sync slot per syncArray element is registered after the item slots. Its setter
        // writes received values back into the entity's array, so the client copy tracks the
        // server.
        for (int i = 0; i < be.syncArray.length; i++) {
            final int index = i;
            addSyncSlot(IntSyncSlot.simple(() -> be.syncArray[index], (v) -> be.syncArray[index] = v));
        }
    }

    public AlloySmelterMenu(int containerId, Inventory playerInv, ModAlloySmelterBlockEntity blockEntity) {
        super(EnderIOEvolution.ALLOY_SMELTER_MENUS.get(blockEntity.tier).get(), containerId, playerInv, blockEntity);
        this.be = blockEntity;
        this.player = playerInv.player;

        this.modeSlot = addUpdatableSyncSlot(EnumSyncSlot.simple(AlloySmelterMode.class, blockEntity::getMode, blockEntity::setMode));

        buildSlots();

        for (int i = 0; i < be.syncArray.length; i++) {
            final int index = i;
            addSyncSlot(IntSyncSlot.simple(() -> be.syncArray[index], (v) -> be.syncArray[index] = v));
        }
    }

    public AlloySmelterMode getMode() { return modeSlot.get(); }
    /**
     * Setting the value alone is not enough. updateSlot is also called so the changed mode is sent
     * across.
     */
    public void setMode(AlloySmelterMode mode) { modeSlot.set(mode); updateSlot(modeSlot); }

    // 客户端状态
    public boolean isUpgradePopupOpen = false;

    /**
     * Popup state is local to this menu instance and not synced. The upgrade slots read it through
     * a supplier to decide whether they are shown.
     */
    public void toggleUpgradePopup() {
        this.isUpgradePopupOpen = !this.isUpgradePopupOpen;
    }

    private int getIdx(SingleResourceSlotKey<ItemResource> key) {
        return be.getInventory().layout().indexOf(key);
    }

    private void buildSlots() {
        // === 主界面槽位 [0-3] ===
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(be.INPUT_SLOTS[0]), 55, 38, () -> be.getExtraStackLimit() * 3));
        // Like the first input, each deep slot allows 64 plus three times be.getExtraStackLimit()
        // items, re-read on every query. For example, an extra limit of 10 gives 94.
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(be.INPUT_SLOTS[1]), 80, 28, () -> be.getExtraStackLimit() * 3));
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(be.INPUT_SLOTS[2]), 104, 38, () -> be.getExtraStackLimit() * 3));
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(be.OUTPUT_SLOT), 80, 79, () -> be.getExtraStackLimit() * 3));

        // === 电容槽 4 ===
        addCapacitorSlot(8, 89);

        // === 升级槽 [5-6] ===
        // 升级弹窗基准位置：x+16, y+16
        int pX = 51;
        // A negative Y places the upgrade slots at (67, -19) and (93, -19), above the panel's top
        // edge.
        int pY = -35; // 配合 Y轴偏移

        // Slot 5: 批处理升级 (Batch)
        addSlot(new UpgradeSlot(getMachineInventory(), getIdx(ModAlloySmelterBlockEntity.BATCH_UPG), pX + 16, pY + 16, () -> isUpgradePopupOpen, player.level().isClientSide()));

        // Slot 6: 堆叠/跨度 升级 (Stack)
        addSlot(new UpgradeSlot(getMachineInventory(), getIdx(ModAlloySmelterBlockEntity.STACK_UPG), pX + 42, pY + 16, () -> isUpgradePopupOpen, player.level().isClientSide()));

        // === 玩家背包 ===
        int invBaseX = 8;
        int invBaseY = 126;
        // The player inventory slots are added last, so they start at index 7, right after the
        // machine slots.
        addEvolutionPlayerInventorySlots(player.getInventory(), invBaseX, invBaseY);
    }

    private int getMachineSlotCount() {
        // This must equal the number of slots added before the player inventory: four deep slots,
        // the capacitor slot at 4, and the two upgrade slots.
        return 7; // 0-6
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack returnStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        int machineSlotCount = getMachineSlotCount();

        if (slot == null || !slot.hasItem()) return returnStack;

        boolean isSrcMachine = index < machineSlotCount;
        int srcCurrentCount = slot.getItem().getCount();
        // One click moves at most min(64, the item's default stack size). With 200 ingots in a
        // deep slot, 64 move. With 40 of an item that stacks to 16, only 16 move.
        int nativeLimit = Math.min(64, slot.getItem().getItem().getDefaultMaxStackSize());
        ItemStack stackToMove = slot.getItem().copyWithCount(Math.min(srcCurrentCount, nativeLimit));
        returnStack = stackToMove.copy();
        int originalCount = stackToMove.getCount();

        if (isSrcMachine) {
            // Machine slots empty into the player inventory, filling from its end backwards.
            if (!this.moveItemStackTo(stackToMove, machineSlotCount, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // A stack counts as a capacitor if it carries capacitor data or has the capacitors
            // tag.
            boolean isCapacitor = stackToMove.has(EIODataComponents.CAPACITOR_DATA)
                || stackToMove.is(ItemTags.create(Identifier.parse("enderio:capacitors")));

            if (stackToMove.getItem() instanceof MachineUpgradeItem upgradeItem) {
                // Batch upgrades go only to slot 5. Every other upgrade type goes to slot 6.
                int targetSlot = (upgradeItem.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH) ? 5 : 6;

                if (!this.moveItemStackTo(stackToMove, targetSlot, targetSlot + 1, false)) {
                    return ItemStack.EMPTY;
                }
            }
            else if (isCapacitor) {
                // A capacitor first tries slot 4. If that fails, it tries the inputs 0 to 2; the
                // exclusive end of 3 keeps the output slot out.
                if (!this.moveItemStackTo(stackToMove, 4, 5, false)) {
                    if (!this.moveItemStackTo(stackToMove, 0, 3, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            }
            else {
                // Any other item is offered only to the three inputs, never to the output slot.
                if (!this.moveItemStackTo(stackToMove, 0, 3, false)) {
                    return ItemStack.EMPTY;
                }
            }
        }

        // moveItemStackTo shrank only the copy, so the difference from its starting count is how
        // much actually landed. The source slot has not been touched yet.
        int moved = originalCount - stackToMove.getCount();
        if (moved <= 0) return ItemStack.EMPTY;

        // Only the moved amount is taken from the source, so anything above one normal stack stays
        // in a deep slot.
        slot.remove(moved);
        slot.onTake(player, stackToMove);

        // If the source count did not change, nothing is reported as moved.
        if (slot.getItem().getCount() == srcCurrentCount) {
            return ItemStack.EMPTY;
        }

        return returnStack;
    }

    @Override
    public boolean stillValid(Player player) {
        return super.stillValid(player);
    }
}
