/*
 * Makes adjacent capacitor banks of any tier act as one energy store by joining them in a shared
 * graph. On each server tick a bank re-elects, when its graph is dirty, the member with the lowest
 * BlockPos as master. The master pools the energy and capacity of every member, and all other
 * banks route their storage calls to it through getMaster. Each bank also keeps a localEnergy
 * share used for saving and item data. When the graph changes, the master splits its pool back
 * into those shares and marks every member dirty, so the next tick gathers them again. Data slots
 * sync I/O figures, member positions, face display modes and network totals to the client.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.network.NetworkDataSlot;
import com.enderio.enderio.api.capacitor.FixedScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.content.machines.capacitor_bank.DisplayMode;
import com.enderio.enderio.foundation.block.entity.MultiConfigurable;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.legacy.sync.LargeEnergyData;
import com.enderio.enderio.foundation.io.energy.ILargeMachineEnergyStorage;
import com.enderio.enderio.foundation.io.energy.MachineEnergyStorage;
import com.enderio.enderio.foundation.tag.EIOTags;
import com.cysaza.enderio_evolution.common.menu.EvolutionCapacitorBankMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;

import dev.gigaherz.graph3.Graph;
import dev.gigaherz.graph3.GraphObject;
import dev.gigaherz.graph3.Mergeable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * One block entity per bank block; the bank whose cachedMaster is itself holds the live energy for
 * the whole graph.
 */
public class EvolutionCapacitorBankBlockEntity extends LegacyPoweredMachineBlockEntity implements MultiConfigurable {
    /**
     * The tier's large storage capacity is both this bank's part of networkTotalCapacity and the
     * weight of its share when the pool is split.
     */
    public final CapacitorBankDef tier;

    // Graph
    private final EvolutionEnergyNode graphNode;

    // Per - Node Energy: Each block retains its own local storage (used for persistence/loading)
    private long localEnergy = 0L;

    // Shared Network Energy: The master block caches the total energy for the whole network
    private long networkTotalEnergy = 0L;
    /**
     * Only meaningful on the master, which rebuilds it as the sum of every member's tier capacity
     * when it re-elects.
     */
    private long networkTotalCapacity = 0L;

    // Client-side network energy cache (synced from master)
    public long clientNetworkEnergy = 0;
    /**
     * Written only by the data slot setters on the client; getEnergyFillRatio reads them there
     * instead of the server-side totals.
     */
    public long clientNetworkCapacity = 0;

    // Runtime cache of the master and graph state
    private EvolutionCapacitorBankBlockEntity cachedMaster = null;
    /**
     * Starts true so the first serverTick after loading elects a master and gathers the saved
     * local energy.
     */
    private boolean isGraphDirty = true;

    /**
     * Each holds the total moved over one 10-tick window, which is why the public getters divide
     * by 10.
     */
    private long addedEnergy = 0;
    private long removedEnergy = 0;
    // What went in and out of the graph since the master last took its I/O statistics
    private long addedSinceUpdate = 0;
    private long removedSinceUpdate = 0;

    /**
     * Filled only through the position data slot, so on the client it holds the positions of every
     * bank in this graph.
     */
    private final List<BlockPos> clientConfigurables = new ArrayList<>();

    // capacitor item block display info
    private final Map<Direction, DisplayMode> displayModes;
    public static final NetworkDataSlot.CodecType<Map<Direction, DisplayMode>> DISPLAY_MODE_MAP_DATA_SLOT_TYPE = NetworkDataSlot.CodecType
            .createMap(
                    Direction.CODEC,
                    DisplayMode.CODEC,
                    Direction.STREAM_CODEC.cast(),
                    DisplayMode.STREAM_CODEC.cast()
            );
    public static final NetworkDataSlot.CodecType<List<BlockPos>> POSITION_LIST_DATA_SLOT_TYPE = NetworkDataSlot.CodecType
            .createList(
                    BlockPos.CODEC,
                    BlockPos.STREAM_CODEC.cast()
            );


    //region Constructor
    public EvolutionCapacitorBankBlockEntity(BlockPos worldPosition, BlockState blockState, CapacitorBankDef tier) {
        // The storage built by createEnergyStorage ignores these capacity suppliers, so they do
        // not bound the energy this bank holds.
        super(
                EnergyIOMode.Both,
                new FixedScalable(tier::getStorageCapacity),
                new FixedScalable(tier::getStorageCapacity), // Notice: useless
                ModMachines.CAPACITOR_BANK_B_E.get(tier).get(),
                worldPosition,
                blockState
        );
        this.tier = tier;
        // Only the four horizontal faces get a display mode, matching onShiftRightClick, which
        // refuses vertical faces.
        this.displayModes = Util.make(() -> {
            Map<Direction, DisplayMode> map = new EnumMap<>(Direction.class);
            for (Direction direction : new Direction[]{
                    Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
            }) {
                map.put(direction, DisplayMode.NONE);
            }
            return map;
        });
        // The node is an inner-class instance bound to this bank, which lets any graph member be
        // mapped back to its bank through getBank.
        this.graphNode = new EvolutionEnergyNode();

        // Sync data slots
        addDataSlot(NetworkDataSlot.LONG.create(
                () -> addedEnergy,
                data -> addedEnergy = data
        ));

        addDataSlot(NetworkDataSlot.LONG.create(
                () -> removedEnergy,
                data -> removedEnergy = data
        ));

        addDataSlot(POSITION_LIST_DATA_SLOT_TYPE.create(this::getPositions, this::setPositions));

        // The client setter merges entries into the existing map with putAll rather than replacing
        // it, so keys missing from the sync keep their old mode.
        addDataSlot(DISPLAY_MODE_MAP_DATA_SLOT_TYPE.create(() -> displayModes, displayModes::putAll));

        // The server side always reads the master's totals, so every bank in a graph sends the
        // same network figures to its menu.
        addDataSlot(NetworkDataSlot.LONG.create(
                () -> getMaster().networkTotalEnergy,
                data -> clientNetworkEnergy = data
        ));

        addDataSlot(NetworkDataSlot.LONG.create(
                () -> getMaster().networkTotalCapacity,
                data -> clientNetworkCapacity = data
        ));
    }
    //endregion

    //region Energy Storage
    @Override
    protected MachineEnergyStorage createEnergyStorage(EnergyIOMode energyIOMode, Supplier<Integer> capacity, Supplier<Integer> maxIO) {
        // Both suppliers are ignored; the returned storage keeps no energy itself and reads and
        // writes the master's network fields.
        return new EvolutionBankEnergyStorage();
    }

    public NetworkDataSlot<?> createEnergyDataSlot() {
        // The cast relies on the exposed storage implementing ILargeMachineEnergyStorage, as
        // EvolutionBankEnergyStorage does; the client keeps an immutable copy of the synced
        // values.
        return LargeEnergyData.DATA_SLOT_TYPE.create(
                () -> LargeEnergyData.from((ILargeMachineEnergyStorage) getExposedEnergyStorage()),
                energyData -> clientEnergyStorage = energyData.toImmutableStorage()
        );
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new EvolutionCapacitorBankMenu(containerId, this, playerInventory);
    }
    //endregion

    @Override
    public void serverTick() {
        super.serverTick();
        Graph<Mergeable.Dummy> graph = this.graphNode.getGraph();

        // The graph is null until onLoad integrates the node, so nothing runs for a bank that has
        // not loaded yet.
        if (graph == null) {
            return;
        }

        // Only recalculate when the graph changes or no master is cached
        if (this.isGraphDirty || this.cachedMaster == null) {
            // Every member walks the same graph with the same ordering, so each one elects the
            // same master independently.
            this.cachedMaster = electMaster(graph);
            this.isGraphDirty = false;

            // When the master re-elects it drains each member's localEnergy into the pool and
            // zeroes it, so no joule is counted twice. For example, caps 1000 and 3000 with locals
            // 400 and 900 give capacity 4000 and add 1300 to the pool.
            if (this.isMaster()) {
                this.networkTotalCapacity = 0;
                long gatheredEnergy = 0;

                for (GraphObject<Mergeable.Dummy> obj : graph.getObjects()) {
                    EvolutionCapacitorBankBlockEntity node = getBankFromNode(obj);
                    if (node != null) {
                        this.networkTotalCapacity += node.tier.getLargeStorageCapacity();

                        if (node.localEnergy > 0) {
                            gatheredEnergy += node.localEnergy;
                            node.localEnergy = 0;
                            node.setChanged();
                        }
                    }
                }
                // Merge all energy and update the network
                this.networkTotalEnergy += gatheredEnergy;
                // The addition keeps whatever the master already held, then the min drops anything
                // above capacity: gathered locals of 5000 into capacity 4000 leave 4000.
                this.networkTotalEnergy = Math.min(this.networkTotalEnergy, this.networkTotalCapacity);
            }
        }

        // I/O statistics: every 10 ticks the master takes what went in and out since, the other
        // nodes show the master's figures
        if (this.isMaster() && level.getGameTime() % 10 == 0) {
            this.addedEnergy = this.addedSinceUpdate;
            this.removedEnergy = this.removedSinceUpdate;
            this.addedSinceUpdate = 0;
            this.removedSinceUpdate = 0;
        } else if (!this.isMaster()) {
            this.addedEnergy = getMaster().addedEnergy;
            this.removedEnergy = getMaster().removedEnergy;
        }
    }


    /**
     * Picks the member whose position is lowest by BlockPos.compareTo. If no member resolves to a
     * bank, this bank becomes its own master.
     */
    private EvolutionCapacitorBankBlockEntity electMaster(Graph<Mergeable.Dummy> graph) {
        EvolutionCapacitorBankBlockEntity master = null;
        for (GraphObject<Mergeable.Dummy> obj : graph.getObjects()) {
            EvolutionCapacitorBankBlockEntity node = getBankFromNode(obj);

            // negative value - this node BlockPos is in front, or it should be updated
            if (node != null && (master == null || node.getBlockPos().compareTo(master.getBlockPos()) < 0)) {
                master = node;
            }
        }
        return (master != null) ? master : this;
    }

    public boolean isMaster() {
        // False until the first election, because cachedMaster is still null at that point.
        return this.cachedMaster == this;
    }

    public EvolutionCapacitorBankBlockEntity getMaster() {
        // Between markNetworkDirty and the next tick, every bank counts as its own master and uses
        // its own network fields.
        return (cachedMaster != null) ? cachedMaster : this;
    }

    @Nullable
    private EvolutionCapacitorBankBlockEntity getBankFromNode(GraphObject<Mergeable.Dummy> obj) {
        if (obj instanceof EvolutionEnergyNode node) {
            return node.getBank();
        }
        return null;
    }

    /**
     * Needs a clean graph with a known positive capacity, since the shares come from that
     * capacity. Each non-master member gets floor(total × its cap / total cap), and the master
     * takes the remainder so the shares sum exactly to the pool. For example, a total of 1001 with
     * the master at cap 1000 and a member at cap 3000 gives the member 750 and the master 251.
     */
    public void backupEnergyToLocals() {
        if (!this.isMaster() || this.isGraphDirty) return;

        Graph<Mergeable.Dummy> graph = this.graphNode.getGraph();
        if (graph == null || networkTotalCapacity <= 0) return;

        long distributed = 0;
        for (GraphObject<Mergeable.Dummy> obj : graph.getObjects()) {
            EvolutionCapacitorBankBlockEntity node = getBankFromNode(obj);
            if (node != null && node != this) {
                double ratio = (double) node.tier.getLargeStorageCapacity() / networkTotalCapacity;
                long share = (long) (networkTotalEnergy * ratio);
                node.localEnergy = share;
                distributed += share;
                node.setChanged();
            }
        }
        // Remainder goes to master
        this.localEnergy = networkTotalEnergy - distributed;
        this.setChanged();
    }

    // WARNING, only called when network change
    public void flushEnergyToLocals() {
        if (!this.isMaster() || this.isGraphDirty) return;

        // 1. separate the energy to each node
        backupEnergyToLocals();

        // 2. reset master sharing mode to default
        this.networkTotalEnergy = 0;
        this.networkTotalCapacity = 0;

        // 3. set isGraphDirty dirty for each node
        markNetworkDirty();
    }

    // Mark every node in the graph as dirty
    public void markNetworkDirty() {
        Graph<Mergeable.Dummy> graph = this.graphNode.getGraph();
        if (graph != null) {
            for (GraphObject<Mergeable.Dummy> obj : graph.getObjects()) {
                EvolutionCapacitorBankBlockEntity bank = getBankFromNode(obj);
                if (bank != null) {
                    bank.isGraphDirty = true;
                    bank.cachedMaster = null;
                }
            }
        } else {
            this.isGraphDirty = true;
            this.cachedMaster = null;
        }
    }

    //region Graph
    // Called when the block is first loaded into the world (including world loading)
    @Override
    public void onLoad() {
        super.onLoad();

        // Gives the node a graph of its own before any connection is made to a neighbour.
        if (this.graphNode.getGraph() == null) {
            Graph.integrate(this.graphNode, List.of());
        }

        boolean merged = false;
        // For each neighbouring bank, both current masters spill their pools into locals before
        // the graphs are connected. The master elected for the joined graph then gathers every
        // share exactly once.
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof EvolutionCapacitorBankBlockEntity neighbor) {

                EvolutionCapacitorBankBlockEntity neighborMaster = neighbor.getMaster();
                if (neighborMaster != null && !neighborMaster.isGraphDirty)
                    neighborMaster.flushEnergyToLocals();

                EvolutionCapacitorBankBlockEntity myMaster = this.getMaster();
                if (myMaster != null && !myMaster.isGraphDirty)
                    myMaster.flushEnergyToLocals();

                Graph.connect(this.graphNode, neighbor.graphNode);
                merged = true;
            }
        }

        // Runs after the connections so it reaches every member of the joined graph, not just this
        // bank's old one.
        if (merged) markNetworkDirty();
    }

    @Override
    public void setRemoved() {
        // The master splits its pool into locals first. This bank keeps its own share in
        // localEnergy, while the remaining members gather theirs after re-election.
        if (this.graphNode.getGraph() != null) {
            EvolutionCapacitorBankBlockEntity master = this.getMaster();
            if (master != null && !master.isGraphDirty) {
                master.flushEnergyToLocals();
            }

            markNetworkDirty();

            // The node leaves the graph only after the dirty flags are set, so the walk in
            // markNetworkDirty still includes the remaining members.
            this.graphNode.getGraph().remove(this.graphNode);
        }
        super.setRemoved();
    }
    //endregion

    //region NBT

    @Override
    public void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);

        // Display mode
        tag.store("displaymodes", CompoundTag.CODEC, saveDisplayModes());

        // Calculate the energy to save into this specific NBT
        long energyToSave = this.localEnergy;
        // With a clean graph this saves the bank's share of the live pool using the same
        // floor-and-remainder split as backupEnergyToLocals, without changing localEnergy.
        // Otherwise it saves localEnergy as it stands.
        if (!this.isGraphDirty && this.graphNode.getGraph() != null) {
            EvolutionCapacitorBankBlockEntity master = this.getMaster();
            if (master != null && master.networkTotalCapacity > 0) {
                double ratio = (double) tier.getLargeStorageCapacity() / master.networkTotalCapacity;
                energyToSave = (long) (master.networkTotalEnergy * ratio);

                // The master saves the pool minus every other member's floored share, so the
                // values saved across the graph add up to networkTotalEnergy with nothing lost to
                // rounding.
                if (master == this) {
                    // The master guarantees lossless saving for itself; the remaining energy is given to others
                    long distributed = 0;
                    for (GraphObject<Mergeable.Dummy> obj : this.graphNode.getGraph().getObjects()) {
                        EvolutionCapacitorBankBlockEntity node = getBankFromNode(obj);
                        if (node != null && node != this) {
                            distributed += (long) (master.networkTotalEnergy * ((double) node.tier.getLargeStorageCapacity() / master.networkTotalCapacity));
                        }
                    }
                    energyToSave = master.networkTotalEnergy - distributed;
                }
            }
        }

        // Write to this capacitor bank's own NBT
        tag.putLong("EvolutionBankEnergy", energyToSave);
    }

    @Override
    public void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);

        // Display mode
        tag.read("displaymodes", CompoundTag.CODEC).ifPresent(this::loadDisplayModes);

        // Read this capacitor's own energy
        if (tag.getLong("EvolutionBankEnergy").isPresent()) {
            this.localEnergy = tag.getLongOr("EvolutionBankEnergy", 0L);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter componentInput) {
        super.applyImplicitComponents(componentInput);
        // Restores the energy an item carried in its custom data, so a bank placed from an item
        // rejoins a graph with that energy as its local share.
        CustomData customData = componentInput.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag customTag = customData.copyTag();
            if (customTag.contains("EvolutionBankEnergy")) {
                this.localEnergy = customTag.getLongOr("EvolutionBankEnergy", 0L);
            }
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Building the current map picks up custom data already collected by super, and the energy
        // key is merged into a copy so other entries survive.
        CustomData currentCustomData = components.build().get(DataComponents.CUSTOM_DATA);
        CompoundTag mergedTag = (currentCustomData != null) ? currentCustomData.copyTag() : new CompoundTag();

        long energyToSave = this.localEnergy;
        // Same share computation as saveAdditional, so an item taken from a live graph carries
        // this bank's exact portion.
        if (!this.isGraphDirty && this.graphNode.getGraph() != null) {
            EvolutionCapacitorBankBlockEntity master = this.getMaster();
            if (master != null && master.networkTotalCapacity > 0) {
                double ratio = (double) tier.getLargeStorageCapacity() / master.networkTotalCapacity;
                energyToSave = (long) (master.networkTotalEnergy * ratio);

                if (master == this) {
                    long distributed = 0;
                    for (GraphObject<Mergeable.Dummy> obj : this.graphNode.getGraph().getObjects()) {
                        EvolutionCapacitorBankBlockEntity node = getBankFromNode(obj);
                        if (node != null && node != this) {
                            distributed += (long) (master.networkTotalEnergy * ((double) node.tier.getLargeStorageCapacity() / master.networkTotalCapacity));
                        }
                    }
                    energyToSave = master.networkTotalEnergy - distributed;
                }
            }
        }

        mergedTag.putLong("EvolutionBankEnergy", energyToSave);
        components.set(DataComponents.CUSTOM_DATA, CustomData.of(mergedTag));
    }
    //endregion

    //region Data Slot Value Getter
    public float getEnergyFillRatio() {
        // Both sides return 0 when capacity is 0; otherwise, for example, 1500 of 6000 gives 0.25.
        if (level != null && level.isClientSide()) {
            if (clientNetworkCapacity == 0) return 0f;
            return (float) ((double) clientNetworkEnergy / clientNetworkCapacity);
        }
        EvolutionCapacitorBankBlockEntity master = this.getMaster();
        if (master.networkTotalCapacity == 0) return 0f;
        return (float) ((double) master.networkTotalEnergy / master.networkTotalCapacity);
    }

    /**
     * Graph membership handle; the graph library stores the owning graph through setGraph, and
     * getBank leads back to the enclosing bank.
     */
    public class EvolutionEnergyNode implements GraphObject<Mergeable.Dummy> {
        private Graph<Mergeable.Dummy> graph;

        @Override
        public Graph<Mergeable.Dummy> getGraph() {
            return graph;
        }

        @Override
        public void setGraph(Graph<Mergeable.Dummy> graph) {
            this.graph = graph;
        }

        public EvolutionCapacitorBankBlockEntity getBank() {
            return EvolutionCapacitorBankBlockEntity.this;
        }
    }

    /**
     * The Integer.MAX_VALUE suppliers keep the base class from limiting transfers; the real bounds
     * come from the master's long totals.
     */
    public class EvolutionBankEnergyStorage extends MachineEnergyStorage implements ILargeMachineEnergyStorage {
        public EvolutionBankEnergyStorage() {
            super(EvolutionCapacitorBankBlockEntity.this, EnergyIOMode.Both, () -> Integer.MAX_VALUE, () -> Integer.MAX_VALUE);
        }

        @Override
        public long getLargeEnergyStored() {
            return EvolutionCapacitorBankBlockEntity.this.getMaster().networkTotalEnergy;
        }

        @Override
        public long getLargeMaxEnergyStored() {
            return EvolutionCapacitorBankBlockEntity.this.getMaster().networkTotalCapacity;
        }

        // long-based transfer to support capacities beyond the int range
        public long receiveTrueEnergy(long maxReceive, boolean simulate) {
            EvolutionCapacitorBankBlockEntity master = EvolutionCapacitorBankBlockEntity.this.getMaster();
            // Accepts only the free space left in the pool: capacity 4000 with 3900 stored and a
            // request of 500 receives 100.
            long space = master.networkTotalCapacity - master.networkTotalEnergy;
            long received = Math.min(space, maxReceive);
            if (!simulate && received > 0) {
                master.networkTotalEnergy += received;
                master.setChanged();
            }
            return received;
        }

        public long extractTrueEnergy(long maxExtract, boolean simulate) {
            EvolutionCapacitorBankBlockEntity master = EvolutionCapacitorBankBlockEntity.this.getMaster();
            // Never takes more than the pool holds, so networkTotalEnergy does not go below zero
            // for non-negative requests.
            long extracted = Math.min(master.networkTotalEnergy, maxExtract);
            if (!simulate && extracted > 0) {
                master.networkTotalEnergy -= extracted;
                master.setChanged();
            }
            return extracted;
        }

        @Override
        public long getAmountAsLong() {
            return getLargeEnergyStored();
        }

        @Override
        public long getCapacityAsLong() {
            return getLargeMaxEnergyStored();
        }

        // A rollback puts the master's total back; a committed transfer counts in the I/O statistics
        @Override
        public int insert(int maxReceive, TransactionContext transaction) {
            EvolutionCapacitorBankBlockEntity master = EvolutionCapacitorBankBlockEntity.this.getMaster();
            long before = master.networkTotalEnergy;
            int received = (int) receiveTrueEnergy(maxReceive, false);
            transaction.addRollback(() -> master.networkTotalEnergy = before);
            transaction.addOuterCommit(() -> master.addedSinceUpdate += received);
            return received;
        }

        @Override
        public int extract(int maxExtract, TransactionContext transaction) {
            EvolutionCapacitorBankBlockEntity master = EvolutionCapacitorBankBlockEntity.this.getMaster();
            long before = master.networkTotalEnergy;
            int extracted = (int) extractTrueEnergy(maxExtract, false);
            transaction.addRollback(() -> master.networkTotalEnergy = before);
            transaction.addOuterCommit(() -> master.removedSinceUpdate += extracted);
            return extracted;
        }

        // Scale down to the int range to avoid overflow
        public int getEnergyStored() {
            long trueMax = getLargeMaxEnergyStored();
            long trueEnergy = getLargeEnergyStored();

            if (trueMax > Integer.MAX_VALUE) {
                return (int) (((double) trueEnergy / trueMax) * Integer.MAX_VALUE);
            }
            return (int) trueEnergy;
        }

        public int getMaxEnergyStored() {
            long trueMax = getLargeMaxEnergyStored();
            // Clamped to Integer.MAX_VALUE so callers limited to int see a full-range maximum
            // rather than an overflowed value.
            return (trueMax > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) trueMax;
        }

        // Interface compatibility
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Requests that fit in an int pass to the long-based transfer, which applies the
            // master's limits.
            return (int) receiveTrueEnergy(maxReceive, simulate);
        }

        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) extractTrueEnergy(maxExtract, simulate);
        }

        public boolean canExtract() {
            return true;
        }

        public boolean canReceive() {
            return true;
        }

        @Override
        public void setEnergyStored(int energy) {
            // does nothing, energy is held by the network master
        }

        @Override
        public int addEnergy(int energy) {
            // The add and take helpers below all route through receiveEnergy and extractEnergy, so
            // they share the master's pool and limits.
            return this.receiveEnergy(energy, false);
        }

        @Override
        public int addEnergy(int energy, boolean simulate) {
            return this.receiveEnergy(energy, simulate);
        }

        @Override
        public int takeEnergy(int energy) {
            return this.extractEnergy(energy, false);
        }

        @Override
        public int consumeEnergy(int energy, boolean simulate) {
            return this.extractEnergy(energy, simulate);
        }

        @Override
        public int getMaxEnergyUse() {
            // Reports the clamped capacity, so a single use may draw up to the whole int-visible
            // store.
            return this.getMaxEnergyStored();
        }
    }
    //endregion

    //region Other Methods

    @Override
    protected boolean isActive() {
        // A bank counts as active all the time, regardless of its energy or I/O state.
        return true;
    }

    // Don't push energy to other Capacitor Bank that has same graph
    @Override
    protected boolean shouldPushEnergyTo(Direction direction) {
        // Skips neighbours in the same graph so energy is not pushed around inside one pool. Banks
        // in other graphs and any other neighbour still receive energy, and so does every face
        // while this bank has no graph.
        if (this.graphNode.getGraph() == null) return true;
        if (level.getBlockEntity(worldPosition.relative(direction)) instanceof EvolutionCapacitorBankBlockEntity capacitorBank) {
            return capacitorBank.graphNode.getGraph() != this.graphNode.getGraph();
        }
        return true;
    }

    public List<BlockPos> getConfigurables() {
        return clientConfigurables;
    }

    private void setPositions(List<BlockPos> list) {
        clientConfigurables.clear();
        clientConfigurables.addAll(list);
    }

    /**
     * Server side of the position data slot; it lists every member bank of the graph, including
     * this one.
     */
    private List<BlockPos> getPositions() {
        Graph<Mergeable.Dummy> graph = this.graphNode.getGraph();
        if (graph == null) return List.of();

        List<BlockPos> positions = new ArrayList<>();
        for (GraphObject<Mergeable.Dummy> obj : graph.getObjects()) {
            EvolutionCapacitorBankBlockEntity node = getBankFromNode(obj);
            if (node != null) positions.add(node.getBlockPos());
        }
        return positions;
    }

    public boolean onShiftRightClick(Direction direction, Player player) {
        // Refuses top and bottom faces, block items in either hand so normal placement goes ahead,
        // and a wrench in the main hand. A false return leaves the click to other handling.
        if (direction.getAxis().getPlane() == Direction.Plane.VERTICAL) {
            return false;
        }
        if (player.getMainHandItem().getItem() instanceof BlockItem || player.getOffhandItem().getItem() instanceof BlockItem) {
            return false;
        }

        if (player.getMainHandItem().is(EIOTags.Items.WRENCH)) {
            return false;
        }

        // 在面添加内容
        displayModes.put(direction, DisplayMode.values()[(displayModes.get(direction).ordinal() + 1) % DisplayMode.values().length]);
        setChanged();
        return true;
    }

    public long getAddedEnergy() {
        // Turns the 10-tick window total into a per-tick average, rounded down by integer
        // division.
        return addedEnergy / 10;
    }

    public long getRemovedEnergy() {
        return removedEnergy / 10;
    }

    public DisplayMode getDisplayMode(Direction direction) {
        // Returns NONE when there is no level or when the neighbouring block hides this face by
        // Block.shouldRenderFace, so hidden faces show nothing.
        if (this.getLevel() != null && Block.shouldRenderFace(this.getBlockState(), this.getLevel().getBlockState(this.worldPosition.relative(direction)), direction)) {
            return displayModes.get(direction);
        } else {
            return DisplayMode.NONE;
        }
    }

    public void setDisplayMode(Direction direction, DisplayMode mode) {
        this.displayModes.put(direction, mode);
    }

    public CompoundTag saveDisplayModes() {
        CompoundTag nbt = new CompoundTag();
        // Modes are stored as ordinals keyed by face name, so reordering DisplayMode would change
        // which mode a saved face loads.
        for (Map.Entry<Direction, DisplayMode> entry : displayModes.entrySet()) {
            nbt.putInt(entry.getKey().getName(), entry.getValue().ordinal());
        }
        return nbt;
    }

    public void loadDisplayModes(CompoundTag nbt) {
        // The map is rebuilt from the tag alone: unknown face names are skipped, and a missing
        // integer falls back to ordinal 0.
        displayModes.clear();
        for (String key : nbt.keySet()) {
            Direction dir = Direction.byName(key);
            if (dir != null) {
                displayModes.put(dir, DisplayMode.values()[nbt.getIntOr(key, 0)]);
            }
        }
    }
    //endregion
}
