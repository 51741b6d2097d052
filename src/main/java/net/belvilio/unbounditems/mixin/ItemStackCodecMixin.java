/*
 * Patches ItemStack so its maximum comes from StackRuleEngine and so stacks that are already above
 * that maximum survive as grandfathered. A per-instance flag, exposed through
 * GrandfatheredStackAccess, is set at construction when the count exceeds the maximum. copy
 * carries it over, setCount clears it once the count fits, and limitSize does nothing while it is
 * set. The codec hooks raise the count bound to ABSOLUTE_MAX and apply the rules before encoding.
 * split clamps partial requests to the maximum.
 */
package net.belvilio.unbounditems.mixin;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.belvilio.unbounditems.rule.GrandfatheredStackAccess;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
abstract class ItemStackCodecMixin implements GrandfatheredStackAccess {

    /**
     * Only the constructor hook and the public setter can set this to true; setCount can only
     * clear it.
     */
    @Unique private boolean unboundItems$grandfathered;

    @Override
    public boolean unboundItems$isGrandfathered() {
        return unboundItems$grandfathered;
    }

    @Override
    public void unboundItems$setGrandfathered(final boolean grandfathered) {
        this.unboundItems$grandfathered = grandfathered;
    }

    @Overwrite
    public int getMaxStackSize() {
        final ItemStack stack = (ItemStack) (Object) this;
        // The whole maximum is delegated to the rule engine with both the item holder and the
        // stack, so the constructor, setCount and split hooks all see the engine's value.
        return StackRuleEngine.applyAndGetMaximum(stack.getItemHolder(), stack);
    }

    @ModifyConstant(
            method = {"lambda$static$1", "method_57371"},
            constant = @Constant(intValue = 99),
            remap = false,
            require = 1
    )
    private static int unboundItems$raiseStackCountCodecLimit(final int original) {
        return StackRuleEngine.ABSOLUTE_MAX;
    }

    // Applies the stack rules before the stack is encoded for persistence.
    @Inject(
            method = {"lambda$static$0", "method_57385"},
            at = @At("HEAD"),
            remap = false,
            require = 1
    )
    private static void unboundItems$applyBeforePersistentEncoding(
            final ItemStack stack, final CallbackInfoReturnable<DataComponentPatch> callbackInfo) {
        StackRuleEngine.apply(stack.getItemHolder(), stack);
    }

    @ModifyVariable(method = "split", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int unboundItems$limitSplitAmount(final int requestedAmount) {
        final ItemStack stack = (ItemStack) (Object) this;
        // E.g. count 300 with maximum 64: split(100) becomes split(64), while split(300) or
        // split(500) passes through, so a whole grandfathered stack can move in one piece.
        if (requestedAmount >= stack.getCount()) {
            // Requests for the whole stack are not limited.
            return requestedAmount;
        }
        return Math.min(requestedAmount, this.getMaxStackSize());
    }

    @Inject(method = "limitSize", at = @At("HEAD"), cancellable = true)
    private void unboundItems$preserveGrandfatheredStack(final int maximum, final CallbackInfo callbackInfo) {
        // Stops limitSize callers from cutting a grandfathered count down to the maximum.
        if (StackRuleEngine.isGrandfathered((ItemStack) (Object) this)) {
            callbackInfo.cancel();
        }
    }

    /**
     * Runs at the constructor's end, so the components are in place when the maximum is read; e.g.
     * count 150 with maximum 64 sets the flag, and count 64 leaves it false.
     */
    @Inject(
            method = "<init>(Lnet/minecraft/core/Holder;ILnet/minecraft/core/component/DataComponentPatch;)V",
            at = @At("TAIL")
    )
    private void unboundItems$markDecodedOverLimitStack(
            final Holder<Item> item, final int count, final DataComponentPatch components,
            final CallbackInfo callbackInfo) {
        // A stack created above its current maximum is marked as grandfathered.
        this.unboundItems$grandfathered = count > this.getMaxStackSize();
    }

    @Inject(method = "copy", at = @At("RETURN"))
    private void unboundItems$copyGrandfatheredState(final CallbackInfoReturnable<ItemStack> callbackInfo) {
        final ItemStack copy = callbackInfo.getReturnValue();
        // Overwrites whatever flag the new copy got with the source's flag, so the copy and the
        // original agree.
        if ((Object) copy instanceof final GrandfatheredStackAccess access) {
            access.unboundItems$setGrandfathered(this.unboundItems$grandfathered);
        }
    }

    @Inject(method = "setCount", at = @At("TAIL"))
    private void unboundItems$clearGrandfatheredStateAtCurrentLimit(final int count, final CallbackInfo callbackInfo) {
        // Shrinking a grandfathered 150-count stack to 64 under a maximum of 64 ends the
        // grandfathering, and raising the count later does not set it again.
        if (this.unboundItems$grandfathered && count <= this.getMaxStackSize()) {
            this.unboundItems$grandfathered = false;
        }
    }

    /**
     * With the first has check in validateComponents answering false, whatever that method rejects
     * when the component is present no longer applies; require = 1 fails the mixin if the call is
     * missing.
     */
    @Redirect(
            method = "validateComponents",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/core/component/DataComponentMap;has(Lnet/minecraft/core/component/DataComponentType;)Z",
                    ordinal = 0
            ),
            require = 1
    )
    private static boolean unboundItems$allowConfiguredDamageableStacks(
            final DataComponentMap components, final DataComponentType<?> componentType) {
        // The first component check in the validation always reports the component as absent.
        return false;
    }
}
