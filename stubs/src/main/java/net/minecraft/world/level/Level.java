// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * A world: block states and block entities by position, the entities in it, and its clock. The
 * client's level is a view of the same blocks as the integrated server's.
 */
public abstract class Level {
    protected final Map<BlockPos, BlockState> states;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    private final boolean clientSide;
    private final RegistryAccess registryAccess;
    public final RandomSource random;
    private final FuelValues fuelValues;
    /** Sounds, particles and block updates the level was asked for, for runs to read back. */
    public final List<String> events = new ArrayList<>();
    protected long gameTime;
    private static final int MIN_Y = -64;
    private final java.util.Set<BlockPos> signals = new java.util.HashSet<>();
    /** Positions whose block entity changed since the level was last saved, as the game marks their chunks unsaved. */
    public final java.util.Set<BlockPos> unsaved = new java.util.HashSet<>();

    protected Level(boolean clientSide, RegistryAccess registryAccess, FuelValues fuelValues, long seed) {
        this(clientSide, registryAccess, fuelValues, RandomSource.create(seed), new HashMap<>(), new HashMap<>(), new ArrayList<>());
    }

    protected Level(boolean clientSide, RegistryAccess registryAccess, FuelValues fuelValues, RandomSource random,
            Map<BlockPos, BlockState> states, Map<BlockPos, BlockEntity> blockEntities, List<Entity> entities) {
        this.clientSide = clientSide;
        this.registryAccess = registryAccess;
        this.fuelValues = fuelValues;
        this.random = random;
        this.states = states;
        this.blockEntities = blockEntities;
        this.entities = entities;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RandomSource getRandom() {
        return random;
    }

    public FuelValues fuelValues() {
        return fuelValues;
    }

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Unset positions, even above or below the world, read as air here; the game gives void
        // air outside the height range.
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** The fluid the block at the position holds. */
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The lowest y blocks can be at: the overworld's floor. */
    public int getMinY() {
        return MIN_Y;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets the state. A block entity whose block changed is told and removed; a new block with a
     * block entity gets a fresh one, which is then loaded.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Positions outside the height range are set like any other here; the game's setBlock
        // refuses them and returns false.
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && old.getBlock() != state.getBlock()) {
            existing.preRemoveSideEffects(pos, old);
            existing.setRemoved();
            blockEntities.remove(pos);
            existing = null;
        } else if (existing != null) {
            existing.setBlockState(state);
        }
        if (this instanceof ServerLevel serverLevel && old.getBlock() != state.getBlock()) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, false);
        }
        if (existing == null && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
                created.onLoad();
            }
        }
        // Only flag 1 has an effect here; flag 2, which in the game sends the change to clients,
        // is ignored.
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    /** Breaks the block; with drop, its item and its block entity's kept components drop. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && !clientSide) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        // The breaker goes unused and the block always becomes air; the game keeps a waterlogged
        // block's water and plays break effects.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Powers or unpowers a position, as a lever there would. */
    public void setRedstoneSignal(BlockPos pos, boolean powered) {
        if (powered) {
            signals.add(pos);
        } else {
            signals.remove(pos);
        }
    }

    /** Whether the position or one of its six neighbours gives a redstone signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // A signal at the position itself counts here; the game asks only the six neighbours.
        if (signals.contains(pos)) {
            return true;
        }
        for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
            if (signals.contains(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Marks the block entity's data as changed since the level was last saved. */
    public void blockEntityChanged(BlockPos pos) {
        unsaved.add(pos);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        events.add("block_updated " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    /** Tells the six neighbours of the position that the block there changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        events.add("neighbors_updated " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, block, null, false);
        }
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        events.add("particle " + particle);
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        events.add("sound " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    /** The entities of the kind whose box meets the area and that the filter lets through. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(net.minecraft.world.entity.EntityType<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getType() == type && entity.getBoundingBox().intersects(area) && filter.test((T) entity)) {
                found.add((T) entity);
            }
        }
        return found;
    }

    /** The entities of the class whose box meets the area. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Whether no block stands in the box; every block but air is solid in the stand-in. */
    public boolean noCollision(AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public ChunkSource getChunkSource() {
        throw new UnsupportedOperationException("Level.getChunkSource");
    }

    /** The highest block height, that of the overworld. */
    public int getMaxY() {
        return 319;
    }

    public Map<BlockPos, BlockState> sharedStates() {
        return states;
    }

    public Map<BlockPos, BlockEntity> sharedBlockEntities() {
        return blockEntities;
    }

    /** Every block entity of the level, for the ticks. */
    public List<BlockEntity> blockEntityList() {
        return new ArrayList<>(blockEntities.values());
    }
}
