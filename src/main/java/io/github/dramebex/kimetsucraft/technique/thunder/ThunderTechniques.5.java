package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {
    private static final double[] SIXFOLD_AFTERIMAGE_SPHERE_RADII = { 12.0D, 10.0D, 8.5D, 7.0D };
    private static final double[] SIXFOLD_AFTERIMAGE_AZIMUTH_NUDGES = { 0.0D, 18.0D, -18.0D, 36.0D, -36.0D };

    private static final ResourceLocation SIXFOLD_HOLD_ANIM = new ResourceLocation("kimetsucraft", "thunder/thunderclap_and_flash_load");
    private static final ResourceLocation SIXFOLD_DASH_ANIM = new ResourceLocation("kimetsucraft", "thunder/thunderclap_and_flash_dash");
    private static final Map<UUID, Integer> ACTIVE_SIXFOLD_CAST_GENERATIONS = new ConcurrentHashMap<>();

    private record SixfoldAfterimagePath(Vec3 spawnFeet, Vec3 direction, float yaw, float pitch, double radius) {
        double distance() {
            return this.radius * 2.0D;
        }
    }

    private static void runSixfoldCombo(LivingEntity caster, IBreathData cap,
            ServerLevel level, Vec3 chargeStart, Vec3 chargeEnd, Map<UUID, Integer> capturedMarks) {
        Vec3 midpointComboPoint = findSixfoldComboPoint(level, caster, chargeStart, chargeEnd);
        // If no combo point fits around the charge midpoint, solve it from the
        // charge endpoint instead.
        Vec3 comboPoint = midpointComboPoint != null
                ? midpointComboPoint
                : findSixfoldComboPoint(level, caster, chargeEnd, chargeEnd);
        if (comboPoint == null) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
            return;
        }

        Vec3 chargeRun = new Vec3(
                chargeEnd.f_82479_ - chargeStart.f_82479_,
                0.0D,
                chargeEnd.f_82481_ - chargeStart.f_82481_);
        Vec3 direction = chargeRun.m_82556_() > 0.000001D
                ? chargeRun.m_82541_()
                : TechniqueHelpers.horizontalLookDirection(caster);
        int attackPriority = TechniqueBalanceConfig.COMMON.thunderSixfoldAP.get();
        DamageSource damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);

        int copyCount = 13;
        int baseDamageTicks = TechniqueBalanceConfig.COMMON.thunderSixfoldBaseFlashes.get();
        int damageTickInterval = TechniqueBalanceConfig.COMMON.thunderSixfoldFlashIntervalTicks.get();
        int captureTravelTicks = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureTravelTicks.get();
        int damageTicks = baseDamageTicks;
        int durationTicks = sixfoldComboDurationTicks();
        float damage = TechniqueHelpers.calculateTechniqueDamage(
                (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldFlashDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldFlashDamagePerLevel.get(),
                cap);
        UUID casterId = caster.m_20148_();
        int generation = ACTIVE_SIXFOLD_CAST_GENERATIONS.merge(casterId, 1, Integer::sum);

        caster.m_20256_(Vec3.f_82478_);
        markVelocityChanged(caster);
        Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SIXFOLD, durationTicks);
        // Movement and skills stay locked for the whole combo; attacking and
        // guarding are not blocked here.
        ControlApi.applyTicksSelf(caster,
                EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS),
                durationTicks);
        applySixfoldDefensePriority(caster, level, durationTicks);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SIXFOLD, SIXFOLD_HOLD_ANIM, true);

        double captureRingRadius = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureRingRadius.get();

        // Captured targets are spread on a ring around the combo point. A ring
        // position the target cannot stand in falls back to the combo point itself.
        Map<UUID, Vec3> capturePositions = new HashMap<>();
        int captureIndex = 0;
        for (UUID targetId : capturedMarks.keySet()) {
            double angle = Math.PI * 2.0D * captureIndex++ / capturedMarks.size();
            Vec3 ringPosition = comboPoint.m_82520_(
                    Math.cos(angle) * captureRingRadius,
                    0.0D,
                    Math.sin(angle) * captureRingRadius);
            LivingEntity target = findLivingEntity(level, targetId);
            Vec3 capturePosition = target != null && !isTeleportSpaceSafe(level, target, ringPosition)
                    ? comboPoint
                    : ringPosition;
            capturePositions.put(targetId, capturePosition);

            // Start pulling the target towards its capture position right away.
            if (target != null) {
                target.m_20256_(
                        capturePosition.m_82546_(target.m_20182_())
                                .m_82490_(1.0D / captureTravelTicks));
                markVelocityChanged(target);
            }
        }

        // Each tick, keep pulling captured targets over the travel time, then
        // pin them to their capture positions until the combo ends.
        for (int tick = 1; tick < durationTicks; tick++) {
            final int comboTick = tick;
            ServerScheduler.schedule(tick, () -> {
                if (!isActiveSixfoldCast(caster, level, generation)) {
                    return;
                }

                for (Map.Entry<UUID, Vec3> capture : capturePositions.entrySet()) {
                    LivingEntity capturedTarget = findLivingEntity(level, capture.getKey());
                    if (capturedTarget == null || capturedTarget.m_9236_() != level) {
                        continue;
                    }

                    if (comboTick < captureTravelTicks) {
                        int remainingTicks = captureTravelTicks - comboTick;
                        capturedTarget.m_20256_(capture.getValue()
                                .m_82546_(capturedTarget.m_20182_())
                                .m_82490_(1.0D / remainingTicks));
                    } else {
                        teleport(capturedTarget, capture.getValue());
                        capturedTarget.m_20256_(Vec3.f_82478_);
                    }
                    markVelocityChanged(capturedTarget);
                }
            });
        }

        ServerScheduler.schedule(8, () -> {
            if (!isActiveSixfoldCast(caster, level, generation)) {
                return;
            }
            TechniqueSoundDispatcher.playOnEntity(level, caster,
                    ModSounds.THUNDER_SIXFOLD_ELECTRIC_BED, SoundSource.PLAYERS, 0.8F, 1.0F);
        });

        double comboAreaRadius = TechniqueBalanceConfig.COMMON.thunderSixfoldComboAreaRadius.get();
        double comboAreaRadiusSqr = comboAreaRadius * comboAreaRadius;
        long choreographySeed = level.m_213780_().m_188505_();
        double[] elevations = sixfoldElevationSequence(copyCount, choreographySeed);

        // Runs at most once per cast: removing this cast's generation guards
        // against a second run from the scheduled end tick.
        Runnable finishCombo = () -> {
            if (!ACTIVE_SIXFOLD_CAST_GENERATIONS.remove(casterId, generation)) {
                return;
            }

            if (!caster.m_6084_() || caster.m_9236_() != level) {
                return;
            }

            fadeOutSixfoldElectricBed(level, caster);

            ControlApi.removeFlags(caster, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS));
            caster.f_19789_ = 0.0F;

                float closingDamage = TechniqueHelpers.calculateTechniqueDamage(
                        (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldClosureDamage.get(),
                        (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldClosureDamagePerLevel.get(),
                        cap);
                double closingKnockback = TechniqueBalanceConfig.COMMON.thunderSixfoldClosureKnockback.get();

                AttackContext.withPriority(attackPriority, () -> {
                    for (LivingEntity victim
                            : level.m_6443_(
                                    LivingEntity.class,
                                    new AABB(comboPoint, comboPoint)
                                            .m_82400_(comboAreaRadius),
                                    TechniqueHelpers.targetFilter(caster))) {
                        if (victim.m_20182_().m_82557_(comboPoint) > comboAreaRadiusSqr) {
                            continue;
                        }

                        Integer capturedMark = capturedMarks.get(victim.m_20148_());
                        float multiplier = capturedMark == null
                                ? 1.0F
                                : ThunderMarkSystem.eligibleDamageMultiplier(capturedMark,
                                        TechniqueBalanceConfig.COMMON.thunderSixfoldMarkCost.get());
                        victim.f_19802_ = 0;
                        if (!victim.m_6469_(damageSource, closingDamage * multiplier)) {
                            continue;
                        }
                        if (capturedMark != null) {
                            ThunderMarkSystem.consumeMarks(caster, victim,
                                    TechniqueBalanceConfig.COMMON.thunderSixfoldMarkCost.get());
                        }

                        // Targets at the exact center get no push; others are
                        // only pushed when the knockback path is clear.
                        Vec3 knockbackDirection = new Vec3(
                                victim.m_20185_() - comboPoint.f_82479_,
                                0.0D,
                                victim.m_20189_() - comboPoint.f_82481_);
                        if (knockbackDirection.m_82556_() <= 1.0E-8D) {
                            continue;
                        }
                        Vec3 knockback = knockbackDirection.m_82541_()
                                .m_82490_(closingKnockback);

                        Vec3 start = victim.m_20182_().m_82520_(
                                0.0D, victim.m_20206_() * 0.5D, 0.0D);
                        if (isPathClear(level, victim, start, start.m_82549_(knockback))) {
                            victim.m_20256_(victim.m_20184_()
                                    .m_82520_(knockback.f_82479_, 0.0D, knockback.f_82481_));
                            markVelocityChanged(victim);
                        }
                    }
                });

                Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
        };

        // Each copy resolves its spoke ahead of its arrival tick, then spawns so
        // that it reaches the combo point on time.
        for (int slot = 0; slot < copyCount; slot++) {
            final int copySlot = slot;
            double speed = sixfoldAfterimageSpeed(copySlot, copyCount);
            double leadRadius = sixfoldAfterimageLeadRadius(copySlot, copyCount);
            if (leadRadius < 7.0D) {
                continue;
            }
            int leadTicks = sixfoldAfterimageApproachTicks(leadRadius, speed);
            int resolveTick = sixfoldAfterimageArrivalTick(copySlot, copyCount) - leadTicks;
            if (resolveTick < 1) {
                continue;
            }

            ServerScheduler.schedule(resolveTick, () -> {
                if (!isActiveSixfoldCast(caster, level, generation)) {
                    return;
                }

                SixfoldAfterimagePath path = resolveSixfoldSpoke(
                        level,
                        caster,
                        comboPoint,
                        direction,
                        copySlot,
                        elevations[copySlot],
                        choreographySeed,
                        leadRadius);
                if (path == null) {
                    return;
                }

                // A shorter resolved radius needs less approach time, so the
                // spawn is delayed by the difference.
                int spawnDelay = leadTicks - sixfoldAfterimageApproachTicks(path.radius(), speed);
                ServerScheduler.schedule(spawnDelay, () -> spawnSixfoldAfterimage(
                        level, caster, generation, path, copySlot));
            });
        }

        for (int flash = 0; flash < damageTicks; flash++) {
            int damageDelay = captureTravelTicks + (flash + 1) * damageTickInterval;
            ServerScheduler.schedule(damageDelay, () -> {
                if (!isActiveSixfoldCast(caster, level, generation)) {
                    return;
                }

                AttackContext.withPriority(attackPriority, () -> {
                    for (LivingEntity target
                            : level.m_6443_(
                                    LivingEntity.class,
                                    new AABB(comboPoint, comboPoint)
                                            .m_82400_(comboAreaRadius),
                                    TechniqueHelpers.targetFilter(caster))) {
                        if (target.m_20182_().m_82557_(comboPoint) <= comboAreaRadiusSqr) {
                            target.f_19802_ = 0;
                            int capturedMark = capturedMarks.getOrDefault(target.m_20148_(), 0);
                            float markFactor = (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldFlashMarkBonusFactor.get();
                            target.m_6469_(damageSource, damage * ThunderMarkSystem.eligibleDamageMultiplier(
                                    capturedMark, TechniqueBalanceConfig.COMMON.thunderSixfoldMarkCost.get(), markFactor));
                        }
                    }
                });
            });
        }

        ServerScheduler.schedule(durationTicks - sixfoldClosingApproachTicks(), () -> startSixfoldClosingDash(
                caster, cap, level, comboPoint, generation));

        // End the combo early once none of the captured targets is still alive.
        for (int tick = 1; tick < durationTicks; tick++) {
            ServerScheduler.schedule(tick, () -> {
                if (!isActiveSixfoldCast(caster, level, generation)) {
                    return;
                }
                boolean hasLivingCapture = capturedMarks.keySet().stream()
                        .anyMatch(targetId -> findLivingEntity(level, targetId) != null);
                if (!hasLivingCapture) {
                    finishCombo.run();
                }
            });
        }

        ServerScheduler.schedule(durationTicks, finishCombo);
    }

    private static SixfoldAfterimagePath resolveSixfoldSpoke(ServerLevel level, LivingEntity caster,
            Vec3 comboPoint, Vec3 chargeDirection, int slot, double elevation, long seed,
            double maxRadius) {
        ThunderSwarmAfterimageEntity collisionProbe = ModEntities.THUNDER_SWARM_AFTERIMAGE.get().m_20615_(level);
        if (collisionProbe == null) {
            return null;
        }

        double halfHeight = collisionProbe.m_20206_() * 0.5D;
        Vec3 impactCenter = comboPoint.m_82520_(0.0D, halfHeight, 0.0D);
        double baseAzimuth = Math.toDegrees(Math.atan2(chargeDirection.f_82481_, chargeDirection.f_82479_));
        double azimuth = baseAzimuth + sixfoldAfterimageAzimuth(slot, seed);
        for (double elevationScale : new double[] { 1.0D, 0.5D }) {
            for (double nudge : SIXFOLD_AFTERIMAGE_AZIMUTH_NUDGES) {
                Vec3 outward = sixfoldSphereDirection(azimuth + nudge, elevation * elevationScale);
                Vec3 direction = outward.m_82490_(-1.0D);
                for (double radius : SIXFOLD_AFTERIMAGE_SPHERE_RADII) {
                    if (radius > maxRadius) {
                        continue;
                    }
                    Vec3 spawnFeet = impactCenter.m_82549_(outward.m_82490_(radius))
                            .m_82520_(0.0D, -halfHeight, 0.0D);
                    if (isSixfoldAfterimagePathClear(level, caster, collisionProbe,
                            spawnFeet, direction, radius * 2.0D)) {
                        return new SixfoldAfterimagePath(spawnFeet, direction,
                                sixfoldDirectionYaw(direction), sixfoldDirectionPitch(direction), radius);
                    }
                }
            }
        }
        return null;
    }

    private static void applySixfoldDefensePriority(LivingEntity caster, ServerLevel level, int closureDelay) {
        caster.getCapability(CombatStateProvider.CAPABILITY).ifPresent(combatState ->
                applySixfoldDefensePriorityState(closureDelay, level, combatState));
    }

    private static void fadeOutSixfoldElectricBed(ServerLevel level, LivingEntity caster) {
        TechniqueSoundDispatcher.fadeOutOnEntity(level, caster,
                ModSounds.THUNDER_SIXFOLD_ELECTRIC_BED, SoundSource.PLAYERS, 4);
    }

    private static int sixfoldClosingApproachTicks() {
        return Math.max(1, (int) Math.round(1.6));
    }

    private static void startSixfoldClosingDash(LivingEntity caster, IBreathData cap,
            ServerLevel level, Vec3 comboPoint, int generation) {
        if (!isActiveSixfoldCast(caster, level, generation)) {
            return;
        }

        double centerOffset = caster.m_20206_() * 0.5D;
        Vec3 from = caster.m_20182_().m_82520_(0.0D, centerOffset, 0.0D);
        Vec3 to = comboPoint.m_82520_(0.0D, centerOffset, 0.0D);
        Vec3 approach = to.m_82546_(from);
        if (approach.m_82556_() < 0.000001D || !isPathClear(level, caster, from, to)) {
            return;
        }

        fadeOutSixfoldElectricBed(level, caster);
        cap.setNoFallTicks(Math.max(cap.getNoFallTicks(), 80));
        caster.m_20242_(true);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SIXFOLD, SIXFOLD_DASH_ANIM, true);

        TechniqueSoundDispatcher.playOnEntity(level, caster,
                ModSounds.THUNDER_THUNDERCLAP_DASH, SoundSource.PLAYERS, 1.3F, 1.0F);

        Vec3 crossing = approach.m_82541_();
        spawnClientLineTrail(caster, from, crossing, approach.m_82553_() + 7.0D,
                sixfoldClosingApproachTicks() + 3);

        Vec3 step = crossing.m_82490_((approach.m_82553_() / 4.0D) * 2.5D);
        driveSixfoldClosingDash(caster, level, step,
                sixfoldClosingApproachTicks(), 3, generation);
    }

    private static void driveSixfoldClosingDash(LivingEntity caster, ServerLevel level,
            Vec3 step, int fullSpeedTicks, int decayingTicks, int generation) {
        if (!caster.m_6084_() || caster.m_9236_() != level) {
            releaseClosingDashGravity(caster);
            return;
        }
        if (ACTIVE_SIXFOLD_CAST_GENERATIONS.getOrDefault(caster.m_20148_(), generation)
                > generation) {
            // A newer cast owns the caster now; leave its movement and gravity alone.
            return;
        }
        caster.m_20256_(step);
        caster.f_19789_ = 0.0F;
        markVelocityChanged(caster);

        if (fullSpeedTicks > 1) {
            ServerScheduler.schedule(1, () -> driveSixfoldClosingDash(caster, level, step,
                    fullSpeedTicks - 1, decayingTicks, generation));
            return;
        }

        if (decayingTicks > 0) {
            Vec3 slower = step.m_82490_(0.45D);
            ServerScheduler.schedule(1, () -> driveSixfoldClosingDash(caster, level,
                    slower, 0, decayingTicks - 1, generation));
            return;
        }

        releaseClosingDashGravity(caster);
    }

    private static void spawnSixfoldAfterimage(ServerLevel level, LivingEntity caster,
            int generation, SixfoldAfterimagePath path, int slot) {
        if (!isActiveSixfoldCast(caster, level, generation)) {
            return;
        }

        ThunderSwarmAfterimageEntity afterimage = ModEntities.THUNDER_SWARM_AFTERIMAGE.get().m_20615_(level);
        if (afterimage == null || !isSixfoldAfterimagePathClear(
                level, caster, afterimage, path.spawnFeet(), path.direction(), path.distance())) {
            return;
        }

        double speed = sixfoldAfterimageSpeed(slot, 13);
        afterimage.m_146884_(path.spawnFeet());
        afterimage.configureSixfold(
                caster,
                path.direction(),
                path.yaw(),
                path.pitch(),
                speed,
                path.distance(),
                sixfoldAfterimageFlightTicks(path.distance(), speed) + 3);
        level.m_7967_(afterimage);

        // Play the impact effect and swoosh when the copy reaches the combo point.
        Vec3 impactPoint = path.spawnFeet().m_82549_(path.direction().m_82490_(path.radius()));
        RegistryObject<SoundEvent> swoosh = sixfoldCopySwoosh(slot, 13);
        ServerScheduler.schedule(sixfoldAfterimageApproachTicks(path.radius(), speed), () -> {
            if (!isActiveSixfoldCast(caster, level, generation)) {
                return;
            }
            AAAParticlesManager.spawnAt(level,
                    EffekseerEffects.Thunder.forCaster("sixfold_impact", caster), impactPoint, 1.0f);
            level.m_6263_(null, impactPoint.f_82479_, impactPoint.f_82480_, impactPoint.f_82481_,
                    swoosh.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
        });
    }
}
