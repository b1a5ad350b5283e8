/*
 * Sends the complete slash FX definition set as one CompoundTag and, on the client main thread,
 * passes it to SlashFxRegistry.importSyncTag. Nothing else happens on receipt.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.client.fx.SlashFxRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: スラッシュFXの全定義を一括同期。
 */
public record S2C_SyncSlashFxConfig(CompoundTag stateTag) {

    public static void encode(S2C_SyncSlashFxConfig msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.stateTag());
    }

    public static S2C_SyncSlashFxConfig decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // Falls back to an empty CompoundTag when the buffer yields null, so importSyncTag always
        // gets a non-null tag.
        return new S2C_SyncSlashFxConfig(tag != null ? tag : new CompoundTag());
    }

    public static void handle(S2C_SyncSlashFxConfig msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    SlashFxRegistry.importSyncTag(msg.stateTag());
                }));
        // This is set immediately, while the import itself runs later in the queued task.
        ctx.setPacketHandled(true);
    }
}
