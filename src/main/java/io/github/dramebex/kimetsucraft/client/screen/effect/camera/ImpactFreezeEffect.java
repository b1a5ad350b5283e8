/*
 * Freezes the game briefly on impact by keeping one global end time in static fields. An effect
 * instance calls freeze with its frame count on its first tick, which converts frames to
 * milliseconds at 16 ms each. isGameFrozen compares the wall clock with that end time and clears
 * the active flag once it has passed. Static presets create instances for common frame counts.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.camera;

import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * インパクトフリーズ効果 - ヒット時に一瞬ゲームを停止
 * 斬撃や攻撃のインパクトを強調する演出
 */
@OnlyIn(Dist.CLIENT)
public class ImpactFreezeEffect implements ScreenEffect {
    // グローバルなフリーズ状態を管理
    private static long freezeEndTime = 0;
    /**
     * Shared by all instances. A new freeze overwrites the end time rather than extending it.
     */
    private static boolean freezeActive = false;

    private final int freezeFrames;
    private boolean triggered = false;

    // 1フレーム ≈ 16.67ms (60fps基準)
    private static final long FRAME_TIME_MS = 16;

    /**
     * @param frames フリーズするフレーム数
     */
    public ImpactFreezeEffect(int frames) {
        // Example: 0 becomes 1 and 20 becomes 15.
        this.freezeFrames = Math.max(1, Math.min(frames, 15)); // 最大15フレーム（約0.25秒）
    }

    /**
     * 現在フリーズ中かどうかを確認
     * これをゲームループでチェックしてフリーズを実装
     */
    public static boolean isGameFrozen() {
        if (!freezeActive) return false;

        // The active flag is cleared only here or in cancelFreeze, so it stays set until one of
        // them runs.
        if (System.currentTimeMillis() >= freezeEndTime) {
            freezeActive = false;
            return false;
        }
        return true;
    }

    /**
     * フリーズの残り時間を取得（ミリ秒）
     */
    public static long getRemainingFreezeMs() {
        if (!freezeActive) return 0;
        // The result is floored at 0, so an end time that has already passed reads as 0 rather
        // than a negative value.
        return Math.max(0, freezeEndTime - System.currentTimeMillis());
    }

    /**
     * 即座にフリーズを開始
     * @param frames フリーズするフレーム数
     */
    public static void freeze(int frames) {
        // Example: 5 frames give 5 × 16 = 80 ms. This static method uses the frame count as given,
        // without the constructor's clamp.
        long duration = frames * FRAME_TIME_MS;
        freezeEndTime = System.currentTimeMillis() + duration;
        freezeActive = true;
    }

    /**
     * フリーズを強制終了
     */
    public static void cancelFreeze() {
        freezeActive = false;
    }

    @Override
    public void tick(float deltaTime) {
        // The freeze is triggered only on the first tick; later ticks do nothing.
        if (!triggered) {
            freeze(freezeFrames);
            triggered = true;
        }
    }

    @Override
    public boolean isFinished() {
        // Finished only after triggering and once the global flag has been cleared, so a newer
        // freeze from another source keeps this one unfinished too.
        return triggered && !freezeActive;
    }

    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.CAMERA;
    }

    @Override
    public String getEffectId() {
        return "ImpactFreeze";
    }

    // ===== プリセット =====

    /**
     * マイクロフリーズ（2フレーム）
     * 高速な連撃用、違和感なく打撃感を向上
     */
    public static ImpactFreezeEffect micro() {
        // The presets run from 2 to 12 frames, which is 32 ms to 192 ms.
        return new ImpactFreezeEffect(2);
    }

    /**
     * ライトフリーズ（3フレーム）
     * 通常攻撃用
     */
    public static ImpactFreezeEffect light() {
        return new ImpactFreezeEffect(3);
    }

    /**
     * ミディアムフリーズ（5フレーム）
     * スキル攻撃用、インパクトを強調
     */
    public static ImpactFreezeEffect medium() {
        return new ImpactFreezeEffect(5);
    }

    /**
     * ヘビーフリーズ（7フレーム）
     * 大技・トドメ用、重いヒット感
     */
    public static ImpactFreezeEffect heavy() {
        return new ImpactFreezeEffect(7);
    }

    /**
     * ドラマチックフリーズ（12フレーム）
     * 必殺技・印象的な瞬間用
     */
    public static ImpactFreezeEffect dramatic() {
        return new ImpactFreezeEffect(12);
    }
}
