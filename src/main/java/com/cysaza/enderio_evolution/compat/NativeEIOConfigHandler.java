/*
 * Copies and pastes I/O config, redstone control and machine mode between Ender IO and evolution
 * machine blocks, including two-block machines whose upper half has is_dummy true. canHandle
 * filters by registry namespace. copyConfig resolves the base and dummy positions, saves each
 * block entity's data, keeps only the allowed keys and bundles them under BaseConfig and
 * DummyConfig. pasteConfig lays those keys over each target's current data, reloads it and pushes
 * block updates. Copy and paste do their work only on the server.
 */
package com.cysaza.enderio_evolution.compat;

import com.cysaza.enderio_evolution.EnderIOEvolution;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * 原版 EIO（自定义机器）配置处理器
 */
public class NativeEIOConfigHandler implements IMachineConfigHandler {

    @Override
    public boolean canHandle(Level level, BlockPos pos, Direction clickedFace) {
        BlockState state = level.getBlockState(pos);
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = id.getNamespace();

        // Only blocks registered under the enderio or enderio_evolution namespace qualify.
        if (!(namespace.equals("enderio") || namespace.equals("enderio_evolution"))) {
            return false;
        }

        // 特殊处理管道（流体管道电力管道等等），直接让其走原有逻辑
        if (id.getPath().contains("conduit")) {
            return false;
        }

        // A block with no block entity has nothing to copy or paste, so other handlers get a
        // chance.
        if (level.getBlockEntity(pos) == null) {
            return false;
        }

        return true;
    }

    @Override
    public CompoundTag copyConfig(Level level, BlockPos pos, Direction clickedFace, Player player) {
        // Clicking the upper dummy half resolves to the block below it. The dummy is then looked
        // up from the base, so either half yields the same pair.
        BlockPos basePos = getBasePos(level, pos);
        BlockPos dummyPos = getDummyPos(level, basePos);

        BlockEntity baseBE = level.getBlockEntity(basePos);
        // Returns null, the interface's failure value, on the client or when no base block entity
        // exists.
        if (baseBE == null || level.isClientSide()) {
            return null;
        }

        CompoundTag machineBundle = new CompoundTag();

        // Saves the full data and then filters it, so inventory, energy and other keys never enter
        // the bundle.
        CompoundTag baseData = baseBE.saveWithoutMetadata(level.registryAccess());
        CompoundTag baseSafe = extractSafeKeys(baseData);
        if (!baseSafe.isEmpty()) {
            machineBundle.put("BaseConfig", baseSafe.copy());
        }

        if (dummyPos != null) {
            BlockEntity dummyBE = level.getBlockEntity(dummyPos);
            if (dummyBE != null) {
                CompoundTag dummyData = dummyBE.saveWithoutMetadata(level.registryAccess());
                CompoundTag dummySafe = extractSafeKeys(dummyData);
                if (!dummySafe.isEmpty()) {
                    machineBundle.put("DummyConfig", dummySafe.copy());
                }
            }
        }

        // Null when neither half had any allowed key.
        return machineBundle.isEmpty() ? null : machineBundle;
    }

    @Override
    public boolean pasteConfig(Level level, BlockPos pos, Direction clickedFace, Player player,
            CompoundTag configData) {
        // On the client this reports success without changing anything; the merge and reload
        // happen only on the server.
        if (level.isClientSide()) {
            return true;
        }

        boolean success = false;
        BlockPos basePos = getBasePos(level, pos);
        BlockPos dummyPos = getDummyPos(level, basePos);

        BlockEntity baseBE = level.getBlockEntity(basePos);

        // Accepts either a bundle or a flat tag. Without a BaseConfig key, the whole of configData
        // is treated as base data.
        CompoundTag sourceBase = configData.contains("BaseConfig") ? configData.getCompoundOrEmpty("BaseConfig")
                : configData;

        if (baseBE != null && !sourceBase.isEmpty()) {
            CompoundTag currentBase = baseBE.saveWithoutMetadata(level.registryAccess());
            // The loaded tag is the target's current data with the copied keys laid over it, so
            // keys not copied keep their present values.
            CompoundTag mergedBase = deepMergeSafeData(currentBase, sourceBase);

            try {
                // Problems found while reading are collected under the block entity's problem path
                // and reported to the mod logger; try-with-resources closes the collector.
                try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(
                        baseBE.problemPath(), EnderIOEvolution.LOGGER)) {
                    baseBE.loadWithComponents(
                            TagValueInput.create(reporter, level.registryAccess(), mergedBase));
                }

                // After loading, the block entity is marked changed, its model data is refreshed,
                // clients get a block update and neighbours are notified, so the new config takes
                // effect at once.
                baseBE.setChanged();
                BlockState state = level.getBlockState(basePos);
                baseBE.requestModelDataUpdate();
                level.sendBlockUpdated(basePos, state, state, Block.UPDATE_ALL);
                level.updateNeighborsAt(basePos, state.getBlock());
                success = true;
            } catch (Exception e) {
                EnderIOEvolution.LOGGER.error("Error applying config to base machine", e);
            }
        }

        // The dummy half is pasted only when the target has a dummy above it and the data has
        // DummyConfig, so a flat tag never reaches a dummy.
        if (dummyPos != null && configData.contains("DummyConfig")) {
            BlockEntity dummyBE = level.getBlockEntity(dummyPos);
            CompoundTag sourceDummy = configData.getCompoundOrEmpty("DummyConfig");
            if (dummyBE != null && !sourceDummy.isEmpty()) {
                CompoundTag currentDummy = dummyBE.saveWithoutMetadata(level.registryAccess());
                CompoundTag mergedDummy = deepMergeSafeData(currentDummy, sourceDummy);

                try {
                    try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(
                            dummyBE.problemPath(), EnderIOEvolution.LOGGER)) {
                        dummyBE.loadWithComponents(
                                TagValueInput.create(reporter, level.registryAccess(), mergedDummy));
                    }

                    dummyBE.setChanged();
                    BlockState state = level.getBlockState(dummyPos);
                    dummyBE.requestModelDataUpdate();
                    level.sendBlockUpdated(dummyPos, state, state, Block.UPDATE_ALL);
                    level.updateNeighborsAt(dummyPos, state.getBlock());
                    success = true;
                } catch (Exception e) {
                    EnderIOEvolution.LOGGER.error("Error applying config to dummy machine", e);
                }
            }
        }

        // True if at least one half was applied.
        return success;
    }

    private CompoundTag extractSafeKeys(CompoundTag fullData) {
        CompoundTag safeConfig = new CompoundTag();
        for (String key : fullData.keySet()) {
            // Top-level keys are matched without regard to case. For example, a tag holding Items,
            // Energy, RedstoneControl and attachments with enderio:io_config and enderio:energy
            // keeps only RedstoneControl and attachments with enderio:io_config.
            if (key.equalsIgnoreCase("IoConfig") ||
                    key.equalsIgnoreCase("IOConfig") ||
                    key.equalsIgnoreCase("io_config") ||
                    key.equalsIgnoreCase("RedstoneControl") ||
                    key.equalsIgnoreCase("Mode")) {
                Tag tag = fullData.get(key);
                if (tag != null) {
                    safeConfig.put(key, tag.copy());
                }
            }
        }
        // Attachment keys must match exactly, including case.
        if (fullData.contains("neoforge:attachments")) {
            CompoundTag attachments = fullData.getCompoundOrEmpty("neoforge:attachments");
            CompoundTag safeAttachments = new CompoundTag();
            for (String key : attachments.keySet()) {
                if (key.equals("enderio:io_config") || key.equals("enderio:redstone_control")
                        || key.equals("enderio:machine_mode")) {
                    Tag tag = attachments.get(key);
                    if (tag != null) {
                        safeAttachments.put(key, tag.copy());
                    }
                }
            }

            // An attachments tag with no allowed entries is left out, so it cannot make safeConfig
            // look non-empty.
            if (!safeAttachments.isEmpty()) {
                safeConfig.put("neoforge:attachments", safeAttachments);
            }
        }

        return safeConfig;
    }

    /**
     * Top-level source keys replace the current ones outright, while attachments merge one level
     * deep. For example, current attachments {a, b} and source {b2} give {a, b2}.
     */
    private CompoundTag deepMergeSafeData(CompoundTag currentData, CompoundTag sourceData) {
        // Works on copies so the tag just saved from the block entity is not changed in place.
        CompoundTag mergedData = currentData.copy();

        for (String key : sourceData.keySet()) {
            if (key.equals("neoforge:attachments")) {
                CompoundTag currentAttachments = mergedData.contains("neoforge:attachments")
                        ? mergedData.getCompoundOrEmpty("neoforge:attachments").copy()
                        : new CompoundTag();

                CompoundTag sourceAttachments = sourceData.getCompoundOrEmpty("neoforge:attachments");
                for (String attKey : sourceAttachments.keySet()) {
                    Tag tag = sourceAttachments.get(attKey);
                    if (tag != null) {
                        currentAttachments.put(attKey, tag.copy());
                    }
                }

                mergedData.put("neoforge:attachments", currentAttachments);
            } else {
                Tag tag = sourceData.get(key);
                if (tag != null) {
                    mergedData.put(key, tag.copy());
                }
            }
        }

        return mergedData;
    }

    /**
     * Any property named is_dummy is read as a boolean; states without one are never dummies.
     */
    private boolean isDummy(BlockState state) {
        for (Property<?> prop : state.getProperties()) {
            if (prop.getName().equals("is_dummy") && state.getValue((BooleanProperty) prop)) {
                return true;
            }
        }
        return false;
    }

    private BlockPos getBasePos(Level level, BlockPos pos) {
        if (isDummy(level.getBlockState(pos))) {
            // A dummy always sits exactly one block above its base.
            return pos.below();
        }
        return pos;
    }

    private BlockPos getDummyPos(Level level, BlockPos basePos) {
        BlockPos posAbove = basePos.above();
        // Null means the machine has no upper half, and paste then skips DummyConfig.
        if (isDummy(level.getBlockState(posAbove))) {
            return posAbove;
        }
        return null;
    }
}
