// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry entry: its value and, when registered, its key. */
public interface Holder<T> {
    // value
    T value();

    // unwrapKey
    Optional<ResourceKey<T>> m_203543_();

    // is(tag)
    boolean m_203656_(TagKey<T> tag);

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    final class Direct<T> implements Holder<T> {
        private final T value;

        public Direct(T value) { this.value = value; }

        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
        @Override public boolean m_203656_(TagKey<T> tag) { return false; }
        @Override public String toString() { return "Direct{" + value + "}"; }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key) { this.key = key; }

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public void bind(T value) { this.value = value; }

        public void bindTags(Set<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }

        public ResourceKey<T> key() { return key; }

        /**
         * An unbound reference gives null in this stub. Minecraft throws an IllegalStateException.
         */
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
