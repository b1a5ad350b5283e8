/*
 * Plays a timed run animation on a player for every client that can see it. send builds one
 * message holding the caster's entity id and a duration. It sends that message to clients tracking
 * the caster and to the caster directly. On arrival, ClientState stores an expiry game time per
 * entity id, and callers poll isActive, which removes entries once they expire. reset clears all
 * entries.
 */
package io.github.dramebex.kimetsucraft.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server → Tracking clients/owner: play a short running animation on a player entity.
 */
public final class S2C_TechniqueRunAnim {
    /**
     * An entity id rather than a UUID, so it is only meaningful within the level the client has
     * loaded.
     */
    private final int entityId;
    private final int durationTicks;

    public S2C_TechniqueRunAnim(int entityId, int durationTicks) {
        this.entityId = entityId;
        this.durationTicks = durationTicks;
    }

    /** Send to trackers and the owner. */
    public static void send(ServerPlayer caster, int durationTicks) {
        // The same message instance goes out on both sends.
        S2C_TechniqueRunAnim msg = new S2C_TechniqueRunAnim(caster.m_19879_(), durationTicks);
        // Send to all clients tracking this entity
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> caster), msg);
        // Also send to the caster themself (self might not track themself)
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster), msg);
    }

    public static void encode(S2C_TechniqueRunAnim msg, FriendlyByteBuf buf) {
        // Fields are written in this order, and decode reads them back in the same order.
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.durationTicks);
    }

    public static S2C_TechniqueRunAnim decode(FriendlyByteBuf buf) {
        return new S2C_TechniqueRunAnim(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2C_TechniqueRunAnim msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.start(msg)));
        ctx.setPacketHandled(true);
    }

    /** Client-side registry of active short run animations keyed by entity id. */
    @OnlyIn(Dist.CLIENT)
    public static final class ClientState {
        // entityId -> expiry world time (in game ticks)
        private static final Map<Integer, Long> expiryByEntityId = new HashMap<>();

        private static void start(S2C_TechniqueRunAnim msg) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // With no loaded level there is no clock to compute an expiry from, so the message is
            // dropped.
            if (level == null) return;
            long now = level.m_46467_();
            // A later message for the same entity overwrites the earlier expiry. Example: now 1000
            // and duration 10 store 1010.
            expiryByEntityId.put(msg.entityId, now + msg.durationTicks);
        }

        public static boolean isActive(Player player) {
            Long until = expiryByEntityId.get(player.m_19879_());
            if (until == null) return false;
            long now = player.m_9236_().m_46467_();
            // The check is inclusive. At tick 1010 with an expiry of 1010 the animation already
            // counts as over, and the entry is removed.
            if (now >= until) {
                expiryByEntityId.remove(player.m_19879_());
                return false;
            }
            return true;
        }

        public static void reset() {
            expiryByEntityId.clear();
        }
    }
}
