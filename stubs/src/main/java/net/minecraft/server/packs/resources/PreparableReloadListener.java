// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** Reloads in two steps: prepare off-thread, wait at the barrier, then apply. */
public interface PreparableReloadListener {
    // reload
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager,
            ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler,
            Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    interface PreparationBarrier {
        // wait
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
