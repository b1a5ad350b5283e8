package io.github.dramebex.kimetsucraft.system.flame;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side state for Flame Breathing passive visual effects.
 * Stores synced stack data from server.
 */
@OnlyIn(Dist.CLIENT)
public final class FlamePassiveClientState {

    private FlamePassiveClientState() {}

    private static int stacks = 0;
    private static int ticksSinceMaintenance = 0;
    private static boolean isDecaying = false;

    // Smooth interpolation for visual effects
    private static float smoothStacks = 0f;
    private static int previousStacks = 0;
    private static int stackChangeTick = 0;

    /**
     * Called when receiving sync packet from server.
     */
    public static void setData(int newStacks, int newTicksSinceMaintenance, boolean newIsDecaying) {
        if (newStacks != stacks) {
            previousStacks = stacks;
            stackChangeTick = 0;
        }
        stacks = newStacks;
        ticksSinceMaintenance = newTicksSinceMaintenance;
        isDecaying = newIsDecaying;
    }

    public static int getStacks() {
        return stacks;
    }

    public static float getSmoothStacks() {
        return smoothStacks;
    }

    public static boolean isDecaying() {
        return isDecaying;
    }

    public static int getTicksSinceMaintenance() {
        return ticksSinceMaintenance;
    }

    /**
     * Get decay progress from 0.0 (just maintained) to 1.0 (about to lose stacks).
     */
    public static float getDecayProgress() {
        if (stacks <= 0) return 0f;
        // 60 ticks = 3 seconds to full decay
        return Math.min(1f, ticksSinceMaintenance / 60f);
    }

    /**
     * Get warning progress (40-60 ticks) from 0.0 to 1.0.
     */
    public static float getWarningProgress() {
        if (!isDecaying || stacks <= 0) return 0f;
        // Warning starts at 40 ticks, decay at 60
        int warningStart = 40;
        int ticksInWarning = ticksSinceMaintenance - warningStart;
        return Math.min(1f, Math.max(0f, ticksInWarning / 20f));
    }

    /**
     * Get intensity hồn lửa glow based on stacks (0.0 - 1.0).
     */
    public static float getEyeGlowIntensity() {
        if (stacks <= 0) return 0f;
        // Linear scaling: 1 stack = 5%, 20 stacks = 100%
        float base = stacks * 0.05f;
        // Add pulsing effect when decaying
        if (isDecaying) {
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.01) * 0.5f + 0.5f;
            return base * (0.5f + pulse * 0.5f);
        }
        return Math.min(1f, base);
    }

    /**
     * Get particle density based on stacks.
     * Returns base particle count per tick.
     */
    public static int getParticleCount() {
        if (stacks <= 0) return 0;
        // 0.67 particles per stack average
        // 1 stack: 0 particles
        // 20 stacks: 13 particles
        return (int) (stacks * 0.67f);
    }

    /**
     * Check if stacks recently increased (for visual pop effect).
     */
    public static boolean didStacksIncrease() {
        return stacks > previousStacks && stackChangeTick < 10;
    }

    /**
     * Check if stacks recently decreased (for visual fade effect).
     */
    public static boolean didStacksDecrease() {
        return stacks < previousStacks && stackChangeTick < 10;
    }

    /**
     * Get weapon enhancement intensity (fire glow on sword).
     */
    public static float getWeaponGlowIntensity() {
        if (stacks <= 0) return 0f;
        // Full enhancement at higher stacks
        float base = stacks / 20f;
        // Gentle pulse
        float pulse = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.1f + 0.9f;
        return Math.min(1f, base * pulse);
    }

    /**
     * Called every client tick for smooth interpolation.
     */
    public static void clientTick() {
        // Smooth interpolation
        float targetSmooth = stacks;
        smoothStacks += (targetSmooth - smoothStacks) * 0.15f;

        // Track changes
        if (stackChangeTick < 100) stackChangeTick++;
    }

    /**
     * Reset all state.
     */
    public static void reset() {
        stacks = 0;
        ticksSinceMaintenance = 0;
        isDecaying = false;
        smoothStacks = 0f;
        previousStacks = 0;
        stackChangeTick = 0;
    }
}
