/*
 * Keeps one client-side registry of running screen effects and ticks them, either in a concurrent
 * queue where duplicates stack or in a map keyed by effect ID where a newer effect replaces an
 * older one. Callers add effects, and tick() then advances every effect by a clamped delta time.
 * tick() also removes effects that have finished or whose type has been disabled in
 * ClientHudConfig, calling onStop() before each removal. tick() first zeroes the per-tick camera
 * yaw, pitch, roll and FOV sums, so the getters report only what was added after the latest tick
 * began. The shader reference is tracked separately, and the clear methods shut it down.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.ImpactFreezeEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.TraumaShakeEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * スクリーンエフェクトの中央マネージャー
 * - エフェクトのキューイングと排他制御
 * - シェーダーエフェクトの特別なライフサイクル管理
 * - フレームごとのカメラ変換値の蓄積
 */
@OnlyIn(Dist.CLIENT)
public class ScreenEffectManager {

    /**
     * Built eagerly when the class loads, and the private constructor keeps it the only instance;
     * all state below belongs to it.
     */
    private static final ScreenEffectManager INSTANCE = new ScreenEffectManager();

    /** アクティブなエフェクトのキュー（通常エフェクト用） */
    private final Queue<ScreenEffect> activeEffects = new ConcurrentLinkedQueue<>();

    /** 排他エフェクト（同じIDのエフェクトは上書きされる） */
    private final Map<String, ScreenEffect> exclusiveEffects = new HashMap<>();

    /** 現在のシェーダー */
    @Nullable
    private ResourceLocation currentShader = null;

    /** 最後のtick時刻 */
    private long lastTickTime = System.currentTimeMillis();

    /** フレームごとの累積カメラ変換値 */
    private float cameraShakeYaw = 0;
    private float cameraShakePitch = 0;
    private float cameraShakeRoll = 0;
    private float fovModifier = 0;

    private ScreenEffectManager() {}

    public static ScreenEffectManager getInstance() {
        return INSTANCE;
    }

    // ==================== エフェクト追加 ====================

    /**
     * エフェクトを追加
     * @return 自身を返す（メソッドチェーン用）
     */
    public ScreenEffectManager addEffect(ScreenEffect effect) {
        // エフェクトが有効かチェック
        if (!isEffectTypeEnabled(effect.getType())) {
            // Disabled types are dropped silently without onStop(), and the caller still gets this
            // back, so a chained call cannot tell that the add was ignored.
            return this;
        }

        if (effect.isExclusive()) {
            // 排他的エフェクト: 同じIDのものを上書き
            String id = effect.getEffectId();
            // Map.put returns the effect previously stored under this ID, which is stopped here so
            // it is not left running after losing its map slot.
            ScreenEffect old = exclusiveEffects.put(id, effect);
            if (old != null) {
                old.onStop();
            }
        } else {
            // 通常エフェクト: キューに追加
            activeEffects.add(effect);
        }

        return this;
    }

    /**
     * 特定のタイプのエフェクトをすべてクリア
     */
    public void clearEffects(ScreenEffectType type) {
        // キューからクリア
        activeEffects.removeIf(e -> {
            // Each matching effect is stopped inside the predicate, so it is stopped and removed
            // in one pass.
            if (e.getType() == type) {
                e.onStop();
                return true;
            }
            return false;
        });

        // 排他エフェクトからクリア
        exclusiveEffects.entrySet().removeIf(entry -> {
            if (entry.getValue().getType() == type) {
                entry.getValue().onStop();
                return true;
            }
            return false;
        });

        // シェーダーの場合は特別処理
        if (type == ScreenEffectType.SHADER) {
            // Clearing SHADER also drops whatever shader loadShader installed, even if no
            // shader-type effect was removed above.
            shutdownShader();
        }
    }

    /**
     * すべてのエフェクトをクリア
     */
    public void clearAllEffects() {
        // Each effect is stopped before its collection is cleared, so every removed effect gets
        // one onStop() call.
        for (ScreenEffect effect : activeEffects) {
            effect.onStop();
        }
        activeEffects.clear();

        for (ScreenEffect effect : exclusiveEffects.values()) {
            effect.onStop();
        }
        exclusiveEffects.clear();

        shutdownShader();

        // フレーム値もリセット
        resetFrameValues();

        // 静的な状態もクリア
        clearStaticEffectState();
    }

    /**
     * エフェクトの静的な状態をクリア
     * エフェクト全クリア時に呼ばれる
     */
    private void clearStaticEffectState() {
        // Each static reset has its own try, so a failure in the trauma reset still lets the
        // freeze cancel run.
        try {
            TraumaShakeEffect.clearTrauma();
        } catch (Exception ignored) {
            // 例外は無視
        }

        try {
            ImpactFreezeEffect.cancelFreeze();
        } catch (Exception ignored) {
            // 例外は無視
        }
    }

    /**
     * 特定のIDの排他エフェクトを削除
     */
    public void removeEffect(String effectId) {
        ScreenEffect removed = exclusiveEffects.remove(effectId);
        if (removed != null) {
            removed.onStop();
        }
    }

    // ==================== ティック ====================

    /**
     * 全エフェクトを更新
     */
    public void tick() {
        long now = System.currentTimeMillis();
        // For example, a 250 ms gap gives 0.25 s, which the clamp below cuts to 0.1 s. The first
        // tick measures from construction time, so a long gap there is capped as well.
        float deltaTime = (now - lastTickTime) / 1000.0f;
        lastTickTime = now;

        // デルタタイムをクランプ
        deltaTime = Math.min(deltaTime, 0.1f);

        // フレーム値リセット
        resetFrameValues();

        // 全エフェクトをtick
        updateEffects(activeEffects.iterator(), deltaTime);
        // Queued effects tick before exclusive ones, so within one tick the exclusive effects see
        // the queued effects' contributions already summed.
        updateEffects(exclusiveEffects.values().iterator(), deltaTime);
    }

    /**
     * Works on any iterator that supports remove(), which both the queue iterator and the HashMap
     * values iterator do. Disabled effects are stopped without being ticked, and finished effects
     * are stopped after their last tick.
     */
    private void updateEffects(Iterator<ScreenEffect> iterator, float deltaTime) {
        while (iterator.hasNext()) {
            ScreenEffect effect = iterator.next();

            // 無効な設定のエフェクトは削除
            if (!isEffectTypeEnabled(effect.getType())) {
                effect.onStop();
                iterator.remove();
                continue;
            }

            // エフェクト更新
            effect.tick(deltaTime);

            // 終了したエフェクトを削除
            if (effect.isFinished()) {
                effect.onStop();
                iterator.remove();
            }
        }
    }

    private void resetFrameValues() {
        cameraShakeYaw = 0;
        cameraShakePitch = 0;
        cameraShakeRoll = 0;
        fovModifier = 0;
    }

    // ==================== カメラ変換値 ====================

    public void addCameraShake(float yaw, float pitch, float roll) {
        // The values are summed, not replaced, so several shakes in the same tick add up. With yaw
        // 2 and then yaw -0.5, getCameraShakeYaw() returns 1.5 until the next reset.
        cameraShakeYaw += yaw;
        cameraShakePitch += pitch;
        cameraShakeRoll += roll;
    }

    public void addFovModifier(float modifier) {
        fovModifier += modifier;
    }

    public float getCameraShakeYaw() {
        return cameraShakeYaw;
    }

    public float getCameraShakePitch() {
        return cameraShakePitch;
    }

    public float getCameraShakeRoll() {
        return cameraShakeRoll;
    }

    public float getFovModifier() {
        return fovModifier;
    }

    // ==================== シェーダー管理 ====================

    /**
     * シェーダーを読み込み
     */
    public void loadShader(ResourceLocation shader) {
        // This is checked on every call, so no shader is loaded while shader effects are disabled.
        if (!ClientHudConfig.areShaderEffectsEnabled()) {
            return;
        }

        try {
            Minecraft mc = Minecraft.m_91087_();
            mc.f_91063_.m_109128_(shader);
            // currentShader is set only after the load call returns normally, so a failed load
            // keeps the previous value.
            currentShader = shader;
            KimetsuCraft.LOGGER.debug("Loaded screen shader: {}", shader);
        } catch (Exception e) {
            KimetsuCraft.LOGGER.error("Failed to load shader: {}", shader, e);
        }
    }

    /**
     * シェーダーをシャットダウン
     */
    public void shutdownShader() {
        // This does nothing when no shader is recorded.
        if (currentShader != null) {
            try {
                Minecraft mc = Minecraft.m_91087_();
                mc.f_91063_.m_109086_();
            } catch (Exception e) {
                KimetsuCraft.LOGGER.error("Failed to shutdown shader", e);
            }
            // currentShader is cleared even when the shutdown call threw, so hasActiveShader()
            // reports false afterwards either way.
            currentShader = null;
        }
    }

    /**
     * 現在のシェーダーを取得
     */
    @Nullable
    public ResourceLocation getCurrentShader() {
        return currentShader;
    }

    /**
     * シェーダーがロードされているか
     */
    public boolean hasActiveShader() {
        return currentShader != null;
    }

    // ==================== 設定 ====================

    private boolean isEffectTypeEnabled(ScreenEffectType type) {
        // The switch is an exhaustive expression over the enum, so a new ScreenEffectType fails to
        // compile here until it is mapped. CAMERA and FOV share one setting.
        return switch (type) {
            case CAMERA, FOV -> ClientHudConfig.areCameraEffectsEnabled();
            case OVERLAY -> ClientHudConfig.areOverlayEffectsEnabled();
            case SHADER -> ClientHudConfig.areShaderEffectsEnabled();
        };
    }

    // ==================== クエリ ====================

    /**
     * アクティブなエフェクト一覧を取得
     */
    public List<ScreenEffect> getActiveEffects() {
        // Returns a new list with queued effects first and then exclusive ones, so callers can
        // loop over it while add or remove calls change the manager.
        List<ScreenEffect> all = new ArrayList<>(activeEffects);
        all.addAll(exclusiveEffects.values());
        return all;
    }

    /**
     * アクティブなエフェクト数を取得
     */
    public int getActiveEffectCount() {
        // This counts queued and exclusive effects together, so two stacked shakes count as two.
        return activeEffects.size() + exclusiveEffects.size();
    }

    /**
     * 指定タイプのエフェクトがアクティブかどうか
     */
    public boolean hasActiveEffect(ScreenEffectType type) {
        for (ScreenEffect effect : activeEffects) {
            if (effect.getType() == type) return true;
        }
        for (ScreenEffect effect : exclusiveEffects.values()) {
            if (effect.getType() == type) return true;
        }
        return false;
    }
}
