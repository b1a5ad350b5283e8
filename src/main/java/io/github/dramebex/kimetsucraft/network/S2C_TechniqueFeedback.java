/*
 * Shows short server-sent feedback text on the client's action bar in one of three colors. The
 * message travels as a string followed by an int color code, and handle defers display to the main
 * thread on clients only. A null message becomes an empty string.
 */
package io.github.dramebex.kimetsucraft.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 技術の失敗・成功などの簡易フィードバックをクライアントのアクションバーに表示するためのパケット。
 */
public class S2C_TechniqueFeedback {
    // 色コード: 0=RED, 1=YELLOW, 2=WHITE（デフォルトはRED）
    private final String message;
    private final int colorCode;

    public S2C_TechniqueFeedback(String message, int colorCode) {
        this.message = (message == null) ? "" : message;
        this.colorCode = colorCode;
    }
    /**
     * Uses color code 0, which renders red.
     */
    public S2C_TechniqueFeedback(String message) { this(message, 0); }

    public static void encode(S2C_TechniqueFeedback msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.message);
        buf.writeInt(msg.colorCode);
    }

    public static S2C_TechniqueFeedback decode(FriendlyByteBuf buf) {
        String msg = buf.m_130277_();
        int color = buf.readInt();
        return new S2C_TechniqueFeedback(msg, color);
    }

    public static void handle(S2C_TechniqueFeedback msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    // 物理サーバーではクライアント専用クラスを参照しない
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_TechniqueFeedback msg) {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer p = mc.f_91074_;
            // Nothing is shown before a local player exists.
            if (p == null) return;
            // Any code other than 1 or 2 takes the default branch. For example, 5 or -1 both show
            // red.
            ChatFormatting color = switch (msg.colorCode) {
                case 1 -> ChatFormatting.YELLOW;
                case 2 -> ChatFormatting.WHITE;
                default -> ChatFormatting.RED;
            };
            p.m_5661_(Component.m_237113_(msg.message).m_130940_(color), true);
        }
    }
}
