/*
 * Keeps one sword render config tag per running server in static fields. It loads the tag lazily
 * from an SNBT file under the server's serverconfig/kimetsucraft folder and sends it to players as
 * S2C_SyncSwordRenderConfig packets. ensureLoaded reloads only when it is handed a different
 * server object, so getState, save, syncTo and broadcast all share cachedState. clear drops the
 * binding so that the next call reads the file again. save normalizes the requested tag through
 * SwordRenderStateCodec and writes it to disk before the cache changes.
 */
package io.github.dramebex.kimetsucraft.tuner;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncSwordRenderConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

public final class ServerSwordRenderConfigService {
    private static final String FILE_NAME = "sword_render.snbt";
    /**
     * The server whose file cachedState came from, compared by identity in ensureLoaded; null
     * means nothing is loaded yet.
     */
    @Nullable private static MinecraftServer activeServer;
    /**
     * Holds the empty root until the first load, and falls back to it after clear or a failed
     * load.
     */
    private static CompoundTag cachedState = SwordRenderStateCodec.emptyRoot();

    private ServerSwordRenderConfigService() {}

    public static void syncTo(ServerPlayer player) {
        // The server passed to getState is the player's f_8924_, so a player on a server that was
        // never seen before triggers a load first.
        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2C_SyncSwordRenderConfig(getState(player.f_8924_)));
    }

    public static void broadcast(MinecraftServer server) {
        // The state is fetched once before the loop so every player receives the same tag.
        CompoundTag state = getState(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new S2C_SyncSwordRenderConfig(state));
        }
    }

    public static SaveResult save(MinecraftServer server, @Nullable CompoundTag requestedState) {
        // Binds the cache to this server first, so a later getState does not reload from disk and
        // replace the value assigned below.
        ensureLoaded(server);
        CompoundTag normalized = SwordRenderStateCodec.normalizeRoot(requestedState);
        try {
            SwordRenderStateCodec.saveToFile(resolveFile(server), normalized);
            // The cache changes only after the write succeeds, so on failure clients keep seeing
            // the previously saved state.
            cachedState = normalized.m_6426_();
            return new SaveResult(true, "Sword render config saved.");
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Failed to save sword render config", ex);
            return new SaveResult(false, "Failed to save sword render config.");
        }
    }

    public static CompoundTag getState(MinecraftServer server) {
        ensureLoaded(server);
        return cachedState.m_6426_();
    }

    /**
     * Resets both fields, so the next call of any method reloads from whichever server it is
     * given.
     */
    public static void clear() {
        activeServer = null;
        cachedState = SwordRenderStateCodec.emptyRoot();
    }

    private static void ensureLoaded(MinecraftServer server) {
        // Same server object means the cache is current, and no file access happens.
        if (activeServer == server) {
            return;
        }
        // This is set before the load attempt, so a load that throws is not retried for this
        // server and the empty root stays cached.
        activeServer = server;
        Path file = resolveFile(server);
        try {
            cachedState = Files.exists(file)
                    ? SwordRenderStateCodec.loadFromFile(file)
                    : SwordRenderStateCodec.emptyRoot();
            // A missing file is written out with the empty root, so a default file exists on disk
            // after the first access.
            if (!Files.exists(file)) {
                SwordRenderStateCodec.saveToFile(file, cachedState);
            }
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Failed to load sword render config from {}", file, ex);
            cachedState = SwordRenderStateCodec.emptyRoot();
        }
    }

    private static Path resolveFile(MinecraftServer server) {
        // Produces <m_129843_(f_78182_)>/serverconfig/kimetsucraft/sword_render.snbt; save and
        // ensureLoaded both use this path.
        return server.m_129843_(LevelResource.f_78182_)
                .resolve("serverconfig")
                .resolve("kimetsucraft")
                .resolve(FILE_NAME);
    }

    /**
     * Result handed back to save's caller, with a short text that can be shown to the requester.
     */
    public record SaveResult(boolean success, String message) {}
}
