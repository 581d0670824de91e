/*
 * Runs a tiered sag mill in which parallelCount independent grinding lanes share one energy
 * buffer, one pooled grinding-ball durability, a capacitor and batch and stack upgrade slots.
 * Every slot is reached through one flat index (ball first, then five per lane: input and four
 * outputs, then capacitor, batch and stack upgrades), which getKeyForIndex turns into slot keys.
 * Each server tick optionally rebalances inputs, loads or tops up the ball pool, then per lane
 * looks up a recipe, feeds energy into progress until it reaches the cost, crafts the batch into
 * the outputs and wears the ball, and finally packs all state into syncArray. distributeResources
 * moves items to and from neighbours through capability handlers inside transactions, and
 * saveAdditional and loadAdditional persist progress and ball state.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.ResourceSlotKey;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.components.GrindingBallData;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.recipe.MachineRecipeCaches;
import com.enderio.enderio.init.EIORecipeTypes;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionDummyBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.SagMillMenu;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;
import com.cysaza.enderio_evolution.util.item.SagMillDef;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public class SagMillBlockEntity extends EvolutionPoweredMachineBlockEntity implements MenuProvider {

    /**
     * Both scalables pair a capacitor modifier with a machine config value and are handed to the
     * superclass constructor together with the capacitor slot key.
     */
    public static final QuadraticScalable CAPACITY =
        new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.SAG_MILL_CAPACITY);
    public static final QuadraticScalable USAGE =
        new QuadraticScalable(CapacitorModifier.ENERGY_USE, MachinesConfig.COMMON.ENERGY.SAG_MILL_USAGE);

    /**
     * These keys are static, so every sag mill instance uses the same key objects for its
     * capacitor and upgrade slots, while the ball, input and output keys are per instance.
     */
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> STACK_UPG = new SingleResourceSlotKey<>();

    // Assigned inside createInventoryLayout, sized by the tier's parallel count
    public SingleResourceSlotKey<ItemResource> GRINDING_BALL;
    /**
     * INPUT_SLOTS holds one key per lane; OUTPUT_SLOTS holds four per lane, stored at lane * 4 +
     * j.
     */
    public SingleResourceSlotKey<ItemResource>[] INPUT_SLOTS;
    public SingleResourceSlotKey<ItemResource>[] OUTPUT_SLOTS;

    // Sync array layout: DATA_STRIDE values per machine, then the global values and slot counts
    public static final int DATA_STRIDE = 7;
    /**
     * These offsets are relative to getGlobalOffset(); GLOBAL_INV_BASE starts a block of per-slot
     * item counts in flat-index order. With parallelCount 2 the global block starts at 14, energy
     * sits at 14 and slot counts begin at 18.
     */
    public static final int GLOBAL_ENERGY = 0;
    public static final int GLOBAL_MAX_ENERGY = 1;
    public static final int GLOBAL_RUN_ONLY = 2;
    public static final int GLOBAL_AUTO_DIST = 3;
    public static final int GLOBAL_INV_BASE = 4;

    /**
     * The tier fixes the lane count, the display name and whether the machine has a top dummy
     * block.
     */
    public final SagMillDef tier;
    public final int parallelCount;

    /**
     * progress counts energy already spent on each lane's current craft, and maxProgress is the
     * energy that craft needs, so both are in energy units rather than ticks.
     */
    public final int[] progress;
    public final int[] maxProgress;

    // --- Shared Resources ---
    public GrindingBallData globalBallData = GrindingBallData.IDENTITY;
    /**
     * Remaining ball durability, pooled across all lanes and reduced by the energy of each
     * ball-using craft; it can hold several balls' worth, up to durability * (parallelCount +
     * extraBatches).
     */
    public int globalBallRemaining = 0;
    /**
     * Registry key of the loaded ball as a string; empty while no ball is loaded. It is saved and
     * loaded but not read elsewhere here.
     */
    public String storedBallId = "";

    /**
     * When set, lanes stop and drop their progress while no ball is loaded.
     */
    public boolean runOnlyWithBall = false;
    public boolean autoDistributeInputs = false;
    /**
     * Raised after a craft or a pull into an input slot, and cleared on the next tick after one
     * distribution pass.
     */
    public boolean needsInputDistribution = false;

    /**
     * Holds DATA_STRIDE ints per lane, then the four global values, then one count per inventory
     * slot.
     */
    public final int[] syncArray;

    /**
     * Per-lane recipe cache: the lookup runs again only when the lane's input differs in item or
     * components from lastInputs.
     */
    private final RecipeHolder<SagMillingRecipe>[] cachedRecipes;
    private final ItemStack[] lastInputs;

    public SagMillBlockEntity(BlockPos pos, BlockState blockState, SagMillDef tier) {
        // The block entity type is looked up per tier, and the machine is set up as an energy
        // input that requires a capacitor in the CAPACITOR slot.
        super(EnderIOEvolution.SAG_MILL_BLOCK_ENTITIES.get(tier).get(), pos, blockState, true, CapacitorSupport.REQUIRED, CAPACITOR, EnergyIOMode.Input, CAPACITY, USAGE);
        this.tier = tier;
        this.parallelCount = tier.parallelCount;

        this.progress = new int[parallelCount];
        this.maxProgress = new int[parallelCount];
        // Example: parallelCount 3 gives 1 + 15 + 3 = 19 slots, so syncArray has 21 + 4 + 19 = 44
        // entries.
        int totalSlots = 1 + (parallelCount * 5) + 3; // ball slot, 5 slots per machine (input + 4 outputs), plus 3 global slots (Capacitor, BatchUpg, StackUpg)
        this.syncArray = new int[parallelCount * DATA_STRIDE + GLOBAL_INV_BASE + totalSlots];

        // Generic arrays cannot be created directly, so raw arrays are used here, as they are for
        // the slot keys.
        this.cachedRecipes = new RecipeHolder[parallelCount];
        this.lastInputs = new ItemStack[parallelCount];
        // Starting from EMPTY means the first non-empty input never matches, which forces a recipe
        // lookup on a lane's first active tick.
        for (int i = 0; i < parallelCount; i++) {
            this.lastInputs[i] = ItemStack.EMPTY;
        }
    }

    // --- Inventory Helpers ---
    private ResourceSlotKey<ItemResource> getKeyForIndex(int idx) {
        // Index 0 is the ball, 1 .. 5 * parallelCount are lane slots, and the next three are
        // capacitor, batch and stack upgrades. Example with parallelCount 2: maxMachineSlots is
        // 11, index 6 gives p 1, offset 0 (INPUT_SLOTS[1]), index 8 gives OUTPUT_SLOTS[5], and
        // index 11 is CAPACITOR.
        if (idx == 0) return GRINDING_BALL;
        int maxMachineSlots = 1 + (parallelCount * 5);
        if (idx < maxMachineSlots) {
            int p = (idx - 1) / 5;
            int offset = (idx - 1) % 5;
            if (offset == 0) return INPUT_SLOTS[p];
            else return OUTPUT_SLOTS[(p * 4) + (offset - 1)];
        } else {
            int rem = idx - maxMachineSlots;
            if (rem == 0) return CAPACITOR;
            if (rem == 1) return BATCH_UPG;
            if (rem == 2) return STACK_UPG;
        }
        // Indices past the stack upgrade map to null, which getInvStack reads as EMPTY and
        // setInvStack ignores.
        return null;
    }

    /**
     * Callers that change a stack obtained here write it back through setInvStack, so the storage
     * sees every change.
     */
    private ItemStack getInvStack(int idx) {
        if (!this.hasInventory()) return ItemStack.EMPTY;
        ItemStorage inv = this.getInventory();
        ResourceSlotKey<ItemResource> key = getKeyForIndex(idx);
        if (key instanceof SingleResourceSlotKey<ItemResource> singleKey) {
            return inv.getStack(singleKey);
        }
        return ItemStack.EMPTY;
    }

    private void setInvStack(int idx, ItemStack stack) {
        if (!this.hasInventory()) return;
        ItemStorage inv = this.getInventory();
        ResourceSlotKey<ItemResource> key = getKeyForIndex(idx);
        if (key instanceof SingleResourceSlotKey<ItemResource> singleKey) {
            inv.setStack(singleKey, stack);
        }
    }

    /**
     * Start of the global part of syncArray, right after the last lane's block.
     */
    public int getGlobalOffset() {
        return parallelCount * DATA_STRIDE;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        // Matches the flat index used by getKeyForIndex: capacitor at 1 + 5 * parallelCount, batch
        // upgrade one after it and stack upgrade two after it.
        return 1 + (parallelCount * 5) + 1;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 1 + (parallelCount * 5) + 2;
    }

    /**
     * extraStackLimit comes from the superclass and raises the 64-item cap that input and output
     * handling here uses.
     */
    public int getExtraStackLimit() {
        return extraStackLimit;
    }

    // Per-slot input validation: only items with a sag milling recipe
    protected boolean acceptSlotInput(int slot, ItemResource resource) {
        // The slot number is ignored; any item that has a sag milling recipe on its own as a
        // single stack is accepted.
        return MachineRecipeCaches.SAG_MILLING.hasRecipe(List.of(resource.toStack()));
    }


    // Inventory layout built on the MachineSlotTemplates foundation
    public ItemStorageLayout createInventoryLayout() {
        // The add calls below follow the same order as the flat index in getKeyForIndex and the
        // upgrade index overrides, so a change to the slot order must update all of them together.
        var builder = ItemStorageLayout.builder();
        // tier can still be null when this runs, so the lane count falls back to the tier of the
        // block in the block state, or to 1.
        int layoutParallelCount = this.tier != null ? this.tier.parallelCount :
            (this.getBlockState() != null && this.getBlockState().getBlock() instanceof com.cysaza.enderio_evolution.common.block.SagMillBlock machineBlock ? machineBlock.tier.parallelCount : 1);

        // Keys are created only once, so later calls rebuild the layout around the same key
        // objects instead of fresh ones.
        if (this.INPUT_SLOTS == null) {
            this.GRINDING_BALL = new SingleResourceSlotKey<>();
            this.INPUT_SLOTS = new SingleResourceSlotKey[layoutParallelCount];
            this.OUTPUT_SLOTS = new SingleResourceSlotKey[layoutParallelCount * 4];
            for (int i = 0; i < layoutParallelCount; i++) {
                this.INPUT_SLOTS[i] = new SingleResourceSlotKey<>();
                for (int j = 0; j < 4; j++) {
                    this.OUTPUT_SLOTS[i * 4 + j] = new SingleResourceSlotKey<>();
                }
            }
        }

        // Grinding Ball: enforce using Grinding Ball Item Data Map.
        builder.add(GRINDING_BALL, SlotTemplates.input(64),
            b -> b.filter((s, res) -> res.toStack().getItem().builtInRegistryHolder().getData(GrindingBallData.DATA_MAP_TYPE) != null)
        );

        for (int p = 0; p < layoutParallelCount; p++) {
            // Recipe acceptance is judged per slot in acceptSlotInput
            builder.add(INPUT_SLOTS[p], SlotTemplates.input(64), b -> b.filter(this::acceptSlotInput));

            for (int j = 0; j < 4; j++) {
                // Each lane gets exactly four output slots, which is the count that canOutputsFit
                // and forceInsertOutputs assume.
                builder.add(OUTPUT_SLOTS[p * 4 + j], SlotTemplates.output(64));
            }
        }

        // Capacitor slot uses the standard capacitor template
        builder.add(CAPACITOR, MachineSlotTemplates.capacitor());
        // The batch and stack upgrade slots accept only upgrade items whose definition has the
        // matching upgrade type.
        builder.add(BATCH_UPG, SlotTemplates.input(64), b -> b.filter((s, res) -> {
            Item itemType = res.getItem();
            return itemType instanceof MachineUpgradeItem upgrade && upgrade.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH;
        }));
        builder.add(STACK_UPG, SlotTemplates.input(64), b -> b.filter((s, res) -> {
            Item itemType = res.getItem();
            return itemType instanceof MachineUpgradeItem upgrade && upgrade.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.STACK;
        }));

        return builder.build();
    }

    public Component getDisplayName() {
        // The translation key is built from the tier name, so each tier needs its own lang entry.
        return Component.translatable("block.enderio_evolution." + this.tier.name);
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu gets this block entity directly and reads syncArray and the slot keys from it.
        return new SagMillMenu(containerId, playerInv, this);
    }

    /**
     * The machine counts as active only while it can act, holds energy and at least one lane has
     * progress above zero.
     */
    public boolean isActive() {
        if (!this.canAct() || !this.hasEnergy()) return false;
        for (int p : this.progress) if (p > 0) return true;
        return false;
    }

    public void triggerRedstoneUpdate() {
        // Public entry point to the superclass redstone refresh.
        this.updateRedstonePower();
    }

    @Override
    public void serverTick() {
        // Superclass tick logic runs first; the rest of the machine work runs only on the server
        // and only once an inventory exists.
        super.serverTick();
        if (!(this.level instanceof ServerLevel serverLevel) || !this.hasInventory()) return;

        boolean dirty = false;

        // Distribution runs at most once per raise of the flag, even when it changes nothing.
        if (this.autoDistributeInputs && this.needsInputDistribution) {
            if (this.distributeInputs()) dirty = true;
            this.needsInputDistribution = false;
        }

        // The machine works while it can act and holds any energy; energy is drawn per tick.
        boolean powered = this.canAct() && this.getEnergyStorage().getAmountAsInt() > 0;

        // Without a capacitor capMod is 0, so rfPerTickPerSlot becomes 0 and every lane resets.
        // Example: usage 20, capMod 2, extraBatches 1, penalty 1 gives 20 * 2 * 2 = 80 energy per
        // lane per tick.
        float capMod = this.isCapacitorInstalled() ? this.getCapacitorData().base() : 0;
        int batchesMultiplier = 1 + extraBatches;
        int rfPerTickPerSlot = (int) (MachinesConfig.COMMON.ENERGY.SAG_MILL_USAGE.get() * capMod * batchesMultiplier * energyPenalty);

        // This stack is shrunk and written back below while balls are taken from it.
        ItemStack globalBallStack = getInvStack(0);

        // 1. Pick up and manage the ball, and keep the current ball active.
        GrindingBallData dataInSlot = GrindingBallData.IDENTITY;
        if (!globalBallStack.isEmpty()) {
            // An item missing from the data map is treated as no ball.
            dataInSlot = globalBallStack.getItem().builtInRegistryHolder().getData(GrindingBallData.DATA_MAP_TYPE);
            if (dataInSlot == null) dataInSlot = GrindingBallData.IDENTITY;
        }

        // A ball is taken only while none is loaded; one ball becomes a full durability pool.
        if (globalBallData.isIdentity() && !dataInSlot.isIdentity()) {
            // No ball is loaded; take one from the ball slot.
            this.globalBallData = dataInSlot;
            this.globalBallRemaining = this.globalBallData.durability();
            this.storedBallId = BuiltInRegistries.ITEM.getKey(globalBallStack.getItem()).toString();
            globalBallStack.shrink(1);
            // The shrunk stack is written back, or the slot is cleared when it is empty.
            if (globalBallStack.isEmpty()) setInvStack(0, ItemStack.EMPTY);
            else setInvStack(0, globalBallStack);
            dirty = true;
        }

        // If the slot holds the same kind of ball, automatically replenish the pool from it.
        if (!globalBallData.isIdentity() && !dataInSlot.isIdentity() &&
            dataInSlot.durability() == globalBallData.durability() &&
            Float.compare(dataInSlot.outputMultiplier(), globalBallData.outputMultiplier()) == 0) {
            // A ball counts as the same kind when durability and output multiplier match, not the
            // item id. Example: durability 100, 2 lanes, extraBatches 1 gives a cap of 300;
            // starting from 100 the loop adds two balls, reaching 300, and stops.
            int maxPoolSize = globalBallData.durability() * (parallelCount + extraBatches);
            while (globalBallStack.getCount() > 0 && globalBallRemaining <= maxPoolSize - globalBallData.durability()) {
                globalBallRemaining += globalBallData.durability();
                globalBallStack.shrink(1);
                if (globalBallStack.isEmpty()) {
                    setInvStack(0, ItemStack.EMPTY);
                    break;
                }
                dirty = true;
            }
            // The loop's final break has already cleared the slot, so only a non-empty rest is
            // written back here.
            if (!globalBallStack.isEmpty()) setInvStack(0, globalBallStack);
        }

        // Without a loaded ball, power use stays at the neutral factor 1.
        float effectivePowerUse = this.globalBallData.isIdentity() ? 1.0F : this.globalBallData.powerUse();

        // Strong balls only save power with a high enough capacitor.
        if (!this.globalBallData.isIdentity() && effectivePowerUse < 1.0F) {
            // Example: powerUse 0.3 with output multiplier 4 gives 1.0 below capacitor level 7,
            // 0.5 from 7 up to below 10, and keeps 0.3 at 10 or above.
            if (this.globalBallData.outputMultiplier() >= 4.0F || this.globalBallData.bonusMultiplier() >= 4.0F) {
                float capLevel = this.isCapacitorInstalled() ? this.getCapacitorData().base() : 0;
                if (capLevel < 7.0F) {
                    effectivePowerUse = 1.0F;
                } else if (capLevel < 10.0F) {
                    effectivePowerUse = Math.max(effectivePowerUse, 0.5F);
                }
            }
        }

        // 2. Grinding execution per machine.
        for (int p = 0; p < parallelCount; p++) {
            // Lane p's input sits at flat index 1 + 5p and its outputs at 2 + 5p through 5 + 5p.
            int inputSlot = 1 + (p * 5);
            ItemStack in = getInvStack(inputSlot);

            // Any of these conditions stops the lane and throws away its partial progress instead
            // of pausing it.
            if (!powered || in.isEmpty() || rfPerTickPerSlot <= 0 || (this.runOnlyWithBall && this.globalBallData.isIdentity())) {
                if (progress[p] > 0) {
                    progress[p] = 0;
                    dirty = true;
                }
            } else {
                // The lookup always uses the identity ball, so which recipe is chosen does not
                // depend on the loaded ball.
                if (!ItemStack.isSameItemSameComponents(in, lastInputs[p])) {
                    lastInputs[p] = in.isEmpty() ? ItemStack.EMPTY : in.copy();
                    SagMillingRecipe.Input recipeInput = new SagMillingRecipe.Input(in, GrindingBallData.IDENTITY);
                    cachedRecipes[p] = serverLevel.getServer().getRecipeManager()
                        .getRecipeFor(EIORecipeTypes.SAG_MILLING.get(), recipeInput, serverLevel).orElse(null);
                }

                if (cachedRecipes[p] != null) {
                    SagMillingRecipe recipe = cachedRecipes[p].value();
                    // The ball affects cost, outputs and wear only for recipes whose bonus type
                    // uses a grinding ball.
                    boolean recipeUsesBall = recipe.bonusType().useGrindingBall();
                    boolean currentlyUsingBall = recipeUsesBall && !this.globalBallData.isIdentity();

                    float currentPowerUse = currentlyUsingBall ? effectivePowerUse : 1.0F;
                    GrindingBallData currentBallData = currentlyUsingBall ? this.globalBallData : GrindingBallData.IDENTITY;

                    // Each craft call consumes one item; batching repeats the call below.
                    SagMillingRecipe.Input craftInput = new SagMillingRecipe.Input(in.copyWithCount(1), currentBallData);

                    // Batches are capped by the number of items actually in the input slot.
                    int batchesThisTime = Math.min(1 + this.extraBatches, in.getCount());
                    // The fit check uses the recipe's listed result stacks multiplied by the batch
                    // count.
                    List<ItemStack> expectedGuaranteed = new java.util.ArrayList<>();
                    for (OutputStack os : recipe.getResultStacks(serverLevel.registryAccess())) {
                        expectedGuaranteed.add(os.getItem().copyWithCount(os.getItem().getCount() * batchesThisTime));
                    }

                    // When the outputs cannot fit, the lane's progress is reset to zero.
                    if (canOutputsFit(p, expectedGuaranteed)) {
                        // Example: base cost 2400, power use 0.5, 2 batches, penalty 1 gives 2400
                        // energy.
                        int reqEnergy = (int) (recipe.getBaseEnergyCost() * currentPowerUse * batchesThisTime * energyPenalty);

                        // When the cost changes, for example after a ball or upgrade change,
                        // progress is rescaled to keep the same fraction; the long cast prevents
                        // overflow. Example: 600 of 1200 becomes 1200 of 2400.
                        if (maxProgress[p] != reqEnergy) {
                            if (maxProgress[p] > 0 && progress[p] > 0) {
                                progress[p] = (int) ((long) progress[p] * reqEnergy / maxProgress[p]);
                            }
                            maxProgress[p] = reqEnergy;
                            dirty = true;
                        }

                        // Draw energy per tick, up to the rate and the remaining need.
                        int needed = maxProgress[p] - progress[p];
                        // A lane draws at most its per-tick rate, what the buffer holds, and what
                        // the craft still needs, so lanes earlier in the loop get served first
                        // when energy is short.
                        int usableEnergy = Math.min(rfPerTickPerSlot, this.getEnergyStorage().getAmountAsInt());
                        usableEnergy = Math.min(usableEnergy, needed);

                        if (usableEnergy > 0) {
                            // Progress grows by the amount subtract reports, which may differ from
                            // the amount requested.
                            int actuallyUsed = this.getEnergyStorage().subtract(usableEnergy);
                            progress[p] += actuallyUsed;
                            dirty = true;

                            // The lane finishes only once progress reaches the full cost; progress
                            // restarts at zero before any outputs are made.
                            if (progress[p] >= maxProgress[p]) {
                                progress[p] = 0;
                                List<ItemStack> toInsert = new java.util.ArrayList<>();
                                // Each batch calls craft again, so results that vary can differ
                                // per batch; equal stacks are merged so insertion handles each
                                // item kind once.
                                for (int i = 0; i < batchesThisTime; i++) {
                                    List<OutputStack> actualOutputs = recipe.craft(craftInput, serverLevel.registryAccess());
                                    for (OutputStack os : actualOutputs) {
                                        if (!os.getItem().isEmpty()) {
                                            ItemStack crafted = os.getItem().copy();
                                            boolean merged = false;
                                            for (ItemStack existing : toInsert) {
                                                if (ItemStack.isSameItemSameComponents(existing, crafted)) {
                                                    existing.grow(crafted.getCount());
                                                    merged = true;
                                                    break;
                                                }
                                            }
                                            if (!merged) toInsert.add(crafted);
                                        }
                                    }
                                }

                                // When the loaded ball is used up and the ball slot holds another ball,
                                // that one is loaded so grinding continues.
                                if (currentlyUsingBall) {
                                    // Wear equals the craft's energy with energyPenalty divided
                                    // back out, so the penalty raises the energy cost without
                                    // adding ball wear.
                                    this.globalBallRemaining = (int) (this.globalBallRemaining - maxProgress[p] / energyPenalty);
                                    if (this.globalBallRemaining <= 0) {
                                        this.globalBallData = GrindingBallData.IDENTITY;
                                        this.globalBallRemaining = 0;
                                        this.storedBallId = "";

                                        // Once the pool runs out, one ball from the slot is loaded
                                        // at once, even if the pool went below zero.
                                        ItemStack backupBall = getInvStack(0);
                                        if (!backupBall.isEmpty()) {
                                            GrindingBallData tmp = backupBall.getItem().builtInRegistryHolder().getData(GrindingBallData.DATA_MAP_TYPE);
                                            if (tmp != null && !tmp.isIdentity()) {
                                                this.globalBallData = tmp;
                                                this.globalBallRemaining = tmp.durability();
                                                this.storedBallId = BuiltInRegistries.ITEM.getKey(backupBall.getItem()).toString();
                                                backupBall.shrink(1);
                                                if (backupBall.isEmpty()) setInvStack(0, ItemStack.EMPTY);
                                                else setInvStack(0, backupBall);
                                            }
                                        }
                                    }
                                }

                                // The superclass is told how many batches just ran for capacitor
                                // use.
                                this.consumeCapacitorUsage(batchesThisTime);
                                forceInsertOutputs(p, toInsert);
                                // Input shrinks by the number of batches, which was capped at the
                                // stack count, so it never goes below zero.
                                in.shrink(batchesThisTime);

                                if (in.isEmpty()) setInvStack(inputSlot, ItemStack.EMPTY);
                                else setInvStack(inputSlot, in);

                                // Raised so the next tick can rebalance inputs after this lane
                                // consumed items.
                                this.needsInputDistribution = true;
                            }
                        }
                        // When usableEnergy is 0, progress is kept as it is.
                    } else {
                        // No room for the outputs: the lane drops its progress instead of holding
                        // it.
                        if (progress[p] > 0) {
                            progress[p] = 0;
                            dirty = true;
                        }
                    }
                } else {
                    // The input has no recipe, so there is no progress to keep.
                    if (progress[p] > 0) {
                        progress[p] = 0;
                        dirty = true;
                    }
                }
            }

            // 3. Data synchronization
            int pOff = p * DATA_STRIDE;
            // Ball fields are written into every lane's block, so each lane's block holds the same
            // ball values.
            syncArray[pOff] = progress[p];
            syncArray[pOff + 1] = maxProgress[p];
            // Global ball data for the client display
            syncArray[pOff + 2] = globalBallRemaining;
            // The shown maximum equals the pool cap used when topping up, and is 0 while no ball
            // is loaded.
            syncArray[pOff + 3] = globalBallData.isIdentity() ? 0 : (globalBallData.durability() * (parallelCount + extraBatches)); // globalBallMax
            // Floats are sent as raw bits, so readers must decode them with Float.intBitsToFloat.
            syncArray[pOff + 4] = Float.floatToIntBits(globalBallData.outputMultiplier());
            syncArray[pOff + 5] = Float.floatToIntBits(globalBallData.bonusMultiplier());
            // Effective power use multiplier
            syncArray[pOff + 6] = Float.floatToIntBits(effectivePowerUse);
        }

        // Global values are written once per tick after all lanes.
        int gOff = getGlobalOffset();
        syncArray[gOff + GLOBAL_ENERGY] = this.getEnergyStorage().getAmountAsInt();
        syncArray[gOff + GLOBAL_MAX_ENERGY] = this.getEnergyStorage().getCapacityAsInt();
        syncArray[gOff + GLOBAL_RUN_ONLY] = this.runOnlyWithBall ? 1 : 0;
        syncArray[gOff + GLOBAL_AUTO_DIST] = this.autoDistributeInputs ? 1 : 0;

        // The counts are in flat-index order, so position i in this block matches getInvStack(i).
        int totalSlots = 1 + (parallelCount * 5) + 3;
        for (int i = 0; i < totalSlots; i++) {
            syncArray[gOff + GLOBAL_INV_BASE + i] = getInvStack(i).getCount();
        }

        // Save and sync happen only when something changed this tick.
        if (dirty) this.setChanged();
    }

    // Spreads matching input items evenly over the input slots
    private boolean distributeInputs() {
        // The first non-empty input sets the item kind; slots holding another item are left alone,
        // while empty slots join the targets. Example: counts 10, 0, 3 of one item give a total of
        // 13 over 3 slots, so 4 each with a remainder of 1, ending as 5, 4, 4.
        int totalItems = 0;
        ItemStack template = ItemStack.EMPTY;
        List<Integer> targetSlots = new java.util.ArrayList<>();

        for (int p = 0; p < parallelCount; p++) {
            int inputSlot = 1 + (p * 5);
            ItemStack stack = getInvStack(inputSlot);
            int deepAmount = stack.getCount();
            if (deepAmount == 0) {
                targetSlots.add(inputSlot);
            } else if (template.isEmpty()) {
                template = stack.copy();
                totalItems += deepAmount;
                targetSlots.add(inputSlot);
            } else if (ItemStack.isSameItemSameComponents(template, stack)) {
                totalItems += deepAmount;
                targetSlots.add(inputSlot);
            }
        }

        // With only one target slot there is nothing to spread.
        if (totalItems > 0 && targetSlots.size() > 1) {
            int perSlot = totalItems / targetSlots.size();
            int remainder = totalItems % targetSlots.size();
            boolean changed = false;

            for (int slot : targetSlots) {
                // The first remainder slots in lane order get one extra item each.
                int expectedAmount = perSlot + (remainder > 0 ? 1 : 0);
                remainder--;
                ItemStack stack = getInvStack(slot);
                if (stack.getCount() != expectedAmount) {
                    // The copy carries the template's components, so redistributed stacks match
                    // the source items.
                    if (expectedAmount > 0) setInvStack(slot, template.copyWithCount(expectedAmount));
                    else setInvStack(slot, ItemStack.EMPTY);
                    changed = true;
                }
            }
            return changed;
        }
        return false;
    }

    /**
     * Runs on copied stacks, so the check never changes the inventory. Like forceInsertOutputs it
     * first merges into matching stacks, then fills empty slots.
     */
    private boolean canOutputsFit(int p, List<ItemStack> outputs) {
        int[] sims = new int[4];
        ItemStack[] itemRefs = new ItemStack[4];
        int baseOutSlot = 2 + (p * 5);
        // Each output slot is capped at 64 plus the stack upgrade bonus, not at the item's own
        // maximum stack size.
        int maxCapacity = 64 + extraStackLimit;

        for (int i = 0; i < 4; i++) {
            sims[i] = getInvStack(baseOutSlot + i).getCount();
            itemRefs[i] = getInvStack(baseOutSlot + i).copy();
        }

        for (ItemStack out : outputs) {
            ItemStack rem = out.copy();
            for (int i = 0; i < 4 && !rem.isEmpty(); i++) {
                if (!itemRefs[i].isEmpty() && ItemStack.isSameItemSameComponents(itemRefs[i], rem)) {
                    int transfer = Math.min(maxCapacity - sims[i], rem.getCount());
                    sims[i] += transfer;
                    rem.shrink(transfer);
                }
            }
            for (int i = 0; i < 4 && !rem.isEmpty(); i++) {
                // A slot whose simulated count is 0 counts as empty, including one that started
                // empty in this check.
                if (sims[i] == 0) {
                    // An empty simulated slot takes up to maxCapacity, as inserting does.
                    sims[i] = Math.min(maxCapacity, rem.getCount());
                    itemRefs[i] = rem.copy();
                    rem.shrink(sims[i]);
                }
            }
            // Any leftover means the whole output list fails, so the lane does not finish.
            if (!rem.isEmpty()) return false;
        }
        return true;
    }

    private void forceInsertOutputs(int p, List<ItemStack> outputs) {
        // Applies the same two passes as canOutputsFit to the real slots, writing each changed
        // stack back.
        int baseOutSlot = 2 + (p * 5);
        int maxCapacity = 64 + extraStackLimit;

        for (ItemStack out : outputs) {
            ItemStack rem = out.copy();
            for (int i = 0; i < 4 && !rem.isEmpty(); i++) {
                int currentSlot = baseOutSlot + i;
                ItemStack cur = getInvStack(currentSlot);
                if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, rem)) {
                    int transfer = Math.min(maxCapacity - cur.getCount(), rem.getCount());
                    cur.grow(transfer);
                    rem.shrink(transfer);
                    setInvStack(currentSlot, cur);
                }
            }
            for (int i = 0; i < 4 && !rem.isEmpty(); i++) {
                int currentSlot = baseOutSlot + i;
                ItemStack cur = getInvStack(currentSlot);
                if (cur.isEmpty()) {
                    // An empty slot takes up to maxCapacity at once, which can be more than the
                    // item's normal stack size.
                    int transfer = Math.min(maxCapacity, rem.getCount());
                    setInvStack(currentSlot, rem.copyWithCount(transfer));
                    rem.shrink(transfer);
                }
            }
        }
    }

    // Pulls and pushes items through the IO faces of the main block and, for tall tiers, the top dummy block.
    protected void distributeResources() {
        // Moves items only on the server, only when canAct(20) allows it, and only once an
        // inventory exists.
        if (this.level == null || this.level.isClientSide() || !this.canAct(20)) return;
        if (!this.hasInventory()) return;

        boolean changed = false;
        // Pulled stacks may fill input and ball slots up to the raised limit.
        int maxLimit = 64 + this.getExtraStackLimit();

        // Only these two tiers have a dummy block above the main block, and its faces act as extra
        // IO sides.
        boolean isTall = tier == SagMillDef.MELODIC_ALLOY || tier == SagMillDef.STELLAR_ALLOY;
        BlockPos topPos = isTall ? this.worldPosition.above() : null;
        EvolutionDummyBlockEntity dummyBE = null;

        // If the block above is not a dummy block entity, only the main block's faces are used.
        if (topPos != null && this.level.getBlockEntity(topPos) instanceof EvolutionDummyBlockEntity dummy) {
            dummyBE = dummy;
        }

        // Traverse all the IO faces of the main block and the dummy block, unifying the extraction and pushing logic.
        for (Direction side : DIRECTIONS) {
            // Pull and push both run on a side configured for both, pull first.
            if (getIOMode(side).canPull() || getIOMode(side).canPush()) {
                BlockCapabilityCache<ResourceHandler<ItemResource>, Direction> cache = itemCapCaches.get(side);
                ResourceHandler<ItemResource> targetHandler = cache != null ? cache.getCapability() : null;

                if (targetHandler != null) {
                    if (getIOMode(side).canPull()) changed |= performPull(maxLimit, targetHandler);
                    if (getIOMode(side).canPush()) changed |= performPush(targetHandler);
                }
            }

            // The dummy's DOWN face touches the main block, so it is skipped.
            if (dummyBE != null && side != Direction.DOWN && (dummyBE.getIOMode(side).canPull() || dummyBE.getIOMode(side).canPush())) {
                BlockCapabilityCache<ResourceHandler<ItemResource>, Direction> dummyCache = dummyItemCapCaches.get(side);
                ResourceHandler<ItemResource> targetHandler = dummyCache != null ? dummyCache.getCapability() : null;

                if (targetHandler != null) {
                    if (dummyBE.getIOMode(side).canPull()) changed |= performPull(maxLimit, targetHandler);
                    if (dummyBE.getIOMode(side).canPush()) changed |= performPush(targetHandler);
                }
            }
        }

        if (changed) {
            this.setChanged();
        }
    }

    // Low-level capability extraction with recipe validation
    private boolean performPull(int maxLimit, ResourceHandler<ItemResource> targetHandler) {
        boolean changed = false;
        if (!(this.level instanceof ServerLevel serverLevel)) return false;

        // Each handler slot may feed the ball slot and then one lane's input.
        for (int i = 0; i < targetHandler.size(); i++) {
            ItemResource extractTest = targetHandler.getResource(i);
            long available = targetHandler.getAmountAsLong(i);

            if (extractTest.isEmpty() || available <= 0) continue;

            // Ball items go only into the ball slot, and only when it is empty or holds the same
            // resource.
            if (extractTest.toStack().getItem().builtInRegistryHolder().getData(GrindingBallData.DATA_MAP_TYPE) != null) {
                ItemStack ballStack = this.getInvStack(0);
                int space = maxLimit - (ballStack.isEmpty() ? 0 : ballStack.getCount());
                if (space > 0) {
                    if (ballStack.isEmpty() || extractTest.matches(ballStack)) {
                        // The inventory is updated and the transaction committed only when
                        // something was extracted; otherwise it closes without a commit.
                        try (Transaction t = Transaction.openRoot()) {
                            int extracted = targetHandler.extract(i, extractTest, space, t);
                            if (extracted > 0) {
                                if (ballStack.isEmpty()) this.setInvStack(0, extractTest.toStack(extracted));
                                else { ballStack.grow(extracted); this.setInvStack(0, ballStack); }
                                t.commit();
                                changed = true;
                            }
                        }
                    }
                }
            }

            // Only items with a sag milling recipe are pulled into the input slots
            for (int p = 0; p < parallelCount; p++) {
                // The resource is read again because the ball extraction above may have emptied or
                // changed the handler slot.
                extractTest = targetHandler.getResource(i);
                if (extractTest.isEmpty() || targetHandler.getAmountAsLong(i) <= 0) break;

                int inputSlot = 1 + (p * 5);
                ItemStack currentStack = this.getInvStack(inputSlot);
                int space = maxLimit - (currentStack.isEmpty() ? 0 : currentStack.getCount());

                // A lane takes the item only when it has room and is empty or holds the same
                // resource.
                if (space > 0 && (currentStack.isEmpty() || extractTest.matches(currentStack))) {
                    if (this.acceptSlotInput(inputSlot, extractTest)) {
                        try (Transaction t = Transaction.openRoot()) {
                            int extracted = targetHandler.extract(i, extractTest, space, t);
                            if (extracted > 0) {
                                if (currentStack.isEmpty()) this.setInvStack(inputSlot, extractTest.toStack(extracted));
                                else { currentStack.grow(extracted); this.setInvStack(inputSlot, currentStack); }
                                t.commit();
                                changed = true;
                                this.needsInputDistribution = true;
                                // After one successful extraction from this handler slot, the loop
                                // moves on to the next handler slot.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    // Low-level capability push from all output slots of every machine
    private boolean performPush(ResourceHandler<ItemResource> targetHandler) {
        boolean changed = false;
        // Every lane's four output slots are tried in order against the same handler.
        for (int p = 0; p < this.parallelCount; p++) {
            int baseOutSlot = 2 + (p * 5);
            for (int i = 0; i < 4; i++) {
                int currentSlot = baseOutSlot + i;
                ItemStack outputStack = this.getInvStack(currentSlot);
                if (outputStack.isEmpty() || outputStack.getCount() <= 0) continue;

                // Each attempt pushes at most one default-size stack, so a slot above normal stack
                // size empties over several calls.
                int maxStackSize = outputStack.getItem().getDefaultMaxStackSize();
                if (maxStackSize <= 0) maxStackSize = 64;

                ItemResource outRes = ItemResource.of(outputStack);
                int pushChunk = Math.min(outputStack.getCount(), maxStackSize);

                try (Transaction t = Transaction.openRoot()) {
                    // Only the accepted amount is removed from the output before the transaction
                    // is committed.
                    int accepted = targetHandler.insert(outRes, pushChunk, t);
                    if (accepted > 0) {
                        outputStack.shrink(accepted);
                        if (outputStack.isEmpty()) this.setInvStack(currentSlot, ItemStack.EMPTY);
                        else this.setInvStack(currentSlot, outputStack);
                        t.commit();
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Ball data and id are written only while a ball is loaded; the absent keys load back as
        // the identity ball and an empty id.
        output.putIntArray("Progress", this.progress);
        output.putIntArray("MaxProgress", this.maxProgress);
        output.putInt("GlobalBallRemaining", this.globalBallRemaining);
        if (!this.globalBallData.isIdentity()) output.store("GlobalBallData", GrindingBallData.CODEC, this.globalBallData);
        output.putBoolean("RunOnlyWithBall", this.runOnlyWithBall);
        output.putBoolean("AutoDistributeInputs", this.autoDistributeInputs);
        if (!this.storedBallId.isEmpty()) output.putString("StoredBallId", this.storedBallId);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Copying the shorter length lets saved arrays of another size load without error.
        // maxProgress is checked on the next tick, and progress is rescaled if the cost has
        // changed.
        input.getIntArray("Progress").ifPresent(savedProg -> System.arraycopy(savedProg, 0, this.progress, 0, Math.min(this.progress.length, savedProg.length)));
        input.getIntArray("MaxProgress").ifPresent(savedMax -> System.arraycopy(savedMax, 0, this.maxProgress, 0, Math.min(this.maxProgress.length, savedMax.length)));
        // The recipe caches are not saved; lastInputs starts empty, so each lane looks up its
        // recipe again after loading.
        this.globalBallData = input.read("GlobalBallData", GrindingBallData.CODEC).orElse(GrindingBallData.IDENTITY);
        this.globalBallRemaining = input.getIntOr("GlobalBallRemaining", 0);
        this.runOnlyWithBall = input.getBooleanOr("RunOnlyWithBall", false);
        this.autoDistributeInputs = input.getBooleanOr("AutoDistributeInputs", false);
        this.storedBallId = input.getStringOr("StoredBallId", "");
    }
}
