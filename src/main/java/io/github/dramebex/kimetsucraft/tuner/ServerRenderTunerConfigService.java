/*
 * Keeps the server's entity render tuner profiles in a static cache backed by entity_render.snbt,
 * in a kimetsucraft folder under serverconfig, and syncs them to players. ensureLoaded reloads the
 * file only when it is given a different server instance from the last one, or after clear. save
 * normalizes, writes, then updates the cache. Unlike the marks service, loading never creates the
 * file: a missing file yields an empty profile list, and the file first appears on a successful
 * save.
 */
package io.github.dramebex.kimetsucraft.tuner;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncRenderTunerConfig;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

public final class ServerRenderTunerConfigService {
    private static final String FILE_NAME = "entity_render.snbt";
    @Nullable
    private static MinecraftServer activeServer;
    private static CompoundTag cachedState = RenderTunerStateCodec.emptyRoot();

    private ServerRenderTunerConfigService() {}

    public static void syncTo(ServerPlayer player) {
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2C_SyncRenderTunerConfig(getState(player.f_8924_)));
    }

    public static void broadcast(MinecraftServer server) {
        CompoundTag state = getState(server);
        // Every online player gets the same compound, fetched once before the loop.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2C_SyncRenderTunerConfig(state));
        }
    }

    public static SaveResult save(MinecraftServer server, @Nullable CompoundTag requestedState) {
        ensureLoaded(server);
        // Normalizing drops entries without a variant id and merges duplicate ids before anything
        // is written.
        CompoundTag normalized = RenderTunerStateCodec.normalizeRoot(requestedState);
        try {
            RenderTunerStateCodec.saveToFile(resolveFile(server), normalized);
            // The cache is replaced only after the file write succeeds, so a failed save leaves
            // the previous state active.
            cachedState = normalized.m_6426_();
            return new SaveResult(true, "Render tuner config saved on the server.");
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Failed to save server render tuner config", ex);
            return new SaveResult(false, "Failed to save render tuner config on the server.");
        }
    }

    public static CompoundTag getState(MinecraftServer server) {
        ensureLoaded(server);
        return cachedState.m_6426_();
    }

    public static void clear() {
        // The next call reloads from disk, even for the same server instance.
        activeServer = null;
        cachedState = RenderTunerStateCodec.emptyRoot();
    }

    // Loads the state once per server instance.
    private static void ensureLoaded(MinecraftServer server) {
        if (activeServer == server) return;
        // activeServer is set before loading, so a failed load is not retried until clear runs or
        // another server appears.
        activeServer = server;
        Path file = resolveFile(server);
        try {
            cachedState = RenderTunerStateCodec.loadFromFile(file);
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Failed to load server render tuner config from {}", file, ex);
            // The fallback lives in memory only. The unreadable file stays on disk until a
            // successful save overwrites it.
            cachedState = RenderTunerStateCodec.emptyRoot();
        }
    }

    private static Path resolveFile(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_)
                .resolve("serverconfig")
                .resolve("kimetsucraft")
                .resolve(FILE_NAME);
    }

    public record SaveResult(boolean success, String message) {}
}
