// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** The client's level; in the integrated client it is a view of the server level's blocks. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(true, server.registryAccess(), server.fuelValues(), RandomSource.create(0L), server.sharedStates(), server.sharedBlockEntities(), server.getAllEntities());
    }
}
