// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

// A channel of indexed message types. Both ends live in this process: sending encodes the message to a
// FriendlyByteBuf, decodes a new message from it and hands that to the handler with a NetworkEvent.Context.
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageHandler<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageHandler<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    private record MessageHandler<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, M> decoder,
                                     BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                     Optional<NetworkDirection> direction) {
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byClass.containsKey(messageType)) throw new IllegalArgumentException("Message type registered twice: " + messageType.getName());
        MessageHandler<M> h = new MessageHandler<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, h);
        byClass.put(messageType, h);
    }

    // Client -> server: the handler gets the local client's server player as sender.
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, NetworkHooks.localServerPlayer.get());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
        } else if (target.reachesLocal()) {
            // Only the local client counts here, so remote players that Forge would send the
            // packet to get nothing.
            deliver(message, target.getDirection(), null);
        }
    }

    // To the other end of that connection: server -> the client of its player (delivered when it is the local client).
    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_SERVER || direction == NetworkDirection.LOGIN_TO_SERVER) {
            deliver(message, direction, NetworkHooks.localServerPlayer.get());
        } else if (connection != null && NetworkHooks.isLocalClient.test(connection.getPlayerStandIn())) {
            deliver(message, direction, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        MessageHandler<M> h = (MessageHandler<M>) byClass.get(message.getClass());
        if (h == null) throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on " + name);
        if (h.direction().isPresent() && h.direction().get() != direction) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " sent in the wrong direction " + direction);
        }
        // Unlike Forge, which writes the packet to a connection and runs the handler later on the
        // receiving side's network thread, this stub encodes, decodes and handles the message at
        // once, on the calling thread.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        h.encoder().accept(message, buf);
        M decoded = h.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        h.handler().accept(decoded, () -> ctx);
    }
}
