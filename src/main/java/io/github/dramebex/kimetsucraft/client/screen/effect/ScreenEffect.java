/*
 * Contract for client-side screen effects. The manager advances each effect by elapsed seconds and
 * drops it once it reports finished. Effects with the same ID replace one another when exclusive.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * スクリーンエフェクトの共通インターフェース
 * ScreenEffectManager が毎tick更新し、終了したものを取り除く
 */
@OnlyIn(Dist.CLIENT)
public interface ScreenEffect {

    /**
     * エフェクトを更新
     * @param deltaTime 前回からの経過時間（秒）
     */
    void tick(float deltaTime);

    /** エフェクトが終了したか */
    boolean isFinished();

    /** エフェクトのタイプ（設定による有効/無効の判定に使う） */
    ScreenEffectType getType();

    /** 排他的か（同じIDのエフェクトは上書きされる） */
    default boolean isExclusive() {
        // The default is non-exclusive, so several instances can run at once.
        return false;
    }

    /** 排他制御に使うID */
    default String getEffectId() {
        // By default every instance of a class shares one ID, so exclusivity works per class
        // unless overridden.
        return getClass().getSimpleName();
    }

    /** エフェクトが取り除かれる時に呼ばれる */
    default void onStop() {
    }
}
