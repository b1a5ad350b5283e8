// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.tags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Data generation of item tags; block tags can be copied over to item tags. */
public abstract class ItemTagsProvider extends TagsProvider<Item> {
    private final CompletableFuture<TagsProvider.TagLookup<Block>> blockTags;
    private final Map<TagKey<Block>, TagKey<Item>> tagsToCopy = new LinkedHashMap<>();
    protected final String modId;

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, String modId, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider);
        this.blockTags = blockTags;
        this.modId = modId;
    }

    // copy(blockTag, itemTag): the item tag gets the items of what the block tag has
    protected void m_206421_(TagKey<Block> blockTag, TagKey<Item> itemTag) {
        tagsToCopy.put(blockTag, itemTag);
    }

    @Override
    public Map<TagKey<Item>, List<Object>> run() {
        Map<TagKey<Item>, List<Object>> out = super.run();
        TagsProvider.TagLookup<Block> lookup = blockTags == null ? null : blockTags.join();
        for (Map.Entry<TagKey<Block>, TagKey<Item>> e : tagsToCopy.entrySet()) {
            List<Object> entries = getOrCreateRawBuilder(e.getValue());
            if (lookup == null) continue;
            // A missing block tag is skipped here; Minecraft throws IllegalStateException for it.
            lookup.apply(e.getKey()).ifPresent(blocks -> blocks.forEach(b -> entries.add(b instanceof Block block ? block.m_5456_() : b)));
        }
        return out;
    }
}
