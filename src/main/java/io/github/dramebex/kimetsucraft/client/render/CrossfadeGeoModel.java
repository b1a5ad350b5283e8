package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.technique.TechniqueVisualTiming;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model base of the NPC and demon models that cross-fades their animations.
 *
 * <p>When the current clip changes, each bone is blended from the pose that was last applied on
 * screen to the new animation's live bone values over a short fade window, eased with a sine
 * in-out curve. Rotations take the shortest arc, except after the clips listed in
 * {@link #RAW_FADE_ANIMATIONS}, which blend them linearly.</p>
 *
 * <p>All state is keyed by instance id, so one model can serve many entities.</p>
 */
@OnlyIn(net.minecraftforge.api.distmarker.Dist.CLIENT)
public abstract class CrossfadeGeoModel<T extends GeoAnimatable> extends GeoModel<T> {

    /** Fade window in ticks, measured in GeckoLib animation ticks. */
    private static final float FADE_TICKS = 5f;

    /** Idle-sweep cadence. */
    private static final int PURGE_INTERVAL = 400;
    /** State untouched for this many ms is considered orphaned (entity gone). */
    private static final long PURGE_AGE_MS = 5_000L;

    /** Outgoing clips whose rotations are blended linearly instead of along the shortest arc. */
    private static final java.util.Set<String> RAW_FADE_ANIMATIONS = java.util.Set.of(
            "blazin_chain_2",
            "unknowing_fire"
    );

    /** Instance ID -> per-controller fade state. */
    private final Map<Long, State> states = new HashMap<>();

    /** Counts renderer entries; a periodic sweep drops state for despawned entities. */
    private int sweepCounter;

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
        super.setCustomAnimations(animatable, instanceId, state);
        apply(instanceId, state);
    }

    /**
     * Blends the model's current bone pose. {@code instanceId} must be stable and unique per entity.
     */
    private void apply(long instanceId, AnimationState<?> state) {
        Collection<CoreGeoBone> bones = getAnimationProcessor().getRegisteredBones();
        if (bones.isEmpty()) {
            return;
        }
        var current = state.getController().getCurrentAnimation();
        if (current == null || current.animation() == null) {
            // Transient no-clip frame: re-apply the last applied pose.
            State st = states.get(instanceId);
            if (st != null && st.displayed != null) {
                st.lastAccessMs = System.currentTimeMillis();
                st.fadeFrom = null;
                applyPose(bones, st.displayed);
            }
            maybePurge();
            return;
        }
        String name = current.animation().name();

        State st = states.computeIfAbsent(instanceId, k -> new State());
        st.lastAccessMs = System.currentTimeMillis();

        // "Now" = the live bone values of this frame.
        Map<String, float[]> live = capture(bones);

        if (st.lastName == null) {
            // First sample for this instance: it has no start pose, so show it as-is from here on.
            st.lastName = name;
            st.displayed = live;
            maybePurge();
            return;
        }

        if (!name.equals(st.lastName)) {
            st.fadeFrom = st.displayed;          // start from what was actually on screen, not the raw previous clip
            st.fadeStartTick = state.getAnimationTick();
            st.fadeTicks = fadeTicksFor(st.lastName, name);
            st.fadeRaw = usesRawFade(st.lastName);
            st.lastName = name;
        }

        if (st.fadeFrom != null) {
            double elapsed = state.getAnimationTick() - st.fadeStartTick;
            float linear = (float) (elapsed / st.fadeTicks);
            if (elapsed < 0 || linear >= 1f) {
                st.fadeFrom = null; // fade finished: live is already the exact pose
                st.displayed = live;
            } else {
                float t = inOutSine(linear);
                Map<String, float[]> blended = new HashMap<>(live.size());
                for (CoreGeoBone bone : bones) {
                    String bn = bone.getName();
                    float[] to = live.get(bn);
                    float[] from = st.fadeFrom.get(bn);
                    if (from == null) {
                        blended.put(bn, to); // no captured start pose (new bone this clip): snap fully
                        continue;
                    }
                    float[] out = blendBone(from, to, t, st.fadeRaw);
                    applyBone(bone, out);
                    blended.put(bn, out);
                }
                st.displayed = blended;
            }
        } else {
            st.displayed = live; // steady state
        }

        maybePurge();
    }

    private static float fadeTicksFor(String outgoing, String incoming) {
        if (outgoing == null || !isLocomotion(incoming)) {
            return FADE_TICKS;
        }
        return TechniqueVisualTiming.naturalFadeTicks(outgoing, Math.round(FADE_TICKS));
    }

    private static boolean isLocomotion(String name) {
        return "idle".equals(name) || "walk".equals(name) || "run".equals(name);
    }

    private static boolean usesRawFade(String outgoing) {
        return outgoing != null && RAW_FADE_ANIMATIONS.contains(outgoing);
    }

    private static Map<String, float[]> capture(Collection<CoreGeoBone> bones) {
        Map<String, float[]> m = new HashMap<>(bones.size());
        for (CoreGeoBone b : bones) {
            m.put(b.getName(), new float[] {
                    b.getRotX(), b.getRotY(), b.getRotZ(),
                    b.getPosX(), b.getPosY(), b.getPosZ(),
                    b.getScaleX(), b.getScaleY(), b.getScaleZ()});
        }
        return m;
    }

    private static void applyPose(Collection<CoreGeoBone> bones, Map<String, float[]> pose) {
        for (CoreGeoBone bone : bones) {
            float[] p = pose.get(bone.getName());
            if (p != null) {
                applyBone(bone, p);
            }
        }
    }

    private static float[] blendBone(float[] from, float[] to, float t, boolean raw) {
        return new float[] {
                raw ? lerp(from[0], to[0], t) : lerpAngle(from[0], to[0], t), raw ? lerp(from[1], to[1], t) : lerpAngle(from[1], to[1], t), raw ? lerp(from[2], to[2], t) : lerpAngle(from[2], to[2], t),
                /* pos   */ lerp(from[3], to[3], t), lerp(from[4], to[4], t), lerp(from[5], to[5], t),
                /* scale */ lerp(from[6], to[6], t), lerp(from[7], to[7], t), lerp(from[8], to[8], t) };
    }

    private static void applyBone(CoreGeoBone b, float[] p) {
        b.setRotX(p[0]);
        b.setRotY(p[1]);
        b.setRotZ(p[2]);
        b.setPosX(p[3]);
        b.setPosY(p[4]);
        b.setPosZ(p[5]);
        b.setScaleX(p[6]);
        b.setScaleY(p[7]);
        b.setScaleZ(p[8]);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Sine ease-in-out from 0 to 1 over {@code f} ∈ [0,1]. */
    private static float inOutSine(float f) {
        return (float) (-(Math.cos(Math.PI * f) - 1) / 2);
    }

    /** Interpolates radians along the shortest arc. */
    private static float lerpAngle(float a, float b, float t) {
        double delta = Math.IEEEremainder(b - a, 2 * Math.PI);
        return (float) (a + delta * t);
    }

    private void maybePurge() {
        if (++sweepCounter < PURGE_INTERVAL) {
            return;
        }
        sweepCounter = 0;
        long now = System.currentTimeMillis();
        states.entrySet().removeIf(e -> now - e.getValue().lastAccessMs > PURGE_AGE_MS);
    }

    /** Per-entity cross-fade state. */
    private static final class State {
        /** Animation name from the previous render (change detection). */
        String lastName;

        /** Last applied pose: what is on screen; the next fade starts from it. */
        Map<String, float[]> displayed;

        /** Snapshot of the pose being faded from, or null when not fading. */
        Map<String, float[]> fadeFrom;

        /** Tick at which the current fade started. */
        double fadeStartTick;

        /** Current clip's fade window, in GeckoLib ticks. */
        float fadeTicks;

        boolean fadeRaw;

        /** Last access time, for the orphan sweep. */
        long lastAccessMs;
    }
}
