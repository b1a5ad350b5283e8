package io.github.dramebex.kimetsucraft.technique.demon;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.entity.BloodAreaEntity;
import io.github.dramebex.kimetsucraft.entity.BloodSlashEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Attack runtime for the Demon NPC family: the server-side behaviour code of
 * the demon techniques lives here.
 */
public final class DemonTechniques {

    private DemonTechniques() {}

    /**
     * Scales damage by a per-profile multiplier so the tier progression
     * (weak/normal/strong) translates to actual combat feel without
     * threading the multiplier through every constant.
     */
    private static float profileDamageMultiplier(LivingEntity caster) {
        if (!(caster instanceof BaseDemonEntity demon)) return 1f;
        NpcProfile p = demon.getProfile();
        if (p == null) return 1f;
        return switch (p.id()) {
            case "kimetsucraft:demon_weak"   -> 0.75f;
            case "kimetsucraft:demon_strong" -> 1.5f;
            default                          -> 1f;
        };
    }

    // ===== Predator Leap =====
    private static final int   PREDATOR_LEAP_MIN_LEVEL = 1;
    private static final float PREDATOR_LEAP_STAMINA = 10f;
    private static final int   PREDATOR_LEAP_COOLDOWN = 182;
    private static final float PREDATOR_LEAP_DAMAGE = 5f;
    private static final double PREDATOR_LEAP_RANGE = 2.0;
    private static final double PREDATOR_LEAP_ARC = 140.0;
    private static final double PREDATOR_LEAP_HORIZONTAL_STRENGTH = 2.2;
    private static final double PREDATOR_LEAP_VERTICAL_STRENGTH = 0.4;
    private static final int   PREDATOR_LEAP_JUMP_START_TICKS = 12;
    private static final int   PREDATOR_LEAP_LANDING_CHECK_START_TICKS = 14;
    private static final int   PREDATOR_LEAP_CHECK_INTERVAL_TICKS = 2;
    private static final int   PREDATOR_LEAP_SLOWNESS_DURATION = 100;
    private static final int   PREDATOR_LEAP_SLOWNESS_AMPLIFIER = 2;
    /**
     * Length of the hit window in ticks, counted from the jump start. Hits
     * are evaluated every {@link #PREDATOR_LEAP_CHECK_INTERVAL_TICKS} ticks
     * from {@link #PREDATOR_LEAP_LANDING_CHECK_START_TICKS} until the end of
     * this window, unless the caster has landed.
     */
    private static final int   PREDATOR_LEAP_HIT_WINDOW_TICKS = 16;
    private static final int   PREDATOR_LEAP_ATTACK_PRIORITY  = 3;
    /** Last animation tick at which the landing is still polled. */
    private static final int   PREDATOR_LEAP_LANDING_WATCH_END_TICKS = 50;
    private static final double PREDATOR_LEAP_STALL_SPEED_SQR = 0.05 * 0.05;

    // ===== Frenzied Claws =====
    private static final int   FRENZIED_CLAWS_MIN_LEVEL = 1;
    private static final float FRENZIED_CLAWS_STAMINA = 12f;
    private static final int   FRENZIED_CLAWS_COOLDOWN = 234;
    private static final float FRENZIED_CLAWS_DAMAGE_PER_HIT = 1.875f;
    private static final int   FRENZIED_CLAWS_HIT_COUNT = 4;
    private static final int   FRENZIED_CLAWS_FIRST_HIT_TICK = 4;
    private static final int   FRENZIED_CLAWS_TICK_BETWEEN_HITS = 4;
    private static final double FRENZIED_CLAWS_RANGE = 2.5;
    private static final double FRENZIED_CLAWS_ARC = 60.0;
    private static final double FRENZIED_CLAWS_ADVANCE_PER_HIT = 0.15;
    private static final int   FRENZIED_CLAWS_ATTACK_PRIORITY = 2;
    private static final int   FRENZIED_CLAWS_BITE_TICK = 30;
    private static final float FRENZIED_CLAWS_BITE_DAMAGE = 3.75f;
    private static final double FRENZIED_CLAWS_BITE_ARC = 110.0;
    private static final float FRENZIED_CLAWS_BITE_LIFESTEAL = 0.5f;

    // ===== Blood Slash =====
    private static final int   BLOOD_SLASH_MIN_LEVEL = 1;
    private static final float BLOOD_SLASH_STAMINA = 14f;
    private static final int   BLOOD_SLASH_COOLDOWN = 364;
    private static final float BLOOD_SLASH_DAMAGE = 6f;
    private static final double BLOOD_SLASH_SPEED = 0.8;
    private static final double BLOOD_SLASH_MAX_DISTANCE = 40.0;
    private static final int   BLOOD_SLASH_POISON_AMPLIFIER = 1;
    private static final int   BLOOD_SLASH_POISON_DURATION = 100;
    private static final int   BLOOD_SLASH_ATTACK_PRIORITY = 3;

    // ===== Blood Area =====
    private static final int   BLOOD_AREA_MIN_LEVEL = 1;
    private static final float BLOOD_AREA_STAMINA = 18f;
    private static final int   BLOOD_AREA_COOLDOWN = 1000;
    private static final float BLOOD_AREA_DAMAGE = 25f;
    private static final float BLOOD_AREA_DOT_DAMAGE = 1.0f;
    private static final int   BLOOD_AREA_DOT_INTERVAL = 10;
    private static final double BLOOD_AREA_RADIUS = 8.0;
    private static final int   BLOOD_AREA_FUSE_TICKS = 58;
    private static final int   BLOOD_AREA_STASIS_TICKS = 40;
    private static final int   BLOOD_AREA_ATTACK_PRIORITY = 4;

    // ===== Blood Area placement tuning =====
    /** Farthest distance (blocks) of the forward sweep placement candidates. */
    private static final double BLOOD_AREA_MAX_PLACE_DISTANCE = 6.0;

    /** How far the caster scans forward for a candidate target. */
    private static final double BLOOD_AREA_TARGET_SEARCH_DISTANCE = 12.0;

    /** Full angle (degrees) of the forward arc used by {@link #findCandidateTarget}. */
    private static final double BLOOD_AREA_TARGET_SEARCH_ARC = 60.0;

    public static void registerAll() {
        registerPredatorLeap();
        registerFrenziedClaws();
        registerBloodSlash();
        registerBloodArea();
    }

    /**
     * Converts an animation-relative tick into a scheduler delay. Players use
     * the tick as-is; other casters get a fixed 3-tick offset subtracted
     * (clamped at 0).
     */
    private static int animationRelativeDelay(LivingEntity caster, int tickFromAnimationStart) {
        if (caster instanceof Player) return tickFromAnimationStart;
        return Math.max(0, tickFromAnimationStart - 3);
    }

    // ------------------------------------------------------------------
    // Predator Leap
    // ------------------------------------------------------------------
    private static void registerPredatorLeap() {
        Techniques.register(TechniqueId.DEMON_PREDATOR_LEAP, new Techniques.Def(
                "Predator Leap",
                BreathType.NONE,
                PREDATOR_LEAP_MIN_LEVEL, PREDATOR_LEAP_STAMINA, PREDATOR_LEAP_COOLDOWN,
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    // Damage-per-hit multiplier tied to the demon's NpcProfile tier
                    // (weak demon = 0.75×, normal = 1×, strong = 1.5×). Players
                    // always use 1×. We compute once here instead of recomputing
                    // inside every hit tick.
                    final float dmgMult = profileDamageMultiplier(caster);

                    boolean[] landed = {false};
                    int jumpDelay = animationRelativeDelay(caster, PREDATOR_LEAP_JUMP_START_TICKS);
                    int landingCheckStartDelay = animationRelativeDelay(caster, PREDATOR_LEAP_LANDING_CHECK_START_TICKS);
                    int hitCheckEndDelay = animationRelativeDelay(caster, PREDATOR_LEAP_JUMP_START_TICKS + PREDATOR_LEAP_HIT_WINDOW_TICKS);
                    int landingWatchEndDelay = animationRelativeDelay(caster, PREDATOR_LEAP_LANDING_WATCH_END_TICKS);

                    ServerScheduler.schedule(jumpDelay, () -> {
                        if (!caster.m_6084_()) return;
                        Vec3 look = TechniqueHelpers.horizontalLookDirection(caster);
                        caster.m_20334_(
                                look.f_82479_ * PREDATOR_LEAP_HORIZONTAL_STRENGTH,
                                PREDATOR_LEAP_VERTICAL_STRENGTH,
                                look.f_82481_ * PREDATOR_LEAP_HORIZONTAL_STRENGTH);
                        caster.f_19812_ = true;
                        caster.f_19864_ = true;
                    });

                    // Poll for the landing until it happens or the watch window ends.
                    for (int tick = landingCheckStartDelay; tick <= landingWatchEndDelay; tick += PREDATOR_LEAP_CHECK_INTERVAL_TICKS) {
                        final int delay = tick;
                        ServerScheduler.schedule(delay, () -> {
                            if (!caster.m_6084_() || landed[0]) return;
                            // Two ways to count as "landed" — normal ground contact,
                            // or the leap losing its horizontal momentum (e.g. stuck
                            // against a wall). Both stop the animation and end hit
                            // evaluation.
                            Vec3 vel = caster.m_20184_();
                            boolean stalled = (vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_) < PREDATOR_LEAP_STALL_SPEED_SQR;
                            if (caster.m_20096_() || stalled) {
                                landed[0] = true;
                                TechniqueAnimations.stopAnimation(caster);
                            }
                        });
                    }

                    float leapDamage = PREDATOR_LEAP_DAMAGE * dmgMult;
                    var filter = TechniqueHelpers.targetFilter(caster);
                    // Hits are evaluated until the caster lands; the landed guard
                    // below cancels the remaining checks.
                    for (int tick = landingCheckStartDelay; tick <= hitCheckEndDelay; tick += PREDATOR_LEAP_CHECK_INTERVAL_TICKS) {
                        final int delay = tick;
                        ServerScheduler.schedule(delay, () -> {
                            if (!caster.m_6084_() || landed[0]) return;
                            Vec3 currentLook = TechniqueHelpers.horizontalLookDirection(caster);
                            var targets = HitboxUtil.findLivingInFrontArc(
                                    level, caster.m_146892_(), currentLook,
                                    PREDATOR_LEAP_RANGE, Math.toRadians(PREDATOR_LEAP_ARC / 2.0),
                                    caster, filter);
                            if (targets.isEmpty()) return;
                            AttackContext.withPriority(PREDATOR_LEAP_ATTACK_PRIORITY, () -> {
                                for (LivingEntity target : targets) {
                                    if (!PriorityUtil.shouldDealDamage(target)) continue;
                                    boolean dealt = TechniqueHelpers.damageWithSound(target,
                                            TechniqueHelpers.techniqueDamageSource(caster, level), leapDamage);
                                    if (dealt) {
                                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                                                PREDATOR_LEAP_SLOWNESS_DURATION, PREDATOR_LEAP_SLOWNESS_AMPLIFIER,
                                                false, true));
                                    }
                                }
                            });
                        });
                    }
                }));
    }

    // ------------------------------------------------------------------
    // Frenzied Claws
    // ------------------------------------------------------------------
    private static void registerFrenziedClaws() {
        Techniques.register(TechniqueId.DEMON_FRENZIED_CLAWS, new Techniques.Def(
                "Frenzied Claws",
                BreathType.NONE,
                FRENZIED_CLAWS_MIN_LEVEL, FRENZIED_CLAWS_STAMINA, FRENZIED_CLAWS_COOLDOWN,
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    // Like Predator Leap, the 4 claw hits and the closing bite
                    // all scale with the caster's NpcProfile tier.
                    final float dmgMult = profileDamageMultiplier(caster);
                    final float hitDamage = FRENZIED_CLAWS_DAMAGE_PER_HIT * dmgMult;
                    final float biteDamage = FRENZIED_CLAWS_BITE_DAMAGE * dmgMult;

                    var filter = TechniqueHelpers.targetFilter(caster);

                    for (int i = 0; i < FRENZIED_CLAWS_HIT_COUNT; i++) {
                        int delay = FRENZIED_CLAWS_FIRST_HIT_TICK + i * FRENZIED_CLAWS_TICK_BETWEEN_HITS;
                        ServerScheduler.schedule(delay, () -> {
                            if (!caster.m_6084_()) return;
                            Vec3 look = TechniqueHelpers.horizontalLookDirection(caster);
                            Vec3 vel = caster.m_20184_();
                            caster.m_20334_(
                                    vel.f_82479_ + look.f_82479_ * FRENZIED_CLAWS_ADVANCE_PER_HIT,
                                    vel.f_82480_,
                                    vel.f_82481_ + look.f_82481_ * FRENZIED_CLAWS_ADVANCE_PER_HIT);
                            caster.f_19812_ = true;

                            // Rebuild targets each swing — the caster is mid-advance so the
                            // previous hit may have shifted enough for a different entity to
                            // sit in the arc.
                            var targets = HitboxUtil.findLivingInFrontArc(
                                    level, caster.m_146892_(), look,
                                    FRENZIED_CLAWS_RANGE, Math.toRadians(FRENZIED_CLAWS_ARC / 2.0),
                                    caster, filter);
                            AttackContext.withPriority(FRENZIED_CLAWS_ATTACK_PRIORITY, () -> {
                                for (LivingEntity target : targets) {
                                    if (!PriorityUtil.shouldDealDamage(target)) continue;
                                    TechniqueHelpers.damageWithSound(target,
                                            TechniqueHelpers.techniqueDamageSource(caster, level), hitDamage);
                                }
                            });
                        });
                    }

                    // Closing bite VFX, shown ahead of the bite damage tick.
                    ServerScheduler.schedule(20, () -> {
                        if (!caster.m_6084_()) return;
                        float biteScale;
                        double biteOffsetY;
                        double biteDistance;
                        if (caster instanceof BaseDemonEntity demon) {
                            biteScale    = switch (demon.getVariant()) {
                                case 0  -> 1.50f;
                                case 2  -> 2.35f;
                                default -> 1.95f;
                            };
                            biteOffsetY  = switch (demon.getVariant()) {
                                case 0  -> 1.50;
                                case 2  -> 2.35;
                                default -> 1.95;
                            };
                            biteDistance = switch (demon.getVariant()) {
                                case 0  -> 1.50;
                                case 2  -> 2.35;
                                default -> 1.95;
                            };
                        } else {
                            biteScale    = 1.50f;
                            biteOffsetY  = 1.50;
                            biteDistance = 1.5;
                        }
                        Vec3 look = TechniqueHelpers.horizontalLookDirection(caster);
                        Vec3 effectPos = caster.m_20182_()
                                .m_82520_(0, biteOffsetY, 0)
                                .m_82549_(look.m_82490_(biteDistance));
                        AAAParticlesManager.spawnAt(level,
                                "demons/demon_bite", effectPos, biteScale,
                                0, caster.m_146908_(), 0);
                    });

                    ServerScheduler.schedule(FRENZIED_CLAWS_BITE_TICK, () -> {
                        if (!caster.m_6084_()) return;
                        // Variant-scaled bite reach.
                        double biteRange;
                        if (caster instanceof BaseDemonEntity demon) {
                            biteRange = switch (demon.getVariant()) {
                                case 0  -> 4.5;
                                case 2  -> 6.5;
                                default -> 5.5;
                            };
                        } else {
                            biteRange = 4.5;
                        }
                        Vec3 look = TechniqueHelpers.horizontalLookDirection(caster);
                        var targets = HitboxUtil.findLivingInFrontArc(
                                level, caster.m_146892_(), look,
                                biteRange, Math.toRadians(FRENZIED_CLAWS_BITE_ARC / 2.0),
                                caster, filter);
                        AttackContext.withPriority(FRENZIED_CLAWS_ATTACK_PRIORITY, () -> {
                            float totalHealed = 0f;
                            for (LivingEntity target : targets) {
                                if (!PriorityUtil.shouldDealDamage(target)) continue;
                                boolean dealt = TechniqueHelpers.damageWithSound(target,
                                        TechniqueHelpers.techniqueDamageSource(caster, level), biteDamage);
                                if (!dealt) continue;
                                totalHealed += biteDamage * FRENZIED_CLAWS_BITE_LIFESTEAL;
                                // Small throw away from the caster.
                                Vec3 knockDir = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                                target.m_20256_(target.m_20184_()
                                        .m_82520_(knockDir.f_82479_ * 0.6, 0.35, knockDir.f_82481_ * 0.6));
                                target.f_19812_ = true;
                                target.f_19864_ = true;
                            }
                            if (totalHealed > 0f) caster.m_5634_(totalHealed);
                        });
                    });
                }));
    }

    // ------------------------------------------------------------------
    // Blood Slash
    // ------------------------------------------------------------------
    /**
     * Height above the caster's feet from which the Blood Slash projectile is
     * spawned and aimed; per variant for demons.
     */
    private static double bloodSlashChestHeight(LivingEntity caster) {
        if (caster instanceof BaseDemonEntity demon) {
            return switch (demon.getVariant()) {
                case 0  -> 1.25;
                case 2  -> 2.2;
                default -> 1.75;
            };
        }
        return caster.m_146892_().f_82480_ - caster.m_20186_() - 0.3;
    }

    private static void registerBloodSlash() {
        Techniques.register(TechniqueId.DEMON_BLOOD_SLASH, new Techniques.Def(
                "Blood Slash",
                BreathType.NONE,
                BLOOD_SLASH_MIN_LEVEL, BLOOD_SLASH_STAMINA, BLOOD_SLASH_COOLDOWN,
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    // Damage is set once at configure time, so scaling is baked
                    // into the value passed here.
                    final float dmgMult = profileDamageMultiplier(caster);

                    // Launch the slash 24 ticks into the cast.
                    ServerScheduler.schedule(24, () -> {
                        if (!caster.m_6084_()) return;

                        // Aim from the chest toward the target's mid-body when there
                        // is one, otherwise along the look vector.
                        Vec3 direction;
                        if (caster instanceof Mob mob && mob.m_5448_() != null) {
                            LivingEntity target = mob.m_5448_();
                            Vec3 origin = new Vec3(caster.m_20185_(), caster.m_20186_() + bloodSlashChestHeight(caster), caster.m_20189_());
                            Vec3 targetPos = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
                            direction = targetPos.m_82546_(origin).m_82541_();
                        } else {
                            direction = caster.m_20154_().m_82541_();
                        }
                        // Vertical offset anchors the slash at each demon's actual
                        // chest, which shifts with the variant-scaled body.
                        double chestY = caster.m_20186_() + bloodSlashChestHeight(caster);
                        Vec3 spawnPos = new Vec3(caster.m_20185_(), chestY, caster.m_20189_())
                                .m_82549_(direction.m_82490_(0.5));

                        float yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
                        float pitch = (float) -Math.toDegrees(Math.asin(direction.f_82480_));

                        BloodSlashEntity slash = new BloodSlashEntity(ModEntities.BLOOD_SLASH.get(), level);
                        slash.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
                        slash.m_146922_(yaw);
                        slash.m_146926_(pitch);
                        slash.configure(caster, direction,
                                BLOOD_SLASH_SPEED, BLOOD_SLASH_MAX_DISTANCE,
                                BLOOD_SLASH_DAMAGE * dmgMult,
                                BLOOD_SLASH_POISON_AMPLIFIER, BLOOD_SLASH_POISON_DURATION,
                                BLOOD_SLASH_ATTACK_PRIORITY);
                        level.m_7967_(slash);
                    });
                }));
    }

    // ------------------------------------------------------------------
    // Blood Area
    // ------------------------------------------------------------------
    private static void registerBloodArea() {
        Techniques.register(TechniqueId.DEMON_BLOOD_AREA, new Techniques.Def(
                "Blood Area",
                BreathType.NONE,
                BLOOD_AREA_MIN_LEVEL, BLOOD_AREA_STAMINA, BLOOD_AREA_COOLDOWN,
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
                    ServerLevel level = TechniqueHelpers.getServerLevel(caster);
                    if (level == null) return;
                    // {@code BloodAreaEntity.configure} takes fixed damage values at
                    // spawn — multiply once here and forward the scaled number.
                    // Works out to 1× for players, 0.75 / 1 / 1.5 per demon
                    // tier for mob casters.
                    final float dmgMult = profileDamageMultiplier(caster);

                    // Plant the blood area 5 ticks into the cast.
                    ServerScheduler.schedule(5, () -> {
                        if (!caster.m_6084_()) return;

                        Vec3 spawnPos = resolveBloodAreaPlacement(caster, level);
                        if (spawnPos == null) return;

                        BloodAreaEntity area = new BloodAreaEntity(ModEntities.BLOOD_AREA.get(), level);
                        area.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
                        area.configure(caster, BLOOD_AREA_FUSE_TICKS,
                                BLOOD_AREA_DAMAGE * dmgMult, BLOOD_AREA_DOT_DAMAGE * dmgMult,
                                BLOOD_AREA_DOT_INTERVAL, BLOOD_AREA_RADIUS,
                                BLOOD_AREA_STASIS_TICKS, BLOOD_AREA_ATTACK_PRIORITY);
                        level.m_7967_(area);
                    });
                }));
    }

    // ------------------------------------------------------------------
    // Placement search
    // ------------------------------------------------------------------
    /**
     * Decides where the blood-area totem should be planted. Does, in order:
     * <ol>
     *   <li>Pick a "horizontal intent" direction from the caster (target bearing
     *       if any, else look yaw — vertical component stripped).</li>
     *   <li>Find a candidate target (the mob's own target if close enough, else
     *       one within {@link #BLOOD_AREA_TARGET_SEARCH_ARC} of that direction)
     *       to plant near.</li>
     *   <li>Generate ground candidate columns (target, pre-target, sweep
     *       forward) and resolve each to the top of the floor below it.</li>
     *   <li>Score each candidate and return the best one; if none resolves,
     *       try short fallback offsets, else return {@code null} (caller
     *       silently gives up).</li>
     * </ol>
     */
    @Nullable
    private static Vec3 resolveBloodAreaPlacement(LivingEntity caster, ServerLevel level) {
        Vec3 horizontalDir = resolveHorizontalIntent(caster);
        LivingEntity candidateTarget = findCandidateTarget(caster, level, horizontalDir);

        // Build the list of candidate "query columns" (planar x,z). We actually
        // plant wherever the column's floor lies — so duplicates at the same
        // block after snap are harmless.
        List<Vec3> candidates = new ArrayList<>();
        if (candidateTarget != null) {
            Vec3 targetPos = candidateTarget.m_20182_();
            candidates.add(new Vec3(targetPos.f_82479_, 0, targetPos.f_82481_));

            Vec3 toTarget = targetPos.m_82546_(caster.m_20182_());
            Vec3 horizToTarget = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
            if (horizToTarget.m_82556_() > 1.0) {
                // Slot the totem one block before the target so it sits on the
                // caster's side of them.
                Vec3 beforeTarget = targetPos.m_82546_(horizToTarget.m_82541_());
                candidates.add(new Vec3(beforeTarget.f_82479_, 0, beforeTarget.f_82481_));
            }
        }

        // Sweep along the forward ray — fallbacks when no target, or when
        // farther positions have better scores than adjacent ones.
        for (int dist = 2; dist <= (int) BLOOD_AREA_MAX_PLACE_DISTANCE; ++dist) {
            Vec3 point = caster.m_20182_().m_82549_(horizontalDir.m_82490_(dist));
            candidates.add(new Vec3(point.f_82479_, 0, point.f_82481_));
        }

        double referenceY = caster.m_20186_();
        Vec3 bestPlacement = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (Vec3 candidate : candidates) {
            Vec3 placement = resolveGroundPlacement(level, candidate.f_82479_, candidate.f_82481_, referenceY);
            if (placement == null) continue;
            double score = evaluatePlacement(placement, caster, horizontalDir, candidateTarget);
            if (score > bestScore) {
                bestScore = score;
                bestPlacement = placement;
            }
        }

        if (bestPlacement != null) return bestPlacement;

        // Last-ditch fallback: if no candidate resolved, try planting at a
        // 2.0- or 1.5-block offset along the intent direction. Mostly covers the
        // "demon standing against a wall with nothing in front" case.
        for (double fallbackDist : new double[] { 2.0, 1.5 }) {
            Vec3 point = caster.m_20182_().m_82549_(horizontalDir.m_82490_(fallbackDist));
            Vec3 placement = resolveGroundPlacement(level, point.f_82479_, point.f_82481_, referenceY);
            if (placement != null) return placement;
        }
        return null;
    }

    /** Horizontal direction to plant the totem — target bearing if one exists, else look yaw, always y=0. */
    private static Vec3 resolveHorizontalIntent(LivingEntity caster) {
        if (caster instanceof Mob mob && mob.m_5448_() != null) {
            LivingEntity target = mob.m_5448_();
            Vec3 toTarget = target.m_20182_().m_82546_(caster.m_20182_());
            Vec3 horiz = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
            if (horiz.m_82556_() > 1.0e-6) return horiz.m_82541_();
        }
        return TechniqueHelpers.horizontalLookDirection(caster);
    }

    /**
     * Candidate target used as a placement anchor. Prefers the caster's
     * {@link Mob#getTarget()} when within the search distance; falls back to
     * the living entity best aligned with {@code direction} inside a forward
     * arc. Returns {@code null} if nobody nearby.
     */
    @Nullable
    private static LivingEntity findCandidateTarget(LivingEntity caster, ServerLevel level, Vec3 direction) {
        if (caster instanceof Mob mob && mob.m_5448_() != null) {
            LivingEntity target = mob.m_5448_();
            double distSq = caster.m_20182_().m_82557_(target.m_20182_());
            if (distSq <= BLOOD_AREA_TARGET_SEARCH_DISTANCE * BLOOD_AREA_TARGET_SEARCH_DISTANCE) {
                return target;
            }
        }
        var filter = TechniqueHelpers.targetFilter(caster);
        var found = HitboxUtil.findLivingInFrontArc(level, caster.m_146892_(), direction,
                BLOOD_AREA_TARGET_SEARCH_DISTANCE, Math.toRadians(BLOOD_AREA_TARGET_SEARCH_ARC / 2.0),
                caster, filter);
        if (found.isEmpty()) return null;
        LivingEntity best = null;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (LivingEntity e : found) {
            Vec3 toE = e.m_20182_().m_82546_(caster.m_20182_());
            Vec3 horizToE = new Vec3(toE.f_82479_, 0, toE.f_82481_);
            if (horizToE.m_82556_() < 1e-6) continue;
            double dot = horizToE.m_82541_().m_82526_(direction);
            if (dot > bestDot) { bestDot = dot; best = e; }
        }
        return best;
    }

    /**
     * Tries the column at (x, z) and then its four neighbours, returning the
     * first ground placement found, or {@code null} if none has a floor.
     */
    @Nullable
    private static Vec3 resolveGroundPlacement(ServerLevel level, double x, double z, double referenceY) {
        // Ring around the exact cell so we handle fractional reference points
        // (e.g. caster standing at x=0.5 on a block center) without missing
        // the neighbouring floor block.
        int[][] offsets = { { 0, 0 }, { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        for (int[] off : offsets) {
            double checkX = x + off[0];
            double checkZ = z + off[1];
            Vec3 result = findGroundInColumn(level, checkX, checkZ, referenceY);
            if (result != null) return result;
        }
        return null;
    }

    @Nullable
    private static Vec3 findGroundInColumn(ServerLevel level, double x, double z, double referenceY) {
        // Scan from 2 blocks above to 6 blocks below the reference y, top-down
        // so we always pick the uppermost floor in that range.
        int startY = (int) Math.ceil(referenceY) + 2;
        int endY   = (int) Math.floor(referenceY) - 6;
        for (int y = startY; y >= endY; --y) {
            BlockPos pos = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            if (!state.m_60819_().m_76178_()) continue;
            // Skip blocks without a collision shape (e.g. plants); a totem
            // planted on top would have nothing to stand on.
            if (state.m_60812_(level, pos).m_83281_()) continue;
            return new Vec3(x, y + 1, z);
        }
        return null;
    }

    /**
     * Scores a ground placement. Higher = better. Rewards forward alignment
     * from the caster, closeness to the candidate target, and a 2–5 block stand-off
     * ring so the totem isn't jammed right under the demon's feet.
     */
    private static double evaluatePlacement(
            Vec3 placement,
            LivingEntity caster,
            Vec3 direction,
            @Nullable LivingEntity candidateTarget
    ) {
        double score = 0.0;
        Vec3 toPlacement = placement.m_82546_(caster.m_20182_());
        Vec3 horizTo = new Vec3(toPlacement.f_82479_, 0, toPlacement.f_82481_);
        if (horizTo.m_82556_() > 1e-6) {
            score += horizTo.m_82541_().m_82526_(direction) * 10.0;
        }
        if (candidateTarget != null) {
            double distToTarget = placement.m_82554_(candidateTarget.m_20182_());
            score += Math.max(0, 10 - distToTarget);
        }
        double distToCaster = Math.sqrt(horizTo.m_82556_());
        if (distToCaster >= 2 && distToCaster <= 5) {
            score += 5;
        }
        // Penalise floors that are way off the caster's own y — the totem
        // would read as standing in some basement/roof that the fight
        // isn't actually happening near.
        double heightDiff = Math.abs(placement.f_82480_ - caster.m_20186_());
        if (heightDiff > 3) {
            score -= heightDiff * 2;
        }
        return score;
    }
}
