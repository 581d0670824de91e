// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
