/*
 * Tells the client to open KCVisualTunerScreen with a tab id, a variant id and a breath name. The
 * three strings travel in a fixed order, and the screen is opened on the main thread.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.client.screen.KCVisualTunerScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: ビジュアルチューナー（{@link KCVisualTunerScreen}）を開くシグナル。
 * tabId で最初のタブ、variantId / breathName でそのタブの対象を選ぶ。
 */
public record S2C_OpenVisualTuner(String tabId, String variantId, String breathName) {

    public static void encode(S2C_OpenVisualTuner msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.tabId());
        buf.m_130070_(msg.variantId());
        buf.m_130070_(msg.breathName());
    }

    public static S2C_OpenVisualTuner decode(FriendlyByteBuf buf) {
        // Reads the strings in the order encode writes them: tab, variant, breath name.
        return new S2C_OpenVisualTuner(buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(S2C_OpenVisualTuner msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_OpenVisualTuner msg) {
            // A new screen is built for every message and passed to m_91152_, even when a tuner is
            // already open.
            Minecraft.m_91087_().m_91152_(new KCVisualTunerScreen(msg.tabId(), msg.variantId(), msg.breathName()));
        }
    }
}
