/*
 * Drives a brief full-screen flash whose alpha rises linearly to a peak over the first tenth of
 * the duration, then falls linearly to zero, scaled by the global HUD multiplier. Renderers read
 * the RGB colour and the current alpha, or the packed ARGB value, until isFinished reports that
 * the duration has elapsed. The presets and the Builder all go through the single constructor,
 * which strips any alpha byte from the colour and caps the peak at 1.0.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * フラッシュエフェクト
 * 短時間で白飛びさせる演出
 *
 * 主な用途:
 * - 技発動時の閃光
 * - ヒット時のインパクト
 * - 雷の呼吸など
 */
@OnlyIn(Dist.CLIENT)
public class FlashEffect implements ScreenEffect {

    // フラッシュの色（RGB）
    private final int color;
    // 最大アルファ値（0.0〜1.0）
    private final float peakAlpha;
    // 持続時間（秒）
    private final float duration;

    // 経過時間
    private float elapsed = 0f;
    // 現在のアルファ値
    private float currentAlpha = 0f;

    public FlashEffect(int color, float alpha, float duration) {
        this.color = color & 0x00FFFFFF; // ALPHAは除去
        this.peakAlpha = Math.min(alpha, 1.0f);
        this.duration = duration;
    }

    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;

        // After the end the alpha is forced to 0 without global scaling. With a duration of 0 or
        // less the effect already counts as finished before the first tick.
        if (elapsed >= duration) {
            currentAlpha = 0f;
            return;
        }

        float progress = elapsed / duration;
        // 最初の10%でピークまで急上昇し、その後0まで直線的にフェード
        final float peakPoint = 0.1f;
        // Example for impact() (0.5 peak, 0.15 s): the peak is reached at 0.015 s. At 0.0825 s
        // progress is 0.55 and the fade progress is (0.55 − 0.1) / 0.9 = 0.5, so the alpha is 0.25
        // before scaling.
        if (progress < peakPoint) {
            // ピークへ上昇
            currentAlpha = peakAlpha * (progress / peakPoint);
        } else {
            // ピークから0へフェード
            float fadeProgress = (progress - peakPoint) / (1f - peakPoint);
            currentAlpha = peakAlpha * (1f - fadeProgress);
        }

        // グローバル強度設定を適用
        currentAlpha = ClientHudConfig.applyGlobalMultiplier(currentAlpha);
    }

    @Override
    public boolean isFinished() {
        return elapsed >= duration;
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.OVERLAY;
    }

    public int getColor() {
        return color;
    }

    public float getCurrentAlpha() {
        return currentAlpha;
    }

    /**
     * アルファ値付きのARGB色を取得
     */
    public int getColorWithAlpha() {
        // At a current alpha of 0.8, which white() reaches at its peak if the global multiplier
        // leaves it unchanged, the top byte is 204 (0xCC), giving 0xCCFFFFFF.
        int alpha = (int)(currentAlpha * 255.0f) & 0xFF;
        return (alpha << 24) | color;
    }

    // ===== ファクトリーメソッド（便利なプリセット） =====

    /**
     * 白いフラッシュ
     */
    public static FlashEffect white(float duration) {
        return new FlashEffect(0xFFFFFF, 0.8f, duration);
    }

    /**
     * 赤いフラッシュ（ダメージ用など）
     */
    public static FlashEffect red(float duration) {
        return new FlashEffect(0xFF0000, 0.6f, duration);
    }

    /**
     * 短い白いフラッシュ（インパクト用）
     */
    public static FlashEffect impact() {
        return new FlashEffect(0xFFFFFF, 0.5f, 0.15f);
    }

    /**
     * 技発動用フラッシュ（色指定）
     */
    public static FlashEffect techniqueActivation(int breathColor) {
        // The constructor masks the breath colour to RGB, so any alpha byte it carries is ignored.
        return new FlashEffect(breathColor, 0.4f, 0.2f);
    }

    // ===== ビルダーパターン =====

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int color = 0xFFFFFF;
        private float alpha = 0.5f;
        private float duration = 0.2f;

        public Builder color(int rgb) {
            this.color = rgb;
            return this;
        }

        public Builder alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        public FlashEffect build() {
            return new FlashEffect(color, alpha, duration);
        }
    }
}
