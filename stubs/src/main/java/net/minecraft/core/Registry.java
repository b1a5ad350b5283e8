// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Name -> value table of one kind of game object. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T register(ResourceLocation name, T value) {
        ResourceKey<T> k = ResourceKey.m_135785_(key, name);
        // Registering a name twice rebinds it in this stub. Minecraft rejects a duplicate key.
        Holder.Reference<T> ref = byName.computeIfAbsent(name, n -> new Holder.Reference<>(k));
        ref.bind(value);
        byValue.put(value, name);
        return value;
    }

    @Nullable
    public T get(@Nullable ResourceLocation name) {
        Holder.Reference<T> ref = name == null ? null : byName.get(name);
        return ref == null ? null : ref.value();
    }

    @Nullable
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public boolean containsKey(ResourceLocation name) { return byName.containsKey(name); }

    public Set<ResourceLocation> keySet() { return byName.keySet(); }

    // getHolderOrThrow: data-driven entries (damage types) may be named before any value is bound
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        // An unknown key gets a new unbound reference here, instead of the exception Minecraft
        // throws.
        return byName.computeIfAbsent(k.m_135782_(), n -> new Holder.Reference<>(k));
    }
}
