/*
 * Runs a tier 2 powered slicer that turns up to six input stacks into one output stack, wearing
 * down an axe and shears as it goes. Each server tick it detects input changes by item and
 * components, and looks up and caches a slicing recipe. It caps the batch count by upgrades, tool
 * durability, input counts and output space, then hands work to advanceMachineWork from the base
 * class. When the work finishes, the captured recipe, outputs and tools feed onWorkCompleted,
 * which consumes inputs, damages tools and fills the output slot. Automated pulls fill the inputs
 * and tools, and pushes drain the output slot.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.machines.slicer.SlicerRecipeManager;
import com.enderio.enderio.content.machines.slicer.SlicingRecipe;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.init.EIORecipes;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.RecipeLookupIndex;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSlicerMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineCategory;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * Tier 2 FE-powered Slicer.
 * 6 input slots (0-5), 1 axe slot (6), 1 shears slot (7), 1 output slot (8).
 * Also handles Batch (slot 9) and Stack (slot 10) upgrades.
 */
public class ModPoweredSlicerBlockEntity extends EvolutionPoweredMachineBlockEntity {

    /**
     * Energy capacity and usage come from the slicer config values and are scaled through the
     * installed capacitor's modifiers.
     */
    public static final QuadraticScalable CAPACITY = new QuadraticScalable(
            CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.SLICER_CAPACITY);

    public static final QuadraticScalable USAGE = new QuadraticScalable(
            CapacitorModifier.ENERGY_USE, MachinesConfig.COMMON.ENERGY.SLICER_USAGE);

    /**
     * Six distinct keys form the input grid. List index i is both slot i and index i of the
     * recipe's inputs in the batch and consume loops.
     */
    public static final List<SingleResourceSlotKey<ItemResource>> INPUTS = Stream.generate(SingleResourceSlotKey<ItemResource>::new).limit(6).toList();
    public static final SingleResourceSlotKey<ItemResource> AXE = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> SHEARS = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> OUTPUT = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> STACK_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();

    /**
     * Holds the last matched recipe across ticks. It is looked up again only when the inputs
     * change by item or components and it no longer matches.
     */
    @Nullable
    private RecipeHolder<SlicingRecipe> cachedRecipe;

    private static final RecipeLookupIndex<SlicingRecipe.Input, SlicingRecipe> SLICER_RECIPES =
            new RecipeLookupIndex<>(EIORecipes.SLICING.type());

    /**
     * Holds copies of the input stacks as last compared. It starts empty, so its size differs from
     * the six inputs and the first tick always counts as changed.
     */
    private List<ItemStack> lastInputs = List.of();
    /**
     * Created once so that the same callback is handed to advanceMachineWork on every tick.
     */
    private final Runnable workCompletion = this::onWorkCompleted;
    /**
     * The recipe, outputs and tool stacks captured on the tick that advances work are read back by
     * onWorkCompleted.
     */
    private RecipeHolder<SlicingRecipe> workRecipeHolder;
    private List<OutputStack> workOutputs = List.of();
    private ItemStack workAxe = ItemStack.EMPTY;
    private ItemStack workShears = ItemStack.EMPTY;

    /**
     * Index in syncArray that carries progress as a fraction of 10000.
     */
    public static final int SYNC_PROGRESS = 3;

    public ModPoweredSlicerBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModMachines.POWERED_SLICER_B_E.get(), worldPosition, blockState, true, CapacitorSupport.REQUIRED, CAPACITOR,
                EnergyIOMode.Input, CAPACITY, USAGE, 2, 2);
    }

    @Override
    protected int getMachineSpecificSyncArraySize() {
        return 1;
    }

    @Override
    public int getMachineTierLevel() {
        return 2;
    }

    @Override
    public MachineCategory getMachineCategory() {
        return MachineCategory.SLICER;
    }

    /**
     * Slots 0-7 cover the six inputs plus the axe and shears, matching the order in which
     * createInventoryLayout adds them.
     */
    @Override
    public boolean isMachineInputSlot(int slot) {
        return slot >= 0 && slot <= 7;
    }

    @Override
    public boolean isMachineOutputSlot(int slot) {
        return slot == 8;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return 9;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 10;
    }

    @Override
    public ItemStorageLayout createInventoryLayout() {
        // Slot indices follow the order of the add calls. Reordering them would break the
        // hard-coded numbers in isMachineInputSlot, the upgrade index methods, performMachinePull
        // and performMachinePush.
        ItemStorageLayout.Builder builder = ItemStorageLayout.builder();
        // Inputs 0-5
        INPUTS.forEach(key -> builder.add(key, SlotTemplates.input(64), b -> b.filter((slot, stack) -> SlicerRecipeManager.isSlicerValid(stack.toStack(), slot))));
        return builder

                // Axe slot 6
                .add(AXE, SlotTemplates.input(64), b -> b.filter((slot, stack) -> validAxe(slot, stack.toStack())))

                // Shears slot 7
                .add(SHEARS, SlotTemplates.input(64), b -> b.filter((slot, stack) -> stack.getItem() instanceof ShearsItem))

                // Output slot 8
                .add(OUTPUT, SlotTemplates.output(64))

                // Upgrades 9-10
                .add(BATCH_UPG, SlotTemplates.input(64), b -> b.filter((slot, stack) -> isValidUpgrade(stack.toStack(), MachineUpgradeDef.UpgradeType.BATCH)))
                .add(STACK_UPG, SlotTemplates.input(64), b -> b.filter((slot, stack) -> isValidUpgrade(stack.toStack(), MachineUpgradeDef.UpgradeType.STACK)))
                .add(CAPACITOR, MachineSlotTemplates.capacitor())

                .build();
    }

    /**
     * Accepts any AxeItem except the wooden axe. performMachinePull repeats the same check for
     * slot 6.
     */
    private boolean validAxe(int slot, ItemStack stack) {
        if (stack.getItem() instanceof AxeItem axeItem) {
            // Wooden axes are not accepted
            return !stack.is(Items.WOODEN_AXE);
        }
        return false;
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (level == null) {
            return;
        }

        boolean dirty = false;
        // powered requires canAct, a nonzero energy store and a capacitor. It is passed to
        // advanceMachineWork instead of ending the tick, so recipe tracking still runs without
        // power.
        boolean powered = canAct() && getEnergyStorage().getAmountAsInt() > 0 && isCapacitorInstalled();

        ItemStorage inv = getInventory();
        ItemStack axe = inv.getStack(AXE);
        ItemStack shears = inv.getStack(SHEARS);
        boolean missingTools = axe.isEmpty() || shears.isEmpty();
        List<ItemStack> currentInputs = INPUTS.stream().map(inv::getStack).toList();

        SlicingRecipe.Input recipeInput = new SlicingRecipe.Input(currentInputs);
        // Only item and components are compared per slot, not counts. Removing or adding items of
        // the same kind therefore keeps the cached recipe.
        boolean inputsChanged = lastInputs.size() != currentInputs.size();
        if (!inputsChanged) {
            // Until something has been seen (no recipe and an all-empty snapshot), inputs count as
            // changed only once some slot becomes nonempty. This skips the per-slot comparison
            // while the machine stays empty.
            boolean hasSeenAny = cachedRecipe != null
                    || lastInputs.stream().anyMatch(s -> s != null && !s.isEmpty());

            if (hasSeenAny) {
                for (int i = 0; i < currentInputs.size(); i++) {
                    ItemStack a = currentInputs.get(i);
                    ItemStack b = lastInputs.get(i);
                    boolean aEmpty = a == null || a.isEmpty();
                    boolean bEmpty = b == null || b.isEmpty();
                    if (aEmpty != bEmpty || (!aEmpty && !ItemStack.isSameItemSameComponents(a, b))) {
                        inputsChanged = true;
                        break;
                    }
                }
            } else {
                inputsChanged = currentInputs.stream().anyMatch(s -> s != null && !s.isEmpty());
            }
        }

        if (inputsChanged) {
            // The snapshot holds copies so that later in-place shrinking of the inventory stacks
            // cannot alter what the next tick compares against.
            List<ItemStack> snapshot = new ArrayList<>(currentInputs.size());
            for (ItemStack s : currentInputs) {
                snapshot.add(s == null || s.isEmpty() ? ItemStack.EMPTY : s.copy());
            }
            lastInputs = snapshot;

            // A cached recipe that still matches the new inputs is kept. Otherwise a fresh lookup
            // replaces it, null when nothing matches. Partial progress and the batch count are
            // then cleared, so work for the old recipe cannot finish on new inputs.
            if (cachedRecipe == null || !cachedRecipe.value().matches(recipeInput, level)) {
                cachedRecipe = SLICER_RECIPES.find(recipeInput, level).orElse(null);
                if (progress > 0 || currentBatches > 0) {
                    progress = 0;
                    currentBatches = 0;
                    dirty = true;
                }
            }
        }

        if (cachedRecipe != null) {
            // Without both tools the tick ends early but progress is left untouched, so work
            // resumes when the tool is put back.
            if (missingTools) {
                syncState(dirty);
                return;
            }

            SlicingRecipe recipe = cachedRecipe.value();
            // Starts from the upgrade-derived batch limit, which the following steps can only
            // lower.
            int possibleBatches = getLogicalMaxBatches();

            // Each batch costs one durability on each tool, so remaining durability caps batches.
            // For example, an axe with max damage 250 and damage 240 allows 10. Non-damageable
            // tools impose no cap, and the floor of 1 lets a tool on its last point run one batch.
            int axeDurabilityLeft = axe.isDamageableItem() ? axe.getMaxDamage() - axe.getDamageValue() : Integer.MAX_VALUE;
            int shearsDurabilityLeft = shears.isDamageableItem() ? shears.getMaxDamage() - shears.getDamageValue() : Integer.MAX_VALUE;
            possibleBatches = Math.min(possibleBatches, Math.max(1, axeDurabilityLeft));
            possibleBatches = Math.min(possibleBatches, Math.max(1, shearsDurabilityLeft));

            List<ItemStack> recipeInputs = recipeInput.inputs();
            // Each nonempty recipe ingredient takes one item per batch from the same-index slot.
            // The smallest such stack count therefore bounds the batches.
            for (int i = 0; i < 6; i++) {
                if (!recipe.inputs().get(i).isEmpty()) {
                    possibleBatches = Math.min(possibleBatches, recipeInputs.get(i).getCount());
                }
            }

            List<OutputStack> baseOutputs = null;
            // The recipe is crafted only when at least one batch is possible. Its outputs then
            // lower the batch count to what fits in the output slot.
            if (possibleBatches > 0) {
                baseOutputs = recipe.craft(recipeInput, level.registryAccess());
                possibleBatches = calculateMaxOutputBatches(baseOutputs, possibleBatches);
            }

            if (possibleBatches > 0 && baseOutputs != null) {
                // The work fields are refreshed before advancing, so if the completion callback
                // runs it uses this tick's recipe, outputs and tools.
                workRecipeHolder = cachedRecipe;
                workOutputs = baseOutputs;
                workAxe = axe;
                workShears = shears;
                dirty |= advanceMachineWork(possibleBatches, recipe.energy(), powered, workCompletion);
            }
        } else if (progress > 0 || currentBatches > 0) {
            progress = 0;
            currentBatches = 0;
            dirty = true;
        }

        syncState(dirty);
    }

    private void syncState(boolean dirty) {
        // For example, progress 30 of maxProgress 120 sends 2500. A zero maxProgress sends 0
        // instead of dividing.
        syncArray[SYNC_PROGRESS] = maxProgress > 0 ? (int) (((float) progress / maxProgress) * 10000) : 0;
        if (dirty) {
            setChanged();
        }
    }

    /**
     * Every output is checked against the one output slot. An empty slot offers getSafeSlotLimit,
     * and a slot holding the same item offers what is left under that limit. A different item
     * offers nothing and returns 0 at once. For example, limit 64 with 60 matching items held and
     * 1 item per batch allows 4 batches.
     */
    private int calculateMaxOutputBatches(List<OutputStack> baseOutputs, int possibleBatches) {
        int max = possibleBatches;
        for (OutputStack out : baseOutputs) {
            ItemStack stack = out.getItem();
            if (stack.isEmpty()) continue;
            ItemStack cur = getInventory().getStack(OUTPUT);
            int totalSpace = 0;
            if (cur.isEmpty()) totalSpace = getSafeSlotLimit();
            else if (ItemStack.isSameItemSameComponents(stack, cur)) totalSpace = Math.max(0, getSafeSlotLimit() - cur.getCount());
            if (totalSpace == 0) return 0;
            max = Math.min(max, totalSpace / stack.getCount());
        }
        return max;
    }

    /**
     * Uses currentBatches from the base class as the number of batches that ran. It does nothing
     * if work was never captured.
     */
    private void onWorkCompleted() {
        RecipeHolder<SlicingRecipe> holder = workRecipeHolder;
        if (holder == null) return;
        consumeAndProduce(holder.value(), workOutputs, currentBatches, workAxe, workShears);
    }

    private void consumeAndProduce(SlicingRecipe recipe, List<OutputStack> baseOutputs, int batches, ItemStack axe, ItemStack shears) {
        ItemStorage inv = getInventory();

        // Consume inputs
        for (int i = 0; i < 6; i++) {
            // Each slot the recipe uses shrinks by the batch count, and an emptied stack is
            // written back as ItemStack.EMPTY.
            if (!recipe.inputs().get(i).isEmpty()) {
                ItemStack inStack = inv.getStack(INPUTS.get(i));
                inStack.shrink(batches);
                inv.setStack(INPUTS.get(i), inStack.isEmpty() ? ItemStack.EMPTY : inStack);
            }
        }

        // Damage tools
        if (level instanceof ServerLevel serverLevel) {
            // Runs only on a ServerLevel. Each tool loses one durability per batch, with no entity
            // passed and a break callback that does nothing.
            axe.hurtAndBreak(batches, serverLevel, null, item -> {});
            shears.hurtAndBreak(batches, serverLevel, null, item -> {});
        }

        // Produce outputs
        for (OutputStack out : baseOutputs) {
            ItemStack stack = out.getItem().copy();
            // Output count scales with batches; for example, 2 per batch over 3 batches gives 6.
            // The stack goes in only if the slot is empty or holds the same item, which
            // calculateMaxOutputBatches checked on the advancing tick.
            stack.setCount(stack.getCount() * batches);
            if (stack.isEmpty()) continue;

            ItemStack cur = inv.getStack(OUTPUT);
            if (cur.isEmpty()) {
                inv.setStack(OUTPUT, stack.copy());
            } else if (ItemStack.isSameItemSameComponents(stack, cur)) {
                cur.grow(stack.getCount());
                inv.setStack(OUTPUT, cur);
            }
        }
    }

    @Override
    public boolean isActive() {
        // Reports active only when the machine may act, has energy and has work in progress.
        return canAct() && hasEnergy() && hasActiveProgress();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ModPoweredSlicerMenu(containerId, inventory, this);
    }

    @Override
    public void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        // Progress is written after the base data, and loadAdditional reads it back in the same
        // order.
        saveMachineProgress(tag);
    }

    @Override
    public void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        loadMachineProgress(tag);
    }

    @Override
    protected boolean performMachinePull(ResourceHandler<ItemResource> targetHandler) {
        // Walks every slot of the neighbour and offers its stack to machine slots 0-7 in order,
        // applying the same item rules as the slot filters. Tool slots are capped at the item's
        // default max stack size, while the input grid uses getSafeSlotLimit. An item enters a
        // slot only if that slot is empty or holds the same item and components. The inner loop
        // stops once the source slot is drained.
        ItemStorage inv = getInventory();
        if (inv == null) return false;
        int maxDeepCapacity = getSafeSlotLimit();
        boolean changed = false;
        for (int i = 0; i < targetHandler.size(); i++) {
            ItemStack extractTest = targetHandler.getResource(i).toStack(targetHandler.getAmountAsInt(i));
            if (!extractTest.isEmpty()) {
                for (int inputSlot = 0; inputSlot <= 7; inputSlot++) {
                    ItemStack currentStack = inv.getStack(inputSlot);
                    int slotCapacity = inputSlot >= 6 ? extractTest.getItem().getDefaultMaxStackSize() : maxDeepCapacity;
                    
                    int space = slotCapacity - (currentStack.isEmpty() ? 0 : currentStack.getCount());
                    if (space > 0) {
                        boolean isSame = !currentStack.isEmpty() && ItemStack.isSameItemSameComponents(currentStack, extractTest);
                        boolean isEmpty = currentStack.isEmpty();
                        boolean isValid = false;
                        if (inputSlot <= 5) {
                            isValid = SlicerRecipeManager.isSlicerValid(extractTest, inputSlot);
                        } else if (inputSlot == 6) {
                            isValid = extractTest.getItem() instanceof AxeItem && !extractTest.is(Items.WOODEN_AXE);
                        } else if (inputSlot == 7) {
                            isValid = extractTest.getItem() instanceof ShearsItem;
                        }
                        if ((isSame || isEmpty) && isValid) {
                            changed |= pullIntoSlot(inv, inputSlot, targetHandler, i, space) > 0;
                        }
                        if (targetHandler.getAmountAsInt(i) <= 0) {
                            break;
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected boolean hasCustomItemIO() {
        return true;
    }

    @Override
    protected boolean performMachinePush(ResourceHandler<ItemResource> targetHandler) {
        // Pushes from the output slot at index 8.
        return pushOutputsToTarget(targetHandler, 8, 1);
    }
}
