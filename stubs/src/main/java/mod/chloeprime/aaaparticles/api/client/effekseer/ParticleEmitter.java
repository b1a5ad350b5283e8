// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.api.client.effekseer;

/** A playing effect; nothing is drawn, so its transform and callbacks are not kept. */
public class ParticleEmitter {
    public enum Type { WORLD, FIRST_PERSON_MAINHAND, FIRST_PERSON_OFFHAND }

    @FunctionalInterface
    public interface PreDrawCallback {
        void accept(ParticleEmitter emitter, float partialTicks);
    }

    public final Type type;

    public ParticleEmitter(Type type) { this.type = type; }

    public void setPosition(float x, float y, float z) {}
    public void setRotation(float x, float y, float z) {}
    public void setScale(float x, float y, float z) {}
    public void setVisibility(boolean visible) {}
    public void setDynamicInput(int index, float value) {}
    public void addPreDrawCallback(PreDrawCallback callback) {}
    public void stop() {}
}
