/*
 * Carries the option index a player clicked in a dialogue session from client to server and hands
 * it to DialogueManager.
 */
package io.github.dramebex.kimetsucraft.dialogue.network;

import io.github.dramebex.kimetsucraft.dialogue.DialogueManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: player clicked option {@code optionIndex} in the dialogue
 * identified by {@code sessionId}.
 */
public record C2S_DialogueResponse(UUID sessionId, int optionIndex) {

    public static void encode(C2S_DialogueResponse msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.sessionId());
        buf.m_130130_(msg.optionIndex());
    }

    public static C2S_DialogueResponse decode(FriendlyByteBuf buf) {
        // Reads the fields in the order encode writes them: session id, then option index.
        return new C2S_DialogueResponse(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(C2S_DialogueResponse msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // enqueueWork runs the lambda on the main thread, not on the network thread that delivered
        // the packet.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // With no sender there is no player to act for, so the packet is ignored.
            if (sender == null) return;
            DialogueManager.getInstance().handleResponse(sender, msg.sessionId(), msg.optionIndex());
        });
        ctx.setPacketHandled(true);
    }
}
