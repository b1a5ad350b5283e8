/*
 * Forge-bus event hooks that keep five server-side config services in step with the player
 * lifecycle. A player who logs in gets syncTo from each service, and once the server stops every
 * service is cleared.
 */
package io.github.dramebex.kimetsucraft.tuner;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "kimetsucraft",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TunerConfigSyncEvents {
    private TunerConfigSyncEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances reach the services. The five calls run in a fixed order, and
        // each service takes that player on its own.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerRenderTunerConfigService.syncTo(player);
            ServerSlashFxConfigService.syncTo(player);
            ServerSheetFxGlobalConfigService.syncTo(player);
            ServerMarksRenderConfigService.syncTo(player);
            ServerSwordRenderConfigService.syncTo(player);
        }

    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ServerRenderTunerConfigService.clear();
        ServerSlashFxConfigService.clear();
        ServerSheetFxGlobalConfigService.clear();
        ServerMarksRenderConfigService.clear();
        ServerSwordRenderConfigService.clear();
    }
}
