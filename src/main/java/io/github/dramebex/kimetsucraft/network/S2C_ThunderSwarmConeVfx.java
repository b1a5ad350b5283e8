/*
 * Tells clients to start or stop the cone effect for an entity id. The start and stop factories
 * build the two forms, and GOLD is used for stop and for a null variant. The entity id, flag and
 * variant are always written and read back in that order. The client handler passes the raw id to
 * ThunderSwarmConeVfx without looking up the entity or checking for a level, so resolving the id
 * is left to that class.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderSwarmConeVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Start/stop the Thunder Swarm cone VFX for an entity. Uses Entity ID on client. */
public final class S2C_ThunderSwarmConeVfx {
    private final int entityId;
    private final boolean start; // true=start, false=stop
    private final ThunderVariant variant;

    /**
     * Private, so messages are built only through start and stop.
     */
    private S2C_ThunderSwarmConeVfx(int entityId, boolean start, ThunderVariant variant) {
        this.entityId = entityId;
        this.start = start;
        this.variant = (variant == null) ? ThunderVariant.GOLD : variant;
    }

    public static S2C_ThunderSwarmConeVfx start(int entityId, ThunderVariant variant) {
        return new S2C_ThunderSwarmConeVfx(entityId, true, variant);
    }
    public static S2C_ThunderSwarmConeVfx stop(int entityId) {
        return new S2C_ThunderSwarmConeVfx(entityId, false, ThunderVariant.GOLD);
    }

    public static void encode(S2C_ThunderSwarmConeVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.start);
        buf.m_130068_(msg.variant);
    }

    public static S2C_ThunderSwarmConeVfx decode(FriendlyByteBuf buf) {
        return new S2C_ThunderSwarmConeVfx(buf.m_130242_(), buf.readBoolean(), buf.m_130066_(ThunderVariant.class));
    }

    public static void handle(S2C_ThunderSwarmConeVfx msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void apply(S2C_ThunderSwarmConeVfx msg) {
            // Both start and stop are skipped when the particle manager reports unavailable, so a
            // stop received then has no effect.
            if (!AAAParticlesManager.isAvailable()) return;
            if (msg.start) {
                ThunderSwarmConeVfx.start(msg.entityId, msg.variant);
            } else {
                ThunderSwarmConeVfx.stop(msg.entityId);
            }
        }
    }
}
