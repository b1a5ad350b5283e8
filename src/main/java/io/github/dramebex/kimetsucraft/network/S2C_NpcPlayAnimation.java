/*
 * Sends an NPC's current animation to clients. The server builds a message with the entity id,
 * animation name, duration in ticks, priority and sequence flag, and encode and decode move these
 * five fields in one order. handle queues a client-only call that stores them in
 * ClientNpcAnimCache.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Animation sync packet for NPCs: updates the client-side NPC animation cache with the
 * animation an NPC is playing, its duration, priority and whether it is a sequence.
 *
 * Player animations use {@link S2C_PlayAnimation}.
 */
public class S2C_NpcPlayAnimation {
    private final int entityId;
    private final String animationName;
    private final int durationTicks;
    private final int priority;
    private final boolean isSequence;

    public S2C_NpcPlayAnimation(int entityId, String animationName, int durationTicks,
                                int priority, boolean isSequence) {
        this.entityId = entityId;
        this.animationName = animationName;
        this.durationTicks = durationTicks;
        this.priority = priority;
        this.isSequence = isSequence;
    }

    /**
     * The write order must mirror decode: id, name, duration, priority, then the sequence flag.
     */
    public static void encode(S2C_NpcPlayAnimation msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130070_(msg.animationName);
        buf.m_130130_(msg.durationTicks);
        buf.m_130130_(msg.priority);
        buf.writeBoolean(msg.isSequence);
    }

    public static S2C_NpcPlayAnimation decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        String animName = buf.m_130277_();
        int duration = buf.m_130242_();
        int priority = buf.m_130242_();
        boolean isSequence = buf.readBoolean();
        return new S2C_NpcPlayAnimation(entityId, animName, duration, priority, isSequence);
    }

    /**
     * The cache is updated on the client main thread through enqueueWork. unsafeRunWhenOn leaves a
     * dedicated server untouched, and the nested supplier keeps the client class from loading
     * there.
     */
    public static void handle(S2C_NpcPlayAnimation msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientHandlers.apply(msg)
        ));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        /**
         * No level or entity check is made here; the values go to the cache as received, keyed by
         * entity id.
         */
        static void apply(S2C_NpcPlayAnimation msg) {
            ClientNpcAnimCache.setAnimation(
                msg.entityId, msg.animationName, msg.durationTicks,
                msg.priority, msg.isSequence);
        }
    }
}
