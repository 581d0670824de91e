/*
 * Defines the capacitor bank block of one tier. Its block entity type comes from a supplier that
 * is resolved only when it is needed, and each side gets its own tick method on that entity. A
 * plain use opens the bank's menu on the server, and a static listener on the game's right-click
 * event lets a sneaking click go to the bank before the game's normal handling.
 */
package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.common.blockentity.EvolutionCapacitorBankBlockEntity;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Capacitor bank block of one tier. Using it opens the bank's menu; a sneaking right click on a
 * face is offered to the bank first, to cycle that face's display mode.
 */
@EventBusSubscriber(modid = "enderio_evolution")
public class EvolutionCapacitorBankBlock extends Block implements EntityBlock {
    /**
     * The tier is public so that code given the block can read which bank definition it belongs
     * to.
     */
    public final CapacitorBankDef tier;

    /**
     * A supplier is used because the type may not be registered yet when the block is built, so it
     * is resolved at each use.
     */
    private final Supplier<BlockEntityType<EvolutionCapacitorBankBlockEntity>> blockEntityType;

    public EvolutionCapacitorBankBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<EvolutionCapacitorBankBlockEntity>> blockEntityType, CapacitorBankDef tier) {
        super(properties);
        this.blockEntityType = blockEntityType;
        this.tier = tier;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType.get().create(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only block entities of this block's own type get a ticker, and for any other type this
        // returns null.
        if (type != blockEntityType.get()) {
            return null;
        }
        // Each side calls its own tick method. The cast is valid because the type check above has
        // passed.
        return level.isClientSide()
                ? (lvl, pos, st, be) -> ((EvolutionCapacitorBankBlockEntity) be).clientTick()
                : (lvl, pos, st, be) -> ((EvolutionCapacitorBankBlockEntity) be).serverTick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only on the server, and only when a bank is at the position. The position
        // is written to the buffer so that the client's menu can find the same block entity.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof EvolutionCapacitorBankBlockEntity bank) {
            player.openMenu(bank, buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides, even when there is no bank at the position.
        return InteractionResult.SUCCESS;
    }

    /**
     * A sneaking right click on a bank goes to the bank's onShiftRightClick; when it takes the
     * click, the game's own handling (placing, the menu) is skipped.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // All four checks must pass, in order: the player is sneaking, the face is known, a bank
        // is at the position, and the bank accepts the click. Any one failing leaves the event
        // untouched.
        if (event.getEntity().isShiftKeyDown() && event.getFace() != null
                && event.getLevel().getBlockEntity(event.getPos()) instanceof EvolutionCapacitorBankBlockEntity bank
                && bank.onShiftRightClick(event.getFace(), event.getEntity())) {
            event.setCanceled(true);
            // Along with the cancel, SUCCESS is set as the result the interaction reports.
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
