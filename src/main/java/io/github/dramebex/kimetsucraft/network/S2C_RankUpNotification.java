/*
 * Tells the client that the player reached a new rank, shown as a toast tinted by the breath style
 * and followed by a sound. The rank travels as its ordinal and the breath as an enum, in the order
 * decode reads them. handle defers the work to the main thread and runs it only on the client
 * dist, and the nested ClientHandlers class keeps client classes out of the server path.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.toast.RankUpToast;
import io.github.dramebex.kimetsucraft.client.util.BreathColors;
import io.github.dramebex.kimetsucraft.player.Rank;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2C_RankUpNotification {
    private final int rankOrdinal;
    private final BreathType breath;

    public S2C_RankUpNotification(Rank rank, BreathType breath) {
        this.rankOrdinal = rank.ordinal();
        this.breath = breath;
    }

    /**
     * Used by decode so the raw ordinal is kept unchecked until the client validates it against
     * Rank.values().
     */
    private S2C_RankUpNotification(int rankOrdinal, BreathType breath) {
        this.rankOrdinal = rankOrdinal;
        this.breath = breath;
    }

    public static void encode(S2C_RankUpNotification msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.rankOrdinal);
        buf.m_130068_(msg.breath);
    }

    public static S2C_RankUpNotification decode(FriendlyByteBuf buf) {
        int rankOrdinal = buf.m_130242_();
        BreathType breath = buf.m_130066_(BreathType.class);
        return new S2C_RankUpNotification(rankOrdinal, breath);
    }

    public static void handle(S2C_RankUpNotification msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ClientHandlers.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_RankUpNotification msg) {
            Minecraft mc = Minecraft.m_91087_();
            // With no world loaded there is nothing to show, so both the toast and the sound are
            // skipped.
            if (mc.f_91073_ == null) return;

            Rank[] ranks = Rank.values();
            // An out-of-range ordinal, e.g. 5 when Rank has five constants, or -1, is ignored
            // instead of throwing on the array access.
            if (msg.rankOrdinal < 0 || msg.rankOrdinal >= ranks.length) return;
            Rank newRank = ranks[msg.rankOrdinal];

            int color = BreathColors.of(msg.breath);
            mc.m_91300_().m_94922_(new RankUpToast(newRank, msg.breath, color));

            // ランクアップ fanfare SE
            mc.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(
                            SoundEvents.f_12496_, 1.0f, 1.0f));
        }
    }
}
