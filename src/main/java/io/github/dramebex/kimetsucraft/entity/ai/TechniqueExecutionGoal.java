/*
 * A Goal holding the MOVE and LOOK flags whose activity is tied entirely to a shared
 * TechniqueExecutionState: m_8036_ and m_8045_ both return blocksAiGoals(), and its other three
 * overrides do nothing.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * NPC技実行中のAI目標
 *
 * <p>技実行中はMOVE・LOOKを占有して他のAIを中断し、技実行を優先します。</p>
 */
public class TechniqueExecutionGoal extends Goal {

    /**
     * Held by reference, so changes made to the state elsewhere are seen at the next check.
     */
    private final TechniqueExecutionState techniqueState;

    public TechniqueExecutionGoal(BaseSlayerNpcEntity npc, TechniqueExecutionState techniqueState) {
        this.techniqueState = techniqueState;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // 技実行中のみ有効
        return techniqueState.blocksAiGoals();
    }

    @Override
    public boolean m_8045_() {
        return techniqueState.blocksAiGoals();
    }

    @Override
    public void m_8037_() {
        // 技実行中は他のAIを中断
    }

    @Override
    public void m_8056_() {
        // 技実行開始
    }

    @Override
    public void m_8041_() {
        // 技実行終了
    }
}
