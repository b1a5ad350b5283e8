/*
 * Carries a dialogue session id from client to server. On the server thread it passes that id,
 * with the sending player, to DialogueManager's handleClose.
 */
package io.github.dramebex.kimetsucraft.dialogue.network;

import io.github.dramebex.kimetsucraft.dialogue.DialogueManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: player closed the dialogue screen of session {@code sessionId}. */
public record C2S_CloseDialogue(UUID sessionId) {

    public static void encode(C2S_CloseDialogue msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.sessionId());
    }

    public static C2S_CloseDialogue decode(FriendlyByteBuf buf) {
        // Reads back the single value that encode writes, so the two must change together.
        return new C2S_CloseDialogue(buf.m_130259_());
    }

    public static void handle(C2S_CloseDialogue msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Without a sending player there is nobody to close the session for, so the message is
            // dropped.
            if (sender == null) return;
            DialogueManager.getInstance().handleClose(sender, msg.sessionId());
        });
        ctx.setPacketHandled(true);
    }
}
