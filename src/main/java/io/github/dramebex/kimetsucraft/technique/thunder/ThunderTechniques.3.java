package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.HeatLightningSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkRules;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {
    private static final Map<UUID, RouteTravelCast> ACTIVE_ROUTE_TRAVEL_CASTS = new ConcurrentHashMap();

    static boolean isWithinChainJumpRadius(Vec3 origin, Vec3 candidate, double radius) {
        return candidate.m_82557_(origin) <= radius * radius;
    }

    private static void castHeatLightning(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            return;
        }

        int windupTicks = (Integer) TechniqueBalanceConfig.COMMON.thunderHeatLightningWindupTicks.get();
        int attackPriority = (Integer) TechniqueBalanceConfig.COMMON.thunderHeatLightningAP.get();
        double radius = (Double) TechniqueBalanceConfig.COMMON.thunderHeatLightningRadius.get();
        double halfAngle = Math.toRadians((Double) TechniqueBalanceConfig.COMMON.thunderHeatLightningHalfAngleDeg.get());
        double launchStrength = (Double) TechniqueBalanceConfig.COMMON.thunderHeatLightningLaunchStrength.get();
        double horizontalLaunch = (Double) TechniqueBalanceConfig.COMMON.thunderHeatLightningHorizontalLaunchStrength.get();
        int paralysisTicks = (Integer) TechniqueBalanceConfig.COMMON.thunderHeatLightningParalysisTicks.get();
        int markCost = (Integer) TechniqueBalanceConfig.COMMON.thunderHeatLightningMarkCost.get();
        float damage = TechniqueHelpers.calculateTechniqueDamage(
                ((Double) TechniqueBalanceConfig.COMMON.thunderHeatLightningDamage.get()).floatValue(),
                ((Double) TechniqueBalanceConfig.COMMON.thunderHeatLightningDamagePerLevel.get()).floatValue(),
                cap
        );
        ServerScheduler.schedule(windupTicks, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) {
                return;
            }
            AAAParticlesManager.spawnOnEntity(
                    level,
                    EffekseerEffects.Thunder.forCaster("heat_lightning_slash", caster),
                    caster,
                    Vec3.f_82478_,
                    1.0F,
                    false
            );
            TechniqueSoundDispatcher.playOnEntity(
                    level,
                    caster,
                    ModSounds.THUNDER_HEAT_LIGHTNING_SLASH,
                    SoundSource.PLAYERS,
                    1.4F,
                    1.0F
            );
        });
        ServerScheduler.schedule(windupTicks, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) {
                return;
            }
            List<LivingEntity> targets = HitboxUtil.findLivingInFrontArc(
                    level,
                    caster.m_20182_(),
                    caster.m_20154_(),
                    radius,
                    halfAngle,
                    TechniqueHelpers.targetFilter(caster)
            );
            if (targets.isEmpty()) {
                return;
            }
            Vec3 effectOrigin = caster.m_20182_();
            DamageSource damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : targets) {
                    int marks = ThunderMarkSystem.getMarkLevel(target);
                    float multiplier = ThunderMarkSystem.eligibleDamageMultiplier(marks, markCost);
                    if (target.m_6469_(damageSource, damage * multiplier)) {
                        int consumedMarks = ThunderMarkSystem.consumeMarksForDelayedParalysis(caster, target, markCost);
                        boolean maximumMarks = ThunderMarkRules.hasMaximumExtras(consumedMarks);
                        if (maximumMarks && ThunderParalysis.applyFromHeatLightning(target, paralysisTicks)) {
                            HeatLightningSystem.start(
                                    caster,
                                    target,
                                    damage,
                                    attackPriority,
                                    paralysisTicks,
                                    effectOrigin
                            );
                        } else {
                            Vec3 away = new Vec3(target.m_20185_() - caster.m_20185_(), 0.0, target.m_20189_() - caster.m_20189_());
                            if (away.m_82556_() <= 1.0E-8) {
                                away = TechniqueHelpers.horizontalLookDirection(caster);
                            } else {
                                away = away.m_82541_();
                            }
                            target.m_20334_(away.f_82479_ * horizontalLaunch, launchStrength, away.f_82481_ * horizontalLaunch);
                            markVelocityChanged(target);
                        }
                    }
                }
            });
        });
    }

    private static void castDistantThunder(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_DISTANT_THUNDER);
            return;
        }

        Vec3 origin = caster.m_20182_();
        Vec3 forward = TechniqueHelpers.horizontalLookDirection(caster);
        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        double distancePerSegment = (Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderForwardDistancePerSegment.get();
        double speed = (Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderTravelSpeed.get();
        double maxRise = (Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderMaxRise.get();
        double maxDrop = (Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderMaxDrop.get();
        List<Vec3> intendedVertices = angledZigzagVertices(
                origin,
                forward,
                left,
                distancePerSegment,
                (Integer) TechniqueBalanceConfig.COMMON.thunderDistantThunderSegmentCount.get(),
                (Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderLeftAngleDegrees.get(),
                (Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderRightAngleDegrees.get()
        );
        ZigzagPath path = buildZigzagPath(level, caster, origin, intendedVertices, maxRise, maxDrop, true);
        int safeEndIndex = findSafeStandingEndIndex(level, caster, path.standingCenters, caster.m_6972_(Pose.STANDING));
        List<Vec3> travelPoints = safeEndIndex >= 1
                ? List.copyOf(path.points.subList(0, safeEndIndex + 1))
                : List.of(path.points.get(0));
        List<Vec3> standingCenters = safeEndIndex >= 1
                ? List.copyOf(path.standingCenters.subList(0, safeEndIndex + 1))
                : List.of(path.standingCenters.get(0));
        List<Vec3> travelRoute = travelPoints;
        if (travelPoints.size() >= 2) {
            List<Integer> mandatoryCorners = new ArrayList();
            for (int legEnd : path.legEnds) {
                if (legEnd > 0 && legEnd < travelPoints.size() - 1) {
                    mandatoryCorners.add(legEnd);
                }
            }
            travelRoute = simplifyRouteToStraightSegments(
                    travelPoints,
                    mandatoryCorners,
                    (from, to) -> isZigzagRouteSweepSafe(level, caster, from, to)
            );
        }
        if (travelRoute.size() < 2) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_DISTANT_THUNDER);
            return;
        }
        float contactDamage = TechniqueHelpers.calculateTechniqueDamage(
                ((Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderDamage.get()).floatValue(),
                ((Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderDamagePerLevel.get()).floatValue(),
                cap
        );
        startRouteTravel(level, caster, travelRoute, standingCenters, speed, new DistantThunderProfile(caster, level, contactDamage));
    }

    private static void startRouteTravel(
            ServerLevel level,
            LivingEntity caster,
            List<Vec3> centerline,
            List<Vec3> standingCenters,
            double speed,
            RouteTravelProfile profile
    ) {
        RouteTravelCast previous = ACTIVE_ROUTE_TRAVEL_CASTS.remove(caster.m_20148_());
        if (previous != null) {
            previous.finish(false, "reemplazado_por_otro_ataque");
        }

        RouteTravelCast cast = new RouteTravelCast(
                level,
                caster,
                centerline,
                standingCenters,
                caster.m_6972_(Pose.STANDING),
                speed,
                profile
        );
        ACTIVE_ROUTE_TRAVEL_CASTS.put(caster.m_20148_(), cast);
        cast.start();
    }

    private static String debugVec(Vec3 value) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", value.f_82479_, value.f_82480_, value.f_82481_);
    }

    static boolean shouldCaptureZigzagEnd(double projectedDistance, double totalLength, double endDistance) {
        if (endDistance <= 0.35) {
            return true;
        }
        return projectedDistance >= totalLength - 0.05 && endDistance <= 1.5;
    }

    static RouteProjection projectOntoRoute(List<Vec3> points, double[] cumulative, Vec3 position) {
        Vec3 closest = points.get(0);
        double closestDistanceSquared = position.m_82557_(closest);
        double distanceAlongRoute = 0.0;
        for (int segment = 1; segment < points.size(); segment++) {
            Vec3 start = points.get(segment - 1);
            Vec3 segmentVector = points.get(segment).m_82546_(start);
            double lengthSquared = segmentVector.m_82556_();
            double fraction = lengthSquared <= 1.0E-12
                    ? 0.0
                    : position.m_82546_(start).m_82526_(segmentVector) / lengthSquared;
            fraction = Math.max(0.0, Math.min(1.0, fraction));
            Vec3 candidate = start.m_82549_(segmentVector.m_82490_(fraction));
            double candidateDistanceSquared = position.m_82557_(candidate);
            if (candidateDistanceSquared < closestDistanceSquared) {
                closest = candidate;
                closestDistanceSquared = candidateDistanceSquared;
                distanceAlongRoute = cumulative[segment - 1] + Math.sqrt(lengthSquared) * fraction;
            }
        }
        return new RouteProjection(distanceAlongRoute, closest, Math.sqrt(closestDistanceSquared));
    }

    private static ZigzagPath buildZigzagPath(
            ServerLevel level,
            LivingEntity caster,
            Vec3 origin,
            List<Vec3> intendedVertices,
            double maxRise,
            double maxDrop,
            boolean stopOverGaps
    ) {
        ZigzagPath path = new ZigzagPath();
        Vec3 initialStandingCenter = origin.m_82520_(0.0, 1.5, 0.0);
        path.points.add(initialStandingCenter);
        path.standingCenters.add(initialStandingCenter);
        Vec3 previousVertex = origin;
        double referenceGroundY = origin.f_82480_;

        for (Vec3 vertex : intendedVertices) {
            Vec3 delta = new Vec3(
                    vertex.f_82479_ - previousVertex.f_82479_,
                    0.0,
                    vertex.f_82481_ - previousVertex.f_82481_
            );
            int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() / 0.25));
            boolean failed = false;
            for (int step = 1; step <= steps; step++) {
                double x = previousVertex.f_82479_ + delta.f_82479_ * step / steps;
                double z = previousVertex.f_82481_ + delta.f_82481_ * step / steps;
                double groundY = findZigzagGroundY(level, caster, x, z, referenceGroundY, maxRise, maxDrop);
                if (Double.isNaN(groundY)) {
                    // No usable ground here: either end the whole route or keep the previous height.
                    if (stopOverGaps) {
                        failed = true;
                        break;
                    }
                    groundY = referenceGroundY;
                }
                Vec3 center = new Vec3(x, groundY + 1.5, z);
                path.points.add(center);
                path.standingCenters.add(center);
                referenceGroundY = groundY;
            }
            if (failed) {
                break;
            }
            path.legEnds.add(path.points.size() - 1);
            previousVertex = vertex;
        }

        smoothAndValidateZigzagPath(level, caster, path);
        return path;
    }

    static List<Vec3> simplifyRouteToStraightSegments(
            List<Vec3> points,
            List<Integer> mandatoryCornerIndices,
            BiPredicate<Vec3, Vec3> directSweepSafe
    ) {
        if (points.size() <= 2) {
            return List.copyOf(points);
        }
        List<Vec3> simplified = new ArrayList();
        simplified.add(points.get(0));
        int anchor = 0;
        int nextCorner = 0;
        while (anchor < points.size() - 1) {
            while (nextCorner < mandatoryCornerIndices.size() && mandatoryCornerIndices.get(nextCorner) <= anchor) {
                nextCorner++;
            }
            int limit = nextCorner < mandatoryCornerIndices.size()
                    ? mandatoryCornerIndices.get(nextCorner)
                    : points.size() - 1;
            int low = anchor + 1;
            int high = limit;
            if (directSweepSafe.test(points.get(anchor), points.get(high))) {
                low = high;
            } else {
                // Binary search for the farthest point still reachable in a straight safe sweep.
                while (high - low > 1) {
                    int middle = low + high >>> 1;
                    if (directSweepSafe.test(points.get(anchor), points.get(middle))) {
                        low = middle;
                    } else {
                        high = middle;
                    }
                }
            }
            simplified.add(points.get(low));
            anchor = low;
        }
        return List.copyOf(simplified);
    }

    static Vec3 centeredZigzagOrigin(Vec3 position) {
        return new Vec3(Math.floor(position.f_82479_) + 0.5, position.f_82480_, Math.floor(position.f_82481_) + 0.5);
    }

    private static void smoothAndValidateZigzagPath(ServerLevel level, LivingEntity caster, ZigzagPath path) {
        List<Vec3> smoothed = smoothZigzagVerticalProfile(path.standingCenters, 2.0, 0.4F);
        path.points.clear();
        path.points.add(smoothed.get(0));
        int acceptedPoints = 1;
        for (int index = 1; index < smoothed.size(); index++) {
            Vec3 candidate = smoothed.get(index);
            Vec3 previous = path.points.get(path.points.size() - 1);
            if (!isZigzagRouteSpaceSafe(level, caster, candidate)
                    || !isZigzagRouteSweepSafe(level, caster, previous, candidate)) {
                break;
            }
            path.points.add(candidate);
            acceptedPoints++;
        }
        if (acceptedPoints < path.standingCenters.size()) {
            path.standingCenters.subList(acceptedPoints, path.standingCenters.size()).clear();
        }
    }

    static List<Vec3> smoothZigzagVerticalProfile(List<Vec3> standingCenters, double lookahead, double bodySize) {
        double lookaheadDistance = lookahead;
        if (standingCenters.size() <= 2 || lookaheadDistance <= 1.0E-9) return List.copyOf(standingCenters);
        double[] horizontalDistance = new double[standingCenters.size()];
        for (int index = 1; index < standingCenters.size(); index++) {
            Vec3 previous = standingCenters.get(index - 1), current = standingCenters.get(index);
            horizontalDistance[index] = horizontalDistance[index - 1]
                    + Math.hypot(current.f_82479_ - previous.f_82479_, current.f_82481_ - previous.f_82481_);
        }
        List<Vec3> smoothed = new ArrayList(standingCenters.size());
        double halfBody = Math.max(0.0, bodySize) * 0.5;
        for (int index = 0; index < standingCenters.size(); index++) {
            Vec3 raw = standingCenters.get(index);
            if (index == 0 || index == standingCenters.size() - 1) {
                smoothed.add(raw);
                continue;
            }

            double weightedY = 0.0;
            double totalWeight = 0.0;
            for (int sample = 0; sample < standingCenters.size(); sample++) {
                double separation = Math.abs(horizontalDistance[sample] - horizontalDistance[index]);
                if (separation >= lookaheadDistance) continue;
                double weight = 1.0 - separation / lookaheadDistance;
                weightedY += standingCenters.get(sample).f_82480_ * weight;
                totalWeight += weight;
            }
            double averagedY = totalWeight <= 1.0E-9 ? raw.f_82480_ : weightedY / totalWeight;

            double highestNearbyGround = raw.f_82480_ - 1.5;
            for (int sample = 0; sample < standingCenters.size(); sample++) {
                double separation = Math.abs(horizontalDistance[sample] - horizontalDistance[index]);
                if (separation >= 0.5) continue;
                highestNearbyGround = Math.max(highestNearbyGround, standingCenters.get(sample).f_82480_ - 1.5);
            }
            double minimumSafeY = highestNearbyGround + halfBody + 0.05;
            smoothed.add(new Vec3(raw.f_82479_, Math.max(averagedY, minimumSafeY), raw.f_82481_));
        }
        return List.copyOf(smoothed);
    }

    private static final class ZigzagPath {
        final List<Vec3> points = new ArrayList<>();
        final List<Vec3> standingCenters = new ArrayList<>();
        final List<Integer> legEnds = new ArrayList<>();
    }

    private interface RouteTravelProfile {
        boolean usesSphereLook();

        void onStart(LivingEntity caster, ServerLevel level, int ticks);

        void onTravelTick(LivingEntity caster, ServerLevel level, Vec3 position);

        void onFinish(LivingEntity caster, ServerLevel level, boolean completed, String reason);
    }

    record RouteProjection(double distanceAlongRoute, Vec3 point, double distanceToRoute) { }

    private static LivingEntity findNearestChainTarget(
            ServerLevel level,
            LivingEntity caster,
            Vec3 origin,
            double radius,
            Set<UUID> visited,
            boolean requireMark
    ) {
        LivingEntity bestTarget = null;
        int bestMarkLevel = -1;
        double bestDistanceSqr = Double.MAX_VALUE;
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                new AABB(origin, origin).m_82400_(radius),
                TechniqueHelpers.targetFilter(caster)
        )) {
            if (visited.contains(candidate.m_20148_())) {
                continue;
            }
            double distanceSqr = candidate.m_20182_().m_82557_(origin);
            if (!isWithinChainJumpRadius(origin, candidate.m_20182_(), radius)) {
                continue;
            }
            int markLevel = ThunderMarkSystem.getMarkLevel(candidate);
            if (requireMark && markLevel <= 0) {
                continue;
            }
            boolean isBetter = bestTarget == null
                    || (!requireMark && distanceSqr < bestDistanceSqr)
                    || (requireMark && (markLevel > bestMarkLevel
                    || (markLevel == bestMarkLevel && distanceSqr < bestDistanceSqr)));
            if (isBetter) {
                bestTarget = candidate;
                bestMarkLevel = markLevel;
                bestDistanceSqr = distanceSqr;
            }
        }
        return bestTarget;
    }
}
