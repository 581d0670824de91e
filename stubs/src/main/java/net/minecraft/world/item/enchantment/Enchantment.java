// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.enchantment;

/** An enchantment as the world's data pack defines it; the stand-in keeps only its max level. */
public record Enchantment(int maxLevel) {
}
