// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml.config;

/** A config's layout; the loader fills it when the config loads. */
public interface IConfigSpec {
    void load();

    void unload();
}
