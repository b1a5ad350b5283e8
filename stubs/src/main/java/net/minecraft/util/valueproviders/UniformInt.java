// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** Uniform int in [min, max]. */
public class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        if (max < min) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        this.min = min;
        this.max = max;
    }

    // of
    public static UniformInt m_146622_(int min, int max) { return new UniformInt(min, max); }

    @Override public int m_214085_(RandomSource random) { return min + random.m_188503_(max - min + 1); }
    @Override public int getMinValue() { return min; }
    @Override public int getMaxValue() { return max; }
    @Override public String toString() { return "[" + min + "-" + max + "]"; }
}
