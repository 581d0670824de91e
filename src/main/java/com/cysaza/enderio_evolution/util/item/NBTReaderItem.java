/*
 * Debug item for inspecting block entities. Used on a block on the server side, it serializes the
 * block entity to NBT and logs it. saveNbtToFile then writes it with a header to a timestamped
 * text file under the game directory's nbt_records folder and tells the player the path or the
 * failure. A block with no block entity gets an overlay message instead. The client side does
 * nothing beyond returning the result.
 */
package com.cysaza.enderio_evolution.util.item;

import com.cysaza.enderio_evolution.EnderIOEvolution;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.FMLPaths;

public class NBTReaderItem extends Item {
    public NBTReaderItem(Properties properties) {
        // A stack holds only one reader.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();

        // 确保在服务端执行
        if (!level.isClientSide()) {
            BlockPos pos = context.getClickedPos();
            BlockEntity be = level.getBlockEntity(pos);
            // getPlayer can be null, so each message sent here and in saveNbtToFile checks for it
            // first.
            Player player = context.getPlayer();

            if (be != null) {
                // 获取方块实体的 NBT 数据
                CompoundTag nbt = be.saveWithoutMetadata(level.registryAccess());

                // 1. 打印到控制台
                EnderIOEvolution.LOGGER.info("================== BLOCK ENTITY NBT ==================");
                EnderIOEvolution.LOGGER.info("POS: {}", pos);
                EnderIOEvolution.LOGGER.info("TYPE: {}", be.getType());
                EnderIOEvolution.LOGGER.info("DATA: {}", nbt);
                EnderIOEvolution.LOGGER.info("======================================================");

                // 2. 导出到本地文件，并向玩家发送反馈
                saveNbtToFile(player, pos, be, nbt);

            } else if (player != null) {
                // 如果指向的是普通方块而不是机器
                player.sendOverlayMessage(Component.literal("§c此方块没有 BlockEntity"));
            }
        }
        // SUCCESS is returned on both sides and whether or not a block entity was found, so the
        // use always counts as handled.
        return InteractionResult.SUCCESS;
    }

    /**
     * 将 NBT 数据以格式化的形式写入本地 txt 文件中
     */
    private void saveNbtToFile(Player player, BlockPos pos, BlockEntity be, CompoundTag nbt) {
        try {
            // 获取 Minecraft 游戏目录下的 nbt_records 文件夹
            Path nbtDir = FMLPaths.GAMEDIR.get().resolve("nbt_records");
            // createDirectories does not fail on an existing folder, so this check only skips a
            // needless call.
            if (!Files.exists(nbtDir)) {
                Files.createDirectories(nbtDir);
            }

            // 基于当前系统时间生成文件名
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            // Names have one-second resolution, so two reads in the same second resolve to the
            // same path, and the later write replaces the earlier file.
            Path filePath = nbtDir.resolve(timestamp + ".txt");

            // 拼装带有美化装饰头尾的内容
            StringBuilder sb = new StringBuilder();
            sb.append("================== BLOCK ENTITY NBT ==================\n");
            sb.append("Machine Type : ").append(be.getType().toString()).append("\n");
            sb.append("Position     : XYZ(").append(pos.getX()).append(", ").append(pos.getY()).append(", ").append(pos.getZ()).append(")\n");
            sb.append("- - - - - - - - - - - - - - - - - - - - - - - - - - - \n");
            // This is the same one-line tag text that the DATA log entry printed.
            sb.append(nbt.toString()).append("\n");
            sb.append("======================================================\n");

            // 写入文件
            Files.writeString(filePath, sb.toString(), StandardCharsets.UTF_8);

            // 发送成功提示给玩家
            if (player != null) {
                player.sendSystemMessage(Component.literal("§a[NBT Reader]§r 数据已保存至: §e" + filePath.toString()));
            }
        } catch (IOException e) {
            // An IOException from creating the folder or writing the file ends here; the console
            // log made in useOn has already happened by then.
            EnderIOEvolution.LOGGER.error("尝试导出 NBT 数据到本地文件时发生异常", e);
            if (player != null) {
                player.sendSystemMessage(Component.literal("§c[NBT Reader] 文件保存失败，请检查控制台报错！"));
            }
        }
    }
}
