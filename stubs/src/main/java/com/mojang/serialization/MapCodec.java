// Stand-in for Mojang's serialization library (host), not its code.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Reads and writes a value as entries of a map. */
public abstract class MapCodec<A> {
    /**
     * Decoding here takes the whole map value, unlike the library, where decode reads a MapLike
     * view and encode adds entries to a RecordBuilder.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** Adds this value's entries to the given map and returns the result. */
    public abstract <T> DataResult<T> encode(A value, DynamicOps<T> ops, T map);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return self.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return self.encode(value, ops, ops.emptyMap());
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T map) {
                return self.decode(ops, map).map(to);
            }

            @Override
            public <T> DataResult<T> encode(S value, DynamicOps<T> ops, T map) {
                return self.encode(from.apply(value), ops, map);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return ops.get(map, name).flatMap(value -> codec.parse(ops, value));
            }

            @Override
            public <T> DataResult<T> encode(A value, DynamicOps<T> ops, T map) {
                return codec.encodeStart(ops, value).flatMap(encoded -> ops.mergeToMap(map, name, encoded));
            }
        };
    }
}
