package com.cysaza.enderio_evolution.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 机器配置处理器接口
 * 用于处理不同模组机器的配置复制/粘贴逻辑
 */
public interface IMachineConfigHandler {

    /**
     * 判断此处理器是否能处理该方块实体
     */
    boolean canHandle(Level level, BlockPos pos, Direction clickedFace);

    /**
     * 复制机器配置
     *
     * @return NBT 标签，包含复制的配置数据，如果失败则返回 null
     */
    CompoundTag copyConfig(Level level, BlockPos pos, Direction clickedFace, Player player);

    /**
     * 粘贴机器配置
     *
     * @return true 如果粘贴成功，否则 false
     */
    boolean pasteConfig(Level level, BlockPos pos, Direction clickedFace, Player player, CompoundTag configData);
}
