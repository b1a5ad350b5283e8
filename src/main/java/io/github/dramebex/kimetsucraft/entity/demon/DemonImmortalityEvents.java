package io.github.dramebex.kimetsucraft.entity.demon;

import io.github.dramebex.kimetsucraft.GameplayConfig;

import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Serverseitige Unsterblichkeitswache für Dämonen.
 *
 * <p>Trifft ein tödlicher Schlag einen Dämon und darf die Quelle ihn nicht hinrichten
 * ({@link DemonExecutionSource}), wird das Ereignis storniert, die Lebenspunkte werden auf 1
 * gesetzt und der Dämon wird stattdessen niedergestreckt ({@link BaseDemonEntity#enterDowned}).
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DemonImmortalityEvents {

    private DemonImmortalityEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDemonHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (!GameplayConfig.COMMON.demonImmortalityEnabled.get()) return;

        if (!(event.getEntity() instanceof BaseDemonEntity demon)) return;
        if (demon.m_21224_()) return;
        if (demon.isImmortalityGuardActive()) return;  // re-entrant guard is in place
        if (DemonExecutionSource.isForcedDeathSource(event.getSource())) return;

        float finalDamage = event.getAmount();
        if (finalDamage <= 0f) return;
        float effectivePool = demon.m_21223_() + demon.m_6103_();
        boolean lethal = finalDamage >= effectivePool;
        if (!lethal) return;

        // Qualified executions pass through unchanged.
        if (demon.canBeExecutedBy(event.getSource())) return;

        // Within the execution grace window the hit passes through unchanged.
        if (demon.isWithinExecutionGraceWindow()) return;

        // Non-qualifying lethal hit: cancel it, keep the demon at 1 health and put it into the downed state.
        demon.setImmortalityGuard(true);
        try {
            event.setCanceled(true);
            demon.m_21153_(1.0f);
            demon.enterDowned(event.getSource());
        } finally {
            demon.setImmortalityGuard(false);
        }
    }
}
