/*
 * Shakes the camera for a fixed time. Each tick advances the elapsed time and, if decay is on,
 * scales intensity down along a quadratic curve. It passes that intensity through
 * ClientHudConfig.applyGlobalMultiplier and turns it into yaw and pitch offsets from a sum of
 * three sine waves. The offsets go to ScreenEffectManager.addCameraShake with zero roll. Yaw and
 * pitch read the same wave at different random phase offsets, so they move independently of each
 * other.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.camera;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import java.util.Random;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * カメラシェイク効果 - 斬撃インパクトやダメージなどで視点を揺らす
 * Perlinノイズベースのスムーズな揺れを実現
 */
@OnlyIn(Dist.CLIENT)
public class CameraShakeEffect implements ScreenEffect {
    /**
     * One generator is shared by all instances, and it is used only to pick the two phase offsets
     * at construction.
     */
    private static final Random RANDOM = new Random();

    private final float initialIntensity;
    private final float duration;
    private final float frequency;

    private final boolean decayEnabled;

    private float elapsed = 0;
    private float currentIntensity;
    private final float noiseOffsetYaw;
    private final float noiseOffsetPitch;

    /**
     * @param intensity 揺れの強度（最大角度）
     * @param duration 持続時間
     * @param frequency 揺れの周波数
     * @param decay 時間経過で減衰するかどうか
     */
    public CameraShakeEffect(float intensity, float duration, float frequency, boolean decay) {
        // Intensity is capped at ClientHudConfig.getMaxShakeIntensity() before anything else, so
        // decay starts from the capped value rather than the requested one.
        this.initialIntensity = Math.min(intensity, ClientHudConfig.getMaxShakeIntensity());
        this.currentIntensity = initialIntensity;
        this.duration = duration;
        this.frequency = frequency;
        this.decayEnabled = decay;
        // Perlinノイズ用のオフセット（毎回異なるパターン）
        this.noiseOffsetYaw = RANDOM.nextFloat() * 1000;
        // Each offset lies in [0, 1000) and is added to the noise time, so yaw and pitch start at
        // different points on the same wave.
        this.noiseOffsetPitch = RANDOM.nextFloat() * 1000;
    }

    /**
     * シンプルなコンストラクタ
     * @param intensity 揺れの強度（角度）
     * @param duration 持続時間
     */
    public CameraShakeEffect(float intensity, float duration) {
        // Uses frequency 20 and turns decay on.
        this(intensity, duration, 20f, true);
    }

    @Override
    public void tick(float deltaTime) {
        // elapsed adds up deltaTime in whatever unit the caller passes, so duration must be given
        // in that same unit.
        elapsed += deltaTime;

        // Once elapsed reaches duration, tick sends no more shake, and isFinished reports true
        // from then on.
        if (elapsed >= duration) {
            return;
        }

        // 時間経過で強度を減衰（イージング）
        if (decayEnabled) {
            // Example: intensity 5, duration 0.5 and elapsed 0.25 give progress 0.5 and intensity
            // 5 × (1 − 0.25) = 3.75. Intensity reaches 0 at the end. Without decay it stays at the
            // initial value.
            float progress = elapsed / duration;
            // イーズアウト（最初強く、徐々に弱く）
            currentIntensity = initialIntensity * (1f - progress * progress);
        }

        // スクリーンエフェクト強度調整を適用
        float effectiveIntensity = ClientHudConfig.applyGlobalMultiplier(currentIntensity);

        // Perlinノイズ風のスムーズな揺れ
        float time = elapsed * frequency;
        // noise stays within [-1, 1] because its weights 0.5, 0.3 and 0.2 sum to 1, so each offset
        // is at most effectiveIntensity in size.
        float shakeYaw = noise(time + noiseOffsetYaw) * effectiveIntensity;
        float shakePitch = noise(time + noiseOffsetPitch) * effectiveIntensity;

        ScreenEffectManager.getInstance().addCameraShake(shakeYaw, shakePitch, 0);
    }

    /**
     * 滑らかなノイズ関数（Perlinノイズの簡易版）
     */
    private float noise(float t) {
        // 複数の周波数をブレンド
        return (float) (
            Math.sin(t) * 0.5f +
            Math.sin(t * 2.3f) * 0.3f +
            Math.sin(t * 4.7f) * 0.2f
        );
    }

    @Override
    public boolean isFinished() {
        return elapsed >= duration;
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.CAMERA;
    }

    // ===== ビルダー（柔軟な設定用） =====

    /**
     * カスタム設定でシェイクを作成するビルダー
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The defaults are intensity 5, duration 0.5, frequency 20 and decay on. build passes them
         * to the four-argument constructor, so the intensity cap still applies.
         */
        private float intensity = 5f;
        private float duration = 0.5f;
        private float frequency = 20f;
        private boolean decay = true;

        public Builder intensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        public Builder frequency(float frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder decay(boolean decay) {
            this.decay = decay;
            return this;
        }

        public CameraShakeEffect build() {
            return new CameraShakeEffect(intensity, duration, frequency, decay);
        }
    }
}
