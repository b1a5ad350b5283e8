/*
 * Registers the eight Flame Breath techniques with Techniques. Each is a Def whose lambda runs on
 * the server when the technique is cast, and it returns at once if no ServerLevel can be found.
 * Most lambdas follow the same shape: start an animation, sound and particles, set a timed
 * priority shield through the CombatStateProvider capability, then queue the movement and hits on
 * ServerScheduler at tick offsets. Each queued callback re-checks the caster with m_6084_ before
 * acting. Config values passed as Def arguments are read once at registration, while values read
 * inside a lambda are read again on every cast. Blazing Universe and Rengoku share
 * performBlazeImpact for their final area hit, and Rengoku scales its damage with
 * calculateRengokuDamageMultiplier.
 */
package io.github.dramebex.kimetsucraft.technique.flame;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.flame.BlazingChainSystem;
import io.github.dramebex.kimetsucraft.system.flame.BloomingUndulationGeometry;
import io.github.dramebex.kimetsucraft.system.flame.EmberGuardParrySystem;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveHelper;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flame Breath technique definitions.
 */
public final class FlameTechniques {

    /**
     * The class holds only static members, and this private constructor prevents it from being
     * instantiated.
     */
    private FlameTechniques() {}

    /** UUID for the Rengoku step height modifier */
    public static final java.util.UUID RENGOKU_STEP_UUID = java.util.UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");

    /**
     * The bite-and-explosion sound starts this many ticks before the rush ends. With a 56-tick
     * rush it plays at offset 46.
     */
    private static final int RENGOKU_BITE_SOUND_LEAD_TICKS = 10;
    /**
     * This many ticks after the bite sound starts, the looping rush sound begins to fade. Because
     * it is added to the bite tick, and the bite lead is also 10, the fade begins on the rush's
     * end tick whenever the rush lasts at least 10 ticks.
     */
    private static final int RENGOKU_EMBESTIDA_FADE_DELAY_TICKS = 10;
    /**
     * The length in ticks of the rush loop fade, passed to fadeOutOnEntity.
     */
    private static final int RENGOKU_EMBESTIDA_FADE_TICKS = 10;

    /**
     * Must run before any of these techniques can be looked up by TechniqueId. Minimum level,
     * stamina cost and cooldown are Def constructor arguments, so they are read from config only
     * once, when this method runs. A later config change reaches them only if registration runs
     * again. Every value read inside a lambda is read fresh on each cast.
     */
    public static void registerAll() {

        // ========== 炎の呼吸 (Blazing Chain) ==========
        Techniques.register(TechniqueId.FLAME_BLAZING_CHAIN, new Techniques.Def("Blazing Chain",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameBlazingChainMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameBlazingChainStaminaCostPerPhase.get().floatValue(),
                0,
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    // Every technique lambda begins with this lookup. Without a server level,
                    // nothing is scheduled, applied or played for that cast.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;
                    // Blazing Chain registers a cooldown of 0 and a stamina cost that is charged
                    // per phase. Everything the cast does is delegated to
                    // BlazingChainSystem.executePhase, which receives the caster, its capability
                    // and the level.
                    BlazingChainSystem.executePhase(sp, cap, level);
                }
        ));

        // ========== 炎の呼吸 (Unknowing Fire) ==========
        Techniques.register(TechniqueId.FLAME_UNKNOWING_FIRE, new Techniques.Def("Unknowing Fire",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameUnknowingFireMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameUnknowingFireStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameUnknowingFireCooldownTicks.get(),
                Techniques.Type.MOBILITY,
                (caster, cap) -> {
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === windupアニメーション + VFX ===
                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_UNKNOWING_FIRE,
                        new ResourceLocation("kimetsucraft", "flame/unknowing_fire"));
                    // プレイヤーは spawnOnEntityPerPlayer で2種のエフェクトを出し分ける
                    if (sp instanceof net.minecraft.server.level.ServerPlayer casterPlayer) {
                        // The caster is passed both as the player that selects between the two
                        // effect ids and as the entity the effect attaches to. The non-player
                        // branch spawns only the first id, with the same offset and scale.
                        io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager.spawnOnEntityPerPlayer(
                                level,
                                "flame/unknowing_fire",
                                "flame/unknowing_fire_2",
                                casterPlayer,
                                sp,
                                net.minecraft.world.phys.Vec3.f_82478_,
                                1.0f,
                                false
                        );
                    } else {
                        // 非プレイヤーは単一エフェクト
                        io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager.spawnOnEntity(
                                level, "flame/unknowing_fire", sp,
                                net.minecraft.world.phys.Vec3.f_82478_, 1.0f, false);
                    }

                    // === 発動SE（アニメ開始5tick後） ===
                    ServerScheduler.schedule(5, () -> {
                        // The cast sound is delayed 5 ticks to line up with the animation. If the
                        // caster fails the m_6084_ check by then, the sound is skipped and nothing
                        // else is affected.
                        if (!sp.m_6084_()) return;
                        TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.FLAME_UNKNOWING_FIRE,
                                SoundSource.PLAYERS, 1.5f, 1.0f);
                    });

                    // === Priority Defense設定 ===
                    sp.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
                        // This technique is the only one in the file that sets its shield whenever
                        // the duration is positive, even if the configured priority is 0. The
                        // expiry is absolute: the current server tick plus the duration. For
                        // example, at tick 1000 with a duration of 20, the shield expires at tick
                        // 1020.
                        int shieldPrio = TechniqueBalanceConfig.COMMON.flameUnknowingFireDP.get();
                        int shieldDur = TechniqueBalanceConfig.COMMON.flameUnknowingFireDPDurationTicks.get();
                        int now = level.m_7654_().m_129921_();
                        if (shieldDur > 0) {
                            s.setPriorityShieldPriority(shieldPrio);
                            s.setPriorityShieldExpiresTick(now + shieldDur);
                            s.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

                    // === ダッシュ（遅延発動） ===
                    int dashDelay = InternalMechanicsConfig.COMMON.flameUnknowingFireDashDelayTicks.get();
                    // Everything from here runs dashDelay ticks after the cast. The dash
                    // direction, start position and damage therefore reflect the caster at that
                    // moment, not at the moment of casting.
                    ServerScheduler.schedule(dashDelay, () -> {
                        if (!sp.m_6084_()) return;
                        // The horizontal look direction is sampled once per dash. Every sweep
                        // reuses it when it has to stretch a segment that is too short.
                        Vec3 dashDir = TechniqueHelpers.horizontalLookDirection(sp);

                        // ダッシュ移動
                        double strength = TechniqueBalanceConfig.COMMON.flameUnknowingFireDashStrength.get();
                        // startPos is read in the same callback that sets the new velocity, before
                        // any movement. The first sweep's segment therefore starts where the dash
                        // began.
                        Vec3 v = sp.m_20184_();
                        Vec3 startPos = sp.m_20182_();
                        // Y速度は上昇成分のみ引き継ぎ、config の上昇量を加算する
                        sp.m_20334_(
                                v.f_82479_ + dashDir.f_82479_ * strength,
                                Math.max(v.f_82480_, 0.0) + TechniqueBalanceConfig.COMMON.flameUnknowingFireDashVerticalLift.get(),
                                v.f_82481_ + dashDir.f_82481_ * strength);
                        // Only ServerPlayer casters receive the S2C_TechniqueRunAnim packet, sent
                        // with the argument 20. Other casters get the sprint flag instead.
                        if (sp instanceof net.minecraft.server.level.ServerPlayer sp2) {
                            io.github.dramebex.kimetsucraft.network.S2C_TechniqueRunAnim.send(sp2, 20);
                        } else {
                            sp.m_6858_(true); // ServerPlayer以外はスプリント状態にする
                        }
                        // This same pair of flags is set after every velocity change in this file,
                        // on casters and on targets alike.
                        sp.f_19812_ = true;
                        sp.f_19864_ = true;
                        // The no-fall window is stored on the technique capability and starts when
                        // the dash starts, not when the technique is cast.
                        cap.setNoFallTicks(TechniqueBalanceConfig.COMMON.flameUnknowingFireNoFallTicks.get());

                        // === ラインヒットボックス ===
                        double radius = TechniqueBalanceConfig.COMMON.flameUnknowingFireHitboxRadius.get();
                        float baseDamage = TechniqueBalanceConfig.COMMON.flameUnknowingFireDamage.get().floatValue();
                        float perStrDmg = TechniqueBalanceConfig.COMMON.flameUnknowingFireDamagePerLevel.get().floatValue();
                        // Damage is computed once when the dash starts, so every sweep of this
                        // dash deals the same amount.
                        float damage = FlamePassiveHelper.calculateFlameTechniqueDamage(sp, baseDamage, perStrDmg, cap);

                        // A sweepCount of 0 or less schedules no sweeps, so the dash still moves
                        // the caster but hits nothing.
                        int sweepCount = InternalMechanicsConfig.COMMON.flameUnknowingFireSweepCount.get();
                        // 0/負値の間隔は1にクランプ
                        int sweepInterval = Math.max(1, InternalMechanicsConfig.COMMON.flameUnknowingFireSweepIntervalTicks.get());
                        // A one-element array lets the scheduled lambdas update the last sampled
                        // position. Each sweep tests the segment from the previous sample to the
                        // current position, so successive sweeps chain along the path the caster
                        // actually took.
                        Vec3[] prev = {startPos};
                        // Holds the entity ids already damaged during this dash, so no target is
                        // hit twice. An id is added only after shouldDealDamage passes, so a
                        // target skipped on one sweep can still be hit on a later one.
                        java.util.Set<Integer> alreadyHit = new java.util.HashSet<>();
                        net.minecraft.world.damagesource.DamageSource src = level.m_269111_().m_269333_(sp);
                        java.util.function.Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(sp);

                        int outPriority = TechniqueBalanceConfig.COMMON.flameUnknowingFireAP.get();
                        for (int i = 0; i < sweepCount; i++) {
                            // Sweeps start one tick after the dash callback and repeat every
                            // sweepInterval ticks. For example, with 4 sweeps and an interval of 2
                            // they run at offsets 1, 3, 5 and 7.
                            int delay = 1 + i * sweepInterval;
                            // Each sweep runs inside AttackContext.withPriority, so the priority
                            // checks and damage calls inside it see this technique's attack
                            // priority.
                            ServerScheduler.schedule(delay, () -> AttackContext.withPriority(outPriority, () -> {
                                if (!sp.m_6084_()) return;
                                Vec3 cur = sp.m_20182_();
                                Vec3 a = prev[0];
                                Vec3 b = cur;
                                // If the caster moved less than 0.1 blocks since the last sample
                                // (squared distance below 0.01), the segment is extended one block
                                // along the dash direction. A blocked or stalled dash therefore
                                // still tests the space just ahead of where it started.
                                if (b.m_82557_(a) < 0.01) {
                                    b = a.m_82549_(dashDir.m_82490_(1.0));
                                }
                                List<LivingEntity> targets = HitboxUtil.findLivingAlongSegment(
                                        level, a, b, radius, filter);
                                for (LivingEntity t : targets) {
                                    // Targets rejected here are not recorded in alreadyHit, so
                                    // they stay eligible for later sweeps.
                                    if (!PriorityUtil.shouldDealDamage(t)) continue;
                                    int id = t.m_19879_();
                                    if (alreadyHit.add(id)) {
                                        FlamePassiveHelper.flameDamageWithSoundNoMultiplier(sp, t, src, damage);
                                    }
                                }
                                // The sample position advances even when no target was found, so
                                // the next sweep starts from the caster's current position.
                                prev[0] = cur;
                            }));
                        }
                    });
                }
        ));

        // ========== 炎の呼吸 (Ember Guard) ==========
        Techniques.register(TechniqueId.FLAME_EMBER_GUARD, new Techniques.Def("Ember Guard",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameEmberGuardMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameEmberGuardStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameEmberGuardCooldownTicks.get(),
                Techniques.Type.DEFENSE,
                (caster, cap) -> {
                    // Ember Guard registers as a DEFENSE technique. All parry timing, countering
                    // and failure handling happens inside EmberGuardParrySystem.startParry.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === パリィアニメーション ===
                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_EMBER_GUARD,
                        new ResourceLocation("kimetsucraft", "flame/ember_guard"), 2000);

                    // カウンター威力計算
                    float baseDamage = TechniqueBalanceConfig.COMMON.flameEmberGuardCounterDamage.get().floatValue();
                    // The counter damage is fixed at cast time, using the caster's stats at that
                    // moment.
                    float perStrDmg = TechniqueBalanceConfig.COMMON.flameEmberGuardCounterDamagePerLevel.get().floatValue();
                    // This value is handed to startParry together with the window, radius,
                    // invulnerability, stack reward, fail penalty and attack priority, all read
                    // from config on each cast.
                    float counterDamage = FlamePassiveHelper.calculateFlameTechniqueDamage(sp, baseDamage, perStrDmg, cap);

                    // パリィ開始
                    EmberGuardParrySystem.startParry(sp,
                        TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get(),
                        counterDamage,
                        TechniqueBalanceConfig.COMMON.flameEmberGuardCounterRadius.get(),
                        TechniqueBalanceConfig.COMMON.flameEmberGuardInvulnerabilityTicks.get(),
                        TechniqueBalanceConfig.COMMON.flameEmberGuardPassiveStacksOnSuccess.get(),
                        TechniqueBalanceConfig.COMMON.flameEmberGuardFailRootSilenceTicks.get(),
                        TechniqueBalanceConfig.COMMON.flameEmberGuardAP.get());
                }
        ));

        // ========== 炎の呼吸 (Rising Scorching Sun) ==========
        Techniques.register(TechniqueId.FLAME_RISING_SCORCHING_SUN, new Techniques.Def("Rising Scorching Sun",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameRisingScorchingSunMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameRisingScorchingSunStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameRisingScorchingSunCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    // Rising Scorching Sun plays its sound at once, shows its particles after 3
                    // ticks and deals its hit after a configurable delay.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === アニメーション ===
                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_RISING_SCORCHING_SUN,
                        new ResourceLocation("kimetsucraft", "flame/rising_scorching_sun"));

                    // === 発動SE ===
                    TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.FLAME_RISING_SCORCHING_SUN,
                        SoundSource.PLAYERS, 1.5f, 1.0f);

                    // === 3tick後にVFX ===
                    ServerScheduler.schedule(3, () -> {
                        // The particles are delayed 3 ticks behind the sound. If the caster fails
                        // the m_6084_ check by then, they are skipped.
                        if (!sp.m_6084_()) return;
                        AAAParticlesManager.spawnOnEntity(level, "flame/rising_scorching_sun", sp, Vec3.f_82478_, 1.0f, false);
                    });

                    // === Priority Defense ===
                    sp.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
                        // This shield, like those of the later techniques, is applied only when
                        // the priority is non-zero and the duration is positive. Otherwise any
                        // existing shield values are left untouched.
                        int pr = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunDP.get();
                        int dur = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunDPDurationTicks.get();
                        if (pr != 0 && dur > 0) {
                            int now = level.m_7654_().m_129921_();
                            s.setPriorityShieldPriority(pr);
                            s.setPriorityShieldExpiresTick(now + dur);
                            s.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

                    // === 実行遅延後に範囲攻撃 ===
                    int executeDelay = InternalMechanicsConfig.COMMON.flameRisingScorchingSunExecuteDelayTicks.get();
                    // The area hit happens executeDelay ticks after the cast. It is centred on
                    // wherever the caster stands at that moment.
                    ServerScheduler.schedule(executeDelay, () -> {
                        if (!sp.m_6084_()) return;

                        double radius = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunRadius.get();
                        float baseDamage = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunDamage.get().floatValue();
                        float perStrDmg = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunDamagePerLevel.get().floatValue();
                        // Damage is computed when the hit fires, not when the technique is cast.
                        float damage = FlamePassiveHelper.calculateFlameTechniqueDamage(sp, baseDamage, perStrDmg, cap);

                        double launchStrength = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunLaunchStrength.get();
                        int silenceTicks = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunSilenceTicks.get();

                        java.util.function.Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(sp);

                        Vec3 pos = sp.m_20182_();
                        // The box extends radius blocks around the caster horizontally, and
                        // vertically from 1 block below to 3 blocks above. The predicate then
                        // trims it to a circle in XZ. For example, with radius 4, an entity at dx
                        // 3, dz 3 lies inside the box but is excluded, because 18 is greater than
                        // 16.
                        AABB searchBox = new AABB(
                                pos.f_82479_ - radius, pos.f_82480_ - 1.0, pos.f_82481_ - radius,
                                pos.f_82479_ + radius, pos.f_82480_ + 3.0, pos.f_82481_ + radius);
                        // XZ平面の距離で円形判定（高さは検索ボックスで制限）
                        double r2 = radius * radius;
                        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchBox,
                            e -> {
                                if (!filter.test(e)) return false;
                                double dx = e.m_20185_() - pos.f_82479_;
                                double dz = e.m_20189_() - pos.f_82481_;
                                return dx * dx + dz * dz <= r2;
                            });

                        int atkPrio = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunAP.get();
                        net.minecraft.world.damagesource.DamageSource src = level.m_269111_().m_269333_(sp);
                        // The target list is gathered before the priority context is entered. Only
                        // the damage calls and their effects run inside it.
                        AttackContext.withPriority(atkPrio, () -> {
                            for (LivingEntity t : targets) {
                                if (!PriorityUtil.shouldDealDamage(t)) continue;
                                // The launch and the silence are applied only when the damage call
                                // reports success.
                                if (!FlamePassiveHelper.flameDamageWithSoundNoMultiplier(sp, t, src, damage)) continue;
                                // 水平速度を30%に減衰し、launchStrength で上方へ打ち上げ
                                Vec3 tv = t.m_20184_();
                                // Horizontal velocity is scaled to 30% and Y is replaced outright.
                                // For example, a velocity of (1.0, -0.6, 0.5) becomes (0.3,
                                // launchStrength, 0.15).
                                t.m_20334_(tv.f_82479_ * 0.3, launchStrength, tv.f_82481_ * 0.3);
                                t.f_19812_ = true;
                                t.f_19864_ = true;
                                // 沈黙（silenceTicks=0 で無効化、秒単位に切り上げ）
                                if (silenceTicks > 0) {
                                    // Ticks are rounded up to whole seconds, with a minimum of 1.
                                    // For example, 30 ticks gives (30+19)/20 = 2 seconds, 20 ticks
                                    // gives 1, and 1 tick gives 1.
                                    int silenceSeconds = Math.max(1, (silenceTicks + 19) / 20);
                                    ControlApi.silence(t, silenceSeconds);
                                }
                            }
                        });
                    });
                }
        ));

        // ========== 炎の呼吸 (Blazing Universe) ==========
        Techniques.register(TechniqueId.FLAME_BLAZING_UNIVERSE, new Techniques.Def("Blazing Universe",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameBlazingUniverseMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameBlazingUniverseStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameBlazingUniverseCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    // Blazing Universe launches the caster upward, hangs for a while, dives at 45
                    // degrees dragging nearby targets along, and ends with performBlazeImpact
                    // where the dive stops.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === windupアニメーション ===
                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_BLAZING_UNIVERSE,
                        new ResourceLocation("kimetsucraft", "flame/blazing_universe"));

                    // === 発動SE + 1tick後にwindupエフェクト ===
                    TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.FLAME_BLAZING_UNIVERSE_LAUNCH,
                        SoundSource.PLAYERS, 1.8f, 1.0f);
                    // The windup particles appear one tick after the launch sound, at scale 1.8.
                    ServerScheduler.schedule(1, () -> {
                        if (!sp.m_6084_()) return;
                        AAAParticlesManager.spawnOnEntity(level, "flame/blazing_universe", sp, Vec3.f_82478_, 1.8f, false);
                    });

                    // === Priority Defense ===
                    sp.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
                        // Same shield rule as the others: it is applied only when both the
                        // priority and the duration are non-zero and positive.
                        int pr = TechniqueBalanceConfig.COMMON.flameBlazingUniverseDP.get();
                        int dur = TechniqueBalanceConfig.COMMON.flameBlazingUniverseDPDurationTicks.get();
                        if (pr != 0 && dur > 0) {
                            int now = level.m_7654_().m_129921_();
                            s.setPriorityShieldPriority(pr);
                            s.setPriorityShieldExpiresTick(now + dur);
                            s.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

                    // === 落下ダメージ無効 + 初速（上方向） ===
                    cap.setNoFallTicks(TechniqueBalanceConfig.COMMON.flameBlazingUniverseNoFallTicks.get());
                    // The launch keeps 20% of the current horizontal velocity and replaces Y with
                    // jumpStrength. For example, (0.5, -0.2, -1.0) becomes (0.1, jumpStrength,
                    // -0.2).
                    double jumpStrength = TechniqueBalanceConfig.COMMON.flameBlazingUniverseJumpStrength.get();
                    Vec3 v = sp.m_20184_();
                    sp.m_20334_(v.f_82479_ * 0.2, jumpStrength, v.f_82481_ * 0.2);
                    sp.f_19812_ = true;
                    sp.f_19864_ = true;

                    // === 定数キャプチャ（後続ticksで参照） ===
                    int hangTime = InternalMechanicsConfig.COMMON.flameBlazingUniverseHangTimeTicks.get();
                    double diveSpeed = TechniqueBalanceConfig.COMMON.flameBlazingUniverseDiveSpeed.get();  // full vector
                    double dragRadius = TechniqueBalanceConfig.COMMON.flameBlazingUniverseDragRadius.get();
                    double impactRadius = TechniqueBalanceConfig.COMMON.flameBlazingUniverseImpactRadius.get();
                    float baseDamage = TechniqueBalanceConfig.COMMON.flameBlazingUniverseDamage.get().floatValue();
                    float perStrDmg = TechniqueBalanceConfig.COMMON.flameBlazingUniverseDamagePerLevel.get().floatValue();
                    float damage = FlamePassiveHelper.calculateFlameTechniqueDamage(sp, baseDamage, perStrDmg, cap);
                    int rootSilenceTicks = TechniqueBalanceConfig.COMMON.flameBlazingUniverseRootSilenceTicks.get();
                    int burnSeconds = TechniqueBalanceConfig.COMMON.flameBlazingUniverseBurnSeconds.get();
                    int atkPrio = TechniqueBalanceConfig.COMMON.flameBlazingUniverseAP.get();

                    java.util.function.Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(sp);
                    // A single flag is shared by the flight particles, every dive tick and the
                    // fail-safe. Whichever path sets it first ends the dive, and all later
                    // callbacks return immediately, so the impact and the roll animation happen at
                    // most once.
                    boolean[] landed = {false};

                    // === tick 11 から 5tick毎に飛行VFX（着地後は出さない） ===
                    for (int vfxTick = 11; vfxTick < 71; vfxTick += 5) {
                        ServerScheduler.schedule(vfxTick, () -> {
                            if (!sp.m_6084_() || landed[0]) return;
                            // Player casters get the two-effect spawn at scale 1.0. Non-players
                            // get only the first effect, at scale 1.8.
                            if (sp instanceof net.minecraft.server.level.ServerPlayer casterPlayer) {
                                io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager.spawnOnEntityPerPlayer(
                                        level,
                                        "flame/blazing_universe_2",
                                        "flame/blazing_universe_3",
                                        casterPlayer,
                                        sp,
                                        net.minecraft.world.phys.Vec3.f_82478_,
                                        1.0f,
                                        false
                                );
                            } else {
                                io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager.spawnOnEntity(
                                        level, "flame/blazing_universe_2", sp,
                                        net.minecraft.world.phys.Vec3.f_82478_, 1.8f, false);
                            }
                        });
                    }

                    // === hangTime 経過後 → 急降下フェーズ開始 ===
                    ServerScheduler.schedule(hangTime, () -> {
                        // hangTime is counted from the cast. All dive offsets below are counted
                        // from this callback, not from the cast.
                        if (!sp.m_6084_() || landed[0]) return;

                        // 急降下方向は急降下開始時の水平視線で固定
                        Vec3 diveHorizontalDir = TechniqueHelpers.horizontalLookDirection(sp);
                        // The dive loop sound ends in one of two ways: it is stopped when the
                        // caster fails the check, or it is faded by
                        // playBlazingUniverseImpactSoundTransition on impact.
                        TechniqueSoundDispatcher.playLoopingOnEntity(level, sp, ModSounds.FLAME_BLAZING_UNIVERSE_DIVE,
                                SoundSource.PLAYERS, 1.8f, 1.0f);

                        // 各 tick の速度方向：水平成分 0.707 / 垂直 -0.707（約45度下向き、full vector = diveSpeed）
                        double horizontalSpeed = diveSpeed * 0.707;
                        double verticalSpeed = -diveSpeed * 0.707;

                        // 最大60tick急降下
                        for (int i = 0; i < 60; i++) {
                            int t = i;
                            ServerScheduler.schedule(t, () -> {
                                if (landed[0]) return;
                                // If the caster fails the check mid-dive, the dive ends with no
                                // impact and the loop sound is stopped.
                                if (!sp.m_6084_()) {
                                    landed[0] = true;
                                    TechniqueSoundDispatcher.stopOnEntity(level, sp,
                                            ModSounds.FLAME_BLAZING_UNIVERSE_DIVE, SoundSource.PLAYERS);
                                    return;
                                }
                                // 着地判定: 急降下開始から数tick経過後の接地のみ
                                if (sp.m_20096_() && t > 3) {
                                    landed[0] = true;
                                    playBlazingUniverseImpactSoundTransition(level, sp);
                                    // The impact is centred on the caster's position at the moment
                                    // of landing, wherever the dive ended.
                                    performBlazeImpact(level, sp, impactRadius, damage,
                                            rootSilenceTicks, burnSeconds, atkPrio, filter);
                                    // 着地ロールアニメーション
                                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_BLAZING_UNIVERSE,
                                        new ResourceLocation("kimetsucraft", "flame/blazing_universe_roll"), 2000);
                                    return;
                                }
                                // velocity 設定
                                sp.m_20334_(
                                        diveHorizontalDir.f_82479_ * horizontalSpeed,
                                        verticalSpeed,
                                        diveHorizontalDir.f_82481_ * horizontalSpeed);
                                // The caster's own velocity is set before targets are gathered, so
                                // playerPos below is read after this tick's velocity has been
                                // applied.
                                sp.f_19812_ = true;
                                sp.f_19864_ = true;

                                // 周囲 dragRadius 内の敵を急降下軌道に巻き込み、キャスターへ寄せる
                                Vec3 playerPos = sp.m_20182_();
                                double r2 = dragRadius * dragRadius;
                                AttackContext.withPriority(atkPrio, () -> {
                                    // The search box is the caster's bounding box inflated by
                                    // dragRadius. The distance test below then trims it to a
                                    // sphere of that radius.
                                    List<LivingEntity> targets = level.m_6443_(net.minecraft.world.entity.LivingEntity.class,
                                            sp.m_20191_().m_82400_(dragRadius), filter);
                                    for (LivingEntity target : targets) {
                                        if (target.m_20280_(sp) > r2) continue;
                                        // canAffect is used here, not shouldDealDamage. The drag
                                        // only moves targets; all damage comes from the impact.
                                        if (!PriorityUtil.canAffect(target)) continue;
                                        // キャスター寄り水平補正（キャスターへの方向 ×0.3）
                                        Vec3 toPlayer = playerPos.m_82546_(target.m_20182_());
                                        // The pull is 30% of the offset to the caster. For
                                        // example, a target 4 blocks behind gets 1.2 toward the
                                        // caster, added to the dive's horizontal velocity. Its
                                        // vertical velocity is the dive speed plus 0.05.
                                        Vec3 correction = toPlayer.m_82490_(0.3);
                                        target.m_20334_(
                                                diveHorizontalDir.f_82479_ * horizontalSpeed + correction.f_82479_,
                                                verticalSpeed + 0.05,
                                                diveHorizontalDir.f_82481_ * horizontalSpeed + correction.f_82481_);
                                        target.f_19812_ = true;
                                        target.f_19864_ = true;
                                        // The f_19789_ field is reset to 0 on every dragged tick,
                                        // as the Rengoku pull also does.
                                        target.f_19789_ = 0f;
                                    }
                                });
                            });
                        }

                        // 61tick時点で未着地なら着弾処理（フェイルセーフ）
                        ServerScheduler.schedule(61, () -> {
                            // The fail-safe runs at offset 61, after the last dive tick at 59. If
                            // neither a landing nor a failure happened, the impact fires wherever
                            // the caster is.
                            if (landed[0]) return;
                            if (!sp.m_6084_()) {
                                landed[0] = true;
                                TechniqueSoundDispatcher.stopOnEntity(level, sp,
                                        ModSounds.FLAME_BLAZING_UNIVERSE_DIVE, SoundSource.PLAYERS);
                                return;
                            }
                            landed[0] = true;
                            playBlazingUniverseImpactSoundTransition(level, sp);
                            performBlazeImpact(level, sp, impactRadius, damage,
                                    rootSilenceTicks, burnSeconds, atkPrio, filter);
                            // 着地ロールアニメーション
                            TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_BLAZING_UNIVERSE,
                                new ResourceLocation("kimetsucraft", "flame/blazing_universe_roll"), 2000);
                        });
                    });
                }
        ));

        // ========== 炎の呼吸 (Blooming Flame Undulation) ==========
        Techniques.register(TechniqueId.FLAME_BLOOMING_UNDULATION, new Techniques.Def("Blooming Flame Undulation",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameBloomingUndulationMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameBloomingUndulationStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameBloomingUndulationCooldownTicks.get(),
                Techniques.Type.DEFENSE,
                (caster, cap) -> {
                    // Blooming Flame Undulation sends a widening cone of hits forward from a point
                    // fixed at cast time, advancing in waves over sweepTicks ticks.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === アニメーション ===
                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_BLOOMING_UNDULATION,
                        new ResourceLocation("kimetsucraft", "flame/blooming_flame_undulation"));

                    // === Priority Defense ===
                    sp.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
                        // Same shield rule as the others: it is applied only when both the
                        // priority and the duration are non-zero and positive.
                        int pr = TechniqueBalanceConfig.COMMON.flameBloomingUndulationDP.get();
                        int dur = TechniqueBalanceConfig.COMMON.flameBloomingUndulationDPDurationTicks.get();
                        if (pr != 0 && dur > 0) {
                            int now = level.m_7654_().m_129921_();
                            s.setPriorityShieldPriority(pr);
                            s.setPriorityShieldExpiresTick(now + dur);
                            s.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

                    // === 攻撃パラメータ ===
                    int executeDelay = InternalMechanicsConfig.COMMON.flameBloomingUndulationExecuteDelayTicks.get();
                    // Every cone and damage parameter is read at cast time and captured by the
                    // wave callbacks.
                    double coneLength      = TechniqueBalanceConfig.COMMON.flameBloomingUndulationConeLength.get();
                    double baseRadius      = TechniqueBalanceConfig.COMMON.flameBloomingUndulationConeBaseRadius.get();
                    double endRadius       = TechniqueBalanceConfig.COMMON.flameBloomingUndulationConeEndRadius.get();
                    int sweepTicks         = TechniqueBalanceConfig.COMMON.flameBloomingUndulationSweepTicks.get();
                    float baseDamage  = TechniqueBalanceConfig.COMMON.flameBloomingUndulationDamage.get().floatValue();
                    float perStrDmg   = TechniqueBalanceConfig.COMMON.flameBloomingUndulationDamagePerLevel.get().floatValue();
                    // Damage is fixed at cast time, so every wave deals the same amount.
                    float damage      = FlamePassiveHelper.calculateFlameTechniqueDamage(sp, baseDamage, perStrDmg, cap);
                    double pushBack        = TechniqueBalanceConfig.COMMON.flameBloomingUndulationPushBack.get();
                    double pushUp          = TechniqueBalanceConfig.COMMON.flameBloomingUndulationPushUp.get();
                    int burnSeconds        = TechniqueBalanceConfig.COMMON.flameBloomingUndulationBurnSeconds.get();
                    int atkPrio            = TechniqueBalanceConfig.COMMON.flameBloomingUndulationAP.get();

                    // 前面方向とコーン起点（目線から前方0.8）をexecuteスケジュール前にキャプチャ
                    Vec3 coneForward = sp.m_20154_();
                    Vec3 coneOrigin = sp.m_146892_().m_82549_(coneForward.m_82490_(0.8));
                    // Holds the ids seen across all waves. An id is added before the priority and
                    // damage checks, so a target rejected by one wave is never considered again by
                    // later waves.
                    java.util.Set<Integer> hitIds = new java.util.HashSet<>();

                    // === executeDelay 時に攻撃SE + VFX ===
                    ServerScheduler.schedule(executeDelay, () -> {
                        if (!sp.m_6084_()) return;
                        TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.FLAME_BLOOMING_UNDULATION,
                                SoundSource.PLAYERS, 1.5f, 1.0f);
                        // The particles are placed at the captured cone origin but oriented with
                        // the caster's current rotation at executeDelay. That rotation can differ
                        // from the captured forward vector.
                        net.minecraft.world.phys.Vec3 vfxPos = coneOrigin;
                        io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager.spawnAt(
                                level, "flame/blooming_undulation_v2",
                                vfxPos, 1.0f, sp.m_146909_(), sp.m_146908_(), 0.0f);
                    });

                    // === 波面ごとにコーン内の敵へ重複なしでヒット ===
                    for (int i = 0; i < sweepTicks; i++) {
                        // For wave i, BloomingUndulationGeometry supplies both the scheduler tick
                        // and the wavefront distance. The cone search is limited by that distance,
                        // so the hit front advances outward over successive waves.
                        int delayedTick = BloomingUndulationGeometry.sweepTick(executeDelay, i);
                        double wavefrontDist = BloomingUndulationGeometry.wavefrontDistance(coneLength, sweepTicks, i);
                        ServerScheduler.schedule(delayedTick, () -> {
                            if (!sp.m_6084_()) return;
                            // The target filter is rebuilt on every wave rather than captured
                            // once.
                            java.util.function.Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(sp);
                            List<LivingEntity> targets = HitboxUtil.findLivingInCone(
                                level, coneOrigin, coneForward,
                                coneLength, baseRadius, endRadius, wavefrontDist, sp, filter);
                            net.minecraft.world.damagesource.DamageSource src = level.m_269111_().m_269333_(sp);
                            AttackContext.withPriority(atkPrio, () -> {
                                for (LivingEntity t : targets) {
                                    if (!hitIds.add(t.m_19879_())) continue;
                                    if (!PriorityUtil.shouldDealDamage(t)) continue;
                                    // The push and the burn are applied only when the damage call
                                    // reports success.
                                    if (!FlamePassiveHelper.flameDamageWithSoundNoMultiplier(sp, t, src, damage)) continue;
                                    // コーン起点から水平方向へ押し出す（真上にいる場合は視線方向）
                                    Vec3 toTarget = t.m_20182_().m_82546_(coneOrigin);
                                    Vec3 pushDir = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
                                    // If the target's horizontal offset from the origin has a
                                    // squared length of 0.001 or less, the caster's horizontal
                                    // look direction is used instead.
                                    if (pushDir.m_82556_() > 0.001) pushDir = pushDir.m_82541_();
                                    else pushDir = TechniqueHelpers.horizontalLookDirection(sp);
                                    Vec3 tv = t.m_20184_();
                                    // The push is added to the current horizontal velocity. Y
                                    // keeps only its upward part and then adds pushUp. For
                                    // example, a Y velocity of -0.5 with pushUp 0.4 becomes 0.4.
                                    t.m_20334_(
                                        tv.f_82479_ + pushDir.f_82479_ * pushBack,
                                        Math.max(tv.f_82480_, 0.0) + pushUp,
                                        tv.f_82481_ + pushDir.f_82481_ * pushBack);
                                    t.f_19812_ = true;
                                    t.f_19864_ = true;
                                    // A burnSeconds value of 0 or less skips setting the target on
                                    // fire.
                                    if (burnSeconds > 0) t.m_20254_(burnSeconds);
                                }
                            });
                        });
                    }
                }
        ));

        // ========== 炎の呼吸 (Flame Tiger) ==========
        Techniques.register(TechniqueId.FLAME_TIGER, new Techniques.Def("Flame Tiger",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameTigerMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameTigerStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameTigerCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    // Flame Tiger plays its launch sound at 5 ticks, spawns a FlameTigerEntity at
                    // 8 ticks, and leaves all travel and explosion hits to that entity.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === アニメーション ===
                    TechniqueAnimations.playAnimation(sp, TechniqueId.FLAME_TIGER,
                        new ResourceLocation("kimetsucraft", "flame/flame_tiger"));

                    // === Priority Defense ===
                    sp.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
                        // Same shield rule as the others: it is applied only when both the
                        // priority and the duration are non-zero and positive.
                        int pr = TechniqueBalanceConfig.COMMON.flameTigerDP.get();
                        int dur = TechniqueBalanceConfig.COMMON.flameTigerDPDurationTicks.get();
                        if (pr != 0 && dur > 0) {
                            int now = level.m_7654_().m_129921_();
                            s.setPriorityShieldPriority(pr);
                            s.setPriorityShieldExpiresTick(now + dur);
                            s.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

                    // === 発射SE + 発射遅延 ===
                    ServerScheduler.schedule(5, () -> {
                        if (!sp.m_6084_()) return;
                        TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.FLAME_TIGER_LAUNCH,
                                SoundSource.PLAYERS, 1.5f, 1.0f);
                    });
                    // The launch happens 8 ticks after the cast, 3 ticks after the launch sound.
                    // Direction and damage are sampled at that moment.
                    ServerScheduler.schedule(8, () -> {
                        if (!sp.m_6084_()) return;
                        // This is the full look vector, including pitch. The tiger is configured
                        // to travel along it.
                        Vec3 direction = sp.m_20154_();

                        // 移動中ダメージ / 爆発ダメージ
                        float baseTravelDmg    = TechniqueBalanceConfig.COMMON.flameTigerTravelDamage.get().floatValue();
                        float baseExplosionDmg = TechniqueBalanceConfig.COMMON.flameTigerExplosionDamage.get().floatValue();
                        float perStrDmg        = TechniqueBalanceConfig.COMMON.flameTigerDamagePerLevel.get().floatValue();
                        // Both damages come from TechniqueHelpers.calculateTechniqueDamage rather
                        // than FlamePassiveHelper, and both share the same per-level increment.
                        float travelDamage    = TechniqueHelpers.calculateTechniqueDamage(baseTravelDmg,    perStrDmg, cap);
                        float explosionDamage = TechniqueHelpers.calculateTechniqueDamage(baseExplosionDmg, perStrDmg, cap);

                        // 発射方向から虎の向きを算出
                        float yaw = (float) Math.toDegrees(Math.atan2(
                            -direction.f_82479_, direction.f_82481_));
                        float pitch = (float) -Math.toDegrees(Math.asin(direction.f_82480_));
                        io.github.dramebex.kimetsucraft.entity.FlameTigerEntity tiger =
                            new io.github.dramebex.kimetsucraft.entity.FlameTigerEntity(
                                io.github.dramebex.kimetsucraft.entity.ModEntities.FLAME_TIGER.get(), level);
                        // The tiger spawns one block above the caster's position.
                        tiger.m_6034_(sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_());
                        tiger.m_146922_(yaw);
                        tiger.m_146926_(pitch);
                        // 最大距離に10ブロックの余裕を加える
                        double maxDist = TechniqueBalanceConfig.COMMON.flameTigerMaxDistance.get() + 10.0;
                        tiger.configure(sp, direction,
                            TechniqueBalanceConfig.COMMON.flameTigerSpeed.get(),
                            maxDist,
                            travelDamage, explosionDamage,
                            TechniqueBalanceConfig.COMMON.flameTigerExplosionRadius.get(),
                            // 移動中ノックバックは config ×3
                            TechniqueBalanceConfig.COMMON.flameTigerTravelPush.get() * 3.0,
                            TechniqueBalanceConfig.COMMON.flameTigerExplosionPush.get(),
                            TechniqueBalanceConfig.COMMON.flameTigerBurnSeconds.get(),
                            TechniqueBalanceConfig.COMMON.flameTigerAP.get());
                        // The entity is added to the level only after its rotation and configure
                        // are set, so it enters already aimed and armed.
                        level.m_7967_(tiger);
                        // 7tick後、虎がまだ飛んでいれば移動ループSEを再生
                        ServerScheduler.schedule(7, () -> {
                            // The travel loop starts 7 ticks after the spawn (15 after the cast),
                            // and only if the tiger passes m_6084_, is not removed and has not
                            // exploded.
                            if (!tiger.m_6084_() || tiger.m_213877_() || tiger.hasExploded()) return;
                            TechniqueSoundDispatcher.playLoopingOnEntity(level, tiger, ModSounds.FLAME_TIGER_TRAVEL,
                                    SoundSource.PLAYERS, 1.5f, 1.0f);
                        });
                    });
                }
        ));

        // ========== 炎の呼吸 (Rengoku) ==========
        Techniques.register(TechniqueId.FLAME_RENGOKU, new Techniques.Def("Rengoku",
                BreathType.FLAME,
                TechniqueBalanceConfig.COMMON.flameRengokuMinLevel.get(),
                TechniqueBalanceConfig.COMMON.flameRengokuStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.flameRengokuCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    // Rengoku turns a stored charge into a tier and a damage multiplier. It then
                    // rushes the caster forward with a visual dragon, pulls targets along every
                    // tick, and ends with performBlazeImpact.
                    final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    var sp = caster;

                    // === チャージ量計算 ===
                    int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
                    int maxCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();
                    int chargeTicks;
                    if (sp instanceof net.minecraft.server.level.ServerPlayer) {
                        // Player casters use the charge ticks stored by Techniques for their UUID.
                        // Any other caster is treated as fully charged.
                        chargeTicks = Techniques.consumePendingChargeTicks(sp.m_20148_());
                    } else {
                        chargeTicks = maxCharge; // 非プレイヤー: 最大チャージ
                    }
                    // The charge is clamped into [minCharge, maxCharge] and mapped to a ratio from
                    // 0 to 1. For example, with min 10 and max 50: 70 becomes 50 and ratio 1.0, 5
                    // becomes 10 and ratio 0, and 30 gives ratio 0.5, which yields a multiplier of
                    // 2/3.
                    int effectiveCharge = Math.max(minCharge, Math.min(chargeTicks, maxCharge));
                    float chargeRatio = (float)(effectiveCharge - minCharge) / (float)(maxCharge - minCharge);
                    // チャージ量に応じたダメージ倍率
                    float damageMultiplier = calculateRengokuDamageMultiplier(chargeRatio);

                    // === Priority Defense ===
                    sp.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
                        // Same shield rule as the others: it is applied only when both the
                        // priority and the duration are non-zero and positive.
                        int pr = TechniqueBalanceConfig.COMMON.flameRengokuDP.get();
                        int dur = TechniqueBalanceConfig.COMMON.flameRengokuDPDurationTicks.get();
                        if (pr != 0 && dur > 0) {
                            int now = level.m_7654_().m_129921_();
                            s.setPriorityShieldPriority(pr);
                            s.setPriorityShieldExpiresTick(now + dur);
                            s.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

                    // 落下ダメージ無効
                    cap.setNoFallTicks(TechniqueBalanceConfig.COMMON.flameRengokuNoFallTicks.get());

                    // === チャージ量に対応した攻撃ティアとドラゴンのアニメーション ===
                    int attackTier = Techniques.getRengokuAttackTier(effectiveCharge, minCharge, maxCharge);
                    String attackAnimName = "attack_interval_" + attackTier;

                    // 突進の持続tick（ティアごと）
                    int duration = switch (attackTier) {
                        case 1 -> 56;
                        case 2 -> 83;
                        case 3 -> 93;
                        case 4 -> 98;
                        default -> 56;
                    };
                    // ドラゴン視覚エンティティとキャスターアニメーションの表示tick（ティアごと）
                    int dragonVisualDuration = switch (attackTier) {
                        case 1 -> 65;
                        case 2 -> 92;
                        case 3 -> 102;
                        case 4 -> 107;
                        default -> 65;
                    };

                    // 突進アニメーション
                    TechniqueAnimations.playAnimationWithDuration(sp, TechniqueId.FLAME_RENGOKU,
                        new ResourceLocation("kimetsucraft", "flame/rengoku_rush"), dragonVisualDuration);

                    // === 突進ループSE（終了直前にフェードアウト） ===
                    TechniqueSoundDispatcher.playLoopingOnEntity(level, sp, ModSounds.FLAME_RENGOKU_EMBESTIDA,
                            SoundSource.PLAYERS, 1.8f, 1.0f);

                    // === ダメージ量 ===
                    float baseExplosionDmg = TechniqueBalanceConfig.COMMON.flameRengokuBaseExplosionDamage.get().floatValue();
                    // The explosion is the base damage times the charge multiplier, then passed
                    // through the passive multiplier. Dragon damage first adds level scaling
                    // through calculateTechniqueDamage and then applies the same two multipliers.
                    float explosionDamage = FlamePassiveHelper.applyPassiveMultiplier(sp, baseExplosionDmg * damageMultiplier);
                    
                    float baseDragonDmg = TechniqueBalanceConfig.COMMON.flameRengokuDragonDamagePerTick.get().floatValue();
                    float perLevelDmg = TechniqueBalanceConfig.COMMON.flameRengokuDragonDamagePerLevel.get().floatValue();
                    float dragonDamage = FlamePassiveHelper.applyPassiveMultiplier(sp,
                            TechniqueHelpers.calculateTechniqueDamage(baseDragonDmg, perLevelDmg, cap) * damageMultiplier);

                    Techniques.consumePendingMoveDirection(sp.m_20148_());

                    // === 視覚用ドラゴン生成（前回の残りは破棄） ===
                    GeckoVisualEntity oldDragon = Techniques.consumePendingRengokuDragon(sp.m_20148_());
                    if (oldDragon != null && oldDragon.m_6084_()) {
                        oldDragon.m_146870_();
                    }

                    GeckoVisualEntity dragon = new GeckoVisualEntity(
                        io.github.dramebex.kimetsucraft.entity.ModEntities.GECKO_VISUAL.get(), level);
                    dragon.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                    dragon.m_146922_(sp.m_146908_());
                    dragon.setVariant("flame_dragon");
                    dragon.setLooping(false);
                    // ドラゴンのアニメーションを攻撃ティアに合わせる
                    dragon.setAnimationName(attackAnimName);
                    // The dragon is configured to live for dragonVisualDuration and is passed the
                    // caster.
                    dragon.configure(dragonVisualDuration, true, true, sp);
                    level.m_7967_(dragon);
                    // ティアごとの突進エフェクト
                    String intervalEffectName = "flame/rengoku_interval_attack_" + attackTier;
                    AAAParticlesManager.spawnOnEntity(
                            level,
                            intervalEffectName,
                            sp,
                            net.minecraft.world.phys.Vec3.f_82478_,
                            1.0F,
                            false);
                    final GeckoVisualEntity dragonRef = dragon;
                    // The caster is silenced for exactly the rush duration.
                    ControlApi.silenceTicksSelf(sp, duration);
                    double speed = TechniqueBalanceConfig.COMMON.flameRengokuDragonSpeed.get();
                    double hitRadius = TechniqueBalanceConfig.COMMON.flameRengokuDragonHitRadius.get();

                    // stepHeight boost 適用（突進中に1ブロックの段差を踏み越える）
                    var stepAttr = sp.m_21051_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
                    // The modifier with this UUID is removed before being added, so repeated casts
                    // keep only one step modifier. If the attribute is missing, no step boost is
                    // applied at all.
                    if (stepAttr != null) {
                        stepAttr.m_22120_(RENGOKU_STEP_UUID);
                        stepAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            RENGOKU_STEP_UUID, "kimetsucraft:rengoku_step", 1.0,
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
                    }

                    // === 突進：毎tick 水平視線方向へ前進し、範囲内の敵をキャスター前方へ引き寄せる ===
                    int ap = TechniqueBalanceConfig.COMMON.flameRengokuAP.get();
                    net.minecraft.world.damagesource.DamageSource src = level.m_269111_().m_269333_(sp);
                    java.util.function.Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(sp);
                    // One callback is scheduled for each rush tick, at offsets 0 to duration-1.
                    // Together they drive movement, pull and damage.
                    for (int i = 0; i < duration; i++) {
                        int tick = i;
                        ServerScheduler.schedule(tick, () -> {
                            // If the caster fails the check, the dragon is discarded, both rush
                            // sounds stop and the step modifier is removed. This repeats on each
                            // remaining tick, and the end callback then returns early, so no
                            // explosion happens.
                            if (!sp.m_6084_()) {
                                dragonRef.m_146870_();
                                stopRengokuRushSounds(level, sp);
                                var stepAttrDeath = sp.m_21051_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
                                if (stepAttrDeath != null) stepAttrDeath.m_22120_(RENGOKU_STEP_UUID);
                                return;
                            }
                            // 現在の視線方向の水平成分で前進（Y速度は維持）
                            Vec3 look = sp.m_20154_();
                            // The direction is re-read from the current look every tick, so the
                            // caster steers the rush by turning. Only Y velocity is kept from
                            // before.
                            Vec3 currentDir = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
                            Vec3 vel = sp.m_20184_();
                            sp.m_20334_(currentDir.f_82479_ * speed, vel.f_82480_, currentDir.f_82481_ * speed);
                            sp.f_19812_ = true;
                            sp.f_19864_ = true;
                            sp.f_19789_ = 0f;

                            AttackContext.withPriority(ap, () -> {
                                List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                                    sp.m_20191_().m_82400_(hitRadius), filter);
                                double r2 = hitRadius * hitRadius;
                                for (LivingEntity t : targets) {
                                    // The search box is trimmed by squared distance to a sphere of
                                    // hitRadius around the caster.
                                    if (t.m_20280_(sp) > r2) continue;
                                    if (!PriorityUtil.canAffect(t)) continue;
                                    // キャスター前方 1.5・上方 1.3 の位置へ敵を寄せる
                                    Vec3 idealPos = sp.m_20182_().m_82549_(currentDir.m_82490_(1.5)).m_82520_(0, 1.3, 0);
                                    Vec3 toIdeal = idealPos.m_82546_(t.m_20182_());
                                    Vec3 baseVel = currentDir.m_82490_(speed);
                                    Vec3 correction = toIdeal.m_82490_(0.7);
                                    t.m_20334_(
                                        baseVel.f_82479_ + correction.f_82479_,
                                        correction.f_82480_,
                                        baseVel.f_82481_ + correction.f_82481_);
                                    t.f_19812_ = true;
                                    t.f_19864_ = true;
                                    t.f_19789_ = 0f;
                                    // ダメージは 10tick 毎
                                    if (tick % 10 == 0) {
                                        FlamePassiveHelper.flameDamageWithSoundNoMultiplier(sp, t, src, dragonDamage);
                                    }
                                }
                            });
                        });
                    }

                    // === 突進終了の10tick前に噛みつき＋爆発SE ===
                    int biteSoundStartTick = Math.max(0, duration - RENGOKU_BITE_SOUND_LEAD_TICKS);
                    ServerScheduler.schedule(biteSoundStartTick, () -> {
                        if (!sp.m_6084_()) return;
                        TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.FLAME_RENGOKU_BITE_AND_EXPLOSION,
                                SoundSource.PLAYERS, 1.8f, 1.0f);
                    });

                    // The fade begins at biteSoundStartTick + 10, which equals duration for every
                    // tier, and lasts RENGOKU_EMBESTIDA_FADE_TICKS.
                    ServerScheduler.schedule(biteSoundStartTick + RENGOKU_EMBESTIDA_FADE_DELAY_TICKS, () -> {
                        if (!sp.m_6084_()) return;
                        TechniqueSoundDispatcher.fadeOutOnEntity(level, sp, ModSounds.FLAME_RENGOKU_EMBESTIDA,
                                SoundSource.PLAYERS, RENGOKU_EMBESTIDA_FADE_TICKS);
                    });

                    // === 突進終了1tick前に爆発VFX ===
                    int explosionEffectStartTick = duration - 1;
                    // The explosion particles are shown one tick before the end callback, so they
                    // lead the impact by a tick.
                    if (explosionEffectStartTick >= 0) {
                        ServerScheduler.schedule(explosionEffectStartTick, () -> {
                            if (!sp.m_6084_()) return;
                            AAAParticlesManager.spawnOnEntity(level, "flame/explosion", sp, Vec3.f_82478_, 1.8f, false);
                        });
                    }

                    // === 突進終了：停止、stepHeight 解除、爆発 ===
                    ServerScheduler.schedule(duration, () -> {
                        if (!sp.m_6084_()) return;
                        // 水平速度を0にして停止
                        Vec3 vel = sp.m_20184_();
                        sp.m_20334_(0, vel.f_82480_, 0);
                        // stepHeight modifier 除去
                        var stepAttrEnd = sp.m_21051_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
                        if (stepAttrEnd != null) stepAttrEnd.m_22120_(RENGOKU_STEP_UUID);
                        double explosionRadius = TechniqueBalanceConfig.COMMON.flameRengokuExplosionRadius.get();
                        int burnSeconds = TechniqueBalanceConfig.COMMON.flameRengokuExplosionBurnSeconds.get();
                        // A rootSilenceTicks of 0 means the Rengoku explosion damages, burns and
                        // knocks back, but never roots or silences.
                        performBlazeImpact(level, sp, explosionRadius, explosionDamage, 0,
                                burnSeconds, ap, filter);
                    });
                }
        ));
    }

    /**
     * Stops both Rengoku sounds. It is used on the caster-failure path, where neither the normal
     * fade nor the bite sound's end can be relied on.
     */
    private static void stopRengokuRushSounds(ServerLevel level, LivingEntity entity) {
        TechniqueSoundDispatcher.stopOnEntity(level, entity,
                ModSounds.FLAME_RENGOKU_EMBESTIDA, SoundSource.PLAYERS);
        TechniqueSoundDispatcher.stopOnEntity(level, entity,
                ModSounds.FLAME_RENGOKU_BITE_AND_EXPLOSION, SoundSource.PLAYERS);
    }

    /**
     * The dive loop fades over 4 ticks while the impact sound starts after 3, so the two overlap
     * by about one tick. The impact sound is skipped if the entity fails m_6084_ by then.
     */
    private static void playBlazingUniverseImpactSoundTransition(ServerLevel level, LivingEntity entity) {
        TechniqueSoundDispatcher.fadeOutOnEntity(level, entity,
                ModSounds.FLAME_BLAZING_UNIVERSE_DIVE, SoundSource.PLAYERS, 4);
        ServerScheduler.schedule(3, () -> {
            if (!entity.m_6084_()) return;
            TechniqueSoundDispatcher.playOnEntity(level, entity,
                    ModSounds.FLAME_BLAZING_UNIVERSE_IMPACT, SoundSource.PLAYERS, 1.8f, 1.0f);
        });
    }

    /**
     * Shared final area hit for Blazing Universe and Rengoku. Every target within impactRadius in
     * XZ that passes shouldDealDamage and takes damage may be rooted and silenced and set on fire,
     * and is always thrown outward. It runs inside the given attack priority.
     */
    private static void performBlazeImpact(ServerLevel level, LivingEntity sp, double impactRadius,
                                           float damage, int rootSilenceTicks, int burnSeconds,
                                           int atkPrio, java.util.function.Predicate<LivingEntity> filter) {
        // The centre is captured at call time. The delayed particles attach to the entity and
        // follow wherever it is 3 ticks later.
        Vec3 pos = sp.m_20182_();
        // 3tick後に着弾VFX
        ServerScheduler.schedule(3, () -> {
            if (!sp.m_6084_()) return;
            AAAParticlesManager.spawnOnEntity(level, "flame/rengoku_explosion_2", sp, Vec3.f_82478_, 1.0f, false);
        });
        // The box spans from 1 below to 2 above the centre. The circle test then uses each
        // target's bounding-box centre in XZ, not its feet.
        AABB impactBox = new AABB(
            pos.f_82479_ - impactRadius, pos.f_82480_ - 1.0, pos.f_82481_ - impactRadius,
            pos.f_82479_ + impactRadius, pos.f_82480_ + 2.0, pos.f_82481_ + impactRadius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, impactBox, filter);
        net.minecraft.world.damagesource.DamageSource src = level.m_269111_().m_269333_(sp);
        double r2 = impactRadius * impactRadius;
        AttackContext.withPriority(atkPrio, () -> {
            for (LivingEntity t : targets) {
                Vec3 tc = t.m_20191_().m_82399_();
                double dx = tc.f_82479_ - pos.f_82479_;
                double dz = tc.f_82481_ - pos.f_82481_;
                if (dx * dx + dz * dz > r2) continue; // 円形範囲
                if (!PriorityUtil.shouldDealDamage(t)) continue;
                // Root, burn and knockback apply only after successful damage. A rootSilenceTicks
                // or burnSeconds of 0 or less skips that effect.
                if (!FlamePassiveHelper.flameDamageWithSoundNoMultiplier(sp, t, src, damage)) continue;
                if (rootSilenceTicks > 0) ControlApi.rootAndSilenceTicks(t, rootSilenceTicks);
                if (burnSeconds > 0) t.m_20254_(burnSeconds);
                // 着弾点から外向きに固定強度でノックバック
                Vec3 tcCenter = t.m_20191_().m_82399_();
                // The direction is normalised in 3D, so the horizontal push shrinks when the
                // target is above or below the centre. For example, a target whose centre is 1 up
                // and 1 out gives about 0.707 horizontal, so the push is about 1.27 instead of
                // 1.8. Y velocity is always set to 1.2.
                Vec3 dir = tcCenter.m_82546_(pos).m_82541_();
                // 水平成分強度
                double horizontalStrength = 1.8;
                // Y速度
                double yBoost = 1.2;
                t.m_20334_(dir.f_82479_ * horizontalStrength, yBoost, dir.f_82481_ * horizontalStrength);
                t.f_19812_ = true;
                t.f_19864_ = true;
            }
        });
    }

    /**
     * チャージ量に応じた Rengoku ダメージ倍率を計算
     *
     * ルール（actualCharge = 0.25 + chargeRatio * 0.75 で normalize）：
     *   actualCharge <= 0.60: 0.5
     *   actualCharge <= 0.85: 2/3
     *   actualCharge <= 0.95: 1.0
     *   それ以上        : 1.2
     */
    public static float calculateRengokuDamageMultiplier(float chargeRatio) {
        // Worked values: a ratio of 0 gives 0.25 and a multiplier of 0.5. A ratio of 0.5 gives
        // 0.625 and 2/3. A ratio of 0.9 gives 0.925 and 1.0. A ratio of 1 gives 1.0 and 1.2.
        // Reaching 1.2 needs a ratio above about 0.933.
        float actualPercentage = 0.25f + chargeRatio * 0.75f;
        if (actualPercentage <= 0.60f) {
            return 0.5f;
        } else if (actualPercentage <= 0.85f) {
            return 2.0f / 3.0f;
        } else if (actualPercentage <= 0.95f) {
            return 1.0f;
        } else {
            return 1.2f;
        }
    }
}
