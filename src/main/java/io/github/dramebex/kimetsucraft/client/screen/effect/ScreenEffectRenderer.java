/*
 * Forge client event handlers that turn the manager's active effects into visuals. After the GUI
 * is drawn, each active effect is matched by its concrete class and drawn across the whole window
 * through OverlayRenderHelper. Effects of any other class are skipped in that pass. The
 * camera-angle and FOV events add the manager's shake offsets and FOV modifier to the values the
 * game computed for the frame. The handlers only read the manager singleton and keep no state of
 * their own.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ChromaticAberrationEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ColorTintEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.FlashEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.OverlayRenderHelper;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.RadialBlurEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ScreenSlashEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.SpeedLinesEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.VignetteEffect;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * スクリーンエフェクトをフレームに反映する
 * - オーバーレイエフェクトを OverlayRenderHelper で毎フレーム描画
 * - ScreenEffectManager のカメラ変換値（揺れ・傾き・FOV）を視点に適用
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT)
public final class ScreenEffectRenderer {

    /** ビネットの内側・外側半径の割合 */
    private static final float VIGNETTE_INNER = 0.5f;
    /**
     * This outer ratio and VIGNETTE_INNER are passed unchanged to renderRadialVignette for every
     * vignette, so every vignette has the same shape.
     */
    private static final float VIGNETTE_OUTER = 1.0f;

    /**
     * Only the static handlers are used; the class is never instantiated.
     */
    private ScreenEffectRenderer() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Width and height are the GUI-scaled window size, which matches the coordinates the GUI
        // pose uses.
        PoseStack pose = event.getGuiGraphics().m_280168_();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();

        // Effects are drawn in the manager's list order, so later entries paint over earlier ones.
        // Running in the Post event puts every overlay above the vanilla HUD.
        for (ScreenEffect effect : ScreenEffectManager.getInstance().getActiveEffects()) {
            // Flash and tint are both drawn as a flat fill using the colour with alpha merged in,
            // as each class supplies it.
            if (effect instanceof FlashEffect flash) {
                OverlayRenderHelper.renderColorFill(pose, w, h, flash.getColorWithAlpha());
            } else if (effect instanceof ColorTintEffect tint) {
                OverlayRenderHelper.renderColorFill(pose, w, h, tint.getColorWithAlpha());
            } else if (effect instanceof VignetteEffect vignette) {
                OverlayRenderHelper.renderRadialVignette(pose, w, h, vignette.getColor(), vignette.getCurrentAlpha(),
                        VIGNETTE_INNER, VIGNETTE_OUTER);
            } else if (effect instanceof ChromaticAberrationEffect chroma) {
                // The intensity and mode are read fresh each frame, so the aberration follows the
                // effect's own easing.
                OverlayRenderHelper.renderChromaticAberration(pose, w, h, chroma.getCurrentIntensity(), chroma.isRadial());
            } else if (effect instanceof SpeedLinesEffect lines) {
                // Speed lines and slashes receive the elapsed time, so their motion is driven by
                // the effect's clock rather than the frame rate.
                OverlayRenderHelper.renderSpeedLines(pose, w, h, lines.getLines(), lines.getColor(),
                        lines.getCurrentAlpha(), lines.getElapsed(), lines.getLineSpeed());
            } else if (effect instanceof ScreenSlashEffect slash) {
                OverlayRenderHelper.renderScreenSlash(pose, w, h, slash.getSlashes(), slash.getColor(),
                        slash.getElapsed(), slash.getDuration());
            } else if (effect instanceof RadialBlurEffect blur) {
                OverlayRenderHelper.renderRadialBlur(pose, w, h, blur.getCurrentIntensity(), blur.getCenterX(),
                        blur.getCenterY(), blur.isOutward(), blur.getColor(), blur.getElapsed());
            }
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        ScreenEffectManager mgr = ScreenEffectManager.getInstance();
        // The shake offsets are added to the angles computed for this frame rather than replacing
        // them. The shake therefore follows the player's own look.
        event.setYaw(event.getYaw() + mgr.getCameraShakeYaw());
        event.setPitch(event.getPitch() + mgr.getCameraShakePitch());
        event.setRoll(event.getRoll() + mgr.getCameraShakeRoll());
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // The modifier is added to the FOV the game already computed, including vanilla changes
        // such as sprinting.
        event.setFOV(event.getFOV() + ScreenEffectManager.getInstance().getFovModifier());
    }
}
