package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Thunder 麻痺エフェクト (paralysis_effek) を entity ごとに管理する。
 *
 * <p>emitter は毎フレーム entity の位置に追従し、entity が死亡 / GC 済みになると
 * WeakReference の ref.get() が null になる等で検知して自ら stop する。
 */
public final class ThunderParalysisVfx {
    private static final Map<Integer, ParticleEmitter> ACTIVE = new HashMap<>();

    private ThunderParalysisVfx() {}

    public static void start(Entity entity, ThunderVariant variant) {
        int id = entity.m_19879_();
        stop(id); // 既存があれば上書き

        String effectPath = EffekseerEffects.Thunder.path("paralysis_effek", variant);
        EffectDefinition def = EffectRegistry.get(AAAParticlesManager.getEffectId(effectPath));
        if (def == null) return;

        ParticleEmitter emitter = def.play();

        // WeakReference で entity leak を回避し、現在位置 follow を preDraw callback で実装
        WeakReference<Entity> ref = new WeakReference<>(entity);
        int entityId = entity.m_19879_();
        ParticleEmitter.PreDrawCallback updater = (em, partialTicks) -> {
            Entity e = ref.get();
            if (e == null || !e.m_6084_()) {
                // 死亡 / GC 済みは自発 stop（forget + stop）。
                stopIfCurrent(entityId, em);
                return;
            }
            double lx = Mth.m_14139_(partialTicks, (double) e.f_19790_, e.m_20185_());
            double ly = Mth.m_14139_(partialTicks, (double) e.f_19791_, e.m_20186_());
            double lz = Mth.m_14139_(partialTicks, (double) e.f_19792_, e.m_20189_());
            em.setPosition((float) lx, (float) ly, (float) lz);
        };
        updater.accept(emitter, 0.0f);
        emitter.addPreDrawCallback(updater);

        ACTIVE.put(entity.m_19879_(), emitter);
    }

    public static void stop(int entityId) {
        ParticleEmitter em = ACTIVE.remove(entityId);
        if (em != null) em.stop();
    }

    // entity が dead/GC で発火した callback から ACTIVE を整理する。同 entityId でも
    // 別 emitter が既に登録されている可能性があるため identity check。
    private static void stopIfCurrent(int entityId, ParticleEmitter em) {
        ACTIVE.remove(entityId, em);
        em.stop();
    }

    /** ACTIVE を全停止する。 */
    public static void reset() {
        ACTIVE.values().forEach(ParticleEmitter::stop);
        ACTIVE.clear();
    }
}
