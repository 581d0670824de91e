// Stand-in for Mojang's serialization library (host), not its code.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Turns values into a data format and back. */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> one = self.parse(ops, item);
                        // Stops at the first element that fails and returns only that element's
                        // message, with no partial list, whereas DataFixerUpper's list codec keeps
                        // decoding the remaining elements and returns the ones it decoded as a
                        // partial result alongside the combined errors.
                        if (!one.isSuccess()) {
                            return DataResult.error(one.errorMessage().orElse(""));
                        }
                        out.add(one.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A item : value) {
                    DataResult<T> one = self.encodeStart(ops, item);
                    if (!one.isSuccess()) {
                        return one;
                    }
                    out.add(one.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    Codec<String> STRING = Primitive.of(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Boolean> BOOL = Primitive.of(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = Primitive.of(DynamicOps::createInt, Primitive.number(Number::intValue));
    Codec<Float> FLOAT = Primitive.<Float>of(DynamicOps::createFloat, Primitive.number(Number::floatValue));

    /** Builds the primitive codecs above from one writer and one reader. */
    final class Primitive {
        private Primitive() {
        }

        interface Writer<A> {
            <T> T write(DynamicOps<T> ops, A value);
        }

        interface Reader<A> {
            <T> DataResult<A> read(DynamicOps<T> ops, T input);
        }

        static <A> Reader<A> number(Function<Number, A> convert) {
            return new Reader<>() {
                @Override
                public <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                    return ops.getNumberValue(input).map(convert);
                }
            };
        }

        static <A> Codec<A> of(Writer<A> writer, Reader<A> reader) {
            return new Codec<>() {
                @Override
                public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                    return reader.read(ops, input);
                }

                @Override
                public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                    return DataResult.success(writer.write(ops, value));
                }
            };
        }
    }
}
