// Stand-in for the command library's CommandSyntaxException, for running the mod without the game or loader.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** A line that does not parse, or a command that refuses its arguments. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** Remembers the line and the reader's position, shown as context in {@link #getMessage()}. */
    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // No stack trace is filled in, while Brigadier fills one unless
        // ENABLE_COMMAND_STACK_TRACES is off.
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message with the position, e.g. {@code Expected double at position 8: pay Bob <--[HERE]}. */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }

    /** The message alone, as the game shows it to the player. */
    public String getRawMessage() {
        return message;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
