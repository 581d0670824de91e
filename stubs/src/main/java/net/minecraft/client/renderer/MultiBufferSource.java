// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Buffers of vertices by render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Collects each render type's vertices; ending a batch records them, as positions after the
     * pose, in the drawn list for runs to read back.
     */
    class BufferSource implements MultiBufferSource {
        public final List<Batch> drawn = new ArrayList<>();
        private final Map<RenderType, List<float[]>> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<float[]> vertices = open.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    Vector3f at = pose.transformPosition(new Vector3f(x, y, z));
                    vertices.add(new float[] {at.x, at.y, at.z});
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    // Colour is dropped and only positions are kept; Minecraft's buffers store it
                    // with each vertex.
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            List<float[]> vertices = open.remove(type);
            if (vertices != null) {
                drawn.add(new Batch(type, vertices));
            }
        }

        public record Batch(RenderType type, List<float[]> vertices) {
        }
    }
}
