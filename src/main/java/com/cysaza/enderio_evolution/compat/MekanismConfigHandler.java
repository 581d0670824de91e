/*
 * Adapts Mekanism's config-card access to the copy and paste handler interface. canHandle,
 * copyConfig and pasteConfig all share the access object that getAccess finds, and reading or
 * writing happens only on the server.
 */
package com.cysaza.enderio_evolution.compat;

import mekanism.api.IConfigCardAccess;
import mekanism.common.capabilities.Capabilities;
import mekanism.common.util.WorldUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MekanismConfigHandler implements IMachineConfigHandler {
    private IConfigCardAccess getAccess(Level level, BlockPos pos, Direction face) {
        // Tries the capability on the clicked face first. If that side exposes none, it queries
        // again with no side against the block entity at the position.
        IConfigCardAccess access = WorldUtils.getCapability(level, Capabilities.CONFIG_CARD, pos, face);
        if (access != null)
            return access;
        BlockEntity tile = WorldUtils.getTileEntity(level, pos);
        if (tile != null) {
            return WorldUtils.getCapability(level, Capabilities.CONFIG_CARD, pos, null, tile, null);
        }
        return null;
    }

    @Override
    public boolean canHandle(Level level, BlockPos pos, Direction clickedFace) {
        return getAccess(level, pos, clickedFace) != null;
    }

    @Override
    public CompoundTag copyConfig(Level level, BlockPos pos, Direction clickedFace, Player player) {
        IConfigCardAccess access = getAccess(level, pos, clickedFace);
        if (access != null && !level.isClientSide()) {
            // Returns null on the client, or when the block offers no config access.
            return access.getConfigurationData(level.registryAccess(), player);
        }
        return null;
    }

    @Override
    public boolean pasteConfig(Level level, BlockPos pos, Direction clickedFace, Player player, CompoundTag configData) {
        IConfigCardAccess access = getAccess(level, pos, clickedFace);
        if (access != null && !level.isClientSide()) {
            access.setConfigurationData(level.registryAccess(), player, configData);
            // Called after writing so that the machine can react to the new data.
            access.configurationDataSet();
            return true;
        }
        // On the server this returns true even without access; on the client it returns false.
        return !level.isClientSide();
    }
}
