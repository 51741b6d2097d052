// Stand-in for Minecraft's container menu: shift-click moves (merge, then empty slots) and number-key swaps.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public NonNullList<Slot> slots = NonNullList.create();

    protected AbstractContainerMenu(final MenuType<?> menuType, final int containerId) {
    }

    protected Slot addSlot(final Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int slot);

    public abstract boolean stillValid(Player player);

    /** Fills matching stacks first, then empty slots, each up to its limit; true when anything moved. */
    protected boolean moveItemStackTo(final ItemStack stack, final int startSlot, final int endSlot, final boolean backwards) {
        boolean moved = false;
        for (final boolean merge : new boolean[] {true, false}) {
            for (int index = backwards ? endSlot - 1 : startSlot; !stack.isEmpty() && (backwards ? index >= startSlot : index < endSlot);
                    index += backwards ? -1 : 1) {
                final Slot slot = slots.get(index);
                final ItemStack target = slot.getItem();
                final int amount = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - target.getCount());
                if (amount > 0 && merge && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    stack.shrink(amount);
                    target.grow(amount);
                    slot.setChanged();
                    moved = true;
                } else if (amount > 0 && !merge && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(amount));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Only SWAP: exchanges the slot with the hotbar or offhand slot that the button names. */
    public void doClick(final int slotIndex, final int button, final ClickType clickType, final Player player) {
        // Every other click type does nothing here, while Minecraft's menu also handles pickup,
        // quick move, throw and more; this swap also skips Minecraft's button range check and its
        // mayPickup, mayPlace and slot-limit checks.
        if (clickType == ClickType.SWAP) {
            final Inventory inventory = player.getInventory();
            final Slot slot = slots.get(slotIndex);
            final ItemStack carried = inventory.getItem(button);
            inventory.setItem(button, slot.getItem());
            slot.setByPlayer(carried);
        }
    }
}
