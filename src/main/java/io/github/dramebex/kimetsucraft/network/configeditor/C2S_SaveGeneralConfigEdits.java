/*
 * Client request to save edited general config values for one domain, with a flag asking for live
 * state to be refreshed. On the server thread, a sender who passes the m_20310_(2) check has the
 * edits applied by GeneralConfigAdminService.save. The outcome goes back to that sender only, as
 * S2C_GeneralConfigSaveResult.
 */
package io.github.dramebex.kimetsucraft.network.configeditor;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigAdminService;
import io.github.dramebex.kimetsucraft.network.KCNetwork;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record C2S_SaveGeneralConfigEdits(String domainId, CompoundTag valuesTag, boolean refreshLiveState) {

    public static void encode(C2S_SaveGeneralConfigEdits msg, FriendlyByteBuf buf) {
        // decode reads the domain id, values tag and refresh flag in this same order.
        buf.m_130070_(msg.domainId());
        buf.m_130079_(msg.valuesTag());
        buf.writeBoolean(msg.refreshLiveState());
    }

    public static C2S_SaveGeneralConfigEdits decode(FriendlyByteBuf buf) {
        String domainId = buf.m_130277_();
        CompoundTag valuesTag = buf.m_130260_();
        boolean refreshLiveState = buf.readBoolean();
        return new C2S_SaveGeneralConfigEdits(
                domainId,
                valuesTag != null ? valuesTag : new CompoundTag(),
                refreshLiveState);
    }

    public static void handle(C2S_SaveGeneralConfigEdits msg,
                              Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A sender who fails the check gets no reply and nothing is saved. Only a non-null
            // sender is logged.
            if (sender == null || !sender.m_20310_(2)) {
                if (sender != null) {
                    KimetsuCraft.LOGGER.warn(
                            "Player {} ({}) attempted to save general config edits without admin permissions",
                            sender.m_7755_().getString(), sender.m_20148_());
                }
                return;
            }

            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new S2C_GeneralConfigSaveResult(
                            GeneralConfigAdminService.save(
                                    msg.domainId(), msg.valuesTag(), msg.refreshLiveState())));
        });
        ctx.setPacketHandled(true);
    }
}
