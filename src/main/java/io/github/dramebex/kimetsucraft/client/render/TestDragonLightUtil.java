/*
 * Reads, rebuilds and raises the two 4-bit light channels of a packed light int: block light sits
 * in bits 4–7 and sky light in bits 20–23. Every method that builds a value returns it through
 * pack.
 */
package io.github.dramebex.kimetsucraft.client.render;

import net.minecraft.util.Mth;

final class TestDragonLightUtil {
    private static final int MAX_LIGHT_LEVEL = 15;

    private TestDragonLightUtil() {
    }

    static int block(int packedLight) {
        return (packedLight >> 4) & 15;
    }

    static int sky(int packedLight) {
        return (packedLight >> 20) & 15;
    }

    /**
     * Example: block 10 and sky 5 give (10 << 4) | (5 << 20) = 160 | 5242880 = 5243040.
     */
    static int pack(int blockLight, int skyLight) {
        int safeBlock = Mth.m_14045_(blockLight, 0, MAX_LIGHT_LEVEL);
        int safeSky = Mth.m_14045_(skyLight, 0, MAX_LIGHT_LEVEL);
        return (safeBlock << 4) | (safeSky << 20);
    }

    static int withMinimum(int packedLight, int minBlock, int minSky) {
        return pack(Math.max(block(packedLight), minBlock), Math.max(sky(packedLight), minSky));
    }

    static int liftTowardFullBright(int packedLight, float amount) {
        int liftedBlock = Math.round(Mth.m_14179_(amount, block(packedLight), MAX_LIGHT_LEVEL));
        int liftedSky = Math.round(Mth.m_14179_(amount, sky(packedLight), MAX_LIGHT_LEVEL));
        return pack(liftedBlock, liftedSky);
    }

    static int adaptiveLift(int packedLight, float maxAmount) {
        // The lift is scaled by the darker channel. With block 3 and sky 12, 3/15 = 0.2, so
        // darkness is 0.8, and a maxAmount of 0.5 passes 0.4 to the lift.
        float darkestChannel = Math.min(block(packedLight), sky(packedLight)) / (float) MAX_LIGHT_LEVEL;
        float darkness = 1.0F - darkestChannel;
        return liftTowardFullBright(packedLight, darkness * maxAmount);
    }
}
