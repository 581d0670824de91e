// Stand-in for Mojang's serialization library (host), not its code.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec: how to read it from the map and how to get it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Built<O>> builder) {
        Built<O> built = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                Object[] values = new Object[built.fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> one = built.fields.get(i).codec.decode(ops, map);
                    if (!one.isSuccess()) {
                        return DataResult.error(one.errorMessage().orElse(""));
                    }
                    values[i] = one.getOrThrow();
                }
                return DataResult.success(built.constructor.apply(values));
            }

            @Override
            public <T> DataResult<T> encode(O value, DynamicOps<T> ops, T map) {
                DataResult<T> result = DataResult.success(map);
                for (RecordCodecBuilder<O, ?> field : built.fields) {
                    result = result.flatMap(current -> field.encodeInto(value, ops, current));
                }
                return result;
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
        return mapCodec(builder).codec();
    }

    private <T> DataResult<T> encodeInto(O value, DynamicOps<T> ops, T map) {
        return codec.encode(getter.apply(value), ops, map);
    }

    /** The fields of a record codec and the constructor that joins them. */
    public static final class Built<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final Function<Object[], O> constructor;

        private Built(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
            this.fields = fields;
            this.constructor = constructor;
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    /** Groups the fields of one record codec. */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(a);
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }

        /**
         * Only up to four fields can be grouped here, while the library's Instance.group takes up
         * to sixteen.
         */
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }
    }

    public record P1<O, A>(RecordCodecBuilder<O, A> a) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, Function<A, O> constructor) {
            return new Built<>(List.of(a), v -> constructor.apply((A) v[0]));
        }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            return new Built<>(List.of(a, b), v -> constructor.apply((A) v[0], (B) v[1]));
        }
    }

    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return new Built<>(List.of(a, b, c), v -> constructor.apply((A) v[0], (B) v[1], (C) v[2]));
        }
    }

    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, Function4<A, B, C, D, O> constructor) {
            return new Built<>(List.of(a, b, c, d), v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }
}
