// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.common.extensions;

import com.mojang.datafixers.util.Either;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A spawner that a block entity or an entity owns; spawn events name it. */
public interface IOwnedSpawner {
    Either<BlockEntity, Entity> getOwner();
}
