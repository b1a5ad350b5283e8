// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

// Where a packet goes. Client and server share this process, so a target resolves to: does the local client get it?
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            p -> p != null && NetworkHooks.isLocalClient.test(p));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            v -> NetworkHooks.clientPresent.get());
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER, v -> true);
    // Players tracking the entity: the local player sees every entity but itself.
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            e -> NetworkHooks.clientPresent.get() && !isLocal(e));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            e -> NetworkHooks.clientPresent.get());

    private final NetworkDirection direction;
    private final Function<T, Boolean> reachesLocal;

    private PacketDistributor(NetworkDirection direction, Function<T, Boolean> reachesLocal) {
        this.direction = direction;
        this.reachesLocal = reachesLocal;
    }

    private static boolean isLocal(Entity e) {
        return ((Object) e) instanceof ServerPlayer sp && NetworkHooks.isLocalClient.test(sp);
    }

    public PacketTarget with(Supplier<T> input) {
        T value = input.get();
        return new PacketTarget(direction, reachesLocal.apply(value));
    }

    public static class PacketTarget {
        private final NetworkDirection direction;
        private final boolean reachesLocal;

        PacketTarget(NetworkDirection direction, boolean reachesLocal) {
            this.direction = direction;
            this.reachesLocal = reachesLocal;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        // True when the receiving end in this process gets the packet.
        public boolean reachesLocal() {
            return reachesLocal;
        }
    }
}
