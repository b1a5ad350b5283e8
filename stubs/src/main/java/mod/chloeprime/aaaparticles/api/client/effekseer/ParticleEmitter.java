// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.api.client.effekseer;

public class ParticleEmitter {
}
