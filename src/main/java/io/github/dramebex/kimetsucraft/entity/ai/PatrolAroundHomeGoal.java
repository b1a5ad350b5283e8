package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Goal that walks the NPC to random points around its home position.
 *
 * <p>Home position and patrol radius are read from
 * {@link BaseSlayerNpcEntity} every tick. When the NPC is outside the
 * patrol radius it heads back home first.</p>
 *
 * <p>The goal is inactive while the NPC has a target, patrol is disabled
 * or a dialogue session is active.</p>
 */
public class PatrolAroundHomeGoal extends Goal {

    private final BaseSlayerNpcEntity npc;
    private final double speed;
    private int pathCooldown;

    public PatrolAroundHomeGoal(BaseSlayerNpcEntity npc, double speed) {
        this.npc = npc;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return npc.m_5448_() == null
                && npc.isPatrolEnabled()
                && !npc.hasActiveDialogueSession();
    }

    @Override
    public boolean m_8045_() {
        return npc.m_5448_() == null
                && npc.isPatrolEnabled()
                && !npc.hasActiveDialogueSession();
    }

    @Override
    public void m_8056_() {
        pathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (--pathCooldown > 0) return;

        BlockPos home = npc.getEffectiveHomePos();
        int radius = npc.getPatrolRadius();
        double distanceSq = Vec3.m_82512_(home).m_82557_(npc.m_20182_());
        if (distanceSq > (double) radius * radius) {
            npc.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, speed * 1.2);
            pathCooldown = 20;
            return;
        }

        int dx = npc.m_217043_().m_188503_(radius * 2 + 1) - radius;
        int dz = npc.m_217043_().m_188503_(radius * 2 + 1) - radius;
        BlockPos target = home.m_7918_(dx, 0, dz);
        BlockPos walkTarget = npc.m_9236_().m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target);
        npc.m_21573_().m_26519_(walkTarget.m_123341_() + 0.5, walkTarget.m_123342_(), walkTarget.m_123343_() + 0.5, speed);
        pathCooldown = 40;
    }
}
