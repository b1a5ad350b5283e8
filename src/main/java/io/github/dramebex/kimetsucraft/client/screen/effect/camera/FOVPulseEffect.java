/*
 * Plays a one-shot field-of-view pulse: over duration the offset rises from zero to the target,
 * holds, then falls back. Each tick maps elapsed / duration to one of three phases and shapes the
 * rise and fall with the chosen easing curves. It sends targetFovDelta times that factor, after
 * ClientHudConfig.applyGlobalMultiplier, to ScreenEffectManager.addFovModifier. The rise and fall
 * each take (1 − holdRatio) / 2 of the duration. Once duration has passed, tick sends nothing and
 * isFinished reports true.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.camera;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * FOVパルス効果 - 視野角を一時的に変化させる（ズームイン/アウト）
 * スキル発動時の演出や緊張感、インパクトの表現に使用
 *
 * 使用例:
 * - ズームイン: 負の値（視野が狭くなり、集中感）
 * - ズームアウト: 正の値（視野が広がり、開放感/広がるインパクト）
 */
@OnlyIn(Dist.CLIENT)
public class FOVPulseEffect implements ScreenEffect {
    private final float targetFovDelta;
    private final float duration;
    private final EaseType easeIn;
    private final EaseType easeOut;
    /**
     * The fraction of the duration spent at full offset. The constructor clamps it to [0, 1].
     */
    private final float holdRatio;

    private float elapsed = 0;

    /**
     * イージングの種類
     */
    public enum EaseType {
        LINEAR,
        EASE_IN,      // ゆっくり始まり加速
        EASE_OUT,     // 速く始まり減速
        EASE_IN_OUT,  // 両端でゆっくり、中央で速い
        /**
         * ELASTIC overshoots past 1 before settling, so the offset briefly goes beyond the target.
         */
        ELASTIC       // 弾むような動き
    }

    /**
     * @param fovDelta FOVの変化量（負の値でズームイン、正の値でズームアウト）
     * @param duration 持続時間（秒）
     * @param holdRatio 最大値を維持する時間の割合（0.0-1.0）
     * @param easeIn 開始時のイージング
     * @param easeOut 終了時のイージング
     */
    public FOVPulseEffect(float fovDelta, float duration, float holdRatio,
                          EaseType easeIn, EaseType easeOut) {
        this.targetFovDelta = fovDelta;
        this.duration = duration;
        // Clamping here also covers values passed through the Builder, which sets holdRatio
        // without checking it.
        this.holdRatio = Math.max(0f, Math.min(1f, holdRatio));
        this.easeIn = easeIn;
        this.easeOut = easeOut;
    }

    /**
     * デフォルト: holdRatio=0.3、イーズアウトで到達しイーズインで戻る
     */
    public FOVPulseEffect(float fovDelta, float duration) {
        // Defaults to a 30% hold, an ease-out rise and an ease-in fall.
        this(fovDelta, duration, 0.3f, EaseType.EASE_OUT, EaseType.EASE_IN);
    }

    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;

        // Past the end no modifier is sent at all, not even a zero.
        if (elapsed >= duration) {
            return;
        }

        float progress = elapsed / duration;
        float fovMultiplier;

        // 3つのフェーズ: イン → ホールド → アウト
        float rampUpEnd = (1f - holdRatio) / 2f;
        // Example: holdRatio 0.3 gives rampUpEnd 0.35 and rampDownStart 0.65, so the phases cover
        // 0–0.35, 0.35–0.65 and 0.65–1. With holdRatio 1, rampUpEnd is 0 and rampDownStart is 1,
        // so every tick falls in the hold phase.
        float rampDownStart = 1f - rampUpEnd;

        if (progress < rampUpEnd) {
            // フェーズ1: ズームイン
            float t = progress / rampUpEnd;
            fovMultiplier = applyEase(t, easeIn);
        } else if (progress < rampDownStart) {
            // フェーズ2: ホールド（最大値維持）
            fovMultiplier = 1f;
        } else {
            // フェーズ3: ズームアウト
            float t = (progress - rampDownStart) / rampUpEnd;
            // The fall lasts as long as the rise, hence the division by rampUpEnd. Example with
            // the defaults: progress 0.8 gives t ≈ 0.43, EASE_IN gives about 0.18, and the factor
            // is about 0.82.
            fovMultiplier = 1f - applyEase(t, easeOut);
        }

        // スクリーンエフェクト強度調整を適用
        // 正の値で広がり、負の値で狭まる
        float effectiveFov = ClientHudConfig.applyGlobalMultiplier(targetFovDelta * fovMultiplier);

        ScreenEffectManager.getInstance().addFovModifier(effectiveFov);
    }

    /**
     * イージング関数を適用
     */
    private float applyEase(float t, EaseType type) {
        return switch (type) {
            // Every curve maps t = 0 to 0 and t = 1 to 1, so the phases join without jumps.
            case LINEAR -> t;
            case EASE_IN -> t * t;
            case EASE_OUT -> 1f - (1f - t) * (1f - t);
            // Both branches give 0.5 at t = 0.5, so the curve is continuous where they meet.
            case EASE_IN_OUT -> t < 0.5f
                    ? 2f * t * t
                    : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
            case ELASTIC -> {
                // The formula is not exactly 1 at t = 1, since a term of 2^-10 times a sine
                // remains, so the two endpoints are returned directly.
                if (t == 0f || t == 1f) yield t;
                float c4 = (float) (2 * Math.PI / 3);
                yield (float) Math.pow(2, -10 * t) * (float) Math.sin((t * 10 - 0.75) * c4) + 1f;
            }
        };
    }

    @Override
    public boolean isFinished() {
        return elapsed >= duration;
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

    // ===== ビルダー =====

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The defaults are delta 15 (positive widens the view), duration 0.5, hold 0.3, an
         * ease-out rise and an ease-in fall.
         */
        private float fovDelta = 15f;
        private float duration = 0.5f;
        private float holdRatio = 0.3f;
        private EaseType easeIn = EaseType.EASE_OUT;
        private EaseType easeOut = EaseType.EASE_IN;

        public Builder fovDelta(float fovDelta) {
            this.fovDelta = fovDelta;
            return this;
        }

        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        public Builder holdRatio(float holdRatio) {
            this.holdRatio = holdRatio;
            return this;
        }

        public Builder easeIn(EaseType easeIn) {
            this.easeIn = easeIn;
            return this;
        }

        public Builder easeOut(EaseType easeOut) {
            this.easeOut = easeOut;
            return this;
        }

        public FOVPulseEffect build() {
            return new FOVPulseEffect(fovDelta, duration, holdRatio, easeIn, easeOut);
        }
    }
}
