// Stand-in for Minecraft's Slot: one slot of a container; safeInsert moves at most the slot's room.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;

    /**
     * x and y are ignored here, whereas Minecraft's Slot keeps them as the slot's screen position.
     */
    public Slot(final Container container, final int slot, final int x, final int y) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public void setByPlayer(final ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(final ItemStack stack) {
        return true;
    }

    public boolean mayPickup(final Player player) {
        return true;
    }

    public void onTake(final Player player, final ItemStack stack) {
        setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(final ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack safeInsert(final ItemStack stack, final int amount) {
        final ItemStack current = getItem();
        final int moved = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (moved > 0 && mayPlace(stack)) {
            if (current.isEmpty()) {
                setByPlayer(stack.split(moved));
            } else if (ItemStack.isSameItemSameComponents(current, stack)) {
                stack.shrink(moved);
                current.grow(moved);
                setByPlayer(current);
            }
        }
        return stack;
    }
}
