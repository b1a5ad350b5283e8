/*
 * Server-to-client packet carrying a player's flame passive values: stack count, ticks since
 * maintenance and the decaying flag. encode and decode must keep the same field order. handle
 * queues the values for the client side, where S2C_FlamePassiveSyncClient applies them.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2C_FlamePassiveSync {
    private final int stacks;
    private final int ticksSinceMaintenance;
    private final boolean isDecaying;

    public S2C_FlamePassiveSync(int stacks, int ticksSinceMaintenance, boolean isDecaying) {
        this.stacks = stacks;
        this.ticksSinceMaintenance = ticksSinceMaintenance;
        this.isDecaying = isDecaying;
    }

    /**
     * The two ints are written with m_130130_ and read back with m_130242_ in decode, so both
     * sides must change together.
     */
    public static void encode(S2C_FlamePassiveSync msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.stacks);
        buf.m_130130_(msg.ticksSinceMaintenance);
        buf.writeBoolean(msg.isDecaying);
    }

    public static S2C_FlamePassiveSync decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads run in the order stacks, ticks,
        // flag, matching encode.
        return new S2C_FlamePassiveSync(buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(S2C_FlamePassiveSync msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work is queued through the context instead of running in the handler call, and
        // DistExecutor runs it only on the client distribution.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> S2C_FlamePassiveSyncClient.handle(msg.stacks, msg.ticksSinceMaintenance, msg.isDecaying)));
        ctx.setPacketHandled(true);
    }
}
