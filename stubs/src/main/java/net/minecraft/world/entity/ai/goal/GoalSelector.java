// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Runs goals by priority: each tick stops goals that may not continue, starts usable goals whose flags are free
 * (or held by a lower-priority interruptable goal), then ticks running goals.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /**
     * The profiler argument is ignored here, unlike Minecraft, which profiles the goal work of
     * each tick.
     */
    public GoalSelector(Object profiler) { }

    public void m_25352_(int priority, Goal goal) { // addGoal
        goals.add(new WrappedGoal(priority, goal));
        // Goals are kept sorted by priority here, so tick tries them in that order, unlike
        // Minecraft, which keeps them in adding order.
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }


    public void m_262460_(Predicate<Goal> filter) { // removeAllGoals
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (filter.test(w.getGoal())) {
                if (w.isRunning()) { w.m_8041_(); release(w); }
                goals.remove(w);
            }
        }
    }

    private void release(WrappedGoal w) {
        lockedFlags.entrySet().removeIf(e -> e.getValue() == w);
    }

    public void tick() {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.isRunning() && !w.m_8045_()) {
                w.m_8041_();
                release(w);
            }
        }
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.isRunning() || !canTake(w) || !w.m_8036_()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null && holder != w) {
                    holder.m_8041_();
                    release(holder);
                }
                lockedFlags.put(f, w);
            }
            w.m_8056_();
        }
        tickRunningGoals(true);
    }

    /** tickRunningGoals */
    public void tickRunningGoals(boolean all) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.isRunning() && (all || w.m_183429_())) w.m_8037_();
        }
    }

    private boolean canTake(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder != w && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

}
