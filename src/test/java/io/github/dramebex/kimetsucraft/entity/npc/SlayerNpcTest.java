/*
 * Spawns slayer NPCs by profile name and checks the profile each one carries. It then sets Giyu
 * near a normal demon at night and watches his target and technique state for a water technique.
 * spawnNpc takes the NPC with the highest entity id within 8 blocks as the one just spawned.
 */
package io.github.dramebex.kimetsucraft.entity.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Comparator;
import java.util.List;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class SlayerNpcTest {

    private static DemonSlayerNpcEntity spawnNpc(KimetsuHost host, String profile) {
        host.run("/kc entity npc spawn " + profile);
        // Entity ids come from a rising counter, so the highest id near the player is the newest
        // NPC even when older ones remain.
        return host.overworld.m_45976_(DemonSlayerNpcEntity.class, host.player.m_20191_().m_82400_(8)).stream()
                .max(Comparator.comparingInt(DemonSlayerNpcEntity::m_19879_)).orElseThrow();
    }

    @Test
    void eachNamedAndGenericSlayerSpawnsWithItsProfile() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(-400.5, 64, 0.5);
        // Three named and three generic profiles; each NPC is removed before the next one spawns,
        // so the search stays small.
        for (String id : List.of("giyu", "rengoku", "zenitsu",
                "generic_water_slayer", "generic_flame_slayer", "generic_thunder_slayer")) {
            DemonSlayerNpcEntity npc = spawnNpc(host, id);
            assertEquals("kimetsucraft:" + id, npc.getProfile().id());
            npc.m_146870_();
        }
    }

    @Test
    void giyuFightsANearbyDemonWithWaterTechniques() {
        KimetsuHost host = TestHost.get();
        // Night, so the demon is not burned by sunlight during the fight.
        host.overworld.setDayTime(18000);
        host.player.m_6034_(-450.5, 64, 0.5);
        host.run("/kc entity demon spawn normal");
        BaseDemonEntity demon = host.overworld.m_45976_(BaseDemonEntity.class, host.player.m_20191_().m_82400_(8)).get(0);
        float demonHealth = demon.m_21223_();
        DemonSlayerNpcEntity giyu = spawnNpc(host, "giyu");
        boolean targeted = false, usedWaterTechnique = false;
        // Runs up to 200 ticks and stops once both a target and a water technique have been seen;
        // the flags are or-ed, so a sighting in any tick counts.
        for (int i = 0; i < 200 && !(targeted && usedWaterTechnique); i++) {
            host.tick();
            targeted |= giyu.m_5448_() == demon;
            TechniqueId technique = giyu.getTechniqueState().getActiveTechnique();
            // A water technique is recognized by its name starting with WATER_.
            usedWaterTechnique |= technique != null && technique.name().startsWith("WATER_");
        }
        assertTrue(targeted);
        assertTrue(usedWaterTechnique);
        // Forty more ticks give the fight time to land; after them the demon must have lost health
        // or died.
        host.tick(40);
        assertTrue(demon.m_21223_() < demonHealth || !demon.m_6084_());
        giyu.m_146870_();
        demon.m_146870_();
    }
}
