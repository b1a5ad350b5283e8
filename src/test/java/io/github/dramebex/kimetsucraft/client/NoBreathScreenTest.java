/*
 * Checks that pressing the menu key as a player with no breath and no operator rights opens
 * NoBreathScreen.
 */
package io.github.dramebex.kimetsucraft.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.client.screen.NoBreathScreen;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class NoBreathScreenTest {

    @Test
    void aPlayerWithoutBreathWhoIsNoOperatorGetsTheNoticeInsteadOfTheChoice() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc player reset");
        host.run("op off");
        // The finally block restores operator rights and closes the screen even if the assertion
        // fails, so later tests keep an operator player.
        try {
            host.press("open_menu");
            assertInstanceOf(NoBreathScreen.class, host.client.f_91080_);
        } finally {
            host.run("op on");
            host.client.m_91152_(null);
        }
    }
}
