// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

/** Shears. */
public class ShearsItem extends Item {
    /**
     * Unlike Minecraft's ShearsItem, adds no mining or use behaviour.
     */
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
