/*
 * Checks that the server spends stat points only while the player has them. With one point
 * available, two identical SPEED allocation packets must leave speed at 1 and the available points
 * at 0.
 */
package io.github.dramebex.kimetsucraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.player.StatType;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class PlayerPacketsTest {

    @Test
    void allocatingAStatSpendsTheOnePointOnlyOnce() {
        KimetsuHost host = TestHost.get();
        host.run("/kc player reset");
        host.run("/kc player breath water");
        IPlayerBreathData data = BreathDataHelper.getPlayerData(host.player);

        host.run("/kc player points set 1");
        // what the breath menu sends when a stat icon is clicked
        KCNetwork.CHANNEL.sendToServer(new C2S_AllocateStat(StatType.SPEED, 1));
        // This duplicate packet must be refused, because the first one already spent the only
        // point.
        KCNetwork.CHANNEL.sendToServer(new C2S_AllocateStat(StatType.SPEED, 1));
        // One tick lets both queued packets be handled before the stat and point counts are read.
        host.tick();
        assertEquals(1, data.getStats().get(StatType.SPEED));
        assertEquals(0, data.getAvailablePoints());
    }
}
