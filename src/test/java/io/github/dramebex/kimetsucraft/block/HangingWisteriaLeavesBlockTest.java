/*
 * Tests the hanging vine in three ways: a column of vines under wisteria leaves takes base, middle
 * and tip sections by its place in the column, the whole column goes once the leaves are removed,
 * and a vine item is placed only where a block above can hold it.
 */
package io.github.dramebex.kimetsucraft.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class HangingWisteriaLeavesBlockTest {

    /**
     * The block at pos must be a vine, since the section property is read from its state.
     */
    private static HangingLeavesSection section(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_61143_(HangingWisteriaLeavesBlock.SECTION);
    }

    @Test
    void vineKnowsItsSectionAndFallsWhenItsLeavesGo() {
        KimetsuHost host = TestHost.get();
        ServerLevel level = host.overworld;
        BlockPos leaves = new BlockPos(360, 70, 0);
        level.m_46597_(leaves, ModBlocks.WISTERIA_LEAVES.get().m_49966_());
        // Vines go at y 69, 68 and 67, one to three blocks under the leaves, top first, so each is
        // placed under the one above.
        for (int i = 1; i <= 3; i++) level.m_46597_(leaves.m_6625_(i), ModBlocks.WISTERIA_VINE.get().m_49966_());
        assertEquals(HangingLeavesSection.BASE, section(level, leaves.m_6625_(1)));
        assertEquals(HangingLeavesSection.MIDDLE, section(level, leaves.m_6625_(2)));
        assertEquals(HangingLeavesSection.TIP, section(level, leaves.m_6625_(3)));

        level.removeBlock(leaves, false);
        // Every vine must be air afterwards, not just the one touching the leaves.
        for (int i = 1; i <= 3; i++) assertTrue(level.m_8055_(leaves.m_6625_(i)).m_60795_());
    }

    @Test
    void vineIsPlacedOnlyUnderSomethingToHangFrom() {
        KimetsuHost host = TestHost.get();
        BlockPos spot = new BlockPos(362, 64, 0);
        host.run("give wisteria_vine 2");
        // Using the block at y 63 would put the vine at y 64, where nothing hangs above, so the
        // spot stays air.
        host.run("use 362 63 0");
        assertTrue(host.overworld.m_8055_(spot).m_60795_());

        host.overworld.m_46597_(spot.m_7494_(), ModBlocks.WISTERIA_LEAVES.get().m_49966_());
        host.run("use 362 63 0");
        assertEquals(ModBlocks.WISTERIA_VINE.get(), host.overworld.m_8055_(spot).m_60734_());
        // Removes the leaves and empties the hand so later tests start without them.
        host.overworld.removeBlock(spot.m_7494_(), false);
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }
}
