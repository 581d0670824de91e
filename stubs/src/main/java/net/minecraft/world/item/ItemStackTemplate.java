// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

/** A recipe for a stack: which item and how many. */
public record ItemStackTemplate(Item item, int count) {
    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
