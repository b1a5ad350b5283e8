/*
 * Drives a speed-line overlay: the constructor generates a fixed set of randomized lines, and each
 * tick advances elapsed. Each tick also recomputes currentAlpha through a linear fade-in, hold and
 * fade-out, scaled by the global HUD multiplier. The renderer reads the shared lines and, for each
 * one, getLineProgress, which loops a 0 to 1 position from elapsed, lineSpeed and the line's own
 * speed and delay. After elapsed reaches duration, alpha is zero and isFinished is true. Factory
 * methods and Builder only choose constructor arguments.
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
 * 速度线效果
 * 表示高速冲刺状态
 */
@OnlyIn(Dist.CLIENT)
public class SpeedLinesEffect implements ScreenEffect {
    
    /**
     * Shared by all instances, so each construction produces a different set of lines.
     */
    private static final Random RANDOM = new Random();
    
    private final int color;
    private final float targetAlpha;
    private final float duration;
    private final float fadeInTime;
    private final float fadeOutTime;
    private final int lineCount;        // 线数量
    private final float lineSpeed;      // 线移动速度
    private final SpeedLineDirection direction;
    
    private float elapsed = 0.0F;
    private float currentAlpha = 0.0F;
    private final List<SpeedLine> lines;
    
    /**
     * 速度线方向
     */
    public enum SpeedLineDirection {
        RADIAL_OUT,     // 从中心向外
        RADIAL_IN,      // 从外向中心
        HORIZONTAL,     // 水平
        VERTICAL        // 垂直
    }
    
    /**
     * 单条速度线数据
     */
    public static class SpeedLine {
        /**
         * generateLines fills both angle and offset for every line whatever the direction; which
         * of the two is read depends on the direction mode.
         */
        public final float angle;      // 角度（径向模式）或偏移（水平/垂直模式）
        public final float offset;     // 起始偏移
        public final float length;     // 线长度
        public final float thickness;  // 线粗细
        public final float speed;      // 速度系数
        public final float startDelay; // 起始延迟
        
        public SpeedLine(float angle, float offset, float length, float thickness, float speed, float startDelay) {
            this.angle = angle;
            this.offset = offset;
            this.length = length;
            this.thickness = thickness;
            this.speed = speed;
            this.startDelay = startDelay;
        }
    }
    
    public SpeedLinesEffect(int color, float alpha, float duration, int lineCount, float lineSpeed, SpeedLineDirection direction) {
        this.color = color & 0xFFFFFF;
        this.targetAlpha = alpha;
        this.duration = duration;
        // Fades are proportional but capped: duration 0.4 gives fade-in 0.06 and fade-out 0.12,
        // while duration 2 hits the caps of 0.1 and 0.2.
        this.fadeInTime = Math.min(0.1F, duration * 0.15F);
        this.fadeOutTime = Math.min(0.2F, duration * 0.3F);
        this.lineCount = lineCount;
        this.lineSpeed = lineSpeed;
        this.direction = direction;
        // Built after lineCount is set, because lineCount sizes the list; a count of zero gives no
        // lines, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        this.lines = generateLines();
    }
    
    /**
     * 默认速度线
     */
    public SpeedLinesEffect(int color, float alpha, float duration) {
        this(color, alpha, duration, 40, 2.0F, SpeedLineDirection.RADIAL_OUT);
    }
    
    private List<SpeedLine> generateLines() {
        List<SpeedLine> result = new ArrayList<>(lineCount);
        for (int i = 0; i < lineCount; i++) {
            // Angle covers a full turn in radians, and the per-line speed factor of 0.7 to 1.3
            // varies each line's pace around lineSpeed.
            float angle = (float) (RANDOM.nextFloat() * Math.PI * 2);
            float offset = RANDOM.nextFloat() * 2 - 1; // -1 to 1
            float length = 0.1F + RANDOM.nextFloat() * 0.3F;
            float thickness = 1.0F + RANDOM.nextFloat() * 2.0F;
            float speed = 0.7F + RANDOM.nextFloat() * 0.6F;
            // Delays of up to 0.1 keep the lines from all sitting at the same point in their loop.
            float startDelay = RANDOM.nextFloat() * 0.1F;
            
            result.add(new SpeedLine(angle, offset, length, thickness, speed, startDelay));
        }
        return result;
    }
    
    @Override
    public void tick(float deltaTime) {
        elapsed += deltaTime;
        
        if (elapsed >= duration) {
            // Zeroed at the end so an effect that is still held renders invisibly.
            currentAlpha = 0;
            return;
        }
        
        float fadeOutStart = duration - fadeOutTime;
        float rawAlpha;
        
        if (elapsed < fadeInTime) {
            // 淡入
            rawAlpha = targetAlpha * (elapsed / fadeInTime);
        } else if (elapsed < fadeOutStart) {
            // 保持
            rawAlpha = targetAlpha;
        } else {
            // 淡出
            float fadeProgress = (elapsed - fadeOutStart) / fadeOutTime;
            // Linear fall from targetAlpha to zero; e.g. duration 0.4 starts fading at 0.28, so
            // elapsed 0.34 gives half.
            rawAlpha = targetAlpha * (1 - fadeProgress);
        }
        
        // 应用全局透明度倍率
        currentAlpha = ClientHudConfig.applyGlobalMultiplier(rawAlpha);
    }
    
    @Override
    public boolean isFinished() {
        return elapsed >= duration;
    }
    
    /**
     * 速度线是排他性效果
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
        return "SpeedLines";
    }
    
    // Getters for rendering
    public int getColor() { return color; }
    public float getCurrentAlpha() { return currentAlpha; }
    public List<SpeedLine> getLines() { return lines; }
    public float getElapsed() { return elapsed; }
    public float getLineSpeed() { return lineSpeed; }
    public SpeedLineDirection getDirection() { return direction; }
    
    /**
     * 获取一条线的当前动画进度
     */
    public float getLineProgress(SpeedLine line) {
        // Time before a line's delay counts as zero, so its progress stays 0 until then.
        float effectiveTime = Math.max(0, elapsed - line.startDelay);
        // The remainder wraps progress back to 0 each cycle: lineSpeed 3, speed 1 and delay 0.05
        // give 0.75 at elapsed 0.3 and 0.2 at elapsed 0.45.
        return (effectiveTime * lineSpeed * line.speed) % 1.0f;
    }
    
    // === 工厂方法 ===
    
    /**
     * 冲刺时的速度线（径向向外）
     */
    public static SpeedLinesEffect dash(int color) {
        // Factories vary alpha, duration, count and speed; only zoom moves lines inward.
        return new SpeedLinesEffect(color, 0.6F, 0.4F, 50, 3.0F, SpeedLineDirection.RADIAL_OUT);
    }
    
    /**
     * 突进时的速度线（更快更多）
     */
    public static SpeedLinesEffect burst(int color) {
        return new SpeedLinesEffect(color, 0.8F, 0.25F, 60, 4.0F, SpeedLineDirection.RADIAL_OUT);
    }
    
    /**
     * 持续移动时的速度线（较轻微）
     */
    public static SpeedLinesEffect sustained(int color, float duration) {
        return new SpeedLinesEffect(color, 0.4F, duration, 35, 2.0F, SpeedLineDirection.RADIAL_OUT);
    }
    
    /**
     * 向心速度线（缩放效果）
     */
    public static SpeedLinesEffect zoom(int color) {
        return new SpeedLinesEffect(color, 0.5F, 0.5F, 45, 2.5F, SpeedLineDirection.RADIAL_IN);
    }
    
    /**
     * Builder模式
     */
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        /**
         * Defaults match the line setup of the three-argument constructor, 40 lines at speed 2
         * moving outward, plus alpha 0.5 and duration 0.4.
         */
        private int color = 0xFFFFFF;
        private float alpha = 0.5F;
        private float duration = 0.4F;
        private int lineCount = 40;
        private float lineSpeed = 2.0F;
        private SpeedLineDirection direction = SpeedLineDirection.RADIAL_OUT;
        
        public Builder color(int rgb) { this.color = rgb; return this; }
        public Builder alpha(float alpha) { this.alpha = alpha; return this; }
        public Builder duration(float duration) { this.duration = duration; return this; }
        public Builder lineCount(int count) { this.lineCount = count; return this; }
        public Builder lineSpeed(float speed) { this.lineSpeed = speed; return this; }
        public Builder direction(SpeedLineDirection dir) { this.direction = dir; return this; }
        
        public SpeedLinesEffect build() {
            return new SpeedLinesEffect(color, alpha, duration, lineCount, lineSpeed, direction);
        }
    }
}
