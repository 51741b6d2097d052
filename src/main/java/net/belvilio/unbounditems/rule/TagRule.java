/*
 * Pairs an item tag with the maximum stack size its matching items receive.
 */
package net.belvilio.unbounditems.rule;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

record TagRule(TagKey<Item> tag, int maxStackSize) {
}
