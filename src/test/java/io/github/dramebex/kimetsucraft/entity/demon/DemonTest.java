/*
 * Covers a weak demon fighting the shared player: it attacks and uses techniques on the player,
 * only a kill with a nichirin gives breath progress, wisteria leaves keep it from sinking, and
 * wisteria poison saved to NBT keeps only its remaining time. Each test spawns its demon at night
 * at its own x position. Progress folds level and experience into one number, so any gain shows up
 * as an increase.
 */
package io.github.dramebex.kimetsucraft.entity.demon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class DemonTest {

    /**
     * Sets night, moves the player to x, heals it fully and spawns a weak demon, returning the
     * first demon found within 8 blocks.
     */
    private static BaseDemonEntity spawnWeakDemonAtNight(KimetsuHost host, double x) {
        host.overworld.setDayTime(18000); // night: no sun damage
        host.player.m_6034_(x, 64, 0.5);
        host.player.m_21153_(host.player.m_21233_());
        host.run("/kc entity demon spawn weak");
        return host.overworld.m_45976_(BaseDemonEntity.class, host.player.m_20191_().m_82400_(8)).get(0);
    }

    /**
     * Level is weighted by 100000 so a level-up outweighs experience within a level, as long as
     * experience stays below 100000; for example, level 2 with 50 XP gives 200050.
     */
    private static float progress(KimetsuHost host) {
        IPlayerBreathData data = host.player.getCapability(PlayerBreathProvider.CAPABILITY).orElseThrow(IllegalStateException::new);
        return data.getBreathLevel() * 100000f + data.getBreathExp();
    }

    @Test
    void demonGoesForThePlayerAndSlayingItWithANichirinGrantsXp() {
        KimetsuHost host = TestHost.get();
        BaseDemonEntity demon = spawnWeakDemonAtNight(host, 400.5);
        float health = host.player.m_21223_();
        // Ticks until the player loses health or 200 ticks have passed, whichever comes first.
        for (int i = 0; i < 200 && host.player.m_21223_() >= health; i++) host.tick();
        assertTrue(host.player.m_21223_() < health);
        assertSame(demon, host.player.getLastHurtByMob());

        float before = progress(host);
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.WATER_NICHIRIN.get()));
        // Up to ten hits, twelve ticks apart, stopping as soon as the demon dies.
        for (int hit = 0; hit < 10 && demon.m_6084_(); hit++) {
            host.tick(12);
            host.player.m_21153_(host.player.m_21233_()); // the demon fights back
            host.player.attack(demon);
        }
        assertFalse(demon.m_6084_());
        assertTrue(progress(host) > before);
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Test
    void demonUsesItsTechniquesOnThePlayer() {
        KimetsuHost host = TestHost.get();
        BaseDemonEntity demon = spawnWeakDemonAtNight(host, 430.5);
        boolean usedTechnique = false;
        for (int i = 0; i < 200 && !usedTechnique; i++) {
            // Kept at full health so 200 ticks of attacks cannot kill the player before a
            // technique is seen.
            host.player.m_21153_(host.player.m_21233_());
            host.tick();
            // Counts only when, in the same tick, the demon targets the player and has an active
            // technique.
            usedTechnique = demon.m_5448_() == host.player && demon.getTechniqueState().getActiveTechnique() != null;
        }
        assertTrue(usedTechnique);
        demon.m_146870_();
        host.player.m_21153_(host.player.m_21233_());
    }

    @Test
    void demonInsideWisteriaLeavesStaysOnTheGround() {
        KimetsuHost host = TestHost.get();
        BaseDemonEntity demon = spawnWeakDemonAtNight(host, 420.5);
        BlockPos at = demon.m_20183_();
        // Wisteria leaves fill the demon's block and the block above it.
        host.overworld.m_46597_(at, ModBlocks.WISTERIA_LEAVES.get().m_49966_());
        host.overworld.m_46597_(at.m_7494_(), ModBlocks.WISTERIA_LEAVES.get().m_49966_());
        host.tick(20);
        assertTrue(demon.m_20186_() >= 64.0); // on the ground or above it (demons leap)
        demon.m_146870_();
        // The leaves are taken out so they do not affect later tests at this spot.
        host.overworld.removeBlock(at, false);
        host.overworld.removeBlock(at.m_7494_(), false);
    }

    @Test
    void lethalHitWithoutANichirinDownsTheDemonAndGrantsNoXp() {
        KimetsuHost host = TestHost.get();
        BaseDemonEntity demon = spawnWeakDemonAtNight(host, 450.5);
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        float before = progress(host);
        // 1000 damage is the lethal hit; without a nichirin in hand the demon must stay alive but
        // downed, and progress must not change.
        host.run("/kc combat damage deal " + demon.getStringUUID() + " 1000 Dev");
        assertTrue(demon.m_6084_());
        assertTrue(demon.isDowned());
        assertEquals(before, progress(host));
        demon.m_146870_();
    }

    @Test
    void wisteriaPoisonSavedWithAnOldDemonLastsOnlyItsTimeLeftAfterLoading() {
        KimetsuHost host = TestHost.get();
        BaseDemonEntity demon = spawnWeakDemonAtNight(host, 500.5);
        // The saved demon's f_19797_ is 5000 when the 100-tick poison is applied. After loading,
        // the poison still holds, and setting the loaded demon's f_19797_ to 100 ends it, so the
        // loaded poison follows its time left and not the old value.
        demon.f_19797_ = 5000;
        demon.applyWisteriaPoison(100, null);
        CompoundTag saved = new CompoundTag();
        demon.m_7380_(saved);
        demon.m_146870_();

        // A fresh base demon is created in the overworld and reads the saved tag.
        BaseDemonEntity loaded = ModEntities.BASE_DEMON.get().m_20615_(host.overworld);
        loaded.m_7378_(saved);
        assertTrue(loaded.isWisteriaPoisoned());
        loaded.f_19797_ = 100;
        assertFalse(loaded.isWisteriaPoisoned());
    }
}
