/*
 * Saves a render tuner state tag sent by an operator and reports the outcome to that operator. The
 * tag goes to ServerRenderTunerConfigService.save, and a successful save is then broadcast through
 * the same service. The sender always gets an S2C_TechniqueFeedback with the result's message,
 * whether the save succeeded or failed.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_TechniqueFeedback;
import io.github.dramebex.kimetsucraft.tuner.ServerRenderTunerConfigService;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record C2S_SaveRenderTunerConfig(CompoundTag stateTag) {

    public static void encode(C2S_SaveRenderTunerConfig m, FriendlyByteBuf buf) {
        buf.m_130079_(m.stateTag());
    }

    public static C2S_SaveRenderTunerConfig decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A missing tag is turned into an empty CompoundTag, so save always receives a non-null
        // tag.
        return new C2S_SaveRenderTunerConfig(tag != null ? tag : new CompoundTag());
    }

    public static void handle(C2S_SaveRenderTunerConfig m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // This uses the same gate and warning as the profile editor packets. Rejected senders
            // get no feedback packet.
            if (sender == null || !sender.m_20310_(2)) {
                if (sender != null) {
                    KimetsuCraft.LOGGER.warn(
                            "Player {} ({}) attempted to save render tuner config without admin permissions",
                            sender.m_7755_().getString(),
                            sender.m_20148_());
                }
                return;
            }

            ServerRenderTunerConfigService.SaveResult result =
                    ServerRenderTunerConfigService.save(sender.f_8924_, m.stateTag());
            // Broadcasting happens only after a successful save, so a failed save does not push
            // state out.
            if (result.success()) {
                ServerRenderTunerConfigService.broadcast(sender.f_8924_);
            }
            // The feedback's second argument is 2 on success and 0 on failure, and the message
            // comes from the save result in both cases.
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new S2C_TechniqueFeedback(result.message(), result.success() ? 2 : 0)
            );
        });
        // Handled is flagged at once, before the queued save runs.
        ctx.setPacketHandled(true);
    }
}
