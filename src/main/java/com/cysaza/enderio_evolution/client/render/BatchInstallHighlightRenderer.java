/*
 * Every frame after weather rendering, checks whether the client player holds a capacitor or
 * machine upgrade and is aiming at a block. If so, it draws cyan outlines around the machines that
 * could take that item. The targets are cached in static fields and rebuilt when the aimed block
 * or shift state changes or the cache is older than 250 ms. Without shift only the aimed machine
 * is outlined; with shift a flood fill collects connected accepting machines. Acceptance comes
 * from findDirectTargetSlot, which maps the item to a slot index per machine type.
 */
package com.cysaza.enderio_evolution.client.render;

import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.init.EIODataComponents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.joml.Matrix4f;

/**
 * 手持电容或机器升级时，为可安装的机器渲染半透明轮廓。
 */
@EventBusSubscriber(modid = "enderio_evolution", value = Dist.CLIENT)
public class BatchInstallHighlightRenderer {

    // ---- 缓存区域 ----
    private static BlockPos cachedSeedPos = null;
    /**
     * Positions outlined each frame; cleared when nothing should be shown, so no stale outline
     * remains after the player puts the item away or looks off.
     */
    private static final List<BlockPos> cachedTargets = new ArrayList<>();
    /**
     * Util.getMillis time of the last rebuild, used for the 250 ms refresh.
     */
    private static long lastCacheTime = 0L;
    /**
     * Shift state at the last rebuild; a change forces a rebuild because it switches between
     * single and batch targeting.
     */
    private static boolean wasShiftDown = false;

    // ---- 可安装物品标签 ----
    private static final TagKey<Item> CAPACITOR_TAG = ItemTags.create(Identifier.parse("enderio:capacitors"));

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterWeather event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;

        if (player == null || level == null) return;

        // --- 手持物品 ---
        ItemStack heldItem = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The main hand is checked first, so if both hands hold installable items the main-hand
        // item decides the targets.
        if (!isInstallableItem(heldItem)) {
            heldItem = player.getItemInHand(InteractionHand.OFF_HAND);
            if (!isInstallableItem(heldItem)) {
                cachedTargets.clear();
                cachedSeedPos = null;
                return;
            }
        }

        // --- 瞄准方块 ---
        HitResult hit = mc.hitResult;
        // Aiming at air or an entity drops the cache.
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) {
            cachedTargets.clear();
            cachedSeedPos = null;
            return;
        }
        BlockPos hitPos = ((BlockHitResult) hit).getBlockPos();

        // ---- 缓存管理 ----
        boolean isShiftDown = player.isShiftKeyDown();
        long currentTime = Util.getMillis();

        // The 250 ms limit means that while the aim stays on one block the list is still rebuilt
        // about four times a second, picking up machines placed or removed nearby.
        if (cachedSeedPos == null || !cachedSeedPos.equals(hitPos) || isShiftDown != wasShiftDown || (currentTime - lastCacheTime) > 250) {
            cachedSeedPos = hitPos;
            wasShiftDown = isShiftDown;
            lastCacheTime = currentTime;
            updateCache(level, hitPos, heldItem, isShiftDown);
        }

        if (cachedTargets.isEmpty()) return;

        // ==== 渲染 ====
        Camera camera = mc.gameRenderer.getMainCamera();
        // Vertices are given relative to the camera, so each box is offset by camPos below.
        Vec3 camPos = camera.position();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();

        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        RenderType targetType = RenderTypes.debugFilledBox();
        VertexConsumer buffer = bufferSource.getBuffer(targetType);
        Matrix4f pose = poseStack.last().pose();

        // 外观设定
        int red = 50, green = 255, blue = 255, alpha = 200;
        // Each face is pushed out 0.02 so the outline sits just outside the block rather than on
        // its faces; each edge bar is 0.03 thick.
        float inflate = 0.02f;
        float thick = 0.03f; // 厚度 3%

        for (BlockPos pos : cachedTargets) {
            // 剔除视距外渲染
            if (!pos.closerToCenterThan(camPos, 64.0)) continue;

            // The subtraction is done in double before the cast, which keeps the float offsets
            // small and precise far from the world origin.
            float dx = (float) (pos.getX() - camPos.x);
            float dy = (float) (pos.getY() - camPos.y);
            float dz = (float) (pos.getZ() - camPos.z);

            // 调用 12 个薄矩形的拼装方法
            drawBoxOutline(buffer, pose, dx, dy, dz, inflate, thick, red, green, blue, alpha);
        }

        // Flushes only this render type's buffer, so the boxes are drawn before the pose is
        // popped.
        bufferSource.endBatch(targetType);
        poseStack.popPose();
    }

    /**
     * 使用 12 个细长方体模拟空心边框。
     * @param t 代表边框厚度 (Thickness)
     */
    private static void drawBoxOutline(VertexConsumer buffer, Matrix4f pose, float x, float y, float z, float inf, float t, int r, int g, int b, int a) {
        // Example for a block at offset (0, 0, 0): the grown box runs from -0.02 to 1.02 on each
        // axis.
        float minX = x - inf, minY = y - inf, minZ = z - inf;
        float maxX = x + 1 + inf, maxY = y + 1 + inf, maxZ = z + 1 + inf;

        // --- 底面 ---
        drawEdge(buffer, pose, minX, minY, minZ,    maxX, minY + t, minZ + t, r, g, b, a);
        // Each bottom bar is t tall along one side; this one spans the full x width at the far z
        // side, z from 0.99 to 1.02 in the example above.
        drawEdge(buffer, pose, minX, minY, maxZ - t, maxX, minY + t, maxZ, r, g, b, a);
        drawEdge(buffer, pose, minX, minY, minZ,    minX + t, minY + t, maxZ, r, g, b, a);
        drawEdge(buffer, pose, maxX - t, minY, minZ, maxX, minY + t, maxZ, r, g, b, a);

        // --- 顶面 ---
        drawEdge(buffer, pose, minX, maxY - t, minZ,    maxX, maxY, minZ + t, r, g, b, a);
        drawEdge(buffer, pose, minX, maxY - t, maxZ - t, maxX, maxY, maxZ, r, g, b, a);
        drawEdge(buffer, pose, minX, maxY - t, minZ,    minX + t, maxY, maxZ, r, g, b, a);
        drawEdge(buffer, pose, maxX - t, maxY - t, minZ, maxX, maxY, maxZ, r, g, b, a);

        // --- 垂直四角 ---
        drawEdge(buffer, pose, minX, minY, minZ,     minX + t, maxY, minZ + t, r, g, b, a);
        // Vertical bars run the full height at each corner and overlap the top and bottom bars
        // where they meet.
        drawEdge(buffer, pose, maxX - t, minY, minZ, maxX, maxY, minZ + t, r, g, b, a);
        drawEdge(buffer, pose, minX, minY, maxZ - t, minX + t, maxY, maxZ, r, g, b, a);
        drawEdge(buffer, pose, maxX - t, minY, maxZ - t, maxX, maxY, maxZ, r, g, b, a);
    }

    // 以 6 个四边形绘制一个实心长方体
    private static void drawEdge(VertexConsumer buffer, Matrix4f pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int a) {
        // Four vertices per face and six faces make 24 vertices per bar, so one outlined block
        // costs 288 vertices.
        vertex(buffer, pose, minX, minY, minZ, r, g, b, a); vertex(buffer, pose, maxX, minY, minZ, r, g, b, a); vertex(buffer, pose, maxX, minY, maxZ, r, g, b, a); vertex(buffer, pose, minX, minY, maxZ, r, g, b, a); // 底
        vertex(buffer, pose, minX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, minZ, r, g, b, a); vertex(buffer, pose, minX, maxY, minZ, r, g, b, a); // 顶
        vertex(buffer, pose, minX, maxY, minZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, minZ, r, g, b, a); vertex(buffer, pose, maxX, minY, minZ, r, g, b, a); vertex(buffer, pose, minX, minY, minZ, r, g, b, a); // 前
        vertex(buffer, pose, minX, minY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, minY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, minX, maxY, maxZ, r, g, b, a); // 后
        vertex(buffer, pose, minX, minY, maxZ, r, g, b, a); vertex(buffer, pose, minX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, minX, maxY, minZ, r, g, b, a); vertex(buffer, pose, minX, minY, minZ, r, g, b, a); // 左
        vertex(buffer, pose, maxX, minY, minZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, minZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, minY, maxZ, r, g, b, a); // 右
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, float z, int r, int g, int b, int a) {
        // Transforms the position by the pose matrix and writes only position and colour.
        buffer.addVertex(pose, x, y, z).setColor(r, g, b, a);
    }

    // ======= 数据特征判断逻辑 =======

    private static void updateCache(Level level, BlockPos startPos, ItemStack testItem, boolean isBatch) {
        // Cleared up front so a rejected aim leaves an empty list and nothing is drawn.
        cachedTargets.clear();

        // The aimed block must accept the item itself; otherwise no flood fill starts, even with
        // shift held.
        if (!canMachineAcceptItem(level, startPos, testItem)) {
            return;
        }

        if (!isBatch) {
            cachedTargets.add(startPos);
            return;
        }

        // -- 批量泛洪填充 --
        final int MAX_RADIUS = 16;
        // Neighbours beyond Manhattan distance 16 from the aimed block are skipped, and the loop
        // stops once 1000 targets are collected.
        final int MAX_TARGETS = 1000;
        Queue<BlockPos> queue = new ArrayDeque<>(128);
        // Records every position tested, accepted or not, so each block is checked at most once.
        Set<BlockPos> visited = new HashSet<>();

        queue.add(startPos);
        visited.add(startPos);

        while (!queue.isEmpty() && cachedTargets.size() < MAX_TARGETS) {
            BlockPos current = queue.poll();
            // Only accepted positions are queued, and the start was checked above, so every polled
            // position is a target.
            cachedTargets.add(current);

            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.relative(dir);
                // Example: from (0, 64, 0), (10, 64, 6) is at distance 16 and kept, while (10, 64,
                // 7) at 17 is skipped.
                if (startPos.distManhattan(neighbor) > MAX_RADIUS) continue;
                if (visited.add(neighbor)) {
                    // Rejected neighbours are not queued, so the fill spreads only through
                    // face-adjacent accepting machines and stops at any gap.
                    if (canMachineAcceptItem(level, neighbor, testItem)) {
                        queue.add(neighbor);
                    }
                }
            }
        }
    }

    private static boolean isInstallableItem(ItemStack stack) {
        // An empty stack fails both tests, since its item is not a MachineUpgradeItem either.
        return isAnyCapacitor(stack) || (stack.getItem() instanceof MachineUpgradeItem);
    }

    private static boolean isAnyCapacitor(ItemStack stack) {
        // The data component is tested first and the tag only as a fallback; an exception from the
        // tag test counts as not a capacitor.
        if (stack.isEmpty()) return false;
        // 1. 直接匹配 CAPACITOR_DATA 组件
        if (stack.has(EIODataComponents.CAPACITOR_DATA)) return true;
        // 2. 匹配 capacitors 标签
        try { return stack.is(CAPACITOR_TAG); } catch (Exception e) { return false; }
    }

    private static boolean canMachineAcceptItem(Level level, BlockPos pos, ItemStack testItem) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return false;

        // Only whether a slot is found matters here; the index itself is not used by this caller.
        return findDirectTargetSlot(level, pos, be, testItem) != -1;
    }

    private static int findDirectTargetSlot(Level level, BlockPos pos, BlockEntity be, ItemStack testItem) {
        // === Evolution 机器 (分类处理) ===
        if (be instanceof EvolutionPoweredMachineBlockEntity evoMachine) {
            // Evolution machines without an inventory accept nothing.
            if (!evoMachine.hasInventory()) return -1;

            // A capacitor returns from this branch in both cases, so it is never treated as an
            // upgrade.
            if (isAnyCapacitor(testItem)) {
                if (evoMachine.supportsCapacitor()) {
                    return evoMachine.getCapacitorSlotIndex();
                }
                return -1;
            }

            if (testItem.getItem() instanceof MachineUpgradeItem up) {
                // Any upgrade type other than BATCH takes the second slot of each pair below.
                boolean isBatch = up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH;

                // 机器特异性硬编码槽作对应
                if (evoMachine instanceof ModAlloySmelterBlockEntity) {
                    // Fixed indices: 5 for batch and 6 for the other upgrade here; the vat below
                    // uses 3 and 4.
                    return isBatch ? 5 : 6;
                } else if (evoMachine instanceof SagMillBlockEntity sagMill) {
                    int pCount = sagMill.parallelCount;
                    // The pair starts after an offset of 1 + 5 × parallelCount; for example,
                    // parallelCount 2 gives 12 for batch and 13 otherwise.
                    return isBatch ? (1 + pCount * 5 + 1) : (1 + pCount * 5 + 2);
                } else if (evoMachine instanceof ModVatBlockEntity) {
                    return isBatch ? 3 : 4;
                }
            }
            // Other Evolution machines, and upgrades on them not matched above, get -1 and are not
            // outlined.
            return -1;
        }

        // === EIO 原版机器回退 ===
        if (isAnyCapacitor(testItem)) {
            // For other block entities only capacitors are handled; upgrades fall through to -1.
            if (be instanceof PoweredMachineBlockEntity machine && machine.hasInventory() && machine.supportsCapacitor()) {
                return machine.getCapacitorSlotIndex();
            }
            // Blocks that are not powered machines with a capacitor slot are asked for their item
            // handler with no side given.
            ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, pos, null);
            if (handler != null) {
                ItemResource resource = ItemResource.of(testItem);
                // Returns the first slot whose isValid test accepts the capacitor, or -1 below if
                // none does.
                for (int i = 0; i < handler.size(); i++) {
                    if (handler.isValid(i, resource)) return i;
                }
            }
            return -1;
        }

        return -1;
    }
}
