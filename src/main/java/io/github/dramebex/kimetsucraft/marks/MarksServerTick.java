/*
 * Server-side Forge event hooks for marks: each living tick hands the entity to
 * MarksApi.expireTick, and on death every mark with a positive level is removed, with a single
 * MarksApi.syncToTrackers call only if something was removed.
 */
package io.github.dramebex.kimetsucraft.marks;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MarksServerTick {
    private MarksServerTick() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        // Skips the tick when the level's f_46443_ flag is set.
        if (e.getEntity().m_9236_().f_46443_) return;
        if (!e.getEntity().m_6084_() || e.getEntity().m_213877_()) return;
        MarksApi.expireTick(e.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent e) {
        if (e.getEntity().m_9236_().f_46443_) return;
        e.getEntity().getCapability(PlayerMarksProvider.CAPABILITY).ifPresent(cap -> {
            boolean changed = false;
            for (MarkId id : MarkId.values()) {
                // A missing mark reads as level 0, so only stored entries with a positive level
                // are removed, and each remove also recomputes the tags.
                if (cap.getLevel(id) > 0) {
                    cap.remove(id);
                    changed = true;
                }
            }
            if (changed) MarksApi.syncToTrackers(e.getEntity());
        });
    }
}
