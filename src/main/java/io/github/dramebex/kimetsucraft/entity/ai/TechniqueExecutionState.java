/*
 * Runs one NPC's technique as a per-tick state machine. A start call loads timed condition phases
 * from a BreathingConfig and sets a counter that tick() advances. Negative ticks are a
 * pre-execution charge, tick 0 is when the caller should execute and mark the technique, and later
 * ticks run until the phases end or an explicit completion or watchdog arrives. Each tick, the
 * conditions of the phases covering the counter are applied to the entity and compared with the
 * previous tick's set to catch entering and leaving. A ComboExecutionState chains techniques
 * through tickCombo, and the state can be saved to and loaded from NBT.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.control.ControlEffectsProvider;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.control.IControlEffects;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcExecutionPolicy;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.sound.DemonTechniqueSounds;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * One instance holds at most one active technique at a time; isActive() is just activeTechnique !=
 * null, and the public queries read from that single slot.
 */
public class TechniqueExecutionState {

    /**
     * Effects a phase can request. applyConditions handles each one; FREEZE_MOVEMENT,
     * LOCK_ROTATION and HOLD_ROTATION also react to being left, using the previous tick's set.
     */
    public enum Condition {
        FREEZE_MOVEMENT,
        LOCK_ROTATION,
        HOLD_ROTATION,
        FAST_TRACKING,
        DISABLE_AI_TARGETING,
        PUSH_FORWARD,
        PUSH_UP,
        SMOOTH_ROTATION
    }

    /**
     * A window of technique ticks, counted from 0 at execution, during which its conditions apply.
     * The window is half-open: startTick -20 with durationTicks 30 covers -20 through 9 and
     * endTick() is 10. A duration of 0 or less is never active. parameters holds per-condition
     * strengths read by getConditionParameter.
     */
    public record ConditionPhase(
        int startTick,
        int durationTicks,
        EnumSet<Condition> conditions,
        Map<Condition, Float> parameters
    ) {
        /**
         * Phases built this way carry no parameters, so a push they enable reads 0 and adds
         * nothing, and smoothing falls back to 0.1.
         */
        public ConditionPhase(int startTick, int durationTicks, EnumSet<Condition> conditions) {
            this(startTick, durationTicks, conditions, Collections.emptyMap());
        }

        public boolean isActiveAt(int tick) {
            return tick >= startTick && tick < startTick + durationTicks;
        }

        public int endTick() {
            return startTick + durationTicks;
        }

        /**
         * A negative start places the phase in the charge-up before tick 0; the earliest such
         * start is where the counter begins and is the reference for the charge effects.
         */
        public boolean isPreExecution() {
            return startTick < 0;
        }
    }

    /**
     * Fixed identity of the freeze modifier, so applyFreezeMovement can remove the one it added by
     * this UUID, both before adding again and on release.
     */
    private static final UUID SPEED_MOD_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    private static final String SPEED_MOD_NAME = "kc_technique_freeze";

    private TechniqueId activeTechnique = null;
    /**
     * Runs negative during pre-execution, is 0 on the single tick shouldExecuteTechnique() can be
     * true, then grows; phases and isFinished compare against it.
     */
    private int currentTechniqueTick = 0;
    /**
     * Phases resolved for activeTechnique by the config's execution policy; empty when no config
     * was given, which makes isFinished use MIN_TECHNIQUE_DURATION.
     */
    private List<ConditionPhase> activePhases = Collections.emptyList();
    private BreathingConfig activeConfig = null;

    /**
     * Angles aimed at the target while LOCK_ROTATION is active; once rotationInitialized is set,
     * they are reused whenever the target is missing or dead.
     */
    private float lockedYRot = 0.0f;
    private float lockedXRot = 0.0f;
    private boolean rotationInitialized = false;

    /**
     * Facing captured on the first tick of HOLD_ROTATION and reapplied every tick after, until
     * that condition ends.
     */
    private float heldYRot = 0.0f;
    private float heldXRot = 0.0f;
    private boolean heldRotationInitialized = false;

    private LivingEntity lockedTarget = null;
    /**
     * Conditions applied on the previous tick. Comparing with this set switches freeze only on a
     * change and resets the rotation snapshots when their condition ends.
     */
    private EnumSet<Condition> previousConditions = EnumSet.noneOf(Condition.class);
    /**
     * Set only through markTechniqueExecuted; until then isFinished stays false, so tick() never
     * reaches cleanup on its own.
     */
    private boolean techniqueExecuted = false;
    private boolean preExecutionAnimationPlayed = false;
    /**
     * True when started with skipPreExecution, as a combo step may be; it suppresses the
     * thunderclap charge feedback.
     */
    private boolean chainContinuation = false;
    private boolean thunderclapChargeFeedbackStarted = false;
    private int thunderclapChargeBurstCount = 0;
    /**
     * Technique tick at which an explicit-completion technique is force-finished with a warning;
     * -1 when the technique finishes by its phases.
     */
    private int explicitCompletionDeadlineTick = -1;
    /**
     * Tick of the level's m_46467_() clock until which this technique registered a skills lock;
     * unlike the other counters, it is not in technique ticks. Integer.MIN_VALUE means none.
     */
    private int ownedSkillLockExpireTick = Integer.MIN_VALUE;

    /**
     * Flame rengoku bookkeeping: whether the spawn effect and the dragon have happened, the tick
     * of the effect, and how many charge effects were spawned so far.
     */
    private boolean rengokuDragonSpawned = false;
    private boolean rengokuDragonSpawnEffectPlayed = false;
    private int rengokuDragonSpawnEffectTick = 0;
    private int rengokuChargeEffectCount = 0;
    private static final int CHARGE_EFFECT_MAX_COUNT = 4;
    private static final int CHARGE_EFFECT_INTERVAL = 10;

    /**
     * Created lazily by the first combo or by loading a saved combo, then reused for later combos.
     */
    private ComboExecutionState comboState = null;

    /**
     * Ticks after execution that a technique with no phases stays active before finishing.
     */
    private static final int MIN_TECHNIQUE_DURATION = 10;

    /**
     * Single techniques always clean conditions and play the pre-execution part.
     */
    public void startTechnique(TechniqueId technique, LivingEntity target) {
        startTechniqueInternal(technique, target, true, false, null);
    }

    public void startTechnique(TechniqueId technique, LivingEntity target, BreathingConfig config) {
        startTechniqueInternal(technique, target, true, false, config);
    }

    /**
     * Returns false and starts nothing when the combo is null, invalid or refused by the combo
     * state. Otherwise the first step starts with its own clean and skip flags but without a
     * config, so it gets no phases and the default runtime.
     */
    public boolean startCombo(TechniqueCombo combo, LivingEntity target) {
        if (combo == null || !combo.isValid()) return false;

        if (comboState == null) {
            comboState = new ComboExecutionState();
        }
        if (!comboState.startCombo(combo, target)) return false;

        // Only step 0 starts here; later steps are started by tickCombo.
        TechniqueCombo.ComboStep firstStep = combo.getStep(0);
        if (firstStep != null) {
            startTechniqueInternal(firstStep.techniqueId(), target,
                firstStep.cleanConditions(), firstStep.skipPreExecution(), null);
        }
        return true;
    }

    /**
     * Same as the two-argument form, except that the first step receives config, so its phases and
     * runtime policy come from it.
     */
    public boolean startCombo(TechniqueCombo combo, LivingEntity target, BreathingConfig config) {
        if (combo == null || !combo.isValid()) return false;

        if (comboState == null) {
            comboState = new ComboExecutionState();
        }
        if (!comboState.startCombo(combo, target)) return false;

        TechniqueCombo.ComboStep firstStep = combo.getStep(0);
        if (firstStep != null) {
            startTechniqueInternal(firstStep.techniqueId(), target,
                firstStep.cleanConditions(), firstStep.skipPreExecution(), config);
        }
        return true;
    }

    /**
     * Resets all per-technique state and loads phases; used for both single techniques and combo
     * steps.
     */
    private void startTechniqueInternal(TechniqueId technique, LivingEntity target,
                                        boolean cleanConditions, boolean skipPreExecution,
                                        BreathingConfig config) {
        this.activeTechnique = technique;
        // activeConfig must be assigned before runtimeFor below, which reads it to pick the
        // explicit-completion policy.
        this.activeConfig = config;
        if (config != null && config.techniqueConditions() != null) {
            List<ConditionPhase> configured = config.techniqueConditions()
                .getOrDefault(technique, Collections.emptyList());
            this.activePhases = config.npcExecutionPolicy().resolveConditions(technique, configured);
        } else {
            this.activePhases = Collections.emptyList();
        }

        // The counter begins one tick before the earliest phase start because tick() increments
        // before anything else. Example: phases starting at -40 and 0 give -41, and the first
        // tick() sees -40. With skipPreExecution the counter starts at -1, so the first tick() is
        // already tick 0.
        int firstStart = skipPreExecution
            ? 0
            : activePhases.stream().mapToInt(ConditionPhase::startTick).min().orElse(0);
        this.currentTechniqueTick = firstStart - 1;

        // When false, the rotation snapshots and previous conditions are left as they are instead
        // of cleared.
        if (cleanConditions) {
            this.rotationInitialized = false;
            this.lockedYRot = 0.0f;
            this.lockedXRot = 0.0f;
            this.heldRotationInitialized = false;
            this.heldYRot = 0.0f;
            this.heldXRot = 0.0f;
            this.previousConditions.clear();
        }

        this.lockedTarget = target;
        this.techniqueExecuted = false;
        this.preExecutionAnimationPlayed = false;
        this.chainContinuation = skipPreExecution;
        this.thunderclapChargeFeedbackStarted = false;
        this.thunderclapChargeBurstCount = 0;
        NpcExecutionPolicy.TechniqueRuntime runtime = runtimeFor(technique);
        // The watchdog count is used directly as a technique-tick deadline: watchdogTicks 100
        // finishes the technique at tick 100 unless it is completed or extended first.
        this.explicitCompletionDeadlineTick = runtime.explicitCompletion()
            ? runtime.watchdogTicks()
            : -1;
        this.ownedSkillLockExpireTick = Integer.MIN_VALUE;
        this.rengokuDragonSpawned = false;
        this.rengokuDragonSpawnEffectPlayed = false;
        this.rengokuDragonSpawnEffectTick = 0;
        this.rengokuChargeEffectCount = 0;

        // The combo hears of starts only while it is active, so single techniques leave it
        // untouched.
        if (comboState != null && comboState.isActive()) {
            comboState.onTechniqueStarted();
        }
    }

    /**
     * Order within a tick: advance the counter, then the pre-execution animation, charge feedback,
     * rengoku effects, conditions and finally the finish check. This order means cleanup runs
     * after this tick's conditions were applied.
     */
    public void tick(BaseSlayerNpcEntity entity) {
        if (!isActive()) return;

        currentTechniqueTick++;

        // Tried on each negative tick until an animation is found. With no config, or no animation
        // for the technique, nothing plays and the flag stays false.
        if (!preExecutionAnimationPlayed && currentTechniqueTick < 0 && activeConfig != null) {
            ResourceLocation preAnim = activeConfig.preExecutionAnimations().get(activeTechnique);
            if (preAnim != null) {
                TechniqueAnimations.playAnimation(entity, activeTechnique, preAnim);

                DemonTechniqueSounds.playAtAnimationStart(entity, activeTechnique);
                preExecutionAnimationPlayed = true;
            }
        }

        tickThunderclapChargeFeedback(entity);

        // Fires on the first pre-execution tick of flame rengoku on a server level and records
        // that tick, which times the dragon below.
        if (!rengokuDragonSpawnEffectPlayed && currentTechniqueTick < 0
                && activeTechnique == TechniqueId.FLAME_RENGOKU
                && entity.m_9236_() instanceof ServerLevel serverLevel) {
            TechniqueSoundDispatcher.playOnEntity(serverLevel, entity, ModSounds.FLAME_RENGOKU_FIRE_SPAWN,
            SoundSource.PLAYERS, 1.5f, 1.0f);
            AAAParticlesManager.spawnOnEntity(serverLevel, "flame/rengoku_spawn_dragon", entity,
                Vec3.f_82478_, 1.0f, false);
            rengokuDragonSpawnEffectPlayed = true;
            rengokuDragonSpawnEffectTick = currentTechniqueTick;
        }

        // The dragon comes 10 ticks after the spawn effect. This check has no negative-tick guard,
        // so after a short charge it can spawn at or after tick 0. It is handed to Techniques
        // keyed by the entity's m_20148_() value, and cleanup discards it if the technique ends
        // without completing.
        if (!rengokuDragonSpawned && rengokuDragonSpawnEffectPlayed
                && currentTechniqueTick >= rengokuDragonSpawnEffectTick + 10
                && activeTechnique == TechniqueId.FLAME_RENGOKU
                && entity.m_9236_() instanceof ServerLevel serverLevel) {
            TechniqueSoundDispatcher.playOnEntity(serverLevel, entity, ModSounds.FLAME_RENGOKU_DRAGON_SPAWN,
            SoundSource.PLAYERS, 1.5f, 1.0f);
            GeckoVisualEntity dragon = new GeckoVisualEntity(
                ModEntities.GECKO_VISUAL.get(), serverLevel);
            dragon.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            dragon.m_146922_(entity.m_146908_());
            dragon.setVariant("flame_dragon");
            dragon.configure(200, true, true, entity);
            dragon.setLooping(false);
            dragon.setAnimationName("spawn");
            serverLevel.m_7967_(dragon);
            Techniques.setPendingRengokuDragon(entity.m_20148_(), dragon);
            rengokuDragonSpawned = true;
        }

        // Charge effects catch up to one per CHARGE_EFFECT_INTERVAL ticks since the charge began,
        // capped at CHARGE_EFFECT_MAX_COUNT; with no pre-execution phase the start is taken as
        // -60. Example: start -60 at tick -35 gives elapsed 25 and 25/10+1 = 3 expected effects;
        // elapsed 30 reaches the cap of 4. The loop spawns several at once if ticks were skipped.
        if (activeTechnique == TechniqueId.FLAME_RENGOKU && currentTechniqueTick < 0
                && entity.m_9236_() instanceof ServerLevel serverLevel) {
            int preExecStart = activePhases.stream()
                .filter(ConditionPhase::isPreExecution)
                .mapToInt(ConditionPhase::startTick)
                .min().orElse(-60);
            int ticksSinceStart = currentTechniqueTick - preExecStart;
            int expectedEffects = Math.min(ticksSinceStart / CHARGE_EFFECT_INTERVAL + 1, CHARGE_EFFECT_MAX_COUNT);
            while (rengokuChargeEffectCount < expectedEffects) {
                AAAParticlesManager.spawnOnEntity(serverLevel, "flame/charge", entity,
                    Vec3.f_82478_, 1.0f, false);
                rengokuChargeEffectCount++;
            }
        }

        // Recomputed from the phases every tick, so a condition lasts exactly as long as some
        // phase covering the current tick lists it.
        EnumSet<Condition> currentConditions = computeActiveConditions();

        applyConditions(entity, currentConditions);

        // Stored after applying, so the next applyConditions compares against the set applied one
        // tick earlier.
        previousConditions = currentConditions.clone();

        // For an explicit-completion technique, finishing here means the watchdog deadline passed
        // without completeTechnique. That is logged, and the cleanup still counts as completed and
        // applies recovery.
        if (isFinished()) {
            if (requiresExplicitCompletion()) {
                KimetsuCraft.LOGGER.warn(
                    "NPC technique {} reached its completion watchdog for {}",
                    activeTechnique, entity.m_6302_());
            }
            cleanup(entity, true);
        }
    }

    /**
     * Skipped for other techniques and for chain continuations. During negative ticks it starts
     * the charge feedback once and spawns two ground bursts; on reaching tick 0 it stops the
     * feedback.
     */
    private void tickThunderclapChargeFeedback(BaseSlayerNpcEntity entity) {
        if (activeTechnique != TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH || chainContinuation) {
            return;
        }

        if (currentTechniqueTick >= 0) {
            if (thunderclapChargeFeedbackStarted) {
                ThunderclapChainSystem.stopNpcChargeFeedback(entity);
                thunderclapChargeFeedbackStarted = false;
            }
            return;
        }

        int chargeStart = activePhases.stream()
            .filter(ConditionPhase::isPreExecution)
            .mapToInt(ConditionPhase::startTick)
            .min().orElse(0);
        // The charge length is the distance from the earliest pre-execution start to 0, at least
        // 1; elapsed counts from that start.
        int chargeDuration = Math.max(1, -chargeStart);
        int chargeElapsed = currentTechniqueTick - chargeStart;

        if (!thunderclapChargeFeedbackStarted) {
            ThunderclapChainSystem.startNpcChargeFeedback(entity);
            thunderclapChargeFeedbackStarted = true;
        }

        // Bursts land at about 20% and 75% of the charge, the second at least one tick after the
        // first. Example: chargeStart -40 gives duration 40, the first burst at elapsed 8 (tick
        // -32) and the second at elapsed 30 (tick -10).
        int firstBurstAt = Math.max(1, Math.round(chargeDuration * 0.20f));
        int secondBurstAt = Math.max(firstBurstAt + 1, Math.round(chargeDuration * 0.75f));

        // The counter makes each burst happen once, and the first must fire before the second can.
        if (thunderclapChargeBurstCount == 0 && chargeElapsed >= firstBurstAt) {
            ThunderclapChainSystem.spawnNpcChargeGroundBurst(entity);
            thunderclapChargeBurstCount = 1;
        }

        if (thunderclapChargeBurstCount == 1 && chargeElapsed >= secondBurstAt) {
            ThunderclapChainSystem.spawnNpcChargeGroundBurst(entity);
            thunderclapChargeBurstCount = 2;
        }
    }

    private EnumSet<Condition> computeActiveConditions() {
        EnumSet<Condition> result = EnumSet.noneOf(Condition.class);
        for (ConditionPhase phase : activePhases) {
            if (phase.isActiveAt(currentTechniqueTick)) {
                result.addAll(phase.conditions());
            }
        }
        return result;
    }

    /**
     * Takes the value from the first phase, in list order, that is active and lists the condition,
     * even if a later overlapping phase has another value; returns 0 when none is set.
     */
    private float getConditionParameter(Condition condition) {
        for (ConditionPhase phase : activePhases) {
            if (phase.isActiveAt(currentTechniqueTick) && phase.conditions().contains(condition)) {
                return phase.parameters().getOrDefault(condition, 0.0f);
            }
        }
        return 0.0f;
    }

    private void applyConditions(BaseSlayerNpcEntity entity, EnumSet<Condition> conditions) {
        // With lockComboTarget and a living locked target, every aiming condition uses that
        // target; otherwise they use the entity's own m_5448_() target, which may be null.
        boolean lockComboTarget = activeConfig != null
            && activeConfig.npcExecutionPolicy().lockComboTarget();
        LivingEntity effectiveTarget = lockComboTarget
            && lockedTarget != null
            && lockedTarget.m_6084_()
            ? lockedTarget
            : entity.m_5448_();

        // Freeze is edge-triggered: the modifier is added only when FREEZE_MOVEMENT starts and
        // removed only when it stops.
        boolean shouldFreeze = conditions.contains(Condition.FREEZE_MOVEMENT);
        boolean wasFreezeing = previousConditions.contains(Condition.FREEZE_MOVEMENT);
        if (shouldFreeze != wasFreezeing) {
            applyFreezeMovement(entity, shouldFreeze);
        }

        // Leaving LOCK_ROTATION drops the snapshot, so a later lock aims afresh instead of reusing
        // old angles; HOLD_ROTATION below does the same.
        if (conditions.contains(Condition.LOCK_ROTATION)) {
            applyLockRotation(entity, effectiveTarget);
        } else if (previousConditions.contains(Condition.LOCK_ROTATION)) {
            rotationInitialized = false;
            lockedYRot = 0.0f;
            lockedXRot = 0.0f;
        }

        if (conditions.contains(Condition.HOLD_ROTATION)) {
            applyHoldRotation(entity);
        } else if (previousConditions.contains(Condition.HOLD_ROTATION)) {
            heldRotationInitialized = false;
            heldYRot = 0.0f;
            heldXRot = 0.0f;
        }

        // The remaining conditions act on every tick they are active and do nothing when they end.
        if (conditions.contains(Condition.FAST_TRACKING)) {
            applyFastTracking(entity, effectiveTarget);
        }

        if (conditions.contains(Condition.DISABLE_AI_TARGETING)) {
            applyDisableAITargeting(entity);
        }

        // Pushes accumulate: the strength is added to the motion on each active tick, so 0.3 over
        // 5 ticks adds 1.5 along the look direction.
        if (conditions.contains(Condition.PUSH_FORWARD)) {
            float strength = getConditionParameter(Condition.PUSH_FORWARD);
            applyPushForward(entity, strength);
        }

        if (conditions.contains(Condition.PUSH_UP)) {
            float strength = getConditionParameter(Condition.PUSH_UP);
            applyPushUp(entity, strength);
        }

        if (conditions.contains(Condition.SMOOTH_ROTATION)) {
            float smoothness = getConditionParameter(Condition.SMOOTH_ROTATION);
            // A smoothness of 0 would leave the facing unchanged, so missing or non-positive
            // values fall back to 0.1, a tenth of the remaining angle per tick.
            if (smoothness <= 0) smoothness = 0.1f;
            applySmoothRotation(entity, effectiveTarget, smoothness);
        }
    }

    /**
     * MULTIPLY_TOTAL with -1.0 scales the attribute's total by 1 + (-1.0) = 0. Removing by UUID
     * before adding keeps a leftover copy from clashing with the new one. Without the attribute,
     * nothing changes.
     */
    private void applyFreezeMovement(BaseSlayerNpcEntity entity, boolean enable) {
        AttributeInstance speedAttr = entity.m_21051_(Attributes.f_22279_);
        if (speedAttr == null) return;

        AttributeModifier modifier = new AttributeModifier(
            SPEED_MOD_UUID, SPEED_MOD_NAME, -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        if (enable) {
            speedAttr.m_22120_(SPEED_MOD_UUID);
            speedAttr.m_22118_(modifier);
            // Called only when freezing starts, not on every frozen tick.
            entity.m_21573_().m_26573_();
        } else {
            speedAttr.m_22120_(SPEED_MOD_UUID);
        }
    }

    /**
     * Re-aims every tick while the target lives. If the target is missing or dead, the last locked
     * angles are held; if none were ever taken, the entity is left alone.
     */
    private void applyLockRotation(BaseSlayerNpcEntity entity, LivingEntity effectiveTarget) {
        if (effectiveTarget == null || !effectiveTarget.m_6084_()) {
            if (rotationInitialized) {
                applyLockedRotation(entity);
            }
            return;
        }

        try {
            Vec3 targetPos = effectiveTarget.m_20182_();
            Vec3 selfPos = entity.m_20182_();

            double dx = targetPos.f_82479_ - selfPos.f_82479_;
            double dz = targetPos.f_82481_ - selfPos.f_82481_;
            double dy = targetPos.f_82480_ + (double)effectiveTarget.m_20192_()
                      - (selfPos.f_82480_ + (double)entity.m_20192_());

            // A target straight along +z gives atan2(1, 0) = 90°, minus 90° = yaw 0°; along +x,
            // yaw is -90°. Pitch is negative when the target's point is higher, each y being
            // raised by its m_20192_() value.
            float yaw = (float)(Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;

            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
            float pitch = (float)(-(Math.atan2(dy, horizontalDist) * 180.0 / Math.PI));

            // Non-finite angles fall back to the current facing.
            if (Float.isNaN(yaw) || Float.isInfinite(yaw)) yaw = entity.m_146908_();
            if (Float.isNaN(pitch) || Float.isInfinite(pitch)) pitch = entity.m_146909_();

            lockedYRot = yaw;
            lockedXRot = Mth.m_14036_(pitch, -90.0f, 90.0f);
            rotationInitialized = true;

        } catch (Exception e) {
            // If anything above throws, the current facing is locked once, so applyLockedRotation
            // below still has angles.
            if (!rotationInitialized) {
                lockedYRot = entity.m_146908_();
                lockedXRot = entity.m_146909_();
                rotationInitialized = true;
            }
        }

        applyLockedRotation(entity);
    }

    /**
     * Writes the locked angles to every rotation field set here, so none of them keeps an older
     * angle this tick; the yaw also goes to f_20885_ and f_20886_.
     */
    private void applyLockedRotation(BaseSlayerNpcEntity entity) {
        entity.m_146922_(lockedYRot);
        entity.m_146926_(lockedXRot);
        entity.f_19859_ = lockedYRot;
        entity.f_19860_ = lockedXRot;
        entity.f_20885_ = lockedYRot;
        entity.f_20886_ = lockedYRot;
    }

    private void applyHoldRotation(BaseSlayerNpcEntity entity) {
        if (!heldRotationInitialized) {
            // 条件突入の瞬間だけ現在の向きを保存
            heldYRot = entity.m_146908_();
            heldXRot = entity.m_146909_();
            heldRotationInitialized = true;
        }

        // Reapplied every tick, overwriting whatever rotation the entity has at that moment.
        entity.m_146922_(heldYRot);
        entity.m_146926_(heldXRot);
        entity.f_19859_ = heldYRot;
        entity.f_19860_ = heldXRot;
        entity.f_20885_ = heldYRot;
        entity.f_20886_ = heldYRot;
    }

    private void applyFastTracking(BaseSlayerNpcEntity entity, LivingEntity effectiveTarget) {
        if (effectiveTarget == null || !effectiveTarget.m_6084_()) return;

        // Both limits are 180; nothing happens without a living target.
        entity.m_21563_().m_24960_(effectiveTarget, 180.0f, 180.0f);
    }

    /**
     * Pins the entity's target to lockedTarget on each tick it differs, even when lockedTarget is
     * null or dead and regardless of lockComboTarget.
     */
    private void applyDisableAITargeting(BaseSlayerNpcEntity entity) {
        LivingEntity currentTarget = entity.m_5448_();
        if (currentTarget != lockedTarget) {
            entity.m_6710_(lockedTarget);
        }
    }

    private void applyPushForward(BaseSlayerNpcEntity entity, float strength) {
        Vec3 lookVec = entity.m_20154_();
        Vec3 force = lookVec.m_82490_(strength);
        entity.m_20256_(entity.m_20184_().m_82549_(force));
        entity.markImpulse();
    }

    /**
     * Adds strength to the vertical motion on each active tick and leaves the horizontal motion as
     * is.
     */
    private void applyPushUp(BaseSlayerNpcEntity entity, float strength) {
        Vec3 currentMotion = entity.m_20184_();
        entity.m_20334_(currentMotion.f_82479_, currentMotion.f_82480_ + strength, currentMotion.f_82481_);
        entity.markImpulse();
    }

    /**
     * Moves the yaw a fraction of the way toward the target each tick. Example: smoothness 0.1 and
     * a 40° difference turn 4° now, then 3.6° of the 36° left on the next tick. The difference
     * goes through Mth.m_14177_ first, and the pitch uses Mth.m_14179_ with the same fraction and
     * the clamped target. A non-finite yaw skips the tick, and exceptions are swallowed.
     */
    private void applySmoothRotation(BaseSlayerNpcEntity entity, LivingEntity effectiveTarget, float smoothness) {
        if (effectiveTarget == null || !effectiveTarget.m_6084_()) {
            return;
        }
        try {
            Vec3 targetPos = effectiveTarget.m_20182_();
            Vec3 selfPos = entity.m_20182_();
            double dx = targetPos.f_82479_ - selfPos.f_82479_;
            double dz = targetPos.f_82481_ - selfPos.f_82481_;
            double dy = targetPos.f_82480_ + (double) effectiveTarget.m_20192_()
                      - (selfPos.f_82480_ + (double) entity.m_20192_());
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
            float targetPitch = (float) -(Math.atan2(dy, horizontalDist) * 180.0 / Math.PI);

            if (Float.isNaN(targetYaw) || Float.isInfinite(targetYaw)) return;
            if (Float.isNaN(targetPitch) || Float.isInfinite(targetPitch)) {
                targetPitch = entity.m_146909_();
            }

            float currentYaw = entity.m_146908_();
            float currentPitch = entity.m_146909_();
            float yawDiff = Mth.m_14177_(targetYaw - currentYaw);
            float newYaw = currentYaw + yawDiff * smoothness;
            float newPitch = Mth.m_14179_(smoothness, currentPitch, Mth.m_14036_(targetPitch, -90.0f, 90.0f));

            entity.m_146922_(newYaw);
            entity.m_146926_(newPitch);
            entity.f_19859_ = newYaw;
            entity.f_19860_ = newPitch;
            entity.f_20885_ = newYaw;
            entity.f_20886_ = newYaw;

        } catch (Exception e) {
        }
    }

    /**
     * Never finished before the technique is marked executed. After that, explicit-completion
     * techniques end at the watchdog deadline, phase-less ones at MIN_TECHNIQUE_DURATION, and
     * others at the latest phase end. Example: phases ending at 12 and 20 finish at tick 20;
     * phases all ending before 0 finish on the first tick() after marking.
     */
    private boolean isFinished() {
        if (!techniqueExecuted) return false;
        if (requiresExplicitCompletion()) {
            return currentTechniqueTick >= explicitCompletionDeadlineTick;
        }
        if (activePhases.isEmpty()) {
            return currentTechniqueTick >= MIN_TECHNIQUE_DURATION;
        }
        int lastPhaseEnd = activePhases.stream()
                .mapToInt(ConditionPhase::endTick)
                .max()
                .orElse(0);
        return currentTechniqueTick >= lastPhaseEnd;
    }

    /**
     * completed decides whether a pending rengoku dragon is discarded (only when not completed)
     * and whether recovery is applied (only when completed).
     */
    private void cleanup(BaseSlayerNpcEntity entity, boolean completed) {
        // Captured before the reset so that recovery can run after all fields are cleared.
        TechniqueId completedTechnique = activeTechnique;
        if (activeTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH && thunderclapChargeFeedbackStarted) {
            ThunderclapChainSystem.stopNpcChargeFeedback(entity);
        }
        // Always removes the freeze modifier, whatever the last conditions were.
        applyFreezeMovement(entity, false);
        if (!completed && rengokuDragonSpawned) {
            Techniques.discardPendingRengokuDragon(entity.m_20148_());
        }

        // The combo hears of the finish before the fields reset, and recovery runs last.
        if (comboState != null && comboState.isActive()) {
            comboState.onTechniqueFinished();
        }

        activeTechnique = null;
        activePhases = Collections.emptyList();
        activeConfig = null;
        currentTechniqueTick = 0;
        rotationInitialized = false;
        lockedYRot = 0.0f;
        lockedXRot = 0.0f;
        heldRotationInitialized = false;
        heldYRot = 0.0f;
        heldXRot = 0.0f;
        lockedTarget = null;
        techniqueExecuted = false;
        preExecutionAnimationPlayed = false;
        chainContinuation = false;
        thunderclapChargeFeedbackStarted = false;
        thunderclapChargeBurstCount = 0;
        explicitCompletionDeadlineTick = -1;
        ownedSkillLockExpireTick = Integer.MIN_VALUE;
        rengokuDragonSpawned = false;
        rengokuDragonSpawnEffectPlayed = false;
        rengokuDragonSpawnEffectTick = 0;
        rengokuChargeEffectCount = 0;
        previousConditions.clear();
        if (completed && completedTechnique != null) {
            entity.applyNpcTechniqueRecovery(completedTechnique);
        }
    }

    /**
     * Asks the combo for its next technique and starts it if one is due, returning it, or null
     * when none started. The config comes from the entity's profile rather than activeConfig,
     * which cleanup has already cleared.
     */
    public TechniqueId tickCombo(BaseSlayerNpcEntity entity) {
        if (comboState == null || !comboState.isActive()) return null;

        TechniqueId nextTechnique = comboState.tick();
        if (nextTechnique != null) {
            LivingEntity target = comboState.getComboTarget();
            NpcProfile profile = entity.getProfile();
            BreathingConfig config = profile != null ? profile.breathingConfig() : null;
            boolean lockComboTarget = config != null
                && config.npcExecutionPolicy().lockComboTarget();

            if (lockComboTarget) {
                // コンボ全体で対象を一貫させる。対象がいない/死亡ならコンボ途中で止める。
                if (target == null || !target.m_6084_()) {
                    target = entity.m_5448_();
                }
                if (target == null || !target.m_6084_()) {
                    comboState.cancel();
                    return null;
                }
            } else if (target == null) {
                target = entity.m_5448_();
            }

            TechniqueCombo.ComboStep newStep = comboState.getCurrentStep();
            // A missing step falls back to cleaning conditions and playing the pre-execution part.
            boolean clean = newStep != null ? newStep.cleanConditions() : true;
            startTechniqueInternal(nextTechnique, target,
                clean,
                newStep != null && newStep.skipPreExecution(), config);
            return nextTechnique;
        }
        return null;
    }

    public boolean isComboActive() {
        return comboState != null && comboState.isActive();
    }

    public TechniqueCombo getActiveCombo() {
        return comboState != null ? comboState.getActiveCombo() : null;
    }

    public int getComboStepIndex() {
        return comboState != null ? comboState.getCurrentStepIndex() : -1;
    }

    public void cancelCombo() {
        if (comboState != null) {
            comboState.cancel();
        }
    }

    /**
     * Aborts both the combo and the running technique as not completed, so no recovery is applied
     * and a pending rengoku dragon is discarded.
     */
    public void cancelComboAndCleanup(BaseSlayerNpcEntity entity) {
        cancelCombo();
        if (isActive()) {
            cleanup(entity, false);
        }
    }

    public boolean isActive() {
        return activeTechnique != null;
    }

    /**
     * True only on the tick the counter is 0 and until markTechniqueExecuted; once that tick
     * passes, it stays false for this technique.
     */
    public boolean shouldExecuteTechnique() {
        return activeTechnique != null && currentTechniqueTick == 0 && !techniqueExecuted;
    }

    public void markTechniqueExecuted() {
        this.techniqueExecuted = true;
    }

    public TechniqueId getActiveTechnique() {
        return activeTechnique;
    }

    /**
     * Ends the technique early with recovery; refused for a different technique or one not yet
     * marked executed.
     */
    public boolean completeTechnique(BaseSlayerNpcEntity entity, TechniqueId technique) {
        if (technique == null || activeTechnique != technique || !techniqueExecuted) return false;
        cleanup(entity, true);
        return true;
    }

    /**
     * Only moves the deadline later, to at least one tick after now. Example: at tick 30 with
     * deadline 40, ticks 5 keeps 40, while ticks 20 gives 50.
     */
    public boolean extendExplicitCompletionTimeout(TechniqueId technique, int ticks) {
        if (technique == null || activeTechnique != technique || !requiresExplicitCompletion()) {
            return false;
        }
        explicitCompletionDeadlineTick = Math.max(explicitCompletionDeadlineTick,
            currentTechniqueTick + Math.max(1, ticks));
        return true;
    }

    /**
     * Records when a skills lock started by this technique ends, on the level's m_46467_() clock
     * cast to int. Later registrations can only extend it, and negative durations count as 0.
     */
    public boolean registerOwnedSkillLock(BaseSlayerNpcEntity entity, TechniqueId technique, int duration) {
        if (entity == null
                || technique == null
                || activeTechnique != technique
                || !runtimeFor(technique).ownsSkillLock()) {
            return false;
        }
        int now = (int) entity.m_9236_().m_46467_();
        ownedSkillLockExpireTick = Math.max(ownedSkillLockExpireTick, now + Math.max(0, duration));
        return true;
    }

    /**
     * Owned only if the entity's control effects carry BLOCK_SKILLS, are active now and expire at
     * a non-negative tick no later than the one registered here. A lock outlasting the
     * registration, an expired registration or a missing capability all give false.
     */
    public boolean activeTechniqueOwnsSkillLock(BaseSlayerNpcEntity entity) {
        if (!isActive() || !runtimeFor(activeTechnique).ownsSkillLock()) {
            return false;
        }
        int now = (int) entity.m_9236_().m_46467_();
        if (now > ownedSkillLockExpireTick) {
            return false;
        }
        return entity.getCapability(ControlEffectsProvider.CAPABILITY).map((IControlEffects control) -> {
            if (!control.getFlags().contains(ControlFlag.BLOCK_SKILLS) || !control.isActive(now)) {
                return false;
            }
            int actualExpire = control.getExpireTick();
            return actualExpire >= 0 && actualExpire <= ownedSkillLockExpireTick;
        }).orElse(false);
    }

    private boolean requiresExplicitCompletion() {
        return isActive() && runtimeFor(activeTechnique).explicitCompletion();
    }

    /**
     * Without a config or technique, the policy is TechniqueRuntime.timed(0); the start path and
     * every policy query go through here.
     */
    private NpcExecutionPolicy.TechniqueRuntime runtimeFor(TechniqueId technique) {
        if (activeConfig == null || technique == null) {
            return NpcExecutionPolicy.TechniqueRuntime.timed(0);
        }
        return activeConfig.npcExecutionPolicy().runtime(technique);
    }

    public boolean wasPreExecutionAnimationPlayed() {
        return preExecutionAnimationPlayed;
    }

    public boolean isChainContinuation() {
        return chainContinuation;
    }

    public boolean blocksAiGoals() {
        return isActive() && runtimeFor(activeTechnique).blocksAiGoals();
    }

    /**
     * True for combo steps after the first, when the policy opts into per-step cooldowns.
     */
    public boolean isOptInComboContinuation() {
        return isActive()
            && comboState != null
            && comboState.isActive()
            && comboState.getCurrentStepIndex() > 0
            && activeConfig != null
            && activeConfig.npcExecutionPolicy().useComboStepCooldowns();
    }

    public int getCurrentTechniqueTick() {
        return currentTechniqueTick;
    }

    /**
     * Same computation as computeActiveConditions, but gives an empty set while no technique is
     * active.
     */
    public EnumSet<Condition> getActiveConditions() {
        if (!isActive()) return EnumSet.noneOf(Condition.class);
        EnumSet<Condition> result = EnumSet.noneOf(Condition.class);
        for (ConditionPhase phase : activePhases) {
            if (phase.isActiveAt(currentTechniqueTick)) {
                result.addAll(phase.conditions());
            }
        }
        return result;
    }

    /**
     * Technique fields are written only while a technique is active, and the combo only while it
     * is active; the deadline, skill-lock expiry and rengoku fields are not among them.
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        if (activeTechnique != null) {
            tag.m_128359_("ActiveTechnique", activeTechnique.name());
            tag.m_128405_("CurrentTick", currentTechniqueTick);
            tag.m_128350_("LockedYRot", lockedYRot);
            tag.m_128350_("LockedXRot", lockedXRot);
            tag.m_128379_("RotationInitialized", rotationInitialized);
            tag.m_128350_("HeldYRot", heldYRot);
            tag.m_128350_("HeldXRot", heldXRot);
            tag.m_128379_("HeldRotationInitialized", heldRotationInitialized);
            tag.m_128379_("TechniqueExecuted", techniqueExecuted);
            tag.m_128379_("PreExecutionAnimationPlayed", preExecutionAnimationPlayed);
            tag.m_128379_("ChainContinuation", chainContinuation);
            tag.m_128379_("ThunderclapChargeFeedbackStarted", thunderclapChargeFeedbackStarted);
            tag.m_128405_("ThunderclapChargeBurstCount", thunderclapChargeBurstCount);
        }

        if (comboState != null && comboState.isActive()) {
            tag.m_128365_("ComboState", comboState.serializeNBT());
        }

        return tag;
    }

    /**
     * Phases are rebuilt from the config passed in, not from the tag, so they follow that config.
     */
    public void deserializeNBT(CompoundTag tag, BreathingConfig config) {
        if (tag.m_128441_("ActiveTechnique")) {
            try {
                activeTechnique = TechniqueId.valueOf(tag.m_128461_("ActiveTechnique"));
                currentTechniqueTick = tag.m_128451_("CurrentTick");
                lockedYRot = tag.m_128457_("LockedYRot");
                lockedXRot = tag.m_128457_("LockedXRot");
                rotationInitialized = tag.m_128471_("RotationInitialized");
                heldYRot = tag.m_128457_("HeldYRot");
                heldXRot = tag.m_128457_("HeldXRot");
                heldRotationInitialized = tag.m_128471_("HeldRotationInitialized");
                techniqueExecuted = tag.m_128471_("TechniqueExecuted");
                preExecutionAnimationPlayed = tag.m_128471_("PreExecutionAnimationPlayed");
                chainContinuation = tag.m_128471_("ChainContinuation");
                thunderclapChargeFeedbackStarted = tag.m_128471_("ThunderclapChargeFeedbackStarted");
                thunderclapChargeBurstCount = tag.m_128451_("ThunderclapChargeBurstCount");
                activeConfig = config;
                if (config != null && config.techniqueConditions() != null) {
                    List<ConditionPhase> configured = config.techniqueConditions()
                        .getOrDefault(activeTechnique, Collections.emptyList());
                    activePhases = config.npcExecutionPolicy().resolveConditions(
                        activeTechnique, configured);
                } else {
                    activePhases = Collections.emptyList();
                }
                // Explicit-completion techniques are not resumed after loading: the technique is
                // cleared and any combo cancelled, and the method returns before the saved combo
                // is read.
                if (requiresExplicitCompletion()) {
                    activeTechnique = null;
                    activePhases = Collections.emptyList();
                    activeConfig = null;
                    techniqueExecuted = false;
                    chainContinuation = false;
                    if (comboState != null) {
                        comboState.cancel();
                    }
                    return;
                }
            } catch (IllegalArgumentException e) {
                // An unknown technique name leaves no active technique, but the saved combo below
                // is still loaded.
                activeTechnique = null;
                activePhases = Collections.emptyList();
                activeConfig = null;
            }
        }

        // The combo state is created here if needed and restored with the same config.
        if (tag.m_128441_("ComboState")) {
            if (comboState == null) {
                comboState = new ComboExecutionState();
            }
            comboState.deserializeNBT(tag.m_128469_("ComboState"), config);
        }
    }
}
