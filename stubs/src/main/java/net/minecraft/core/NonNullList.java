// Stand-in for Minecraft's NonNullList: a list of slots or stacks.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Accepts nulls, unlike Minecraft's.
 */
public final class NonNullList<E> extends ArrayList<E> {

    public static <E> NonNullList<E> create() {
        return new NonNullList<>();
    }

    public static <E> NonNullList<E> withSize(final int size, final E fill) {
        final NonNullList<E> list = new NonNullList<>();
        list.addAll(Collections.nCopies(size, fill));
        return list;
    }
}
