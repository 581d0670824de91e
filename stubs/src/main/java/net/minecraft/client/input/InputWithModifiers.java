// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.input;

/** A key or mouse press with the modifier keys held. */
public interface InputWithModifiers {
    int modifiers();
}
