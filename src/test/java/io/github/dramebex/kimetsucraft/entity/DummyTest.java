/*
 * Spawns a training dummy and a combat dummy beside the player and hits each once. It then checks
 * that both record damage, that a hit with no attacker is refused without being counted, that
 * neither dies, and that removeall takes both out.
 */
package io.github.dramebex.kimetsucraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class DummyTest {

    @Test
    void bothDummiesCountThePlayersHitAndStayStanding() {
        KimetsuHost host = TestHost.get();
        // A spot set apart from the other tests' positions, so the 8-block searches below find
        // these dummies.
        host.player.m_6034_(0.5, 64, 400.5);
        host.run("/kc entity dummy training");
        host.run("/kc entity dummy combat");
        TrainingDummyEntity training = host.overworld.m_45976_(TrainingDummyEntity.class, host.player.m_20191_().m_82400_(8)).get(0);
        CombatDummyEntity combat = host.overworld.m_45976_(CombatDummyEntity.class, host.player.m_20191_().m_82400_(8)).get(0);

        host.player.attack(training);
        host.tick(12);
        host.player.attack(combat);
        host.tick();

        assertTrue(training.getTotalDamage() > 0 && combat.getTotalDamage() > 0);
        // damage with no attacker is refused, and the refused hit is not counted
        float lastDamage = training.getLastDamage();
        // This damage source has no attacking entity, so the dummy should refuse it.
        training.m_6469_(host.overworld.m_269111_().m_269264_(), 5f);
        assertEquals(lastDamage, training.getLastDamage());
        // Health still at its maximum shows the refused hit took no health either.
        assertEquals(training.m_21233_(), training.m_21223_());
        assertTrue(training.m_6084_() && combat.m_6084_());
        host.run("/kc entity dummy removeall");
        assertTrue(training.m_213877_() && combat.m_213877_());
    }
}
