// Stand-in for the Minecraft host, not its code.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
