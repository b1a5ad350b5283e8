/*
 * Checks the client skill bar in combat mode. With water breath, full stamina and a water nichirin
 * held, the first slot holds the first water technique, is unlocked and has no cooldown. Pressing
 * its key selects slot 0 and shows a cooldown after two ticks.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class SkillBarOverlayTest {

    @Test
    void inCombatModeTheSkillBarHoldsTheBreathsTechniqueAndItsCooldownAfterUse() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        // Resets client combat mode so the toggle key turns it on, whatever an earlier test left.
        ClientCombatMode.reset();
        host.run("/kc player reset");
        host.run("/kc player breath water");
        host.run("/kc player stamina 100");
        host.run("give water_nichirin");
        host.press("combat_toggle");
        assertTrue(ClientCombatMode.isCombatMode());

        assertEquals(Techniques.listByBreath(BreathType.WATER).get(0), TechniqueKeymapManager.getAssigned(0));
        assertEquals(ClientSkillBar.SlotState.UNLOCKED, ClientSkillBar.getSlotState(0));
        assertFalse(ClientSkillBar.hasCooldown(0));

        host.press("skill_slot_1");
        host.tick(2);
        assertTrue(ClientSkillBar.hasCooldown(0));
        assertEquals(0, ClientSkillBar.getSelected());

        // Toggling again turns combat mode off, and the hand is emptied for later tests.
        host.press("combat_toggle");
        assertFalse(ClientCombatMode.isCombatMode());
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }
}
