// Stand-in for Mekanism, not its code.
package mekanism.api;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** A machine whose settings a configuration card can copy and paste. */
public interface IConfigCardAccess {
    CompoundTag getConfigurationData(HolderLookup.Provider provider, Player player);

    void setConfigurationData(HolderLookup.Provider provider, Player player, CompoundTag data);

    void configurationDataSet();
}
