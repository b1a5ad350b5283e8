package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.network.S2C_TechniqueRunAnim;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {
    private static final double COLLISION_SAMPLE_STEP = 0.25;
    private static final double CHAIN_VFX_BASE_LENGTH = 6.0;
    private static final double CHAIN_VFX_RISE = 1.0;
    private static final int CHAIN_DAMAGE_DELAY_TICKS = 2;
    private static final int RUMBLE_STRIKE_DELAY_TICKS = 11;
    private static final int RUMBLE_ATTACK_START_DELAY_TICKS = 12;
    private static final int RUMBLE_NPC_DODGE_WINDOW_TICKS = 5;
    private static final int RICE_SPIRIT_VFX_FIRST_HIT_TICKS = 4;
    private static final int RICE_SPIRIT_NPC_APPROACH_TICKS = 10;
    private static final double RICE_SPIRIT_NPC_APPROACH_ACCELERATION = 0.025;
    private static final double RICE_SPIRIT_NPC_MAX_APPROACH_SPEED = 0.18;
    private static final double RICE_SPIRIT_NPC_MIN_APPROACH_DISTANCE = 1.4;
    private static final ResourceLocation RUMBLE_ANIM = new ResourceLocation("kimetsucraft", "thunder/rumble_and_flash");
    private static final ResourceLocation RICE_SPIRIT_ANIM = new ResourceLocation("kimetsucraft", "thunder/rice_spirit");
    private static final int THUNDER_SWARM_AFTERIMAGE_COUNT = 6;
    private static final double THUNDER_SWARM_AFTERIMAGE_SPAWN_RADIUS = 1.0;
    private static final double THUNDER_SWARM_AFTERIMAGE_TRAVEL_DISTANCE = 12.0;
    private static final int THUNDER_SWARM_AFTERIMAGE_TRAVEL_TICKS = 10;
    private static final int THUNDER_SWARM_FIRST_AFTERIMAGE_TICK = 4;
    private static final int THUNDER_SWARM_AFTERIMAGE_INTERVAL_TICKS = 2;
    private static final float THUNDER_SWARM_AFTERIMAGE_MIN_PITCH = 0.88F;
    private static final float THUNDER_SWARM_AFTERIMAGE_MAX_PITCH = 1.12F;
    private static final float THUNDER_SWARM_AFTERIMAGE_MIN_VOLUME = 0.55F;
    private static final float THUNDER_SWARM_AFTERIMAGE_MAX_VOLUME = 0.8F;
    private static final int THUNDER_SWARM_AFTERIMAGE_MAX_SOUND_DELAY_TICKS = 1;
    private static final int THUNDER_SWARM_LAUNCH_TICK = 18;
    private static final int THUNDER_SWARM_ASCENT_TICKS = 21;
    private static final int THUNDER_SWARM_TAKEOFF_CHECK_TICKS = 20;
    private static final double THUNDER_SWARM_MIN_TAKEOFF_RISE = 0.25;
    private static final int THUNDER_SWARM_MAX_FALL_TICKS = 50;
    private static final double THUNDER_SWARM_GROUND_CONTACT_PROBE_DEPTH = 0.75;
    private static final double THUNDER_SWARM_GROUND_CONTACT_TOLERANCE = 0.2;
    private static final double THUNDER_SWARM_GROUND_VFX_OFFSET = 0.01;
    private static final int THUNDER_SWARM_LANDING_VFX_TAIL_TICKS = 2;
    private static final int THUNDER_SWARM_EXPLOSION_VFX_DELAY_TICKS = 3;
    private static final double THUNDER_SWARM_UPWARD_IMPULSE = 1.92;
    private static final double THUNDER_SWARM_DOWNWARD_IMPULSE = -2.8;
    private static final double THUNDER_SWARM_PULL_STRENGTH_MULTIPLIER = 1.75;
    private static final ResourceLocation THUNDER_SWARM_LOAD_ANIM = new ResourceLocation("kimetsucraft",
            "thunder/thunder_swarm_load");
    private static final ResourceLocation THUNDER_SWARM_JUMP_ANIM = new ResourceLocation("kimetsucraft",
            "thunder/thunder_swarm_jump");
    private static final ResourceLocation THUNDER_SWARM_RECOVERY_ANIM = new ResourceLocation("kimetsucraft",
            "thunder/thunder_swarm_recovery");
    private static final int COLLISION_REFINEMENT_STEPS = 8;
    private static final int SIXFOLD_DASH_DELAY_TICKS = 2;
    private static final double SIXFOLD_CHARGE_MAX_RISE = 2.0;
    private static final double SIXFOLD_CHARGE_MAX_DROP = 2.5;
    private static final double SIXFOLD_AFTERIMAGE_SPHERE_RADIUS_MIN = 7.0;
    private static final double[] SIXFOLD_AFTERIMAGE_SPHERE_RADII = {12.0, 10.0, 8.5, 7.0};
    private static final int SIXFOLD_AFTERIMAGE_COUNT = 13;
    private static final int SIXFOLD_STREAM_START_TICK = 8;
    private static final int SIXFOLD_STREAM_END_TICK = 58;
    private static final double SIXFOLD_STREAM_COMPRESSION = 1.6;
    private static final double SIXFOLD_AFTERIMAGE_SPEED_MIN = 1.1;
    private static final double SIXFOLD_AFTERIMAGE_SPEED_MAX = 2.6;
    private static final int SIXFOLD_AFTERIMAGE_FADE_TICKS = 3;
    private static final double SIXFOLD_AFTERIMAGE_MAX_ELEVATION_DEGREES = 70.0;
    private static final double SIXFOLD_AFTERIMAGE_MIN_ELEVATION_DEGREES = -55.0;
    private static final double SIXFOLD_AFTERIMAGE_MIN_ELEVATION_DELTA = 30.0;
    private static final double SIXFOLD_AFTERIMAGE_ELEVATION_JITTER = 0.85;
    private static final double SIXFOLD_AFTERIMAGE_PATH_SAMPLE_STEP = 0.5;
    private static final double[] SIXFOLD_AFTERIMAGE_AZIMUTHS = {70.0, 210.0, 350.0, 140.0, 280.0};
    private static final double SIXFOLD_AFTERIMAGE_LAP_OFFSET_DEGREES = 35.0;
    private static final double SIXFOLD_AFTERIMAGE_AZIMUTH_JITTER_DEGREES = 12.0;
    private static final double SIXFOLD_CLOSING_LANE_HALF_WIDTH_DEGREES = 25.0;
    private static final double[] SIXFOLD_AFTERIMAGE_AZIMUTH_NUDGES = {0.0, 18.0, -18.0, 36.0, -36.0};
    private static final double SIXFOLD_AFTERIMAGE_SHALLOW_SCALE = 0.5;
    private static final ResourceLocation SIXFOLD_HOLD_ANIM = new ResourceLocation("kimetsucraft",
            "thunder/thunderclap_and_flash_load");
    private static final int SIXFOLD_MAX_COMBO_TICKS = 1200;
    private static final ResourceLocation SIXFOLD_DASH_ANIM = new ResourceLocation("kimetsucraft",
            "thunder/thunderclap_and_flash_dash");
    private static final int SIXFOLD_CLOSING_TRAVEL_TICKS = 4;
    private static final double SIXFOLD_CLOSING_SPEED_MULTIPLIER = 2.5;
    private static final int SIXFOLD_CLOSING_FOLLOW_THROUGH_TICKS = 3;
    private static final double SIXFOLD_CLOSING_DECAY = 0.45;
    private static final int SIXFOLD_CLOSING_NO_FALL_TICKS = 80;
    private static final double ZIGZAG_SAMPLE_STEP = 0.25;
    private static final double ZIGZAG_GROUND_RAY_EPSILON = 0.001;
    private static final double ZIGZAG_ROUTE_HEIGHT = 1.5;
    private static final double ZIGZAG_ROUTE_BOX_SIZE = 0.4000000059604645;
    private static final double ZIGZAG_VERTICAL_LOOKAHEAD = 2.0;
    private static final double ZIGZAG_ROUTE_FLOOR_CLEARANCE = 0.05;
    private static final double ZIGZAG_LIP_CLEARANCE_RADIUS = 0.5;
    private static final double ZIGZAG_TRAVEL_ARRIVAL_TOLERANCE = 0.35;
    private static final double ZIGZAG_TRAVEL_MAX_ROUTE_ERROR = 1.75;
    private static final double ZIGZAG_TRAVEL_MIN_PROGRESS = 0.02;
    private static final double ZIGZAG_TRAVEL_FINAL_CAPTURE_RADIUS = 1.5;
    private static final int ZIGZAG_TRAVEL_CONTROL_BUFFER_TICKS = 20;
    private static final int ZIGZAG_TRAVEL_MAX_DURATION_TICKS = 1200;
    private static final int ZIGZAG_TRAVEL_SAFETY_MARGIN_TICKS = 60;
    private static final double ZIGZAG_TRAVEL_SWEEP_STEP = 0.1;
    private static final int STRAIGHT_TRAVEL_MAX_STALLED_TICKS = 20;
    private static final ResourceLocation DISTANT_THUNDER_EXIT_ANIM = new ResourceLocation("kimetsucraft",
            "flame/blazing_universe_roll");
    private static final double DISTANT_THUNDER_EXIT_IMPULSE = 1.5;
    private static final Map<UUID, Integer> ACTIVE_CAST_GENERATIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, RouteTravelCast> ACTIVE_ROUTE_TRAVEL_CASTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ACTIVE_SIXFOLD_CAST_GENERATIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, ThunderSwarmCast> ACTIVE_THUNDER_SWARM_CASTS = new ConcurrentHashMap<>();
    private static final double TRAIL_RISE = 0.5;
    private static final int TRAIL_DELAY_TICKS = 3;
    private static final int EXIT_RUN_ANIM_TICKS = 10;
    private static final double HEKIREKI_ISSEN_LENGTH = 15.0;

    private ThunderTechniques() {
    }

    public static void registerAll() {
        registerThunderclap();
        registerRiceSpirit();
        registerThunderSwarm();
        registerRumbleAndFlash();
        registerHeatLightning();
        registerDistantThunder();
        registerHonoikazuchi();
        registerSixfold();
    }

    private static void registerRiceSpirit() {
        Techniques.register(TechniqueId.THUNDER_RICE_SPIRIT,
                new Techniques.Def(
                        "Rice Spirit",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderRiceSpiritMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderRiceSpiritStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderRiceSpiritCooldownTicks.get(),
                        Techniques.Type.OFFENSE,
                        ThunderTechniques::castRiceSpirit));
    }

    private static void registerThunderSwarm() {
        Techniques.register(TechniqueId.THUNDER_SWARM,
                new Techniques.Def(
                        "Thunder Swarm",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderSwarmMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderSwarmStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderSwarmCooldownTicks.get(),
                        Techniques.Type.OFFENSE,
                        ThunderTechniques::castThunderSwarm));
    }

    private static void registerRumbleAndFlash() {
        Techniques.register(TechniqueId.THUNDER_RUMBLE_AND_FLASH,
                new Techniques.Def(
                        "Rumble and Flash",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashCooldownTicks.get(),
                        Techniques.Type.OFFENSE,
                        ThunderTechniques::castRumbleAndFlash));
    }

    private static void registerHeatLightning() {
        Techniques.register(TechniqueId.THUNDER_HEAT_LIGHTNING,
                new Techniques.Def(
                        "Heat Lightning",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderHeatLightningMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderHeatLightningStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderHeatLightningCooldownTicks.get(),
                        Techniques.Type.OFFENSE,
                        ThunderTechniques::castHeatLightning));
    }

    private static void registerDistantThunder() {
        Techniques.register(TechniqueId.THUNDER_DISTANT_THUNDER,
                new Techniques.Def(
                        "Distant Thunder",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderDistantThunderCooldownTicks.get(),
                        Techniques.Type.MOBILITY,
                        ThunderTechniques::castDistantThunder));
    }

    private static void registerHonoikazuchi() {
        Techniques.register(TechniqueId.THUNDER_HONOIKAZUCHI,
                new Techniques.Def(
                        "Honoikazuchi no Kami",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderHonoikazuchiMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderHonoikazuchiStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderHonoikazuchiCooldownTicks.get(),
                        Techniques.Type.OFFENSE,
                        ThunderTechniques::castHonoikazuchi));
    }

    private static void registerSixfold() {
        Techniques.register(TechniqueId.THUNDER_SIXFOLD,
                new Techniques.Def(
                        "Thunder Sixfold",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderSixfoldMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderSixfoldStaminaCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderSixfoldCooldownTicks.get(),
                        Techniques.Type.OFFENSE,
                        ThunderTechniques::castSixfold));
    }

    private static void registerThunderclap() {
        Techniques.register(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH,
                new Techniques.Def(
                        "Thunderclap and Flash",
                        BreathType.THUNDER,
                        TechniqueBalanceConfig.COMMON.thunderThunderclapMinLevel.get(),
                        TechniqueBalanceConfig.COMMON.thunderThunderclapStaminaBaseCost.get().floatValue(),
                        TechniqueBalanceConfig.COMMON.thunderThunderclapCooldownTicks.get(),
                        Techniques.Type.MOBILITY,
                        ThunderTechniques::cast));
    }

    private static void cast(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        if (!caster.m_6084_()) return;

        ThunderclapChainSystem.onSuccessfulCast(caster);

        // Each cast bumps the generation so a newer cast cancels the pending teleport of an older one.
        UUID casterId = caster.m_20148_();
        int generation = ACTIVE_CAST_GENERATIONS.merge(casterId, 1, Integer::sum);

        double strength = TechniqueBalanceConfig.COMMON.thunderThunderclapDashStrength.get();
        int teleportDelay = TechniqueBalanceConfig.COMMON.thunderThunderclapTeleportDelayTicks.get();
        double maxDistance = TechniqueBalanceConfig.COMMON.thunderThunderclapMaxDistance.get();
        double groundSnapDistance = TechniqueBalanceConfig.COMMON.thunderThunderclapGroundSnapDistance.get();
        double exitImpulseStrength = TechniqueBalanceConfig.COMMON.thunderThunderclapExitImpulseStrength.get();

        int attackPriority = TechniqueBalanceConfig.COMMON.thunderThunderclapAP.get();
        float baseDamage = TechniqueBalanceConfig.COMMON.thunderThunderclapDamage.get().floatValue();
        float damagePerLevel = TechniqueBalanceConfig.COMMON.thunderThunderclapDamagePerLevel.get().floatValue();
        float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerLevel, cap);
        double hitRadius = TechniqueBalanceConfig.COMMON.thunderThunderclapHitRadius.get();
        DamageSource damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);

        Vec3 origin = centeredZigzagOrigin(caster.m_20182_());
        Vec3 direction = resolveCastDirection(caster.m_20154_(), caster.m_20096_(), caster.m_146909_(), caster.m_146908_());
        double dashDistance = npcTargetedDashDistance(caster, origin, direction, maxDistance, 2.0);
        Vec3 teleportTarget = findSafeTeleportTarget(level, caster, origin, direction, dashDistance);

        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_THUNDERCLAP_DASH, SoundSource.PLAYERS, 1.3f, 1.0f);

        caster.m_20256_(calculateDashVelocity(caster.m_20184_(), direction, strength));
        if (caster instanceof ServerPlayer sp) {
            cap.setNoFallTicks(Math.max(cap.getNoFallTicks(), 60));
            S2C_TechniqueRunAnim.send(sp, teleportDelay + 2);
        } else {
            caster.m_6858_(true);
        }
        markVelocityChanged(caster);

        double distance = origin.m_82554_(teleportTarget);
        spawnHekirekiIssen(level, caster, origin, direction, distance);

        ServerScheduler.schedule(teleportDelay, () -> {
            if (!ACTIVE_CAST_GENERATIONS.remove(casterId, generation)) return;
            if (!caster.m_6084_() || caster.m_9236_() != level) return;

            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : HitboxUtil.findLivingAlongSegment(
                        level, origin, teleportTarget, hitRadius, TechniqueHelpers.targetFilter(caster))) {
                    if (target.m_6469_(damageSource, damage)) {
                        ThunderMarkSystem.applyMark(caster, target);
                    }
                }
            });

            Vec3 finalTarget = snapToGroundIfClose(level, caster, teleportTarget, groundSnapDistance);
            boolean teleported = isTeleportSpaceSafe(level, caster, finalTarget);
            if (teleported) {
                teleport(caster, finalTarget);
            }
            caster.m_20256_(teleported
                    ? calculateExitVelocity(direction, exitImpulseStrength)
                    : Vec3.f_82478_);
            if (caster instanceof ServerPlayer spExit) {
                if (teleported) {
                    S2C_TechniqueRunAnim.send(spExit, EXIT_RUN_ANIM_TICKS);
                }
            } else {
                caster.m_6858_(teleported);
            }
            caster.f_19789_ = 0f;
            markVelocityChanged(caster);
        });
    }

}
