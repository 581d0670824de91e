/*
 * Registers the spawner configuration packet as client-to-server under the mod's namespace. It
 * pairs the packet's type with its stream codec and with the handle method that is invoked for
 * each packet received.
 */
package com.cysaza.enderio_evolution.registry;

import com.cysaza.enderio_evolution.network.SpawnerConfigPayload;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModPayloads {

    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("enderio_evolution");

        registrar.playToServer(
                SpawnerConfigPayload.TYPE,
                SpawnerConfigPayload.STREAM_CODEC,
                SpawnerConfigPayload::handle
        );
    }
}
