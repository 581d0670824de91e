// Stand-in for Mojang's DataFixerUpper (host), not its code.
package com.mojang.datafixers.util;

/** One of two kinds of value. */
public final class Either<L, R> {
    /**
     * Holds only a left value; DataFixerUpper's Either can also be right.
     */
    private final L left;

    private Either(L left) {
        this.left = left;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value);
    }

    @Override
    public String toString() {
        return "Left[" + left + "]";
    }
}
