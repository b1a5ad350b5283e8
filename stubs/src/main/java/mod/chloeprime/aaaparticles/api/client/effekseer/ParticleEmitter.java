// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.api.client.effekseer;

import java.util.ArrayList;
import java.util.List;

/** A playing effect: keeps its transform and callbacks; nothing is drawn. */
public class ParticleEmitter {
    public enum Type { WORLD, FIRST_PERSON_MAINHAND, FIRST_PERSON_OFFHAND }

    @FunctionalInterface
    public interface PreDrawCallback {
        void accept(ParticleEmitter emitter, float partialTicks);
    }

    public final Type type;
    private final List<PreDrawCallback> callbacks = new ArrayList<>();
    private float x, y, z;
    private float rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean visible = true;
    private boolean alive = true;
    private final float[] dynamicInputs = new float[4];

    public ParticleEmitter(Type type) { this.type = type; }

    public void setPosition(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public void setRotation(float x, float y, float z) { this.rotX = x; this.rotY = y; this.rotZ = z; }
    public void setScale(float x, float y, float z) { this.scaleX = x; this.scaleY = y; this.scaleZ = z; }
    public void setVisibility(boolean visible) { this.visible = visible; }
    public void setDynamicInput(int index, float value) { if (index >= 0 && index < 4) dynamicInputs[index] = value; }
    public float getDynamicInput(int index) { return dynamicInputs[index]; }
    public void addPreDrawCallback(PreDrawCallback callback) { callbacks.add(callback); }
    public void stop() { alive = false; }
    public boolean exists() { return alive; }
    public boolean isVisible() { return visible; }

    /** Runs the pre-draw callbacks, as a frame would. */
    public void runPreDraw(float partialTicks) {
        if (!alive) return;
        for (PreDrawCallback c : new ArrayList<>(callbacks)) c.accept(this, partialTicks);
    }
}
