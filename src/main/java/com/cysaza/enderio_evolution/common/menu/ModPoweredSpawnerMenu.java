package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.network.menu.EnumSyncSlot;
import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerMode;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSpawnerBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Menu of the powered spawner, one menu type per tier. Machine slots follow the inventory:
 * capacitor 0, soul vial input 1, output 2, batch upgrade 3 (in the upgrade popup); the player
 * inventory follows. Syncs the block entity's sync array and the mode, which the client may
 * change.
 */
public class ModPoweredSpawnerMenu extends EvolutionPoweredMachineMenu<ModPoweredSpawnerBlockEntity> {
    /**
     * The only button handled here; any other id goes to the superclass.
     */
    public static final int TOGGLE_RANGE_BUTTON_ID = 0;

    private final EnumSyncSlot<PoweredSpawnerMode> modeSlot;

    // The block entity is peeked from the buffer without consuming it, so the superclass still
    // reads the position; its tier picks the menu type.
    private static ModPoweredSpawnerBlockEntity peekBlockEntity(Level level, RegistryFriendlyByteBuf buf) {
        // Both helpers below call this before the superclass reads the buffer. Each call restores
        // the reader index, so the position is still unread afterwards.
        int ri = buf.readerIndex();
        BlockPos pos = buf.readBlockPos();
        buf.readerIndex(ri);
        // Null when there is no spawner at that position, which leaves the menu type and block
        // entity type null.
        return level.getBlockEntity(pos) instanceof ModPoweredSpawnerBlockEntity be ? be : null;
    }

    private static MenuType<?> getMenuType(Level level, RegistryFriendlyByteBuf buf) {
        ModPoweredSpawnerBlockEntity be = peekBlockEntity(level, buf);
        return be != null ? ModMachines.SPAWNER_MENUS.get(be.tier).get() : null;
    }

    private static BlockEntityType<ModPoweredSpawnerBlockEntity> getBlockEntityType(Level level, RegistryFriendlyByteBuf buf) {
        ModPoweredSpawnerBlockEntity be = peekBlockEntity(level, buf);
        return be != null ? ModMachines.SPAWNER_B_E.get(be.tier).get() : null;
    }

    // Client
    public ModPoweredSpawnerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        super(getMenuType(playerInv.player.level(), buf), containerId, playerInv, buf, getBlockEntityType(playerInv.player.level(), buf));
        // The slot order must match quickMoveStack: capacitor 0, input 1, output 2, batch upgrade
        // 3, then the player inventory from 4.
        buildSlots(playerInv);
        // Both constructors add their sync slots in the same order, common slots before the mode,
        // so client and server slots line up.
        setupCommonSyncSlots();
        // On the client the mode slot only holds the value it receives; the server constructor
        // ties it to the block entity.
        this.modeSlot = addUpdatableSyncSlot(EnumSyncSlot.standalone(PoweredSpawnerMode.class));
    }

    // Server
    public ModPoweredSpawnerMenu(int containerId, Inventory playerInv, ModPoweredSpawnerBlockEntity blockEntity) {
        super(ModMachines.SPAWNER_MENUS.get(blockEntity.tier).get(), containerId, playerInv, blockEntity);
        buildSlots(playerInv);
        setupCommonSyncSlots();
        this.modeSlot = addUpdatableSyncSlot(EnumSyncSlot.simple(PoweredSpawnerMode.class, blockEntity::getMode, blockEntity::setMode));
    }

    private void buildSlots(Inventory playerInv) {
        addCapacitorSlot(7, 80);
        addSlot(new MachineSlot(getMachineInventory(), getMachineInventory().layout().indexOf(ModPoweredSpawnerBlockEntity.INPUT), 54, 43));
        addSlot(new MachineSlot(getMachineInventory(), getMachineInventory().layout().indexOf(ModPoweredSpawnerBlockEntity.OUTPUT), 105, 43));
        // Same popup place as the other machines; the stack upgrade's place stays empty.
        addSlot(new UpgradeSlot(getMachineInventory(), getBlockEntity(), MachineUpgradeDef.UpgradeType.BATCH,
                getMachineInventory().layout().indexOf(ModPoweredSpawnerBlockEntity.BATCH_UPG), 51 + 16, -35 + 16,
                this::isUpgradePopupOpen, playerInv.player.level().isClientSide()));
        addEvolutionPlayerInventorySlots(playerInv, 8, 105);
    }

    public boolean isRangeVisible() {
        return getBlockEntity().isRangeVisible();
    }

    public PoweredSpawnerMode getMode() {
        return modeSlot.get();
    }

    public void setMode(PoweredSpawnerMode mode) {
        modeSlot.set(mode);
        // The value is set first, so updateSlot works with the new mode.
        updateSlot(modeSlot);
    }

    /** The running task's progress, 0 to 1. */
    public float getSpawnProgress() {
        // The sync value is scaled by 10000; for example, 2500 gives 0.25.
        return getBlockEntity().syncArray[ModPoweredSpawnerBlockEntity.SYNC_PROGRESS] / 10000f;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == TOGGLE_RANGE_BUTTON_ID) {
            // Flips the current value, so each click toggles the range display.
            getBlockEntity().setIsRangeVisible(!getBlockEntity().isRangeVisible());
            return true;
        }
        return super.clickMenuButton(player, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Player slots start after the four machine slots; vials go to the input slot.
        return routedQuickMove(player, index, 4, 0, 3, -1, 1, 1);
    }
}
