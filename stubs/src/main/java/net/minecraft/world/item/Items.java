// Stand-in for Minecraft's items: those the mod names, with their vanilla stack sizes.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", Map.of(DataComponents.MAX_STACK_SIZE, 64));
    public static final Item STONE = register("stone", Map.of(DataComponents.MAX_STACK_SIZE, 64));
    public static final Item OAK_LOG = register("oak_log", Map.of(DataComponents.MAX_STACK_SIZE, 64));
    public static final Item SPRUCE_LOG = register("spruce_log", Map.of(DataComponents.MAX_STACK_SIZE, 64));
    public static final Item ENDER_PEARL = register("ender_pearl", Map.of(DataComponents.MAX_STACK_SIZE, 16));
    /**
     * TOOL and WEAPON hold plain true here, where Minecraft stores Tool and Weapon records, and
     * the DAMAGE component Minecraft sets beside MAX_DAMAGE is absent.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", Map.of(DataComponents.MAX_STACK_SIZE, 1,
            DataComponents.MAX_DAMAGE, 1561, DataComponents.TOOL, true, DataComponents.WEAPON, true));

    private static Item register(final String name, final Map<DataComponentType<?>, Object> components) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", name), new Item(new DataComponentMap(components)));
    }
}
