/*
 * Holds the shared list of live floating texts. add appends under a cap, clientTick drops expired
 * entries or clears everything when no level exists, and FloatingTextRenderer reads the same list
 * through active().
 */
package io.github.dramebex.kimetsucraft.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class FloatingTextManager {
    private FloatingTextManager() {}
    
    private static final List<FloatingText> ACTIVE = new ArrayList<>();
    private static final int MAX_INSTANCES = 64;
    
    public static void add(FloatingText text) {
        // At 64 entries the oldest entry, at index 0, is dropped to make room.
        if (ACTIVE.size() >= MAX_INSTANCES) {
            ACTIVE.remove(0);
        }
        ACTIVE.add(text);
    }
    
    public static List<FloatingText> active() {
        return ACTIVE;
    }
    
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        
        // With no level loaded, every label is discarded.
        if (level == null) {
            ACTIVE.clear();
            return;
        }
        
        long gt = level.m_46467_();
        ACTIVE.removeIf(e -> e.isExpired(gt));
    }
    
    public static void reset() {
        ACTIVE.clear();
    }
}
