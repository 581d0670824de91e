// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IOwnedSpawner;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.jetbrains.annotations.Nullable;

/** NeoForge's hooks into the game's spawning. */
public final class EventHooks {
    private EventHooks() {
    }

    /** Asks the game bus about a mob a spawner made; the returned event says whether it may spawn. */
    public static FinalizeSpawnEvent finalizeMobSpawnSpawner(Mob mob, ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason spawnType,
            @Nullable SpawnGroupData spawnData, IOwnedSpawner spawner, boolean def) {
        return NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, difficulty, spawnType, spawnData, spawner));
    }

    /** Lets the mob make its spawn-time choices. */
    @Nullable
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason spawnType, @Nullable SpawnGroupData spawnData) {
        return mob.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }
}
