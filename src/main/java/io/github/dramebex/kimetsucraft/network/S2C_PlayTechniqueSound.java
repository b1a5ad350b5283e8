/*
 * Asks a client to play a technique sound tied to an entity. The record holds the seven values,
 * and encode and decode move them in component order. handle queues a client-only call to
 * ClientTechniqueSounds.playOnEntity with all seven values.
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

/**
 * Technique sound packet.
 *
 * <p>On the recipient client, sound playback is delegated to
 * {@link ClientTechniqueSounds#playOnEntity} with the entity ID and sound parameters.
 */
public record S2C_PlayTechniqueSound(
    int entityId,
    ResourceLocation soundId,
    SoundSource source,
    float volume,
    float pitch,
    long seed,
    boolean looping
) {

    /**
     * Writes the components in declaration order, and decode reads them back in the same order, so
     * a new component must go in at the same position on both sides.
     */
    public static void encode(S2C_PlayTechniqueSound msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130085_(msg.soundId);
        buf.m_130068_(msg.source);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        buf.writeLong(msg.seed);
        buf.writeBoolean(msg.looping);
    }

    public static S2C_PlayTechniqueSound decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        ResourceLocation soundId = buf.m_130281_();
        SoundSource source = buf.m_130066_(SoundSource.class);
        float volume = buf.readFloat();
        float pitch = buf.readFloat();
        long seed = buf.readLong();
        boolean looping = buf.readBoolean();
        return new S2C_PlayTechniqueSound(entityId, soundId, source, volume, pitch, seed, looping);
    }

    public static void handle(S2C_PlayTechniqueSound msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The client call is made directly inside the nested supplier rather than through a
        // separate client-only class; unsafeRunWhenOn still skips it on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientTechniqueSounds.playOnEntity(
                msg.entityId, msg.soundId, msg.source, msg.volume, msg.pitch, msg.seed, msg.looping
            )
        ));
        // The packet is marked handled at once, before the queued sound call has run.
        ctx.setPacketHandled(true);
    }
}
