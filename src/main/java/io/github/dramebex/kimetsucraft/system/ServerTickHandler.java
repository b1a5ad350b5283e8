/*
 * Runs per-tick server work in two handlers. At the end of each player tick it counts down the
 * no-fall window and regenerates stamina from the breath type plus the concentration stat. When
 * stamina changed, it then sends a throttled sync to the client. At the end of each server tick it
 * advances the flame and thunder chain systems with the current tick count. This countdown is what
 * eventually ends the protection that FallCancelHandler checks on falls.
 */
package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.SyncThrottle;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.flame.BlazingChainSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderPassiveSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerTickHandler {

    /**
     * Converts the per-second rate into a per-tick amount by dividing by 20 ticks per second, so
     * 4.0 per second gives 0.2 per tick.
     */
    public static float staminaRegenPerTick(BreathType breath, double concBonus) {
        double perSecond = ThunderPassiveSystem.totalStaminaRegenPerSecond(
                breath,
                GameplayConfig.COMMON.baseStaminaRegenPerSecond.get(),
                concBonus
        );
        return (float)(perSecond / 20.0);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Returns when m_9236_().f_46443_ is true, so regeneration and countdown happen only
        // otherwise.
        if (player.m_9236_().f_46443_) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            // No-Fall-Dauer reduzieren und Fallhöhe zurücksetzen
            int ticks = cap.getNoFallTicks();
            if (ticks > 0) {
                player.f_19789_ = 0.0F;
                // Each protected tick costs one count. With 3 left, the counter goes 2, 1, 0 over
                // three ticks and then stops changing.
                cap.setNoFallTicks(ticks - 1);
            }

            // --- Ausdauer-Regeneration ---
            float current = cap.getStamina();
            float max = cap.getMaxStamina();

            // Regeneration skaliert mit Concentration
            int conc = cap.getStats().getOrDefault(StatType.CONCENTRATION, 0); // 0..12
            // Clamping keeps the point count passed to sumUpTo between 0 and 12, whatever value is
            // stored.
            if (conc < 0) conc = 0;
            if (conc > 12) conc = 12;

            // Regeneration pro Tick (base + Summe aus Tabelle je Punkt, bis 'conc'):
            double concBonus = StatCurves.sumUpTo(
                    GameplayConfig.COMMON.staminaRegenPerSecondPerConcTable.get(),
                    conc
            );
            float staminaRegenPerTick = staminaRegenPerTick(cap.getBreath(), concBonus);

            boolean staminaChanged = false;
            if (current < max) {
                // The min caps the result at max; for example, 9.9 plus 0.2 with max 10 gives 10.
                // The inequality check skips the write when regen is 0.
                float newStamina = Math.min(max, current + staminaRegenPerTick);
                if (newStamina != current) {
                    cap.setStamina(newStamina);
                    current = newStamina; // für Threshold-Check unten
                    staminaChanged = true;
                }
            }

            // Throttled Sync: immer synchronisieren, wenn volle Stamina erreicht wurde; ansonsten nur bei spürbarer Änderung
            Player eventPlayer = event.player;
            // A sync is sent only on ticks where stamina actually changed, so a player already at
            // max or with zero regen sends nothing here.
            if (staminaChanged && eventPlayer instanceof ServerPlayer sp) {
                // The 0.0001 tolerance absorbs float rounding, so 9.99995 against 10 counts as
                // full.
                boolean atMaxNow = (max - current) <= 0.0001f;
                if (atMaxNow || SyncThrottle.shouldSyncStamina(sp.m_20148_(), current)) {
                    BreathSync.to(sp);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server there is nothing to tick.
        if (server == null) return;

        // Both chain systems receive the same tick value, read once per server tick.
        int now = server.m_129921_();
        BlazingChainSystem.tickAll(now);
        ThunderclapChainSystem.tickAll(now);
    }
}
