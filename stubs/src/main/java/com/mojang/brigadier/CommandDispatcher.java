// Stand-in for Brigadier's dispatcher: a command is a literal prefix and a handler of the words after it.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class CommandDispatcher<S> {
    private final Map<String, BiFunction<S, String[], String>> commands = new LinkedHashMap<>();

    public void register(final String literal, final BiFunction<S, String[], String> command) {
        commands.put(literal, command);
    }

    /** Returns the command's feedback; a bad command throws IllegalArgumentException with the reason. */
    public String execute(final String input, final S source) {
        for (final Map.Entry<String, BiFunction<S, String[], String>> command : commands.entrySet()) {
            if (input.startsWith(command.getKey() + " ")) {
                return command.getValue().apply(source, input.substring(command.getKey().length()).trim().split(" +"));
            }
        }
        // Brigadier throws CommandSyntaxException here instead.
        throw new IllegalArgumentException("Unknown command: " + input);
    }
}
