// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** The client's player, in the integrated client it shares the server player's inventory. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, Vec3 position, Inventory serverInventory) {
        super(level, position, serverInventory);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }
}
