// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

/**
 * Only two sprites here; Minecraft's record also holds focused ones.
 */
public record WidgetSprites(Identifier enabled, Identifier disabled) {
}
