// Stand-in for Minecraft's data component type: a name and, for a saved component, the codec of its value.
package net.minecraft.core.component;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(String name, Supplier<Codec<T>> codec) {
}
