/*
 * Lets the config tool copy and paste machine settings through IMachineSettings. A machine
 * qualifies when its block entity implements that interface, and both copying and pasting act only
 * on the server.
 */
package com.cysaza.enderio_evolution.compat;

import com.buuz135.industrial.api.IMachineSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class IFConfigHandler implements IMachineConfigHandler {
    @Override
    public boolean canHandle(Level level, BlockPos pos, Direction clickedFace) {
        return level.getBlockEntity(pos) instanceof IMachineSettings;
    }

    @Override
    public CompoundTag copyConfig(Level level, BlockPos pos, Direction clickedFace, Player player) {
        BlockEntity be = level.getBlockEntity(pos);
        // On the server, settings are written into a fresh tag; on the client, or without a
        // matching block entity, null is returned.
        if (be instanceof IMachineSettings machineSettings && !level.isClientSide()) {
            CompoundTag tag = new CompoundTag();
            machineSettings.saveSettings(player, tag);
            return tag;
        }
        return null;
    }

    @Override
    public boolean pasteConfig(Level level, BlockPos pos, Direction clickedFace, Player player, CompoundTag configData) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof IMachineSettings machineSettings && !level.isClientSide()) {
            machineSettings.loadSettings(player, configData);
            return true;
        }
        // Reports success even when nothing was loaded, whether on the client or without a
        // matching block entity.
        return true;
    }
}
