// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core.particles;

/** Vanilla particle types the mod shows (plain data; particles draw nothing here). */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123750_ = new SimpleParticleType(false);
}
