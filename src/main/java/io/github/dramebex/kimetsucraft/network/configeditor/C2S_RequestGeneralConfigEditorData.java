/*
 * Client request for a general config editor snapshot, optionally narrowed to one domain id. On
 * the server thread the sender is checked, then a snapshot from
 * GeneralConfigAdminService.buildSnapshot is sent back to that sender alone.
 */
package io.github.dramebex.kimetsucraft.network.configeditor;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigAdminService;
import io.github.dramebex.kimetsucraft.network.KCNetwork;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record C2S_RequestGeneralConfigEditorData(@Nullable String domainId) {

    public static void encode(C2S_RequestGeneralConfigEditorData msg, FriendlyByteBuf buf) {
        // A presence flag comes before the string so that a null domain id survives the round
        // trip. decode reads the flag first and yields null when it is false.
        buf.writeBoolean(msg.domainId() != null);
        if (msg.domainId() != null) {
            buf.m_130070_(msg.domainId());
        }
    }

    public static C2S_RequestGeneralConfigEditorData decode(FriendlyByteBuf buf) {
        return new C2S_RequestGeneralConfigEditorData(buf.readBoolean() ? buf.m_130277_() : null);
    }

    public static void handle(C2S_RequestGeneralConfigEditorData msg,
                              Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A sender that fails the m_20310_(2) check gets no reply. A warning identifying the
            // sender is logged only when a sender exists; a null sender is dropped without
            // logging.
            if (sender == null || !sender.m_20310_(2)) {
                if (sender != null) {
                    KimetsuCraft.LOGGER.warn(
                            "Player {} ({}) attempted to request general config editor without admin permissions",
                            sender.m_7755_().getString(), sender.m_20148_());
                }
                return;
            }

            // A null domain id is passed to buildSnapshot unchanged.
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new S2C_GeneralConfigEditorData(
                            GeneralConfigAdminService.buildSnapshot(msg.domainId())));
        });
        ctx.setPacketHandled(true);
    }
}
