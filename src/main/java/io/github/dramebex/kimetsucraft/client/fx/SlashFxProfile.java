/*
 * Mutable settings for slash effects, covering the world sprite's size, placement jitter, offset,
 * animation speed, curves and spin, plus a separate screen-overlay section. Setters clamp or
 * replace null values, but copyFrom assigns fields directly. createAlphaCurve and createScaleCurve
 * turn the chosen enum modes into ParamCurve instances. Each mode enum has a display label and a
 * next() that cycles through its constants.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ScreenSlashEffect;

public final class SlashFxProfile {
    public enum AlphaCurveMode {
        CONSTANT("Constant"),
        FADE_LINEAR("Fade Linear"),
        FADE_EASE("Fade Ease");

        private final String label;

        AlphaCurveMode(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        /**
         * Wraps around. FADE_EASE.next() returns CONSTANT.
         */
        public AlphaCurveMode next() {
            AlphaCurveMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum ScaleCurveMode {
        CONSTANT("Constant"),
        POP_IN("Pop In"),
        SHRINK_OUT("Shrink Out");

        private final String label;

        ScaleCurveMode(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        public ScaleCurveMode next() {
            ScaleCurveMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Pairs each display mode with one ScreenSlashEffect pattern so the profile can be converted
     * in both directions.
     */
    public enum ScreenPatternMode {
        DIAGONAL("Diagonal", ScreenSlashEffect.SlashPattern.SINGLE_DIAGONAL),
        CROSS("Cross", ScreenSlashEffect.SlashPattern.CROSS),
        TRIPLE("Triple", ScreenSlashEffect.SlashPattern.TRIPLE),
        STAR("Star", ScreenSlashEffect.SlashPattern.STAR),
        RANDOM("Random", ScreenSlashEffect.SlashPattern.RANDOM);

        private final String label;
        private final ScreenSlashEffect.SlashPattern pattern;

        ScreenPatternMode(String label, ScreenSlashEffect.SlashPattern pattern) {
            this.label = label;
            this.pattern = pattern;
        }

        public String label() {
            return label;
        }

        public ScreenSlashEffect.SlashPattern toPattern() {
            return pattern;
        }

        public ScreenPatternMode next() {
            ScreenPatternMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        /**
         * Linear search over the modes. A pattern with no matching mode, including null, falls
         * back to DIAGONAL.
         */
        public static ScreenPatternMode fromPattern(ScreenSlashEffect.SlashPattern pattern) {
            for (ScreenPatternMode mode : values()) {
                if (mode.pattern == pattern) {
                    return mode;
                }
            }
            return DIAGONAL;
        }
    }

    private boolean enabled = true;
    private float baseScale = 4.0f;
    /**
     * Each point of reach adds one third of a unit. A reach of 3 adds 1.0 to baseScale.
     */
    private float reachScaleFactor = 1.0f / 3.0f;
    private float yawSpreadDeg = 45.0f;
    private float pitchJitterDeg = 15.0f;
    private float offsetDistance = 1.0f;
    private float offsetYawDeg = 0.0f;
    private float offsetPitchDeg = 0.0f;
    private int ticksPerFrame = 1;
    private AlphaCurveMode alphaCurve = AlphaCurveMode.CONSTANT;
    private ScaleCurveMode scaleCurve = ScaleCurveMode.CONSTANT;
    private float spinDegPerTick = 0.0f;
    private boolean emissive = false;

    private boolean screenSlashEnabled = true;
    private ScreenPatternMode screenPattern = ScreenPatternMode.DIAGONAL;
    /**
     * Overlay settings are independent of the world sprite settings above; screenColor is 24-bit
     * RGB.
     */
    private float screenDuration = 0.40f;
    private float screenThickness = 3.5f;
    private float screenGlow = 0.8f;
    private int screenColor = 0xFFFFFF;

    public SlashFxProfile copy() {
        SlashFxProfile copy = new SlashFxProfile();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * other must be non-null, since the first field read would throw NullPointerException. Values
     * are copied as they are, without the setters' clamps.
     */
    public void copyFrom(SlashFxProfile other) {
        this.enabled = other.enabled;
        this.baseScale = other.baseScale;
        this.reachScaleFactor = other.reachScaleFactor;
        this.yawSpreadDeg = other.yawSpreadDeg;
        this.pitchJitterDeg = other.pitchJitterDeg;
        this.offsetDistance = other.offsetDistance;
        this.offsetYawDeg = other.offsetYawDeg;
        this.offsetPitchDeg = other.offsetPitchDeg;
        this.ticksPerFrame = other.ticksPerFrame;
        this.alphaCurve = other.alphaCurve;
        this.scaleCurve = other.scaleCurve;
        this.spinDegPerTick = other.spinDegPerTick;
        this.emissive = other.emissive;

        this.screenSlashEnabled = other.screenSlashEnabled;
        this.screenPattern = other.screenPattern;
        this.screenDuration = other.screenDuration;
        this.screenThickness = other.screenThickness;
        this.screenGlow = other.screenGlow;
        this.screenColor = other.screenColor;
    }

    /**
     * Negative reach counts as 0, and the result never drops below 0.10. With the defaults, reach
     * 6 gives 4.0 + 6 × 1/3 = 6.0.
     */
    public float scaleForReach(int reachStat) {
        return Math.max(0.10f, baseScale + Math.max(0, reachStat) * reachScaleFactor);
    }

    /**
     * The fading modes run alpha from 1 down to 0. For example, FADE_LINEAR at progress 0.25 gives
     * 0.75, and FADE_EASE at 0.5 gives 0.5.
     */
    public ParamCurve createAlphaCurve() {
        return switch (alphaCurve) {
            case CONSTANT -> ParamCurve.constant(1.0f);
            case FADE_LINEAR -> ParamCurve.linear(1.0f, 0.0f);
            case FADE_EASE -> ParamCurve.easeInOut(1.0f, 0.0f);
        };
    }

    /**
     * POP_IN grows from 0.70 to 1.10, passing 0.90 at progress 0.5. SHRINK_OUT goes from 1.10 to
     * 0.80.
     */
    public ParamCurve createScaleCurve() {
        return switch (scaleCurve) {
            case CONSTANT -> ParamCurve.constant(1.0f);
            case POP_IN -> ParamCurve.easeInOut(0.70f, 1.10f);
            case SHRINK_OUT -> ParamCurve.easeInOut(1.10f, 0.80f);
        };
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public void setBaseScale(float baseScale) {
        // Floors at 0.1. Together with the non-negative reach factor, this keeps scaleForReach at
        // or above 0.1 before its own floor applies.
        this.baseScale = Math.max(0.1f, baseScale);
    }

    public float getReachScaleFactor() {
        return reachScaleFactor;
    }

    public void setReachScaleFactor(float reachScaleFactor) {
        this.reachScaleFactor = Math.max(0.0f, reachScaleFactor);
    }

    public float getYawSpreadDeg() {
        return yawSpreadDeg;
    }

    public void setYawSpreadDeg(float yawSpreadDeg) {
        this.yawSpreadDeg = Math.max(0.0f, yawSpreadDeg);
    }

    public float getPitchJitterDeg() {
        return pitchJitterDeg;
    }

    public void setPitchJitterDeg(float pitchJitterDeg) {
        this.pitchJitterDeg = Math.max(0.0f, pitchJitterDeg);
    }

    public float getOffsetDistance() {
        return offsetDistance;
    }

    public void setOffsetDistance(float offsetDistance) {
        this.offsetDistance = Math.max(0.0f, offsetDistance);
    }

    public float getOffsetYawDeg() {
        return offsetYawDeg;
    }

    /**
     * The offset angles and spin rate accept any value, including negatives, unlike the clamped
     * distance and spread fields.
     */
    public void setOffsetYawDeg(float offsetYawDeg) {
        this.offsetYawDeg = offsetYawDeg;
    }

    public float getOffsetPitchDeg() {
        return offsetPitchDeg;
    }

    public void setOffsetPitchDeg(float offsetPitchDeg) {
        this.offsetPitchDeg = offsetPitchDeg;
    }

    public int getTicksPerFrame() {
        return ticksPerFrame;
    }

    public void setTicksPerFrame(int ticksPerFrame) {
        // At least one tick per frame, so a zero or negative request becomes 1.
        this.ticksPerFrame = Math.max(1, ticksPerFrame);
    }

    public AlphaCurveMode getAlphaCurve() {
        return alphaCurve;
    }

    public void setAlphaCurve(AlphaCurveMode alphaCurve) {
        // null maps to CONSTANT, as do the other mode setters' defaults, so the switches in the
        // create methods never see null from this path.
        this.alphaCurve = alphaCurve == null ? AlphaCurveMode.CONSTANT : alphaCurve;
    }

    public ScaleCurveMode getScaleCurve() {
        return scaleCurve;
    }

    public void setScaleCurve(ScaleCurveMode scaleCurve) {
        this.scaleCurve = scaleCurve == null ? ScaleCurveMode.CONSTANT : scaleCurve;
    }

    public float getSpinDegPerTick() {
        return spinDegPerTick;
    }

    public void setSpinDegPerTick(float spinDegPerTick) {
        this.spinDegPerTick = spinDegPerTick;
    }

    public boolean isEmissive() {
        return emissive;
    }

    public void setEmissive(boolean emissive) {
        this.emissive = emissive;
    }

    public boolean isScreenSlashEnabled() {
        return screenSlashEnabled;
    }

    public void setScreenSlashEnabled(boolean screenSlashEnabled) {
        this.screenSlashEnabled = screenSlashEnabled;
    }

    public ScreenPatternMode getScreenPattern() {
        return screenPattern;
    }

    public void setScreenPattern(ScreenPatternMode screenPattern) {
        this.screenPattern = screenPattern == null ? ScreenPatternMode.DIAGONAL : screenPattern;
    }

    public float getScreenDuration() {
        return screenDuration;
    }

    public void setScreenDuration(float screenDuration) {
        // Shortest allowed duration is 0.05. The thickness floor is 0.5, and glow only needs to be
        // non-negative.
        this.screenDuration = Math.max(0.05f, screenDuration);
    }

    public float getScreenThickness() {
        return screenThickness;
    }

    public void setScreenThickness(float screenThickness) {
        this.screenThickness = Math.max(0.5f, screenThickness);
    }

    public float getScreenGlow() {
        return screenGlow;
    }

    public void setScreenGlow(float screenGlow) {
        this.screenGlow = Math.max(0.0f, screenGlow);
    }

    public int getScreenColor() {
        return screenColor;
    }

    public void setScreenColor(int screenColor) {
        // Keeps only RGB bits. An input of 0x80FF0000 stores 0xFF0000.
        this.screenColor = screenColor & 0xFFFFFF;
    }
}
