// Stand-in for Minecraft's component map: the components of an item or of a stack.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class DataComponentMap {
    final Map<DataComponentType<?>, Object> components;

    public DataComponentMap(final Map<DataComponentType<?>, Object> components) {
        this.components = new LinkedHashMap<>(components);
    }

    public boolean has(final DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(final DataComponentType<T> type, final T fallback) {
        return (T) components.getOrDefault(type, fallback);
    }

    /**
     * Minecraft's DataComponentMap is read-only; this stub lets a map be changed in place.
     */
    public <T> void set(final DataComponentType<T> type, final T value) {
        components.put(type, value);
    }

    /** A copy of this map with the patch's components put over it. */
    public DataComponentMap with(final DataComponentPatch patch) {
        final DataComponentMap result = new DataComponentMap(components);
        result.components.putAll(patch.components);
        return result;
    }

    /** The components that differ from the prototype, as a patch. */
    public DataComponentPatch diff(final DataComponentMap prototype) {
        final Map<DataComponentType<?>, Object> changed = new LinkedHashMap<>(components);
        changed.entrySet().removeIf(entry -> Objects.equals(prototype.components.get(entry.getKey()), entry.getValue()));
        return new DataComponentPatch(changed);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof DataComponentMap map && components.equals(map.components);
    }

    @Override
    public int hashCode() {
        return components.hashCode();
    }
}
