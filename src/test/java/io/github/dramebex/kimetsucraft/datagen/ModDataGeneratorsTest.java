/*
 * Posts a gather-data event carrying a fresh generator on the test host's mod bus and runs the
 * generator. The run result maps each added provider class to what it produced. The test checks
 * which six providers were added, the order in which the map lists them, and one output each from
 * the recipe and item tag providers.
 */
package io.github.dramebex.kimetsucraft.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.block.ModBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraftforge.data.event.GatherDataEvent;

import org.junit.jupiter.api.Test;

class ModDataGeneratorsTest {

    @Test
    void gatherDataAddsTheSixProviders() {
        DataGenerator generator = new DataGenerator();
        TestHost.get().modBus.post(new GatherDataEvent(generator, true, true));
        Map<Class<?>, Map<?, ?>> made = generator.run();
        // The list comparison is order-sensitive, so it also fixes the order in which the map
        // lists the providers.
        assertEquals(List.of(ModRecipeProvider.class, ModBlockLootTableProvider.class, ModBlockTagsProvider.class,
                ModItemTagsProvider.class, ModBlockStateProvider.class, ModItemModelProvider.class), List.copyOf(made.keySet()));
        assertTrue(made.get(ModRecipeProvider.class).containsKey(new ResourceLocation("kimetsucraft", "wisteria_planks_from_log")));
        // The item tag output maps a tag key to a list of items, and the wisteria log's item must
        // be in that list.
        assertTrue(((List<?>) made.get(ModItemTagsProvider.class).get(ItemTags.f_13181_)).contains(ModBlocks.WISTERIA_SET.log().get().m_5456_()));
    }
}
