/*
 * Turns the configured preset, equipment multiplier and item and tag overrides into a per-item
 * maximum stack size, and stamps it onto stacks as their MAX_STACK_SIZE component. initialize must
 * run first to build the single engine; until then, or while inactive, stacks keep whatever
 * maximum they already carry. Resolution takes the first match among an exact item override, one
 * agreeing tag override, the equipment multiplier for items with equipment-like components, and
 * finally the preset. Overrides are limited to 1 to 256 and multiplied values are capped at 256.
 */
package net.belvilio.unbounditems.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.belvilio.unbounditems.UnboundItems;
import net.belvilio.unbounditems.config.UnboundItemsConfig;

public final class StackRuleEngine {
    /**
     * Upper bound for overrides and multiplied maxima; StackCodecSelfTest also uses it as the
     * count of its test stone stack.
     */
    public static final int ABSOLUTE_MAX = 256;

    /**
     * Both fields are volatile so every caller sees the latest engine and flag. Readers copy
     * instance to a local so one call works with one engine even if initialize replaces it.
     */
    private static volatile StackRuleEngine instance;
    private static volatile boolean active;

    private final Preset preset;
    private final int equipmentMultiplier;
    private final Map<Identifier, Integer> itemOverrides;
    private final List<TagRule> tagRules;
    /**
     * Holds item ids already logged for conflicting tag values; add returns true only the first
     * time, so each conflict is logged once per engine, and the concurrent set keeps that
     * consistent under concurrent calls.
     */
    private final Set<Identifier> reportedTagConflicts = ConcurrentHashMap.newKeySet();

    /**
     * Each parse step logs and drops or replaces bad entries rather than failing, so a broken
     * config still yields a usable engine.
     */
    private StackRuleEngine(UnboundItemsConfig config) {
        this.preset = Preset.parse(config.preset);
        this.equipmentMultiplier = validateEquipmentMultiplier(config.equipment_multiplier);
        this.itemOverrides = parseItemOverrides(config.item_overrides);
        this.tagRules = parseTagOverrides(config.tag_overrides);
    }

    /**
     * Replaces any previous engine, so new values affect later calls; maxima already stamped onto
     * existing stacks stay until those stacks are applied again.
     */
    public static void initialize(UnboundItemsConfig config, boolean initiallyActive) {
        instance = new StackRuleEngine(config);
        active = initiallyActive;
        UnboundItems.LOGGER.info(
                "Stack rules ready: preset={}, equipment multiplier={}, item overrides={}, tag overrides={}, active={}",
                instance.preset.name().toLowerCase(), instance.equipmentMultiplier,
                instance.itemOverrides.size(), instance.tagRules.size(), active);
    }

    /**
     * Toggles rule application without rebuilding the engine; while false, applyAndGetMaximum
     * leaves stacks unchanged.
     */
    public static void setActive(boolean value) {
        active = value;
        UnboundItems.LOGGER.info("Local stack rule application is now {}.", value ? "active" : "inactive");
    }

    public static void apply(Holder<Item> item, ItemStack stack) {
        applyAndGetMaximum(item, stack);
    }

    /**
     * Returns the maximum the stack should use, and when rules can be evaluated, first writes it
     * into the stack's MAX_STACK_SIZE component.
     */
    public static int applyAndGetMaximum(Holder<Item> item, ItemStack stack) {
        // The fallback result is the stack's own component, or 1 if it has none.
        int storedMaximum = stack.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
        StackRuleEngine current = instance;
        if (current == null || !active || !item.isBound()) {
            return storedMaximum;
        }
        if (!current.tagRules.isEmpty()) {
            try {
                item.tags().findAny();
            } catch (IllegalStateException ignored) {
                // Tags are not bound yet, so tag rules cannot be evaluated; keep the stored maximum.
                return storedMaximum;
            }
        }

        // The base comes from the item's default components, not from the stack, so a value
        // stamped earlier never compounds: stone with base 64 under QUADRUPLE gives 256 every
        // time.
        int baseStackSize = item.value().components()
                .getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
        int resolved = current.resolve(item, baseStackSize);
        stack.set(DataComponents.MAX_STACK_SIZE, resolved);
        return resolved;
    }

    /**
     * Returns true only when the count exceeds the freshly applied maximum and the flag is set.
     * Once the count falls to the maximum or below, the flag is cleared and does not return later,
     * and stacks without the flag interface always give false.
     */
    public static boolean isGrandfathered(ItemStack stack) {
        int currentMaximum = applyAndGetMaximum(stack.getItemHolder(), stack);
        if (stack instanceof GrandfatheredStackAccess access) {
            if (stack.getCount() <= currentMaximum) {
                access.unboundItems$setGrandfathered(false);
                return false;
            }
            return access.unboundItems$isGrandfathered();
        }
        return false;
    }

    /**
     * Only logs unknown item ids and tags; those entries stay in the engine and simply never
     * match.
     */
    public static void validateBoundConfiguration() {
        StackRuleEngine current = instance;
        if (current == null) {
            return;
        }
        for (Identifier itemId : current.itemOverrides.keySet()) {
            if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
                UnboundItems.LOGGER.error("Configured item '{}' does not exist.", itemId);
            }
        }
        for (TagRule rule : current.tagRules) {
            if (BuiltInRegistries.ITEM.get(rule.tag()).isEmpty()) {
                UnboundItems.LOGGER.error("Configured item tag '{}' does not exist.", rule.tag().location());
            }
        }
    }

    /**
     * True only for QUADRUPLE with multiplier 1 and no overrides; the self-test uses it to know
     * which exact maxima to expect.
     */
    public static boolean isDefaultQuadrupleProfile() {
        StackRuleEngine current = instance;
        return current != null
                && current.preset == Preset.QUADRUPLE
                && current.equipmentMultiplier == 1
                && current.itemOverrides.isEmpty()
                && current.tagRules.isEmpty();
    }

    /**
     * An override beats the equipment rule, so a sword override of 16 yields 16 whatever the
     * multiplier.
     */
    private int resolve(Holder<Item> item, int baseStackSize) {
        // Holders without a registry key skip item overrides and conflict logging but still go
        // through tag, equipment and preset rules.
        Identifier itemId = item.unwrapKey().map(key -> key.identifier()).orElse(null);
        if (itemId != null) {
            Integer direct = itemOverrides.get(itemId);
            if (direct != null) {
                return direct;
            }
        }

        Integer tagValue = resolveTagValue(item, itemId);
        if (tagValue != null) {
            return tagValue;
        }
        // Equipment ignores the preset: with multiplier 2, a sword with base 1 becomes 2 under any
        // preset, VANILLA included.
        if (isEquipment(item.value().components())) {
            return multiplyAndCap(baseStackSize, equipmentMultiplier);
        }

        // CUSTOM gives the same result as VANILLA, so only overrides change anything. QUADRUPLE
        // turns 16 into 64 and 64 into 256, and 99 gives 396, capped to 256.
        return switch (preset) {
            case VANILLA, CUSTOM -> baseStackSize;
            case QUADRUPLE -> multiplyAndCap(baseStackSize, 4);
        };
    }

    /**
     * Returns the value shared by every matching tag rule, or null if none match or two disagree;
     * two matching rules with the same value are no conflict.
     */
    private Integer resolveTagValue(Holder<Item> item, Identifier itemId) {
        Integer result = null;
        for (TagRule rule : tagRules) {
            if (!item.is(rule.tag())) {
                continue;
            }
            if (result == null) {
                result = rule.maxStackSize();
            } else if (result != rule.maxStackSize()) {
                if (itemId != null && reportedTagConflicts.add(itemId)) {
                    UnboundItems.LOGGER.error(
                            "Conflicting tag overrides match {}. Ignoring tag overrides for this item; add an item override to resolve it.",
                            itemId);
                }
                // On a conflict every tag rule is dropped for this item, so resolution falls back
                // to the equipment or preset rule.
                return null;
            }
        }
        return result;
    }

    private static boolean isEquipment(DataComponentMap components) {
        return components.has(DataComponents.MAX_DAMAGE)
                || components.has(DataComponents.TOOL)
                || components.has(DataComponents.WEAPON)
                || components.has(DataComponents.EQUIPPABLE)
                || components.has(DataComponents.GLIDER)
                || components.has(DataComponents.BLOCKS_ATTACKS)
                || components.has(DataComponents.PIERCING_WEAPON)
                || components.has(DataComponents.KINETIC_WEAPON);
    }

    /**
     * Multiplies in long so a large base cannot overflow before the cap applies.
     */
    private static int multiplyAndCap(int baseStackSize, int multiplier) {
        long multiplied = (long) baseStackSize * multiplier;
        return (int) Math.min(multiplied, ABSOLUTE_MAX);
    }

    /**
     * Out-of-range values such as 0 or 5 are logged and replaced with 1, which leaves equipment at
     * its base size.
     */
    private static int validateEquipmentMultiplier(int value) {
        if (value < 1 || value > 4) {
            UnboundItems.LOGGER.error("equipment_multiplier must be between 1 and 4; using 1 instead of {}.", value);
            return 1;
        }
        return value;
    }

    /**
     * Keys such as "stone" and "minecraft:stone" parse to the same identifier, and the one met
     * later in the map's iteration order overwrites the earlier.
     */
    private static Map<Identifier, Integer> parseItemOverrides(Map<String, Integer> rawOverrides) {
        Map<Identifier, Integer> result = new HashMap<>();
        if (rawOverrides == null) {
            return result;
        }
        rawOverrides.forEach((rawId, value) -> {
            Identifier id = Identifier.tryParse(rawId);
            // The value is checked before the id, so an entry with both a bad id and a bad value
            // logs two errors.
            Integer validated = validateStackSize("item", rawId, value);
            if (id == null) {
                UnboundItems.LOGGER.error("Invalid item identifier '{}' in configuration.", rawId);
            } else if (validated != null) {
                result.put(id, validated);
            }
        });
        return result;
    }

    private static List<TagRule> parseTagOverrides(Map<String, Integer> rawOverrides) {
        List<TagRule> result = new ArrayList<>();
        if (rawOverrides == null) {
            return result;
        }
        rawOverrides.forEach((rawId, value) -> {
            // The leading "#" is optional, so "#minecraft:logs" and "minecraft:logs" name the same
            // tag.
            String normalized = rawId.startsWith("#") ? rawId.substring(1) : rawId;
            Identifier id = Identifier.tryParse(normalized);
            Integer validated = validateStackSize("tag", rawId, value);
            if (id == null) {
                UnboundItems.LOGGER.error("Invalid item tag identifier '{}' in configuration.", rawId);
            } else if (validated != null) {
                // Duplicate tags become separate rules, and differing values among them count as a
                // conflict in resolveTagValue.
                result.add(new TagRule(TagKey.create(Registries.ITEM, id), validated));
            }
        });
        // Returns an unmodifiable copy so the rule list cannot change after construction.
        return List.copyOf(result);
    }

    /**
     * Accepts 1 to 256 inclusive; null, zero, negative or larger values are logged and give null,
     * which callers treat as skipping the entry.
     */
    private static Integer validateStackSize(String kind, String id, Integer value) {
        if (value == null || value < 1 || value > ABSOLUTE_MAX) {
            UnboundItems.LOGGER.error("{} override '{}' must be between 1 and {}; ignoring value {}.",
                    kind, id, ABSOLUTE_MAX, value);
            return null;
        }
        return value;
    }
}
