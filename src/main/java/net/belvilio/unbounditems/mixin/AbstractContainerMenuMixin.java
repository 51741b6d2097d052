/*
 * Keeps grandfathered stacks, those StackRuleEngine.isGrandfathered reports, whole during
 * number-key swaps and shift-click moves by taking over the vanilla handling for them; other
 * stacks pass through unchanged. The swap hook exchanges the hotbar or offhand stack with the
 * clicked slot in one step, or cancels the click. The move hook first sums the free space across
 * the slot range. It then merges into same-item stacks and fills empty slots in scan order, or,
 * with nothing to merge into, puts the whole stack into one empty slot.
 */
package net.belvilio.unbounditems.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
abstract class AbstractContainerMenuMixin {

    @Shadow public NonNullList<Slot> slots;

    @Inject(method = "doClick", at = @At("HEAD"), cancellable = true)
    private void unboundItems$swapGrandfatheredStackAtomically(
            final int slotIndex, final int buttonNumber, final ClickType input, final Player player,
            final CallbackInfo callbackInfo) {
        // Only SWAP clicks on an existing menu slot, with button 0–8 for the hotbar or the offhand
        // index, qualify; && binds tighter than ||, so the offhand value skips only the range
        // test.
        if (input != ClickType.SWAP || slotIndex < 0 || slotIndex >= this.slots.size()
                || (buttonNumber < 0 || buttonNumber >= 9) && buttonNumber != Inventory.SLOT_OFFHAND) {
            return;
        }
        final Inventory inventory = player.getInventory();
        final ItemStack source = inventory.getItem(buttonNumber);
        if (!StackRuleEngine.isGrandfathered(source)) {
            return;
        }
        final Slot target = this.slots.get(slotIndex);
        final ItemStack targetStack = target.getItem();
        // A grandfathered stack is swapped only as a whole; otherwise the click is cancelled.
        if (!target.mayPlace(source) || target.getMaxStackSize(source) < source.getMaxStackSize()
                || !targetStack.isEmpty() && !target.mayPickup(player)) {
            // Cancelling here leaves both slots untouched: the target must accept the item, allow
            // at least the stack's current maximum, and, if occupied, let the player take what it
            // holds.
            callbackInfo.cancel();
            return;
        }
        // The displaced item goes to the hotbar or offhand slot first and the source into the menu
        // slot; onTake is reported only when an item actually came out.
        inventory.setItem(buttonNumber, targetStack);
        target.setByPlayer(source);
        target.setChanged();
        if (!targetStack.isEmpty()) {
            target.onTake(player, targetStack);
        }
        callbackInfo.cancel();
    }

    @Inject(method = "moveItemStackTo", at = @At("HEAD"), cancellable = true)
    private void unboundItems$moveGrandfatheredStackAtomically(final ItemStack source, final int startSlot, final int endSlot,
            final boolean backwards, final CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!StackRuleEngine.isGrandfathered(source)) {
            return;
        }
        // Check the available capacity first, then commit the move.
        final List<Slot> matchingTargets = new ArrayList<>();
        final List<Slot> emptyTargets = new ArrayList<>();
        // Summed as a long so that many slots with large limits cannot overflow an int.
        long capacity = 0L;
        final int step = backwards ? -1 : 1;
        // Walks [startSlot, endSlot) upward, or downward from endSlot - 1 when backwards; both
        // lists keep this order for the fill loops.
        for (int index = backwards ? endSlot - 1 : startSlot;
                backwards ? index >= startSlot : index < endSlot; index += step) {
            final Slot slot = this.slots.get(index);
            final ItemStack target = slot.getItem();
            if (target.isEmpty()) {
                if (slot.mayPlace(source)) {
                    final int slotCapacity = slot.getMaxStackSize(source);
                    if (slotCapacity > 0) {
                        emptyTargets.add(slot);
                        capacity += slotCapacity;
                    }
                }
            } else if (ItemStack.isSameItemSameComponents(source, target)) {
                final int remaining = slot.getMaxStackSize(target) - target.getCount();
                if (remaining > 0) {
                    matchingTargets.add(slot);
                    capacity += remaining;
                }
            }
        }
        // With no stack to merge into, the source goes whole into the first empty slot whose limit
        // reaches its maximum, not its count, and is never spread across slots.
        if (matchingTargets.isEmpty()) {
            final int currentMaximum = source.getMaxStackSize();
            for (final Slot slot : emptyTargets) {
                if (slot.getMaxStackSize(source) >= currentMaximum) {
                    slot.setByPlayer(source.split(source.getCount()));
                    slot.setChanged();
                    callbackInfo.setReturnValue(true);
                    return;
                }
            }
            callbackInfo.setReturnValue(false);
            return;
        }
        // E.g. 200 items, 64 free in matching stacks and one empty slot with limit 99: capacity is
        // 163 < 200, so nothing moves and false is returned.
        if (capacity < source.getCount()) {
            callbackInfo.setReturnValue(false);
            return;
        }
        for (final Slot slot : matchingTargets) {
            final ItemStack target = slot.getItem();
            final int amount = Math.min(source.getCount(), slot.getMaxStackSize(target) - target.getCount());
            if (amount > 0) {
                source.shrink(amount);
                target.grow(amount);
                slot.setChanged();
            }
        }
        for (final Slot slot : emptyTargets) {
            if (source.isEmpty()) {
                break;
            }
            final int amount = Math.min(source.getCount(), slot.getMaxStackSize(source));
            slot.setByPlayer(source.split(amount));
            slot.setChanged();
        }
        callbackInfo.setReturnValue(source.isEmpty());
    }
}
