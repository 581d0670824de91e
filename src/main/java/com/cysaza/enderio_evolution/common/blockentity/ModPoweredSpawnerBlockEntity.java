/*
 * Runs a tiered, capacitor-powered spawner that either spawns its bound soul's entity around
 * itself or fills soul vials with that soul. The player picks a spawn count, entity cap and range,
 * and tier and batch upgrades set the maximum for each. Each server tick mirrors progress, the
 * custom settings and their maxima into the sync array, then ticks a MachineTaskHost. That host
 * gets new tasks from createNewTask after the mode, the inventory or the bound soul changes. A
 * task draws energy each tick until its cost is paid, then calls its completion step on every
 * later tick until that step marks it complete. onUpgradesCalculated keeps the cached maxima
 * current and pulls the custom values back into range, and the settings travel through save data,
 * synced data and the item's custom data.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.annotations.UseOnly;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.api.soul.binding.SoulBindable;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.machines.powered_spawner.MobSpawnMode;
import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerBlockEntity;
import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerMode;
import com.enderio.enderio.content.tools.vials.SoulVialItem;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.souldata.SpawnerSoul;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.state.MachineStateType;
import com.enderio.enderio.foundation.tag.EIOTags;
import com.enderio.enderio.foundation.task.MachineTask;
import com.enderio.enderio.foundation.task.host.MachineTaskHost;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;
import com.mojang.datafixers.util.Either;
import com.cysaza.enderio_evolution.client.render.SpawnerRangeHighlightRenderer;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSpawnerMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineCategory;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.extensions.IOwnedSpawner;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * Evolution-specific version of PoweredSpawnerBlockEntity with configurable spawn amount,
 * entity limit and range. The spawner-density check clamps its Y bounds to the level's build height.
 */
public class ModPoweredSpawnerBlockEntity extends EvolutionPoweredMachineBlockEntity implements IOwnedSpawner, SoulBindable {
    /**
     * Slot keys for the four inventory slots, added in this order by createInventoryLayout;
     * isMachineInputSlot, isMachineOutputSlot and getBatchUpgradeSlotIndex refer to the same slots
     * as indices 1, 2 and 3.
     */
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> INPUT = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> OUTPUT = new SingleResourceSlotKey<>();
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();

    /**
     * Energy capacity and per-tick use scale with the installed capacitor from the configured base
     * values; the constructor passes both along with the tier multiplier.
     */
    public static final QuadraticScalable CAPACITY = new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.POWERED_SPAWNER_CAPACITY);
    public static final QuadraticScalable USAGE = new QuadraticScalable(CapacitorModifier.ENERGY_USE, MachinesConfig.COMMON.ENERGY.POWERED_SPAWNER_USAGE);

    /**
     * Fixed at construction; its multiplier feeds the range maxima and the super constructor, and
     * its tier level is reported by getMachineTierLevel.
     */
    public final SpawnerDef tier;

    private static final PoweredSpawnerMode DEFAULT_MODE = PoweredSpawnerMode.SPAWN;
    /**
     * Written to the synced tag only when it differs from SPAWN, and read back as SPAWN when the
     * key is absent.
     */
    private PoweredSpawnerMode mode = DEFAULT_MODE;

    /**
     * Player-chosen limits used by the spawn task: mobs per spawn, entity cap in range, horizontal
     * and vertical radius; onUpgradesCalculated keeps each between 1 and its cached maximum.
     */
    public int customSpawnAmount;
    public int customMaxEntities;
    public int customRangeXZ;
    public int customRangeY;

    /**
     * Soul whose entity type is spawned or captured; while it is Soul.EMPTY, getEntityType returns
     * null and createNewTask reports UNKNOWN_MOB.
     */
    private Soul boundSoul = Soul.EMPTY;
    /**
     * Reason currently shown to the player; setReason uses the old value to replace its error
     * state with the new one.
     */
    private PoweredSpawnerBlockEntity.SpawnerBlockedReason reason = PoweredSpawnerBlockEntity.SpawnerBlockedReason.NONE;
    private final MachineTaskHost taskHost;

    /**
     * Set on the server and carried to clients in synced data, where clientTick draws the range
     * outline while it is true.
     */
    private boolean isRangeVisible = false;

    /**
     * True when a block tagged as a mind killer sits directly above; mobs spawned while it is set
     * get no AI. Refreshed in onLoad and updateMindKiller.
     */
    private boolean mindKiller = false;

    // Sync array indices for machine-specific data
    public static final int SYNC_PROGRESS = 3;
    /**
     * Positions in syncArray written by serverTick: custom values at 4 to 7 and their current
     * maxima at 8 to 11, after the progress value at 3.
     */
    public static final int SYNC_CUST_SPAWN = 4;
    public static final int SYNC_CUST_MAX_ENT = 5;
    public static final int SYNC_CUST_R_XZ = 6;
    public static final int SYNC_CUST_R_Y = 7;
    public static final int SYNC_DEF_SPAWN = 8;
    public static final int SYNC_DEF_MAX_ENT = 9;
    public static final int SYNC_DEF_R_XZ = 10;
    public static final int SYNC_DEF_R_Y = 11;

    public ModPoweredSpawnerBlockEntity(BlockPos worldPosition, BlockState blockState, SpawnerDef tier) {
        // The block entity type is looked up from the registry entry for this tier.
        super(ModMachines.SPAWNER_B_E.get(tier).get(), worldPosition, blockState,
                true, CapacitorSupport.REQUIRED, CAPACITOR, EnergyIOMode.Input,
                CAPACITY, USAGE, tier.multiplier, tier.multiplier);

        this.tier = tier;

        // The caches are computed first, so the custom values start at the defaults.
        onUpgradesCalculated();
        this.customSpawnAmount = getDefaultMaxSpawnAmount();
        this.customMaxEntities = getDefaultMaxEntities();
        this.customRangeXZ = getDefaultMaxRangeXZ();
        this.customRangeY = getDefaultMaxRangeY();

        this.taskHost = new MachineTaskHost(this, this::hasEnergy) {
            protected @Nullable MachineTask getNewTask() {
                return createNewTask();
            }

            protected @Nullable MachineTask loadTask(HolderLookup.Provider lookupProvider, CompoundTag nbt) {
                // A saved task is rebuilt as the subclass for the current mode, so the mode must
                // already be read when the task is loaded, as loadAdditional does.
                EvolutionPoweredSpawnerTask task = switch (mode) {
                    case SPAWN -> new EvolutionMobSpawnTask(ModPoweredSpawnerBlockEntity.this);
                    case CAPTURE -> new EvolutionMobCaptureTask(ModPoweredSpawnerBlockEntity.this);
                };
                task.deserializeNBT(lookupProvider, nbt);
                return task;
            }
        };

        // Starts by sending the NONE reason's error state with false, the same way setReason sends
        // a reason it replaces.
        updateMachineState(new MachineState(MachineStateType.ERROR, this.reason.getComponent()), false);
    }

    @Override
    protected int getMachineSpecificSyncArraySize() {
        // Nine entries, one for each SYNC_ index from 3 to 11.
        return 9;
    }

    // --- Capacitor/Batch Overrides ---
    @Override public int getMachineTierLevel() { return tier.getTierLevel(); }
    @Override public MachineCategory getMachineCategory() { return MachineCategory.SPAWNER; }

    public PoweredSpawnerMode getMode() { return mode; }
    /**
     * On the server the host is signalled; the running task reports itself completed once its mode
     * no longer matches, so a task of the new kind can follow.
     */
    public void setMode(PoweredSpawnerMode mode) {
        this.mode = mode;
        if (level != null && !level.isClientSide()) taskHost.newTaskAvailable();
    }

    /**
     * Server-only refresh of mindKiller from the block above; it affects only mobs spawned
     * afterwards.
     */
    public void updateMindKiller() {
        if (level != null && !level.isClientSide()) {
            this.mindKiller = level.getBlockState(worldPosition.above()).is(EIOTags.Blocks.MIND_KILLER);
        }
    }

    /**
     * Slots 1 and 2 count as machine input and output only in capture mode, where empty vials go
     * in and filled vials come out.
     */
    @Override public boolean isMachineInputSlot(int slot) { return slot == 1 && getMode() == PoweredSpawnerMode.CAPTURE; }
    @Override public boolean isMachineOutputSlot(int slot) { return slot == 2 && getMode() == PoweredSpawnerMode.CAPTURE; }
    @Override protected int getBatchUpgradeSlotIndex() { return 3; }
    @Override protected int getStackUpgradeSlotIndex() { return -1; } // Spawners do not support stack upgrades

    // Cached limits, recomputed in onUpgradesCalculated
    private int cachedMaxSpawnAmount = 1;
    private int cachedMaxEntities = 1;
    private int cachedMaxRangeXZ = 1;
    private int cachedMaxRangeY = 1;

    /**
     * Config spawn amount times the logical batch count, multiplied as long so a large product
     * saturates at Integer.MAX_VALUE instead of wrapping; e.g. 4 with 3 batches gives 12.
     */
    private int computeMaxSpawnAmount() {
        long amount = (long) MachinesConfig.COMMON.SPAWN_AMOUNT.get() * getLogicalMaxBatches();
        return (int) Math.min(amount, Integer.MAX_VALUE);
    }

    /**
     * The larger of the config entity cap times batches and four times the max spawn amount, so
     * the cap is always at least four full spawns; a cap of 6 with 3 batches gives 18, a spawn
     * amount of 12 gives 48, and 48 wins.
     */
    private int computeMaxEntities() {
        long calculatedMax = (long) MachinesConfig.COMMON.MAX_SPAWNER_ENTITIES.get() * getLogicalMaxBatches();
        long max = Math.max(calculatedMax, (long) computeMaxSpawnAmount() * 4);
        return (int) Math.min(max, Integer.MAX_VALUE);
    }

    /**
     * Horizontal radius grows by one for every 4 of tier multiplier and one for every 10 extra
     * batches, capped at 24; multiplier 8 with 20 extra batches gives 4 + 2 + 2 = 8.
     */
    private int computeMaxRangeXZ() {
        return Math.min(24, 4 + (tier.multiplier / 4) + (int)(getExtraBatches() * 0.1f));
    }

    /**
     * Vertical radius grows by one for every 8 of multiplier and one for every 20 extra batches,
     * capped at 12; multiplier 8 with 20 extra batches gives 1 + 1 + 1 = 3.
     */
    private int computeMaxRangeY() {
        return Math.min(12, 1 + (tier.multiplier / 8) + (int)(getExtraBatches() * 0.05f));
    }

    private int getDefaultMaxSpawnAmount() { return cachedMaxSpawnAmount; }
    private int getDefaultMaxEntities() { return cachedMaxEntities; }
    private int getDefaultMaxRangeXZ() { return cachedMaxRangeXZ; }
    private int getDefaultMaxRangeY() { return cachedMaxRangeY; }

    /**
     * Also called from the constructor and from applyCustomSettings, so it must tolerate custom
     * values that are still 0.
     */
    @Override
    protected void onUpgradesCalculated() {
        // Update caches
        this.cachedMaxSpawnAmount = computeMaxSpawnAmount();
        this.cachedMaxEntities = computeMaxEntities();
        this.cachedMaxRangeXZ = computeMaxRangeXZ();
        this.cachedMaxRangeY = computeMaxRangeY();

        // Clamp current values to MAX
        int maxSpw = cachedMaxSpawnAmount;
        int maxEnt = cachedMaxEntities;
        int maxRngXZ = cachedMaxRangeXZ;
        int maxRngY = cachedMaxRangeY;

        boolean clamped = false;
        // Zero or negative values are reset to the maximum, not to 1; during construction all four
        // fields are still 0, so each takes its maximum here.
        if (this.customSpawnAmount > maxSpw || this.customSpawnAmount < 1) {
            this.customSpawnAmount = maxSpw;
            clamped = true;
        }
        if (this.customMaxEntities > maxEnt || this.customMaxEntities < 1) {
            this.customMaxEntities = maxEnt;
            clamped = true;
        }
        if (this.customRangeXZ > maxRngXZ || this.customRangeXZ < 1) {
            this.customRangeXZ = maxRngXZ;
            clamped = true;
        }
        if (this.customRangeY > maxRngY || this.customRangeY < 1) {
            this.customRangeY = maxRngY;
            clamped = true;
        }

        // The block entity is only marked dirty when a value actually changed.
        if (clamped) {
            setChanged();
        }
    }

    /**
     * Stores the values as given, then onUpgradesCalculated replaces any out-of-range one with its
     * maximum; a radius of 30 against a maximum of 8 becomes 8, and so does 0.
     */
    public void applyCustomSettings(int spawnAmount, int maxEnt, int rXZ, int rY) {
        this.customSpawnAmount = spawnAmount;
        this.customMaxEntities = maxEnt;
        this.customRangeXZ = rXZ;
        this.customRangeY = rY;

        onUpgradesCalculated(); // Re-verify constraints
        // Marked dirty even when nothing was clamped, since the new values themselves must be
        // saved.
        setChanged();

        if (level != null && !level.isClientSide()) {
            // Force updating block entity data for other clients or re-sync
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
    // --- End Capacitor/Batch Overrides ---

    public ItemStorageLayout createInventoryLayout() {
        return ItemStorageLayout.builder()
            .add(CAPACITOR, MachineSlotTemplates.capacitor())
            .add(INPUT, SlotTemplates.input(64), b -> b.filter((i, resource) -> {
                var stack = resource.toStack();
                if (getMode() != PoweredSpawnerMode.CAPTURE) return false;
                var soulHandler = stack.getCapability(EnderIOCapabilities.SOUL_HANDLER_ITEM);
                return soulHandler != null && soulHandler.tryInsertSoul(getSoulForCapture(), true);
            }))
            .add(OUTPUT, SlotTemplates.output(64))
            .add(BATCH_UPG, SlotTemplates.input(64), b -> b.filter((slot, resource) -> isValidUpgrade(resource.toStack(), MachineUpgradeDef.UpgradeType.BATCH)))
            .build();
    }

    /**
     * Returns null whenever no task can run, after recording why with setReason; the order of the
     * checks decides which reason the player sees: missing soul, disabled entity, then the
     * capture-only input and output checks.
     */
    @Nullable
    private EvolutionPoweredSpawnerTask createNewTask() {
        var entityType = getEntityType();
        if (entityType == null) {
            setReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.UNKNOWN_MOB);
            return null;
        }
        // Entities on the deny list are refused unless they are also on the allow list, which
        // overrides it.
        if (entityType.is(EIOTags.EntityTypes.SPAWNER_DENY_LIST) && !entityType.is(EIOTags.EntityTypes.SPAWNER_ALLOW_LIST)) {
            setReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.DISABLED);
            return null;
        }

        int baseEnergyCost = MachinesConfig.COMMON.DEFAULT_SPAWN_ENERGY_COST.get();
        var spawnType = MachinesConfig.COMMON.SPAWN_TYPE.get();
        // Per-entity spawner data, when present, replaces both the configured energy cost and the
        // spawn type.
        var spawnDataOpt = SpawnerSoul.SPAWNER.matches(entityType);
        if (spawnDataOpt.isPresent()) {
            var data = spawnDataOpt.get();
            baseEnergyCost = data.power();
            spawnType = data.spawnType();
        }

        if (mode == PoweredSpawnerMode.CAPTURE) {
            var inputStack = getInventory().getStack(INPUT);
            // Capture needs a soul vial in the input; anything else reports INPUT_EMPTY.
            if (!inputStack.is(EIOItems.SOUL_VIAL)) {
                setReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.INPUT_EMPTY);
                return null;
            }
            var outputSlotStack = getInventory().getStack(OUTPUT);
            // An occupied output must hold exactly a vial filled with the capture soul, so that
            // new vials can stack onto it.
            if (!outputSlotStack.isEmpty()) {
                var potentialSoulVial = SoulVialItem.forSoul(getSoulForCapture());
                if (!ItemStack.isSameItemSameComponents(potentialSoulVial, outputSlotStack)) {
                    setReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.OUTPUT_FULL);
                    return null;
                }
            }
            // Vials filled per task are the batch limit, capped by the vials present, and at least
            // 1; 4 batches with 2 vials gives 2, with 7 vials gives 4.
            int batches = Math.max(1, Math.min(getLogicalMaxBatches(), inputStack.getCount()));
            return new EvolutionMobCaptureTask(this, baseEnergyCost * batches, entityType, spawnType, batches);
        } else {
            // Spawn cost scales with the player's spawn amount relative to the configured base
            // amount; base cost 1000, amount 6 and config amount 4 give 1000 × 1.5 = 1500. The
            // divisor is kept at least 1.
            float scaleRatio = (float) customSpawnAmount / (float) Math.max(1, MachinesConfig.COMMON.SPAWN_AMOUNT.get());
            int finalCost = (int) (baseEnergyCost * scaleRatio);
            return new EvolutionMobSpawnTask(this, finalCost, entityType, spawnType, customSpawnAmount);
        }
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ModPoweredSpawnerMenu(containerId, playerInventory, this);
    }

    public boolean isRangeVisible() { return isRangeVisible; }

    @UseOnly(LogicalSide.SERVER)
    public void setIsRangeVisible(boolean isRangeVisible) {
        // A server-side toggle; setChanged and a block update push the new flag to clients through
        // the synced tag.
        this.isRangeVisible = isRangeVisible;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Progress from 0 to 1 is stored as an int scaled by 10000, so 0.4567 becomes 4567.
        syncArray[SYNC_PROGRESS] = (int) (taskHost.getProgress() * 10000);
        syncArray[SYNC_CUST_SPAWN] = customSpawnAmount;
        syncArray[SYNC_CUST_MAX_ENT] = customMaxEntities;
        syncArray[SYNC_CUST_R_XZ] = customRangeXZ;
        syncArray[SYNC_CUST_R_Y] = customRangeY;
        syncArray[SYNC_DEF_SPAWN] = getDefaultMaxSpawnAmount();
        syncArray[SYNC_DEF_MAX_ENT] = getDefaultMaxEntities();
        syncArray[SYNC_DEF_R_XZ] = getDefaultMaxRangeXZ();
        syncArray[SYNC_DEF_R_Y] = getDefaultMaxRangeY();
        // The task runs only while canAct allows; afterwards the current task's blocked reason is
        // copied into the block entity's reason.
        if (canAct()) {
            taskHost.tick();
            if (taskHost.hasTask() && taskHost.getCurrentTask() instanceof EvolutionPoweredSpawnerTask task) {
                setReason(task.getBlockedReason());
            }
        }
    }

    @Override
    public void clientTick() {
        // While the outline is on, the client re-registers its tracker with the current ranges on
        // every tick.
        if (level != null && isRangeVisible()) {
            SpawnerRangeHighlightRenderer.addTracker(worldPosition, customRangeXZ, customRangeY);
        }
        super.clientTick();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Here mindKiller is set directly on both sides, unlike updateMindKiller, which only runs
        // on the server.
        taskHost.onLevelReady();
        if (level != null) {
            mindKiller = level.getBlockState(worldPosition.above()).is(EIOTags.Blocks.MIND_KILLER);
        }
    }

    @Nullable
    public Either<BlockEntity, Entity> getOwner() {
        // The block entity itself is reported as the spawner's owner.
        return Either.left(this);
    }

    /**
     * Soul that the input filter and createNewTask test vials against: a fresh soul of the entity
     * type for NEW, or a copy of the bound soul for COPY; empty when nothing is bound.
     */
    public Soul getSoulForCapture() {
        var entityType = getEntityType();
        if (entityType == null) return Soul.EMPTY;
        var spawnType = MachinesConfig.COMMON.SPAWN_TYPE.get();
        var spawnDataOpt = SpawnerSoul.SPAWNER.matches(entityType);
        if (spawnDataOpt.isPresent()) spawnType = spawnDataOpt.get().spawnType();
        return switch (spawnType) {
            case NEW -> Soul.of(entityType);
            case COPY -> getBoundSoul().copy();
        };
    }

    @Override
    protected void onInventoryContentsChanged(int slot) {
        super.onInventoryContentsChanged(slot);
        // A change in any slot may unblock or end a task, so the host is told to look for a new
        // one.
        taskHost.newTaskAvailable();
    }

    @Override
    public boolean isActive() {
        // Reported active only when the machine may act, has energy and holds a task.
        return canAct() && hasEnergy() && taskHost.hasTask();
    }

    /**
     * Null when no soul is bound or the soul has no entity.
     */
    @Nullable public EntityType<?> getEntityType() {
        return boundSoul.hasEntity() ? boundSoul.entityType() : null;
    }

    @Override public Soul getBoundSoul() { return boundSoul; }
    @Override public boolean canBind() { return true; }
    /**
     * Only souls that have matching spawner data can be bound.
     */
    @Override public boolean isSoulValid(Soul soul) { return SpawnerSoul.SPAWNER.matches(soul.entityTypeId()).isPresent(); }
    /**
     * Binding signals the host, so the next task uses the new entity.
     */
    @Override public void bindSoul(Soul newSoul) { boundSoul = newSoul; taskHost.newTaskAvailable(); }

    /**
     * The old reason's state is sent with false and the new one's with true; NONE sends nothing
     * for itself, so going from OUTPUT_FULL to NONE only sends OUTPUT_FULL with false.
     */
    private void setReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason reason) {
        if (this.reason != PoweredSpawnerBlockEntity.SpawnerBlockedReason.NONE) updateMachineState(new MachineState(MachineStateType.ERROR, this.reason.getComponent()), false);
        if (reason != PoweredSpawnerBlockEntity.SpawnerBlockedReason.NONE) updateMachineState(new MachineState(MachineStateType.ERROR, reason.getComponent()), true);
        this.reason = reason;
    }

    // --- NBT Saving ---
    @Override
    public void saveAdditional(ValueOutput tag) {
        // All four custom values go into the full save, while only the two ranges also go into
        // synced data.
        super.saveAdditional(tag);
        taskHost.save(tag);
        tag.putInt("EvoCustomSpawnAmount", customSpawnAmount);
        tag.putInt("EvoCustomMaxEntities", customMaxEntities);
        tag.putInt("EvoCustomRangeXZ", customRangeXZ);
        tag.putInt("EvoCustomRangeY", customRangeY);
    }

    @Override
    protected void saveAdditionalSynced(ValueOutput tag) {
        super.saveAdditionalSynced(tag);
        tag.store("EntityStorage", Soul.CODEC, boundSoul);
        if (this.mode != DEFAULT_MODE) tag.store("Mode", PoweredSpawnerMode.CODEC, mode);
        if (this.isRangeVisible) tag.putBoolean("IsRangeVisible", isRangeVisible);
        // Clients get only the two ranges, which clientTick needs for the outline; spawn amount
        // and entity cap are mirrored through syncArray instead.
        tag.putInt("EvoCustomRangeXZ", customRangeXZ);
        tag.putInt("EvoCustomRangeY", customRangeY);
    }

    @Override
    public void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        // Missing keys fall back to no soul, SPAWN mode and the outline turned off.
        this.boundSoul = tag.read("EntityStorage", Soul.CODEC).orElse(Soul.EMPTY);
        this.mode = tag.read("Mode", PoweredSpawnerMode.CODEC).orElse(DEFAULT_MODE);
        this.isRangeVisible = tag.getBooleanOr("IsRangeVisible", false);

        // An absent key keeps the current value, which the constructor set to the maximum.
        this.customSpawnAmount = tag.getIntOr("EvoCustomSpawnAmount", customSpawnAmount);
        this.customMaxEntities = tag.getIntOr("EvoCustomMaxEntities", customMaxEntities);
        this.customRangeXZ = tag.getIntOr("EvoCustomRangeXZ", customRangeXZ);
        this.customRangeY = tag.getIntOr("EvoCustomRangeY", customRangeY);

        // Loaded last, so the switch in loadTask sees the mode read above.
        taskHost.load(tag);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // When the block is placed from an item, the soul and outline flag come from their
        // components, and the custom settings come from the item's custom data.
        this.boundSoul = components.getOrDefault(EIODataComponents.SOUL, Soul.EMPTY);
        Boolean isVisible = components.get(EIODataComponents.IS_RANGE_VISIBLE);
        if (isVisible != null) this.isRangeVisible = isVisible;

        // Read from CustomData
        var customData = components.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            var tag = customData.copyTag();
            // Each value falls back to the one already held when its key is absent.
            this.customSpawnAmount = tag.getIntOr("EvoCustomSpawnAmount", customSpawnAmount);
            this.customMaxEntities = tag.getIntOr("EvoCustomMaxEntities", customMaxEntities);
            this.customRangeXZ = tag.getIntOr("EvoCustomRangeXZ", customRangeXZ);
            this.customRangeY = tag.getIntOr("EvoCustomRangeY", customRangeY);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (this.isRangeVisible) components.set(EIODataComponents.IS_RANGE_VISIBLE, true);
        if (this.boundSoul.hasEntity()) components.set(EIODataComponents.SOUL, this.boundSoul);

        // Existing custom data is copied and extended, so any other keys already on the item are
        // kept next to the four settings.
        var currentCustomData = components.build().get(DataComponents.CUSTOM_DATA);
        var customTag = currentCustomData != null ? currentCustomData.copyTag() : new CompoundTag();
        customTag.putInt("EvoCustomSpawnAmount", this.customSpawnAmount);
        customTag.putInt("EvoCustomMaxEntities", this.customMaxEntities);
        customTag.putInt("EvoCustomRangeXZ", this.customRangeXZ);
        customTag.putInt("EvoCustomRangeY", this.customRangeY);

        components.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));
    }

    @Override
    public void removeComponentsFromTag(ValueOutput tag) {
        super.removeComponentsFromTag(tag);
        // These two keys travel as item components, so they are dropped from the tag rather than
        // stored twice.
        tag.discard("IsRangeVisible");
        tag.discard("EntityStorage");
    }

    /**
     * Read by the spawn task for every mob it creates.
     */
    public boolean hasMindKiller() {
        return mindKiller;
    }

    // --- Inner Task Classes ---

    public static abstract class EvolutionPoweredSpawnerTask implements MachineTask {
        /**
         * Base of both task kinds; spawnerMode records the mode that created the task, and
         * isCompleted ends it as soon as the block entity's mode differs.
         */
        protected final PoweredSpawnerMode spawnerMode;
        protected final ModPoweredSpawnerBlockEntity blockEntity;
        /**
         * False only for a task built with the short constructor that has not yet been
         * deserialized; tick does nothing until then.
         */
        protected boolean isLoaded;
        protected int energyCost;
        protected int energyConsumed;
        protected EntityType<? extends Entity> entityType;
        protected MobSpawnMode spawnMode;
        protected PoweredSpawnerBlockEntity.SpawnerBlockedReason blockedReason = PoweredSpawnerBlockEntity.SpawnerBlockedReason.NONE;
        protected boolean isComplete;
        /**
         * Number of spawn rounds or vials handled per task, and the amount passed to
         * consumeCapacitorUsage.
         */
        protected int processedBatches = 1;

        /**
         * Used by loadTask; the fields are filled in by deserializeNBT.
         */
        public EvolutionPoweredSpawnerTask(PoweredSpawnerMode spawnerMode, ModPoweredSpawnerBlockEntity blockEntity) {
            this.spawnerMode = spawnerMode;
            this.blockEntity = blockEntity;
        }

        public EvolutionPoweredSpawnerTask(PoweredSpawnerMode spawnerMode, ModPoweredSpawnerBlockEntity blockEntity, int energyCost, EntityType<? extends Entity> entityType, MobSpawnMode spawnMode, int processedBatches) {
            this.spawnerMode = spawnerMode;
            this.blockEntity = blockEntity;
            this.energyCost = energyCost;
            this.entityType = entityType;
            this.spawnMode = spawnMode;
            this.processedBatches = processedBatches;
            // A fully built task is marked loaded, so it can tick at once.
            this.isLoaded = true;
        }

        public boolean isCompleted() { return blockEntity.getMode() != spawnerMode || isComplete; }
        public PoweredSpawnerBlockEntity.SpawnerBlockedReason getBlockedReason() { return blockedReason; }
        protected void setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason reason) { this.blockedReason = reason; }
        protected EntityType<? extends Entity> entityType() { return entityType; }
        protected MobSpawnMode spawnMode() { return spawnMode; }

        /**
         * Pays the energy cost over several ticks, then calls onTaskCompleted on every later tick
         * until the subclass sets isComplete, so a blocked completion is retried each tick.
         */
        public void tick() {
            if (!isLoaded) return;
            if (energyConsumed < energyCost) {
                int required = energyCost - energyConsumed;
                // The request is the remaining need times the penalty, at most the machine's
                // per-tick use, and only the penalty-adjusted part counts as progress; a need of
                // 500 with penalty 1.5 asks for 750, and 300 extracted adds 200.
                int actualPenaltyCost = (int) (required * blockEntity.getEnergyPenalty());
                // A request that rounds down to 0 counts the whole cost as paid.
                if (actualPenaltyCost <= 0) energyConsumed = energyCost;
                else {
                    int extracted = blockEntity.getEnergyStorage().subtract(Math.min(actualPenaltyCost, blockEntity.getMaxEnergyUse()));
                    energyConsumed += (int) (extracted / blockEntity.getEnergyPenalty());
                }
            } else onTaskCompleted();
        }

        protected abstract void onTaskCompleted();

        public float getProgress() {
            // Zero cost reports 0 instead of the NaN that 0 divided by 0 would give.
            return energyCost == 0 ? 0 : (float) energyConsumed / energyCost;
        }

        @Override
        public final CompoundTag serializeNBT(HolderLookup.Provider provider) {
            var tag = new CompoundTag();
            tag.putInt("EnergyCost", energyCost);
            tag.putInt("EnergyConsumed", energyConsumed);
            tag.putInt("ProcessedBatches", processedBatches);
            // The entity type is saved by registry id, and the spawn mode through its save method.
            var entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
            tag.putString("EntityType", entityTypeId.toString());
            tag.put("SpawnMode", spawnMode.save(provider));
            return tag;
        }

        @Override
        public final void deserializeNBT(HolderLookup.Provider provider, CompoundTag compoundTag) {
            this.isLoaded = true;
            this.energyCost = compoundTag.getIntOr("EnergyCost", 0);
            this.energyConsumed = compoundTag.getIntOr("EnergyConsumed", 0);
            // Tags without the key keep the default of 1, and non-positive values are raised to 1.
            if (compoundTag.contains("ProcessedBatches")) {
                this.processedBatches = compoundTag.getIntOr("ProcessedBatches", 1);
                if (processedBatches <= 0) processedBatches = 1;
            }
            var entityTypeId = Identifier.parse(compoundTag.getStringOr("EntityType", ""));
            Optional<EntityType<?>> optEntityType = BuiltInRegistries.ENTITY_TYPE.getOptional(entityTypeId);
            // An id missing from the registry marks the task complete and leaves entityType and
            // spawnMode unset.
            if (optEntityType.isEmpty()) { this.isComplete = true; return; }
            this.entityType = optEntityType.get();
            // Once the entity type resolves, a SpawnMode entry is required; without one
            // requireNonNull throws.
            this.spawnMode = MobSpawnMode.parse(provider, Objects.requireNonNull(compoundTag.get("SpawnMode")));
        }
    }

    public static class EvolutionMobSpawnTask extends EvolutionPoweredSpawnerTask {
        /**
         * Share of attempts allowed to go ahead, set by isAreaClear from spawner density; 1 means
         * no throttling.
         */
        private float efficiency = 1.0f;

        public EvolutionMobSpawnTask(ModPoweredSpawnerBlockEntity blockEntity) {
            super(PoweredSpawnerMode.SPAWN, blockEntity);
        }

        public EvolutionMobSpawnTask(ModPoweredSpawnerBlockEntity blockEntity, int energyCost, EntityType<? extends Entity> entityType, MobSpawnMode spawnMode, int processedBatches) {
            super(PoweredSpawnerMode.SPAWN, blockEntity, energyCost, entityType, spawnMode, processedBatches);
        }

        @Override
        protected void onTaskCompleted() {
            // Runs on every tick once the cost is paid; while the area is crowded or the roll
            // fails, isComplete stays false and the attempt repeats.
            if (isAreaClear()) trySpawnEntity(blockEntity.getBlockPos(), (ServerLevel) blockEntity.getLevel());
        }

        private boolean isAreaClear() {
            // The block's box grown by the custom radii; radius 4 horizontally and 2 vertically
            // gives 9 × 5 × 9 blocks.
            var range = new AABB(blockEntity.getBlockPos()).inflate(blockEntity.customRangeXZ, blockEntity.customRangeY, blockEntity.customRangeXZ);
            var entities = blockEntity.getLevel().getEntities(entityType(), range, entity -> entity instanceof LivingEntity);
            // Only living entities of the spawned type count toward the cap.
            if (entities.size() >= blockEntity.customMaxEntities) {
                setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.TOO_MANY_MOB);
                return false;
            }
            // The density limit grows with the batch count; spawners of both the base class and
            // this class are counted.
            int maxSpawners = MachinesConfig.COMMON.MAX_SPAWNERS.get() * blockEntity.getLogicalMaxBatches();
            long count = 0;
            BlockPos center = blockEntity.getBlockPos();
            int minX = center.getX() - blockEntity.customRangeXZ;
            int maxX = center.getX() + blockEntity.customRangeXZ;

            // Clamp Y bounds to the level's build height
            int minY = Math.max(blockEntity.getLevel().getMinY(), center.getY() - blockEntity.customRangeY);
            int maxY = Math.min(blockEntity.getLevel().getMaxY(), center.getY() + blockEntity.customRangeY);
            int minZ = center.getZ() - blockEntity.customRangeXZ;
            int maxZ = center.getZ() + blockEntity.customRangeXZ;

            // Block coordinates become chunk coordinates by arithmetic shift, which floors
            // negatives: x = -20 gives chunk -2, and x = 15 gives chunk 0.
            int minCX = minX >> 4; int maxCX = maxX >> 4;
            int minCZ = minZ >> 4; int maxCZ = maxZ >> 4;

            var chunkSource = blockEntity.getLevel().getChunkSource();
            // Only chunks already loaded are scanned; getChunkNow gives null for the others, which
            // are skipped. Without a ServerChunkCache, efficiency keeps its previous value.
            if (chunkSource instanceof ServerChunkCache serverChunkCache) {
                for (int cx = minCX; cx <= maxCX; cx++) {
                    for (int cz = minCZ; cz <= maxCZ; cz++) {
                        var chunk = serverChunkCache.getChunkNow(cx, cz);
                        if (chunk == null) continue;
                        for (var be : chunk.getBlockEntities().values()) {
                            if (be instanceof PoweredSpawnerBlockEntity || be instanceof ModPoweredSpawnerBlockEntity) {
                                var p = be.getBlockPos();
                                // Chunks cover more than the box, so each spawner's position is
                                // checked against the exact bounds; this spawner lies inside and
                                // counts itself.
                                if (p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY && p.getZ() >= minZ && p.getZ() <= maxZ) count++;
                            }
                        }
                    }
                }
                // At or over the limit, spawning is throttled in proportion: a limit of 4 with 8
                // spawners gives efficiency 0.5, so about half the rolls succeed, and exactly 4
                // gives 1.
                if (count >= maxSpawners) efficiency = (float) maxSpawners / (float) count;
                else efficiency = 1.0f;
            }
            // Density never blocks outright; it only lowers efficiency.
            return true;
        }

        public void trySpawnEntity(BlockPos pos, ServerLevel level) {
            // Does nothing once the task is complete or the mode has changed.
            if (isCompleted()) return;
            // A failed roll records TOO_MANY_SPAWNER and leaves the task open for the next tick.
            if (efficiency < level.random.nextFloat()) { setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.TOO_MANY_SPAWNER); return; }
            boolean didSpawn = false;
            // One placement attempt per batch; a position that collides is skipped without
            // retrying.
            for (int i = 0; i < processedBatches; i++) {
                RandomSource randomsource = level.getRandom();
                // The difference of two uniform doubles lies between -1 and 1 and clusters near 0,
                // so positions stay within the radius and favour the centre; adding 0.5 centres
                // them on the block.
                double x = pos.getX() + (randomsource.nextDouble() - randomsource.nextDouble()) * blockEntity.customRangeXZ + 0.5D;
                double y = pos.getY() + (randomsource.nextDouble() - randomsource.nextDouble()) * blockEntity.customRangeY + 0.5D;
                double z = pos.getZ() + (randomsource.nextDouble() - randomsource.nextDouble()) * blockEntity.customRangeXZ + 0.5D;
                if (level.noCollision(entityType().getSpawnAABB(x, y, z))) {
                    Entity entity = switch (spawnMode()) {
                        case NEW -> {
                            var e = entityType().create(level, EntitySpawnReason.SPAWNER);
                            if (e != null) e.snapTo(x, y, z);
                            yield e;
                        }
                        case COPY -> {
                            // COPY rebuilds the entity and its passengers from the bound soul's
                            // saved tag and gives each copy a fresh UUID, so copies do not share
                            // the stored one.
                            yield EntityType.loadEntityRecursive(blockEntity.getBoundSoul().getEntityTagWithId(), level, EntitySpawnReason.SPAWNER, entity1 -> {
                                entity1.snapTo(x, y, z, entity1.getYRot(), entity1.getXRot());
                                entity1.setUUID(UUID.randomUUID());
                                return entity1;
                            });
                        }
                        default -> throw new IllegalStateException("Unexpected spawn mode: " + spawnMode());
                    };
                    // A failed creation stops the remaining batches.
                    if (entity == null) { setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.UNKNOWN_MOB); break; }
                    if (entity instanceof Mob mob) {
                        // With a mind killer above, the mob gets no AI plus a persistent movable
                        // flag.
                        if (blockEntity.hasMindKiller()) {
                            mob.setNoAi(true);
                            mob.getPersistentData().putBoolean("enderio:movable", true);
                        }
                        // The spawner finalization event can cancel this one mob; a cancelled mob
                        // is skipped and the loop goes on.
                        var event = EventHooks.finalizeMobSpawnSpawner(mob, level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.SPAWNER, null, blockEntity, false);
                        if (event.isSpawnCancelled()) { setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.OTHER_MOD); continue; }
                        // Only freshly created mobs go through finalizeMobSpawn; copies keep the
                        // data loaded from the soul.
                        if (spawnMode() != MobSpawnMode.COPY) EventHooks.finalizeMobSpawn(mob, level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
                    }
                    // A rejected add records OTHER_MOD, but a later batch can still succeed.
                    if (!level.tryAddFreshEntityWithPassengers(entity)) setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.OTHER_MOD);
                    else {
                        level.levelEvent(2004, pos, 0);
                        level.gameEvent(entity, GameEvent.ENTITY_PLACE, new BlockPos((int)x, (int)y, (int)z));
                        if (entity instanceof Mob mob) mob.spawnAnim();
                        didSpawn = true;
                    }
                }
            }
            // Capacitor use is charged for every batch once any mob has spawned; if none spawned,
            // the task stays open and retries.
            if (didSpawn) {
                blockEntity.consumeCapacitorUsage(processedBatches);
                setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.NONE);
                isComplete = true;
            }
        }
    }

    /**
     * Fills processedBatches vials with the soul per task.
     */
    public static class EvolutionMobCaptureTask extends EvolutionPoweredSpawnerTask {
        public EvolutionMobCaptureTask(ModPoweredSpawnerBlockEntity blockEntity) { super(PoweredSpawnerMode.CAPTURE, blockEntity); }
        public EvolutionMobCaptureTask(ModPoweredSpawnerBlockEntity blockEntity, int energyCost, EntityType<? extends Entity> entityType, MobSpawnMode spawnMode, int processedBatches) { super(PoweredSpawnerMode.CAPTURE, blockEntity, energyCost, entityType, spawnMode, processedBatches); }

        @Override
        public boolean isCompleted() {
            // Ends early once the input can no longer supply a full batch of vials that accept the
            // soul.
            var inputStack = blockEntity.getInventory().getStack(INPUT);
            var inputSoulHandler = inputStack.getCapability(EnderIOCapabilities.SOUL_HANDLER_ITEM);
            return inputStack.isEmpty() || inputStack.getCount() < processedBatches || inputSoulHandler == null || !inputSoulHandler.tryInsertSoul(getSoulForCapture(), true) || super.isCompleted();
        }

        @Override
        protected void onTaskCompleted() {
            // The soul kind follows the spawn mode fixed when the task was created.
            var capturedSoul = getSoulForCapture();
            var inputStack = blockEntity.getInventory().getStack(INPUT);
            if (inputStack.isEmpty() || inputStack.getCount() < processedBatches) { isComplete = true; return; }
            // A copy of the input, sized to the batch, is filled, so the input stays untouched
            // until the output is written.
            var resultStack = inputStack.copyWithCount(processedBatches);
            var resultSoulHandler = resultStack.getCapability(EnderIOCapabilities.SOUL_HANDLER_ITEM);
            if (resultSoulHandler == null || !resultSoulHandler.tryInsertSoul(capturedSoul, true)) { isComplete = true; return; }
            // A trial insert comes first, then the real insert into the copy; if either fails the
            // task ends.
            if (!resultSoulHandler.tryInsertSoul(capturedSoul, false)) { isComplete = true; return; }

            var currentOutputStack = blockEntity.getInventory().getStack(OUTPUT);
            // The output may only grow up to getSafeSlotLimit: 60 plus 4 batches fits a limit of
            // 64, but 61 would make 65 and blocks.
            int allowedMax = blockEntity.getSafeSlotLimit();

            // Blocked returns leave isComplete false, so tick retries on each tick until the
            // output is emptied or matches.
            if (!currentOutputStack.isEmpty() && !ItemStack.isSameItemSameComponents(currentOutputStack, resultStack.copyWithCount(1))) {
                setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.OUTPUT_FULL); return;
            }
            if (!currentOutputStack.isEmpty() && currentOutputStack.getCount() + processedBatches > allowedMax) {
                setBlockedReason(PoweredSpawnerBlockEntity.SpawnerBlockedReason.OUTPUT_FULL); return;
            }
            if (currentOutputStack.isEmpty()) blockEntity.getInventory().setStack(OUTPUT, resultStack);
            else {
                resultStack.setCount(currentOutputStack.getCount() + processedBatches);
                blockEntity.getInventory().setStack(OUTPUT, resultStack);
            }
            // The input shrinks by the filled vials only after the output has been written.
            blockEntity.getInventory().setStack(INPUT, inputStack.copyWithCount(inputStack.getCount() - processedBatches));
            blockEntity.consumeCapacitorUsage(processedBatches);
            isComplete = true;
        }

        private Soul getSoulForCapture() {
            return switch (spawnMode()) {
                // NEW keeps only the entity type of the bound soul; COPY keeps a full copy of it.
                case NEW -> blockEntity.getBoundSoul().copyOnlyType();
                case COPY -> blockEntity.getBoundSoul().copy();
            };
        }
    }
}
