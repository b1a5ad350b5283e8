/*
 * Carries commands for one caster's dragon visual effect from server to clients. The server builds
 * a message with start, lockDirection or stop; encode and decode move every field in one fixed
 * order. handle queues ClientHandlers.apply on a client only, and apply checks that
 * AAAParticlesManager is available and a level is loaded before routing the action to
 * HonoikazuchiDragonVfx.
 */
package io.github.dramebex.kimetsucraft.network;

import com.mojang.logging.LogUtils;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.HonoikazuchiDragonVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Drives the dragon AAA effect on clients. Three actions:
 * <ul>
 *   <li>{@link Action#START}: starts the dragon effect at the origin.</li>
 *   <li>{@link Action#LOCK_DIRECTION}: locks the yaw.</li>
 *   <li>{@link Action#STOP}: stops the dragon effect.</li>
 * </ul>
 */
public class S2C_HonoikazuchiDragonVfx {

    /** What to do with the caster's dragon effect. */
    private enum Action { START, LOCK_DIRECTION, STOP }

    /**
     * Every action passes this id to HonoikazuchiDragonVfx, which is how the effects of different
     * casters are kept apart.
     */
    private final int casterId;
    private final Action action;
    private final Vec3 origin;
    private final float yawDegrees;
    private final ThunderVariant variant;

    private S2C_HonoikazuchiDragonVfx(int casterId, Action action, Vec3 origin,
                                       float yawDegrees, ThunderVariant variant) {
        this.casterId = casterId;
        this.action = action;
        this.origin = origin;
        this.yawDegrees = yawDegrees;
        // A null variant becomes GOLD here, so encode always has a variant to write.
        this.variant = variant == null ? ThunderVariant.GOLD : variant;
    }

    public static S2C_HonoikazuchiDragonVfx start(int casterId, Vec3 origin, float yawDegrees,
                                                   ThunderVariant variant) {
        return new S2C_HonoikazuchiDragonVfx(casterId, Action.START, origin, yawDegrees, variant);
    }

    /**
     * Origin and variant are filled in only so every field can be encoded; for this action apply
     * reads just the caster id and yaw.
     */
    public static S2C_HonoikazuchiDragonVfx lockDirection(int casterId, float yawDegrees) {
        return new S2C_HonoikazuchiDragonVfx(casterId, Action.LOCK_DIRECTION,
                Vec3.f_82478_, yawDegrees, ThunderVariant.GOLD);
    }

    /**
     * Only the caster id matters for STOP; the other fields are filled so the wire layout is the
     * same for all three actions.
     */
    public static S2C_HonoikazuchiDragonVfx stop(int casterId) {
        return new S2C_HonoikazuchiDragonVfx(casterId, Action.STOP,
                Vec3.f_82478_, 0f, ThunderVariant.GOLD);
    }

    /**
     * The field order must match decode exactly: id, action, the three origin coordinates, yaw,
     * then variant.
     */
    public static void encode(S2C_HonoikazuchiDragonVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.casterId);
        buf.m_130068_(msg.action);
        buf.writeDouble(msg.origin.f_82479_);
        buf.writeDouble(msg.origin.f_82480_);
        buf.writeDouble(msg.origin.f_82481_);
        buf.writeFloat(msg.yawDegrees);
        buf.m_130068_(msg.variant);
    }

    public static S2C_HonoikazuchiDragonVfx decode(FriendlyByteBuf buf) {
        return new S2C_HonoikazuchiDragonVfx(
                buf.m_130242_(),
                buf.m_130066_(Action.class),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat(),
                buf.m_130066_(ThunderVariant.class));
    }

    /**
     * enqueueWork moves the work off the network thread, and unsafeRunWhenOn runs it only on a
     * client. The nested supplier keeps ClientHandlers from being loaded on a dedicated server.
     */
    public static void handle(S2C_HonoikazuchiDragonVfx msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_HonoikazuchiDragonVfx msg) {
            // Without the particle library the packet is logged and dropped, so the action is lost
            // rather than queued for later.
            if (!AAAParticlesManager.isAvailable()) {
                LogUtils.getLogger().warn("[Honoikazuchi] client: AAA Particles unavailable, dropping vfx packet");
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // A packet that arrives with no level loaded, for example while leaving a world, is
            // ignored.
            if (mc == null || mc.f_91073_ == null) return;

            switch (msg.action) {
                case START -> HonoikazuchiDragonVfx.start(
                        msg.casterId, msg.origin, msg.yawDegrees, msg.variant);
                case LOCK_DIRECTION -> HonoikazuchiDragonVfx.lockDirection(
                        msg.casterId, msg.yawDegrees);
                case STOP -> HonoikazuchiDragonVfx.stop(msg.casterId);
            }
        }
    }
}
