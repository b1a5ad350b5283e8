/*
 * Shakes the camera from one global trauma value in [0, 1], which callers raise through the static
 * addTrauma, setTrauma and preset methods. Each tick lowers trauma linearly by traumaDecayRate per
 * time unit, then squares it and passes it through ClientHudConfig.applyGlobalMultiplier. It
 * scales three phase-shifted fractal sine noises into yaw, pitch and roll for
 * ScreenEffectManager.addCameraShake. Trauma and tuning live in static fields shared by every
 * instance, so each running instance decays the same value. The effect never finishes; it idles
 * while trauma is zero.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.camera;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * トラウマベースの画面シェイク効果
 *
 * 「揺れ」をトラウマとして蓄積し、二乗カーブで時間減衰させることで
 * 自然で心地よいカメラシェイクを実現
 *
 * 使用シナリオ:
 * - 攻撃ヒット時のインパクト
 * - 被弾時のダメージフィードバック
 * - 爆発・衝撃波の表現
 */
@OnlyIn(Dist.CLIENT)
public class TraumaShakeEffect implements ScreenEffect {
    // グローバルなトラウマ値を管理
    private static float currentTrauma = 0f;

    // 設定パラメータ（デフォルト値は調整可能）
    private static float maxShakeAngle = 15f;      // 最大回転角度
    private static float maxShakeOffset = 10f;     // 最大オフセット
    /**
     * Trauma lost per unit of deltaTime. At 1.5, a full trauma of 1 drains in about 0.67.
     */
    private static float traumaDecayRate = 1.5f;   // 減衰速度

    private float noiseTime = 0;
    /**
     * Scales deltaTime into noise time, so the waves advance 15 units per unit of time.
     */
    private final float noiseSpeed = 15f;

    // シード値でパーリンノイズの位相をランダム化
    private final float seedX;
    private final float seedY;
    private final float seedZ;

    public TraumaShakeEffect() {
        // ランダムシードで毎回異なるパターン
        this.seedX = (float) (Math.random() * 1000);
        this.seedY = (float) (Math.random() * 1000);
        this.seedZ = (float) (Math.random() * 1000);
    }

    // ===== トラウマ操作API =====

    /**
     * トラウマを追加（静的メソッド）
     * 攻撃ヒット時などに呼び出して画面を揺らす
     *
     * @param amount 追加するトラウマ量（0.0-1.0）
     *               0.1-0.3: 軽いヒット
     *               0.3-0.5: 中程度ヒット
     *               0.5-0.8: 強力なヒット
     *               0.8-1.0: 爆発・必殺技
     */
    public static void addTrauma(float amount) {
        // Only the upper bound is applied here; setTrauma clamps both ends.
        currentTrauma = Math.min(1f, currentTrauma + amount);
    }

    /**
     * トラウマを直接設定
     */
    public static void setTrauma(float trauma) {
        // Example: 1.4 becomes 1 and −0.2 becomes 0.
        currentTrauma = Math.max(0f, Math.min(1f, trauma));
    }

    /**
     * 現在のトラウマ値を取得
     */
    public static float getTrauma() {
        return currentTrauma;
    }

    /**
     * トラウマをクリア
     */
    public static void clearTrauma() {
        currentTrauma = 0f;
    }

    /**
     * シェイクの最大角度・最大オフセット・減衰速度を設定
     */
    public static void configure(float maxAngle, float maxOffset, float decayRate) {
        // The values are stored as given, without range checks.
        maxShakeAngle = maxAngle;
        maxShakeOffset = maxOffset;
        traumaDecayRate = decayRate;
    }

    @Override
    public void tick(float deltaTime) {
        // トラウマが0以下なら何もしない
        if (currentTrauma <= 0f) {
            // Trauma at or below zero sends no shake and leaves the noise time where it was.
            return;
        }

        // トラウマを時間経過で減衰
        currentTrauma = Math.max(0f, currentTrauma - traumaDecayRate * deltaTime);

        // 二乗カーブで減衰（最初強く、急速に減衰し、最後は穏やか）
        float shake = currentTrauma * currentTrauma;

        // スクリーンエフェクト強度調整を適用
        shake = ClientHudConfig.applyGlobalMultiplier(shake);

        // シェイク量が十分小さければスキップ
        if (shake < 0.001f) {
            // Below this threshold the noise time is not advanced either, so the wave resumes
            // where it stopped.
            return;
        }

        // ノイズ時間を更新
        noiseTime += deltaTime * noiseSpeed;

        // 3軸独立のPerlinノイズ風シェイク
        float yawNoise = perlinNoise1D(noiseTime + seedX);
        float pitchNoise = perlinNoise1D(noiseTime + seedY);
        float rollNoise = perlinNoise1D(noiseTime + seedZ);

        // 最大角度 × トラウマ² × ノイズ値
        float shakeYaw = yawNoise * maxShakeAngle * shake;
        float shakePitch = pitchNoise * maxShakeAngle * shake;
        // Roll uses half the amplitude of yaw and pitch.
        float shakeRoll = rollNoise * maxShakeAngle * shake * 0.5f; // Rollは控えめに

        // Example: trauma 0.5, decay rate 1.5 and deltaTime 0.05 leave trauma 0.425 and shake
        // 0.180625 before the global multiplier. Yaw and pitch then reach at most 15 × 0.18 ≈ 2.7,
        // and roll about 1.4.
        ScreenEffectManager.getInstance().addCameraShake(shakeYaw, shakePitch, shakeRoll);
    }

    /**
     * 1次元Perlinノイズ風の滑らかなノイズ関数
     * 複数のサイン波をブレンドして自然な揺れを生成
     */
    private float perlinNoise1D(float t) {
        // 複数の周波数をブレンド（フラクタルノイズ風）
        float value = 0f;
        float amplitude = 1f;
        float frequency = 1f;
        float maxValue = 0f;

        // 4オクターブのブレンド
        for (int i = 0; i < 4; i++) {
            // The four octaves have amplitudes 1, 0.5, 0.25 and 0.125, which sum to 1.875, and
            // frequencies 1, 2.1, 4.41 and 9.261. Dividing by that sum keeps the result within
            // [-1, 1].
            value = (float) (value + Math.sin(t * frequency) * amplitude);
            maxValue += amplitude;
            amplitude *= 0.5f;
            frequency *= 2.1f; // 少しずらして規則性を崩す
        }

        // -1 to 1 に正規化
        return value / maxValue;
    }

    @Override
    public boolean isFinished() {
        // 常時実行（トラウマが0になっても終了しない）
        // トラウマが溜まったら自動的に再び動く
        return false;
    }

    @Override
    public boolean isExclusive() {
        // グローバルインスタンスのみ許可
        return true;
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.CAMERA;
    }

    @Override
    public String getEffectId() {
        return "TraumaShake";
    }

    // ===== プリセット =====

    /**
     * 軽いトラウマを追加（通常攻撃ヒット用）
     */
    public static void traumaLight() {
        // The presets add 0.15, 0.3, 0.5, 0.8 or 1. Because addTrauma caps at 1, traumaMax leaves
        // trauma at 1 from any starting value of 0 or more.
        addTrauma(0.15f);
    }

    /**
     * 中程度のトラウマを追加（スキルヒット用）
     */
    public static void traumaMedium() {
        addTrauma(0.3f);
    }

    /**
     * 大きなトラウマを追加（強力な攻撃・被弾用）
     */
    public static void traumaHeavy() {
        addTrauma(0.5f);
    }

    /**
     * 最大トラウマを追加（必殺技・爆発用）
     */
    public static void traumaDevastating() {
        addTrauma(0.8f);
    }

    /**
     * トラウマを最大化（演出用）
     */
    public static void traumaMax() {
        addTrauma(1f);
    }
}
