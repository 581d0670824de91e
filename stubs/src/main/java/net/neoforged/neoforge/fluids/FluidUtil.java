// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class FluidUtil {
    private static final int BUCKET_VOLUME = 1000;

    private FluidUtil() {
    }

    /** The game's filled buckets. */
    private static Map<Fluid, Item> buckets() {
        // Only the game's water and lava buckets are known here, and no sound plays; NeoForge's
        // version works through the held item's fluid handler, so other fluid containers work too.
        return Map.of(Fluids.WATER, Items.WATER_BUCKET, Fluids.LAVA, Items.LAVA_BUCKET);
    }

    /**
     * Empties a held filled bucket into the handler, or fills a held empty bucket from it, a
     * bucket's worth at a time; true if anything moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, @Nullable ResourceHandler<FluidResource> handler) {
        ItemStack held = player.getItemInHand(hand);
        if (handler == null || held.isEmpty()) {
            return false;
        }
        try (Transaction transaction = Transaction.openRoot()) {
            for (Map.Entry<Fluid, Item> bucket : buckets().entrySet()) {
                if (held.is(bucket.getValue())) {
                    if (handler.insert(FluidResource.of(bucket.getKey()), BUCKET_VOLUME, transaction) != BUCKET_VOLUME) {
                        return false;
                    }
                    transaction.commit();
                    exchange(player, hand, held, new ItemStack(Items.BUCKET));
                    return true;
                }
            }
        }
        if (held.is(Items.BUCKET)) {
            for (int i = 0; i < handler.size(); i++) {
                // Each tank is tried in its own transaction, so a short drain is undone.
                try (Transaction transaction = Transaction.openRoot()) {
                    FluidResource resource = handler.getResource(i);
                    Item filled = buckets().get(resource.getFluid());
                    if (filled != null && handler.extract(i, resource, BUCKET_VOLUME, transaction) == BUCKET_VOLUME) {
                        transaction.commit();
                        exchange(player, hand, held, new ItemStack(filled));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void exchange(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        if (held.getCount() == 1) {
            player.setItemInHand(hand, result);
        } else {
            held.shrink(1);
            if (!player.getInventory().add(result)) {
                player.drop(result, false);
            }
        }
    }
}
