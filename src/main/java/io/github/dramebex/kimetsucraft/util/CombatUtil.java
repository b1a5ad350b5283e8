/*
 * Applies knockback to a living target, either away from or toward a source entity or along a
 * given direction. Every method returns early for a null target, a null source or direction, or
 * when the target's m_6084_ check fails. The two knockbackFrom overloads also require
 * PriorityUtil.canAffect.
 */
package io.github.dramebex.kimetsucraft.util;

import io.github.dramebex.kimetsucraft.combat.PriorityUtil;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class CombatUtil {
    private CombatUtil() {}

    public static void knockbackFrom(LivingEntity target, LivingEntity source, float strength) {
        if (target == null || source == null || !target.m_6084_()) return;
        if (!PriorityUtil.canAffect(target)) return;
        double dx = source.m_20185_() - target.m_20185_();
        double dz = source.m_20189_() - target.m_20189_();
        target.m_147240_(strength, dx, dz);
    }

    public static void knockbackFrom(LivingEntity target, LivingEntity source, float horizontalStrength, float verticalStrength) {
        if (target == null || source == null || !target.m_6084_()) return;
        if (!PriorityUtil.canAffect(target)) return;

        // This overload takes target minus source on the horizontal plane, while the
        // single-strength overload above passes source minus target to m_147240_.
        Vec3 base = new Vec3(target.m_20185_() - source.m_20185_(), 0.0D, target.m_20189_() - source.m_20189_());
        double len2 = base.m_82556_();
        // Entities on top of each other: fall back to the source's look direction, then to +X
        if (len2 < 1.0E-6D) {
            Vec3 look = source.m_20154_();
            base = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
            if (base.m_82556_() < 1.0E-6D) base = new Vec3(1.0D, 0.0D, 0.0D);
        }

        float hAbs = Math.abs(horizontalStrength);
        // Treating zero as positive keeps signum at ±1, so hAbs * sign always equals
        // horizontalStrength: -0.8 gives 0.8 * -1 = -0.8, and 0 gives 0 * 1 = 0.
        double sign = Math.signum(horizontalStrength == 0.0F ? 1.0F : horizontalStrength);
        Vec3 horizDir = base.m_82541_().m_82490_(hAbs * sign);

        target.m_5997_(horizDir.f_82479_, verticalStrength, horizDir.f_82481_);

        target.f_19864_ = true;
        target.f_19812_ = true;
    }

    /**
     * Uses only the x and z of direction, falling back to +X when they are too small. Unlike
     * knockbackFrom, it makes no PriorityUtil.canAffect check.
     */
    public static void knockbackDir(LivingEntity target, Vec3 direction, float horizontalStrength, float verticalStrength) {
        if (target == null || direction == null || !target.m_6084_()) return;

        Vec3 base = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (base.m_82556_() < 1.0E-6D) base = new Vec3(1.0D, 0.0D, 0.0D);

        float hAbs = Math.abs(horizontalStrength);
        double sign = Math.signum(horizontalStrength == 0.0F ? 1.0F : horizontalStrength);
        Vec3 horizDir = base.m_82541_().m_82490_(hAbs * sign);

        target.m_5997_(horizDir.f_82479_, verticalStrength, horizDir.f_82481_);

        target.f_19864_ = true;
        target.f_19812_ = true;
    }


}
