// Stand-in for the Minecraft host, not its code.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
