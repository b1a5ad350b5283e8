package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.dialogue.DialogueManager;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * NPC dialogue idle goal: keeps the NPC stationary while a dialogue session is active.
 *
 * <p>The NPC stops moving and faces toward the dialogue partner player
 * for the duration of the active DialogueSession.</p>
 */
public class NpcDialogueIdleGoal extends Goal {

    private final PathfinderMob npc;
    private Player dialoguePartner;

    public NpcDialogueIdleGoal(PathfinderMob npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.m_5448_() != null) return false; // Combat takes precedence

        UUID partnerUUID = DialogueManager.getInstance().getActiveSessionPartnerUUID(npc.m_19879_());
        if (partnerUUID == null) return false;

        Player player = npc.m_9236_().m_46003_(partnerUUID);
        if (player == null || !player.m_6084_()) return false;

        dialoguePartner = player;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.m_5448_() != null) return false;

        UUID partnerUUID = DialogueManager.getInstance().getActiveSessionPartnerUUID(npc.m_19879_());
        if (partnerUUID == null) return false;

        // Check partner is still alive
        if (dialoguePartner == null || !dialoguePartner.m_6084_()) return false;

        return partnerUUID.equals(dialoguePartner.m_20148_());
    }

    @Override
    public void m_8056_() {
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        npc.m_21573_().m_26573_();
        if (dialoguePartner != null) {
            npc.m_21563_().m_24960_(dialoguePartner, 30.0F, 30.0F);
        }
    }

    @Override
    public void m_8041_() {
        dialoguePartner = null;
    }
}
