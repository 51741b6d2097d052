// Stand-in for Minecraft's component patch: the components a stack changes; its codec saves those that have a codec.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Unlike Minecraft's patch, which is not a map subclass and can record removed components, this
 * one holds only set values.
 */
public final class DataComponentPatch extends DataComponentMap {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>(DataComponentPatch::encode, DataComponentPatch::decode);

    public DataComponentPatch(final Map<DataComponentType<?>, Object> components) {
        super(components);
    }

    @SuppressWarnings("unchecked")
    private static DataResult<Object> encode(final DataComponentPatch patch) {
        final Map<String, Object> encoded = new LinkedHashMap<>();
        for (final Map.Entry<DataComponentType<?>, Object> entry : patch.components.entrySet()) {
            if (entry.getKey().codec() != null) {
                final DataResult<Object> value = ((Codec<Object>) entry.getKey().codec().get()).encoder().apply(entry.getValue());
                if (value.isError()) {
                    return value;
                }
                // Keys are bare names here; Minecraft saves namespaced keys such as
                // minecraft:max_stack_size.
                encoded.put(entry.getKey().name(), value.value());
            }
        }
        return DataResult.success(encoded);
    }

    private static DataResult<DataComponentPatch> decode(final Object input) {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        for (final Map.Entry<?, ?> entry : ((Map<?, ?>) input).entrySet()) {
            final DataComponentType<?> type = DataComponents.BY_NAME.get(entry.getKey());
            if (type == null || type.codec() == null) {
                return DataResult.error("Unknown component " + entry.getKey());
            }
            final DataResult<?> value = type.codec().get().decoder().apply(entry.getValue());
            if (value.isError()) {
                return DataResult.error(value.message());
            }
            components.put(type, value.value());
        }
        return DataResult.success(new DataComponentPatch(components));
    }
}
