/*
 * Carries one server config file, by name and raw bytes, from server to client and loads those
 * bytes into the matching tracked ModConfig. The constructor and the bytes accessor each clone the
 * array, so the record never shares its array with the sender or with a reader. The handler queues
 * its work on the main thread and runs the client part only on the client dist, where it does
 * nothing if the client is hosting the server itself.
 */
package io.github.dramebex.kimetsucraft.network.configsync;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkEvent;

public record S2C_SyncServerConfig(String fileName, byte[] bytes) {

    /**
     * Upper bound passed to the byte-array read in decode: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static final int MAX_CONFIG_BYTES = 2 * 1024 * 1024;

    public S2C_SyncServerConfig(String fileName, byte[] bytes) {
        // Decoding also goes through this constructor, so a packet with a blank name throws while
        // it is being read.
        if (fileName == null || fileName.isBlank()) {
            throw new IllegalArgumentException("Server config sync packet requires a file name");
        }
        this.fileName = fileName;
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    public static void encode(S2C_SyncServerConfig msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.fileName());
        buf.m_130087_(msg.bytes());
    }

    public static S2C_SyncServerConfig decode(FriendlyByteBuf buf) {
        return new S2C_SyncServerConfig(buf.m_130277_(), buf.m_130101_(MAX_CONFIG_BYTES));
    }

    public static void handle(S2C_SyncServerConfig msg, Supplier<NetworkEvent.Context> ctxSup) {
        // Client-only handler implementation.
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    public byte[] bytes() {
        return this.bytes.clone();
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandlers {
        private static void apply(S2C_SyncServerConfig msg) {
            // Skip when playing on the integrated (local) server.
            if (Minecraft.m_91087_().m_91090_()) {
                return;
            }

            // Files are matched by name in the tracker's file map; an unknown name is logged and
            // the packet is dropped.
            ModConfig config = ConfigTracker.INSTANCE.fileMap().get(msg.fileName());
            if (config == null) {
                KimetsuCraft.LOGGER.warn("Received server config sync for unknown file {}", msg.fileName());
                return;
            }
            if (config.getSpec() instanceof ForgeConfigSpec spec) {
                spec.afterReload();
            }
            config.acceptSyncedConfig(msg.bytes());
        }
    }
}
