/*
 * A tiered fermenting vat: two item reagents plus the input tank's fluid are matched against a
 * fermenting recipe, and the output fluid goes into the output tank, with energy use gated by a
 * required capacitor. Each server tick looks the recipe up again only when the inputs changed,
 * fixes a batch count and draws energy into progress. When progress reaches 2000 energy per batch
 * (times energyPenalty), the inputs are consumed and the output is inserted. The tick also refills
 * syncArray for the menu. Tank contents are kept both as item components and in saved data, along
 * with progress and batch count.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.annotations.UseOnly;
import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.ResourceSlotKey;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.content.machines.vat.FermentingRecipe;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.io.fluid.ExternalFluidHandler;
import com.enderio.enderio.foundation.io.fluid.FluidItemInteractive;
import com.enderio.enderio.foundation.recipe.MachineRecipeCaches;
import com.enderio.enderio.init.EIORecipeTypes;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.ModVatMenu;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;
import com.cysaza.enderio_evolution.util.item.VatDef;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public class ModVatBlockEntity extends EvolutionPoweredMachineBlockEntity implements FluidItemInteractive {

    /**
     * Supplies the multiplier, which sets both the base batch cap and the energy use, and the name
     * used for the display name.
     */
    public final VatDef tier;

    // Resource Storages
    public static final SingleResourceSlotKey<FluidResource> INPUT_TANK = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<FluidResource> OUTPUT_TANK = new SingleResourceSlotKey<>();
    /**
     * Per-instance keys, unlike the static ones around it, and null until createInventoryLayout
     * creates them; getKeyForIndex depends on that having run.
     */
    public SingleResourceSlotKey<ItemResource>[] INPUT_SLOTS;
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> STACK_UPG = new SingleResourceSlotKey<>();

    // Sync array indices
    public static final int SYNC_PROGRESS = 0;
    public static final int SYNC_MAX_PROGRESS = 1;
    public static final int SYNC_ENERGY = 2;
    public static final int SYNC_MAX_ENERGY = 3;
    public static final int SYNC_INV_LEFT = 4;
    public static final int SYNC_INV_RIGHT = 5;
    /**
     * Together with SYNC_MULT_RIGHT, holds Float.floatToIntBits of a reagent modifier, so a reader
     * must decode it with Float.intBitsToFloat.
     */
    public static final int SYNC_MULT_LEFT = 6;
    public static final int SYNC_MULT_RIGHT = 7;

    public final int[] syncArray = new int[8];

    private final FluidStorage fluidStorage;


    /**
     * Found again only when an input's item, fluid or components differ from the lastInput0,
     * lastInput1 and lastFluid snapshots; count changes alone keep the cached recipe.
     */
    private RecipeHolder<FermentingRecipe> cachedRecipe = null;
    private ItemStack lastInput0 = ItemStack.EMPTY;
    private ItemStack lastInput1 = ItemStack.EMPTY;
    private FluidStack lastFluid = FluidStack.EMPTY;

    /**
     * progress and maxProgress are counted in energy units, not ticks; currentBatches is the batch
     * count frozen for the current run.
     */
    private int progress = 0;
    private int maxProgress = 0;
    private int currentBatches = 0;

    public ModVatBlockEntity(BlockPos worldPosition, BlockState blockState, VatDef tier) {
        // Base energy capacity is 100000, and base use is 20 per tier multiplier; both are scaled
        // quadratically by the installed capacitor.
        super(EnderIOEvolution.VAT_B_E.get(tier).get(), worldPosition, blockState, true, CapacitorSupport.REQUIRED,
                CAPACITOR,  EnergyIOMode.Input,
                new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, () -> 100000), // e.g. 100k capacity for a base machine
                new QuadraticScalable(CapacitorModifier.ENERGY_USE, () -> 20 * tier.multiplier)
        );
        this.tier = tier;

        // Both tanks start from 8000 but read their capacity from a supplier, so it follows
        // extraStackLimit live: an extraStackLimit of 2 gives 8000 * 3 = 24000.
        this.fluidStorage = new FluidStorage(FluidStorageLayout.builder()
                .add(INPUT_TANK, SlotTemplates.input(8000),
                        builder -> builder.capacity(() -> 8000 * (1 + extraStackLimit)))
                .add(OUTPUT_TANK, SlotTemplates.output(8000),
                        builder -> builder.capacity(() -> 8000 * (1 + extraStackLimit)))
                .build()) {
            @Override
            protected void onContentsChanged(int index, FluidStack previousContents) {
                super.onContentsChanged(index, previousContents);
                // Marks the block entity changed on any tank change, so fluid moved by extraction
                // or insertion is saved.
                ModVatBlockEntity.this.setChanged();
            }
        };
    }
    /**
     * Maps the numeric indices 0 to 4 to slot keys; any other index yields null, which fails the
     * instanceof checks in getInvStack and setInvStack, making them return EMPTY or do nothing.
     */
    private ResourceSlotKey<ItemResource> getKeyForIndex(int idx) {
        if (idx == 0) return INPUT_SLOTS[0];
        if (idx == 1) return INPUT_SLOTS[1];
        if (idx == 2) return CAPACITOR;
        if (idx == 3) return BATCH_UPG;
        if (idx == 4) return STACK_UPG;
        return null;
    }

    /**
     * Returns EMPTY when the machine has no inventory or the index is unmapped, so callers never
     * get null.
     */
    public ItemStack getInvStack(int idx) {
        if (!hasInventory()) return ItemStack.EMPTY;
        ResourceSlotKey<ItemResource> key = getKeyForIndex(idx);
        if (key instanceof SingleResourceSlotKey<ItemResource> singleKey) {
            return getInventory().getStack(singleKey);
        }
        return ItemStack.EMPTY;
    }

    private void setInvStack(int idx, ItemStack stack) {
        if (!hasInventory()) return;
        ResourceSlotKey<ItemResource> key = getKeyForIndex(idx);
        if (key instanceof SingleResourceSlotKey<ItemResource> singleKey) {
            getInventory().setStack(singleKey, stack);
        }
    }

    public FluidStorage getFluidStorage() {
        return this.fluidStorage;
    }

    /** The tanks as seen from outside: the input tank only fills, the output tank only drains. */
    public ExternalFluidHandler getFluidHandler() {
        return new ExternalFluidHandler(this.fluidStorage);
    }

    /**
     * Exposes the value that also scales both tank capacities.
     */
    public int getExtraStackLimit() { return this.extraStackLimit; }

    /**
     * These indices must match the BATCH_UPG and STACK_UPG entries in getKeyForIndex.
     */
    @Override protected int getBatchUpgradeSlotIndex() { return 3; }
    @Override protected int getStackUpgradeSlotIndex() { return 4; }

    /**
     * Either reagent slot accepts an item if the fermenting recipe cache finds a recipe for that
     * item on its own; the slot number is ignored.
     */
    protected boolean acceptSlotInput(int slot, ItemResource resource) {
        return MachineRecipeCaches.FERMENTING.hasRecipe(java.util.List.of(resource.toStack()));
    }

    public ItemStorageLayout createInventoryLayout() {

        // The field has no initializer, so keys made here are not overwritten later in
        // construction, and creating them only once keeps repeated layout calls on the same keys.
        if (INPUT_SLOTS == null) {
            INPUT_SLOTS = new SingleResourceSlotKey[2];
            for (int i = 0; i < 2; i++) {
                INPUT_SLOTS[i] = new SingleResourceSlotKey<>();
            }
        }

        return ItemStorageLayout.builder()
                .add(INPUT_SLOTS[0], SlotTemplates.input(64), builder -> builder.filter(this::acceptSlotInput))
                .add(INPUT_SLOTS[1], SlotTemplates.input(64), builder -> builder.filter(this::acceptSlotInput))
                .add(CAPACITOR, MachineSlotTemplates.capacitor())
                .add(BATCH_UPG, SlotTemplates.input(64),
                        builder -> builder.filter((slot, resource) -> {
                            Item itemType = resource.getItem();
                            // Only a MachineUpgradeItem whose definition type is BATCH fits here;
                            // the stack slot below checks for STACK the same way.
                            return itemType instanceof MachineUpgradeItem up && up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH;
                        }))
                .add(STACK_UPG, SlotTemplates.input(64),
                        builder -> builder.filter((slot, resource) -> {
                            Item itemType = resource.getItem();
                            return itemType instanceof MachineUpgradeItem up && up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.STACK;
                        }))
                .build();
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        // The translation key is built from the tier name, so each tier needs its own entry under
        // block.enderio_evolution.
        return net.minecraft.network.chat.Component.translatable("block.enderio_evolution." + tier.name);
    }

    @Nullable
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory playerInv, net.minecraft.world.entity.player.Player player) {
        return new ModVatMenu(containerId, playerInv, this);
    }

    public void triggerRedstoneUpdate() { this.updateRedstonePower(); }
    /**
     * True only while progress is above zero, which the tick clears whenever the machine cannot
     * run.
     */
    public boolean isActive() { return progress > 0; }

    @Override
    public void serverTick() {
        super.serverTick();

        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!this.hasInventory()) return;

        boolean dirty = false;
        // Needs both permission to act and some stored energy; an empty buffer counts as
        // unpowered.
        boolean powered = canAct() && getEnergyStorage().getAmountAsInt() > 0;

        // Without a capacitor capMod is 0, so maxRfToExtract becomes 0 and the unpowered branch
        // runs.
        float capMod = this.isCapacitorInstalled() ? getCapacitorData().base() : 0.0f;
        // Per-tick energy cap: with multiplier 2, extraBatches 1, a capacitor base of 1.5 and
        // penalty 1, this is 20 * 3 * 1.5 = 90.
        int maxRfToExtract = (int) (20 * (tier.multiplier + extraBatches) * capMod * energyPenalty);
        if (!powered || maxRfToExtract <= 0) {
            // Progress is lost whenever power stops, and the modifiers shown are zeroed;
            // currentBatches is re-chosen once progress is back at 0.
            if (progress > 0) { progress = 0; dirty = true; }
            syncArray[SYNC_MULT_LEFT] = 0;
            syncArray[SYNC_MULT_RIGHT] = 0;
        } else {

            ItemStack stack0 = getInvStack(0);
            ItemStack stack1 = getInvStack(1);
            FluidStack inputFluid = fluidStorage.getStack(INPUT_TANK);

            boolean inputsChanged = false;
            if (!ItemStack.isSameItemSameComponents(stack0, lastInput0) ||
                    !ItemStack.isSameItemSameComponents(stack1, lastInput1) ||
                    !FluidStack.isSameFluidSameComponents(inputFluid, lastFluid)) {
                inputsChanged = true;
            }

            if (inputsChanged) {
                // Snapshots are copies, so later shrinking of the live stacks cannot alter what
                // the next tick compares against.
                lastInput0 = stack0.isEmpty() ? ItemStack.EMPTY : stack0.copy();
                lastInput1 = stack1.isEmpty() ? ItemStack.EMPTY : stack1.copy();
                lastFluid = inputFluid.isEmpty() ? FluidStack.EMPTY : inputFluid.copy();

                FermentingRecipe.Input input = new FermentingRecipe.Input(stack0, stack1, inputFluid);
                cachedRecipe = serverLevel.getServer().getRecipeManager()
                        .getRecipeFor(EIORecipeTypes.VAT_FERMENTING.get(), input, serverLevel)
                        .orElse(null);
            }

            float syncM1 = 0.0f;
            float syncM2 = 0.0f;
            if (cachedRecipe != null) {
                FermentingRecipe recipe = cachedRecipe.value();

                // Each reagent's modifier scales output: a 1000 mB recipe with m1 1.2 and m2 0.5
                // gives (int) 600 mB per batch.
                double m1 = FermentingRecipe.getModifier(stack0, recipe.firstReagent());
                double m2 = FermentingRecipe.getModifier(stack1, recipe.secondReagent());
                int baseOutputAmount = (int) (recipe.output().amount() * m1 * m2);

                syncM1 = (float) m1;
                syncM2 = (float) m2;

                int possibleBatches = calculateVatBatches(recipe, baseOutputAmount);

                if (possibleBatches > 0) {

                    // beginning: freeze the number of batches (so if player add more items he doesn't make infinite batches in 1 process)
                    if (progress == 0 || currentBatches == 0 || possibleBatches < currentBatches) {
                        currentBatches = possibleBatches;
                    }

                    // 2000 energy per batch: 3 batches at penalty 1 need 6000.
                    int reqEnergy = (int) (2000 * currentBatches * energyPenalty);

                    if (maxProgress != reqEnergy) {

                        // Keeps the fraction done when the target changes: 3000 of 6000, cut to 2
                        // batches, becomes 2000 of 4000; the long cast stops the product from
                        // overflowing.
                        if (maxProgress > 0 && progress > 0) {
                            progress = (int) ((long) progress * reqEnergy / maxProgress);
                        }

                        maxProgress = reqEnergy;
                        dirty = true;
                    }

                    // Energy taken this tick is the smallest of the rate cap, the stored energy
                    // and what is left to finish.
                    int needed = maxProgress - progress;
                    int usableEnergy = Math.min(maxRfToExtract, getEnergyStorage().getAmountAsInt());
                    usableEnergy = Math.min(usableEnergy, needed);

                    if (usableEnergy > 0) {
                        int actuallyUsed = getEnergyStorage().subtract(usableEnergy);
                        // Only the amount the storage actually removed counts toward progress.
                        progress += actuallyUsed;
                        dirty = true;

                        if (progress >= maxProgress) {
                            // Runs with the frozen batch count, which calculateVatBatches checked
                            // against inputs and output space this same tick.
                            consumeProducingVat(recipe, baseOutputAmount, currentBatches);

                            consumeCapacitorUsage(currentBatches);

                            progress = 0;
                            currentBatches = 0;
                        }
                    }
                } else { // Stop (not enough materials to batches)
                    // Inputs or output space ran short, so the run restarts from zero once they
                    // are back.
                    if (progress > 0) { progress = 0; currentBatches = 0; dirty = true; }
                }
            } else {
                if (progress > 0) { progress = 0; currentBatches = 0; dirty = true; }
            }

            syncArray[SYNC_MULT_LEFT] = Float.floatToIntBits(syncM1);
            syncArray[SYNC_MULT_RIGHT] = Float.floatToIntBits(syncM2);
        }

        // These slots are refreshed on every tick, whichever branch ran, so the menu always sees
        // current energy and reagent counts.
        syncArray[SYNC_PROGRESS] = progress;
        syncArray[SYNC_MAX_PROGRESS] = maxProgress;
        syncArray[SYNC_ENERGY] = getEnergyStorage().getAmountAsInt();
        syncArray[SYNC_MAX_ENERGY] = getEnergyStorage().getCapacityAsInt();
        syncArray[SYNC_INV_LEFT] = getInvStack(0).getCount();
        syncArray[SYNC_INV_RIGHT] = getInvStack(1).getCount();

        if (dirty) this.setChanged();
    }

    /**
     * The batch cap is tier.multiplier plus extraBatches, lowered by input fluid, each reagent
     * count and output space. Example: cap 3, 2500 mB over a 1000 mB need gives 2, reagents 5 and
     * 1 give 1, and 8000 mB of space at 600 per batch allows 13, so the result is 1.
     */
    private int calculateVatBatches(FermentingRecipe recipe, int baseOutputAmount) {

        int max = tier.multiplier + extraBatches;

        // fluid input
        long inputFluidHas = fluidStorage.getStack(INPUT_TANK).getAmount();
        int reqFluid = recipe.input().amount();
        // A recipe needing no input fluid is not limited by the input tank.
        if (reqFluid > 0) {
            max = Math.min(max, (int)(inputFluidHas / reqFluid));
        }

        // solid inputs
        max = Math.min(max, getInvStack(0).getCount());
        max = Math.min(max, getInvStack(1).getCount());

        if (max <= 0) return 0;

        // output space
        FluidStack outputFluid = recipe.output().create();
        // Capacity is asked for the specific output fluid, and it follows extraStackLimit like the
        // tank supplier.
        int outCap = fluidStorage.layout().slotConfig(OUTPUT_TANK).getCapacityAsInt(FluidResource.of(outputFluid));
        long space = outCap - fluidStorage.getStack(OUTPUT_TANK).getAmount();

        FluidStack currentOut = fluidStorage.getStack(OUTPUT_TANK);
        // A tank holding a different fluid cannot take the output, so nothing can run until it is
        // drained or dumped.
        if (!currentOut.isEmpty() && !currentOut.is(outputFluid.getFluid())) {
            return 0;
        }

        // A zero per-batch output does not limit the batches by output space.
        if (baseOutputAmount > 0) {
            return Math.max(0, Math.min(max, (int)(space / baseOutputAmount)));
        }

        return max;
    }

    private void consumeProducingVat(FermentingRecipe recipe, int baseOutputAmount, int batches) {
        // Fluid extraction and insertion go through this transaction and take effect at commit;
        // reagent counts are written straight to the inventory.
        try (Transaction transaction = Transaction.openRoot()) {
            // Input Fluid ---
            if (recipe.input().amount() > 0) {
                int inputIdx = fluidStorage.layout().indexOf(INPUT_TANK);
                FluidStack inFluid = fluidStorage.getStack(INPUT_TANK);
                // Extracts whatever fluid the input tank holds, recipe amount times batches.
                fluidStorage.extract(inputIdx, FluidResource.of(inFluid), recipe.input().amount() * batches, transaction);
            }

            // Input Items ---
            ItemStack in0 = getInvStack(0);
            // Removes one item per batch, matching the per-slot count limit in
            // calculateVatBatches.
            in0.shrink(batches);
            if (in0.isEmpty()) setInvStack(0, ItemStack.EMPTY);
            else setInvStack(0, in0);

            ItemStack in1 = getInvStack(1);
            in1.shrink(batches);
            if (in1.isEmpty()) setInvStack(1, ItemStack.EMPTY);
            else setInvStack(1, in1);

            // Output Fluid ---
            int outIdx = fluidStorage.layout().indexOf(OUTPUT_TANK);
            // Output is the modified per-batch amount times batches, for example 600 * 2 = 1200
            // mB.
            FluidStack outFluid = new FluidStack(recipe.output().fluid(), baseOutputAmount * batches);
            fluidStorage.insert(outIdx, FluidResource.of(outFluid), outFluid.getAmount(), transaction);

            transaction.commit();
        }
    }

    @Override
    protected void applyImplicitComponents(net.minecraft.core.component.DataComponentGetter components) {
        super.applyImplicitComponents(components);
        com.enderio.core.common.util.NamedFluidContents fluidContents = components.get(com.enderio.enderio.init.EIODataComponents.NAMED_FLUID_CONTENTS);
        if (fluidContents != null) {
            FluidStack inputFluid = fluidContents.copy("input_tank");
            FluidStack outputFluid = fluidContents.copy("output_tank");
            if (!inputFluid.isEmpty()) {
                fluidStorage.setStack(INPUT_TANK, inputFluid);
            }
            if (!outputFluid.isEmpty()) {
                fluidStorage.setStack(OUTPUT_TANK, outputFluid);
            }
        }
    }

    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        FluidStack inputFluid = fluidStorage.getStack(INPUT_TANK);
        FluidStack outputFluid = fluidStorage.getStack(OUTPUT_TANK);
        // Writes the component only when some tank holds fluid, using the same two names that
        // applyImplicitComponents reads.
        if (!inputFluid.isEmpty() || !outputFluid.isEmpty()) {
            components.set(com.enderio.enderio.init.EIODataComponents.NAMED_FLUID_CONTENTS, 
                    com.enderio.core.common.util.NamedFluidContents.copyOf(java.util.Map.of(
                            "input_tank", inputFluid,
                            "output_tank", outputFluid)));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Progress, target and frozen batch count are saved together so a reload resumes the same
        // run; the tanks go under the "fluids" child.
        output.putInt("AllProg", progress);
        output.putInt("AllMaxPrg", maxProgress);
        output.putInt("AllCurBatches", currentBatches);
        output.putChild("fluids", this.fluidStorage);

    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to 0, which makes the next tick start a new run.
        progress = input.getIntOr("AllProg", 0);
        maxProgress = input.getIntOr("AllMaxPrg", 0);
        currentBatches = input.getIntOr("AllCurBatches", 0);
        input.child("fluids").ifPresent(this.fluidStorage::deserialize);
    }

    @UseOnly(LogicalSide.SERVER)
    public void dumpOutputTank() {
        fluidStorage.setStack(OUTPUT_TANK, FluidStack.EMPTY);
    }

    @UseOnly(LogicalSide.SERVER)
    public void moveFluidToOutputTank() {
        FluidStack inputFluid = fluidStorage.getStack(INPUT_TANK);
        FluidStack outputFluid = fluidStorage.getStack(OUTPUT_TANK);

        // Moves the input only into an empty output tank; the copy is stored before the input tank
        // is cleared.
        if (outputFluid.isEmpty() && !inputFluid.isEmpty()) {
            fluidStorage.setStack(OUTPUT_TANK, inputFluid.copy());
            fluidStorage.setStack(INPUT_TANK, FluidStack.EMPTY);
        }
    }
}
