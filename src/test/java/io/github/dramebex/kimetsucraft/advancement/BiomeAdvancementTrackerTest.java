/*
 * Checks that the find_wisteria advancement is granted only after the player's column turns into a
 * Wisteria biome. The player stands on plain ground for 40 ticks and gets nothing, then the column
 * at x 600, z 0 is set to the oasis, and 40 more ticks grant it.
 */
package io.github.dramebex.kimetsucraft.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.world.biome.ModBiomes;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class BiomeAdvancementTrackerTest {

    @Test
    void enteringAWisteriaBiomeGrantsFindWisteria() {
        KimetsuHost host = TestHost.get();
        Advancement found = host.server.m_129889_().m_136041_(new ResourceLocation("kimetsucraft", "slayer/find_wisteria"));
        host.player.m_6034_(600.5, 64, 0.5);
        host.player.m_20256_(Vec3.f_82478_); // a knock from an earlier test would carry it off the column
        host.tick(40);
        assertFalse(host.player.m_8960_().m_135996_(found).m_8193_(), "plains grant nothing");

        // The player stands at 600.5, 0.5, so column 600, 0 is the one under its feet.
        host.overworld.setBiomeStandIn(600, 0, ModBiomes.WISTERIA_OASIS);
        host.tick(40);
        assertTrue(host.player.m_8960_().m_135996_(found).m_8193_());
    }
}
