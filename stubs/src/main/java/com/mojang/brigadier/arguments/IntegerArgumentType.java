// Stand-in for Brigadier's integer argument: an integer within min to max.
package com.mojang.brigadier.arguments;

public record IntegerArgumentType(int minimum, int maximum) {

    public static IntegerArgumentType integer(final int min, final int max) {
        return new IntegerArgumentType(min, max);
    }

    public int parse(final String input) {
        final int value = Integer.parseInt(input);
        if (value < minimum || value > maximum) {
            // Brigadier throws CommandSyntaxException here; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("Integer must be between " + minimum + " and " + maximum + ", found " + value);
        }
        return value;
    }
}
