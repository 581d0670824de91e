// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
