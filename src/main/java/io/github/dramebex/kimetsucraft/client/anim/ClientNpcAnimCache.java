package io.github.dramebex.kimetsucraft.client.anim;

import io.github.dramebex.kimetsucraft.technique.TechniqueVisualTiming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache cho animation state của GeckoLib Entities.
 *
 * Server sync animation name → client lưu ở đây với duration timer.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientNpcAnimCache {

    private ClientNpcAnimCache() {}

    private static final Map<Integer, NpcAnimState> CACHE = new ConcurrentHashMap<>();

    /**
     * Get animation name for entity ID, nếu đang có animation active.
     * Nếu không hoặc duration hết, return null.
     */
    public static String getAnimation(int entityId) {
        NpcAnimState state = CACHE.get(entityId);
        if (state == null) return null;

        if (state.gameplayTicks <= 0) {
            CACHE.remove(entityId);
            return null;
        }

        // Khi clip đã hết phần hiển thị nhưng kỹ thuật vẫn còn chạy,
        // trả về null nhưng vẫn giữ tracking cho tới hết gameplay.
        return state.visualTicks > 0 ? state.animName : null;
    }

    /** Entity hiện còn được cache theo kỹ thuật server, kể cả khi clip đã hết. */
    public static boolean isTracking(int entityId) {
        NpcAnimState state = CACHE.get(entityId);
        return state != null && state.gameplayTicks > 0;
    }

    /** Priority của kỹ thuật đang lock, hoặc -1 nếu không có lock hợp lệ. */
    public static int getPriority(int entityId) {
        NpcAnimState state = CACHE.get(entityId);
        return state != null && state.gameplayTicks > 0 ? state.priority : -1;
    }

    /** Set animation name + duration cho entity. */
    public static boolean setAnimation(int entityId, String animName, int durationTicks, int priority, boolean isSequence) {
        if (animName == null || animName.isEmpty() || durationTicks <= 0) {
            CACHE.remove(entityId);
            return true;
        }

        NpcAnimState current = CACHE.get(entityId);
        if (current != null && current.gameplayTicks > 0) {
            if (priority < current.priority) return false;

            // Same-priority skill không được tự ý đè chính nó giữa combo.
            // Chỉ multi-hit sequence mới được thay khi animation đổi.
            if (priority == current.priority) {
                if (!isSequence || animName.equals(current.animName)) return false;
            }
        }

        int visualTicks = TechniqueVisualTiming.isLooping(animName)
                || TechniqueVisualTiming.holdsFinalPoseUntilGameplayEnd(animName)
                ? durationTicks
                : Math.min(durationTicks, TechniqueVisualTiming.visualEndTicks(animName, durationTicks));
        CACHE.put(entityId, new NpcAnimState(animName, durationTicks, visualTicks, priority));
        return true;
    }

    /** Clear animation for entity. */
    public static void clearAnimation(int entityId) {
        CACHE.remove(entityId);
    }

    /** Call mỗi tick để decrement duration timers. */
    public static void tick() {
        CACHE.entrySet().removeIf(entry -> {
            NpcAnimState state = entry.getValue();
            if (state.visualTicks > 0) state.visualTicks--;
            state.gameplayTicks--;
            return state.gameplayTicks <= 0;
        });
    }

    /** Clear toàn bộ cache. */
    public static void clear() {
        CACHE.clear();
    }

    /** Animation state: name + duration timer. */
    private static class NpcAnimState {
        String animName;
        int visualTicks;
        int gameplayTicks;
        int priority;

        NpcAnimState(String animName, int gameplayTicks, int visualTicks, int priority) {
            this.animName = animName;
            this.gameplayTicks = gameplayTicks;
            this.visualTicks = visualTicks;
            this.priority = priority;
        }
    }
}
