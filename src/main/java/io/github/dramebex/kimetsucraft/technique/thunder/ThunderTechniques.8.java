package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.network.S2C_DistantThunderPath;
import io.github.dramebex.kimetsucraft.network.S2C_DistantThunderTravelState;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {
    private static final ResourceLocation DISTANT_THUNDER_EXIT_ANIM = new ResourceLocation("kimetsucraft", "flame/blazing_universe_roll");

    private static final class RouteTravelCast {
        private final ServerLevel level;
        private final LivingEntity caster;
        private final List<Vec3> centerline;
        private final List<Vec3> standingCenters;
        private final EntityDimensions standingDimensions;
        private final double[] cumulative;
        private final double totalLength;
        private final double travelSpeed;
        private final boolean previousNoGravity;
        private final double[] standingCumulative;
        private final RouteTravelProfile profile;

        private double distance;
        private double serverDistance;
        private int stalledTicks;
        private boolean finished;

        private RouteTravelCast(ServerLevel level, LivingEntity caster, List<Vec3> centerline, List<Vec3> standingCenters,
                                EntityDimensions standingDimensions, double travelSpeed,
                                RouteTravelProfile profile) {
            this.level = level;
            this.caster = caster;
            this.centerline = List.copyOf(centerline);
            this.standingCenters = List.copyOf(standingCenters);
            this.standingDimensions = standingDimensions;
            this.cumulative = cumulativeDistances(this.centerline);
            this.totalLength = cumulative[cumulative.length - 1];
            this.travelSpeed = travelSpeed;
            this.previousNoGravity = caster.m_20068_();
            this.standingCumulative = cumulativeDistances(this.standingCenters);
            this.profile = profile;
        }

        private void start() {
            int durationTicks = routeTravelTicks(totalLength, travelSpeed);
            ControlApi.applyTicksSelf(caster, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS),
                    durationTicks + 20);
            DistantThunderTravelState.setServerActive(caster, true);
            caster.m_20242_(true);
            placeAtCenter(centerline.get(0), true);
            if (caster instanceof ServerPlayer serverPlayer) {
                S2C_DistantThunderPath.send(serverPlayer, centerline, travelSpeed);
            }
            profile.onStart(caster, level, durationTicks);
            ServerScheduler.schedule(1, this::tick);
            // Safety timeout in case the travel never reaches an end state
            ServerScheduler.schedule(durationTicks + 20 + 60, () -> finish(false, "limite_de_seguridad"));
        }

        private void tick() {
            if (finished) return;
            if (!isValid()) {
                finish(false, String.format(Locale.ROOT,
                        "estado_invalido alive=%s sameLevel=%s registered=%s",
                        caster.m_6084_(), caster.m_9236_() == level,
                        ACTIVE_ROUTE_TRAVEL_CASTS.get(caster.m_20148_()) == this));
                return;
            }

            Vec3 actualCenter = caster.m_20182_().m_82520_(
                    0.0, 0.20000000298023224, 0.0);
            RouteProjection projection = projectOntoRoute(centerline, cumulative, actualCenter);
            if (projection.distanceToRoute() > 1.75) {
                finish(false, String.format(Locale.ROOT,
                        "desviacion_de_ruta error=%.3f max=%.3f actual=%s proyeccion=%s",
                        projection.distanceToRoute(), 1.75,
                        debugVec(actualCenter), debugVec(projection.point())));
                return;
            }
            double previousDistance = distance;
            distance = Math.max(distance, projection.distanceAlongRoute());
            if (distance - previousDistance < 0.02) {
                stalledTicks++;
            } else {
                stalledTicks = 0;
            }
            Vec3 endCenter = centerline.get(centerline.size() - 1);
            double endDistance = actualCenter.m_82554_(endCenter);
            if (shouldCaptureZigzagEnd(projection.distanceAlongRoute(), totalLength, endDistance)) {
                finish(true, String.format(Locale.ROOT,
                        "destino_alcanzado distanciaFinal=%.3f captura=%s",
                        endDistance, endDistance > 0.35));
                return;
            }
            if (stalledTicks >= 20) {
                finish(false, String.format(Locale.ROOT,
                        "sin_progreso ticks=%d progreso=%.3f/%.3f actual=%s velocidad=%s",
                        stalledTicks, distance, totalLength, debugVec(actualCenter),
                        debugVec(caster.m_20184_())));
                return;
            }
            profile.onTravelTick(caster, level, travelDirection());

            // Non-player casters are driven along the route by the server
            if (!(caster instanceof ServerPlayer)) {
                serverDistance = Math.min(serverDistance + travelSpeed, totalLength);
                Vec3 target = pointAtDistance(centerline, cumulative, serverDistance);
                Vec3 step = target.m_82546_(actualCenter);
                double cap = travelSpeed * 2.0;
                double stepLength = step.m_82553_();
                if (stepLength > cap) {
                    step = step.m_82490_(cap / stepLength);
                }
                caster.m_20256_(step);
                caster.f_19789_ = 0.0f;
                markVelocityChanged(caster);
            }
            ServerScheduler.schedule(1, this::tick);
        }

        private Vec3 travelDirection() {
            double ahead = Math.min(totalLength, distance + 1.0);
            Vec3 current = pointAtDistance(centerline, cumulative, distance);
            Vec3 target = pointAtDistance(centerline, cumulative, ahead);
            Vec3 delta = new Vec3(target.f_82479_ - current.f_82479_,
                    0.0, target.f_82481_ - current.f_82481_);
            return delta.m_82556_() > 1.0e-6 ? delta.m_82541_() : null;
        }

        private boolean isValid() {
            return caster.m_6084_()
                    && caster.m_9236_() == level
                    && ACTIVE_ROUTE_TRAVEL_CASTS.get(caster.m_20148_()) == this;
        }

        private void placeAtCenter(Vec3 center, boolean active) {
            Vec3 feet = active
                    ? center.m_82520_(0.0, -0.20000000298023224, 0.0)
                    : center.m_82520_(0.0, -1.5, 0.0);
            caster.m_6034_(feet.f_82479_, feet.f_82480_, feet.f_82481_);
            caster.m_20256_(Vec3.f_82478_);
            caster.m_6858_(false);
            caster.f_19789_ = 0.0f;
            markVelocityChanged(caster);
            if (caster instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_8906_.m_9953_();
            }
            S2C_DistantThunderTravelState.send(caster, active, profile.usesSphereLook(), feet);
        }

        private void sendStateTo(ServerPlayer viewer) {
            if (finished) return;
            S2C_DistantThunderTravelState.sendTo(viewer, caster, profile.usesSphereLook(),
                    caster.m_20182_());
        }

        private void finish(boolean completed) {
            finish(completed, completed ? "completado" : "cancelacion_externa");
        }

        private void finish(boolean completed, String reason) {
            if (finished) return;
            finished = true;
            ACTIVE_ROUTE_TRAVEL_CASTS.remove(caster.m_20148_(), this);
            Vec3 standingCenter = findLastSafeStandingCenter(level, caster, standingCenters,
                    standingCumulative, completed ? standingCumulative[standingCumulative.length - 1]
                            : distance, standingDimensions);

            if (caster.m_9236_() == level && standingCenter != null) {
                placeAtCenter(standingCenter, false);
            }
            DistantThunderTravelState.setServerActive(caster, false);
            caster.m_20242_(previousNoGravity);
            caster.m_20256_(Vec3.f_82478_);
            caster.f_19789_ = 0.0f;
            markVelocityChanged(caster);
            ControlApi.removeFlags(caster, EnumSet.of(
                    ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS));
            if (standingCenter == null || caster.m_9236_() != level) {
                S2C_DistantThunderTravelState.send(caster, false, profile.usesSphereLook(),
                        caster.m_20182_());
            }
            profile.onFinish(caster, level, completed, reason);
        }
    }

    private static final Map<UUID, RouteTravelCast> ACTIVE_ROUTE_TRAVEL_CASTS =
            new ConcurrentHashMap<>();

    private interface RouteTravelProfile {
        boolean usesSphereLook();

        void onStart(LivingEntity caster, ServerLevel level, int plannedTravelTicks);

        void onTravelTick(LivingEntity caster, ServerLevel level, Vec3 travelDirection);

        void onFinish(LivingEntity caster, ServerLevel level, boolean completed, String reason);
    }

    private static final class DistantThunderProfile implements RouteTravelProfile {
        private final float contactDamage;
        private final int attackPriority;
        private final double hitRadius;
        private final double pushStrength;
        private final DamageSource damageSource;
        private final Set<UUID> markedTargets = new HashSet<>();

        private DistantThunderProfile(LivingEntity caster, ServerLevel level, float contactDamage) {
            this.contactDamage = contactDamage;
            this.attackPriority = TechniqueBalanceConfig.COMMON.thunderDistantThunderAP.get();
            this.hitRadius = TechniqueBalanceConfig.COMMON.thunderDistantThunderHitRadius.get();
            this.pushStrength = TechniqueBalanceConfig.COMMON.thunderDistantThunderPushStrength.get();
            this.damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);
        }

        @Override
        public boolean usesSphereLook() {
            return true;
        }

        @Override
        public void onStart(LivingEntity caster, ServerLevel level, int plannedTravelTicks) {
            Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_DISTANT_THUNDER,
                    plannedTravelTicks + 20);
            Techniques.extendNpcExecutionTimeout(caster, TechniqueId.THUNDER_DISTANT_THUNDER,
                    plannedTravelTicks + 20 + 60 + 20);
            TechniqueSoundDispatcher.playLoopingOnEntity(level, caster,
                    ModSounds.THUNDER_DISTANT_THUNDER_TRAVEL, SoundSource.PLAYERS, 1.3f, 1.0f);
        }

        @Override
        public void onTravelTick(LivingEntity caster, ServerLevel level, Vec3 pushDirection) {
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                    caster.m_20191_().m_82400_(hitRadius),
                    TechniqueHelpers.targetFilter(caster));
            if (targets.isEmpty()) {
                return;
            }
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : targets) {
                    if (!target.m_6469_(damageSource, contactDamage)) {
                        continue;
                    }
                    if (markedTargets.add(target.m_20148_())) {
                        ThunderMarkSystem.applyMark(caster, target,
                                TechniqueBalanceConfig.COMMON.thunderDistantThunderMarkAmount.get());
                    }
                    if (pushDirection != null) {
                        target.m_5997_(pushDirection.f_82479_ * pushStrength, 0.0,
                                pushDirection.f_82481_ * pushStrength);
                        markVelocityChanged(target);
                    }
                }
            });
        }

        @Override
        public void onFinish(LivingEntity caster, ServerLevel level, boolean completed,
                             String reason) {
            TechniqueSoundDispatcher.fadeOutOnEntity(level, caster,
                    ModSounds.THUNDER_DISTANT_THUNDER_TRAVEL,
                    SoundSource.PLAYERS, 6);
            boolean casterLeft = "desconexion_del_lanzador".equals(reason)
                    || "salida_del_mundo".equals(reason)
                    || "servidor_detenido".equals(reason);
            if (caster.m_9236_() == level && caster.m_6084_() && !casterLeft) {
                TechniqueSoundDispatcher.playOnEntity(level, caster,
                        ModSounds.THUNDER_DISTANT_THUNDER_ARRIVE, SoundSource.PLAYERS, 1.3f, 1.0f);
            }
            if (completed && caster.m_9236_() == level) {
                caster.m_20256_(calculateExitVelocity(TechniqueHelpers.horizontalLookDirection(caster),
                        1.5));
                markVelocityChanged(caster);
                TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_DISTANT_THUNDER,
                        DISTANT_THUNDER_EXIT_ANIM, 2000);
            }
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_DISTANT_THUNDER);
        }
    }

    record RouteProjection(double distanceAlongRoute, Vec3 point, double distanceToRoute) {
    }

    private static final class SixfoldChargeProfile implements RouteTravelProfile {
        private final IBreathData breathData;
        private final Vec3 chargeStart;
        private final int attackPriority;
        private final double captureRadius;
        private final float captureDamage;
        private final DamageSource damageSource;
        private final int comboDuration;
        // Mark level of each paralysed target, read before the capture hit lands.
        private final Map<UUID, Integer> capturedMarks = new HashMap<>();
        private final Set<UUID> contacted = new HashSet<>();
        private int holdEndTick;

        private SixfoldChargeProfile(LivingEntity caster, IBreathData breathData, ServerLevel level,
                                     Vec3 chargeStart) {
            this.breathData = breathData;
            this.chargeStart = chargeStart;
            this.attackPriority = TechniqueBalanceConfig.COMMON.thunderSixfoldAP.get();
            this.captureRadius = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureRadius.get();
            this.captureDamage = TechniqueHelpers.calculateTechniqueDamage(
                    TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureDamage.get().floatValue(),
                    TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureDamagePerLevel.get()
                            .floatValue(),
                    breathData);
            this.damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);
            this.comboDuration = sixfoldComboDurationTicks();
            this.holdEndTick = level.m_7654_().m_129921_() + comboDuration;
        }

        @Override
        public boolean usesSphereLook() {
            return false;
        }

        @Override
        public void onStart(LivingEntity caster, ServerLevel level, int plannedTravelTicks) {
            holdEndTick = level.m_7654_().m_129921_() + plannedTravelTicks + comboDuration;
            Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SIXFOLD,
                    plannedTravelTicks + 20);
            Techniques.extendNpcExecutionTimeout(caster, TechniqueId.THUNDER_SIXFOLD,
                    plannedTravelTicks + comboDuration + 60 + 20);
            TechniqueSoundDispatcher.playOnEntity(level, caster,
                    ModSounds.THUNDER_SIXFOLD_DASH, SoundSource.PLAYERS, 1.2f, 1.0f);
        }

        @Override
        public void onTravelTick(LivingEntity caster, ServerLevel level, Vec3 travelDirection) {
            captureAround(caster, level);
        }

        void captureAround(LivingEntity caster, ServerLevel level) {
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                    caster.m_20191_().m_82400_(captureRadius),
                    TechniqueHelpers.targetFilter(caster));
            if (targets.isEmpty()) {
                return;
            }
            int hold = holdEndTick - level.m_7654_().m_129921_();
            if (hold <= 0) {
                return;
            }
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : targets) {
                    UUID targetId = target.m_20148_();
                    if (contacted.contains(targetId)) {
                        continue;
                    }
                    int markLevel = ThunderMarkSystem.getMarkLevel(target);
                    if (!target.m_6469_(damageSource, captureDamage)) {
                        continue;
                    }
                    contacted.add(targetId);
                    if (ThunderParalysis.apply(target, hold, ThunderVariant.of(caster))) {
                        capturedMarks.put(targetId, markLevel);
                    }
                }
            });
        }

        @Override
        public void onFinish(LivingEntity caster, ServerLevel level, boolean completed,
                             String reason) {
            if (capturedMarks.isEmpty() || !caster.m_6084_() || caster.m_9236_() != level) {
                Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
                return;
            }
            runSixfoldCombo(caster, breathData, level, chargeStart, caster.m_20182_(),
                    capturedMarks);
        }
    }

    private record SixfoldAfterimagePath(Vec3 spawnFeet, Vec3 direction, float yaw, float pitch,
                                         double radius) {
        double distance() {
            return radius * 2.0;
        }
    }
}
