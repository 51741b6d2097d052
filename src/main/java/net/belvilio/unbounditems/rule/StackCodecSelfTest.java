/*
 * Runs a startup check of the active stack rules against live item behaviour and throws
 * IllegalStateException at the first mismatch. It reads the resolved maxima of a few items and
 * confirms exact values under the default quadruple profile. It then round-trips a 256-count stone
 * stack through the NBT item codec and validates a sword stack. When stone's resolved maximum is
 * below 256, it also checks that splitting, slot insertion and menu quick-moves handle that
 * over-limit stack without losing or duplicating items, using a private menu subclass over a plain
 * container.
 */
package net.belvilio.unbounditems.rule;

import com.mojang.serialization.DataResult;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.belvilio.unbounditems.UnboundItems;

public final class StackCodecSelfTest {
    private StackCodecSelfTest() {
    }

    /**
     * Checks run in order and stop at the first failure, so the lowered-limit checks run only
     * after the codec and validation checks pass.
     */
    public static void verifyExtendedPersistence() {
        ItemStack original = grandfatheredStone();
        ItemStack pearls = new ItemStack(Items.ENDER_PEARL, 64);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemStack oakLog = new ItemStack(Items.OAK_LOG);
        ItemStack spruceLog = new ItemStack(Items.SPRUCE_LOG);

        int stoneMaximum = original.getMaxStackSize();
        int pearlMaximum = pearls.getMaxStackSize();
        int swordMaximum = sword.getMaxStackSize();
        int oakLogMaximum = oakLog.getMaxStackSize();
        int spruceLogMaximum = spruceLog.getMaxStackSize();

        // Under the default profile stone resolves to 64 x 4 = 256, ender pearl to 16 x 4 = 64,
        // and a diamond sword to 1 x 1 = 1 as equipment; any other result means the rules were not
        // applied as configured.
        if (StackRuleEngine.isDefaultQuadrupleProfile()
                && (stoneMaximum != StackRuleEngine.ABSOLUTE_MAX
                || pearlMaximum != 64
                || swordMaximum != 1)) {
            throw new IllegalStateException("Default stack rules returned stone=" + stoneMaximum
                    + ", ender_pearl=" + pearlMaximum + ", diamond_sword=" + swordMaximum);
        }

        // A one-slot container must keep a full stack at stone's resolved maximum; any smaller
        // container cap would truncate it here.
        SimpleContainer currentLimitContainer = new SimpleContainer(1);
        currentLimitContainer.setItem(0, new ItemStack(Items.STONE, stoneMaximum));
        if (currentLimitContainer.getItem(0).getCount() != stoneMaximum) {
            throw new IllegalStateException("The default container limit truncated a valid stack from "
                    + stoneMaximum + " to " + currentLimitContainer.getItem(0).getCount());
        }

        // Encodes the 256-count stack to NBT and parses it back; either step failing throws with
        // the codec's own error message.
        DataResult<Tag> encodedResult = ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, original);
        Tag encoded = encodedResult.result().orElseThrow(() -> new IllegalStateException(
                "The Minecraft item codec still rejects a 256-item stack: " + encodedResult.error()));

        DataResult<ItemStack> decodedResult = ItemStack.CODEC.parse(NbtOps.INSTANCE, encoded);
        ItemStack decoded = decodedResult.result().orElseThrow(() -> new IllegalStateException(
                "The Minecraft item codec could not decode a 256-item stack: " + decodedResult.error()));

        // The decoded stack must come back with all 256 items and the same maximum as a freshly
        // created stone stack.
        if (decoded.getCount() != StackRuleEngine.ABSOLUTE_MAX
                || decoded.getMaxStackSize() != stoneMaximum) {
            throw new IllegalStateException("Extended stack codec self-test returned count=" + decoded.getCount()
                    + ", max=" + decoded.getMaxStackSize());
        }

        // A sword stack at its resolved maximum must also pass strict component validation.
        ItemStack equipmentStack = new ItemStack(Items.DIAMOND_SWORD, swordMaximum);
        DataResult<ItemStack> equipmentValidation = ItemStack.validateStrict(equipmentStack);
        if (equipmentValidation.isError()) {
            throw new IllegalStateException("The configured equipment stack failed component validation: "
                    + equipmentValidation.error());
        }

        // Only when stone's maximum is below 256 is the test stack over its limit, so only then
        // are the over-limit move checks meaningful.
        if (stoneMaximum < StackRuleEngine.ABSOLUTE_MAX) {
            verifyLoweredLimitTransition(stoneMaximum);
        }

        UnboundItems.LOGGER.info(
                "Verified stack rules and persistent encoding/decoding at count 256 (stone max={}, ender pearl max={}, diamond sword max={}, oak log max={}, spruce log max={}).",
                stoneMaximum, pearlMaximum, swordMaximum, oakLogMaximum, spruceLogMaximum);
    }

    /**
     * With a maximum of 64, moving the whole stack keeps all 256 together. Asking split for 65
     * returns 64 and leaves 192. Inserting all 256 into an empty slot keeps 256 there.
     */
    private static void verifyLoweredLimitTransition(int currentMaximum) {
        ItemStack wholeSource = grandfatheredStone();
        ItemStack wholeResult = wholeSource.split(wholeSource.getCount());
        if (!wholeSource.isEmpty() || wholeResult.getCount() != StackRuleEngine.ABSOLUTE_MAX) {
            throw new IllegalStateException("A whole-stack move did not preserve an existing over-limit stack.");
        }

        ItemStack partialSource = grandfatheredStone();
        ItemStack partialResult = partialSource.split(currentMaximum + 1);
        if (partialResult.getCount() != currentMaximum
                || partialSource.getCount() + partialResult.getCount() != StackRuleEngine.ABSOLUTE_MAX) {
            throw new IllegalStateException("A partial split ignored the current limit or lost items.");
        }

        SimpleContainer container = new SimpleContainer(1);
        Slot slot = new Slot(container, 0, 0, 0);
        ItemStack carried = grandfatheredStone();
        ItemStack remainder = slot.safeInsert(carried, carried.getCount());
        if (!remainder.isEmpty() || slot.getItem().getCount() != StackRuleEngine.ABSOLUTE_MAX) {
            throw new IllegalStateException("Moving a whole over-limit stack into an empty slot changed its count.");
        }

        verifyAtomicQuickMove(currentMaximum);
    }

    /**
     * Expects all-or-nothing quick moves for an over-limit stack. A destination that cannot take
     * everything must leave both sides untouched, and one that can must receive everything in
     * stacks no larger than the current maximum.
     */
    private static void verifyAtomicQuickMove(int currentMaximum) {
        SimpleContainer insufficientDestination = new SimpleContainer(1);
        // The single slot is filled to half the maximum or at least 1, so with 64 it holds 32 and
        // can take at most 32 of the 256 items, and the move must be rejected.
        insufficientDestination.setItem(0, new ItemStack(Items.STONE, Math.max(1, currentMaximum / 2)));
        GrandfatheredMoveMenu insufficientMenu = new GrandfatheredMoveMenu(insufficientDestination);
        ItemStack insufficientSource = grandfatheredStone();
        int originalTargetCount = insufficientDestination.getItem(0).getCount();

        if (insufficientMenu.move(insufficientSource)
                || insufficientSource.getCount() != StackRuleEngine.ABSOLUTE_MAX
                || insufficientDestination.getItem(0).getCount() != originalTargetCount) {
            throw new IllegalStateException("An under-capacity quick move was not rejected atomically.");
        }

        // With a maximum of 1, only the rejection case is checked.
        if (currentMaximum == 1) {
            return;
        }

        // The numerator comes to 256 for any maximum, so this is 256 / max rounded down. For 64
        // that is 4: slot 0, holding 1 stone, absorbs 63, and the remaining 193 need four slots of
        // 64.
        int emptySlotsNeeded = (StackRuleEngine.ABSOLUTE_MAX - (currentMaximum - 1) + currentMaximum - 1)
                / currentMaximum;
        SimpleContainer sufficientDestination = new SimpleContainer(1 + emptySlotsNeeded);
        sufficientDestination.setItem(0, new ItemStack(Items.STONE, 1));
        GrandfatheredMoveMenu sufficientMenu = new GrandfatheredMoveMenu(sufficientDestination);
        ItemStack sufficientSource = grandfatheredStone();
        if (!sufficientMenu.move(sufficientSource) || !sufficientSource.isEmpty()) {
            throw new IllegalStateException("A sufficiently sized quick-move destination rejected an over-limit stack.");
        }

        int movedCount = 0;
        for (int slot = 0; slot < sufficientDestination.getContainerSize(); slot++) {
            ItemStack stack = sufficientDestination.getItem(slot);
            movedCount += stack.getCount();
            if (stack.getCount() > currentMaximum) {
                throw new IllegalStateException("A quick move created a stack above the current limit.");
            }
        }
        // The total includes the one stone placed in slot 0 beforehand, hence 256 + 1.
        if (movedCount != StackRuleEngine.ABSOLUTE_MAX + 1) {
            throw new IllegalStateException("An atomic quick move lost or duplicated items.");
        }
    }

    /**
     * Builds a new 256-count stone stack through the holder constructor on each call, so no check
     * sees another check's leftovers.
     */
    private static ItemStack grandfatheredStone() {
        return new ItemStack(BuiltInRegistries.ITEM.wrapAsHolder(Items.STONE),
                StackRuleEngine.ABSOLUTE_MAX, DataComponentPatch.EMPTY);
    }

    /**
     * Minimal menu with one slot per container slot, used to reach the protected moveItemStackTo;
     * the player-facing methods return fixed values because no player uses it.
     */
    private static final class GrandfatheredMoveMenu extends AbstractContainerMenu {
        private GrandfatheredMoveMenu(SimpleContainer destination) {
            // No menu type and id 0 are passed since the menu is never opened.
            super(null, 0);
            for (int slot = 0; slot < destination.getContainerSize(); slot++) {
                this.addSlot(new Slot(destination, slot, 0, 0));
            }
        }

        private boolean move(ItemStack source) {
            // Covers every slot from the first forward, as the false argument selects; the test
            // treats a false result as the move being rejected.
            return this.moveItemStackTo(source, 0, this.slots.size(), false);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
