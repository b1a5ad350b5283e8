/*
 * Pushes saved general-config changes into the running server. apply turns the changed field ids
 * into a set of apply actions via the field catalog. It then runs a sweep for each action over the
 * player list or over slayer NPCs in every server level, counting what each sweep touched. A save
 * in the techniques domain reloads technique definitions even when live state is left alone. The
 * counts come back in an ApplyReport, with one readable message per nonzero count.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_RengokuChargeResponse;
import io.github.dramebex.kimetsucraft.network.S2C_StopAnimation;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class GeneralConfigRuntimeApplier {
    public static ApplyReport apply(GeneralConfigDomain domain, List<String> changedFieldIds, boolean refreshLiveState) {
        if (changedFieldIds.isEmpty()) {
            return ApplyReport.empty();
        }
        // This runs before the refreshLiveState check, so technique definitions reload even when
        // no live player or NPC is touched.
        if (domain == GeneralConfigDomain.TECHNIQUES) {
            Techniques.refreshDefinitionsFromConfig();
        }
        if (!refreshLiveState) {
            return ApplyReport.empty();
        }

        // Ids for which the catalog returns null are dropped. The EnumSet merges duplicates, so
        // ten fields that share REFRESH_PLAYERS still trigger only one sweep.
        EnumSet<GeneralConfigFieldDescriptor.ApplyAction> actions = changedFieldIds.stream()
                .map(GeneralConfigFieldCatalog::get)
                .filter(Objects::nonNull)
                .map(GeneralConfigFieldDescriptor::applyAction)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(GeneralConfigFieldDescriptor.ApplyAction.class)));
        if (actions.isEmpty()) {
            return ApplyReport.empty();
        }

        // With no running server there is nothing live to update, so the report is empty.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return ApplyReport.empty();
        }

        int refreshedPlayers = 0;
        int interruptedCharges = 0;
        int cancelledNpcTechniques = 0;
        int refreshedNpcs = 0;

        // Server-wide refresh only for gameplay config changes.
        if (actions.contains(GeneralConfigFieldDescriptor.ApplyAction.REFRESH_PLAYERS)
                && domain == GeneralConfigDomain.GAMEPLAY) {
            // The player and NPC refreshes share this gate, so a REFRESH_PLAYERS action from any
            // other domain refreshes neither.
            refreshedPlayers = refreshPlayers(server.m_6846_().m_11314_());
            refreshedNpcs = refreshNpcs(server);
        }

        // Unlike the refresh above, charge interruption and NPC cancellation run for any domain
        // whose fields ask for them.
        if (actions.contains(GeneralConfigFieldDescriptor.ApplyAction.INTERRUPT_PLAYER_CHARGES)) {
            interruptedCharges = interruptPlayerCharges(server.m_6846_().m_11314_());
        }

        if (actions.contains(GeneralConfigFieldDescriptor.ApplyAction.CANCEL_NPC_TECHNIQUES)) {
            cancelledNpcTechniques = cancelNpcTechniques(server);
        }

        return ApplyReport.of(refreshedPlayers, interruptedCharges, cancelledNpcTechniques, refreshedNpcs);
    }

    /**
     * Reapplies stat modifiers on each BaseSlayerNpcEntity that passes the m_6084_ filter in every
     * level, and returns how many it visited.
     */
    private static int refreshNpcs(MinecraftServer server) {
        int refreshed = 0;
        for (ServerLevel level : server.m_129785_()) {
            List<? extends BaseSlayerNpcEntity> npcs = level.m_143280_(
                EntityTypeTest.m_156916_(BaseSlayerNpcEntity.class),
                entity -> entity.m_6084_());
            for (BaseSlayerNpcEntity npc : npcs) {
                npc.reapplyStatModifiers();
                refreshed++;
            }
        }
        return refreshed;
    }

    /**
     * The counter rises for every player, including one without the breath capability, so it
     * counts players visited rather than players updated. Stats and passives are applied before
     * BreathSync, so the client receives the updated state.
     */
    private static int refreshPlayers(List<ServerPlayer> players) {
        int refreshed = 0;
        for (ServerPlayer player : players) {
            player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(breath -> {
                StatEffectSystem.applyAll(player, breath);
                PassiveSystem.applyForCurrentBreath(player);
                BreathSync.to(player);
            });
            refreshed++;
        }
        return refreshed;
    }

    private static int interruptPlayerCharges(List<ServerPlayer> players) {
        int cancelled = 0;
        for (ServerPlayer player : players) {
            int pendingCharge = Techniques.getPendingChargeTicks(player.m_20148_());
            boolean hasPendingDragon = Techniques.getPendingRengokuDragon(player.m_20148_()) != null;
            // Zero charge ticks and no pending dragon means nothing to interrupt, and the player
            // is not counted.
            if (pendingCharge == 0 && !hasPendingDragon) {
                continue;
            }

            // All three pending values are cleared together with control state, so a later tick
            // cannot resume a charge built under the old config.
            Techniques.consumePendingChargeTicks(player.m_20148_());
            Techniques.consumePendingMoveDirection(player.m_20148_());
            Techniques.discardPendingRengokuDragon(player.m_20148_());
            ControlApi.clear(player);
            BreathSync.to(player);

            // The stop-animation packet goes to tracking clients and the player, so every watcher
            // stops the animation. The charge response goes only to its owner.
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new S2C_StopAnimation(player.m_19879_(), S2C_StopAnimation.Cause.CANCEL));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2C_RengokuChargeResponse(false, "Rengoku charge cancelled because technique config changed."));
            cancelled++;
        }
        return cancelled;
    }

    /**
     * Unlike refreshNpcs, this scans NPCs with an always-true filter. It skips those with no
     * technique state, or with neither a technique nor a combo active.
     */
    private static int cancelNpcTechniques(MinecraftServer server) {
        int cancelled = 0;
        for (ServerLevel level : server.m_129785_()) {
            List<? extends BaseSlayerNpcEntity> npcs = level.m_143280_(
                    EntityTypeTest.m_156916_(BaseSlayerNpcEntity.class),
                    entity -> true);
            for (BaseSlayerNpcEntity npc : npcs) {
                if (npc.getTechniqueState() == null) continue;
                if (!npc.getTechniqueState().isActive() && !npc.getTechniqueState().isComboActive()) continue;
                npc.getTechniqueState().cancelComboAndCleanup(npc);
                cancelled++;
            }
        }
        return cancelled;
    }

    private GeneralConfigRuntimeApplier() {}

    /**
     * messages holds one line per nonzero count. empty() carries none.
     */
    public record ApplyReport(
        int refreshedPlayers,
        int interruptedPlayerCharges,
        int cancelledNpcTechniques,
        int refreshedNpcs,
        List<String> messages) {
        public static ApplyReport empty() {
            return new ApplyReport(0, 0, 0, 0, List.of());
        }

        /**
         * For example, of(3, 0, 1, 0) yields two messages, "Refreshed 3 live player(s)." and
         * "Cancelled 1 active NPC technique execution(s).", and List.copyOf makes the list
         * unmodifiable.
         */
        public static ApplyReport of(int refreshedPlayers, int interruptedPlayerCharges, int cancelledNpcTechniques, int refreshedNpcs) {
            List<String> messages = new java.util.ArrayList<>();
            if (refreshedPlayers > 0) {
                messages.add("Refreshed " + refreshedPlayers + " live player(s).");
            }
            if (interruptedPlayerCharges > 0) {
                messages.add("Cancelled " + interruptedPlayerCharges + " active Rengoku charge(s).");
            }
            if (cancelledNpcTechniques > 0) {
                messages.add("Cancelled " + cancelledNpcTechniques + " active NPC technique execution(s).");
            }
            if (refreshedNpcs > 0) {
                messages.add("Refreshed " + refreshedNpcs + " live NPC(s).");
            }
            return new ApplyReport(refreshedPlayers, interruptedPlayerCharges, cancelledNpcTechniques, refreshedNpcs, List.copyOf(messages));
        }
    }
}
