// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.entity;

/** Why an entity comes into the world. */
public enum EntitySpawnReason {
    /**
     * Only SPAWNER here; Minecraft's enum has many more reasons.
     */
    SPAWNER
}
