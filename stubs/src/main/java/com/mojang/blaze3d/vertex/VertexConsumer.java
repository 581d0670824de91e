// Stand-in for Mojang's renderer (host), not its code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices for one kind of drawing. */
public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);
}
