/*
 * Sends a position, text and colour from server to client, where they become a FloatingText handed
 * to FloatingTextManager. encode and decode keep the same field order, and handle moves the work
 * to the main thread and runs it only on the client. The client fills in lifetime, scale, style
 * and rise speed from its own GameplayConfig.COMMON values.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.client.fx.FloatingText;
import io.github.dramebex.kimetsucraft.client.fx.FloatingTextManager;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client message: shows a rising floating text (e.g. "+30 XP") at a world position.
 * Lifetime, scale and style come from the floatingText section of the gameplay config.
 */
public record S2C_FloatingText(Vec3 pos, String text, int color) {

    public static void encode(S2C_FloatingText msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.pos.f_82479_);
        buf.writeDouble(msg.pos.f_82480_);
        buf.writeDouble(msg.pos.f_82481_);
        // The order is x, y, z, text, colour, and decode reads the same order, so any new field
        // must be added to both at the same position.
        buf.m_130070_(msg.text);
        buf.writeInt(msg.color);
    }

    public static S2C_FloatingText decode(FriendlyByteBuf buf) {
        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        String text = buf.m_130277_();
        int color = buf.readInt();
        return new S2C_FloatingText(pos, text, color);
    }

    public static void handle(S2C_FloatingText msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    /**
     * Client-only class, so Minecraft and the floating text classes are reached only through
     * DistExecutor on the client.
     */
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_FloatingText msg) {
            var mc = Minecraft.m_91087_();
            // When mc.f_91073_ is null the message is ignored, because its m_46467_ value is
            // passed to FloatingText below.
            if (mc.f_91073_ == null) return;
            var cfg = GameplayConfig.COMMON;
            // The enabled flag is read on the receiving client, so a client that turns it off
            // shows nothing even though the server still sends the message.
            if (!cfg.xpFloatingTextEnabled.get()) return;

            FloatingTextManager.add(new FloatingText(
                    msg.pos, msg.text, msg.color, mc.f_91073_.m_46467_(),
                    cfg.xpFloatingTextLifetimeTicks.get(),
                    cfg.xpFloatingTextScale.get().floatValue(),
                    cfg.xpFloatingTextBold.get(),
                    cfg.xpFloatingTextShadow.get(),
                    cfg.xpFloatingTextSeeThrough.get(),
                    cfg.xpFloatingTextYSpeed.get().floatValue()));
        }
    }
}
