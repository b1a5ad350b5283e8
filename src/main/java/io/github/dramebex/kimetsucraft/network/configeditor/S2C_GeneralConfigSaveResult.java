/*
 * Delivers a config save outcome to the client, where GeneralConfigEditorClientState stores it
 * together with the snapshot the result carries. The wire format is left entirely to the encode
 * and decode of GeneralConfigSaveResult.
 */
package io.github.dramebex.kimetsucraft.network.configeditor;

import io.github.dramebex.kimetsucraft.client.screen.GeneralConfigEditorClientState;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigSaveResult;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2C_GeneralConfigSaveResult(GeneralConfigSaveResult result) {

    public static void encode(S2C_GeneralConfigSaveResult msg, FriendlyByteBuf buf) {
        GeneralConfigSaveResult.encode(msg.result(), buf);
    }

    public static S2C_GeneralConfigSaveResult decode(FriendlyByteBuf buf) {
        return new S2C_GeneralConfigSaveResult(GeneralConfigSaveResult.decode(buf));
    }

    public static void handle(S2C_GeneralConfigSaveResult msg,
                              Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Runs on the client main thread and only on the client dist. The result is stored first,
        // then the snapshot taken from that result.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    GeneralConfigEditorClientState.setLastSaveResult(msg.result());
                    GeneralConfigEditorClientState.setLastSnapshot(msg.result().snapshot());
                }));
        ctx.setPacketHandled(true);
    }
}
