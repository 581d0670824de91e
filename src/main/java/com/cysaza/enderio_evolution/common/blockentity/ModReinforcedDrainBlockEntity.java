/*
 * A powered machine that sweeps a cube of blocks under itself, clearing fluid blocks and storing
 * each source block it drains in a single tank. serverTick keeps the scan cursor inside the cube
 * and slows scanning after repeated empty passes, then calls drainFluids. drainFluids visits
 * positions through advanceSearch and fills the tank through fillTank's transaction. The tank
 * takes only the fluid held in currentFluidType, which drainFluids sets again from the tank's
 * contents on each call. The cobble, visibility and range settings are saved with the block entity
 * and also copied to and from item components, so they are kept when the block is broken and
 * placed again.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.io.IOConfig;
import com.enderio.enderio.foundation.io.fluid.ExternalFluidHandler;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.client.render.SpawnerRangeHighlightRenderer;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.ModReinforcedDrainMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineCategory;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public class ModReinforcedDrainBlockEntity extends EvolutionPoweredMachineBlockEntity {

    /**
     * Energy capacity and per-tick use are built from config values, scaled by the installed
     * capacitor's ENERGY_CAPACITY and ENERGY_USE modifiers.
     */
    public static final QuadraticScalable CAPACITY = new QuadraticScalable(
            CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.DRAIN_CAPACITY);
    public static final QuadraticScalable USAGE = new QuadraticScalable(
            CapacitorModifier.ENERGY_USE, MachinesConfig.COMMON.ENERGY.DRAIN_USAGE);

    private static final SingleResourceSlotKey<FluidResource> TANK = new SingleResourceSlotKey<>();
    /**
     * The item keys are added in createInventoryLayout in the order capacitor, batch, stack, which
     * gives them slot indices 0, 1 and 2; getBatchUpgradeSlotIndex and getStackUpgradeSlotIndex
     * return those same numbers.
     */
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> STACK_UPG = new SingleResourceSlotKey<>();
    private static final int BASE_FLUID_CAPACITY = 32000;
    /**
     * Energy charged for each source block drained, multiplied by getEnergyPenalty. Flowing fluid
     * blocks are removed without charge.
     */
    private static final int ENERGY_PER_BUCKET = 1500;

    private final FluidStorage fluidHandler;

    /**
     * When true, drained fluid blocks become cobblestone instead of air. Waterlogged blocks only
     * lose their water.
     */
    public boolean replaceWithCobble = false;
    public boolean isRangeVisible = false;
    /**
     * Half-width of the scanned cube. Every setter and loader clamps it to 1..32, and the default
     * of 10 matches the cursor's starting corner.
     */
    public int range = 10;

    // Scan cursor, relative to the drain's position
    private int curX = -10;
    /**
     * curY stays between -1 and -(2 * range + 1), so the scan begins one block below the drain.
     */
    private int curY = -1;
    private int curZ = -10;
    /**
     * Counts consecutive drainFluids calls that found no matching fluid. Once it passes 10,
     * scanning is throttled and NO_SOURCE is raised.
     */
    private int noFluidTicks = 0;

    /**
     * The fluid the drain is locked to, and the fluid the tank filter compares against; EMPTY lets
     * the next fluid found set it.
     */
    private Fluid currentFluidType = Fluids.EMPTY;

    public ModReinforcedDrainBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModMachines.REINFORCED_DRAIN_B_E.get(), worldPosition, blockState,
                false, CapacitorSupport.REQUIRED,
                CAPACITOR, EnergyIOMode.Input,
                CAPACITY,
                USAGE,
                2, 2);
        this.fluidHandler = createFluidHandler();
    }

    @Override
    protected int getMachineSpecificSyncArraySize() {
        return 0;
    }

    public void setReplaceCobble(boolean val) {
        this.replaceWithCobble = val;
        // syncData marks the entity dirty and, on the server, sends a block update so clients see
        // the change.
        syncData();
    }

    public void setRangeVisible(boolean val) {
        this.isRangeVisible = val;
        syncData();
    }

    public void setRange(int val) {
        // For example, 50 becomes 32 and 0 becomes 1. The cursor goes back to the first corner so
        // that a cursor left over from a larger range does not fall outside the new cube.
        this.range = Math.max(1, Math.min(32, val));
        this.curX = -this.range;
        this.curY = -1;
        this.curZ = -this.range;
        syncData();
    }

    private void syncData() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public IOConfig getDefaultIOConfig() {
        return IOConfig.of(IOMode.PUSH);
    }

    @Override
    public int getMachineTierLevel() {
        return 2;
    }

    @Override
    public MachineCategory getMachineCategory() {
        return MachineCategory.DRAIN;
    }

    @Override
    public boolean isMachineInputSlot(int slot) {
        return false;
    }

    @Override
    public boolean isMachineOutputSlot(int slot) {
        return false;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return 1;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 2;
    }

    public ItemStorageLayout createInventoryLayout() {
        // The filters pass to isValidUpgrade the stack the resource converts to, so each upgrade
        // slot only accepts items it judges valid for that upgrade type.
        return ItemStorageLayout.builder()
                .add(CAPACITOR, MachineSlotTemplates.capacitor())
                .add(BATCH_UPG, SlotTemplates.input(64), b -> b.filter((slot, resource) -> isValidUpgrade(resource.toStack(), MachineUpgradeDef.UpgradeType.BATCH)))
                .add(STACK_UPG, SlotTemplates.input(64), b -> b.filter((slot, resource) -> isValidUpgrade(resource.toStack(), MachineUpgradeDef.UpgradeType.STACK)))
                .build();
    }

    /**
     * Worst-case energy for one tick in which every batch drains a source block: 1500 * batches *
     * penalty. With 4 batches and a penalty of 1.5 that is 9000. The result is never below the
     * base maximum use and is capped at Integer.MAX_VALUE before the cast.
     */
    public int getBurstEnergyUse() {
        int baseBandwidth = super.getMaxEnergyUse();
        double burstRequire = (double) ENERGY_PER_BUCKET * getLogicalMaxBatches() * getEnergyPenalty();
        return (int) Math.max(baseBandwidth, Math.min(burstRequire, Integer.MAX_VALUE));
    }

    /**
     * Each call wraps the internal storage in a new ExternalFluidHandler.
     */
    public ExternalFluidHandler getFluidHandler() { return new ExternalFluidHandler(this.fluidHandler); }
    public FluidStack getFluidTank() { return this.fluidHandler.getStack(TANK); }

    @Nullable
    public FluidStorageLayout getTankLayout() {
        int cap = calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000);
        return FluidStorageLayout.builder()
                .add(TANK, SlotTemplates.output(cap), b -> b.filter((slot, f) -> currentFluidType.isSame(f.getFluid())))
                .build();
    }

    public FluidStorage createFluidHandler() {
        return new FluidStorage(getTankLayout()) {
            @Override
            protected void onContentsChanged(int slot, FluidStack previousContents) {
                super.onContentsChanged(slot, previousContents);
                // FULL_TANK is set once the amount reaches the computed capacity, and cleared
                // below it.
                updateMachineState(MachineState.FULL_TANK, getFluidTank().getAmount() >= getCapacityAsLong(slot, FluidResource.EMPTY));
            }

            public long getCapacityAsLong(int tank, FluidResource resource) {
                // Capacity is recomputed on every query, not fixed when the tank is built.
                return calculateFluidCapacity(BASE_FLUID_CAPACITY, 1000);
            }
        };
    }

    @Override
    public void clientTick() {
        super.clientTick();
        if (level != null && isRangeVisible) {
            // The highlight is centred range + 1 blocks below the drain, the middle of the scanned
            // cube. For range 10 the cube covers Y offsets -1 to -21, whose centre is -11.
            SpawnerRangeHighlightRenderer.addTracker(worldPosition.below(range + 1), range, range);
        }
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (level == null) return;

        int minWorldY = level.getMinY();

        // Brings the cursor back inside the cube, for example after a load has lowered the range
        // or when the cube would reach below the world's lowest Y.
        if (this.curX < -this.range || this.curX > this.range) this.curX = -this.range;
        if (this.curZ < -this.range || this.curZ > this.range) this.curZ = -this.range;
        if (this.curY > -1 || this.curY < -(this.range * 2 + 1) || worldPosition.getY() + this.curY < minWorldY) {
            this.curY = -1;
        }

        // After a while without fluid, only scan once per second
        boolean shouldScan = true;
        // After more than 10 empty scans, the drain only scans on game ticks that are multiples of
        // 20.
        if (this.noFluidTicks > 10) {
            shouldScan = (level.getGameTime() % 20 == 0);
        }

        if (canAct() && hasEnergy() && shouldScan) {
            drainFluids(this.getLogicalMaxBatches(), minWorldY);
        }
    }

    private void drainFluids(int batchSize, int minWorldY) {
        int processedThisTick = 0;
        int searchCount = 0;
        // Caps the positions checked per tick. With range 10 a layer has 21 * 21 = 441 positions,
        // so one call can cover about 4.6 layers.
        int maxSearches = 2048;
        boolean foundAnyThisTick = false;

        // Taking the type from the tank lets the drain switch to a new fluid once the tank is
        // empty; while the tank holds fluid, other fluids are passed over.
        FluidStack tank = getFluidTank();
        if (tank.isEmpty()) {
            currentFluidType = Fluids.EMPTY;
        } else {
            currentFluidType = tank.getFluid();
        }

        while (processedThisTick < batchSize && searchCount < maxSearches) {
            BlockPos currentPos = worldPosition.offset(this.curX, this.curY, this.curZ);
            FluidState state = level.getFluidState(currentPos);

            if (!state.isEmpty()) {
                // A fluid that does not match is skipped, but the cursor still advances past it.
                if (currentFluidType == Fluids.EMPTY || currentFluidType.isSame(state.getType())) {
                    currentFluidType = state.getType();
                    foundAnyThisTick = true;

                    // Flowing fluid is removed at no energy cost and nothing is stored, but it
                    // still counts toward the batch.
                    if (!state.isSource()) {
                        if (replaceWithCobble) {
                            level.setBlock(currentPos, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
                        } else {
                            level.setBlock(currentPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }
                        processedThisTick++;
                    } else {
                        FluidStack pullStack = new FluidStack(currentFluidType, 1000);
                        // The fill is simulated first so that no energy is spent when the tank
                        // cannot take a full 1000 mB. The break comes before advanceSearch, so the
                        // same block is tried again next tick.
                        if (fillTank(pullStack, true) == 1000) {

                            // The cost is truncated to an int: a penalty of 1.25 gives 1875.
                            int energyReq = (int) (ENERGY_PER_BUCKET * getEnergyPenalty());

                            // Without enough stored energy the loop stops and the cursor stays on
                            // this source, so it is tried again later.
                            if (getEnergyStorage().getAmountAsInt() >= energyReq) {
                                getEnergyStorage().subtract(energyReq);

                                fillTank(pullStack, false);

                                // A waterlogged block, such as a slab or a chest, gives up only
                                // its water and stays.
                                BlockState blockState = level.getBlockState(currentPos);
                                if (blockState.hasProperty(BlockStateProperties.WATERLOGGED)) {
                                    level.setBlock(currentPos, blockState.setValue(BlockStateProperties.WATERLOGGED, false), Block.UPDATE_ALL);
                                } else if (replaceWithCobble) {
                                    level.setBlock(currentPos, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
                                } else {
                                    level.setBlock(currentPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                                }
                                processedThisTick++;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            advanceSearch(minWorldY);
            searchCount++;
        }

        // Any matching fluid found clears NO_SOURCE straight away, but the flag is only set after
        // 11 consecutive empty calls.
        if (foundAnyThisTick) {
            noFluidTicks = 0;
            updateMachineState(MachineState.NO_SOURCE, false);
        } else {
            noFluidTicks++;
            if (noFluidTicks > 10) {
                updateMachineState(MachineState.NO_SOURCE, true);
            }
        }
    }

    /** Fills the tank, or with simulate only says how much would go in. */
    private int fillTank(FluidStack stack, boolean simulate) {
        // The root transaction is committed only when simulate is false; closing it without a
        // commit rolls the insert back, so a simulated call reports the amount without changing
        // the tank.
        try (Transaction transaction = Transaction.openRoot()) {
            int filled = this.fluidHandler.insert(0, FluidResource.of(stack), stack.getAmount(), transaction);
            if (!simulate) {
                transaction.commit();
            }
            return filled;
        }
    }

    /**
     * X moves fastest, then Z, then Y steps down one layer. Past the bottom of the cube, or below
     * the world's minimum Y, the cursor wraps back to the layer just under the drain.
     */
    private void advanceSearch(int minWorldY) {
        this.curX++;
        if (this.curX > this.range) {
            this.curX = -this.range;
            this.curZ++;
            if (this.curZ > this.range) {
                this.curZ = -this.range;
                this.curY--;
                if (this.curY < -(this.range * 2 + 1) || worldPosition.getY() + this.curY < minWorldY) {
                    this.curY = -1;
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        // Reports inactive once the drain has been throttled for lack of fluid, even when it has
        // power.
        return canAct() && hasEnergy() && noFluidTicks <= 10;
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ModReinforcedDrainMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditionalSynced(ValueOutput tag) {
        super.saveAdditionalSynced(tag);

        tag.putBoolean("ReplaceCobble", this.replaceWithCobble);
        tag.putBoolean("IsRangeVisible", this.isRangeVisible);
        tag.putInt("DrainRange", this.range);

        tag.putChild("fluids", this.fluidHandler);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);

        this.replaceWithCobble = tag.getBooleanOr("ReplaceCobble", this.replaceWithCobble);
        this.isRangeVisible = tag.getBooleanOr("IsRangeVisible", this.isRangeVisible);
        // The range is only restored, and the cursor reset, when the key is present; otherwise the
        // current range is kept.
        if (tag.read("DrainRange", Codec.INT).isPresent()) {
            this.range = Math.max(1, Math.min(32, tag.getIntOr("DrainRange", this.range)));
            this.curX = -this.range;
            this.curY = -1;
            this.curZ = -this.range;
        }

        // Tank contents are read from the same "fluids" child that saveAdditionalSynced writes.
        tag.child("fluids").ifPresent(this.fluidHandler::deserialize);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter comp) {
        super.applyImplicitComponents(comp);

        CustomData customData = comp.get(DataComponents.CUSTOM_DATA);
        // Each setting is only overwritten when its key is present, and the range is clamped as in
        // setRange. The cursor is not reset here; serverTick brings it back inside the cube.
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("ReplaceCobble")) this.replaceWithCobble = tag.getBooleanOr("ReplaceCobble", false);
            if (tag.contains("IsRangeVisible")) this.isRangeVisible = tag.getBooleanOr("IsRangeVisible", false);
            if (tag.contains("DrainRange")) this.range = Math.max(1, Math.min(32, tag.getIntOr("DrainRange", 10)));
        }

        FluidStack storedFluid = comp.get(EIODataComponents.ITEM_FLUID_CONTENT);
        if (storedFluid != null) {
            // A copy goes into the tank, so the tank does not share the stack object held by the
            // component.
            this.fluidHandler.setStack(TANK, storedFluid.copy());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder comp) {
        super.collectImplicitComponents(comp);

        // Existing custom data, such as keys written by super, is read from a built snapshot and
        // kept, and the drain's own keys are added on top.
        CustomData currentData = comp.build().get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = currentData != null ? currentData.copyTag() : new CompoundTag();

        tag.putBoolean("ReplaceCobble", this.replaceWithCobble);
        tag.putBoolean("IsRangeVisible", this.isRangeVisible);
        tag.putInt("DrainRange", this.range);

        comp.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        FluidStack tank = getFluidTank();
        // An empty tank adds no fluid component, so applyImplicitComponents leaves the tank
        // unchanged when the block is placed again.
        if (!tank.isEmpty()) {
            comp.set(EIODataComponents.ITEM_FLUID_CONTENT, tank.copy());
        }
    }
}
