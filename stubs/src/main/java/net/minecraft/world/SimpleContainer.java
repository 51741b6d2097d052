// Stand-in for Minecraft's SimpleContainer: setItem limits the stack to what the slot holds.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(final int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(final int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        items.set(slot, stack);
        // Unlike Minecraft's SimpleContainer, setItem here does not call setChanged after storing
        // and trimming the stack.
        stack.limitSize(getMaxStackSize(stack));
    }
}
