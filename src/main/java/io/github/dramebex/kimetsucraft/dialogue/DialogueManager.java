/*
 * Runs server-side dialogue sessions between a player and an NPC entity, with at most one session
 * per player. startDialogue looks up a tree in DialogueRegistry, picks a start node, filters the
 * node's options by their conditions and sends an open packet. handleResponse runs the chosen
 * option's actions, moves to the next node and sends an update packet. closeDialogue, logout and a
 * periodic sweep end sessions. All state sits in the single INSTANCE: two session maps, a per-NPC
 * lock map and a per-player reopen cooldown.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.dialogue.action.DialogueAction;
import io.github.dramebex.kimetsucraft.dialogue.condition.DialogueCondition;
import io.github.dramebex.kimetsucraft.dialogue.network.DialogueOptionDTO;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_CloseDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_OpenDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_UpdateDialogue;
import io.github.dramebex.kimetsucraft.network.KCNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DialogueManager {
    private static final int MAX_DISTANCE_BLOCKS = 8;
    /**
     * 20 * 300 = 6000 ticks without interaction before the sweep closes a session.
     */
    private static final int SESSION_TIMEOUT_TICKS = 20 * 300;
    /**
     * After 300 idle ticks the sweep releases the NPC lock but keeps the session open.
     */
    private static final int NPC_LOCK_IDLE_TIMEOUT_TICKS = 300;
    /**
     * Added to the game time at every close and checked only when a new dialogue starts.
     */
    private static final int NPC_REOPEN_COOLDOWN_TICKS = 20;
    /**
     * The sweep runs only when game time is a multiple of 20, so a timeout can be noticed up to 19
     * ticks late.
     */
    private static final int SWEEP_INTERVAL_TICKS = 20;

    // Set to true to allow multiple players to talk to the same NPC at once (disables NPC locking).
    private static final boolean ALLOW_MULTIPLE_DIALOGUES_PER_NPC = false;

    private static final DialogueManager INSTANCE = new DialogueManager();

    /**
     * This map and sessionsById must always hold the same sessions; every add and remove below
     * touches both.
     */
    private final Map<UUID, DialogueSession> sessionsByPlayer = new HashMap<>();
    private final Map<UUID, DialogueSession> sessionsById = new HashMap<>();
    /**
     * Maps an NPC entity id to the player holding it. It is written only while
     * ALLOW_MULTIPLE_DIALOGUES_PER_NPC is false.
     */
    private final Map<Integer, UUID> npcLocks = new HashMap<>();
    private final Map<UUID, Long> playerReopenCooldownUntil = new HashMap<>();

    private DialogueManager() {}

    public static DialogueManager getInstance() {
        return INSTANCE;
    }

    /** If the NPC is locked to a player's session, return that player's UUID; otherwise null. */
    @Nullable
    public UUID getDialoguePartnerUUID(int npcEntityId) {
        return npcLocks.get(npcEntityId);
    }

    /**
     * Active session holder for this NPC id.
     * Uses NPC lock if present; if not, falls back to any active session referencing the NPC id.
     */
    @Nullable
    public UUID getActiveSessionPartnerUUID(int npcEntityId) {
        UUID locked = npcLocks.get(npcEntityId);
        if (locked != null) return locked;

        // Covers sessions whose lock the sweep has released. If several sessions share the NPC,
        // HashMap iteration order decides which player is returned.
        for (DialogueSession session : sessionsById.values()) {
            if (session.npcEntityId() == npcEntityId) return session.playerId();
        }
        return null;
    }

    public boolean startDialogue(ServerPlayer player, @Nullable Entity npc, String dialogueId) {
        // Rejects a null npc, or one failing the m_6084_ or f_46443_ checks, before any state
        // changes.
        if (npc == null || !npc.m_6084_() || npc.m_9236_().f_46443_) return false;

        Optional<DialogueTree> treeOptional = DialogueRegistry.getInstance().get(dialogueId);
        if (treeOptional.isEmpty()) {
            KimetsuCraft.LOGGER.warn("Cannot start dialogue. Unknown dialogue id '{}'", dialogueId);
            return false;
        }

        DialogueTree tree = treeOptional.get();

        long gameTime = npc.m_9236_().m_46467_();

        // The cooldown must be checked before the closeDialogue call below, because that call sets
        // a fresh cooldown. In the other order, every restart would be refused.
        Long cooldownUntil = playerReopenCooldownUntil.get(player.m_20148_());
        if (cooldownUntil != null && gameTime < cooldownUntil) {
            player.m_213846_(Component.m_237113_("§7You must wait a moment before reopening another dialogue."));
            return false;
        }

        // Ends the player's current session and frees their own lock, whether or not the new
        // dialogue goes on to start.
        closeDialogue(player, true);

        if (!ALLOW_MULTIPLE_DIALOGUES_PER_NPC) {
            UUID holder = npcLocks.get(npc.m_19879_());
            // After the close above, a remaining holder can only be another player.
            if (holder != null && !holder.equals(player.m_20148_())) {
                player.m_213846_(Component.m_237113_("§7This NPC is busy right now."));
                return false;
            }
        }

        // Conditional starts are tried first; the tree's default start node is used when none
        // match.
        String startNodeId = resolveStartNode(tree, player, npc);
        DialogueNode startNode = tree.nodes().get(startNodeId);

        if (startNode == null) {
            KimetsuCraft.LOGGER.warn("Dialogue '{}' resolved invalid start node '{}'", dialogueId, startNodeId);
            return false;
        }

        // Snapshot of the options that pass their conditions now; the client's option indexes
        // refer to this list.
        List<DialogueOption> visibleOptions = filterVisibleOptions(startNode.options(), player, npc);

        UUID sessionId = UUID.randomUUID();
        DialogueSession session = new DialogueSession(
                sessionId,
                player.m_20148_(),
                npc.m_19879_(),
                tree.id(),
                startNodeId,
                visibleOptions,
                gameTime
        );

        sessionsByPlayer.put(player.m_20148_(), session);
        sessionsById.put(sessionId, session);

        if (!ALLOW_MULTIPLE_DIALOGUES_PER_NPC) {
            // From here until close or idle release, other players get the busy message for this
            // NPC.
            npcLocks.put(npc.m_19879_(), player.m_20148_());
        }

        sendOpen(player, sessionId, npc, startNode, visibleOptions);
        return true;
    }

    public void handleResponse(ServerPlayer player, UUID sessionId, int optionIndex) {
        DialogueSession session = sessionsById.get(sessionId);
        // Only the session's owner may answer; unknown or foreign session ids are silently
        // ignored.
        if (session == null || !player.m_20148_().equals(session.playerId())) return;

        Entity npc = player.m_9236_().m_6815_(session.npcEntityId());
        // The player is gone, in another level or out of range, so the session ends and the client
        // is told.
        if (!isSessionStillValid(player, session, npc)) {
            closeDialogue(player, true);
            return;
        }

        // Ignore more than one response within the same tick
        long gameTime = player.m_9236_().m_46467_();
        // A second response in the same tick is dropped before the index is checked or any action
        // runs.
        if (session.lastResponseTick() == gameTime) return;
        session.setLastResponseTick(gameTime);
        session.touch(gameTime);

        List<DialogueOption> options = session.visibleOptions();
        // The index is checked against the snapshot shown to the client, not against the node's
        // full option list.
        if (optionIndex < 0 || optionIndex >= options.size()) {
            KimetsuCraft.LOGGER.warn("Invalid dialogue option index {} for session {}", optionIndex, sessionId);
            return;
        }

        DialogueOption selected = options.get(optionIndex);

        // Each action runs in order, and a throwing action is logged without stopping the rest.
        // Actions run even if the target node below turns out to be missing.
        for (DialogueAction action : selected.actions()) {
            try {
                action.execute(player, npc);
            } catch (Exception ex) {
                KimetsuCraft.LOGGER.warn("Dialogue action failed in session {}", sessionId, ex);
            }
        }

        if ("__close__".equals(selected.nextNode())) {
            closeDialogue(player, true);
            return;
        }

        String targetNodeId;
        boolean movedBack = false;

        // History is one step deep. For example, going A to B sets previous to A; back returns to
        // A and clears previous, so a second back closes the dialogue.
        if ("__back__".equals(selected.nextNode())) {
            targetNodeId = session.previousNodeId();
            movedBack = true;
            if (targetNodeId == null || targetNodeId.isBlank()) {
                closeDialogue(player, true);
                return;
            }
        } else {
            targetNodeId = selected.nextNode();
        }

        // The tree is looked up again by id, so a tree missing from the registry ends the session.
        DialogueTree tree = DialogueRegistry.getInstance().get(session.dialogueId()).orElse(null);
        if (tree == null) {
            closeDialogue(player, true);
            return;
        }

        DialogueNode nextNode = tree.nodes().get(targetNodeId);
        if (nextNode == null) {
            KimetsuCraft.LOGGER.warn("Dialogue next node '{}' not found in '{}'", targetNodeId, tree.id());
            closeDialogue(player, true);
            return;
        }

        List<DialogueOption> visibleOptions = filterVisibleOptions(nextNode.options(), player, npc);

        // Moving forward records the current node as previous; moving back clears previous so back
        // cannot repeat.
        if (movedBack) {
            session.setCurrentNodeId(targetNodeId);
            session.setPreviousNodeId(null);
        } else {
            session.setPreviousNodeId(session.currentNodeId());
            session.setCurrentNodeId(targetNodeId);
        }

        // Conditions are evaluated again for the new node, and indexes from now on refer to this
        // list.
        session.setVisibleOptions(visibleOptions);
        session.touch(gameTime);

        sendUpdate(player, session.sessionId(), npc, nextNode, visibleOptions);
    }

    public void handleClose(ServerPlayer player, UUID sessionId) {
        // A close for a session id other than the player's current one is ignored. Passing false
        // means no close packet is sent back.
        DialogueSession session = sessionsByPlayer.get(player.m_20148_());
        if (session == null) return;
        if (!session.sessionId().equals(sessionId)) return;
        closeDialogue(player, false);
    }

    public void closeDialogue(ServerPlayer player, boolean notifyClient) {
        DialogueSession session = sessionsByPlayer.remove(player.m_20148_());
        if (session == null) return;

        sessionsById.remove(session.sessionId());

        // The lock is removed only if this player still holds it; the sweep may have released it
        // and another player may hold it now.
        UUID holder = npcLocks.get(session.npcEntityId());
        if (holder != null && holder.equals(player.m_20148_())) {
            npcLocks.remove(session.npcEntityId());
        }

        long gameTime = player.m_9236_().m_46467_();
        // Every close, including a client-requested one, starts the 20-tick reopen cooldown.
        playerReopenCooldownUntil.put(player.m_20148_(), gameTime + NPC_REOPEN_COOLDOWN_TICKS);

        if (notifyClient) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2C_CloseDialogue(session.sessionId()));
        }
    }

    private static String resolveStartNode(DialogueTree tree, ServerPlayer player, Entity npc) {
        // Conditional starts are checked in list order, and the first whose conditions all pass
        // wins.
        for (ConditionalStart conditionalStart : tree.conditionalStarts()) {
            if (areAllConditionsTrue(conditionalStart.conditions(), player, npc)) {
                return conditionalStart.node();
            }
        }
        return tree.startNode();
    }

    private static List<DialogueOption> filterVisibleOptions(List<DialogueOption> options, ServerPlayer player, Entity npc) {
        if (options == null || options.isEmpty()) return List.of();

        List<DialogueOption> visible = new ArrayList<>();
        for (DialogueOption option : options) {
            if (areAllConditionsTrue(option.conditions(), player, npc)) {
                visible.add(option);
            }
        }
        // Returns an immutable copy, so the stored visible options cannot be changed through the
        // session.
        return List.copyOf(visible);
    }

    private static boolean areAllConditionsTrue(List<DialogueCondition> conditions, ServerPlayer player, Entity npc) {
        // A null or empty condition list counts as passing, so such an option is always shown.
        if (conditions == null || conditions.isEmpty()) return true;
        for (DialogueCondition condition : conditions) {
            if (!condition.test(player, npc)) return false;
        }
        return true;
    }

    private static boolean isSessionStillValid(ServerPlayer player, DialogueSession session, Entity npc) {
        if (npc == null || !npc.m_6084_()) return false;
        if (npc.m_9236_() != player.m_9236_()) return false;
        // Compares the m_20280_ result with 8 * 8 = 64.
        return player.m_20280_(npc) <= (double) MAX_DISTANCE_BLOCKS * MAX_DISTANCE_BLOCKS;
    }

    private static List<DialogueOptionDTO> toDto(List<DialogueOption> options, ServerPlayer player, Entity npc) {
        List<DialogueOptionDTO> dtoList = new ArrayList<>(options.size());
        for (int i = 0; i < options.size(); i++) {
            String optionText = DialoguePlaceholders.resolve(options.get(i).text(), player, npc);
            // The index i is the option's position in visibleOptions, which is the value
            // handleResponse expects back.
            dtoList.add(new DialogueOptionDTO(i, optionText));
        }
        return dtoList;
    }

    private static void sendOpen(ServerPlayer player, UUID sessionId, @Nullable Entity npc,
                                 DialogueNode node, List<DialogueOption> visibleOptions) {
        String text = DialoguePlaceholders.resolve(node.text(), player, npc);

        String speaker;
        if (node.speaker() != null && !node.speaker().isBlank()) {
            speaker = DialoguePlaceholders.resolve(node.speaker(), player, npc);
        } else {
            // With no speaker set on the node, the NPC's m_7755_ string is shown instead.
            speaker = npc != null ? npc.m_7755_().getString() : "NPC";
        }

        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2C_OpenDialogue(sessionId, npc.m_19879_(), npc.m_7755_().getString(), text, speaker,
                        toDto(visibleOptions, player, npc))
        );
    }

    private static void sendUpdate(ServerPlayer player, UUID sessionId, @Nullable Entity npc,
                                   DialogueNode node, List<DialogueOption> visibleOptions) {
        String text = DialoguePlaceholders.resolve(node.text(), player, npc);

        String speaker;
        if (node.speaker() != null && !node.speaker().isBlank()) {
            speaker = DialoguePlaceholders.resolve(node.speaker(), player, npc);
        } else {
            speaker = npc != null ? npc.m_7755_().getString() : "NPC";
        }

        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2C_UpdateDialogue(sessionId, text, speaker, toDto(visibleOptions, player, npc))
        );
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Passes false, so no packet is sent to the departing player. The cooldown entry is
            // then dropped so the map does not keep players who have left.
            getInstance().closeDialogue(serverPlayer, false);
            getInstance().playerReopenCooldownUntil.remove(serverPlayer.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        long gameTime = server.m_129783_().m_46467_();
        // Skips the sweep on ticks that are not multiples of SWEEP_INTERVAL_TICKS.
        if (gameTime % SWEEP_INTERVAL_TICKS != 0L) return;

        getInstance().sweepExpiredSessions(gameTime);
    }

    private void sweepExpiredSessions(long gameTime) {
        // Player ids are collected first and closed after the loop, because closeDialogue removes
        // entries from sessionsById while it is being iterated.
        List<UUID> toClose = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (DialogueSession session : sessionsById.values()) {
            long idle = gameTime - session.lastInteractionTick();

            // For example, 6000 or more ticks since the last interaction closes the session, and
            // no further checks are made for it.
            if (idle >= SESSION_TIMEOUT_TICKS) {
                toClose.add(session.playerId());
                continue;
            }

            // Release the NPC lock for idle sessions while keeping the session itself open
            if (!ALLOW_MULTIPLE_DIALOGUES_PER_NPC && idle >= NPC_LOCK_IDLE_TIMEOUT_TICKS) {
                // Nothing in handleResponse locks the NPC again, so once released, another player
                // can start a dialogue with it while this session is still open.
                UUID holder = npcLocks.get(session.npcEntityId());
                if (holder != null && holder.equals(session.playerId())) {
                    npcLocks.remove(session.npcEntityId());
                }
            }

            ServerPlayer player = server.m_6846_().m_11259_(session.playerId());
            // The owner is no longer in the player list, so the session is queued for removal.
            if (player == null) {
                toClose.add(session.playerId());
                continue;
            }

            Entity npc = player.m_9236_().m_6815_(session.npcEntityId());
            if (!isSessionStillValid(player, session, npc)) {
                toClose.add(session.playerId());
            }
        }

        for (UUID playerId : toClose) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) closeDialogue(player, true);
            else {
                // With no online player, the maps are cleaned directly: no packet is sent and no
                // cooldown is set.
                DialogueSession session = sessionsByPlayer.remove(playerId);
                if (session != null) {
                    sessionsById.remove(session.sessionId());
                    UUID holder = npcLocks.get(session.npcEntityId());
                    if (holder != null && holder.equals(playerId)) {
                        npcLocks.remove(session.npcEntityId());
                    }
                }
            }
        }
    }
}
