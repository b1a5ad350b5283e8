/*
 * Tells clients to play an animation on a player. The constructors chain down to the six-argument
 * one and fill in defaults, and encode and decode carry the six fields in one order. handle queues
 * ClientHandlers.apply on the client main thread, which resolves the entity in the loaded level
 * and passes the values to PlayerAnimClient.play.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.anim.PlayerAnimClient;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2C_PlayAnimation {
    private final int entityId;
    private final ResourceLocation animationId;
    /**
     * The fade-in length in milliseconds, handed unchanged to PlayerAnimClient.play.
     */
    private final int fadeInMs;
    private final int priority;
    /** When true, the animation is restarted even if it is already playing. */
    private final boolean forceRestart;

    /**
     * When true, the animation holds its last frame when it ends.
     */
    private final boolean holdAtEnd;

    /**
     * Uses priority 1000 and leaves forceRestart and holdAtEnd false. For example, new
     * S2C_PlayAnimation(id, anim, 200) equals the six-argument form with (id, anim, 200, 1000,
     * false, false).
     */
    public S2C_PlayAnimation(int entityId, ResourceLocation animationId, int fadeInMs) {
        this(entityId, animationId, fadeInMs, 1_000);
    }

    public S2C_PlayAnimation(int entityId, ResourceLocation animationId, int fadeInMs, int priority) {
        this(entityId, animationId, fadeInMs, priority, false);
    }

    public S2C_PlayAnimation(int entityId, ResourceLocation animationId, int fadeInMs,
                              int priority, boolean forceRestart) {
        this(entityId, animationId, fadeInMs, priority, forceRestart, false);
    }

    public S2C_PlayAnimation(int entityId, ResourceLocation animationId, int fadeInMs,
                              int priority, boolean forceRestart, boolean holdAtEnd) {
        this.entityId = entityId;
        this.animationId = animationId;
        this.fadeInMs = fadeInMs;
        this.priority = priority;
        this.forceRestart = forceRestart;
        this.holdAtEnd = holdAtEnd;
    }

    /**
     * The write order must match decode: entity id, animation id, fade, priority, forceRestart,
     * holdAtEnd. If the two booleans were swapped on one side only, their meanings would be
     * silently exchanged.
     */
    public static void encode(S2C_PlayAnimation msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130085_(msg.animationId);
        buf.m_130130_(msg.fadeInMs);
        buf.m_130130_(msg.priority);
        buf.writeBoolean(msg.forceRestart);
        buf.writeBoolean(msg.holdAtEnd);
    }

    public static S2C_PlayAnimation decode(FriendlyByteBuf buf) {
        int ent = buf.m_130242_();
        ResourceLocation id = buf.m_130281_();
        int fade = buf.m_130242_();
        int prio = buf.m_130242_();
        boolean forceRestart = buf.readBoolean();
        boolean holdAtEnd = buf.readBoolean();
        return new S2C_PlayAnimation(ent, id, fade, prio, forceRestart, holdAtEnd);
    }

    public static void handle(S2C_PlayAnimation msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientHandlers.apply(msg)
        ));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_PlayAnimation msg) {
            Minecraft mc = Minecraft.m_91087_();
            // Returns quietly when the client or its level is missing, so a packet that arrives
            // between worlds does nothing.
            if (mc == null) return;
            ClientLevel level = mc.f_91073_;
            if (level == null) return;

            Entity e = level.m_6815_(msg.entityId);
            // Only players animate through this path. An id that resolves to another entity type,
            // or to nothing, is ignored; NPCs use S2C_NpcPlayAnimation instead.
            if (!(e instanceof Player p)) return;

            PlayerAnimClient.play(p, msg.animationId, msg.fadeInMs, msg.priority,
                msg.forceRestart, msg.holdAtEnd);
        }
    }
}
