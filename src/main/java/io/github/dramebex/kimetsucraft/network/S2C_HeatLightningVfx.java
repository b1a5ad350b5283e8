/*
 * Starts or stops the Heat Lightning cage effect around a target entity on the client, with an
 * optional tether from an origin point. Three factories cover the cases: start with tether, cage
 * only, and stop. The stop factory fills in a fixed variant and origin because the handler returns
 * before reading them. The handler runs on the client game thread, does nothing when the particle
 * backend is unavailable, and starts the effect only for a target that is present and alive.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.HeatLightningVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * VFX des cages cylindriques de foudre autour de la cible Heat Lightning.
 */
public class S2C_HeatLightningVfx {
    private final int targetId;
    private final ThunderVariant variant;
    private final boolean start;
    private final boolean withTether;
    private final Vec3 origin;

    private S2C_HeatLightningVfx(int targetId, ThunderVariant variant, boolean start,
                                  boolean withTether, Vec3 origin) {
        this.targetId   = targetId;
        // A null variant falls back to GOLD, so encode always has an enum value to write.
        this.variant    = variant == null ? ThunderVariant.GOLD : variant;
        this.start      = start;
        this.withTether = withTether;
        this.origin     = origin;
    }

    public static S2C_HeatLightningVfx start(int targetId, ThunderVariant variant, Vec3 origin) {
        return new S2C_HeatLightningVfx(targetId, variant, true, true, origin);
    }

    /** Cages seules, sans tether. */
    public static S2C_HeatLightningVfx startCageOnly(int targetId, ThunderVariant variant, Vec3 origin) {
        return new S2C_HeatLightningVfx(targetId, variant, true, false, origin);
    }

    public static S2C_HeatLightningVfx stop(int targetId) {
        // Stop messages carry GOLD and the zero vector because a stop never reaches the code that
        // reads variant or origin.
        return new S2C_HeatLightningVfx(targetId, ThunderVariant.GOLD, false, false, Vec3.f_82478_);
    }

    public static void encode(S2C_HeatLightningVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.targetId);
        // The variant is written with the buffer's enum call and read back against ThunderVariant
        // in decode, so both sides depend on the same enum.
        buf.m_130068_(msg.variant);
        buf.writeBoolean(msg.start);
        buf.writeBoolean(msg.withTether);
        // The origin follows the two flags as three doubles, and decode rebuilds the Vec3 in x, y,
        // z order.
        buf.writeDouble(msg.origin.f_82479_);
        buf.writeDouble(msg.origin.f_82480_);
        buf.writeDouble(msg.origin.f_82481_);
    }

    public static S2C_HeatLightningVfx decode(FriendlyByteBuf buf) {
        return new S2C_HeatLightningVfx(
                buf.m_130242_(),
                buf.m_130066_(ThunderVariant.class),
                buf.readBoolean(),
                buf.readBoolean(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())
        );
    }

    public static void handle(S2C_HeatLightningVfx msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_HeatLightningVfx msg) {
            // This check comes first, so with no particle backend both start and stop messages are
            // ignored.
            if (!AAAParticlesManager.isAvailable()) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null) return;
            // A stop needs only the id, so it runs even when the target entity is no longer
            // loaded.
            if (!msg.start) {
                HeatLightningVfx.stop(msg.targetId);
                return;
            }
            Entity target = mc.f_91073_.m_6815_(msg.targetId);
            // A start for a missing target or one that is not alive is dropped, and nothing
            // retries it.
            if (target == null || !target.m_6084_()) return;
            HeatLightningVfx.start(target, msg.variant, msg.origin, msg.withTether);
        }
    }
}
