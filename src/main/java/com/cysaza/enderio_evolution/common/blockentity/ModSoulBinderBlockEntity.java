package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.api.soul.SoulBoundUtils;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.machines.soul_binder.SoulBindingRecipe;
import com.enderio.enderio.foundation.attachment.FluidTankUser;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineInventoryLayout;
import com.enderio.enderio.foundation.inventory.MultiSlotAccess;
import com.enderio.enderio.foundation.inventory.SingleSlotAccess;
import com.enderio.enderio.foundation.io.fluid.MachineFluidHandler;
import com.enderio.enderio.foundation.io.fluid.MachineFluidTank;
import com.enderio.enderio.foundation.io.fluid.MachineTankLayout;
import com.enderio.enderio.foundation.io.fluid.TankAccess;
import com.enderio.enderio.foundation.recipe.MachineRecipeCaches;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.util.ExperienceUtil;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;
import com.enderio.enderio.init.EIORecipes;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.RecipeLookupIndex;
import com.cysaza.enderio_evolution.common.menu.ModSoulBinderMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineCategory;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class ModSoulBinderBlockEntity extends EvolutionPoweredMachineBlockEntity implements FluidTankUser {

    public static final QuadraticScalable CAPACITY = new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.SOUL_BINDER_CAPACITY);
    public static final QuadraticScalable USAGE = new QuadraticScalable(CapacitorModifier.ENERGY_USE, MachinesConfig.COMMON.ENERGY.SOUL_BINDER_USAGE);

    public static final SingleSlotAccess INPUT_SOUL = new SingleSlotAccess();
    public static final SingleSlotAccess INPUT_OTHER = new SingleSlotAccess();
    public static final MultiSlotAccess OUTPUT = new MultiSlotAccess();
    public static final TankAccess TANK = new TankAccess();

    private final MachineFluidHandler fluidHandler;

    private static final int BASE_FLUID_CAPACITY = 30000;

    @Nullable
    private RecipeHolder<SoulBindingRecipe> cachedRecipe;
    private static final RecipeLookupIndex<SoulBindingRecipe.Input, SoulBindingRecipe> SOUL_RECIPES = new RecipeLookupIndex<>(EIORecipes.SOUL_BINDING.type());

    private ItemStack lastSoul = ItemStack.EMPTY;
    private ItemStack lastOther = ItemStack.EMPTY;
    private FluidStack lastFluid = FluidStack.EMPTY;

    private final Runnable workCompletion = this::onWorkCompleted;

    private List<OutputStack> cachedOutputs = List.of();

    public static final int SYNC_PROGRESS = 3;
    public static final int SYNC_CLIENT_EXP = 4;

    public ModSoulBinderBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModMachines.SOUL_BINDER_B_E.get(), worldPosition, blockState, true, CapacitorSupport.REQUIRED, EnergyIOMode.Input, CAPACITY, USAGE, 2, 2);
        this.fluidHandler = createFluidHandler();
    }

    @Override
    protected int getMachineSpecificSyncArraySize() {
        return 2;
    }

    @Override
    public int getMachineTierLevel() {
        return 2;
    }

    @Override
    public MachineCategory getMachineCategory() {
        return MachineCategory.SOUL_BINDER;
    }

    @Override
    public boolean isMachineInputSlot(int slot) {
        return slot == 0 || slot == 1;
    }

    @Override
    public boolean isMachineOutputSlot(int slot) {
        return slot == 2 || slot == 3;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return 4;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 5;
    }

    @Override
    public MachineInventoryLayout createInventoryLayout() {
        return MachineInventoryLayout.builder()
            .inputSlot((slot, stack) -> stack.is(EIOItems.SOUL_VIAL.asItem()) && SoulBoundUtils.isBound(stack))
            .slotAccess(INPUT_SOUL)
            .inputSlot(this::isValidInput)
            .slotAccess(INPUT_OTHER)
            .outputSlot(2)
            .slotAccess(OUTPUT)
            .inputSlot((slot, stack) -> isValidUpgrade(stack, MachineUpgradeDef.UpgradeType.BATCH))
            .inputSlot((slot, stack) -> isValidUpgrade(stack, MachineUpgradeDef.UpgradeType.STACK))
            .capacitor()
            .build();
    }

    private boolean isValidInput(int index, ItemStack stack) {
        return MachineRecipeCaches.SOUL_BINDING.hasRecipe(List.of(stack));
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (level == null) {
            return;
        }

        boolean dirty = false;

        boolean powered = canAct() && getEnergyStorage().getEnergyStored() > 0 && isCapacitorInstalled();
        ItemStack stackSoul = INPUT_SOUL.getItemStack(getInventory());
        ItemStack stackOther = INPUT_OTHER.getItemStack(getInventory());
        FluidStack inputFluid = TANK.getFluid(getFluidHandler());

        SoulBindingRecipe.Input recipeInput = new SoulBindingRecipe.Input(stackSoul, stackOther, inputFluid);

        boolean inputsChanged = false;
        // Inputs are compared only once something has been seen, so an idle empty machine skips
        // the item comparisons; the first non-empty input below still counts as a change.
        boolean hasSeenAny = cachedRecipe != null || lastSoul != ItemStack.EMPTY || lastOther != ItemStack.EMPTY
            || lastFluid != FluidStack.EMPTY;

        if (hasSeenAny) {
            // Compared by item and components rather than count, so shrinking or growing a stack
            // of the same item does not reset progress or force a new recipe lookup.
            inputsChanged = !ItemStack.isSameItemSameComponents(stackSoul, lastSoul)
                || !ItemStack.isSameItemSameComponents(stackOther, lastOther)
                || !FluidStack.isSameFluidSameComponents(inputFluid, lastFluid);
        } else if (!stackSoul.isEmpty() || !stackOther.isEmpty() || !inputFluid.isEmpty()) {
            inputsChanged = true;
        }

        if (inputsChanged) {
            // Copies are kept because the live slot stacks are mutated in place, which would make
            // the next comparison always see no change.
            lastSoul = stackSoul.isEmpty() ? ItemStack.EMPTY : stackSoul.copy();
            lastOther = stackOther.isEmpty() ? ItemStack.EMPTY : stackOther.copy();
            lastFluid = inputFluid.isEmpty() ? FluidStack.EMPTY : inputFluid.copy();

            if (stackSoul.isEmpty() || stackOther.isEmpty()) {
                if (cachedRecipe != null) {
                    cachedRecipe = null;
                    dirty = true;
                }
            } else {
                // A new lookup only happens when the cached recipe stops matching, and only then
                // are progress and batches reset, so swapping in an equivalent input keeps the
                // work done so far.
                if (cachedRecipe == null || !cachedRecipe.value().matches(recipeInput, level)) {
                    cachedRecipe = SOUL_RECIPES.find(recipeInput, level).orElse(null);
                    progress = 0;
                    currentBatches = 0;
                    dirty = true;
                }
            }
        }

        // base: vial + container. when there are no vial/container, skip batch calculation and work progress
        if (cachedRecipe != null) {
            SoulBindingRecipe recipe = cachedRecipe.value();

            int maxBatchesAllowed = getLogicalMaxBatches();

            int inputVials = stackSoul.getCount();
            int inputItems = stackOther.getCount();
            int fluidStored = TANK.getFluidAmount(getFluidHandler());

            // Experience is stored as fluid at 20 units per point, so a recipe needing N levels
            // costs the total points for N levels times 20 units, e.g. 100 points needs 2000
            // units.
            int expPointsPerProcess = (int) ExperienceUtil.getTotalXpFromLevel(recipe.experience());
            int currentExpPoints = fluidStored / 20;
            // A recipe with zero experience cost is limited only by the batch cap, not by the
            // tank.
            int batchesFromExp = expPointsPerProcess > 0 ? (currentExpPoints / expPointsPerProcess) : maxBatchesAllowed;

            // Batches are bounded by the batch upgrade, stored experience, and both input counts,
            // one vial and one item per batch; e.g. cap 4, exp for 3, 5 vials, 2 items gives 2.
            int possibleBatches = Math.min(maxBatchesAllowed, Math.min(batchesFromExp, Math.min(inputVials, inputItems)));

            List<OutputStack> baseOutputs = List.of();
            if (possibleBatches > 0) {
                // Outputs are crafted once per batch count and cached so completion can place the
                // same stacks without recrafting.
                baseOutputs = recipe.craft(recipeInput, level.registryAccess());
                possibleBatches = calculateMaxOutputBatches(baseOutputs, possibleBatches);
                cachedOutputs = baseOutputs;
            }

            // advanceMachineWork receives zero batches when inputs or output space run out, which
            // is how the machine stalls.
            dirty |= advanceMachineWork(possibleBatches, recipe.energy(), powered, workCompletion);

        } else if (progress > 0) {
            progress = 0;
            currentBatches = 0;
            dirty = true;
        }

        // Progress is sent as a fraction scaled to 0..10000, e.g. 30 of 120 becomes 2500; a zero
        // maxProgress sends 0 to avoid dividing by zero.
        syncArray[SYNC_PROGRESS] = maxProgress > 0 ? (int) ((float) progress / maxProgress * 10000) : 0;
        syncArray[SYNC_CLIENT_EXP] = cachedRecipe != null ? cachedRecipe.value().experience() : 0;

        if (dirty) {
            setChanged();
        }
    }

    /**
     * Returns how many batches fit in the two output slots, checking each output separately and
     * keeping the smallest result; returns 0 as soon as any output has no room at all.
     */
    private int calculateMaxOutputBatches(List<OutputStack> baseOutputs, int possibleBatches) {
        int max = possibleBatches;
        for (OutputStack out : baseOutputs) {
            ItemStack stack = out.getItem();
            if (stack.isEmpty()) continue;
            long totalSpace = 0;
            // Empty slots offer a full slot limit, matching slots their remaining room, and slots
            // holding another item nothing.
            for (int i = 0; i < 2; i++) {
                ItemStack cur = OUTPUT.get(i).getItemStack(this);
                if (cur.isEmpty()) {
                    totalSpace += (long) getSafeSlotLimit();
                } else if (ItemStack.isSameItemSameComponents(stack, cur)) {
                    totalSpace += Math.max(0, getSafeSlotLimit() - cur.getCount());
                }
            }
            if (totalSpace == 0) return 0;
            // Space is summed as long so two large slot limits cannot overflow; an overflow-sized
            // total leaves the batch count unchanged.
            if (totalSpace >= Integer.MAX_VALUE) return max;
            // E.g. 64 free spaces with 3 items per batch allow 21 batches.
            max = Math.min(max, (int) totalSpace / stack.getCount());
        }
        return max;
    }

    /**
     * Assumes batches was already checked against inputs, fluid and output space, so shrinking and
     * placement can be done without checks.
     */
    private void consumeAndProduce(SoulBindingRecipe recipe, List<OutputStack> baseOutputs, int batches) {
        INPUT_SOUL.getItemStack(getInventory()).shrink(batches);
        INPUT_OTHER.getItemStack(getInventory()).shrink(batches);

        int expPointsPerProcess = (int) ExperienceUtil.getTotalXpFromLevel(recipe.experience());
        long totalExpPointsNeeded = (long) expPointsPerProcess * batches;
        // Converted to fluid units at 20 per experience point, the same rate used to count
        // available batches.
        long toDrain = totalExpPointsNeeded * 20L;

        // Clamped to int because the drain call takes an int amount.
        TANK.drain(getFluidHandler(), (int) Math.min(toDrain, Integer.MAX_VALUE), IFluidHandler.FluidAction.EXECUTE);

        for (OutputStack out : baseOutputs) {
            ItemStack remaining = out.getItem().copy();
            // Output is scaled by batches and clamped so a large count cannot wrap negative.
            remaining.setCount((int) Math.min((long) remaining.getCount() * batches, Integer.MAX_VALUE));

            for (int i = 0; i < 2 && !remaining.isEmpty(); i++) {
                ItemStack cur = OUTPUT.get(i).getItemStack(this);
                if (cur.isEmpty()) {
                    // An empty slot takes the whole remainder at once, so the earlier space check
                    // is what keeps this within the slot limit.
                    OUTPUT.get(i).setStackInSlot(getInventory(), remaining.copy());
                    remaining.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(remaining, cur)) {
                    int space = getSafeSlotLimit() - cur.getCount();
                    int add = Math.min(space, remaining.getCount());
                    if (add > 0) {
                        cur.grow(add);
                        remaining.shrink(add);
                    }
                }
            }
        }
    }

    /**
     * Runs when the work cycle finishes; does nothing if the recipe was cleared during the same
     * tick.
     */
    private void onWorkCompleted() {
        RecipeHolder<SoulBindingRecipe> holder = cachedRecipe;
        if (holder == null) return;
        consumeAndProduce(holder.value(), cachedOutputs, currentBatches);
    }

    @Override
    public boolean isActive() {
        return canAct() && hasEnergy() && hasActiveProgress();
    }

    @Override
    @Nullable
    public MachineTankLayout getTankLayout() {
        // Tank size follows the same capacity calculation as getTankCapacity, so the layout and
        // the live handler report the same value.
        int cap = calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000);
        return MachineTankLayout.builder()
            .tank(TANK, cap,
                true, // input
                false, // output
                f -> f.is(Tags.Fluids.EXPERIENCE))
            .build();
    }

    public MachineFluidHandler createFluidHandler() {
        return new MachineFluidHandler(this, getTankLayout()) {
            @Override
            protected void onContentsChanged(int slot) {
                // Flags the empty-tank state whenever the contents change so the machine state
                // follows the fluid amount.
                ModSoulBinderBlockEntity.this.updateMachineState(MachineState.EMPTY_TANK, TANK.getFluidAmount(this) <= 0);
                ModSoulBinderBlockEntity.this.setChanged();
            }

            @Override
            public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
                if (TANK.isFluidValid(this, resource)) {
                    Fluid currentFluid = TANK.getFluid(this).getFluid();
                    // A different experience fluid is filled as the fluid already in the tank, so
                    // mixed experience fluids merge into one instead of being refused.
                    if (currentFluid != Fluids.EMPTY && !resource.getFluid().isSame(currentFluid)) {
                        return super.fill(new FluidStack(currentFluid, resource.getAmount()), action);
                    }
                    return super.fill(resource, action);
                }

                return 0;
            }

            @Override
            public int getTankCapacity(int tank) {
                // Queried live so capacity upgrades take effect without rebuilding the handler.
                return ModSoulBinderBlockEntity.this.calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000);
            }
        };
    }

    @Override
    public MachineFluidHandler getFluidHandler() {
        return fluidHandler;
    }

    @Override
    public MachineFluidTank getFluidTank() {
        return TANK.getTank(this);
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ModSoulBinderMenu(containerId, playerInventory, this);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput components) {
        super.applyImplicitComponents(components);
        SimpleFluidContent storedFluid = components.get(EIODataComponents.ITEM_FLUID_CONTENT);
        if (storedFluid != null) {
            // Restores fluid carried on the item when the block is placed, the counterpart of
            // collectImplicitComponents.
            TANK.getTank(this).setFluid(storedFluid.copy());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        MachineFluidTank tank = TANK.getTank(this);
        // Only a non-empty tank is written to the item, so an empty machine drops without a fluid
        // component.
        if (!tank.isEmpty()) {
            components.set(EIODataComponents.ITEM_FLUID_CONTENT, SimpleFluidContent.copyOf(tank.getFluid()));
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        // Progress is saved alongside the tank so a reload resumes an unfinished cycle.
        saveMachineProgress(tag);
        saveTank(lookupProvider, tag);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        loadMachineProgress(tag);
        loadTank(lookupProvider, tag);
    }

    // region IO customization

    @Override
    protected boolean hasCustomItemIO() {
        return true;
    }

    @Override
    protected boolean performMachinePull(IItemHandler targetHandler) {
        // Pulls only into the two input slots.
        return pullMachineInputs(targetHandler, 2);
    }

    @Override
    protected boolean isValidPullInput(int slot, ItemStack stack) {
        // Mirrors the inventory slot rules: slot 0 takes bound soul vials, slot 1 items used by a
        // soul binding recipe.
        if (slot == 0) {
            return stack.is(EIOItems.SOUL_VIAL.asItem()) && SoulBoundUtils.isBound(stack);
        } else if (slot == 1) {
            return MachineRecipeCaches.SOUL_BINDING.hasRecipe(List.of(stack));
        }
        return false;
    }

    @Override
    protected boolean performMachinePush(IItemHandler targetHandler) {
        // Pushes from the two output slots starting at index 2.
        return pushOutputsToTarget(targetHandler, 2, 2);
    }

    // endregion
}
