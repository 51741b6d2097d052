// Stand-in for Minecraft's registry holder: an entry with its key and, once bound, its tags.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Minecraft's Holder is an interface; this stub is a single class that always has a key.
 */
public final class Holder<T> {
    private final ResourceKey<T> key;
    private final T value;
    private List<TagKey<T>> tags;

    Holder(final ResourceKey<T> key, final T value) {
        this.key = key;
        this.value = value;
    }

    public T value() {
        return value;
    }

    public boolean isBound() {
        return value != null;
    }

    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.of(key);
    }

    public Stream<TagKey<T>> tags() {
        if (tags == null) {
            throw new IllegalStateException("Tags not bound for " + key.identifier());
        }
        return tags.stream();
    }

    public boolean is(final TagKey<T> tag) {
        return tags().anyMatch(tag::equals);
    }

    void bindTags(final List<TagKey<T>> tags) {
        this.tags = tags;
    }
}
