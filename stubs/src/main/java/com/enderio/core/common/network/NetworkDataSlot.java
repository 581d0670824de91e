// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network;

import com.mojang.serialization.Codec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A block entity value its client copy is sent: the server side writes what the getter gives, the
 * client side reads it and hands it to the setter.
 */
public final class NetworkDataSlot<T> {
    public static final CodecType<Long> LONG = new CodecType<>(StreamCodec.of(FriendlyByteBuf::writeLong, FriendlyByteBuf::readLong));

    private final CodecType<T> type;
    private final Supplier<T> getter;
    private final Consumer<T> setter;

    private NetworkDataSlot(CodecType<T> type, Supplier<T> getter, Consumer<T> setter) {
        this.type = type;
        this.getter = getter;
        this.setter = setter;
    }

    /** Writes the value, as the server sends it. */
    public void write(RegistryFriendlyByteBuf buf) {
        type.streamCodec.encode(buf, getter.get());
    }

    /** Reads a sent value into the setter, as the client receives it. */
    public void read(RegistryFriendlyByteBuf buf) {
        setter.accept(type.streamCodec.decode(buf));
    }

    /** How values of one type go over the network. */
    public static final class CodecType<T> {
        private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public CodecType(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
        }

        public NetworkDataSlot<T> create(Supplier<T> getter, Consumer<T> setter) {
            return new NetworkDataSlot<>(this, getter, setter);
        }

        /** A map, sent as its size and then each key and value. */
        public static <K, V> CodecType<Map<K, V>> createMap(Codec<K> keyCodec, Codec<V> valueCodec,
                StreamCodec<RegistryFriendlyByteBuf, K> keyStreamCodec, StreamCodec<RegistryFriendlyByteBuf, V> valueStreamCodec) {
            return new CodecType<>(StreamCodec.<RegistryFriendlyByteBuf, Map<K, V>>of((buf, map) -> {
                buf.writeVarInt(map.size());
                map.forEach((key, value) -> {
                    keyStreamCodec.encode(buf, key);
                    valueStreamCodec.encode(buf, value);
                });
            }, buf -> {
                Map<K, V> map = new LinkedHashMap<>();
                for (int i = buf.readVarInt(); i > 0; i--) {
                    map.put(keyStreamCodec.decode(buf), valueStreamCodec.decode(buf));
                }
                return map;
            }));
        }

        /** A list, sent as its size and then each element. */
        public static <E> CodecType<List<E>> createList(Codec<E> codec, StreamCodec<RegistryFriendlyByteBuf, E> streamCodec) {
            return new CodecType<>(StreamCodec.<RegistryFriendlyByteBuf, List<E>>of((buf, list) -> {
                buf.writeVarInt(list.size());
                list.forEach(element -> streamCodec.encode(buf, element));
            }, buf -> {
                List<E> list = new ArrayList<>();
                for (int i = buf.readVarInt(); i > 0; i--) {
                    list.add(streamCodec.decode(buf));
                }
                return list;
            }));
        }
    }
}
