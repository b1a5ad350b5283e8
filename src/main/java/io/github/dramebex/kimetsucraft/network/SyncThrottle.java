package io.github.dramebex.kimetsucraft.network;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side sync debounce.
 * Allows a stamina sync only when the change reaches the threshold
 * and the minimum interval has elapsed.
 */
public final class SyncThrottle {
    private SyncThrottle() {}

    private static final ConcurrentHashMap<UUID, Float> lastStamina = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Long> lastAnySync = new ConcurrentHashMap<>();

    private static final float STAMINA_EPSILON = 1.0f; // minimum stamina change
    private static final long MIN_INTERVAL_MS = 150L;  // ≥0.15s since last sync

    /**
     * Returns true if enough time passed and difference is meaningful.
     */
    public static boolean shouldSyncStamina(UUID id, float current) {
        Float prev = lastStamina.get(id);
        long now = System.currentTimeMillis();
        long lastTime = lastAnySync.getOrDefault(id, 0L);
        boolean timeOk = (now - lastTime) >= MIN_INTERVAL_MS;
        boolean changed = (prev == null) || (Math.abs(current - prev) >= STAMINA_EPSILON);
        if (!timeOk || !changed) return false;
        lastStamina.put(id, current);
        lastAnySync.put(id, now);
        return true;
    }

    /**
     * Mark that a sync occurred.
     */
    public static void markSynced(UUID id) {
        lastAnySync.put(id, System.currentTimeMillis());
    }

    /**
     * Reset tracking state for a player.
     */
    public static void reset(UUID id) {
        lastStamina.remove(id);
        lastAnySync.remove(id);
    }
}
