// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

/** A living entity with AI: goal and target selectors, navigation, look/move controls, a target. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_; // goalSelector
    public final GoalSelector f_21346_; // targetSelector
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private JumpControl jumpControl;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector(null);
        this.f_21346_ = new GoalSelector(null);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = this.createNavigation(level);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        // Minecraft also adds the attack knockback attribute here.
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() { } // registerGoals
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation m_21573_() { return navigation; } // getNavigation
    public LookControl m_21563_() { return lookControl; } // getLookControl
    public MoveControl m_21566_() { return moveControl; } // getMoveControl
    public JumpControl getJumpControl() { return jumpControl; }

    public LivingEntity m_5448_() { return target; } // getTarget
    public void m_6710_(LivingEntity target) { this.target = target; } // setTarget

    public boolean isNoAi() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; } // setNoAi
    public void m_21530_() { this.persistenceRequired = true; } // setPersistenceRequired
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; } // setAggressive
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); } // setDropChance
    public void m_21373_() { } // spawnAnim (particles: nothing here)

    /** dropCustomDeathLoot: equipment drops by its drop chance (default 0.085; above 1 always, else only when a
     *  player dealt the blow). */
    @Override
    protected void m_7472_(net.minecraft.world.damagesource.DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = this.m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, 0.085f);
            if (stack.m_41619_() || chance <= 0.0f) continue;
            // Items with the vanishing curse still drop and dropped items keep full durability;
            // Minecraft skips the former and randomly damages the latter unless the chance is
            // above 1.
            if (chance > 1.0f || (hitByPlayer && this.f_19796_.m_188501_() < chance + looting * 0.01f)) {
                this.m_19983_(stack);
                this.m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
            }
        }
    }
    /**
     * Empty, so this never despawns a mob; Minecraft removes far or idle ones unless persistence
     * is required.
     */
    public void m_6043_() { } // checkDespawn
    public int m_5792_() { return 4; } // getMaxSpawnClusterSize

    /** finalizeSpawn */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData groupData, CompoundTag dataTag) {
        // Returns the group data untouched; Minecraft also adds a random follow-range bonus and
        // may make the mob left-handed.
        return groupData;
    }

    /** checkMobSpawnRules: something solid below the spawn position. */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason,
                                    BlockPos pos, RandomSource random) {
        // Any non-air block below passes; Minecraft asks that block whether it is a valid spawn
        // for the type.
        return reason == MobSpawnType.SPAWNER || !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    /** interact: hands the click to mobInteract. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!this.m_6084_()) return InteractionResult.PASS;
        return this.m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // mobInteract

    /** aiStep: a mob without AI neither thinks nor travels (its motion, gravity and pushes don't move it). */
    @Override
    public void m_8107_() { // aiStep
        if (this.isNoAi()) return;
        if (!this.m_21224_() && this.m_9236_() != null && !this.m_9236_().f_46443_) this.serverAiStep();
        super.m_8107_();
    }

    /** serverAiStep: selectors, navigation and controls. */
    protected void serverAiStep() {
        if (target != null && (!target.m_6084_() || target.m_213877_())) target = null;
        this.f_21346_.tick();
        this.f_21345_.tick();
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
    }

    protected void customServerAiStep() { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
