// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core.particles;

/** A particle to show (type plus its settings). */
public interface ParticleOptions {
    ParticleType<?> getType();
}
