// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A living entity that can think for itself, unless its AI is off. */
public abstract class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    /**
     * The spawn-time choices of a freshly spawned mob; the stand-in's mobs have none to make
     * (no equipment or variants), so only the group data passes on.
     */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        return spawnData;
    }

    /** The puff of smoke a spawned mob shows; recorded in the level's events. */
    public void spawnAnim() {
        level().events.add("spawn_anim " + getType());
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        this.noAi = tag.getBooleanOr("NoAI", false);
    }
}
