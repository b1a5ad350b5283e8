package io.github.dramebex.kimetsucraft.client.anim;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.ToDoubleFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Modifier layer dành riêng cho clip đánh thường của người chơi.
 *
 * <p>Driver đọc swing-start từ vanilla, còn layer này chỉ lo việc
 * chọn clip phù hợp và đưa vào player-animation theo từng UUID.
 */
public final class BasicAttackAnimLayer extends ManagedPlayerAnimLayer {
    private static final BasicAttackAnimLayer INSTANCE = new BasicAttackAnimLayer();
    /** Clip đang phát chưa tới ngưỡng tiến độ này thì không bị thay bằng clip mới. */
    private static final double REPLAY_PROGRESS_THRESHOLD = 0.75;

    private final Map<UUID, Integer> lastIndex = new ConcurrentHashMap<>();

    private BasicAttackAnimLayer() {
        super(800, FpvMode.RESPECT_CONFIG);
    }

    public static void play(Player player, List<ResourceLocation> pool, ToDoubleFunction<ResourceLocation> speedFn) {
        if (player == null || pool == null || pool.isEmpty()) return;
        if (INSTANCE.isPlayerActive(player)
                && INSTANCE.currentAnimationProgress(player) < REPLAY_PROGRESS_THRESHOLD) return;

        ResourceLocation animId = INSTANCE.pickAnimation(player.m_20148_(), pool);
        Object layer = INSTANCE.ensureLayer(player);
        INSTANCE.setAnimation(layer, animId, (float) speedFn.applyAsDouble(animId));
    }

    public static void removePlayersNotIn(Set<UUID> playerIds) {
        INSTANCE.removePlayersNotInLayer(playerIds);
    }

    public static void removePlayer(UUID playerId) {
        INSTANCE.removeLayerPlayer(playerId);
    }

    public static void reset() {
        INSTANCE.resetLayer();
    }

    /** Tránh lặp cùng một clip liên tiếp trong combo đánh thường. */
    private ResourceLocation pickAnimation(UUID playerId, List<ResourceLocation> pool) {
        int index;
        if (pool.size() == 1) {
            index = 0;
        } else {
            int previous = lastIndex.getOrDefault(playerId, -1);
            do {
                index = java.util.concurrent.ThreadLocalRandom.current().nextInt(pool.size());
            } while (index == previous);
        }
        lastIndex.put(playerId, index);
        return pool.get(index);
    }

    @Override
    protected void onRemovePlayer(UUID playerId) {
        lastIndex.remove(playerId);
    }

    @Override
    protected void onReset() {
        lastIndex.clear();
    }
}
