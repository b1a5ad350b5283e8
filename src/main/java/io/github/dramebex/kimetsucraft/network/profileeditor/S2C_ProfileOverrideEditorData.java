/*
 * Delivers a ProfileOverrideEditorSnapshot from server to client and stores it in
 * ProfileOverrideEditorClientState on the main thread. The snapshot class does its own encoding
 * and decoding.
 */
package io.github.dramebex.kimetsucraft.network.profileeditor;

import io.github.dramebex.kimetsucraft.client.screen.ProfileOverrideEditorClientState;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideEditorSnapshot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client : réponse à C2S_RequestProfileOverrideEditorData ; l'éditeur ouvert lit le nouveau snapshot.
 */
public record S2C_ProfileOverrideEditorData(ProfileOverrideEditorSnapshot snapshot) {

    public static void encode(S2C_ProfileOverrideEditorData m, FriendlyByteBuf buf) {
        ProfileOverrideEditorSnapshot.encode(m.snapshot(), buf);
    }

    public static S2C_ProfileOverrideEditorData decode(FriendlyByteBuf buf) {
        return new S2C_ProfileOverrideEditorData(ProfileOverrideEditorSnapshot.decode(buf));
    }

    public static void handle(S2C_ProfileOverrideEditorData m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Unlike the general config editor message, this one never opens a screen; it only
        // replaces the stored snapshot, and only when running on the client.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ProfileOverrideEditorClientState.setLastSnapshot(m.snapshot())));
        ctx.setPacketHandled(true);
    }
}
