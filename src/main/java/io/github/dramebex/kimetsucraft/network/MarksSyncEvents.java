package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.marks.MarksApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Synchronisation des marques d'un joueur serveur vers ses trackers :
 *
 *  - {@link #onLogin} : connexion
 *  - {@link #onClone} : clonage du joueur (respawn...)
 *  - {@link #onChangeDim} : changement de dimension
 *  - {@link #onStartTracking} : quand un joueur commence a tracker un autre joueur,
 *    on synchronise les marques du tracke.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MarksSyncEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            MarksApi.syncToTrackers(sp);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            MarksApi.syncToTrackers(sp);
        }
    }

    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            MarksApi.syncToTrackers(sp);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer sp) {
            // Sync vers les trackers de la cible
            MarksApi.syncToTrackers(sp);
        }
    }
}
