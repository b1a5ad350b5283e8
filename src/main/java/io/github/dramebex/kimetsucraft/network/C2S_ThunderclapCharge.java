/*
 * Carries a client's request to start, complete or cancel a Thunderclap charge to the server.
 * There, handle runs the matching ThunderclapChainSystem call for the sending player on the
 * server's work queue. encode and decode must write and read the same action so the two sides
 * agree.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2S_ThunderclapCharge {
    public enum Action {
        START,
        COMPLETE,
        CANCEL
    }

    private final Action action;

    public C2S_ThunderclapCharge(Action action) {
        // A null action becomes CANCEL, so handle's switch never meets null. Decoding also goes
        // through this constructor.
        this.action = action == null ? Action.CANCEL : action;
    }

    public static void encode(C2S_ThunderclapCharge msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
    }

    public static C2S_ThunderclapCharge decode(FriendlyByteBuf buf) {
        return new C2S_ThunderclapCharge(buf.m_130066_(Action.class));
    }

    /**
     * A packet with no sending player is marked handled and dropped. A player without the breath
     * capability gets no call. The packet is marked handled before the queued work runs.
     */
    public static void handle(C2S_ThunderclapCharge msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> sender.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(held -> {
            IPlayerBreathData cap = held;
            switch (msg.action) {
                case START -> ThunderclapChainSystem.startCharge(sender, cap);
                case COMPLETE -> ThunderclapChainSystem.completeCharge(sender, cap);
                // CANCEL is the only action that does not pass the capability on.
                case CANCEL -> ThunderclapChainSystem.cancelCharge(sender);
            }
        }));
        ctx.setPacketHandled(true);
    }
}
