/*
 * Decides once per client tick which players in the world should show the run animation and at
 * what speed, then starts, updates or fades each one through SprintAnimLayer. Leaving the world
 * clears all layer state, and players absent from the current player list are dropped.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;
import io.github.dramebex.kimetsucraft.network.S2C_TechniqueRunAnim;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class SprintAnimationDriver {
    private static final ResourceLocation RUN_ANIMATION =
            new ResourceLocation("kimetsucraft", "player_animation/run");
    private static final double MIN_HORIZONTAL_MOVEMENT_SQR = 0.0001D;

    private SprintAnimationDriver() {}

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // With no client world loaded, every layer entry is cleared before the availability check,
        // so state never outlives the world.
        if (mc.f_91073_ == null) {
            SprintAnimLayer.reset();
            return;
        }
        if (!PlayerAnimClient.isAvailable()) return;

        // Collects every listed player, running or not, so only players gone from the world are
        // removed at the end.
        Set<UUID> visiblePlayerIds = new HashSet<>();
        for (Player player : mc.f_91073_.m_6907_()) {
            visiblePlayerIds.add(player.m_20148_());
            if (shouldPlaySprint(player)) {
                SprintAnimLayer.ensureRunning(player, RUN_ANIMATION, runAnimationSpeed(player));
            } else {
                SprintAnimLayer.stopFaded(player);
            }
        }
        SprintAnimLayer.removePlayersNotIn(visiblePlayerIds);
    }

    static boolean shouldPlaySprint(Player player) {
        // Either the movement flag m_20142_ or the technique-run state from S2C_TechniqueRunAnim
        // can start the run; each later check can still veto it.
        if (!player.m_20142_() && !S2C_TechniqueRunAnim.ClientState.isActive(player)) return false;
        if (player.m_20159_()) return false;
        if (player.m_6069_() || player.m_21255_()) return false;
        if (player.m_20143_()) return false;
        // The horizontal velocity squared must exceed 0.0001, meaning a horizontal speed above
        // 0.01, so a player standing still with the flag set shows no run.
        if (player.m_20184_().m_165925_() <= MIN_HORIZONTAL_MOVEMENT_SQR) return false;
        if (!(player.m_21205_().m_41720_() instanceof NichirinSwordItem)) return false;
        // A player with no breath capability counts as BreathType NONE and gets no run animation.
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(data -> data.getBreath() != BreathType.NONE)
                .orElse(false);
    }

    static float runAnimationSpeed(Player player) {
        int speedPoints = player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(data -> data.getStats().getOrDefault(StatType.SPEED, 0))
                .orElse(0);
        // Clamps the SPEED stat to 0..12 and maps it linearly onto 0.80..1.30. For example, 6
        // points gives 0.80 + 0.5 × 0.50 = 1.05, and a player with no capability gets 0.80.
        speedPoints = Math.max(0, Math.min(12, speedPoints));
        return 0.80F + (speedPoints / 12.0F) * 0.50F;
    }
}
