/*
 * Syncs sword render settings for every variant in one CompoundTag, and the client hands it to
 * SwordRenderRegistry.importSyncTag on its main thread. encode and decode move only that tag.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.client.render.item.SwordRenderRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: 全 variant の剣の描画設定を一括同期。
 */
public record S2C_SyncSwordRenderConfig(CompoundTag stateTag) {

    public static void encode(S2C_SyncSwordRenderConfig msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.stateTag());
    }

    public static S2C_SyncSwordRenderConfig decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A null read is replaced with an empty CompoundTag rather than passed on.
        return new S2C_SyncSwordRenderConfig(tag != null ? tag : new CompoundTag());
    }

    public static void handle(S2C_SyncSwordRenderConfig msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // enqueueWork defers the import off the network thread, and unsafeRunWhenOn skips it
        // entirely unless running on the client.
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        SwordRenderRegistry.importSyncTag(msg.stateTag())
                ));
        ctx.setPacketHandled(true);
    }
}
