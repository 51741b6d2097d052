// Stand-in for Minecraft's ItemStack: the calls the mod makes and the vanilla behaviour its mixins change.
// lambda$static$0 is CODEC's (ItemStack) -> DataComponentPatch getter and lambda$static$1 holds the count's 99.
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemStack {
    private static final Function<ItemStack, DataComponentPatch> COMPONENTS = stack -> stack.components.diff(stack.item.value().components());
    private static final Supplier<Codec<Integer>> COUNT = () -> Codec.intRange(1, 99);
    public static final Codec<ItemStack> CODEC = new Codec<>(ItemStack::encode, ItemStack::decode);
    /**
     * EMPTY is an air stack of count 0 here, where Minecraft builds it with no item; isEmpty
     * matches it by identity in both.
     */
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Holder<Item> item;
    private final DataComponentMap components;
    private int count;

    public ItemStack(final Item item) {
        this(item, 1);
    }

    public ItemStack(final Item item, final int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item), count, item.components().with(DataComponentPatch.EMPTY));
    }

    /** The constructor that decoding goes through. */
    public ItemStack(final Holder<Item> item, final int count, final DataComponentPatch patch) {
        this(item, count, item.value().components().with(patch));
    }

    private ItemStack(final Holder<Item> item, final int count, final DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private static DataResult<Object> encode(final ItemStack stack) {
        final DataResult<Object> components = DataComponentPatch.CODEC.encoder().apply(COMPONENTS.apply(stack));
        final DataResult<Object> count = COUNT.get().encoder().apply(stack.getCount());
        return count.isError() ? count : components.map(patch -> Map.of(
                "id", stack.item.unwrapKey().orElseThrow().identifier().toString(), "count", count.value(), "components", patch));
    }

    private static DataResult<ItemStack> decode(final Object input) {
        final Map<?, ?> map = (Map<?, ?>) input;
        // A missing count or components entry is passed to the decoders as null, whereas
        // Minecraft's codec falls back to a count of 1 and an empty patch.
        final DataResult<Integer> count = COUNT.get().decoder().apply(map.get("count"));
        final Holder<Item> item = BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.getValue(Identifier.tryParse((String) map.get("id"))));
        return count.isError() ? DataResult.error(count.message())
                : DataComponentPatch.CODEC.decoder().apply(map.get("components")).map(patch -> new ItemStack(item, count.value(), patch));
    }

    /** A damageable item may not stack. */
    private static DataResult<ItemStack> validateComponents(final DataComponentMap components) {
        // Only the damageable-and-stackable rule is checked here; Minecraft also rejects items
        // inside a CONTAINER component whose counts exceed their maximum.
        return components.has(DataComponents.MAX_DAMAGE) && components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1) > 1
                ? DataResult.error("Item cannot be both damageable and stackable") : DataResult.success(null);
    }

    /** Checks the count against the maximum first, which also writes the maximum onto the stack, then the components. */
    public static DataResult<ItemStack> validateStrict(final ItemStack stack) {
        if (stack.getCount() > stack.getMaxStackSize()) {
            return DataResult.error("Item stack count " + stack.getCount() + " is above its maximum " + stack.getMaxStackSize());
        }
        final DataResult<ItemStack> components = validateComponents(stack.components);
        return components.isError() ? components : DataResult.success(stack);
    }

    public static boolean isSameItemSameComponents(final ItemStack first, final ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public Holder<Item> getItemHolder() {
        return item;
    }

    public <T> T getOrDefault(final DataComponentType<T> type, final T fallback) {
        return components.getOrDefault(type, fallback);
    }

    public <T> void set(final DataComponentType<T> type, final T value) {
        components.set(type, value);
    }

    public boolean isEmpty() {
        return this == EMPTY || item.value() == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void grow(final int amount) {
        setCount(count + amount);
    }

    public void shrink(final int amount) {
        grow(-amount);
    }

    public void limitSize(final int maximum) {
        if (!isEmpty() && getCount() > maximum) {
            setCount(maximum);
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.with(DataComponentPatch.EMPTY));
    }

    public ItemStack split(final int amount) {
        final int taken = Math.min(amount, getCount());
        final ItemStack result = copy();
        result.setCount(taken);
        shrink(taken);
        return result;
    }
}
