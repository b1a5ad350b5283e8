package io.github.dramebex.kimetsucraft.entity.demon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

/**
 * Turns the natural-spawning game rule on for 40 ticks at a chosen time of day and collects the
 * demons that joined the overworld in that window. The first test zeroes the weak and normal
 * selection weights so that only the strong variant can be picked. The second checks that none
 * join at noon under open sky.
 */
class DemonNaturalSpawnTest {

    private final KimetsuHost host = TestHost.get();

    /** Ticks the level with natural spawning on, then removes what joined; returns the demons among them. */
    private List<BaseDemonEntity> naturalDemons(long dayTime) {
        // A snapshot taken before ticking lets anything present afterwards that was not there
        // before be treated as newly joined.
        List<Entity> before = new ArrayList<>(host.overworld.entityList());
        // Health is saved here and put back after ticking, so the player leaves with the health it
        // came with.
        float health = host.player.m_21223_();
        host.overworld.setDayTime(dayTime);
        host.player.m_6034_(600.5, 64, 0.5);
        host.overworld.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(true, host.server);
        // Forty ticks with spawning on; the rule is switched off right after so nothing else
        // joins.
        host.tick(40);
        host.overworld.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, host.server);
        List<Entity> joined = new ArrayList<>(host.overworld.entityList());
        joined.removeAll(before);
        // Every joined entity is removed, not only demons, so later tests start without them; the
        // returned list still holds the removed demons.
        joined.forEach(Entity::m_146870_);
        host.player.m_21153_(health);
        return joined.stream().filter(BaseDemonEntity.class::isInstance).map(BaseDemonEntity.class::cast).toList();
    }

    @Test
    void atNightDemonsJoinNaturallyOfTheVariantTheWeightsPick() {
        GameplayConfig.COMMON.demonWeakVariantSelectionWeight.set(0);
        GameplayConfig.COMMON.demonNormalVariantSelectionWeight.set(0);
        try {
            List<BaseDemonEntity> demons = naturalDemons(18000);
            assertFalse(demons.isEmpty());
            assertTrue(demons.stream().allMatch(d -> d.getProfile().id().equals("kimetsucraft:demon_strong")));
        } finally {
            // Restored in finally, so a failed assertion does not leave the zeroed weights for
            // later tests.
            GameplayConfig.COMMON.demonWeakVariantSelectionWeight.set(70);
            GameplayConfig.COMMON.demonNormalVariantSelectionWeight.set(25);
        }
    }

    @Test
    void atNoonUnderTheOpenSkyTheDemonRuleRefusesThem() {
        assertTrue(naturalDemons(6000).isEmpty());
    }
}
