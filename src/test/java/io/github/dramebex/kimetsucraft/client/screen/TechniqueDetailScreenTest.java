/*
 * Checks that the details button of the breath technique list opens a TechniqueDetailScreen, that
 * the detail screen draws, and that its back button returns to the same list instance.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class TechniqueDetailScreenTest {

    @Test
    void detailsOfATechniqueOpenFromTheTechniqueListAndBackReturnsToIt() {
        KimetsuHost host = TestHost.get();
        host.run("/kc player reset");
        host.run("/kc player breath water");
        BreathTechniquesScreen list = new BreathTechniquesScreen();
        host.client.m_91152_(list);
        host.run("click screen.kimetsucraft.details");
        TechniqueDetailScreen detail = assertInstanceOf(TechniqueDetailScreen.class, host.client.f_91080_);
        // Draws the detail screen once, so an exception while rendering fails the test.
        detail.m_88315_(new GuiGraphics(), 0, 0, 0f);

        host.run("click screen.kimetsucraft.back");
        assertEquals(list, host.client.f_91080_);
        host.client.m_91152_(null);
    }
}
