// Stand-in for DataFixerUpper's Codec: a value is encoded to plain Java values (Integer, String, Map) that the ops wrap.
package com.mojang.serialization;

import java.util.function.Function;

public record Codec<A>(Function<A, DataResult<Object>> encoder, Function<Object, DataResult<A>> decoder) {

    public <T> DataResult<T> encodeStart(final DynamicOps<T> ops, final A value) {
        return encoder.apply(value).map(ops::create);
    }

    public <T> DataResult<A> parse(final DynamicOps<T> ops, final T input) {
        return decoder.apply(ops.read(input));
    }

    /** Both directions refuse an integer outside min to max. */
    public static Codec<Integer> intRange(final int min, final int max) {
        final Function<Object, DataResult<Integer>> check = value -> value instanceof Integer number && number >= min && number <= max
                ? DataResult.success(number) : DataResult.error("Value " + value + " outside of range [" + min + ":" + max + "]");
        return new Codec<>(value -> check.apply(value).map(Integer.class::cast), check);
    }
}
