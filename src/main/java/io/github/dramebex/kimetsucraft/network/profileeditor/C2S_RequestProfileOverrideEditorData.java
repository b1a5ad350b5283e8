/*
 * Carries an optional profile id from client to server and answers with editor data. On the server
 * thread, a sender who passes the m_20310_(2) check gets back an S2C_ProfileOverrideEditorData
 * built by ProfileOverrideAdminService.buildSnapshot for that id, and anyone else gets no reply.
 */
package io.github.dramebex.kimetsucraft.network.profileeditor;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideAdminService;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client -> Server : opérateur demande l'état de l'éditeur d'overrides de profils.
 */
public record C2S_RequestProfileOverrideEditorData(@Nullable String profileId) {

    public static void encode(C2S_RequestProfileOverrideEditorData m, FriendlyByteBuf buf) {
        // A boolean presence flag goes before the id so that a null id survives the round trip.
        // decode must read the flag first and read the string only when the flag is true, or the
        // buffer falls out of step.
        buf.writeBoolean(m.profileId() != null);
        if (m.profileId() != null) {
            buf.m_130070_(m.profileId());
        }
    }

    public static C2S_RequestProfileOverrideEditorData decode(FriendlyByteBuf buf) {
        boolean hasProfileId = buf.readBoolean();
        return new C2S_RequestProfileOverrideEditorData(hasProfileId ? buf.m_130277_() : null);
    }

    public static void handle(C2S_RequestProfileOverrideEditorData m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A null sender is dropped silently. A known player who fails the check is logged
            // before returning, and in both cases nothing is sent back.
            if (sender == null || !sender.m_20310_(2)) {
                if (sender != null) {
                    KimetsuCraft.LOGGER.warn(
                            "Player {} ({}) attempted to request profile override editor without admin permissions",
                            sender.m_7755_().getString(),
                            sender.m_20148_());
                }
                return;
            }

            // The reply goes only to the requesting player, and a null profileId is passed
            // unchanged to buildSnapshot.
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new S2C_ProfileOverrideEditorData(ProfileOverrideAdminService.buildSnapshot(m.profileId()))
            );
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
