/*
 * Implements a demon mob that comes in three sizes, weak, normal and strong, with the variant kept
 * in synced entity data and set from a profile id chosen at spawn or given in the spawn tag. On
 * the server each tick does one of two things: it runs a timed recovery while the demon is downed,
 * or it runs a staggered schedule of sunlight damage, natural regeneration, wisteria poison and
 * wisteria-area damage. A desperate-regeneration mode moves through request, flee and heal states.
 * Its request flag and flee direction are held here and read by the AI goal, and every exit goes
 * through stopDesperateRegen. Timers tied to tick count are rebased when the entity is loaded, and
 * static spawn rules gate natural spawning.
 */
package io.github.dramebex.kimetsucraft.entity.demon;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.damage.ModDamageTypes;
import io.github.dramebex.kimetsucraft.entity.ai.AvoidWisteriaGoal;
import io.github.dramebex.kimetsucraft.entity.ai.DemonDesperateRegenGoal;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;
import io.github.dramebex.kimetsucraft.particle.ModParticles;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.world.WisteriaTracker;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

public class BaseDemonEntity extends BaseSlayerNpcEntity {
    /**
     * Fallback weights out of 100, used for non-natural spawns and when all configured natural
     * weights add up to zero or less.
     */
    private static final int DEFAULT_WEAK_SPAWN_WEIGHT = 70;
    private static final int DEFAULT_NORMAL_SPAWN_WEIGHT = 25;
    private static final int DEFAULT_STRONG_SPAWN_WEIGHT = 5;
    /**
     * Makes the zero-weight error log once per game session, shared by spawn checks and profile
     * rolls across every demon.
     */
    private static final AtomicBoolean INVALID_VARIANT_WEIGHTS_WARNED = new AtomicBoolean();
    /**
     * Fixed UUID so the flee speed modifier can be removed and re-added by identity on each speed
     * refresh.
     */
    private static final UUID DESPERATE_REGEN_FLEE_SPEED_BOOST_UUID =
        UUID.fromString("8b56e738-458e-4d36-86d1-a1544c68fd50");

    /**
     * Synced to clients so that size and hitbox follow the variant (0 weak, 1 normal, 2 strong).
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(BaseDemonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DOWNED =
            SynchedEntityData.m_135353_(BaseDemonEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds one of the DESPERATE_PHASE_* values below; synced so clients can see fleeing or
     * healing.
     */
    private static final EntityDataAccessor<Byte> DATA_DESPERATE_REGEN_PHASE =
            SynchedEntityData.m_135353_(BaseDemonEntity.class, EntityDataSerializers.f_135027_);

    public static final byte DESPERATE_PHASE_NONE = 0;
    public static final byte DESPERATE_PHASE_FLEE = 1;
    public static final byte DESPERATE_PHASE_HEAL = 2;

    /**
     * Tick-count timestamp of the last execution-source hit or positive poison application. It
     * starts far in the past so regen suppression and the grace window begin closed.
     */
    private int nichirinHitTick = -1000;
    @Nullable
    private UUID lastExecutionAttackerId = null;
    /**
     * Poison lasts while tickCount is below this value. It is measured in tickCount, not game
     * time, so it is rebased on load.
     */
    private int wisteriaPoisonUntilTick = -1000;
    @Nullable private Entity wisteriaPoisonSource = null;
    /**
     * Game time at which the downed state began; -1 means not downed or not yet stamped.
     */
    private long downedStartTick = -1;
    /**
     * Carries the fractional part of per-pulse downed healing, so that only whole health points
     * are applied.
     */
    private double downedRegenAccumulator = 0.0;
    private boolean immortalityGuard = false;
    private boolean cachedNearWisteria = false;
    private int lastWisteriaCheckTick = -1000;
    /**
     * Game time at which desperate regen last ended; the cooldown is measured from it. The very
     * negative start lets the first use pass the cooldown check.
     */
    private long lastDesperateRegenTick = -100000L;
    private boolean desperateRegenRequested = false;
    @Nullable private Vec3 desperateRegenFleeDirection = null;
    /**
     * Ticks left during which fall distance is zeroed after a leap is granted.
     */
    private int desperateRegenNoFallTicks = 0;
    private long desperateRegenStartTick = -1L;

    public BaseDemonEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public int m_5792_() {
        // Returns the larger of the two placement-attempt settings, so the result still holds if
        // min is configured above max.
        return Math.max(GameplayConfig.COMMON.demonNaturalSpawnMinPlacementAttempts.get(), GameplayConfig.COMMON.demonNaturalSpawnMaxPlacementAttempts.get());
    }

    private static final EntityDimensions DIMENSIONS_WEAK = EntityDimensions.m_20395_(0.6F, 1.95F);
    private static final EntityDimensions DIMENSIONS_NORMAL = EntityDimensions.m_20395_(0.75F, 2.68F);
    private static final EntityDimensions DIMENSIONS_STRONG = EntityDimensions.m_20395_(0.95F, 3.40F);

    @Override
    public @Nonnull EntityDimensions m_6972_(@Nonnull Pose pose) {
        // Any variant value other than 1 or 2 falls back to the weak hitbox.
        return switch (getVariant()) {
            case 1 -> DIMENSIONS_NORMAL;
            case 2 -> DIMENSIONS_STRONG;
            default -> DIMENSIONS_WEAK;
        };
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Demon values for max health, attack damage, movement speed, follow range and armor on
        // top of the shared slayer NPC base, plus one extra block of step height.
        return BaseSlayerNpcEntity.createBaseAttributes()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 3.0)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 1.0);
    }

    @Override
    protected String getDefaultProfileId() {
        return "kimetsucraft:demon_normal";
    }

    @Override
    public void setProfile(String profileId) {
        super.setProfile(profileId);
        // Unknown profile ids keep the current variant; the parent profile is applied either way.
        int targetVariant = switch (profileId) {
            case "kimetsucraft:demon_weak" -> 0;
            case "kimetsucraft:demon_normal" -> 1;
            case "kimetsucraft:demon_strong" -> 2;
            default -> -1;
        };
        if (targetVariant >= 0) {
            setVariant(targetVariant);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // New demons default to the normal variant until a profile or saved data changes it.
        this.f_19804_.m_135372_(DATA_VARIANT, 1);
        this.f_19804_.m_135372_(DATA_DOWNED, false);
        this.f_19804_.m_135372_(DATA_DESPERATE_REGEN_PHASE, DESPERATE_PHASE_NONE);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public void setVariant(int variant) {
        // Clamps to 0..2; for example 5 becomes 2 and -3 becomes 0. Dimensions are refreshed even
        // when the value is unchanged.
        int clamped = Math.max(0, Math.min(variant, 2));
        if (this.f_19804_.m_135370_(DATA_VARIANT) != clamped) {
            this.f_19804_.m_135381_(DATA_VARIANT, clamped);
        }
        this.m_6210_();
    }

    public boolean isDowned() {
        return this.f_19804_.m_135370_(DATA_DOWNED);
    }

    public boolean isImmortalityGuardActive() {
        return this.immortalityGuard;
    }

    public void setImmortalityGuard(boolean active) {
        this.immortalityGuard = active;
    }

    public boolean canBeExecutedBy(DamageSource source) {
        return DemonExecutionSource.isValidExecutionSource(this, source);
    }

    public boolean isWithinExecutionGraceWindow() {
        int suppressTicks = GameplayConfig.COMMON.demonNichirinRegenSuppressTicks.get();
        // Open only when suppression is configured above zero and fewer than that many ticks have
        // passed since the last execution-source hit. For example, with 100 ticks, a hit at tick
        // 400 keeps the window open through tick 499.
        return suppressTicks > 0 && this.f_19797_ - this.nichirinHitTick < suppressTicks;
    }

    @Nullable
    public UUID getLastExecutionAttackerId() {
        return this.lastExecutionAttackerId;
    }

    public void enterDowned(DamageSource source) {
        // Ignored if already downed or already dying, so the start time is not reset by repeated
        // calls.
        if (this.isDowned() || this.m_21224_()) {
            return;
        }
        // Cancels a pending request as well as an active phase, and starts the desperate regen
        // cooldown.
        if (this.isDesperateRegenerating() || this.desperateRegenRequested) {
            this.stopDesperateRegen();
        }
        this.f_19804_.m_135381_(DATA_DOWNED, true);
        this.downedStartTick = this.m_9236_().m_46467_();
        this.downedRegenAccumulator = 0.0;
        // Lifts health to at least 1 so the demon stays alive while downed.
        if (this.m_21223_() < 1.0f) {
            this.m_21153_(1.0f);
        }
        // Drops the target, aggression, path and any combo, so that nothing from combat carries
        // into the downed pose.
        this.m_6710_(null);
        this.m_21561_(false);
        this.m_21573_().m_26573_();
        this.getTechniqueState().cancelComboAndCleanup(this);

        int minDuration = GameplayConfig.COMMON.demonDownedMinDurationTicks.get();
        // The animation length matches the configured minimum downed duration (at least 1 tick),
        // and the recovery in tickDownedRecovery ends on the same duration.
        this.playTechniqueAnimation("demon_down", Math.max(1, minDuration), 1000);
    }

    public void exitDowned() {
        if (!this.isDowned()) {
            return;
        }
        this.f_19804_.m_135381_(DATA_DOWNED, false);
        this.downedStartTick = -1;
        this.downedRegenAccumulator = 0.0;
        // Clears the current animation id so the downed animation stops on clients.
        this.f_19804_.m_135381_(DATA_CURRENT_ANIM, "");
    }

    private void tickDownedRecovery() {
        if (!this.isDowned()) {
            return;
        }
        if (this.m_21224_()) {
            this.exitDowned();
            return;
        }
        // Covers a downed flag loaded without a start tick; the timer starts from now.
        if (this.downedStartTick < 0) {
            this.downedStartTick = this.m_9236_().m_46467_();
        }
        // Repeated every tick, because other code could otherwise give the demon a target or path
        // while it is downed.
        this.m_6710_(null);
        this.m_21561_(false);
        this.m_21573_().m_26573_();
        if (this.m_21223_() <= 1.0f) {
            this.m_21153_(1.0f);
        }

        int minDuration = Math.max(1, GameplayConfig.COMMON.demonDownedMinDurationTicks.get());
        int pulseTicks = Math.max(1, GameplayConfig.COMMON.demonDownedRegenPulseTicks.get());
        int regenDelayTicks = Math.max(0, GameplayConfig.COMMON.demonDownedRegenDelayTicks.get());
        // The part of the downed time after the regen delay, over which healing is spread.
        int effectiveRegenWindowTicks = Math.max(0, minDuration - regenDelayTicks);
        long elapsed = this.m_9236_().m_46467_() - this.downedStartTick;
        // When the minimum duration is reached the demon is restored to full health and leaves the
        // downed state, whatever the pulses have healed so far.
        if (elapsed >= minDuration) {
            this.m_21153_(this.m_21233_());
            this.exitDowned();
            return;
        }
        // Heals only on exact pulse ticks after the delay. For example, with delay 40 and pulse
        // 20, healing happens at elapsed 40, 60, 80 and so on.
        if (elapsed < regenDelayTicks || (elapsed - regenDelayTicks) % pulseTicks != 0L) {
            return;
        }

        float maxHealth = this.m_21233_();
        if (maxHealth <= 1.0f || this.m_21223_() >= maxHealth) {
            return;
        }
        // Spreads the health from 1 up to max across the pulses in the window. For example,
        // duration 200, delay 40, pulse 20 and max 80 give 8 pulses of 79/8 = 9.875. The first
        // pulse heals 9 and carries 0.875; the second accumulates 10.75, heals 10 and carries
        // 0.75.
        int totalPulses = Math.max(1, effectiveRegenWindowTicks / pulseTicks);
        double healPerPulse = Math.max(0.0, (maxHealth - 1.0f) / totalPulses);
        this.downedRegenAccumulator += healPerPulse;
        int wholeHeal = (int) Math.floor(this.downedRegenAccumulator);
        if (wholeHeal > 0) {
            this.m_21153_(Math.min(maxHealth, this.m_21223_() + wholeHeal));
            this.downedRegenAccumulator -= wholeHeal;
        }
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Clients get the variant through sync, so their hitbox is recalculated here when it
        // changes.
        if (DATA_VARIANT.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public void m_6043_() {
        // When the option is on and difficulty is peaceful, the demon is removed outright instead
        // of going through the normal despawn check.
        if (GameplayConfig.COMMON.demonDespawnOnPeaceful.get() && this.m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            this.m_146870_();
            return;
        }
        super.m_6043_();
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The desperate regen goal has top priority, above wisteria avoidance and the inherited
        // goals.
        this.f_21345_.m_25352_(0, new DemonDesperateRegenGoal(this));
        this.f_21345_.m_25352_(1, new AvoidWisteriaGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Hunts slayer NPCs but not fellow demons, at priority 3 after players, with a random
        // check interval of 10 and line of sight required.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, BaseSlayerNpcEntity.class, 10, true, false, target -> !(target instanceof BaseDemonEntity)));
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(
            @Nonnull ServerLevelAccessor level,
            @Nonnull DifficultyInstance difficulty,
            @Nonnull MobSpawnType reason,
            @Nullable SpawnGroupData groupData,
            @Nullable CompoundTag dataTag
    ) {
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, groupData, dataTag);
        // A ProfileId in the spawn tag is used only if it is a demon profile; otherwise a weighted
        // random profile is rolled.
        if (dataTag != null && dataTag.m_128441_("ProfileId")) {
            String explicitProfileId = dataTag.m_128461_("ProfileId");
            if (DemonProfiles.isDemonProfileId(explicitProfileId)) {
                this.setProfile(explicitProfileId);
                this.m_6210_();
                // The inherited initialized flag is reset after the profile is applied, on both
                // paths.
                this.initialized = false;
                return data;
            }
        }
        this.setProfile(selectRandomProfileId(reason));
        this.initialized = false;
        return data;
    }

    private String selectRandomProfileId(MobSpawnType reason) {
        // Only natural and chunk-generation spawns use the configured weights; spawn eggs,
        // commands and others use the fixed defaults.
        boolean naturalSpawn = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
        int weakWeight = naturalSpawn ? GameplayConfig.COMMON.demonWeakVariantSelectionWeight.get() : DEFAULT_WEAK_SPAWN_WEIGHT;
        int normalWeight = naturalSpawn ? GameplayConfig.COMMON.demonNormalVariantSelectionWeight.get() : DEFAULT_NORMAL_SPAWN_WEIGHT;
        int strongWeight = naturalSpawn ? GameplayConfig.COMMON.demonStrongVariantSelectionWeight.get() : DEFAULT_STRONG_SPAWN_WEIGHT;
        int totalWeight = weakWeight + normalWeight + strongWeight;
        // All weights at zero or less would make the roll's bound invalid, so the defaults are
        // used instead and the error is logged once.
        if (totalWeight <= 0) {
            if (INVALID_VARIANT_WEIGHTS_WARNED.compareAndSet(false, true)) {
                KimetsuCraft.LOGGER.error("All demon variant spawn weights are 0. Natural demon spawns are blocked until the config is corrected.");
            }
            weakWeight = DEFAULT_WEAK_SPAWN_WEIGHT;
            normalWeight = DEFAULT_NORMAL_SPAWN_WEIGHT;
            strongWeight = DEFAULT_STRONG_SPAWN_WEIGHT;
            totalWeight = weakWeight + normalWeight + strongWeight;
        }
        // Picks a number below the total and walks the cumulative ranges. With 70/25/5, rolls 0-69
        // give weak, 70-94 give normal and 95-99 give strong.
        int roll = this.f_19796_.m_188503_(totalWeight);
        if (roll < weakWeight) {
            return "kimetsucraft:demon_weak";
        }
        if (roll < weakWeight + normalWeight) {
            return "kimetsucraft:demon_normal";
        }
        return "kimetsucraft:demon_strong";
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All the logic below runs on the server only; clients see its effects through synced
        // data.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // While downed, only recovery runs: no sun, regen, wisteria or desperate regen checks.
        if (this.isDowned()) {
            this.tickDownedRecovery();
            return;
        }

        // Runs every tick, before the checks, so the fall-damage protection counts down steadily.
        this.tickDesperateRegenNoFall();
        // The checks are offset within each cycle (3 in 10; 10, 5 and 0 in 20; 15 in 60) so they
        // land on different ticks. The once-per-second checks apply per-second amounts directly.
        if (this.f_19797_ % 10 == 3 && this.canUseDesperateRegen()) {
            this.requestDesperateRegen();
        }

        if (this.f_19797_ % 20 == 10) {
            tickSunDamage();
        }
        if (this.f_19797_ % 20 == 5) {
            tickDemonRegeneration();
        }
        if (this.f_19797_ % 20 == 0) {
            tickWisteriaPoisonDot();
        }
        if (this.f_19797_ % 60 == 15) {
            tickWisteriaDamage();
        }
    }

    private void tickSunDamage() {
        if (!this.m_9236_().m_46461_()) return;
        if (!this.m_9236_().m_45527_(this.m_20183_())) return;
        // With helmet protection on, any non-empty head item blocks sun damage.
        if (GameplayConfig.COMMON.demonSunHelmetProtection.get() && !this.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
            return;
        }
        float damage = GameplayConfig.COMMON.demonSunDamagePerSecond.get().floatValue();
        int fireSeconds = GameplayConfig.COMMON.demonSunFireSeconds.get();
        if (fireSeconds > 0) {
            this.m_20254_(fireSeconds);
        }
        // The sunlight damage source names the demon itself as its entity.
        this.m_6469_(createCustomDamageSource(ModDamageTypes.DEMON_SUNLIGHT), damage);
    }

    private void tickDemonRegeneration() {
        if (this.m_21223_() >= this.m_21233_()) return;
        if (this.m_21224_()) return;
        int suppressTicks = GameplayConfig.COMMON.demonNichirinRegenSuppressTicks.get();
        // No natural regen while an execution-source hit is recent or while poisoned.
        if (this.f_19797_ - nichirinHitTick < suppressTicks) {
            return;
        }
        if (this.f_19797_ < wisteriaPoisonUntilTick) {
            return;
        }
        NpcProfile p = this.getProfile();
        Double profileRegen = p != null ? p.regenPerSecond() : null;
        // A profile's own regen rate overrides the config default; a missing profile or missing
        // rate uses the config value.
        float regenPerSecond = profileRegen != null ? profileRegen.floatValue()
                           : GameplayConfig.COMMON.demonRegenPerSecond.get().floatValue();
        this.m_5634_(regenPerSecond);
    }

    private void tickWisteriaPoisonDot() {
        if (!this.isWisteriaPoisoned()) return;
        if (this.m_21224_()) return;
        float damagePerSecond = GameplayConfig.COMMON.wisteriaPoisonDamage.get().floatValue();
        var typeHolder = this.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ModDamageTypes.DEMON_WISTERIA);
        // Damage is credited to whoever applied the poison when known, otherwise to the demon
        // itself.
        DamageSource wisteriaDmg = wisteriaPoisonSource != null
                ? new DamageSource(typeHolder, wisteriaPoisonSource)
                : new DamageSource(typeHolder, this);
        this.m_6469_(wisteriaDmg, damagePerSecond);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Sends 3 petals from mid-body, spread by half the width and 0.3 of the height.
            serverLevel.m_8767_(ModParticles.WISTERIA_PETAL.get(),
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                    3, this.m_20205_() * 0.5, this.m_20206_() * 0.3, this.m_20205_() * 0.5, 0.02);
        }
    }

    private void tickWisteriaDamage() {
        updateWisteriaCache();
        if (cachedNearWisteria) {
            // Runs once every 60 ticks, so the per-second value is tripled to keep the same
            // average rate.
            float damage = GameplayConfig.COMMON.wisteriaDamagePerSecond.get().floatValue() * 3;
            if (damage > 0) {
                this.m_6469_(createCustomDamageSource(ModDamageTypes.DEMON_WISTERIA), damage);
            }
        }
    }

    private DamageSource createCustomDamageSource(ResourceKey<DamageType> key) {
        var typeHolder = this.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
        return new DamageSource(typeHolder, this);
    }

    public void updateWisteriaCache() {
        // Rechecks at most once every 40 ticks whatever the caller; between checks the cached
        // answer stands.
        if (this.f_19797_ - this.lastWisteriaCheckTick < 40) return;
        this.lastWisteriaCheckTick = this.f_19797_;
        // A level with no wisteria at all skips the radius search.
        if (!WisteriaTracker.hasAnyWisteria(this.m_9236_())) {
            this.cachedNearWisteria = false;
            return;
        }
        double radius = GameplayConfig.COMMON.wisteriaAntiDemonRadius.get();
        this.cachedNearWisteria = WisteriaTracker.isNearWisteria(this.m_9236_(), this.m_20183_(), radius);
    }

    public boolean isCachedNearWisteria() { return cachedNearWisteria; }

    public void applyWisteriaPoison(int durationTicks, @Nullable Entity source) {
        // A positive duration also counts as an execution-source hit: it stamps the suppression
        // timer and records a player attacker.
        if (durationTicks > 0) {
            this.nichirinHitTick = this.f_19797_;
            if (source instanceof ServerPlayer attacker) {
                this.lastExecutionAttackerId = attacker.m_20148_();
            }
        }
        int newUntil = this.f_19797_ + durationTicks;
        // Only extends poison and never shortens it; the source is replaced only when the new end
        // is later. A zero or negative duration ends at or before now, so isWisteriaPoisoned stays
        // false.
        if (newUntil > wisteriaPoisonUntilTick) {
            wisteriaPoisonUntilTick = newUntil;
            wisteriaPoisonSource = source;
        }
    }

    public boolean isWisteriaPoisoned() {
        if (this.f_19797_ >= wisteriaPoisonUntilTick) {
            // Clears the stored source once poison has expired, so later poison without a source
            // is credited to the demon.
            wisteriaPoisonSource = null;
            return false;
        }
        return true;
    }

    @Override
    protected void tickRegeneration() {
    }

    public byte getDesperateRegenPhase() {
        return this.f_19804_.m_135370_(DATA_DESPERATE_REGEN_PHASE);
    }

    public boolean isDesperateRegenerating() {
        return getDesperateRegenPhase() != DESPERATE_PHASE_NONE;
    }

    public boolean isDesperateRegenHealing() {
        return getDesperateRegenPhase() == DESPERATE_PHASE_HEAL;
    }

    public boolean isDesperateRegenFleeing() {
        return getDesperateRegenPhase() == DESPERATE_PHASE_FLEE;
    }

    public boolean hasDesperateRegenRequest() {
        return desperateRegenRequested;
    }

    /**
     * Clears only the request flag; the phase and flee direction remain.
     */
    public void consumeDesperateRegenRequest() {
        desperateRegenRequested = false;
    }

    @Nullable
    public Vec3 getDesperateRegenFleeDirection() {
        return desperateRegenFleeDirection;
    }

    public long getDesperateRegenStartTick() {
        return desperateRegenStartTick;
    }

    public boolean canUseDesperateRegen() {
        if (!GameplayConfig.COMMON.demonDesperateRegenEnabled.get()) return false;
        if (this.m_21224_() || this.isDowned()) return false;
        if (this.isDesperateRegenerating()) return false;
        if (desperateRegenRequested) return false;

        float threshold = GameplayConfig.COMMON.demonDesperateRegenHealthThreshold.get().floatValue();
        // Allowed only at or below the threshold fraction of max health. For example, 0.25 of 80
        // means 20 health or less.
        if (this.m_21223_() > this.m_21233_() * threshold) return false;

        int cooldown = GameplayConfig.COMMON.demonDesperateRegenCooldownTicks.get();
        // Cooldown uses game time, which matches the value stopDesperateRegen stores.
        return this.m_9236_().m_46467_() - lastDesperateRegenTick >= cooldown;
    }

    public void requestDesperateRegen() {
        // A second request while one is pending or active does nothing, so the flee direction is
        // not rerolled.
        if (desperateRegenRequested || this.isDesperateRegenerating()) return;
        desperateRegenRequested = true;
        this.getTechniqueState().cancelComboAndCleanup(this);
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            // Flees horizontally straight away from a live target. If the target is within about
            // 0.1 blocks horizontally, or there is none, a random horizontal direction is used.
            Vec3 dir = this.m_20182_().m_82546_(target.m_20182_());
            if (dir.m_165925_() > 0.01) {
                desperateRegenFleeDirection = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
            } else {
                double angle = this.m_217043_().m_188500_() * Math.PI * 2;
                desperateRegenFleeDirection = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            }
        } else {
            double angle = this.m_217043_().m_188500_() * Math.PI * 2;
            desperateRegenFleeDirection = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }
        // Clears the target through the parent setter.
        super.m_6710_(null);
        this.m_21561_(false);
    }

    public void startDesperateRegenFlee() {
        this.f_19804_.m_135381_(DATA_DESPERATE_REGEN_PHASE, DESPERATE_PHASE_FLEE);
        // The start tick is set only when fleeing begins; the heal phase keeps it.
        desperateRegenStartTick = this.m_9236_().m_46467_();
        this.refreshMovementSpeedModifiers();
    }

    public void startDesperateRegenHeal() {
        this.f_19804_.m_135381_(DATA_DESPERATE_REGEN_PHASE, DESPERATE_PHASE_HEAL);
        this.refreshMovementSpeedModifiers();
    }

    public void stopDesperateRegen() {
        // Runs only if a request or phase exists, so a stray call does not restart the cooldown.
        if (!this.isDesperateRegenerating() && !desperateRegenRequested) return;
        this.f_19804_.m_135381_(DATA_DESPERATE_REGEN_PHASE, DESPERATE_PHASE_NONE);
        lastDesperateRegenTick = this.m_9236_().m_46467_();
        desperateRegenRequested = false;
        desperateRegenFleeDirection = null;
        desperateRegenStartTick = -1L;
        desperateRegenNoFallTicks = 0;
        // Removes the flee speed boost now that the phase is NONE.
        this.refreshMovementSpeedModifiers();
    }

    @Override
    protected boolean shouldUseCombatMovementSpeed() {
        return super.shouldUseCombatMovementSpeed() || this.isDesperateRegenFleeing();
    }

    @Override
    protected boolean shouldUseRunAnimation() {
        return super.shouldUseRunAnimation() || this.isDesperateRegenFleeing();
    }

    @Override
    protected void applyAdditionalMovementSpeedModifiers(AttributeInstance speedAttr) {
        // Removing the modifier first lets each refresh add it fresh and drops it once fleeing
        // ends.
        speedAttr.m_22120_(DESPERATE_REGEN_FLEE_SPEED_BOOST_UUID);
        if (!this.isDesperateRegenFleeing()) return;
        // MULTIPLY_TOTAL 0.30 scales the final speed by 1.3; the base of 0.30 becomes 0.39.
        speedAttr.m_22118_(new AttributeModifier(
                DESPERATE_REGEN_FLEE_SPEED_BOOST_UUID,
                "kimetsucraft:desperate_regen_flee_speed_boost",
                0.30,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public void interruptDesperateRegen(DamageSource source) {
        this.stopDesperateRegen();
    }

    private void tickDesperateRegenNoFall() {
        if (desperateRegenNoFallTicks > 0) {
            desperateRegenNoFallTicks--;
            // Zeroing fall distance every tick means landing from the leap deals no fall damage.
            this.f_19789_ = 0;
        }
    }

    public void grantDesperateRegenNoFall() {
        desperateRegenNoFallTicks = GameplayConfig.COMMON.demonDesperateRegenLeapNoFallTicks.get();
        this.f_19789_ = 0;
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        boolean result = super.m_6469_(source, amount);
        // Only hits the parent actually accepted count. Execution-source hits stamp the
        // suppression timer, record a player attacker and may interrupt desperate regen.
        if (result && this.wasHitByExecutionSource(source)) {
            this.nichirinHitTick = this.f_19797_;
            if (source.m_7639_() instanceof ServerPlayer attacker) {
                this.lastExecutionAttackerId = attacker.m_20148_();
            }
            if (this.isDesperateRegenerating() && GameplayConfig.COMMON.demonDesperateRegenNichirinInterrupts.get()) {
                this.interruptDesperateRegen(source);
            }
        }
        // A hit that kills a downed demon ends the downed state so it can die normally.
        if (result && this.isDowned() && this.m_21224_()) {
            this.exitDowned();
        }
        // Any accepted hit on the server can trigger a desperate regen request once health falls
        // under the threshold.
        if (result && !this.m_9236_().f_46443_ && this.canUseDesperateRegen()) {
            this.requestDesperateRegen();
        }
        return result;
    }

    @Override
    protected void tryUseTechnique() {
        if (this.isDowned() || this.isDesperateRegenerating()) return;
        super.tryUseTechnique();
    }

    @Override
    protected void executeTechniqueNow(TechniqueId chosen) {
        if (this.isDowned() || this.isDesperateRegenerating()) {
            return;
        }
        super.executeTechniqueNow(chosen);
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Only new non-null targets are refused while downed or regenerating; clearing the target
        // always passes.
        if ((this.isDowned() || this.isDesperateRegenerating()) && target != null) return;
        super.m_6710_(target);
    }

    @Override
    public void startAttackAnimation() {
        if (this.isDowned() || this.isDesperateRegenerating()) return;
        super.startAttackAnimation();
    }

    private boolean wasHitByExecutionSource(DamageSource source) {
        // Forced-death sources never count as execution hits, so they neither stamp the timer nor
        // interrupt regen.
        if (DemonExecutionSource.isForcedDeathSource(source)) {
            return false;
        }
        return this.canBeExecutedBy(source);
    }

    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("DemonVariant", getVariant());
        tag.m_128405_("NichirinHitTick", nichirinHitTick);
        tag.m_128405_("WisteriaPoisonUntilTick", wisteriaPoisonUntilTick);
        // The tick count is stored so that tick-based timers can be rebased on load, since the
        // count restarts there.
        tag.m_128405_("DemonTickCount", this.f_19797_);
        tag.m_128379_("Downed", isDowned());
        tag.m_128356_("DownedStartTick", downedStartTick);
        tag.m_128347_("DownedRegenAccumulator", downedRegenAccumulator);
        tag.m_128356_("LastDesperateRegenTick", lastDesperateRegenTick);
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("DemonVariant")) {
            setVariant(tag.m_128451_("DemonVariant"));
            this.m_6210_();
        }
        // Rebases each saved tick value by the difference between saved and current tick counts.
        // For example, saved count 5000 and hit tick 4900 become -100 on a fresh entity at 0, so
        // 100 ticks have still passed. Without the saved count, no shift is applied.
        int savedTickCount = tag.m_128441_("DemonTickCount") ? tag.m_128451_("DemonTickCount") : this.f_19797_;
        if (tag.m_128441_("NichirinHitTick")) {
            nichirinHitTick = tag.m_128451_("NichirinHitTick") - savedTickCount + this.f_19797_;
        }
        if (tag.m_128441_("WisteriaPoisonUntilTick")) {
            wisteriaPoisonUntilTick = tag.m_128451_("WisteriaPoisonUntilTick") - savedTickCount + this.f_19797_;
        }
        if (tag.m_128441_("Downed")) {
            this.f_19804_.m_135381_(DATA_DOWNED, tag.m_128471_("Downed"));
        }
        if (tag.m_128441_("DownedStartTick")) {
            // Downed and desperate regen times use game time, so they are stored as they are.
            downedStartTick = tag.m_128454_("DownedStartTick");
        }
        if (tag.m_128441_("DownedRegenAccumulator")) {
            downedRegenAccumulator = tag.m_128459_("DownedRegenAccumulator");
        }
        if (tag.m_128441_("LastDesperateRegenTick")) {
            lastDesperateRegenTick = tag.m_128454_("LastDesperateRegenTick");
        }
    }

    @Override
    public boolean m_7307_(@Nonnull Entity other) {
        // Demons are never allied with slayer NPCs that are not demons; other cases go to the
        // parent.
        if (other instanceof BaseSlayerNpcEntity && !(other instanceof BaseDemonEntity)) return false;
        return super.m_7307_(other);
    }

    @Override
    public int m_213860_() {
        // Gives 10 to 25 experience.
        return 10 + this.f_19796_.m_188503_(16);
    }

    public static boolean checkDemonSpawnRules(
            EntityType<BaseDemonEntity> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        boolean naturalSpawn = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        // Non-natural spawns skip the enable switch and the zero-weight check, but still face the
        // daylight and player rules.
        if (naturalSpawn && !GameplayConfig.COMMON.demonNaturalSpawnEnabled.get()) {
            return false;
        }
        if (naturalSpawn && totalNaturalVariantWeight() <= 0) {
            if (INVALID_VARIANT_WEIGHTS_WARNED.compareAndSet(false, true)) {
                KimetsuCraft.LOGGER.error("All demon variant spawn weights are 0. Natural demon spawns are blocked until the config is corrected.");
            }
            return false;
        }
        // Blocks spawns at positions that can see the sky during the day.
        if (level.m_6018_().m_46461_() && level.m_45527_(pos)) {
            return false;
        }
        return hasEligiblePlayerNearby(level, pos);
    }

    private static int totalNaturalVariantWeight() {
        return GameplayConfig.COMMON.demonWeakVariantSelectionWeight.get()
                + GameplayConfig.COMMON.demonNormalVariantSelectionWeight.get()
                + GameplayConfig.COMMON.demonStrongVariantSelectionWeight.get();
    }

    private static boolean hasEligiblePlayerNearby(ServerLevelAccessor level, BlockPos pos) {
        if (!GameplayConfig.COMMON.demonProgressiveSpawn.get()) return true;
        double radius = GameplayConfig.COMMON.demonProgressiveSpawnRadius.get();
        // Compares squared distances; for example, a radius of 64 gives 4096.
        double radiusSq = radius * radius;
        for (var player : level.m_6018_().m_6907_()) {
            if (player.m_20183_().m_123331_(pos) > radiusSq) continue;

            try {
                // Errors while reading breath data are ignored, and the equipment checks run
                // instead.
                IPlayerBreathData breathData = PlayerBreathProvider.get(player);
                if (breathData.getBreathLevel() >= 1) return true;
            } catch (Exception ignored) {}

            if (player.m_21205_().m_41720_() instanceof NichirinSwordItem) return true;
            // Scans the main inventory list for a nichirin sword item, or any kimetsucraft item
            // whose registry path contains "nichirin".
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_41619_()) continue;
                if (stack.m_41720_() instanceof NichirinSwordItem) return true;
                ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                if (itemKey != null && "kimetsucraft".equals(itemKey.m_135827_()) && itemKey.m_135815_().contains("nichirin")) {
                    return true;
                }
            }
        }
        return false;
    }
}
