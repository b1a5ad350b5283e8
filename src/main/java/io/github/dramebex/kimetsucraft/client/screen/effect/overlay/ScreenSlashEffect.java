/*
 * Builds a screen slash overlay from one or more line segments whose endpoints, widths, start
 * delays and draw times are fixed at construction. A SlashPattern selects a fixed or randomized
 * layout in generateSlashes. scale then multiplies each line's thickness and glow by the requested
 * values divided by NOMINAL_THICKNESS and NOMINAL_GLOW. tick only advances elapsed, and each
 * SlashLine derives its own progress and alpha from that elapsed time, with duration marking the
 * end of its fade. The effect finishes when elapsed reaches duration.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 屏幕斩击特效
 */
@OnlyIn(Dist.CLIENT)
public class ScreenSlashEffect implements ScreenEffect {
    
    /**
     * One generator shared by every instance feeds all randomized patterns.
     */
    private static final Random RANDOM = new Random();

    // 调参基准：当前默认外观（见 builder/默认构造）
    private static final float NOMINAL_THICKNESS = 3.0f;
    /**
     * These values serve both as the default thickness and glow and as the divisors in the
     * constructor, so passing them yields scale factors of exactly 1.
     */
    private static final float NOMINAL_GLOW = 0.8f;
    
    private final int color;
    private final float duration;
    private final List<SlashLine> slashes;
    private float elapsed = 0.0F;
    
    /**
     * 斩击线
     */
    public static class SlashLine {
        public final float startX, startY;
        public final float endX, endY;
        public final float thickness;
        public final float delay;
        public final float animDuration;
        public final float glowIntensity;
        
        public SlashLine(float startX, float startY, float endX, float endY, 
                        float thickness, float delay, float animDuration, float glowIntensity) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.thickness = thickness;
            this.delay = delay;
            this.animDuration = animDuration;
            this.glowIntensity = glowIntensity;
        }
        
        /**
         * 获取斩击线当前的动画进度
         */
        public float getProgress(float elapsedTime) {
            // Before its delay a line has nothing drawn; afterwards progress grows linearly and
            // caps at 1, e.g. delay 0.04, animDuration 0.06, elapsed 0.07 gives 0.5.
            if (elapsedTime < delay) return 0;
            float slashElapsed = elapsedTime - delay;
            return Math.min(1.0f, slashElapsed / animDuration);
        }
        
        /**
         * 获取斩击线当前的透明度
         */
        public float getAlpha(float elapsedTime, float totalDuration) {
            float progress = getProgress(elapsedTime);
            if (progress < 1.0f) {
                // While the line is still being drawn, including before its delay, it stays fully
                // opaque.
                return 1.0f;
            }
            // 在动画完成后淡出
            float fadeTime = elapsedTime - delay - animDuration;
            // The fade spans the time left after drawing until totalDuration; e.g. delay 0.03,
            // animDuration 0.08, total 0.5 gives 0.39, so at elapsed 0.305 alpha is 0.5.
            float fadeDuration = totalDuration - delay - animDuration;
            // A line whose drawing ends at or after totalDuration has no fade window and is
            // reported fully transparent once complete.
            if (fadeDuration <= 0) return 0;
            return Math.max(0, 1.0f - fadeTime / fadeDuration);
        }
    }
    
    /**
     * 斩击模式
     */
    public enum SlashPattern {
        SINGLE_DIAGONAL,
        SINGLE_HORIZONTAL,
        SINGLE_VERTICAL,
        CROSS,
        TRIPLE,
        STAR,
        RANDOM
    }
    
    public ScreenSlashEffect(int color, float duration, SlashPattern pattern) {
        this(color, duration, pattern, NOMINAL_THICKNESS, NOMINAL_GLOW);
    }

    public ScreenSlashEffect(int color, float duration, SlashPattern pattern, float thickness, float glow) {
        this.color = color & 0xFFFFFF;
        this.duration = duration;
        // Patterns are generated at their nominal widths and then rescaled, e.g. thickness 6 turns
        // a random diagonal width of 3 to 5 into 6 to 10.
        this.slashes = scale(generateSlashes(pattern), thickness / NOMINAL_THICKNESS, glow / NOMINAL_GLOW);
    }

    public ScreenSlashEffect(int color, float duration) {
        this(color, duration, SlashPattern.SINGLE_DIAGONAL);
    }

    /**
     * 按倍率缩放所有斩击线的粗细与光晕（保持线型、延迟、动画时长不变）。
     */
    private static List<SlashLine> scale(List<SlashLine> lines, float thicknessScale, float glowScale) {
        // Exact ratios of 1 return the generated list itself instead of a copy.
        if (thicknessScale == 1.0f && glowScale == 1.0f) {
            return lines;
        }
        java.util.List<SlashLine> scaled = new java.util.ArrayList<>(lines.size());
        for (SlashLine line : lines) {
            // A new SlashLine is built per entry because its fields are final.
            scaled.add(new SlashLine(line.startX, line.startY, line.endX, line.endY,
                line.thickness * thicknessScale, line.delay, line.animDuration, line.glowIntensity * glowScale));
        }
        return scaled;
    }
    
    /**
     * 生成斩击线
     */
    private List<SlashLine> generateSlashes(SlashPattern pattern) {
        List<SlashLine> result = new ArrayList<>();
        
        switch (pattern) {
            case SINGLE_DIAGONAL:
                // 斜划 - 从左上到右下或从右上到左下
                boolean leftToRight = RANDOM.nextBoolean();
                if (leftToRight) {
                    // 从左上到右下
                    result.add(new SlashLine(
                        0.1f + RANDOM.nextFloat() * 0.1f, 0.1f + RANDOM.nextFloat() * 0.2f,
                        0.8f + RANDOM.nextFloat() * 0.1f, 0.7f + RANDOM.nextFloat() * 0.2f,
                        3.0f + RANDOM.nextFloat() * 2.0f,
                        0, 0.08f, 0.8f
                    ));
                } else {
                    // 从右上到左下
                    result.add(new SlashLine(
                        0.8f + RANDOM.nextFloat() * 0.1f, 0.1f + RANDOM.nextFloat() * 0.2f,
                        0.1f + RANDOM.nextFloat() * 0.1f, 0.7f + RANDOM.nextFloat() * 0.2f,
                        3.0f + RANDOM.nextFloat() * 2.0f,
                        0, 0.08f, 0.8f
                    ));
                }
                break;
                
            case SINGLE_HORIZONTAL:
                // 水平横斩
                float y = 0.4f + RANDOM.nextFloat() * 0.2f;
                result.add(new SlashLine(
                    0, y, 1.0f, y + (RANDOM.nextFloat() - 0.5f) * 0.1f,
                    3.0f + RANDOM.nextFloat() * 2.0f,
                    0, 0.06f, 0.8f
                ));
                break;
                
            case SINGLE_VERTICAL:
                // 垂直斩击
                float x = 0.4f + RANDOM.nextFloat() * 0.2f;
                result.add(new SlashLine(
                    x, 0, x + (RANDOM.nextFloat() - 0.5f) * 0.1f, 1.0f,
                    3.0f + RANDOM.nextFloat() * 2.0f,
                    0, 0.07f, 0.8f
                ));
                break;
                
            case CROSS:
                // 十字斩 - X形
                result.add(new SlashLine(0.1f, 0.1f, 0.9f, 0.9f, 3.0f, 0, 0.08f, 0.7f));
                // The second stroke starts 0.03 after the first, so it overlaps the first one's
                // 0.08 draw.
                result.add(new SlashLine(0.9f, 0.1f, 0.1f, 0.9f, 3.0f, 0.03f, 0.08f, 0.7f));
                break;
                
            case TRIPLE:
                // 三连斩
                result.add(new SlashLine(0.15f, 0.1f, 0.45f, 0.9f, 2.5f, 0, 0.06f, 0.6f));
                result.add(new SlashLine(0.35f, 0.1f, 0.65f, 0.9f, 3.0f, 0.04f, 0.06f, 0.8f));
                result.add(new SlashLine(0.55f, 0.1f, 0.85f, 0.9f, 2.5f, 0.08f, 0.06f, 0.6f));
                break;
                
            case STAR:
                // 星形斩击 - 从中心向外辐射
                float cx = 0.5f, cy = 0.5f;
                int rays = 6;
                for (int i = 0; i < rays; i++) {
                    // Six rays sit 60 degrees apart, each rotated by up to 0.2 radians of random
                    // jitter.
                    double angle = (2 * Math.PI * i / rays) + RANDOM.nextFloat() * 0.2f;
                    float dx = (float) Math.cos(angle) * 0.45f;
                    float dy = (float) Math.sin(angle) * 0.45f;
                    // Each ray begins 0.3 of its reach behind the center on the opposite side and
                    // ends 0.45 out; delays grow by 0.02 per ray, so the last starts at 0.1.
                    result.add(new SlashLine(
                        cx - dx * 0.3f, cy - dy * 0.3f,
                        cx + dx, cy + dy,
                        2.0f + RANDOM.nextFloat(),
                        i * 0.02f, 0.05f, 0.6f
                    ));
                }
                break;
                
            case RANDOM:
                // nextInt(3) yields 0 to 2, giving two to four lines with endpoints anywhere in
                // the unit square, each starting 0.05 after the previous.
                int count = 2 + RANDOM.nextInt(3);
                for (int i = 0; i < count; i++) {
                    result.add(new SlashLine(
                        RANDOM.nextFloat(), RANDOM.nextFloat(),
                        RANDOM.nextFloat(), RANDOM.nextFloat(),
                        2.0f + RANDOM.nextFloat() * 3.0f,
                        i * 0.05f, 0.06f + RANDOM.nextFloat() * 0.04f,
                        0.5f + RANDOM.nextFloat() * 0.5f
                    ));
                }
                break;
        }
        
        return result;
    }
    
    @Override
    public void tick(float deltaTime) {
        // No fade state is kept here; per-line alpha is derived on demand from elapsed.
        elapsed += deltaTime;
    }
    
    @Override
    public boolean isFinished() {
        return elapsed >= duration;
    }
    
    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.OVERLAY;
    }
    
    @Override
    public String getEffectId() {
        return "ScreenSlash";
    }
    
    // Getters for rendering
    public int getColor() { return color; }
    public float getElapsed() { return elapsed; }
    public float getDuration() { return duration; }
    public List<SlashLine> getSlashes() { return slashes; }
    public float getCurrentAlpha() {
        // Returns the global multiplier applied to full opacity, independent of elapsed; the
        // time-based fade comes from SlashLine.getAlpha.
        return ClientHudConfig.applyGlobalMultiplier(1.0f);
    }
    
    // === 工厂方法 ===
    
    public static ScreenSlashEffect diagonal(int color) {
        return new ScreenSlashEffect(color, 0.4F, SlashPattern.SINGLE_DIAGONAL);
    }
    
    public static ScreenSlashEffect cross(int color) {
        return new ScreenSlashEffect(color, 0.5F, SlashPattern.CROSS);
    }
    
    public static ScreenSlashEffect triple(int color) {
        return new ScreenSlashEffect(color, 0.5F, SlashPattern.TRIPLE);
    }
    
    public static ScreenSlashEffect star(int color) {
        return new ScreenSlashEffect(color, 0.6F, SlashPattern.STAR);
    }
    
    /**
     * Builder模式
     */
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Defaults give a white single diagonal slash lasting 0.4 with nominal thickness and glow, the
     * same as diagonal(0xFFFFFF).
     */
    public static class Builder {
        private int color = 0xFFFFFF;
        private float duration = 0.4F;
        private SlashPattern pattern = SlashPattern.SINGLE_DIAGONAL;
        private float thickness = NOMINAL_THICKNESS;
        private float glow = NOMINAL_GLOW;

        public Builder color(int rgb) { this.color = rgb; return this; }
        public Builder duration(float duration) { this.duration = duration; return this; }
        public Builder pattern(SlashPattern pattern) { this.pattern = pattern; return this; }
        public Builder thickness(float thickness) { this.thickness = thickness; return this; }
        public Builder glow(float glow) { this.glow = glow; return this; }

        public ScreenSlashEffect build() {
            return new ScreenSlashEffect(color, duration, pattern, thickness, glow);
        }
    }
}
