/*
 * Checks screen effects through the host's frame counters: a flash adds one full-screen quad of
 * four vertices to the frame, and a shake turns the camera yaw away from the player's yaw.
 */
package io.github.dramebex.kimetsucraft.client.screen.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class ScreenEffectRendererTest {

    @Test
    void aFlashIsDrawnOverTheFrameAndAShakeTurnsTheCamera() {
        KimetsuHost host = TestHost.get();
        // Clearing and ticking first gives a vertex count with no effect active to compare
        // against.
        host.run("/kc fx screen clear");
        host.tick();
        int before = host.lastFrameVertices;
        host.run("/kc fx screen flash FFFFFF 1 2");
        assertEquals(before + 4, host.lastFrameVertices); // one full-screen quad

        host.run("/kc fx screen shake 5 2");
        host.tick();
        assertNotEquals(host.client.f_91074_.m_146908_(), host.lastAngles.getYaw());
        host.run("/kc fx screen clear");
    }
}
