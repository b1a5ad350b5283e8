// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** A client particle: moves and ages on tick; drawing is a no-op. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo; // xo, yo, zo
    protected double x, y, z; // x, y, z
    protected double f_107215_, f_107216_, f_107217_; // xd, yd, zd
    protected boolean f_107219_ = true; // hasPhysics
    private boolean removed;
    protected float bbWidth = 0.6f;
    protected float bbHeight = 1.8f;
    protected final RandomSource f_107223_ = RandomSource.m_216327_(); // random
    protected int f_107224_; // age
    protected int f_107225_; // lifetime
    protected float f_107226_; // gravity
    protected float f_107227_ = 1.0f; // rCol
    protected float f_107228_ = 1.0f; // gCol
    protected float f_107229_ = 1.0f; // bCol
    protected float f_107230_ = 1.0f; // alpha
    protected float f_107231_; // roll
    protected float f_107204_; // oRoll
    protected float friction = 0.98f;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.f_107225_ = (int) (4.0f / (f_107223_.m_188501_() * 0.9f + 0.1f));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    protected void m_107250_(float width, float height) { bbWidth = width; bbHeight = height; } // setSize

    public void m_5989_() { // tick
        xo = x;
        yo = y;
        zo = z;
        if (f_107224_++ >= f_107225_) {
            remove();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        x += f_107215_;
        y += f_107216_;
        z += f_107217_;
        f_107215_ *= friction;
        f_107216_ *= friction;
        f_107217_ *= friction;
    }

    public void remove() { removed = true; }

    public abstract ParticleRenderType m_7556_(); // getRenderType
}
