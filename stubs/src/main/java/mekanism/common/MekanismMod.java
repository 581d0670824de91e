// Stand-in for Mekanism, not its code.
package mekanism.common;

import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Mekanism as the loader constructs it: its configurable machine and that machine's config card capability. */
public class MekanismMod {
    public static final String MODID = "mekanism";

    public MekanismMod(IEventBus modEventBus) {
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.fromNamespaceAndPath(MODID, "configurable_machine"), ConfigurableMachine.TYPE);
        modEventBus.addListener(RegisterCapabilitiesEvent.class,
                event -> event.registerBlockEntity(Capabilities.CONFIG_CARD, ConfigurableMachine.TYPE, (machine, side) -> machine));
    }
}
