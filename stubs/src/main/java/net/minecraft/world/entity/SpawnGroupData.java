// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.entity;

/** Data a group of mobs spawned together shares. */
public interface SpawnGroupData {
}
