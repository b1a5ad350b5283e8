/*
 * AI goal that walks a demon away from nearby wisteria. m_8036_ refreshes the demon's wisteria
 * cache; if the demon is near wisteria, it computes a unit vector pointing away from the nearest
 * tracked wisteria block. m_8056_ then paths 8 blocks along that vector at speed 1.3. The goal
 * keeps running while the cache still reports wisteria and the navigation's m_26571_ returns
 * false, and m_8041_ stops navigation.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.world.WisteriaTracker;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * 藤の花の近くから逃げる鬼のAIゴール。
 */
public class AvoidWisteriaGoal extends Goal {

    private final BaseDemonEntity demon;
    private Vec3 fleeDirection;

    public AvoidWisteriaGoal(BaseDemonEntity demon) {
        this.demon = demon;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // 誰かが攻撃中でも藤の花から離れる（位置ベース判定）
        demon.updateWisteriaCache(); // 強制キャッシュ更新
        // The direction is computed only here and stored in fleeDirection for m_8056_. If no
        // wisteria block is found within the configured radius, the goal does not start.
        if (!demon.isCachedNearWisteria()) return false;

        fleeDirection = calculateFleeDirection();
        return fleeDirection != null;
    }

    @Override
    public boolean m_8045_() {
        // This check does not refresh the cache, so it relies on whatever last updated it.
        return demon.isCachedNearWisteria() && !demon.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        if (fleeDirection != null) {
            // Example: a demon at (0,64,0) with flee direction (1,0,0) gets the target (8,64,0).
            Vec3 target = demon.m_20182_().m_82549_(fleeDirection.m_82490_(8.0));
            demon.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.3);
        }
    }

    @Override
    public void m_8041_() {
        demon.m_21573_().m_26573_();
    }

    private Vec3 calculateFleeDirection() {
        double radius = GameplayConfig.COMMON.wisteriaAntiDemonRadius.get();
        BlockPos nearest = WisteriaTracker.findNearestWisteria(
                demon.m_9236_(), demon.m_20183_(), radius);
        if (nearest == null) return null;

        Vec3 wisteriaPos = Vec3.m_82512_(nearest);
        Vec3 awayDir = demon.m_20182_().m_82546_(wisteriaPos);
        // A squared length under 0.01 means the demon is within 0.1 blocks of the wisteria block's
        // centre, where the vector is too short to give a reliable direction. A random horizontal
        // angle is used instead.
        if (awayDir.m_82556_() < 0.01) {
            // 完全に重なっている場合はランダム方向
            double angle = demon.m_217043_().m_188500_() * Math.PI * 2;
            return new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }
        // The vertical part of awayDir is kept, so the flee vector can tilt up or down.
        return awayDir.m_82541_();
    }
}
