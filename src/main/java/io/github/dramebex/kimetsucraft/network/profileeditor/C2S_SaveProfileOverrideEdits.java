/*
 * Sends an operator's override edits for one profile to the server and returns the outcome. The
 * tag and the refresh flag go to ProfileOverrideAdminService.save on the server thread. Its result
 * goes back to the sender only, wrapped in S2C_ProfileOverrideSaveResult, which the client uses to
 * update its editor state.
 */
package io.github.dramebex.kimetsucraft.network.profileeditor;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideAdminService;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client -> Server : opérateur sauvegarde les overrides d'un profil.
 */
public record C2S_SaveProfileOverrideEdits(
        String profileId,
        CompoundTag overrideTag,
        boolean refreshLiveEntities
) {

    public static void encode(C2S_SaveProfileOverrideEdits m, FriendlyByteBuf buf) {
        // Field order here must match decode: id, then tag, then flag. Unlike the request packet,
        // profileId has no presence flag, so it is written as a required value.
        buf.m_130070_(m.profileId());
        buf.m_130079_(m.overrideTag());
        buf.writeBoolean(m.refreshLiveEntities());
    }

    public static C2S_SaveProfileOverrideEdits decode(FriendlyByteBuf buf) {
        String profileId = buf.m_130277_();
        // A null tag read from the buffer is replaced by an empty CompoundTag, so save never
        // receives a null overrideTag.
        CompoundTag overrideTag = buf.m_130260_();
        boolean refreshLiveEntities = buf.readBoolean();
        return new C2S_SaveProfileOverrideEdits(
                profileId,
                overrideTag != null ? overrideTag : new CompoundTag(),
                refreshLiveEntities
        );
    }

    public static void handle(C2S_SaveProfileOverrideEdits m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // This uses the same gate and logging as the request packet. A rejected save makes no
            // change and sends the client no result.
            if (sender == null || !sender.m_20310_(2)) {
                if (sender != null) {
                    KimetsuCraft.LOGGER.warn(
                            "Player {} ({}) attempted to save profile overrides without admin permissions",
                            sender.m_7755_().getString(),
                            sender.m_20148_());
                }
                return;
            }

            // The save runs before the reply is built, so the result sent back already reflects
            // this edit.
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new S2C_ProfileOverrideSaveResult(
                            ProfileOverrideAdminService.save(m.profileId(), m.overrideTag(), m.refreshLiveEntities()))
            );
        });
        // Handled is set at once, while the save itself is still waiting in the work queue.
        ctx.setPacketHandled(true);
    }
}
