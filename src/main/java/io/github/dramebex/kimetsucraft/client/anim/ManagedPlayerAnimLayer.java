/*
 * Keeps one animation layer per player inside that player's animation stack, calling the library
 * only through PlayerAnimClient by method name. The layers and stacks maps share UUID keys.
 * ensureLayer creates a layer lazily, registers it at the subclass priority and records which
 * stack it joined. If a player's stack object changes, the old entry is dropped and a new layer is
 * added to the new stack. setAnimation replaces the clip, stopPlayerFaded ends it, and the
 * progress and state queries reject any layer whose recorded stack is no longer the player's
 * current one.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Lớp nền quản lý một modifier layer riêng theo từng player.
 *
 * <p>Mỗi subclass giữ object layer riêng để không chặn toàn bộ localPlayer,
 * đồng thời đọc progress trực tiếp từ clip đang phát để quyết định các gate.
 */
abstract class ManagedPlayerAnimLayer {
    /**
     * NONE plays a clip without first-person configuration. RESPECT_CONFIG and FORCED both pass
     * true to createAnimationPlayer, so this class does not tell them apart.
     */
    protected enum FpvMode {
        NONE,
        RESPECT_CONFIG,
        FORCED
    }

    private final int priority;
    private final FpvMode fpvMode;
    /**
     * Records the stack each cached layer was added to. This lets ensureLayer detect a replaced
     * stack and lets isPlayerActive and getCurrentAnimation ignore stale layers.
     */
    private final Map<UUID, Object> layers = new ConcurrentHashMap<>();
    private final Map<UUID, Object> stacks = new ConcurrentHashMap<>();

    protected ManagedPlayerAnimLayer(int priority, FpvMode fpvMode) {
        this.priority = priority;
        this.fpvMode = fpvMode;
    }

    /** Lấy layer hiện có hoặc tạo lazy, tự dọn khi player đổi stack. */
    protected final Object ensureLayer(Player player) {
        if (player == null) return null;

        Object stack = PlayerAnimClient.getPlayerAnimStack(player);
        if (stack == null) return null;

        UUID playerId = player.m_20148_();
        Object cachedStack = stacks.get(playerId);
        // A different stack object means the cached layer sits in a stack that is no longer used.
        // Dropping the entry, which also triggers onRemovePlayer, makes the block below add a
        // fresh layer.
        if (cachedStack != null && cachedStack != stack) {
            removeLayerPlayer(playerId);
        }

        Object layer = layers.get(playerId);
        if (layer == null) {
            layer = PlayerAnimClient.createLayer();
            // Nothing is cached on failure, so the next call tries again.
            if (layer == null) return null;
            PlayerAnimClient.invokeCompatible(stack, "addAnimLayer", priority, layer);
            layers.put(playerId, layer);
            stacks.put(playerId, stack);
        }
        return layer;
    }

    protected final boolean setAnimation(Object layer, ResourceLocation animId) {
        return setAnimation(layer, animId, 1f);
    }

    /** Phát một clip trong layer của chính entity, speedMultiplier chỉ áp dụng cục bộ cho lần play này. */
    protected final boolean setAnimation(Object layer, ResourceLocation animId, float speedMultiplier) {
        // Returns false if the layer, the clip or the player object cannot be obtained, and the
        // layer's current clip is left untouched.
        if (layer == null) return false;

        Object anim = PlayerAnimClient.findAnimation(animId);
        if (anim == null) return false;

        Object playerAnimation = PlayerAnimClient.createAnimationPlayer(anim, shouldConfigureFpv());
        if (playerAnimation == null) return false;

        playerAnimation = PlayerAnimClient.withSpeedModifier(playerAnimation, speedMultiplier);
        // Removes every modifier left on the layer by an earlier clip, so they do not apply to the
        // new one.
        clearPendingModifiers(layer);
        PlayerAnimClient.invokeCompatible(layer, "setAnimation", playerAnimation);
        return true;
    }

    /** Phát fade-out về live pose, fallback sang null để dọn animation nếu clip không support runtime fade. */
    protected final void stopPlayerFaded(Player player, int fadeTicks) {
        if (player == null) return;

        Object layer = layers.get(player.m_20148_());
        if (layer == null || !isLayerActive(layer)) return;

        if (!PlayerAnimClient.fadeOutToLivePose(layer, fadeTicks)) {
            // The null is wrapped in an array so it is passed as one argument instead of as the
            // whole varargs array.
            PlayerAnimClient.invokeCompatible(layer, "setAnimation", new Object[] { null });
        }
    }

    /**
     * Reads the size once and removes index 0 that many times, since each removal shifts the rest
     * down. For example, a size of 3 takes three calls to empty the layer. A size that is not an
     * Integer removes nothing.
     */
    private static void clearPendingModifiers(Object layer) {
        Object sizeObj = PlayerAnimClient.invoke(layer, "size", new Class[0]);
        if (!(sizeObj instanceof Integer size)) return;

        for (int i = 0; i < size; i++) {
            PlayerAnimClient.invokeCompatible(layer, "removeModifier", 0);
        }
    }

    /**
     * Active only when the recorded stack is still the player's current stack and that layer has
     * an active clip.
     */
    protected final boolean isPlayerActive(Player player) {
        if (player == null) return false;

        UUID playerId = player.m_20148_();
        Object stack = PlayerAnimClient.getPlayerAnimStack(player);
        return stack != null
                && stacks.get(playerId) == stack
                && isLayerActive(layers.get(playerId));
    }

    /**
     * Walks snapshots of both key sets because removeLayerPlayer edits the maps during the loop.
     * Removing an id twice is harmless.
     */
    protected final void removePlayersNotInLayer(Set<UUID> playerIds) {
        for (UUID playerId : new HashSet<>(layers.keySet())) {
            if (!playerIds.contains(playerId)) removeLayerPlayer(playerId);
        }
        for (UUID playerId : new HashSet<>(stacks.keySet())) {
            if (!playerIds.contains(playerId)) removeLayerPlayer(playerId);
        }
    }

    protected final void removeLayerPlayer(UUID playerId) {
        layers.remove(playerId);
        stacks.remove(playerId);
        onRemovePlayer(playerId);
    }

    protected final void resetLayer() {
        layers.clear();
        stacks.clear();
        onReset();
    }

    /** Tiến độ animation hiện tại của player trong khoảng [0,1]. */
    protected double currentAnimationProgress(Player player) {
        // Computes the current tick divided by the stop tick, falling back to the data length when
        // the stop tick is missing or not positive, and clamps the result. For example, tick 6 of
        // 20 gives 0.3 and tick 25 of 20 gives 1.0. It returns 0 when there is no clip, no tick,
        // or no positive length.
        Object animation = getCurrentAnimation(player);
        if (animation == null) return 0;

        Object tickObj = PlayerAnimClient.invoke(animation, "getCurrentTick", new Class[0]);
        if (!(tickObj instanceof Number tick)) return 0;

        int stopTick = 0;
        Object stopObj = PlayerAnimClient.invoke(animation, "getStopTick", new Class[0]);
        if (stopObj instanceof Number stop) stopTick = stop.intValue();
        if (stopTick <= 0) {
            Object data = PlayerAnimClient.invoke(animation, "getData", new Class[0]);
            Object lengthObj = PlayerAnimClient.invoke(data, "getLength", new Class[0]);
            if (lengthObj instanceof Number length) stopTick = length.intValue();
        }
        if (stopTick <= 0) return 0;

        return Math.max(0, Math.min(1.0, tick.doubleValue() / stopTick));
    }

    protected final Object getCurrentAnimation(Player player) {
        if (player == null) return null;

        UUID playerId = player.m_20148_();
        Object stack = PlayerAnimClient.getPlayerAnimStack(player);
        // Returns null for a layer cached against an older stack, just as isPlayerActive treats it
        // as inactive.
        if (stack == null || stacks.get(playerId) != stack) return null;

        return PlayerAnimClient.invoke(layers.get(playerId), "getAnimation", new Class[0]);
    }

    /**
     * isActive must return exactly Boolean.TRUE. A null or any other result counts as inactive.
     */
    private boolean isLayerActive(Object layer) {
        return layer != null
                && PlayerAnimClient.invoke(layer, "getAnimation", new Class[0]) != null
                && Boolean.TRUE.equals(PlayerAnimClient.invoke(layer, "isActive", new Class[0]));
    }

    private boolean shouldConfigureFpv() {
        return fpvMode == FpvMode.RESPECT_CONFIG || fpvMode == FpvMode.FORCED;
    }

    /**
     * Runs after both entries are gone, so subclasses can clear their own state for that player.
     */
    protected void onRemovePlayer(UUID playerId) {
    }

    /**
     * Runs after both maps are cleared.
     */
    protected void onReset() {
    }
}
