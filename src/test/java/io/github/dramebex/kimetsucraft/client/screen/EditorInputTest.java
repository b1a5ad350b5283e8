/*
 * Drives editor screens through the host's input commands. The NPC configurator opens the general
 * config editor only while sneaking, and on an NPC it opens an editor where a typed display name,
 * once applied, is stored in the NPC's overrides. A second test scrolls the gameplay config list
 * and checks the label drawn.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class EditorInputTest {

    @Test
    void sneakingWithTheConfiguratorOpensTheProfileEditorAndTypedTextRenamesAnNpc() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("give npc_configurator");
        host.run("use");
        // Used without sneaking, the configurator opens no screen.
        assertNull(host.client.f_91080_, "not sneaking: nothing opens");
        host.run("sneak on");
        host.run("use");
        host.run("sneak off");
        assertInstanceOf(GeneralConfigEditorScreen.class, host.client.f_91080_);
        host.client.m_91152_(null);

        host.run("/kc entity npc spawn giyu");
        BaseSlayerNpcEntity npc = null;
        // Takes the last BaseSlayerNpcEntity the loop meets in the overworld.
        for (Entity e : host.overworld.m_8583_()) if (e instanceof BaseSlayerNpcEntity n) npc = n;
        host.run("use entity " + npc.m_19879_());
        host.run("click General");
        host.run("click Display Name");
        // Twenty backspaces clear a current name of up to 20 characters before the new one is
        // typed.
        for (int i = 0; i < 20; i++) host.run("key backspace");
        host.run("type Sabito");
        host.run("click Apply");
        assertEquals("Sabito", npc.getOverridesTagCopy().m_128461_("displayName"));
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        npc.m_146870_();
    }

    @Test
    void theWheelOverTheConfigFieldsReachesTheLaterOnes() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc config gameplay");
        host.run("click Damage Tie Policy");
        // Scrolls the list two steps toward the later fields.
        host.run("scroll -2");
        GuiGraphics graphics = new GuiGraphics();
        // Renders into a fresh GuiGraphics with the mouse at -1, -1, off the screen, so the
        // recorded text can be searched.
        host.client.f_91080_.m_88315_(graphics, -1, -1, 0f);
        // The scrolled list is expected to draw this exact label.
        assertTrue(graphics.drawnText.stream().anyMatch(t -> t.text().equals("3-3/5")));
        host.client.m_91152_(null);
    }
}
