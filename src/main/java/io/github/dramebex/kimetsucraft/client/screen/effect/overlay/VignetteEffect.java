/*
 * Exclusive overlay that darkens the screen edges with a colour. Alpha rises linearly to its peak
 * over the first 0.1 s and holds there. When a positive duration is set, it falls linearly to zero
 * over the second half of that duration. A duration of zero or less keeps it at the peak until it
 * is removed or replaced. The renderer reads the colour and current alpha after each tick. Static
 * presets build the usual cases.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * ビネットエフェクト
 * 画面の端を色で暗くする演出（OverlayRenderHelper.renderRadialVignette で描く）
 *
 * 主な用途:
 * - ダメージ時の赤い縁
 * - 呼吸・集中時の縁取り
 * - 低HP時の警告（durationが0以下なら消されるまで続く）
 */
@OnlyIn(Dist.CLIENT)
public class VignetteEffect implements ScreenEffect {

    // フェードイン時間（秒）
    private static final float FADE_IN = 0.1f;

    // ビネットの色（RGB）
    private final int color;
    // 最大アルファ値（0.0〜1.0）
    private final float peakAlpha;
    // 持続時間（秒）
    private final float duration;

    // 経過時間
    private float elapsed = 0f;
    // 現在のアルファ値
    private float currentAlpha = 0f;

    public VignetteEffect(int color, float alpha, float duration) {
        this.color = color & 0x00FFFFFF; // ALPHAは除去
        // Alpha above 1 is capped; a value below 0 passes through unchanged.
        this.peakAlpha = Math.min(alpha, 1.0f);
        this.duration = duration;
    }

    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;

        // Fade-in example: with a peak of 0.4, alpha is 0.4 * 0.5 = 0.2 after 0.05 s and the full
        // 0.4 from 0.1 s on.
        float alpha = peakAlpha * Math.min(1f, elapsed / FADE_IN);
        if (duration > 0) {
            // 後半の半分で0までフェードアウト
            float fadeOutStart = duration * 0.5f;
            if (elapsed >= duration) {
                alpha = 0f;
            } else if (elapsed > fadeOutStart) {
                // With a duration of 2.0 the fade-out starts at 1.0 s. At 1.5 s alpha is peak * (1
                // - 0.5 / 1.0), half the peak, and at 2.0 s it is 0.
                alpha *= 1f - (elapsed - fadeOutStart) / (duration - fadeOutStart);
            }
        }

        // グローバル強度設定を適用
        currentAlpha = ClientHudConfig.applyGlobalMultiplier(alpha);
    }

    @Override
    public boolean isFinished() {
        // An endless vignette (duration of zero or less) never finishes on its own. It lasts until
        // another vignette takes its slot or the manager removes it.
        return duration > 0 && elapsed >= duration;
    }

    @Override
    public boolean isExclusive() {
        return true; // 単一スロット：新しいビネットが上書き
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.OVERLAY;
    }

    @Override
    public String getEffectId() {
        // A fixed ID puts every vignette, including subclasses, into one exclusive slot.
        return "Vignette";
    }

    // Getters for rendering

    public int getColor() {
        return color;
    }

    public float getCurrentAlpha() {
        return currentAlpha;
    }

    // ===== プリセット =====

    /**
     * ダメージ時の赤いビネット
     * @param intensity 強度（0.0-1.0）
     */
    public static VignetteEffect damage(float intensity) {
        // Intensity is clamped to 0..1 and mapped to a peak alpha of 0.3..0.7. For example, 0.5
        // gives 0.3 + 0.2 = 0.5.
        float i = Math.max(0f, Math.min(intensity, 1f));
        return new VignetteEffect(0x8B0000, 0.3f + 0.4f * i, 0.6f);
    }

    /**
     * 呼吸時のビネット（呼吸の色）
     */
    public static VignetteEffect breathing(int color) {
        return new VignetteEffect(color, 0.25f, 2.0f);
    }

    /**
     * 集中時の暗いビネット
     */
    public static VignetteEffect concentration() {
        return new VignetteEffect(0x000000, 0.4f, 3.0f);
    }

    /**
     * 低HP時のビネット（消されるまで続く）
     */
    public static VignetteEffect lowHealth() {
        // A zero duration makes this vignette endless, because isFinished then never returns true.
        return new VignetteEffect(0x8B0000, 0.35f, 0f);
    }
}
