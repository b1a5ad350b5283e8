/*
 * Gives players an extra upward push on each jump, sized by their SPEED stat. The configured
 * per-point table is summed up to the capped point count, and the total is added on top of the
 * jump velocity. Non-players, players without data, zero points and a non-positive total all leave
 * the jump unchanged.
 */
package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.player.StatType;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpeedJumpHandler {

    private SpeedJumpHandler() {}

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        IPlayerBreathData state = BreathDataHelper.getPlayerData(player);
        if (state == null) return;

        // SPEED points, capped at 12
        int points = state.getStats().getOrDefault(StatType.SPEED, 0);

        if (points <= 0) return;
        // Counts above 12 are cut to 12, so 15 points sum the table only up to 12.
        if (points > 12) points = 12;

        double boost = StatCurves.sumUpTo(
                GameplayConfig.COMMON.speedJumpVelocityPerPointTable.get(), points
        );

        // A table whose entries sum to zero or less adds nothing.
        if (boost <= 0) return;

        // Add extra vertical velocity on top of vanilla jump velocity.
        Vec3 v = player.m_20184_();
        // Only the second component of m_20184_ gains the boost, and the other two are passed back
        // unchanged.
        player.m_20334_(v.f_82479_, v.f_82480_ + boost, v.f_82481_);
    }
}
