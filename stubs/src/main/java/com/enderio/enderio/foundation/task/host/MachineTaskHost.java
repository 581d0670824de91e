// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.task.host;

import com.enderio.enderio.foundation.task.MachineTask;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * Runs a machine's tasks one after another. A finished task is dropped and the machine is asked
 * for the next; when it has none, it is asked again only after it says a new task may be
 * available. The running task works only on ticks the machine can work on.
 */
public abstract class MachineTaskHost {
    private final BlockEntity blockEntity;
    private final BooleanSupplier canWork;
    @Nullable
    private MachineTask currentTask;
    private boolean newTaskAvailable;
    private boolean levelReady;

    protected MachineTaskHost(BlockEntity blockEntity, BooleanSupplier canWork) {
        this.blockEntity = blockEntity;
        this.canWork = canWork;
    }

    @Nullable
    protected abstract MachineTask getNewTask();

    @Nullable
    protected abstract MachineTask loadTask(HolderLookup.Provider lookupProvider, CompoundTag nbt);

    /** The machine's level is there: tasks may be looked for. */
    public void onLevelReady() {
        levelReady = true;
        newTaskAvailable = true;
    }

    public void newTaskAvailable() {
        newTaskAvailable = true;
    }

    public void tick() {
        if (!levelReady) {
            return;
        }
        if (currentTask != null && currentTask.isCompleted()) {
            currentTask = null;
            newTaskAvailable = true;
        }
        if (currentTask == null && newTaskAvailable) {
            newTaskAvailable = false;
            currentTask = getNewTask();
        }
        if (currentTask != null && canWork.getAsBoolean()) {
            currentTask.tick();
        }
    }

    public boolean hasTask() {
        return currentTask != null;
    }

    @Nullable
    public MachineTask getCurrentTask() {
        return currentTask;
    }

    public float getProgress() {
        return currentTask == null ? 0 : currentTask.getProgress();
    }

    public void save(ValueOutput output) {
        if (currentTask != null && blockEntity.getLevel() != null) {
            output.store("Task", CompoundTag.CODEC, currentTask.serializeNBT(blockEntity.getLevel().registryAccess()));
        }
    }

    public void load(ValueInput input) {
        currentTask = input.read("Task", CompoundTag.CODEC).map(tag -> loadTask(input.lookup(), tag)).orElse(null);
    }
}
