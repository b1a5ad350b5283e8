/*
 * Returns the outcome of a profile override save to the client. The handler stores both the result
 * and the snapshot that the result carries in ProfileOverrideEditorClientState. It does not open
 * or refresh a screen itself.
 */
package io.github.dramebex.kimetsucraft.network.profileeditor;

import io.github.dramebex.kimetsucraft.client.screen.ProfileOverrideEditorClientState;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideSaveResult;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client : résultat de sauvegarde de l'éditeur d'overrides de profils.
 */
public record S2C_ProfileOverrideSaveResult(ProfileOverrideSaveResult result) {

    public static void encode(S2C_ProfileOverrideSaveResult m, FriendlyByteBuf buf) {
        ProfileOverrideSaveResult.encode(m.result(), buf);
    }

    public static S2C_ProfileOverrideSaveResult decode(FriendlyByteBuf buf) {
        return new S2C_ProfileOverrideSaveResult(ProfileOverrideSaveResult.decode(buf));
    }

    public static void handle(S2C_ProfileOverrideSaveResult m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The client-only update is guarded by DistExecutor, like the open packet.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ProfileOverrideEditorClientState.setLastSaveResult(m.result());
            // The snapshot is replaced from the result, so the editor then shows the server's view
            // after the save rather than the local edits.
            ProfileOverrideEditorClientState.setLastSnapshot(m.result().snapshot());
        }));
        ctx.setPacketHandled(true);
    }
}
