// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public record DataResult<R>(R value, String message) {

    public static <R> DataResult<R> success(final R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Unlike DataFixerUpper's DataResult, an error here never carries a partial result.
     */
    public static <R> DataResult<R> error(final String message) {
        return new DataResult<>(null, message);
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    public Optional<String> error() {
        return Optional.ofNullable(message);
    }

    public <U> DataResult<U> map(final Function<? super R, ? extends U> function) {
        return isError() ? error(message) : success(function.apply(value));
    }
}
