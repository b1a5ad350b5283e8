/*
 * Holds the client's copy of the eight skill-bar slots in static per-slot arrays: a display state,
 * a cooldown, a short flash when a cooldown ends, and an opportunity window with phases. Setters
 * ignore out-of-range indices, while every getter clamps the index into 0..7, so getSlotState(20)
 * reads slot 7. Each tick-based setter records the wall-clock time of the sync. The smooth getters
 * count down from that moment at 50 ms per tick, plus the frame's partial tick, to animate between
 * updates. reset returns all slots to the same locked, empty state the static initializer sets.
 */
package io.github.dramebex.kimetsucraft.client.skills;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
public final class ClientSkillBar {

    public enum SlotState { EMPTY, LOCKED, UNLOCKED, SELECTED, COOLDOWN }

    // 8 slots to match the bar
    private static final int SLOTS = 8;

    // Slot states and cooldown
    private static final SlotState[] STATES = new SlotState[SLOTS];
    /**
     * A plain ratio, set by setCooldownRatio or derived by setCooldownTicks. getCooldownRatio uses
     * it only when no tick total is stored.
     */
    private static final float[] COOLDOWNS = new float[SLOTS]; // 0..1

    private static final int[] CD_REMAINING = new int[SLOTS]; // currentRemaining
    private static final int[] CD_TOTAL = new int[SLOTS]; // currentMax
    /**
     * Game-time window of the end-of-cooldown flash; both values at zero means the slot has never
     * flashed.
     */
    private static final long[] FLASH_START_TICK = new long[SLOTS];
    private static final long[] FLASH_END_TICK = new long[SLOTS];
    private static final int FLASH_DURATION_TICKS = 6; // short fade on cooldown end
    private static int selected = 0;

    // Opportunity window state
    private static final int[] OPPORTUNITY_REMAINING = new int[SLOTS];
    private static final int[] OPPORTUNITY_TOTAL = new int[SLOTS];
    /**
     * Phase values are stored exactly as given, with no clamping.
     */
    private static final int[] OPPORTUNITY_PHASE = new int[SLOTS];
    private static final int[] OPPORTUNITY_MAX_PHASES = new int[SLOTS];

    private ClientSkillBar() {}

    public static int getSlotCount() { return SLOTS; }

    public static SlotState getSlotState(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        return STATES[index];
    }

    // Returns cooldown ratio 0..1
    public static float getCooldownRatio(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        // Prefer precise ticks if available
        int max = CD_TOTAL[index];
        // Tick counts take precedence: with 30 remaining of 60, this returns 0.5 whatever the
        // stored ratio says.
        if (max > 0) {
            int rem = CD_REMAINING[index];
            return Math.max(0f, Math.min(1f, rem / (float) max));
        }
        return COOLDOWNS[index];
    }

    // Returns cooldown remaining in seconds (20 TPS). 0 when none
    public static float getCooldownSeconds(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        // Converts at 20 ticks per second, so 30 remaining ticks read as 1.5.
        return Math.max(0f, CD_REMAINING[index] / 20f);
    }

    // Smooth cooldown remaining in seconds (interpolate between server ticks)
    // We compute a synthetic remaining by decrementing from last synced value using local elapsed ticks
    private static final long[] LAST_SYNC_TIME = new long[SLOTS];
    private static final int[] LAST_SYNC_REMAINING = new int[SLOTS];
    public static float getCooldownSecondsSmooth(int index, float partialTicks) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        int rem = CD_REMAINING[index];
        if (rem <= 0) return 0f;
        long t0 = LAST_SYNC_TIME[index];
        // No sync is recorded (never set, or cleared by a zero max), so this falls back to the
        // tick-exact value.
        if (t0 <= 0L) {
            return Math.max(0f, rem / 20f);
        }
        long now = System.currentTimeMillis();
        // Example: 40 ticks synced, then 500 ms later with partialTicks 0.5 gives 10.5 elapsed
        // ticks, 29.5 left, so 1.475 seconds.
        float elapsedTicks = (now - t0) / 50f + partialTicks; // 50ms per tick
        float smoothTicks = Math.max(0f, LAST_SYNC_REMAINING[index] - elapsedTicks);
        // Capped by the stored remaining count, so the smooth value never reads above it.
        smoothTicks = Math.max(0f, Math.min(rem, smoothTicks));
        return smoothTicks / 20f;
    }

    // Smooth cooldown ratio (0..1), interpolating between server ticks for fluid radial updates
    public static float getCooldownRatioSmooth(int index, float partialTicks) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        int max = CD_TOTAL[index];
        // Without a tick total this returns 0, even if a plain ratio was set through
        // setCooldownRatio.
        if (max <= 0) return 0f;
        long t0 = LAST_SYNC_TIME[index];
        if (t0 <= 0L) {
            return getCooldownRatio(index);
        }
        long now = System.currentTimeMillis();
        float elapsedTicks = (now - t0) / 50f + partialTicks;
        float smoothTicks = Math.max(0f, LAST_SYNC_REMAINING[index] - elapsedTicks);
        smoothTicks = Math.max(0f, Math.min(CD_REMAINING[index], smoothTicks));
        float r = smoothTicks / max;
        return Math.max(0f, Math.min(1f, r));
    }

    // Whether the slot has any active cooldown
    public static boolean hasCooldown(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        // The ratio check also catches cooldowns set only through setCooldownRatio, which leave
        // the tick count at zero.
        return CD_REMAINING[index] > 0 || getCooldownRatio(index) > 0f;
    }

    public static int getCooldownTotal(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        return CD_TOTAL[index];
    }

    // Returns a flash alpha [0..1] if cooldown just finished for this slot at current gameTime; 0 otherwise
    public static float getFlashAlpha(int index, long gameTime) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        long end = FLASH_END_TICK[index];
        long start = FLASH_START_TICK[index];
        // end > start excludes slots that never flashed (both zero). Example: start 100, end 106,
        // gameTime 103 gives t 0.5 and alpha 0.45; from 106 on it returns 0.
        if (gameTime > 0 && end > start && gameTime < end) {
            float t = (float)(gameTime - start) / (float)(end - start); // 0..1 progress within flash window
            // Fade from 0.9 to 0.0
            return Math.max(0f, 0.9f * (1f - t));
        }
        return 0f;
    }

    // Setter API
    public static void setSlotState(int index, SlotState state) {
        if (index < 0 || index >= SLOTS || state == null) return;
        STATES[index] = state;
    }

    public static void setCooldownRatio(int index, float ratio) {
        if (index < 0 || index >= SLOTS) return;
        COOLDOWNS[index] = Math.max(0f, Math.min(1f, ratio));
    }

    // Precise: set remaining/max cooldown ticks and derive ratio
    public static void setCooldownTicks(int index, int remaining, int max, long gameTime) {
        if (index < 0 || index >= SLOTS) return;
        // Read before overwriting, so the drop from above zero to zero can be detected below.
        int prev = CD_REMAINING[index];
        CD_REMAINING[index] = Math.max(0, remaining);
        CD_TOTAL[index] = Math.max(0, max);
        // Record sync timestamp for interpolation
        LAST_SYNC_TIME[index] = System.currentTimeMillis();
        // Stored as passed rather than floored at zero; the smooth getters cap the result against
        // the floored CD_REMAINING.
        LAST_SYNC_REMAINING[index] = remaining;
        if (max > 0) {
            COOLDOWNS[index] = Math.max(0f, Math.min(1f, CD_REMAINING[index] / (float) max));
        } else {
            // A zero or negative max clears the sync, so the smooth getters fall back and the
            // ratio reads 0.
            COOLDOWNS[index] = 0f;
            LAST_SYNC_TIME[index] = 0L;
            LAST_SYNC_REMAINING[index] = 0;
        }
        // Detect transition from >0 to 0 => start flash
        if (prev > 0 && CD_REMAINING[index] == 0 && gameTime > 0) {
            FLASH_START_TICK[index] = gameTime;
            FLASH_END_TICK[index] = gameTime + FLASH_DURATION_TICKS;
        }
    }

    // Opportunity window API
    public static void setOpportunityWindow(int index, int remainingTicks, int maxTicks, int phase, int maxPhases) {
        if (index < 0 || index >= SLOTS) return;
        OPPORTUNITY_REMAINING[index] = Math.max(0, remainingTicks);
        OPPORTUNITY_TOTAL[index] = Math.max(0, maxTicks);
        // Phase and phase count are stored unclamped.
        OPPORTUNITY_PHASE[index] = phase;
        OPPORTUNITY_MAX_PHASES[index] = maxPhases;
        // Record sync for interpolation like cooldowns
        OPP_LAST_SYNC_TIME[index] = System.currentTimeMillis();
        OPP_LAST_SYNC_REMAINING[index] = remainingTicks;
    }

    public static void clearOpportunityWindow(int index) {
        if (index < 0 || index >= SLOTS) return;
        OPPORTUNITY_REMAINING[index] = 0;
        OPPORTUNITY_TOTAL[index] = 0;
        OPPORTUNITY_PHASE[index] = 0;
        OPPORTUNITY_MAX_PHASES[index] = 0;
        OPP_LAST_SYNC_TIME[index] = 0L;
        OPP_LAST_SYNC_REMAINING[index] = 0;
    }

    public static float getOpportunityRatio(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        int max = OPPORTUNITY_TOTAL[index];
        if (max > 0) {
            int rem = OPPORTUNITY_REMAINING[index];
            return Math.max(0f, Math.min(1f, rem / (float) max));
        }
        return 0f;
    }

    // Smooth opportunity ratio interpolates using last sync like cooldowns
    private static final long[] OPP_LAST_SYNC_TIME = new long[SLOTS];
    private static final int[] OPP_LAST_SYNC_REMAINING = new int[SLOTS];

    // All slots start locked, with no cooldown and no opportunity window
    static {
        // The explicit zeros repeat Java's defaults; the one real change is LOCKED for every slot
        // state.
        for (int i = 0; i < SLOTS; i++) {
            STATES[i] = SlotState.LOCKED;
            COOLDOWNS[i] = 0f;
            CD_REMAINING[i] = 0;
            CD_TOTAL[i] = 0;
            FLASH_START_TICK[i] = 0L;
            FLASH_END_TICK[i] = 0L;
            OPPORTUNITY_REMAINING[i] = 0;
            OPPORTUNITY_TOTAL[i] = 0;
            OPPORTUNITY_PHASE[i] = 0;
            OPPORTUNITY_MAX_PHASES[i] = 0;
            LAST_SYNC_TIME[i] = 0L;
            LAST_SYNC_REMAINING[i] = 0;
            OPP_LAST_SYNC_TIME[i] = 0L;
            OPP_LAST_SYNC_REMAINING[i] = 0;
        }
    }

    public static float getOpportunityRatioSmooth(int index, float partialTicks) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        int max = OPPORTUNITY_TOTAL[index];
        // Same countdown as getCooldownRatioSmooth but using the opportunity sync fields; with no
        // total it returns 0.
        if (max <= 0) return 0f;
        long t0 = OPP_LAST_SYNC_TIME[index];
        if (t0 <= 0L) {
            return getOpportunityRatio(index);
        }
        long now = System.currentTimeMillis();
        float elapsedTicks = (now - t0) / 50f + partialTicks; // 50ms per tick
        float smoothTicks = Math.max(0f, OPP_LAST_SYNC_REMAINING[index] - elapsedTicks);
        smoothTicks = Math.max(0f, Math.min(OPPORTUNITY_REMAINING[index], smoothTicks));
        float r = smoothTicks / max;
        return Math.max(0f, Math.min(1f, r));
    }

    // Smooth opportunity remaining seconds (for labels)
    public static float getOpportunitySecondsSmooth(int index, float partialTicks) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        int rem = OPPORTUNITY_REMAINING[index];
        if (rem <= 0) return 0f;
        long t0 = OPP_LAST_SYNC_TIME[index];
        if (t0 <= 0L) {
            return Math.max(0f, rem / 20f);
        }
        long now = System.currentTimeMillis();
        float elapsedTicks = (now - t0) / 50f + partialTicks; // 50ms per tick
        float smoothTicks = Math.max(0f, OPP_LAST_SYNC_REMAINING[index] - elapsedTicks);
        smoothTicks = Math.max(0f, Math.min(rem, smoothTicks));
        return smoothTicks / 20f;
    }

    public static float getOpportunitySeconds(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        return Math.max(0f, OPPORTUNITY_REMAINING[index] / 20f);
    }

    public static boolean hasOpportunityWindow(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        // Only the remaining ticks decide this, so a window with a total but zero ticks remaining
        // counts as closed.
        return OPPORTUNITY_REMAINING[index] > 0;
    }

    public static int getOpportunityPhase(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        return OPPORTUNITY_PHASE[index];
    }

    public static int getOpportunityMaxPhases(int index) {
        index = Math.max(0, Math.min(SLOTS - 1, index));
        return OPPORTUNITY_MAX_PHASES[index];
    }

    public static void setSelected(int index) {
        if (index < 0 || index >= SLOTS) return;
        // Unselect previous
        STATES[selected] = (STATES[selected] == SlotState.SELECTED) ? SlotState.UNLOCKED : STATES[selected];
        selected = index;
        // Mark next selected if allowed
        if (STATES[selected] == SlotState.UNLOCKED || STATES[selected] == SlotState.EMPTY) {
            STATES[selected] = SlotState.SELECTED;
        }
    }

    public static int getSelected() { return selected; }

    // Currently a no-op
    public static void tick() {}

    public static void reset() {
        for (int i = 0; i < SLOTS; i++) {
            STATES[i] = SlotState.LOCKED;
            COOLDOWNS[i] = 0f;
            CD_REMAINING[i] = 0;
            CD_TOTAL[i] = 0;
            FLASH_START_TICK[i] = 0;
            FLASH_END_TICK[i] = 0;
            OPPORTUNITY_REMAINING[i] = 0;
            OPPORTUNITY_TOTAL[i] = 0;
            OPPORTUNITY_PHASE[i] = 0;
            OPPORTUNITY_MAX_PHASES[i] = 0;
            LAST_SYNC_TIME[i] = 0L;
            LAST_SYNC_REMAINING[i] = 0;
            OPP_LAST_SYNC_TIME[i] = 0L;
            OPP_LAST_SYNC_REMAINING[i] = 0;
        }
        // Selection returns to slot 0 without marking it, matching the initial state.
        selected = 0;
    }
}
