// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Integer argument within [min, max]. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw CommandErrors.tooLow(reader, "Integer", minimum, result);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw CommandErrors.tooHigh(reader, "Integer", maximum, result);
        }
        return result;
    }

    /**
     * Always prints both bounds here; Brigadier prints integer() or integer(min) when the bounds
     * are left at their defaults.
     */
    @Override
    public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
