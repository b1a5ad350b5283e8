// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A name <-> value table of one kind of game object, filled when the host fires RegisterEvent.
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    // The registry of that registry key (one per name), created on first use.
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        ResourceLocation name = key.m_135782_();
        return (ForgeRegistry<V>) BY_NAME.computeIfAbsent(name, n -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    public static <V> ForgeRegistry<V> of(String namespace, String path) {
        return of(ResourceKey.<V>createRegistryKey(new ResourceLocation(namespace, path)));
    }

    // All registries, in creation order (blocks, then items, then the rest).
    public static synchronized List<ForgeRegistry<?>> all() {
        return new ArrayList<>(BY_NAME.values());
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) throw new IllegalArgumentException("Can't register null value for " + name + " in " + getRegistryName());
        V old = byName.get(name);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration " + name + " in " + getRegistryName());
        byName.put(name, value);
        byValue.put(value, name);
    }

    public void register(String name, V value) {
        register(new ResourceLocation(name), value);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return byName.containsKey(name);
    }

    @Override
    public boolean isEmpty() {
        return byName.isEmpty();
    }

    @Override
    public V getValue(ResourceLocation name) {
        // A missing name gives null here, while Forge returns the registry's default value, such
        // as air for blocks and items, when it has one.
        return name == null ? null : byName.get(name);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return value == null ? null : byValue.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byName.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byName.values());
    }

    @Override
    public Set<Map.Entry<ResourceLocation, V>> getEntries() {
        return Collections.unmodifiableSet(byName.entrySet());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + getRegistryName() + ", " + byName.size() + " entries]";
    }
}
