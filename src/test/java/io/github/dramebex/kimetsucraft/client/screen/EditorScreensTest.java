/*
 * Checks that each editor opens on the client from its trigger. The two config commands open the
 * gameplay editor and the visual tuner, using the spawner block with an empty hand opens the
 * spawner screen, and using the NPC configurator on a spawned NPC opens its editor. Each screen is
 * closed before the next.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class EditorScreensTest {

    @Test
    void configTunerSpawnerAndNpcEditorsOpenFromTheirServerPackets() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc config gameplay");
        assertInstanceOf(GeneralConfigEditorScreen.class, host.client.f_91080_);
        host.run("click Close");
        // Clicking Close leaves no screen open.
        assertNull(host.client.f_91080_);

        host.run("/kc config visual");
        assertInstanceOf(KCVisualTunerScreen.class, host.client.f_91080_);
        host.run("click Close");

        host.player.m_6034_(200.5, 64, 200.5);
        BlockPos pos = host.player.m_20183_().m_7918_(2, 0, 0);
        host.overworld.m_7731_(pos, ModBlocks.KIMETSU_SPAWNER.get().m_49966_(), 3);
        // The hand is emptied so that using the spawner opens its screen and does not set it from
        // a held egg.
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        host.run("use " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        assertInstanceOf(KimetsuSpawnerScreen.class, host.client.f_91080_);
        host.client.m_91152_(null);

        host.run("/kc entity npc spawn giyu");
        BaseSlayerNpcEntity npc = null;
        // Takes the last BaseSlayerNpcEntity the loop meets in the overworld.
        for (Entity e : host.overworld.m_8583_()) if (e instanceof BaseSlayerNpcEntity n) npc = n;
        host.run("give npc_configurator");
        host.run("use entity " + npc.m_19879_());
        assertInstanceOf(NpcEditorScreen.class, host.client.f_91080_);
        host.client.m_91152_(null);
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // Removes the NPC so a later test's search does not find it.
        npc.m_146870_();
    }
}
