package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegenSystem {
    private RegenSystem() {
    }

    /** Jeder Spieler bekommt einen deterministischen Tick-Offset in [0..19]. */
    private static int perPlayerOffset(UUID id) {
        return Math.floorMod(id.hashCode(), 20);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return; // nur in der END-Phase
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        // Kreativ/Spectator: keine Regeneration nötig
        if (player.m_7500_() || player.m_5833_()) return;

        // --- nur jeden 20. Tick verarbeiten (Server-Tick), versetzt pro Spieler ---
        UUID id = player.m_20148_();
        if ((player.f_19797_ % 20) != perPlayerOffset(id)) return;

        // Spieler ist voll geheilt? Dann spart man sich zu rechnen
        if (player.m_21223_() >= player.m_21233_()) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            int regen = cap.getStats().getOrDefault(StatType.REGENERATION, 0);

            // Basisregeneration aus Config
            double base = GameplayConfig.COMMON.baseHealthRegenPerSecond.get();
            // Stat-Scaling aus der Tabelle aufsummieren
            var table = GameplayConfig.COMMON.regenerationHealthPerPointPerSecondTable.get();
            double bonus = StatCurves.sumUpTo(table, regen);

            float perSecond = (float) (base + bonus);
            if (perSecond > 0f) {
                player.m_5634_(perSecond);
            }
        });
    }
}
