// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text: own contents plus appended siblings, with a style. */
public interface Component extends Message {
    /** Plain text of this component and its siblings. */
    @Override
    String getString();

    // getStyle
    Style m_7383_();

    /** Text of this component alone (without siblings). */
    String contentsString();

    // copy
    MutableComponent m_6881_();

    // literal
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    // translatable
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }

    // translatable(key, args...)
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }

    // empty
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }
}
