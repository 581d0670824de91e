/*
 * Draws translucent colored boxes on the client around spawner ranges registered through
 * addTracker. Each addTracker call stores or replaces a timed box, keyed by block position, in a
 * concurrent map. Every after-particles render pass drops entries older than 100 ms and skips
 * those whose block centre is not within 128 blocks of the camera. It draws the rest as six-faced
 * quads in one debug-quads batch. A box therefore stays visible only while something keeps calling
 * addTracker for its position at least that often.
 */
package com.cysaza.enderio_evolution.client.render;

import com.enderio.enderio.config.machines.MachinesConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "enderio_evolution", value = Dist.CLIENT)
public class SpawnerRangeHighlightRenderer {
    /**
     * A concurrent map lets the render loop remove stale entries through its entry-set iterator
     * while addTracker keeps inserting. Keying by position means a repeated call for the same
     * block replaces its box and timestamp instead of adding a second box.
     */
    private static final Map<BlockPos, Tracker> ACTIVE_SPAWNERS = new ConcurrentHashMap<>();

    /**
     * The box starts as the single block at pos and grows by the ranges on every side. For
     * example, rangeXZ 4 and rangeY 2 give a box 9 wide, 5 tall and 9 deep around the block. The
     * current wall-clock time marks the tracker as fresh.
     */
    public static void addTracker(BlockPos pos, int rangeXZ, int rangeY) {
        AABB box = new AABB(pos).inflate(rangeXZ, rangeY, rangeXZ);
        ACTIVE_SPAWNERS.put(pos, new Tracker(box, System.currentTimeMillis()));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterParticles event) {
        // Drawing after particles keeps the translucent box from being painted over by them.
        // Skips all render state changes when nothing is tracked.
        if (ACTIVE_SPAWNERS.isEmpty()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 camPos = camera.position();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();

        // The render type draws translucent, depth-tested, unculled quads.
        MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType targetType = RenderTypes.debugQuads();
        VertexConsumer buffer = null;
        Matrix4f pose = poseStack.last().pose();

        // The configured color is read as hex, with an optional leading '#'. For example,
        // '#00FF00' yields r=0, g=255, b=0, while a string that fails to parse keeps the default
        // red. Alpha stays fixed at 102, about 40% opacity.
        String hexColor = MachinesConfig.CLIENT.BLOCKS.POWERED_SPAWNER_RANGE_COLOR.get();
        int r = 255, g = 0, b = 0, a = 102;
        if (hexColor.startsWith("#")) hexColor = hexColor.substring(1);
        try {
            int colorInt = Integer.parseInt(hexColor, 16);
            r = (colorInt >> 16) & 0xFF;
            g = (colorInt >> 8) & 0xFF;
            b = colorInt & 0xFF;
        } catch (Exception ignored) {}

        boolean hasValidTarget = false;
        Iterator<Map.Entry<BlockPos, Tracker>> iterator = ACTIVE_SPAWNERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Tracker> entry = iterator.next();
            if (currentTime - entry.getValue().lastTickTime > 100) { // drop trackers not refreshed within 100ms (2 game ticks)
                iterator.remove();
                continue;
            }
            // Trackers beyond 128 blocks stay in the map and are only skipped for this frame, so
            // they reappear if the camera comes back in time.
            if (!entry.getKey().closerToCenterThan(camPos, 128)) continue;
            AABB box = entry.getValue().box;
            // The buffer is only opened once a box is actually drawn.
            if (!hasValidTarget) {
                buffer = bufferSource.getBuffer(targetType);
                hasValidTarget = true;
            }
            // Corners are shifted by the camera position because the pose is camera-relative.
            // Subtracting in double before casting keeps float precision at large world
            // coordinates.
            float minX = (float) (box.minX - camPos.x);
            float minY = (float) (box.minY - camPos.y);
            float minZ = (float) (box.minZ - camPos.z);
            float maxX = (float) (box.maxX - camPos.x);
            float maxY = (float) (box.maxY - camPos.y);
            float maxZ = (float) (box.maxZ - camPos.z);
            drawTransparentArea(buffer, pose, minX, minY, minZ, maxX, maxY, maxZ, r, g, b, a);
        }
        // Ending the batch here draws the boxes within this stage. When no box was drawn, the
        // buffer was never requested and nothing needs ending.
        if (hasValidTarget && buffer != null) bufferSource.endBatch(targetType);
        poseStack.popPose();
    }

    /**
     * Emits 24 vertices as six quads of four corners each: bottom, top, the minZ face, the maxZ
     * face, the minX face and the maxX face. Each group of four must stay together for the quads
     * to assemble.
     */
    private static void drawTransparentArea(VertexConsumer buffer, Matrix4f pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int a) {
        vertex(buffer, pose, minX, minY, minZ, r, g, b, a); vertex(buffer, pose, maxX, minY, minZ, r, g, b, a);
        vertex(buffer, pose, maxX, minY, maxZ, r, g, b, a); vertex(buffer, pose, minX, minY, maxZ, r, g, b, a);
        vertex(buffer, pose, minX, maxY, minZ, r, g, b, a); vertex(buffer, pose, minX, maxY, maxZ, r, g, b, a);
        vertex(buffer, pose, maxX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, minZ, r, g, b, a);
        vertex(buffer, pose, minX, minY, minZ, r, g, b, a); vertex(buffer, pose, minX, maxY, minZ, r, g, b, a);
        vertex(buffer, pose, maxX, maxY, minZ, r, g, b, a); vertex(buffer, pose, maxX, minY, minZ, r, g, b, a);
        vertex(buffer, pose, minX, minY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, minY, maxZ, r, g, b, a);
        vertex(buffer, pose, maxX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, minX, maxY, maxZ, r, g, b, a);
        vertex(buffer, pose, minX, minY, minZ, r, g, b, a); vertex(buffer, pose, minX, minY, maxZ, r, g, b, a);
        vertex(buffer, pose, minX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, minX, maxY, minZ, r, g, b, a);
        vertex(buffer, pose, maxX, minY, minZ, r, g, b, a); vertex(buffer, pose, maxX, maxY, minZ, r, g, b, a);
        vertex(buffer, pose, maxX, maxY, maxZ, r, g, b, a); vertex(buffer, pose, maxX, minY, maxZ, r, g, b, a);
    }
    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, float z, int r, int g, int b, int a) {
        buffer.addVertex(pose, x, y, z).setColor(r, g, b, a);
    }
    /**
     * lastTickTime is the millisecond of the most recent addTracker call for this position,
     * compared against the 100 ms limit on each frame.
     */
    private record Tracker(AABB box, long lastTickTime) {}
}
