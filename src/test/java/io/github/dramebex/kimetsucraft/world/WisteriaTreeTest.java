/*
 * Checks wisteria tree placement two ways: through the /kc entity wisteria command, and through a
 * WisteriaSchematicFeature given a schematic name directly. count tallies placed blocks of one
 * type within an x range. Each test counts only a range around its own spot, so blocks from other
 * placements in the shared world are left out.
 */
package io.github.dramebex.kimetsucraft.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.world.feature.WisteriaSchematicFeature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class WisteriaTreeTest {

    /**
     * Counts placedBlocks entries whose key's m_123341_ lies in minX..maxX inclusive and whose
     * state matches block; the other axes are not filtered.
     */
    private static long count(KimetsuHost host, int minX, int maxX, net.minecraft.world.level.block.Block block) {
        return host.overworld.placedBlocks().entrySet().stream()
                .filter(e -> e.getKey().m_123341_() >= minX && e.getKey().m_123341_() <= maxX)
                .map(java.util.Map.Entry::getValue).filter(s -> s.m_60713_(block)).count();
    }

    @Test
    void commandPlacesTheSmallSchematicTreeInFrontOfThePlayer() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(500.5, 64, 0.5);
        host.player.m_146922_(0);
        host.player.m_146926_(0);
        host.run("/kc entity wisteria 1");
        assertTrue(count(host, 490, 510, ModBlocks.WISTERIA_LOG.get()) > 0);
        assertTrue(count(host, 490, 510, ModBlocks.WISTERIA_LEAVES.get()) > 0);
        // The check at 500, 66, 10 with radius 6 expects wisteria in front of the player, who was
        // set facing along z.
        assertTrue(WisteriaTracker.isNearWisteria(host.overworld, new BlockPos(500, 66, 10), 6));
    }

    @Test
    void featurePlacesItsSchematicAndFailsWithoutOne() {
        KimetsuHost host = TestHost.get();
        WisteriaSchematicFeature feature = new WisteriaSchematicFeature();
        BlockPos origin = new BlockPos(540, 64, 0);
        // A context naming one schematic that exists must return true and leave logs in the 530 to
        // 550 range.
        assertTrue(feature.m_142674_(new FeaturePlaceContext<>(host.overworld, host.overworld.m_213780_(), origin,
                new WisteriaSchematicFeature.Config(List.of("arbol_pequenio_1.schem"), "normal"))));
        assertTrue(count(host, 530, 550, ModBlocks.WISTERIA_LOG.get()) > 0);
        // The second origin is 40 blocks further along x, outside the counted range. A schematic
        // name that is not found must make placement return false.
        assertFalse(feature.m_142674_(new FeaturePlaceContext<>(host.overworld, host.overworld.m_213780_(), origin.m_7918_(40, 0, 0),
                new WisteriaSchematicFeature.Config(List.of("missing.schem"), "normal"))));
    }
}
