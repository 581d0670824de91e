// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/** NeoForge's own block capabilities. */
public final class Capabilities {
    private Capabilities() {
    }

    public static final class Item {
        private Item() {
        }

        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK = sided("item_handler");
    }

    public static final class Fluid {
        private Fluid() {
        }

        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK = sided("fluid_handler");
    }

    public static final class Energy {
        private Energy() {
        }

        public static final BlockCapability<EnergyHandler, @Nullable Direction> BLOCK = sided("energy_handler");
        public static final ItemCapability<EnergyHandler, Void> ITEM = ItemCapability.createVoid(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"), EnergyHandler.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> BlockCapability<T, @Nullable Direction> sided(String name) {
        // Object is passed where NeoForge passes the handler's class; nothing here reads the type
        // class.
        return (BlockCapability<T, Direction>) (BlockCapability<?, Direction>) BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", name), Object.class);
    }
}
