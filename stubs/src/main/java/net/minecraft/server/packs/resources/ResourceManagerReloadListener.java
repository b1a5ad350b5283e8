// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener that does all its work in one step on the game thread. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager,
            ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler,
            Executor backgroundExecutor, Executor gameExecutor) {
        // Unlike Minecraft, nothing is recorded on reloadProfiler.
        return barrier.m_6769_((Object) null).thenRunAsync(() -> m_6213_(manager), gameExecutor);
    }

    // onResourceManagerReload
    void m_6213_(ResourceManager manager);
}
