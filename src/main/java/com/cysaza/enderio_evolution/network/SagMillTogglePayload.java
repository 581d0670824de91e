/*
 * Flips one of two boolean settings on the sag mill behind the player's open menu. The codec
 * writes the container id and then the toggle id as var-ints, and reads them back in the same
 * order. handle queues its work with enqueueWork and changes nothing unless the player's current
 * menu is a SagMillMenu with the same container id.
 */
package com.cysaza.enderio_evolution.network;

import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.menu.SagMillMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by a sag mill screen's buttons: toggle 0 flips "run only with a ball", toggle 1 flips
 * "auto-distribute inputs", on the machine of the open menu.
 */
public record SagMillTogglePayload(int containerId, int toggleId) implements CustomPacketPayload {
    public static final Type<SagMillTogglePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("enderio_evolution", "sag_mill_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SagMillTogglePayload> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.containerId);
                buf.writeVarInt(pkt.toggleId);
            },
            buf -> new SagMillTogglePayload(buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SagMillTogglePayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // A container id that no longer matches, such as one from a menu since closed or
            // replaced, makes the packet do nothing.
            if (context.player().containerMenu instanceof SagMillMenu menu && menu.containerId == data.containerId) {
                SagMillBlockEntity be = menu.blockEntity;
                // Toggle ids other than 0 and 1 flip nothing, but still reach setChanged.
                if (data.toggleId == 0) {
                    be.runOnlyWithBall = !be.runOnlyWithBall;
                } else if (data.toggleId == 1) {
                    be.autoDistributeInputs = !be.autoDistributeInputs;
                }
                // Marks the block entity changed so the flipped setting is saved with it.
                be.setChanged();
            }
        });
    }
}
