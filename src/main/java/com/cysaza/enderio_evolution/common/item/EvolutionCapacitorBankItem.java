/*
 * A block item for the capacitor bank that exposes an energy handler backed by the stack's own
 * data. The capability provider builds a fresh wrapper for each query, using the tier's long
 * capacity. The wrapper keeps the stored amount as a long under one key in the CUSTOM_DATA
 * component. Each insert and extract registers a rollback that restores the amount read before the
 * change.
 */
package com.cysaza.enderio_evolution.common.item;

import com.cysaza.enderio_evolution.common.block.EvolutionCapacitorBankBlock;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class EvolutionCapacitorBankItem extends BlockItem {
	public final CapacitorBankDef tier;

	public static final ICapabilityProvider<ItemStack, Void, EnergyHandler> ENERGY_STORAGE_PROVIDER =
			(stack, context) -> {
				// The cast requires that this provider is attached only to stacks of this item
				// class.
				EvolutionCapacitorBankItem item = (EvolutionCapacitorBankItem) stack.getItem();
				return new ItemLongEnergyWrapper(stack, item.tier.getLargeStorageCapacity());
			};

	public EvolutionCapacitorBankItem(EvolutionCapacitorBankBlock block, Item.Properties properties) {
		super(block, properties);
		// The tier is taken from the block, so item and block share one definition.
		this.tier = block.tier;
	}

	private static class ItemLongEnergyWrapper implements EnergyHandler {
		private final ItemStack stack;
		private final long capacity;

		public ItemLongEnergyWrapper(ItemStack stack, long capacity) {
			this.stack = stack;
			this.capacity = capacity;
		}

		private long getTrueEnergy() {
			var customData = stack.get(DataComponents.CUSTOM_DATA);
			if (customData != null) {
				CompoundTag tag = customData.copyTag();
				if (tag.contains("EvolutionBankEnergy")) {
					return tag.getLongOr("EvolutionBankEnergy", 0L);
				}
			}
			// A stack without custom data, or without the key, counts as empty.
			return 0;
		}

		private void setTrueEnergy(long energy) {
			var customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
			CompoundTag tag = customData.copyTag();
			// Clamped to 0..capacity; the tag is copied, changed and set back because the
			// component is replaced as a whole.
			tag.putLong("EvolutionBankEnergy", Math.clamp(energy, 0L, capacity));
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		}

		@Override
		public long getAmountAsLong() {
			return getTrueEnergy();
		}

		@Override
		public long getCapacityAsLong() {
			return capacity;
		}

		@Override
		public int insert(int maxReceive, TransactionContext transaction) {
			long current = getTrueEnergy();
			long space = capacity - current;
			// Example: capacity 1000, current 900 and maxReceive 500 give space 100, so 100 is
			// received.
			long received = Math.min(space, maxReceive);
			if (received > 0) {
				// The rollback captures the amount read before this change, so aborting the
				// transaction writes it back.
				transaction.addRollback(() -> setTrueEnergy(current));
				setTrueEnergy(current + received);
			}
			// received never exceeds maxReceive, so the cast to int cannot overflow.
			return (int) received;
		}

		@Override
		public int extract(int maxExtract, TransactionContext transaction) {
			long current = getTrueEnergy();
			long extracted = Math.min(current, maxExtract);
			if (extracted > 0) {
				transaction.addRollback(() -> setTrueEnergy(current));
				setTrueEnergy(current - extracted);
			}
			return (int) extracted;
		}

		public int getEnergyStored() {
			long current = getTrueEnergy();
			if (capacity > Integer.MAX_VALUE) {
				// Scales into int range: capacity 4,000,000,000 holding 2,000,000,000 gives ratio
				// 0.5 and reports 1,073,741,823.
				return (int) (((double) current / capacity) * Integer.MAX_VALUE);
			}
			return (int) current;
		}

		public int getMaxEnergyStored() {
			// Caps at Integer.MAX_VALUE, matching the top of the scaled value from
			// getEnergyStored.
			return capacity > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) capacity;
		}

		public boolean canExtract() {
			return true;
		}

		public boolean canReceive() {
			return true;
		}
	}
}
