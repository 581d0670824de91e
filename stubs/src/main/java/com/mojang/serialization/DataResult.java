// Stand-in for Mojang's serialization library (host), not its code.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/** The value of a decode or encode, or the message of why it failed. */
public final class DataResult<R> {
    /**
     * Holds no partial result or lifecycle, so an error here keeps no value, unlike
     * DataFixerUpper's DataResult, whose errors may carry a partial result that map and flatMap
     * pass along.
     */
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> mapper) {
        return error == null ? success(mapper.apply(value)) : error(error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> mapper) {
        return error == null ? mapper.apply(value) : error(error);
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return value;
    }
}
