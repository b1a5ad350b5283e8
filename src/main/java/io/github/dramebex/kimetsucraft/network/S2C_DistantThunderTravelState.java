/*
 * Syncs three things from server to clients: whether an entity is in Distant Thunder travel,
 * whether it uses the sphere look, and its position. send reaches everyone tracking the entity,
 * plus the entity itself if it is a server player. sendTo reaches a single viewer and always
 * reports the travel as active. On the client the handler moves the entity, updates
 * DistantThunderTravelState, and starts or stops DistantThunderVfx. For non-local entities, the
 * end of travel is handed to DistantThunderClientMover as a scheduled end.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.DistantThunderClientMover;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.DistantThunderVfx;
import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class S2C_DistantThunderTravelState {
    private final UUID entityUuid;
    private final int entityId;
    private final boolean active;
    private final boolean sphereLook;
    private final double x;
    private final double y;
    private final double z;

    private S2C_DistantThunderTravelState(UUID entityUuid, int entityId, boolean active, boolean sphereLook,
                                          double x, double y, double z) {
        this.entityUuid = entityUuid;
        this.entityId = entityId;
        this.active = active;
        this.sphereLook = sphereLook;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * TRACKING_ENTITY does not include the entity itself, which is why there is a second send when
     * the entity is a server player. The same message object is used for both sends.
     */
    public static void send(Entity entity, boolean active, boolean sphereLook, Vec3 position) {
        S2C_DistantThunderTravelState message = new S2C_DistantThunderTravelState(
                entity.m_20148_(), entity.m_19879_(), active, sphereLook,
                position.f_82479_, position.f_82480_, position.f_82481_
        );
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), message);
        if (entity instanceof ServerPlayer player) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    /**
     * Envoie l'état de traversée actif au seul joueur viewer.
     */
    public static void sendTo(ServerPlayer viewer, Entity entity, boolean sphereLook, Vec3 position) {
        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new S2C_DistantThunderTravelState(
                        entity.m_20148_(), entity.m_19879_(), true, sphereLook,
                        position.f_82479_, position.f_82480_, position.f_82481_
                )
        );
    }

    public static void encode(S2C_DistantThunderTravelState message, FriendlyByteBuf buffer) {
        // The fields are written as UUID, id, two booleans, then x, y and z. decode passes them to
        // the positional constructor in the same order.
        buffer.m_130077_(message.entityUuid);
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.active);
        buffer.writeBoolean(message.sphereLook);
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
    }

    public static S2C_DistantThunderTravelState decode(FriendlyByteBuf buffer) {
        return new S2C_DistantThunderTravelState(
                buffer.m_130259_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    public static void handle(S2C_DistantThunderTravelState message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(message)));
        context.setPacketHandled(true);
    }

    /**
     * Clears the client-side travel state only on the client distribution. Elsewhere the call does
     * nothing.
     */
    public static void resetClientState() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DistantThunderTravelState.clearClient());
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void apply(S2C_DistantThunderTravelState message) {
            Minecraft minecraft = Minecraft.m_91087_();
            // With no client level there is no entity to look up. Only an end message has any
            // effect here, and it stops the VFX by id.
            if (minecraft.f_91073_ == null) {
                if (!message.active && AAAParticlesManager.isAvailable()) {
                    DistantThunderVfx.stop(message.entityId);
                }
                return;
            }

            Entity entity = minecraft.f_91073_.m_6815_(message.entityId);
            // When the entity is not loaded on this client, an end message still clears the flags
            // kept by UUID and the VFX kept by id. A start message is dropped because there is
            // nothing to move.
            if (entity == null) {
                if (!message.active) {
                    DistantThunderTravelState.setClientActive(message.entityUuid, false);
                    DistantThunderTravelState.setClientSphereLook(message.entityUuid, false);
                    if (AAAParticlesManager.isAvailable()) {
                        DistantThunderVfx.stop(message.entityId);
                    }
                }
                return;
            }

            // For any entity other than the local player, the end of travel is scheduled with the
            // final position instead of placing the entity there now. The local player falls
            // through and is placed immediately below.
            if (!message.active && entity != minecraft.f_91074_) {
                DistantThunderClientMover.scheduleRemoteEnd(entity, new Vec3(message.x, message.y, message.z));
                return;
            }

            // Previous position set to the current one before moving
            entity.f_19790_ = entity.m_20185_();
            entity.f_19791_ = entity.m_20186_();
            entity.f_19792_ = entity.m_20189_();
            if (message.active) {
                // An active message cancels any end already scheduled for this entity, so an
                // earlier end cannot cut short a travel that is running again.
                DistantThunderClientMover.cancelRemoteEnd(entity.m_19879_());
                DistantThunderTravelState.setClientActive(entity, true);
                DistantThunderTravelState.setClientSphereLook(entity.m_20148_(), message.sphereLook);
                // Position is set after the flags, so the entity is already at the sent position
                // when the sphere-look VFX starts.
                entity.m_6034_(message.x, message.y, message.z);
                if (message.sphereLook && AAAParticlesManager.isAvailable()) {
                    DistantThunderVfx.start(entity);
                }
            } else {
                // When travel ends, position is set before the flags are cleared, the reverse of
                // the order in the active branch.
                entity.m_6034_(message.x, message.y, message.z);
                DistantThunderTravelState.setClientActive(entity, false);
                DistantThunderTravelState.setClientSphereLook(entity.m_20148_(), false);
                if (AAAParticlesManager.isAvailable()) {
                    DistantThunderVfx.stop(message.entityId);
                }
            }
            // Both branches finish by zeroing velocity and resetting fall distance, so the direct
            // placement leaves the entity with no momentum.
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0f;
        }
    }
}
