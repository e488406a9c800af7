// Stand-in for Brigadier's CommandSyntaxException (not the real class): a command or a text that could not be parsed or
// run; getMessage names the position in the input when it is known.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - 10), at);
        return rawMessage + " at position " + at + ": " + (at > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
