// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.context;

public final class ParsedCommandNode<S> {
    private final StringRange range;

    public ParsedCommandNode(StringRange range) {
        this.range = range;
    }

    public StringRange getRange() { return range; }
}
