/*
 * Registers the thunder breathing techniques and implements how they behave on the server. Each
 * technique is handed to Techniques as one Def whose callback is a cast method of this class. Most
 * casts schedule closures on ServerScheduler, and each closure re-checks the caster when it fires,
 * so a technique plays out over many ticks after its cast call returns. Per-caster state lives in
 * four concurrent maps keyed by UUID: generation counters for Thunderclap and Sixfold, and live
 * cast objects for route travel and Thunder Swarm. Distant Thunder and the Sixfold charge share
 * one route pipeline: angled vertices, a ground-following zigzag path, smoothing and
 * straight-segment simplification, then a RouteTravelCast that reports to a RouteTravelProfile.
 * The event handlers at the end finish or clear that state on death, leaving a level, logout and
 * server stop.
 */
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
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import io.github.dramebex.kimetsucraft.system.thunder.HeatLightningSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkRules;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import net.minecraft.world.entity.Pose;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.system.thunder.HonoikazuchiSystem;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import java.util.EnumSet;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderclapTrailLine;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderSwarmConeVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import net.minecraft.network.chat.Component;
import io.github.dramebex.kimetsucraft.network.S2C_DistantThunderPath;
import io.github.dramebex.kimetsucraft.network.S2C_DistantThunderTravelState;
import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;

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
    /**
     * Animation ids handed to TechniqueAnimations.playAnimation when Rumble and Flash and Rice
     * Spirit start.
     */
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
    /**
     * Thunder Swarm animation phases: the load animation plays at cast and the jump animation at
     * launch. The recovery animation plays only when the cast ends through a landing impact.
     */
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
    /** Radios de la esfera de sombras; el primero limita el radio de invocacion del proyectil. */
    private static final double[] SIXFOLD_AFTERIMAGE_SPHERE_RADII = {
            12.0, 10.0, 8.5, 7.0
    };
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
    /**
     * Base spoke azimuths in degrees, added to the charge heading. sixfoldAfterimageAzimuth picks
     * entry slot mod 5 and adds 35 degrees per completed lap, so with 13 copies slots 5 to 9 are
     * shifted by 35 and slots 10 to 12 by 70.
     */
    private static final double[] SIXFOLD_AFTERIMAGE_AZIMUTHS = {
            70.0, 210.0, 350.0, 140.0, 280.0
    };
    private static final double SIXFOLD_AFTERIMAGE_LAP_OFFSET_DEGREES = 35.0;
    private static final double SIXFOLD_AFTERIMAGE_AZIMUTH_JITTER_DEGREES = 12.0;
    private static final double SIXFOLD_CLOSING_LANE_HALF_WIDTH_DEGREES = 25.0;
    /**
     * Sideways detours tried in order when a spoke is blocked: the spoke itself first, then 18
     * degrees to either side, then 36.
     */
    private static final double[] SIXFOLD_AFTERIMAGE_AZIMUTH_NUDGES = { 0.0D, 18.0D, -18.0D, 36.0D, -36.0D };
    private static final double SIXFOLD_AFTERIMAGE_SHALLOW_SCALE = 0.5;
    /**
     * Held pose played with the looping flag for the Sixfold combo once captures are known.
     */
    private static final ResourceLocation SIXFOLD_HOLD_ANIM = new ResourceLocation("kimetsucraft",
            "thunder/thunderclap_and_flash_load");
    private static final int SIXFOLD_MAX_COMBO_TICKS = 1200;
    /**
     * Dash pose used both when Sixfold is cast and again for the closing dash into the combo
     * point.
     */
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
    /**
     * Exit animation that DistantThunderProfile.onFinish plays only after a completed route.
     */
    private static final ResourceLocation DISTANT_THUNDER_EXIT_ANIM = new ResourceLocation("kimetsucraft",
            "flame/blazing_universe_roll");
    private static final double DISTANT_THUNDER_EXIT_IMPULSE = 1.5;
    /**
     * Thunderclap generation per caster. cast bumps it with merge(+1), and the teleport task
     * proceeds only if remove(id, generation) matches. When two casts overlap (generation 1
     * pending, then 2), the first task finds 2 and returns. The second task removes its own entry,
     * so the counter starts again from 1 on the next cast.
     */
    private static final Map<UUID, Integer> ACTIVE_CAST_GENERATIONS = new ConcurrentHashMap<>();
    /**
     * Holds at most one RouteTravelCast per caster. startRouteTravel finishes the old entry before
     * inserting a new one, and RouteTravelCast.isValid compares itself with the mapped value, so a
     * replaced cast stops on its next tick.
     */
    private static final Map<UUID, RouteTravelCast> ACTIVE_ROUTE_TRAVEL_CASTS =
            new ConcurrentHashMap<>();
    /**
     * Sixfold combo generation per caster. Scheduled combo tasks run only while
     * isActiveSixfoldCast sees their generation here. finishCombo and
     * cleanupInterruptedSixfoldCast remove the entry, which silences every remaining task of that
     * combo at once.
     */
    private static final Map<UUID, Integer> ACTIVE_SIXFOLD_CAST_GENERATIONS = new ConcurrentHashMap<>();
    /**
     * Current Thunder Swarm cast per caster. ThunderSwarmCast.isValid compares itself with this
     * entry, and finish removes it with remove(key, this), so an entry belonging to a newer cast
     * is left in place.
     */
    private static final Map<UUID, ThunderSwarmCast> ACTIVE_THUNDER_SWARM_CASTS =
            new ConcurrentHashMap<>();
    private static final double TRAIL_RISE = 0.5;
    private static final int TRAIL_DELAY_TICKS = 3;
    /**
     * Length of the run animation sent to a player after a Thunderclap teleport that actually
     * happened.
     */
    private static final int EXIT_RUN_ANIM_TICKS = 10;
    private static final double HEKIREKI_ISSEN_LENGTH = 15.0;

    private ThunderTechniques() {
    }

    /**
     * Each register call reads the min level, stamina cost and cooldown from
     * TechniqueBalanceConfig once and passes the values into its Def. Thunderclap and Distant
     * Thunder are registered as MOBILITY and the other six as OFFENSE.
     */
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

    /**
     * Thunderclap takes the base stamina cost key and uses the plain cast method as its callback.
     */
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

    /**
     * Thunderclap and Flash. The dash velocity, VFX and sound start at once, while damage and
     * teleport happen teleportDelay ticks later in one scheduled task. The teleport target is
     * chosen now, from the caster's current position and direction. The delayed task re-validates
     * only that point (after an optional ground snap) and does not search again; if the point
     * fails isTeleportSpaceSafe, the caster stays put and is stopped.
     */
    private static void cast(LivingEntity caster, IBreathData cap) {
        // Calls outside a ServerLevel do nothing, and the cast also stops before any effect when
        // the m_6084_ check fails.
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        if (!caster.m_6084_()) return;

        // Notified before the dash geometry is worked out, so the chain system counts the cast
        // even if the later teleport is superseded or blocked.
        ThunderclapChainSystem.onSuccessfulCast(caster);

        // Each cast bumps the generation so a newer cast cancels the pending teleport of an older one.
        UUID casterId = caster.m_20148_();
        // The value returned by merge is this cast's generation, and the teleport lambda captures
        // it.
        int generation = ACTIVE_CAST_GENERATIONS.merge(casterId, 1, Integer::sum);

        // Balance values are read on every cast, so a config change applies from the next cast.
        double strength = TechniqueBalanceConfig.COMMON.thunderThunderclapDashStrength.get();
        int teleportDelay = TechniqueBalanceConfig.COMMON.thunderThunderclapTeleportDelayTicks.get();
        double maxDistance = TechniqueBalanceConfig.COMMON.thunderThunderclapMaxDistance.get();
        double groundSnapDistance = TechniqueBalanceConfig.COMMON.thunderThunderclapGroundSnapDistance.get();
        double exitImpulseStrength = TechniqueBalanceConfig.COMMON.thunderThunderclapExitImpulseStrength.get();

        int attackPriority = TechniqueBalanceConfig.COMMON.thunderThunderclapAP.get();
        float baseDamage = TechniqueBalanceConfig.COMMON.thunderThunderclapDamage.get().floatValue();
        float damagePerLevel = TechniqueBalanceConfig.COMMON.thunderThunderclapDamagePerLevel.get().floatValue();
        // Damage is scaled from the breath data by calculateTechniqueDamage and fixed at cast
        // time.
        float damage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerLevel, cap);
        double hitRadius = TechniqueBalanceConfig.COMMON.thunderThunderclapHitRadius.get();
        DamageSource damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);

        // Origin is the block-centred feet position (see centeredZigzagOrigin). The damage segment
        // and the teleport search therefore start from the middle of the caster's block, not from
        // its exact point.
        Vec3 origin = centeredZigzagOrigin(caster.m_20182_());
        // On the ground with a positive pitch, the dash runs level along the yaw. Otherwise it
        // follows the full look vector, which covers aiming up and aiming down while airborne.
        Vec3 direction = resolveCastDirection(caster.m_20154_(), caster.m_20096_(), caster.m_146909_(), caster.m_146908_());
        // For NPCs with a target, the dash ends about 2 blocks past the target along the dash
        // line. Players and NPCs without a target use the configured maximum.
        double dashDistance = npcTargetedDashDistance(caster, origin, direction, maxDistance, 2.0);
        // Marches out to dashDistance and returns the farthest point that resolves, or the origin
        // when none does.
        Vec3 teleportTarget = findSafeTeleportTarget(level, caster, origin, direction, dashDistance);

        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_THUNDERCLAP_DASH, SoundSource.PLAYERS, 1.3f, 1.0f);

        // Replaces the current velocity with direction times strength. With a zero direction or a
        // strength that is not positive, the velocity is kept as is.
        caster.m_20256_(calculateDashVelocity(caster.m_20184_(), direction, strength));
        // Players get at least 60 no-fall ticks and a run animation that outlasts the teleport
        // delay by 2 ticks. Non-players instead get m_6858_(true), which the task below sets again
        // to whether the teleport happened.
        if (caster instanceof ServerPlayer sp) {
            cap.setNoFallTicks(Math.max(cap.getNoFallTicks(), 60));
            S2C_TechniqueRunAnim.send(sp, teleportDelay + 2);
        } else {
            caster.m_6858_(true);
        }
        // Every velocity change in this class is followed by markVelocityChanged.
        markVelocityChanged(caster);

        // The VFX length uses the distance to the planned teleport target, which is shorter than
        // dashDistance when the path was blocked.
        double distance = origin.m_82554_(teleportTarget);
        spawnHekirekiIssen(level, caster, origin, direction, distance);

        ServerScheduler.schedule(teleportDelay, () -> {
            // remove(key, value) both tests and clears the generation. A superseded cast returns
            // here, and the current one consumes its entry exactly once.
            if (!ACTIVE_CAST_GENERATIONS.remove(casterId, generation)) return;
            // A caster that failed m_6084_ or moved to another level during the delay gets neither
            // damage nor teleport.
            if (!caster.m_6084_() || caster.m_9236_() != level) return;

            // Damage covers the whole origin-to-target segment within hitRadius, at the configured
            // attack priority. A mark is applied only when m_6469_ returns true.
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : HitboxUtil.findLivingAlongSegment(
                        level, origin, teleportTarget, hitRadius, TechniqueHelpers.targetFilter(caster))) {
                    if (target.m_6469_(damageSource, damage)) {
                        ThunderMarkSystem.applyMark(caster, target);
                    }
                }
            });

            // Lowers the target onto the floor when the floor is within groundSnapDistance below
            // it and the lowered point still passes isTeleportSpaceSafe; otherwise the original
            // point is kept.
            Vec3 finalTarget = snapToGroundIfClose(level, caster, teleportTarget, groundSnapDistance);
            // Re-checked because blocks or entities may have changed during the delay. A failed
            // check cancels only the teleport; the damage above has already been dealt.
            boolean teleported = isTeleportSpaceSafe(level, caster, finalTarget);
            if (teleported) {
                teleport(caster, finalTarget);
            }
            // After a teleport, the caster keeps moving along the cast direction at
            // exitImpulseStrength. Without one, the velocity is zeroed so the earlier dash
            // velocity does not carry on.
            caster.m_20256_(teleported
                    ? calculateExitVelocity(direction, exitImpulseStrength)
                    : Vec3.f_82478_);
            // Players get a short run animation only after a real teleport. Non-players get
            // m_6858_ set to whether the teleport happened.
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

    /**
     * Rice Spirit. A wind-up animation starts at once, and NPCs also start a 10-tick approach. The
     * codex VFX and sound fire 4 ticks before the first hit, then hitCount sweeps strike
     * everything in a front arc. Each sweep re-reads the caster's position and look, so the arc
     * follows the caster as it turns. Example: hitCount 5, windupTicks 12 and interval 3 give VFX
     * at tick 8 and sweeps at ticks 12, 15, 18, 21 and 24.
     */
    private static void castRiceSpirit(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) return;
        int hitCount = TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitCount.get();
        int hitIntervalTicks = TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitIntervalTicks.get();
        int windupTicks = TechniqueBalanceConfig.COMMON.thunderRiceSpiritWindupTicks.get();
        int ap = TechniqueBalanceConfig.COMMON.thunderRiceSpiritAP.get();
        int markCost = TechniqueBalanceConfig.COMMON.thunderRiceSpiritMarkCost.get();
        double radius = TechniqueBalanceConfig.COMMON.thunderRiceSpiritRadius.get();
        double halfAngle = Math.toRadians(TechniqueBalanceConfig.COMMON.thunderRiceSpiritHalfAngleDeg.get());
        // Damage is fixed at cast time. The per-target multiplier from thunder marks is applied on
        // top of it in each sweep.
        float baseDamage = TechniqueHelpers.calculateTechniqueDamage((float) (double) TechniqueBalanceConfig.COMMON.thunderRiceSpiritDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderRiceSpiritDamagePerLevel.get(), cap);
        DamageSource source = TechniqueHelpers.techniqueDamageSource(caster, level);
        // Shared by all sweeps of this cast. A missing entry means no hit has connected with that
        // target yet. After the first connecting hit, the entry stores the multiplier earned by
        // the marks actually consumed, and later sweeps reuse it without touching marks again.
        Map<UUID, Float> damageMultiplierByTarget = new HashMap<>();
        // One-element array so the sweep lambdas can set it. It limits the cooldown reset to once
        // per cast, even when several targets qualify.
        boolean[] refundedOnThirdMark = {false};
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_RICE_SPIRIT, RICE_SPIRIT_ANIM);
        // The approach runs for 10 ticks toward the NPC's current target, alongside the wind-up.
        if (caster instanceof BaseSlayerNpcEntity npc) {
            continueRiceSpiritApproach(level, npc, npc.m_5448_(), 10);
        }
        // Example: windupTicks 12 gives a delay of 8. Any windup of 4 or less gives 0, and the VFX
        // plays right away instead of being scheduled.
        int riceSpiritVfxDelay = Math.max(0, windupTicks - 4);
        Runnable riceSpiritVfx = () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            AAAParticlesManager.spawnOnEntity(level, EffekseerEffects.Thunder.forCaster("rice_spirit_codex", caster), caster, Vec3.f_82478_, 1.0f, true);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RICE_SPIRIT, SoundSource.PLAYERS, 1.4f, 1.0f);
        };
        if (riceSpiritVfxDelay == 0) {
            riceSpiritVfx.run();
        } else {
            ServerScheduler.schedule(riceSpiritVfxDelay, riceSpiritVfx);
        }
        for (int i = 0; i < hitCount; i++) {
            // Sweep i lands at windupTicks + i * hitIntervalTicks, counted from the cast.
            int delay = windupTicks + i * hitIntervalTicks;
            ServerScheduler.schedule(delay, () -> {
                if (!caster.m_6084_() || caster.m_9236_() != level) return;
                AttackContext.withPriority(ap, () -> {
                    for (LivingEntity target : HitboxUtil.findLivingInFrontArc(level, caster.m_20182_(),
                            caster.m_20154_(), radius, halfAngle, TechniqueHelpers.targetFilter(caster))) {
                        UUID targetId = target.m_20148_();
                        Float damageMultiplier = damageMultiplierByTarget.get(targetId);
                        // Marks are only consumed on the first hit that connects with each target
                        boolean firstConnectedHit = damageMultiplier == null;
                        // Until a hit connects, the multiplier is recomputed from the target's
                        // current mark level on each sweep. A target first hit in a later sweep is
                        // therefore scaled by its marks at that time.
                        if (firstConnectedHit) {
                            damageMultiplier = ThunderMarkSystem.eligibleDamageMultiplier(
                                    ThunderMarkSystem.getMarkLevel(target), markCost);
                        }
                        target.f_19802_ = 0;
                        // Marks are consumed only when the damage call returns true on the first
                        // connecting hit. A rejected hit leaves the map empty, and the next sweep
                        // tries again.
                        if (target.m_6469_(source, baseDamage * damageMultiplier) && firstConnectedHit) {
                            int removed = ThunderMarkSystem.consumeMarks(caster, target, markCost);
                            // Later sweeps use the multiplier for the number of marks actually
                            // removed, which can be lower than the level read before the hit.
                            damageMultiplierByTarget.put(targetId, ThunderMarkSystem.eligibleDamageMultiplier(removed, markCost));
                            // Removing at least the configured maximum mark level from any one
                            // target resets this technique's cooldown to 0. With max level 3,
                            // removing 3 marks qualifies and removing 2 does not.
                            if (!refundedOnThirdMark[0] && shouldRefreshRiceSpiritCooldown(removed,
                                    TechniqueBalanceConfig.COMMON.thunderMarkMaxLevel.get())) {
                                refundedOnThirdMark[0] = true;
                                cap.setCooldown(TechniqueId.THUNDER_RICE_SPIRIT, 0);
                                // Only players are synced; the cooldown change on an NPC's cap is
                                // not sent anywhere.
                                if (caster instanceof ServerPlayer approachPlayer) BreathSync.to(approachPlayer);
                            }
                        }
                    }
                });
            });
        }
    }

    /**
     * Steers an NPC toward its target once per tick, for remainingTicks ticks, by recursing
     * through ServerScheduler. Each tick adds 0.025 of horizontal acceleration toward the target
     * to the current horizontal velocity, caps the result at 0.18, and leaves vertical velocity as
     * it was. Within 1.4 blocks horizontally no push is added, but the loop keeps running, so
     * steering resumes if the target moves away before the window ends.
     */
    private static void continueRiceSpiritApproach(ServerLevel level, BaseSlayerNpcEntity npc,
            LivingEntity target, int remainingTicks) {
        // Stops on the last tick, when either entity fails m_6084_, when the two are in different
        // levels, or when there is no target.
        if (remainingTicks <= 0
                || !npc.m_6084_() || npc.m_9236_() != level
                || target == null || !target.m_6084_() || target.m_9236_() != level) {
            return;
        }
        // Horizontal offset only; height differences do not change the steering.
        Vec3 toTarget = new Vec3(target.m_20185_() - npc.m_20185_(),
                0.0, target.m_20189_() - npc.m_20189_());
        double distanceSq = toTarget.m_82556_();
        double closeEnough = 1.4;
        // Compared as squares: 1.4 squared is 1.96.
        if (distanceSq > closeEnough * closeEnough) {
            Vec3 vel = npc.m_20184_();
            Vec3 horizontal = new Vec3(vel.f_82479_, 0.0, vel.f_82481_)
                    .m_82549_(toTarget.m_82541_().m_82490_(0.025));
            // Cap horizontal approach speed at 0.18
            if (horizontal.m_82556_() > 0.0324) {
                horizontal = horizontal.m_82541_().m_82490_(0.18);
            }
            npc.m_20334_(horizontal.f_82479_, vel.f_82480_, horizontal.f_82481_);
            markVelocityChanged(npc);
        }
        // Rescheduled even on ticks where no push was applied.
        ServerScheduler.schedule(1, () ->
                continueRiceSpiritApproach(level, npc, target, remainingTicks - 1));
    }

    /**
     * Thunder Swarm. Replaces any running swarm cast of this caster, roots and silences the caster
     * for 91 ticks, and hands the rest to ThunderSwarmCast. Its tick method drives a fixed
     * timeline: afterimages on ticks 4 to 14, launch on tick 18, then a climb, a dive and a
     * landing impact.
     */
    private static void castThunderSwarm(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            // NPC execution is marked complete on this early exit as well as when the cast
            // finishes normally.
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SWARM);
            return;
        }
        // 131 ticks exceeds the roughly 18 + 71 = 89 ticks the timeline can run: launch at tick
        // 18, then up to movement tick 71 before the forced impact.
        Techniques.extendNpcExecutionTimeout(caster, TechniqueId.THUNDER_SWARM, 131);
        int ap = TechniqueBalanceConfig.COMMON.thunderSwarmAP.get();
        double radius = TechniqueBalanceConfig.COMMON.thunderSwarmRadius.get();
        double pushStrength = TechniqueBalanceConfig.COMMON.thunderSwarmPushStrength.get();
        float damage = TechniqueHelpers.calculateTechniqueDamage((float) (double) TechniqueBalanceConfig.COMMON.thunderSwarmDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderSwarmDamagePerLevel.get(), cap);
        DamageSource source = TechniqueHelpers.techniqueDamageSource(caster, level);
        // The old cast is removed from the map before its finish runs. Its own remove(key, this)
        // then fails, so it does not report NPC completion; only the new cast will.
        ThunderSwarmCast previous = ACTIVE_THUNDER_SWARM_CASTS.remove(caster.m_20148_());
        if (previous != null) previous.finish();
        ThunderSwarmCast swarmCast = new ThunderSwarmCast(caster, cap, level, source, damage, ap, radius, pushStrength);
        ACTIVE_THUNDER_SWARM_CASTS.put(caster.m_20148_(), swarmCast);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SWARM, THUNDER_SWARM_LOAD_ANIM);
        // 91 ticks of root and silence. ThunderSwarmCast.finish removes these flags earlier if the
        // cast ends first.
        int controlTicks = 91;
        Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SWARM, controlTicks);
        ControlApi.rootAndSilenceTicksSelf(caster, controlTicks);
        // This synchronous call is timeline tick 0; from here the cast reschedules itself one tick
        // at a time.
        swarmCast.tick();
    }

    /**
     * Finds the floor under the caster with nine vertical block rays on a 3x3 grid: the centre and
     * both inner box edges on each horizontal axis. The rays run from 0.2 above the feet to
     * downSearch below them. The hit closest to the feet height wins, ties go to the higher
     * surface, and the result keeps the caster's own horizontal position. Returns null when every
     * ray misses.
     */
    private static Vec3 findThunderSwarmGroundSurface(ServerLevel level,
            LivingEntity caster, double downSearch) {
        AABB box = caster.m_20191_();
        // Pulls the edge samples slightly inside the box: by 0.05, or by a quarter of the smaller
        // box extent when that is smaller.
        double inset = Math.min(0.05, Math.min(box.m_82362_(), box.m_82385_()) * 0.25);
        double[] xSamples = { caster.m_20185_(), box.f_82288_ + inset, box.f_82291_ - inset };
        double[] zSamples = { caster.m_20189_(), box.f_82290_ + inset, box.f_82293_ - inset };
        double feetY = caster.m_20186_();
        double topY = feetY + 0.2;
        // A negative downSearch is treated as 0.
        double bottomY = feetY - Math.max(0.0, downSearch);
        double bestY = Double.NaN;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (double x : xSamples) {
            for (double z : zSamples) {
                BlockHitResult hit = level.m_45547_(new ClipContext(
                        new Vec3(x, topY, z), new Vec3(x, bottomY, z),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (hit.m_6662_() == HitResult.Type.MISS) continue;
                double groundY = hit.m_82450_().f_82480_;
                if (groundY <= feetY + 0.2) {
                    double distance = Math.abs(feetY - groundY);
                    // Example: feet at 64.1 with hits at 64.0 and 63.5 picks 64.0, which is 0.1
                    // away.
                    if (distance < bestDistance || (distance == bestDistance && groundY > bestY)) {
                        bestY = groundY;
                        bestDistance = distance;
                    }
                }
            }
        }
        // bestY stays NaN when every ray misses, which gives the null result.
        if (!Double.isFinite(bestY)) return null;
        return new Vec3(caster.m_20185_(), bestY, caster.m_20189_());
    }

    /**
     * Tries the nominal spawn at these height offsets in order. It returns the first position
     * where the afterimage box passes m_45756_ while the same box lowered by 0.08 fails it.
     * Returns null when no offset qualifies, and the afterimage is then not spawned. Each attempt
     * moves the passed-in entity, so on null the entity is left at the last position tried.
     */
    private static Vec3 findAfterimageSpawn(ServerLevel level,
            ThunderSwarmAfterimageEntity afterimage, Vec3 groundSpawn) {
        double[] candidateYOffsets = { 0.0, 0.5, 1.0, 1.25, 0.25, 0.75, -0.5, -1.0, -1.5 };
        for (double yOffset : candidateYOffsets) {
            afterimage.m_146884_(groundSpawn.m_82520_(0.0, yOffset, 0.0));
            if (!level.m_45756_(afterimage, afterimage.m_20191_())) continue;
            if (level.m_45756_(afterimage, afterimage.m_20191_().m_82386_(0.0, -0.08, 0.0))) continue;
            return afterimage.m_20182_();
        }
        return null;
    }

    /**
     * Six directions 60 degrees apart, starting at the caster's yaw, using the (-sin, cos) yaw
     * mapping. Example: yaw 0 and index 0 give (0, 0, 1); index 1 gives about (-0.866, 0, 0.5).
     */
    static Vec3 thunderSwarmDirection(float casterYRot, int index) {
        double radians = Math.toRadians(casterYRot + index * 60.0);
        return new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    /**
     * Maps the pre-launch timeline tick to an afterimage index. Ticks 4, 6, 8, 10, 12 and 14 give
     * 0 to 5; every other tick gives -1. Example: tick 10 gives (10-4)/2 = 3. Tick 9 has an odd
     * offset, and tick 16 would be index 6, so both give -1.
     */
    static int thunderSwarmAfterimageIndexAtTick(int tick) {
        int firstTick = 4;
        int spawnInterval = 2;
        int offset = tick - firstTick;
        if (offset < 0 || offset % spawnInterval != 0) return -1;
        int index = offset / spawnInterval;
        return index >= 0 && index < 6 ? index : -1;
    }

    /**
     * Launch comes four ticks after the sixth afterimage at tick 14.
     */
    static boolean shouldThunderSwarmLaunchAtTick(int tick) {
        return tick == 18;
    }

    /**
     * Checked one movement tick before the dive starts at 21.
     */
    static boolean shouldThunderSwarmCheckTakeoffAtMovementTick(int movementTick) {
        return movementTick == 20;
    }

    /**
     * Compares the highest point reached since launch with the launch height. A rise from 64.0 to
     * 64.3 passes; 64.0 to 64.2 fails.
     */
    static boolean hasThunderSwarmTakenOff(double startY, double currentY) {
        return currentY - startY >= 0.25;
    }

    /**
     * Half the full cooldown, rounded up, and at least 1 tick whenever any cooldown is configured.
     * Examples: 100 gives 50, 101 gives 51, 1 gives 1, and 0 or less gives 0.
     */
    static int thunderSwarmFailedTakeoffCooldown(int taikenCooldownTicks) {
        if (taikenCooldownTicks <= 0) return 0;
        return Math.max(1, (taikenCooldownTicks + 1) / 2);
    }

    /**
     * Rumble and Flash. The landing point is aimed at cast time from the eye ray, and for NPCs it
     * may be re-aimed at their target a few ticks before the strike. The slash effects and the
     * fall strike are scheduled from the configured strike delay. The strike hits the target
     * nearest the landing point, and if that hit lands, a chain jumps between marked targets.
     */
    private static void castRumbleAndFlash(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) return;
        double maxRange = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashMaxRange.get();
        // Held in a one-element array so the NPC aim-lock task can replace it before the strike
        // task reads it.
        Vec3[] impactPoint = {resolveRumbleRayImpact(level, caster, maxRange)};
        // Only BaseSlayerNpcEntity casters have an aim target; player casts keep the ray result.
        LivingEntity npcAimTarget = caster instanceof BaseSlayerNpcEntity npc ? npc.m_5448_() : null;
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_RUMBLE_AND_FLASH, RUMBLE_ANIM);
        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RUMBLE_LEAP, SoundSource.PLAYERS, 1.3f, 1.0f);

        int ap = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashAP.get();
        double impactRadius = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashImpactRadius.get();
        double jumpRadius = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpRadius.get();
        int jumpIntervalTicks = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpIntervalTicks.get();
        float baseDamage = TechniqueHelpers.calculateTechniqueDamage((float) (double) TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashDamagePerLevel.get(), cap);
        float jumpDamage = baseDamage * (float) (double) TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpDamageFactor.get();
        int strikeDelay = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashStrikeDelayTicks.get();
        // Example with strikeDelay 11: slash at tick 12 and fall strike at 23. With strikeDelay
        // 15: slash at 16 and strike at 27.
        int slashDelay = rumbleSlashDelayTicks(strikeDelay);
        int fallHitDelay = rumbleStrikeDelayTicks(strikeDelay);
        if (npcAimTarget != null && npcAimTarget.m_6084_()) {
            // Aim is locked 5 ticks before the strike, e.g. tick 18 for a strike at 23. If that
            // works out to 0, the lock runs now.
            int aimFreezeDelay = rumbleNpcAimLockDelayTicks(fallHitDelay);
            Runnable lockNpcAim = () -> impactPoint[0] = resolveNpcRumbleImpactPoint(
                    caster, npcAimTarget, maxRange, impactPoint[0]);
            if (aimFreezeDelay == 0) {
                lockNpcAim.run();
            } else {
                ServerScheduler.schedule(aimFreezeDelay, lockNpcAim);
            }
        }
        ServerScheduler.schedule(slashDelay, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            AAAParticlesManager.spawnOnEntity(level,
                    EffekseerEffects.Thunder.forCaster("rumble_slash", caster),
                    caster, Vec3.f_82478_, 1.0f, false);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RUMBLE_SLASH, SoundSource.PLAYERS, 1.3f, 1.0f);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RUMBLE_SLASH_IMPACT, SoundSource.PLAYERS, 1.1f, 1.0f);
        });
        ServerScheduler.schedule(fallHitDelay, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            // The landing point is read only here, so a late NPC aim lock is included.
            Vec3 landing = impactPoint[0];
            AAAParticlesManager.spawnAt(level,
                    EffekseerEffects.Thunder.forCaster("rumble_fall", caster),
                    landing, 1.0f);
            level.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_,
                    ModSounds.THUNDER_RUMBLE_STRIKE.get(),
                    SoundSource.PLAYERS, 1.8f, 1.0f);
            // The first target needs no mark; it is simply the nearest one within impactRadius of
            // the landing point.
            LivingEntity first = findNearestChainTarget(level, caster, landing, impactRadius, Set.of(), false);
            // With no target, the cast ends after the landing effects and no chain starts.
            if (first == null) return;
            AttackContext.withPriority(ap, () -> {
                // The chain starts only when the first hit lands.
                if (!first.m_6469_(TechniqueHelpers.techniqueDamageSource(caster, level), baseDamage)) return;
                ThunderMarkSystem.applyMark(caster, first);
                // One visited set is shared by the whole chain, so no entity is chosen twice in
                // one cast.
                Set<UUID> visited = new HashSet<>();
                visited.add(first.m_20148_());
                scheduleChainJump(level, caster, first.m_20182_(), jumpRadius, jumpIntervalTicks, ap, jumpDamage, visited);
            });
        });
    }

    /**
     * One chain link. After intervalTicks it picks the unvisited marked target within radius of
     * the previous victim's position, preferring the highest mark level and breaking ties by
     * distance. It shows the arc and sound, then damages the target 2 ticks later. A landed hit
     * marks the target and recurses from its position; a rejected hit or no candidate ends the
     * chain. With interval 5, links after the first strike deal damage at 7, 14 and 21 ticks, and
     * so on.
     */
    private static void scheduleChainJump(ServerLevel level, LivingEntity caster, Vec3 from,
                                          double radius, int intervalTicks, int ap, float damage, Set<UUID> visited) {
        ServerScheduler.schedule(intervalTicks, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            LivingEntity target = findNearestChainTarget(level, caster, from, radius, visited, true);
            if (target == null) return;
            spawnChainJumpVfx(level, caster, from, target.m_20182_());
            TechniqueSoundDispatcher.playOnEntity(level, target, ModSounds.THUNDER_RUMBLE_CHAIN, SoundSource.PLAYERS, 1.0f, 1.0f);
            // Added at selection, so a target whose delayed hit is rejected still cannot be picked
            // again.
            visited.add(target.m_20148_());
            // The 2-tick gap between the visible jump and the damage. If either entity fails its
            // checks in between, the link is cancelled.
            ServerScheduler.schedule(2, () -> {
                if (!caster.m_6084_() || caster.m_9236_() != level) return;
                if (!target.m_6084_() || target.m_9236_() != level) return;
                AttackContext.withPriority(ap, () -> {
                    if (!target.m_6469_(TechniqueHelpers.techniqueDamageSource(caster, level), damage)) return;
                    AAAParticlesManager.spawnOnEntity(level,
                            EffekseerEffects.Thunder.forCaster("electric_hit", caster),
                            target, Vec3.f_82478_, 1.0f, false);
                    ThunderMarkSystem.applyMark(caster, target);
                    scheduleChainJump(level, caster, target.m_20182_(), radius, intervalTicks, ap, damage, visited);
                });
            });
        });
    }

    /**
     * Draws the chain arc from 1 block above the previous position to 1 block above the target.
     * Yaw and pitch come from the delta using the same atan2/asin mapping as the dash VFX. The
     * effect is scaled by distance over 6, so a 9-block jump gives scale 1.5.
     */
    private static void spawnChainJumpVfx(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to) {
        Vec3 start = from.m_82520_(0.0, 1.0, 0.0);
        Vec3 end = to.m_82520_(0.0, 1.0, 0.0);
        Vec3 delta = end.m_82546_(start);
        double distance = delta.m_82553_();
        // Jumps shorter than 0.0001 are skipped; asin would otherwise divide by a near-zero
        // distance.
        if (distance < 0.0001) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.asin(delta.f_82480_ / distance));
        AAAParticlesManager.spawnAt(level,
                EffekseerEffects.Thunder.forCaster("rumble_chain", caster),
                start, (float) (distance / 6.0), pitch, yaw, 0.0f);
    }

    /**
     * Inclusive sphere test on squared distances: a candidate exactly radius away counts.
     */
    static boolean isWithinChainJumpRadius(Vec3 origin, Vec3 candidate, double radius) {
        return candidate.m_82557_(origin) <= radius * radius;
    }

    /**
     * Heat Lightning. Two tasks fire on the same windup tick: one plays the slash effect and
     * sound, the other hits everything in the front arc. Each target's damage is scaled by its
     * current marks. If the consumed marks reach the maximum and paralysis applies,
     * HeatLightningSystem takes over that target; otherwise the target is launched away from the
     * caster.
     */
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
        // Effect task, scheduled separately from the hit task, so it plays even when the arc is
        // empty.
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
            // The arc is measured from the caster's position and look at the moment the hit fires,
            // not at cast time.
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
            // Captured once for all targets of this hit and passed to HeatLightningSystem.
            Vec3 effectOrigin = caster.m_20182_();
            DamageSource damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : targets) {
                    // Read before the hit, so the multiplier reflects the marks the target had
                    // before the damage.
                    int marks = ThunderMarkSystem.getMarkLevel(target);
                    float multiplier = ThunderMarkSystem.eligibleDamageMultiplier(marks, markCost);
                    if (target.m_6469_(damageSource, damage * multiplier)) {
                        // Marks are consumed only on a landed hit, and the returned count decides
                        // the branch below.
                        int consumedMarks = ThunderMarkSystem.consumeMarksForDelayedParalysis(caster, target, markCost);
                        boolean maximumMarks = ThunderMarkRules.hasMaximumExtras(consumedMarks);
                        // The paralysis branch needs both the maximum mark count and a successful
                        // ThunderParalysis.applyFromHeatLightning. If paralysis is refused, the
                        // target is launched like any other.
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
                            // Horizontal push direction from caster to target. A target standing
                            // on the caster (squared length 1e-8 or less) uses the caster's
                            // horizontal look instead.
                            Vec3 away = new Vec3(target.m_20185_() - caster.m_20185_(), 0.0, target.m_20189_() - caster.m_20189_());
                            if (away.m_82556_() <= 1.0E-8) {
                                away = TechniqueHelpers.horizontalLookDirection(caster);
                            } else {
                                away = away.m_82541_();
                            }
                            // The launch replaces the target's velocity: horizontalLaunch along
                            // the push direction and launchStrength upward.
                            target.m_20334_(away.f_82479_ * horizontalLaunch, launchStrength, away.f_82481_ * horizontalLaunch);
                            markVelocityChanged(target);
                        }
                    }
                }
            });
        });
    }

    /**
     * Distant Thunder. Builds a zigzag route ahead of the caster's horizontal look and cuts it
     * back to the farthest standing point that passes isStandingSpaceSafe. It then simplifies the
     * route to straight segments whose sweep test passes, keeping the zigzag corners, and starts a
     * RouteTravelCast with a damaging DistantThunderProfile. A route with fewer than two points
     * ends the cast without movement.
     */
    private static void castDistantThunder(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_DISTANT_THUNDER);
            return;
        }

        Vec3 origin = caster.m_20182_();
        Vec3 forward = TechniqueHelpers.horizontalLookDirection(caster);
        // Perpendicular to forward in the horizontal plane; e.g. forward (0, 0, 1) gives (1, 0,
        // 0).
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
        // stopOverGaps is true: a sample with no floor in the rise/drop window ends the whole path
        // there.
        ZigzagPath path = buildZigzagPath(level, caster, origin, intendedVertices, maxRise, maxDrop, true);
        // Standing centers are the unsmoothed floor+1.5 points. The search runs from the end
        // backwards, so the longest usable route is kept.
        int safeEndIndex = findSafeStandingEndIndex(level, caster, path.standingCenters, caster.m_6972_(Pose.STANDING));
        // Without a usable end (index below 1), both lists collapse to the start point, which
        // makes the route too short at the check below.
        List<Vec3> travelPoints = safeEndIndex >= 1
                ? List.copyOf(path.points.subList(0, safeEndIndex + 1))
                : List.of(path.points.get(0));
        List<Vec3> standingCenters = safeEndIndex >= 1
                ? List.copyOf(path.standingCenters.subList(0, safeEndIndex + 1))
                : List.of(path.standingCenters.get(0));
        List<Vec3> travelRoute = travelPoints;
        if (travelPoints.size() >= 2) {
            List<Integer> mandatoryCorners = new ArrayList();
            // legEnds are ascending indices into the path points, and only those strictly between
            // the first and last kept point become forced corners. With 40 kept points, leg ends
            // 10, 20, 30 and 45 yield corners 10, 20 and 30.
            for (int legEnd : path.legEnds) {
                if (legEnd > 0 && legEnd < travelPoints.size() - 1) {
                    mandatoryCorners.add(legEnd);
                }
            }
            // The sweep test is the same 0.1-step box sweep that validated the path.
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
        // Damage per contact; DistantThunderProfile applies it on every travel tick to each target
        // it overlaps.
        float contactDamage = TechniqueHelpers.calculateTechniqueDamage(
                ((Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderDamage.get()).floatValue(),
                ((Double) TechniqueBalanceConfig.COMMON.thunderDistantThunderDamagePerLevel.get()).floatValue(),
                cap
        );
        // The caster travels along the simplified line, while the landing spot at the end is
        // chosen from the full standingCenters list.
        startRouteTravel(level, caster, travelRoute, standingCenters, speed, new DistantThunderProfile(caster, level, contactDamage));
    }

    /**
     * Ends any route travel this caster already has, with a replacement reason, then registers and
     * starts the new one. The new cast is put in the map before start, so isValid passes on its
     * first scheduled tick.
     */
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

    /**
     * Locale.ROOT keeps the decimal separator fixed in the reason strings, whatever the server
     * locale.
     */
    private static String debugVec(Vec3 value) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", value.f_82479_, value.f_82480_, value.f_82481_);
    }

    /**
     * Decides when route travel counts as arrived. Being within 0.35 of the end point always
     * qualifies. Otherwise progress must be within 0.05 of the total length and the end within
     * 1.5. For a 20-block route, projected 19.97 with the end 1.2 away arrives; projected 19.9
     * with the end 1.2 away does not.
     */
    static boolean shouldCaptureZigzagEnd(double projectedDistance, double totalLength, double endDistance) {
        if (endDistance <= 0.35) {
            return true;
        }
        return projectedDistance >= totalLength - 0.05 && endDistance <= 1.5;
    }

    /**
     * Projects a position onto the polyline. For each segment, the clamped projection fraction
     * gives the nearest point on that segment; the overall nearest wins, and strict less-than
     * keeps the earlier segment on ties. distanceAlongRoute is the cumulative length to the
     * segment start plus that fraction of the segment's length. Example: points (0,0,0) and
     * (10,0,0) with position (4,1,0) give fraction 0.4, point (4,0,0), 4 along the route and 1
     * from it.
     */
    static RouteProjection projectOntoRoute(List<Vec3> points, double[] cumulative, Vec3 position) {
        Vec3 closest = points.get(0);
        double closestDistanceSquared = position.m_82557_(closest);
        double distanceAlongRoute = 0.0;
        for (int segment = 1; segment < points.size(); segment++) {
            Vec3 start = points.get(segment - 1);
            Vec3 segmentVector = points.get(segment).m_82546_(start);
            double lengthSquared = segmentVector.m_82556_();
            // Zero-length segments project to their start point.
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

    /**
     * Walks each leg from the previous vertex in horizontal samples of at most 0.25 blocks. At
     * each sample it finds the floor within maxRise above and maxDrop below the previous sample's
     * floor, and records a centre 1.5 above it. Because the reference height moves with each
     * sample, a long slope can exceed the per-step limits in total. After building, the points are
     * smoothed and cut at the first point that fails validation.
     */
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
        // The start centre is 1.5 above the origin, the same height as every later sample.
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
            // Example: a 3-block leg gives 12 samples; a zero-length leg still gives one sample at
            // its vertex.
            int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() / 0.25));
            boolean failed = false;
            for (int step = 1; step <= steps; step++) {
                double x = previousVertex.f_82479_ + delta.f_82479_ * step / steps;
                double z = previousVertex.f_82481_ + delta.f_82481_ * step / steps;
                // Returns NaN when no floor exists inside the window.
                double groundY = findZigzagGroundY(level, caster, x, z, referenceGroundY, maxRise, maxDrop);
                if (Double.isNaN(groundY)) {
                    // No usable ground here: either end the whole route or keep the previous height.
                    if (stopOverGaps) {
                        failed = true;
                        break;
                    }
                    // With stopOverGaps false, a gap sample keeps the last floor height, so the
                    // route crosses the gap level.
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
            // Records the index of the leg's last point; a leg that stopped over a gap is not
            // recorded.
            path.legEnds.add(path.points.size() - 1);
            previousVertex = vertex;
        }

        // Smoothing may shorten points and standingCenters; the two lists have equal length
        // afterwards.
        smoothAndValidateZigzagPath(level, caster, path);
        return path;
    }

    /**
     * Greedy route reduction. From the current anchor it tries a straight sweep to the farthest
     * point allowed before the next mandatory corner. If that fails, it binary-searches for the
     * farthest point whose sweep passes, assuming the passing points form a prefix. The chosen
     * point becomes the new anchor. Example: with 11 points and a corner at 5, if 0->5 passes,
     * point 5 is added and 5->10 is tried next. mandatoryCornerIndices must be ascending.
     */
    static List<Vec3> simplifyRouteToStraightSegments(
            List<Vec3> points,
            List<Integer> mandatoryCornerIndices,
            BiPredicate<Vec3, Vec3> directSweepSafe
    ) {
        // Two or fewer points need no reduction.
        if (points.size() <= 2) {
            return List.copyOf(points);
        }
        List<Vec3> simplified = new ArrayList();
        simplified.add(points.get(0));
        int anchor = 0;
        int nextCorner = 0;
        while (anchor < points.size() - 1) {
            // Skips corners already at or behind the anchor.
            while (nextCorner < mandatoryCornerIndices.size() && mandatoryCornerIndices.get(nextCorner) <= anchor) {
                nextCorner++;
            }
            int limit = nextCorner < mandatoryCornerIndices.size()
                    ? mandatoryCornerIndices.get(nextCorner)
                    : points.size() - 1;
            // anchor+1 is never tested. When every sweep fails, the search ends with low =
            // anchor+1, which is still added, so each outer step advances.
            int low = anchor + 1;
            int high = limit;
            if (directSweepSafe.test(points.get(anchor), points.get(high))) {
                low = high;
            } else {
                // Binary search for the farthest point still reachable in a straight safe sweep.
                while (high - low > 1) {
                    // Parsed as (low + high) >>> 1, since + binds tighter than the shift.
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

    /**
     * Moves the horizontal position to the centre of its block and keeps the height; e.g. (10.9,
     * 64, -0.2) becomes (10.5, 64, -0.5).
     */
    static Vec3 centeredZigzagOrigin(Vec3 position) {
        return new Vec3(Math.floor(position.f_82479_) + 0.5, position.f_82480_, Math.floor(position.f_82481_) + 0.5);
    }

    /**
     * Smooths the heights of standingCenters, then rebuilds points from the smoothed list. Points
     * are accepted in order while each passes the 0.4-cube space test and the sweep from the last
     * accepted point. The first failure ends the path, and standingCenters is cut to the same
     * count, so index i in both lists refers to the same sample. The first smoothed point is taken
     * without a test.
     */
    private static void smoothAndValidateZigzagPath(ServerLevel level, LivingEntity caster, ZigzagPath path) {
        // Lookahead of 2.0 blocks along the ground track and a body size of 0.4.
        List<Vec3> smoothed = smoothZigzagVerticalProfile(path.standingCenters, 2.0, 0.4F);
        path.points.clear();
        path.points.add(smoothed.get(0));
        int acceptedPoints = 1;
        for (int index = 1; index < smoothed.size(); index++) {
            Vec3 candidate = smoothed.get(index);
            Vec3 previous = path.points.get(path.points.size() - 1);
            // Each check is against the previously accepted point, which is also the previous
            // sample, because acceptance stops at the first failure.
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

    /**
     * Smooths route heights with a triangular weighted average over samples within lookahead
     * blocks of horizontal track distance. Each point is then kept at least halfBody+0.05 above
     * the highest floor within 0.5 blocks. The first and last points stay unchanged. With
     * lookahead 2, samples 0.5 and 1.5 blocks away weigh 0.75 and 0.25. Since floors are centre
     * minus 1.5, a point over floor 64 can drop from 65.5 to as low as 64.25 with body 0.4.
     */
    static List<Vec3> smoothZigzagVerticalProfile(List<Vec3> standingCenters, double lookahead, double bodySize) {
        double lookaheadDistance = lookahead;
        // Two or fewer points, or a near-zero lookahead, return the input unchanged.
        if (standingCenters.size() <= 2 || lookaheadDistance <= 1.0E-9) return List.copyOf(standingCenters);
        // Horizontal track length from the start; height differences do not count.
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

            // The point itself is inside its own window with weight 1.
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

            // Floors are recovered from the centres by subtracting the fixed 1.5 offset.
            double highestNearbyGround = raw.f_82480_ - 1.5;
            for (int sample = 0; sample < standingCenters.size(); sample++) {
                double separation = Math.abs(horizontalDistance[sample] - horizontalDistance[index]);
                if (separation >= 0.5) continue;
                highestNearbyGround = Math.max(highestNearbyGround, standingCenters.get(sample).f_82480_ - 1.5);
            }
            // Example: highest nearby floor 64 and body 0.4 give a minimum centre height of 64 +
            // 0.2 + 0.05 = 64.25.
            double minimumSafeY = highestNearbyGround + halfBody + 0.05;
            smoothed.add(new Vec3(raw.f_82479_, Math.max(averagedY, minimumSafeY), raw.f_82481_));
        }
        return List.copyOf(smoothed);
    }

    /**
     * Route samples built by buildZigzagPath. points holds the smoothed travel centres that passed
     * validation, and standingCenters holds the raw floor+1.5 centres at the same indices. legEnds
     * holds the indices in points where each completed leg ended, recorded before validation
     * trimmed the lists.
     */
    private static final class ZigzagPath {
        final List<Vec3> points = new ArrayList<>();
        final List<Vec3> standingCenters = new ArrayList<>();
        final List<Integer> legEnds = new ArrayList<>();

    }

    /**
     * Per-technique hooks driven by RouteTravelCast. onStart runs once from start with the planned
     * tick count, onTravelTick on each tick that passes the end, deviation and stall checks, and
     * onFinish once from finish. usesSphereLook is forwarded in every
     * S2C_DistantThunderTravelState message.
     */
    private interface RouteTravelProfile {
        boolean usesSphereLook();

        void onStart(LivingEntity caster, ServerLevel level, int plannedTravelTicks);

        void onTravelTick(LivingEntity caster, ServerLevel level, Vec3 travelDirection);

        void onFinish(LivingEntity caster, ServerLevel level, boolean completed, String reason);
    }

    /**
     * distanceAlongRoute is the track length to the projected point; distanceToRoute is the
     * straight distance from the position to that point.
     */
    record RouteProjection(double distanceAlongRoute, Vec3 point, double distanceToRoute) {
    }

    /**
     * Picks a chain target from the entities that pass the caster's target filter inside the
     * sphere of radius around origin, skipping visited UUIDs. Without requireMark, the nearest
     * wins. With it, unmarked entities are skipped and the highest mark level wins, ties going to
     * the nearest. Example: marked candidates at distance 2 with level 1 and at distance 5 with
     * level 3 give the level-3 one. Returns null when nothing qualifies.
     */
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
        // The cube query is trimmed to a sphere by isWithinChainJumpRadius below.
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

    /**
     * Builds the zigzag corner list. Legs alternate between leftAngle (even legs) and -rightAngle
     * (odd legs) from the forward line, and the first and last legs are half length when there is
     * more than one leg. Example: 4 legs of 4 blocks at 30 and 30 degrees give leg lengths 2, 4,
     * 4, 2 and sideways offsets +1, -2, +2, -1, ending back on the forward line after about 10.39
     * blocks of forward travel. Invalid inputs or zero directions give an empty list.
     */
    public static List<Vec3> angledZigzagVertices(Vec3 origin, Vec3 forward, Vec3 left,
                                                  double forwardDistancePerSegment, int segmentCount,
                                                  double leftAngleDegrees, double rightAngleDegrees) {
        // Angles must lie in [0, 90), and the distance and count must be positive.
        if (forwardDistancePerSegment <= 0.0 || segmentCount <= 0
                || leftAngleDegrees < 0.0 || leftAngleDegrees >= 90.0
                || rightAngleDegrees < 0.0 || rightAngleDegrees >= 90.0) {
            return List.of();
        }
        Vec3 flatForward = normalizedDirection(new Vec3(forward.f_82479_, 0.0, forward.f_82481_));
        Vec3 flatLeft = normalizedDirection(new Vec3(left.f_82479_, 0.0, left.f_82481_));
        // Identity comparison works because normalizedDirection returns the Vec3.f_82478_ constant
        // itself for near-zero input.
        if (flatForward == Vec3.f_82478_ || flatLeft == Vec3.f_82478_) {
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
            Vec3 displacement = flatForward.m_82490_(legLength * Math.cos(signedAngle))
                    .m_82549_(flatLeft.m_82490_(legLength * Math.sin(signedAngle)));
            current = current.m_82549_(displacement);
            vertices.add(current);
        }
        return vertices;
    }

    /**
     * Scans block rows downward from the top of the window [referenceY - maxDrop, referenceY +
     * maxRise], widened by 0.001. It returns the collision top face of the first block whose face
     * lies in the window and whose upper neighbour's shape passes m_83281_. Example: reference 64,
     * rise 1, drop 2 scans rows 65 to 61; with air at 65 and 64 and a full block at 63, the result
     * is 64. A first solid face below the window gives NaN, as does a scan that ends without a
     * match.
     */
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
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.m_14107_(x), 0, Mth.m_14107_(z));
        for (int blockY = Mth.m_14107_(windowTop); blockY >= Mth.m_14107_(windowBottom); blockY--) {
            pos.setY(blockY);
            VoxelShape shape = level.m_8055_(pos).getCollisionShape(level, pos, CollisionContext.of(caster));
            // Positions whose shape passes m_83281_ are stepped over.
            if (shape.m_83281_()) {
                continue;
            }
            double faceY = blockY + shape.m_83297_(Direction.Axis.Y);
            // A face above the window is passed over, and the scan continues below it.
            if (faceY > windowTop) {
                continue;
            }
            // Reached when the first solid found lies too low, meaning the drop would exceed
            // maxDrop.
            if (faceY < windowBottom) {
                return Double.NaN;
            }
            // A block whose upper neighbour fails the m_83281_ test is passed over, so a solid
            // column inside the window keeps the scan going down.
            pos.setY(blockY + 1);
            VoxelShape above = level.m_8055_(pos).getCollisionShape(level, pos, CollisionContext.of(caster));
            if (above.m_83281_()) {
                return faceY;
            }
        }
        return Double.NaN;
    }

    /**
     * Tests a 0.4-block cube centred on a route point. It fails on any block collision, or on any
     * fluid state that fails m_76178_ and is not in the FluidTags.f_13131_ tag.
     */
    private static boolean isZigzagRouteSpaceSafe(ServerLevel level, LivingEntity caster, Vec3 center) {
        double half = 0.20000000298023224;
        AABB travelBox = new AABB(
                center.f_82479_ - half, center.f_82480_ - half, center.f_82481_ - half,
                center.f_82479_ + half, center.f_82480_ + half, center.f_82481_ + half);
        if (hasBlockCollision(level, caster, travelBox)) {
            return false;
        }
        return level.m_45556_(travelBox).noneMatch(state -> {
            FluidState fluid = state.m_60819_();
            return !fluid.m_76178_() && !fluid.m_205070_(FluidTags.f_13131_);
        });
    }

    /**
     * Samples the segment every 0.1 blocks or less, from the first step through the end point,
     * skipping the start point itself; a 1-block segment checks 10 points.
     */
    private static boolean isZigzagRouteSweepSafe(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to) {
        double length = from.m_82554_(to);
        int steps = Math.max(1, (int)Math.ceil(length / 0.1));
        for (int step = 1; step <= steps; step++) {
            Vec3 midpoint = from.lerp(to, (double)step / (double)steps);
            if (!isZigzagRouteSpaceSafe(level, caster, midpoint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches from the last standing centre back to index 1 for one whose full standing box
     * passes isStandingSpaceSafe. Index 0 is never tested, and -1 means none passed.
     */
    private static int findSafeStandingEndIndex(ServerLevel level, LivingEntity caster,
                                                List<Vec3> standingCenters, EntityDimensions standingDimensions) {
        for (int index = standingCenters.size() - 1; index >= 1; index--) {
            if (isStandingSpaceSafe(level, caster, standingCenters.get(index), standingDimensions)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Like findSafeStandingEndIndex, but capped by track distance and including index 0. Points
     * farther than maximumDistance (plus 1e-6) are skipped. Returns null when none passes.
     */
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

    /**
     * Builds the full standing bounding box at the feet and rejects block collisions and any fluid
     * not tagged f_13131_.
     */
    private static boolean isStandingSpaceSafe(
            ServerLevel level,
            LivingEntity caster,
            Vec3 routeCenter,
            EntityDimensions standingDimensions) {
        // Route centers run 1.5 blocks above the feet.
        Vec3 feet = routeCenter.m_82520_(0.0, -1.5, 0.0);
        AABB standingBox = standingDimensions.makeBoundingBox(feet);
        if (hasBlockCollision(level, caster, standingBox)) {
            return false;
        }
        return level.m_45556_(standingBox).noneMatch(state -> {
            FluidState fluid = state.m_60819_();
            return !fluid.m_76178_() && !fluid.m_205070_(FluidTags.f_13131_);
        });
    }

    /**
     * Returns at the first collision shape that fails m_83281_.
     */
    private static boolean hasBlockCollision(ServerLevel level, LivingEntity caster, AABB box) {
        for (VoxelShape collision : level.getBlockCollisions(caster, box)) {
            if (!collision.m_83281_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Running straight-line lengths between consecutive points, starting at 0; points 3 and then 4
     * blocks apart give [0, 3, 7].
     */
    public static double[] cumulativeDistances(List<Vec3> points) {
        double[] cumulative = new double[points.size()];
        for (int index = 1; index < points.size(); index++) {
            cumulative[index] = cumulative[index - 1] + points.get(index).m_82554_(points.get(index - 1));
        }
        return cumulative;
    }

    /**
     * Ticks needed to cover the path at travelSpeed blocks per tick, rounded up, at least 1 and at
     * most 1200. Example: 30 blocks at 1.5 gives 20. A speed of 0 is raised to 1e-6 and hits the
     * 1200 cap.
     */
    public static int routeTravelTicks(double pathLength, double travelSpeed) {
        double safeSpeed = Math.max(1.0E-6, travelSpeed);
        int ticks = Math.max(1, (int)Math.ceil(Math.max(0.0, pathLength) / safeSpeed));
        return Math.min(ticks, 1200);
    }

    /**
     * Finds the first segment whose end distance reaches the requested distance and interpolates
     * inside it; zero-length segments return their end point. Distances past the end return the
     * last point. Example: with cumulative [0, 3, 7], distance 5 lies halfway through the second
     * segment.
     */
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

    /**
     * Honoikazuchi no Kami. Locks the NPC skill for HonoikazuchiSystem.castDurationTicks and gives
     * the caster a priority shield when it has a combat state capability and the config enables
     * one. The rest is handed to HonoikazuchiSystem.start with the level-scaled damage.
     */
    private static void castHonoikazuchi(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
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
                .ifPresent(combat -> honoikazuchiDefensePriorityCallback(level, combat));
        HonoikazuchiSystem.start(caster, level, damage);
    }

    /**
     * Dash length for an NPC aimed at a target: the target's offset from origin is projected onto
     * the horizontal dash direction. maxDistance is returned for a non-NPC caster, a missing
     * target or one failing m_6084_, a vertical direction, or a target behind, beside or within
     * 0.25 blocks ahead. Example: a target 6 blocks ahead, with overshoot 2 and max 12, gives
     * targetedDashDistance(6, 12, 2).
     */
    public static double npcTargetedDashDistance(
            LivingEntity caster,
            Vec3 origin,
            Vec3 direction,
            double maxDistance,
            double overshoot) {
        if (!(caster instanceof BaseSlayerNpcEntity npc)) {
            return maxDistance;
        }
        LivingEntity target = npc.m_5448_();
        if (target == null || !target.m_6084_()) {
            return maxDistance;
        }
        Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        if (horizontalDirection.m_82556_() <= 1.0E-8) {
            return maxDistance;
        }
        horizontalDirection = horizontalDirection.m_82541_();
        Vec3 toTarget = target.m_20182_().m_82546_(origin);
        double projectedDistance = toTarget.f_82479_ * horizontalDirection.f_82479_ + toTarget.f_82481_ * horizontalDirection.f_82481_;
        if (projectedDistance <= 0.25) {
            return maxDistance;
        }
        return targetedDashDistance(projectedDistance, maxDistance, overshoot);
    }

    /**
     * Adds the overshoot (never negative) to the projected distance and passes the sum to
     * Mth.m_14008_ with min(3, maxDistance) and maxDistance as the other two arguments.
     */
    public static double targetedDashDistance(
            double projectedDistance,
            double maxDistance,
            double overshoot) {
        return Mth.m_14008_(projectedDistance + Math.max(0.0, overshoot), Math.min(3.0, maxDistance), maxDistance);
    }

    /**
     * Aims the Rumble landing point. A block ray runs from the eye along the look for maxRange,
     * then an entity search runs along the ray, up to the block hit, inside a box widened by 1. An
     * entity hit returns that entity's position. Otherwise a block hit returns a point built from
     * the block position and raised by 0.5, and a miss returns the ray end.
     */
    private static Vec3 resolveRumbleRayImpact(ServerLevel level, LivingEntity caster, double maxRange) {
        Vec3 rayStart = caster.m_146892_();
        Vec3 rayEnd = rayStart.m_82549_(caster.m_20154_().m_82541_().m_82490_(maxRange));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                rayStart,
                rayEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster));
        Vec3 rayImpact = blockHit.m_6662_() == HitResult.Type.MISS ? rayEnd : blockHit.m_82450_();
        Predicate<LivingEntity> targetFilter = TechniqueHelpers.targetFilter(caster);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                level,
                caster,
                rayStart,
                rayImpact,
                new AABB(rayStart, rayImpact).m_82400_(1.0),
                entity -> entity instanceof LivingEntity target && targetFilter.test(target));
        if (entityHit != null) {
            return entityHit.getEntity().m_20182_();
        }
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            return Vec3.m_82512_(blockHit.getBlockPos()).m_82520_(0.0, 0.5, 0.0);
        }
        return rayEnd;
    }

    /**
     * Replaces the aim with the target's position only when the caster is a BaseSlayerNpcEntity
     * passing m_6084_ and the target is present, passes m_6084_, is in the same level, is within
     * maxRange (compared as squares) and passes the NPC's m_142582_ check. Otherwise fallback is
     * kept.
     */
    private static Vec3 resolveNpcRumbleImpactPoint(
            LivingEntity caster,
            LivingEntity target,
            double maxRange,
            Vec3 fallback) {
        if (!(caster instanceof BaseSlayerNpcEntity npc)
                || !caster.m_6084_()
                || target == null
                || !target.m_6084_()
                || target.m_9236_() != caster.m_9236_()
                || caster.m_20280_(target) > maxRange * maxRange
                || !npc.m_142582_(target)) {
            return fallback;
        }
        return target.m_20182_();
    }

    /**
     * Checks that the caster's box, extended 18 blocks upward, passes m_45756_. This serves as a
     * pre-check for the swarm's climb.
     */
    public static boolean hasThunderSwarmSpace(LivingEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            return false;
        }
        AABB ascentVolume = caster.m_20191_().expandTowards(0.0, 18.0, 0.0);
        return level.m_45756_(caster, ascentVolume);
    }


    /*距離条件付き*/
    public static boolean hasDistantThunderRoute(LivingEntity caster, LivingEntity target, double minimumTravelDistance) {
        // Runs the same route building as castDistantThunder, but pointed straight at the target
        // instead of along the look direction. It reports whether the farthest usable standing
        // point is at least minimumTravelDistance from the caster. Returns false for no target, a
        // target failing m_6084_, or a target at the same horizontal spot.
        if (!(caster.m_9236_() instanceof ServerLevel level)
                || target == null
                || !target.m_6084_()) {
            return false;
        }

        Vec3 origin = caster.m_20182_();
        Vec3 forward = new Vec3(target.m_20185_() - caster.m_20185_(), 0.0, target.m_20189_() - caster.m_20189_());
        if (forward.m_82556_() <= 1.0E-8) {
            return false;
        }
        forward = forward.m_82541_();
        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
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
        int safeEndIndex = findSafeStandingEndIndex(level, caster, path.standingCenters, caster.m_6972_(Pose.STANDING));
        return safeEndIndex >= 1 && origin.m_82554_(path.standingCenters.get(safeEndIndex)) >= minimumTravelDistance;
    }

    /**
     * True when a combo point can be found above the midpoint of the caster's charge. The charge
     * end here comes from findSafeTeleportTarget along the horizontal look, not from the zigzag
     * route the real charge uses. The m_20159_ check and the usual level and m_6084_ checks must
     * pass first.
     */
    public static boolean hasSixfoldSpace(LivingEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_() || caster.m_20159_()) {
            return false;
        }
        Vec3 origin = caster.m_20182_();
        Vec3 direction = TechniqueHelpers.horizontalLookDirection(caster);
        double chargeDistance = TechniqueBalanceConfig.COMMON.thunderSixfoldChargeDistance.get();
        Vec3 endpoint = findSafeTeleportTarget(level, caster, origin, direction, chargeDistance);
        return findSixfoldComboPoint(level, caster, origin, endpoint) != null;
    }

    /**
     * Thunder Sixfold. Plays the dash animation, locks the caster for a 2-tick wind-up, then runs
     * the charge. The charge captures targets, and if any are captured and the caster is still
     * valid, SixfoldChargeProfile.onFinish starts the combo. The NPC execution timeout covers the
     * wind-up, the combo and a 100-tick margin.
     */
    private static void castSixfold(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
            return;
        }
        Techniques.extendNpcExecutionTimeout(caster, TechniqueId.THUNDER_SIXFOLD,
                2 + sixfoldComboDurationTicks() + 100);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SIXFOLD, SIXFOLD_DASH_ANIM);
        // Two-tick wind-up before the charge starts.
        Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SIXFOLD, 2);
        ControlApi.rootAndSilenceTicksSelf(caster, 2);
        // The charge origin and direction are read when this fires, so turning during the wind-up
        // changes the charge.
        ServerScheduler.schedule(2, () -> executeSixfoldCharge(caster, cap, level));
    }

    /**
     * Builds a single straight leg to chargeDistance ahead, with a fixed 2.0 rise and 2.5 drop
     * allowance; gaps are crossed level instead of ending the path. When no standing point beyond
     * the start is usable, the charge is skipped: targets around the caster are captured in place
     * and onFinish is called directly, which may still start the combo from the current position.
     */
    private static void executeSixfoldCharge(LivingEntity caster, IBreathData cap, ServerLevel level) {
        if (!caster.m_6084_() || caster.m_9236_() != level) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
            return;
        }
        Vec3 origin = caster.m_20182_();
        Vec3 direction = TechniqueHelpers.horizontalLookDirection(caster);
        // Created before the route so the no-route branch can use it; its hold end tick assumes no
        // travel until onStart resets it.
        SixfoldChargeProfile profile = new SixfoldChargeProfile(caster, cap, level, origin);
        ZigzagPath path = buildZigzagPath(
                level,
                caster,
                origin,
                List.of(origin.m_82549_(direction.m_82490_(TechniqueBalanceConfig.COMMON.thunderSixfoldChargeDistance.get()))),
                2.0,
                2.5,
                false);
        int safeEndIndex = findSafeStandingEndIndex(level, caster, path.standingCenters, caster.m_6972_(Pose.STANDING));
        if (safeEndIndex < 1) {
            profile.captureAround(caster, level);
            profile.onFinish(caster, level, true, "sin_ruta");
            return;
        }
        // A single straight leg has no mandatory corners; simplification only splits it where a
        // straight sweep fails.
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

    /**
     * Spreads count copies evenly across takes sound variants. Example with 13 copies and 4 takes:
     * slot 6 gives 6*4/13 = 1 and slot 12 gives 48/13 = 3. A single take gives 0, and a single
     * copy gives the last take.
     */
    static int sixfoldCopySwooshIndex(int slot, int count, int takes) {
        if (takes <= 1) return 0;
        if (count <= 1) return takes - 1;
        return Mth.m_14045_(Mth.m_14045_(slot, 0, count - 1) * takes / count, 0, takes - 1);
    }

    /**
     * Capture travel plus one more interval than the number of flashes, capped at 1200. Example:
     * travel 10 and 8 flashes every 5 ticks give 10 + 9*5 = 55.
     */
    public static int sixfoldComboDurationTicks() {
        int configured = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureTravelTicks.get()
                + (TechniqueBalanceConfig.COMMON.thunderSixfoldBaseFlashes.get() + 1)
                * TechniqueBalanceConfig.COMMON.thunderSixfoldFlashIntervalTicks.get();
        return Math.min(configured, 1200);
    }

    /**
     * Flight path of one copy: it spawns radius away from the combo point and flies through it, so
     * its total distance is twice the radius.
     */
    private record SixfoldAfterimagePath(Vec3 spawnFeet, Vec3 direction, float yaw, float pitch, double radius) {
        double distance() {
            return this.radius * 2.0D;
        }
    }

    /**
     * Runs the held Sixfold combo around a point above the charge. Captured targets are pulled to
     * ring positions around that point and pinned there, up to 13 afterimage copies fly through
     * it, and flash damage hits everything in range at fixed intervals. Near the end, the caster
     * dashes through the point. finishCombo deals the closing damage and consumes marks; it runs
     * at durationTicks, or earlier once no captured target is left. Every scheduled task checks
     * the combo generation, so ending the combo stops the rest.
     */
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

        // Horizontal charge heading. If the charge did not move horizontally, the caster's current
        // horizontal look is used.
        Vec3 chargeRun = new Vec3(
                chargeEnd.f_82479_ - chargeStart.f_82479_,
                0.0D,
                chargeEnd.f_82481_ - chargeStart.f_82481_);
        Vec3 direction = chargeRun.m_82556_() > 0.000001D
                ? chargeRun.m_82541_()
                : TechniqueHelpers.horizontalLookDirection(caster);
        int attackPriority = TechniqueBalanceConfig.COMMON.thunderSixfoldAP.get();
        DamageSource damageSource = TechniqueHelpers.techniqueDamageSource(caster, level);

        // The helper calls later in this class are also made with 13 copies.
        int copyCount = 13;
        int baseDamageTicks = TechniqueBalanceConfig.COMMON.thunderSixfoldBaseFlashes.get();
        int damageTickInterval = TechniqueBalanceConfig.COMMON.thunderSixfoldFlashIntervalTicks.get();
        int captureTravelTicks = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureTravelTicks.get();
        // The flash count is the configured base flash count.
        int damageTicks = baseDamageTicks;
        int durationTicks = sixfoldComboDurationTicks();
        float damage = TechniqueHelpers.calculateTechniqueDamage(
                (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldFlashDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldFlashDamagePerLevel.get(),
                cap);
        UUID casterId = caster.m_20148_();
        // New generation for this combo; every task below captures it.
        int generation = ACTIVE_SIXFOLD_CAST_GENERATIONS.merge(casterId, 1, Integer::sum);

        caster.m_20256_(Vec3.f_82478_);
        markVelocityChanged(caster);
        // The NPC skill lock and the control flags last the planned duration; finishCombo removes
        // the flags if the combo ends early.
        Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SIXFOLD, durationTicks);
        // Movement and skills stay locked for the whole combo; attacking and
        // guarding are not blocked here.
        ControlApi.applyTicksSelf(caster,
                EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS),
                durationTicks);
        // The priority shield lasts the shorter of its configured duration and the combo duration.
        applySixfoldDefensePriority(caster, level, durationTicks);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SIXFOLD, SIXFOLD_HOLD_ANIM, true);

        double captureRingRadius = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureRingRadius.get();

        // Captured targets are spread on a ring around the combo point. A ring
        // position the target cannot stand in falls back to the combo point itself.
        Map<UUID, Vec3> capturePositions = new HashMap<>();
        int captureIndex = 0;
        for (UUID targetId : capturedMarks.keySet()) {
            // Ring angles divide the full circle by the number of captures; three captures sit at
            // 0, 120 and 240 degrees.
            double angle = Math.PI * 2.0D * captureIndex++ / capturedMarks.size();
            Vec3 ringPosition = comboPoint.m_82520_(
                    Math.cos(angle) * captureRingRadius,
                    0.0D,
                    Math.sin(angle) * captureRingRadius);
            LivingEntity target = findLivingEntity(level, targetId);
            // Only a target that is found and does not fit at its ring position falls back to the
            // combo point. A target not found now keeps its ring position.
            Vec3 capturePosition = target != null && !isTeleportSpaceSafe(level, target, ringPosition)
                    ? comboPoint
                    : ringPosition;
            capturePositions.put(targetId, capturePosition);

            // Start pulling the target towards its capture position right away.
            if (target != null) {
                // Initial pull that covers 1/captureTravelTicks of the offset on this first tick.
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

                    // Velocity toward the capture position, divided by the remaining travel ticks;
                    // with travel 10, on tick 4 the target gets a sixth of its remaining offset.
                    // From tick captureTravelTicks on, targets are teleported to their positions
                    // each tick instead.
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

        // The electric bed sound starts 8 ticks into the combo; finishCombo and the closing dash
        // fade it out.
        ServerScheduler.schedule(8, () -> {
            if (!isActiveSixfoldCast(caster, level, generation)) {
                return;
            }
            TechniqueSoundDispatcher.playOnEntity(level, caster,
                    ModSounds.THUNDER_SIXFOLD_ELECTRIC_BED, SoundSource.PLAYERS, 0.8F, 1.0F);
        });

        double comboAreaRadius = TechniqueBalanceConfig.COMMON.thunderSixfoldComboAreaRadius.get();
        double comboAreaRadiusSqr = comboAreaRadius * comboAreaRadius;
        // One random seed per combo. Both the elevation sequence and each copy's azimuth jitter
        // derive from it, so they are fixed now even though the copies spawn later.
        long choreographySeed = level.m_213780_().m_188505_();
        double[] elevations = sixfoldElevationSequence(copyCount, choreographySeed);

        // Runs at most once per cast: removing this cast's generation guards
        // against a second run from the scheduled end tick.
        Runnable finishCombo = () -> {
            // The generation entry is removed here, so the end-of-combo task, the early-exit
            // checker and the cleanup handlers cannot run this twice. isActiveSixfoldCast then
            // fails for every remaining task of this combo.
            if (!ACTIVE_SIXFOLD_CAST_GENERATIONS.remove(casterId, generation)) {
                return;
            }

            // A caster that fails m_6084_ or changed level gets no closing damage and no
            // completion call here.
            if (!caster.m_6084_() || caster.m_9236_() != level) {
                return;
            }

            fadeOutSixfoldElectricBed(level, caster);

            // The flags were applied for durationTicks; removing them here matters when the combo
            // ends early.
            ControlApi.removeFlags(caster, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS));
            caster.f_19789_ = 0.0F;

                // Closing damage is level-scaled at the moment the combo ends.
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
                        // Trims the cube query to a sphere.
                        if (victim.m_20182_().m_82557_(comboPoint) > comboAreaRadiusSqr) {
                            continue;
                        }

                        // The mark level stored at capture time, not the target's current level,
                        // scales the closing hit. Targets that were not captured take the base
                        // damage.
                        Integer capturedMark = capturedMarks.get(victim.m_20148_());
                        float multiplier = capturedMark == null
                                ? 1.0F
                                : ThunderMarkSystem.eligibleDamageMultiplier(capturedMark,
                                        TechniqueBalanceConfig.COMMON.thunderSixfoldMarkCost.get());
                        victim.f_19802_ = 0;
                        if (!victim.m_6469_(damageSource, closingDamage * multiplier)) {
                            continue;
                        }
                        // Marks are consumed only for captured victims, and only after the hit
                        // lands.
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
                        // The push is applied only when a block ray from mid-height to the pushed
                        // position is clear, and it is added horizontally to the victim's current
                        // velocity.
                        if (isPathClear(level, victim, start, start.m_82549_(knockback))) {
                            victim.m_20256_(victim.m_20184_()
                                    .m_82520_(knockback.f_82479_, 0.0D, knockback.f_82481_));
                            markVelocityChanged(victim);
                        }
                    }
                });

                // Completion is reported whether or not any victim was hit.
                Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SIXFOLD);
        };

        // Each copy resolves its spoke ahead of its arrival tick, then spawns so
        // that it reaches the combo point on time.
        for (int slot = 0; slot < copyCount; slot++) {
            final int copySlot = slot;
            // Speed, lead radius, approach time and arrival tick depend only on slot and count, so
            // the timing is fixed before any world check. Example for slot 6 of 13: speed 1.85,
            // arrival tick 42, lead radius 12 and an approach of round(12/1.85) = 6 ticks, so the
            // spoke is resolved at tick 36.
            double speed = sixfoldAfterimageSpeed(copySlot, copyCount);
            double leadRadius = sixfoldAfterimageLeadRadius(copySlot, copyCount);
            // Copies whose lead radius is below 7 are dropped. With 13 copies the smallest is slot
            // 0 at min(12, 1.1*7) = 7.7, so none is dropped at that count.
            if (leadRadius < 7.0D) {
                continue;
            }
            int leadTicks = sixfoldAfterimageApproachTicks(leadRadius, speed);
            // Slot 0 of 13 arrives at tick 8 with an approach of round(7.7/1.1) = 7, so it
            // resolves at tick 1; a result below 1 drops the copy.
            int resolveTick = sixfoldAfterimageArrivalTick(copySlot, copyCount) - leadTicks;
            if (resolveTick < 1) {
                continue;
            }

            ServerScheduler.schedule(resolveTick, () -> {
                if (!isActiveSixfoldCast(caster, level, generation)) {
                    return;
                }

                // The spoke search runs when the copy is due, so blocks placed after the combo
                // started are taken into account.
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
                // Example: slot 6 resolved at radius 8.5 needs round(8.5/1.85) = 5 ticks, so it
                // spawns 6 - 5 = 1 tick later and still reaches the point at tick 42.
                ServerScheduler.schedule(spawnDelay, () -> spawnSixfoldAfterimage(
                        level, caster, generation, path, copySlot));
            });
        }

        // Flash n lands at captureTravelTicks + (n+1) * interval. With travel 10 and 8 flashes
        // every 5 ticks, flashes land at 15, 20, ..., 50, before the combo ends at 55.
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
                            // Uncaptured targets in range use mark level 0, and flash hits do not
                            // consume marks.
                            int capturedMark = capturedMarks.getOrDefault(target.m_20148_(), 0);
                            float markFactor = (float) (double) TechniqueBalanceConfig.COMMON.thunderSixfoldFlashMarkBonusFactor.get();
                            target.m_6469_(damageSource, damage * ThunderMarkSystem.eligibleDamageMultiplier(
                                    capturedMark, TechniqueBalanceConfig.COMMON.thunderSixfoldMarkCost.get(), markFactor));
                        }
                    }
                });
            });
        }

        // The closing dash starts 2 ticks before the combo ends, since sixfoldClosingApproachTicks
        // is 2; e.g. tick 53 of 55.
        ServerScheduler.schedule(durationTicks - sixfoldClosingApproachTicks(), () -> startSixfoldClosingDash(
                caster, cap, level, comboPoint, generation));

        // End the combo early once none of the captured targets is still alive.
        for (int tick = 1; tick < durationTicks; tick++) {
            ServerScheduler.schedule(tick, () -> {
                if (!isActiveSixfoldCast(caster, level, generation)) {
                    return;
                }
                // Checked every tick. A captured target that dies or cannot be found in this level
                // counts as gone. capturedMarks is non-empty here, because onFinish starts the
                // combo only when there are captures.
                boolean hasLivingCapture = capturedMarks.keySet().stream()
                        .anyMatch(targetId -> findLivingEntity(level, targetId) != null);
                if (!hasLivingCapture) {
                    finishCombo.run();
                }
            });
        }

        // Regular end of the combo. The generation removal in finishCombo turns this into a no-op
        // when the early check has already ended the combo.
        ServerScheduler.schedule(durationTicks, finishCombo);
    }

    /**
     * Searches for a clear flight line for one copy. The azimuth is the charge heading plus the
     * slot's offset. The elevation is tried at full and then half value, each with the nudge list,
     * and for each direction the radii are tried from largest to smallest, up to maxRadius. The
     * first spawn point whose box sweep across twice the radius is clear wins. A freshly created
     * afterimage that is never added to the level serves as the collision probe.
     */
    private static SixfoldAfterimagePath resolveSixfoldSpoke(ServerLevel level, LivingEntity caster,
            Vec3 comboPoint, Vec3 chargeDirection, int slot, double elevation, long seed,
            double maxRadius) {
        ThunderSwarmAfterimageEntity collisionProbe = ModEntities.THUNDER_SWARM_AFTERIMAGE.get().m_20615_(level);
        if (collisionProbe == null) {
            return null;
        }

        double halfHeight = collisionProbe.m_20206_() * 0.5D;
        // The flight line passes through the combo point at the copy's mid-height; spawn positions
        // are converted back to feet by subtracting the half height.
        Vec3 impactCenter = comboPoint.m_82520_(0.0D, halfHeight, 0.0D);
        // atan2(z, x) matches the (cos, sin) layout of sixfoldSphereDirection, so azimuth 0 points
        // along the charge.
        double baseAzimuth = Math.toDegrees(Math.atan2(chargeDirection.f_82481_, chargeDirection.f_82479_));
        double azimuth = baseAzimuth + sixfoldAfterimageAzimuth(slot, seed);
        for (double elevationScale : new double[] { 1.0D, 0.5D }) {
            for (double nudge : SIXFOLD_AFTERIMAGE_AZIMUTH_NUDGES) {
                Vec3 outward = sixfoldSphereDirection(azimuth + nudge, elevation * elevationScale);
                // The copy flies inward, opposite to the outward spawn offset.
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

    /**
     * Applies the Sixfold priority shield through the caster's combat state capability when one is
     * present.
     */
    private static void applySixfoldDefensePriority(LivingEntity caster, ServerLevel level, int closureDelay) {
        caster.getCapability(CombatStateProvider.CAPABILITY).ifPresent(combatState ->
                sixfoldDefensePriorityCallback(closureDelay, level, combatState));
    }

    private static void fadeOutSixfoldElectricBed(ServerLevel level, LivingEntity caster) {
        TechniqueSoundDispatcher.fadeOutOnEntity(level, caster,
                ModSounds.THUNDER_SIXFOLD_ELECTRIC_BED, SoundSource.PLAYERS, 4);
    }

    /**
     * Rounds 1.6 to 2. The closing dash has 2 full-speed ticks and starts this many ticks before
     * the combo ends.
     */
    private static int sixfoldClosingApproachTicks() {
        return Math.max(1, (int) Math.round(1.6));
    }

    /**
     * Closing dash from the caster's mid-height through the combo point at mid-height. It aborts
     * when the caster is already at the point or when a block ray to it is blocked. m_20242_(true)
     * is set for the dash, a client trail is sent, and the dash runs 2 full-speed ticks and then 3
     * decaying ticks. Example: from 8 blocks away the step is 8/4*2.5 = 5 per tick, so the 2
     * full-speed ticks cover 10 blocks and the caster passes through the point.
     */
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
        // At least 80 no-fall ticks, covering the dash and the fall after
        // releaseClosingDashGravity.
        cap.setNoFallTicks(Math.max(cap.getNoFallTicks(), 80));
        caster.m_20242_(true);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SIXFOLD, SIXFOLD_DASH_ANIM, true);

        TechniqueSoundDispatcher.playOnEntity(level, caster,
                ModSounds.THUNDER_THUNDERCLAP_DASH, SoundSource.PLAYERS, 1.3F, 1.0F);

        Vec3 crossing = approach.m_82541_();
        // The trail reaches 7 blocks past the point and lasts the 2 full-speed ticks plus 3.
        spawnClientLineTrail(caster, from, crossing, approach.m_82553_() + 7.0D,
                sixfoldClosingApproachTicks() + 3);

        Vec3 step = crossing.m_82490_((approach.m_82553_() / 4.0D) * 2.5D);
        driveSixfoldClosingDash(caster, level, step,
                sixfoldClosingApproachTicks(), 3, generation);
    }

    /**
     * Applies one tick of dash velocity and reschedules itself: full-speed ticks first, then
     * decaying ticks, each at 0.45 of the previous step. With step 5 the caster moves 5, 5, 2.25,
     * about 1.01 and about 0.46 blocks, after which releaseClosingDashGravity runs. A caster
     * failing m_6084_ or changing level gets the release at once.
     */
    private static void driveSixfoldClosingDash(LivingEntity caster, ServerLevel level,
            Vec3 step, int fullSpeedTicks, int decayingTicks, int generation) {
        if (!caster.m_6084_() || caster.m_9236_() != level) {
            releaseClosingDashGravity(caster);
            return;
        }
        // A higher Sixfold generation means a newer combo owns the caster. When the entry is gone,
        // getOrDefault returns this generation and the dash continues. That is the normal case:
        // finishCombo removes the entry mid-dash, since the dash starts 2 ticks before the end.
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

    /**
     * Spawns one afterimage copy along a resolved path, after re-checking the path with the real
     * entity. The copy is configured with its flight distance and a lifetime of its flight ticks
     * plus 3. The impact effect and swoosh sound are scheduled for when it reaches the combo
     * point. Example: slot 6 at radius 12 flies 24 blocks at 1.85, for ceil(12.97) + 3 = 16 ticks,
     * with the impact after 6.
     */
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

    /**
     * Places the probe at the spawn and sweeps its bounding box along direction in 0.5-block steps
     * up to distance, end included; any block collision fails the path. A 24-block path checks 49
     * box positions.
     */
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

    /**
     * Unit vector from an azimuth in the horizontal plane and an elevation above it, with the
     * elevation passed through Mth.m_14008_ with -55 and 70. Example: azimuth 90 and elevation 30
     * give (0, 0.5, about 0.866).
     */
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
        // Seeded RandomSource, so a given seed and count always give the same elevations.
        RandomSource random = RandomSource.m_216335_(seed);
        // 125 degrees is the span from -55 to 70.
        double span = 125.0;
        double band = span / elevations.length;
        // For 13 copies the band is 125/13 ≈ 9.62 degrees and the jitter ≈ 4.09. Since the jitter
        // is 0.425 of a band, each value stays inside its own band.
        double jitter = band * 0.5 * 0.85;
        double[] banded = new double[elevations.length];
        for (int slot = 0; slot < banded.length; slot++) {
            double center = -55.0 + band * (slot + 0.5);
            banded[slot] = center + (random.m_188500_() * 2.0 - 1.0) * jitter;
        }
        boolean startLow = random.m_188499_();
        boolean ascending = random.m_188499_();
        // For odd counts the lower half gets the extra band: with 13, bands 0-6 are low and 7-12
        // high.
        int split = (banded.length + 1) / 2;
        int low = 0;
        int high = split;
        for (int slot = 0; slot < elevations.length; slot++) {
            boolean takeLow = (slot % 2 == 0) == startLow;
            // When one half runs out, the other fills the remaining slots. With 13 copies starting
            // high, even slots 0 to 10 take the high bands and slot 12 takes low band 6.
            if (takeLow && low >= split) {
                takeLow = false;
            }
            if (!takeLow && high >= banded.length) {
                takeLow = true;
            }
            int source = takeLow ? low++ : high++;
            // Descending order writes the same picks from the last slot backwards.
            elevations[ascending ? slot : elevations.length - 1 - slot] = banded[source];
        }
        return elevations;
    }

    /**
     * Tick de llegada de la marca, entre 8 y 58 con una curva suavizada. Monotona creciente en
     * el slot: el orden de llegada nunca se invierte.
     */
    static int sixfoldAfterimageArrivalTick(int slot, int count) {
        // Example for 13 copies: slot 0 arrives at 8, slot 6 at 8 + 50*(1 - 0.5^1.6) ≈ 41.5,
        // rounded to 42, and slot 12 at 58. A single copy arrives at 58.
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
        // Example: slot 6 of 13 flies at 1.1 + 1.5*0.5 = 1.85; a single copy flies at 2.6.
        if (count <= 1) {
            return 2.6;
        }
        double progress = (double) Mth.m_14045_(slot, 0, count - 1) / (count - 1);
        return 1.1
                + 1.5 * progress;
    }

    /** Radio al que invoca su proyectil: maximo 12 y como mucho la recorrida de su vuelo. */
    static double sixfoldAfterimageLeadRadius(int slot, int count) {
        // Bounded by the distance the copy can fly between tick 1 and its arrival tick. Slot 0 of
        // 13 gives min(12, 1.1 * 7) = 7.7; slot 6 gives min(12, 1.85 * 41) = 12.
        return Math.min(
                SIXFOLD_AFTERIMAGE_SPHERE_RADII[0],
                sixfoldAfterimageSpeed(slot, count) * (sixfoldAfterimageArrivalTick(slot, count) - 1));
    }

    /** Ticks de aproximacion desde el radio dado, al menos uno. */
    static int sixfoldAfterimageApproachTicks(double radius, double speed) {
        // Rounded to nearest: 12/2.6 ≈ 4.6 gives 5, and 7.7/1.1 = 7 gives 7.
        return Math.max(1, (int) Math.round(radius / speed));
    }

    /** Ticks de vuelo para recorrer la distancia completa, al menos uno. */
    static int sixfoldAfterimageFlightTicks(double distance, double speed) {
        // Rounded up, unlike approach ticks: 24/1.85 ≈ 12.97 gives 13.
        return Math.max(1, (int) Math.ceil(distance / speed));
    }

    /**
     * Azimut orbital de la sombra: radios fijos con jitter, apartado al menos 25 grados del
     * azimut cero.
     */
    static double sixfoldAfterimageAzimuth(int slot, long seed) {
        // Slot mod 5 picks the spoke, and 35 degrees are added per completed lap; slot 7 gives 350
        // + 35 = 385.
        int spokes = SIXFOLD_AFTERIMAGE_AZIMUTHS.length;
        double azimuth = SIXFOLD_AFTERIMAGE_AZIMUTHS[Math.floorMod(slot, spokes)]
                + Math.floorDiv(slot, spokes) * 35.0;
        // Jitter of up to ±12 degrees from a per-slot seed, so slots within one combo differ while
        // staying reproducible.
        RandomSource random = RandomSource.m_216335_(seed + slot * 31L);
        azimuth += (random.m_188500_() * 2.0 - 1.0) * 12.0;
        double offLane = Mth.m_14175_(azimuth);
        if (Math.abs(offLane) >= 25.0) {
            return azimuth;
        }
        // An azimuth whose Mth.m_14175_ value lies within 25 of zero is pushed to the nearer edge:
        // a value of 10 gets +15, and a value of -5 gets -20, both ending 25 away. Azimuth 0 is
        // the charge heading in resolveSixfoldSpoke.
        return azimuth + (offLane < 0.0 ? -(25.0 + offLane) : 25.0 - offLane);
    }

    /** Orientacion de Minecraft (yaw/pitch) equivalente a un vector de direccion. */
    static float sixfoldDirectionYaw(Vec3 direction) {
        // Example: (0, 0, 1) gives yaw 0 and (1, 0, 0) gives -90 before Mth.m_14177_ is applied.
        Vec3 normalized = direction.m_82541_();
        return Mth.m_14177_((float) Math.toDegrees(Math.atan2(-normalized.f_82479_, normalized.f_82481_)));
    }

    /**
     * Upward directions give negative pitch; (0, 1, 0) gives -90. The y component is bounded to
     * [-1, 1] before asin.
     */
    static float sixfoldDirectionPitch(Vec3 direction) {
        Vec3 normalized = direction.m_82541_();
        return (float) Math.toDegrees(-Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0, 1.0)));
    }

    /**
     * Finds where the combo hangs: directly above the midpoint of origin and endpoint, between 1
     * block above it and the configured combo height. A block ray from the lower bound to the
     * desired height plus the caster's height lowers the top under any ceiling. Heights are tried
     * from the top in 0.25 steps, and the first that passes isTeleportSpaceSafe wins. Example:
     * midpoint y 64, height 4, caster 1.8 tall and a ceiling hit at 68 try 66.2, 65.95, ..., 65.2.
     * Returns null if none passes.
     */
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

    /**
     * Looks up the UUID in this level only, and returns the entity if it is a LivingEntity passing
     * m_6084_; null otherwise.
     */
    private static LivingEntity findLivingEntity(ServerLevel level, UUID targetId) {
        Entity entity = level.m_8791_(targetId);
        return entity instanceof LivingEntity target && target.m_6084_() ? target : null;
    }

    /**
     * True when a block-collider ray between the two points misses; fluids and entities are not
     * checked.
     */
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

    /**
     * Generations start at 1 via merge, so the default 0 never matches a running combo.
     */
    private static boolean isActiveSixfoldCast(
            LivingEntity caster,
            ServerLevel level,
            int generation) {
        return caster.m_6084_()
                && caster.m_9236_() == level
                && ACTIVE_SIXFOLD_CAST_GENERATIONS.getOrDefault(caster.m_20148_(), 0) == generation;
    }

    /**
     * Acts only when the caster had a Sixfold generation entry. Removing it stops every scheduled
     * combo task, then ControlApi.clear and releaseClosingDashGravity undo what the combo and
     * closing dash set on the caster.
     */
    private static void cleanupInterruptedSixfoldCast(LivingEntity caster) {
        if (ACTIVE_SIXFOLD_CAST_GENERATIONS.remove(caster.m_20148_()) == null) {
            return;
        }
        ControlApi.clear(caster);
        releaseClosingDashGravity(caster);
    }

    /**
     * Undoes the m_20242_(true) set by the closing dash. When the m_20068_ check is false, nothing
     * changes, so calling it without a dash running is harmless.
     */
    private static void releaseClosingDashGravity(LivingEntity caster) {
        if (!caster.m_20068_()) {
            return;
        }
        caster.m_20242_(false);
        caster.f_19789_ = 0.0F;
        markVelocityChanged(caster);
    }

    /**
     * Applies to any route travel this caster has, including the Sixfold charge; the reason string
     * reaches the profile's onFinish.
     */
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

    /**
     * Death ends all three kinds of long-running cast for the entity; each cleanup does nothing
     * when its cast is not running.
     */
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

    /**
     * This reason string, and the one in onEntityLeaveLevel, are among those
     * DistantThunderProfile.onFinish matches to skip the arrival sound.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        cleanupInterruptedDistantThunderCast(event.getEntity(), "desconexion_del_lanzador");
        cleanupInterruptedSixfoldCast(event.getEntity());
        cleanupInterruptedThunderSwarmCast(event.getEntity());
    }

    /**
     * Clears the m_20242_ flag that route travel and the closing dash set, if a player logs in
     * with it still set.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().m_20068_()) {
            event.getEntity().m_20242_(false);
        }
    }

    /**
     * The same reset for slayer NPCs joining a level on the server side.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof BaseSlayerNpcEntity npc && npc.m_20068_()) {
            npc.m_20242_(false);
        }
    }

    /**
     * A player who starts tracking a caster mid-travel is sent the current travel state.
     */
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
        // Iterates over a copy, because each finish removes its own entry from the map.
        for (RouteTravelCast cast : List.copyOf(ACTIVE_ROUTE_TRAVEL_CASTS.values())) {
            cast.finish(false, "servidor_detenido");
        }
        ACTIVE_ROUTE_TRAVEL_CASTS.clear();
        for (ThunderSwarmCast cast : List.copyOf(ACTIVE_THUNDER_SWARM_CASTS.values())) {
            cast.finish();
        }
        ACTIVE_THUNDER_SWARM_CASTS.clear();
        // Every level is searched for each Sixfold caster so releaseClosingDashGravity runs before
        // all generation state is dropped.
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

    /**
     * Dash effect from origin along direction, scaled by distance over 15; a 7.5-block dash gives
     * scale 0.5.
     */
    private static void spawnHekirekiIssen(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, double distance) {
        float pitch = (float) -Math.toDegrees(Math.asin(Mth.m_14008_(direction.f_82480_, -1.0, 1.0)));
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        AAAParticlesManager.spawnAt(level, EffekseerEffects.Thunder.forCaster("hekireki_issen_dash", caster), origin,
                (float) (distance / 15.0), pitch, yaw, 0.0F);
    }

    /**
     * TRACKING_ENTITY reaches the players tracking the caster but not the caster itself, so a
     * player caster is also sent the same packet directly.
     */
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

    /**
     * Replaces the velocity instead of adding to it. A zero direction or a strength that is not
     * positive leaves the current velocity unchanged.
     */
    public static Vec3 calculateDashVelocity(Vec3 currentVelocity, Vec3 lookDirection, double strength) {
        Vec3 direction = normalizedDirection(lookDirection);
        if (direction == Vec3.f_82478_ || strength <= 0) {
            return currentVelocity;
        }
        return direction.m_82490_(strength);
    }

    /**
     * Point distance blocks along the normalized direction. A zero direction or a distance that is
     * not positive returns origin.
     */
    static Vec3 calculateTeleportTarget(Vec3 origin, Vec3 lookDirection, double distance) {
        Vec3 direction = normalizedDirection(lookDirection);
        if (direction == Vec3.f_82478_ || distance <= 0) {
            return origin;
        }
        return origin.m_82549_(direction.m_82490_(distance));
    }

    /**
     * Example: standing and looking 30 degrees down (positive pitch) gives a level dash along the
     * yaw. Looking up, or dashing in the air, keeps the look vector.
     */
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

    /**
     * Unlike calculateDashVelocity, an unusable direction or strength gives zero velocity rather
     * than the current one.
     */
    public static Vec3 calculateExitVelocity(Vec3 castDirection, double strength) {
        Vec3 direction = normalizedDirection(castDirection);
        if (direction == Vec3.f_82478_ || strength <= 0) {
            return Vec3.f_82478_;
        }
        return direction.m_82490_(strength);
    }

    /**
     * A maximum level of 0 or less disables the refresh.
     */
    static boolean shouldRefreshRiceSpiritCooldown(int consumedLevel, int maxLevel) {
        return maxLevel > 0 && consumedLevel >= maxLevel;
    }

    /**
     * The slash stays at tick 12 while the strike delay is at most 11, then moves with it: 11
     * gives 12, 15 gives 16.
     */
    static int rumbleSlashDelayTicks(int strikeDelayTicks) {
        return 12 + Math.max(0, strikeDelayTicks - 11);
    }

    /**
     * The strike lands 12 ticks plus the configured delay after the cast; a negative delay counts
     * as 0.
     */
    static int rumbleStrikeDelayTicks(int configuredStrikeDelayTicks) {
        return 12 + Math.max(0, configuredStrikeDelayTicks);
    }

    /**
     * Five ticks before the strike, but not below 0.
     */
    static int rumbleNpcAimLockDelayTicks(int strikeDelayTicks) {
        return Math.max(0, strikeDelayTicks - 5);
    }

    public static Vec3 findSafeTeleportTarget(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, double maxDistance) {
        return findSafeTeleportTarget(level, caster, origin, direction, maxDistance, 0.0);
    }

    /**
     * Marches from origin along direction in 0.25 steps, up to the distance a block ray from the
     * eye allows, resolving each sample with resolveTeleportSpace. The last resolved sample is
     * kept. On the first failure, 8 bisection rounds between the last good and the failed distance
     * narrow the gap from 0.25 to under 0.001; with good at 1.75 and failure at 2.0, the first
     * probe is 1.875. If even the first sample fails, bisection still runs between 0 and 0.25, and
     * origin is returned only if it finds nothing.
     */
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
        // The eye ray only limits how far the march goes; the march itself starts at origin, not
        // at the eye.
        double rayLimitedDistance = maxDistance;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            rayLimitedDistance = Math.min(maxDistance, eyeStart.m_82554_(hit.m_82450_()));
        }

        double safeDistance = 0.0;
        double blockedDistance = rayLimitedDistance;
        Vec3 safeTarget = origin;
        boolean blocked = false;
        // The step is clamped to the limit so the last sample falls exactly on it, and the break
        // below ends the loop there.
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

    /**
     * Returns target when it passes isTeleportSpaceSafe. With a positive stepHeight, it also tries
     * target raised by stepHeight, but only when the exact box failed the m_45756_ test and holds
     * no fluid outside the f_13131_ tag. A failure caused only by fluid returns null.
     */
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

    /**
     * Shifts the caster's own bounding box to the target. The box must pass m_45756_ and hold no
     * fluid outside the FluidTags.f_13131_ tag.
     */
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

    /**
     * Casts a block ray from 0.01 above target down by maxDrop. The target moves onto the hit when
     * the drop is between 0 and maxDrop (with 1e-6 slack) and the lowered point passes
     * isTeleportSpaceSafe. Example: target y 65.5 with maxDrop 2 and a floor at 64 snaps to 64; a
     * floor at 63 is not reached by the ray, and the target is kept.
     */
    private static Vec3 snapToGroundIfClose(ServerLevel level, LivingEntity caster, Vec3 target, double maxDrop) {
        if (maxDrop <= 0.0) {
            return target;
        }
        Vec3 rayStart = target.m_82520_(0.0, 0.01, 0.0);
        Vec3 rayEnd = target.m_82520_(0.0, -maxDrop, 0.0);
        BlockHitResult groundHit = level.m_45547_(new ClipContext(rayStart, rayEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (groundHit.m_6662_() == HitResult.Type.MISS) {
            return target;
        }
        double groundY = groundHit.m_82450_().f_82480_;
        double drop = target.f_82480_ - groundY;
        if (drop < -1e-06
                || drop > maxDrop + 1e-06) {
            return target;
        }

        Vec3 snappedTarget = new Vec3(target.f_82479_, groundY, target.f_82481_);
        return isTeleportSpaceSafe(level, caster, snappedTarget) ? snappedTarget : target;
    }

    /**
     * Returns the shared Vec3.f_82478_ instance for a squared length under 1e-8, which callers
     * detect with ==.
     */
    private static Vec3 normalizedDirection(Vec3 direction) {
        return direction.m_82556_() < 1e-08
                ? Vec3.f_82478_
                : direction.m_82541_();
    }

    /**
     * Players are moved through their f_8906_ connection with yaw and pitch kept; other entities
     * are moved through m_6021_.
     */
    private static void teleport(LivingEntity caster, Vec3 target) {
        if (caster instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(target.f_82479_, target.f_82480_, target.f_82481_,
                    player.m_146908_(), player.m_146909_());
        } else {
            caster.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        }
    }

    /**
     * Sets f_19812_ and f_19864_; every velocity change in this class calls it afterwards.
     */
    private static void markVelocityChanged(LivingEntity caster) {
        caster.f_19812_ = true;
        caster.f_19864_ = true;
    }

    /**
     * Grants the Sixfold priority shield until now plus min(configured duration, closureDelay)
     * server ticks. A priority of 0 or a duration that is not positive grants nothing.
     */
    private static void sixfoldDefensePriorityCallback(int closureDelay, ServerLevel level, ICombatState combat) {
        int defensePriority = TechniqueBalanceConfig.COMMON.thunderSixfoldDP.get();
        int configuredDuration = TechniqueBalanceConfig.COMMON.thunderSixfoldDPDurationTicks.get();
        int defenseDuration = Math.min(configuredDuration, closureDelay);
        if (defensePriority == 0 || defenseDuration <= 0) {
            return;
        }
        int now = level.m_7654_().m_129921_();
        combat.setPriorityShieldPriority(defensePriority);
        combat.setPriorityShieldExpiresTick(now + defenseDuration);
        combat.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
    }

    /**
     * Same as the Sixfold shield, but with Honoikazuchi's configured duration and no cap.
     */
    private static void honoikazuchiDefensePriorityCallback(ServerLevel level, ICombatState combat) {
        int defensePriority = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDP.get();
        int defenseDuration = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDPDurationTicks.get();
        if (defensePriority == 0 || defenseDuration <= 0) {
            return;
        }
        int now = level.m_7654_().m_129921_();
        combat.setPriorityShieldPriority(defensePriority);
        combat.setPriorityShieldExpiresTick(now + defenseDuration);
        combat.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
    }

    /**
     * Drives one Thunder Swarm cast tick by tick. Before launch, age counts timeline ticks:
     * afterimages spawn on ticks 4 to 14, and the launch happens on tick 18. After launch,
     * movementTick counts: the first 21 ticks are the climb, the takeoff check runs at 20 and the
     * dive starts at 21. After that a landing is watched for, and 50 ticks of fall force an
     * impact. finish runs once, removes the control flags, and after a launch restores the saved
     * m_20242_ value and stops motion.
     */
    private static final class ThunderSwarmCast {
        private final LivingEntity caster;
        private final IBreathData breathData;
        private final ServerLevel level;
        private final DamageSource damageSource;
        private final float damage;
        private final int attackPriority;
        private final double impactRadius;
        private final double pullStrength;
        private int age;
        private int movementTick;
        private boolean launched;
        private boolean finished;
        private boolean coneStarted;
        /**
         * The m_20068_ value at launch, written back through m_20242_ in finish.
         */
        private boolean previousNoGravity;
        private boolean refunded;
        /**
         * Set on the first afterimage or at launch, whichever comes first; from then on it fixes
         * attackCenter and the base yaw.
         */
        private boolean afterimageOriginCaptured;
        private float afterimageBaseYaw;
        private Vec3 attackCenter = Vec3.f_82478_;
        /**
         * Launch height and the highest height reached since, used by the takeoff check.
         */
        private double launchY;
        private double maxYAfterLaunch;

        private ThunderSwarmCast(LivingEntity caster, IBreathData breathData, ServerLevel level, DamageSource damageSource,
                float damage, int attackPriority, double impactRadius, double pullStrength) {
            this.caster = caster;
            this.breathData = breathData;
            this.level = level;
            this.damageSource = damageSource;
            this.damage = damage;
            this.attackPriority = attackPriority;
            this.impactRadius = impactRadius;
            this.pullStrength = pullStrength;
        }

        /**
         * Returns without rescheduling once finished or when the cast is no longer valid. A false
         * from tickSlamMovement means the cast has just finished.
         */
        private void tick() {
            if (finished) {
                return;
            }
            if (!isValid()) {
                finish();
                return;
            }

            if (!launched) {
                // Post-increment, so the first call sees tick 0.
                int timelineTick = age++;
                int afterimageIndex = thunderSwarmAfterimageIndexAtTick(timelineTick);
                if (afterimageIndex >= 0) {
                    spawnAfterimage(afterimageIndex);
                }
                if (shouldThunderSwarmLaunchAtTick(timelineTick)) {
                    launch();
                }
            } else if (!tickSlamMovement()) {
                return;
            }
            if (!finished) {
                ServerScheduler.schedule(1, this::tick);
            }
        }

        /**
         * Fails when the caster fails m_6084_, changes level, or has been replaced by a newer cast
         * in the map.
         */
        private boolean isValid() {
            return caster.m_6084_()
                    && caster.m_9236_() == level
                    && ACTIVE_THUNDER_SWARM_CASTS.get(caster.m_20148_()) == this;
        }

        /**
         * Saves the m_20068_ value, clears the m_20242_ flag and sets a vertical velocity of 1.92.
         * m_6858_(false) is applied here and again on each movement tick.
         */
        private void launch() {
            launched = true;
            captureAfterimageOrigin();
            previousNoGravity = caster.m_20068_();
            launchY = caster.m_20186_();
            maxYAfterLaunch = launchY;
            movementTick = 0;
            caster.m_20242_(false);
            caster.m_20334_(0.0, 1.92, 0.0);
            caster.f_19789_ = 0.0F;
            caster.m_6858_(false);
            markVelocityChanged(caster);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_SWARM_JUMP, SoundSource.PLAYERS, 1.1f, 1f);
            TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SWARM, THUNDER_SWARM_JUMP_ANIM, true);
        }

        private void spawnAfterimage(int index) {
            captureAfterimageOrigin();
            double speed = 1.2;
            // Matches thunderSwarmDirection: the copy's yaw is the base yaw plus 60 degrees per
            // index.
            float yaw = afterimageBaseYaw + index * 60.0f;
            Vec3 direction = thunderSwarmDirection(afterimageBaseYaw, index);
            // Nominal spawn 1 block out from the attack centre; findAfterimageSpawn may move it up
            // or down.
            Vec3 nominalSpawn = attackCenter.m_82549_(direction.m_82490_(1.0));

            ThunderSwarmAfterimageEntity afterimage = ModEntities.THUNDER_SWARM_AFTERIMAGE.get().m_20615_(level);
            if (afterimage == null) {
                return;
            }
            Vec3 spawn = findAfterimageSpawn(level, afterimage, nominalSpawn);
            if (spawn == null) {
                return;
            }
            afterimage.m_146884_(spawn);
            // Copy speed 1.2, travel distance 12 over 12 ticks, with the pull strength multiplied
            // by 1.75.
            afterimage.configure(caster, attackCenter, direction, yaw, speed, 12.0,
                    pullStrength * 1.75, 12);
            // Pitch 0.88 to 1.12 and volume 0.55 to 0.8; the sound plays now or one tick later.
            float pitch = 0.88f + level.f_46441_.m_188501_() * 0.24000001f;
            float volume = 0.55f + level.f_46441_.m_188501_() * 0.25f;
            int soundDelay = level.f_46441_.m_188503_(2);
            if (soundDelay == 0) {
                playAfterimageSound(spawn, volume, pitch);
            } else {
                ServerScheduler.schedule(soundDelay,
                        () -> playAfterimageSound(spawn, volume, pitch));
            }

            level.m_7967_(afterimage);
        }

        /**
         * Skipped if the caster changed level in the meantime.
         */
        private void playAfterimageSound(Vec3 spawn, float volume, float pitch) {
            if (caster.m_9236_() != level) {
                return;
            }

            level.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                    ModSounds.THUNDER_SWARM_AFTERIMAGE.get(), SoundSource.PLAYERS, volume, pitch);
        }

        private void captureAfterimageOrigin() {
            if (afterimageOriginCaptured) {
                return;
            }

            // Per-afterimage targeting directions are fixed at the cast's starting yaw.
            afterimageOriginCaptured = true;
            attackCenter = caster.m_20182_();
            afterimageBaseYaw = caster.m_146908_();
        }

        /**
         * One post-launch tick. Checks run in a fixed order: ceiling stop, takeoff check, dive
         * start, landing, fall timeout. Cone particles follow the caster during the dive. Returns
         * false once the cast has finished.
         */
        private boolean tickSlamMovement() {
            movementTick++;
            maxYAfterLaunch = Math.max(maxYAfterLaunch, caster.m_20186_());
            caster.f_19789_ = 0.0F;
            caster.m_6858_(false);

            // During the first 21 movement ticks, f_19863_ set with f_201939_ clear is handled as
            // a ceiling stop: cooldown and stamina are refunded and the cast ends.
            if (movementTick <= 21
                    && caster.f_19863_
                    && !caster.f_201939_) {
                refundCeilingCancellation();
                finish();
                return false;
            }

            // Example: launch at 64.0 with a highest point of 64.2 by movement tick 20 fails the
            // 0.25 takeoff threshold and ends the cast with half cooldown.
            if (shouldThunderSwarmCheckTakeoffAtMovementTick(movementTick)
                    && !hasThunderSwarmTakenOff(launchY, maxYAfterLaunch)) {
                applyFailedTakeoffCooldown();
                finish();
                return false;
            }

            if (movementTick == 21) {
                caster.m_20334_(0.0, -2.8, 0.0);
                markVelocityChanged(caster);
                startConeVfx();
                TechniqueSoundDispatcher.playLoopingOnEntity(level, caster, ModSounds.THUNDER_SWARM_DIVE_LOOP,
                        SoundSource.PLAYERS, 1.6f, 1f);
                return true;
            }

            if (movementTick > 21
                    && (caster.m_20096_() || caster.f_201939_)) {
                Vec3 groundSurface = findThunderSwarmGroundSurface(level, caster, 0.75);
                if (groundSurface != null
                        && Math.abs(caster.m_20186_() - groundSurface.f_82480_) <= 0.2) {
                    impact(groundSurface);
                    finishAfterImpact();
                    return false;
                }
            }

            int slamTick = movementTick - 21;
            if (slamTick >= 50) {
                impact(caster.m_20182_());
                finishAfterImpact();
                return false;
            }

            if (movementTick > 21) {
                AAAParticlesManager.spawnAt(level,
                        EffekseerEffects.Thunder.forCaster("thunder_swarm_cone_particles", caster),
                        caster.m_20182_(), 1.0f);
            }
            return true;
        }

        private void impact(Vec3 impactCenter) {
            Vec3 impactPosition = impactCenter.m_82520_(0.0, 0.01, 0.0);
            level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                    ModSounds.THUNDER_SWARM_IMPACT_BURST.get(), SoundSource.PLAYERS, 1.6f, 1f);
            for (int delay = 1; delay <= 2; delay++) {
                ServerScheduler.schedule(delay, () ->
                        AAAParticlesManager.spawnAt(level,
                                EffekseerEffects.Thunder.forCaster("thunder_swarm_cone_particles", caster),
                                impactPosition, 1.0f));
            }
            ServerScheduler.schedule(3, () ->
                    AAAParticlesManager.spawnAt(level,
                            EffekseerEffects.Thunder.forCaster("thunder_swarm_cone_explosion", caster),
                            impactPosition, 1.0f));
            double radiusSqr = impactRadius * impactRadius;
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        new AABB(impactCenter, impactCenter).m_82400_(impactRadius), TechniqueHelpers.targetFilter(caster))) {
                    if (target.m_20182_().m_82557_(impactCenter) > radiusSqr) {
                        continue;
                    }
                    if (target.m_6469_(damageSource, damage)) {
                        ThunderMarkSystem.applyMark(caster, target,
                                TechniqueBalanceConfig.COMMON.thunderSwarmMarkAmount.get());
                    }
                }
            });
        }

        private void finish() {
            finish(false);
        }

        private void finishAfterImpact() {
            finish(true);
        }

        private void finish(boolean preserveLandingVfx) {
            if (finished) {
                return;
            }
            finished = true;
            boolean wasCurrentCast = ACTIVE_THUNDER_SWARM_CASTS.remove(caster.m_20148_(), this);
            if (preserveLandingVfx) {
                stopConeVfxAfterLanding();
            } else {
                stopConeVfx();
            }
            TechniqueSoundDispatcher.fadeOutOnEntity(level, caster, ModSounds.THUNDER_SWARM_DIVE_LOOP,
                    SoundSource.PLAYERS, 2);
            ControlApi.removeFlags(caster, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS));
            if (launched && caster.m_9236_() == level) {
                caster.m_20242_(previousNoGravity);
                caster.m_20256_(Vec3.f_82478_);
                caster.f_19789_ = 0.0F;
                markVelocityChanged(caster);
                if (preserveLandingVfx) {
                    TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SWARM, THUNDER_SWARM_RECOVERY_ANIM, true);
                } else {
                    TechniqueAnimations.stopAnimation(caster);
                }
            }
            if (wasCurrentCast) {
                Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SWARM);
            }
        }

        private void refundCeilingCancellation() {
            if (refunded) {
                return;
            }

            refunded = true;
            breathData.setCooldown(TechniqueId.THUNDER_SWARM, 0);
            if (breathData instanceof IPlayerBreathData playerData) {
                float refund = TechniqueBalanceConfig.COMMON.thunderSwarmStaminaCost.get().floatValue();
                playerData.setStamina(Math.min(playerData.getMaxStamina(), playerData.getStamina() + refund));
            }
            if (caster instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237113_("Thunder Swarm cancelled by the ceiling: stamina and cooldown refunded"), true);
                BreathSync.to(player);
            }
        }

        private void applyFailedTakeoffCooldown() {
            int fullCooldown = TechniqueBalanceConfig.COMMON.thunderSwarmCooldownTicks.get();
            breathData.setCooldown(TechniqueId.THUNDER_SWARM, thunderSwarmFailedTakeoffCooldown(fullCooldown));
            if (caster instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237113_("Thunder Swarm cancelled: failed to take off (half cooldown)"), true);
                BreathSync.to(player);
            }
        }

        private void startConeVfx() {
            coneStarted = true;
            sendConeVfx(S2C_ThunderSwarmConeVfx.start(caster.m_19879_(), ThunderVariant.of(caster)));
        }

        private void stopConeVfx() {
            if (!coneStarted) {
                return;
            }
            coneStarted = false;
            sendConeVfx(S2C_ThunderSwarmConeVfx.stop(caster.m_19879_()));
        }

        private void stopConeVfxAfterLanding() {
            if (!coneStarted) {
                return;
            }

            ServerScheduler.schedule(2, () -> {
                ThunderSwarmCast current = ACTIVE_THUNDER_SWARM_CASTS.get(caster.m_20148_());
                if (current != null && current != this && current.coneStarted) {
                    return;
                }

                stopConeVfx();
            });
        }

        private void sendConeVfx(S2C_ThunderSwarmConeVfx packet) {
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> caster), packet);
            if (caster instanceof ServerPlayer player) {
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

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
}
