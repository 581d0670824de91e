// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.gameevent;

/** Something that happened in the world that listeners (sculk sensors and the like) may hear. */
public final class GameEvent {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");

    private final String name;

    private GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
