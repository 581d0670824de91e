// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Something that lives in a level at a position. */
public abstract class Entity {
    /** The entity's kind; players and item stacks of this stand-in have none. */
    @Nullable
    private final EntityType<?> type;
    private final Level level;
    private Vec3 position;
    private UUID uuid = UUID.randomUUID();
    private float yRot;
    private float xRot;
    private final CompoundTag persistentData = new CompoundTag();
    @Nullable
    private Component customName;

    protected Entity(Level level, Vec3 position) {
        this(null, level, position);
    }

    protected Entity(EntityType<?> type, Level level) {
        this(type, level, new Vec3(0, 0, 0));
    }

    private Entity(@Nullable EntityType<?> type, Level level, Vec3 position) {
        this.type = type;
        this.level = level;
        this.position = position;
    }

    @Nullable
    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x();
    }

    public double getY() {
        return position.y();
    }

    public double getZ() {
        return position.z();
    }

    public void snapTo(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** Data mods keep on the entity; it is saved with it. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** The space the entity takes: its kind's size standing at its position, or just the point without a kind. */
    public AABB getBoundingBox() {
        return type != null ? type.getSpawnAABB(getX(), getY(), getZ())
                : new AABB(getX(), getY(), getZ(), getX(), getY(), getZ());
    }

    /** Reads saved entity data: its id, name and the mods' data. */
    public void load(CompoundTag tag) {
        // Restores only the id, name and mod data; Minecraft's load also reads position, motion
        // and rotation, which stay unchanged here.
        tag.getIntArray("UUID").filter(a -> a.length == 4).ifPresent(a ->
                this.uuid = new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL));
        tag.getString("CustomName").ifPresent(name -> this.customName = Component.literal(name));
        tag.getCompound("NeoForgeData").ifPresent(data -> persistentData.merge(data));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + uuid + " at " + position + (customName != null ? " named " + customName.getString() : "") + "}";
    }
}
