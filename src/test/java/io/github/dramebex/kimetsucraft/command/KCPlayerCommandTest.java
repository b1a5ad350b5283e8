/*
 * Sets breath and level through /kc player commands and reads the results back from the player's
 * breath data. The second test catches printed output to check that a level above the argument's
 * range is rejected with the parser's message and leaves the level unchanged.
 */
package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCPlayerCommandTest {

    @Test
    void levelSetChangesTheBreathLevel() {
        KimetsuHost host = TestHost.get();
        // Reset first, so the breath and level read back come from these commands alone.
        host.run("/kc player reset");
        host.run("/kc player breath water");
        host.run("/kc player level set 5");
        IPlayerBreathData data = BreathDataHelper.getPlayerData(host.player);
        assertEquals(BreathType.WATER, data.getBreath());
        assertEquals(5, data.getBreathLevel());
    }

    @Test
    void argumentOutOfRangeGivesTheParseErrorAndChangesNothing() {
        KimetsuHost host = TestHost.get();
        host.run("/kc player breath water");
        // Level 3 is set first so the final assertion can tell that the rejected command changed
        // nothing.
        host.run("/kc player level set 3");
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true, StandardCharsets.UTF_8));
        try {
            host.run("/kc player level set 1000");
        } finally {
            System.setOut(out);
        }
        // 1000 is one past the upper bound of 999 named in the message, so parsing fails before
        // the command can change the level.
        assertTrue(seen.toString(StandardCharsets.UTF_8).contains("Integer must not be more than 999, found 1000"));
        assertEquals(3, BreathDataHelper.getPlayerData(host.player).getBreathLevel());
    }
}
