/*
 * Checks startup and the server scheduler. The host's player has breath data attached, and a task
 * scheduled with a delay of 3 runs once, on the third tick.
 */
package io.github.dramebex.kimetsucraft.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void playerLogsInWithBreathDataAttached() {
        KimetsuHost host = TestHost.get();
        assertNotNull(BreathDataHelper.getPlayerData(host.player));
    }

    @Test
    void scheduledTaskRunsOnceWhenItsDelayHasPassed() {
        KimetsuHost host = TestHost.get();
        int[] runs = {0};
        ServerScheduler.schedule(3, () -> runs[0]++);
        // After 2 ticks the task has not run, the third tick runs it, and 5 more ticks leave the
        // count at 1, so it is not repeated.
        host.tick(2);
        assertEquals(0, runs[0]);
        host.tick(1);
        assertEquals(1, runs[0]);
        host.tick(5);
        assertEquals(1, runs[0]);
    }
}
