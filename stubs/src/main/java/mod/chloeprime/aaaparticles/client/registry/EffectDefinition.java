// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.client.registry;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import net.minecraft.resources.ResourceLocation;

/** An effect by id; play() makes an emitter that draws nothing. */
public class EffectDefinition {
    public static final class EffectManager {
        public void setProjectionMatrix(float[] matrix) {}
    }

    private final ResourceLocation id;
    private final EffectManager manager = new EffectManager();

    public EffectDefinition(ResourceLocation id) { this.id = id; }

    public ParticleEmitter play() { return play(ParticleEmitter.Type.WORLD); }

    public ParticleEmitter play(ParticleEmitter.Type type) {
        return new ParticleEmitter(type);
    }

    public EffectManager getManager(ParticleEmitter.Type type) { return manager; }
}
