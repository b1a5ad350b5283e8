// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util.profiling;

/** Section timer; a no-op here. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};

    default void push(String name) {}

    default void pop() {}
}
