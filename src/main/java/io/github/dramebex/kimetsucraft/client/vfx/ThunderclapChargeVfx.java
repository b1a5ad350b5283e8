package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Thunderclap 範囲雷撃のエフェクト管理。
 *
 * <p>2 種のエフェクトを独立管理:
 * <ul>
 *   <li><b>auracharge</b>: {@link #start} で entity に follow spawn（entity 死亡まで）</li>
 *   <li><b>charge</b>: {@link #spawnGround} で指定 Vec3 に one-shot spawn、entity とは追従しない</li>
 * </ul>
 */
public final class ThunderclapChargeVfx {
    // entityId → (auracharge, charge) emitter list
    private static final Map<Integer, List<ParticleEmitter>> ACTIVE = new HashMap<>();

    private ThunderclapChargeVfx() {}

    /** auracharge を entity に follow spawn。charge は別途 {@link #spawnGround} で呼ぶ。 */
    public static void start(Entity entity, ThunderVariant variant) {
        int id = entity.m_19879_();
        stop(id); // 既存があれば上書き

        List<ParticleEmitter> list = new ArrayList<>(2);
        spawnFollowing(EffekseerEffects.Thunder.path("thunderclap_auracharge", variant), entity, list);
        if (!list.isEmpty()) {
            ACTIVE.put(id, list);
        }
    }

    /**
     * 地面一点に thunderclap_charge を one-shot spawn（追従なし、clear callback 不要）。
     * {@code entityId} は ACTIVE map のキー。
     */
    public static void spawnGround(int entityId, Vec3 pos, ThunderVariant variant) {
        EffectDefinition def = EffectRegistry.get(AAAParticlesManager.getEffectId(
                EffekseerEffects.Thunder.path("thunderclap_charge", variant)));
        if (def == null) return;
        ParticleEmitter em = def.play();
        em.setPosition((float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_);
        ACTIVE.computeIfAbsent(entityId, id -> new ArrayList<>(2)).add(em);
    }

    /** auracharge / charge 両方を停止。 */
    public static void stop(int entityId) {
        List<ParticleEmitter> list = ACTIVE.remove(entityId);
        if (list != null) list.forEach(ParticleEmitter::stop);
    }

    /** entity 死亡 / GC 時に自己 forget する用（{@link #spawnFollowing} の callback から呼ぶ）。 */
    private static void forget(int entityId, ParticleEmitter em) {
        List<ParticleEmitter> list = ACTIVE.get(entityId);
        if (list == null) return;
        list.remove(em);
        if (list.isEmpty()) {
            ACTIVE.remove(entityId);
        }
    }

    /** ACTIVE を全停止する。 */
    public static void reset() {
        ACTIVE.values().forEach(list -> list.forEach(ParticleEmitter::stop));
        ACTIVE.clear();
    }

    // entity の位置と yaw に毎フレーム追従させる。回転は setRotation(0, -yaw, 0) の yaw のみ。
    private static void spawnFollowing(String effectPath, Entity entity, List<ParticleEmitter> out) {
        EffectDefinition def = EffectRegistry.get(AAAParticlesManager.getEffectId(effectPath));
        if (def == null) return;
        ParticleEmitter em = def.play();
        WeakReference<Entity> ref = new WeakReference<>(entity);
        int entityId = entity.m_19879_();
        ParticleEmitter.PreDrawCallback updater = (e, partialTicks) -> {
            Entity ent = ref.get();
            if (ent == null || !ent.m_6084_()) {
                forget(entityId, e); e.stop(); return;
            }
            float yaw = Mth.m_14179_(partialTicks, ent.f_19859_, ent.m_146908_());
            float yawRad = (float) Math.toRadians(yaw);
            e.setRotation(0, -yawRad, 0);
            e.setPosition(
                    (float) Mth.m_14139_(partialTicks, ent.f_19790_, ent.m_20185_()),
                    (float) Mth.m_14139_(partialTicks, ent.f_19791_, ent.m_20186_()),
                    (float) Mth.m_14139_(partialTicks, ent.f_19792_, ent.m_20189_()));
        };
        updater.accept(em, 0.0f);
        em.addPreDrawCallback(updater);
        out.add(em);
    }

}
