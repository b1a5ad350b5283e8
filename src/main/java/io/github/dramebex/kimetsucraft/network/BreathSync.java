/*
 * Serializes a server player's breath capability to NBT and sends it to clients in an
 * S2C_SyncBreathData packet over KCNetwork.CHANNEL, tagged with the target's m_20148_ value. The
 * methods differ only in the snapshot and the audience. The full BreathDataNbt.write snapshot goes
 * to the player alone, while the writePublic snapshot goes to trackers, trackers plus self, or
 * each player in the server's player list. If the capability is absent, nothing is sent.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.capability.BreathDataNbt;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class BreathSync {
    private BreathSync() {}

    /**
     * Only the owning client receives the full write snapshot; every other audience in this class
     * gets the writePublic form.
     */
    public static void to(ServerPlayer player) {
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
            IPlayerBreathData cap = value;
            CompoundTag tag = BreathDataNbt.write(cap);
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2C_SyncBreathData(player.m_20148_(), tag));
        });
    }

    /** Public capability snapshot for everyone tracking target as well as target itself. */
    public static void toTrackersAndSelf(ServerPlayer target) {
        target.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
            IPlayerBreathData cap = value;
            CompoundTag tag = BreathDataNbt.writePublic(cap);
            KCNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                    new S2C_SyncBreathData(target.m_20148_(), tag));
        });
    }

    /** Public capability snapshot for tracking players only (excludes the target's own client). */
    public static void toTrackers(ServerPlayer target) {
        target.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
            IPlayerBreathData cap = value;
            CompoundTag tag = BreathDataNbt.writePublic(cap);
            KCNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new S2C_SyncBreathData(target.m_20148_(), tag));
        });
    }

    /** Bursts identity-bearing public state to all online players and forces immediate badge label refresh. */
    public static void syncBadgeIdentityChange(ServerPlayer target) {
        MinecraftServer server = target.m_20194_();
        // A null server ends the method before any packet is sent or any name is refreshed.
        if (server == null) return;
        target.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
            IPlayerBreathData cap = value;
            CompoundTag tag = BreathDataNbt.writePublic(cap);
            // One packet instance is built once and reused for every viewer.
            S2C_SyncBreathData packet = new S2C_SyncBreathData(target.m_20148_(), tag);
            // Viewers come from the server's player list rather than the tracking set, so clients
            // not tracking the target also receive it.
            for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), packet);
            }
        });

        // Reapply display and tab-list name formatting right away.
        target.refreshDisplayName();
        target.refreshTabListName();

        // Refresh once more in a later server task.
        server.execute(() -> {
            target.refreshDisplayName();
            target.refreshTabListName();
        });
    }

    /** Alias for syncBadgeIdentityChange. */
    public static void syncRankChange(ServerPlayer target) {
        syncBadgeIdentityChange(target);
    }
}
