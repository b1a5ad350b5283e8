/*
 * Draws full-screen 2D overlay effects as batches of coloured, blended quads: radial and edge
 * vignettes, chromatic fringes, speed lines, screen slashes, radial blur streaks and flat fills.
 * Every public method follows the same sequence: turn blending on, choose a blend function and
 * shader, begin a QUADS batch on the shared Tesselator builder, add four vertices per quad
 * transformed by the pose stack's current matrix, upload the batch, then turn blending off. The
 * methods share only this global render state, so each one puts it back before returning and any
 * of them can be called in any order.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * 共通の描画プリミティブを提供するヘルパークラス。
 * Overlayエフェクトから共通して使用される描画処理を統一する。
 */
public class OverlayRenderHelper {

    /**
     * 放射状のビネット（暗い縁）を描画
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param color 色（ARGB形式、アルファ値は無視される）
     * @param alpha 不透明度
     * @param innerRadius 内側半径の割合（0.0～1.0）
     * @param outerRadius 外側半径の割合（0.0～1.0）
     */
    public static void renderRadialVignette(PoseStack poseStack, int width, int height, int color, float alpha,
                                             float innerRadius, float outerRadius) {
        // Near-zero opacity returns before any render state is touched, so blending is never left
        // half set up.
        if (alpha <= 0.01f) return;

        // Only the low 24 bits of the colour are read, so its alpha byte has no effect; opacity
        // comes from alpha and the band curve.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Blending is enabled before the shader is set and the batch is begun, because translucent
        // vertices are only useful with blending on.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // The builder comes from the single shared Tesselator, so this batch has to be uploaded
        // before another method can begin one.
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 放射状グラデーションを簡易的に再現
        int segments = 16;
        float centerX = width / 2f;
        float centerY = height / 2f;
        float maxRadius = (float) Math.sqrt(centerX * centerX + centerY * centerY);

        // One QUADS batch holds all 32 quads (16 bands, each drawn twice) and is drawn in a single
        // upload.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // 上下方向の横帯のグラデーションで放射状を表現
        for (int i = 0; i < segments; i++) {
            // t0 and t1 are the band's top and bottom as fractions of the height, for example i =
            // 4 gives 0.25 and 0.3125.
            float t0 = (float) i / segments;
            float t1 = (float) (i + 1) / segments;

            // dist is 1 - t here, and calculateVignetteAlpha takes 1 - dist again, so in practice
            // each band edge is graded by its fraction t down the screen.
            float dist0 = 1.0f - t0;
            float dist1 = 1.0f - t1;

            // With innerRadius 0.2, outerRadius 0.6 and alpha 0.8, t = 0.5 gives a curve value of
            // 0.5625 and an edge alpha of 0.45.
            float alpha0 = calculateVignetteAlpha(dist0, innerRadius, outerRadius) * alpha;
            float alpha1 = calculateVignetteAlpha(dist1, innerRadius, outerRadius) * alpha;

            // The cast truncates, so 0.45 × 255 = 114.75 becomes 114.
            int a0 = (int)(alpha0 * 255);
            int a1 = (int)(alpha1 * 255);

            // 上から下への横帯
            float y0 = height * t0;
            // Each band's top and bottom vertices get their own alpha, and the quad interpolates
            // between them, which turns 16 steps into a smooth vertical gradient.
            float y1 = height * t1;
            buffer.m_252986_(matrix, 0, y0, 0).m_6122_(r, g, b, a0).m_5752_();
            buffer.m_252986_(matrix, 0, y1, 0).m_6122_(r, g, b, a1).m_5752_();
            buffer.m_252986_(matrix, width, y1, 0).m_6122_(r, g, b, a1).m_5752_();
            buffer.m_252986_(matrix, width, y0, 0).m_6122_(r, g, b, a0).m_5752_();

            // 下から上への横帯（反転）
            float yr0 = height - y0;
            // The mirrored copy reuses the same alphas with y flipped, so the gradient is
            // symmetric about the horizontal centre line, and each pixel ends up covered by one
            // band from each set.
            float yr1 = height - y1;
            // The vertices are reordered so that, after the flip, the quad runs in the same
            // rotation as the top band's quad.
            buffer.m_252986_(matrix, 0, yr0, 0).m_6122_(r, g, b, a0).m_5752_();
            buffer.m_252986_(matrix, width, yr0, 0).m_6122_(r, g, b, a0).m_5752_();
            buffer.m_252986_(matrix, width, yr1, 0).m_6122_(r, g, b, a1).m_5752_();
            buffer.m_252986_(matrix, 0, yr1, 0).m_6122_(r, g, b, a1).m_5752_();
        }

        // Ending the builder and uploading it issues the draw; blending must still be on at this
        // point, so it is disabled only afterwards.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * ビネットのアルファ値を計算
     */
    private static float calculateVignetteAlpha(float distFromCenter, float innerRadius, float outerRadius) {
        // Converts back to a distance from the edge, 0 at the band start and 1 at the far end.
        float distFromEdge = 1.0f - distFromCenter;  // 端からの距離

        // Because the checks use <= and >=, equal radii (or an inner radius larger than the outer)
        // are always settled here, and the division below never sees a zero or negative span.
        if (distFromEdge <= innerRadius) {
            return 0.0f;  // 内側は透明
        } else if (distFromEdge >= outerRadius) {
            return 1.0f;  // 外側は最大
        } else {
            // 内側から外側へのグラデーション
            float t = (distFromEdge - innerRadius) / (outerRadius - innerRadius);
            // Squaring keeps the start of the ramp faint; halfway between the radii gives 0.25
            // rather than 0.5.
            return t * t;  // 二次カーブで自然なグラデーション
        }
    }

    /**
     * 矩形ビネット（画面四辺の暗い縁）を描画
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param color 色（ARGB形式）
     * @param alpha 不透明度
     * @param thickness 縁の太さの割合（0.0～1.0）
     */
    public static void renderRectVignette(PoseStack poseStack, int width, int height, int color, float alpha,
                                           float thickness) {
        // Same near-zero opacity cutoff as the radial vignette.
        if (alpha <= 0.01f) return;

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // One alpha serves all four strips; an opacity of 1.0 gives 255, and only the RGB bits of
        // color are used.
        int a = (int)(alpha * 255);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // The strip width comes from the shorter side so all four edges have the same thickness,
        // for example 1920×1080 with 0.1 gives 108 px, truncated.
        int thickPx = (int)(Math.min(width, height) * thickness);

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // 上辺
        buffer.m_252986_(matrix, 0, 0, 0).m_6122_(r, g, b, a).m_5752_();
        // Each strip is opaque on the screen edge and fully transparent thickPx inward, so the
        // quad fades the colour toward the centre.
        buffer.m_252986_(matrix, 0, thickPx, 0).m_6122_(r, g, b, 0).m_5752_();
        buffer.m_252986_(matrix, width, thickPx, 0).m_6122_(r, g, b, 0).m_5752_();
        buffer.m_252986_(matrix, width, 0, 0).m_6122_(r, g, b, a).m_5752_();

        // 下辺
        buffer.m_252986_(matrix, 0, height - thickPx, 0).m_6122_(r, g, b, 0).m_5752_();
        // The bottom strip lists its inner, transparent edge first, yet it still keeps the same
        // rotation as the top strip.
        buffer.m_252986_(matrix, 0, height, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, width, height, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, width, height - thickPx, 0).m_6122_(r, g, b, 0).m_5752_();

        // 左辺
        buffer.m_252986_(matrix, 0, 0, 0).m_6122_(r, g, b, a).m_5752_();
        // The left and right strips run the full height and overlap the top and bottom strips, so
        // the corners are blended twice and appear darker.
        buffer.m_252986_(matrix, thickPx, 0, 0).m_6122_(r, g, b, 0).m_5752_();
        buffer.m_252986_(matrix, thickPx, height, 0).m_6122_(r, g, b, 0).m_5752_();
        buffer.m_252986_(matrix, 0, height, 0).m_6122_(r, g, b, a).m_5752_();

        // 右辺
        buffer.m_252986_(matrix, width - thickPx, 0, 0).m_6122_(r, g, b, 0).m_5752_();
        buffer.m_252986_(matrix, width, 0, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, width, height, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, width - thickPx, height, 0).m_6122_(r, g, b, 0).m_5752_();

        // All four strips go out in a single draw call.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * 色収差（RGB分離）エフェクトを描画
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param intensity 分離強度
     * @param radial 画面の縁に分離を描画するかどうか
     */
    public static void renderChromaticAberration(PoseStack poseStack, int width, int height,
                                                  float intensity, boolean radial) {
        // This early exit uses a smaller threshold than the others, because intensity is
        // multiplied by several hundred when alpha is derived from it.
        if (intensity <= 0.001f) return;

        // With SRC_ALPHA/ONE the colour is added on top of what is already on screen, scaled by
        // its alpha, so red and blue brighten the scene instead of covering it; destination alpha
        // takes the source alpha.
        RenderSystem.enableBlend();
        // 加算ブレンドでRGB分離を表現
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 赤チャンネル（右にずれる）
        float offsetX = width * intensity * 0.5f;
        float offsetY = height * intensity * 0.5f;

        // offsetX is half the width times intensity, for example 1920 × 0.02 × 0.5 = 19.2 px. Red
        // alpha is intensity × 800 capped at 255, so 0.02 gives 16, and the cap is reached from
        // about 0.319 upward.
        int redAlpha = Math.min(255, (int)(intensity * 800));

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Quads are only added when radial is set: top and bottom bands cover 15% of the height
        // and are shifted right by offsetX, while left and right bands cover 15% of the width.
        if (radial) {
            // 上辺
            buffer.m_252986_(matrix, offsetX, 0, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
            buffer.m_252986_(matrix, offsetX, height * 0.15f, 0).m_6122_(255, 0, 0, 0).m_5752_();
            buffer.m_252986_(matrix, width + offsetX, height * 0.15f, 0).m_6122_(255, 0, 0, 0).m_5752_();
            buffer.m_252986_(matrix, width + offsetX, 0, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();

            // 下辺
            buffer.m_252986_(matrix, offsetX, height * 0.85f, 0).m_6122_(255, 0, 0, 0).m_5752_();
            buffer.m_252986_(matrix, offsetX, height, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
            buffer.m_252986_(matrix, width + offsetX, height, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
            buffer.m_252986_(matrix, width + offsetX, height * 0.85f, 0).m_6122_(255, 0, 0, 0).m_5752_();

            // 左辺
            buffer.m_252986_(matrix, 0, 0, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
            // The side bands are not shifted; only the top and bottom bands carry the horizontal
            // offset.
            buffer.m_252986_(matrix, 0, height, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
            buffer.m_252986_(matrix, width * 0.15f, height, 0).m_6122_(255, 0, 0, 0).m_5752_();
            buffer.m_252986_(matrix, width * 0.15f, 0, 0).m_6122_(255, 0, 0, 0).m_5752_();

            // 右辺
            buffer.m_252986_(matrix, width * 0.85f, 0, 0).m_6122_(255, 0, 0, 0).m_5752_();
            buffer.m_252986_(matrix, width * 0.85f, height, 0).m_6122_(255, 0, 0, 0).m_5752_();
            buffer.m_252986_(matrix, width, height, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
            buffer.m_252986_(matrix, width, 0, 0).m_6122_(255, 0, 0, redAlpha).m_5752_();
        }

        // The red batch has to be finished and drawn here, because the same shared builder is
        // begun again for blue.
        BufferUploader.m_231202_(buffer.m_231175_());

        // 青チャンネル（左にずれる）
        int blueAlpha = Math.min(255, (int)(intensity * 700));

        // Blue alpha uses a factor of 700, so the same intensity of 0.02 gives 14, and the cap is
        // reached only from about 0.364.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        if (radial) {
            // Blue moves left by 80% of the red offset, for example 15.36 px against red's 19.2
            // px, so the two fringes are not symmetric.
            float blueOffset = offsetX * 0.8f;

            // 上辺
            buffer.m_252986_(matrix, -blueOffset, 0, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
            buffer.m_252986_(matrix, -blueOffset, height * 0.15f, 0).m_6122_(0, 0, 255, 0).m_5752_();
            buffer.m_252986_(matrix, width - blueOffset, height * 0.15f, 0).m_6122_(0, 0, 255, 0).m_5752_();
            buffer.m_252986_(matrix, width - blueOffset, 0, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();

            // 下辺
            buffer.m_252986_(matrix, -blueOffset, height * 0.85f, 0).m_6122_(0, 0, 255, 0).m_5752_();
            buffer.m_252986_(matrix, -blueOffset, height, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
            buffer.m_252986_(matrix, width - blueOffset, height, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
            buffer.m_252986_(matrix, width - blueOffset, height * 0.85f, 0).m_6122_(0, 0, 255, 0).m_5752_();

            // 左辺
            buffer.m_252986_(matrix, 0, 0, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
            buffer.m_252986_(matrix, 0, height, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
            buffer.m_252986_(matrix, width * 0.15f, height, 0).m_6122_(0, 0, 255, 0).m_5752_();
            buffer.m_252986_(matrix, width * 0.15f, 0, 0).m_6122_(0, 0, 255, 0).m_5752_();

            // 右辺
            buffer.m_252986_(matrix, width * 0.85f, 0, 0).m_6122_(0, 0, 255, 0).m_5752_();
            buffer.m_252986_(matrix, width * 0.85f, height, 0).m_6122_(0, 0, 255, 0).m_5752_();
            buffer.m_252986_(matrix, width, height, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
            buffer.m_252986_(matrix, width, 0, 0).m_6122_(0, 0, 255, blueAlpha).m_5752_();
        }

        // The additive function is still active here, so it is reset only after the blue draw.
        BufferUploader.m_231202_(buffer.m_231175_());

        // ブレンドモードを元に戻す
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * 速度線を描画
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param lines 速度線のリスト
     * @param color 色（ARGB形式）
     * @param alpha 不透明度
     * @param elapsed 経過時間
     * @param lineSpeed 線の速度倍率
     */
    public static void renderSpeedLines(PoseStack poseStack, int width, int height,
                                         List<SpeedLinesEffect.SpeedLine> lines,
                                         int color, float alpha, float elapsed, float lineSpeed) {
        // Returns early on near-zero opacity or an empty list, so no batch is begun without
        // vertices.
        if (alpha <= 0.01f || lines.isEmpty()) return;

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        float centerX = width / 2f;
        float centerY = height / 2f;
        float maxRadius = (float) Math.sqrt(centerX * centerX + centerY * centerY);

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Each line becomes one quad, all of them in a single batch.
        for (SpeedLinesEffect.SpeedLine line : lines) {
            // 各線の移動に遅延を適用
            float effectiveTime = Math.max(0, elapsed - line.startDelay);
            // The fractional part of the scaled time loops each line outward. With elapsed 2.5,
            // startDelay 0.5, lineSpeed 1 and speed 0.7, time 2 × 0.7 = 1.4 gives progress 0.4,
            // and clamping to 0 keeps a line still until its delay has passed.
            float progress = (effectiveTime * lineSpeed * line.speed) % 1.0f;

            // 中心から外側へ移動
            float innerRadius = maxRadius * (0.3f + progress * 0.2f);
            // On 1920×1080, maxRadius is the half-diagonal of about 1101.5, so progress 0.4 starts
            // the line at 0.38 × 1101.5 ≈ 418.6 px from the centre and its length is that fraction
            // of the half-diagonal.
            float outerRadius = innerRadius + maxRadius * line.length;

            // 進行度に応じてアルファをフェードアウト
            float lineAlpha = alpha * (1.0f - progress * 0.5f);
            // Opacity falls linearly to half as progress nears 1, so at progress 0.4 the line has
            // 80% of alpha.
            int a = (int)(lineAlpha * 255);
            // The inner end gets 30% of the outer end's alpha, so each line brightens outward.
            int aFade = (int)(lineAlpha * 255 * 0.3f);

            // line.angle is passed straight to Math.cos and Math.sin, so it is in radians.
            float cos = (float) Math.cos(line.angle);
            float sin = (float) Math.sin(line.angle);

            float x1 = centerX + cos * innerRadius;
            float y1 = centerY + sin * innerRadius;
            float x2 = centerX + cos * outerRadius;
            float y2 = centerY + sin * outerRadius;

            // 線の太さ
            float perpX = -sin * line.thickness;
            // (-sin, cos) is the unit normal of the line's direction, so the quad reaches
            // thickness to each side and is 2 × thickness wide.
            float perpY = cos * line.thickness;

            // 四角形で線を描画（内側に向かってフェードアウト）
            buffer.m_252986_(matrix, x1 - perpX, y1 - perpY, 0).m_6122_(r, g, b, aFade).m_5752_();
            // The two inner vertices use aFade and the two outer ones use a, so the colour is
            // interpolated along the line.
            buffer.m_252986_(matrix, x1 + perpX, y1 + perpY, 0).m_6122_(r, g, b, aFade).m_5752_();
            buffer.m_252986_(matrix, x2 + perpX, y2 + perpY, 0).m_6122_(r, g, b, a).m_5752_();
            buffer.m_252986_(matrix, x2 - perpX, y2 - perpY, 0).m_6122_(r, g, b, a).m_5752_();
        }

        // One upload draws every speed line; the order of the list only decides overlap order.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * 画面斬撃エフェクトを描画（グロー付き）
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param slashes 斬撃線のリスト
     * @param color 色（ARGB形式）
     * @param elapsed 経過時間
     * @param duration 斬撃線の表示時間
     */
    public static void renderScreenSlash(PoseStack poseStack, int width, int height,
                                          List<ScreenSlashEffect.SlashLine> slashes,
                                          int color, float elapsed, float duration) {
        // There is no global opacity here; slashes whose own alpha is near zero are skipped inside
        // the loop instead.
        if (slashes.isEmpty()) return;

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Additive blending makes overlapping glow and core layers brighten each other, and the
        // default function is restored after the draw.
        RenderSystem.enableBlend();
        // ブレンドモード：加算ブレンド
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (ScreenSlashEffect.SlashLine slash : slashes) {
            // progress and alpha come from each slash's own methods at the given elapsed time, and
            // the loop uses them as the fraction of the stroke drawn and its opacity.
            float progress = slash.getProgress(elapsed);
            float alpha = slash.getAlpha(elapsed, duration);

            if (alpha <= 0.01f) continue;

            // 画面座標に変換
            float startX = slash.startX * width;
            float startY = slash.startY * height;
            // The tip grows from the start point toward the target. For example, start (0.1, 0.2),
            // end (0.9, 0.8) on 1000×500 with progress 0.5 gives a segment from (100, 100) to
            // (500, 250).
            float endX = startX + (slash.endX * width - startX) * progress;
            float endY = startY + (slash.endY * height - startY) * progress;

            // 線の方向ベクトル
            float dx = endX - startX;
            float dy = endY - startY;
            float len = (float) Math.sqrt(dx * dx + dy * dy);

            // Segments shorter than one pixel are skipped, so the divisions by len below never use
            // zero, as happens when progress is 0.
            if (len < 1) continue;

            // 法線ベクトル（線の太さ方向）
            float perpX = -dy / len * slash.thickness;
            // Dividing by len makes the normal a unit vector before it is scaled by thickness; in
            // the example, len ≈ 427.2.
            float perpY = dx / len * slash.thickness;

            int a = (int)(alpha * 255);
            // The core uses 90% of the slash alpha and is always white, whatever the slash colour.
            int aCore = (int)(alpha * 255 * 0.9f);

            // グロー効果の線の太さ
            float glowThick = slash.thickness * 3f * slash.glowIntensity;
            // The glow is three times the core thickness, scaled by glowIntensity, so
            // glowIntensity 0 gives a glow quad with no width.
            float glowPerpX = -dy / len * glowThick;
            float glowPerpY = dx / len * glowThick;
            // Glow alpha tops out at 80 × glowIntensity, much fainter than the core.
            int aGlow = (int)(alpha * 80 * slash.glowIntensity);

            // 外側のグロー（半透明の広い範囲）
            buffer.m_252986_(matrix, startX - glowPerpX, startY - glowPerpY, 0).m_6122_(r, g, b, 0).m_5752_();
            // Both quads run from alpha 0 at the start to full at the moving tip, so the newest
            // part of the stroke is the brightest.
            buffer.m_252986_(matrix, startX + glowPerpX, startY + glowPerpY, 0).m_6122_(r, g, b, 0).m_5752_();
            buffer.m_252986_(matrix, endX + glowPerpX, endY + glowPerpY, 0).m_6122_(r, g, b, aGlow).m_5752_();
            buffer.m_252986_(matrix, endX - glowPerpX, endY - glowPerpY, 0).m_6122_(r, g, b, aGlow).m_5752_();

            // 内側のコア（白い細い線）
            buffer.m_252986_(matrix, startX - perpX, startY - perpY, 0).m_6122_(255, 255, 255, 0).m_5752_();
            // The core is added after the glow in the same batch; with additive colour the two
            // simply add up where they overlap.
            buffer.m_252986_(matrix, startX + perpX, startY + perpY, 0).m_6122_(255, 255, 255, 0).m_5752_();
            buffer.m_252986_(matrix, endX + perpX, endY + perpY, 0).m_6122_(255, 255, 255, aCore).m_5752_();
            buffer.m_252986_(matrix, endX - perpX, endY - perpY, 0).m_6122_(255, 255, 255, aCore).m_5752_();
        }

        // Every slash's glow and core quads go out in a single draw.
        BufferUploader.m_231202_(buffer.m_231175_());

        // The additive function is reset so later blended drawing falls back to the default mode.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * 放射状ブラーエフェクトを描画
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param intensity ブラー強度
     * @param centerX 中心X（0.0～1.0）
     * @param centerY 中心Y（0.0～1.0）
     * @param outward 外向きかどうか
     * @param color 色（ARGB形式）
     * @param elapsed 経過時間
     */
    public static void renderRadialBlur(PoseStack poseStack, int width, int height,
                                         float intensity, float centerX, float centerY,
                                         boolean outward, int color, float elapsed) {
        // Near-zero intensity returns before any render state is touched.
        if (intensity <= 0.01f) return;

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // The centre is given as fractions of the screen, so 0.5, 0.5 is the middle.
        float cx = width * centerX;
        float cy = height * centerY;
        // maxRadius is half the screen diagonal, about 1101.5 on 1920×1080, which is the distance
        // from the middle to a corner.
        float maxRadius = (float) Math.sqrt(width * width + height * height) / 2f;

        // 線を描画
        int lineCount = 80;

        // All 80 streaks are collected into one QUADS batch.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (int i = 0; i < lineCount; i++) {
            // The streaks are spaced 2π/80 radians (4.5°) apart, and the whole fan turns by 0.5
            // radians per unit of elapsed.
            float angle = (float)(Math.PI * 2 * i / lineCount) + elapsed * 0.5f;

            // Streaks run from 20% to 140% of maxRadius, so from the middle they reach past the
            // screen corners.
            float innerR = maxRadius * 0.2f;
            float outerR = maxRadius * 1.4f;

            // 内向きの場合は逆転
            if (!outward) {
                // Swapping the radii means the vertices given aInner lie at the far end, so inward
                // mode is brightest at the outside.
                float temp = innerR;
                innerR = outerR;
                outerR = temp;
            }

            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            float x1 = cx + cos * innerR;
            float y1 = cy + sin * innerR;
            float x2 = cx + cos * outerR;
            float y2 = cy + sin * outerR;

            // 線の太さ（アニメーション付き）
            float thickness = 3f + (float) Math.sin(i * 0.5f + elapsed * 3) * 2f;
            // Thickness swings between 1 and 5 as a sine of the streak index and time, giving
            // quads 2 to 10 px wide that pulse out of step with each other.
            float perpX = -sin * thickness;
            float perpY = cos * thickness;

            // At intensity 1 the first end gets alpha 150 and the second gets 50, so each streak
            // fades along its length.
            int aInner = (int)(intensity * 150);
            int aOuter = (int)(intensity * 50);

            // Quads are built with the same normal offset used for speed lines, perpendicular to
            // each streak's angle.
            buffer.m_252986_(matrix, x1 - perpX, y1 - perpY, 0).m_6122_(r, g, b, aInner).m_5752_();
            buffer.m_252986_(matrix, x1 + perpX, y1 + perpY, 0).m_6122_(r, g, b, aInner).m_5752_();
            buffer.m_252986_(matrix, x2 + perpX, y2 + perpY, 0).m_6122_(r, g, b, aOuter).m_5752_();
            buffer.m_252986_(matrix, x2 - perpX, y2 - perpY, 0).m_6122_(r, g, b, aOuter).m_5752_();
        }

        // One upload draws all the streaks.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * 画面全体を単色で塗る（フラッシュ・色味フィルター）
     *
     * @param poseStack 描画用のPoseStack
     * @param width 画面幅
     * @param height 画面高さ
     * @param argb 色（ARGB形式、アルファ値が不透明度）
     */
    public static void renderColorFill(PoseStack poseStack, int width, int height, int argb) {
        // The unsigned shift keeps the top byte from spreading its sign bit, so 0x80FF0000 gives
        // alpha 128 and red 255.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;

        // There is no early exit, so an alpha byte of 0 still submits the quad, and the default
        // blend function then leaves the screen visually unchanged.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // A single quad covers the whole screen from (0, 0) to (width, height) in one flat colour.
        buffer.m_252986_(matrix, 0, 0, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, 0, height, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, width, height, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, width, 0, 0).m_6122_(r, g, b, a).m_5752_();

        // The draw is issued before blending is turned off, as in every other method here.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }
}
