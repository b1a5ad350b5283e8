/*
 * Listens on the Forge event bus for player login, respawn cloning, dimension change and start of
 * tracking, and pushes breath capability data to clients. Login and dimension change resend the
 * player's own data through BreathSync.to. Start of tracking instead sends only the public part of
 * the tracked player's data, and only to the one viewer who began tracking them.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.capability.BreathDataNbt;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BreathSyncEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp)  BreathSync.to(sp);
    }

    /**
     * Clone is subscribed but empty, so no sync or copying of breath data happens here when a
     * player entity is replaced.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
    }

    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp)  BreathSync.to(sp);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Both entities must be server players: the target supplies the data and the viewer is the
        // sole recipient, so tracking of non-player entities is ignored.
        if (event.getTarget() instanceof ServerPlayer sp && event.getEntity() instanceof ServerPlayer viewer) {
            sp.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
                IPlayerBreathData cap = value;
                CompoundTag tag = BreathDataNbt.writePublic(cap);
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new S2C_SyncBreathData(sp.m_20148_(), tag));
            });
        }
    }
}
