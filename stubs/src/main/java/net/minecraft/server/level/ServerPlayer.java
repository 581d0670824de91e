// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.level;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

import java.util.OptionalInt;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** The server's player; opened menus go to its client through the connection. */
public class ServerPlayer extends Player {
    /** The client end of this player's connection; null when no client is joined. */
    @Nullable
    public Connection connection;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, Vec3 position) {
        super(level, position, null);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        // Unlike the game, the menu that was open before is not closed first.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        if (connection != null) {
            Connection client = connection;
            menu.setSynchronizer(client::syncMenu);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level().registryAccess());
            extraData.accept(buf);
            connection.openMenu(menu, menu.getType(), provider.getDisplayName(), buf);
        }
        return OptionalInt.of(containerCounter);
    }

    /** What the server sends to the player's client. */
    public interface Connection {
        void openMenu(AbstractContainerMenu serverMenu, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData);

        /** Brings the client's copy of the menu up to the server menu's data. */
        void syncMenu(AbstractContainerMenu serverMenu);
    }
}
