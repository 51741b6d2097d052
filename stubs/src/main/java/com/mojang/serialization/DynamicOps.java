// Stand-in for DataFixerUpper's DynamicOps: wraps plain Java values in a format's own type and back.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T create(Object value);

    Object read(T input);
}
