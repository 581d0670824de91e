// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders; the loader sets the game folder before mods load. */
public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".").toAbsolutePath().normalize();

    public Path get() {
        return path;
    }

    public void set(Path value) {
        this.path = value.toAbsolutePath().normalize();
    }
}
