/*
 * Turns fuel items into a store of pending energy, then feeds that store into an output-only
 * energy buffer at a rate set by the tier and the capacitor. Each server tick first drains the
 * pending store. Only when the store is empty and the buffer has room does it take one fuel item,
 * inside a transaction. Any crafting remainder must fit back into the inventory before the
 * extraction is committed. The pending amount and the current fuel's registry key and total value
 * are saved and also written to synced data, so the menu can show burn progress.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotAccessRules;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.FixedScalable;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.init.EIOItems;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.InfinityGeneratorMenu;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public class InfinityGeneratorBlockEntity extends EvolutionPoweredMachineBlockEntity {



    /**
     * Static keys shared by every instance. FUEL names the input slot, and CAPACITOR is also
     * handed to the superclass as its capacitor slot.
     */
    public static final SingleResourceSlotKey<ItemResource> FUEL = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();

    /**
     * Supplies baseRate and multiplier to both the capacity lambda and getGenerationRate.
     */
    public final InfinityGeneratorDef tier;
    /**
     * Energy still owed from fuel already taken out of the inventory. It is reduced only by what
     * storage actually accepts, so a nearly full buffer loses nothing.
     */
    public int remainingEnergyToGenerate = 0;
    /**
     * The amount accepted on the last tick. Any tick that adds nothing sets it back to 0.
     */
    public int currentEnergyPerTick = 0;

    /**
     * Registry key of the fuel now being burned, or "" once the pending store reaches zero.
     * Together with currentFuelTotalVal and remainingEnergyToGenerate it gives burn progress.
     */
    public String currentFuelName = "";
    public int currentFuelTotalVal = 0;

    public InfinityGeneratorBlockEntity(BlockPos worldPosition, BlockState blockState, InfinityGeneratorDef tier) {
        // Capacity is scaled by the capacitor's ENERGY_CAPACITY modifier from a base of
        // tier.baseRate * tier.multiplier * 200. The lambda reads the constructor's tier
        // parameter, so it does not depend on this.tier being assigned yet.
        super(EnderIOEvolution.INFINITY_GENERATOR_B_E.get(tier).get(), worldPosition, blockState, true, CapacitorSupport.REQUIRED,
                CAPACITOR, EnergyIOMode.Output,
                new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, () -> tier.baseRate * tier.multiplier * 200),
                FixedScalable.ZERO
        );
        this.tier = tier;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return -1; // 无升级槽
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return -1; // 无升级槽
    }

    public int getGenerationRate() {
        // With no capacitor the level counts as 1.0, and the rate grows with the square of the
        // capacitor base. Example: baseRate 10, multiplier 2, base 2.0 gives 10*2*4 = 80 per tick.
        // The int cast truncates, so base 1.5 with a product of 25 gives 56.25, stored as 56.
        float capLevel = isCapacitorInstalled() ? getCapacitorData().base() : 1.0F;
        return (int) (tier.baseRate * tier.multiplier * (capLevel * capLevel));
    }

    public boolean isActive() {
        // Uses the same test serverTick applies before draining the pending store.
        return remainingEnergyToGenerate > 0 && canAct() && isCapacitorInstalled();
    }

    public void triggerRedstoneUpdate() { updateRedstonePower(); }

    /**
     * Each step up is worth nine of the step below: 4,000 * 9 = 36,000, then 324,000, then
     * 2,916,000. A result of 0 means the item is not fuel, and every fuel check in this class
     * relies on that.
     */
    public static int getFuelEnergy(ItemStack stack) {
        if (stack.is(EIOItems.GRAINS_OF_INFINITY.get())) return 4_000;
        if (stack.is(EnderIOEvolution.INFINITY_DUST_BLOCK_ITEM.get())) return 36_000;
        if (stack.is(EnderIOEvolution.COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get())) return 324_000;
        if (stack.is(EnderIOEvolution.DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get())) return 2_916_000;
        return 0;
    }

    public ItemStorageLayout createInventoryLayout() {
        return ItemStorageLayout.builder()
                .add(FUEL, SlotTemplates.input(64), b -> b
                        .externalRules(new SlotAccessRules<ItemResource>() {
                            // Fuel items may go in but not come out, while non-fuel items such as
                            // remainders may only be taken out.
                            @Override public boolean canInsert(ItemResource resource) { return getFuelEnergy(resource.toStack()) > 0; }
                            @Override public boolean canExtract(ItemResource resource) { return getFuelEnergy(resource.toStack()) <= 0; }
                        })
                        .guiRules(new SlotAccessRules<ItemResource>() {
                            // The GUI applies the same rules as automation.
                            @Override public boolean canInsert(ItemResource resource) { return getFuelEnergy(resource.toStack()) > 0; }
                            @Override public boolean canExtract(ItemResource resource) { return getFuelEnergy(resource.toStack()) <= 0; }
                        })
                )
                .add(CAPACITOR, MachineSlotTemplates.capacitor())
                .build();
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Guards against running before the entity is attached to a level.
        if (level == null) return;

        boolean dirty = false;
        // Taken once before the drain step and reused by the refuel check below.
        boolean canWork = canAct() && isCapacitorInstalled();

        if (remainingEnergyToGenerate > 0 && canWork) {
            int rate = getGenerationRate();
            // Caps the final tick at what is left. Example: rate 80 with 30 remaining adds only
            // 30.
            int toAdd = Math.min(rate, remainingEnergyToGenerate);
            if (!EnergyHandlerUtil.isFull(getEnergyStorage())) {
                // add may accept less than toAdd when the buffer is nearly full, so only the
                // accepted amount is deducted.
                int accepted = getEnergyStorage().add(toAdd, null);
                if (accepted > 0) {
                    currentEnergyPerTick = accepted;
                    remainingEnergyToGenerate -= accepted;
                    dirty = true;
                    // Clearing the name and total marks the current fuel as fully burned.
                    if (remainingEnergyToGenerate <= 0) {
                        currentFuelName = "";
                        currentFuelTotalVal = 0;
                    }
                } else currentEnergyPerTick = 0;
            } else currentEnergyPerTick = 0;
        } else currentEnergyPerTick = 0;

        // Refuels only when the pending store is empty, so one item is burned at a time. It also
        // needs room in storage, so fuel is never taken while the energy would have nowhere to go.
        if (canAct() && canWork && remainingEnergyToGenerate <= 0 && !EnergyHandlerUtil.isFull(getEnergyStorage()) && hasInventory()) {
            // The extraction and the remainder insertion share this transaction. If it closes
            // without commit, both are undone.
            try (Transaction transaction = Transaction.openRoot()) {
                ResourceStack<ItemResource> extracted = ResourceHandlerUtil.extractFirst(
                        getInventory(), ir -> getFuelEnergy(ir.toStack()) > 0, 1, transaction);

                // Acts only if exactly one fuel item was taken.
                if (extracted != null && extracted.amount() == 1) {
                    var remainder = extracted.resource().getItem().getCraftingRemainder(extracted.resource().toStack());
                    if (remainder != null) {
                        ItemStack remainderStack = remainder.create();
                        int inserted = getInventory().insert(
                                ItemResource.of(remainderStack), remainderStack.getCount(), transaction);
                        // If the remainder does not fully fit, nothing is committed and the fuel
                        // item stays in its slot.
                        if (inserted == remainderStack.getCount()) {
                            int energyValue = getFuelEnergy(extracted.resource().toStack());
                            if (energyValue > 0) {
                                remainingEnergyToGenerate += energyValue;
                                currentFuelTotalVal = energyValue;
                                currentFuelName = BuiltInRegistries.ITEM.getKey(extracted.resource().getItem()).toString();
                                transaction.commit();
                                dirty = true;
                            }
                        }
                    } else {
                        int energyValue = getFuelEnergy(extracted.resource().toStack());
                        if (energyValue > 0) {
                            remainingEnergyToGenerate += energyValue;
                            currentFuelTotalVal = energyValue;
                            currentFuelName = BuiltInRegistries.ITEM.getKey(extracted.resource().getItem()).toString();
                            transaction.commit();
                            dirty = true;
                        }
                    }
                }
            }
        }

        // Marks the block entity changed only on ticks that changed energy or fuel state.
        if (dirty) setChanged();
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new InfinityGeneratorMenu(containerId, inventory, this);
    }

    @Override
    public void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // currentEnergyPerTick is not saved because the next tick recomputes it.
        output.putInt("RemainingEnergyToGenerate", remainingEnergyToGenerate);
        output.putInt("CurrentFuelTotalVal", currentFuelTotalVal);
        output.putString("CurrentFuelName", currentFuelName);
    }

    @Override
    public void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to 0 and "", which means idle with no fuel.
        remainingEnergyToGenerate = input.getIntOr("RemainingEnergyToGenerate", 0);
        currentFuelTotalVal = input.getIntOr("CurrentFuelTotalVal", 0);
        currentFuelName = input.getStringOr("CurrentFuelName", "");
    }

    @Override
    protected void saveAdditionalSynced(ValueOutput output) {
        super.saveAdditionalSynced(output);
        output.putInt("RemainingEnergyToGenerate", remainingEnergyToGenerate);
        output.putInt("CurrentFuelTotalVal", currentFuelTotalVal);
        // Sends the same three values to clients, with a null name written as "".
        output.putString("CurrentFuelName", currentFuelName == null ? "" : currentFuelName);
    }
}
