/*
 * Runs melee combat for a slayer NPC against the live entity returned by m_5448_, which is stored
 * in target when the goal starts. Each tick it either repaths toward the target or, within 2
 * blocks, stops and starts a swing. A swing sets a 4-tick wind-up and a 20-tick cooldown, and
 * damage lands only when the wind-up reaches zero and the target is still close enough. The same
 * suppression check runs at swing start and again at damage, so a technique, combo or movement
 * block can cancel a swing partway. On stop, chasing either gets a grace period or is cleared.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.combat.BasicAttackSlashEffects;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 共通近接戦闘ゴール
 * プレイヤーNPC・鬼NPC両方で使用
 */
public class SimpleNpcMeleeGoal extends Goal {
    private final BaseSlayerNpcEntity npc;
    private final double speedModifier;
    private LivingEntity target;
    /**
     * Ticks down only after a wind-up ends, because wind-up ticks return early. A swing therefore
     * repeats about every 24 ticks: 4 wind-up ticks, then 20 cooldown ticks.
     */
    private int attackCooldown = 0;
    private int pathUpdateCooldown = 0;

    // アニメーション状態
    private int attackAnimationTicks = 0;
    private static final int ANIMATION_WIND_UP = 4; // ダメージ発生タイミング
    private static final int ATTACK_COOLDOWN_TICKS = 20; // 1秒間隔

    public SimpleNpcMeleeGoal(BaseSlayerNpcEntity npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // 倒伏中（鬼のみ）は攻撃しない
        if (npc instanceof BaseDemonEntity demon && demon.isDowned()) {
            return false;
        }

        // 現在のターゲットを使用する
        LivingEntity potentialTarget;

        potentialTarget = npc.m_5448_();

        if (potentialTarget != null && potentialTarget.m_6084_()) {
            target = potentialTarget;
            return true;
        }

        return false;
    }

    @Override
    public boolean m_8045_() {
        // 倒伏中（鬼のみ）は攻撃を中断
        if (npc instanceof BaseDemonEntity demon && demon.isDowned()) {
            return false;
        }

        // Continuing requires m_5448_ to still be this exact object. If the target switches, the
        // goal ends, and a later start check captures the new target.
        if (target != null && target.m_6084_() && npc.m_5448_() == target) {
            // 自身が死亡中なら中断
            if (npc.m_21224_()) {
                return false;
            }
            // 味方になったターゲットは追わない
            if (npc.m_7307_(target)) {
                return false;
            }
            // 距離チェック（16ブロック以内）
            double distSq = npc.m_20280_(target);
            // 256 is 16 squared, so this compares against 16 blocks without a square root.
            return distSq < 256;
        }

        return false;
    }

    @Override
    public void m_8056_() {
        // 攻撃態勢にする
        npc.m_21561_(true);
        npc.setCombatChasing(false);
        // Zeroing all three counters lets the first swing start on the first tick the target is in
        // reach.
        attackCooldown = 0;
        pathUpdateCooldown = 0;
        attackAnimationTicks = 0;
    }

    @Override
    public void m_8041_() {
        LivingEntity currentTarget = this.target;
        // A dead or missing target starts the chasing grace period. A target that is alive but
        // dropped, for example out of range or now allied, just clears chasing.
        boolean lostTarget = currentTarget == null || !currentTarget.m_6084_();
        if (lostTarget) {
            npc.startCombatChasingGrace();
        } else {
            npc.setCombatChasing(false);
        }
        this.target = null;
        // 攻撃態勢を解除
        npc.m_21561_(false);
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // 倒伏中（鬼のみ）は攻撃を中断
        if (npc instanceof BaseDemonEntity demon && demon.isDowned()) {
            // While downed, the tick returns before the wind-up countdown, so a swing in progress
            // stays paused until the NPC is no longer downed.
            npc.m_21573_().m_26573_();
            return;
        }

        if (target == null) return;

        // ターゲットを見る
        npc.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // アニメーション中の処理
        if (attackAnimationTicks > 0) {
            attackAnimationTicks--;
            // ダメージ発生タイミング
            if (attackAnimationTicks == 0) {
                dealDamage();
            }
            npc.setCombatChasing(false);
            // Returning here also skips the cooldown decrements below.
            return; // アニメーション中は追跡しない
        }

        double distSq = npc.m_20280_(target);
        double reach = getReach();
        double reachSq = reach * reach;

        // クールダウン減少
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (pathUpdateCooldown > 0) {
            pathUpdateCooldown--;
        }

        // Both sides are squared: with reach 2, chasing happens beyond a squared distance of 4.
        if (distSq > reachSq) {
            // 範囲外 → 追跡（10tickごと）
            npc.setCombatChasing(true);
            if (pathUpdateCooldown <= 0) {
                npc.m_21573_().m_5624_(target, speedModifier);
                // Limits repathing to once every 10 ticks while out of reach.
                pathUpdateCooldown = 10;
            }
        } else {
            // 範囲内 → 攻撃
            npc.setCombatChasing(false);
            npc.m_21573_().m_26573_();
            if (attackCooldown <= 0 && !shouldSuppressBasicAttack()) {
                startAttack();
            }
        }
    }

    /**
     * 攻撃アニメーションを開始
     */
    private void startAttack() {
        if (target == null || !target.m_6084_()) return;

        // 攻撃アニメーション再生
        npc.startAttackAnimation();

        // vanillaの攻撃スイングアニメーションも再生
        npc.m_6674_(InteractionHand.MAIN_HAND);

        attackAnimationTicks = ANIMATION_WIND_UP;
        attackCooldown = ATTACK_COOLDOWN_TICKS;
    }

    /**
     * ダメージを与える（アニメーション終了時）
     */
    private void dealDamage() {
        if (target == null || !target.m_6084_()) return;
        // Rechecked at impact, so a technique started during the wind-up cancels the hit even
        // though the swing animation already played.
        if (shouldSuppressBasicAttack()) return;

        // 距離チェック（アニメーション中に離れた場合はヒットしない）
        double distSq = npc.m_20280_(target);
        double reach = getReach();
        // The 1.5 applies to the squared reach: 2 × 2 × 1.5 = 6, so a hit lands up to about 2.45
        // blocks away.
        double reachSq = reach * reach * 1.5; // 少し余裕を持たせる

        if (distSq <= reachSq) {
            // ターゲットに攻撃する
            npc.m_7327_(target);

            // 呼吸タイプがあれば通常攻撃の斬撃演出を出す
            BreathType breath = npc.getProfile() != null && npc.getProfile().breathingConfig() != null
                    ? npc.getProfile().breathingConfig().breathType()
                    : null;
            // With no profile, no breathing config, or a type of NONE, the hit still lands but
            // shows no slash effect.
            if (breath != null && breath != BreathType.NONE) {
                BasicAttackSlashEffects.spawnSlashEffect(npc, breath, 0);
            }
        }
    }

    /**
     * 通常攻撃を抑止すべきかどうか。
     *
     * <p>移動ロック中・技実行中・コンボ実行中・技アニメーション再生中は
     * 攻撃開始時とダメージ発生時の両方で通常攻撃を止める。</p>
     */
    private boolean shouldSuppressBasicAttack() {
        if (ControlApi.isMovementBlocked(npc)) return true;

        TechniqueExecutionState state = npc.getTechniqueState();
        return state.isActive()
                || state.isComboActive()
                || npc.isPlayingTechniqueAnimation();
    }

    /**
     * リーチ（攻撃可能範囲）を計算
     */
    private double getReach() {
        // 基本リーチを使用
        return 2.0;
    }
}
