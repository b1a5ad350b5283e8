/*
 * Watches every player in mc.f_91073_ on each call and, when a main-hand swing begins, hands a
 * clip pool and a per-clip speed function to BasicAttackAnimLayer, which plays the animation. A
 * clip is chosen only when the held item is a NichirinSwordItem and the player's breath has a
 * pool. Two maps keep each player's previous swing state so a new swing is caught once, not on
 * every tick it lasts. Players missing from a pass lose that state. When mc.f_91073_ is null,
 * everything is reset, including the layer.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/**
 * Phát hiện đòn đánh thường nhưng không giữ animation session riêng.
 * Ownership animation được nhường cho {@link BasicAttackAnimLayer}.
 */
public final class BasicAttackDriver {
    /**
     * Water and flame use breath-specific clip paths, while thunder uses the shared paths. Any
     * other breath, NONE included, has no entry, so get returns null and tick skips that player.
     */
    static final Map<BreathType, List<ResourceLocation>> BASIC_ATTACK_POOLS = Map.of(
            BreathType.WATER, basicAttackPool("water"),
            BreathType.FLAME, basicAttackPool("flame"),
            BreathType.THUNDER, sharedBasicAttackPool()
    );

    /**
     * Holds the swing flag seen on the previous call for each player, so tick can detect a
     * false-to-true edge.
     */
    private static final Map<UUID, Boolean> LAST_SWINGING = new ConcurrentHashMap<>();
    /**
     * Holds the f_20913_ value seen on the previous call; the default of -1 means no sample exists
     * yet.
     */
    private static final Map<UUID, Integer> LAST_SWING_TIME = new ConcurrentHashMap<>();

    private BasicAttackDriver() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            reset();
            return;
        }
        // Returns before pruning, so while the animation library is unavailable the stored swing
        // state is kept as is.
        if (!PlayerAnimClient.isAvailable()) return;

        Set<UUID> visiblePlayerIds = new HashSet<>();
        for (Player player : mc.f_91073_.m_6907_()) {
            UUID playerId = player.m_20148_();
            visiblePlayerIds.add(playerId);

            // Runs for every player, even those who will not animate, so the stored previous
            // values stay current.
            boolean startedSwing = startedMainHandSwingThisTick(player);
            if (!startedSwing) continue;

            BreathType breath = getBreath(player);
            List<ResourceLocation> pool = BASIC_ATTACK_POOLS.get(breath);
            if (pool == null || pool.isEmpty()) continue;
            if (!canBasicAttackAnimate(player, breath)) continue;

            BasicAttackAnimLayer.play(player, pool, BasicAttackDriver::speedFor);
        }

        // Players not seen in this pass are dropped. If they reappear, their first sample starts
        // from false and -1.
        LAST_SWINGING.keySet().removeIf(id -> !visiblePlayerIds.contains(id));
        LAST_SWING_TIME.keySet().removeIf(id -> !visiblePlayerIds.contains(id));
        BasicAttackAnimLayer.removePlayersNotIn(visiblePlayerIds);
    }

    public static void reset() {
        LAST_SWINGING.clear();
        LAST_SWING_TIME.clear();
        BasicAttackAnimLayer.reset();
    }

    /**
     * Stores the current sample before returning. A swing counts as new when it has just started,
     * or when it continues but the counter went down. For example, with the last value 4 and the
     * current value 0 while swinging on both calls, the result is true; with the last value 1 and
     * the current value 2, it is false.
     */
    private static boolean startedMainHandSwingThisTick(Player player) {
        UUID playerId = player.m_20148_();
        boolean swinging = player.f_20911_ && player.f_20912_ == InteractionHand.MAIN_HAND;
        boolean wasSwinging = LAST_SWINGING.getOrDefault(playerId, false);
        int swingTime = player.f_20913_;
        int lastSwingTime = LAST_SWING_TIME.getOrDefault(playerId, -1);

        LAST_SWINGING.put(playerId, swinging);
        LAST_SWING_TIME.put(playerId, swingTime);

        return swinging && (
                !wasSwinging
                        || (lastSwingTime >= 0 && swingTime < lastSwingTime));
    }

    private static boolean canBasicAttackAnimate(Player player, BreathType breath) {
        return player.m_21205_().m_41720_() instanceof NichirinSwordItem
                && breath != null
                && breath != BreathType.NONE;
    }

    /**
     * A missing capability and a null breath both map to NONE, so callers never get null.
     */
    private static BreathType getBreath(Player player) {
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(data -> data.getBreath() == null ? BreathType.NONE : data.getBreath())
                .orElse(BreathType.NONE);
    }

    private static List<ResourceLocation> basicAttackPool(String breath) {
        return List.of(
                new ResourceLocation("kimetsucraft", "player_animation/" + breath + "/basic_attack_1"),
                new ResourceLocation("kimetsucraft", "player_animation/" + breath + "/basic_attack_2")
        );
    }

    private static List<ResourceLocation> sharedBasicAttackPool() {
        return List.of(
                new ResourceLocation("kimetsucraft", "player_animation/basic_attack_1"),
                new ResourceLocation("kimetsucraft", "player_animation/basic_attack_2")
        );
    }

    /**
     * Picks the speed by path suffix, so breath-specific and shared paths get the same speed.
     * basic_attack_1 gives 1.3, basic_attack_2 gives 1.2, and anything else gives 1.0.
     */
    private static double speedFor(ResourceLocation animId) {
        String path = animId.m_135815_();
        if (path.endsWith("basic_attack_1")) return 1.3;
        if (path.endsWith("basic_attack_2")) return 1.2;
        return 1.0;
    }
}
