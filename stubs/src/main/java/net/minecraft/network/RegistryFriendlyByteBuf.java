// Stand-in for the Minecraft host, not its code.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A packet buffer that knows the world's registries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
