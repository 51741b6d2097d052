// Stand-in for Minecraft's registry: entries by identifier, and item tags that are bound when the server starts.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class Registry<T> {
    private final Map<Identifier, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder<T>> byValue = new LinkedHashMap<>();
    private Map<TagKey<T>, List<T>> tags = Map.of();

    public T register(final Identifier id, final T value) {
        final Holder<T> holder = new Holder<>(new ResourceKey<>(id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return value;
    }

    public boolean containsKey(final Identifier id) {
        return byId.containsKey(id);
    }

    public T getValue(final Identifier id) {
        // An unknown id throws NullPointerException here; Minecraft's item registry gives its
        // default entry.
        return byId.get(id).value();
    }

    public Holder<T> wrapAsHolder(final T value) {
        return byValue.get(value);
    }

    public Optional<List<T>> get(final TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** Gives every entry its tags; until then a holder's tags cannot be read. */
    public void bindTags(final Map<TagKey<T>, List<T>> tags) {
        this.tags = tags;
        byValue.values().forEach(holder -> holder.bindTags(tags.keySet().stream().filter(tag -> tags.get(tag).contains(holder.value())).toList()));
    }
}
