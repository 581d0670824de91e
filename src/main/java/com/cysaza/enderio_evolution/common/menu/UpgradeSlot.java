/*
 * A machine slot for upgrade cards that the client can switch off through a supplier. Each card
 * stack is capped at its install limit. When a machine and a card type are both given, the machine
 * must approve the card before it can be placed.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class UpgradeSlot extends MachineSlot {

    private final BooleanSupplier activeSupplier;

    /**
     * When false, isActive never consults activeSupplier.
     */
    private final boolean isClientSide;

    /** The machine that judges the card and the card type the slot takes; null takes any. */
    @Nullable
    private final EvolutionPoweredMachineBlockEntity blockEntity;
    @Nullable
    private final MachineUpgradeDef.UpgradeType type;

    public UpgradeSlot(ItemStorage itemHandler, int index, int xPosition, int yPosition,
            BooleanSupplier activeSupplier, boolean isClientSide) {
        // Leaves machine and type null, so mayPlace skips the machine's card check entirely.
        this(itemHandler, null, null, index, xPosition, yPosition, activeSupplier, isClientSide);
    }

    public UpgradeSlot(ItemStorage itemHandler, @Nullable EvolutionPoweredMachineBlockEntity blockEntity, @Nullable MachineUpgradeDef.UpgradeType type,
            int index, int xPosition, int yPosition, BooleanSupplier activeSupplier, boolean isClientSide) {
        super(itemHandler, index, xPosition, yPosition);
        this.activeSupplier = activeSupplier;
        this.isClientSide = isClientSide;
        this.blockEntity = blockEntity;
        this.type = type;
    }

    /**
     * 当前槽位是否可被玩家操作
     * <p>
     * 服务端始终可操作，客户端由 activeSupplier 决定
     */
    public boolean isActive() {
        if (!isClientSide) {
            return true;
        }
        return activeSupplier.getAsBoolean();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // An upgrade card is capped by its definition's install limit as well as the usual slot
        // limit; for example, a base limit of 64 and a maxInstallLimit of 4 gives 4.
        if (stack.getItem() instanceof MachineUpgradeItem up) {
            return Math.min(super.getMaxStackSize(stack), up.getUpgradeDef().maxInstallLimit);
        }
        return super.getMaxStackSize(stack);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // The card-type test runs only when both blockEntity and type are set; if either is null,
        // any stack the base slot accepts may go in.
        return isActive() && super.mayPlace(stack) && (blockEntity == null || type == null || blockEntity.isValidUpgrade(stack, type));
    }

    @Override
    public boolean mayPickup(Player playerIn) {
        return isActive() && super.mayPickup(playerIn);
    }
}
