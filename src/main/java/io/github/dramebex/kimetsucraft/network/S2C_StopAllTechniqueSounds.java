/*
 * Sends an entity id from server to client, where ClientTechniqueSounds.stopAllOnEntity is called
 * with it on the main thread.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.sound.ClientTechniqueSounds;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client message: stops every technique sound playing on the given entity. */
public record S2C_StopAllTechniqueSounds(int entityId) {
    public static void encode(S2C_StopAllTechniqueSounds msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
    }
    public static S2C_StopAllTechniqueSounds decode(FriendlyByteBuf buf) {
        // Reads back the single int written by encode, so the two must stay matched.
        return new S2C_StopAllTechniqueSounds(buf.m_130242_());
    }
    public static void handle(S2C_StopAllTechniqueSounds msg, Supplier<NetworkEvent.Context> ctxSup){
        NetworkEvent.Context ctx = ctxSup.get();
        // DistExecutor keeps the client sound class from being reached on a dedicated server, and
        // the packet is marked handled either way.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientTechniqueSounds.stopAllOnEntity(msg.entityId)));
        ctx.setPacketHandled(true);
    }
}
