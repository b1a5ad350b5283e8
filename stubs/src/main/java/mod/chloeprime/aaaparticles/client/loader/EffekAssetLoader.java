// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.client.loader;

public class EffekAssetLoader {
}
