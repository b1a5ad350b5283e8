/*
 * Runs a tick-driven technique on the server. Each caster has one Cast in a shared map keyed by
 * UUID, and the server tick handler advances every cast by the ticks elapsed since its start. The
 * pure timeline turns a dash length into fixed beats. stepsAt maps each elapsed tick to a set of
 * actions, which Cast.tick then performs in a fixed order: sounds, dash, finisher, hold, bite,
 * explosion and finish. The lane is measured and the timeline fixed only at DASH_START_TICK, so
 * earlier ticks run on a zero-dash timeline. Death, leaving a level or a new start by the same
 * caster cancels a cast, and finish undoes the step-height modifier, animation and dragon visuals
 * only once.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_HonoikazuchiDragonVfx;
import io.github.dramebex.kimetsucraft.network.S2C_StopAnimation;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.technique.thunder.ThunderTechniques;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Honoikazuchi no Kami: a locked lightning-dragon lance. The caster dashes through the locked
 * lane, capturing enemies with paralysis, then bites and explodes at the finisher point.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HonoikazuchiSystem {
    /**
     * Animation keys: merge plays from the cast start for the longest cast length, charge from
     * dash start, and remate from finisher start.
     */
    private static final ResourceLocation MERGE_ANIMATION =
        new ResourceLocation("kimetsucraft", "thunder/honoikazuchi_merge");
    private static final ResourceLocation CHARGE_ANIMATION =
        new ResourceLocation("kimetsucraft", "thunder/honoikazuchi_charge");
    private static final ResourceLocation REMATE_ANIMATION =
        new ResourceLocation("kimetsucraft", "thunder/honoikazuchi_remate");

    /**
     * These three offsets count from the cast's start tick, while the fade delay and the finisher
     * beats below count from the finisher tick, which moves with dash length.
     */
    public static final int EMERGE_SOUND_TICK = 22;
    public static final int CHARGE_SOUND_TICK = 63;
    public static final int CHARGE_SOUND_FADE_DELAY_TICKS = 15;
    private static final int CHARGE_SOUND_FADE_TICKS = 5;
    public static final int DASH_START_TICK = 68;
    public static final int MAX_DASH_TICKS = 40;
    /**
     * Subtracted from the measured lane in dashTicks, so the dash stops at least this far short of
     * the safe lane end, and the lane search reaches this far past the configured maximum.
     */
    public static final double WALL_MARGIN_BLOCKS = 5.0;
    public static final double MIN_LANE_BLOCKS = WALL_MARGIN_BLOCKS + 1.0;
    /**
     * Offsets from the finisher tick, not from the cast start.
     */
    public static final int BITE_TICK = 22;
    public static final int EXPLOSION_TICK = 46;
    public static final int EXPLOSION_SOUND_TICK = 47;
    public static final int FINISHER_TICKS = 58;

    /**
     * Together with the lift, places the anchor that captured targets are pulled toward during the
     * dash: behind the caster and raised.
     */
    private static final double DRAG_BEHIND_BLOCKS = 3.0;
    private static final double DRAG_LIFT_BLOCKS = 1.0;
    /**
     * Distance ahead of the caster, at finisher start, of the point where targets are pinned and
     * where the bite and explosion are centred.
     */
    public static final double FINISHER_AHEAD_BLOCKS = 3.0;
    private static final double STEP_HEIGHT_BLOCKS = 1.0;
    /**
     * A fixed UUID lets each later step remove exactly the step-height modifier this class added.
     */
    private static final UUID STEP_UUID = UUID.fromString("6b1b0f2e-4c1a-4f4d-9a2f-0e6f5b7c1d33");
    /**
     * One running cast per caster UUID, in a concurrent map whose iteration tolerates entries
     * being removed or replaced during the tick loop.
     */
    private static final Map<UUID, Cast> ACTIVE = new ConcurrentHashMap<>();

    private HonoikazuchiSystem() {}

    /**
     * Absolute ticks since cast start for each beat of one cast, built by timeline(int).
     */
    public record Timeline(
        int dashTicks,
        int finisherTick,
        int biteTick,
        int explosionTick,
        int endTick
    ) {
        /**
         * The dash ends on the same tick the finisher begins, with no gap between them.
         */
        public int dashEndTick() {
            return finisherTick;
        }
    }

    /**
     * The dash lasts the given number of ticks, clamped to MAX_DASH_TICKS. The finisher begins
     * once that dash completes; its two beats remain fixed at ticks +22 and +46.
     */
    public static Timeline timeline(int dashTicks) {
        // Example: dashTicks 40 gives finisher 108, bite 130, explosion 154 and end 166. A request
        // of 55 clamps to 40, and a negative one clamps to 0, which puts the finisher on tick 68
        // itself.
        int clamped = Math.max(0, Math.min(MAX_DASH_TICKS, dashTicks));
        int finisher = DASH_START_TICK + clamped;
        return new Timeline(
            clamped,
            finisher,
            finisher + BITE_TICK,
            finisher + EXPLOSION_TICK,
            finisher + FINISHER_TICKS
        );
    }

    /**
     * Whole ticks the dash can run at blocksPerTick without entering the wall margin or passing
     * maxBlocks. Example: a 17-block lane, speed 1.5 and maximum 20 give usable min(20, 12) = 12
     * and floor(12 / 1.5) = 8 ticks. A lane of 6 or less at speed 1.5 leaves less than one step
     * and returns 0, as does a non-positive speed.
     */
    public static int dashTicks(double laneLength, double blocksPerTick, double maxBlocks) {
        if (blocksPerTick <= 0.0D) return 0;
        double usable = Math.min(maxBlocks, laneLength - WALL_MARGIN_BLOCKS);
        if (usable < blocksPerTick) return 0;
        return (int) Math.min(MAX_DASH_TICKS, Math.floor(usable / blocksPerTick));
    }

    /**
     * The longest possible cast, used for the first animation and control lock before the real
     * lane is known; with MAX_DASH_TICKS at 40 this is 166.
     */
    public static int castDurationTicks() {
        return timeline(MAX_DASH_TICKS).endTick();
    }

    /**
     * Passing Double.MAX_VALUE as the lane removes the wall margin's effect, so only the
     * configured speed and distance matter, capped at MAX_DASH_TICKS.
     */
    public static int openLaneDashTicks() {
        TechniqueBalanceConfig.Common config = TechniqueBalanceConfig.COMMON;
        return dashTicks(
            Double.MAX_VALUE,
            config.thunderHonoikazuchiDashSpeed.get(),
            config.thunderHonoikazuchiDashDistance.get()
        );
    }

    /**
     * Actions one tick can trigger; Cast.tick handles them in this same order.
     */
    public enum Step {
        EMERGE_SOUND,
        CHARGE_SOUND,
        START_DASH,
        ADVANCE_DASH,
        START_FINISHER,
        FADE_CHARGE_SOUND,
        HOLD_CAPTURED,
        BITE,
        EXPLOSION,
        EXPLOSION_SOUND,
        FINISH
    }

    /**
     * Several steps can fire on one tick, since the checks are independent except for the two
     * else-if pairs.
     */
    public static EnumSet<Step> stepsAt(Timeline timeline, int elapsed) {
        EnumSet<Step> steps = EnumSet.noneOf(Step.class);
        if (elapsed == EMERGE_SOUND_TICK) steps.add(Step.EMERGE_SOUND);
        if (elapsed == CHARGE_SOUND_TICK) steps.add(Step.CHARGE_SOUND);
        // With a zero-tick dash, the finisher tick equals DASH_START_TICK, so START_DASH is
        // skipped and tick 68 yields START_FINISHER instead. ADVANCE_DASH covers the ticks
        // strictly between, so an 8-tick dash advances on ticks 69 to 75.
        if (elapsed == DASH_START_TICK && timeline.dashTicks() > 0) steps.add(Step.START_DASH);
        else if (elapsed > DASH_START_TICK && elapsed < timeline.finisherTick()) steps.add(Step.ADVANCE_DASH);
        // HOLD_CAPTURED runs from the tick after the finisher to the tick before the explosion, so
        // targets stay pinned through the bite and are let go when the explosion lands.
        if (elapsed == timeline.finisherTick()) steps.add(Step.START_FINISHER);
        else if (elapsed > timeline.finisherTick() && elapsed < timeline.explosionTick()) steps.add(Step.HOLD_CAPTURED);
        if (elapsed == timeline.finisherTick() + CHARGE_SOUND_FADE_DELAY_TICKS)
            steps.add(Step.FADE_CHARGE_SOUND);
        if (elapsed == timeline.biteTick()) steps.add(Step.BITE);
        if (elapsed == timeline.explosionTick()) steps.add(Step.EXPLOSION);
        // The explosion sound follows the explosion beat by one tick (offset 47 against 46).
        if (elapsed == timeline.finisherTick() + EXPLOSION_SOUND_TICK)
            steps.add(Step.EXPLOSION_SOUND);
        // Uses >= so a cast whose elapsed count jumped past endTick still finishes.
        if (elapsed >= timeline.endTick()) steps.add(Step.FINISH);
        return steps;
    }

    /**
     * Elapsed ticks are clamped to 0..dashTicks. Example: elapsed 10, dashTicks 8 and speed 1.5
     * give 12.0 blocks.
     */
    public static double dashDistance(int elapsedTicks, int dashTicks, double blocksPerTick) {
        int ticks = Math.max(0, Math.min(Math.max(0, dashTicks), elapsedTicks));
        return blocksPerTick * ticks;
    }

    /**
     * Negative inputs count as zero. Example: 3 marks, base 20 and 10 per mark give 50 ticks.
     */
    public static int paralysisTicks(int marks, int baseTicks, int ticksPerMark) {
        return Math.max(0, baseTicks) + Math.max(0, ticksPerMark) * Math.max(0, marks);
    }

    /**
     * Balance values are copied into the Cast here, so config changes affect only later casts.
     */
    public static void start(LivingEntity caster, ServerLevel level, float damage) {
        TechniqueBalanceConfig.Common config = TechniqueBalanceConfig.COMMON;
        Cast cast = new Cast(
            caster,
            level,
            level.m_7654_().m_129921_(),
            damage,
            config.thunderHonoikazuchiAP.get(),
            config.thunderHonoikazuchiDashDistance.get(),
            config.thunderHonoikazuchiDashSpeed.get(),
            config.thunderHonoikazuchiHitRadius.get(),
            config.thunderHonoikazuchiDragonRadius.get(),
            config.thunderHonoikazuchiStunBaseTicks.get(),
            config.thunderHonoikazuchiStunTicksPerMark.get()
        );
        // The new cast is inserted before the old one is cancelled. The old cast's cancel removes
        // its key only while the key still maps to itself, so the new entry survives.
        Cast previous = ACTIVE.put(caster.m_20148_(), cast);
        if (previous != null) previous.cancel();
        // aim records facing and origin, then starts the dragon visuals, animation and control
        // lock.
        cast.aim();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int now = server.m_129921_();
        // A cast that reports done is finished here only if this loop's conditional remove
        // succeeds. If cancel already removed it, or another start replaced it, finish is not
        // repeated.
        for (var entry : ACTIVE.entrySet()) {
            Cast cast = entry.getValue();
            if (!cast.tick(now) && ACTIVE.remove(entry.getKey(), cast)) cast.finish();
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Ends a cast only when the dying entity is itself a caster; dying targets are skipped by
        // the per-target checks inside Cast.
        cancel(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof LivingEntity entity) cancel(entity);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Drops every cast without running finish on any of them.
        ACTIVE.clear();
    }

    /**
     * Removes by UUID unconditionally, then finishes through the cast's own cancel.
     */
    private static void cancel(LivingEntity entity) {
        Cast cast = ACTIVE.remove(entity.m_20148_());
        if (cast != null) cast.cancel();
    }

    /**
     * Yaw in degrees, with zero facing +Z. Example: (0, 0, 1) gives 0, and (-1, 0, 0) gives 90.
     */
    static float yawDegrees(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
    }

    /**
     * Called after each velocity write in this class; both flags are set every time.
     */
    private static void markVelocityChanged(LivingEntity entity) {
        entity.f_19864_ = true;
        entity.f_19812_ = true;
    }

    /**
     * Players are moved through their connection and keep their current yaw and pitch; other
     * entities use the plain entity move.
     */
    private static void teleport(LivingEntity entity, Vec3 position) {
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(position.f_82479_, position.f_82480_, position.f_82481_,
                player.m_146908_(), player.m_146909_());
        } else {
            entity.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        }
    }

    /**
     * State for one caster's run, driven by the server tick and by the death and leave events, and
     * finished at most once.
     */
    private static final class Cast {
        private final LivingEntity caster;
        private final ServerLevel level;
        private final int startTick;
        private final float damage;
        private final int attackPriority;
        private final double maxDashBlocks;
        private final double dashSpeed;
        private final double captureRadius;
        private final double blastRadius;
        private final int paralysisBaseTicks;
        private final int paralysisTicksPerMark;
        /**
         * Read from the caster once, then used for paralysis and visuals for the whole cast.
         */
        private final ThunderVariant variant;

        /**
         * A zero-dash placeholder until lockAim replaces it at DASH_START_TICK; before then, only
         * the cast-start sound offsets can match.
         */
        private Timeline timeline = timeline(0);
        private Vec3 direction = Vec3.f_82478_;
        private Vec3 origin = Vec3.f_82478_;
        /**
         * captured holds every target ever considered, including those whose paralysis failed, so
         * none is retried. capturedEntities keeps only the paralysed ones, in capture order.
         */
        private final Set<UUID> captured = new LinkedHashSet<>();
        private final List<LivingEntity> capturedEntities = new ArrayList<>();
        /**
         * Per-beat hit sets, so a target takes at most one bite hit and one explosion hit.
         */
        private final Set<UUID> bitten = new LinkedHashSet<>();
        private final Set<UUID> blasted = new LinkedHashSet<>();
        /**
         * Multiplier fixed at a target's first accepted hit and reused for the other beat after
         * its marks are consumed.
         */
        private final Map<UUID, Float> markMultipliers = new HashMap<>();
        private Vec3 finisherPoint = Vec3.f_82478_;
        /**
         * Guards stopRun, so the stop packet is sent only while the run visuals are live.
         */
        private boolean runSpawned;
        /**
         * Makes finish run once and makes tick report done after a cancel.
         */
        private boolean finished;

        private Cast(
            LivingEntity caster,
            ServerLevel level,
            int startTick,
            float damage,
            int attackPriority,
            double maxDashBlocks,
            double dashSpeed,
            double captureRadius,
            double blastRadius,
            int paralysisBaseTicks,
            int paralysisTicksPerMark
        ) {
            this.caster = caster;
            this.level = level;
            this.startTick = startTick;
            this.damage = damage;
            this.attackPriority = attackPriority;
            this.maxDashBlocks = maxDashBlocks;
            this.dashSpeed = dashSpeed;
            this.captureRadius = captureRadius;
            this.blastRadius = blastRadius;
            this.paralysisBaseTicks = paralysisBaseTicks;
            this.paralysisTicksPerMark = paralysisTicksPerMark;
            this.variant = ThunderVariant.of(caster);
        }

        /**
         * Origin and direction must be set before spawnRun, which sends both to clients. Control
         * uses the longest cast length because the real dash is not yet known.
         */
        private void aim() {
            direction = TechniqueHelpers.horizontalLookDirection(caster);
            origin = caster.m_20182_();
            TechniqueAnimations.playAnimationUntilStopped(caster, TechniqueId.THUNDER_HONOIKAZUCHI,
                MERGE_ANIMATION, castDurationTicks());
            spawnRun();
            ControlApi.applyTicksSelf(caster,
                EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS), castDurationTicks());
        }

        private void lockAim() {
            // Re-read the facing at dash start so dash, dragon and hitboxes all
            // share the same forward.
            direction = TechniqueHelpers.horizontalLookDirection(caster);
            // The lane is the horizontal distance to the safe target, searched up to the maximum
            // dash plus the margin. Example: a maximum of 20 searches 25 blocks, and a target 12
            // blocks out at speed 1.0 gives min(20, 7) = 7 dash ticks.
            origin = caster.m_20182_();
            Vec3 laneEnd = ThunderTechniques.findSafeTeleportTarget(level, caster, origin, direction,
                maxDashBlocks + WALL_MARGIN_BLOCKS, 1.0D);
            double lane = origin.multiply(1.0D, 0.0D, 1.0D)
                .m_82554_(laneEnd.multiply(1.0D, 0.0D, 1.0D));
            timeline = HonoikazuchiSystem.timeline(HonoikazuchiSystem.dashTicks(
                lane, dashSpeed, maxDashBlocks));
            // Clients get the locked yaw even when the dash is zero ticks.
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                S2C_HonoikazuchiDragonVfx.lockDirection(caster.m_19879_(),
                    HonoikazuchiSystem.yawDegrees(direction)));
            // Only players see the message; a zero dash goes straight into the finisher on this
            // same tick.
            if (timeline.dashTicks() == 0 && caster instanceof ServerPlayer player)
                player.m_5661_(Component.m_237113_("Not enough room ahead"), true);
            // Control is reapplied for the rest of the actual cast, for example 98 ticks after a
            // 40-tick dash; the max keeps it at one tick or more.
            ControlApi.applyTicksSelf(caster,
                EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS),
                Math.max(1, timeline.endTick() - DASH_START_TICK));
        }

        /**
         * Returns false when the cast should end; the caller then removes and finishes it.
         */
        private boolean tick(int now) {
            if (finished) return false;
            // A caster that fails m_6084_ or is no longer in the cast's level ends the cast on
            // this tick.
            if (!caster.m_6084_() || caster.m_9236_() != level) return false;
            int elapsed = now - startTick;
            // lockAim must run before stepsAt, so this tick's steps use the real timeline rather
            // than the placeholder.
            if (elapsed == DASH_START_TICK) lockAim();
            EnumSet<Step> steps = stepsAt(timeline, elapsed);
            if (steps.contains(Step.EMERGE_SOUND))
                play(ModSounds.THUNDER_HONOIKAZUCHI_EMERGE_ROAR, 1.4F);
            if (steps.contains(Step.CHARGE_SOUND))
                play(ModSounds.THUNDER_HONOIKAZUCHI_CHARGE, 1.4F);
            if (steps.contains(Step.START_DASH)) startDash();
            if (steps.contains(Step.ADVANCE_DASH))
                advanceDash(elapsed - DASH_START_TICK);
            if (steps.contains(Step.START_FINISHER)) startFinisher();
            if (steps.contains(Step.FADE_CHARGE_SOUND)) fadeChargeSound();
            if (steps.contains(Step.HOLD_CAPTURED)) holdCaptured();
            if (steps.contains(Step.BITE)) bite();
            if (steps.contains(Step.EXPLOSION)) explode();
            if (steps.contains(Step.EXPLOSION_SOUND))
                play(ModSounds.THUNDER_HONOIKAZUCHI_EXPLOSION, 1.0F);
            return !steps.contains(Step.FINISH);
        }

        /**
         * Called only from aim. It sends the start packet with the aim origin, yaw and variant.
         */
        private void spawnRun() {
            runSpawned = true;
            play(ModSounds.THUNDER_HONOIKAZUCHI_PORTAL, 1.4F);
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                S2C_HonoikazuchiDragonVfx.start(caster.m_19879_(),
                    origin, yawDegrees(direction), variant));
        }

        /**
         * The animation spans dash start to cast end. The step-height modifier is removed before
         * it is added, so at most one copy with STEP_UUID is present.
         */
        private void startDash() {
            TechniqueAnimations.playAnimationUntilStopped(caster, TechniqueId.THUNDER_HONOIKAZUCHI,
                CHARGE_ANIMATION, timeline.endTick() - DASH_START_TICK, true);
            AttributeInstance step = caster.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (step != null) {
                step.m_22120_(STEP_UUID);
                step.m_22118_(new AttributeModifier(STEP_UUID,
                    "kimetsucraft:honoikazuchi_step", STEP_HEIGHT_BLOCKS,
                    AttributeModifier.Operation.ADDITION));
            }
            // The first movement and capture happen on the dash-start tick itself, as dash tick 0.
            advanceDash(0);
        }

        /**
         * dashTick counts from 0 at DASH_START_TICK. Horizontal velocity is replaced by the locked
         * direction times dash speed, while vertical velocity is kept.
         */
        private void advanceDash(int dashTick) {
            Vec3 from = caster.m_20182_();
            Vec3 velocity = caster.m_20184_();
            caster.m_20334_(direction.f_82479_ * dashSpeed, velocity.f_82480_,
                direction.f_82481_ * dashSpeed);
            caster.f_19789_ = 0.0F;
            markVelocityChanged(caster);

            // Capture sweeps from the caster's position before this tick's motion to the lane
            // point planned for the end of this tick, measured from the locked origin. Example:
            // dash tick 2 at speed 1.5 reaches 4.5 blocks out.
            double travelled = dashDistance(dashTick + 1, timeline.dashTicks(), dashSpeed);
            captureAlong(from, origin.m_82549_(direction.m_82490_(travelled)));
            dragCaptured();
        }

        /**
         * Targets pass the caster's target filter. A target already in captured is skipped, even
         * if its earlier paralysis failed.
         */
        private void captureAlong(Vec3 from, Vec3 to) {
            for (LivingEntity target : HitboxUtil.findLivingAlongSegment(
                level, from, to, captureRadius, TechniqueHelpers.targetFilter(caster))) {
                if (!captured.add(target.m_20148_())) continue;
                if (!paralyse(target, false)) continue;
                capturedEntities.add(target);
            }
        }

        /**
         * refresh selects the mark-consumer form of paralysis, used at finisher start; capture
         * uses the plain form. Duration grows with the target's current mark level.
         */
        private boolean paralyse(LivingEntity target, boolean refresh) {
            int ticks = paralysisTicks(
                ThunderMarkSystem.getMarkLevel(target),
                paralysisBaseTicks,
                paralysisTicksPerMark
            );
            return refresh
                ? ThunderParalysis.applyFromMarkConsumer(target, ticks, variant)
                : ThunderParalysis.apply(target, ticks, variant);
        }

        /**
         * Each target gets the dash velocity plus 70 percent of its offset to the anchor, and its
         * own vertical motion is dropped. Example: a target one block below the anchor gets 0.7
         * upward.
         */
        private void dragCaptured() {
            Vec3 anchor = caster.m_20182_()
                .m_82546_(direction.m_82490_(DRAG_BEHIND_BLOCKS))
                .m_82520_(0.0D, DRAG_LIFT_BLOCKS, 0.0D);
            for (LivingEntity target : capturedEntities) {
                if (!target.m_6084_() || target.m_9236_() != level) continue;
                Vec3 correction = anchor.m_82546_(target.m_20182_()).m_82490_(0.7D);
                target.m_20334_(
                    direction.f_82479_ * dashSpeed + correction.f_82479_,
                    correction.f_82480_,
                    direction.f_82481_ * dashSpeed + correction.f_82481_
                );
                target.f_19789_ = 0.0F;
                markVelocityChanged(target);
            }
        }

        /**
         * Runs once, on the finisher tick, which is DASH_START_TICK when the dash is zero.
         */
        private void startFinisher() {
            TechniqueAnimations.playAnimationUntilStopped(caster, TechniqueId.THUNDER_HONOIKAZUCHI,
                REMATE_ANIMATION, FINISHER_TICKS, true);
            AttributeInstance step = caster.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            // The step-height bonus ends with the dash.
            if (step != null) step.m_22120_(STEP_UUID);

            // Arrest only horizontal momentum.
            Vec3 velocity = caster.m_20184_();
            caster.m_20334_(0.0D, velocity.f_82480_, 0.0D);
            markVelocityChanged(caster);
            // Fixed once here; hold, bite and explosion all use this point.
            finisherPoint = caster.m_20182_().m_82549_(direction.m_82490_(FINISHER_AHEAD_BLOCKS));
            stopRun();
            AAAParticlesManager.spawnAt(level,
                EffekseerEffects.Thunder.path("honoikazuchi_dragon_finisher", variant),
                caster.m_20182_(), 1.0F, 0.0F, yawDegrees(direction), 0.0F);
            play(ModSounds.THUNDER_HONOIKAZUCHI_FINISHER, 1.6F);
            // Captured targets still alive and in this level get their paralysis refreshed for the
            // finisher.
            for (LivingEntity target : capturedEntities) {
                if (!target.m_6084_() || target.m_9236_() != level) continue;
                paralyse(target, true);
            }
            // Pins targets on this tick, since HOLD_CAPTURED starts only on the next one.
            holdCaptured();
        }

        /**
         * Fades the charge loop started at CHARGE_SOUND_TICK over CHARGE_SOUND_FADE_TICKS.
         */
        private void fadeChargeSound() {
            TechniqueSoundDispatcher.fadeOutOnEntity(level, caster,
                ModSounds.THUNDER_HONOIKAZUCHI_CHARGE, SoundSource.PLAYERS,
                CHARGE_SOUND_FADE_TICKS);
        }

        /**
         * On each held tick, every captured target still alive and in this level is teleported to
         * the finisher point with its velocity zeroed, so it cannot drift.
         */
        private void holdCaptured() {
            for (LivingEntity target : capturedEntities) {
                if (!target.m_6084_() || target.m_9236_() != level) continue;
                teleport(target, finisherPoint);
                target.m_20256_(Vec3.f_82478_);
                target.f_19789_ = 0.0F;
                markVelocityChanged(target);
            }
        }

        private void bite() {
            hit(bitten);
        }

        private void explode() {
            hit(blasted);
        }

        /**
         * A zero-length segment with blastRadius reaches any target around finisherPoint that
         * passes the caster's target filter, captured or not.
         */
        private void hit(Set<UUID> already) {
            List<LivingEntity> reached = HitboxUtil.findLivingAlongSegment(
                level, finisherPoint, finisherPoint, blastRadius,
                TechniqueHelpers.targetFilter(caster));
            if (reached.isEmpty()) return;
            DamageSource source = TechniqueHelpers.techniqueDamageSource(caster, level);
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : reached) {
                    // Added before damage, so a rejected hit is not retried in the same beat.
                    if (!already.add(target.m_20148_())) continue;
                    UUID targetId = target.m_20148_();
                    Float multiplier = markMultipliers.get(targetId);
                    // Without a stored multiplier, one is taken from the target's current marks.
                    // When m_6469_ returns true on that first hit, marks are consumed and the
                    // multiplier is stored from the pre-consumption level, so the other beat deals
                    // the same scale. If the bite is rejected, the explosion recomputes from the
                    // marks present then.
                    boolean firstAcceptedHit = multiplier == null;
                    if (firstAcceptedHit) {
                        int markLevel = ThunderMarkSystem.getMarkLevel(target);
                        multiplier = ThunderMarkSystem.eligibleDamageMultiplier(
                            markLevel, TechniqueBalanceConfig.COMMON
                                .thunderHonoikazuchiMarkCost.get());
                    }
                    if (target.m_6469_(source, damage * multiplier) && firstAcceptedHit) {
                        int previousLevel = ThunderMarkSystem.consumeMarks(
                            caster,
                            target,
                            TechniqueBalanceConfig.COMMON.thunderHonoikazuchiMarkCost.get()
                        );
                        markMultipliers.put(targetId,
                            ThunderMarkSystem.eligibleDamageMultiplier(
                                previousLevel, TechniqueBalanceConfig.COMMON
                                    .thunderHonoikazuchiMarkCost.get()));
                    }
                }
            });
        }

        /**
         * Every sound plays on the caster at pitch 1.0 in the player category.
         */
        private void play(RegistryObject<SoundEvent> sound, float volume) {
            TechniqueSoundDispatcher.playOnEntity(level, caster, sound,
                SoundSource.PLAYERS, volume, 1.0F);
        }

        /**
         * Does nothing once the run is already stopped.
         */
        private void stopRun() {
            if (!runSpawned) return;
            runSpawned = false;
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                S2C_HonoikazuchiDragonVfx.stop(caster.m_19879_()));
        }

        /**
         * A conditional remove, so a cast that was replaced does not evict its successor.
         */
        private void cancel() {
            ACTIVE.remove(caster.m_20148_(), this);
            finish();
        }

        /**
         * Reached from the tick loop or from cancel. Undoes visuals, animation and step height,
         * then reports the technique done through Techniques.completeNpcExecution.
         */
        private void finish() {
            if (finished) return;
            finished = true;
            stopRun();
            TechniqueAnimations.stopAnimation(caster, S2C_StopAnimation.Cause.SCHEDULED_END);
            AttributeInstance step = caster.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (step != null) step.m_22120_(STEP_UUID);
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_HONOIKAZUCHI);
        }
    }
}
