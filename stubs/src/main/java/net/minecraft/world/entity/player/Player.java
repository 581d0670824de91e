// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.entity.player;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** A player: its inventory, its open menu, and the messages it was sent. */
public abstract class Player extends LivingEntity {
    protected final Inventory inventory;
    @Nullable
    public AbstractContainerMenu containerMenu;
    private boolean shiftKeyDown;
    /**
     * Fixed to north here; Minecraft's follows the player's yaw.
     */
    private final Direction direction = Direction.NORTH;
    /** Chat and overlay messages this player got, for runs to read back. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, Vec3 position, @Nullable Inventory sharedWith) {
        super(level, position);
        this.inventory = sharedWith != null ? sharedWith.viewFor(this) : new Inventory(this);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** The horizontal direction the player looks in. */
    public Direction getDirection() {
        return direction;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        messages.add(message);
    }

    /** Throws the stack into the world in front of the player. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    /** Opens the provider's menu; the server side also sends it to the player's client. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        // Always empty and opens nothing here; Minecraft's server player opens the menu and
        // returns its container id.
        return OptionalInt.empty();
    }
}
