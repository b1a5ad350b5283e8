package io.github.dramebex.kimetsucraft.dialogue.network;

import net.minecraft.network.FriendlyByteBuf;

/** Network DTO for one dialogue option. {@code index} is the key C2S sends back. */
public record DialogueOptionDTO(int index, String text) {

    public static void encode(DialogueOptionDTO dto, FriendlyByteBuf buf) {
        buf.m_130130_(dto.index());
        buf.m_130072_(dto.text(), 512);
    }

    public static DialogueOptionDTO decode(FriendlyByteBuf buf) {
        return new DialogueOptionDTO(buf.m_130242_(), buf.m_130136_(512));
    }
}
