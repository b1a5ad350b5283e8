/*
 * Client request to switch the player's breathing style. The server handler rejects it when
 * admin-only selection is configured and the sender fails m_20310_(2), or when the breath is not
 * player-selectable. Otherwise it clears Thunderclap chain state, sets the breath, reapplies
 * passives and stat effects, initializes progression from the previous breath and ensures
 * technique unlocks. It finishes with either a badge identity sync or a plain sync.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;
import io.github.dramebex.kimetsucraft.system.TechUnlocker;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2S_SetBreath {
    private final BreathType breath;

    public C2S_SetBreath(BreathType breath) {
        // A null breath becomes NONE so encode always has a constant to write.
        this.breath = breath == null ? BreathType.NONE : breath;
    }

    public static void encode(C2S_SetBreath msg, FriendlyByteBuf buf) { buf.m_130068_(msg.breath);
    }

    public static C2S_SetBreath decode(FriendlyByteBuf buf) {
        return new C2S_SetBreath(buf.m_130066_(BreathType.class));
    }

    public static void handle(C2S_SetBreath msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender(); if (sender == null) return;
            // The admin restriction is checked only when the config flag is on; with it off any
            // sender reaches the selectability check.
            if (GameplayConfig.COMMON.onlyAdminSelectBreathing.get() && !sender.m_20310_(2)) return;
            if (!BreathType.isPlayerSelectable(msg.breath)) return;

            sender.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
                IPlayerBreathData cap = value;
                // Breath and rank are captured before any change so the comparison at the end can
                // tell whether either moved.
                BreathType oldBreath = cap.getBreath();
                Rank oldRank = cap.getRank();
                // Thunderclap chain state is cleared before the breath changes, so it is dropped
                // even when the same breath is reselected.
                ThunderclapChainSystem.clearState(sender, true);
                cap.setBreath(msg.breath);
                PassiveSystem.applyFor(sender, msg.breath);
                StatEffectSystem.applyAll(sender, cap);
                // This receives the previous breath while the new one is already stored, and
                // TechUnlocker runs only after it.
                cap.initializeBreathingProgression(oldBreath);
                TechUnlocker.ensureUnlockedFor(sender, cap);

                // A change in either breath or rank triggers the badge identity sync. Reselecting
                // the current breath with no rank change takes the plain BreathSync.to path.
                boolean badgeIdentityChanged = oldBreath != cap.getBreath() || oldRank != cap.getRank();
                if (badgeIdentityChanged) {
                    BreathSync.syncBadgeIdentityChange(sender);
                } else {
                    BreathSync.to(sender);
                }
            });
        });
        ctx.setPacketHandled(true);
    }
}
