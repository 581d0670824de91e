/*
 * A network payload that carries a menu's container id and four spawner settings: spawn amount,
 * max entities, horizontal range and vertical range. The codec writes them as five varints and
 * reads them back in the same order. The handler applies the settings only when the receiving
 * player's open menu is a powered spawner menu with that container id.
 */
package com.cysaza.enderio_evolution.network;

import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSpawnerBlockEntity;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSpawnerMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpawnerConfigPayload(int containerId, int spawnAmount, int maxEntities, int rangeXZ, int rangeY) implements CustomPacketPayload {
    public static final Type<SpawnerConfigPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("enderio_evolution", "spawner_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpawnerConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The write order must match the order of the reader's constructor arguments, or
                // the fields would be swapped on decode.
                buf.writeVarInt(pkt.containerId);
                buf.writeVarInt(pkt.spawnAmount);
                buf.writeVarInt(pkt.maxEntities);
                buf.writeVarInt(pkt.rangeXZ);
                buf.writeVarInt(pkt.rangeY);
            },
            buf -> new SpawnerConfigPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SpawnerConfigPayload data, final IPayloadContext context) {
        // enqueueWork runs the body on the main thread, where the player's menu and the block
        // entity can be touched.
        context.enqueueWork(() -> {
            // Matching the container id means a packet sent for a menu the player has since closed
            // or replaced is ignored.
            if (context.player().containerMenu instanceof ModPoweredSpawnerMenu menu && menu.containerId == data.containerId) {
                ModPoweredSpawnerBlockEntity be = menu.getBlockEntity();
                be.applyCustomSettings(data.spawnAmount, data.maxEntities, data.rangeXZ, data.rangeY);
            }
        });
    }
}
