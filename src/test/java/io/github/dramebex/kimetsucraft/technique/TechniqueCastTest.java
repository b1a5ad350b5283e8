/*
 * Drives skill casts the way a player would. Each test readies a breath, a sword, combat mode and
 * a training dummy, then presses or holds skill_slot_1 and runs ticks. It then reads stamina,
 * cooldowns, positions and the dummy's total damage. castAndHit covers plain casts for three
 * breaths. Two tests hold the key to charge a technique and check that nothing fires before
 * release. Two more check that a cast on cooldown or without stamina is refused. putAway clears
 * dummies, combat mode and the held item after every test.
 */
package io.github.dramebex.kimetsucraft.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Casting from the skill keys in combat mode, at a training dummy, for each breath; and the rules a cast rests on. */
class TechniqueCastTest {

    /**
     * The host comes from TestHost.get() and is shared across tests, so anything left in its world
     * carries over. dummy is reassigned by every ready call.
     */
    private final KimetsuHost host = TestHost.get();
    private TrainingDummyEntity dummy;

    /** Breath, level, unlocks, full stamina, sword in hand, combat mode on, the technique on key 1, a dummy ahead. */
    private IPlayerBreathData ready(String breath, TechniqueId tech) {
        // Combat mode is reset here so the combat_toggle press below turns it on rather than off,
        // which the assertion after it requires.
        host.client.m_91152_(null);
        ClientCombatMode.reset();
        host.run("/kc player breath " + breath);
        host.run("/kc player level set 50");
        host.run("/kc player tech unlockall " + breath);
        host.run("/kc player prepareCombat");
        host.run("/kc player cooldown resetall");
        host.run("give " + breath + "_nichirin");
        host.player.m_6034_(300.5, 64, 0.5);
        host.player.m_146922_(0);
        host.player.m_146926_(0);
        host.player.m_20256_(Vec3.f_82478_);
        // Old dummies are removed before a new one is spawned, so findFirst picks this test's
        // dummy; orElseThrow fails the test at once if none appeared.
        host.run("/kc entity dummy removeall");
        host.run("/kc entity dummy training");
        dummy = host.overworld.entityList().stream().filter(TrainingDummyEntity.class::isInstance)
                .map(TrainingDummyEntity.class::cast).findFirst().orElseThrow();
        host.press("combat_toggle");
        assertTrue(ClientCombatMode.isCombatMode());
        // Index 0 is assigned here and the tests press skill_slot_1, so the two must stay paired.
        TechniqueKeymapManager.assign(0, tech);
        return BreathDataHelper.getPlayerData(host.player);
    }

    @AfterEach
    void putAway() {
        host.run("/kc entity dummy removeall");
        ClientCombatMode.reset();
        // Clears the nichirin that ready gave from the main hand.
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    /**
     * Records stamina before the press. After 20 ticks, all three must hold: stamina dropped, the
     * technique's cooldown is above zero and the dummy took damage.
     */
    private void castAndHit(String breath, TechniqueId tech) {
        IPlayerBreathData cap = ready(breath, tech);
        float stamina = cap.getStamina();
        host.press("skill_slot_1");
        host.tick(20);
        assertTrue(cap.getStamina() < stamina, "stamina spent");
        assertTrue(cap.getCooldownTicks(tech) > 0, "cooldown set");
        assertTrue(dummy.getTotalDamage() > 0, "dummy hit");
    }

    @Test
    void waterSurfaceSlashFromKeyOneHitsTheDummy() {
        castAndHit("water", TechniqueId.WATER_SURFACE_SLASH);
    }

    @Test
    void flameUnknowingFireFromKeyOneHitsTheDummy() {
        castAndHit("flame", TechniqueId.FLAME_UNKNOWING_FIRE);
    }

    @Test
    void thunderRiceSpiritFromKeyOneHitsTheDummy() {
        castAndHit("thunder", TechniqueId.THUNDER_RICE_SPIRIT);
    }

    @Test
    void rengokuChargesWhileHeldAndDashesThroughTheDummyOnRelease() {
        IPlayerBreathData cap = ready("flame", TechniqueId.FLAME_RENGOKU);
        KeyMapping key = host.findKey("skill_slot_1");
        // press and release bracket 30 ticks with the key held. A zero cooldown at the end of
        // those ticks shows that no cast happened yet.
        key.press();
        host.tick(30);
        assertEquals(0, cap.getCooldownTicks(TechniqueId.FLAME_RENGOKU), "nothing fires while charging");
        key.release();
        host.tick(40);
        assertTrue(cap.getCooldownTicks(TechniqueId.FLAME_RENGOKU) > 0);
        assertTrue(dummy.getTotalDamage() > 0);
        // The player started at z 0.5 and the dummy sits at z 2.5, so z above 5 means the player
        // moved past the dummy.
        assertTrue(host.player.m_20189_() > 5, "dashed forward");
        assertEquals(2.5, dummy.m_20189_(), 1e-6, "the rush's pull doesn't move a mob without AI");
    }

    @Test
    void thunderclapChargesWhileHeldAndStrikesOnRelease() {
        ready("thunder", TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH);
        KeyMapping key = host.findKey("skill_slot_1");
        key.press();
        host.tick(40);
        // 0.5 is the z that ready gave the player, so an unchanged value means no movement during
        // the 40 charging ticks.
        assertEquals(0.5, host.player.m_20189_(), 1e-6, "stays put while charging");
        key.release();
        host.tick(20);
        assertTrue(dummy.getTotalDamage() > 0);
        assertTrue(host.player.m_20189_() > 5, "flashed forward");
    }

    @Test
    void aCastOnCooldownIsRefusedAndCostsNothing() {
        // The first cast starts the cooldown. Stamina, cooldown and damage are read after it, as
        // the baseline for the second press.
        IPlayerBreathData cap = ready("water", TechniqueId.WATER_SURFACE_SLASH);
        host.press("skill_slot_1");
        host.tick(20);
        float stamina = cap.getStamina();
        int cooldown = cap.getCooldownTicks(TechniqueId.WATER_SURFACE_SLASH);
        float damage = dummy.getTotalDamage();
        host.press("skill_slot_1");
        host.tick(20);
        // The >= check lets stamina rise over the 20 ticks; it only must not fall.
        assertTrue(cap.getStamina() >= stamina, "no stamina spent");
        // A refused cast leaves the cooldown counting down, so 20 ticks later it is below the
        // value read; a restarted cooldown would not be.
        assertTrue(cap.getCooldownTicks(TechniqueId.WATER_SURFACE_SLASH) < cooldown, "cooldown not restarted");
        assertEquals(damage, dummy.getTotalDamage(), 1e-6);
    }

    @Test
    void aCastWithoutStaminaIsRefused() {
        IPlayerBreathData cap = ready("water", TechniqueId.WATER_SURFACE_SLASH);
        // Stamina is zeroed after ready, whose prepareCombat call left it full.
        host.run("/kc player stamina 0");
        host.press("skill_slot_1");
        host.tick(20);
        // A zero cooldown and zero damage together show the technique never fired.
        assertEquals(0, cap.getCooldownTicks(TechniqueId.WATER_SURFACE_SLASH));
        assertEquals(0, dummy.getTotalDamage(), 1e-6);
    }
}
