/*
 * Names the base stack rule used when no override or equipment rule matches.
 */
package net.belvilio.unbounditems.rule;

import java.util.Locale;

import net.belvilio.unbounditems.UnboundItems;

public enum Preset {
    VANILLA,
    QUADRUPLE,
    CUSTOM;

    /**
     * A null value gives QUADRUPLE. Input is trimmed and case-insensitive, so " Vanilla " gives
     * VANILLA, and unknown names are logged and fall back to QUADRUPLE.
     */
    public static Preset parse(String value) {
        if (value == null) {
            return QUADRUPLE;
        }
        try {
            return valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            UnboundItems.LOGGER.error("Unknown preset '{}'; using 'quadruple'.", value);
            return QUADRUPLE;
        }
    }
}
