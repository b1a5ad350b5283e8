/*
 * Checks that the wisteria elixir is still held after 20 ticks of use and has become
 * Items.f_42590_ by 40 ticks, so its use time ends after the first 20 ticks and no later than the
 * 40th.
 */
package io.github.dramebex.kimetsucraft.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class WisteriaElixirItemTest {

    @Test
    void drinkingTakesItsUseTimeAndLeavesTheBottle() {
        KimetsuHost host = TestHost.get();
        host.run("give kimetsucraft:wisteria_elixir");
        host.run("use");
        host.tick(20);
        assertTrue(host.player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(ModItems.WISTERIA_ELIXIR.get()));
        host.tick(20);
        assertTrue(host.player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Items.f_42590_));
    }
}
