/*
 * Builds the container for a tiered generator. It has one fuel slot, a capacitor slot and the
 * player inventory, plus four synced values: energy per tick, energy left to generate, the current
 * fuel's total value and its name. The server constructor reads these from the entity through
 * read-only syncs. The client constructor peeks the opening buffer to find its local entity, then
 * registers writable syncs that store incoming values in it. Both constructors add slots and syncs
 * in the same order, so indices line up across sides.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.network.menu.StringSyncSlot;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class InfinityGeneratorMenu extends EvolutionPoweredMachineMenu<InfinityGeneratorBlockEntity> {

    public static final int ENERGY_X = 7;
    public static final int ENERGY_Y = 15;

    public static final int RS_X = 154;
    public static final int RS_Y = 6;

    public static final int IO_BTN_X = 154;
    public static final int IO_BTN_Y = 24;

    public static final int IO_X = 7;
    public static final int IO_Y = 25;

    // === 槽位坐标 ===
    // Fuel: 居中
    public static final int FUEL_X = 80;
    public static final int FUEL_Y = 53;

    public static final int INV_X = 8;
    public static final int INV_Y = 114;

    // 状态灯坐标 (在 Inv Y=114 上方一点点)
    public static final int INDICATOR_X = 153;
    public static final int INDICATOR_Y = 77;

    // === Menu Constructors ===

    public InfinityGeneratorMenu(int containerId, Inventory inventory, InfinityGeneratorBlockEntity blockEntity) {
        // The entity's tier chooses which registered menu type this container uses.
        super(EnderIOEvolution.INFINITY_GEN_MENUS.get(blockEntity.tier).get(), containerId, inventory, blockEntity);

        // Slots are added before the syncs. The fuel slot comes first, then the capacitor slot,
        // then the player inventory.
        addSlots();

        // Server-side 同步
        addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.currentEnergyPerTick));
        // These are read-only here because the server is only the sender of these values.
        addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.remainingEnergyToGenerate));
        addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.currentFuelTotalVal));
        addSyncSlot(StringSyncSlot.readOnly(() -> blockEntity.currentFuelName));
    }

    public InfinityGeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Both helpers peek the same position without advancing the buffer, so the base
        // constructor can still read it.
        super(getMenuType(playerInventory.player.level(), buf), containerId, playerInventory, buf, getBlockEntityType(playerInventory.player.level(), buf));

        addSlots();

        // Client-side 同步
        addSyncSlot(IntSyncSlot.simple(() -> getBlockEntity().currentEnergyPerTick, rate -> getBlockEntity().currentEnergyPerTick = rate));
        // Each setter writes the received value into the client-side block entity. These four
        // registrations must follow the same order as the server constructor's.
        addSyncSlot(IntSyncSlot.simple(() -> getBlockEntity().remainingEnergyToGenerate, v -> getBlockEntity().remainingEnergyToGenerate = v));
        addSyncSlot(IntSyncSlot.simple(() -> getBlockEntity().currentFuelTotalVal, v -> getBlockEntity().currentFuelTotalVal = v));
        addSyncSlot(StringSyncSlot.simple(() -> getBlockEntity().currentFuelName, v -> getBlockEntity().currentFuelName = v));
    }

    private void addSlots() {
        // The fuel slot's container index is looked up from the inventory layout, not hard-coded.
        int fuelIdx = getBlockEntity().getInventory().layout().indexOf(InfinityGeneratorBlockEntity.FUEL);
        addSlot(new MachineSlot(getMachineInventory(), fuelIdx, FUEL_X, FUEL_Y));

        // The capacitor slot sits at a fixed spot just above the inventory area.
        addCapacitorSlot(8, 77);

        addEvolutionPlayerInventorySlots(getPlayerInventory(), INV_X, INV_Y);
    }

    /** 读取 BlockPos 后恢复读指针，不消耗缓冲区中的数据 */
    private static InfinityGeneratorBlockEntity peekBlockEntity(Level level, RegistryFriendlyByteBuf buf) {
        // The reader index is restored so the buffer handed to the base constructor still starts
        // at the position.
        var readerIndex = buf.readerIndex();
        var pos = buf.readBlockPos();
        buf.readerIndex(readerIndex);
        // The cast assumes the entity is this generator. With no entity at the position, the
        // result is null.
        return (InfinityGeneratorBlockEntity) level.getBlockEntity(pos);
    }

    private static MenuType<?> getMenuType(Level level, RegistryFriendlyByteBuf buf) {
        var blockEntity = peekBlockEntity(level, buf);
        // A missing entity gives a null menu type. Otherwise the tier picks the registration.
        return blockEntity != null ? EnderIOEvolution.INFINITY_GEN_MENUS.get(blockEntity.tier).get() : null;
    }

    private static BlockEntityType<InfinityGeneratorBlockEntity> getBlockEntityType(Level level, RegistryFriendlyByteBuf buf) {
        var blockEntity = peekBlockEntity(level, buf);
        // This follows the same tier lookup as the menu type, against the generator's block entity
        // registrations.
        return blockEntity != null ? EnderIOEvolution.INFINITY_GENERATOR_B_E.get(blockEntity.tier).get() : null;
    }
}
