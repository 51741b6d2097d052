// Stand-in for Minecraft's Container: numbered slots whose default limit is 99.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default void setChanged() {
    }

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(final ItemStack stack) {
        return Math.min(this.getMaxStackSize(), stack.getMaxStackSize());
    }
}
