// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** The world's game rules, as far as used: doMobSpawning (true unless set, as in a new world). */
public class GameRules {
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning", true); // RULE_DOMOBSPAWNING

    private final Map<Key<BooleanValue>, BooleanValue> rules = new HashMap<>();

    // getRule
    public BooleanValue m_46170_(Key<BooleanValue> key) {
        return rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    // getBoolean
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return id; }
    }

    public static final class BooleanValue {
        private boolean value;

        private BooleanValue(boolean value) { this.value = value; }

        public boolean m_46223_() { return value; } // get

        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; } // set
    }
}
