/*
 * Lets Slot.safeInsert move a grandfathered, over-limit stack into an empty slot in one piece.
 * When every condition holds, the whole stack is split into the slot and the now-empty input is
 * returned, cancelling the vanilla insert. This relies on the split hook passing whole-count
 * requests through unclamped. Otherwise vanilla handling runs; e.g. a 150-count stack with maximum
 * 64 offered to an occupied slot is left to vanilla code.
 */
package net.belvilio.unbounditems.mixin;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
abstract class SlotMixin {

    @Inject(
            method = "safeInsert(Lnet/minecraft/world/item/ItemStack;I)Lnet/minecraft/world/item/ItemStack;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void unboundItems$preserveWholeOverLimitMove(
            final ItemStack inputStack, final int inputAmount, final CallbackInfoReturnable<ItemStack> callbackInfo) {
        final Slot slot = (Slot) (Object) this;
        if (StackRuleEngine.isGrandfathered(inputStack) && slot.getItem().isEmpty()
                && inputAmount >= inputStack.getCount() && inputStack.getCount() > inputStack.getMaxStackSize()
                && slot.getMaxStackSize(inputStack) >= inputStack.getMaxStackSize()
                && slot.mayPlace(inputStack)) {
            // Move the whole over-limit stack into the empty slot at once.
            slot.setByPlayer(inputStack.split(inputStack.getCount()));
            callbackInfo.setReturnValue(inputStack);
        }
    }
}
