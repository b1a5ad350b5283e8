/*
 * Tells clients to attach or remove the electric paralysis effect on an entity. The start and stop
 * factories build the two forms. stop always carries GOLD as its variant, and a null variant also
 * becomes GOLD. Every form writes the entity id, the flag and the variant, and decode reads those
 * three back in the same order. The client handler does nothing if the particle manager reports
 * unavailable or no level is loaded.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderParalysisVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → clients: start/stop the paralysis electric VFX on an entity.
 *
 * Uses Entity ID (client-side Level#getEntity) to attach VFX.
 */
public class S2C_ThunderParalysisVfx {
    private final int entityId;
    private final boolean start; // true=start, false=stop
    private final ThunderVariant variant;

    /**
     * Private, so messages are built only through start and stop.
     */
    private S2C_ThunderParalysisVfx(int entityId, boolean start, ThunderVariant variant) {
        this.entityId = entityId;
        this.start = start;
        this.variant = (variant == null) ? ThunderVariant.GOLD : variant;
    }

    public static S2C_ThunderParalysisVfx start(int entityId, ThunderVariant variant) {
        return new S2C_ThunderParalysisVfx(entityId, true, variant);
    }
    public static S2C_ThunderParalysisVfx stop(int entityId) {
        return new S2C_ThunderParalysisVfx(entityId, false, ThunderVariant.GOLD);
    }

    public static void encode(S2C_ThunderParalysisVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.start);
        buf.m_130068_(msg.variant);
    }

    public static S2C_ThunderParalysisVfx decode(FriendlyByteBuf buf) {
        return new S2C_ThunderParalysisVfx(buf.m_130242_(), buf.readBoolean(), buf.m_130066_(ThunderVariant.class));
    }

    public static void handle(S2C_ThunderParalysisVfx msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_ThunderParalysisVfx msg) {
            if (!AAAParticlesManager.isAvailable()) return; // particle library not available
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null) return;
            if (msg.start) {
                Entity e = mc.f_91073_.m_6815_(msg.entityId);
                // Start is skipped for ids the client level doesn't resolve, or for which m_6084_
                // returns false.
                if (e == null || !e.m_6084_()) return;
                ThunderParalysisVfx.start(e, msg.variant);
            } else {
                // Stop needs only the id, so it still runs after the entity has left the client
                // level.
                ThunderParalysisVfx.stop(msg.entityId);
            }
        }
    }
}
