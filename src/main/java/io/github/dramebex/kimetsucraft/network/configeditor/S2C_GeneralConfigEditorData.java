/*
 * Delivers a GeneralConfigEditorSnapshot from server to client, and the snapshot class does its
 * own byte encoding. On the client the snapshot is always stored in
 * GeneralConfigEditorClientState. A GeneralConfigEditorScreen is opened from it only if one is not
 * already showing.
 */
package io.github.dramebex.kimetsucraft.network.configeditor;

import io.github.dramebex.kimetsucraft.client.screen.GeneralConfigEditorClientState;
import io.github.dramebex.kimetsucraft.client.screen.GeneralConfigEditorScreen;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigEditorSnapshot;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Answer to C2S_RequestGeneralConfigEditorData: the open editor picks the new snapshot up; opens one if none is open. */
public record S2C_GeneralConfigEditorData(GeneralConfigEditorSnapshot snapshot) {

    public static void encode(S2C_GeneralConfigEditorData msg, FriendlyByteBuf buf) {
        GeneralConfigEditorSnapshot.encode(msg.snapshot(), buf);
    }

    public static S2C_GeneralConfigEditorData decode(FriendlyByteBuf buf) {
        return new S2C_GeneralConfigEditorData(GeneralConfigEditorSnapshot.decode(buf));
    }

    public static void handle(S2C_GeneralConfigEditorData msg,
                              Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_GeneralConfigEditorData msg) {
            // The snapshot is stored before the screen check, so the client state holds the newest
            // snapshot whether or not a screen is opened.
            GeneralConfigEditorClientState.setLastSnapshot(msg.snapshot());
            Minecraft mc = Minecraft.m_91087_();
            // When mc.f_91080_ already is a GeneralConfigEditorScreen it is kept rather than
            // replaced, so only the stored snapshot changes.
            if (!(mc.f_91080_ instanceof GeneralConfigEditorScreen)) {
                mc.m_91152_(new GeneralConfigEditorScreen(msg.snapshot()));
            }
        }
    }
}
