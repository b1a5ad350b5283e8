/*
 * Returns the server's verdict on a charge the client has already started locally, and the client
 * either confirms it or rolls it back through ClientEvents. The message is a boolean plus a
 * string, written and read in that order. handle runs the client-side reaction on the main thread
 * and only on the client dist.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.ClientEvents;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー側のチャージ可否判定をクライアントに通知する応答パケット。
 *
 * <ul>
 *   <li>{@code allowed=true}: クライアント側のチャージを確定する</li>
 *   <li>{@code allowed=false}: クライアント側のチャージを取り消し、
 *       エラーメッセージがあればアクションバーに表示する</li>
 * </ul>
 */
public class S2C_RengokuChargeResponse {
    private final boolean allowed;
    private final String errorMessage;

    public S2C_RengokuChargeResponse(boolean allowed, String errorMessage) {
        this.allowed = allowed;
        // A null message is stored as empty so encode never writes null, and the client treats
        // empty as having no message to show.
        this.errorMessage = errorMessage != null ? errorMessage : "";
    }

    public static void encode(S2C_RengokuChargeResponse msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.allowed);
        buf.m_130070_(msg.errorMessage);
    }

    public static S2C_RengokuChargeResponse decode(FriendlyByteBuf buf) {
        boolean allowed = buf.readBoolean();
        String errorMessage = buf.m_130277_();
        return new S2C_RengokuChargeResponse(allowed, errorMessage);
    }

    public static void handle(S2C_RengokuChargeResponse msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_RengokuChargeResponse msg) {
            if (msg.allowed) {
                ClientEvents.confirmChargingFromServer();
            } else {
                ClientEvents.cancelChargingFromServer();
                // Empty means the rejection is silent: charging is cancelled but nothing is
                // displayed.
                if (!msg.errorMessage.isEmpty()) {
                    LocalPlayer player = Minecraft.m_91087_().f_91074_;
                    if (player != null) {
                        // The second argument true places the text on the action bar, as the class
                        // comment describes; if there is no local player, the message is skipped.
                        player.m_5661_(Component.m_237113_(msg.errorMessage), true);
                    }
                }
            }
        }
    }
}
