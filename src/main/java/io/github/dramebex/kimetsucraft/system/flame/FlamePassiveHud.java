package io.github.dramebex.kimetsucraft.system.flame;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.gfx.SpriteAnimator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor.ARGB32;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix4f;

/**
 * Flame Breathing Passive Stack UI
 *
 * Design: Thin ring meter around the flame icon
 * Positioned to the LEFT of combat HUD
 *
 * - Flame icon animates based on stack count
 * - Ring meter fills clockwise as stacks increase
 * - Color intensifies with stacks (orange → deep red)
 */
@OnlyIn(Dist.CLIENT)
public class FlamePassiveHud implements IGuiOverlay {

    // Position parameters
    public static final int MARGIN_LEFT = 10;
    public static final int MARGIN_BOTTOM = 60;

    // Ring meter dimensions
    public static final int METER_SIZE = 48;   // Total size of the ring meter
    public static final int ICON_SIZE = 24;

    // ── Color Palette ──────────────
    public static final int COLOR_EMPTY = ARGB32.m_13660_(180, 40, 40, 40);      // Dark grey
    public static final int COLOR_LOW = ARGB32.m_13660_(255, 255, 140, 50);      // Bright orange
    public static final int COLOR_HIGH = ARGB32.m_13660_(255, 255, 80, 30);      // Deep orange
    public static final int COLOR_MAX = ARGB32.m_13660_(255, 255, 50, 20);       // Bright red
    public static final int COLOR_WARNING = ARGB32.m_13660_(255, 255, 0, 0);     // Pure red for decay warning
    public static final int COLOR_BACKGROUND = ARGB32.m_13660_(120, 20, 20, 20); // Semi-transparent black

    // Animation constants
    public static final float PULSE_SPEED = 0.1f;
    public static final float WARNING_FLASH_SPEED = 0.3f;

    // Flame animation speed
    public static final float FLAME_ANIM_MIN_FPS = 6.0f;
    public static final float FLAME_ANIM_MAX_FPS = 14.0f;

    // Flame icon scale based on stack count
    public static final float FLAME_ICON_MIN_SCALE = 0.8f;   // Base scale at 0 stacks
    public static final float FLAME_ICON_MAX_SCALE = 1.5f;   // Scale at max stacks

    // Bloom layers behind the flame icon
    public static final int BLOOM_LAYERS = 3;
    public static final float BLOOM_BASE_SCALE = 1.15f;
    public static final float BLOOM_SCALE_INCREMENT = 0.12f;
    public static final float BLOOM_BASE_OPACITY = 0.21f;
    public static final float BLOOM_OPACITY_DECAY = 0.1f;

    // Rim light and heat shimmer
    public static final float RIM_LIGHT_INTENSITY = 0.8f;
    public static final float RIM_LIGHT_PULSE_SPEED = 3.0f;
    public static final float HEAT_SHIMMER_AMPLITUDE = 0.8f;
    public static final float HEAT_SHIMMER_FREQUENCY = 8.0f;
    public static final float AFTERIMAGE_OPACITY = 0.15f;

    // Flame core colors
    public static final int COLOR_CORE = ARGB32.m_13660_(255, 255, 255, 200);
    public static final int COLOR_MID = ARGB32.m_13660_(255, 255, 180, 50);
    public static final int COLOR_OUTER = ARGB32.m_13660_(255, 255, 80, 20);

    // Ring geometry (radii relative to ICON_SIZE)
    public static final int RING_SEGMENTS = 64;
    public static final float RING_OUTER_RADIUS = 1.0f;
    public static final float RING_INNER_RADIUS = 0.75f;
    public static final float RING_GLOW_RADIUS = 1.15f;
    public static final float RING_GLOW_OPACITY = 0.4f;
    public static final float RING_BEVEL_OPACITY = 0.3f;
    public static final float RING_BG_OPACITY = 0.6f;

    // Decay warning
    public static final float WARNING_RING_THICKNESS = 1.3f;
    public static final int WARNING_GLOW_LAYERS = 3;
    public static final float WARNING_PULSE_SPEED = 12.0f;
    public static final float WARNING_SHAKE_AMPLITUDE = 1.5f;

    private float displayedStacks = 0f;
    private float pulsePhase = 0f;            // For gradient pulse animation at max stacks
    private float rimLightPhase = 0f;
    private float shimmerPhase = 0f;
    private float warningPhase = 0f;

    // Flame renderer
    private static final ResourceLocation TEX_FLAME_ANIMATED = new ResourceLocation("kimetsucraft", "textures/gui/icons/pasive_flame_animation.png");

    // Ring meter textures
    private static final ResourceLocation TEX_METER_BG = new ResourceLocation("kimetsucraft", "textures/gui/icons/flame_passive_meter_bg.png");
    private static final ResourceLocation TEX_METER_FILL = new ResourceLocation("kimetsucraft", "textures/gui/icons/flame_passive_meter_fill.png");

    private final SpriteAnimator flameAnimator = new SpriteAnimator(
            TEX_FLAME_ANIMATED,
            256, 256,
            8, 166L,
            SpriteAnimator.Layout.V
    );

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;

        Player player = mc.f_91074_;
        if (player == null) return;

        // Check if player is Flame breather
        boolean isFlame = player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(cap -> cap.getBreath() == BreathType.FLAME)
                .orElse(false);

        if (!isFlame) return;

        // Get stack count
        int stacks = FlamePassiveClientState.getStacks();

        // Show only when has stacks OR in combat mode
        if (!ClientCombatMode.isCombatMode() && stacks <= 0) return;

        // Update animation
        long now = System.currentTimeMillis();
        // No elapsed time on the very first frame
        float deltaTime = lastRenderTime == 0L ? 0f : (now - lastRenderTime) / 1000f; // Convert to seconds
        lastRenderTime = now;
        updateAnimation(stacks, deltaTime);

        // Get GUI scale factor
        int guiScale = (int) Math.round(mc.m_91268_().m_85449_());
        float scaleFactor = 1.0f; // Default for scale 2 (baseline)

        if (guiScale <= 1) {
            scaleFactor = 1.2f; // AUTO/1: enlarge
        } else if (guiScale == 2) {
            scaleFactor = 1.0f; // Scale 2: Baseline
        } else if (guiScale >= 3) {
            scaleFactor = 0.8f; // Scale 3/4: Shrink
        }

        // Scaled meter size
        int scaledMeterSize = (int)(METER_SIZE * scaleFactor);

        // Position to the LEFT of combat HUD
        // Combat hearts/hunger are at screenWidth/2 ± 91, so place flame meter further left
        int hudGap = 35;  // Distance between hunger bar and flame meter
        int meterX = screenWidth / 2 - 91 - scaledMeterSize - hudGap;
        int meterY = screenHeight - scaledMeterSize - 2;

        // Apply scale transform (scale around top-left of meter)
        PoseStack poseStack = g.m_280168_();
        poseStack.m_85836_(); // Push matrix

        // Translate to meter position, then scale
        poseStack.m_252880_(meterX, meterY, 0);
        poseStack.m_85841_(scaleFactor, scaleFactor, 1.0f);

        // Render at origin (0,0) relative to transformed coordinate system
        int iconX = 0;
        int iconY = 0;

        RenderSystem.enableBlend();

        // Background ring
        renderBackground(g, iconX, iconY);

        // Ring meter (filled portion only)
        renderMeter(g, iconX, iconY, stacks);

        // Flame icon (animated - grows with stacks)
        renderFlameIcon(g, iconX, iconY, stacks);

        // Stack count + multiplier
        renderStackCount(g, iconX, iconY, stacks);

        // Warning indicator when decaying
        if (FlamePassiveClientState.isDecaying()) {
            renderDecayWarning(g, iconX, iconY);
        }

        RenderSystem.disableBlend();

        poseStack.m_85849_(); // Pop matrix
    }

    /**
     * Render subtle background ring (for contrast) with gradient
     */
    private void renderBackground(GuiGraphics g, int x, int y) {
        float centerX = x + ICON_SIZE;
        float centerY = y + ICON_SIZE;
        float baseRadius = ICON_SIZE;
        float outerRadius = baseRadius * RING_OUTER_RADIUS;
        float innerRadius = outerRadius * RING_INNER_RADIUS;

        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        for (int i = 0; i <= RING_SEGMENTS; i++) {
            float angle = (float)(2 * Math.PI * i / RING_SEGMENTS);
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            float ox = centerX + cos * outerRadius;
            float oy = centerY + sin * outerRadius;
            float ix = centerX + cos * innerRadius;
            float iy = centerY + sin * innerRadius;

            // Darker, more opaque outer edge; lighter, more transparent inner edge
            int outerAlpha = 137;
            int innerAlpha = 107;

            buffer.m_252986_(matrix, ox, oy, 0).m_6122_(15, 15, 15, outerAlpha).m_5752_();
            buffer.m_252986_(matrix, ix, iy, 0).m_6122_(35, 35, 35, innerAlpha).m_5752_();
        }

        tesselator.m_85914_();

        // Subtle edge rings: light outer rim, dark inner rim
        renderRingEdge(g, centerX, centerY, outerRadius, outerRadius + 1, ARGB32.m_13660_(22, 80, 80, 80));
        renderRingEdge(g, centerX, centerY, innerRadius - 1, innerRadius, ARGB32.m_13660_(38, 0, 0, 0));
    }

    /**
     * Render ring meter with stacks - Ember-like gradient style
     * Procedural gradient with separators and highlights
     */
    private void renderMeter(GuiGraphics g, int x, int y, int stacks) {
        if (stacks <= 0) return; // No meter when empty

        float centerX = x + ICON_SIZE;
        float centerY = y + ICON_SIZE;
        float baseRadius = ICON_SIZE;
        float outerRadius = baseRadius * RING_OUTER_RADIUS;
        float innerRadius = outerRadius * RING_INNER_RADIUS;

        // Calculate fill percentage (smooth interpolation)
        float fillPercent = displayedStacks / 20f;

        // Angle range: starts at top (-90°) and sweeps clockwise
        float startAngle = (float)(-Math.PI / 2); // Top
        float endAngle = startAngle + (float)(2 * Math.PI * fillPercent);

        // Calculate segments for smooth gradient
        int segments = (int)Math.ceil(RING_SEGMENTS * fillPercent);
        if (segments <= 0) return;

        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        // Draw glow layer behind meter (enhances depth)
        if (stacks > 0) {
            renderMeterGlow(g, centerX, centerY, outerRadius, fillPercent, stacks);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        // Draw meter with gradient from start (current) to end (accumulated)
        for (int i = 0; i <= segments; i++) {
            float t = (float)i / RING_SEGMENTS; // 0.0 to 1.0 around full circle
            float angle = startAngle + (float)(2 * Math.PI * t);

            // Clamp angle to current fill
            if (angle > endAngle) {
                angle = endAngle;
            }

            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            float ox = centerX + cos * outerRadius;
            float oy = centerY + sin * outerRadius;
            float ix = centerX + cos * innerRadius;
            float iy = centerY + sin * innerRadius;

            // Gradient colors (procedural)
            int[] colorOuter = getMeterGradientColor(t, fillPercent, stacks, true);
            int[] colorInner = getMeterGradientColor(t, fillPercent, stacks, false);

            // Pulse animation at max stacks
            if (stacks >= 20) {
                float pulseFactor = (float)(Math.sin(pulsePhase + t * Math.PI * 2) * 0.5 + 0.5);
                colorOuter[3] = (int)(colorOuter[3] * (0.85f + pulseFactor * 0.15f)); // 85-100% opacity
                colorInner[0] = Math.min(255, (int)(colorInner[0] * (1.0f + pulseFactor * 0.2f))); // Brighter
            }

            buffer.m_252986_(matrix, ox, oy, 0).m_6122_(colorOuter[0], colorOuter[1], colorOuter[2], colorOuter[3]).m_5752_();
            buffer.m_252986_(matrix, ix, iy, 0).m_6122_(colorInner[0], colorInner[1], colorInner[2], colorInner[3]).m_5752_();
        }

        tesselator.m_85914_();

        // Highlight along the inner edge of the filled arc
        renderMeterHighlight(g, centerX, centerY, innerRadius, outerRadius, fillPercent, stacks);

        // Segment separators (a tick per stack, major ticks every 5 stacks)
        renderSegmentSeparators(g, centerX, centerY, innerRadius, outerRadius, stacks);
    }

    /**
     * Render subtle glow behind meter (depth effect)
     */
    private void renderMeterGlow(GuiGraphics g, float centerX, float centerY, float outerRadius,
                                  float fillPercent, int stacks) {
        float glowRadius = outerRadius * RING_GLOW_RADIUS;
        float startAngle = (float)(-Math.PI / 2);

        int segments = (int)Math.ceil(RING_SEGMENTS * fillPercent);
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE); // Additive

        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        // Get base color for glow
        int[] baseColor = getStackColorComponents(stacks);
        float glowAlpha = RING_GLOW_OPACITY * (0.5f + fillPercent * 0.5f); // Intensifies with fill

        for (int i = 0; i <= segments; i++) {
            float t = (float)i / RING_SEGMENTS;
            float angle = startAngle + (float)(2 * Math.PI * t);

            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            float ox = centerX + cos * glowRadius;
            float oy = centerY + sin * glowRadius;
            float ix = centerX + cos * outerRadius;
            float iy = centerY + sin * outerRadius;

            int alphaOuter = 0; // Fade to transparent
            int alphaInner = (int)(glowAlpha * 255);

            // Pulse glow at max stacks
            if (stacks >= 20) {
                float pulse = (float)(Math.sin(pulsePhase * 1.5f + t * Math.PI) * 0.5 + 0.5);
                alphaInner = (int)(alphaInner * (0.7f + pulse * 0.5f)); // Pulse brightness
            }

            buffer.m_252986_(matrix, ox, oy, 0).m_6122_(baseColor[0], baseColor[1], baseColor[2], alphaOuter).m_5752_();
            buffer.m_252986_(matrix, ix, iy, 0).m_6122_(baseColor[0], baseColor[1], baseColor[2], alphaInner).m_5752_();
        }

        tesselator.m_85914_();

        // Reset blend mode
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Render highlight edge on meter
     */
    private void renderMeterHighlight(GuiGraphics g, float centerX, float centerY,
                                      float innerRadius, float outerRadius, float fillPercent, int stacks) {
        float midRadius = innerRadius + (outerRadius - innerRadius) * 0.3f;
        float startAngle = (float)(-Math.PI / 2);

        int segments = (int)Math.ceil(RING_SEGMENTS * fillPercent);
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        for (int i = 0; i <= segments; i++) {
            float t = (float)i / RING_SEGMENTS;
            float angle = startAngle + (float)(2 * Math.PI * t);

            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            float mx = centerX + cos * midRadius;
            float my = centerY + sin * midRadius;
            float ix = centerX + cos * innerRadius;
            float iy = centerY + sin * innerRadius;

            // Bright warm-white highlight
            int alphaInner = (int)(RING_BEVEL_OPACITY * 255 * (0.3f + fillPercent * 0.4f));

            buffer.m_252986_(matrix, mx, my, 0).m_6122_(255, 255, 200, 0).m_5752_();
            buffer.m_252986_(matrix, ix, iy, 0).m_6122_(255, 255, 220, alphaInner).m_5752_();
        }

        tesselator.m_85914_();

        RenderSystem.defaultBlendFunc();
    }

    /**
     * Render subtle segment separators with major tick marks every 5 stacks
     * - Minor ticks every 1 stack: subtle lines
     * - Major ticks every 5 stacks: longer, more visible
     */
    private void renderSegmentSeparators(GuiGraphics g, float centerX, float centerY,
                                         float innerRadius, float outerRadius, int stacks) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        float startAngle = (float)(-Math.PI / 2);
        int maxStacks = 20;

        for (int stack = 1; stack < maxStacks; stack++) {
            float angle = startAngle + (float)(2 * Math.PI * stack / maxStacks);
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            // Determine if this is a major tick (every 5 stacks)
            boolean isMajorTick = (stack % 5 == 0);

            // Major ticks are longer and more opaque
            float radiusOffset = isMajorTick ? 1.0f : 0.0f;
            float innerR = innerRadius - radiusOffset;
            float outerR = outerRadius + radiusOffset;

            // Alpha: major ticks more visible, minor ticks subtle
            int alpha = isMajorTick ? 120 : 60;

            // Draw short separator line
            float x1 = centerX + cos * innerR;
            float y1 = centerY + sin * innerR;
            float x2 = centerX + cos * outerR;
            float y2 = centerY + sin * outerR;

            // Same line width for all ticks (1 pixel)
            float thickness = 0.5f;
            float perpX = -sin * thickness;
            float perpY = cos * thickness;

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder buffer = tesselator.m_85915_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

            buffer.m_252986_(matrix, x1 - perpX, y1 - perpY, 0).m_6122_(0, 0, 0, alpha).m_5752_();
            buffer.m_252986_(matrix, x1 + perpX, y1 + perpY, 0).m_6122_(0, 0, 0, alpha).m_5752_();
            buffer.m_252986_(matrix, x2 - perpX, y2 - perpY, 0).m_6122_(0, 0, 0, alpha).m_5752_();
            buffer.m_252986_(matrix, x2 + perpX, y2 + perpY, 0).m_6122_(0, 0, 0, alpha).m_5752_();

            tesselator.m_85914_();
        }
    }

    /**
     * Helper: Render edge highlight on ring
     */
    private void renderRingEdge(GuiGraphics g, float centerX, float centerY, float innerR, float outerR, int color) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        int r = ARGB32.m_13665_(color);
        int g_col = ARGB32.m_13667_(color);
        int b = ARGB32.m_13669_(color);
        int a = ARGB32.m_13655_(color);

        for (int i = 0; i <= RING_SEGMENTS; i++) {
            float angle = (float)(2 * Math.PI * i / RING_SEGMENTS);
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            buffer.m_252986_(matrix, centerX + cos * outerR, centerY + sin * outerR, 0).m_6122_(r, g_col, b, a).m_5752_();
            buffer.m_252986_(matrix, centerX + cos * innerR, centerY + sin * innerR, 0).m_6122_(r, g_col, b, a).m_5752_();
        }

        tesselator.m_85914_();
    }

    /**
     * Get procedural gradient color for meter (fire-like gradient)
     */
    private int[] getMeterGradientColor(float t, float fillPercent, int stacks, boolean isOuter) {
        int[] baseColor = getStackColorComponents(stacks);

        // Variation along the ring
        float verticalGrad = 0.8f + 0.2f * (float)Math.sin(t * Math.PI * 4); // Subtle variation

        // Outer edge darker, inner edge brighter
        float radialGrad = isOuter ? 0.85f : 1.15f;

        int r = Math.min(255, (int)(baseColor[0] * verticalGrad * radialGrad));
        int g = Math.min(255, (int)(baseColor[1] * verticalGrad * radialGrad));
        int b = Math.min(255, (int)(baseColor[2] * verticalGrad * radialGrad));
        int a = 255; // Full opacity for meter

        return new int[]{r, g, b, a};
    }

    /**
     * Get color components for current stack level
     */
    private int[] getStackColorComponents(int stacks) {
        if (stacks >= 20) return new int[]{255, 50, 20};      // Bright red
        if (stacks >= 12) return new int[]{255, 80, 30};      // Deep orange
        if (stacks >= 6) return new int[]{255, 140, 50};      // Bright orange
        return new int[]{255, 180, 80};                       // Bright warm yellow-orange
    }

    /**
     * Track last render time for frame-independent animations
     */
    private long lastRenderTime = 0;

    /**
     * Render animated flame icon - stack-based scale, pulse at max stacks, heat shimmer,
     * bloom layers and rim light
     * - Base scale grows as stacks increase (0.8x → 1.5x)
     * - At max stacks the icon pulses slightly
     */
    private void renderFlameIcon(GuiGraphics g, int x, int y, int stacks) {
        // Update animation speed based on stacks
        float stackPercent = stacks / 20f;
        float fps = FLAME_ANIM_MIN_FPS + stackPercent * (FLAME_ANIM_MAX_FPS - FLAME_ANIM_MIN_FPS);
        float speedMultiplier = fps / FLAME_ANIM_MIN_FPS;
        flameAnimator.setSpeedMultiplier(speedMultiplier);

        // Calculate base scale based on stack count
        float baseScale = FLAME_ICON_MIN_SCALE + stackPercent * (FLAME_ICON_MAX_SCALE - FLAME_ICON_MIN_SCALE);

        // Add pulse at max stacks
        float pulseScale = 1.0f;
        if (stacks >= 20) {
            float pulseFactor = (float)(Math.sin(pulsePhase * 2.0f) * 0.5 + 0.5);
            pulseScale = 1.0f + pulseFactor * 0.15f; // 0-15% size boost
        }

        float finalScale = baseScale * pulseScale;

        // Position: center of meter circle
        int iconX = x + ICON_SIZE;
        int iconY = y + ICON_SIZE;

        // Offset to grow upward: shift render position up when scaling up
        float yOffset = (finalScale - 1.0f) * 7.2000003f;

        // Heat shimmer: small wobble that grows with stacks
        float shimmerX = 0f;
        float shimmerY = 0f;
        if (stacks > 0) {
            float shimmerIntensity = stackPercent * HEAT_SHIMMER_AMPLITUDE;
            shimmerX = (float)(Math.sin(shimmerPhase) * shimmerIntensity);
            shimmerY = (float)(Math.cos(shimmerPhase * 1.3f) * shimmerIntensity * 0.5);
        }

        float drawX = iconX + shimmerX;
        float drawY = iconY - yOffset + shimmerY;

        RenderSystem.enableBlend();

        // ── Render bloom layers behind the flame ──
        if (stacks > 0) {
            renderBloomLayers(g, drawX, drawY, finalScale, stackPercent);
        }

        // ── Render rim light ──
        if (stacks >= 3) {
            renderRimLight(g, drawX, drawY, finalScale, stackPercent);
        }

        // ── Render flame icon ──
        renderMainFlameIcon(g, drawX, drawY, finalScale, stackPercent);
    }

    /**
     * Additive bloom layers behind the flame, larger and fainter outward
     */
    private void renderBloomLayers(GuiGraphics g, float centerX, float centerY, float baseScale, float stackPercent) {
        PoseStack pose = g.m_280168_();

        // Warm glow color
        float r = 1.0f;
        float gn = 0.5f + stackPercent * 0.3f;
        float b = 0.1f + stackPercent * 0.1f;

        for (int layer = BLOOM_LAYERS - 1; layer >= 0; layer--) {
            float layerScale = baseScale * (BLOOM_BASE_SCALE + layer * BLOOM_SCALE_INCREMENT);
            float layerOpacity = (BLOOM_BASE_OPACITY - layer * BLOOM_OPACITY_DECAY) * stackPercent;

            // Pulse bloom at max stacks
            if (stackPercent >= 1.0f) {
                float pulse = (float)(Math.sin(pulsePhase * 1.5f + layer * 0.5f) * 0.5 + 0.5);
                layerOpacity *= 0.8f + pulse * 0.4f;
            }

            if (layerOpacity <= 0f) continue;

            pose.m_85836_();
            pose.m_252880_(centerX, centerY, 0);

            float glowScale = 24f / 256.0f * layerScale;
            pose.m_85841_(glowScale, glowScale, 1f);
            pose.m_252880_(-128f, -128f, 0f);

            RenderSystem.setShaderColor(r, gn, b, layerOpacity);

            // Use additive blending for glow
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

            flameAnimator.blit(g, 0, 0);

            pose.m_85849_();
        }

        // Reset to normal blending
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Pulsing additive rim light slightly larger than the flame
     */
    private void renderRimLight(GuiGraphics g, float centerX, float centerY, float baseScale, float stackPercent) {
        PoseStack pose = g.m_280168_();

        float rimPulse = (float)(Math.sin(rimLightPhase) * 0.5 + 0.5);
        float rimIntensity = RIM_LIGHT_INTENSITY * stackPercent * (0.6f + rimPulse * 0.4f);
        if (rimIntensity <= 0f) return;

        float rimScale = baseScale * 1.08f;

        pose.m_85836_();
        pose.m_252880_(centerX, centerY, 0);
        float scale = 24f / 256.0f * rimScale;
        pose.m_85841_(scale, scale, 1f);
        pose.m_252880_(-128f, -128f, 0f);

        float r = 1.0f;
        float gn = 0.9f + rimPulse * 0.1f;
        float b = 0.6f + rimPulse * 0.2f;
        RenderSystem.setShaderColor(r, gn, b, rimIntensity * 0.5f);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        flameAnimator.blit(g, 0, 0);

        pose.m_85849_();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Render the flame sprite itself
     */
    private void renderMainFlameIcon(GuiGraphics g, float centerX, float centerY, float finalScale, float stackPercent) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();

        // Translate to center for scaling, then render
        pose.m_252880_(centerX, centerY, 0);
        // Scale transform from 256x256 to final size
        float scale = 24f / 256.0f * finalScale; // = 0.09375 * finalScale
        pose.m_85841_(scale, scale, 1f);
        // Translate to center the texture
        pose.m_252880_(-128f, -128f, 0f);

        // Slightly boost color at higher stacks
        float brightness = 1.0f + stackPercent * 0.15f;

        float r = Math.min(1.0f, brightness);
        float gr = Math.min(1.0f, 0.95f + stackPercent * 0.05f);
        float b = Math.min(1.0f, 0.9f + stackPercent * 0.1f);
        RenderSystem.setShaderColor(r, gr, b, 1.0f);

        // Render with standard alpha blending (keep alpha transparency from texture)
        RenderSystem.defaultBlendFunc();
        flameAnimator.blit(g, 0, 0);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.m_85849_();
    }

    /**
     * Render stack count and damage bonus
     * Layout:
     * - Stack count to the right of the meter ring
     * - Bonus below stack count
     */
    private void renderStackCount(GuiGraphics g, int x, int y, int stacks) {
        if (stacks <= 0) return;

        // Stack count - right of the meter (simple text, minimal)
        String stackText = String.valueOf(stacks);
        int textX = x + METER_SIZE + 4; // Right of the meter ring
        int textY = y + ICON_SIZE - 5;

        int stackColor = getStackColor(stacks);

        // Simple text shadow
        g.m_280056_(Minecraft.m_91087_().f_91062_, stackText,
                textX + 1, textY + 1,
                ARGB32.m_13660_(150, 0, 0, 0), false);

        // Main text (simple, no heavy effects)
        g.m_280056_(Minecraft.m_91087_().f_91062_, stackText,
                textX, textY,
                stackColor, false);

        // Damage bonus below stack count: +2% per stack
        int bonusPercent = Math.round(stacks * 0.02f * 100f);

        String multText = String.format("+%d%%", bonusPercent);
        int multY = textY + 12; // Below stack count

        // Text shadow (subtle)
        int multShadowColor = ARGB32.m_13660_(100, 0, 0, 0);
        g.m_280056_(Minecraft.m_91087_().f_91062_, multText,
                textX + 1, multY + 1,
                multShadowColor, false);

        // Main multiplier text (subtle orange tint)
        int multColor = ARGB32.m_13660_(200, 255, 200, 150);
        g.m_280056_(Minecraft.m_91087_().f_91062_, multText,
                textX, multY,
                multColor, false);
    }

    /**
     * Render decay warning (pulsing red ring with particle effects)
     */
    private void renderDecayWarning(GuiGraphics g, int x, int y) {
        float warningProgress = FlamePassiveClientState.getWarningProgress();
        if (warningProgress <= 0f) return;

        float centerX = x + ICON_SIZE;
        float centerY = y + ICON_SIZE;
        float baseRadius = ICON_SIZE;
        float outerRadius = baseRadius * RING_OUTER_RADIUS;

        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        // Pulsing effect (accelerates as decay approaches)
        float pulseSpeed = WARNING_PULSE_SPEED * (0.5f + warningProgress * 0.5f);
        float pulsePhaseForGlow = (float)(Math.sin(warningPhase * pulseSpeed) * 0.5f + 0.5f);

        // Outer glow layers (additive blending for intensity)
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Draw multiple glow rings emanating outward
        for (int layer = WARNING_GLOW_LAYERS - 1; layer >= 0; layer--) {
            float layerScale = 1.0f + (layer + 1) * 0.08f * WARNING_RING_THICKNESS;
            float rOuter = outerRadius * layerScale;
            float rInner = outerRadius * (layerScale - 0.06f);

            float layerAlpha = (0.4f - layer * 0.1f) * warningProgress * (0.6f + pulsePhaseForGlow * 0.4f);

            if (layerAlpha <= 0f) continue;

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder buffer = tesselator.m_85915_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

            // Red warning gradient
            for (int i = 0; i <= RING_SEGMENTS; i++) {
                float angle = (float)(2 * Math.PI * i / RING_SEGMENTS);
                float cos = (float)Math.cos(angle);
                float sin = (float)Math.sin(angle);

                float ox = centerX + cos * rOuter;
                float oy = centerY + sin * rOuter;
                float ix = centerX + cos * rInner;
                float iy = centerY + sin * rInner;

                int alphaOuter = 0; // Fade to transparent
                int alphaInner = (int)(layerAlpha * 255);

                // Progressive redness as decay approaches (more red = less orange)
                int red = 255;
                int green = (int)(80 * (1.0f - warningProgress * 0.7f));
                int blue = (int)(30 * (1.0f - warningProgress * 0.8f));

                buffer.m_252986_(matrix, ox, oy, 0).m_6122_(red, green, blue, alphaOuter).m_5752_();
                buffer.m_252986_(matrix, ix, iy, 0).m_6122_(red, green, blue, alphaInner).m_5752_();
            }

            tesselator.m_85914_();
        }

        // Main warning ring - solid and pulsing
        float ringOuter = outerRadius * 1.02f;
        float ringInner = outerRadius * 0.98f;
        float ringAlpha = RING_BG_OPACITY * warningProgress * (0.5f + pulsePhaseForGlow * 0.5f);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        for (int i = 0; i <= RING_SEGMENTS; i++) {
            float angle = (float)(2 * Math.PI * i / RING_SEGMENTS);
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);

            float ox = centerX + cos * ringOuter;
            float oy = centerY + sin * ringOuter;
            float ix = centerX + cos * ringInner;
            float iy = centerY + sin * ringInner;

            // Bright red warning
            int alpha = (int)(ringAlpha * 255);
            buffer.m_252986_(matrix, ox, oy, 0).m_6122_(255, 60, 20, alpha).m_5752_();
            buffer.m_252986_(matrix, ix, iy, 0).m_6122_(255, 100, 40, alpha).m_5752_();
        }

        tesselator.m_85914_();

        // Ember particles orbiting the ring
        renderWarningParticles(g, centerX, centerY, outerRadius, warningProgress, pulsePhaseForGlow);

        // Reset blend mode
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Render ember particles circling the ring as warning intensifies
     */
    private void renderWarningParticles(GuiGraphics g, float centerX, float centerY, float radius,
                                        float warningProgress, float pulsePhaseForGlow) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();

        int particleCount = 8;
        float particleRadiusBase = radius * 1.12f;

        for (int p = 0; p < particleCount; p++) {
            // Spawn particles around the ring with animation
            float baseAngle = (float)(2 * Math.PI * p / particleCount);
            float offsetAngle = warningPhase * 2.0f; // Gentle rotation
            float angle = baseAngle + offsetAngle;

            // Varying distances for depth effect
            float particlePhase = warningPhase * 12.0f + p * 0.8f;
            float particlePulse = (float)(Math.sin(particlePhase) * 0.5 + 0.5);
            float particleRadius = particleRadiusBase * (0.95f + particlePulse * 0.1f);

            float px = centerX + (float)Math.cos(angle) * particleRadius;
            float py = centerY + (float)Math.sin(angle) * particleRadius;

            // Particle size increases with pulse
            float particleSize = 2.0f + particlePulse * 1.5f;

            // Alpha increases with warning intensity
            float particleAlpha = 0.3f * warningProgress * particlePulse;

            if (particleAlpha > 0.05f) {
                // Draw particle as small bright square
                int alpha = Math.min(255, (int)(particleAlpha * 255 * 1.5f));

                // Outer quad (fully transparent)
                Tesselator tesselator = Tesselator.m_85913_();
                BufferBuilder buffer = tesselator.m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

                buffer.m_252986_(matrix, px - particleSize, py - particleSize, 0).m_6122_(255, 80, 20, 0).m_5752_();
                buffer.m_252986_(matrix, px + particleSize, py - particleSize, 0).m_6122_(255, 80, 20, 0).m_5752_();
                buffer.m_252986_(matrix, px - particleSize, py + particleSize, 0).m_6122_(255, 80, 20, 0).m_5752_();
                buffer.m_252986_(matrix, px + particleSize, py + particleSize, 0).m_6122_(255, 80, 20, 0).m_5752_();
                tesselator.m_85914_();

                // Bright center
                buffer = tesselator.m_85915_();
                buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
                float centerSize = particleSize * 0.5f;
                buffer.m_252986_(matrix, px - centerSize, py - centerSize, 0).m_6122_(255, 200, 100, alpha).m_5752_();
                buffer.m_252986_(matrix, px + centerSize, py - centerSize, 0).m_6122_(255, 200, 100, alpha).m_5752_();
                buffer.m_252986_(matrix, px - centerSize, py + centerSize, 0).m_6122_(255, 200, 100, alpha).m_5752_();
                buffer.m_252986_(matrix, px + centerSize, py + centerSize, 0).m_6122_(255, 200, 100, alpha).m_5752_();
                tesselator.m_85914_();
            }
        }
    }

    /**
     * Update animation state (display value smoothing + animation phases)
     */
    private void updateAnimation(int actualStacks, float deltaTime) {
        // Smooth interpolation for stack count display
        float targetDisplay = (float)actualStacks;
        displayedStacks = Mth.m_14179_(PULSE_SPEED, displayedStacks, targetDisplay);

        // Ring pulse animation phase (always active)
        pulsePhase += deltaTime * PULSE_SPEED * 20.0f; // Continuous smooth pulsing
        if (pulsePhase > Math.PI * 2) {
            pulsePhase -= Math.PI * 2; // Loop back to 0
        }

        // Rim light pulse phase
        rimLightPhase += deltaTime * RIM_LIGHT_PULSE_SPEED;
        if (rimLightPhase > Math.PI * 2) {
            rimLightPhase -= Math.PI * 2;
        }

        // Heat shimmer phase
        shimmerPhase += deltaTime * HEAT_SHIMMER_FREQUENCY;
        if (shimmerPhase > Math.PI * 2) {
            shimmerPhase -= Math.PI * 2;
        }

        // Warning flash animation phase (only matters during decay warning)
        warningPhase += deltaTime;
        if (warningPhase > Math.PI * 20) {
            warningPhase -= Math.PI * 20;
        }
    }

    /**
     * Get color based on stack count
     */
    private int getStackColor(int stacks) {
        if (stacks >= 20) return COLOR_MAX;       // Bright red
        if (stacks >= 3) return COLOR_HIGH;       // Deep orange
        if (stacks >= 1) return COLOR_LOW;        // Bright orange
        return COLOR_EMPTY;                       // Dark grey
    }
}
