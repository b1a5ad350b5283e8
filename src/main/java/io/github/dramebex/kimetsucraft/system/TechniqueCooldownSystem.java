package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.network.BreathSync;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gère le tick serveur des cooldowns de techniques (joueurs et mobs, Forge).
 *
 * - Les joueurs passent par TickEvent.PlayerTickEvent, les autres entités par LivingEvent.LivingTickEvent.
 * - Le client est synchronisé dès qu'un cooldown atteint 0, sinon tous les 5 ticks tant qu'un cooldown décroît.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueCooldownSystem {
    private TechniqueCooldownSystem() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        if (!(evt.player instanceof ServerPlayer sp)) return;

        long gt = sp.m_9236_().m_46467_();

        sp.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            var map = cap.getCooldowns();
            if (map.isEmpty()) return;

            boolean changed = false;
            boolean reachedZero = false;

            var it = map.entrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                int v = e.getValue();
                if (v > 0) {
                    v--;
                    e.setValue(v);
                    changed = true;
                    if (v == 0) reachedZero = true;
                }
            }

            if (changed) {
                // Sync immédiat si un CD s'est terminé, sinon sync tous les 5 ticks
                if (reachedZero || (gt % 5L == 0L)) {
                    BreathSync.to(sp);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent evt) {
        LivingEntity entity = evt.getEntity();
        if (entity instanceof ServerPlayer) return;
        if (!(entity.m_9236_() instanceof ServerLevel)) return;
        if (!entity.m_6084_() || entity.m_213877_()) return;

        if (entity instanceof BreathDataHelper.IBreathDataHolder holder) {
            IBreathData data = holder.getMobBreathData();
            if (data != null) data.tickCooldowns();
        }
    }
}
