package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.system.thunder.HonoikazuchiSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {

    private static final ResourceLocation SIXFOLD_DASH_ANIM =
            new ResourceLocation("kimetsucraft", "thunder/thunderclap_and_flash_dash");

    public static List<Vec3> angledZigzagVertices(Vec3 origin, Vec3 forward, Vec3 left,
                                                  double forwardDistancePerSegment, int segmentCount,
                                                  double leftAngleDegrees, double rightAngleDegrees) {
        if (forwardDistancePerSegment <= 0.0 || segmentCount <= 0
                || leftAngleDegrees < 0.0 || leftAngleDegrees >= 90.0
                || rightAngleDegrees < 0.0 || rightAngleDegrees >= 90.0) {
            return List.of();
        }
        Vec3 flatForward = normalizedDirection(new Vec3(forward.x, 0.0, forward.z));
        Vec3 flatLeft = normalizedDirection(new Vec3(left.x, 0.0, left.z));
        if (flatForward == Vec3.ZERO || flatLeft == Vec3.ZERO) {
            return List.of();
        }
        double leftRadians = Math.toRadians(leftAngleDegrees);
        double rightRadians = Math.toRadians(rightAngleDegrees);
        List<Vec3> vertices = new ArrayList<>(segmentCount);
        Vec3 current = origin;
        for (int segment = 0; segment < segmentCount; segment++) {
            // The first and last legs are half length so the zigzag stays centred on the forward line.
            double edgeWeight = segmentCount > 1 && (segment == 0 || segment == segmentCount - 1) ? 0.5 : 1.0;
            double legLength = forwardDistancePerSegment * edgeWeight;
            double signedAngle = segment % 2 == 0 ? leftRadians : -rightRadians;
            Vec3 displacement = flatForward.scale(legLength * Math.cos(signedAngle))
                    .add(flatLeft.scale(legLength * Math.sin(signedAngle)));
            current = current.add(displacement);
            vertices.add(current);
        }
        return vertices;
    }

    private static final class ZigzagPath {
        final List<Vec3> points = new ArrayList<>();
        final List<Vec3> standingCenters = new ArrayList<>();
        final List<Integer> legEnds = new ArrayList<>();
    }

    private static double findZigzagGroundY(
            ServerLevel level,
            LivingEntity caster,
            double x,
            double z,
            double referenceY,
            double maxRise,
            double maxDrop) {
        double windowTop = referenceY + maxRise + 1.0E-3;
        double windowBottom = referenceY - maxDrop - 1.0E-3;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(x), 0, Mth.floor(z));
        for (int blockY = Mth.floor(windowTop); blockY >= Mth.floor(windowBottom); blockY--) {
            pos.setY(blockY);
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(caster));
            if (shape.isEmpty()) {
                continue;
            }
            double faceY = blockY + shape.max(Direction.Axis.Y);
            if (faceY > windowTop) {
                continue;
            }
            if (faceY < windowBottom) {
                return Double.NaN;
            }
            pos.setY(blockY + 1);
            VoxelShape above = level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(caster));
            if (above.isEmpty()) {
                return faceY;
            }
        }
        return Double.NaN;
    }

    private static boolean isZigzagRouteSpaceSafe(ServerLevel level, LivingEntity caster, Vec3 center) {
        double half = 0.20000000298023224;
        AABB travelBox = new AABB(
                center.x - half, center.y - half, center.z - half,
                center.x + half, center.y + half, center.z + half);
        if (hasBlockCollision(level, caster, travelBox)) {
            return false;
        }
        return level.getBlockStates(travelBox).noneMatch(state -> {
            FluidState fluid = state.getFluidState();
            return !fluid.isEmpty() && !fluid.is(FluidTags.WATER);
        });
    }

    private static boolean isZigzagRouteSweepSafe(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int)Math.ceil(length / 0.1));
        for (int step = 1; step <= steps; step++) {
            Vec3 midpoint = from.lerp(to, (double)step / (double)steps);
            if (!isZigzagRouteSpaceSafe(level, caster, midpoint)) {
                return false;
            }
        }
        return true;
    }

    private static int findSafeStandingEndIndex(ServerLevel level, LivingEntity caster,
                                                List<Vec3> standingCenters, EntityDimensions standingDimensions) {
        for (int index = standingCenters.size() - 1; index >= 1; index--) {
            if (isStandingSpaceSafe(level, caster, standingCenters.get(index), standingDimensions)) {
                return index;
            }
        }
        return -1;
    }

    private static Vec3 findLastSafeStandingCenter(ServerLevel level, LivingEntity caster,
                                                   List<Vec3> centerline, double[] cumulative,
                                                   double maximumDistance, EntityDimensions standingDimensions) {
        for (int index = centerline.size() - 1; index >= 0; index--) {
            if (cumulative[index] > maximumDistance + 1.0E-6) {
                continue;
            }
            Vec3 center = centerline.get(index);
            if (isStandingSpaceSafe(level, caster, center, standingDimensions)) {
                return center;
            }
        }
        return null;
    }

    private static boolean isStandingSpaceSafe(
            ServerLevel level,
            LivingEntity caster,
            Vec3 routeCenter,
            EntityDimensions standingDimensions) {
        // Route centers run 1.5 blocks above the feet.
        Vec3 feet = routeCenter.add(0.0, -1.5, 0.0);
        AABB standingBox = standingDimensions.makeBoundingBox(feet);
        if (hasBlockCollision(level, caster, standingBox)) {
            return false;
        }
        return level.getBlockStates(standingBox).noneMatch(state -> {
            FluidState fluid = state.getFluidState();
            return !fluid.isEmpty() && !fluid.is(FluidTags.WATER);
        });
    }

    private static boolean hasBlockCollision(ServerLevel level, LivingEntity caster, AABB box) {
        for (VoxelShape collision : level.getBlockCollisions(caster, box)) {
            if (!collision.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static double[] cumulativeDistances(List<Vec3> points) {
        double[] cumulative = new double[points.size()];
        for (int index = 1; index < points.size(); index++) {
            cumulative[index] = cumulative[index - 1] + points.get(index).distanceTo(points.get(index - 1));
        }
        return cumulative;
    }

    public static int routeTravelTicks(double pathLength, double travelSpeed) {
        double safeSpeed = Math.max(1.0E-6, travelSpeed);
        int ticks = Math.max(1, (int)Math.ceil(Math.max(0.0, pathLength) / safeSpeed));
        return Math.min(ticks, 1200);
    }

    public static Vec3 pointAtDistance(List<Vec3> points, double[] cumulative, double distance) {
        for (int i = 1; i < points.size(); i++) {
            if (cumulative[i] >= distance) {
                double span = cumulative[i] - cumulative[i - 1];
                double fraction = span < 1.0E-8 ? 1.0 : (distance - cumulative[i - 1]) / span;
                return points.get(i - 1).lerp(points.get(i), fraction);
            }
        }
        return points.get(points.size() - 1);
    }

    private static void castHonoikazuchi(LivingEntity caster, IBreathData cap) {
        if (!(caster.level() instanceof ServerLevel level) || !caster.isAlive()) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_HONOIKAZUCHI);
            return;
        }
        float damage = TechniqueHelpers.calculateTechniqueDamage(
                TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDamage.get().floatValue(),
                TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDamagePerLevel.get().floatValue(),
                cap);
        Techniques.registerNpcOwnedSkillLock(
                caster,
                TechniqueId.THUNDER_HONOIKAZUCHI,
                HonoikazuchiSystem.castDurationTicks());
        caster.getCapability(CombatStateProvider.CAPABILITY)
                .ifPresent(combat -> _lambda$castHonoikazuchi$19(level, combat));
        HonoikazuchiSystem.start(caster, level, damage);
    }

    public static double npcTargetedDashDistance(
            LivingEntity caster,
            Vec3 origin,
            Vec3 direction,
            double maxDistance,
            double overshoot) {
        if (!(caster instanceof BaseSlayerNpcEntity npc)) {
            return maxDistance;
        }
        LivingEntity target = npc.getTarget();
        if (target == null || !target.isAlive()) {
            return maxDistance;
        }
        Vec3 horizontalDirection = new Vec3(direction.x, 0.0, direction.z);
        if (horizontalDirection.lengthSqr() <= 1.0E-8) {
            return maxDistance;
        }
        horizontalDirection = horizontalDirection.normalize();
        Vec3 toTarget = target.position().subtract(origin);
        double projectedDistance = toTarget.x * horizontalDirection.x + toTarget.z * horizontalDirection.z;
        if (projectedDistance <= 0.25) {
            return maxDistance;
        }
        return targetedDashDistance(projectedDistance, maxDistance, overshoot);
    }

    public static double targetedDashDistance(
            double projectedDistance,
            double maxDistance,
            double overshoot) {
        return Mth.clamp(projectedDistance + Math.max(0.0, overshoot), Math.min(3.0, maxDistance), maxDistance);
    }

    private static Vec3 resolveRumbleRayImpact(ServerLevel level, LivingEntity caster, double maxRange) {
        Vec3 rayStart = caster.getEyePosition();
        Vec3 rayEnd = rayStart.add(caster.getLookAngle().normalize().scale(maxRange));
        BlockHitResult blockHit = level.clip(new ClipContext(
                rayStart,
                rayEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster));
        Vec3 rayImpact = blockHit.getType() == HitResult.Type.MISS ? rayEnd : blockHit.getLocation();
        Predicate<LivingEntity> targetFilter = TechniqueHelpers.targetFilter(caster);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                level,
                caster,
                rayStart,
                rayImpact,
                new AABB(rayStart, rayImpact).inflate(1.0),
                entity -> entity instanceof LivingEntity target && targetFilter.test(target));
        if (entityHit != null) {
            return entityHit.getEntity().position();
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            return Vec3.atCenterOf(blockHit.getBlockPos()).add(0.0, 0.5, 0.0);
        }
        return rayEnd;
    }

    private static Vec3 resolveNpcRumbleImpactPoint(
            LivingEntity caster,
            LivingEntity target,
            double maxRange,
            Vec3 fallback) {
        if (!(caster instanceof BaseSlayerNpcEntity npc)
                || !caster.isAlive()
                || target == null
                || !target.isAlive()
                || target.level() != caster.level()
                || caster.distanceToSqr(target) > maxRange * maxRange
                || !npc.hasLineOfSight(target)) {
            return fallback;
        }
        return target.position();
    }

    public static boolean hasThunderSwarmSpace(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel level) || !caster.isAlive()) {
            return false;
        }
        AABB ascentVolume = caster.getBoundingBox().expandTowards(0.0, 18.0, 0.0);
        return level.noCollision(caster, ascentVolume);
    }


    /*距離条件付き*/
    public static boolean hasDistantThunderRoute(LivingEntity caster, LivingEntity target, double minimumTravelDistance) {
        if (!(caster.level() instanceof ServerLevel level)
                || target == null
                || !target.isAlive()) {
            return false;
        }

        Vec3 origin = caster.position();
        Vec3 forward = new Vec3(target.getX() - caster.getX(), 0.0, target.getZ() - caster.getZ());
        if (forward.lengthSqr() <= 1.0E-8) {
            return false;
        }
        forward = forward.normalize();
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        ZigzagPath path = buildZigzagPath(
                level,
                caster,
                origin,
                angledZigzagVertices(
                        origin,
                        forward,
                        left,
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderForwardDistancePerSegment.get(),
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderSegmentCount.get(),
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderLeftAngleDegrees.get(),
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderRightAngleDegrees.get()),
                TechniqueBalanceConfig.COMMON.thunderDistantThunderMaxRise.get(),
                TechniqueBalanceConfig.COMMON.thunderDistantThunderMaxDrop.get(),
                true);
        int safeEndIndex = findSafeStandingEndIndex(level, caster, path.standingCenters, caster.getDimensions(Pose.STANDING));
        return safeEndIndex >= 1 && origin.distanceTo(path.standingCenters.get(safeEndIndex)) >= minimumTravelDistance;
    }

    public static boolean hasSixfoldSpace(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel level) || !caster.isAlive() || caster.isPassenger()) {
            return false;
        }
        Vec3 origin = caster.position();
        Vec3 direction = TechniqueHelpers.horizontalLookDirection(caster);
        double chargeDistance = TechniqueBalanceConfig.COMMON.thunderSixfoldChargeDistance.get();
        Vec3 endpoint = findSafeTeleportTarget(level, caster, origin, direction, chargeDistance);
        return findSixfoldComboPoint(level, caster, origin, endpoint) != null;
    }

    private static void castSixfold(LivingEntity caster, IBreathData cap) {
        if (!(caster.level() instanceof ServerLevel level) || !caster.isAlive()) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
            return;
        }
        Techniques.extendNpcExecutionTimeout(caster, TechniqueId.THUNDER_SIXFOLD,
                2 + sixfoldComboDurationTicks() + 100);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SIXFOLD, SIXFOLD_DASH_ANIM);
        // Two-tick wind-up before the charge starts.
        Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SIXFOLD, 2);
        ControlApi.rootAndSilenceTicksSelf(caster, 2);
        ServerScheduler.schedule(2, () -> executeSixfoldCharge(caster, cap, level));
    }

    private static void executeSixfoldCharge(LivingEntity caster, IBreathData cap, ServerLevel level) {
        if (!caster.isAlive() || caster.level() != level) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
            return;
        }
        Vec3 origin = caster.position();
        Vec3 direction = TechniqueHelpers.horizontalLookDirection(caster);
        SixfoldChargeProfile profile = new SixfoldChargeProfile(caster, cap, level, origin);
        ZigzagPath path = buildZigzagPath(
                level,
                caster,
                origin,
                List.of(origin.add(direction.scale(TechniqueBalanceConfig.COMMON.thunderSixfoldChargeDistance.get()))),
                2.0,
                2.5,
                false);
        int safeEndIndex = findSafeStandingEndIndex(level, caster, path.standingCenters, caster.getDimensions(Pose.STANDING));
        if (safeEndIndex < 1) {
            profile.captureAround(caster, level);
            profile.onFinish(caster, level, true, "sin_ruta");
            return;
        }
        List<Vec3> travelRoute = simplifyRouteToStraightSegments(
                List.copyOf(path.points.subList(0, safeEndIndex + 1)),
                List.of(),
                (from, to) -> isZigzagRouteSweepSafe(level, caster, from, to));
        startRouteTravel(
                level,
                caster,
                travelRoute,
                List.copyOf(path.standingCenters.subList(0, safeEndIndex + 1)),
                TechniqueBalanceConfig.COMMON.thunderSixfoldChargeSpeed.get(),
                profile);
    }

    private static RegistryObject<SoundEvent> sixfoldCopySwoosh(int slot, int count) {
        return ModSounds.THUNDER_SIXFOLD_COPY.get(
                sixfoldCopySwooshIndex(slot, count, ModSounds.THUNDER_SIXFOLD_COPY.size()));
    }

    static int sixfoldCopySwooshIndex(int slot, int count, int takes) {
        if (takes <= 1) return 0;
        if (count <= 1) return takes - 1;
        return Mth.clamp(Mth.clamp(slot, 0, count - 1) * takes / count, 0, takes - 1);
    }

    public static int sixfoldComboDurationTicks() {
        int configured = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureTravelTicks.get()
                + (TechniqueBalanceConfig.COMMON.thunderSixfoldBaseFlashes.get() + 1)
                * TechniqueBalanceConfig.COMMON.thunderSixfoldFlashIntervalTicks.get();
        return Math.min(configured, 1200);
    }

}
