// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Lookup of all registries (data generation). */
    interface Provider {
    }
}
