/*
 * Sends a path, a list of points plus a speed, to one player so that player's client can move
 * along it. send builds the message with the player's own entity id and sends it only to that
 * player. The client handler acts only when that id matches its local player, and then hands the
 * points and speed to DistantThunderClientMover.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.DistantThunderClientMover;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class S2C_DistantThunderPath {
    private final int entityId;
    private final double speed;
    private final List<Vec3> points;

    /**
     * The constructor is private, so messages are built only by send and decode. The list is
     * stored as passed.
     */
    private S2C_DistantThunderPath(int entityId, double speed, List<Vec3> points) {
        this.entityId = entityId;
        this.speed = speed;
        this.points = points;
    }

    public static void send(ServerPlayer player, List<Vec3> points, double speed) {
        S2C_DistantThunderPath message = new S2C_DistantThunderPath(player.m_19879_(), speed, points);
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void encode(S2C_DistantThunderPath message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeDouble(message.speed);
        // The point count is written before the points so decode knows how many coordinate triples
        // follow. An empty list sends count 0 and decodes to an empty list.
        buffer.m_130130_(message.points.size());
        for (Vec3 point : message.points) {
            // Each point is written as x, y and z, three doubles or 24 bytes per point, and decode
            // reads them back in the same order.
            buffer.writeDouble(point.f_82479_);
            buffer.writeDouble(point.f_82480_);
            buffer.writeDouble(point.f_82481_);
        }
    }

    public static S2C_DistantThunderPath decode(FriendlyByteBuf buffer) {
        int entityId = buffer.m_130242_();
        double speed = buffer.readDouble();
        int count = buffer.m_130242_();
        // The list capacity comes from the sent count, and the loop reads exactly count triples.
        List<Vec3> points = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            points.add(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
        }
        return new S2C_DistantThunderPath(entityId, speed, points);
    }

    public static void handle(S2C_DistantThunderPath message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(message)));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void apply(S2C_DistantThunderPath message) {
            Minecraft minecraft = Minecraft.m_91087_();
            // The move is skipped when there is no local player or when the message's id belongs
            // to a different entity.
            if (minecraft.f_91074_ == null || minecraft.f_91074_.m_19879_() != message.entityId) return;
            DistantThunderClientMover.activate(message.entityId, message.points, message.speed);
        }
    }
}
