/*
 * Sends the set of active control flags and their expiry tick to the client, which passes both to
 * ClientControlState. The set travels as an int bitmask with one bit per flag ordinal. Encode and
 * decode must therefore agree on ControlFlag's declaration order.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.control.ClientControlState;
import io.github.dramebex.kimetsucraft.control.ControlFlag;

import java.util.EnumSet;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client, état des effets de contrôle actifs. */
public class S2C_ControlEffects {
    /** Set de flags actifs (peut être vide). */
    private final EnumSet<ControlFlag> flags;
    /** Tick d'expiration. */
    private final int expireTick;

    public S2C_ControlEffects(EnumSet<ControlFlag> flags, int expireTick) {
        // The set is copied so that later changes to the caller's set do not alter a queued
        // message. A null set becomes an empty set, which encodes as mask 0.
        this.flags      = (flags == null) ? EnumSet.noneOf(ControlFlag.class) : EnumSet.copyOf(flags);
        this.expireTick = expireTick;
    }

    public static void encode(S2C_ControlEffects msg, FriendlyByteBuf buf) {
        int mask = 0;
        // Each flag sets bit 1 << ordinal. For example, flags with ordinals 0 and 2 give mask 1 |
        // 4 = 5. Only ordinals 0 to 31 map to distinct bits of an int.
        for (ControlFlag f : msg.flags) mask |= (1 << f.ordinal());
        buf.m_130130_(mask);
        buf.m_130130_(msg.expireTick);
    }

    public static S2C_ControlEffects decode(FriendlyByteBuf buf) {
        int mask = buf.m_130242_();
        int exp  = buf.m_130242_();
        EnumSet<ControlFlag> set = EnumSet.noneOf(ControlFlag.class);
        // Bits are tested against every declared flag, so a set bit with no matching ordinal is
        // skipped rather than causing an error.
        for (ControlFlag f : ControlFlag.values()) {
            if ((mask & (1 << f.ordinal())) != 0) set.add(f);
        }
        return new S2C_ControlEffects(set, exp);
    }

    public static void handle(S2C_ControlEffects msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientControlState.apply(msg.flags, msg.expireTick)));
        ctx.setPacketHandled(true);
    }
}
