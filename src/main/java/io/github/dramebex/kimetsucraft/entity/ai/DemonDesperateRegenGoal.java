/*
 * Two-phase AI goal that makes a demon flee from a threat and then stand still to regenerate. It
 * starts when the demon has a pending request: it consumes the request, records the threat
 * position, and enters the flee phase with a one-off leap and a path away. Each flee tick switches
 * to the heal phase once the demon is far enough away, the flee time runs out, or the target has
 * been null for 60 ticks. The heal phase holds the demon still, heals a share of its max health
 * every 20 ticks and spawns particles every 5 ticks. m_8045_ ends the goal once the demon dies, is
 * downed, stops reporting regeneration, or passes the overall time cap.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * 鬼が脅威から逃げた後、立ち止まって回復するAIゴール。
 */
public class DemonDesperateRegenGoal extends Goal {

    /**
     * Phase 0 means idle, and m_8037_ acts only on these two values.
     */
    private static final int PHASE_FLEE = 1;
    private static final int PHASE_HEAL = 2;

    private final BaseDemonEntity demon;
    private byte phase = 0;
    /**
     * Game time at which the current phase began; both tick methods measure elapsed ticks from it.
     */
    private long phaseStartTick = -1L;
    /**
     * Updated on each flee tick while the target is alive, so the distance check uses the threat's
     * latest position.
     */
    @Nullable
    private Vec3 threatPos = null;  // 逃げる対象の最後の位置
    private boolean leaped = false;  // リープ実行済み

    public DemonDesperateRegenGoal(BaseDemonEntity demon) {
        this.demon = demon;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return this.demon.hasDesperateRegenRequest();
    }

    @Override
    public boolean m_8045_() {
        if (demon.m_21224_()) return false;
        if (demon.isDowned()) return false;
        if (!demon.isDesperateRegenerating()) return false;
        // 最大継続時間の安全網
        long elapsed = demon.m_9236_().m_46467_() - demon.getDesperateRegenStartTick();
        // Overall cap measured from the demon's regen start tick. For example, 100 flee ticks and
        // 200 heal ticks give a limit of 340, so the goal ends even if a phase never finishes.
        int maxTotal = GameplayConfig.COMMON.demonDesperateRegenMaxFleeTicks.get()
                + GameplayConfig.COMMON.demonDesperateRegenHealTicks.get()
                + 40; // 余裕
        return elapsed < maxTotal;
    }

    @Override
    public void m_8056_() {
        demon.consumeDesperateRegenRequest();

        // 逃げる対象の初期位置を保存
        LivingEntity target = demon.m_5448_();
        if (target != null && target.m_6084_()) {
            threatPos = target.m_20182_();
        } else {
            // ターゲットがいない場合は、逃走方向の逆側を脅威位置とみなす
            Vec3 fleeDir = demon.getDesperateRegenFleeDirection();
            if (fleeDir != null) {
                // Without a live target, a point 5 blocks behind the demon along the flee
                // direction is treated as the threat. For example, a demon at (10,64,10) with
                // direction (1,0,0) gives (5,64,10).
                threatPos = demon.m_20182_().m_82546_(fleeDir.m_82490_(5.0));
            } else {
                // With neither a target nor a flee direction, the demon's own position is used, so
                // the distance check passes only after the demon has moved the stop distance.
                threatPos = demon.m_20182_();
            }
        }

        enterFleePhase();
    }

    @Override
    public void m_8037_() {
        if (phase == PHASE_FLEE) {
            tickFlee();
        } else if (phase == PHASE_HEAL) {
            tickHeal();
        }
    }

    @Override
    public void m_8041_() {
        demon.stopDesperateRegen();
        phase = 0;
        phaseStartTick = -1L;
        threatPos = null;
        leaped = false;
    }

    // --- PHASE_FLEE ---

    private void enterFleePhase() {
        phase = PHASE_FLEE;
        phaseStartTick = demon.m_9236_().m_46467_();
        leaped = false;
        demon.startDesperateRegenFlee();
        // Any existing path is cleared before the leap, and navigateAway then sets the new flee
        // path.
        demon.m_21573_().m_26573_();
        // リープで初速を与える
        applyLeap();
        navigateAway();
    }

    private void enterHealPhase() {
        phase = PHASE_HEAL;
        phaseStartTick = demon.m_9236_().m_46467_();
        demon.startDesperateRegenHeal();
        demon.m_21573_().m_26573_();
    }

    private void tickFlee() {
        long elapsed = demon.m_9236_().m_46467_() - phaseStartTick;
        int maxFlee = GameplayConfig.COMMON.demonDesperateRegenMaxFleeTicks.get();
        if (elapsed >= maxFlee) {
            enterHealPhase();
            return;
        }

        // 距離チェック: 十分離れたら停止
        if (threatPos != null && isFarEnoughFromThreat()) {
            enterHealPhase();
            return;
        }

        // ターゲットが消えたら最後の位置から遠ざかる
        LivingEntity target = demon.m_5448_();
        if (target != null && target.m_6084_()) {
            threatPos = target.m_20182_();
        }

        // Only a null target counts here. A target that exists but is dead leaves threatPos at its
        // last value, and fleeing continues until distance or time ends it.
        if (target == null && elapsed >= 60) {
            // ターゲット不在かつ逃走開始から3秒経過で回復フェーズへ
            enterHealPhase();
            return;
        }

        // ナビゲーションが完了していれば再経路計算
        if (demon.m_21573_().m_26571_() && elapsed < maxFlee) {
            // A new flee path is requested whenever m_26571_ reports the current one done, so the
            // demon keeps moving until the phase changes.
            navigateAway();
        }
    }

    private boolean isFarEnoughFromThreat() {
        Vec3 tp = threatPos;
        if (tp == null) return true;
        double dx = demon.m_20185_() - tp.f_82479_;
        double dz = demon.m_20189_() - tp.f_82481_;
        double dist = GameplayConfig.COMMON.demonDesperateRegenStopFleeDistance.get();
        // Only horizontal distance is measured, compared squared. With a stop distance of 16, a
        // demon 12 blocks east and 10 north of the threat gives 144 + 100 = 244, which is below
        // 256, so fleeing continues.
        return dx * dx + dz * dz >= dist * dist;
    }

    private void applyLeap() {
        // The flag is set before the checks below, so a leap that is blocked is not tried again
        // during the same flee.
        if (leaped) return;
        this.leaped = true;

        // 水中・溶岩中、または2ブロック上が空いていない時はリープしない
        if (demon.m_20069_() || demon.m_20077_()) return;
        // The demon leaps only if m_46859_ holds for the block two above its feet.
        if (!demon.m_9236_().m_46859_(demon.m_20183_().m_6630_(2))) return;

        Vec3 fleeDir = demon.getDesperateRegenFleeDirection();
        if (fleeDir == null) return;

        double forward = GameplayConfig.COMMON.demonDesperateRegenLeapForwardStrength.get();
        double up = GameplayConfig.COMMON.demonDesperateRegenLeapUpStrength.get();

        // 逃げる方向に向く（rotationを直接更新してから速度を渡す）
        float yaw = (float) (Math.atan2(-fleeDir.f_82479_, fleeDir.f_82481_) * (180.0 / Math.PI));
        // atan2(-x, z) turns the flee direction into yaw in degrees. For example, (0,0,1) gives 0
        // and (-1,0,0) gives 90.
        demon.m_146922_(yaw);
        demon.f_20883_ = demon.m_146908_();

        // 既存の速度に前方・上方向の速度を加算
        Vec3 leapVel = new Vec3(fleeDir.f_82479_ * forward, up, fleeDir.f_82481_ * forward);
        // The leap is added to the current velocity rather than replacing it. For example,
        // direction (0.6,0,0.8) with forward 1.0 and up 0.5 adds (0.6,0.5,0.8).
        demon.m_20256_(demon.m_20184_().m_82549_(leapVel));
        demon.f_19812_ = true;

        // リープ後の着地ダメージを無効化
        demon.grantDesperateRegenNoFall();
    }

    private void navigateAway() {
        Vec3 fleeDir = demon.getDesperateRegenFleeDirection();
        if (fleeDir == null) return;

        // LandRandomPos looks for a land position within 16 blocks horizontally and 7 vertically,
        // away from this point. It can return null, which the fallback below handles.
        Vec3 awayFrom = threatPos != null ? threatPos : demon.m_20182_().m_82546_(fleeDir.m_82490_(5.0));
        // LandRandomPos を使って、離れられる地形方向を探す
        Vec3 target = LandRandomPos.m_148521_(
                demon, 16, 7, awayFrom);
        if (target != null) {
            demon.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.4);
        } else {
            // フォールバック: 逃走方向へ12ブロック
            Vec3 fallback = demon.m_20182_().m_82549_(fleeDir.m_82490_(12.0));
            // Example: direction (0,0,1) from (0,64,0) aims at (0,64,12), whether or not that spot
            // can be walked on.
            demon.m_21573_().m_26519_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, 1.4);
        }
    }

    // --- PHASE_HEAL ---

    private void tickHeal() {
        long elapsed = demon.m_9236_().m_46467_() - phaseStartTick;
        int healDuration = GameplayConfig.COMMON.demonDesperateRegenHealTicks.get();
        // Heal ends by telling the demon to stop, and m_8041_ calls stopDesperateRegen again when
        // the goal ends.
        if (elapsed >= healDuration) {
            demon.stopDesperateRegen();
            return;
        }

        // 停止維持
        demon.m_21573_().m_26573_();

        // 毎秒回復（20ティックごと）
        if (elapsed > 0 && elapsed % 20 == 0) {
            // The check elapsed > 0 skips the first tick. A 100-tick heal therefore heals at 20,
            // 40, 60 and 80, because at 100 the duration check returns first. Example: max health
            // 40 with 0.05 per second heals 2 each time.
            float maxHealth = demon.m_21233_();
            float healAmount = maxHealth
                    * GameplayConfig.COMMON.demonDesperateRegenHealPctPerSecond.get().floatValue();
            demon.m_5634_(healAmount);
        }

        // パーティクル（5tick毎）
        if (elapsed % 5 == 0 && demon.m_9236_() instanceof ServerLevel serverLevel) {
            // Particles are spawned through the server level, 2 at a time, spread over 40% of the
            // width and centred at 70% of the height.
            serverLevel.m_8767_(
                    ParticleTypes.f_123750_,
                    demon.m_20185_(), demon.m_20186_() + demon.m_20206_() * 0.7, demon.m_20189_(),
                    2,
                    demon.m_20205_() * 0.4, 0.3, demon.m_20205_() * 0.4,
                    0.02);
        }
    }
}
