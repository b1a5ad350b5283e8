// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }

    @Override public int compareTo(Suggestion o) { return text.compareTo(o.text); }
    /**
     * This prints only the text and tooltip, whereas Brigadier prints Suggestion{range=...,
     * text=..., tooltip=...}.
     */
    @Override public String toString() { return tooltip == null ? text : text + " (" + tooltip.getString() + ")"; }
}
