// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity;

import com.enderio.core.common.storage.slot.ResourceSlotId;
import com.enderio.core.common.storage.slot.ResourceSlotKey;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.capacitor.CapacitorScalable;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.energy.MachineEnergyStorage;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * A machine with an energy buffer whose size and use a capacitor scales. A machine that requires
 * a capacitor cannot act without one.
 */
public abstract class PoweredMachineBlockEntity extends MachineBlockEntity {
    /** The machine's energy buffer as neighbours see it; a disabled side offers nothing. */
    public static final ICapabilityProvider<PoweredMachineBlockEntity, Direction, EnergyHandler> ENERGY_STORAGE_PROVIDER =
            (machine, side) -> side != null && machine.getIOMode(side) == IOMode.DISABLED ? null : machine.getEnergyStorage();

    private final CapacitorSupport capacitorSupport;
    @Nullable
    private final ResourceSlotId<ItemResource> capacitorSlotId;
    private final MachineEnergyStorage energyStorage;
    private final CapacitorScalable maxEnergyUse;

    protected PoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean isIoConfigMutable,
            CapacitorSupport capacitorSupport, @Nullable ResourceSlotId<ItemResource> capacitorSlotId, EnergyIOMode energyIOMode,
            CapacitorScalable energyCapacity, CapacitorScalable maxEnergyUse) {
        super(type, pos, state, isIoConfigMutable);
        this.capacitorSupport = capacitorSupport;
        this.capacitorSlotId = capacitorSlotId;
        this.energyStorage = new MachineEnergyStorage(energyIOMode, () -> energyCapacity.scaledValue(getCapacitorData()), this::setChanged);
        this.maxEnergyUse = maxEnergyUse;
    }

    /** The most energy the machine may use per tick, as its capacitor scales it. */
    public final int getMaxEnergyUse() {
        return maxEnergyUse.scaledValue(getCapacitorData());
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public boolean hasEnergy() {
        return energyStorage.getAmountAsInt() > 0;
    }

    public boolean supportsCapacitor() {
        return capacitorSupport != CapacitorSupport.NONE;
    }

    public boolean requiresCapacitor() {
        return capacitorSupport == CapacitorSupport.REQUIRED;
    }

    /** The capacitor slot's index, or -1 for a machine without one. */
    public int getCapacitorSlotIndex() {
        if (!supportsCapacitor() || !hasInventory() || !(capacitorSlotId instanceof ResourceSlotKey<ItemResource> key)) {
            return -1;
        }
        return getInventory().layout().indexOf(key);
    }

    public boolean isCapacitorInstalled() {
        return getCapacitorData() != CapacitorData.NONE;
    }

    /**
     * The installed capacitor's data: what its capacitor extension computes, else its capacitor
     * data component; NONE without a capacitor.
     */
    public CapacitorData getCapacitorData() {
        int slot = getCapacitorSlotIndex();
        if (slot < 0) {
            return CapacitorData.NONE;
        }
        ItemStack stack = getInventory().getStack(slot);
        if (stack.isEmpty()) {
            return CapacitorData.NONE;
        }
        ICapacitorExtension extension = stack.getCapability(EnderIOCapabilities.CAPACITOR_EXTENSION);
        CapacitorData data = extension != null && level != null ? extension.getCapacitorData(stack, level.registryAccess()) : stack.get(EIODataComponents.CAPACITOR_DATA);
        return data == null ? CapacitorData.NONE : data;
    }

    @Override
    public boolean canAct() {
        return super.canAct() && (!requiresCapacitor() || isCapacitorInstalled());
    }

    @Override
    public void serverTick() {
        super.serverTick();
        updateMachineState(MachineState.NO_CAPACITOR, requiresCapacitor() && !isCapacitorInstalled());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Energy", energyStorage.getAmountAsInt());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energyStorage.setEnergyStored(input.getIntOr("Energy", 0));
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (energyStorage.getAmountAsInt() > 0) {
            components.set(EIODataComponents.ENERGY, energyStorage.getAmountAsInt());
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        Integer energy = components.get(EIODataComponents.ENERGY);
        if (energy != null) {
            energyStorage.setEnergyStored(energy);
        }
    }
}
