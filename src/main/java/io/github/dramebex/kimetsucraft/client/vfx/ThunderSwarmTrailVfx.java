/*
 * Plays a trail effect for an entity id, choosing between two effect keys, and keeps at most one
 * emitter per id in ACTIVE. start stops any earlier emitter for the id, sets the fallback
 * transform, then adds a pre-draw callback that copies the entity's interpolated position, yaw and
 * pitch onto the emitter each frame. Until the entity has been found once, a missing entity leaves
 * the emitter at the fallback transform; after that, losing the entity stops it. Unlike the cone
 * effect, no lifetime limit is applied here, so the trail runs until stop, reset or the entity
 * disappears.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.HashMap;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Thunder swarm 雷の残像エフェクトを entity に追従させる。
 *
 * <p>毎フレーム preDraw で以下のトランスフォームを与える:
 * <ul>
 *   <li>回転: entity の pitch + yaw をラジアンで</li>
 *   <li>位置: entity 足元から +{@value #TRAIL_HEIGHT} ブロック上げる</li>
 * </ul>
 *
 * <p>entity が一度追従された後に消えた場合は停止する。
 */
public final class ThunderSwarmTrailVfx {
    /**
     * 足元からエフェクトルート (preDraw で setPosition される anchor) を持ち上げる量。
     */
    private static final float TRAIL_HEIGHT = 0.5f;

    /**
     * entityId → ParticleEmitter。
     */
    private static final Map<Integer, ParticleEmitter> ACTIVE = new HashMap<>();

    private ThunderSwarmTrailVfx() {}

    /**
     * @param fallbackPosition   entity が解決できない時に使う初期位置（足元）
     * @param fallbackYaw        同、yaw（degrees）
     * @param fallbackPitch      同、pitch（degrees）
     * @param variant            Thunder の variant
     * @param sixfold            sixfold_trail を選ぶ場合は true、通常 thunder_swarm_trail は false
     */
    public static void start(int entityId, Vec3 fallbackPosition, float fallbackYaw, float fallbackPitch,
                             ThunderVariant variant, boolean sixfold) {
        stop(entityId);
        // Picks sixfold_trail when sixfold is true and thunder_swarm_trail otherwise; the key and
        // variant together select the effect path.
        String key = sixfold ? "sixfold_trail" : "thunder_swarm_trail";
        EffectDefinition def = EffectRegistry.get(AAAParticlesManager.getEffectId(
                EffekseerEffects.Thunder.path(key, variant)));
        if (def == null) return;

        ParticleEmitter emitter = def.play();
        emitter.setScale(1.0f, 1.0f, 1.0f);
        // Gives the emitter a transform before the callback has resolved the entity, so it never
        // starts at the origin.
        applyTransform(emitter, fallbackPosition, fallbackYaw, fallbackPitch);

        // Stays false while the entity cannot be resolved, so an entity that has not arrived yet
        // does not end the effect early.
        boolean[] entityWasPresent = {false};
        emitter.addPreDrawCallback((em, partialTicks) -> {
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) {
                stopIfCurrent(entityId, em); return;
            }
            Entity e = mc.f_91073_.m_6815_(entityId);
            if (e == null || e.m_213877_()) {
                // 既存追従中に消えた → 停止。
                if (entityWasPresent[0]) stopIfCurrent(entityId, em);
                return;
            }
            entityWasPresent[0] = true;
            Vec3 pos = e.m_20318_(partialTicks);
            // Both angles come out in degrees and applyTransform converts them to radians.
            float yaw = Mth.m_14189_(partialTicks, e.f_19859_, e.m_146908_());
            float pitch = Mth.m_14189_(partialTicks, e.f_19860_, e.m_146909_());
            applyTransform(em, pos, yaw, pitch);
        });
        ACTIVE.put(entityId, emitter);
    }

    public static void stop(int entityId) {
        ParticleEmitter em = ACTIVE.remove(entityId);
        if (em != null) em.stop();
    }

    public static void reset() {
        ACTIVE.values().forEach(ParticleEmitter::stop);
        ACTIVE.clear();
    }

    private static void applyTransform(ParticleEmitter em, Vec3 feetPosition,
                                       float yawDegrees, float pitchDegrees) {
        float yawRad = (float) Math.toRadians(yawDegrees);
        float pitchRad = (float) Math.toRadians(pitchDegrees);
        // Yaw is negated before it is passed on, so a yaw of 90 degrees becomes -π/2 in the second
        // slot, pitch goes in the first slot, and the third stays 0.
        em.setRotation(pitchRad, -yawRad, 0.0f);
        // Raises the anchor by TRAIL_HEIGHT, so feet at y 64.0 place the effect at 64.5.
        em.setPosition(
                (float) feetPosition.f_82479_,
                (float) feetPosition.f_82480_ + TRAIL_HEIGHT,
                (float) feetPosition.f_82481_);
    }

    private static void stopIfCurrent(int entityId, ParticleEmitter em) {
        // Removes the mapping only if it still points at this emitter, so an old callback leaves a
        // restarted trail for the same id running.
        if (ACTIVE.remove(entityId, em)) {
            em.stop();
        }
    }
}
