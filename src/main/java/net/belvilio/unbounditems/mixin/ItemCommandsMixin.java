/*
 * Replaces the 99 constants in ItemCommands.register with StackRuleEngine.ABSOLUTE_MAX, raising
 * the command's count bound. Unlike require, expect = 2 is checked only when Mixin's injection
 * verification is enabled.
 */
package net.belvilio.unbounditems.mixin;

import net.minecraft.server.commands.ItemCommands;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(ItemCommands.class)
abstract class ItemCommandsMixin {

    @ModifyConstant(
            method = "register",
            constant = @Constant(intValue = 99),
            expect = 2
    )
    private static int unboundItems$raiseItemCommandCountLimit(final int original) {
        return StackRuleEngine.ABSOLUTE_MAX;
    }
}
