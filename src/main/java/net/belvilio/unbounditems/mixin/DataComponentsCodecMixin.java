/*
 * Replaces the constant 99 in the listed DataComponents lambdas with StackRuleEngine.ABSOLUTE_MAX.
 * Both method names are given with remapping off, so whichever one is present matches, and require
 * = 1 fails the mixin if neither is found.
 */
package net.belvilio.unbounditems.mixin;

import net.minecraft.core.component.DataComponents;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(DataComponents.class)
abstract class DataComponentsCodecMixin {

    @ModifyConstant(
            method = {"lambda$static$1", "method_58570"},
            constant = @Constant(intValue = 99),
            remap = false,
            require = 1
    )
    private static int unboundItems$raiseMaxStackSizeCodecLimit(final int original) {
        return StackRuleEngine.ABSOLUTE_MAX;
    }
}
