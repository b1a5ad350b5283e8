/*
 * Models a short radial blur overlay whose strength follows a fade-in, hold and fade-out envelope
 * over a fixed duration. Each tick adds deltaTime to elapsed and recomputes currentIntensity. The
 * getters expose that intensity to a renderer, along with the fixed center, direction and RGB
 * color. Once elapsed reaches duration, intensity is pinned at zero and isFinished reports true.
 * The factory methods and Builder only pick constructor arguments, and every factory centers the
 * blur at (0.5, 0.5).
 */
package io.github.dramebex.kimetsucraft.client.screen.effect.overlay;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 径向风暴效果
 * 径向模糊
 */
@OnlyIn(Dist.CLIENT)
public class RadialBlurEffect implements ScreenEffect {
    
    private final float maxIntensity;
    private final float duration;
    private final float fadeInTime;
    private final float fadeOutTime;
    private final float centerX;  // 模糊中心X (0-1)
    private final float centerY;  // 模糊中心Y (0-1)
    private final boolean outward; // 向外模糊还是向内
    private final int color;
    
    private float elapsed = 0.0F;
    private float currentIntensity = 0.0F;
    
    public RadialBlurEffect(float intensity, float duration, float centerX, float centerY, boolean outward, int color) {
        // Only the upper bound is clamped: values above 1 become 1, while zero or negative
        // intensity is kept as given.
        this.maxIntensity = Math.min(intensity, 1.0F);
        this.duration = duration;
        // Fade-in takes the first 20% of the duration and fade-out the last 50%, leaving a 30%
        // hold; for duration 0.5 that is fade-in to 0.1, hold to 0.25, fade-out to 0.5.
        this.fadeInTime = duration * 0.2F;
        this.fadeOutTime = duration * 0.5F;
        this.centerX = centerX;
        this.centerY = centerY;
        this.outward = outward;
        // Masking drops the top byte, so any alpha in the passed ARGB value is discarded and only
        // 24-bit RGB is stored.
        this.color = color & 0xFFFFFF;
    }
    
    /**
     * 默认径向风暴
     */
    public RadialBlurEffect(float intensity, float duration) {
        this(intensity, duration, 0.5F, 0.5F, true, 0xFFFFFF);
    }
    
    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;
        
        if (elapsed >= duration) {
            // Forcing zero here means a renderer that still holds the effect after it ends draws
            // nothing.
            currentIntensity = 0;
            return;
        }
        
        float fadeOutStart = duration - fadeOutTime;
        float rawIntensity;
        
        if (elapsed < fadeInTime) {
            // 淡入
            float t = elapsed / fadeInTime;
            // Quadratic ease-out: intensity rises fast and then slows, e.g. t = 0.5 already gives
            // 0.75 of maxIntensity.
            rawIntensity = maxIntensity * (1 - (1 - t) * (1 - t));
        } else if (elapsed < fadeOutStart) {
            // 保持
            rawIntensity = maxIntensity;
        } else {
            // 淡出
            float t = (elapsed - fadeOutStart) / fadeOutTime;
            // Quadratic ease-in fall: t = 0.5 still leaves 0.75 of maxIntensity, dropping to zero
            // as t nears 1.
            rawIntensity = maxIntensity * (1 - t * t);
        }
        
        // The global HUD multiplier is applied after the envelope, so it scales every phase alike.
        currentIntensity = ClientHudConfig.applyGlobalMultiplier(rawIntensity);
    }
    
    @Override
    public boolean isFinished() {
        return elapsed >= duration;
    }
    
    /**
     * 径向风暴是排他性效果
     */
    @Override
    public boolean isExclusive() {
        return true;
    }
    
    @Override
    public ScreenEffectType getType() {
        return ScreenEffectType.OVERLAY;
    }
    
    @Override
    public String getEffectId() {
        return "RadialBlur";
    }
    
    // Getters for rendering
    public float getCurrentIntensity() { return currentIntensity; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public boolean isOutward() { return outward; }
    public int getColor() { return color; }
    public float getElapsed() { return elapsed; }
    
    // === 工厂方法 ===
    
    /**
     * 力量释放效果
     */
    public static RadialBlurEffect powerRelease(int color) {
        return new RadialBlurEffect(0.7F, 0.5F, 0.5F, 0.5F, true, color);
    }
    
    /**
     * 专注光环效果
     */
    public static RadialBlurEffect focus() {
        return new RadialBlurEffect(0.5F, 0.4F, 0.5F, 0.5F, false, 0xFFFFFF);
    }
    
    /**
     * 冲刺效果
     */
    public static RadialBlurEffect dash() {
        return new RadialBlurEffect(0.4F, 0.3F, 0.5F, 0.5F, true, 0xFFFFFF);
    }
    
    /**
     * 呼吸法激活效果
     */
    public static RadialBlurEffect techniqueActivation(int color) {
        return new RadialBlurEffect(0.6F, 0.4F, 0.5F, 0.5F, true, color);
    }
    
    /**
     * Builder模式
     */
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        private float intensity = 0.5F;
        private float duration = 0.4F;
        private float centerX = 0.5F;
        private float centerY = 0.5F;
        private boolean outward = true;
        private int color = 0xFFFFFF;
        
        public Builder intensity(float intensity) { this.intensity = intensity; return this; }
        public Builder duration(float duration) { this.duration = duration; return this; }
        public Builder center(float x, float y) { this.centerX = x; this.centerY = y; return this; }
        public Builder outward(boolean outward) { this.outward = outward; return this; }
        public Builder color(int rgb) { this.color = rgb; return this; }
        
        public RadialBlurEffect build() {
            return new RadialBlurEffect(intensity, duration, centerX, centerY, outward, color);
        }
    }
}
