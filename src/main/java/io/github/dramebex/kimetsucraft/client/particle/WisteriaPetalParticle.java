/*
 * Defines a sprite-sheet petal particle and the provider that creates it with one shared
 * SpriteSet. The constructor seeds size, timing values, velocity, tint and spin from f_107223_.
 * Each m_5989_ call does four things: it advances the spin by rotSpeed, adds a small sine/cosine
 * sway to two velocity components, lowers f_107230_ over the last ten counts before f_107225_, and
 * refreshes the sprite from the stored set.
 */
package io.github.dramebex.kimetsucraft.client.particle;

import javax.annotation.Nonnull;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class WisteriaPetalParticle extends TextureSheetParticle {

    private final float rotSpeed;
    private final SpriteSet sprites;

    protected WisteriaPetalParticle(ClientLevel level, double x, double y, double z,
                                    double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;

        this.m_107250_(0.1f, 0.1f);
        this.f_107663_ = 0.08f + this.f_107223_.m_188501_() * 0.04f;

        this.f_107225_ = 60 + this.f_107223_.m_188503_(40);
        this.f_107226_ = 0.02f;
        this.f_107219_ = true;

        this.f_107215_ = vx + ((this.f_107223_.m_188501_() - 0.5f) * 0.02f);
        this.f_107216_ = vy - 0.01f;
        this.f_107217_ = vz + ((this.f_107223_.m_188501_() - 0.5f) * 0.02f);

        this.f_107227_ = 0.75f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107228_ = 0.55f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107229_ = 0.85f + this.f_107223_.m_188501_() * 0.15f;

        // rotSpeed is fixed for the particle's lifetime. f_107204_ and f_107231_ start from the
        // same value.
        this.rotSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.1f;
        this.f_107204_ = this.f_107223_.m_188501_() * 3.1415927f * 2.0f;
        this.f_107231_ = this.f_107204_;

        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The copy happens before the increment, so f_107204_ holds the previous step's value and
        // f_107231_ is ahead by exactly rotSpeed.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotSpeed;

        this.f_107215_ += Math.sin(this.f_107224_ * 0.15f) * 0.001f;
        this.f_107217_ += Math.cos(this.f_107224_ * 0.12f) * 0.001f;

        // Worked example: with f_107225_ = 80 and f_107224_ = 75, the result is (80 - 75) / 10 =
        // 0.5. At 80 or beyond, Math.max holds it at 0 instead of going negative.
        if (this.f_107224_ > this.f_107225_ - 10) {
            this.f_107230_ = Math.max(0, (float)(this.f_107225_ - this.f_107224_) / 10.0f);
        }

        // Calls m_108339_ with the stored set on every step, which is why the constructor keeps
        // sprites as a field.
        this.m_108339_(this.sprites);
    }

    @Nonnull
    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Registered through registerSpriteSet. Each particle it creates receives this same set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(@Nonnull SimpleParticleType type, @Nonnull ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            return new WisteriaPetalParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
