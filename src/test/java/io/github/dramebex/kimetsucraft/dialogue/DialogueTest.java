/*
 * Talks to a spawned Giyu NPC through the shared host, picks dialogue options with key presses,
 * and checks both the client's open screen and the dialogue manager's session record. The session
 * is looked up by the NPC's entity id and holds the talking player's UUID. It must be gone once
 * the screen is closed with Escape.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.client.screen.DialogueScreen;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DialogueTest {

    @Test
    void talkingToGiyuRunsTwoOptionsAndClosingEndsTheSession() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(0.5, 64, 0.5);
        // Removing the flag first means the check after the first option proves that this option
        // set it.
        BreathDataHelper.getPlayerData(host.player).removeDialogueFlag("met_giyu");
        host.run("/kc entity npc spawn giyu");
        Entity giyu = null;
        // Scans every level entity and keeps the last NPC whose profile id is kimetsucraft:giyu;
        // if none matches, giyu stays null and the first call on it throws.
        for (Entity e : host.overworld.m_8583_()) {
            if (e instanceof BaseSlayerNpcEntity npc && "kimetsucraft:giyu".equals(npc.getProfile().id())) giyu = e;
        }
        host.tick(20); // past the reopen cooldown of an earlier dialogue
        // Using the entity by its id opens the dialogue screen and starts a session partnered with
        // this player.
        host.run("use entity " + giyu.m_19879_());
        DialogueScreen screen = assertInstanceOf(DialogueScreen.class, host.client.f_91080_);
        assertEquals(host.player.m_20148_(), DialogueManager.getInstance().getActiveSessionPartnerUUID(giyu.m_19879_()));

        choose(host, 1); // "Who are you?" sets the flag met_giyu
        assertTrue(BreathDataHelper.getPlayerData(host.player).hasDialogueFlag("met_giyu"));
        choose(host, 1); // "Any advice?"
        // After the second option the same screen object is still open.
        assertEquals(screen, host.client.f_91080_);

        // talking to him again with the dialogue open starts a new one
        host.run("use entity " + giyu.m_19879_());
        screen = assertInstanceOf(DialogueScreen.class, host.client.f_91080_);
        assertEquals(host.player.m_20148_(), DialogueManager.getInstance().getActiveSessionPartnerUUID(giyu.m_19879_()));

        // Escape closes the screen; the tick runs before both the screen and the session are
        // checked.
        screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        host.tick();
        assertNull(host.client.f_91080_);
        assertNull(DialogueManager.getInstance().getActiveSessionPartnerUUID(giyu.m_19879_()));
        giyu.m_146870_();
    }

    /** Shows the whole line (space), then presses the option's number key. */
    private static void choose(KimetsuHost host, int option) {
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_SPACE, 0, 0);
        // GLFW's digit key codes run in order from GLFW_KEY_0, so adding the option number gives
        // that digit's key.
        host.client.f_91080_.m_7933_(GLFW.GLFW_KEY_0 + option, 0, 0);
        host.tick();
    }
}
