/*
 * Sends the raw bytes of one of the mod's server config files to each connected player. broadcast
 * sends only when a server is running and the config is a server-type config of this mod. The file
 * name must be in the fixed set, and the data must be file-backed. It reads the file from disk,
 * sends one shared message per player and returns the number of recipients, or 0 when it skips or
 * fails.
 */
package io.github.dramebex.kimetsucraft.configsync;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.configsync.S2C_SyncServerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ServerConfigSyncService {
    /**
     * Only these four file names qualify, so any other server config of the mod is never synced.
     */
    private static final Set<String> KIMETSU_SERVER_CONFIG_FILES = Set.of(
        "kimetsucraft-gameplay-common.toml",
        "kimetsucraft-techniques-common.toml",
        "kimetsucraft-internal-common.toml",
        "kimetsucraft-profiles-common.toml");

    public static int broadcast(ModConfig config) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null
            || !isKimetsuServerConfig(config)
            || !isDiskBacked(config)) {
            return 0;
        }

        byte[] bytes;
        try {
            // The bytes are taken from the file on disk rather than from memory. Both I/O and
            // runtime failures are logged and end the broadcast with 0.
            bytes = Files.readAllBytes(config.getFullPath());
        } catch (IOException | RuntimeException ex) {
            KimetsuCraft.LOGGER.warn("Failed to read server config {} for hot sync: {}", config.getFileName(), ex.getMessage());
            return 0;
        }

        int recipients = 0;
        // One message instance is built and reused for every player.
        S2C_SyncServerConfig message = new S2C_SyncServerConfig(config.getFileName(), bytes);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
            recipients++;
        }

        // The sync is logged only when at least one client was sent the file.
        if (recipients > 0) {
            KimetsuCraft.LOGGER.info("Synced {} to {} connected client(s)", config.getFileName(), recipients);
        }
        return recipients;
    }

    /**
     * A null config returns false before any other check runs.
     */
    public static boolean isKimetsuServerConfig(ModConfig config) {
        return config != null
            && config.getType() == ModConfig.Type.SERVER
            && "kimetsucraft".equals(config.getModId())
            && KIMETSU_SERVER_CONFIG_FILES.contains(config.getFileName());
    }

    /**
     * Only CommentedFileConfig data counts as disk-backed, and any other config data is skipped by
     * broadcast.
     */
    private static boolean isDiskBacked(ModConfig config) {
        return config.getConfigData() instanceof CommentedFileConfig;
    }

    private ServerConfigSyncService() {}
}
