/*
 * Compares the breath XP from killing one weak demon before and after the held water nichirin gets
 * Slayer's Focus III, and checks that the tooltip shows the level III bonus as a whole percentage.
 * The combo XP bonus is set to zero so it cannot raise the second kill's XP by itself. The finally
 * block restores that setting and empties the main hand.
 */
package io.github.dramebex.kimetsucraft.enchantment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class SlayersFocusTest {

    @Test
    void theEnchantmentShowsItsBonusInTheTooltipAndAddsXpToAKill() {
        KimetsuHost host = TestHost.get();
        // Night time, so the demon spawned in the helper is not burned by sunlight before the
        // kill.
        host.overworld.setDayTime(18000);
        host.run("/kc player reset");
        host.run("/kc player breath water");
        host.run("/kc player level set 30");
        host.run("give water_nichirin");
        GameplayConfig.COMMON.xpComboBonus.set(0.0);
        try {
            float plain = killXp(host);
            host.run("enchant slayers_focus 3");
            // The tooltip argument is the config's level III bonus times 100, rounded; a bonus of
            // 0.25 would show as 25.
            String bonusLine = "enchantment.kimetsucraft.slayers_focus.desc (" + Math.round(GameplayConfig.COMMON.xpSlayersFocusIII.get() * 100) + ")";
            assertTrue(host.tooltip().stream().anyMatch(line -> line.getString().equals(bonusLine)), host.tooltip().toString());
            float focused = killXp(host);
            assertTrue(focused > plain, plain + " then " + focused);
        } finally {
            GameplayConfig.COMMON.xpComboBonus.set(GameplayConfig.COMMON.xpComboBonus.getDefault());
            host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    private static float killXp(KimetsuHost host) {
        // Zeroing XP first makes the returned value the XP from this one kill alone.
        host.run("/kc player exp set 0");
        // Old demons are removed so the first demon found below is the one just spawned.
        host.run("/kc entity demon removeall");
        host.run("/kc entity demon spawn weak");
        BaseDemonEntity demon = host.overworld.entityList().stream().filter(BaseDemonEntity.class::isInstance)
                .map(BaseDemonEntity.class::cast).findFirst().orElseThrow();
        // With one health point left, the single attack is lethal.
        demon.m_21153_(1.0f);
        host.run("attack " + demon.m_19879_());
        return BreathDataHelper.getPlayerData(host.player).getBreathExp();
    }
}
