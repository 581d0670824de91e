// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.energy;

public final class EnergyHandlerUtil {
    private EnergyHandlerUtil() {
    }

    public static boolean isFull(EnergyHandler handler) {
        return handler.getAmountAsLong() >= handler.getCapacityAsLong();
    }
}
