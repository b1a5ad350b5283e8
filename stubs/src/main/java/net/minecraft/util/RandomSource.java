// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

import java.util.Random;

/** Random numbers, backed by java.util.Random. */
public interface RandomSource {
    // create
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    // create(seed)
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    // nextInt(bound)
    int m_188503_(int bound);

    // nextDouble
    double m_188500_();

    // nextFloat
    float m_188501_();

    // nextBoolean
    boolean m_188499_();

    // nextLong
    long m_188505_();

    double nextGaussian();

    void setSeed(long seed);

    final class JavaRandom implements RandomSource {
        private final Random random;

        public JavaRandom(Random random) { this.random = random; }

        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
    }
}
