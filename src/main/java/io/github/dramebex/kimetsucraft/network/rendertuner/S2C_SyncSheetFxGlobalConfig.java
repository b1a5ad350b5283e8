/*
 * Sends a CompoundTag of shared slash settings to the client, where the handler loads it into
 * SheetFxGlobalRegistry and then has ClientEffectManager clear its dynamic types. Both steps run
 * on the client's main thread through enqueueWork, and only on the client dist.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.client.fx.ClientEffectManager;
import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: 斬撃共通設定を同期し、動的に生成されたエフェクト種別を破棄する。
 */
public record S2C_SyncSheetFxGlobalConfig(CompoundTag stateTag) {

    public static void encode(S2C_SyncSheetFxGlobalConfig msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.stateTag());
    }

    public static S2C_SyncSheetFxGlobalConfig decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A null tag from the buffer becomes an empty CompoundTag, so the handler never receives
        // null state.
        return new S2C_SyncSheetFxGlobalConfig(tag != null ? tag : new CompoundTag());
    }

    public static void handle(S2C_SyncSheetFxGlobalConfig msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            SheetFxGlobalRegistry.importSyncTag(msg.stateTag());
            ClientEffectManager.clearDynamicTypes();
        }));
        ctx.setPacketHandled(true);
    }
}
