/*
 * Starts the profiler through its command, lets the server run five ticks, and reads the profiler
 * service's status to confirm it keeps running until the stop command ends it.
 */
package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.profiler.KCProfilerService;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCOthersCommandTest {

    @Test
    void profilerStartRunsUntilStop() {
        KimetsuHost host = TestHost.get();
        host.run("/kc others profiler start");
        // The five ticks show the profiler is still running after time has passed, not only right
        // after start.
        host.tick(5);
        assertTrue(KCProfilerService.status(host.server).running());
        host.run("/kc others profiler stop");
        assertFalse(KCProfilerService.status(host.server).running());
    }
}
