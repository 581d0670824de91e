// Stand-in for the Minecraft host, not its code.
package net.minecraft.world;

/** How hard the game is at one place, which spawning mobs may take into account. */
public class DifficultyInstance {
    private final Difficulty base;

    /**
     * Takes only the base difficulty; Minecraft's also weighs level time, chunk inhabited time and
     * moon brightness.
     */
    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
