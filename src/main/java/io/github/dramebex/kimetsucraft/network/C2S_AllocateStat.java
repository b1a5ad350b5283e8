/*
 * Client request to spend available points raising one stat, with each stat capped at 12. The
 * packet carries the stat and a requested amount. The server-side handler clamps the spend to both
 * the points on hand and the room left below the cap, writes the stat and remaining points,
 * reapplies stat effects, and then syncs the player and everyone tracking them.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2S_AllocateStat {
    private final StatType stat;
    private final int amount;

    public C2S_AllocateStat(StatType stat, int amount) {
        // A null stat falls back to DEXTERITY and any amount below 1 becomes 1, so a decoded
        // request is never zero or negative.
        this.stat = stat == null ? StatType.DEXTERITY : stat;
        this.amount = Math.max(1, amount);
    }

    public static void encode(C2S_AllocateStat msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.stat);
        buf.m_130130_(msg.amount);
    }

    public static C2S_AllocateStat decode(FriendlyByteBuf buf) {
        StatType st = buf.m_130066_(StatType.class);
        int amt = buf.m_130242_();
        return new C2S_AllocateStat(st, amt);
    }

    public static void handle(C2S_AllocateStat msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender(); if (sp == null) return;
            sp.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
                IPlayerBreathData cap = value;
                // Nothing changes and nothing is synced when the player has no points or the stat
                // is already at the cap.
                int pts = cap.getAvailablePoints(); if (pts <= 0) return;
                int current = cap.getStats().getOrDefault(msg.stat, 0);
                if (current >= 12) return;
                // Example: with 5 points, current 10 and a request of 4, spendReq is 4 and
                // maxAllowed is 2, so spend is 2, the stat becomes 12 and 3 points remain.
                int spendReq = Math.min(pts, Math.max(1, msg.amount));
                int maxAllowed = 12 - current;
                int spend = Math.min(spendReq, maxAllowed);
                if (spend <= 0) return;
                cap.setStat(msg.stat, current + spend);
                cap.setAvailablePoints(pts - spend);
                // Effects are reapplied only after both the stat and the point count are written,
                // so they see the new values before anything is sent.
                StatEffectSystem.applyAll(sp, cap);
                BreathSync.to(sp);        // sync to the player
                BreathSync.toTrackers(sp); // sync public stats to nearby tracking players
            });
        });
        ctx.setPacketHandled(true);
    }
}
