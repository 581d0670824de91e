// Stand-in for the Minecraft host, not its code.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {
    }

    /**
     * Unregistered records here; Minecraft registers its particle types.
     */
    public static final ParticleOptions SMOKE = new Named("smoke");
    public static final ParticleOptions FLAME = new Named("flame");
    public static final ParticleOptions SOUL_FIRE_FLAME = new Named("soul_fire_flame");

    private record Named(String name) implements ParticleOptions {
    }
}
