/*
 * Sends a dialogue page from server to client: session id, body text, speaker name and a list of
 * option DTOs. On the client it is handed to the open DialogueScreen.
 */
package io.github.dramebex.kimetsucraft.dialogue.network;

import io.github.dramebex.kimetsucraft.client.screen.DialogueScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: replace the current dialogue's text + option list. */
public record S2C_UpdateDialogue(
        UUID sessionId,
        String text,
        String speaker,
        List<DialogueOptionDTO> options
) {

    public static void encode(S2C_UpdateDialogue msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.sessionId());
        // Text is capped at 4096 and speaker at 256 characters; decode uses the same limits, and
        // write order must match read order field by field.
        buf.m_130072_(msg.text(), 4096);
        buf.m_130072_(msg.speaker(), 256);
        // The count goes before the options so decode knows how many DialogueOptionDTO entries to
        // read; an empty list is sent as zero.
        buf.m_130130_(msg.options().size());
        for (DialogueOptionDTO o : msg.options()) DialogueOptionDTO.encode(o, buf);
    }

    public static S2C_UpdateDialogue decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        String text = buf.m_130136_(4096);
        String speaker = buf.m_130136_(256);
        int n = buf.m_130242_();
        List<DialogueOptionDTO> opts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) opts.add(DialogueOptionDTO.decode(buf));
        return new S2C_UpdateDialogue(id, text, speaker, opts);
    }

    public static void handle(S2C_UpdateDialogue msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_UpdateDialogue msg) {
            Screen screen = Minecraft.m_91087_().f_91080_;
            // Unlike the close packet, no session id is compared: any open DialogueScreen gets the
            // update, and with none open it is dropped.
            if (screen instanceof DialogueScreen ds) {
                ds.applyUpdate(msg);
            }
        }
    }
}
