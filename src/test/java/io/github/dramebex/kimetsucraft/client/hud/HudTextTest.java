/*
 * Checks HUD and toast text, which the host prints to standard output. System.out is captured
 * while a rooted player tries to sneak, the HUD is drawn, and the player's level is raised to 19
 * to trigger a rank-up.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class HudTextTest {

    @Test
    void aRootShowsOnTheHudAndHoldsTheShiftKeyAndARankUpShowsItsToast() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc player reset");
        host.run("/kc player breath water");
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The autoflushing stream sends each printed line to the buffer; the original stream is
        // put back in finally, before the checks read the buffer.
        System.setOut(new PrintStream(seen, true));
        try {
            host.run("/kc combat control root 5");
            host.run("sneak on");
            assertFalse(host.player.m_6144_(), "rooted: the shift key does nothing");
            host.run("hud");
            host.run("/kc combat control clear");
            host.run("tick");
            // One tick after the root is cleared, the still-held sneak input takes effect.
            assertTrue(host.player.m_6144_());
            host.run("/kc player level set 19");
        } finally {
            System.setOut(out);
            host.run("sneak off");
            host.run("/kc player reset");
        }
        assertTrue(seen.toString().contains("[hud] Control: Root Silence"), seen.toString());
        assertTrue(seen.toString().contains("[toast] toast.kimetsucraft.rank_up.title"), seen.toString());
    }
}
