/*
 * Shows a heat-lightning cage around a target entity and, optionally, five tether bolts. The bolts
 * run from a lifted origin point to points circling the target's center. start builds the
 * emitters, places them once, then hooks a single pre-draw callback onto the cage; that callback
 * repositions the cage and every bolt each frame through applyTransforms, and the bolts have no
 * callback of their own. ACTIVE keeps one ActiveVfx per target id. stop, reset and the callback's
 * stopIfCurrent each end all of an ActiveVfx's emitters together.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HeatLightningVfx {
    /**
     * Reference size the scales are measured against: a target exactly 0.6 wide and 1.8 tall gets
     * a width scale and height scale of 1.
     */
    private static final float PLAYER_REFERENCE_WIDTH = 0.6F;
    private static final float PLAYER_REFERENCE_HEIGHT = 1.8F;
    private static final int BOLT_COUNT = 5;
    /**
     * Multiplied by widthScale, so a target 1.2 wide gets a ring radius of 0.595 × 2 = 1.19.
     */
    private static final double BOLT_RING_RADIUS = 0.595;
    /**
     * Radians added per tick, so one full turn takes about 2π / 0.035 ≈ 180 ticks.
     */
    private static final double BOLT_RING_SPIN = 0.035;
    private static final double BOLT_BOB_AMPLITUDE = 0.25;
    private static final double BOLT_BOB_SPEED = 0.19;
    private static final double BOLT_ORIGIN_LIFT = 1.1;
    private static final float CAGE_SCALE = 1.25F;
    private static final Map<Integer, ActiveVfx> ACTIVE = new HashMap<>();

    private HeatLightningVfx() {}

    public static void start(Entity target, ThunderVariant variant, Vec3 origin, boolean withTether) {
        stop(target.m_19879_());

        var cageDefinition = EffectRegistry.get(AAAParticlesManager.getEffectId(
                EffekseerEffects.Thunder.path(EffekseerEffects.Thunder.HEAT_LIGHTNING_CAGE, variant)));
        if (cageDefinition == null) {
            return;
        }
        List<ParticleEmitter> bolts = new ArrayList<>(BOLT_COUNT);
        // Without a tether, the bolt list stays empty and only the cage plays.
        if (withTether) {
            var tetherDefinition = EffectRegistry.get(AAAParticlesManager.getEffectId(
                    EffekseerEffects.Thunder.path(EffekseerEffects.Thunder.HEAT_LIGHTNING_TETHER, variant)));
            if (tetherDefinition == null) {
                // A missing tether effect ends start before the cage is played, so nothing shows
                // for this target.
                return;
            }
            for (int bolt = 0; bolt < BOLT_COUNT; bolt++) {
                bolts.add(tetherDefinition.play());
            }
        }

        var cage = cageDefinition.play();
        // List.copyOf returns an unmodifiable list, so an ActiveVfx's set of bolts is fixed once
        // built.
        var active = new ActiveVfx(List.copyOf(bolts), cage);
        // 発射点をやや上へ寄せる。
        var anchor = origin.m_82520_(0, BOLT_ORIGIN_LIFT, 0);
        int targetId = target.m_19879_();
        var targetRef = new WeakReference<Entity>(target);
        ParticleEmitter.PreDrawCallback updater = (em, partialTicks) -> {
            var current = targetRef.get();
            if (current == null || !current.m_6084_() || current.m_213877_()) {
                stopIfCurrent(targetId, active);
                return;
            }
            applyTransforms(active, current, anchor, partialTicks);
        };
        // Places the cage and bolts once before the first draw, so they do not appear at their
        // default position for a frame.
        applyTransforms(active, target, anchor, 0F);
        cage.addPreDrawCallback(updater);
        ACTIVE.put(targetId, active);
    }

    public static void stop(int targetId) {
        var active = ACTIVE.remove(targetId);
        if (active != null) {
            active.stop();
        }
    }

    public static void reset() {
        ACTIVE.values().forEach(ActiveVfx::stop);
        ACTIVE.clear();
    }

    private static void applyTransforms(
            ActiveVfx active, Entity target, Vec3 anchor, float partialTicks) {
        var feet = target.m_20318_(partialTicks);
        var targetCenter = feet.m_82520_(0, target.m_20206_() * 0.5, 0);
        // Clamped at 0.35 so very small targets still get a visible cage and ring. A 0.1-wide
        // target gives 0.167, which is raised to 0.35.
        float widthScale = Math.max(0.35F, target.m_20205_() / PLAYER_REFERENCE_WIDTH);
        float heightScale = Math.max(0.35F, target.m_20206_() / PLAYER_REFERENCE_HEIGHT);

        // 各雷の終点をターゲット中心の周りの輪に沿ってゆっくり回す。
        var toCenter = targetCenter.m_82546_(anchor);
        // Normalizes the anchor-to-center vector. The 0.1 floor keeps the division finite when the
        // anchor sits on the target's center.
        var forward = toCenter.m_82490_(1D / Math.max(0.1D, toCenter.m_82553_()));
        // Crossing forward with a nearly parallel vector would give a near-zero axis, so the x
        // axis is used instead when forward is almost vertical.
        var reference =
                Math.abs(forward.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        var ringX = forward.m_82537_(reference).m_82541_();
        // ringX and ringY are both perpendicular to forward, so the ring lies in the plane facing
        // the anchor.
        var ringY = ringX.m_82537_(forward);
        double ringRadius = BOLT_RING_RADIUS * widthScale;
        double spin = (target.f_19797_ + partialTicks) * BOLT_RING_SPIN;
        double time = target.f_19797_ + partialTicks;
        var bolts = active.bolts();
        for (int bolt = 0; bolt < bolts.size(); bolt++) {
            // Bolts are spread evenly around the ring: with five bolts they sit 72 degrees apart,
            // all shifted by the shared spin.
            double angle = spin + bolt * (Math.PI * 2 / bolts.size());
            var endpoint = targetCenter
                    .m_82549_(ringX.m_82490_(Math.cos(angle) * ringRadius))
                    .m_82549_(ringY.m_82490_(Math.sin(angle) * ringRadius))
                    .m_82520_(0, boltBob(bolt, time), 0);
            aimBolt(bolts.get(bolt), anchor, endpoint);
        }

        var cagePosition = targetCenter;
        active.cage.setPosition((float) cagePosition.f_82479_, (float) cagePosition.f_82480_, (float) cagePosition.f_82481_);
        active.cage.setRotation(0, 0, 0);
        // The cage gets the width scale on x and z and the height scale on y, each times 1.25. The
        // unmultiplied scales also go to the effect's dynamic inputs 0 and 1.
        active.cage.setScale(widthScale * CAGE_SCALE, heightScale * CAGE_SCALE, widthScale * CAGE_SCALE);
        active.cage.setDynamicInput(0, widthScale);
        active.cage.setDynamicInput(1, heightScale);
    }

    private static double boltBob(int bolt, double time) {
        // Each bolt gets its own phase, so the bolts do not rise and fall together.
        double phase = bolt * 2.399963;
        // The weights 0.68 and 0.32 add up to 1, so the wave stays within ±1 and the returned
        // offset stays within ±0.25.
        double wave = Math.sin(time * BOLT_BOB_SPEED + phase) * 0.68
                + Math.sin(time * BOLT_BOB_SPEED * 1.7 + phase * 1.4) * 0.32;
        return wave * BOLT_BOB_AMPLITUDE;
    }

    private static void aimBolt(ParticleEmitter bolt, Vec3 anchor, Vec3 endpoint) {
        var offset = endpoint.m_82546_(anchor);
        double distance = Math.max(0.1D, offset.m_82553_());
        var direction = offset.m_82490_(1D / distance);
        // The clamp keeps asin defined when rounding pushes the y component just past ±1. Pitch is
        // the negated asin of y, and yaw is atan2 of x over z.
        float pitch = (float) -Math.asin(Math.max(-1D, Math.min(1D, direction.f_82480_)));
        float yaw = (float) Math.atan2(direction.f_82479_, direction.f_82481_);
        bolt.setPosition((float) anchor.f_82479_, (float) anchor.f_82480_, (float) anchor.f_82481_);
        bolt.setRotation(pitch, yaw, 0);
        // Only the z scale changes, set to the anchor-to-endpoint length, which is at least 0.1.
        // The same length also goes to dynamic input 0.
        bolt.setScale(1F, 1F, (float) distance);
        bolt.setDynamicInput(0, (float) distance);
    }

    private static void stopIfCurrent(int targetId, ActiveVfx expected) {
        // Removes the entry only when this ActiveVfx is still the mapped one, so a stale callback
        // cannot end a newer start for the same target.
        if (ACTIVE.remove(targetId, expected)) {
            expected.stop();
        }
    }

    private record ActiveVfx(List<ParticleEmitter> bolts, ParticleEmitter cage) {
        void stop() {
            bolts.forEach(ParticleEmitter::stop);
            cage.stop();
        }
    }
}
