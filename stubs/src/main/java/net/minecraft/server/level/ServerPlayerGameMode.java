// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** What the server does when its player right-clicks a block with a hand. */
public final class ServerPlayerGameMode {
    private ServerPlayerGameMode() {
    }

    /**
     * As the game does: the right-click event first; if nothing cancelled it, the block's use with
     * the item (skipped while sneaking with something in hand), then its use with an empty hand,
     * then the item's use on the block.
     */
    public static InteractionResult useItemOn(ServerPlayer player, ServerLevel level, InteractionHand hand, BlockHitResult hitResult) {
        ItemStack stack = player.getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(hitResult.getBlockPos());
        boolean bypassBlock = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypassBlock) {
            InteractionResult withItem = state.useItemOn(stack, level, player, hand, hitResult);
            if (withItem.consumesAction()) {
                return withItem;
            }
            if (withItem == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult withoutItem = state.useWithoutItem(level, player, hitResult);
                if (withoutItem.consumesAction()) {
                    return withoutItem;
                }
            }
        }
        // Unlike the game, an item on cooldown still gets its use on the block.
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hitResult));
    }
}
