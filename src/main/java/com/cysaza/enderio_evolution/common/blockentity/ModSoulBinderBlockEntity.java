/*
 * Runs a soul binder machine: each server tick it reads the bound soul vial slot, the second input
 * slot and an experience fluid tank. It looks up a soul binding recipe again only when those
 * inputs change. It then works out how many batches can run, limited by the batch allowance, the
 * vial and item counts, the stored experience and the room in the two output slots, and hands that
 * count to advanceMachineWork along with workCompletion. That callback consumes the inputs, drains
 * the experience fluid and places the outputs. The tank contents persist both in saved data and in
 * the dropped item's components, and two sync entries carry progress and recipe experience to the
 * client.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.api.soul.SoulBoundUtils;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.machines.soul_binder.SoulBindingRecipe;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.io.fluid.ExternalFluidHandler;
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
import net.minecraft.core.component.DataComponentGetter;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class ModSoulBinderBlockEntity extends EvolutionPoweredMachineBlockEntity {

    /**
     * Energy capacity and per-tick use scale quadratically with the installed capacitor's
     * modifiers, starting from the configured soul binder values.
     */
    public static final QuadraticScalable CAPACITY = new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.SOUL_BINDER_CAPACITY);
    public static final QuadraticScalable USAGE = new QuadraticScalable(CapacitorModifier.ENERGY_USE, MachinesConfig.COMMON.ENERGY.SOUL_BINDER_USAGE);

    /**
     * The order these keys are added in createInventoryLayout fixes the slot indices: soul 0,
     * other 1, outputs 2 and 3, batch upgrade 4, stack upgrade 5, capacitor 6. The hard-coded
     * indices in isMachineInputSlot, isMachineOutputSlot, the upgrade index getters and
     * isValidPullInput depend on that order.
     */
    public static final SingleResourceSlotKey<ItemResource> INPUT_SOUL = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> INPUT_OTHER = new SingleResourceSlotKey<>();
    public static final List<SingleResourceSlotKey<ItemResource>> OUTPUT = List.of(new SingleResourceSlotKey<>(), new SingleResourceSlotKey<>());
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> STACK_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();
    /**
     * Key into the separate fluid layout built by getTankLayout, not into the item inventory.
     */
    public static final SingleResourceSlotKey<FluidResource> TANK = new SingleResourceSlotKey<>();

    private final FluidStorage fluidHandler;

    /**
     * getTankLayout, the handler's getCapacityAsLong and getFluidTank all pass this value and 1000
     * to calculateFluidCapacity, so all three report the same capacity.
     */
    private static final int BASE_FLUID_CAPACITY = 30000;

    /**
     * Null whenever either item input is empty or no recipe matches; it is replaced only on ticks
     * where the inputs changed.
     */
    @Nullable
    private RecipeHolder<SoulBindingRecipe> cachedRecipe;
    /**
     * Static, so one lookup index is shared by every soul binder.
     */
    private static final RecipeLookupIndex<SoulBindingRecipe.Input, SoulBindingRecipe> SOUL_RECIPES = new RecipeLookupIndex<>(EIORecipes.SOUL_BINDING.type());

    /**
     * Snapshots of the inputs from the last change. They hold exactly the EMPTY constants when
     * empty, which the reference checks in serverTick rely on.
     */
    private ItemStack lastSoul = ItemStack.EMPTY;
    private ItemStack lastOther = ItemStack.EMPTY;
    private FluidStack lastFluid = FluidStack.EMPTY;

    /**
     * Built once, so advanceMachineWork receives the same Runnable on every tick.
     */
    private final Runnable workCompletion = this::onWorkCompleted;

    /**
     * Outputs of one batch from the last craft. They are refreshed only when at least one batch is
     * possible and are read by onWorkCompleted.
     */
    private List<OutputStack> cachedOutputs = List.of();

    /**
     * Sync array indices for progress and recipe experience; getMachineSpecificSyncArraySize
     * returns 2 for these two entries.
     */
    public static final int SYNC_PROGRESS = 3;
    public static final int SYNC_CLIENT_EXP = 4;

    public ModSoulBinderBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModMachines.SOUL_BINDER_B_E.get(), worldPosition, blockState, true, CapacitorSupport.REQUIRED, CAPACITOR, EnergyIOMode.Input, CAPACITY, USAGE, 2, 2);
        // Created after super because createFluidHandler calls getTankLayout, which needs this
        // instance's calculateFluidCapacity.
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
    public ItemStorageLayout createInventoryLayout() {
        // The soul slot accepts only bound soul vials; the other slot accepts only stacks that
        // some soul binding recipe accepts on their own.
        return ItemStorageLayout.builder()
            .add(INPUT_SOUL, SlotTemplates.input(64), b -> b.filter((slot, res) -> res.toStack().is(EIOItems.SOUL_VIAL.asItem()) && SoulBoundUtils.isBound(res.toStack())))
            .add(INPUT_OTHER, SlotTemplates.input(64), b -> b.filter((slot, res) -> isValidInput(slot, res.toStack())))
            .add(OUTPUT.get(0), SlotTemplates.output(64))
            .add(OUTPUT.get(1), SlotTemplates.output(64))
            .add(BATCH_UPG, SlotTemplates.input(64), b -> b.filter((slot, res) -> isValidUpgrade(res.toStack(), MachineUpgradeDef.UpgradeType.BATCH)))
            .add(STACK_UPG, SlotTemplates.input(64), b -> b.filter((slot, res) -> isValidUpgrade(res.toStack(), MachineUpgradeDef.UpgradeType.STACK)))
            .add(CAPACITOR, MachineSlotTemplates.capacitor())
            .build();
    }

    private boolean isValidInput(int index, ItemStack stack) {
        // Asks the recipe cache about the single stack; the index is not consulted.
        return MachineRecipeCaches.SOUL_BINDING.hasRecipe(List.of(stack));
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (level == null) {
            return;
        }

        boolean dirty = false;

        // Work counts as powered only with a capacitor, stored energy above zero and canAct
        // allowing it.
        boolean powered = canAct() && getEnergyStorage().getAmountAsInt() > 0 && isCapacitorInstalled();
        ItemStack stackSoul = getInventory().getStack(INPUT_SOUL);
        ItemStack stackOther = getInventory().getStack(INPUT_OTHER);
        FluidStack inputFluid = fluidHandler.getStack(TANK);

        SoulBindingRecipe.Input recipeInput = new SoulBindingRecipe.Input(stackSoul, stackOther, inputFluid);

        boolean inputsChanged = false;
        // True if a recipe is cached or any snapshot is a non-empty copy. On a fresh machine with
        // everything empty, inputsChanged stays false and nothing is looked up.
        boolean hasSeenAny = cachedRecipe != null || lastSoul != ItemStack.EMPTY || lastOther != ItemStack.EMPTY
            || lastFluid != FluidStack.EMPTY;

        if (hasSeenAny) {
            // These comparisons ignore stack sizes and fluid amounts, so consuming items or
            // draining fluid does not count as an input change.
            inputsChanged = !ItemStack.isSameItemSameComponents(stackSoul, lastSoul)
                || !ItemStack.isSameItemSameComponents(stackOther, lastOther)
                || !FluidStack.isSameFluidSameComponents(inputFluid, lastFluid);
        } else if (!stackSoul.isEmpty() || !stackOther.isEmpty() || !inputFluid.isEmpty()) {
            inputsChanged = true;
        }

        if (inputsChanged) {
            // Copies stop later shrinks of the live stacks from changing the snapshot.
            lastSoul = stackSoul.isEmpty() ? ItemStack.EMPTY : stackSoul.copy();
            lastOther = stackOther.isEmpty() ? ItemStack.EMPTY : stackOther.copy();
            lastFluid = inputFluid.isEmpty() ? FluidStack.EMPTY : inputFluid.copy();

            // The recipe is dropped here, but progress is reset further down in the branch for a
            // missing recipe during the same tick.
            if (stackSoul.isEmpty() || stackOther.isEmpty()) {
                if (cachedRecipe != null) {
                    cachedRecipe = null;
                    dirty = true;
                }
            } else {
                // A cached recipe that still matches is kept, so progress survives; otherwise a
                // new lookup resets progress and batches even if it finds nothing.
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
            int fluidStored = fluidHandler.getStack(TANK).getAmount();

            int expPointsPerProcess = (int) ExperienceUtil.getTotalXpFromLevel(recipe.experience());
            // Twenty units of fluid make one experience point. For example, 3500 stored gives 175
            // points, and a recipe needing 160 points per process allows one batch from
            // experience.
            int currentExpPoints = fluidStored / 20;
            // A recipe needing no experience is not limited by the tank.
            int batchesFromExp = expPointsPerProcess > 0 ? (currentExpPoints / expPointsPerProcess) : maxBatchesAllowed;

            // Example: with an allowance of 8, 1 batch from experience, 4 vials and 3 items,
            // possibleBatches is min(8, 1, 4, 3) = 1.
            int possibleBatches = Math.min(maxBatchesAllowed, Math.min(batchesFromExp, Math.min(inputVials, inputItems)));

            List<OutputStack> baseOutputs = List.of();
            if (possibleBatches > 0) {
                // The recipe is crafted only when a batch is possible. With zero batches,
                // cachedOutputs keeps its previous value.
                baseOutputs = recipe.craft(recipeInput, level.registryAccess());
                possibleBatches = calculateMaxOutputBatches(baseOutputs, possibleBatches);
                cachedOutputs = baseOutputs;
            }

            // The base class's result is ORed into dirty so its own changes also trigger
            // setChanged.
            dirty |= advanceMachineWork(possibleBatches, recipe.energy(), powered, workCompletion);

        } else if (progress > 0) {
            // The recipe vanished while work was underway, so the partial work is discarded.
            progress = 0;
            currentBatches = 0;
            dirty = true;
        }

        // Scales progress to 0..10000, so 50 of 200 sends 2500; the maxProgress check avoids
        // dividing by zero.
        syncArray[SYNC_PROGRESS] = maxProgress > 0 ? (int) ((float) progress / maxProgress * 10000) : 0;
        // Sends the recipe's experience level as stored in the recipe, not the converted point
        // count.
        syncArray[SYNC_CLIENT_EXP] = cachedRecipe != null ? cachedRecipe.value().experience() : 0;

        if (dirty) {
            setChanged();
        }
    }

    /**
     * Returns how many batches fit in the two output slots, checking each output separately and
     * keeping the smallest result, then lowering it until all outputs fit placed one after another;
     * returns 0 as soon as any output has no room at all.
     */
    private int calculateMaxOutputBatches(List<OutputStack> baseOutputs, int possibleBatches) {
        int max = possibleBatches;
        for (OutputStack out : baseOutputs) {
            ItemStack stack = out.getItem();
            // Empty outputs need no room.
            if (stack.isEmpty()) continue;
            long totalSpace = 0;
            for (int i = 0; i < 2; i++) {
                ItemStack cur = getInventory().getStack(OUTPUT.get(i));
                if (cur.isEmpty()) {
                    // An empty slot counts as a full slot limit of room. Two outputs may each
                    // count the same empty slot, which the outputsFit loop below corrects.
                    totalSpace += getSafeSlotLimit();
                } else if (ItemStack.isSameItemSameComponents(stack, cur)) {
                    totalSpace += Math.max(0, getSafeSlotLimit() - cur.getCount());
                }
            }
            if (totalSpace == 0) return 0;
            // Room this large cannot limit the count, so the current maximum is returned at once
            // without checking the remaining outputs.
            if (totalSpace >= Integer.MAX_VALUE) return max;
            // Example: 100 units of room for an output of 3 per batch allows 33 batches.
            max = Math.min(max, (int) totalSpace / stack.getCount());
        }
        while (max > 0 && !outputsFit(baseOutputs, max)) max--;
        return max;
    }

    /**
     * Whether the outputs of that many batches fit when placed as consumeAndProduce places them:
     * one after another, where an empty slot takes an output's whole remainder and is then taken
     * for the outputs after it.
     */
    private boolean outputsFit(List<OutputStack> baseOutputs, int batches) {
        // Works on local references and separate counts, so the live inventory is never changed.
        ItemStack[] slots = {getInventory().getStack(OUTPUT.get(0)), getInventory().getStack(OUTPUT.get(1))};
        long[] counts = {slots[0].getCount(), slots[1].getCount()};
        for (OutputStack out : baseOutputs) {
            long remaining = (long) out.getItem().getCount() * batches;
            for (int i = 0; i < 2 && remaining > 0; i++) {
                if (slots[i].isEmpty()) {
                    // An empty slot has to take the whole remainder at once, as consumeAndProduce
                    // does, so a remainder over the slot limit fails instead of spilling into the
                    // next slot.
                    if (remaining > getSafeSlotLimit()) return false;
                    // The simulated slot now holds this output, so later outputs see it as taken.
                    slots[i] = out.getItem();
                    counts[i] = remaining;
                    remaining = 0;
                } else if (ItemStack.isSameItemSameComponents(out.getItem(), slots[i])) {
                    long add = Math.min(remaining, Math.max(0, getSafeSlotLimit() - counts[i]));
                    counts[i] += add;
                    remaining -= add;
                }
            }
            if (remaining > 0) return false;
        }
        return true;
    }

    private void consumeAndProduce(SoulBindingRecipe recipe, List<OutputStack> baseOutputs, int batches) {
        // One vial and one other item are taken per batch, directly from the live stacks.
        getInventory().getStack(INPUT_SOUL).shrink(batches);
        getInventory().getStack(INPUT_OTHER).shrink(batches);

        int expPointsPerProcess = (int) ExperienceUtil.getTotalXpFromLevel(recipe.experience());
        long totalExpPointsNeeded = (long) expPointsPerProcess * batches;
        // Uses the same 20 units per point ratio as serverTick, so the drain matches the
        // experience that permitted the batches.
        long toDrain = totalExpPointsNeeded * 20L;

        try (Transaction transaction = Transaction.openRoot()) {
            // Extracts whatever fluid is currently in the tank, clamping the amount to int range.
            fluidHandler.extract(fluidHandler.layout().indexOf(TANK), FluidResource.of(fluidHandler.getStack(TANK)), (int) Math.min(toDrain, Integer.MAX_VALUE), transaction);
            // Without commit, closing the transaction would roll the extraction back.
            transaction.commit();
        }

        for (OutputStack out : baseOutputs) {
            ItemStack remaining = out.getItem().copy();
            // Scales one batch's count by the batch count, clamped so the cast cannot overflow.
            remaining.setCount((int) Math.min((long) remaining.getCount() * batches, Integer.MAX_VALUE));

            for (int i = 0; i < 2 && !remaining.isEmpty(); i++) {
                ItemStack cur = getInventory().getStack(OUTPUT.get(i));
                if (cur.isEmpty()) {
                    // An empty slot takes the whole remainder; outputsFit already limited the
                    // batches so that it fits.
                    getInventory().setStack(OUTPUT.get(i), remaining.copy());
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

    private void onWorkCompleted() {
        // Does nothing if the recipe was cleared before completion; otherwise it uses the batch
        // count currently held in currentBatches.
        RecipeHolder<SoulBindingRecipe> holder = cachedRecipe;
        if (holder == null) return;
        consumeAndProduce(holder.value(), cachedOutputs, currentBatches);
    }

    @Override
    public boolean isActive() {
        // Active means allowed to act, holding energy and having progress underway.
        return canAct() && hasEnergy() && hasActiveProgress();
    }

    @Nullable
    public FluidStorageLayout getTankLayout() {
        // Tank size follows the same capacity calculation as getCapacityAsLong, so the layout and
        // the live handler report the same value.
        int cap = calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000);
        return FluidStorageLayout.builder()
            .add(TANK, SlotTemplates.input(cap), // filled from outside, never drained
                b -> b.filter((slot, f) -> f.is(Tags.Fluids.EXPERIENCE)))
            .build();
    }

    public FluidStorage createFluidHandler() {
        return new FluidStorage(getTankLayout()) {
            @Override
            protected void onContentsChanged(int slot, FluidStack previousContents) {
                // Flags the empty tank machine state whenever the amount reaches zero, and marks
                // the block changed so the tank is saved.
                ModSoulBinderBlockEntity.this.updateMachineState(MachineState.EMPTY_TANK, getStack(TANK).getAmount() <= 0);
                ModSoulBinderBlockEntity.this.setChanged();
            }

            @Override
            public int insert(int slot, FluidResource resource, int amount, TransactionContext action) {
                // Only fluids that pass the tag filter get in; anything else inserts 0.
                if (isValid(slot, resource)) {
                    Fluid currentFluid = getStack(slot).getFluid();
                    // A different experience fluid is inserted as the fluid already in the tank,
                    // so the tank never mixes fluids.
                    if (currentFluid != Fluids.EMPTY && !resource.getFluid().isSame(currentFluid)) {
                        return super.insert(slot, FluidResource.of(currentFluid), amount, action);
                    }
                    return super.insert(slot, resource, amount, action);
                }

                return 0;
            }

            @Override
            public long getCapacityAsLong(int tank, FluidResource resource) {
                // Capacity ignores the tank index and resource, so every query returns the same
                // computed value.
                return ModSoulBinderBlockEntity.this.calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000);
            }
        };
    }

    public ExternalFluidHandler getFluidHandler() {
        // Returns a new wrapper on each call around the same internal storage.
        return new ExternalFluidHandler(fluidHandler);
    }

    public FluidStorageInfo getFluidTank() {
        // Pairs the current tank stack with the same capacity the handler reports.
        return new FluidStorageInfo(fluidHandler.getStack(TANK), calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000));
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ModSoulBinderMenu(containerId, playerInventory, this);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Restores the tank from an item that carries fluid content, such as a broken machine's
        // item being placed.
        FluidStack storedFluid = components.get(EIODataComponents.ITEM_FLUID_CONTENT);
        if (storedFluid != null) {
            fluidHandler.setStack(TANK, storedFluid.copy());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        FluidStack tank = fluidHandler.getStack(TANK);
        // Writes the fluid only when there is some, so an empty machine's item has no fluid
        // component.
        if (!tank.isEmpty()) {
            components.set(EIODataComponents.ITEM_FLUID_CONTENT, tank.copy());
        }
    }

    @Override
    public void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveMachineProgress(output);
        // The "fluids" key must match the one read in loadAdditional.
        output.putChild("fluids", fluidHandler);
    }

    @Override
    public void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadMachineProgress(input);
        // An absent "fluids" entry leaves the tank as it was constructed.
        input.child("fluids").ifPresent(fluidHandler::deserialize);
    }

    // region IO customization

    @Override
    protected boolean hasCustomItemIO() {
        return true;
    }

    @Override
    protected boolean performMachinePull(ResourceHandler<ItemResource> targetHandler) {
        return pullMachineInputs(targetHandler, 2);
    }

    @Override
    protected boolean isValidPullInput(int slot, ItemStack stack) {
        // Repeats the two input slot filters of createInventoryLayout, so pulled items obey the
        // same rules as inserted ones.
        if (slot == 0) {
            return stack.is(EIOItems.SOUL_VIAL.asItem()) && SoulBoundUtils.isBound(stack);
        } else if (slot == 1) {
            return MachineRecipeCaches.SOUL_BINDING.hasRecipe(List.of(stack));
        }
        return false;
    }

    @Override
    protected boolean performMachinePush(ResourceHandler<ItemResource> targetHandler) {
        return pushOutputsToTarget(targetHandler, 2, 2);
    }

    // endregion
}
