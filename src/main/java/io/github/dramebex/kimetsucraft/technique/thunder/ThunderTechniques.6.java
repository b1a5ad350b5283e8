package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderclapTrailLine;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {
    private static final Map<UUID, Integer> ACTIVE_SIXFOLD_CAST_GENERATIONS = new ConcurrentHashMap<>();

    private static final double[] SIXFOLD_AFTERIMAGE_AZIMUTHS = {
            70.0, 210.0, 350.0, 140.0, 280.0
    };
    /** Radios de la esfera de sombras; el primero limita el radio de invocacion del proyectil. */
    private static final double[] SIXFOLD_AFTERIMAGE_SPHERE_RADII = {
            12.0, 10.0, 8.5, 7.0
    };
    private static final Map<UUID, Integer> ACTIVE_CAST_GENERATIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, RouteTravelCast> ACTIVE_ROUTE_TRAVEL_CASTS =
            new ConcurrentHashMap<>();
    private static final Map<UUID, ThunderSwarmCast> ACTIVE_THUNDER_SWARM_CASTS =
            new ConcurrentHashMap<>();

    private static boolean isSixfoldAfterimagePathClear(
            ServerLevel level,
            LivingEntity caster,
            ThunderSwarmAfterimageEntity collisionProbe,
            Vec3 spawnFeet,
            Vec3 direction,
            double distance) {
        collisionProbe.m_146884_(spawnFeet);
        AABB spawnBox = collisionProbe.m_20191_();
        int samples = Math.max(1, (int) Math.ceil(distance / 0.5));
        for (int sample = 0; sample <= samples; sample++) {
            double sampleDistance = Math.min(distance, sample * 0.5);
            if (hasBlockCollision(level, caster, spawnBox.m_82383_(direction.m_82490_(sampleDistance)))) {
                return false;
            }
        }
        return true;
    }

    static Vec3 sixfoldSphereDirection(double azimuthDegrees, double elevationDegrees) {
        double clampedElevation = Mth.m_14008_(
                elevationDegrees,
                -55.0,
                70.0);
        double azimuth = Math.toRadians(azimuthDegrees);
        double elevation = Math.toRadians(clampedElevation);
        double horizontalScale = Math.cos(elevation);
        return new Vec3(
                Math.cos(azimuth) * horizontalScale,
                Math.sin(elevation),
                Math.sin(azimuth) * horizontalScale);
    }

    /**
     * Elevaciones por marca con jitter dentro de bandas iguales de la cobertura (-55 a 70 grados).
     * Al azar se decide si se empieza por la mitad baja o la alta, alternando entre ambas, y si
     * el orden resultante se recorre hacia adelante o al reves.
     */
    static double[] sixfoldElevationSequence(int count, long seed) {
        double[] elevations = new double[Math.max(0, count)];
        if (elevations.length == 0) {
            return elevations;
        }
        RandomSource random = RandomSource.m_216335_(seed);
        double span = 125.0;
        double band = span / elevations.length;
        double jitter = band * 0.5 * 0.85;
        double[] banded = new double[elevations.length];
        for (int slot = 0; slot < banded.length; slot++) {
            double center = -55.0 + band * (slot + 0.5);
            banded[slot] = center + (random.m_188500_() * 2.0 - 1.0) * jitter;
        }
        boolean startLow = random.m_188499_();
        boolean ascending = random.m_188499_();
        int split = (banded.length + 1) / 2;
        int low = 0;
        int high = split;
        for (int slot = 0; slot < elevations.length; slot++) {
            boolean takeLow = (slot % 2 == 0) == startLow;
            if (takeLow && low >= split) {
                takeLow = false;
            }
            if (!takeLow && high >= banded.length) {
                takeLow = true;
            }
            int source = takeLow ? low++ : high++;
            elevations[ascending ? slot : elevations.length - 1 - slot] = banded[source];
        }
        return elevations;
    }

    /**
     * Tick de llegada de la marca, entre 8 y 58 con una curva suavizada. Monotona creciente en
     * el slot: el orden de llegada nunca se invierte.
     */
    static int sixfoldAfterimageArrivalTick(int slot, int count) {
        if (count <= 1) {
            return 58;
        }
        double progress = (double) Mth.m_14045_(slot, 0, count - 1) / (count - 1);
        double eased = 1.0 - Math.pow(1.0 - progress, 1.6);
        return (int) Math.round(
                8.0
                        + 50.0
                                * eased);
    }

    /**
     * Velocidad de vuelo de la sombra, de 1.1 a 2.6. Monotona creciente en el slot, igual que
     * las llegadas.
     */
    static double sixfoldAfterimageSpeed(int slot, int count) {
        if (count <= 1) {
            return 2.6;
        }
        double progress = (double) Mth.m_14045_(slot, 0, count - 1) / (count - 1);
        return 1.1
                + 1.5 * progress;
    }

    /** Radio al que invoca su proyectil: maximo 12 y como mucho la recorrida de su vuelo. */
    static double sixfoldAfterimageLeadRadius(int slot, int count) {
        return Math.min(
                SIXFOLD_AFTERIMAGE_SPHERE_RADII[0],
                sixfoldAfterimageSpeed(slot, count) * (sixfoldAfterimageArrivalTick(slot, count) - 1));
    }

    /** Ticks de aproximacion desde el radio dado, al menos uno. */
    static int sixfoldAfterimageApproachTicks(double radius, double speed) {
        return Math.max(1, (int) Math.round(radius / speed));
    }

    /** Ticks de vuelo para recorrer la distancia completa, al menos uno. */
    static int sixfoldAfterimageFlightTicks(double distance, double speed) {
        return Math.max(1, (int) Math.ceil(distance / speed));
    }

    /**
     * Azimut orbital de la sombra: radios fijos con jitter, apartado al menos 25 grados del
     * azimut cero.
     */
    static double sixfoldAfterimageAzimuth(int slot, long seed) {
        int spokes = SIXFOLD_AFTERIMAGE_AZIMUTHS.length;
        double azimuth = SIXFOLD_AFTERIMAGE_AZIMUTHS[Math.floorMod(slot, spokes)]
                + Math.floorDiv(slot, spokes) * 35.0;
        RandomSource random = RandomSource.m_216335_(seed + slot * 31L);
        azimuth += (random.m_188500_() * 2.0 - 1.0) * 12.0;
        double offLane = Mth.m_14175_(azimuth);
        if (Math.abs(offLane) >= 25.0) {
            return azimuth;
        }
        return azimuth + (offLane < 0.0 ? -(25.0 + offLane) : 25.0 - offLane);
    }

    /** Orientacion de Minecraft (yaw/pitch) equivalente a un vector de direccion. */
    static float sixfoldDirectionYaw(Vec3 direction) {
        Vec3 normalized = direction.m_82541_();
        return Mth.m_14177_((float) Math.toDegrees(Math.atan2(-normalized.f_82479_, normalized.f_82481_)));
    }

    static float sixfoldDirectionPitch(Vec3 direction) {
        Vec3 normalized = direction.m_82541_();
        return (float) Math.toDegrees(-Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0, 1.0)));
    }

    private static Vec3 findSixfoldComboPoint(
            ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 endpoint) {
        Vec3 midpoint = origin.m_82549_(endpoint).m_82490_(0.5);
        double minimumY = midpoint.f_82480_ + 1.0;
        double desiredY = midpoint.f_82480_
                + TechniqueBalanceConfig.COMMON.thunderSixfoldComboPointHeight.get();
        BlockHitResult ceilingHit = level.m_45547_(
                new ClipContext(
                        new Vec3(midpoint.f_82479_, minimumY, midpoint.f_82481_),
                        new Vec3(midpoint.f_82479_, desiredY + caster.m_20206_(), midpoint.f_82481_),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        caster));
        double maximumY = desiredY;
        if (ceilingHit.m_6662_() != HitResult.Type.MISS) {
            maximumY = Math.min(maximumY, ceilingHit.m_82450_().f_82480_ - caster.m_20206_());
        }
        for (double y = maximumY; y >= minimumY; y -= 0.25) {
            Vec3 candidate = new Vec3(midpoint.f_82479_, y, midpoint.f_82481_);
            if (isTeleportSpaceSafe(level, caster, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static LivingEntity findLivingEntity(ServerLevel level, UUID targetId) {
        Entity entity = level.m_8791_(targetId);
        return entity instanceof LivingEntity target && target.m_6084_() ? target : null;
    }

    private static boolean isPathClear(
            ServerLevel level, LivingEntity source, Vec3 start, Vec3 end) {
        return level.m_45547_(
                new ClipContext(
                        start,
                        end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        source))
                .m_6662_() == HitResult.Type.MISS;
    }

    private static boolean isActiveSixfoldCast(
            LivingEntity caster,
            ServerLevel level,
            int generation) {
        return caster.m_6084_()
                && caster.m_9236_() == level
                && ACTIVE_SIXFOLD_CAST_GENERATIONS.getOrDefault(caster.m_20148_(), 0) == generation;
    }

    private static void cleanupInterruptedSixfoldCast(LivingEntity caster) {
        if (ACTIVE_SIXFOLD_CAST_GENERATIONS.remove(caster.m_20148_()) == null) {
            return;
        }
        ControlApi.clear(caster);
        releaseClosingDashGravity(caster);
    }

    private static void releaseClosingDashGravity(LivingEntity caster) {
        if (!caster.m_20068_()) {
            return;
        }
        caster.m_20242_(false);
        caster.f_19789_ = 0.0F;
        markVelocityChanged(caster);
    }

    private static void cleanupInterruptedDistantThunderCast(
            LivingEntity caster, String reason) {
        RouteTravelCast cast = ACTIVE_ROUTE_TRAVEL_CASTS.remove(caster.m_20148_());
        if (cast != null) {
            cast.finish(false, reason);
        }
    }

    private static void cleanupInterruptedThunderSwarmCast(LivingEntity caster) {
        ThunderSwarmCast cast = ACTIVE_THUNDER_SWARM_CASTS.remove(caster.m_20148_());
        if (cast != null) {
            cast.finish();
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        cleanupInterruptedDistantThunderCast(event.getEntity(), "muerte_del_lanzador");
        cleanupInterruptedSixfoldCast(event.getEntity());
        cleanupInterruptedThunderSwarmCast(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity caster) {
            cleanupInterruptedDistantThunderCast(caster, "salida_del_mundo");
            cleanupInterruptedSixfoldCast(caster);
            cleanupInterruptedThunderSwarmCast(caster);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        cleanupInterruptedDistantThunderCast(event.getEntity(), "desconexion_del_lanzador");
        cleanupInterruptedSixfoldCast(event.getEntity());
        cleanupInterruptedThunderSwarmCast(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().m_20068_()) {
            event.getEntity().m_20242_(false);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof BaseSlayerNpcEntity npc && npc.m_20068_()) {
            npc.m_20242_(false);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }
        RouteTravelCast cast = ACTIVE_ROUTE_TRAVEL_CASTS.get(event.getTarget().m_20148_());
        if (cast != null) {
            cast.sendStateTo(viewer);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (RouteTravelCast cast : List.copyOf(ACTIVE_ROUTE_TRAVEL_CASTS.values())) {
            cast.finish(false, "servidor_detenido");
        }
        ACTIVE_ROUTE_TRAVEL_CASTS.clear();
        for (ThunderSwarmCast cast : List.copyOf(ACTIVE_THUNDER_SWARM_CASTS.values())) {
            cast.finish();
        }
        ACTIVE_THUNDER_SWARM_CASTS.clear();
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (UUID casterId : List.copyOf(ACTIVE_SIXFOLD_CAST_GENERATIONS.keySet())) {
                LivingEntity caster = findLivingEntity(level, casterId);
                if (caster != null) {
                    releaseClosingDashGravity(caster);
                }
            }
        }
        ACTIVE_SIXFOLD_CAST_GENERATIONS.clear();
        ACTIVE_CAST_GENERATIONS.clear();
    }

    private static void spawnHekirekiIssen(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, double distance) {
        float pitch = (float) -Math.toDegrees(Math.asin(Mth.m_14008_(direction.f_82480_, -1.0, 1.0)));
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        AAAParticlesManager.spawnAt(level, EffekseerEffects.Thunder.forCaster("hekireki_issen_dash", caster), origin,
                (float) (distance / 15.0), pitch, yaw, 0.0F);
    }

    private static void spawnClientLineTrail(
            LivingEntity caster, Vec3 start, Vec3 direction, double distance, int travelTicks) {
        S2C_ThunderclapTrailLine packet = new S2C_ThunderclapTrailLine(EffekseerEffects.Thunder.forCaster("thunderclap_trail", caster),
                caster.m_19879_(),
                start,
                direction,
                distance,
                travelTicks,
                (float) 1.0);

        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> caster), packet);
        if (caster instanceof ServerPlayer player) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static Vec3 calculateDashVelocity(Vec3 currentVelocity, Vec3 lookDirection, double strength) {
        Vec3 direction = normalizedDirection(lookDirection);
        if (direction == Vec3.f_82478_ || strength <= 0) {
            return currentVelocity;
        }
        return direction.m_82490_(strength);
    }

    static Vec3 calculateTeleportTarget(Vec3 origin, Vec3 lookDirection, double distance) {
        Vec3 direction = normalizedDirection(lookDirection);
        if (direction == Vec3.f_82478_ || distance <= 0) {
            return origin;
        }
        return origin.m_82549_(direction.m_82490_(distance));
    }

    static Vec3 resolveCastDirection(
            Vec3 lookDirection,
            boolean onGround,
            float pitch,
            float yaw) {
        if (onGround && pitch > 0.0F) {
            return normalizedDirection(Vec3.m_82498_(0.0F, yaw));
        }
        return normalizedDirection(lookDirection);
    }

    public static Vec3 calculateExitVelocity(Vec3 castDirection, double strength) {
        Vec3 direction = normalizedDirection(castDirection);
        if (direction == Vec3.f_82478_ || strength <= 0) {
            return Vec3.f_82478_;
        }
        return direction.m_82490_(strength);
    }

    static boolean shouldRefreshRiceSpiritCooldown(int consumedLevel, int maxLevel) {
        return maxLevel > 0 && consumedLevel >= maxLevel;
    }

    static int rumbleSlashDelayTicks(int strikeDelayTicks) {
        return 12 + Math.max(0, strikeDelayTicks - 11);
    }

    static int rumbleStrikeDelayTicks(int configuredStrikeDelayTicks) {
        return 12 + Math.max(0, configuredStrikeDelayTicks);
    }

    static int rumbleNpcAimLockDelayTicks(int strikeDelayTicks) {
        return Math.max(0, strikeDelayTicks - 5);
    }

    public static Vec3 findSafeTeleportTarget(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, double maxDistance) {
        return findSafeTeleportTarget(level, caster, origin, direction, maxDistance, 0.0);
    }

    public static Vec3 findSafeTeleportTarget(
            ServerLevel level,
            LivingEntity caster,
            Vec3 origin,
            Vec3 direction,
            double maxDistance,
            double stepHeight) {
        if (direction == Vec3.f_82478_ || maxDistance <= 0) {
            return origin;
        }

        Vec3 eyeStart = caster.m_146892_();
        Vec3 rayEnd = eyeStart.m_82549_(direction.m_82490_(maxDistance));
        BlockHitResult hit = level.m_45547_(
                new ClipContext(eyeStart, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        double rayLimitedDistance = maxDistance;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            rayLimitedDistance = Math.min(maxDistance, eyeStart.m_82554_(hit.m_82450_()));
        }

        double safeDistance = 0.0;
        double blockedDistance = rayLimitedDistance;
        Vec3 safeTarget = origin;
        boolean blocked = false;
        for (double distance = Math.min(0.25, rayLimitedDistance);
             distance <= rayLimitedDistance && rayLimitedDistance > 0.0;
             distance = Math.min(distance + 0.25, rayLimitedDistance)) {
            Vec3 candidate = calculateTeleportTarget(origin, direction, distance);
            Vec3 resolved = resolveTeleportSpace(level, caster, candidate, stepHeight);
            if (resolved == null) {
                blockedDistance = distance;
                blocked = true;
                break;
            }
            safeDistance = distance;
            safeTarget = resolved;
            if (distance >= rayLimitedDistance) {
                break;
            }
        }
        if (blocked) {
            // Bisect between the last safe and the first blocked distance.
            for (int i = 0; i < 8; i++) {
                double midpoint = (safeDistance + blockedDistance) * 0.5;
                Vec3 candidate = calculateTeleportTarget(origin, direction, midpoint);
                Vec3 resolved = resolveTeleportSpace(level, caster, candidate, stepHeight);
                if (resolved != null) {
                    safeDistance = midpoint;
                    safeTarget = resolved;
                } else {
                    blockedDistance = midpoint;
                }
            }
        }

        return safeTarget;
    }

    private static Vec3 resolveTeleportSpace(
            ServerLevel level, LivingEntity caster, Vec3 target, double stepHeight) {
        if (isTeleportSpaceSafe(level, caster, target)) {
            return target;
        }
        if (stepHeight <= 0.0) {
            return null;
        }
        AABB targetBox = caster.m_20191_().m_82383_(target.m_82546_(caster.m_20182_()));
        if (level.m_45756_(caster, targetBox)) {
            return null;
        }
        if (level.m_45556_(targetBox).anyMatch(state -> {
            FluidState fluid = state.m_60819_();
            return !fluid.m_76178_() && !fluid.m_205070_(FluidTags.f_13131_);
        })) {
            return null;
        }
        Vec3 raised = target.m_82520_(0.0, stepHeight, 0.0);
        return isTeleportSpaceSafe(level, caster, raised) ? raised : null;
    }

    private static boolean isTeleportSpaceSafe(ServerLevel level, LivingEntity caster, Vec3 target) {
        Vec3 offset = target.m_82546_(caster.m_20182_());
        AABB targetBox = caster.m_20191_().m_82383_(offset);
        if (!level.m_45756_(caster, targetBox)) {
            return false;
        }
        return level.m_45556_(targetBox).noneMatch(state -> {
            FluidState fluid = state.m_60819_();
            return !fluid.m_76178_() && !fluid.m_205070_(FluidTags.f_13131_);
        });
    }
}
