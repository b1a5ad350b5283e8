/*
 * Goal that keeps a slayer NPC near the player it is set to follow. m_8036_ resolves the follow
 * UUID to a living player in the same server level and stores it in followTarget. While the goal
 * runs, the NPC looks at that player and stops within 3 blocks. It repaths every 10 ticks and
 * tries to teleport near the player beyond 32 blocks. It clears its follow target beyond 48
 * blocks, or when teleporting fails. An attack target, an active dialogue or a disabled follow
 * setting each block the goal from starting and end it when running.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Follows a designated player when follow mode is enabled.
 */
public class FollowPlayerGoal extends Goal {

    private final BaseSlayerNpcEntity npc;
    private final double speed;
    private int pathRecalcCooldown;
    /**
     * Set only in m_8036_ and cleared in m_8041_; m_8037_ reads it every tick.
     */
    private Player followTarget;

    public FollowPlayerGoal(BaseSlayerNpcEntity npc, double speed) {
        this.npc = npc;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.m_5448_() != null || npc.hasActiveDialogueSession() || !npc.isFollowEnabled()) {
            return false;
        }

        UUID uuid = npc.getFollowPlayerUUID();
        if (uuid == null || !(npc.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        Player player = serverLevel.m_46003_(uuid);
        // A player who is found but is dead, or is in a different level, does not start the goal.
        if (player == null || !player.m_6084_() || player.m_9236_() != npc.m_9236_()) {
            return false;
        }

        followTarget = player;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.m_5448_() != null || npc.hasActiveDialogueSession() || !npc.isFollowEnabled()) {
            return false;
        }

        if (followTarget == null || !followTarget.m_6084_() || followTarget.m_9236_() != npc.m_9236_()) {
            return false;
        }

        // The 48-block limit, compared squared (2304), matches the cut-off in m_8037_.
        return npc.m_20280_(followTarget) <= 48.0 * 48.0;
    }

    @Override
    public void m_8056_() {
        // Starting at zero makes the first tick request a path at once, because the pre-decrement
        // gives -1.
        this.pathRecalcCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.followTarget = null;
        npc.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (followTarget == null) {
            return;
        }

        npc.m_21563_().m_24960_(followTarget, 30.0F, 30.0F);

        double distanceSq = npc.m_20280_(followTarget);
        // Beyond 48 blocks, the NPC's follow target itself is cleared through
        // setFollowTarget(null), not just this goal's field.
        if (distanceSq > 48.0 * 48.0) {
            npc.setFollowTarget(null);
            npc.m_21573_().m_26573_();
            return;
        }

        // Between 32 and 48 blocks a teleport is tried, and following is cleared only if every
        // attempt fails. For example, at 40 blocks, 1600 is above 1024, so a teleport is
        // attempted.
        if (distanceSq > 32.0 * 32.0 && !tryTeleportNearPlayer()) {
            npc.setFollowTarget(null);
            npc.m_21573_().m_26573_();
            return;
        }

        // Keep a small buffer so NPC does not jitter on top of the player.
        if (distanceSq <= 3.0 * 3.0) {
            npc.m_21573_().m_26573_();
            return;
        }

        // The path is refreshed once every 10 ticks rather than on every tick.
        if (--pathRecalcCooldown <= 0) {
            pathRecalcCooldown = 10;
            npc.m_21573_().m_5624_(followTarget, speed);
        }
    }

    private boolean tryTeleportNearPlayer() {
        if (followTarget == null) {
            return false;
        }

        BlockPos base = followTarget.m_20183_();
        // Tries up to 16 random offsets, each from -3 to 3 on both axes around the player's block.
        for (int i = 0; i < 16; i++) {
            int x = npc.m_217043_().m_188503_(7) - 3;
            int z = npc.m_217043_().m_188503_(7) - 3;

            // Offsets with both |x| and |z| below 2 are skipped, so the NPC never lands in the 3x3
            // square centred on the player's block. For example, (1,-1) is rejected and (2,0) is
            // accepted.
            if (Math.abs(x) < 2 && Math.abs(z) < 2) {
                continue;
            }

            BlockPos candidate = base.m_7918_(x, 0, z);
            BlockPos ground = findGround(candidate);
            if (ground == null || !isSafeTeleportSpot(ground)) {
                continue;
            }

            // Adding 0.5 centres the NPC on the block, and its current rotation is kept.
            npc.m_7678_(ground.m_123341_() + 0.5D, ground.m_123342_(), ground.m_123343_() + 0.5D,
                    npc.m_146908_(), npc.m_146909_());
            npc.m_21573_().m_26573_();
            return true;
        }

        return false;
    }

    private BlockPos findGround(BlockPos around) {
        BlockPos.MutableBlockPos mutable = around.m_122032_();
        // Scans 4 blocks above and below the candidate, clamped to the level's height range,
        // keeping the top 2 blocks below the upper limit out of the scan.
        int minY = Math.max(npc.m_9236_().m_141937_(), around.m_123342_() - 4);
        int maxY = Math.min(npc.m_9236_().m_151558_() - 2, around.m_123342_() + 4);

        // Scanning from the top down means the first block whose state fails m_60795_ is used, and
        // the returned position is derived from it with m_7494_ and m_7949_.
        for (int y = maxY; y >= minY; y--) {
            mutable.m_122178_(around.m_123341_(), y, around.m_123343_());
            if (!npc.m_9236_().m_8055_(mutable).m_60795_()) {
                return mutable.m_7494_().m_7949_();
            }
        }

        return null;
    }

    private boolean isSafeTeleportSpot(BlockPos feetPos) {
        BlockPos below = feetPos.m_7495_();
        BlockState belowState = npc.m_9236_().m_8055_(below);
        // A ground spot passes only if the block under it meets both checks here and the two
        // blocks from the feet upward pass m_60795_. Otherwise tryTeleportNearPlayer moves on to
        // another offset.
        if (belowState.m_60795_() || !belowState.m_280555_()) {
            return false;
        }
        return npc.m_9236_().m_8055_(feetPos).m_60795_()
                && npc.m_9236_().m_8055_(feetPos.m_7494_()).m_60795_();
    }
}
