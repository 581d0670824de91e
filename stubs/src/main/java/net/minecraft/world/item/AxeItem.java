// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

/** An axe; what it is made of shows in its durability. */
public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
