// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;

/** The parse errors of the stand-in dispatcher and argument types, with brigadier-like wording. */
public final class CommandErrors {
    private CommandErrors() {}

    public static CommandSyntaxException at(StringReader reader, String text) {
        return new CommandSyntaxException(new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public static CommandSyntaxException at(String input, int cursor, String text) {
        return new CommandSyntaxException(new LiteralMessage(text), input, cursor);
    }

    public static CommandSyntaxException tooLow(StringReader r, String kind, Object min, Object found) {
        return at(r, kind + " must not be less than " + min + ", found " + found);
    }

    public static CommandSyntaxException tooHigh(StringReader r, String kind, Object max, Object found) {
        return at(r, kind + " must not be more than " + max + ", found " + found);
    }
}
