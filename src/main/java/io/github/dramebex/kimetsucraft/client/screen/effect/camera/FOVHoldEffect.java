/*
 * Holds a field-of-view offset until it is released. tick eases the offset from zero to the target
 * over rampUpTime, keeps it for maxDuration, and eases it back to zero once a ramp-down has
 * started. A ramp-down starts either when a caller invokes startRampDown or by itself after
 * rampUpTime + maxDuration. Each tick sends the current offset, after
 * ClientHudConfig.applyGlobalMultiplier, to ScreenEffectManager.addFovModifier. The effect reports
 * finished only after the ramp-down has run for its full time.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.camera;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * FOV維持効果
 * チャージ開始時から維持し続けるエフェクト
 * cancel指定または最大時間まで持続
 */
@OnlyIn(Dist.CLIENT)
public class FOVHoldEffect implements ScreenEffect {
    private final float targetFovDelta;
    private final float maxDuration;
    private final float rampUpTime;
    private final float rampDownTime;

    private float elapsed = 0;

    // キャンセル要求フラグ
    private boolean rampingDown = false;
    /**
     * These hold the elapsed time at which the ramp-down began and the offset it starts from. Both
     * are measured on the same elapsed clock.
     */
    private float rampDownStartTime = 0;
    private float currentFovAtRampDown = 0;

    /**
     * @param fovDelta FOVの変化量（負の値で狭める = ズームイン）
     * @param maxDuration 最大持続時間（スキル終了時）
     * @param rampUpTime FOV変化にかかる時間
     * @param rampDownTime キャンセル時のFOV回復時間
     */
    public FOVHoldEffect(float fovDelta, float maxDuration, float rampUpTime, float rampDownTime) {
        this.targetFovDelta = fovDelta;
        this.maxDuration = maxDuration;
        this.rampUpTime = rampUpTime;
        this.rampDownTime = rampDownTime;
    }

    /**
     * Defaults to 0.15 to reach the target and 0.25 to return to zero.
     */
    public FOVHoldEffect(float fovDelta, float maxDuration) {
        this(fovDelta, maxDuration, 0.15f, 0.25f);
    }

    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;

        float currentFov;

        if (rampingDown) {
            // キャンセル時の回復中
            float rampDownElapsed = elapsed - rampDownStartTime;
            // t is clamped to 1, so once rampDownTime has passed the offset stays at exactly zero.
            float t = Math.min(1f, rampDownElapsed / rampDownTime);
            // イーズアウト
            t = 1f - (1f - t) * (1f - t);
            // Eases from the captured offset down to 0. Halfway through, t = 0.5 becomes 0.75,
            // which leaves a quarter of the captured value.
            currentFov = currentFovAtRampDown * (1f - t);
        } else if (elapsed < rampUpTime) {
            // 開始時のFOV拡大・縮小中（イーズアウト）
            float t = elapsed / rampUpTime;
            // Example: rampUpTime 0.15 and elapsed 0.075 give t = 0.5, which eases to 0.75, so the
            // offset is 75% of the target.
            t = 1f - (1f - t) * (1f - t);
            currentFov = targetFovDelta * t;
        } else if (elapsed < rampUpTime + maxDuration) {
            // FOV維持中
            currentFov = targetFovDelta;
        } else {
            // 最大時間到達 → 自動的にramping down開始
            startRampDown();
            // このtickでは維持のまま
            currentFov = targetFovDelta;
        }

        // スクリーンエフェクト強度調整を適用
        float effectiveFov = ClientHudConfig.applyGlobalMultiplier(currentFov);

        ScreenEffectManager.getInstance().addFovModifier(effectiveFov);
    }

    /**
     * キャンセル要求（FOV回復開始）
     */
    public void startRampDown() {
        // Repeat calls are ignored, so the start time and the starting offset are captured only
        // once.
        if (!rampingDown) {
            rampingDown = true;
            rampDownStartTime = elapsed;
            // 現在のFOV値を記録
            if (elapsed < rampUpTime) {
                // Uses the same ease-out curve as tick, so a ramp-down that starts during the
                // ramp-up begins from the value last shown instead of jumping.
                float t = elapsed / rampUpTime;
                t = 1f - (1f - t) * (1f - t);
                currentFovAtRampDown = targetFovDelta * t;
            } else {
                currentFovAtRampDown = targetFovDelta;
            }
        }
    }

    @Override
    public boolean isFinished() {
        if (rampingDown) {
            return (elapsed - rampDownStartTime) >= rampDownTime;
        }
        // Before a ramp-down it never reports finished. tick starts one after rampUpTime +
        // maxDuration.
        return false; // 維持は外部からの制御
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean isExclusive() {
        // 一度に一つのFOV変更エフェクトのみ適用
        return true;
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.FOV;
    }

    /**
     * Every instance returns the same fixed id, "FOVHold".
     */
    @Override
    public String getEffectId() {
        // 一度に一つのFOV変更エフェクトのみ適用（IDベースの制限）
        return "FOVHold";
    }
}
