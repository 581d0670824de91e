// Stand-in for Industrial Foregoing, not its code.
package com.buuz135.industrial.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** A machine whose settings can be saved to a tag and loaded back. */
public interface IMachineSettings {
    void saveSettings(Player player, CompoundTag tag);

    void loadSettings(Player player, CompoundTag tag);
}
