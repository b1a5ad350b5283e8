// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.world.level.Level;

/** Spawning effects in a level: nothing is shown here. */
public class AAALevel {
    public static void addParticle(Level level, double distance, ParticleEmitterInfo info) {}

    public static void addParticle(Level level, boolean force, ParticleEmitterInfo info) {}
}
