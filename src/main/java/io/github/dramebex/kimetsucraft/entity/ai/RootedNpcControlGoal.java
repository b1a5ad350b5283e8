package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Utility goal that holds the NPC in place while its movement is blocked.
 *
 * <p>While {@link ControlApi#isMovementBlocked} reports the NPC as blocked, this goal
 * claims the MOVE and JUMP flags every tick and stops navigation, movement,
 * combat chasing and jumping.</p>
 */
public class RootedNpcControlGoal extends Goal {

    private final BaseSlayerNpcEntity npc;

    public RootedNpcControlGoal(BaseSlayerNpcEntity npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return ControlApi.isMovementBlocked(npc);
    }

    @Override
    public boolean m_8045_() {
        return ControlApi.isMovementBlocked(npc);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        freezeControls();
    }

    @Override
    public void m_8037_() {
        freezeControls();
    }

    @Override
    public void m_8041_() {
        npc.m_21573_().m_26573_();
        npc.setCombatChasing(false);
        npc.m_6862_(false);
    }

    private void freezeControls() {
        npc.m_21573_().m_26573_();
        npc.m_21566_().m_6849_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), 0.0D);
        npc.setCombatChasing(false);
        npc.m_6862_(false);
    }
}
