/*
 * Tests the forge block through its menu. Ingots, iron sand and a diamond are shift-clicked in
 * from the hand, and steel appears only once all three are present. Taking the output makes as
 * many ingots as the scarcest input allows and uses one of each, and closing the screen gives the
 * inputs back to the inventory.
 */
package io.github.dramebex.kimetsucraft.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.item.NichirinTier;
import io.github.dramebex.kimetsucraft.menu.NichirinForgeMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class NichirinForgeTest {
    private static final int HAND_SLOT = 31; // the menu's first hotbar slot (the main hand)
    /**
     * Index of the result slot in the menu; the diamond lands in slot 2, as the closing test reads
     * back.
     */
    private static final int OUTPUT_SLOT = 3;

    @Test
    void forgeTurnsIngotSandAndDiamondIntoNichirinSteelForTheBlade() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(300.5, 64, 0.5);
        host.run("give kimetsucraft:nichirin_forge");
        // Using the block at y 63 places the forge on top of it, at y 64, which the next check
        // reads.
        host.run("use 301 63 0");
        assertTrue(host.overworld.m_8055_(new BlockPos(301, 64, 0)).m_60713_(ModBlocks.NICHIRIN_FORGE.get()));

        host.run("use 301 64 0");
        NichirinForgeMenu menu = (NichirinForgeMenu) ((AbstractContainerScreen<?>) host.client.f_91080_).getMenu();
        host.run("give kimetsucraft:imperfect_nichirin_ingot 2");
        // The closing test shows each given stack sits in the main hand, so the same hotbar slot
        // is shift-clicked after every give.
        menu.m_7648_(host.player, HAND_SLOT); // shift-click from the hand
        host.run("give kimetsucraft:scarlet_iron_sand 2");
        menu.m_7648_(host.player, HAND_SLOT);
        assertTrue(menu.f_38839_.get(OUTPUT_SLOT).m_7993_().m_41619_(), "no steel without the diamond");
        host.run("give minecraft:diamond 1");
        menu.m_7648_(host.player, HAND_SLOT);

        // Shift-clicking the output moves the result out and returns it. With 2 ingots, 2 sand and
        // 1 diamond this gives 1 steel and leaves 1 ingot and 1 sand.
        ItemStack forged = menu.m_7648_(host.player, OUTPUT_SLOT);
        assertTrue(forged.m_150930_(ModItems.NICHIRIN_INGOT.get()));
        assertEquals(1, forged.m_41613_(), "as many as the scarcest input allows");
        assertEquals(1, menu.f_38839_.get(0).m_7993_().m_41613_());
        assertEquals(1, menu.f_38839_.get(1).m_7993_().m_41613_());
        assertTrue(menu.f_38839_.get(OUTPUT_SLOT).m_7993_().m_41619_());
        // The repair ingredient of the basic nichirin tier must accept the forged steel.
        assertTrue(NichirinTier.BASIC.m_6282_().test(forged), "the steel mends a nichirin blade");
    }

    @Test
    void closingTheForgeHandsItsInputsBack() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(310.5, 64, 0.5);
        host.run("give kimetsucraft:nichirin_forge");
        host.run("use 311 63 0");
        host.run("use 311 64 0");
        NichirinForgeMenu menu = (NichirinForgeMenu) ((AbstractContainerScreen<?>) host.client.f_91080_).getMenu();
        host.run("give minecraft:diamond 1");
        menu.m_7648_(host.player, HAND_SLOT);
        // An empty main hand shows the diamond went into the menu.
        assertTrue(host.player.m_21205_().m_41619_());

        host.client.f_91080_.m_7379_(); // Esc
        assertTrue(host.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Items.f_42415_)));
        // After closing, the diamond is back in the inventory and slot 2, which held it, is empty.
        assertTrue(menu.f_38839_.get(2).m_7993_().m_41619_());
    }
}
