// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.Map;

/** How long each furnace fuel burns, in ticks. */
public final class FuelValues {
    private final Map<Item, Integer> burnTimes;

    public FuelValues(Map<Item, Integer> burnTimes) {
        this.burnTimes = Map.copyOf(burnTimes);
    }

    /** The game's burn times for the fuels the stand-in has. */
    public static FuelValues vanilla() {
        return new FuelValues(Map.of(
                net.minecraft.world.item.Items.COAL, 1600,
                net.minecraft.world.item.Items.CHARCOAL, 1600,
                net.minecraft.world.item.Items.STICK, 100,
                net.minecraft.world.item.Items.LAVA_BUCKET, 20000));
    }

    public int burnDuration(ItemStack stack) {
        return stack.isEmpty() ? 0 : burnTimes.getOrDefault(stack.getItem(), 0);
    }
}
