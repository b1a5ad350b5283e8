/*
 * Plays a cone particle effect for an entity id and keeps at most one emitter per id in ACTIVE.
 * start stops any earlier emitter for the id, plays the variant's effect and attaches a pre-draw
 * callback that moves the emitter to the entity's position each frame. The callback stops the
 * emitter when f_91073_ is null, when the entity lookup returns null or m_213877_ is true, or once
 * MAX_LIFETIME_TICKS have passed. Rotation is never set, so only position follows the entity.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.HashMap;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ThunderSwarmConeVfx {
    /**
     * Counted from the first callback run, so an effect first drawn at m_46467_ 1000 stops on the
     * frame that reads 1055 or later.
     */
    private static final int MAX_LIFETIME_TICKS = 55;

    private static final Map<Integer, ParticleEmitter> ACTIVE = new HashMap<>();

    private ThunderSwarmConeVfx() {}

    /**
     * cone エフェクトを spawn。既存 emitter があれば先に停止。
     * 毎フレーム entity の現在位置に追従し、{@link #MAX_LIFETIME_TICKS} 経過で停止する。
     */
    public static void start(int entityId, ThunderVariant variant) {
        stop(entityId);

        String effectPath = EffekseerEffects.Thunder.path("thunder_swarm_cone", variant);
        EffectDefinition def = EffectRegistry.get(AAAParticlesManager.getEffectId(effectPath));
        if (def == null) return;

        ParticleEmitter emitter = def.play();
        // One-element array so the lambda can write it, with Long.MIN_VALUE marking that no start
        // time has been recorded yet.
        long[] startTime = {Long.MIN_VALUE};
        ParticleEmitter.PreDrawCallback updater = (em, partialTicks) -> {
                var mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null) {
                    stopIfCurrent(entityId, em);
                    return;
                }
                if (startTime[0] == Long.MIN_VALUE) {
                    startTime[0] = mc.f_91073_.m_46467_();
                }
                var entity = mc.f_91073_.m_6815_(entityId);
                if (entity == null || entity.m_213877_()
                        || mc.f_91073_.m_46467_() - startTime[0] >= MAX_LIFETIME_TICKS) {
                    stopIfCurrent(entityId, em);
                    return;
                }
                // 回転はバインドせず、位置のみ追従する。
                Vec3 pos = entity.m_20318_(partialTicks);
                em.setPosition((float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_);
            };
        // Runs once right away so the start time is recorded and the position set before the first
        // draw; this happens before the emitter goes into ACTIVE.
        updater.accept(emitter, 0.0f);
        emitter.addPreDrawCallback(updater);
        ACTIVE.put(entityId, emitter);
    }

    public static void stop(int entityId) {
        ParticleEmitter em = ACTIVE.remove(entityId);
        if (em != null) em.stop();
    }

    /** ACTIVE を全停止する。 */
    public static void reset() {
        ACTIVE.values().forEach(ParticleEmitter::stop);
        ACTIVE.clear();
    }

    private static void stopIfCurrent(int entityId, ParticleEmitter em) {
        // Two-argument remove only succeeds if the id still maps to this exact emitter, so a
        // callback from a replaced emitter cannot stop the newer one.
        if (ACTIVE.remove(entityId, em)) {
            em.stop();
        }
    }
}
