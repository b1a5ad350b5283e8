/*
 * Connects Forge server events to the flame passive systems. At the END phase of each server tick,
 * every player from the server's player list gets FlamePassiveSystem.tick and then its aura
 * update, and after that every level gets EmberGuardParrySystem.tick. Hurt events for FLAME-breath
 * players go to FlamePassiveSystem. Death and logout clear the per-UUID parry and chain state.
 * Death and login reset stacks, and logout also clears the passive data.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Event handlers for Flame Breathing passive system.
 * Handles server tick, damage, death, and login/logout events.
 */
public final class FlamePassiveEvents {

    /**
     * Holder for the nested subscriber class only, so no instances are made.
     */
    private FlamePassiveEvents() {}

    @Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ServerEvents {

        /**
         * Server tick - run FlamePassiveSystem tick on all players and update passive VFX.
         */
        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Forge fires this event at both START and END, so filtering to END runs the systems
            // once per tick.
            if (event.phase != TickEvent.Phase.END) return;

            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // getCurrentServer returns null when no server is running, and the loops below would
            // then fail.
            if (server == null) return;

            // Tick all online players for Flame Hồn maintain/decay logic.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // The passive tick runs before the aura update, so the aura reads the stack count
                // already updated this tick.
                FlamePassiveSystem.tick(player);
                FlamePassiveVfxSystem.tickPlayerAura(player);
            }

            for (ServerLevel level : server.m_129785_()) {
                EmberGuardParrySystem.tick(level);
            }
        }

        /**
         * Track damage received - reset decay timer.
         */
        @SubscribeEvent
        public static void onPlayerHurt(LivingHurtEvent event) {
            if (!(event.getEntity() instanceof Player player)) return;
            if (player.m_9236_().m_5776_()) return;

            // A player with no breath capability maps to false and is treated as not FLAME.
            boolean isFlame = player.getCapability(
                    PlayerBreathProvider.CAPABILITY)
                    .map(c -> ((IPlayerBreathData) c).getBreath() == BreathType.FLAME)
                    .orElse(false);

            if (!isFlame) return;

            FlamePassiveSystem.onDamageReceived(player);
        }

        /**
         * Reset stacks on death.
         */
        @SubscribeEvent
        public static void onPlayerDeath(LivingDeathEvent event) {
            if (!(event.getEntity() instanceof Player player)) return;
            if (player.m_9236_().m_5776_()) return;

            // These resets run for every player death, whatever their breath type, so no parry or
            // chain state outlives the death.
            FlamePassiveSystem.resetStacks(player);
            EmberGuardParrySystem.clearParry(player.m_20148_());
            BlazingChainSystem.clearChain(player.m_20148_());
        }

        /**
         * Clean up player data on logout.
         */
        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // This has no side check and no breath check, so every logout removes the data held
            // for that player.
            FlamePassiveSystem.clearData(event.getEntity());
            EmberGuardParrySystem.clearParry(event.getEntity().m_20148_());
            BlazingChainSystem.clearChain(event.getEntity().m_20148_());
        }

        /**
         * Reset stacks on login.
         */
        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Only server-side player instances are reset.
            if (event.getEntity() instanceof ServerPlayer sp) {
                FlamePassiveSystem.resetStacks(sp);
            }
        }
    }
}
