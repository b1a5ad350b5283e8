/*
 * Tests two behaviours. A higher vitality stat makes a hurt player lose less food, and the
 * overworld's possible biomes include both wisteria biomes.
 */
package io.github.dramebex.kimetsucraft.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.world.biome.ModBiomes;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class MixinsTest {

    @Test
    void vitalitySlowsTheFoodAHurtPlayerLoses() {
        KimetsuHost host = TestHost.get();
        // The current vitality is saved here so it can be restored after the two measurements
        // change it; an absent stat counts as 0.
        int vitality = BreathDataHelper.getPlayerData(host.player).getStats().getOrDefault(StatType.VITALITY, 0);
        int lostWith12 = foodLostWhenHurt(host, 12);
        int lostWith0 = foodLostWhenHurt(host, 0);
        host.run("/kc player stat vitality " + vitality);
        // prepareCombat runs again after the restore, so the player leaves this test in the
        // prepared state.
        host.run("/kc player prepareCombat");
        assertTrue(lostWith12 < lostWith0, lostWith12 + " vs " + lostWith0);
    }

    /**
     * Runs prepareCombat, sets vitality, deals 10 damage to the player and runs 60 ticks. It
     * returns 20 minus the food level, so the result counts the food lost only if prepareCombat
     * starts food at 20.
     */
    private static int foodLostWhenHurt(KimetsuHost host, int vitality) {
        host.run("/kc player prepareCombat");
        host.run("/kc player stat vitality " + vitality);
        host.run("/kc combat damage deal @s 10");
        host.tick(60);
        return 20 - host.player.m_36324_().getFoodLevel();
    }

    @Test
    void theOverworldHoldsTheWisteriaBiomes() {
        KimetsuHost host = TestHost.get();
        assertTrue(host.overworld.possibleBiomesStandIn().contains(ModBiomes.WISTERIA_FOREST));
        assertTrue(host.overworld.possibleBiomesStandIn().contains(ModBiomes.WISTERIA_OASIS));
    }
}
