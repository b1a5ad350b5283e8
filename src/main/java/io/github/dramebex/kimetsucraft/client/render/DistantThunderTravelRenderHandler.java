/*
 * Hides entities, and the local player's first-person hand, on the client whenever
 * DistantThunderTravelState.isSphereLook is true for them. It does this by cancelling the matching
 * pre-render event, covering players, other living entities, GeckoLib entities and the hand pass,
 * so nothing draws for that frame.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.event.GeoRenderEvent;

@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DistantThunderTravelRenderHandler {
    private DistantThunderTravelRenderHandler() {
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (DistantThunderTravelState.isSphereLook(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Players are excluded because onRenderPlayer already cancels their render; living
        // entities of any other type are checked here.
        if (!(event.getEntity() instanceof Player) && DistantThunderTravelState.isSphereLook(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGeoEntity(GeoRenderEvent.Entity.Pre event) {
        if (DistantThunderTravelState.isSphereLook(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // The hand event names no entity, so the client's own player is read from the Minecraft
        // instance each time this fires.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (DistantThunderTravelState.isSphereLook(player)) {
            event.setCanceled(true);
        }
    }
}
