/*
 * Registers eight Water breathing techniques with the Techniques registry. Each is a Def holding a
 * name, breath type, unlock level, stamina cost, cooldown, category and a cast lambda that
 * receives the caster and a capability object. A cast usually first sets a priority shield on the
 * caster's combat capability. It then queues timed steps on ServerScheduler for movement, visuals,
 * sound and hit checks. Hits run inside AttackContext.withPriority after the PriorityUtil checks.
 * Two fixed step-height modifier UUIDs link the start and end tasks of Constant Flux and Flowing
 * Dance.
 */
package io.github.dramebex.kimetsucraft.technique.water;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.network.S2C_TechniqueRunAnim;
import io.github.dramebex.kimetsucraft.server.Effects;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.CombatUtil;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

public final class WaterTechniques {

    // Stable UUIDs for the STEP_HEIGHT_ADDITION modifiers.
    public static final UUID CONSTANT_FLUX_STEP_UUID =
            UUID.fromString("b2c3d4e5-f6a7-8901-bcde-f12345678901");
    /**
     * Each constant is used both to attach the modifier and, later, to remove it by UUID. Because
     * the two techniques use different constants, ending one does not take away the other's boost
     * if both overlap.
     */
    public static final UUID FLOWING_DANCE_STEP_UUID =
            UUID.fromString("c3d4e5f6-a7b8-9012-cdef-123456789012");

    /**
     * The class only holds static registration code, so the private constructor blocks instances.
     */
    private WaterTechniques() {}

    /**
     * Each technique is registered once, in this order. The Def arguments (unlock level, stamina
     * cost, cooldown) read their config values here, at registration. Values read inside a cast
     * lambda are fetched again on every cast.
     */
    public static void registerAll() {
        registerSurgingCurrent();
        registerConstantFlux();
        registerWhirlpool();
        registerDropRippleThrust();
        registerSurfaceSlash();
        registerDeadCalm();
        registerWheel();
        registerFlowingDance();
    }

    private static void registerSurgingCurrent() {
        // The config values in these Def arguments are captured at registration. Changing them
        // later only takes effect if registration runs again. The balance values inside the lambda
        // are re-read on each cast.
        Techniques.register(TechniqueId.WATER_SURGING_CURRENT, new Techniques.Def(
                "Surging Current",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterSurgingCurrentMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterSurgingCurrentStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterSurgingCurrentCooldownTicks.get(),
                Techniques.Type.MOBILITY,
                (caster, cap) -> {
            // Without a ServerLevel the cast does nothing at all: no shield, no dash and no
            // scheduled work.
            final ServerLevel level = TechniqueHelpers.getServerLevel(caster);
            if (level == null) return;
            // sp is the alias that all the scheduled tasks below capture and re-check.
            final LivingEntity sp = caster;

            // Priority shield, i-frames and super armor at cast start
            caster.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int shieldPrio  = TechniqueBalanceConfig.COMMON.waterSurgingCurrentDP.get();
                        int shieldDur   = TechniqueBalanceConfig.COMMON.waterSurgingCurrentDPDurationTicks.get();
                        // The shield expiry is stored as an absolute tick: the current server tick
                        // plus the duration. For example, 1000 + 30 gives 1030.
                        int now = level.m_7654_().m_129921_();
                        // Only the duration gates the shield here. The other Water techniques also
                        // skip the shield when the priority is 0, but this one still sets priority
                        // 0 if the duration is positive.
                        if (shieldDur > 0) {
                            cst.setPriorityShieldPriority(shieldPrio);
                            cst.setPriorityShieldExpiresTick(now + shieldDur);
                            cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                        // I-frames and super armor are written only for positive config values.
                        // Zero or less leaves whatever counters the caster already has untouched.
                        int ifr = TechniqueBalanceConfig.COMMON.waterSurgingCurrentGrantIFramesAtStartTicks.get();
                        if (ifr  > 0) cst.setIFramesTicks(ifr);
                        int sa  = TechniqueBalanceConfig.COMMON.waterSurgingCurrentGrantSuperArmorTicks.get();
                        if (sa > 0) cst.setSuperArmorTicks(sa);
                    });

            // The dash delay is re-read on every cast. The sound task below derives its delay from
            // it.
            final int DASH_DELAY = InternalMechanicsConfig.COMMON.waterDashDashDelayTicks.get();
            // The sound leads the dash by 5 ticks
            ServerScheduler.schedule(Math.max(0, DASH_DELAY - 5), () -> {
                // Each task re-checks m_6084_ on the caster when it fires, because the state at
                // cast time may no longer hold several ticks later.
                if (!sp.m_6084_()) return;
                TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.WATER_SURGING_CURRENT,
                        SoundSource.PLAYERS, 1.5f, 1.0f);
            });
            // The whole dash (velocity, flags, particles and the hit sweeps) is set up inside this
            // task. All delays queued from within it are passed when it runs, so they count from
            // the dash rather than from the cast.
            ServerScheduler.schedule(DASH_DELAY, () -> {
                if (!sp.m_6084_()) return;

                // The direction is sampled when the dash fires, not at cast time, so turning
                // during the delay changes the dash heading.
                Vec3 dashDir = TechniqueHelpers.horizontalLookDirection(sp);
                final double STRENGTH = TechniqueBalanceConfig.COMMON.waterDashHorizontalStrength.get();

                // originPos is taken before the velocity write. It becomes the start of the first
                // hit segment.
                Vec3 vel = sp.m_20184_();
                final Vec3  originPos        = sp.m_20182_();
                // The dash adds to the current velocity rather than replacing it. The first and
                // third components gain dashDir scaled by STRENGTH. The middle one is clamped at
                // zero, then raised by the lift, so a falling caster still gets the full lift. For
                // example, a middle value of -0.3 with lift 0.4 gives 0.4, not 0.1.
                sp.m_20334_(
                        vel.f_82479_ + dashDir.f_82479_ * STRENGTH,
                        Math.max(vel.f_82480_, 0.0) + TechniqueBalanceConfig.COMMON.waterDashVerticalLift.get(),
                        vel.f_82481_ + dashDir.f_82481_ * STRENGTH);

                // Players get the run-animation packet with 20. Any other entity gets
                // m_6858_(true) instead.
                if (sp instanceof ServerPlayer player) {
                    S2C_TechniqueRunAnim.send(player, 20);
                } else {
                    sp.m_6858_(true);
                }
                sp.f_19812_ = true;
                sp.f_19864_ = true;
                // No-fall ticks go on the capability passed to the lambda, not on the combat-state
                // capability used for the shield.
                cap.setNoFallTicks(TechniqueBalanceConfig.COMMON.waterDashNoFallTicks.get());

                // The footstep effect is placed once, at the dash start position, and turned by
                // the caster's yaw.
                AAAParticlesManager.spawnAt(level,
                        "water/surging_current_foot_step", sp.m_20182_(), 1.0f, 0.0f, sp.m_146908_(), 0.0f);

                // Each trail task reads the caster's position when it fires, so the trail follows
                // the moving caster. At tick 1 the second trail effect and the first regular one
                // both spawn.
                ServerScheduler.schedule(1, () -> {
                    if (!sp.m_6084_()) return;
                    AAAParticlesManager.spawnAt(level,
                            "water/surging_current_trail_particles_2", sp.m_20182_(), 1.0f, 0.0f, sp.m_146908_(), 0.0f);
                });
                // Five trail spawns, one every two ticks from 1 to 9 after the dash. Each is
                // skipped on its own if the m_6084_ check fails at that moment.
                for (int ti : new int[]{1, 3, 5, 7, 9}) {
                    ServerScheduler.schedule(ti, () -> {
                        if (!sp.m_6084_()) return;
                        AAAParticlesManager.spawnAt(level,
                                "water/surging_current_trail_particles", sp.m_20182_(), 1.0f, 0.0f, sp.m_146908_(), 0.0f);
                    });
                }

                // Dash damage: swept segments between consecutive positions of the caster
                final double     DASH_HITBOX_RADIUS = TechniqueBalanceConfig.COMMON.waterDashHitboxRadius.get();
                // Damage is computed once per dash from the base value, the per-level bonus and
                // cap. Every sweep of this dash deals the same amount.
                final float baseDashDamage = TechniqueBalanceConfig.COMMON.waterDashDamage.get().floatValue();
                final float dashPerStr = TechniqueBalanceConfig.COMMON.waterDashDamagePerLevel.get().floatValue();
                final float DASH_DAMAGE      = TechniqueHelpers.calculateTechniqueDamage(baseDashDamage, dashPerStr, cap);
                final int   DASH_START_DELAY = InternalMechanicsConfig.COMMON.waterDashFirstSweepDelayTicks.get();
                final int   DASH_STAGES      = InternalMechanicsConfig.COMMON.waterDashSweepCount.get();
                // The interval is clamped to at least 1 so that a config of 0 does not stack every
                // sweep on the same tick.
                final int   DASH_INTERVAL    = Math.max(1, InternalMechanicsConfig.COMMON.waterDashSweepIntervalTicks.get());
                // A one-element array lets the sweep lambdas share and advance the previous
                // position. Each sweep covers the path travelled since the sweep before it.
                final Vec3[] prevPos         = new Vec3[]{originPos};
                // When rehits are off, each target is damaged at most once per dash
                final boolean DASH_ALLOW_REHIT = InternalMechanicsConfig.COMMON.waterDashAllowRehit.get();
                // With rehits allowed the set is null and each sweep damages everything on its
                // segment again. Otherwise the entity ids recorded here limit each target to one
                // hit for the whole dash.
                final Set<Integer> DASH_HIT_IDS =
                        DASH_ALLOW_REHIT ? null : new HashSet<>();

                ServerLevel srvLevel = (ServerLevel) caster.m_9236_();
                // One damage source, built from sp, is shared by every sweep of this dash.
                DamageSource dashDamageSource = srvLevel.m_269111_().m_269333_(sp);
                Predicate<LivingEntity> dashTargetFilter = TechniqueHelpers.targetFilter(sp);
                final int dashOutPriority = TechniqueBalanceConfig.COMMON.waterSurgingCurrentAP.get();
                // Sweep s fires at DASH_START_DELAY + s × DASH_INTERVAL after the dash. With start
                // 1, interval 2 and 3 stages, sweeps run at 1, 3 and 5.
                for (int s = 0; s < DASH_STAGES; s++) {
                    final int fireDelay = DASH_START_DELAY + s * DASH_INTERVAL;
                    // The priority context wraps the whole sweep, so the mark, the hit search and
                    // the damage all run with dashOutPriority set.
                    ServerScheduler.schedule(fireDelay, () -> AttackContext.withPriority(dashOutPriority, () -> {
                        if (!sp.m_6084_()) return;

                        // The attack-priority mark is applied only to player casters, and only
                        // when the configured priority is exactly 5.
                        if (dashOutPriority == 5 && sp instanceof ServerPlayer spp) {
                            MarksApi.apply(spp, MarkId.ATTACK_PRIORITY, 5, 6);
                        }

                        Vec3 cur  = sp.m_20182_();
                        // Fallback to the dash axis if the caster has not moved yet
                        Vec3 from = prevPos[0];
                        // When the caster has barely moved since the last sweep, the segment
                        // instead runs one unit along the dash axis from the previous position.
                        // This keeps the sweep from collapsing to a point.
                        Vec3 to   = cur.m_82557_(from) < 0.01
                                ? from.m_82549_(dashDir.m_82490_(1.0))
                                : cur;

                        List<LivingEntity> hits = HitboxUtil.findLivingAlongSegment(
                                srvLevel, from, to, DASH_HITBOX_RADIUS, dashTargetFilter);
                        for (LivingEntity hit : hits) {
                            // Targets refused by PriorityUtil.shouldDealDamage are skipped before
                            // any rehit bookkeeping. A refused target is therefore not recorded
                            // and can still be hit by a later sweep.
                            if (!PriorityUtil.shouldDealDamage(hit)) continue;
                            if (DASH_ALLOW_REHIT) {
                                TechniqueHelpers.damageWithSound(hit, dashDamageSource, DASH_DAMAGE);
                            } else if (DASH_HIT_IDS != null) {
                                int id = hit.m_19879_();
                                // Set.add returns false for an id already present. That false
                                // result is what blocks a second hit on the same target.
                                if (DASH_HIT_IDS.add(id)) {
                                    TechniqueHelpers.damageWithSound(hit, dashDamageSource, DASH_DAMAGE);
                                }
                            }
                        }

                        // The position is advanced only after the hits, so the next sweep starts
                        // where this one ended. A sweep that returns early leaves it unchanged,
                        // and the next segment then spans both intervals.
                        prevPos[0] = cur;
                    }));
                }
            });
        }));
    }

    private static void registerConstantFlux() {
        Techniques.register(TechniqueId.WATER_CONSTANT_FLUX, new Techniques.Def(
                "Constant Flux",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterConstantFluxMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterConstantFluxStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterConstantFluxCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            // A caster that fails the m_6084_ check gets no control block, shield or scheduled
            // steps.
            if (!sp.m_6084_()) return;

            // The skill block lasts as long as the dragon visual, because both read the same
            // lifetime setting.
            final int techniqueDuration = TechniqueBalanceConfig.COMMON.waterConstantFluxDragonLifetimeTicks.get();
            // Skills are blocked for the whole technique; movement stays free
            ControlApi.applyTicksSelf(sp, EnumSet.of(ControlFlag.BLOCK_SKILLS), techniqueDuration);

            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int pr   = TechniqueBalanceConfig.COMMON.waterConstantFluxDP.get();
                        int dur   = TechniqueBalanceConfig.COMMON.waterConstantFluxDPDurationTicks.get();
                        // The shield is set only when the priority is non-zero and the duration is
                        // positive. Otherwise any shield already on the capability stays as it
                        // was.
                        if (pr != 0 && dur > 0) {
                            int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                            cst.setPriorityShieldPriority(pr);
                            cst.setPriorityShieldExpiresTick(now + dur);
                            cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

            final ServerLevel level = (ServerLevel) caster.m_9236_();
            // baseDir is the horizontal facing at cast time. It is the fallback whenever a later
            // horizontal look sample is unusable.
            final Vec3 baseDir = TechniqueHelpers.horizontalLookDirection(sp);

            final int warmupTicks   = InternalMechanicsConfig.COMMON.waterConstantFluxWarmupTicks.get();
            final int dashDurationTicks = InternalMechanicsConfig.COMMON.waterConstantFluxDashDurationTicks.get();
            // Clamped to at least 1, so the modulo test in the dash loop never divides by zero.
            final int dashHitEvery  = Math.max(1, InternalMechanicsConfig.COMMON.waterConstantFluxDashHitIntervalTicks.get());
            final int postDashDelay = InternalMechanicsConfig.COMMON.waterConstantFluxPostDashDelayTicks.get();

            // Dash speed comes from WaterPulseSchedules rather than straight from config. It is
            // added to the velocity on every dash tick.
            final double dashSpeedValue      = WaterPulseSchedules.constantFluxDashSpeed();
            final float  dashDamageValue     = TechniqueHelpers.calculateTechniqueDamage(TechniqueBalanceConfig.COMMON.waterConstantFluxDashDamage.get().floatValue(), TechniqueBalanceConfig.COMMON.waterConstantFluxDamagePerLevel.get().floatValue(), cap);
            // Push and lift are twice their config values. For example, a configured push of 0.3
            // gives 0.6 per hit.
            final double dashPush            = TechniqueBalanceConfig.COMMON.waterConstantFluxDashTargetPush.get() * 2.0;
            final double dashLift            = TechniqueBalanceConfig.COMMON.waterConstantFluxDashTargetLift.get()   * 2.0;
            // hitRadius sets how far ahead the hit segment reaches. hitWidth is passed as the
            // segment's radius to findLivingAlongSegment.
            final double hitRadius           = TechniqueBalanceConfig.COMMON.waterConstantFluxDashHitLength.get();
            final double hitWidth            = TechniqueBalanceConfig.COMMON.waterConstantFluxDashHitRadius.get();
            // Launch damage uses its own base value but the same per-level bonus as the dash
            // damage.
            final float  launchDamageValue   = TechniqueHelpers.calculateTechniqueDamage(TechniqueBalanceConfig.COMMON.waterConstantFluxLaunchDamage.get().floatValue(), TechniqueBalanceConfig.COMMON.waterConstantFluxDamagePerLevel.get().floatValue(), cap);
            final double launchUpEach        = TechniqueBalanceConfig.COMMON.waterConstantFluxLaunchUpStrength.get()    * 2.0;
            // The downward shove is double the doubled launch, so four times the config value. A
            // config of 0.5 gives a launch of 1.0 and a shove of 2.0.
            final double liftAllDown         = launchUpEach                            * 2.0;

            // One priority level covers the dash hits, the launch and the shove.
            final int priorityLevel = TechniqueBalanceConfig.COMMON.waterConstantFluxAP.get();

            final int dragonLifetime = TechniqueBalanceConfig.COMMON.waterConstantFluxDragonLifetimeTicks.get();
            final Predicate<LivingEntity> cfTargetFilter = TechniqueHelpers.targetFilter(sp);

            // T+0: dragon visual, animation, VFX and sound
            ServerScheduler.schedule(0, () -> {
                if (!sp.m_6084_()) return;
                // The dragon is placed at the caster's position and yaw. It gets the lifetime read
                // above and is configured with sp before being added to the level.
                GeckoVisualEntity dragon = new GeckoVisualEntity(ModEntities.GECKO_VISUAL.get(), level);
                dragon.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                dragon.m_146922_(sp.m_146908_());
                dragon.setVariant("water_dragon");
                dragon.setAnimationName("water_dragon.animation");
                dragon.configure(dragonLifetime, true, true, sp);
                level.m_7967_(dragon);
                // The animation, the particle effect and the sound all start in this same T+0
                // task.
                TechniqueAnimations.playAnimation(sp,
                        TechniqueId.WATER_CONSTANT_FLUX,
                        new ResourceLocation("kimetsucraft", "water/constant_flux"));
                AAAParticlesManager.spawnOnEntity(level,
                        "water/constant_flux",
                        sp,
                        new Vec3(0, 0, 0), 1.0f, false);
                TechniqueSoundDispatcher.playOnEntity(
                        level, sp,
                        ModSounds.WATER_CONSTANT_FLUX,
                        SoundSource.PLAYERS, 1.5f, 1.0f);
            });

            // Step height boost only while the dash is running
            ServerScheduler.schedule(warmupTicks, () -> {
                if (!sp.m_6084_()) return;
                // Any modifier under CONSTANT_FLUX_STEP_UUID is removed before the new one is
                // added. This way a single modifier under that UUID is attached, even if casts
                // overlap.
                AttributeInstance stepAttr = sp.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
                if (stepAttr != null) {
                    stepAttr.m_22120_(CONSTANT_FLUX_STEP_UUID);
                    stepAttr.m_22118_(new AttributeModifier(CONSTANT_FLUX_STEP_UUID, "kimetsucraft:constant_flux_step",
                            1.0, AttributeModifier.Operation.ADDITION));
                }
            });
            // This clean-up has no m_6084_ guard. It runs at the end of the dash window whatever
            // state the caster is in, and is skipped only when the attribute is missing.
            ServerScheduler.schedule(warmupTicks + dashDurationTicks, () -> {
                AttributeInstance stepAttr = sp.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
                if (stepAttr != null) {
                    stepAttr.m_22120_(CONSTANT_FLUX_STEP_UUID);
                }
            });

            // One task per dash tick, at warmupTicks + step. With warmup 5 and duration 10, they
            // run at ticks 5 through 14.
            for (int step = 0; step < dashDurationTicks; step++) {
                final int fStep = step;
                ServerScheduler.schedule(warmupTicks + fStep, () -> {
                    if (!sp.m_6084_()) return;
                    // Re-aim each tick so the caster can curve mid-dash
                    Vec3 dir = TechniqueHelpers.horizontalLookOrFallback(sp.m_20154_(), baseDir);
                    Vec3 v = sp.m_20184_();
                    // Speed is added on top of the current velocity every tick and the middle
                    // component is left as is. The horizontal speed therefore builds over the
                    // dash, limited only by whatever slows the entity between ticks.
                    sp.m_20334_(
                            v.f_82479_ + dir.f_82479_ * dashSpeedValue,
                            v.f_82480_,
                            v.f_82481_ + dir.f_82481_ * dashSpeedValue);
                    if (sp instanceof ServerPlayer player) {
                        // A short run animation (4) is re-sent every dash tick instead of one long
                        // one.
                        S2C_TechniqueRunAnim.send(player, 4);
                    } else {
                        sp.m_6858_(true);
                    }
                    sp.f_19812_ = true;
                    sp.f_19864_ = true;

                    // Movement happens every tick, but hits are checked only on steps divisible by
                    // dashHitEvery. With 3, that is steps 0, 3, 6 and so on.
                    if (fStep % dashHitEvery != 0) return;
                    Vec3 rayStart = sp.m_20182_();
                    // The hit segment starts at the caster's current position and reaches
                    // hitRadius ahead along this tick's heading.
                    Vec3 rayEnd   = rayStart.m_82549_(dir.m_82490_(hitRadius));
                    List<LivingEntity> hits = HitboxUtil.findLivingAlongSegment(
                            level, rayStart, rayEnd, hitWidth, cfTargetFilter);
                    // With no candidates, the priority context and the mark are skipped entirely.
                    if (hits.isEmpty()) return;

                    AttackContext.withPriority(priorityLevel, () -> {
                        if (priorityLevel == 5 && sp instanceof ServerPlayer spp) {
                            MarksApi.apply(spp, MarkId.ATTACK_PRIORITY, 5, 6);
                        }

                        DamageSource pSrc = level.m_269111_().m_269333_(sp);
                        for (LivingEntity hit : hits) {
                            if (!PriorityUtil.shouldDealDamage(hit)) continue;
                            // A target is pushed only if damageWithSound reports that the hit
                            // landed. Blocked or refused hits leave its velocity alone.
                            if (!TechniqueHelpers.damageWithSound(hit, pSrc, dashDamageValue)) continue;
                            Vec3 hv = hit.m_20184_();
                            // The push adds the heading times dashPush to the first and third
                            // components. The middle component is clamped at zero, then raised by
                            // dashLift, so falling targets are still lifted.
                            hit.m_20334_(hv.f_82479_ + dir.f_82479_ * dashPush,
                                    Math.max(hv.f_82480_, 0.0) + dashLift,
                                    hv.f_82481_ + dir.f_82481_ * dashPush);
                            hit.f_19812_ = true;
                            hit.f_19864_ = true;
                        }
                    });
                });
            }

            // After the dash: cylinder launching targets upward, then a taller cylinder pushing them down
            final int firstCylinderTick = warmupTicks + dashDurationTicks + postDashDelay;
            // The launch fires postDashDelay ticks after the dash ends, measured from the cast.
            // The downward shove is queued from inside this task.
            ServerScheduler.schedule(firstCylinderTick, () -> {
                if (!sp.m_6084_()) return;
                // The cylinder check takes the box from the base up to the height and keeps only
                // entities whose bounding-box centre lies within the radius in the first and third
                // components. Corners of the box are thereby excluded.
                Function<Vec3, List<LivingEntity>> scanCylinder = basePos -> {
                    Vec3 dir2 = TechniqueHelpers.horizontalLookOrFallback(sp.m_20154_(), baseDir);
                    // If the look-based heading comes back near zero length, baseDir is used so
                    // that the base point still moves ahead of the caster.
                    if (dir2.m_82556_() < 1.0e-6) dir2 = baseDir;
                    // Cylinder centred 2 blocks in front of the caster unless a base is given
                    Vec3 newBase = sp.m_20182_().m_82549_(dir2.m_82490_(2.0));
                    // A non-null basePos replaces the computed base, so a caller-provided base
                    // always wins.
                    if (basePos != null) newBase = basePos;
                    final double cylinderHeight = 10.0;
                    final double radiusCyl = 5.0;
                    AABB aabb = new AABB(
                            newBase.f_82479_ - radiusCyl, newBase.f_82480_, newBase.f_82481_ - radiusCyl,
                            newBase.f_82479_ + radiusCyl, newBase.f_82480_ + cylinderHeight, newBase.f_82481_ + radiusCyl);
                    List<LivingEntity> list = new ArrayList<>();
                    final double r2 = radiusCyl * radiusCyl;
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, aabb, TechniqueHelpers.targetFilter(sp))) {
                        Vec3 c = e.m_20191_().m_82399_();
                        double dx = c.f_82479_ - newBase.f_82479_;
                        double dz = c.f_82481_ - newBase.f_82481_;
                        if (dx * dx + dz * dz <= r2) list.add(e);
                    }
                    return list;
                };

                // The base is 2 units ahead of the caster along the current heading when the
                // launch fires.
                final Vec3 initialBase = sp.m_20182_().m_82549_(
                        TechniqueHelpers.horizontalLookOrFallback(sp.m_20154_(), baseDir).m_82490_(2.0));

                List<LivingEntity> targetsUp = scanCylinder.apply(initialBase);
                if (!targetsUp.isEmpty()) {
                    AttackContext.withPriority(priorityLevel, () -> {
                        if (priorityLevel == 5 && sp instanceof ServerPlayer spp) {
                            MarksApi.apply(spp, MarkId.ATTACK_PRIORITY, 5, 6);
                        }
                        DamageSource src = level.m_269111_().m_269333_(sp);
                        for (LivingEntity t : targetsUp) {
                            // The launch uses PriorityUtil.canAffect, not shouldDealDamage, as its
                            // gate. The lift is applied even when launch damage is 0 or the damage
                            // call does not land.
                            if (!t.m_6084_()) continue;
                            if (!PriorityUtil.canAffect(t)) continue;
                            if (launchDamageValue > 0.0f) {
                                TechniqueHelpers.damageWithSound(t, src, launchDamageValue);
                            }
                            Vec3 tv = t.m_20184_();
                            // The first and third velocity components are zeroed, so targets go
                            // straight up. The middle one keeps any upward speed and adds
                            // launchUpEach.
                            t.m_20334_(0.0, Math.max(tv.f_82480_, 0.0) + launchUpEach, 0.0);
                            t.f_19812_ = true;
                            t.f_19864_ = true;
                        }
                    });
                    // Root and silence wait one tick after the launch. Each target is checked
                    // again with m_6084_ and canAffect, and then gets 70 ticks.
                    ServerScheduler.schedule(1, () -> {
                        for (LivingEntity t : targetsUp) {
                            if (t.m_6084_() && PriorityUtil.canAffect(t)) {
                                ControlApi.rootAndSilenceTicks(t, 70);
                            }
                        }
                    });
                }

                // The shove fires 11 ticks after the launch task. It is queued even when no one
                // was launched, so targets that entered since can still be caught.
                final int delayDown = 11;
                ServerScheduler.schedule(delayDown, () -> {
                    if (!sp.m_6084_()) return;
                    // The base is recomputed from the caster's position and facing at shove time,
                    // not reused from the launch.
                    Vec3 newBase = sp.m_20182_().m_82549_(
                            TechniqueHelpers.horizontalLookOrFallback(sp.m_20154_(), baseDir).m_82490_(2.0));
                    // The taller 35-unit cylinder reaches targets that the launch carried well
                    // above the base.
                    final double cylinderHeightDown = 35.0;
                    final double radiusCyl = 5.0;
                    AABB aabbDown = new AABB(
                            newBase.f_82479_ - radiusCyl, newBase.f_82480_, newBase.f_82481_ - radiusCyl,
                            newBase.f_82479_ + radiusCyl, newBase.f_82480_ + cylinderHeightDown, newBase.f_82481_ + radiusCyl);
                    List<LivingEntity> targetsDown = new ArrayList<>();
                    final double r2d = radiusCyl * radiusCyl;
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, aabbDown, TechniqueHelpers.targetFilter(sp))) {
                        Vec3 c = e.m_20191_().m_82399_();
                        double dx = c.f_82479_ - newBase.f_82479_;
                        double dz = c.f_82481_ - newBase.f_82481_;
                        if (dx * dx + dz * dz <= r2d) targetsDown.add(e);
                    }
                    if (targetsDown.isEmpty()) return;
                    AttackContext.withPriority(priorityLevel, () -> {
                        for (LivingEntity t : targetsDown) {
                            if (!t.m_6084_() || !PriorityUtil.canAffect(t)) continue;
                            Vec3 tv = t.m_20184_();
                            // The downward shove subtracts from the current middle component and
                            // keeps the rest of the velocity.
                            t.m_20334_(tv.f_82479_, tv.f_82480_ - liftAllDown, tv.f_82481_);
                            t.f_19812_ = true;
                            t.f_19864_ = true;
                        }
                    });
                });
            });
        }));
    }

    private static void registerWhirlpool() {
        Techniques.register(TechniqueId.WATER_WHIRLPOOL, new Techniques.Def(
                "Whirlpool",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterWhirlpoolMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterWhirlpoolStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterWhirlpoolCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            if (!sp.m_6084_()) return;

            // This shield is set without any check on priority or duration. A zero duration gives
            // an expiry equal to the current tick.
            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                        cst.setPriorityShieldPriority(TechniqueBalanceConfig.COMMON.waterWhirlpoolDP.get());
                        cst.setPriorityShieldExpiresTick(now
                                + TechniqueBalanceConfig.COMMON.waterWhirlpoolDPDurationTicks.get());
                        cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                    });

            // The warm-up is fixed at 12 ticks. The sound, slashes, pull, caster push and damage
            // pulses all start from it.
            final int warmup = 12;
            // The last tick is inclusive in every loop below. Each repeating effect fires at
            // warmup and then at its step until it passes this value.
            final int total = WaterPulseSchedules.whirlpoolLastTick();
            final int pulseEvery = InternalMechanicsConfig.COMMON.waterWhirlpoolPulseEveryTicks.get();
            final float baseDamage = TechniqueBalanceConfig.COMMON.waterWhirlpoolDamage.get().floatValue();
            final float damagePerStr = TechniqueBalanceConfig.COMMON.waterWhirlpoolDamagePerLevel.get().floatValue();
            final float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerStr, cap);
            final double radius = TechniqueBalanceConfig.COMMON.waterWhirlpoolRadius.get();
            final double lift = TechniqueBalanceConfig.COMMON.waterWhirlpoolLift.get();

            ServerScheduler.schedule(warmup, () -> {
                if (!sp.m_6084_()) return;
                TechniqueSoundDispatcher.playOnEntity((ServerLevel) caster.m_9236_(), sp, ModSounds.WATER_WHIRLPOOL,
                        SoundSource.PLAYERS, 1.2f, 1.0f);
            });

            // Two random slash effects around the caster every tick
            final int tpfSlash = 1;
            // One task per tick from warmup to total. With total 40, that is 29 tasks, each
            // spawning two slash effects.
            for (int when = warmup; when <= total; when += tpfSlash) {
                final int fireTick = when;
                ServerScheduler.schedule(fireTick, () -> {
                    if (!sp.m_6084_()) return;
                    // The caster's own random source drives the effect variant, angles and height
                    // offset.
                    RandomSource rng = sp.m_217043_();
                    for (int i = 0; i < 2; i++) {
                        // The boolean draw picks between the two slash effect ids with equal
                        // weight.
                        boolean second = rng.m_188499_();
                        String name = "water_slash" + (second ? "_2" : "");
                        ResourceLocation effectId = new ResourceLocation("kimetsucraft", name);
                        float localYaw = -180.0f + rng.m_188501_() * 360.0f;
                        float localPitch = -30.0f + rng.m_188501_() * 60.0f;
                        float offY = -1.0f + rng.m_188501_() * 4.0f;
                        // The second effect of each tick is shifted by 0.12 up or down. Its height
                        // then differs from an equal draw for the first.
                        if (i == 1) {
                            offY += rng.m_188499_() ? 0.12f : -0.12f;
                        }
                        Effects.startOnEntity(sp, effectId, 0, true, 1, 0.0, offY, 0.0, 8.0f, localYaw, localPitch,
                                -12.0f, true, false);
                    }
                });
            }

            // Pull targets toward the caster
            for (int t = warmup; t <= total; t += 5) {
                // The pull repeats every 5 ticks from warmup. With total 40, that is ticks 12, 17,
                // 22, 27, 32 and 37.
                final int delayPull = t;
                ServerScheduler.schedule(delayPull, () -> {
                    if (!sp.m_6084_()) return;
                    ServerLevel lvl = (ServerLevel) caster.m_9236_();
                    Vec3 origin = sp.m_20182_();
                    // The search box runs from 1 below to 2 above the caster. The cylinder test on
                    // bounding-box centres then trims it to the radius.
                    AABB aabb = new AABB(origin.f_82479_ - radius, origin.f_82480_ - 1.0, origin.f_82481_ - radius,
                            origin.f_82479_ + radius, origin.f_82480_ + 2.0, origin.f_82481_ + radius);
                    List<LivingEntity> targets = new ArrayList<>();
                    double r2 = radius * radius;
                    for (LivingEntity e : lvl.m_6443_(LivingEntity.class, aabb, TechniqueHelpers.targetFilter(sp))) {
                        Vec3 cc = e.m_20191_().m_82399_();
                        double dx = cc.f_82479_ - origin.f_82479_;
                        double dz = cc.f_82481_ - origin.f_82481_;
                        if (dx * dx + dz * dz <= r2) targets.add(e);
                    }
                    // The nudge is a small fixed 0.1 added per pull toward the caster, on top of
                    // the target's own velocity.
                    final double pullNudge = 0.1;
                    AttackContext.withPriority(TechniqueBalanceConfig.COMMON.waterWhirlpoolAP.get(), () -> {
                        for (LivingEntity le : targets) {
                            // The pull has no damage, so only PriorityUtil.canAffect gates it.
                            if (!PriorityUtil.canAffect(le)) continue;
                            Vec3 c = le.m_20191_().m_82399_();
                            Vec3 to = new Vec3(origin.f_82479_ - c.f_82479_, 0.0, origin.f_82481_ - c.f_82481_);
                            // A target whose centre lines up with the caster in the first and
                            // third components gives a zero vector. It is skipped rather than
                            // normalised.
                            if (to.m_82556_() > 1.0e-6) {
                                to = to.m_82541_();
                                Vec3 mv = le.m_20184_();
                                le.m_20334_(mv.f_82479_ + to.f_82479_ * pullNudge, mv.f_82480_,
                                        mv.f_82481_ + to.f_82481_ * pullNudge);
                                le.f_19864_ = true;
                                le.f_19812_ = true;
                            }
                        }
                    });
                });
            }

            // Carry the caster forward and slightly upward
            final double casterLift = TechniqueBalanceConfig.COMMON.waterWhirlpoolCasterLift.get();
            final double casterForwardPush = TechniqueBalanceConfig.COMMON.waterWhirlpoolCasterForwardPush.get();
            // The push interval comes straight from config with no clamp, unlike the dash
            // intervals elsewhere in this file.
            final int casterPushEvery = TechniqueBalanceConfig.COMMON.waterWhirlpoolCasterPushEveryTicks.get();
            for (int t = warmup; t <= total; t += casterPushEvery) {
                final int delayCasterPush = t;
                ServerScheduler.schedule(delayCasterPush, () -> {
                    if (!sp.m_6084_()) return;
                    Vec3 lookVec = sp.m_20154_();
                    double lookX = lookVec.f_82479_;
                    double lookZ = lookVec.f_82481_;
                    // The look is flattened and rescaled to unit length. When the flat part is
                    // near zero, the raw components are kept, and the forward push is then close
                    // to nothing.
                    double horizLen = Math.sqrt(lookX * lookX + lookZ * lookZ);
                    if (horizLen > 1.0e-6) {
                        lookX /= horizLen;
                        lookZ /= horizLen;
                    }
                    Vec3 mv = sp.m_20184_();
                    // Only 70 percent of the configured lift is applied. The middle component is
                    // clamped at zero first, so the caster never accumulates downward speed while
                    // it lasts.
                    sp.m_20334_(mv.f_82479_ + lookX * casterForwardPush, Math.max(mv.f_82480_, 0.0) + casterLift * 0.7,
                            mv.f_82481_ + lookZ * casterForwardPush);
                    sp.f_19864_ = true;
                    sp.f_19812_ = true;
                });
            }

            // Damage pulses with a small lift
            for (int t = warmup; t <= total; t += pulseEvery) {
                // Pulses run every pulseEvery ticks from warmup up to total, inclusive.
                final int delay = t;
                ServerScheduler.schedule(delay, () -> {
                    if (!sp.m_6084_()) return;
                    ServerLevel lvl = (ServerLevel) caster.m_9236_();
                    DamageSource src = lvl.m_269111_().m_269333_(sp);
                    Vec3 origin = sp.m_20182_();
                    // The target search matches the pull: a box from 1 below to 2 above, trimmed
                    // to a circle on bounding-box centres.
                    AABB aabb = new AABB(origin.f_82479_ - radius, origin.f_82480_ - 1.0, origin.f_82481_ - radius,
                            origin.f_82479_ + radius, origin.f_82480_ + 2.0, origin.f_82481_ + radius);
                    List<LivingEntity> targets = new ArrayList<>();
                    double r2 = radius * radius;
                    for (LivingEntity e : lvl.m_6443_(LivingEntity.class, aabb, TechniqueHelpers.targetFilter(sp))) {
                        Vec3 cc = e.m_20191_().m_82399_();
                        double dx = cc.f_82479_ - origin.f_82479_;
                        double dz = cc.f_82481_ - origin.f_82481_;
                        if (dx * dx + dz * dz <= r2) targets.add(e);
                    }
                    AttackContext.withPriority(TechniqueBalanceConfig.COMMON.waterWhirlpoolAP.get(), () -> {
                        for (LivingEntity le : targets) {
                            // Targets that pass shouldDealDamage get the lift whatever
                            // damageWithSound returns, unlike the push in the thrust and dash.
                            if (!PriorityUtil.shouldDealDamage(le)) continue;
                            TechniqueHelpers.damageWithSound(le, src, damage);
                            Vec3 mv = le.m_20184_();
                            // The middle velocity component is clamped at zero before the lift is
                            // added, so repeated pulses keep targets from falling.
                            le.m_20334_(mv.f_82479_, Math.max(mv.f_82480_, 0.0) + lift, mv.f_82481_);
                            le.f_19864_ = true;
                            le.f_19812_ = true;
                        }
                    });
                });
            }
        }));
    }

    private static void registerDropRippleThrust() {
        Techniques.register(TechniqueId.WATER_DROP_RIPPLE_THRUST, new Techniques.Def(
                "Drop Ripple Thrust",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterDropRippleThrustMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterDropRippleThrustStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterDropRippleThrustCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            if (!sp.m_6084_()) return;

            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int pr   = TechniqueBalanceConfig.COMMON.waterDropRippleThrustDP.get();
                        int dur   = TechniqueBalanceConfig.COMMON.waterDropRippleThrustDPDurationTicks.get();
                        // The shield is applied only for a non-zero priority with a positive
                        // duration.
                        if (pr != 0 && dur > 0) {
                            int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                            cst.setPriorityShieldPriority(pr);
                            cst.setPriorityShieldExpiresTick(now + dur);
                            cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

            final ServerLevel level = (ServerLevel) caster.m_9236_();
            // The effect appears at 8 ticks using the caster's pitch and yaw at that moment. The
            // thrust itself follows 4 ticks later.
            ServerScheduler.schedule(8, () -> {
                if (!sp.m_6084_()) return;
                AAAParticlesManager.spawnAt(level, "water/drop_ripple_thrust", sp.m_20182_(), 1.0f, sp.m_146909_(),
                        sp.m_146908_(), 0.0f);
                TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.WATER_DROP_RIPPLE_THRUST,
                        SoundSource.PLAYERS, 1.5f, 1.0f);
            });

            // Thrust along the look ray, stopped by blocks
            ServerScheduler.schedule(12, () -> {
                if (!sp.m_6084_()) return;
                // The reach is fixed at 6 units from the eye, independent of config.
                final double maxRange = 6.0;
                float baseDamage = TechniqueBalanceConfig.COMMON.waterDropRippleThrustDamage.get().floatValue();
                float damagePerStr = TechniqueBalanceConfig.COMMON.waterDropRippleThrustDamagePerLevel.get().floatValue();
                float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerStr, cap);
                final double rayRadius = 0.35;
                // The ray starts at the eye position from m_20299_(1.0f) and follows the current
                // look, pitch included.
                Vec3 eye = sp.m_20299_(1.0f);
                Vec3 look = sp.m_20154_();
                Vec3 to = eye.m_82549_(look.m_82490_(maxRange));
                // The clip uses block collision shapes and ignores fluids, so the thrust passes
                // through water but stops at the first solid surface.
                ClipContext ctx = new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp);
                BlockHitResult blockHit = sp.m_9236_().m_45547_(ctx);
                Vec3 end = to;
                // When a block is hit, the segment ends at the hit point. Entities behind a wall
                // are out of reach.
                if (blockHit.m_6662_() != HitResult.Type.MISS) {
                    end = blockHit.m_82450_();
                }
                ServerLevel lvl = (ServerLevel) caster.m_9236_();
                DamageSource src = lvl.m_269111_().m_269333_(sp);
                Predicate<LivingEntity> baseFilter = TechniqueHelpers.targetFilter(sp);
                // The hit segment is thin: a radius of 0.35 around the eye-to-end line.
                List<LivingEntity> hits = HitboxUtil.findLivingAlongSegment(lvl, eye, end, rayRadius, baseFilter);
                if (hits.isEmpty()) return;
                // Only player casters at priority 5 get the attack-priority mark.
                final int atkPrio = TechniqueBalanceConfig.COMMON.waterDropRippleThrustAP.get();
                AttackContext.withPriority(atkPrio, () -> {
                    if (atkPrio == 5 && sp instanceof ServerPlayer spp) {
                        MarksApi.apply(spp, MarkId.ATTACK_PRIORITY, 5, 6);
                    }
                    // The knockback heading is the look with its middle component dropped. Looking
                    // straight up or down leaves it near zero length and unnormalised, so the
                    // horizontal push is then about nothing.
                    Vec3 fwd = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                    if (fwd.m_82556_() > 1.0e-6) {
                        fwd = fwd.m_82541_();
                    }
                    for (LivingEntity t : hits) {
                        // The || chain skips knockback and root for any target refused by
                        // PriorityUtil or whose damage did not land.
                        if (!PriorityUtil.shouldDealDamage(t) || !TechniqueHelpers.damageWithSound(t, src, damage)) {
                            continue;
                        }
                        Vec3 mv = t.m_20184_();
                        // The horizontal push is 0.36 along the flat heading. The middle component
                        // is clamped at zero and raised by 0.45.
                        t.m_20334_(mv.f_82479_ + fwd.f_82479_ * 0.36, Math.max(mv.f_82480_, 0.0) + 0.45,
                                mv.f_82481_ + fwd.f_82481_ * 0.36);
                        t.f_19812_ = true;
                        t.f_19864_ = true;
                        // Each target hit gets a fixed 50-tick root and silence.
                        ControlApi.rootAndSilenceTicks(t, 50);
                    }
                });
            });
        }));
    }

    private static void registerSurfaceSlash() {
        Techniques.register(TechniqueId.WATER_SURFACE_SLASH, new Techniques.Def(
                "Water Surface Slash",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterSurfaceSlashMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterSurfaceSlashStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterSurfaceSlashCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            if (!sp.m_6084_()) return;

            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int pr   = TechniqueBalanceConfig.COMMON.waterSurfaceSlashDP.get();
                        int dur   = TechniqueBalanceConfig.COMMON.waterSurfaceSlashDPDurationTicks.get();
                        // The shield is applied only for a non-zero priority with a positive
                        // duration.
                        if (pr != 0 && dur > 0) {
                            int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                            cst.setPriorityShieldPriority(pr);
                            cst.setPriorityShieldExpiresTick(now + dur);
                            cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

            // Sound and particles fire at 2 ticks, independent of the configured execute delay for
            // the hit.
            ServerScheduler.schedule(2, () -> {
                if (!caster.m_6084_()) return;
                TechniqueSoundDispatcher.playOnEntity((ServerLevel) caster.m_9236_(), caster,
                        ModSounds.WATER_SURFACE_SLASH, SoundSource.PLAYERS, 1.5f, 1.0f);
                AAAParticlesManager.spawnOnEntity(caster.m_9236_(), "water/water_slash_surface", caster,
                        new Vec3(0.0, 1.0, 0.0), 1.0f, false);
            });

            ServerScheduler.schedule(InternalMechanicsConfig.COMMON.waterSurfaceSlashExecuteDelayTicks.get(), () -> {
                if (!sp.m_6084_()) return;
                double hitRadius = TechniqueBalanceConfig.COMMON.waterSurfaceSlashRadius.get();
                // The half-angle is configured in degrees and converted to radians for
                // findLivingInFrontArc.
                double hitHalfAngle = Math.toRadians(TechniqueBalanceConfig.COMMON.waterSurfaceSlashHalfAngleDeg.get());
                float baseDamage = TechniqueBalanceConfig.COMMON.waterSurfaceSlashDamage.get().floatValue();
                float damagePerStr = TechniqueBalanceConfig.COMMON.waterSurfaceSlashDamagePerLevel.get().floatValue();
                float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerStr, cap);
                ServerLevel level = (ServerLevel) caster.m_9236_();
                Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(sp);
                // The arc uses the caster's position and look when the hit fires, not at cast
                // time.
                List<LivingEntity> targets = HitboxUtil.findLivingInFrontArc(level, sp.m_20182_(), sp.m_20154_(),
                        hitRadius, hitHalfAngle, sp, filter);
                int prio = TechniqueBalanceConfig.COMMON.waterSurfaceSlashAP.get();
                AttackContext.withPriority(prio, () -> {
                    DamageSource src = level.m_269111_().m_269333_(sp);
                    for (LivingEntity t : targets) {
                        if (!PriorityUtil.shouldDealDamage(t)) continue;
                        boolean ok = TechniqueHelpers.damageWithSound(t, src, damage);
                        // Knockback needs both a landed hit and PriorityUtil.canAffect, so a
                        // target can take damage but not be moved.
                        if (ok && PriorityUtil.canAffect(t)) {
                            CombatUtil.knockbackFrom(t, sp,
                                    TechniqueBalanceConfig.COMMON.waterSurfaceSlashKnockbackH.get().floatValue(),
                                    TechniqueBalanceConfig.COMMON.waterSurfaceSlashKnockbackV.get().floatValue());
                        }
                    }
                });
                // Small forward nudge for the caster
                Vec3 v = sp.m_20184_();
                Vec3 look = sp.m_20154_();
                // The nudge uses the flattened look. A near-vertical look is left unnormalised, so
                // the nudge then shrinks toward zero.
                Vec3 horiz2 = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                if (horiz2.m_82556_() > 1.0e-6) {
                    horiz2 = horiz2.m_82541_();
                }
                // Only the first and third velocity components change, and only f_19864_ is set
                // afterward, unlike the other velocity writes in this file.
                sp.m_20334_(
                        v.f_82479_ + horiz2.f_82479_ * InternalMechanicsConfig.COMMON.waterSurfaceSlashForwardNudge.get(),
                        v.f_82480_,
                        v.f_82481_ + horiz2.f_82481_ * InternalMechanicsConfig.COMMON.waterSurfaceSlashForwardNudge.get());
                sp.f_19864_ = true;
            });
        }));
    }

    private static void registerDeadCalm() {
        Techniques.register(TechniqueId.WATER_DEAD_CALM, new Techniques.Def(
                "Dead Calm",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterDeadCalmMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterDeadCalmStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterDeadCalmCooldownTicks.get(),
                Techniques.Type.DEFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            if (!sp.m_6084_()) return;

            // This one duration sets the i-frames, shield expiry, self root and silence, and the
            // end of the damage pulses.
            final int dpDuration = TechniqueBalanceConfig.COMMON.waterDeadCalmDPDurationTicks.get();
            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        // Math.max keeps a longer i-frame count already present instead of
                        // shortening it.
                        cst.setIFramesTicks(Math.max(cst.getIFramesTicks(), dpDuration));
                        int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                        cst.setPriorityShieldPriority(TechniqueBalanceConfig.COMMON.waterDeadCalmDP.get());
                        cst.setPriorityShieldExpiresTick(now + dpDuration);
                        cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                    });
            // The caster roots and silences itself for the whole technique.
            ControlApi.rootAndSilenceTicksSelf(sp, dpDuration);

            ServerLevel level = TechniqueHelpers.getServerLevel(caster);
            if (level != null) {
                // Place the effect on the first solid block up to 5 blocks below
                Vec3 effectPos = sp.m_20182_();
                // The scan starts one block below the caster's block and goes down to five.
                BlockPos playerBlockPos = sp.m_20183_();
                for (int i = 1; i <= 5; i++) {
                    BlockPos checkPos = playerBlockPos.m_6625_(i);
                    // The first block found that fails m_60795_ ends the scan. If none is found,
                    // the effect stays at the caster's own position.
                    if (!level.m_8055_(checkPos).m_60795_()) {
                        // The effect is placed one unit above the found block's base, at the
                        // caster's first and third coordinates.
                        effectPos = new Vec3(sp.m_20185_(), checkPos.m_123342_() + 1.0, sp.m_20189_());
                        break;
                    }
                }
                AAAParticlesManager.spawnAt(level, "water/dead_calm", effectPos, 1.0f, 0.0f, sp.m_146908_(), 0.0f);
                TechniqueSoundDispatcher.playOnEntity(level, sp, ModSounds.WATER_DEAD_CALM, SoundSource.PLAYERS, 1.5f,
                        1.0f);
            }

            // Damage starts at the fixed tick 23 and repeats every 5 while the tick is at most
            // dpDuration. With 40 that gives 23, 28, 33 and 38. With a duration under 23, no pulse
            // runs.
            final int startTick = 23;
            final int endTick = dpDuration;
            final int pulseEvery = 5;
            final float baseDamage = TechniqueBalanceConfig.COMMON.waterDeadCalmDamage.get().floatValue();
            final float damagePerStr = TechniqueBalanceConfig.COMMON.waterDeadCalmDamagePerLevel.get().floatValue();
            final float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerStr, cap);
            // The 10-unit radius is fixed. The box spans 2 below to 2 above, and the circle test
            // on bounding-box centres trims it.
            final double radius = 10.0;
            for (int tick = startTick; tick <= endTick; tick += pulseEvery) {
                final int delay = tick;
                ServerScheduler.schedule(delay, () -> {
                    if (!sp.m_6084_()) return;
                    ServerLevel lvl = (ServerLevel) caster.m_9236_();
                    DamageSource src = lvl.m_269111_().m_269333_(sp);
                    Vec3 origin = sp.m_20182_();
                    AABB aabb = new AABB(origin.f_82479_ - radius, origin.f_82480_ - 2.0, origin.f_82481_ - radius,
                            origin.f_82479_ + radius, origin.f_82480_ + 2.0, origin.f_82481_ + radius);
                    List<LivingEntity> tlist = new ArrayList<>();
                    final double r2 = radius * radius;
                    for (LivingEntity e : lvl.m_6443_(LivingEntity.class, aabb, TechniqueHelpers.targetFilter(sp))) {
                        Vec3 c = e.m_20191_().m_82399_();
                        double dx = c.f_82479_ - origin.f_82479_;
                        double dz = c.f_82481_ - origin.f_82481_;
                        if (dx * dx + dz * dz <= r2) tlist.add(e);
                    }
                    // The priority is re-read on each pulse, and player casters at exactly 5 are
                    // marked every pulse.
                    final int atkPrio = TechniqueBalanceConfig.COMMON.waterDeadCalmAP.get();
                    AttackContext.withPriority(atkPrio, () -> {
                        if (atkPrio == 5 && sp instanceof ServerPlayer spp) {
                            MarksApi.apply(spp, MarkId.ATTACK_PRIORITY, 5, 6);
                        }
                        for (LivingEntity le : tlist) {
                            if (!PriorityUtil.shouldDealDamage(le)) continue;
                            TechniqueHelpers.damageWithSound(le, src, damage);
                        }
                    });
                });
            }
        }));
    }

    private static void registerWheel() {
        Techniques.register(TechniqueId.WATER_WHEEL, new Techniques.Def(
                "Water Wheel",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterWheelMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterWheelStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterWheelCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            if (!sp.m_6084_()) return;

            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int pr   = TechniqueBalanceConfig.COMMON.waterWheelDP.get();
                        int dur   = TechniqueBalanceConfig.COMMON.waterWheelDPDurationTicks.get();
                        if (pr != 0 && dur > 0) {
                            int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                            cst.setPriorityShieldPriority(pr);
                            cst.setPriorityShieldExpiresTick(now + dur);
                            cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

            // The lift, hold and all hits are set up 5 ticks after the cast. Their delays count
            // from this task.
            ServerScheduler.schedule(5, () -> {
                if (!sp.m_6084_()) return;
                Vec3 v0 = sp.m_20184_();
                // The middle component is clamped at zero, then raised by the configured lift. The
                // other two are kept.
                sp.m_20334_(v0.f_82479_,
                        Math.max(0.0, v0.f_82480_) + TechniqueBalanceConfig.COMMON.waterWheelLiftVertical.get(),
                        v0.f_82481_);
                sp.f_19812_ = true;
                sp.f_19864_ = true;
                // No-fall ticks go on the capability passed to the cast lambda.
                cap.setNoFallTicks(TechniqueBalanceConfig.COMMON.waterWheelNoFallTicks.get());

                // Hold the caster in the air: no downward velocity and no fall distance
                final int holdTicks = InternalMechanicsConfig.COMMON.waterWheelHoldTicks.get();
                final int holdEvery = 1;
                // One hold task per tick for 1 to holdTicks after the lift.
                for (int i = 1; i <= holdTicks; i += holdEvery) {
                    final int di = i;
                    ServerScheduler.schedule(di, () -> {
                        if (!sp.m_6084_()) return;
                        Vec3 v = sp.m_20184_();
                        // A negative middle component is zeroed. One under 0.01 gets a small 0.011
                        // boost, which keeps it from settling at zero.
                        if (v.f_82480_ < 0.0) {
                            sp.m_20334_(v.f_82479_, 0.0, v.f_82481_);
                        } else if (v.f_82480_ < 0.01) {
                            sp.m_20334_(v.f_82479_, v.f_82480_ + 0.011, v.f_82481_);
                        }
                        sp.f_19789_ = 0.0f;
                        sp.f_19812_ = true;
                        sp.f_19864_ = true;
                    });
                }

                // Hit h fires at firstHitDelay + h × hitInterval after the lift. With 4, 3 and 3
                // hits, that is 4, 7 and 10.
                final int firstHitDelay = InternalMechanicsConfig.COMMON.waterWheelFirstHitDelayTicks.get();
                final int hitCount = TechniqueBalanceConfig.COMMON.waterWheelHitCount.get();
                final int hitInterval = Math.max(1, InternalMechanicsConfig.COMMON.waterWheelHitIntervalTicks.get());
                final double radius = TechniqueBalanceConfig.COMMON.waterWheelDiskRadius.get();
                final double halfThickness = InternalMechanicsConfig.COMMON.waterWheelDiskHalfThickness.get();
                final float baseDamage = TechniqueBalanceConfig.COMMON.waterWheelDamage.get().floatValue();
                final float damagePerStr = TechniqueBalanceConfig.COMMON.waterWheelDamagePerLevel.get().floatValue();
                final float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerStr, cap);
                final float kbH = TechniqueBalanceConfig.COMMON.waterWheelKnockbackH.get().floatValue();
                final float kbV = TechniqueBalanceConfig.COMMON.waterWheelKnockbackV.get().floatValue();
                // stunSec is passed to rootAndSilence, not to the tick-based variants used by the
                // other techniques.
                final int stunSec = TechniqueBalanceConfig.COMMON.waterWheelStunSeconds.get();
                final ServerLevel lvl = (ServerLevel) caster.m_9236_();
                // One damage source and filter are built with the lift and reused by every wheel
                // hit.
                final DamageSource src = lvl.m_269111_().m_269333_(sp);
                final Predicate<LivingEntity> baseFilter = TechniqueHelpers.targetFilter(sp);
                for (int h = 0; h < hitCount; h++) {
                    final int delay = firstHitDelay + h * hitInterval;
                    ServerScheduler.schedule(delay, () -> {
                        if (!sp.m_6084_()) return;
                        Vec3 origin = sp.m_20182_();
                        // The origin and facing are re-sampled per hit, so the disk follows the
                        // caster's turns.
                        Vec3 fwd = TechniqueHelpers.horizontalLookDirection(sp);

                        // Targets within 2 blocks of the caster are always hit
                        AABB near = new AABB(origin.f_82479_ - 2.5, origin.f_82480_ - 2.5, origin.f_82481_ - 2.5,
                                origin.f_82479_ + 2.5, origin.f_82480_ + 2.5, origin.f_82481_ + 2.5);
                        int prio = TechniqueBalanceConfig.COMMON.waterWheelAP.get();
                        // The box is 2.5 in each direction. The squared-distance test against 4.0
                        // then trims it to a sphere of radius 2.
                        for (LivingEntity t : lvl.m_6443_(LivingEntity.class, near, e -> true)) {
                            if (t != sp && baseFilter.test(t) && t.m_20238_(origin) <= 4.0) {
                                AttackContext.withPriority(prio, () -> {
                                    if (PriorityUtil.shouldDealDamage(t)
                                            && TechniqueHelpers.damageWithSound(t, src, damage)) {
                                        CombatUtil.knockbackFrom(t, sp, kbH, kbV);
                                        // The root and silence wait one tick after a landed hit,
                                        // and then only if the target passes m_6084_.
                                        ServerScheduler.schedule(1, () -> {
                                            if (t.m_6084_()) {
                                                ControlApi.rootAndSilence(t, stunSec);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        // Vertical disk along the facing direction; near targets were handled above
                        List<LivingEntity> disk = HitboxUtil.findLivingInVerticalDisk(lvl, origin, fwd, radius,
                                halfThickness, baseFilter);
                        // The same priority is read again for the disk pass.
                        int prio2 = TechniqueBalanceConfig.COMMON.waterWheelAP.get();
                        for (LivingEntity t : disk) {
                            // Anything within 2 units was already handled by the near pass.
                            // Skipping it here keeps one pulse from hitting a close target twice.
                            if (t == sp || t.m_20238_(origin) <= 4.0) continue;
                            AttackContext.withPriority(prio2, () -> {
                                if (PriorityUtil.shouldDealDamage(t) && TechniqueHelpers.damageWithSound(t, src, damage)) {
                                    CombatUtil.knockbackFrom(t, sp, kbH, kbV);
                                    ServerScheduler.schedule(1, () -> {
                                        if (t.m_6084_()) {
                                            ControlApi.rootAndSilence(t, stunSec);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            // The sound plays on cast, before the 5-tick lift. The particle effect follows at 10.
            TechniqueSoundDispatcher.playOnEntity((ServerLevel) caster.m_9236_(), sp, ModSounds.WATER_WHEEL,
                    SoundSource.PLAYERS, 1.2f, 1.0f);
            ServerScheduler.schedule(10, () -> {
                if (!sp.m_6084_()) return;
                AAAParticlesManager.spawnOnEntity((ServerLevel) caster.m_9236_(), "water/water_wheel", sp,
                        new Vec3(0.0, 1.0, 0.0), 1.0f, false);
            });
        }));
    }

    private static void registerFlowingDance() {
        Techniques.register(TechniqueId.WATER_FLOWING_DANCE, new Techniques.Def(
                "Flowing Dance",
                BreathType.WATER,
                TechniqueBalanceConfig.COMMON.waterFlowingDanceMinLevel.get(),
                TechniqueBalanceConfig.COMMON.waterFlowingDanceStaminaCost.get().floatValue(),
                TechniqueBalanceConfig.COMMON.waterFlowingDanceCooldownTicks.get(),
                Techniques.Type.OFFENSE,
                (caster, cap) -> {
            final LivingEntity sp = caster;
            if (!sp.m_6084_()) return;

            // The sound fires at 7 ticks, just before the first push at 8.
            ServerScheduler.schedule(7, () -> {
                if (!sp.m_6084_()) return;
                TechniqueSoundDispatcher.playOnEntity((ServerLevel) caster.m_9236_(), sp, ModSounds.WATER_FLOWING_DANCE,
                        SoundSource.PLAYERS, 1.5f, 1.0f);
            });
            // The particle effect is spawned at cast, with no m_6084_ check beyond the one at the
            // start of the lambda.
            AAAParticlesManager.spawnOnEntity(caster.m_9236_(), "water/flowing_dance", sp, new Vec3(0.0, 1.0, 0.0),
                    1.0f, false);

            sp.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(capability -> {
                        ICombatState cst = capability;
                        int pr   = TechniqueBalanceConfig.COMMON.waterFlowingDanceDP.get();
                        int dur   = TechniqueBalanceConfig.COMMON.waterFlowingDanceDPDurationTicks.get();
                        // The shield is applied only for a non-zero priority with a positive
                        // duration.
                        if (pr != 0 && dur > 0) {
                            int now = ((ServerLevel) caster.m_9236_()).m_7654_().m_129921_();
                            cst.setPriorityShieldPriority(pr);
                            cst.setPriorityShieldExpiresTick(now + dur);
                            cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
                        }
                    });

            final double pushStrength = TechniqueBalanceConfig.COMMON.waterFlowingDancePushStrength.get();
            final double radius = TechniqueBalanceConfig.COMMON.waterFlowingDanceHitRadius.get();
            final double halfAngle = Math.toRadians(TechniqueBalanceConfig.COMMON.waterFlowingDanceHalfAngleDeg.get());
            final float baseDamage = TechniqueBalanceConfig.COMMON.waterFlowingDanceDamage.get().floatValue();
            final float damagePerStr = TechniqueBalanceConfig.COMMON.waterFlowingDanceDamagePerLevel.get().floatValue();
            final float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerStr, cap);
            final float kbH = TechniqueBalanceConfig.COMMON.waterFlowingDanceKnockback.get().floatValue();
            final ServerLevel lvl = (ServerLevel) caster.m_9236_();
            // The damage source and filter are built once at cast and shared by all three slashes.
            final DamageSource src = lvl.m_269111_().m_269333_(sp);
            final Predicate<LivingEntity> baseFilter = TechniqueHelpers.targetFilter(sp);

            // Step height boost for the duration of the dance
            AttributeInstance stepAttrStart = sp.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            // Any modifier under FLOWING_DANCE_STEP_UUID is removed before the new one is
            // attached, so one modifier is present under that UUID.
            if (stepAttrStart != null) {
                stepAttrStart.m_22120_(FLOWING_DANCE_STEP_UUID);
                stepAttrStart.m_22118_(new AttributeModifier(FLOWING_DANCE_STEP_UUID, "kimetsucraft:flowing_dance_step",
                        1.0, AttributeModifier.Operation.ADDITION));
            }
            // Removal runs at 31, one tick after the last slash at 30. It has no m_6084_ guard, so
            // the boost is cleared regardless of the caster's state.
            ServerScheduler.schedule(31, () -> {
                AttributeInstance stepAttr = sp.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
                if (stepAttr != null) {
                    stepAttr.m_22120_(FLOWING_DANCE_STEP_UUID);
                }
            });

            // Three steps: a forward push followed two ticks later by an arc slash
            int[] hitTicks = {10, 20, 30};
            // Each push is exactly two ticks before its slash. Both arrays must stay the same
            // length and in step, since the loop walks hitTicks by index.
            int[] pushTicks = {8, 18, 28};
            for (int i = 0; i < hitTicks.length; i++) {
                final int pushDelay = pushTicks[i];
                final int hitDelay = hitTicks[i];
                // The push adds the current horizontal facing times pushStrength to the velocity.
                // The middle component is left unchanged.
                ServerScheduler.schedule(pushDelay, () -> {
                    if (!sp.m_6084_()) return;
                    Vec3 dir = TechniqueHelpers.horizontalLookDirection(sp);
                    Vec3 v = sp.m_20184_();
                    sp.m_20334_(v.f_82479_ + dir.f_82479_ * pushStrength, v.f_82480_,
                            v.f_82481_ + dir.f_82481_ * pushStrength);
                    if (sp instanceof ServerPlayer player) {
                        // Each push re-sends a 12-tick run animation to players. Other entities
                        // get m_6858_(true).
                        S2C_TechniqueRunAnim.send(player, 12);
                    } else {
                        sp.m_6858_(true);
                    }
                    sp.f_19812_ = true;
                    sp.f_19864_ = true;
                });
                ServerScheduler.schedule(hitDelay, () -> {
                    if (!sp.m_6084_()) return;
                    // The arc uses the caster's position and look at the moment of each slash.
                    List<LivingEntity> targets = HitboxUtil.findLivingInFrontArc(lvl, sp.m_20182_(), sp.m_20154_(),
                            radius, halfAngle, sp, baseFilter);
                    int prio = TechniqueBalanceConfig.COMMON.waterFlowingDanceAP.get();
                    AttackContext.withPriority(prio, () -> {
                        for (LivingEntity t : targets) {
                            // The || chain skips knockback for any target refused, not hit, or not
                            // affectable by PriorityUtil.
                            if (!PriorityUtil.shouldDealDamage(t)
                                    || !TechniqueHelpers.damageWithSound(t, src, damage)
                                    || !PriorityUtil.canAffect(t)) {
                                continue;
                            }
                            // Knockback is purely horizontal: the vertical argument is 0.
                            CombatUtil.knockbackFrom(t, sp, kbH, 0.0f);
                        }
                    });
                });
            }
        }));
    }
}
