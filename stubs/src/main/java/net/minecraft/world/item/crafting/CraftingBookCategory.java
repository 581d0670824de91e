// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

/** The recipe book tab a crafting recipe shows under. */
public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
