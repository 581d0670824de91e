// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.packs.resources;

/** A reload listener that does all its work in one step with the reloaded resources. */
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void reload(ResourceManager resourceManager) {
        onResourceManagerReload(resourceManager);
    }
}
