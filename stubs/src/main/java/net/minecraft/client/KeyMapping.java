// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/** A named key with a default key and category. The host presses it with press()/release(). */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = InputConstants.getKey(keyCode, -1);
        this.category = category;
        ALL.put(name, this);
    }

    /** All mappings made so far, by name. */
    public static Map<String, KeyMapping> all() { return Collections.unmodifiableMap(ALL); }

    public boolean m_90857_() { return down; } // isDown

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: the key goes down (one click, as the keyboard would), then the keyboard posts the key event. */
    public void press() {
        clickCount++;
        down = true;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 1, 0)); // GLFW_PRESS
    }

    /** Host: the key comes up. */
    public void release() {
        down = false;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, 0)); // GLFW_RELEASE
    }

    public Component m_90863_() { // getTranslatedKeyMessage
        return Component.m_237113_(key.getName());
    }

    @Override
    public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }

    @Override
    public String toString() { return name; }
}
