// Stand-in for Minecraft's data components: the ones the mod reads. lambda$static$1 holds the 99 of MAX_STACK_SIZE's codec.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public final class DataComponents {
    static final Map<String, DataComponentType<?>> BY_NAME = new HashMap<>();

    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", () -> Codec.intRange(1, Integer.MAX_VALUE));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", () -> Codec.intRange(1, 99));
    /**
     * Minecraft gives these components their own value types; here they are Booleans with no
     * codec, so a stack never saves them.
     */
    public static final DataComponentType<Boolean> TOOL = register("tool", null);
    public static final DataComponentType<Boolean> WEAPON = register("weapon", null);
    public static final DataComponentType<Boolean> EQUIPPABLE = register("equippable", null);
    public static final DataComponentType<Boolean> GLIDER = register("glider", null);
    public static final DataComponentType<Boolean> BLOCKS_ATTACKS = register("blocks_attacks", null);
    public static final DataComponentType<Boolean> PIERCING_WEAPON = register("piercing_weapon", null);
    public static final DataComponentType<Boolean> KINETIC_WEAPON = register("kinetic_weapon", null);

    /** A component without a codec is never saved. */
    private static <T> DataComponentType<T> register(final String name, final Supplier<Codec<T>> codec) {
        final DataComponentType<T> type = new DataComponentType<>(name, codec);
        BY_NAME.put(name, type);
        return type;
    }
}
