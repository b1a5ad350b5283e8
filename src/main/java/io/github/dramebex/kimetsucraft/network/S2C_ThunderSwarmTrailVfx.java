/*
 * Tells clients to start or stop the dash trail for an entity. A start also carries a position,
 * yaw, pitch, variant and a sixfold flag. The wire format depends on the flag: a stop carries only
 * the id and the flag, so decode must read the flag before deciding whether to read more. The
 * client handler rebuilds a Vec3 from the three coordinates and forwards everything to
 * ThunderSwarmTrailVfx, unless the particle manager reports unavailable.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderSwarmTrailVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: start/stop Thunder Swarm dash trail. */
public final class S2C_ThunderSwarmTrailVfx {
    private final int  entityId;
    private final boolean start; // true=start, false=stop
    private final ThunderVariant variant;
    /**
     * Stop messages hold zeros here and never write them to the buffer.
     */
    private final double x, y, z;     // start only
    private final float  yaw, pitch;  // start only
    private final boolean sixfold;    // start only

    private S2C_ThunderSwarmTrailVfx(int entityId, boolean start, ThunderVariant variant,
                                     double x, double y, double z, float yaw, float pitch, boolean sixfold) {
        this.entityId = entityId;
        this.start = start;
        // Null becomes GOLD. The variant is sent only with start messages.
        this.variant = (variant == null) ? ThunderVariant.GOLD : variant;
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch;
        this.sixfold = sixfold;
    }

    public static S2C_ThunderSwarmTrailVfx start(int entityId, Vec3 startPos, float yaw, float pitch, ThunderVariant variant, boolean sixfold) {
        // The Vec3's three components are unpacked into separate fields for encoding.
        return new S2C_ThunderSwarmTrailVfx(entityId, true, variant, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, yaw, pitch, sixfold);
    }
    public static S2C_ThunderSwarmTrailVfx stop(int entityId) {
        return new S2C_ThunderSwarmTrailVfx(entityId, false, ThunderVariant.GOLD, 0, 0, 0, 0, 0, false);
    }

    // Decoding behaves differently depending on the payload:
    // - stop:
    //     payload = varint(entity id) + boolean(false)
    //     start fields are not written at all.
    // - start:
    //     payload = varint(entity id) + boolean(true) + enum(variant)
    //             + double x + double y + double z
    //             + float yaw + float pitch + boolean sixfold
    public static void encode(S2C_ThunderSwarmTrailVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.start);
        if (msg.start) {
            buf.m_130068_(msg.variant);
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
            buf.writeFloat(msg.yaw);
            buf.writeFloat(msg.pitch);
            buf.writeBoolean(msg.sixfold);
        }
    }

    public static S2C_ThunderSwarmTrailVfx decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        boolean start = buf.readBoolean();
        // Going through stop() means a decoded stop has GOLD and zeroed fields, exactly like one
        // built on the server.
        if (!start) return stop(entityId);
        // Java evaluates arguments left to right, which matches the write order in encode:
        // variant, x, y, z, yaw, pitch, sixfold. Reordering these arguments would misread the
        // buffer.
        return new S2C_ThunderSwarmTrailVfx(
                entityId,
                true,
                buf.m_130066_(ThunderVariant.class),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(),
                buf.readBoolean()
        );
    }

    public static void handle(S2C_ThunderSwarmTrailVfx msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void apply(S2C_ThunderSwarmTrailVfx msg) {
            if (!AAAParticlesManager.isAvailable()) return; // particle library not available
            // Dispatches to client-only VFX (keeps packet classloading safe on dedicated servers).
            if (msg.start) {
                // The coordinates are turned back into the Vec3 that start() took apart on the
                // server.
                ThunderSwarmTrailVfx.start(msg.entityId,
                        new Vec3(msg.x, msg.y, msg.z),
                        msg.yaw, msg.pitch, msg.variant, msg.sixfold);
            } else {
                ThunderSwarmTrailVfx.stop(msg.entityId);
            }
        }
    }
}
