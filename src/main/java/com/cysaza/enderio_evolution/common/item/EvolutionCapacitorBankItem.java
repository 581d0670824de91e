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
import net.neoforged.neoforge.energy.IEnergyStorage;

public class EvolutionCapacitorBankItem extends BlockItem {
	public final CapacitorBankDef tier;

	/**
	 * Assumes the stack's item is this class; any other item would throw ClassCastException.
	 */
	public static final ICapabilityProvider<ItemStack, Void, IEnergyStorage> ENERGY_STORAGE_PROVIDER =
			(stack, context) -> {
				EvolutionCapacitorBankItem item = (EvolutionCapacitorBankItem) stack.getItem();
				return new ItemLongEnergyWrapper(stack, item.tier.getLargeStorageCapacity());
			};

	public EvolutionCapacitorBankItem(EvolutionCapacitorBankBlock block, Item.Properties properties) {
		super(block, properties);
		this.tier = block.tier;
	}

	/**
	 * Stores energy as a long in custom data so banks can exceed int capacity while exposing the
	 * int-based energy API.
	 */
	private static class ItemLongEnergyWrapper implements IEnergyStorage {
		private final ItemStack stack;
		private final long capacity;

		public ItemLongEnergyWrapper(ItemStack stack, long capacity) {
			this.stack = stack;
			this.capacity = capacity;
		}

		/**
		 * A stack without the key reads as empty, 0.
		 */
		private long getTrueEnergy() {
			var customData = stack.get(DataComponents.CUSTOM_DATA);
			if (customData != null) {
				CompoundTag tag = customData.getUnsafe();
				if (tag.contains("EvolutionBankEnergy")) {
					return tag.getLong("EvolutionBankEnergy");
				}
			}
			return 0;
		}

		private void setTrueEnergy(long energy) {
			var customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
			// Copies the tag so other custom-data entries survive and the shared component is not
			// mutated.
			CompoundTag tag = customData.copyTag();
			tag.putLong("EvolutionBankEnergy", Math.clamp(energy, 0L, capacity));
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		}

		@Override
		public int receiveEnergy(int maxReceive, boolean simulate) {
			long current = getTrueEnergy();
			long space = capacity - current;
			// space is at most maxReceive, so the int cast is exact.
			long received = Math.min(space, maxReceive);
			if (!simulate && received > 0) {
				setTrueEnergy(current + received);
			}
			return (int) received;
		}

		@Override
		public int extractEnergy(int maxExtract, boolean simulate) {
			long current = getTrueEnergy();
			long extracted = Math.min(current, maxExtract);
			if (!simulate && extracted > 0) {
				setTrueEnergy(current - extracted);
			}
			return (int) extracted;
		}

		@Override
		public int getEnergyStored() {
			long current = getTrueEnergy();
			// Above int range the stored amount is scaled: half of a 4,000,000,000 capacity
			// reports about 1,073,741,823.
			if (capacity > Integer.MAX_VALUE) {
				return (int) (((double) current / capacity) * Integer.MAX_VALUE);
			}
			return (int) current;
		}

		@Override
		public int getMaxEnergyStored() {
			return capacity > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) capacity;
		}

		@Override
		public boolean canExtract() {
			return true;
		}

		@Override
		public boolean canReceive() {
			return true;
		}
	}
}
