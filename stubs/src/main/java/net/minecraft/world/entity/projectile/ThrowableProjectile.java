// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A thrown thing: flies along its motion with gravity and drag. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected float m_7139_() { return 0.03f; } // getGravity

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 d = m_20184_();
        Vec3 end = new Vec3(m_20185_() + d.f_82479_, m_20186_() + d.f_82480_, m_20189_() + d.f_82481_);
        if (!m_213877_() && m_9236_() != null && !m_9236_().f_46443_) checkHitStandIn(m_20182_(), end);
        if (m_213877_()) return;
        m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
        double drag = 0.99;
        double g = m_20068_() ? 0.0 : m_7139_();
        m_20334_(d.f_82479_ * drag, d.f_82480_ * drag - g, d.f_82481_ * drag);
    }

    /** Looks for something hit between from and to and calls onHit (see ProjectileHits). */
    protected void checkHitStandIn(Vec3 from, Vec3 to) {
        ProjectileHits.check(this, from, to);
    }
}
