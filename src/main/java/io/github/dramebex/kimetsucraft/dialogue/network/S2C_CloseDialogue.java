/*
 * Tells the client a dialogue session has ended by sending its UUID; the open DialogueScreen
 * closes only if its session id matches, so a late close for an older session leaves a newer
 * screen open.
 */
package io.github.dramebex.kimetsucraft.dialogue.network;

import io.github.dramebex.kimetsucraft.client.screen.DialogueScreen;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: dialogue session is over; closes the screen if it shows that session. */
public record S2C_CloseDialogue(UUID sessionId) {

    public static void encode(S2C_CloseDialogue msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.sessionId());
    }

    public static S2C_CloseDialogue decode(FriendlyByteBuf buf) {
        return new S2C_CloseDialogue(buf.m_130259_());
    }

    public static void handle(S2C_CloseDialogue msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // DistExecutor runs the handler only on the client dist, so the nested ClientHandlers
        // class, which refers to client-only Minecraft and screen classes, is not loaded on a
        // dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_CloseDialogue msg) {
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof DialogueScreen ds && ds.sessionId().equals(msg.sessionId())) {
                ds.closeFromServer();
            }
        }
    }
}
