// Stand-in for the Minecraft host, not its code.
package net.minecraft.core;

/** The six faces of a block. */
public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    /**
     * An unknown name decodes to null here, while the game's codec reports an error.
     */
    public static final com.mojang.serialization.Codec<Direction> CODEC = com.mojang.serialization.Codec.STRING.xmap(Direction::byName, Direction::getName);
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, Direction> STREAM_CODEC = net.minecraft.network.codec.StreamCodec.of(
            (buf, direction) -> buf.writeVarInt(direction.ordinal()), buf -> values()[buf.readVarInt()]);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    /** The direction with this lower-case name, or null. */
    @org.jetbrains.annotations.Nullable
    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.getName().equals(name)) {
                return direction;
            }
        }
        return null;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z;

        /** Whether the axis lies in the horizontal plane or is the vertical one. */
        public Plane getPlane() {
            return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
        }
    }

    public enum Plane {
        HORIZONTAL, VERTICAL
    }
}
