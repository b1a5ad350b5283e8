/*
 * Immutable data for one floating text label: its position, text, styling flags, and a lifetime
 * measured in game ticks from startTick.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import net.minecraft.world.phys.Vec3;

/**
 * Represents floating text that rises and fades out.
 */
public class FloatingText {
    public final Vec3 position;
    public final String text;
    public final int color;
    public final long startTick;
    public final int lifetimeTicks;
    public final float scale;
    public final boolean bold;
    public final boolean shadow;
    public final boolean seeThrough;
    public final float ySpeed;
    
    public FloatingText(Vec3 position, String text, int color, long startTick, 
                        int lifetimeTicks, float scale, boolean bold, boolean shadow, boolean seeThrough, float ySpeed) {
        this.position = position;
        this.text = text;
        this.color = color;
        this.startTick = startTick;
        this.lifetimeTicks = lifetimeTicks;
        this.scale = scale;
        this.bold = bold;
        this.shadow = shadow;
        this.seeThrough = seeThrough;
        this.ySpeed = ySpeed;
    }
    
    public boolean isExpired(long currentTick) {
        // The label expires once the whole elapsed ticks reach the lifetime, so a lifetime of 0
        // expires immediately.
        return (currentTick - startTick) >= lifetimeTicks;
    }
    
    public float getProgress(long currentTick, float partialTicks) {
        // Progress includes the partial tick and is capped at 1. Example: start 100, lifetime 40,
        // tick 120, partial 0.5 gives 0.5125.
        float elapsed = (currentTick - startTick) + partialTicks;
        return Math.min(1.0f, elapsed / lifetimeTicks);
    }
}
