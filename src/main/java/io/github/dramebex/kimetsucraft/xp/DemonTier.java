/*
 * Maps each mob tier to a fixed effective level and an XP base. The XP base is read from
 * GameplayConfig each time getXpBase is called, so a changed config value is used without
 * rebuilding the enum. Effective levels rise from 5 to 68 across the demon tiers, and
 * VANILLA_HOSTILE has level 0.
 */
package io.github.dramebex.kimetsucraft.xp;

import io.github.dramebex.kimetsucraft.GameplayConfig;

import java.util.function.IntSupplier;

/**
 * Valori fissi di effective_level e xp_base per ogni tipo mob.
 *
 * xpBase usa IntSupplier per leggere il config a runtime (lazy).
 */
public enum DemonTier {

    WEAK_DEMON   (  5, () -> GameplayConfig.COMMON.xpDemonWeak.get()),
    NORMAL_DEMON ( 10, () -> GameplayConfig.COMMON.xpDemonNormal.get()),
    STRONG_DEMON ( 15, () -> GameplayConfig.COMMON.xpDemonStrong.get()),
    LOWER_MOON_6 ( 25, () -> GameplayConfig.COMMON.xpLowerMoon6.get()),
    LOWER_MOON_5 ( 28, () -> GameplayConfig.COMMON.xpLowerMoon5.get()),
    LOWER_MOON_4 ( 31, () -> GameplayConfig.COMMON.xpLowerMoon4.get()),
    LOWER_MOON_3 ( 34, () -> GameplayConfig.COMMON.xpLowerMoon3.get()),
    LOWER_MOON_2 ( 37, () -> GameplayConfig.COMMON.xpLowerMoon2.get()),
    LOWER_MOON_1 ( 40, () -> GameplayConfig.COMMON.xpLowerMoon1.get()),
    UPPER_MOON_6 ( 48, () -> GameplayConfig.COMMON.xpUpperMoon6.get()),
    UPPER_MOON_5 ( 52, () -> GameplayConfig.COMMON.xpUpperMoon5.get()),
    UPPER_MOON_4 ( 56, () -> GameplayConfig.COMMON.xpUpperMoon4.get()),
    UPPER_MOON_3 ( 60, () -> GameplayConfig.COMMON.xpUpperMoon3.get()),
    UPPER_MOON_2 ( 64, () -> GameplayConfig.COMMON.xpUpperMoon2.get()),
    UPPER_MOON_1 ( 68, () -> GameplayConfig.COMMON.xpUpperMoon1.get()),
    /** Mob vanilla ostili (zombie, skeleton, creeper, …). */
    VANILLA_HOSTILE(0, () -> (int) Math.floor(
        GameplayConfig.COMMON.xpDemonWeak.get() * GameplayConfig.COMMON.xpVanillaHostileFraction.get()));

    private final int effectiveLevel;
    /**
     * Holding a supplier instead of a number defers the config read until getXpBase is called.
     */
    private final IntSupplier xpBaseSupplier;

    DemonTier(int effectiveLevel, IntSupplier xpBaseSupplier) {
        this.effectiveLevel  = effectiveLevel;
        this.xpBaseSupplier  = xpBaseSupplier;
    }

    public int getEffectiveLevel() {
        return effectiveLevel;
    }

    /**
     * Runs the supplier on every call, so the config must be loaded before any tier's XP base is
     * requested.
     */
    public int getXpBase() {
        return xpBaseSupplier.getAsInt();
    }
}
