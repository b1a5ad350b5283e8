/*
 * Keeps the server's marks render state in a static cache backed by marks_render.snbt, in a
 * kimetsucraft folder under serverconfig, and sends that state to clients. Each public read or
 * save first calls ensureLoaded, which reads the file only when it is given a different server
 * instance from the last one. A missing file is seeded from the common gameplay config and written
 * out. The cache itself is never handed out: getState returns it through m_6426_. save normalizes
 * the request, writes the file, and only then replaces the cache. clear resets both fields, so the
 * next call reloads from disk.
 */
package io.github.dramebex.kimetsucraft.tuner;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderProfile;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncMarksRenderConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

public final class ServerMarksRenderConfigService {
    private static final String FILE_NAME = "marks_render.snbt";
    /**
     * The server the cache belongs to, compared by reference. It is null before the first load and
     * after clear.
     */
    @Nullable
    private static MinecraftServer activeServer;
    /**
     * Every public method calls ensureLoaded before reading this, so this initial value is
     * replaced before callers see state.
     */
    private static CompoundTag cachedState = MarksRenderStateCodec.emptyRoot();

    private ServerMarksRenderConfigService() {}

    public static void syncTo(ServerPlayer player) {
        // The state is sent only to this player, after loading it for the player's server if
        // needed.
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2C_SyncMarksRenderConfig(getState(player.f_8924_)));
    }

    public static void broadcast(MinecraftServer server) {
        // The state is fetched once, and the same compound goes into every player's packet.
        CompoundTag state = getState(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2C_SyncMarksRenderConfig(state));
        }
    }

    public static SaveResult save(MinecraftServer server, @Nullable CompoundTag requestedState) {
        // Loading first sets activeServer to this server, so the cache assigned below is not
        // replaced by a reload on the next read.
        ensureLoaded(server);
        CompoundTag normalized = MarksRenderStateCodec.normalizeRoot(requestedState);
        try {
            MarksRenderStateCodec.saveToFile(resolveFile(server), normalized);
            // The cache changes only after the write succeeds. On failure it keeps the previous
            // state, and the result reports the error.
            cachedState = normalized.m_6426_();
            return new SaveResult(true, "Marks render config saved on the server.");
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Failed to save server marks render config", ex);
            return new SaveResult(false, "Failed to save marks render config on the server.");
        }
    }

    public static CompoundTag getState(MinecraftServer server) {
        ensureLoaded(server);
        return cachedState.m_6426_();
    }

    public static void clear() {
        // Forgetting the server forces the next call to load from disk again, even for the same
        // server instance.
        activeServer = null;
        cachedState = MarksRenderStateCodec.emptyRoot();
    }

    // Loads the state once per server instance; a missing file is seeded from the common config.
    private static void ensureLoaded(MinecraftServer server) {
        if (activeServer == server) return;
        // activeServer is set before loading, so a failed load is not retried on later calls for
        // the same server until clear runs.
        activeServer = server;
        Path file = resolveFile(server);
        try {
            cachedState = Files.exists(file)
                    ? MarksRenderStateCodec.loadFromFile(file)
                    : createInitialState();
            // Writing the seeded state on first load means later loads read the file instead of
            // the config.
            if (!Files.exists(file)) {
                MarksRenderStateCodec.saveToFile(file, cachedState);
            }
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Failed to load server marks render config from {}", file, ex);
            // On any load or seeding failure the config defaults are used in memory only, and the
            // file is left as it was.
            cachedState = createInitialState();
        }
    }

    private static CompoundTag createInitialState() {
        MarksRenderProfile profile = new MarksRenderProfile();
        profile.setIconSize(GameplayConfig.COMMON.marksRenderIconSize.get());
        profile.setIconSpacing(GameplayConfig.COMMON.marksRenderIconSpacing.get());
        profile.setYOffset(GameplayConfig.COMMON.marksRenderYOffset.get());
        profile.setMaxDistance(GameplayConfig.COMMON.marksRenderMaxDistance.get());
        profile.setHideWhenSneaking(GameplayConfig.COMMON.marksRenderHideWhenSneaking.get());
        profile.setConstantLight(GameplayConfig.COMMON.marksRenderConstantLight.get());
        profile.setRenderMode(GameplayConfig.COMMON.marksRenderMode.get());
        profile.setColorBoost(GameplayConfig.COMMON.marksRenderColorBoost.get());
        profile.setTextTopmost(GameplayConfig.COMMON.marksRenderTextTopmost.get());
        // Config values pass through the codec, so they are clamped and an invalid mode becomes
        // TEXT.
        return MarksRenderStateCodec.writeProfile(profile);
    }

    private static Path resolveFile(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_)
                .resolve("serverconfig")
                .resolve("kimetsucraft")
                .resolve(FILE_NAME);
    }

    public record SaveResult(boolean success, String message) {}
}
