package io.github.dramebex.kimetsucraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.client.screen.BreathSelectScreen;
import io.github.dramebex.kimetsucraft.player.StatType;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class PlayerPacketsTest {

    @Test
    void breathChosenOnTheSelectScreenThenOneStatPointAllocated() {
        KimetsuHost host = TestHost.get();
        host.run("/kc player reset");
        host.press("open_menu");
        assertInstanceOf(BreathSelectScreen.class, host.client.f_91080_);
        host.run("click breath.kimetsucraft.water");
        IPlayerBreathData data = BreathDataHelper.getPlayerData(host.player);
        assertEquals(BreathType.WATER, data.getBreath());

        host.run("/kc player points set 1");
        // what the breath menu sends when a stat icon is clicked
        KCNetwork.CHANNEL.sendToServer(new C2S_AllocateStat(StatType.SPEED, 1));
        KCNetwork.CHANNEL.sendToServer(new C2S_AllocateStat(StatType.SPEED, 1));
        host.tick();
        assertEquals(1, data.getStats().get(StatType.SPEED));
        assertEquals(0, data.getAvailablePoints());
    }
}
