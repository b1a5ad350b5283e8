package io.github.dramebex.kimetsucraft.client.screen.effect;

/**
 * スクリーンエフェクトのタイプ分類
 */
public enum ScreenEffectType {
    /** カメラのPitch/Yaw/Roll回転 */
    CAMERA,

    /** FOV（視野角）の変更 */
    FOV,

    /** 2D GUIオーバーレイ */
    OVERLAY,

    /** Minecraftのポストプロセスシェーダー */
    SHADER
}
