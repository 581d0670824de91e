// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

/** NeoForge's own capability providers for the game's blocks, registered before the mods'. */
public final class CapabilityHooks {
    private CapabilityHooks() {
    }

    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        // Only chests; NeoForge covers more.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ChestBlockEntity.TYPE, (chest, side) -> new VanillaContainerWrapper(chest));
    }
}
