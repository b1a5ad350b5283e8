/*
 * Checks XpCalculator's arithmetic with worked values: level requirements from the linear curve,
 * the weak-mob diminishing factor and its floor, and the rounding of final kill XP.
 */
package io.github.dramebex.kimetsucraft.xp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XpCalculatorTest {

    @Test
    void xpNeededGrowsLinearlyWithLevelAndRoundsDown() {
        // base * (1 + level * growth), floored
        assertEquals(100, XpCalculator.xpRequiredForLevel(0, 100, 0.15));
        assertEquals(250, XpCalculator.xpRequiredForLevel(10, 100, 0.15));
        // 100 * (1 + 1 * 0.149) = 114.9, which floors to 114, showing the result rounds down.
        assertEquals(114, XpCalculator.xpRequiredForLevel(1, 100, 0.149));
    }

    @Test
    void killXpIsReducedForWeakMobsButNeverBelowTheFloor() {
        assertEquals(1.0, XpCalculator.computeDiminishingFactor(5, 8, 0.1, 0.2), 1e-9);
        // With the first argument 8 against 5 the factor drops to 0.7. At 30 against 5 it stops at
        // the 0.2 floor, and at 5 against 8 it stays 1.0.
        assertEquals(0.7, XpCalculator.computeDiminishingFactor(8, 5, 0.1, 0.2), 1e-9);
        assertEquals(0.2, XpCalculator.computeDiminishingFactor(30, 5, 0.1, 0.2), 1e-9);
        // 40 * 0.5 (non-nichirin) * 0.7 * (1 + 0.25) * 1.0 = 17.5 -> 18
        assertEquals(18, XpCalculator.computeFinalXp(40, 0.5, 0.7, 0.25, 1.0));
    }
}
