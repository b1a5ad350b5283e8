/*
 * Checks that choosing a breath through the mod's command grants the learn_breathing advancement,
 * starting from a reset player so that an earlier test's breath cannot already hold it.
 */
package io.github.dramebex.kimetsucraft.advancement;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class LearnBreathingAdvancementTest {

    @Test
    void choosingABreathGrantsLearnBreathing() {
        KimetsuHost host = TestHost.get();
        Advancement learned = host.server.m_129889_().m_136041_(new ResourceLocation("kimetsucraft", "slayer/learn_breathing"));
        // Fails early if no advancement is registered under this id.
        assertNotNull(learned);
        host.run("/kc player reset");
        host.run("/kc player breath water");
        assertTrue(host.player.m_8960_().m_135996_(learned).m_8193_());
    }
}
