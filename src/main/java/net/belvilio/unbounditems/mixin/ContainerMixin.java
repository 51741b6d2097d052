/*
 * Replaces the 99 in Container.getMaxStackSize with StackRuleEngine.ABSOLUTE_MAX for containers
 * that keep that default; require = 1 fails the mixin if the constant is not found.
 */
package net.belvilio.unbounditems.mixin;

import net.minecraft.world.Container;
import net.belvilio.unbounditems.rule.StackRuleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(Container.class)
interface ContainerMixin {

    @ModifyConstant(method = "getMaxStackSize()I", constant = @Constant(intValue = 99), require = 1)
    default int unboundItems$raiseDefaultContainerLimit(final int original) {
        return StackRuleEngine.ABSOLUTE_MAX;
    }
}
