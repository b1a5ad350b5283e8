// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.client.registry;

import java.util.ArrayList;
import java.util.List;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import net.minecraft.resources.ResourceLocation;

/** An effect by id; play() makes an emitter that draws nothing. */
public class EffectDefinition {
    public static final class EffectManager {
        private float[] projection;

        public void setProjectionMatrix(float[] matrix) { this.projection = matrix; }
    }

    private final ResourceLocation id;
    private final EffectManager manager = new EffectManager();
    private final List<ParticleEmitter> emitters = new ArrayList<>();

    public EffectDefinition(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    public ParticleEmitter play() { return play(ParticleEmitter.Type.WORLD); }

    public ParticleEmitter play(ParticleEmitter.Type type) {
        ParticleEmitter e = new ParticleEmitter(type);
        emitters.removeIf(x -> !x.exists());
        emitters.add(e);
        return e;
    }

    public EffectManager getManager(ParticleEmitter.Type type) { return manager; }

    public List<ParticleEmitter> emitters() { return emitters; }
}
