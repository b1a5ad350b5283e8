/*
 * Gives game code one-line static calls that build preset or parameterised screen effects and pass
 * them to the ScreenEffectManager singleton. Every added effect goes through addEffect, so
 * ClientHudConfig can still drop it by type. The combined methods only fire several simple ones in
 * a fixed order and keep no state of their own. Trauma calls differ: they change
 * TraumaShakeEffect's static trauma value, then make sure one TraumaShakeEffect instance is
 * running to apply it. The clear and remove methods pass straight through to the manager.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.CameraShakeEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.CameraTiltEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.FOVHoldEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.FOVPulseEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.ImpactFreezeEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.TraumaShakeEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ChromaticAberrationEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ColorTintEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.FlashEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.RadialBlurEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ScreenSlashEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.SpeedLinesEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.VignetteEffect;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * スクリーンエフェクトの便利メソッド集
 * ゲームコードから簡単にエフェクトを呼び出すためのファサード
 */
@OnlyIn(Dist.CLIENT)
public final class ScreenEffects {

    private ScreenEffects() {}

    // ==================== カメラエフェクト ====================

    /**
     * カメラシェイクを発動
     * @param intensity 強度（度数）
     * @param duration 持続時間（秒）
     */
    public static void shake(float intensity, float duration) {
        // Each call adds a new CameraShakeEffect, and overlapping shakes stack in the manager
        // queue as long as the effect is not exclusive.
        ScreenEffectManager.getInstance().addEffect(
            new CameraShakeEffect(intensity, duration)
        );
    }

    /**
     * カメラシェイクを発動（詳細設定）
     * @param intensity 強度（度数）
     * @param duration 持続時間（秒）
     * @param frequency 振動数（Hz）
     * @param decay 減衰を有効にするか
     */
    public static void shake(float intensity, float duration, float frequency, boolean decay) {
        ScreenEffectManager.getInstance().addEffect(
            new CameraShakeEffect(intensity, duration, frequency, decay)
        );
    }

    /**
     * 軽い振動
     */
    public static void shakeLight() {
        // The presets only differ in intensity and duration: light is 2 for 0.2 s, medium is 5 for
        // 0.3 s, heavy is 10 for 0.5 s.
        shake(2.0f, 0.2f);
    }

    /**
     * 中程度の振動
     */
    public static void shakeMedium() {
        shake(5.0f, 0.3f);
    }

    /**
     * 強い振動
     */
    public static void shakeHeavy() {
        shake(10.0f, 0.5f);
    }

    // ==================== FOVエフェクト ====================

    /**
     * FOVパルスを発動
     * @param delta FOV変化量（度数、負で縮小）
     * @param duration 持続時間（秒）
     */
    public static void fovPulse(float delta, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new FOVPulseEffect(delta, duration)
        );
    }

    /**
     * ダッシュ時のFOV拡大
     */
    public static void fovDash() {
        // A 15-degree pulse over 0.4 s. dashEffect uses a smaller 12-degree pulse instead of this
        // preset.
        fovPulse(15.0f, 0.4f);
    }

    /**
     * FOV変化を保持
     */
    public static void fovHold(float delta, float maxDuration) {
        ScreenEffectManager.getInstance().addEffect(
            new FOVHoldEffect(delta, maxDuration)
        );
    }

    /**
     * FOV変化を保持（詳細設定）
     */
    public static void fovHold(float delta, float maxDuration, float rampUp, float rampDown) {
        ScreenEffectManager.getInstance().addEffect(
            new FOVHoldEffect(delta, maxDuration, rampUp, rampDown)
        );
    }

    // ==================== その他カメラ ====================

    /**
     * カメラを傾ける
     * @param angle 傾き角度（度数）
     * @param duration 持続時間（秒）
     */
    public static void tilt(float angle, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new CameraTiltEffect(angle, duration)
        );
    }

    // ==================== ビネットエフェクト ====================

    /**
     * ビネットエフェクト（画面端の暗化）
     * @param color ビネット色
     * @param alpha 最大透明度
     * @param duration 持続時間（秒）
     */
    public static void vignette(int color, float alpha, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new VignetteEffect(color, alpha, duration)
        );
    }

    /**
     * ダメージ時のビネット
     * @param intensity 強度（0.0-1.0）
     */
    public static void vignetteDamage(float intensity) {
        // The preset values come from the VignetteEffect factory; only the intensity is passed
        // through.
        ScreenEffectManager.getInstance().addEffect(
            VignetteEffect.damage(intensity)
        );
    }

    /**
     * 呼吸時のビネット
     */
    public static void vignetteBreathing(int color) {
        ScreenEffectManager.getInstance().addEffect(
            VignetteEffect.breathing(color)
        );
    }

    // ==================== フラッシュエフェクト ====================

    /**
     * フラッシュエフェクト（全画面の一瞬の発光）
     * @param color フラッシュ色
     * @param alpha 最大透明度
     * @param duration 持続時間（秒）
     */
    public static void flash(int color, float alpha, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new FlashEffect(color, alpha, duration)
        );
    }

    /**
     * インパクトフラッシュ
     */
    public static void flashImpact() {
        ScreenEffectManager.getInstance().addEffect(
            FlashEffect.impact()
        );
    }

    // ==================== 色変換エフェクト ====================

    /**
     * 色変換エフェクト（画面全体に色を重ねる）
     * @param color 色
     * @param alpha 透明度
     * @param duration 持続時間（秒）
     */
    public static void colorTint(int color, float alpha, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new ColorTintEffect(color, alpha, duration)
        );
    }

    /**
     * 色変換エフェクト（パルス）
     */
    public static void colorTintPulsing(int color, float alpha, float duration, float pulseSpeed) {
        // Unlike colorTint, this goes through the builder so that the pulse speed can be set.
        ScreenEffectManager.getInstance().addEffect(
            ColorTintEffect.builder()
                .color(color)
                .alpha(alpha)
                .duration(duration)
                .pulse(pulseSpeed)
                .build()
        );
    }

    // ==================== 複合エフェクト ====================

    /**
     * ダメージを受けた時の総合エフェクト
     * @param intensity ダメージ量に基づく強度（0.0-1.0）
     */
    public static void damageTaken(float intensity) {
        // 振動
        float shakeInt = 2.0f + intensity * 5.0f;
        // The shake scales linearly with intensity. At 0.5 the shake strength is 2 + 0.5×5 = 4.5
        // with duration 0.2 + 0.5×0.2 = 0.3 s, and the flash alpha below is 0.2 + 0.5×0.3 = 0.35.
        // At 0, each value keeps its base (2, 0.2 s, 0.2).
        shake(shakeInt, 0.2f + intensity * 0.2f);

        // ビネット
        vignetteDamage(intensity);

        // フラッシュ
        flash(0xFF0000, 0.2f + intensity * 0.3f, 0.1f);
    }

    /**
     * クリティカルヒット時のエフェクト
     */
    public static void criticalHit() {
        // These are four separate effects added in sequence, and each passes the config check on
        // its own, so turning off overlays still leaves the shake and FOV pulse.
        shake(6.0f, 0.25f);
        flash(0xFFFFFF, 0.5f, 0.1f);
        fovPulse(8.0f, 0.3f);
    }

    /**
     * 技発動時のエフェクト
     * @param breathColor 呼吸タイプの色
     */
    public static void techniqueActivation(int breathColor) {
        shake(4.0f, 0.3f);
        // The same breathColor is used for the flash and the longer 0.8 s vignette, so the tint
        // lasts after the flash.
        flash(breathColor, 0.4f, 0.15f);
        vignette(breathColor, 0.3f, 0.8f);
        fovPulse(10.0f, 0.4f);
    }

    // ==================== 色収差エフェクト ====================

    /**
     * 色収差エフェクト（RGB色ズレ）
     * @param intensity 強度（0.0-1.0）
     * @param duration 持続時間（秒）
     */
    public static void chromaticAberration(float intensity, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new ChromaticAberrationEffect(intensity, duration)
        );
    }

    /**
     * 軽い色収差
     */
    public static void chromaticLight() {
        ScreenEffectManager.getInstance().addEffect(
            ChromaticAberrationEffect.light()
        );
    }

    /**
     * 中程度の色収差
     */
    public static void chromaticMedium() {
        ScreenEffectManager.getInstance().addEffect(
            ChromaticAberrationEffect.medium()
        );
    }

    /**
     * 強い色収差
     */
    public static void chromaticHeavy() {
        ScreenEffectManager.getInstance().addEffect(
            ChromaticAberrationEffect.heavy()
        );
    }

    /**
     * 最大強度の色収差
     */
    public static void chromaticIntense() {
        ScreenEffectManager.getInstance().addEffect(
            ChromaticAberrationEffect.intense()
        );
    }

    // ==================== スピードライン（集中線）====================

    /**
     * スピードラインエフェクト
     * @param color ライン色
     * @param alpha 透明度
     * @param duration 持続時間（秒）
     */
    public static void speedLines(int color, float alpha, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new SpeedLinesEffect(color, alpha, duration)
        );
    }

    /**
     * ダッシュ時のスピードライン
     */
    public static void speedLinesDash(int color) {
        ScreenEffectManager.getInstance().addEffect(
            SpeedLinesEffect.dash(color)
        );
    }

    /**
     * バースト時のスピードライン
     */
    public static void speedLinesBurst(int color) {
        ScreenEffectManager.getInstance().addEffect(
            SpeedLinesEffect.burst(color)
        );
    }

    /**
     * ズーム時のスピードライン
     */
    public static void speedLinesZoom(int color) {
        ScreenEffectManager.getInstance().addEffect(
            SpeedLinesEffect.zoom(color)
        );
    }

    // ==================== 画面斬撃エフェクト ====================

    /**
     * 対角線の斬撃エフェクト
     */
    public static void slashDiagonal(int color) {
        ScreenEffectManager.getInstance().addEffect(
            ScreenSlashEffect.diagonal(color)
        );
    }

    /**
     * クロス斬撃エフェクト
     */
    public static void slashCross(int color) {
        ScreenEffectManager.getInstance().addEffect(
            ScreenSlashEffect.cross(color)
        );
    }

    /**
     * 三連斬撃エフェクト
     */
    public static void slashTriple(int color) {
        ScreenEffectManager.getInstance().addEffect(
            ScreenSlashEffect.triple(color)
        );
    }

    /**
     * スター型斬撃エフェクト
     */
    public static void slashStar(int color) {
        ScreenEffectManager.getInstance().addEffect(
            ScreenSlashEffect.star(color)
        );
    }

    // ==================== 放射状ブラーエフェクト ====================

    /**
     * 放射状ブラーエフェクト
     * @param intensity 強度（0.0-1.0）
     * @param duration 持続時間（秒）
     */
    public static void radialBlur(float intensity, float duration) {
        ScreenEffectManager.getInstance().addEffect(
            new RadialBlurEffect(intensity, duration)
        );
    }

    /**
     * 必殺技解放時のブラー
     */
    public static void radialBlurPowerRelease(int color) {
        ScreenEffectManager.getInstance().addEffect(
            RadialBlurEffect.powerRelease(color)
        );
    }

    /**
     * 集中時のブラー
     */
    public static void radialBlurFocus() {
        ScreenEffectManager.getInstance().addEffect(
            RadialBlurEffect.focus()
        );
    }

    /**
     * ダッシュ時のブラー
     */
    public static void radialBlurDash() {
        ScreenEffectManager.getInstance().addEffect(
            RadialBlurEffect.dash()
        );
    }

    // ==================== トラウマシェイクエフェクト ====================

    /**
     * トラウマシェイクを追加
     * @param amount トラウマ量
     */
    public static void addTrauma(float amount) {
        // The trauma amount is added first, then the effect is ensured, so a newly created
        // TraumaShakeEffect already sees the raised value. The static value changes even if the
        // manager drops the new effect for a disabled type.
        TraumaShakeEffect.addTrauma(amount);
        ensureTraumaShakeActive();
    }

    /**
     * TraumaShakeEffect がアクティブでなければ追加する
     */
    private static void ensureTraumaShakeActive() {
        // This scans a copy from getActiveEffects, so it finds a TraumaShakeEffect whether it sits
        // in the queue or the exclusive map.
        ScreenEffectManager mgr = ScreenEffectManager.getInstance();
        for (ScreenEffect effect : mgr.getActiveEffects()) {
            if (effect instanceof TraumaShakeEffect) {
                return; // 既にアクティブ
            }
        }
        // Only reached when no TraumaShakeEffect instance was found, so repeated trauma calls
        // share one running instance instead of stacking.
        mgr.addEffect(new TraumaShakeEffect());
    }

    /**
     * 軽いトラウマ
     */
    public static void traumaLight() {
        // The presets change trauma through TraumaShakeEffect's own static methods and then use
        // the same ensure step as addTrauma.
        TraumaShakeEffect.traumaLight();
        ensureTraumaShakeActive();
    }

    /**
     * 中程度のトラウマ
     */
    public static void traumaMedium() {
        TraumaShakeEffect.traumaMedium();
        ensureTraumaShakeActive();
    }

    /**
     * 重いトラウマ
     */
    public static void traumaHeavy() {
        TraumaShakeEffect.traumaHeavy();
        ensureTraumaShakeActive();
    }

    /**
     * 最大級のトラウマ
     */
    public static void traumaDevastating() {
        TraumaShakeEffect.traumaDevastating();
        ensureTraumaShakeActive();
    }

    /**
     * トラウマをクリア
     */
    public static void clearTrauma() {
        // Only the static trauma is reset; a running TraumaShakeEffect stays registered until it
        // reports that it is finished.
        TraumaShakeEffect.clearTrauma();
    }

    // ==================== インパクトフリーズエフェクト ====================

    /**
     * インパクトフリーズを発動
     * @param frames 停止フレーム数
     */
    public static void impactFreeze(int frames) {
        // The argument is a frame count, not seconds like most other duration arguments in this
        // class.
        ScreenEffectManager.getInstance().addEffect(
            new ImpactFreezeEffect(frames)
        );
    }

    /**
     * マイクロフリーズ
     */
    public static void freezeMicro() {
        ScreenEffectManager.getInstance().addEffect(
            ImpactFreezeEffect.micro()
        );
    }

    /**
     * ライトフリーズ
     */
    public static void freezeLight() {
        ScreenEffectManager.getInstance().addEffect(
            ImpactFreezeEffect.light()
        );
    }

    /**
     * ミディアムフリーズ
     */
    public static void freezeMedium() {
        ScreenEffectManager.getInstance().addEffect(
            ImpactFreezeEffect.medium()
        );
    }

    /**
     * ヘビーフリーズ
     */
    public static void freezeHeavy() {
        ScreenEffectManager.getInstance().addEffect(
            ImpactFreezeEffect.heavy()
        );
    }

    /**
     * ドラマチックフリーズ
     */
    public static void freezeDramatic() {
        ScreenEffectManager.getInstance().addEffect(
            ImpactFreezeEffect.dramatic()
        );
    }

    // ==================== 複合エフェクト（進化版）====================

    /**
     * クリティカルヒット時のエフェクト（進化版）
     * フリーズ + 色収差 + トラウマ + フラッシュ + パルス
     */
    public static void criticalHitAdvanced(int color) {
        // The freeze is added first and the FOV pulse last; the order only decides insertion order
        // in the manager, because every part is a separate effect.
        freezeMedium();
        chromaticHeavy();
        traumaHeavy();
        flash(0xFFFFFF, 0.6f, 0.1f);
        fovPulse(12.0f, 0.35f);
    }

    /**
     * 強力な技発動時のエフェクト（進化版）
     * 色収差 + ブラー + スピードライン
     */
    public static void techniqueActivationAdvanced(int color) {
        chromaticMedium();
        speedLinesBurst(color);
        radialBlurPowerRelease(color);
        flash(color, 0.5f, 0.2f);
        vignette(color, 0.4f, 1.0f);
        traumaMedium();
        fovPulse(15.0f, 0.5f);
    }

    /**
     * 必殺技フィニッシュ時のエフェクト
     */
    public static void finisherAttack(int color) {
        // This is the heaviest combined preset: it uses the heavy freeze, the intense chromatic
        // preset, devastating trauma, a 0.8 flash and a 20-degree pulse.
        freezeHeavy();
        chromaticIntense();
        slashCross(color);
        flash(0xFFFFFF, 0.8f, 0.15f);
        traumaDevastating();
        radialBlurPowerRelease(color);
        fovPulse(20.0f, 0.6f);
    }

    /**
     * 高速移動時のエフェクト
     */
    public static void dashEffect(int color) {
        speedLinesDash(color);
        radialBlurDash();
        fovPulse(12.0f, 0.3f);
        // The tilt runs for 0.25 s, slightly shorter than the 0.3 s FOV pulse added just before
        // it.
        tilt(5.0f, 0.25f);
    }

    /**
     * パリィ成功時のエフェクト
     */
    public static void parryEffect() {
        // With no argument, the default colour is 0xFFFFFF, passed to the colour overload.
        parryEffect(0xFFFFFF);
    }

    /**
     * パリィ成功時のエフェクト（色指定版）
     * パリィフラッシュの色を設定可能にする
     * @param color パリィフラッシュの色
     */
    public static void parryEffect(int color) {
        // 軽いフリーズ + 色収差 + 振動
        freezeLight();
        // The flash uses the caller's colour; the freeze, chromatic and trauma parts are the same
        // fixed presets whatever colour is given.
        flash(color, 0.5f, 0.1f);
        chromaticLight();
        traumaLight();
    }

    /**
     * 剣技発動時の画面効果
     * スラッシュ + 色収差 + フラッシュ
     * @param color 剣技の色
     */
    public static void swordTechnique(int color) {
        slashDiagonal(color);
        chromaticMedium();
        // The flash uses the same colour as the slash, at alpha 0.3, which is lower than the parry
        // flash.
        flash(color, 0.3f, 0.1f);
        traumaMedium();
    }

    // ==================== ビネットショートカット ====================

    /**
     * 集中時のビネット
     */
    public static void concentration() {
        ScreenEffectManager.getInstance().addEffect(
            VignetteEffect.concentration()
        );
    }

    /**
     * 低HP時のビネット
     */
    public static void lowHealth() {
        ScreenEffectManager.getInstance().addEffect(
            VignetteEffect.lowHealth()
        );
        // Besides the vignette, this adds a pulsing tint with a duration of 0; how a zero duration
        // behaves is decided by ColorTintEffect.
        colorTintPulsing(0x8B0000, 0.15f, 0, 2.0f);
    }

    // ==================== 斬撃設定版メソッド ====================

    /**
     * 斬撃エフェクトを設定に基づいて発動
     * @param breath 呼吸タイプ（未使用）
     * @param pattern 斬撃パターン
     * @param color 色（null でデフォルト白）
     * @param duration 持続時間
     * @param thickness 太さ
     * @param glow 発光量
     */
    public static void slashConfigured(
            BreathType breath,
            ScreenSlashEffect.SlashPattern pattern,
            Integer color,
            float duration,
            float thickness,
            float glow) {

        // A null colour is replaced by 0xFFFFFF before the builder is called, so the builder
        // always gets a primitive int.
        int resolvedColor = color != null ? color : 0xFFFFFF;
        ScreenEffectManager.getInstance().addEffect(
            ScreenSlashEffect.builder()
                .color(resolvedColor)
                .pattern(pattern)
                .duration(duration)
                .thickness(thickness)
                .glow(glow)
                .build()
        );
    }

    // ==================== クリア ====================

    /**
     * すべてのエフェクトをクリア
     */
    public static void clearAll() {
        // The full clear also resets the frame sums, shuts down the shader and clears static
        // trauma and freeze state.
        ScreenEffectManager.getInstance().clearAllEffects();
    }

    /**
     * 特定タイプのエフェクトをクリア
     */
    public static void clear(ScreenEffectType type) {
        // Clearing SHADER also shuts down any shader that the manager has loaded.
        ScreenEffectManager.getInstance().clearEffects(type);
    }

    /**
     * 特定IDの排他エフェクトを削除
     */
    public static void remove(String effectId) {
        // Only effects in the exclusive map can be removed by ID; queued effects are not matched.
        ScreenEffectManager.getInstance().removeEffect(effectId);
    }
}
