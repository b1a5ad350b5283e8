/*
 * Holds the changing state of one player's conversation with one NPC entity in one dialogue tree.
 * The ids are fixed at construction. Node position, shown options and tick stamps are overwritten
 * through setters and touch, none of which check their input.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import java.util.List;
import java.util.UUID;

public final class DialogueSession {
    private final UUID sessionId;
    private final UUID playerId;
    private final int npcEntityId;
    private final String dialogueId;

    /**
     * Key into the tree's nodes map; setCurrentNodeId stores whatever it is given without looking
     * it up.
     */
    private String currentNodeId;
    /**
     * Null at start; only setPreviousNodeId changes it.
     */
    private String previousNodeId;
    /**
     * Kept by reference, here and in setVisibleOptions, so later changes to the caller's list show
     * through.
     */
    private List<DialogueOption> visibleOptions;
    /**
     * Starts at startTick and then holds whatever touch last received; nothing here compares it
     * with anything.
     */
    private long lastInteractionTick;
    private long lastResponseTick;

    public DialogueSession(UUID sessionId, UUID playerId, int npcEntityId, String dialogueId, String currentNodeId, List<DialogueOption> visibleOptions, long startTick) {
        this.sessionId = sessionId;
        this.playerId = playerId;
        this.npcEntityId = npcEntityId;
        this.dialogueId = dialogueId;
        this.currentNodeId = currentNodeId;
        this.previousNodeId = null;
        this.visibleOptions = visibleOptions;
        this.lastInteractionTick = startTick;
        // -1 means no response has been handled yet
        this.lastResponseTick = -1L;
    }

    public UUID sessionId() {
        return sessionId;
    }

    public UUID playerId() {
        return playerId;
    }

    public int npcEntityId() {
        return npcEntityId;
    }

    public String dialogueId() {
        return dialogueId;
    }

    public String currentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(String currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public String previousNodeId() {
        return previousNodeId;
    }

    public void setPreviousNodeId(String previousNodeId) {
        this.previousNodeId = previousNodeId;
    }

    public List<DialogueOption> visibleOptions() {
        return visibleOptions;
    }

    public void setVisibleOptions(List<DialogueOption> visibleOptions) {
        this.visibleOptions = visibleOptions;
    }

    public long lastInteractionTick() {
        return lastInteractionTick;
    }

    public void touch(long gameTime) {
        this.lastInteractionTick = gameTime;
    }

    public long lastResponseTick() {
        return lastResponseTick;
    }

    public void setLastResponseTick(long lastResponseTick) {
        this.lastResponseTick = lastResponseTick;
    }
}
