// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity.legacy;

import com.enderio.core.common.network.NetworkDataSlot;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.capacitor.CapacitorScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.io.energy.IMachineEnergyStorage;
import com.enderio.enderio.foundation.io.energy.MachineEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * EnderIO's older powered machine, kept for the blocks still built on it: an energy buffer of the
 * machine's own kind, values sent to its client copy through network data slots, and each server
 * tick the energy it holds pushed into the neighbours that take it.
 */
public abstract class LegacyPoweredMachineBlockEntity extends BlockEntity implements MenuProvider {
    /** The machine's energy buffer as neighbours see it. */
    public static final ICapabilityProvider<LegacyPoweredMachineBlockEntity, Direction, EnergyHandler> ENERGY_STORAGE_PROVIDER =
            (machine, side) -> machine.getExposedEnergyStorage();

    private final EnergyIOMode energyIOMode;
    private final MachineEnergyStorage energyStorage;
    private final List<NetworkDataSlot<?>> dataSlots = new ArrayList<>();
    /** What the client copy was last sent of the energy buffer; null on the server. */
    @Nullable
    protected IMachineEnergyStorage clientEnergyStorage;

    protected LegacyPoweredMachineBlockEntity(EnergyIOMode energyIOMode, CapacitorScalable capacity, CapacitorScalable maxIO,
            BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.energyIOMode = energyIOMode;
        this.energyStorage = createEnergyStorage(energyIOMode, () -> capacity.scaledValue(CapacitorData.NONE), () -> maxIO.scaledValue(CapacitorData.NONE));
        addDataSlot(createEnergyDataSlot());
    }

    protected abstract MachineEnergyStorage createEnergyStorage(EnergyIOMode energyIOMode, java.util.function.Supplier<Integer> capacity,
            java.util.function.Supplier<Integer> maxIO);

    /** The data slot that sends the energy buffer to the client copy. */
    public abstract NetworkDataSlot<?> createEnergyDataSlot();

    protected abstract boolean isActive();

    public void addDataSlot(NetworkDataSlot<?> slot) {
        dataSlots.add(slot);
    }

    /** The machine's data slots, in the order they were added. */
    public List<NetworkDataSlot<?>> getDataSlots() {
        return Collections.unmodifiableList(dataSlots);
    }

    /** The buffer on the server; on the client, what the server last sent of it. */
    public IMachineEnergyStorage getExposedEnergyStorage() {
        if (level != null && level.isClientSide() && clientEnergyStorage != null) {
            return clientEnergyStorage;
        }
        return energyStorage;
    }

    /** Whether the machine pushes its energy into the neighbour on that side. */
    protected boolean shouldPushEnergyTo(Direction direction) {
        return true;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    public void serverTick() {
        if (level == null || !energyIOMode.canOutput()) {
            return;
        }
        for (Direction direction : Direction.values()) {
            if (!shouldPushEnergyTo(direction)) {
                continue;
            }
            EnergyHandler neighbour = level.getCapability(Capabilities.Energy.BLOCK, worldPosition.relative(direction), direction.getOpposite());
            EnergyHandler own = getExposedEnergyStorage();
            if (neighbour == null || own.getAmountAsLong() <= 0) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                int accepted = neighbour.insert(own.getAmountAsInt(), transaction);
                if (accepted > 0 && own.extract(accepted, transaction) == accepted) {
                    transaction.commit();
                }
            }
        }
    }

    public void clientTick() {
    }
}
