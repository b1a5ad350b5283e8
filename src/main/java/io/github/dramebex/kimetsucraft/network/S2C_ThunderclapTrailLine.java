/*
 * Carries one trail effect from server to client: an effect path, caster id, start point,
 * direction, distance, travel time and scale. The client passes these unchanged to
 * AAAParticlesManager.spawnLineTrail on the main thread.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: Thunderclap dash trail effect travelling along a line from {@code start}. */
public record S2C_ThunderclapTrailLine(String effectPath, int casterId, Vec3 start, Vec3 direction,
                                       double distance, int travelTicks, float scale) {

    /**
     * Writes effectPath, casterId, start x/y/z, direction x/y/z, distance, travelTicks and scale
     * in that order; decode must read them back in exactly this sequence.
     */
    public static void encode(S2C_ThunderclapTrailLine msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.effectPath);
        buf.m_130130_(msg.casterId);
        buf.writeDouble(msg.start.f_82479_);
        buf.writeDouble(msg.start.f_82480_);
        buf.writeDouble(msg.start.f_82481_);
        buf.writeDouble(msg.direction.f_82479_);
        buf.writeDouble(msg.direction.f_82480_);
        buf.writeDouble(msg.direction.f_82481_);
        buf.writeDouble(msg.distance);
        buf.m_130130_(msg.travelTicks);
        buf.writeFloat(msg.scale);
    }

    public static S2C_ThunderclapTrailLine decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the nested reads take fields in
        // the order encode wrote them. Moving an argument would shift every later read.
        return new S2C_ThunderclapTrailLine(
                buf.m_130277_(),
                buf.m_130242_(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readDouble(),
                buf.m_130242_(),
                buf.readFloat());
    }

    public static void handle(S2C_ThunderclapTrailLine msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.setPacketHandled(true);
    }

    /**
     * Keeps the particle manager reference in a client-only class, so that class is loaded only
     * when DistExecutor runs on the client.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void apply(S2C_ThunderclapTrailLine msg) {
            AAAParticlesManager.spawnLineTrail(msg.effectPath, msg.casterId, msg.start, msg.direction,
                    msg.distance, msg.travelTicks, msg.scale);
        }
    }
}
