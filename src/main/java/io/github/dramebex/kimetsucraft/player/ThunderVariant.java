/*
 * Holds the two thunder colours: roll draws one at random, and of reads a player's stored choice
 * from the breath capability.
 */
package io.github.dramebex.kimetsucraft.player;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public enum ThunderVariant {
    GOLD,
    BLUE;

    /**
     * nextFloat lies in [0, 1), so 0.50 gives BLUE and GOLD equal odds.
     */
    private static final float BLUE_CHANCE = 0.50F;

    public static ThunderVariant roll() {
        return ThreadLocalRandom.current().nextFloat() < BLUE_CHANCE ? BLUE : GOLD;
    }

    /**
     * Non-players, players without the capability, and a null stored variant (which map turns into
     * an empty Optional) all yield GOLD.
     */
    public static ThunderVariant of(Entity caster) {
        if (caster instanceof Player player) {
            return player.getCapability(PlayerBreathProvider.CAPABILITY)
                    .map(IPlayerBreathData::getThunderVariant)
                    .orElse(GOLD);
        }
        return GOLD;
    }
}
