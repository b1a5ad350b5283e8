package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.combat.DamageCalculator;
import io.github.dramebex.kimetsucraft.control.ControlApi;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCCombatCommandTest {

    @Test
    void damageBonusAndRootChangeThePlayersCombatStateUntilCleared() {
        KimetsuHost host = TestHost.get();
        host.run("/kc combat damage attack bonus @s 0.5 30");
        assertEquals(1.5f, DamageCalculator.getOutgoingMultiplier(host.player), 1e-4f);
        host.run("/kc combat damage clear @s");
        assertEquals(1.0f, DamageCalculator.getOutgoingMultiplier(host.player), 1e-4f);

        host.run("/kc combat control root 5");
        assertTrue(ControlApi.isMovementBlocked(host.player));
        host.run("/kc combat control clear");
        assertFalse(ControlApi.isMovementBlocked(host.player));
    }
}
