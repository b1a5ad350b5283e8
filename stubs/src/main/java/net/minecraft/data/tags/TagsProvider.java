// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;

/** Data generation of tags: subclasses fill tags in m_6577_; the tags are kept in memory. */
public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput output;
    protected final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final Map<TagKey<T>, List<Object>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this.output = output;
        this.lookupProvider = lookupProvider;
    }

    // addTags
    protected abstract void m_6577_(HolderLookup.Provider provider);

    /** Runs m_6577_ and answers the tags: entries are values or tag keys. */
    @Override
    public Map<TagKey<T>, List<Object>> run() {
        // Entries are not checked; Minecraft fails a tag that references missing elements or tags.
        m_6577_(lookupProvider == null ? null : lookupProvider.join());
        return Collections.unmodifiableMap(builders);
    }

    protected List<Object> getOrCreateRawBuilder(TagKey<T> tag) {
        return builders.computeIfAbsent(tag, k -> new ArrayList<>());
    }

    /** The finished tags of another provider (what each tag contains), used when copying tags. */
    public interface TagLookup<T> extends Function<TagKey<T>, Optional<List<Object>>> {
    }
}
