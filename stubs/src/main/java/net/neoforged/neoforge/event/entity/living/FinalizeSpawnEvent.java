// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.extensions.IOwnedSpawner;

import org.jetbrains.annotations.Nullable;

/** Fired on the game bus before a mob a spawner made joins the level; no listener here cancels it. */
public class FinalizeSpawnEvent extends Event {
    private final Mob entity;
    private final ServerLevel level;
    private final DifficultyInstance difficulty;
    private final EntitySpawnReason spawnType;
    @Nullable
    private final SpawnGroupData spawnData;
    private final IOwnedSpawner spawner;
    /**
     * No method sets this flag, so isSpawnCancelled always returns false; NeoForge's event has a
     * setter that lets a listener stop the spawn.
     */
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason spawnType, @Nullable SpawnGroupData spawnData, IOwnedSpawner spawner) {
        this.entity = entity;
        this.level = level;
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
        this.spawner = spawner;
    }

    public Mob getEntity() {
        return entity;
    }

    public DifficultyInstance getDifficulty() {
        return difficulty;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    @Nullable
    public SpawnGroupData getSpawnData() {
        return spawnData;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}
