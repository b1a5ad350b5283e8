/*
 * Rolls the camera by computing a tilt angle from elapsed time on each tick, scaling it by the
 * global HUD multiplier, and passing it to the ScreenEffectManager singleton as a roll-only camera
 * shake. In return mode the angle rises linearly to the target at the halfway point, falls back to
 * zero, and then the effect reports finished. Otherwise it eases out to the target and stays
 * there. The builder defaults to 10 degrees over 0.3 seconds with return.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.camera;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * カメラチルト効果 - 斬撃スキル発動時などにカメラを傾ける
 * 滑らかにアニメーションし、自動で元に戻る
 */
@OnlyIn(Dist.CLIENT)
public class CameraTiltEffect implements ScreenEffect {
    private final float targetAngle;
    private final float duration;
    private final boolean returnToNormal;

    private float elapsed = 0;

    /**
     * @param angle 傾ける角度（度）- 正で右、負で左
     * @param duration 持続時間（秒）
     * @param returnToNormal 終了時に元の角度に戻るかどうか
     */
    public CameraTiltEffect(float angle, float duration, boolean returnToNormal) {
        // For example, 60 becomes 45 and -90 becomes -45.
        this.targetAngle = Math.max(-45f, Math.min(45f, angle)); // 最大±45度に制限
        this.duration = duration;
        this.returnToNormal = returnToNormal;
    }

    /**
     * デフォルト: 終了時に元に戻る
     */
    public CameraTiltEffect(float angle, float duration) {
        this(angle, duration, true);
    }

    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;

        // Once a returning tilt has run its full time, it stops pushing roll, matching the point
        // where isFinished turns true.
        if (elapsed >= duration && returnToNormal) {
            return;
        }

        // Capping at 1 keeps one-way tilts at the target after the duration. For example, elapsed
        // 0.15 of 0.3 gives progress 0.5, the peak of a returning tilt.
        float progress = Math.min(1f, elapsed / duration);
        float currentAngle;

        if (returnToNormal) {
            // 往復アニメーション（中央でピーク）
            if (progress < 0.5f) {
                // 前半: 0度 → targetAngle（線形）
                float t = progress * 2f;
                currentAngle = targetAngle * t;
            } else {
                // 後半: targetAngle → 0度（線形）
                float t = (progress - 0.5f) * 2f;
                // For example, with target 20 and progress 0.75, t is 0.5 and the angle is 10
                // degrees.
                currentAngle = targetAngle * (1f - t);
            }
        } else {
            // 一方向: 0度 → targetAngleでキープ
            currentAngle = targetAngle * easeOutQuad(progress);
        }

        // スクリーンエフェクト強度調整を適用
        currentAngle = ClientHudConfig.applyGlobalMultiplier(currentAngle);

        // Roll（傾き）を適用
        ScreenEffectManager.getInstance().addCameraShake(0, 0, currentAngle);
    }

    /**
     * イーズアウトクアドラティック
     */
    private float easeOutQuad(float t) {
        // At t = 0.5 this gives 0.75, so a one-way 20 degree tilt is already at 15 degrees halfway
        // through.
        return 1f - (1f - t) * (1f - t);
    }

    @Override
    public boolean isFinished() {
        // One-way tilts never report finished here, so they keep applying the target roll on every
        // tick.
        return returnToNormal && elapsed >= duration;
    }

    @Override
    public boolean isExclusive() {
        // 一度の一枚のカメラチルトのみ適用
        return true;
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.CAMERA;
    }

    @Override
    public String getEffectId() {
        // 一度の一枚のカメラチルトのみ適用（IDベースの制限）
        return "CameraTilt";
    }

    // ===== ビルダー（柔軟な設定用） =====

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float angle = 10f;
        private float duration = 0.3f;
        private boolean returnToNormal = true;

        public Builder angle(float angle) {
            this.angle = angle;
            return this;
        }

        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        public Builder returnToNormal(boolean returnToNormal) {
            this.returnToNormal = returnToNormal;
            return this;
        }

        public CameraTiltEffect build() {
            return new CameraTiltEffect(angle, duration, returnToNormal);
        }
    }
}
