/*
 * Pure arithmetic for thunder mark stacks: capping applied levels at a configured maximum,
 * deciding whether a consumer can pay its stack cost, how many stacks it takes and what remains,
 * and the damage bonus for a consumed level. Config values are read on every call rather than
 * cached, and level, amount and effectiveness inputs are clamped to zero before use.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;

public final class ThunderMarkRules {
    private ThunderMarkRules() {
    }

    public static int maxLevel() {
        return TechniqueBalanceConfig.COMMON.thunderMarkMaxLevel.get();
    }

    public static int timerTicks() {
        return TechniqueBalanceConfig.COMMON.thunderMarkTimerTicks.get();
    }

    public static int paralysisDurationTicks() {
        return TechniqueBalanceConfig.COMMON.thunderParalysisDurationTicks.get();
    }

    public static int paralysisImmunityTicks() {
        return TechniqueBalanceConfig.COMMON.thunderParalysisImmunityTicks.get();
    }

    public static int levelAfterApply(int currentLevel) {
        return levelAfterApply(currentLevel, 1);
    }

    public static int levelAfterApply(int currentLevel, int amount) {
        // Example: with max 5, current 4 and amount 3 this gives min(5, 7) = 5; a negative amount
        // adds nothing.
        return Math.min(maxLevel(), Math.max(0, currentLevel) + Math.max(0, amount));
    }

    /* A cost always counts as at least one stack. */
    public static boolean canPayCost(int previousLevel, int cost) {
        return Math.max(0, previousLevel) >= Math.max(1, cost);
    }

    public static int consumedAmount(int previousLevel, int cost) {
        // The cost counts as at least one, and when the level is short only what exists is taken:
        // level 2 with cost 3 consumes 2 and leaves 0.
        return Math.min(Math.max(0, previousLevel), Math.max(1, cost));
    }

    public static int remainingLevel(int previousLevel, int cost) {
        return Math.max(0, previousLevel) - consumedAmount(previousLevel, cost);
    }

    public static float eligibleDamageMultiplier(int previousLevel, int cost) {
        return eligibleDamageMultiplier(previousLevel, cost, 1.0f);
    }

    public static float eligibleDamageMultiplier(int previousLevel, int cost, float effectiveness) {
        // The bonus scales with the whole previous level, not the cost; a level that cannot pay
        // yields 1.0, meaning no bonus.
        return canPayCost(previousLevel, cost) ? damageMultiplier(previousLevel, effectiveness) : 1.0f;
    }

    public static boolean hasMaximumExtras(int previousLevel) {
        return Math.max(0, previousLevel) >= maxLevel();
    }

    public static boolean consumingGrantsParalysis(int consumedLevel) {
        return hasMaximumExtras(consumedLevel);
    }

    public static float damageMultiplier(int consumedLevel) {
        return damageMultiplier(consumedLevel, 1.0f);
    }

    public static float damageMultiplier(int consumedLevel, float effectiveness) {
        // Example: bonus 0.1 per level, level 3 and effectiveness 0.5 give 1 + 0.1 * 3 * 0.5 =
        // 1.15; a negative effectiveness gives 1.0.
        return 1.0f + TechniqueBalanceConfig.COMMON.thunderMarkBonusPerLevel.get().floatValue()
                * Math.max(0, consumedLevel) * Math.max(0.0f, effectiveness);
    }
}
