// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

/** How a recipe is read from a data pack; the stand-in's runs add recipe objects directly. */
public interface RecipeSerializer<T extends Recipe<?>> {
}
