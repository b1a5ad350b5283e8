/*
 * Carries a request from the server to stop a named technique sound on one entity, with a fade
 * length in ticks. Fields are written and read in the same order, and handling queues a
 * client-only call to ClientTechniqueSounds.stopOnEntity on the main thread.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.sound.ClientTechniqueSounds;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client message: stops a technique sound on the given entity. */
public record S2C_StopTechniqueSound(int entityId, ResourceLocation soundId, SoundSource source, int fadeTicks) {
    /**
     * The order is entity id, sound id, source, fade ticks. decode relies on exactly this order.
     */
    public static void encode(S2C_StopTechniqueSound msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130085_(msg.soundId);
        buf.m_130068_(msg.source);
        buf.m_130130_(msg.fadeTicks);
    }
    public static S2C_StopTechniqueSound decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        ResourceLocation rl = buf.m_130281_();
        SoundSource src = buf.m_130066_(SoundSource.class);
        int fade = buf.m_130242_();
        return new S2C_StopTechniqueSound(id, rl, src, fade);
    }
    /**
     * Runs only on a client dist, on the main thread. The packet is marked handled before the
     * queued work runs.
     */
    public static void handle(S2C_StopTechniqueSound msg, Supplier<NetworkEvent.Context> ctxSup){
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientTechniqueSounds.stopOnEntity(msg.entityId, msg.soundId, msg.source, msg.fadeTicks)));
        ctx.setPacketHandled(true);
    }
}
