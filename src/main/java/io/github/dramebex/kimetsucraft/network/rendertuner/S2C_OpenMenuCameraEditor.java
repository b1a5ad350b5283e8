/*
 * Server-to-client signal with no payload that, once handled on the client thread, turns on
 * MenuCameraEditor and opens a new BreathMenuScreen. encode writes nothing and decode builds an
 * empty record, so the handler does all the work.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.client.screen.menu.BreathMenuScreen;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuCameraEditor;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: カメラエディタを開くシグナル。
 * {@link MenuCameraEditor#enable()} を有効化し、{@link BreathMenuScreen} を開く。
 */
public record S2C_OpenMenuCameraEditor() {

    public static void encode(S2C_OpenMenuCameraEditor msg, FriendlyByteBuf buf) {}

    public static S2C_OpenMenuCameraEditor decode(FriendlyByteBuf buf) {
        return new S2C_OpenMenuCameraEditor();
    }

    public static void handle(S2C_OpenMenuCameraEditor msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work is queued rather than run on the network thread, and DistExecutor keeps the
        // client-only ClientHandlers from being touched on a dedicated server.
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientHandlers::apply));
        // The packet is marked handled right away, while the queued work runs later.
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply() {
            MenuCameraEditor.enable();
            Minecraft.m_91087_().m_91152_(new BreathMenuScreen());
        }
    }
}
