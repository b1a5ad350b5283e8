/*
 * Checks that placed wisteria leaves count for WisteriaTracker and stop counting once removed.
 * With a radius of 4, a point 3 blocks away counts as near and one 6 blocks away does not, and the
 * leaves' own spot stops counting after removal.
 */
package io.github.dramebex.kimetsucraft.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.world.WisteriaTracker;

import net.minecraft.core.BlockPos;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class WisteriaLeavesBlockTest {

    @Test
    void leavesAreKnownToTheTrackerWhilePlaced() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(340.5, 64, 0.5);
        BlockPos leaves = new BlockPos(341, 64, 0);
        host.run("give kimetsucraft:wisteria_leaves");
        host.run("use 341 63 0");
        assertTrue(WisteriaTracker.isNearWisteria(host.overworld, leaves.m_7918_(3, 0, 0), 4));
        assertFalse(WisteriaTracker.isNearWisteria(host.overworld, leaves.m_7918_(6, 0, 0), 4));

        host.overworld.removeBlock(leaves, false);
        assertFalse(WisteriaTracker.isNearWisteria(host.overworld, leaves, 4));
    }
}
