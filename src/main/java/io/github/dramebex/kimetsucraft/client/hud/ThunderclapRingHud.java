/*
 * Draws a screen-centred ring HUD for a charged thunder attack. render draws one of two things: a
 * filling charge gauge, or, once charge reaches the required ticks, a shrinking countdown ring
 * that opens with a snap flash. renderIdle draws only a grey expiry fade and any leftover sparks.
 * Both entry points share static state: the spark list, the armed and snap timestamps, the expiry
 * time set by onWindowExpired and the last frame time used for frame deltas. Every ring and bolt
 * shape goes through drawJaggedArc or drawPolyline, jittered by hash of a seed that changes every
 * 50 ms, so the shapes hold still within each slot.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.ClientEvents;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class ThunderclapRingHud {

    private static final float RADIUS = 12.0f;
    private static final float CORE_WIDTH = 2.0f;
    private static final float TOP_DEG = -90.0f;
    private static final long SNAP_MS = 150L;
    private static final long EXPIRE_FADE_MS = 420L;

    /**
     * Colour set per player variant: fill paints the charge gauge; hot paints the gauge tip band,
     * countdown ring, prompt text and young sparks; accent paints outer glows, bolt glows and
     * older sparks; flash tints the full-screen snap.
     */
    private enum Variant {
        GOLD(FastColor.ARGB32.m_13660_(255, 245, 198, 32), FastColor.ARGB32.m_13660_(255, 255, 243, 176),
                FastColor.ARGB32.m_13660_(255, 255, 216, 77), FastColor.ARGB32.m_13660_(255, 255, 248, 214)),
        BLUE(FastColor.ARGB32.m_13660_(255, 40, 150, 255), FastColor.ARGB32.m_13660_(255, 185, 225, 255),
                FastColor.ARGB32.m_13660_(255, 100, 190, 255), FastColor.ARGB32.m_13660_(255, 210, 235, 255));
        final int fill, hot, accent, flash;
        Variant(int fill, int hot, int accent, int flash) {
            this.fill = fill; this.hot = hot; this.accent = accent; this.flash = flash;
        }
    }

    private static final int COLOR_TRACK = FastColor.ARGB32.m_13660_(115, 72, 78, 112);
    private static final int COLOR_WHITE = FastColor.ARGB32.m_13660_(255, 255, 255, 255);
    private static final int COLOR_GRAY = FastColor.ARGB32.m_13660_(255, 107, 107, 96);

    /**
     * Re-resolved at the start of each render call; renderIdle keeps whatever the last render
     * chose, so leftover sparks keep their colours.
     */
    private static Variant variant = Variant.GOLD;

    private static final Random RNG = new Random();
    /**
     * Shared by both render paths; sparks are added only while fewer than MAX_SPARKS exist and are
     * removed once their life reaches zero.
     */
    private static final List<Spark> SPARKS = new ArrayList<>();
    private static final int MAX_SPARKS = 40;

    /**
     * wasArmed and snapStartMs mark the first frame past full charge; they are reset whenever
     * charge is below required or the idle path runs, so the snap replays for each new window.
     */
    private static boolean wasArmed = false;
    private static long snapStartMs = 0L;
    /**
     * Non-zero only from onWindowExpired until the idle fade ends; render clears it every frame,
     * so the fade appears only if the idle path runs after expiry.
     */
    private static long expiredAtMs = 0L;
    private static long lastFrameMs = 0L;

    private static final class Spark {
        /**
         * life starts at 1 and drops by dtMs/450 each frame, so a spark lasts about 450 ms of
         * clamped frame time.
         */
        float x, y, vx, vy, life = 1f;
    }

    private ThunderclapRingHud() {}

    public static void onWindowExpired() {
        expiredAtMs = System.currentTimeMillis();
    }

    public static void render(GuiGraphics g, int screenWidth, int screenHeight, float partialTick) {
        variant = resolveVariant();
        long now = System.currentTimeMillis();
        float dtMs = frameDelta(now);
        // Changes every 50 ms, so hash-driven jitter and bolt choices stay identical across frames
        // within one slot.
        long seed = now / 50L;
        expiredAtMs = 0L; // 発動中は idle 側の expired 表示を止める

        float cx = screenWidth / 2.0f;
        float cy = screenHeight / 2.0f;
        // Both counts are clamped to at least 1 so the divisions below never divide by zero.
        int requiredTicks = Math.max(1, ClientEvents.getMaxChargeTicks());
        int windowTicks = Math.max(1, ClientEvents.getThunderFireWindowTicks());
        // partialTick smooths the gauge between ticks; e.g. required 20, window 10 and 25 charge
        // ticks give windowT 0.5, a half-circle countdown.
        float chargeTicks = ClientEvents.getChargeTicks() + partialTick;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        if (chargeTicks < requiredTicks) {
            wasArmed = false;
            snapStartMs = 0L;
            renderChargePhase(g, cx, cy, chargeTicks / requiredTicks, now, seed, dtMs);
        } else {
            if (!wasArmed) {
                wasArmed = true;
                snapStartMs = now;
            }
            // Capped at 1 so the remaining sweep bottoms out at 0 instead of going negative once
            // the window has run out.
            float windowT = Math.min(1f, (chargeTicks - requiredTicks) / windowTicks);
            renderWindowPhase(g, screenWidth, screenHeight, cx, cy, windowT, now, seed, dtMs);
        }

        // Sparks are stepped after the phase drawing, so ones spawned this frame move and draw at
        // once.
        updateAndDrawSparks(g, dtMs);

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    // 失効直後のフェードと、火花が消えきるまでは描き続ける
    public static void renderIdle(GuiGraphics g, int screenWidth, int screenHeight) {
        wasArmed = false;
        snapStartMs = 0L;

        // With nothing to show it returns before touching blend state or lastFrameMs, so the next
        // delta after a long gap hits the 80 ms cap.
        if (SPARKS.isEmpty() && expiredAtMs == 0L) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;

        long now = System.currentTimeMillis();
        float dtMs = frameDelta(now);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        if (expiredAtMs > 0L) {
            long elapsed = now - expiredAtMs;
            if (elapsed < EXPIRE_FADE_MS) {
                // t runs from 0 to 1 over 420 ms; at 210 ms the alpha is 95 and the radius 15.5.
                float t = (float) elapsed / EXPIRE_FADE_MS;
                int color = withAlpha(COLOR_GRAY, (int) (190f * (1f - t)));
                float endAng = TOP_DEG + 360f;
                float r = RADIUS + t * 7f; // 少し外へ散らばる
                // endAng - 360 equals TOP_DEG, so this is a full circle starting at the top.
                drawArc(g, screenWidth / 2f, screenHeight / 2f, r, CORE_WIDTH, endAng - 360f, 360f, color);
            } else {
                // Once the fade is over, clearing it lets the early return above stop idle drawing
                // as soon as the sparks are gone too.
                expiredAtMs = 0L;
            }
        }

        updateAndDrawSparks(g, dtMs);

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    // ───── 溜めー充電中 ─────
    private static void renderChargePhase(GuiGraphics g, float cx, float cy, float t, long now, long seed, float dtMs) {
        // 同サイズの暗いトラック
        drawArc(g, cx, cy, RADIUS, 1.5f, TOP_DEG, 360f, COLOR_TRACK);

        // t is the charge fraction; t 0.25 gives a 90 degree gauge clockwise from the top.
        float sweep = 360f * t;
        // 後半ほど強く震える
        float amp = Mth.m_14179_(t, 1.1f, 2.2f);

        // 充電ゲージ本体（細いコア＋淡い外光彩）
        drawJaggedArc(g, cx, cy, RADIUS, CORE_WIDTH + 4f, TOP_DEG, sweep, withAlpha(variant.accent, 56), seed, amp);
        // The glow pass is drawn first and 4 px wider so the thin core lies over it; both use the
        // same seed and amp, so their jitter lines up.
        drawJaggedArc(g, cx, cy, RADIUS, CORE_WIDTH, TOP_DEG, sweep, variant.fill, seed, amp);

        // 先端に白熱を集中させ、流れる電荷を表現
        if (sweep > 40f) {
            // Only past 40 degrees, so the 40 degree hot band and the 12 degree white band both
            // fit inside the drawn sweep and end at its tip.
            drawJaggedArc(g, cx, cy, RADIUS, CORE_WIDTH, TOP_DEG + sweep - 40f, 40f, variant.hot, seed, amp);
            drawJaggedArc(g, cx, cy, RADIUS, CORE_WIDTH, TOP_DEG + sweep - 12f, 12f, COLOR_WHITE, seed, amp);
        }

        // 先端タグ（火花ドットと差別化した白い四角）
        float edgeRad = (float) Math.toRadians(TOP_DEG + sweep);
        float ex = cx + Mth.m_14089_(edgeRad) * RADIUS;
        float ey = cy + Mth.m_14031_(edgeRad) * RADIUS;
        // A 3x3 white square marks the gauge end.
        g.m_280509_((int) ex - 1, (int) ey - 1, (int) ex + 2, (int) ey + 2, COLOR_WHITE);

        // 先端から外へ走る微弱放電
        if (hash(seed + 21) < 0.10f + t * 0.15f) {
            float len = 3f + hash(seed + 22) * 3f;
            drawBolt(g, ex, ey, ex + Mth.m_14089_(edgeRad) * len, ey + Mth.m_14031_(edgeRad) * len,
                    seed + 23, 1.4f, withAlpha(COLOR_WHITE, 217), withAlpha(variant.accent, 77));
        }

        // 先端から散る小さな火花
        if (RNG.nextFloat() < dtMs * 0.016f) {
            // Spawn chance scales with frame time, about 0.26 on a 16 ms frame, so the spark rate
            // does not follow the frame rate.
            spawnSpark(ex, ey, edgeRad + 1.5707964f, 0.8f);
        }
    }

    // ───── 発動入力窓 ─────
    private static void renderWindowPhase(GuiGraphics g, int screenWidth, int screenHeight,
                                          float cx, float cy, float windowT, long now, long seed, float dtMs) {
        // snap falls from 1 to 0 over 150 ms after arming; at 75 ms it is 0.5, which widens the
        // ring by 1 px and adds 1.25 to amp.
        float snap = snapStartMs > 0 ? 1f - Math.min(1f, (now - snapStartMs) / (float) SNAP_MS) : 0f;
        float sweep = 360f * (1f - windowT); // 残り時間＝残りの円
        float radius = RADIUS + snap * 2f;
        // 残り時間に応じて乱れを増す＋スナップで強く乱れて弾ける
        float amp = Mth.m_14179_(windowT, 1.4f, 2.8f) + Mth.m_14031_(now / 80f) * 0.6f + snap * 2.5f;
        // The ring stays white while the snap lasts, then takes the variant's hot colour.
        int ringColor = snap > 0 ? COLOR_WHITE : variant.hot;

        // 自然減衰のカウントダウンリング
        drawJaggedArc(g, cx, cy, radius, CORE_WIDTH + 4f, TOP_DEG, sweep, withAlpha(variant.accent, (int) (55f + snap * 60f)), seed, amp);
        drawJaggedArc(g, cx, cy, radius, CORE_WIDTH, TOP_DEG, sweep, ringColor, seed, amp);

        float endRad = (float) Math.toRadians(TOP_DEG + sweep);
        float ex = cx + Mth.m_14089_(endRad) * radius;
        float ey = cy + Mth.m_14031_(endRad) * radius;
        // This end marker is 2x2, smaller than the charge-phase tip.
        g.m_280509_((int) ex - 1, (int) ey - 1, (int) ex + 1, (int) ey + 1, COLOR_WHITE);

        // 先端から弾ける火花（残り時間が短いほど多く弾ける）
        if (RNG.nextFloat() < dtMs * (0.012f + windowT * 0.010f)) {
            // On a 16 ms frame the spawn chance runs from about 0.19 at window start to 0.35 at
            // its end; the angle gets up to 0.5 rad of random spread either way.
            float angle = endRad + 1.5707964f + (RNG.nextFloat() - 0.5f);
            spawnSpark(ex, ey, angle, 1f);
        }

        // リング上から外へ走る微弱放電
        if (hash(seed + 9) < 0.30f + windowT * 0.40f) {
            // The bolt anchor is a hashed fraction of the remaining sweep, so it always sits on
            // the drawn part of the ring.
            float a = TOP_DEG + sweep * hash(seed + 5);
            float rad = (float) Math.toRadians(a);
            float px = cx + Mth.m_14089_(rad) * radius;
            float py = cy + Mth.m_14031_(rad) * radius;
            float len = 4f + hash(seed + 6) * 4f;
            drawBolt(g, px, py, px + Mth.m_14089_(rad) * len, py + Mth.m_14031_(rad) * len,
                    seed + 7, 1.6f, withAlpha(COLOR_WHITE, 210), withAlpha(variant.accent, 65));
        }

        // スナップ: 閃光
        if (snap > 0f) {
            // Alpha peaks at 22 and fades with snap, giving a faint full-screen tint.
            g.m_280509_(0, 0, screenWidth, screenHeight, withAlpha(variant.flash, (int) (22f * snap)));
        }

        // リング下中央の操作誘導: 約55%の間だけ点滅させる
        long blink = now % 420L;
        // The text is shown for 230 ms of every 420 ms cycle.
        if (blink < 230L) {
            Minecraft mc = Minecraft.m_91087_();
            String text = "RELEASE";
            g.m_280056_(mc.f_91062_, text, (int) (cx - mc.f_91062_.m_92895_(text) / 2f), (int) (cy + RADIUS + 6f),
                    variant.hot, true);
        }
    }

    // ───── 火花パーティクル ─────
    private static void spawnSpark(float x, float y, float angleRad, float speed) {
        // At 40 live sparks, new ones are dropped and old ones are not replaced.
        if (SPARKS.size() >= MAX_SPARKS) return;
        Spark s = new Spark();
        s.x = x;
        s.y = y;
        s.vx = Mth.m_14089_(angleRad) * speed * (0.5f + RNG.nextFloat());
        // Speed is scaled by a random 0.5 to 1.5, and 0.3 is subtracted from vy to give a slight
        // upward kick.
        s.vy = Mth.m_14031_(angleRad) * speed * (0.5f + RNG.nextFloat()) - 0.3f;
        SPARKS.add(s);
    }

    private static void updateAndDrawSparks(GuiGraphics g, float dtMs) {
        Iterator<Spark> it = SPARKS.iterator();
        while (it.hasNext()) {
            Spark s = it.next();
            s.x += s.vx * dtMs * 0.045f;
            s.y += s.vy * dtMs * 0.045f;
            // vy grows every frame, so sparks curve downward over time.
            s.vy += dtMs * 0.005f; // 軽い重力
            s.life -= dtMs / 450f;
            if (s.life <= 0f) {
                it.remove();
                continue;
            }
            // Hot colour for the first half of life, accent for the second; alpha follows life
            // down to zero.
            int base = s.life > 0.5f ? variant.hot : variant.accent;
            int alpha = (int) (255f * Math.min(1f, s.life));
            // A dim 3x3 halo is drawn under a 2x2 core.
            g.m_280509_((int) s.x - 1, (int) s.y - 1, (int) s.x + 2, (int) s.y + 2,
                    withAlpha(variant.accent, (int) (alpha * 0.35f)));
            g.m_280509_((int) s.x, (int) s.y, (int) s.x + 2, (int) s.y + 2, withAlpha(base, alpha));
        }
    }

    // ───── 幾何: 円弧 ─────
    private static void drawArc(GuiGraphics g, float cx, float cy, float radius, float width,
                                float startDeg, float sweepDeg, int argb) {
        // Zero seed and amp give a smooth circle, since the jitter term is skipped when amp is 0.
        drawJaggedArc(g, cx, cy, radius, width, startDeg, sweepDeg, argb, 0L, 0f);
    }

    private static void drawJaggedArc(GuiGraphics g, float cx, float cy, float radius, float width,
                                      float startDeg, float sweepDeg, int argb, long seed, float amp) {
        // Nothing is drawn for a non-positive sweep or a zero alpha component.
        if (sweepDeg <= 0f || FastColor.ARGB32.m_13655_(argb) <= 0) return;
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        int a = FastColor.ARGB32.m_13655_(argb);
        int r = FastColor.ARGB32.m_13665_(argb);
        int gr = FastColor.ARGB32.m_13667_(argb);
        int b = FastColor.ARGB32.m_13669_(argb);

        // About 44 segments per full circle, with a minimum of 6: 360 degrees gives 44 and 30
        // degrees gives 6.
        int steps = Math.max(6, (int) (sweepDeg / 360f * 44f));
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // steps + 1 outer/inner vertex pairs form one triangle strip; each pair's radius is offset
        // by up to plus or minus amp from a hash of seed and index, so the edge is jagged but
        // repeatable.
        for (int i = 0; i <= steps; i++) {
            float ang = (float) Math.toRadians(startDeg + sweepDeg * i / steps);
            float cos = Mth.m_14089_(ang);
            float sin = Mth.m_14031_(ang);
            float rr = radius + (amp > 0f ? (hash(seed + i * 17L) - 0.5f) * 2f * amp : 0f);
            float outer = rr + width / 2f;
            // The inner edge never goes below 0.5 px from the centre, so a wide band or large
            // jitter cannot fold the strip across it.
            float inner = Math.max(0.5f, rr - width / 2f);
            buf.m_252986_(m, cx + cos * outer, cy + sin * outer, 0f).m_6122_(r, gr, b, a).m_5752_();
            buf.m_252986_(m, cx + cos * inner, cy + sin * inner, 0f).m_6122_(r, gr, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());
    }

    // ───── 幾何: 雷線 ─────
    private static void drawBolt(GuiGraphics g, float x1, float y1, float x2, float y2, long seed, float jag, int coreArgb, int glowArgb) {
        // The same path is drawn twice: a 3 px glow, then a 1.2 px core on top.
        float[] pts = buildBoltPath(x1, y1, x2, y2, seed, jag);
        drawPolyline(g, pts, 3f, glowArgb);
        drawPolyline(g, pts, 1.2f, coreArgb);
    }

    private static float[] buildBoltPath(float x1, float y1, float x2, float y2, long seed, float jag) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Floored at 1 so the normal division stays defined when both endpoints coincide.
        float len = Math.max(1f, Mth.m_14116_(dx * dx + dy * dy));
        float nx = -dy / len;
        float ny = dx / len;
        // About one segment per 5 px with a minimum of 3; an 8 px bolt gives 3 segments, 4 points
        // and 8 floats.
        int steps = Math.max(3, (int) (len / 5f));
        float[] pts = new float[(steps + 1) * 2];
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            // Endpoints are never offset, so the bolt touches its anchors; inner points shift by
            // up to plus or minus jag along the normal.
            float off = (i == 0 || i == steps) ? 0f : (hash(seed + i * 13L) - 0.5f) * 2f * jag;
            pts[i * 2] = x1 + dx * t + nx * off;
            pts[i * 2 + 1] = y1 + dy * t + ny * off;
        }
        return pts;
    }

    private static void drawPolyline(GuiGraphics g, float[] pts, float width, int argb) {
        if (FastColor.ARGB32.m_13655_(argb) <= 0) return;
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        int a = FastColor.ARGB32.m_13655_(argb);
        int r = FastColor.ARGB32.m_13665_(argb);
        int gr = FastColor.ARGB32.m_13667_(argb);
        int b = FastColor.ARGB32.m_13669_(argb);
        float half = width / 2f;

        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Points are x,y pairs; n points give n-1 separate quads, each spanning half the width on
        // both sides of its own segment.
        for (int i = 0; i + 3 < pts.length; i += 2) {
            float ax = pts[i], ay = pts[i + 1], bx = pts[i + 2], by = pts[i + 3];
            float dx = bx - ax, dy = by - ay;
            // The floor avoids dividing by zero on repeated points.
            float len = Math.max(0.001f, Mth.m_14116_(dx * dx + dy * dy));
            float nx = -dy / len * half;
            float ny = dx / len * half;
            buf.m_252986_(m, ax + nx, ay + ny, 0f).m_6122_(r, gr, b, a).m_5752_();
            buf.m_252986_(m, bx + nx, by + ny, 0f).m_6122_(r, gr, b, a).m_5752_();
            buf.m_252986_(m, bx - nx, by - ny, 0f).m_6122_(r, gr, b, a).m_5752_();
            buf.m_252986_(m, ax - nx, ay - ny, 0f).m_6122_(r, gr, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());
    }

    // ───── 共通 ─────
    private static Variant resolveVariant() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return Variant.GOLD;
        // A missing capability falls back to GOLD, and any variant other than BLUE also maps to
        // GOLD.
        ThunderVariant tv = mc.f_91074_.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(IPlayerBreathData::getThunderVariant).orElse(ThunderVariant.GOLD);
        return tv == ThunderVariant.BLUE ? Variant.BLUE : Variant.GOLD;
    }

    // pause等の累積を吸収するためdtをクランプ
    private static float frameDelta(long now) {
        // The first call assumes 16 ms; a backwards clock gives 0, so spark motion never reverses.
        float dt = lastFrameMs == 0L ? 16f : Mth.m_14036_(now - lastFrameMs, 0f, 80f);
        lastFrameMs = now;
        return dt;
    }

    // seedから[0,1)の決定的な擬似乱数を作る
    private static float hash(long seed) {
        long h = seed * 0x9E3779B97F4A7C15L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // The top 24 bits divided by 2^24 give the value, and 24 bits fit a float exactly.
        return (h >>> 40) / (float) (1 << 24);
    }

    private static int withAlpha(int argb, int alpha) {
        // Keeps the RGB channels and replaces alpha, clamped to 0..255, so computed alphas such as
        // 55 + snap * 60 stay in range.
        return FastColor.ARGB32.m_13660_(Mth.m_14045_(alpha, 0, 255),
                FastColor.ARGB32.m_13665_(argb), FastColor.ARGB32.m_13667_(argb), FastColor.ARGB32.m_13669_(argb));
    }
}
