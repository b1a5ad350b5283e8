/*
 * Opens the profile override editor on the client from a server-sent snapshot. Encoding and
 * decoding go through ProfileOverrideEditorSnapshot. On receipt, the client state is cleared and
 * seeded with the new snapshot. Then a GeneralConfigEditorScreen is opened that holds both the
 * last general config snapshot and this profile snapshot.
 */
package io.github.dramebex.kimetsucraft.network.profileeditor;

import io.github.dramebex.kimetsucraft.client.screen.GeneralConfigEditorClientState;
import io.github.dramebex.kimetsucraft.client.screen.GeneralConfigEditorScreen;
import io.github.dramebex.kimetsucraft.client.screen.ProfileOverrideEditorClientState;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigEditorSnapshot;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideEditorSnapshot;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client : ouvre l'éditeur d'overrides de profils de personnage.
 */
public record S2C_OpenProfileOverrideEditor(ProfileOverrideEditorSnapshot snapshot) {

    public static void encode(S2C_OpenProfileOverrideEditor m, FriendlyByteBuf buf) {
        ProfileOverrideEditorSnapshot.encode(m.snapshot(), buf);
    }

    public static S2C_OpenProfileOverrideEditor decode(FriendlyByteBuf buf) {
        return new S2C_OpenProfileOverrideEditor(ProfileOverrideEditorSnapshot.decode(buf));
    }

    public static void handle(S2C_OpenProfileOverrideEditor m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // DistExecutor makes apply run only on the client, so the client-only screen classes are
        // never reached on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(m)));
        ctx.setPacketHandled(true);
    }

    /**
     * This nested holder keeps the client-only references out of the outer record's handle method.
     */
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_OpenProfileOverrideEditor m) {
            // Reset comes before setLastSnapshot, so state from an earlier session, such as an old
            // save result, does not carry over into the newly opened editor.
            ProfileOverrideEditorClientState.reset();
            ProfileOverrideEditorClientState.setLastSnapshot(m.snapshot());

            GeneralConfigEditorSnapshot generalSnapshot = GeneralConfigEditorClientState.getLastSnapshot();
            // If no general config snapshot has been received yet, an empty one with the
            // "gameplay" id is built so that the screen can still open.
            if (generalSnapshot == null) {
                generalSnapshot = new GeneralConfigEditorSnapshot(
                        "gameplay",
                        java.util.List.of(),
                        java.util.List.of(),
                        new CompoundTag(),
                        new CompoundTag(),
                        java.util.List.of()
                );
            }

            // The same profile snapshot is passed to the screen and stored in client state.
            Minecraft.m_91087_().m_91152_(new GeneralConfigEditorScreen(generalSnapshot, m.snapshot()));
        }
    }
}
