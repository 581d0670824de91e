// Stand-in for Jade, not its code.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

/** Runs on the server for what the player looks at and writes the data the client's tooltip reads. */
public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
