// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static class ChannelBuilder {
        private ResourceLocation channelName;
        private Supplier<String> networkProtocolVersion = () -> "";
        private Predicate<String> clientAcceptedVersions = v -> true;
        private Predicate<String> serverAcceptedVersions = v -> true;

        public static ChannelBuilder named(ResourceLocation channelName) {
            ChannelBuilder b = new ChannelBuilder();
            b.channelName = channelName;
            return b;
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> networkProtocolVersion) {
            this.networkProtocolVersion = networkProtocolVersion;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> clientAcceptedVersions) {
            this.clientAcceptedVersions = clientAcceptedVersions;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> serverAcceptedVersions) {
            this.serverAcceptedVersions = serverAcceptedVersions;
            return this;
        }

        // Both ends run the same code here, so the version check is the server accepting its own version.
        public SimpleChannel simpleChannel() {
            String v = networkProtocolVersion.get();
            if (!clientAcceptedVersions.test(v) || !serverAcceptedVersions.test(v)) {
                throw new IllegalStateException("Channel " + channelName + " rejects its own protocol version " + v);
            }
            // Forge registers the channel and throws on a duplicate name; this stub registers
            // nothing and returns a new channel on every call.
            return new SimpleChannel(channelName);
        }
    }
}
