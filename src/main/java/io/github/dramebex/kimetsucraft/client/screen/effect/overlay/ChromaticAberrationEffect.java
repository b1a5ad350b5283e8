/*
 * Drives a timed colour-split overlay. Each tick advances the elapsed time and recomputes an
 * intensity that ramps up, holds, then falls off quadratically, scaled by the global HUD
 * multiplier from ClientHudConfig. Renderers read that intensity through the per-channel offset
 * getters, where blue is shifted opposite to red and green, and through isRadial. The presets and
 * the Builder all feed the three-argument constructor, which caps the strength and derives both
 * fade lengths from the duration.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 色収差演出
 * 赤・緑・青の色チャンネルが微妙にずれる演出
 *
 * 用途:
 * - ダメージを受けた時
 * - 体力低下時の持続演出
 * - 技の反動・消耗
 */
@OnlyIn(Dist.CLIENT)
public class ChromaticAberrationEffect implements ScreenEffect {

    // 色収差の強さ（0.0〜0.1推奨）
    private final float maxIntensity;
    // 持続時間（秒）
    private final float duration;
    // フェードイン時間（秒）
    private final float fadeInTime;
    // フェードアウト時間（秒）
    private final float fadeOutTime;
    // 放射状かどうか（中心から外側に向かって強くなる）
    private final boolean radial;

    // 経過時間
    private float elapsed = 0f;
    // 現在の強度
    private float currentIntensity = 0f;

    public ChromaticAberrationEffect(float intensity, float duration, boolean radial) {
        // Only the upper bound is enforced: a request of 0.3 becomes 0.1, while lower or negative
        // values pass through unchanged.
        this.maxIntensity = Math.min(intensity, 0.1f); // 上限0.1
        this.duration = duration;
        this.fadeInTime = duration * 0.1f; // 10%でフェードイン
        // Both fades are fixed fractions of the duration, so the hold phase runs from 10% to 40%
        // of it. For heavy() (0.5 s) that means 0.05 s of fade-in, a hold until 0.2 s, then 0.3 s
        // of fade-out.
        this.fadeOutTime = duration * 0.6f; // 最後の60%でフェードアウト
        this.radial = radial;
    }

    /**
     * デフォルト設定（放射状）
     */
    public ChromaticAberrationEffect(float intensity, float duration) {
        this(intensity, duration, true);
    }

    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;

        // Past the end the intensity is forced to 0 directly, skipping the global multiplier. With
        // a duration of 0 or less the effect already counts as finished before the first tick.
        if (elapsed >= duration) {
            currentIntensity = 0f;
            return;
        }

        float fadeOutStart = duration - fadeOutTime;

        float rawIntensity;
        // Example for heavy() at 0.35 s: fade-out started at 0.2 s, so progress is 0.15 / 0.3 =
        // 0.5 and the raw intensity is 0.025 × (1 − 0.25) = 0.01875 before global scaling.
        if (elapsed < fadeInTime) {
            // フェードインフェーズ
            rawIntensity = maxIntensity * (elapsed / fadeInTime);
        } else if (elapsed < fadeOutStart) {
            // ホールドフェーズ
            rawIntensity = maxIntensity;
        } else {
            // フェードアウトフェーズ
            float fadeProgress = (elapsed - fadeOutStart) / fadeOutTime;
            // 二次関数で減衰（始めはゆっくり、終盤で急速に）
            rawIntensity = maxIntensity * (1f - fadeProgress * fadeProgress);
        }

        // グローバル強度設定を適用
        this.currentIntensity = ClientHudConfig.applyGlobalMultiplier(rawIntensity);
    }

    @Override
    public boolean isFinished() {
        return elapsed >= duration;
    }

    @Override
    public boolean isExclusive() {
        return true; // 単一スロット：同じ効果は上書き
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.OVERLAY;
    }

    @Override
    public String getEffectId() {
        return "ChromaticAberration";
    }

    /**
     * 現在の色収差強度を取得
     */
    public float getCurrentIntensity() {
        return currentIntensity;
    }

    /**
     * 放射状かどうか
     */
    public boolean isRadial() {
        return radial;
    }

    /**
     * 赤チャンネルのオフセット（UV座標への適用用）
     */
    public float getRedOffset() {
        // The three offsets keep fixed ratios to the intensity. At an intensity of 0.02, red is
        // 0.02, green 0.01 and blue −0.016, pointing the opposite way.
        return currentIntensity * 1.0f;
    }

    /**
     * 緑チャンネルのオフセット
     */
    public float getGreenOffset() {
        return currentIntensity * 0.5f;
    }

    /**
     * 青チャンネルのオフセット（赤と逆方向）
     */
    public float getBlueOffset() {
        return -currentIntensity * 0.8f;
    }

    // ===== プリセットファクトリーメソッド =====

    /**
     * 軽い色収差（ダメージ小）
     */
    public static ChromaticAberrationEffect light() {
        return new ChromaticAberrationEffect(0.008f, 0.2f);
    }

    /**
     * 中程度の色収差（ダメージ中）
     */
    public static ChromaticAberrationEffect medium() {
        return new ChromaticAberrationEffect(0.015f, 0.35f);
    }

    /**
     * 強い色収差（ダメージ大・重傷）
     */
    public static ChromaticAberrationEffect heavy() {
        return new ChromaticAberrationEffect(0.025f, 0.5f);
    }

    /**
     * 最大強度（瀕死等）
     */
    public static ChromaticAberrationEffect intense() {
        return new ChromaticAberrationEffect(0.04f, 0.8f);
    }

    // ===== ビルダーパターン =====

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The defaults give medium strength with a 0.3 s duration. Values are not checked here, so
     * build() relies on the constructor's 0.1 cap.
     */
    public static class Builder {
        private float intensity = 0.015f;
        private float duration = 0.3f;
        private boolean radial = true;

        public Builder intensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        public Builder radial(boolean radial) {
            this.radial = radial;
            return this;
        }

        public ChromaticAberrationEffect build() {
            return new ChromaticAberrationEffect(intensity, duration, radial);
        }
    }
}
