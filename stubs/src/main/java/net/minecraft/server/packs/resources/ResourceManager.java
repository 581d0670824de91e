// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;

import java.util.Map;

/**
 * What the server's data packs hold. The stand-in's packs hold recipes only, as the recipe
 * objects their files would be read into, by id.
 */
public interface ResourceManager {
    Map<Identifier, ? extends Recipe<?>> recipes();
}
