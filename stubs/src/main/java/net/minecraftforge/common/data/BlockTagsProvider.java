// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

// Data generation of block tags: subclasses add blocks to tags in m_6577_ (addTags); the tags are kept in memory.
public abstract class BlockTagsProvider implements DataProvider {
    protected final PackOutput output;
    protected final String modId;
    private final Map<TagKey<Block>, List<Block>> tags = new LinkedHashMap<>();

    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modId = modId;
    }

    // addTags
    protected abstract void m_6577_(HolderLookup.Provider provider);

    /** Runs m_6577_ and answers the tags. */
    @Override
    public Map<TagKey<Block>, List<Block>> run() {
        m_6577_(null);
        return Collections.unmodifiableMap(tags);
    }

    /** What each tag holds once the provider has run (item tags copy from it). */
    public CompletableFuture<TagsProvider.TagLookup<Block>> contentsGetter() {
        return CompletableFuture.completedFuture(tag -> Optional.ofNullable(tags.get(tag)).map(List::<Object>copyOf));
    }

    // tag
    protected TagAppender m_206424_(TagKey<Block> tag) {
        return new TagAppender(tags.computeIfAbsent(tag, k -> new ArrayList<>()));
    }

    public static class TagAppender {
        private final List<Block> entries;

        TagAppender(List<Block> entries) {
            this.entries = entries;
        }

        // add(T)
        public TagAppender m_255245_(Block block) {
            entries.add(block);
            return this;
        }

        // add(T...)
        public TagAppender m_255179_(Block... blocks) {
            Collections.addAll(entries, blocks);
            return this;
        }
    }
}
