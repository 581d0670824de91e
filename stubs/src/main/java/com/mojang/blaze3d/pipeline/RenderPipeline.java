// Stand-in for Mojang's renderer (host), not its code.
package com.mojang.blaze3d.pipeline;

/** A named way of drawing; the stand-in only records which one was asked for. */
public record RenderPipeline(String name) {
}
