// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.component;

/** Which tooltip parts an item shows; the stand-in shows all of them. */
public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
