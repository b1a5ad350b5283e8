/*
 * Runs the shared behaviour of sword-style NPCs that fight with breathing techniques. A profile,
 * chosen by a synced id and resolved lazily, supplies base stats, equipment, drops, dialogue and
 * techniques. Per-entity NpcOverrides, saved in NBT, can replace any of those values, and
 * applyOverrides merges them into breathData and the attribute modifiers. On each server tick the
 * NPC advances its cooldowns and the TechniqueExecutionState, counts down to the next skill pick
 * through WeightedSkillSelector, regenerates, checks its follow target and chasing grace.
 * Animation state reaches clients through synced data and S2C_NpcPlayAnimation packets, and the
 * GeckoLib controller reads it.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.advancement.AdvancementHelper;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;
import io.github.dramebex.kimetsucraft.combat.CombatRelations;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlEffectsProvider;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.dialogue.DialogueManager;
import io.github.dramebex.kimetsucraft.entity.ai.FollowPlayerGoal;
import io.github.dramebex.kimetsucraft.entity.ai.NpcCooldownManager;
import io.github.dramebex.kimetsucraft.entity.ai.NpcDialogueIdleGoal;
import io.github.dramebex.kimetsucraft.entity.ai.PatrolAroundHomeGoal;
import io.github.dramebex.kimetsucraft.entity.ai.RootedNpcControlGoal;
import io.github.dramebex.kimetsucraft.entity.ai.SimpleNpcMeleeGoal;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueCombo;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionGoal;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_NpcPlayAnimation;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.sound.DemonTechniqueSounds;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.StatCurves;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveVfxSystem;
import io.github.dramebex.kimetsucraft.system.flame.NpcFlamePassiveSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.TechniqueVisualTiming;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Subclasses must supply getDefaultProfileId and may override the combat-speed, run-animation and
 * extra speed-modifier hooks. Most mutators expect server-side use; breathData stays null until
 * the first tick builds it, so stat work waits until then.
 */
public abstract class BaseSlayerNpcEntity extends PathfinderMob implements GeoEntity, NeutralMob, TechniqueAnimations.ITechniqueAnimatable, BreathDataHelper.IBreathDataHolder {

    /**
     * Name of the technique animation now playing, or the empty string when none is; the tick
     * countdown clears it when animationTicksRemaining runs out.
     */
    protected static final EntityDataAccessor<String> DATA_CURRENT_ANIM = SynchedEntityData.m_135353_(BaseSlayerNpcEntity.class, EntityDataSerializers.f_135030_);
    /**
     * True for the 10 ticks after startAttackAnimation; the animation controller plays the basic
     * attack while it is set.
     */
    protected static final EntityDataAccessor<Boolean> DATA_ATTACKING = SynchedEntityData.m_135353_(BaseSlayerNpcEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced so clients resolve the same profile; a change on either side re-resolves the cached
     * profile in m_7350_.
     */
    protected static final EntityDataAccessor<String> DATA_PROFILE_ID = SynchedEntityData.m_135353_(BaseSlayerNpcEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Mirrors the effective hostile override; read by isHostileMode for alliance checks and
     * NPC-on-NPC targeting.
     */
    protected static final EntityDataAccessor<Boolean> DATA_HOSTILE_MODE = SynchedEntityData.m_135353_(BaseSlayerNpcEntity.class, EntityDataSerializers.f_135035_);
    /**
     * While true the walk-speed reduction is removed and the run animation may play.
     */
    protected static final EntityDataAccessor<Boolean> DATA_COMBAT_CHASING = SynchedEntityData.m_135353_(BaseSlayerNpcEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Fixed modifier ids let each modifier be removed before it is re-added, so repeated stat
     * updates never stack more than one of each.
     */
    protected static final UUID VITALITY_HEALTH_UUID = UUID.fromString("a1b2c3d4-1234-5678-9abc-def012345678");
    protected static final UUID SPEED_MODIFIER_UUID = UUID.fromString("b2c3d4e5-2345-6789-abcd-ef0123456789");
    protected static final UUID WALK_SPEED_REDUCTION_UUID = UUID.fromString("c3d4e5f6-3456-789a-bcde-f01234567890");

    protected final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null until initializeBreathData runs on the first tick, and stays null if no profile
     * resolves.
     */
    protected MobBreathData breathData;
    /**
     * Cached resolution of DATA_PROFILE_ID; refreshed by setProfile and m_7350_, filled lazily by
     * getProfile.
     */
    protected NpcProfile profile;
    /**
     * Every value here is optional; an empty one falls back to the profile or to a built-in
     * default in the getEffective methods.
     */
    protected NpcOverrides npcOverrides = new NpcOverrides();

    /**
     * Recorded from the entity's position on the first server tick and saved, so a reload keeps
     * the original home rather than the current position.
     */
    @Nullable
    protected BlockPos defaultHomePos;

    /**
     * Cleared by setProfile so the next tick rebuilds breathData for the new profile.
     */
    protected boolean initialized = false;
    /**
     * Guard that makes applyStatModifiers a no-op until something clears it; applyOverrides and
     * reapplyStatModifiers always clear it first.
     */
    protected boolean statsApplied = false;

    /**
     * Ticks until the next skill pick; it only counts down while a live target exists and nothing
     * else is running.
     */
    protected int nextTechniqueTimer = 0;
    protected final WeightedSkillSelector skillSelector = new WeightedSkillSelector();
    protected final NpcCooldownManager cooldownManager = new NpcCooldownManager();
    /**
     * Makes the first pick of a fight come after 20 ticks; reset to false whenever the NPC has no
     * target.
     */
    protected boolean hasUsedFirstTechnique = false;
    /**
     * Assigned lazily in both the constructor and m_8099_; whichever runs first creates it and the
     * other keeps that instance, since TechniqueExecutionGoal holds a reference to it.
     */
    protected TechniqueExecutionState techniqueState;

    protected int animationTicksRemaining = 0;
    protected int attackAnimationTicks = 0;
    /**
     * -1 means no technique animation is running, so any priority may start one.
     */
    protected int currentAnimationPriority = -1;
    /**
     * While positive the NPC counts as busy and the technique countdown pauses.
     */
    protected int basicAttackBusyTicks = 0;
    private static final int BASIC_ATTACK_BUSY_TICKS = 10;

    protected int remainingPersistentAngerTime;
    @Nullable
    protected UUID persistentAngerTarget;

    /**
     * Previous tick's combat state, used to fire the flame passive's start and end hooks only on
     * transitions.
     */
    protected boolean wasInCombat = false;
    /**
     * Ticks left before chasing turns off once the target is gone; started at
     * COMBAT_CHASING_GRACE_TICKS (40).
     */
    protected int combatChasingGraceTicks = 0;
    protected static final int COMBAT_CHASING_GRACE_TICKS = 40;

    public BaseSlayerNpcEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // The field has no initializer, so an instance created by m_8099_ during the superclass
        // constructor survives here and is not replaced.
        if (techniqueState == null) {
            techniqueState = new TechniqueExecutionState();
        }
        // hasUsedFirstTechnique is still false, so this sets the opening delay of 20 ticks.
        resetTechniqueTimer();
    }

    /**
     * Starting attributes before any profile is applied; the health, damage, speed and armor
     * values equal the fallbacks used by getEffectiveMaxHealth (20), getEffectiveAttackDamage (1),
     * getEffectiveMovementSpeed (0.25) and getEffectiveArmor (0).
     */
    public static AttributeSupplier.Builder createBaseAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 2.0);
    }

    /**
     * Supplies the initial synced profile id and the fallback when the synced id does not resolve.
     */
    protected abstract String getDefaultProfileId();

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CURRENT_ANIM, "");
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_PROFILE_ID, getDefaultProfileId());
        this.f_19804_.m_135372_(DATA_HOSTILE_MODE, false);
        this.f_19804_.m_135372_(DATA_COMBAT_CHASING, false);
    }

    /**
     * Ignores ids the registry does not know. For a known id, the breath data is rebuilt on the
     * next tick from the new profile. If breathData already exists, applyOverrides runs at once so
     * the six override stats fall back to the new profile's bases and the attributes are rebuilt.
     */
    public void setProfile(String profileId) {
        if (NpcProfileRegistry.exists(profileId)) {
            this.f_19804_.m_135381_(DATA_PROFILE_ID, profileId);
            this.profile = NpcProfileResolver.resolve(profileId);
            this.initialized = false;
            this.statsApplied = false;
            if (breathData != null) {
                applyOverrides();
            }
        }
    }

    /**
     * Resolves on first use from the synced id, then from the default id. It can still return null
     * when neither resolves, which is why every caller checks for null.
     */
    public NpcProfile getProfile() {
        if (this.profile == null) {
            String id = this.f_19804_.m_135370_(DATA_PROFILE_ID);
            this.profile = NpcProfileResolver.resolve(id);
            if (this.profile == null) {
                this.profile = NpcProfileResolver.resolve(getDefaultProfileId());
            }
        }
        return this.profile;
    }

    @Override
    public Component m_7755_() {
        if (m_8077_()) {
            return super.m_7755_();
        }
        String displayName = getEffectiveDisplayName();
        if (displayName != null && !displayName.isBlank()) {
            return Component.m_237113_(displayName);
        }
        return super.m_7755_();
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_PROFILE_ID.equals(key)) {
            // Runs on whichever side sees the change, so a client's cached profile follows the
            // server's setProfile; a null result is later replaced by the default through
            // getProfile.
            this.profile = NpcProfileResolver.resolve(this.f_19804_.m_135370_(DATA_PROFILE_ID));
        }
    }

    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("ProfileId", this.f_19804_.m_135370_(DATA_PROFILE_ID));
        tag.m_128405_("NextTechniqueTimer", nextTechniqueTimer);

        // Only a running technique or combo is saved, so an idle state stays at its fresh default
        // after loading.
        if (techniqueState.isActive()) {
            tag.m_128365_("TechniqueState", techniqueState.serializeNBT());
        }

        List<String> history = skillSelector.getHistory();
        if (!history.isEmpty()) {
            ListTag historyList = new ListTag();
            for (String entry : history) {
                historyList.add(StringTag.m_129297_(entry));
            }
            tag.m_128365_("SkillHistory", historyList);
        }

        tag.m_128365_("NpcCooldowns", cooldownManager.serializeNBT());
        tag.m_128379_("HasUsedFirstTechnique", hasUsedFirstTechnique);

        if (!npcOverrides.isEmpty()) {
            tag.m_128365_("NpcOverrides", npcOverrides.toTag());
        }

        if (defaultHomePos != null) {
            CompoundTag home = new CompoundTag();
            // Stored as three ints rather than a packed value; m_7378_ requires all three keys
            // before it restores the position.
            home.m_128405_("x", defaultHomePos.m_123341_());
            home.m_128405_("y", defaultHomePos.m_123342_());
            home.m_128405_("z", defaultHomePos.m_123343_());
            tag.m_128365_("DefaultHomePos", home);
        }

        m_21678_(tag);
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);

        if (tag.m_128441_("ProfileId")) {
            setProfile(tag.m_128461_("ProfileId"));
        }

        // A missing key reads as 0, so a fight right after loading triggers a skill pick on the
        // first counted tick.
        nextTechniqueTimer = tag.m_128451_("NextTechniqueTimer");

        if (tag.m_128441_("TechniqueState")) {
            NpcProfile p = getProfile();
            // A null config is passed through when no profile resolves; TechniqueExecutionState
            // must cope with that.
            var config = p != null ? p.breathingConfig() : null;
            techniqueState.deserializeNBT(tag.m_128469_("TechniqueState"), config);
        }

        if (tag.m_128441_("SkillHistory")) {
            // 8 = string tag type
            ListTag historyList = tag.m_128437_("SkillHistory", 8);
            List<String> history = new ArrayList<>();
            for (int i = 0; i < historyList.size(); i++) {
                history.add(historyList.m_128778_(i));
            }
            skillSelector.setHistory(history);
        }

        if (tag.m_128441_("NpcCooldowns")) {
            cooldownManager.deserializeNBT(tag.m_128469_("NpcCooldowns"));
        }

        hasUsedFirstTechnique = tag.m_128471_("HasUsedFirstTechnique");

        if (tag.m_128441_("NpcOverrides")) {
            // The overrides object is replaced rather than merged, so a tag without overrides
            // clears any values set earlier on this entity.
            npcOverrides = new NpcOverrides(tag.m_128469_("NpcOverrides"));
        } else {
            npcOverrides = new NpcOverrides();
        }

        if (tag.m_128441_("DefaultHomePos")) {
            CompoundTag home = tag.m_128469_("DefaultHomePos");
            // A home compound missing any coordinate is ignored and the home is left unchanged.
            if (home.m_128441_("x") && home.m_128441_("y") && home.m_128441_("z")) {
                defaultHomePos = new BlockPos(home.m_128451_("x"), home.m_128451_("y"), home.m_128451_("z"));
            }
        }

        // A top-level HostileMode key, which m_7380_ does not write, replaces the hostile flag
        // read from the overrides tag when present.
        if (tag.m_128441_("HostileMode")) {
            npcOverrides.setHostileMode(tag.m_128471_("HostileMode"));
        }

        // If breathData is still null at this point, only the hostile flag and custom name take
        // effect here, because applyStatModifiers returns early; stat modifiers follow once
        // initializeBreathData calls applyOverrides.
        applyOverrides();
        m_147285_(this.m_9236_(), tag);
    }

    @Override
    protected void m_8099_() {
        // May run before the constructor body, so the technique state is created here if missing
        // and handed to TechniqueExecutionGoal.
        if (techniqueState == null) {
            techniqueState = new TechniqueExecutionState();
        }

        // Priority -1 puts this goal ahead of every other movement goal, including technique
        // execution at 0.
        this.f_21345_.m_25352_(-1, new RootedNpcControlGoal(this));

        this.f_21345_.m_25352_(0, new TechniqueExecutionGoal(this, techniqueState));
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SimpleNpcMeleeGoal(this, 1.2));
        this.f_21345_.m_25352_(2, new NpcDialogueIdleGoal(this));
        this.f_21345_.m_25352_(2, new FollowPlayerGoal(this, 1.1));
        this.f_21345_.m_25352_(3, new PatrolAroundHomeGoal(this, 1.0));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // When this entity is a BaseDemonEntity, only HurtByTargetGoal is added. Otherwise the NPC
        // seeks demons, then monsters, then other slayer NPCs.
        if (!(this instanceof BaseDemonEntity)) {
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, BaseDemonEntity.class, true));
            this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
            // Fires only while this NPC is hostile. Because m_7307_ returns false at once in
            // hostile mode, a hostile NPC treats every other non-demon slayer NPC as a candidate.
            this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, BaseSlayerNpcEntity.class, 10, true, false,
                    target -> target != this && !(target instanceof BaseDemonEntity) && isHostileMode() && !this.m_7307_(target)));
        }
    }

    @Nonnull
    @Override
    protected InteractionResult m_6071_(@Nonnull Player player, @Nonnull InteractionHand hand) {
        // Dialogue starts only on the server, for the main hand and a ServerPlayer; every other
        // case passes.
        if (this.m_9236_().f_46443_) {
            return InteractionResult.PASS;
        }
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);
        // The NPC configurator item is passed through, so right-clicking with it never opens
        // dialogue.
        if (!held.m_41619_() && held.m_150930_(ModItems.NPC_CONFIGURATOR.get())) {
            return InteractionResult.PASS;
        }

        // An NPC with a current target will not talk.
        if (this.m_5448_() != null) {
            return InteractionResult.PASS;
        }

        var currentProfile = getProfile();
        String dialogueId = currentProfile != null ? currentProfile.dialogueId() : null;

        if (dialogueId == null || dialogueId.isBlank()) {
            return InteractionResult.PASS;
        }

        // The meet-trainer advancement is granted only when a dialogue actually started, so a
        // refused start returns PASS without it.
        boolean started = DialogueManager.getInstance().startDialogue(sp, this, dialogueId);
        if (started) {
            AdvancementHelper.grant(sp,
                    "slayer/meet_trainer",
                    "met");
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Runs on both sides, so clients also build breathData. It is set even when no profile
        // resolves, so a failed build is not retried until setProfile clears the flag.
        if (!initialized) {
            initializeBreathData();
            initialized = true;
        }

        if (!this.m_9236_().f_46443_) {
            // While the breath data's no-fall counter is positive, f_19789_ is zeroed each tick
            // and the counter drops by one.
            if (breathData != null && breathData.getNoFallTicks() > 0) {
                this.f_19789_ = 0;
                breathData.setNoFallTicks(breathData.getNoFallTicks() - 1);
            }

            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget instanceof Player && !this.m_6779_(currentTarget)) {
                this.m_21662_();
            }

            ensureDefaultHomePos();
            // Cooldowns tick before the technique state so a cooldown that ends this tick is
            // already clear for anything the state checks.
            cooldownManager.tick();
            techniqueState.tick(this);

            // A technique reaching its execution point fires now unless BLOCK_SKILLS is active at
            // the current game time (cast to int), in which case the whole combo is cancelled and
            // cleaned up.
            if (techniqueState.shouldExecuteTechnique()) {
                boolean skillsBlocked = this.getCapability(ControlEffectsProvider.CAPABILITY)
                        .map(ctrl -> ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS)
                                && ctrl.isActive((int) this.m_9236_().m_46467_()))
                        .orElse(false);
                if (!skillsBlocked) {
                    executeTechniqueNow(techniqueState.getActiveTechnique());
                    techniqueState.markTechniqueExecuted();
                } else {
                    techniqueState.cancelComboAndCleanup(this);
                }
            }

            // Checked again after the execution above, so any control effect applied during it is
            // seen by the combo logic below.
            boolean comboSkillsBlocked = this.getCapability(ControlEffectsProvider.CAPABILITY)
                    .map(ctrl -> ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS)
                            && ctrl.isActive((int) this.m_9236_().m_46467_()))
                    .orElse(false);

            var activeProfile = getProfile();
            // Without a profile the LEGACY policy is used.
            var executionPolicy = activeProfile != null ? activeProfile.breathingConfig().npcExecutionPolicy() : NpcExecutionPolicy.LEGACY;
            // Under a combo-locking policy, a combo is cancelled by PARALYZED, LOCK_CAMERA, or a
            // skill block that the active technique does not own itself. If the block is the
            // technique's own, the combo neither advances nor cancels that tick but simply waits.
            if (executionPolicy.lockComboTarget()) {
                boolean hardComboInterrupt = ControlApi.hasActiveFlag(this, ControlFlag.PARALYZED)
                        || ControlApi.hasActiveFlag(this, ControlFlag.LOCK_CAMERA);
                boolean externalSkillBlock = comboSkillsBlocked && !techniqueState.activeTechniqueOwnsSkillLock(this);
                if (techniqueState.isComboActive() && (hardComboInterrupt || externalSkillBlock)) {
                    techniqueState.cancelComboAndCleanup(this);
                } else if (!comboSkillsBlocked && !hardComboInterrupt) {
                    var nextComboTechnique = techniqueState.tickCombo(this);
                    // The step tickCombo moves to is put on cooldown only when the policy asks for
                    // per-step cooldowns.
                    if (nextComboTechnique != null && executionPolicy.useComboStepCooldowns()) {
                        setNpcTechniqueCooldown(nextComboTechnique);
                    }
                }
            } else if (comboSkillsBlocked && techniqueState.isComboActive()) {
                techniqueState.cancelComboAndCleanup(this);
            } else if (!comboSkillsBlocked) {
                techniqueState.tickCombo(this);
            }

            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                this.m_21666_(serverLevel, true);
            }

            // hpPerSecond in tickRegeneration is applied once per 20 ticks through this check.
            if (this.f_19797_ % 20 == 0) {
                tickRegeneration();
            }

            if (this.f_19797_ % 100 == 0) {
                validateFollowTarget();
            }

            LivingEntity target = this.m_5448_();
            // Busy covers a running technique, a running combo, or the 10-tick window after a
            // basic attack; each one pauses the skill countdown.
            boolean isBusy = techniqueState.isActive() || techniqueState.isComboActive() || isExecutingBasicAttack();
            boolean inCombat = target != null && target.m_6084_();
            // Edge detection: the flame passive gets exactly one start call when a live target
            // appears and one end call when it goes away.
            if (inCombat && !wasInCombat) {
                NpcFlamePassiveSystem.onCombatStart(this);
            } else if (!inCombat && wasInCombat) {
                NpcFlamePassiveSystem.onCombatEnd(this);
            }
            wasInCombat = inCombat;

            tickCombatChasingGrace();

            NpcFlamePassiveSystem.tick(this);
            FlamePassiveVfxSystem.tickNpcAura(this);

            // Example: with the timer at 1 and a live target, it drops to 0, a pick is tried, and
            // the timer resets. Because the reset runs after the pick, a successful first pick
            // already uses the later delay.
            if (target != null && target.m_6084_() && !isBusy) {
                nextTechniqueTimer--;

                if (nextTechniqueTimer <= 0) {
                    tryUseTechnique();
                    resetTechniqueTimer();
                }
            } else if (target == null) {
                hasUsedFirstTechnique = false;
            }
        }

        // Runs on both sides; when the countdown ends, the name and priority are cleared so any
        // later animation can start.
        if (animationTicksRemaining > 0) {
            animationTicksRemaining--;
            if (animationTicksRemaining <= 0) {
                this.f_19804_.m_135381_(DATA_CURRENT_ANIM, "");
                currentAnimationPriority = -1;
            }
        }

        if (attackAnimationTicks > 0) {
            attackAnimationTicks--;
            if (attackAnimationTicks <= 0) {
                this.f_19804_.m_135381_(DATA_ATTACKING, false);
            }
        }

        if (basicAttackBusyTicks > 0) {
            basicAttackBusyTicks--;
        }
    }

    /**
     * Breath level is fixed at 10, with the profile's breath type, allowed techniques and stats.
     * applyOverrides then replaces six stats with their effective values and builds the
     * attributes, and equipment is put on last.
     */
    protected void initializeBreathData() {
        NpcProfile p = getProfile();
        if (p == null) {
            return;
        }

        MobBreathData.Builder builder = MobBreathData.builder()
                .breath(p.breathingConfig().breathType())
                .breathLevel(10)
                .techniques(p.allowedTechniques());

        p.stats().forEach(builder::stat);

        breathData = builder.build();
        applyOverrides();
        applyEquipment();
    }

    protected void applyStatModifiers() {
        if (breathData == null || statsApplied) {
            return;
        }

        // Captured before the base values change so the health fraction can be restored below.
        double previousMaxHealth = this.m_21233_();
        double previousHealth = this.m_21223_();

        this.m_21051_(Attributes.f_22276_).m_22100_(getEffectiveMaxHealth());
        this.m_21051_(Attributes.f_22281_).m_22100_(getEffectiveAttackDamage());
        this.m_21051_(Attributes.f_22279_).m_22100_(getEffectiveMovementSpeed());
        this.m_21051_(Attributes.f_22284_).m_22100_(getEffectiveArmor());
        this.m_21051_(Attributes.f_22278_).m_22100_(getEffectiveKnockbackResistance());

        // The vitality bonus is recomputed from scratch: the old modifier is always removed, and a
        // new one is added only for a positive stat.
        int vitality = breathData.getStats().getOrDefault(StatType.VITALITY, 0);
        AttributeInstance healthAttr = this.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            healthAttr.m_22120_(VITALITY_HEALTH_UUID);
            if (vitality > 0) {
                double hpBonus = StatCurves.sumUpTo(GameplayConfig.COMMON.vitalityHealthPerPointTable.get(), vitality);
                healthAttr.m_22125_(new AttributeModifier(VITALITY_HEALTH_UUID, "kimetsucraft:npc_vitality_health", hpBonus, AttributeModifier.Operation.ADDITION));
            }
        }

        int speed = breathData.getStats().getOrDefault(StatType.SPEED, 0);
        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            speedAttr.m_22120_(SPEED_MODIFIER_UUID);
            if (speed > 0) {
                // The speed stat is held to 0..12 before the table lookup, so a stat of 15 uses
                // the same bonus as 12.
                int cappedSpeed = Math.min(12, Math.max(0, speed));
                double speedMult = StatCurves.sumUpTo(GameplayConfig.COMMON.speedMultiplierPerPointTable.get(), cappedSpeed);
                // A MULTIPLY_TOTAL modifier multiplies the final speed by (1 + speedMult).
                speedAttr.m_22125_(new AttributeModifier(SPEED_MODIFIER_UUID, "kimetsucraft:npc_speed", speedMult, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        PassiveSystem.applyForCurrentBreath(this);

        // Keep the same health fraction after the max health changed
        double newMaxHealth = this.m_21233_();
        if (newMaxHealth > 0.0) {
            // Example: 10 of 20 health before and 40 max after gives a ratio of 0.5 and health 20.
            // A previous max of 0 counts as full health.
            double healthRatio = previousMaxHealth > 0.0 ? previousHealth / previousMaxHealth : 1.0;
            healthRatio = Math.max(0.0, Math.min(1.0, healthRatio));
            this.m_21153_((float) (newMaxHealth * healthRatio));
        }

        statsApplied = true;
        // Re-evaluates the walk-speed reduction and the subclass hook on the speed attribute just
        // rebuilt.
        updateWalkSpeedModifier();
    }

    /**
     * Clears the guard first; a plain applyStatModifiers call does nothing once stats are applied.
     */
    public void reapplyStatModifiers() {
        this.statsApplied = false;
        applyStatModifiers();
    }

    protected void applyEquipment() {
        NpcProfile p = getProfile();
        if (p == null || p.equipment() == null) {
            return;
        }

        EquipmentConfig equipment = p.equipment();
        // Only non-empty profile stacks are equipped, so slots the profile leaves empty keep their
        // current item; every equipped slot gets the same drop chance.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.getForSlot(slot);
            if (!stack.m_41619_()) {
                this.m_8061_(slot, stack.m_41777_());
                this.m_21409_(slot, equipment.dropChance());
            }
        }
    }

    @Override
    protected void m_7472_(@Nonnull DamageSource source, int looting, boolean hitByPlayer) {
        // Profile drops come on top of the inherited loot, and each entry is rolled independently.
        super.m_7472_(source, looting, hitByPlayer);

        NpcProfile p = getProfile();
        if (p == null || p.equipment() == null) {
            return;
        }

        EquipmentConfig equipment = p.equipment();
        if (!equipment.hasDrops()) {
            return;
        }

        for (EquipmentConfig.DropEntry drop : equipment.drops()) {
            if (this.f_19796_.m_188501_() < drop.chance()) {
                int count = drop.minCount();
                if (drop.maxCount() > drop.minCount()) {
                    // Example: min 1 and max 3 adds m_188503_(3) to 1. When max is not above min,
                    // exactly minCount items drop.
                    count += this.f_19796_.m_188503_(drop.maxCount() - drop.minCount() + 1);
                }
                this.m_19983_(new ItemStack(drop.item(), count));
            }
        }
    }

    protected void tickRegeneration() {
        if (breathData == null) return;

        // No healing at or above max health, so regeneration never overheals.
        if (this.m_21223_() >= this.m_21233_()) {
            return;
        }

        // A negative regeneration stat is treated as 0, which leaves only the configured base
        // rate.
        int regen = Math.max(0, breathData.getStats().getOrDefault(StatType.REGENERATION, 0));

        double baseRegen = GameplayConfig.COMMON.baseHealthRegenPerSecond.get();
        // Per call: the configured base plus StatCurves.sumUpTo over the regeneration table for
        // the stat; m_8119_ calls this once every 20 ticks.
        float hpPerSecond = (float) (
                baseRegen + StatCurves.sumUpTo(GameplayConfig.COMMON.regenerationHealthPerPointPerSecondTable.get(), regen)
        );

        if (hpPerSecond > 0) {
            this.m_5634_(hpPerSecond);
        }
    }

    protected void resetTechniqueTimer() {
        if (!hasUsedFirstTechnique) {
            // Opening delay of a fight, 20 ticks.
            nextTechniqueTimer = 20;
        } else {
            NpcProfile p = getProfile();
            if (p != null && p.nextTechniqueDelayTicks() != null) {
                nextTechniqueTimer = p.nextTechniqueDelayTicks();
            } else {
                // Without a fixed profile delay, the wait is 20 plus a random offset from
                // m_188503_(61).
                nextTechniqueTimer = 20 + this.f_19796_.m_188503_(61);
            }
        }
    }

    /**
     * Picks a technique or combo against the current target and hands it to techniqueState;
     * nothing runs here, as m_8119_ executes it when the state reports it is due.
     */
    protected void tryUseTechnique() {
        if (breathData == null) return;

        NpcProfile p = getProfile();
        if (p == null) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        boolean skillsBlocked = this.getCapability(ControlEffectsProvider.CAPABILITY)
                .map(ctrl -> ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS)
                        && ctrl.isActive((int) this.m_9236_().m_46467_()))
                .orElse(false);
        // Under BLOCK_SKILLS no pick is made, but the caller still resets the timer.
        if (skillsBlocked) return;

        var result = skillSelector.selectBestSkill(
                this,
                breathData,
                cooldownManager,
                p.breathingConfig(),
                target,
                p.allowedTechniques().toArray(new TechniqueId[0]),
                p.allowedCombos().toArray(new String[0]),
                getEffectiveComboPreference(),
                p.breathingConfig().npcExecutionPolicy().useProfileWeightOverrides() ? p.weightOverrides() : Map.of()
        );

        if (result.isEmpty()) return;

        // Set before either branch, so a single technique that fails its precast check still ends
        // the opening-delay phase.
        hasUsedFirstTechnique = true;

        if (result.isCombo() && result.combo() != null) {
            TechniqueCombo combo = result.combo();

            techniqueState.startCombo(combo, target, p.breathingConfig());

            var firstStep = combo.getStep(0);
            if (firstStep != null && p.breathingConfig().npcExecutionPolicy().useComboStepCooldowns()) {
                setNpcTechniqueCooldown(firstStep.techniqueId());
            }

            // A combo missing from comboCooldowns gets 100 ticks.
            int cooldown = p.breathingConfig().comboCooldowns().getOrDefault(combo.id(), 100);
            cooldownManager.setComboCooldown(combo.id(), cooldown);

        } else if (result.technique() != null) {
            TechniqueId technique = result.technique();
            // On a failed precast check, the technique neither starts nor gets a cooldown.
            if (!Techniques.passesPrecastChecks(this, technique)) return;
            techniqueState.startTechnique(technique, target, p.breathingConfig());

            // Cooldown order: the profile's per-technique override, then the breathing config,
            // then 60 ticks.
            int cooldown = p.cooldownOverrides().getOrDefault(technique,
                    p.breathingConfig().techniqueCooldowns().getOrDefault(technique, 60));
            cooldownManager.setTechniqueCooldown(technique, cooldown);
        }
    }

    /**
     * Same cooldown lookup as single techniques in tryUseTechnique; used for combo steps when the
     * policy asks for step cooldowns.
     */
    private void setNpcTechniqueCooldown(TechniqueId technique) {
        NpcProfile p = getProfile();
        if (p == null || technique == null) {
            return;
        }
        int cooldown = p.cooldownOverrides().getOrDefault(technique,
                p.breathingConfig().techniqueCooldowns().getOrDefault(technique, 60));
        cooldownManager.setTechniqueCooldown(technique, cooldown);
    }

    /**
     * Only lengthens the wait. Example: with the timer at 15 and 30 recovery ticks it becomes 30,
     * while a timer of 50 stays 50.
     */
    public void applyNpcTechniqueRecovery(TechniqueId technique) {
        NpcProfile p = getProfile();
        if (p == null || technique == null) {
            return;
        }
        int recovery = p.breathingConfig().npcExecutionPolicy().runtime(technique).recoveryTicks();
        nextTechniqueTimer = Math.max(nextTechniqueTimer, recovery);
    }

    protected void executeTechniqueNow(TechniqueId chosen) {
        // Without breath data or a known technique id nothing happens, not even the announcement.
        if (chosen == null || breathData == null) return;
        var def = Techniques.get(chosen);

        // Announcements go to the whole server chat and only when the debug config flag is on;
        // combo steps are shown 1-based, e.g. step index 0 of 3 as "[1/3]".
        boolean announce = def != null && GameplayConfig.COMMON.npcAttackDebugAnnouncements.get();
        if (announce && this.m_9236_() instanceof ServerLevel serverLevel) {
            TechniqueCombo combo = techniqueState.getActiveCombo();
            var p = getProfile();
            String npcName = p != null ? p.displayName() : "NPC";

            if (combo != null) {
                int stepIndex = techniqueState.getComboStepIndex();
                Component message = Component.m_237113_(
                        "§b[" + npcName + "] §d" + combo.name() +
                                " §7[" + (stepIndex + 1) + "/" + combo.stepCount() + "]" +
                                " §fUsing: §a" + def.name());
                serverLevel.m_7654_().m_6846_().m_240416_(message, false);
            } else {
                Component message = Component.m_237113_("§b[" + npcName + "] §fUsing: §a" + def.name());
                serverLevel.m_7654_().m_6846_().m_240416_(message, false);
            }
        }

        if (def != null) {
            // FLAME_BLAZING_CHAIN starts no animation here; every other technique with a mapped
            // animation does.
            if (chosen != TechniqueId.FLAME_BLAZING_CHAIN) {
                ResourceLocation anim = Techniques.mapAnimation(chosen);
                if (anim != null) {
                    int priority = TechniqueAnimations.getPriorityForTechnique(chosen);
                    boolean chainContinuation = techniqueState != null && techniqueState.isChainContinuation();
                    // playTechniqueAnimation drops a same-priority, same-name request while one is
                    // running, so the current animation is stopped first for a chained
                    // THUNDER_THUNDERCLAP_AND_FLASH.
                    if (chainContinuation && chosen == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
                        TechniqueAnimations.stopAnimation(this);
                    }
                    // Marked as a sequence when a pre-execution animation already played, or the
                    // step continues a chain or opt-in combo. A sequence may replace a different
                    // animation of equal priority.
                    boolean isSequence = techniqueState != null && (
                            techniqueState.wasPreExecutionAnimationPlayed() || chainContinuation
                                    || techniqueState.isOptInComboContinuation());
                    TechniqueAnimations.playAnimation(this, chosen, anim, priority, isSequence);
                    if (chosen == TechniqueId.DEMON_PREDATOR_LEAP
                            || chosen == TechniqueId.DEMON_FRENZIED_CLAWS
                            || chosen == TechniqueId.DEMON_BLOOD_SLASH) {
                        DemonTechniqueSounds.playAtAnimationStart(this, chosen);
                    }
                }
            }

            // The generic sound plays for breaths other than water, flame and thunder, unless the
            // technique has its own animation-start sound.
            if (def.breath() != BreathType.WATER && def.breath() != BreathType.FLAME && def.breath() != BreathType.THUNDER
                    && !DemonTechniqueSounds.hasAnimationStartSound(chosen)) {
                if (this.m_9236_() instanceof ServerLevel lvl) {
                    lvl.m_5594_(null, this.m_20183_(),
                            SoundEvents.f_12279_, SoundSource.HOSTILE, 0.6f, 1.2f);
                }
            }

            // The technique's effect runs whenever its definition exists, even if no animation was
            // mapped or started.
            Techniques.executeLogic(this, breathData, chosen);
        }
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        boolean wasHurt = super.m_6469_(source, amount);

        if (wasHurt && !this.m_9236_().f_46443_) {
            NpcFlamePassiveSystem.onDamageReceived(this);

            Entity attacker = source.m_7639_();
            // An allied attacker, including one made allied by m_7307_'s rules, is never turned
            // into a target.
            if (attacker instanceof LivingEntity living && !this.m_7307_(living)) {
                if (this.m_6779_(living)) {
                    this.m_6710_(living);
                    if (living instanceof Player) {
                        // A player attacker also sets the anger time here to 600 ticks and stores
                        // that player's UUID as the anger target.
                        this.m_7870_(600);
                        this.m_6925_(living.m_20148_());
                    }
                }
            }
        }

        return wasHurt;
    }

    @Override
    public int m_6784_() {
        return this.remainingPersistentAngerTime;
    }

    @Override
    public void m_7870_(int time) {
        this.remainingPersistentAngerTime = time;
    }

    @Nullable
    @Override
    public UUID m_6120_() {
        return this.persistentAngerTarget;
    }

    @Override
    public void m_6925_(@Nullable UUID uuid) {
        this.persistentAngerTarget = uuid;
    }

    @Override
    public void m_6825_() {
        // Sets the anger time to 400 plus m_188503_(400).
        this.m_7870_(400 + this.f_19796_.m_188503_(400));
    }

    @Override
    public void playTechniqueAnimation(String animationName, int durationTicks, int priority, boolean isSequence) {
        // An empty name or non-positive duration means stop: local state is cleared and an empty
        // packet with Integer.MAX_VALUE as priority goes to tracking clients.
        if (animationName == null || animationName.isEmpty() || durationTicks <= 0) {
            this.animationTicksRemaining = 0;
            this.currentAnimationPriority = -1;
            this.f_19804_.m_135381_(DATA_CURRENT_ANIM, "");
            if (!this.m_9236_().f_46443_) {
                var animPkt = new S2C_NpcPlayAnimation(
                        this.m_19879_(), "", 0, Integer.MAX_VALUE, false
                );
                KCNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> this),
                        animPkt
                );
            }
            return;
        }

        // A playing animation is only replaced by a higher priority one, or by a different one of a sequence
        if (animationTicksRemaining > 0 && currentAnimationPriority >= 0) {
            if (priority < currentAnimationPriority) {
                return;
            }
            if (priority == currentAnimationPriority
                    && (!isSequence || animationName.equals(getCurrentAnimationName()))) {
                return;
            }
        }

        animationTicksRemaining = durationTicks;
        currentAnimationPriority = priority;
        this.f_19804_.m_135381_(DATA_CURRENT_ANIM, animationName);

        // Only the server sends packets; the synced name is set on both sides.
        if (!this.m_9236_().f_46443_ && !animationName.isEmpty()) {
            var animPkt = new S2C_NpcPlayAnimation(
                    this.m_19879_(), animationName, durationTicks, priority, isSequence
            );
            KCNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> this),
                    animPkt
            );
        }
    }

    @Override
    public int getCurrentAnimationPriority() {
        return currentAnimationPriority;
    }

    public String getCurrentAnimationName() {
        return this.f_19804_.m_135370_(DATA_CURRENT_ANIM);
    }

    public void startAttackAnimation() {
        // A basic attack never interrupts a technique animation; the attack flag and the 10-tick
        // busy window are skipped entirely.
        if (animationTicksRemaining > 0) {
            return;
        }
        attackAnimationTicks = 10;
        this.f_19804_.m_135381_(DATA_ATTACKING, true);
        basicAttackBusyTicks = BASIC_ATTACK_BUSY_TICKS;
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_ATTACKING);
    }

    public boolean isExecutingBasicAttack() {
        return basicAttackBusyTicks > 0;
    }

    public boolean isPlayingTechniqueAnimation() {
        return animationTicksRemaining > 0;
    }

    public boolean isCombatChasing() {
        return this.f_19804_.m_135370_(DATA_COMBAT_CHASING);
    }

    /**
     * Repeating the current value does nothing. Turning chasing off also zeroes the grace, and
     * either change recomputes the walk-speed modifier.
     */
    public void setCombatChasing(boolean chasing) {
        if (this.f_19804_.m_135370_(DATA_COMBAT_CHASING) == chasing) {
            return;
        }
        this.f_19804_.m_135381_(DATA_COMBAT_CHASING, chasing);
        if (!chasing) {
            combatChasingGraceTicks = 0;
        }
        updateWalkSpeedModifier();
    }

    /**
     * Restarts the grace at 40 ticks each call and turns chasing on if it was off.
     */
    public void startCombatChasingGrace() {
        combatChasingGraceTicks = COMBAT_CHASING_GRACE_TICKS;
        if (!isCombatChasing()) {
            this.f_19804_.m_135381_(DATA_COMBAT_CHASING, true);
            updateWalkSpeedModifier();
        }
    }

    /**
     * A live target zeroes the grace. Without one, a positive grace counts down and turns chasing
     * off when it reaches zero; at zero it does nothing.
     */
    private void tickCombatChasingGrace() {
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!isCombatChasing()) {
            return;
        }
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            combatChasingGraceTicks = 0;
            return;
        }
        if (combatChasingGraceTicks > 0) {
            combatChasingGraceTicks--;
            if (combatChasingGraceTicks <= 0) {
                setCombatChasing(false);
            }
        }
    }

    /**
     * Subclass hook: true removes the walk reduction. By default it follows the synced chasing
     * flag.
     */
    protected boolean shouldUseCombatMovementSpeed() {
        return isCombatChasing();
    }

    protected boolean shouldUseRunAnimation() {
        return isCombatChasing();
    }

    /**
     * Runs after the walk reduction on every speed update, so subclass modifiers should also be
     * removed and re-added by id.
     */
    protected void applyAdditionalMovementSpeedModifiers(AttributeInstance speedAttr) {
    }

    protected final void refreshMovementSpeedModifiers() {
        updateWalkSpeedModifier();
    }

    // Outside of combat chasing the NPC walks at reduced speed
    private void updateWalkSpeedModifier() {
        // The modifier is always removed first, so switching states never stacks it. A -0.4
        // MULTIPLY_TOTAL leaves 60% speed, e.g. 0.25 becomes 0.15.
        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr == null) {
            return;
        }
        speedAttr.m_22120_(WALK_SPEED_REDUCTION_UUID);
        if (!shouldUseCombatMovementSpeed()) {
            speedAttr.m_22118_(new AttributeModifier(WALK_SPEED_REDUCTION_UUID, "kimetsucraft:walk_speed_reduction", -0.4, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        applyAdditionalMovementSpeedModifiers(speedAttr);
    }

    public void markImpulse() {
        this.f_19812_ = true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            if (this.m_21224_()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("die"));
            }
            if (this instanceof BaseDemonEntity demon && demon.isDowned()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("demon_down"));
            }

            String techniqueAnim = null;
            boolean cacheTracking = false;
            // On the client, the per-entity packet cache is preferred; the synced name is only a
            // fallback when the cache is not tracking this entity.
            if (this.m_9236_().f_46443_) {
                techniqueAnim = ClientNpcAnimCache.getAnimation(this.m_19879_());
                cacheTracking = ClientNpcAnimCache.isTracking(this.m_19879_());
            }

            if ((techniqueAnim == null || techniqueAnim.isEmpty()) && !cacheTracking) {
                techniqueAnim = getCurrentAnimationName();
            }

            if (techniqueAnim != null && !techniqueAnim.isEmpty()) {
                // Names TechniqueVisualTiming reports as looping play once; all others play and
                // hold their last frame.
                RawAnimation raw = TechniqueVisualTiming.isLooping(techniqueAnim)
                        ? RawAnimation.begin().thenPlay(techniqueAnim)
                        : RawAnimation.begin().thenPlayAndHold(techniqueAnim);
                return state.setAndContinue(raw);
            }

            if (this.isAttacking()) {
                String attackAnim = "attack";
                if (!(this instanceof BaseDemonEntity)) {
                    NpcProfile profile = getProfile();
                    if (profile != null && profile.breathingConfig() != null) {
                        BreathType breath = profile.breathingConfig().breathType();
                        // Non-demon water and flame NPCs use "<breath>_attack" when the model has
                        // it, e.g. FLAME gives "flame_attack"; otherwise plain "attack".
                        if (breath == BreathType.WATER || breath == BreathType.FLAME) {
                            String candidate = breath.name().toLowerCase(Locale.ROOT) + "_attack";
                            if (GeckoAnimationRegistry.isAnimationValidForModel("npc_model", candidate)) {
                                attackAnim = candidate;
                            }
                        }
                    }
                }
                RawAnimation attackRaw;
                if (this instanceof BaseDemonEntity) {
                    attackRaw = RawAnimation.begin().thenPlay(attackAnim);
                } else {
                    attackRaw = RawAnimation.begin().thenPlayAndHold(attackAnim);
                }
                return state.setAndContinue(attackRaw);
            }

            double velocitySq = this.m_20184_().m_165925_();
            // Counts as moving when the horizontal velocity measure exceeds 0.0001 (speed above
            // 0.01) while m_20096_ is true, or when GeckoLib reports movement.
            boolean isMoving = velocitySq > 0.0001 && this.m_20096_();
            if (!isMoving && !state.isMoving()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
            }

            boolean runValid = GeckoAnimationRegistry.isAnimationValidForModel("npc_model", "run");
            // Runs only when the hook allows it and the model defines "run"; otherwise walks.
            String moveAnim = shouldUseRunAnimation() && runValid ? "run" : "walk";
            return state.setAndContinue(RawAnimation.begin().thenLoop(moveAnim));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public boolean m_7307_(@Nonnull Entity other) {
        if (isHostileMode()) {
            return false;
        }

        if (!(this instanceof BaseDemonEntity) && other instanceof BaseDemonEntity) {
            return false;
        }

        if (other instanceof BaseSlayerNpcEntity otherNpc) {
            if (otherNpc.isHostileMode()) {
                return false;
            }
            return true;
        }

        if (other instanceof Player player) {
            if (!GameplayConfig.COMMON.slayerNpcPlayerFriendlyFire.get()) {
                return CombatRelations.resolveFaction(this) == CombatRelations.Faction.SLAYER
                        && CombatRelations.resolveFaction(player) == CombatRelations.Faction.SLAYER;
            }
            return false;
        }

        return super.m_7307_(other);
    }

    public boolean isHostileMode() {
        return this.f_19804_.m_135370_(DATA_HOSTILE_MODE);
    }

    /**
     * Sets the override and the synced flag without running applyOverrides, so stats and names are
     * untouched.
     */
    public void setHostileMode(boolean hostile) {
        npcOverrides.setHostileMode(hostile);
        this.f_19804_.m_135381_(DATA_HOSTILE_MODE, hostile);
    }

    public CompoundTag getOverridesTagCopy() {
        return npcOverrides.toTag();
    }

    /**
     * Replaces all overrides at once, then re-applies stats, hostility and name.
     */
    public void setOverridesFromTag(@Nullable CompoundTag overridesTag) {
        npcOverrides = new NpcOverrides(overridesTag);
        applyOverrides();
    }

    /**
     * Writes the six effective stats into breathData's map, forces an attribute rebuild, syncs
     * hostility (false unless overridden), and sets or clears the custom name. Without a name
     * override, any custom name is cleared.
     */
    public void applyOverrides() {
        if (breathData != null) {
            breathData.getStats().put(StatType.DEXTERITY, getEffectiveStat(StatType.DEXTERITY));
            breathData.getStats().put(StatType.SPEED, getEffectiveStat(StatType.SPEED));
            breathData.getStats().put(StatType.VITALITY, getEffectiveStat(StatType.VITALITY));
            breathData.getStats().put(StatType.CONCENTRATION, getEffectiveStat(StatType.CONCENTRATION));
            breathData.getStats().put(StatType.REGENERATION, getEffectiveStat(StatType.REGENERATION));
            breathData.getStats().put(StatType.RANGE, getEffectiveStat(StatType.RANGE));
        }

        statsApplied = false;
        applyStatModifiers();

        boolean hostile = getEffectiveHostileMode();
        this.f_19804_.m_135381_(DATA_HOSTILE_MODE, hostile);

        String displayName = npcOverrides.getDisplayName().orElse(null);
        if (displayName != null && !displayName.isBlank()) {
            this.m_6593_(Component.m_237113_(displayName));
        } else {
            this.m_6593_(null);
        }
    }

    /**
     * An override name wins, then the profile's name; blank values count as missing and null means
     * neither exists.
     */
    @Nullable
    public String getEffectiveDisplayName() {
        String overridden = npcOverrides.getDisplayName().orElse(null);
        if (overridden != null && !overridden.isBlank()) {
            return overridden;
        }
        var currentProfile = getProfile();
        if (currentProfile != null && currentProfile.displayName() != null && !currentProfile.displayName().isBlank()) {
            return currentProfile.displayName();
        }
        return null;
    }

    public int getProfileBaseStat(StatType type) {
        var currentProfile = getProfile();
        if (currentProfile == null || currentProfile.stats() == null) return 0;
        // A stat missing from the profile counts as 0 before clamping.
        return NpcOverrides.clampStat(currentProfile.stats().getOrDefault(type, 0));
    }

    /**
     * Each stat takes its own override when present, else the profile base, and is clamped again
     * because override values are not pre-clamped.
     */
    public int getEffectiveStat(StatType type) {
        int base = getProfileBaseStat(type);
        return switch (type) {
            case DEXTERITY -> NpcOverrides.clampStat(npcOverrides.getStatDexterity().orElse(base));
            case SPEED -> NpcOverrides.clampStat(npcOverrides.getStatSpeed().orElse(base));
            case VITALITY -> NpcOverrides.clampStat(npcOverrides.getStatVitality().orElse(base));
            case CONCENTRATION -> NpcOverrides.clampStat(npcOverrides.getStatConcentration().orElse(base));
            case REGENERATION -> NpcOverrides.clampStat(npcOverrides.getStatRegeneration().orElse(base));
            case RANGE -> NpcOverrides.clampStat(npcOverrides.getStatRange().orElse(base));
        };
    }

    /**
     * Each effective value below follows the same rule: override, else profile, else the built-in
     * default, then clamped by NpcOverrides.
     */
    public double getEffectiveMaxHealth() {
        var currentProfile = getProfile();
        double base = currentProfile != null ? currentProfile.maxHealth() : 20.0;
        return NpcOverrides.clampMaxHealth(npcOverrides.getMaxHealth().orElse(base));
    }

    public double getEffectiveAttackDamage() {
        var currentProfile = getProfile();
        double base = currentProfile != null ? currentProfile.attackDamage() : 1.0;
        return NpcOverrides.clampAttackDamage(npcOverrides.getAttackDamage().orElse(base));
    }

    public double getEffectiveMovementSpeed() {
        var currentProfile = getProfile();
        double base = currentProfile != null ? currentProfile.movementSpeed() : 0.25;
        return NpcOverrides.clampMovementSpeed(npcOverrides.getMovementSpeed().orElse(base));
    }

    public double getEffectiveArmor() {
        var currentProfile = getProfile();
        double base = currentProfile != null ? currentProfile.armor() : 0.0;
        return NpcOverrides.clampArmor(npcOverrides.getArmor().orElse(base));
    }

    public double getEffectiveKnockbackResistance() {
        var currentProfile = getProfile();
        double base = currentProfile != null ? currentProfile.knockbackResistance() : 0.0;
        return NpcOverrides.clampKnockbackResistance(npcOverrides.getKnockbackResistance().orElse(base));
    }

    public float getEffectiveComboPreference() {
        var currentProfile = getProfile();
        float base = currentProfile != null ? currentProfile.comboPreference() : 0.5f;
        return NpcOverrides.clampComboPreference(npcOverrides.getComboPreference().orElse(base));
    }

    public boolean getEffectiveHostileMode() {
        return npcOverrides.getHostileMode().orElse(false);
    }

    /**
     * Patrol defaults to on, follow defaults to off, and the patrol radius defaults to 16 before
     * clamping.
     */
    public boolean isPatrolEnabled() {
        return npcOverrides.getPatrolEnabled().orElse(true);
    }

    public int getPatrolRadius() {
        return NpcOverrides.clampPatrolRadius(npcOverrides.getPatrolRadius().orElse(16));
    }

    public boolean isFollowEnabled() {
        return npcOverrides.getFollowEnabled().orElse(false);
    }

    @Nullable
    public UUID getFollowPlayerUUID() {
        return npcOverrides.getFollowPlayerUUID().orElse(null);
    }

    /**
     * A null UUID turns following off and forgets the player; any other UUID turns it on for that
     * player.
     */
    public void setFollowTarget(@Nullable UUID uuid) {
        if (uuid == null) {
            npcOverrides.setFollowEnabled(false);
            npcOverrides.setFollowPlayerUUID(null);
        } else {
            npcOverrides.setFollowEnabled(true);
            npcOverrides.setFollowPlayerUUID(uuid);
        }
    }

    /**
     * Home lookup: override, then the recorded default, then the current position when neither is
     * set.
     */
    public BlockPos getEffectiveHomePos() {
        BlockPos overrideHome = npcOverrides.getHomePos().orElse(null);
        if (overrideHome != null) return overrideHome;
        if (defaultHomePos != null) return defaultHomePos;
        return this.m_20183_();
    }

    /**
     * Null removes the override, so the recorded default home applies again.
     */
    public void setHomePos(@Nullable BlockPos homePos) {
        npcOverrides.setHomePos(homePos);
    }

    public boolean hasActiveDialogueSession() {
        return DialogueManager.getInstance().getActiveSessionPartnerUUID(this.m_19879_()) != null;
    }

    /**
     * Server-only and first-time-only, so the home is the position on the first server tick or the
     * one loaded from NBT.
     */
    protected void ensureDefaultHomePos() {
        if (defaultHomePos == null && !this.m_9236_().f_46443_) {
            defaultHomePos = this.m_20183_();
        }
    }

    /**
     * Called every 100 ticks. Following is dropped when the UUID is missing, the level is not a
     * server level, or the player is absent, dead, in another level, or farther than 48 blocks.
     */
    protected void validateFollowTarget() {
        if (!isFollowEnabled()) return;
        UUID followUuid = getFollowPlayerUUID();
        if (followUuid == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            setFollowTarget(null);
            return;
        }
        Player player = serverLevel.m_46003_(followUuid);
        // 2304 = 48 blocks squared
        if (player == null || !player.m_6084_() || player.m_9236_() != this.m_9236_() || this.m_20280_(player) > 2304.0) {
            setFollowTarget(null);
        }
    }

    @Nullable
    @Override
    public MobBreathData getMobBreathData() {
        // Null before the first tick and when no profile resolves.
        return breathData;
    }

    public TechniqueExecutionState getTechniqueState() {
        return techniqueState;
    }

    @Override
    public void m_142687_(@Nonnull RemovalReason reason) {
        // Clears this NPC's flame passive data on the server so it does not outlive the entity.
        super.m_142687_(reason);
        if (!this.m_9236_().f_46443_) {
            NpcFlamePassiveSystem.clearData(this);
        }
    }
}
