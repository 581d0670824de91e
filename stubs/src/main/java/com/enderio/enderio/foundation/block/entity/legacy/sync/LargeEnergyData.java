// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity.legacy.sync;

import com.enderio.core.common.network.NetworkDataSlot;
import com.enderio.enderio.foundation.io.energy.ILargeMachineEnergyStorage;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A large energy buffer's amount and capacity, as its client copy is sent them. */
public record LargeEnergyData(long energy, long capacity) {
    public static final NetworkDataSlot.CodecType<LargeEnergyData> DATA_SLOT_TYPE = new NetworkDataSlot.CodecType<>(StreamCodec.of(
            (FriendlyByteBuf buf, LargeEnergyData data) -> {
                buf.writeLong(data.energy);
                buf.writeLong(data.capacity);
            },
            buf -> new LargeEnergyData(buf.readLong(), buf.readLong())));

    public static LargeEnergyData from(ILargeMachineEnergyStorage storage) {
        return new LargeEnergyData(storage.getLargeEnergyStored(), storage.getLargeMaxEnergyStored());
    }

    /** A read-only buffer holding these numbers, for the client copy of the machine. */
    public ILargeMachineEnergyStorage toImmutableStorage() {
        return new ILargeMachineEnergyStorage() {
            @Override
            public long getLargeEnergyStored() {
                return energy;
            }

            @Override
            public long getLargeMaxEnergyStored() {
                return capacity;
            }

            @Override
            public long getAmountAsLong() {
                return energy;
            }

            @Override
            public long getCapacityAsLong() {
                return capacity;
            }

            @Override
            public int insert(int amount, TransactionContext transaction) {
                return 0;
            }

            @Override
            public int extract(int amount, TransactionContext transaction) {
                return 0;
            }
        };
    }
}
