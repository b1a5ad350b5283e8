/*
 * Computes stamina regeneration per second: the base rate is multiplied by 1 plus the configured
 * bonus factor, but only for THUNDER breath, and the concentration bonus is added afterwards
 * without scaling. The package-private overloads take the bonus factor as an argument instead of
 * reading the config.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;

public final class ThunderPassiveSystem {
    private ThunderPassiveSystem() {
    }

    public static double baseStaminaRegenMultiplier(BreathType breath) {
        return baseStaminaRegenMultiplier(breath,
                TechniqueBalanceConfig.COMMON.thunderBaseStaminaRegenBonusFactor.get());
    }

    static double baseStaminaRegenMultiplier(BreathType breath, double bonusFactor) {
        // A negative factor counts as 0, so thunder regen never drops below the base rate.
        return breath == BreathType.THUNDER ? 1.0 + Math.max(0.0, bonusFactor) : 1.0;
    }

    public static double totalStaminaRegenPerSecond(
            BreathType breath,
            double baseRegenPerSecond,
            double concentrationBonusPerSecond) {
        return baseRegenPerSecond * baseStaminaRegenMultiplier(breath) + concentrationBonusPerSecond;
    }

    static double totalStaminaRegenPerSecond(
            BreathType breath,
            double baseRegenPerSecond,
            double concentrationBonusPerSecond,
            double thunderBonusFactor) {
        // Example: base 2, factor 0.25 and concentration 1 for THUNDER give 2 * 1.25 + 1 = 3.5;
        // any other breath gives 3.
        return baseRegenPerSecond * baseStaminaRegenMultiplier(breath, thunderBonusFactor)
                + concentrationBonusPerSecond;
    }
}
