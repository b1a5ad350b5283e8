// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {

    protected ParticleType(boolean overrideLimiter) { }
}
