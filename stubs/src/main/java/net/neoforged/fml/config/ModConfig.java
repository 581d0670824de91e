// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml.config;

/** A config a mod registered: its type, its spec and the mod it belongs to. */
public record ModConfig(Type type, IConfigSpec spec, String modId) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
