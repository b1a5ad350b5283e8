/*
 * Listens on the Forge event bus and cancels any mount where a BaseSlayerNpcEntity is getting onto
 * a boat or minecart. Dismounts, other riders and other vehicles pass through unchanged.
 */
package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents any {@link BaseSlayerNpcEntity} from mounting boats or minecarts.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NpcVehicleProtection {

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        if (!event.isMounting()) return; // only intercept mount, not dismount
        Entity mounting = event.getEntityMounting();
        Entity vehicle = event.getEntityBeingMounted();

        if (!(mounting instanceof BaseSlayerNpcEntity)) return;
        if (!isRestrictedVehicle(vehicle)) return;

        // Reached only when both checks above pass; a null vehicle fails the instanceof tests and
        // is never cancelled.
        event.setCanceled(true);
    }

    /**
     * Subclasses of Boat and of AbstractMinecart match too, because both tests use instanceof.
     */
    private static boolean isRestrictedVehicle(Entity vehicle) {
        return vehicle instanceof Boat
                || vehicle instanceof AbstractMinecart;
    }
}
