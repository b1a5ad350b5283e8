/*
 * Drives the breath menu through the shared test host: each test issues commands and key presses,
 * then reads the client's f_91080_ field to see which screen is open. Clicks are given in the
 * menu's own layout units and turned into window pixels by a MenuCanvas fitted to the menu's width
 * and height, so the same unit point hits the same widget at any window size. The first test
 * follows breath selection into the menu, onto its combat page and out again. The second checks
 * where the menu sits at the default window and clicks a stat icon.
 */
package io.github.dramebex.kimetsucraft.client.screen.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.client.screen.BreathSelectScreen;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class BreathMenuScreenTest {

    @Test
    void gWithoutABreathChoosesOneThenOpensTheMenuWhoseCombatPageResetsTheBindings() {
        KimetsuHost host = TestHost.get();
        // Called with null before the key press, so the screen asserted next is the one open_menu
        // produces and not one an earlier test left open.
        host.client.m_91152_(null);
        // After the reset the player has no breath, which is why open_menu shows the breath
        // selection screen instead of the menu.
        host.run("/kc player reset");
        host.press("open_menu");
        assertInstanceOf(BreathSelectScreen.class, host.client.f_91080_);

        // Choosing water both stores the breath on the player data and replaces the selection
        // screen with the menu, as the next two assertions check.
        host.run("click breath.kimetsucraft.water");
        assertEquals(BreathType.WATER, BreathDataHelper.getPlayerData(host.player).getBreath());
        BreathMenuScreen menu = assertInstanceOf(BreathMenuScreen.class, host.client.f_91080_);
        menu.m_88315_(new GuiGraphics(), 0, 0, 0f);

        MenuCanvas canvas = new MenuCanvas();
        canvas.fit(menu.f_96543_, menu.f_96544_);
        // All bindings are cleared first, so slot 0 can only hold the first water technique if the
        // reset plate put it there.
        TechniqueKeymapManager.clearAll();
        // Aims at the centre of the combat button: COMBAT_X plus half of COMBAT_W, and COMBAT_Y
        // plus half of ACTION_H, all in layout units.
        click(menu, canvas, MenuLayout.COMBAT_X + MenuLayout.COMBAT_W / 2, MenuLayout.COMBAT_Y + MenuLayout.ACTION_H / 2);
        assertTrue(TechniqueKeymapManager.isEditing());
        menu.m_88315_(new GuiGraphics(), 0, 0, 0f);
        // These unit coordinates are written out instead of taken from MenuLayout: 114 + 40 and
        // 293 + 9 give the point (154, 302).
        click(menu, canvas, 114 + 40, 293 + 9); // the combat page's reset plate (CombatView)
        assertEquals(Techniques.listByBreath(BreathType.WATER).get(0), TechniqueKeymapManager.getAssigned(0));

        // The close button both removes the screen and ends binding editing.
        click(menu, canvas, MenuLayout.CLOSE_X + MenuLayout.CLOSE_W / 2, MenuLayout.CLOSE_Y + MenuLayout.ACTION_H / 2);
        assertNull(host.client.f_91080_);
        assertFalse(TechniqueKeymapManager.isEditing());
    }

    @Test
    void atTheDefaultWindowTheMenuDrawsAtScaleOneSoItsSignsAndStatIconsAreOnScreenAndClickable() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc player breath water");
        IPlayerBreathData data = BreathDataHelper.getPlayerData(host.player);
        // Dexterity and free points are saved so the end of the test can put them back on the
        // shared player; a missing dexterity entry counts as 0.
        int dexterity = data.getStats().getOrDefault(StatType.DEXTERITY, 0), points = data.getAvailablePoints();
        // With exactly one free point, one click on the dexterity icon raises the stat by exactly
        // one.
        data.setAvailablePoints(1);
        host.press("open_menu");
        BreathMenuScreen menu = assertInstanceOf(BreathMenuScreen.class, host.client.f_91080_);
        MenuCanvas canvas = new MenuCanvas();
        canvas.fit(menu.f_96543_, menu.f_96544_);
        int iconX = canvas.x(MenuLayout.STAT_COL_LEFT_X + MenuLayout.STAT_ICON_DX), iconY = canvas.y(MenuLayout.STAT_ROW_Y[0]);
        // Together with the next two checks, this keeps the left, top, right and bottom edges of
        // the laid-out menu inside the window.
        assertTrue(canvas.x(MenuLayout.WIKI_X) >= 0 && iconX >= 0 && canvas.y(0) >= 0);
        assertTrue(canvas.x(MenuLayout.CLOSE_X + MenuLayout.CLOSE_W) <= menu.f_96543_);
        assertTrue(canvas.y(MenuLayout.COMBAT_Y + MenuLayout.ACTION_H) <= menu.f_96544_);

        // Uses the host's raw pixel click instead of the helper, 12 pixels right of and below the
        // icon's corner.
        host.run("click " + (iconX + 12) + " " + (iconY + 12)); // the dexterity icon
        assertEquals(dexterity + 1, data.getStats().get(StatType.DEXTERITY));
        host.run("click " + canvas.x(MenuLayout.CLOSE_X + 10) + " " + canvas.y(MenuLayout.CLOSE_Y + 10));
        assertNull(host.client.f_91080_);
        assertEquals(2.0, host.client.m_91268_().m_85449_()); // the player's own GUI scale again
        // Restores the saved values, because later tests share this player.
        data.getStats().put(StatType.DEXTERITY, dexterity);
        data.setAvailablePoints(points);
    }

    /**
     * Sends a press and then a release at the same converted point with button 0. The press must
     * report that it was handled, so a click that misses every widget fails here.
     */
    private static void click(BreathMenuScreen menu, MenuCanvas canvas, int unitX, int unitY) {
        assertTrue(menu.m_6375_(canvas.x(unitX), canvas.y(unitY), 0));
        menu.m_6348_(canvas.x(unitX), canvas.y(unitY), 0);
    }
}
