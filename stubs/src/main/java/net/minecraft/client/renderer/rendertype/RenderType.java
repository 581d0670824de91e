// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.renderer.rendertype;

/** A named kind of world drawing; nothing is rendered. */
public record RenderType(String name) {
}
