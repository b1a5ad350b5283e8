// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    /** A keyboard key by GLFW code, with its translation-key style name. */
    public static final class Key {
        private final int value;
        private final String name;

        Key(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() { return value; }
        public String getName() { return name; }

        @Override
        public String toString() { return name; }
    }

    private static final Map<Integer, Key> KEYS = new HashMap<>();

    public static final Key UNKNOWN = new Key(-1, "key.keyboard.unknown");

    public static Key getKey(int keyCode, int scanCode) {
        // A key code of -1 gives UNKNOWN here and the scan code is ignored, whereas Minecraft then
        // looks the key up by its scan code.
        if (keyCode == -1) return UNKNOWN;
        return KEYS.computeIfAbsent(keyCode, c -> new Key(c, "key.keyboard." + keyName(c)));
    }

    private static String keyName(int code) {
        if (code >= 48 && code <= 57) return String.valueOf((char) code);
        if (code >= 65 && code <= 90) return String.valueOf((char) (code + 32));
        switch (code) {
            case 32: return "space";
            case 256: return "escape";
            case 257: return "enter";
            case 258: return "tab";
            case 340: return "left.shift";
            case 341: return "left.control";
            case 342: return "left.alt";
            case 344: return "right.shift";
            case 345: return "right.control";
            case 346: return "right.alt";
            default: return "key" + code;
        }
    }
}
