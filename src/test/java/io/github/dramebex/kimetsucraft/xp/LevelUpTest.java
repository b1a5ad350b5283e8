/*
 * Runs the whole path from a kill to a rank-up. A level 11 water breather whose XP is one short of
 * the next level kills a weak demon with the technique on skill key 1. The test then checks that
 * the demon is dead and the level is at least 12. It also checks the rank is MIZUNOE, a
 * RankUpToast is showing, and the XP left is below the new level's requirement. Finally, the
 * level-up actionbar key must have been printed to standard output. Night is set first so the sun
 * cannot make the kill.
 */
package io.github.dramebex.kimetsucraft.xp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.client.toast.RankUpToast;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class LevelUpTest {

    @Test
    void killingADemonWithATechniqueAwardsXpThatLevelsAndRanksUpWithTheirNotifications() {
        KimetsuHost host = TestHost.get();
        host.overworld.setDayTime(18000); // night: the sun must not take the kill
        host.client.m_91152_(null);
        ClientCombatMode.reset();
        host.run("/kc player reset");
        host.run("/kc player breath water");
        host.run("/kc player level set 11");
        host.run("/kc player tech unlockall water");
        host.run("/kc player prepareCombat");
        host.run("/kc player cooldown resetall");
        host.run("give water_nichirin");
        host.player.m_6034_(350.5, 64, 0.5);
        host.player.m_146922_(0);
        host.press("combat_toggle");
        TechniqueKeymapManager.assign(0, TechniqueId.WATER_SURFACE_SLASH);
        IPlayerBreathData cap = BreathDataHelper.getPlayerData(host.player);
        // required is what level 11 needs under the configured curve. Setting XP to required - 1
        // means any kill that awards at least 1 XP crosses into level 12.
        int required = XpCalculator.xpRequiredForLevel(11, GameplayConfig.COMMON.xpCurveBase.get(), GameplayConfig.COMMON.xpCurveGrowth.get());
        host.run("/kc player exp set " + (required - 1));

        host.run("/kc entity demon removeall");
        host.run("/kc entity demon spawn weak");
        // removeall runs just before the spawn, so findFirst returns this weak demon; orElseThrow
        // fails at once if none appeared.
        BaseDemonEntity demon = host.overworld.entityList().stream().filter(BaseDemonEntity.class::isInstance)
                .map(BaseDemonEntity.class::cast).findFirst().orElseThrow();
        demon.m_6034_(350.5, 64, 2.5);
        demon.m_21153_(1.0f);

        // Standard output is captured during the cast so the level-up message key can be searched
        // for. The original stream is put back in finally even if the cast throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        // Disabled only for the cast; the finally block turns it back on.
        GameplayConfig.COMMON.demonDesperateRegenEnabled.set(false); // a weak demon would leap away to heal
        try {
            host.press("skill_slot_1");
            host.tick(20);
        } finally {
            System.setOut(out);
            GameplayConfig.COMMON.demonDesperateRegenEnabled.set(true);
        }
        // Combat mode and the sword are cleared before the assertions, so a failing assertion does
        // not leave them for later tests.
        ClientCombatMode.reset();
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        assertFalse(demon.m_6084_(), "the demon is dead");
        assertTrue(cap.getBreathLevel() >= 12, "levelled up");
        assertEquals(Rank.MIZUNOE, cap.getRank());
        assertTrue(host.client.m_91300_().toasts().stream().anyMatch(RankUpToast.class::isInstance), "rank-up toast");
        // XP below the new level's requirement shows the spent amount was subtracted on level-up
        // rather than the total being kept.
        assertTrue(cap.getBreathExp() < XpCalculator.xpRequiredForLevel(cap.getBreathLevel(),
                GameplayConfig.COMMON.xpCurveBase.get(), GameplayConfig.COMMON.xpCurveGrowth.get()), "spent XP is taken off");
        // The captured text is the failure message, so a miss shows what was actually printed.
        assertTrue(seen.toString().contains("actionbar.kimetsucraft.level_up"), seen.toString());
    }
}
