// Stand-in for the Minecraft host, not its code.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Drops the stack as an item entity at the position, in piles of at most its max stack size. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Drops whole max-size piles at the exact point; Minecraft's uses random pile sizes and
        // scatters them with random offset and motion.
        while (!stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, x, y, z, stack.split(stack.getMaxStackSize())));
        }
    }
}
