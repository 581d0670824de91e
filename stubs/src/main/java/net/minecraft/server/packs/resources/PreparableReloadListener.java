// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.packs.resources;

/**
 * Something that reloads with the server's data packs. The stand-in runs each listener at once,
 * in order, on the server's thread.
 */
public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
