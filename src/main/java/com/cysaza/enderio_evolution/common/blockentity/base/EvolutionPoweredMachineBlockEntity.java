/*
 * Extends the Ender IO powered machine with upgrade cards, a shared energy-driven progress engine,
 * item slots that can hold more than 64, and a two-block tall form. calculateUpgrades reads the
 * batch and stack upgrade slots on load and on every setChanged, and its results feed
 * getLogicalMaxBatches, getSafeSlotLimit and advanceMachineWork. serverTick copies those results
 * into syncArray for the menu. Subclasses give slot indexes, category and extra sync size, and may
 * take over item movement, which distributeResources then runs every 20 ticks through their pull
 * and push hooks. Saving, item components and block removal clamp counts above 64 around the base
 * calls, keep the true counts beside them, and split drops into normal stacks.
 */
package com.cysaza.enderio_evolution.common.blockentity.base;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.slot.ResourceSlotId;
import com.enderio.enderio.api.capacitor.CapacitorScalable;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.handler.DeepSlotItemHandlerWrapper;
import com.cysaza.enderio_evolution.util.item.MachineCategory;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public abstract class EvolutionPoweredMachineBlockEntity extends PoweredMachineBlockEntity {

    /**
     * Deep-slot wrappers: one per side, plus a separate sideless one, because an EnumMap rejects a
     * null key. getOrCreateDeepHandler builds each one lazily. After that, later calls get the
     * cached wrapper back even when they pass a different base handler, limit function or slot
     * range.
     */
    private final Map<Direction, DeepSlotItemHandlerWrapper> deepHandlerCache = new EnumMap<>(Direction.class);
    private DeepSlotItemHandlerWrapper sidelessDeepHandlerCache = null;

    /**
     * Upgrade results, written only by calculateUpgrades: extra batches and the energy multiplier
     * from the batch card, extra items per slot from the stack card. With no cards they keep these
     * defaults.
     */
    protected int extraBatches = 0;
    protected int extraStackLimit = 0;
    protected float energyPenalty = 1.0f;

    /**
     * Capability caches facing each neighbour of the machine block, and for tall machines each
     * neighbour of the dummy block above. onLoad fills them on the server only, so they stay empty
     * on the client.
     */
    protected final Map<Direction, BlockCapabilityCache<ResourceHandler<ItemResource>, Direction>> itemCapCaches = new EnumMap<>(Direction.class);
    protected final Map<Direction, BlockCapabilityCache<ResourceHandler<ItemResource>, Direction>> dummyItemCapCaches = new EnumMap<>(Direction.class);
    /**
     * Enum values() returns a fresh array on every call; one shared copy serves the per-tick
     * loops.
     */
    protected static final Direction[] DIRECTIONS = Direction.values();

    /** Batches a machine runs without upgrades. */
    protected final int baseBatches;

    /** Shared progress engine state: energy spent on the running cycle, its target and its batch count. */
    protected int progress = 0;
    protected int maxProgress = 0;
    protected int currentBatches = 0;

    /**
     * Values the menu syncs to the client: 0 logical max batches, 1 extra stack limit, 2 energy
     * penalty as float bits; a machine's own values follow from index 3.
     */
    public final int[] syncArray = new int[3 + getMachineSpecificSyncArraySize()];

    public EvolutionPoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos worldPosition, BlockState blockState, boolean isIoConfigMutable, CapacitorSupport capacitorSupport, @Nullable ResourceSlotId<ItemResource> capacitorSlotId, EnergyIOMode energyIOMode, CapacitorScalable scalableEnergyCapacity, CapacitorScalable scalableMaxEnergyUse) {
        // Machines that give no batch settings run one base batch at tier multiplier 1.
        this(type, worldPosition, blockState, isIoConfigMutable, capacitorSupport, capacitorSlotId, energyIOMode, scalableEnergyCapacity, scalableMaxEnergyUse, 1, 1);
    }

    public EvolutionPoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos worldPosition, BlockState blockState, boolean isIoConfigMutable, CapacitorSupport capacitorSupport, @Nullable ResourceSlotId<ItemResource> capacitorSlotId, EnergyIOMode energyIOMode, CapacitorScalable scalableEnergyCapacity, CapacitorScalable scalableMaxEnergyUse, int baseBatches, int tierMultiplier) {
        super(type, worldPosition, blockState, isIoConfigMutable, capacitorSupport, capacitorSlotId, energyIOMode, scalableEnergyCapacity, scalableMaxEnergyUse);
        // The tier's multiplier is passed by the machines; their own tier fields carry it.
        this.baseBatches = baseBatches;
    }

    /** How many sync entries the machine adds after the base's three. */
    protected int getMachineSpecificSyncArraySize() {
        return 0;
    }

    /** The machine's tier level; 1 for machines that name none. */
    public int getMachineTierLevel() {
        return 1;
    }

    /** The machine's category, which decides the upgrades it takes; null takes every upgrade at factor 1. */
    @Nullable
    public MachineCategory getMachineCategory() {
        return null;
    }

    /** Whether the slot takes the machine's inputs; none by default. */
    public boolean isMachineInputSlot(int slot) {
        return false;
    }

    /** Whether the slot holds the machine's outputs; none by default. */
    public boolean isMachineOutputSlot(int slot) {
        return false;
    }

    public int getExtraBatches() {
        return extraBatches;
    }

    public int getExtraStackLimit() {
        return extraStackLimit;
    }

    public float getEnergyPenalty() {
        return energyPenalty;
    }

    /**
     * Base batches plus the batch upgrade's extra, weighted by the category's batch factor; e.g.
     * base 2 with 8 extra at factor 0.125 gives 3.
     */
    public int getLogicalMaxBatches() {
        MachineCategory category = getMachineCategory();
        // A category whose supportedUpgrades has no BATCH entry gets factor 0.0, so extra batches
        // add nothing and only baseBatches counts.
        double factor = category == null ? 1.0 : category.supportedUpgrades.getOrDefault(MachineUpgradeDef.UpgradeType.BATCH, 0.0);
        // The product is truncated before adding, e.g. base 1, extra 3, factor 0.5 gives 1 + 1 =
        // 2. The sum is done in long and clamped, so it cannot wrap.
        return (int) Math.min((long) baseBatches + (long) (extraBatches * factor), Integer.MAX_VALUE);
    }

    /** How many items one machine slot holds: 64 plus the stack upgrade's extra. */
    public int getSafeSlotLimit() {
        // For example, an extra stack limit of 192 lets a slot hold 256. The long sum is clamped
        // to Integer.MAX_VALUE.
        return (int) Math.min(64L + extraStackLimit, Integer.MAX_VALUE);
    }

    /** A tank's size: the base plus one unit per extra stack limit. */
    protected int calculateFluidCapacity(int base, int perUnit) {
        // For example, base 16000, perUnit 250 and 64 extra give 32000. The product is computed in
        // long, so large upgrades clamp instead of wrapping.
        return (int) Math.min((long) base + (long) extraStackLimit * perUnit, Integer.MAX_VALUE);
    }

    /** Whether the stack is an upgrade card of that type which this machine's category takes. */
    public boolean isValidUpgrade(ItemStack stack, MachineUpgradeDef.UpgradeType type) {
        MachineCategory category = getMachineCategory();
        // A stack that is not a MachineUpgradeItem fails at once. A null category accepts the card
        // for any type.
        return stack.getItem() instanceof MachineUpgradeItem up && up.getUpgradeDef().type == type
                && (category == null || category.supports(type));
    }

    protected abstract int getBatchUpgradeSlotIndex();
    protected abstract int getStackUpgradeSlotIndex();

    /** The batch or stack upgrade slot's inventory index, or -1 where the machine has none. */
    public int getUpgradeSlotIndex(MachineUpgradeDef.UpgradeType type) {
        // Any type other than BATCH is routed to the stack upgrade slot.
        return type == MachineUpgradeDef.UpgradeType.BATCH ? getBatchUpgradeSlotIndex() : getStackUpgradeSlotIndex();
    }

    /**
     * The wrapper is given setChanged as its change callback, so edits made through it also
     * trigger upgrade recalculation.
     */
    public DeepSlotItemHandlerWrapper getOrCreateDeepHandler(Direction side, ResourceHandler<ItemResource> base, IntFunction<Integer> extraLimitFunction, int deepStart, int deepEnd) {
        if (side == null) {
            if (this.sidelessDeepHandlerCache == null) {
                this.sidelessDeepHandlerCache = new DeepSlotItemHandlerWrapper(this, null, base, getInventory(), extraLimitFunction, deepStart, deepEnd, this::setChanged);
            }
            return this.sidelessDeepHandlerCache;
        }
        return deepHandlerCache.computeIfAbsent(side, dir -> new DeepSlotItemHandlerWrapper(this, dir, base, getInventory(), extraLimitFunction, deepStart, deepEnd, this::setChanged));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // This runs on both sides after the base load, so upgrade-derived values are ready before
        // the first tick.
        calculateUpgrades();
        if (level instanceof ServerLevel serverLevel) {
            // Only a BaseEvolutionMachineBlock with isTall set takes the two-block path; every
            // other block skips it.
            boolean isTall = getBlockState().getBlock() instanceof BaseEvolutionMachineBlock baseBlock && baseBlock.isTall;
            if (isTall) {
                // Make sure the dummy upper half exists; break this machine if the space above is unbreakable
                BlockPos above = worldPosition.above();
                BlockState aboveState = level.getBlockState(above);
                // The block above counts as a valid top half only when it is this same block with
                // IS_DUMMY present and true; anything else is replaced or blocks placement.
                if (!aboveState.is(getBlockState().getBlock()) || !aboveState.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) || !aboveState.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
                    if (aboveState.isAir() || aboveState.canBeReplaced()) {
                        level.setBlock(above, getBlockState().setValue(BaseEvolutionMachineBlock.IS_DUMMY, true), Block.UPDATE_ALL);
                    } else {
                        // A negative destroy speed marks a block that cannot be broken. The else
                        // branch then removes this machine instead, with drops.
                        if (aboveState.getDestroySpeed(level, above) >= 0) {
                            // The block in the way is broken with its drops before the dummy is
                            // placed in its space.
                            level.destroyBlock(above, true);
                            level.setBlock(above, getBlockState().setValue(BaseEvolutionMachineBlock.IS_DUMMY, true), Block.UPDATE_ALL);
                        } else {
                            level.destroyBlock(worldPosition, true);
                        }
                    }
                }
            }

            for (Direction dir : DIRECTIONS) {
                // Each cache asks the neighbour for its item handler on the face that points back
                // at this block.
                itemCapCaches.put(dir, BlockCapabilityCache.create(Capabilities.Item.BLOCK, serverLevel, worldPosition.relative(dir), dir.getOpposite()));
                if (isTall) {
                    // Tall machines also watch the blocks around the upper half, using the same
                    // facing rule.
                    dummyItemCapCaches.put(dir, BlockCapabilityCache.create(Capabilities.Item.BLOCK, serverLevel, worldPosition.above().relative(dir), dir.getOpposite()));
                }
            }
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Recalculating on every change makes an inserted or removed card take effect at once. It
        // also catches changes reported by the deep wrappers and by capacitor wear.
        calculateUpgrades();
    }

    protected void calculateUpgrades() {
        // Without an inventory the previous upgrade values stay as they are.
        if (!hasInventory()) { return; }
        ItemStorage inv = getInventory();
        
        int batchSlot = getBatchUpgradeSlotIndex();
        // An index out of range, such as -1 for a machine without the slot, leaves the batch
        // values untouched rather than resetting them.
        if (batchSlot >= 0 && batchSlot < inv.size()) {
            ItemStack batchStack = inv.getStack(batchSlot);
            if (batchStack.getItem() instanceof MachineUpgradeItem up) {
                // Cards beyond maxInstallLimit count for nothing. For example, 5 cards with limit
                // 4, value 2 and penalty 0.25 give 8 extra batches and a multiplier of 2.0.
                int effectiveCount = Math.min(batchStack.getCount(), up.getUpgradeDef().maxInstallLimit);
                this.extraBatches = (int) (up.getUpgradeDef().value * effectiveCount);
                this.energyPenalty = 1.0f + up.getUpgradeDef().energyPenalty * effectiveCount;
            } else {
                this.extraBatches = 0;
                this.energyPenalty = 1.0f;
            }
        }
        
        int stackSlot = getStackUpgradeSlotIndex();
        if (stackSlot >= 0 && stackSlot < inv.size()) {
            ItemStack stackStack = inv.getStack(stackSlot);
            if (stackStack.getItem() instanceof MachineUpgradeItem up) {
                int effectiveCount = Math.min(stackStack.getCount(), up.getUpgradeDef().maxInstallLimit);
                // The same cap applies here: 3 cards of value 64 add 192, so getSafeSlotLimit
                // returns 256.
                this.extraStackLimit = (int) (up.getUpgradeDef().value * effectiveCount);
            } else {
                this.extraStackLimit = 0;
            }
        }
        // The hook runs even when neither upgrade slot exists.
        onUpgradesCalculated();
    }

    /** Runs after every upgrade calculation, for values that follow the upgrades. */
    protected void onUpgradesCalculated() {
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Refreshed after the base tick each server tick. The float penalty travels as its raw int
        // bits, so the receiving side must turn it back with Float.intBitsToFloat.
        syncArray[0] = getLogicalMaxBatches();
        syncArray[1] = extraStackLimit;
        syncArray[2] = Float.floatToIntBits(energyPenalty);
    }

    public boolean hasActiveProgress() {
        return progress > 0;
    }

    /**
     * Advances the running cycle of a recipe costing {@code energy} per batch. A new cycle freezes
     * its batch count (fewer batches later shrink it); the target is energy x batches x penalty and
     * each tick draws up to the machine's max energy use per batch. On completion the callback runs
     * with currentBatches still set, then the capacitor wears and the cycle resets. Without power
     * or batches the cycle holds. Returns whether anything changed.
     */
    protected boolean advanceMachineWork(int batches, int energy, boolean powered, Runnable onComplete) {
        // Returning before any state changes keeps a partly done cycle frozen until power and
        // batches return.
        if (batches <= 0 || !powered) {
            return false;
        }
        boolean dirty = false;
        // The batch count is chosen again when a cycle starts, after a reset, or when fewer
        // batches are now possible. A rise during a cycle waits for the next one, e.g. a cycle
        // started at 4 falls to 2 if only 2 remain possible.
        if (progress == 0 || currentBatches == 0 || batches < currentBatches) {
            currentBatches = batches;
        }
        // For example, energy 2000 with 3 batches and penalty 1.5 needs 9000. The product is
        // clamped, so it cannot go negative on overflow.
        int required = (int) Math.min((long) energy * currentBatches * energyPenalty, Integer.MAX_VALUE);
        if (maxProgress != required) {
            if (maxProgress > 0 && progress > 0) {
                // Progress is rescaled so the fraction done is kept, e.g. 4500 of 9000 becomes
                // 3000 when the target drops to 6000.
                progress = (int) ((long) progress * required / maxProgress);
            }
            maxProgress = required;
            dirty = true;
        }
        // The draw per tick scales like the target, e.g. max use 40 with 3 batches and penalty 1.5
        // draws up to 180.
        long perTick = (long) (getMaxEnergyUse() * (double) currentBatches * energyPenalty);
        // The draw is limited by the rate, the stored energy and what the cycle still needs. When
        // progress has already reached the target, nothing is taken.
        int usable = (int) Math.min(Math.min(perTick, getEnergyStorage().getAmountAsInt()), maxProgress - progress);
        if (usable > 0) {
            // Progress grows by what the storage actually gave up, not by the amount asked for.
            progress += getEnergyStorage().subtract(usable);
            dirty = true;
        }
        // A recipe costing 0 energy gives a target of 0, so it completes on the first powered
        // tick. For example, progress 0 is already at least 0.
        if (progress >= maxProgress) {
            onComplete.run();
            // Wear is applied once per batch, after the completion callback has used
            // currentBatches.
            consumeCapacitorUsage(currentBatches);
            // maxProgress is kept; the next call recomputes it against the new batch count.
            progress = 0;
            currentBatches = 0;
            dirty = true;
        }
        return dirty;
    }

    protected void saveMachineProgress(ValueOutput output) {
        // loadMachineProgress reads these same keys, and a save without them loads as an idle
        // machine with all three at 0.
        output.putInt("AllProg", progress);
        output.putInt("AllMaxPrg", maxProgress);
        output.putInt("AllCurBatches", currentBatches);
    }

    protected void loadMachineProgress(ValueInput input) {
        progress = input.getIntOr("AllProg", 0);
        maxProgress = input.getIntOr("AllMaxPrg", 0);
        currentBatches = input.getIntOr("AllCurBatches", 0);
    }

    /** Whether the machine moves its items itself through performMachinePull and performMachinePush. */
    protected boolean hasCustomItemIO() {
        return false;
    }

    /**
     * With custom item IO, every 20 ticks each side set to push hands items to its neighbour and
     * each side set to pull takes from it; other machines move items the usual way.
     */
    @Override
    protected void distributeResources() {
        if (!hasCustomItemIO()) {
            // Machines without custom item IO keep the base class's resource distribution
            // unchanged.
            super.distributeResources();
            return;
        }
        // Custom moves happen only on the server, and only on ticks where canAct(20) passes.
        if (!hasInventory() || level == null || level.isClientSide() || !canAct(20)) {
            return;
        }
        boolean changed = false;
        for (Direction side : DIRECTIONS) {
            IOMode mode = getIOMode(side);
            if (!mode.canPush() && !mode.canPull()) {
                continue;
            }
            // The neighbour is looked up fresh each pass, not through itemCapCaches, on the face
            // that points back at this block.
            ResourceHandler<ItemResource> neighbour = level.getCapability(Capabilities.Item.BLOCK, worldPosition.relative(side), side.getOpposite());
            if (neighbour == null) {
                continue;
            }
            // On a side that allows both directions, the push runs before the pull, so outputs
            // leave before new inputs arrive.
            if (mode.canPush()) {
                changed |= performMachinePush(neighbour);
            }
            if (mode.canPull()) {
                changed |= performMachinePull(neighbour);
            }
        }
        if (changed) {
            // A single setChanged after all sides covers every move, which also recalculates
            // upgrades.
            setChanged();
        }
    }

    /** Pulls from a neighbour into the machine; a machine with custom item IO says how. */
    protected boolean performMachinePull(ResourceHandler<ItemResource> targetHandler) {
        return false;
    }

    /** Pushes from the machine into a neighbour; a machine with custom item IO says how. */
    protected boolean performMachinePush(ResourceHandler<ItemResource> targetHandler) {
        return false;
    }

    /** Whether a pulled stack may go into the slot: the slot's own filter. */
    protected boolean isValidPullInput(int slot, ItemStack stack) {
        return getInventory().isValid(slot, ItemResource.of(stack));
    }

    /** Pulls into the first {@code count} slots, each from every source slot it takes. */
    protected boolean pullMachineInputs(ResourceHandler<ItemResource> source, int count) {
        boolean changed = false;
        for (int slot = 0; slot < count; slot++) {
            // Every slot is tried even after one succeeds; the result is true if any slot took
            // items.
            changed |= pullInto(slot, source);
        }
        return changed;
    }

    private boolean pullInto(int slot, ResourceHandler<ItemResource> source) {
        boolean changed = false;
        ItemStorage inv = getInventory();
        // Each source slot is tried in turn, and the machine slot is re-read each time. A slot
        // filled from an earlier source slot then only takes the same item and has less space
        // left.
        for (int i = 0; i < source.size(); i++) {
            ItemResource resource = source.getResource(i);
            ItemStack current = inv.getStack(slot);
            // A source slot is skipped when it is empty, when the machine slot's filter rejects
            // it, or when it holds a different item from the one already in the machine slot.
            if (resource.isEmpty() || !isValidPullInput(slot, resource.toStack())
                    || (!current.isEmpty() && !resource.matches(current))) {
                continue;
            }
            // Space comes from the upgraded slot limit, not the item's own stack size, e.g. limit
            // 256 with 100 held leaves room for 156.
            int space = getSafeSlotLimit() - current.getCount();
            if (space > 0) {
                changed |= pullIntoSlot(inv, slot, source, i, space) > 0;
            }
        }
        return changed;
    }

    /**
     * Moves up to maxAmount of what the source slot holds into the machine slot, past the item's
     * own stack size; returns how many moved.
     */
    protected int pullIntoSlot(ItemStorage inv, int slot, ResourceHandler<ItemResource> source, int sourceSlot, int maxAmount) {
        ItemResource resource = source.getResource(sourceSlot);
        ItemStack current = inv.getStack(slot);
        // The guards are repeated so subclasses calling this directly get the same checks.
        if (resource.isEmpty() || maxAmount <= 0 || (!current.isEmpty() && !resource.matches(current))) {
            return 0;
        }
        // The extraction is committed only when something came out. Otherwise the root transaction
        // closes uncommitted. The machine slot is written after the commit, outside the
        // transaction.
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = source.extract(sourceSlot, resource, maxAmount, transaction);
            if (extracted <= 0) {
                return 0;
            }
            transaction.commit();
            // An empty slot receives a new stack of the extracted count; otherwise the existing
            // stack grows by that count.
            inv.setStack(slot, current.isEmpty() ? resource.toStack(extracted) : current.copyWithCount(current.getCount() + extracted));
            return extracted;
        }
    }

    /** Pushes slots start..start+count-1 into the target; returns whether anything moved. */
    protected boolean pushOutputsToTarget(ResourceHandler<ItemResource> target, int start, int count) {
        boolean changed = false;
        ItemStorage inv = getInventory();
        // The loop also stops at the inventory's end when start + count runs past it.
        for (int slot = start; slot < start + count && slot < inv.size(); slot++) {
            ItemStack stack = inv.getStack(slot);
            if (stack.isEmpty()) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                // The whole stack is offered. Only what the target accepted is removed, and a full
                // insert leaves a count-0 copy, which is empty.
                int inserted = target.insert(ItemResource.of(stack), stack.getCount(), transaction);
                if (inserted > 0) {
                    transaction.commit();
                    inv.setStack(slot, stack.copyWithCount(stack.getCount() - inserted));
                    changed = true;
                }
            }
        }
        return changed;
    }

    protected void consumeCapacitorUsage(int batches) {
        // There is no wear when the machine takes no capacitor or no batch ran.
        if (!supportsCapacitor() || batches <= 0) { return; }
        if (level instanceof ServerLevel serverLevel) {
            if (!hasInventory()) { return; }
            ItemStorage inv = getInventory();
            int capSlot = getCapacitorSlotIndex();
            ItemStack capStack = inv.getStack(capSlot);
            if (capStack.isEmpty()) { return; }
            if (capStack.getItem() instanceof ICapacitorExtension extension) {
                // onMachineUsed runs once per batch on the stack in place, and stops early as soon
                // as the stack becomes empty.
                for (int i = 0; i < batches && !capStack.isEmpty(); i++) {
                    extension.onMachineUsed(capStack, serverLevel);
                }
                if (capStack.isEmpty()) {
                    // A used-up capacitor is written back as EMPTY so the slot reads as free.
                    inv.setStack(capSlot, ItemStack.EMPTY);
                }
                // setChanged also re-runs calculateUpgrades.
                setChanged();
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops are spawned only on the server side.
        if (!hasInventory() || level == null || level.isClientSide()) {
            return;
        }

        // Oversized slots are dropped in chunks of the item's normal max stack size
        ItemStorage inv = getInventory();
        for (int i = 0; i < inv.size(); i++) {
            ItemStack stackTemplate = inv.getStack(i);
            if (!stackTemplate.isEmpty()) {
                int countToDrop = stackTemplate.getCount();
                // Chunks follow the item's default max stack size, with 64 used when that is zero
                // or less. For example, 150 items with max 16 drop as nine stacks of 16 and one of
                // 6.
                int maxStack = stackTemplate.getItem().getDefaultMaxStackSize();
                if (maxStack <= 0) { maxStack = 64; }
                
                while (countToDrop > 0) {
                    int dropAmount = Math.min(countToDrop, maxStack);
                    ItemStack dropStack = stackTemplate.copyWithCount(dropAmount);
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), dropStack);
                    countToDrop -= dropAmount;
                }
            }
        }

        // For a sag mill, the grinding-ball durability still stored is turned back into whole
        // balls.
        if (this instanceof SagMillBlockEntity machine) {
            if (machine.globalBallRemaining > 0 && !machine.globalBallData.isIdentity()) {
                int ballDurability = machine.globalBallData.durability();
                if (ballDurability > 0 && machine.storedBallId != null && !machine.storedBallId.isEmpty()) {
                    // Only whole balls come back, e.g. 250 remaining with durability 100 drops 2
                    // balls and the last 50 yields nothing.
                    int dropCount = machine.globalBallRemaining / ballDurability;
                    if (dropCount > 0) {
                        // An id missing from the registry maps to null, and then nothing is
                        // dropped.
                        Item ballItem = BuiltInRegistries.ITEM
                            .get(Identifier.parse(machine.storedBallId))
                            .map(Holder::value)
                            .orElse(null);
                        
                        if (ballItem != null && ballItem != Items.AIR) {
                            // Balls drop in chunks of their default stack size, the same way as
                            // the inventory above.
                            int maxStack = ballItem.getDefaultMaxStackSize();
                            if (maxStack <= 0) { maxStack = 64; }
                            while (dropCount > 0) {
                                int countToDrop = Math.min(dropCount, maxStack);
                                ItemStack dropStack = new ItemStack(ballItem, countToDrop);
                                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), dropStack);
                                dropCount -= countToDrop;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the item id, the full count as an int with no 64 cap, and the component patch when it
     * is not empty. An empty stack gives an empty tag, which parseOversized turns back into EMPTY
     * because it has no "id".
     */
    public static CompoundTag saveOversized(HolderLookup.Provider provider, ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        if (!stack.isEmpty()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            tag.putString("id", id.toString());
            tag.putInt("Count", stack.getCount());
            if (stack.getComponentsPatch() != null && !stack.getComponentsPatch().isEmpty()) {
                DataComponentPatch.CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), stack.getComponentsPatch())
                    .result().ifPresent(c -> tag.put("components", c));
            }
        }
        return tag;
    }

    public static ItemStack parseOversized(HolderLookup.Provider provider, CompoundTag tag) {
        if (!tag.contains("id")) {
            return ItemStack.EMPTY;
        }
        // An id not in the registry gives an air stack, and a missing count gives 0.
        Item item = BuiltInRegistries.ITEM
            .get(Identifier.parse(tag.getStringOr("id", "")))
            .map(Holder::value)
            .orElse(Items.AIR);
        int count = tag.getIntOr("Count", 0);
        ItemStack stack = new ItemStack(item, count);
        if (tag.contains("components")) {
            // If the components fail to decode, they are ignored and the stack keeps its default
            // components.
            DataComponentPatch.CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), tag.get("components"))
                      .result().ifPresent(stack::applyComponents);
        }
        return stack;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Clamp oversized stacks to 64 for the base serializer and store the true counts separately
        ItemStorage inv = hasInventory() ? getInventory() : null;
        // Each slot's count is recorded before clamping, so it can be put back after the base
        // save.
        int[] originalCounts = new int[inv != null ? inv.size() : 0];
        CompoundTag fatCounts = new CompoundTag();
        boolean hasOversized = false;

        if (inv != null) {
            for (int i = 0; i < inv.size(); i++) {
                ItemStack st = inv.getStack(i);
                originalCounts[i] = st.getCount();
                if (originalCounts[i] > 64) {
                    hasOversized = true;
                    // True counts are kept under "Slot_" plus the slot index, and loadAdditional
                    // reads the same keys.
                    fatCounts.putInt("Slot_" + i, originalCounts[i]);
                    ItemStack safeStack = st.copyWithCount(64);
                    inv.setStack(i, safeStack);
                }
            }
        }

        // The base serializer sees at most 64 items in every slot.
        super.saveAdditional(output);

        // The true counts go back into the live inventory right after the base save, so saving
        // leaves the running machine unchanged.
        if (inv != null && hasOversized) {
            output.store("EvolutionFatCounts", CompoundTag.CODEC, fatCounts);
            for (int i = 0; i < inv.size(); i++) {
                if (originalCounts[i] > 64) {
                    ItemStack st = inv.getStack(i);
                    inv.setStack(i, st.copyWithCount(originalCounts[i]));
                }
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // The base load runs first. Its clamped stacks are then raised to the stored counts.
        super.loadAdditional(input);
        ItemStorage inv = hasInventory() ? getInventory() : null;
        if (inv != null) {
            input.read("EvolutionFatCounts", CompoundTag.CODEC).ifPresent(fatCounts -> {
                for (int i = 0; i < inv.size(); i++) {
                    if (fatCounts.contains("Slot_" + i)) {
                        int trueCount = fatCounts.getIntOr("Slot_" + i, 0);
                        // Only counts above 64 are applied, and only to slots that loaded
                        // non-empty.
                        if (trueCount > 64) {
                            ItemStack st = inv.getStack(i);
                            if (!st.isEmpty()) {
                                inv.setStack(i, st.copyWithCount(trueCount));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        ItemStorage inv = hasInventory() ? getInventory() : null;
        // The same clamp-and-restore applies when the machine's contents become item components,
        // with the true counts kept under "FatCount_" keys.
        int[] originalCounts = new int[inv == null ? 0 : inv.size()];
        
        if (inv != null) {
            for (int i = 0; i < inv.size(); i++) {
                ItemStack stack = inv.getStack(i);
                originalCounts[i] = stack.getCount();
                if (stack.getCount() > 64) {
                    inv.setStack(i, stack.copyWithCount(64));
                }
            }
        }

        super.collectImplicitComponents(components);

        if (inv != null) {
            CompoundTag fatTag = new CompoundTag();
            for (int i = 0; i < inv.size(); i++) {
                ItemStack st = inv.getStack(i);
                // Every slot is written back, including those never clamped, with their original
                // counts.
                inv.setStack(i, st.copyWithCount(originalCounts[i]));
                if (originalCounts[i] > 64) {
                    fatTag.putInt("FatCount_" + i, originalCounts[i]);
                }
            }
            if (!fatTag.isEmpty()) {
                // The custom data already gathered by the base call is read and merged, so its
                // other keys survive next to "EvolutionFatCounts".
                CustomData currentCustomData = components.build().get(DataComponents.CUSTOM_DATA);
                CompoundTag mergedTag = (currentCustomData != null) ? currentCustomData.copyTag() : new CompoundTag();
                mergedTag.put("EvolutionFatCounts", fatTag);
                components.set(DataComponents.CUSTOM_DATA, CustomData.of(mergedTag));
            }
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter componentInput) {
        // The base call fills the inventory first; stacks named in "FatCount_" keys are then
        // raised back to counts above 64.
        super.applyImplicitComponents(componentInput);
        CustomData customData = componentInput.get(DataComponents.CUSTOM_DATA);
        if (customData != null && hasInventory()) {
            CompoundTag customTag = customData.copyTag();
            if (customTag.contains("EvolutionFatCounts")) {
                CompoundTag fatTag = customTag.getCompoundOrEmpty("EvolutionFatCounts");
                ItemStorage inv = getInventory();
                for (int i = 0; i < inv.size(); i++) {
                    if (fatTag.contains("FatCount_" + i)) {
                        int trueCount = fatTag.getIntOr("FatCount_" + i, 0);
                        ItemStack st = inv.getStack(i);
                        if (!st.isEmpty() && trueCount > 64) {
                            inv.setStack(i, st.copyWithCount(trueCount));
                        }
                    }
                }
            }
        }
    }
}
