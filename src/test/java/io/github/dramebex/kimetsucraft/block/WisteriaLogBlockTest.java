/*
 * Checks axe stripping. A wisteria log and a wisteria wood block are placed side by side at y 64.
 * An iron axe turns the log into stripped log and the wood into stripped wood, and a second use on
 * the stripped log leaves it as it is.
 */
package io.github.dramebex.kimetsucraft.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class WisteriaLogBlockTest {

    @Test
    void axeStripsLogAndWoodEachToItsOwnStrippedForm() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(320.5, 64, 0.5);
        host.run("give kimetsucraft:wisteria_log");
        host.run("use 321 63 0");
        host.run("give kimetsucraft:wisteria_wood");
        host.run("use 322 63 0");

        // The axe is given last so it is the held item for the three uses that follow.
        host.run("give minecraft:iron_axe");
        host.run("use 321 64 0");
        host.run("use 322 64 0");
        assertTrue(host.overworld.m_8055_(new BlockPos(321, 64, 0)).m_60713_(ModBlocks.WISTERIA_SET.strippedLog().get()));
        assertTrue(host.overworld.m_8055_(new BlockPos(322, 64, 0)).m_60713_(ModBlocks.WISTERIA_SET.strippedWood().get()));

        host.run("use 321 64 0"); // a stripped log has nothing left to strip
        assertTrue(host.overworld.m_8055_(new BlockPos(321, 64, 0)).m_60713_(ModBlocks.WISTERIA_SET.strippedLog().get()));
    }
}
