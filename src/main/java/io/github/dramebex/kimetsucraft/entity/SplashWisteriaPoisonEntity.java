/*
 * A thrown projectile whose m_6532_ override, when the level's f_46443_ flag is false, calls
 * applyWisteriaPoison on every BaseDemonEntity found near it. It then plays a sound, spawns petal
 * particles on a ServerLevel and calls m_146870_. The radius and tick count come from
 * GameplayConfig.COMMON and are read again on every hit.
 */
package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.particle.ModParticles;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;

public class SplashWisteriaPoisonEntity extends ThrowableItemProjectile {

    public SplashWisteriaPoisonEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    // 見た目に使うアイテム
    @Nonnull
    @Override
    protected Item m_7881_() {
        return ModItems.SPLASH_WISTERIA_POISON.get();
    }

    @Override
    protected void m_6532_(@Nonnull HitResult result) {
        super.m_6532_(result);

        // When f_46443_ is true, only the super call runs: no effect, sound, particles or
        // m_146870_.
        if (!m_9236_().f_46443_) {
            applyAreaEffect();

            // 着弾SE
            m_9236_().m_6263_(
                    null,
                    m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12436_,
                    SoundSource.NEUTRAL,
                    1.0f,
                    1.0f
            );

            // 演出
            if (m_9236_() instanceof ServerLevel serverLevel) {
                // Spawns 50 petals, spread 1.0, 0.5 and 1.0 around a point 0.5 above the entity,
                // with speed 0.08.
                serverLevel.m_8767_(
                        (SimpleParticleType) ModParticles.WISTERIA_PETAL.get(),
                        m_20185_(), m_20186_() + 0.5, m_20189_(),
                        50,
                        1.0, 0.5, 1.0,
                        0.08
                );
            }


            // Comes last, after the effect, sound and particles have all used this entity's
            // position.
            this.m_146870_();
        }
    }

    private void applyAreaEffect() {
        // 効果範囲の半径（設定値）
        double radius = GameplayConfig.COMMON.wisteriaPoisonRadius.get();

        // The box is a cube of side 2 × radius, so it takes in its corners, which the loop below
        // filters out.
        AABB area = new AABB(
                m_20185_() - radius, m_20186_() - radius, m_20189_() - radius,
                m_20185_() + radius, m_20186_() + radius, m_20189_() + radius
        );

        // 「本来の自然回復を凍結」する時間
        int poisonTicks = GameplayConfig.COMMON.wisteriaPoisonRegenSuppressTicks.get();
        Entity owner = m_19749_();

        List<BaseDemonEntity> demons = m_9236_().m_45976_(BaseDemonEntity.class, area);
        for (BaseDemonEntity demon : demons) {
            double distSq = demon.m_20275_(m_20185_(), m_20186_(), m_20189_());
            // Spherical cut: with radius 3 the limit is 9, so a demon offset (2,2,2) gives 12 and
            // is skipped although it lies inside the box.
            if (distSq > radius * radius) continue;

            // ★「HP変更」ではなく「回復停止」を付与（BaseDemon側で回復を無視させる）
            demon.applyWisteriaPoison(poisonTicks, owner);
        }
    }

    @Override
    protected float m_7139_() {
        return 0.05f;
    }
}
