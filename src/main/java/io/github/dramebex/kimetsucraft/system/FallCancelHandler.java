/*
 * Cancels a fall for an entity whose breath data still has no-fall ticks left. Players reach the
 * shared check through their capability and slayer NPCs through their own data accessor. Only this
 * check reads the counter here; ServerTickHandler counts the player value down.
 */
package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FallCancelHandler {
    private FallCancelHandler(){}

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        // Returns when m_9236_().f_46443_ is true, so neither branch below runs in that case.
        if (entity.m_9236_().f_46443_) return;

        // Spieler: über Capability-Provider
        if (entity instanceof Player player) {
            // A player without the capability attached never reaches the check, so the fall goes
            // ahead unchanged.
            player.getCapability(PlayerBreathProvider.CAPABILITY)
                    .ifPresent(cap -> cancelFallIfProtected(event, entity, cap));
        } else if (entity instanceof BaseSlayerNpcEntity slayer) {
            // NPC: direkter Accessor
            cancelFallIfProtected(event, entity, slayer.getMobBreathData());
        }
    }

    private static void cancelFallIfProtected(LivingFallEvent event, LivingEntity entity, IBreathData data) {
        // A null NPC data object leaves the event untouched.
        if (data == null) return;
        int ticks = data.getNoFallTicks();
        // Any positive count protects the entity, so even 1 tick left still cancels. A count of 0
        // or less lets the fall through.
        if (ticks > 0) {
            event.setCanceled(true);
            // Fallhöhe zusätzlich auf 0 zurücksetzen
            entity.f_19789_ = 0.0F;
        }
    }
}
