// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the player it came from, and the thread to do the work on. */
public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable work);
}
