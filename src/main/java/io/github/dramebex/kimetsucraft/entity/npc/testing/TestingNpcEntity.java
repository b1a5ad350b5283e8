/*
 * Implements a stationary dummy NPC that runs techniques on demand. executeTestTechnique fires a
 * technique at once, and queueTechnique appends one to a FIFO queue that the update method drains
 * one entry at a time with a fixed gap. On its first update the NPC builds its own MobBreathData
 * with every technique and all stats at 20, then equips a sword. It has no attack goal, ignores
 * target assignment, drops nothing and reports each step as a chat message.
 */
package io.github.dramebex.kimetsucraft.entity.npc.testing;

import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.control.ControlEffectsProvider;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.control.IControlEffects;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * テスト用NPC。全テクニックを順次実行可能なテストダミーエンティティ。
 * 開発・デバッグ時にテクニックの動作確認に使用。
 */
public class TestingNpcEntity extends BaseSlayerNpcEntity {

    // テクニック実行キュー
    private final Deque<TechniqueId> techniqueQueue = new ArrayDeque<>();

    /**
     * Counts the calls left before the next queued technique may run. QUEUE_DELAY resets it after
     * each run, so with a value of 40 one entry runs and the next runs 41 calls later.
     */
    private int queueCooldown = 0;
    private static final int QUEUE_DELAY = 40;

    private boolean equipmentInitialized = false;

    public TestingNpcEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected String getDefaultProfileId() {
        return TestingNpcProfile.ID;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These five values are the same numbers TestingNpcProfile declares for its base stats
        // (1000, 1, 0, 20, 1), so keep the two in step when editing.
        return createBaseAttributes()
            .m_22268_(Attributes.f_22276_, 1000.0)
            .m_22268_(Attributes.f_22281_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22268_(Attributes.f_22284_, 20.0);
    }

    @Override
    protected void m_8099_() {
        // Only FloatGoal and LookAtPlayerGoal, with a look range of 16 blocks, are registered. No
        // attack or targeting goal is added.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 16.0F));
    }

    @Override
    public void m_8119_() {
        // Setup, queue draining and healing run only when the level's f_46443_ flag is false. The
        // animation countdown below runs in either case.
        if (!this.m_9236_().f_46443_) {
            // 初期化
            if (!initialized) {
                // Breath data is built before the queue step of the same call, so a technique
                // queued before the first update still finds breathData set.
                initializeTestingBreathData();
                initialized = true;
            }

            // 装備初期化
            if (!equipmentInitialized) {
                equipTestingSword();
                equipmentInitialized = true;
            }

            // キュー処理
            if (queueCooldown > 0) {
                queueCooldown--;
            } else if (!techniqueQueue.isEmpty()) {
                // The cooldown is checked first, so an entry is taken only once it has reached 0.
                // poll removes the head, which gives first-in, first-out order.
                TechniqueId next = techniqueQueue.poll();
                executeTestTechnique(next);
                // The cooldown is reset even when executeTestTechnique returned false, so a
                // rejected entry still uses up a 41-call slot.
                queueCooldown = QUEUE_DELAY;
            }

            // 自動回復
            if (this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
                // This fires when f_19797_ is a multiple of 20 and current health is below its
                // maximum. For example, at f_19797_ 40 with 990 of 1000 health, it passes 10.0f.
                this.m_5634_(10.0f);
            }
        }

        // Animation timer in TICKS
        if (this.animationTicksRemaining > 0) {
            this.animationTicksRemaining--;
            if (this.animationTicksRemaining <= 0) {
                // Finished - clear animation
                this.f_19804_.m_135381_(DATA_CURRENT_ANIM, "");
                this.currentAnimationPriority = -1;
            }
        }

        baseMobTick();
    }

    /**
     * The update override never calls super, so this method supplies the only base calls:
     * m_146867_ every time, and m_8107_ only while m_6084_() is true.
     */
    private void baseMobTick() {
        this.m_146867_();
        if (this.m_6084_()) this.m_8107_();
    }

    private void equipTestingSword() {
        ItemStack sword = new ItemStack(ModItems.BLACK_NICHIRIN.get());
        this.m_8061_(EquipmentSlot.MAINHAND, sword);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
    }

    private void initializeTestingBreathData() {
        // 全テクニックを追加
        Set<TechniqueId> allTechniques = EnumSet.noneOf(TechniqueId.class);
        for (TechniqueId id : TechniqueId.values()) {
            if (id != TechniqueId.NONE) {
                allTechniques.add(id);
            }
        }

        // 全ステータスを20に設定
        var builder = MobBreathData.builder()
            .breath(TestingBreathingConfig.INSTANCE.breathType())
            .breathLevel(20)
            .techniques(allTechniques);

        // These repeat the stat block of TestingNpcProfile, because this entity builds its
        // MobBreathData here instead of taking it from the profile.
        builder.stat(StatType.DEXTERITY, 20);
        builder.stat(StatType.SPEED, 20);
        builder.stat(StatType.RANGE, 20);
        builder.stat(StatType.VITALITY, 20);
        builder.stat(StatType.CONCENTRATION, 20);
        builder.stat(StatType.REGENERATION, 20);

        this.breathData = builder.build();
    }

    /**
     * テクニックを直接実行（WeightedSkillSelectorを経由しない）。
     *
     * @param techniqueId 実行するテクニック
     * @return 実行成功時はtrue
     */
    public boolean executeTestTechnique(TechniqueId techniqueId) {
        // Null and NONE return false before any message is sent, so a command caller gets no chat
        // feedback for them.
        if (techniqueId == null || techniqueId == TechniqueId.NONE) return false;

        // スキル封印チェック（ControlFlag.BLOCK_SKILLS）
        boolean skillsBlocked = getCapability(ControlEffectsProvider.CAPABILITY)
            .map(effects -> {
                IControlEffects ctrl = effects;
                return ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS)
                    && ctrl.isActive((int) this.m_9236_().m_46467_());
            })
            .orElse(false);
        // Silence needs both the BLOCK_SKILLS flag and isActive at the level's m_46467_() value
        // cast to int. A missing capability gives false through orElse, so execution continues.
        if (skillsBlocked) {
            broadcastMessage("§c[TEST NPC] §4Cannot execute: SILENCED");
            return false;
        }


        // This is a fallback for calls that arrive before the first update. It doesn't set
        // initialized, so the first update rebuilds breathData once more.
        if (this.breathData == null) {
            initializeTestingBreathData();
        }

        Techniques.Def def = Techniques.get(techniqueId);
        if (def == null) {
            broadcastMessage("§c[TEST NPC] Unknown technique: " + techniqueId.name());
            return false;
        }

        broadcastMessage("§e[TEST NPC] §fExecuting: §a" + def.name() + " §7(" + techniqueId.name() + ")");

        // アニメーション再生
        ResourceLocation anim = Techniques.mapAnimation(techniqueId);
        // A missing animation mapping is reported, but the logic step below still runs. The
        // priority comes from TechniqueAnimations for the same id.
        if (anim != null) {
            int priority = io.github.dramebex.kimetsucraft.technique.TechniqueAnimations
                .getPriorityForTechnique(techniqueId);
            io.github.dramebex.kimetsucraft.technique.TechniqueAnimations
                .playAnimation(this, techniqueId, anim, priority);
            broadcastMessage("§7  → Animation: " + anim.m_135815_());
        } else {
            broadcastMessage("§7  → No animation mapped");
        }

        // ロジック実行
        Techniques.executeLogic(this, this.breathData, techniqueId);
        // Returns true once the logic has been dispatched. No cooldown check is made on this path.
        return true;
    }

    public void queueTechnique(TechniqueId techniqueId) {
        // Duplicates are allowed, so queuing the same technique twice runs it twice, 41 calls
        // apart. Null and NONE are dropped without a message.
        if (techniqueId != null && techniqueId != TechniqueId.NONE) {
            this.techniqueQueue.add(techniqueId);
            broadcastMessage("§e[TEST NPC] §7Queued: §f" + techniqueId.name() +
                " §7(Queue size: " + this.techniqueQueue.size() + ")");
        }
    }

    public void clearQueue() {
        int cleared = this.techniqueQueue.size();
        this.techniqueQueue.clear();
        // Zeroing the cooldown lets the next technique queued after a clear run on the very next
        // update instead of waiting out the old gap.
        this.queueCooldown = 0;
        broadcastMessage("§e[TEST NPC] §7Cleared §f" + cleared + " §7techniques from queue");
    }

    public int getQueueSize() {
        return this.techniqueQueue.size();
    }

    private void broadcastMessage(String message) {
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.m_7654_().m_6846_().m_240416_(
                Component.m_237113_(message), false);
        }
    }

    @Override
    @Nonnull
    protected InteractionResult m_6071_(@Nonnull Player player,
                                        @Nonnull InteractionHand hand) {
        // Off-hand calls, and calls where f_46443_ is true, return PASS without sending anything.
        if (!this.m_9236_().f_46443_ && hand == InteractionHand.MAIN_HAND) {
            player.m_213846_(Component.m_237113_("§e=== Testing NPC Status ==="));
            // %.0f rounds to a whole number, so a health of 999.6 out of 1000.0 prints as
            // 1000/1000.
            player.m_213846_(Component.m_237113_("§7Health: §f" +
                String.format("%.0f", this.m_21223_()) + "/" +
                String.format("%.0f", this.m_21233_())));
            player.m_213846_(Component.m_237113_("§7Queue Size: §f" +
                this.techniqueQueue.size()));
            if (!this.techniqueQueue.isEmpty()) {
                player.m_213846_(Component.m_237113_("§7Next: §f" +
                    this.techniqueQueue.peek().name()));
            }
            player.m_213846_(Component.m_237113_(
                "§7Use §f/kc others testnpc exec <technique> §7to test"));

            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void m_7472_(@Nonnull DamageSource source, int looting,
                           boolean hitByPlayer) {
        // Testing NPCはドロップなし
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6710_(LivingEntity target) {
        // テストNPCは戦闘しない
    }
}
