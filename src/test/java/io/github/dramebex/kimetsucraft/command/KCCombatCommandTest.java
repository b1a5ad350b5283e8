/*
 * Runs /kc combat subcommands against the shared host's player and checks the result through
 * DamageCalculator and ControlApi directly. The damage bonus and the root are each undone by their
 * clear command within the same test. The target test spawns Giyu away from other tests' positions
 * and discards him at the end.
 */
package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.combat.DamageCalculator;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCCombatCommandTest {

    @Test
    void damageBonusAndRootChangeThePlayersCombatStateUntilCleared() {
        KimetsuHost host = TestHost.get();
        // A bonus of 0.5 on top of the base 1.0 gives the 1.5 outgoing multiplier asserted next;
        // the trailing 30 is a further argument whose effect is not checked here.
        host.run("/kc combat damage attack bonus @s 0.5 30");
        assertEquals(1.5f, DamageCalculator.getOutgoingMultiplier(host.player), 1e-4f);
        host.run("/kc combat damage clear @s");
        assertEquals(1.0f, DamageCalculator.getOutgoingMultiplier(host.player), 1e-4f);

        host.run("/kc combat control root 5");
        assertTrue(ControlApi.isMovementBlocked(host.player));
        host.run("/kc combat control clear");
        assertFalse(ControlApi.isMovementBlocked(host.player));
    }

    @Test
    void targetSetsAnNpcOnThePlayerByItsNumberedNameAndClearStopsItsAttack() {
        KimetsuHost host = TestHost.get();
        // Moved away from the other tests' positions so the 8-block search below is less likely to
        // find their entities.
        host.player.m_6034_(600.5, 64, 0.5);
        host.run("/kc entity npc spawn giyu");
        BaseSlayerNpcEntity giyu = host.overworld.m_45976_(BaseSlayerNpcEntity.class, host.player.m_20191_().m_82400_(8)).get(0);
        // Quoted so the whole name, including the #, is read as one argument.
        host.run("/kc combat target \"giyu#1\" player");
        assertEquals(host.player, giyu.m_5448_());

        host.run("/kc combat target \"giyu#1\" clear");
        // With the player at full health, 60 ticks without any loss of health shows that the
        // cleared NPC did not attack.
        host.player.m_21153_(host.player.m_21233_());
        host.tick(60);
        assertEquals(host.player.m_21233_(), host.player.m_21223_());
        giyu.m_146870_();
    }
}
