// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** The client's side of what the player does; in the integrated client it reaches the server player directly. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A click on a button of the open menu: the server's menu of that id handles it, then sends its changes. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = minecraft.getServerPlayer();
        if (player.containerMenu != null && player.containerMenu.containerId == containerId && player.containerMenu.stillValid(player)
                && player.containerMenu.clickMenuButton(player, buttonId)) {
            player.containerMenu.broadcastChanges();
        }
    }
}
