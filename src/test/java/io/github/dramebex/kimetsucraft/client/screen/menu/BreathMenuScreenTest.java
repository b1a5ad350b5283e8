package io.github.dramebex.kimetsucraft.client.screen.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.client.screen.BreathSelectScreen;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class BreathMenuScreenTest {

    @Test
    void gWithoutABreathChoosesOneThenOpensTheMenuWhoseCombatPageResetsTheBindings() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc player reset");
        host.press("open_menu");
        assertInstanceOf(BreathSelectScreen.class, host.client.f_91080_);

        host.run("click breath.kimetsucraft.water");
        assertEquals(BreathType.WATER, BreathDataHelper.getPlayerData(host.player).getBreath());
        BreathMenuScreen menu = assertInstanceOf(BreathMenuScreen.class, host.client.f_91080_);
        menu.m_88315_(new GuiGraphics(), 0, 0, 0f);

        MenuCanvas canvas = new MenuCanvas();
        canvas.fit(menu.f_96543_, menu.f_96544_);
        TechniqueKeymapManager.clearAll();
        click(menu, canvas, MenuLayout.COMBAT_X + MenuLayout.COMBAT_W / 2, MenuLayout.COMBAT_Y + MenuLayout.ACTION_H / 2);
        assertTrue(TechniqueKeymapManager.isEditing());
        menu.m_88315_(new GuiGraphics(), 0, 0, 0f);
        click(menu, canvas, 114 + 40, 293 + 9); // the combat page's reset plate (CombatView)
        assertEquals(Techniques.listByBreath(BreathType.WATER).get(0), TechniqueKeymapManager.getAssigned(0));

        click(menu, canvas, MenuLayout.CLOSE_X + MenuLayout.CLOSE_W / 2, MenuLayout.CLOSE_Y + MenuLayout.ACTION_H / 2);
        assertNull(host.client.f_91080_);
        assertFalse(TechniqueKeymapManager.isEditing());
    }

    private static void click(BreathMenuScreen menu, MenuCanvas canvas, int unitX, int unitY) {
        assertTrue(menu.m_6375_(canvas.x(unitX), canvas.y(unitY), 0));
        menu.m_6348_(canvas.x(unitX), canvas.y(unitY), 0);
    }
}
