/*
 * Drives a full-screen translucent colour overlay whose alpha fades in, holds and, for finite
 * effects, fades out linearly. The alpha is optionally modulated by a sine pulse and then scaled
 * by the global HUD multiplier. A duration of zero or less makes the effect endless: it stays at
 * full alpha after fading in and isFinished never reports true. Renderers combine getColor with
 * getCurrentAlpha, or use getColorWithAlpha for a packed ARGB value. The constructors, the Builder
 * and the element presets all end in the seven-argument constructor.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 色味フィルターエフェクト
 * 画面全体に色のついた半透明フィルターを適用
 *
 * 用途:
 * - 血のフィルター（ダメージ）
 * - 世界のフィルター（体力回復時など）
 */
@OnlyIn(Dist.CLIENT)
public class ColorTintEffect implements ScreenEffect {

    // テクスチャのデフォルトパス
    public static final ResourceLocation TINT_TEXTURE = new ResourceLocation("kimetsucraft", "textures/gui/overlay/tint.png");

    // 色味の色（RGB）
    private final int color;
    // 最大アルファ値（0〜1）
    private final float targetAlpha;
    // 持続時間（秒）
    private final float duration;
    // フェードイン時間（秒）
    private final float fadeInTime;
    // フェードアウト時間（秒）
    private final float fadeOutTime;
    // パルス効果
    private final boolean pulse;
    // パルス速度
    private final float pulseSpeed;

    // 経過時間
    private float elapsed = 0f;
    // 現在の透明度
    private float currentAlpha = 0f;

    public ColorTintEffect(int color, float alpha, float duration, float fadeInTime, float fadeOutTime, boolean pulse, float pulseSpeed) {
        // Masking to 24 bits keeps the top byte free for the alpha packed in by getColorWithAlpha.
        // An input such as 0x80FF4400 is stored as 0xFF4400.
        this.color = color & 0x00FFFFFF; // ALPHAは除去
        this.targetAlpha = alpha;
        this.duration = duration;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.pulse = pulse;
        this.pulseSpeed = pulseSpeed;
    }

    /**
     * デフォルト設定（フェードあり、パルスなし）
     */
    public ColorTintEffect(int color, float alpha, float duration) {
        // Fades default to 0.2 s each and pulsing is off, so a 1 s tint holds full alpha from 0.2
        // s to 0.8 s.
        this(color, alpha, duration, 0.2f, 0.2f, false, 0f);
    }

    @Override
    public void tick(float deltaTime) {
        // Elapsed time grows by deltaTime in both branches, so endless effects keep a running
        // clock that the pulse phase depends on.
        if (duration > 0) {
            elapsed += deltaTime;
        } else {
            // 無限エフェクト（durationが0以下）
            elapsed += deltaTime;
        }

        float baseAlpha;

        // Endless effects have no fade-out point, so after fadeInTime the alpha stays at
        // targetAlpha indefinitely.
        if (duration <= 0) {
            // 無限フェードイン→維持
            if (elapsed < fadeInTime) {
                baseAlpha = targetAlpha * (elapsed / fadeInTime);
            } else {
                baseAlpha = targetAlpha;
            }
        } else {
            float fadeOutStart = duration - fadeOutTime;

            // With a fadeInTime of 0 this comparison fails for any non-negative elapsed time, so
            // the tint goes straight to the hold value without dividing by zero.
            if (elapsed < fadeInTime) {
                // フェードイン
                baseAlpha = targetAlpha * (elapsed / fadeInTime);
            } else if (elapsed < fadeOutStart) {
                // ホールド
                baseAlpha = targetAlpha;
            } else {
                // フェードアウト
                float fadeProgress = (elapsed - fadeOutStart) / fadeOutTime;
                // Fade-out is linear. For a 1 s tint with a 0.2 s fade-out, at 0.9 s progress is
                // 0.5 and the alpha is half of targetAlpha.
                baseAlpha = targetAlpha * (1f - fadeProgress);
            }
        }

        // パルス効果
        if (pulse && pulseSpeed > 0) {
            // The multiplier swings between 0.4 and 1.0 with a period of 2π / pulseSpeed. For
            // flame() at speed 3 it repeats about every 2.09 s, moving the 0.15 alpha between 0.06
            // and 0.15 before global scaling.
            float pulseMultiplier = 0.7f + 0.3f * (float) Math.sin(elapsed * pulseSpeed);
            baseAlpha *= pulseMultiplier;
        }

        // グローバル強度設定を適用
        this.currentAlpha = ClientHudConfig.applyGlobalMultiplier(baseAlpha);
    }

    @Override
    public boolean isFinished() {
        // Only finite durations can finish. Endless tints, such as every preset below, report
        // false forever.
        return duration > 0 && elapsed >= duration;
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
        return "ColorTint";
    }

    /**
     * 色味の色を取得（RGB）
     */
    public int getColor() {
        return color;
    }

    /**
     * 現在の透明度を取得
     */
    public float getCurrentAlpha() {
        return currentAlpha;
    }

    /**
     * ARGB形式の色を取得
     */
    public int getColorWithAlpha() {
        // The float alpha becomes a byte in the top eight bits. An alpha of 0.15 gives (int) 38.25
        // = 38, or 0x26, so flame's colour packs to 0x26FF4400.
        int alpha = (int)(currentAlpha * 255.0f) & 0xFF;
        return (alpha << 24) | color;
    }

    // ===== ビルダーパターン =====

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int color = 0xFF5500;
        private float alpha = 0.2f;
        private float duration = 1.0f;
        private float fadeInTime = 0.2f;
        private float fadeOutTime = 0.2f;
        private boolean pulse = false;
        private float pulseSpeed = 5.0f;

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

        /**
         * A zero duration is the marker that tick and isFinished treat as endless.
         */
        public Builder infinite() {
            this.duration = 0f;
            return this;
        }

        public Builder fadeIn(float time) {
            this.fadeInTime = time;
            return this;
        }

        public Builder fadeOut(float time) {
            this.fadeOutTime = time;
            return this;
        }

        /**
         * Calling this switches pulsing on, but a speed of 0 or less still leaves the pulse
         * disabled in tick.
         */
        public Builder pulse(float speed) {
            this.pulse = true;
            this.pulseSpeed = speed;
            return this;
        }

        public ColorTintEffect build() {
            return new ColorTintEffect(color, alpha, duration, fadeInTime, fadeOutTime, pulse, pulseSpeed);
        }
    }

    // ===== プリセット =====

    /**
     * 炎の呼吸の世界（常時発動）
     * 暖色系の赤・オレンジのティント
     */
    public static ColorTintEffect flame() {
        // Each preset is endless and pulsing, and they differ only in colour, alpha and pulse
        // speed.
        return ColorTintEffect.builder()
                .color(0xFF4400)
                .alpha(0.15f)
                .infinite()
                .pulse(3.0f)
                .build();
    }

    /**
     * 凪の世界（常時発動）
     * 冷色系の青ティント
     */
    public static ColorTintEffect water() {
        return ColorTintEffect.builder()
                .color(0x0066FF)
                .alpha(0.15f)
                .infinite()
                .pulse(2.0f)
                .build();
    }

    /**
     * 風の世界（常時発動）
     * 若草色のティント
     */
    public static ColorTintEffect wind() {
        return ColorTintEffect.builder()
                .color(0x88FFAA)
                .alpha(0.1f)
                .infinite()
                .pulse(4.0f)
                .build();
    }

    /**
     * 月の幻影（常時発動）
     * 紫のティント
     */
    public static ColorTintEffect moon() {
        return ColorTintEffect.builder()
                .color(0x8844FF)
                .alpha(0.15f)
                .infinite()
                .pulse(1.5f)
                .build();
    }

    /**
     * 日の世界（常時発動）
     * 金色のティント
     */
    public static ColorTintEffect sun() {
        return ColorTintEffect.builder()
                .color(0xFFDD00)
                .alpha(0.18f)
                .infinite()
                .pulse(2.0f)
                .build();
    }
}
