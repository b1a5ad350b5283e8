// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

/** A command (or SNBT) that could not be parsed or run; message plus where in the input it went wrong. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT = 10;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) { this(message, null, -1); }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException of(String text) { return new CommandSyntaxException(new LiteralMessage(text)); }

    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        String msg = message.getString();
        String ctx = getContext();
        return ctx == null ? msg : msg + " at position " + cursor + ": " + ctx;
    }

    /** The input up to the error, e.g. "...kc stats <--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        StringBuilder b = new StringBuilder();
        if (end > CONTEXT) b.append("...");
        b.append(input, Math.max(0, end - CONTEXT), end).append("<--[HERE]");
        return b.toString();
    }
}
