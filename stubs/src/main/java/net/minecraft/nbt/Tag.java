// Stand-in for the Minecraft host, not its code.
package net.minecraft.nbt;

/** One value of the game's named binary data: a primitive, a list or a compound. */
public interface Tag {
    Tag copy();
}
