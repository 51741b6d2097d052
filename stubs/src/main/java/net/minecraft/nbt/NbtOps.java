// Stand-in for Minecraft's NBT ops.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public Tag create(final Object value) {
        // Wraps the value unconverted, unlike Minecraft's typed NBT tags.
        return new Tag(value);
    }

    @Override
    public Object read(final Tag input) {
        return input.value();
    }
}
