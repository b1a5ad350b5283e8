// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.goal;

/** A goal with its priority and running state inside a GoalSelector. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
        this.m_7021_(goal.m_7684_());
    }

    public boolean m_8036_() { return goal.m_8036_(); }
    public boolean m_8045_() { return goal.m_8045_(); }
    public boolean m_6767_() { return goal.m_6767_(); }
    public void m_8056_() { if (!running) { running = true; goal.m_8056_(); } }
    public void m_8041_() { if (running) { running = false; goal.m_8041_(); } }
    public boolean m_183429_() { return goal.m_183429_(); }
    public void m_8037_() { goal.m_8037_(); }
    public boolean m_7620_() { return running; } // isRunning
    public int m_26012_() { return priority; } // getPriority
    public Goal m_26015_() { return goal; } // getGoal
    public boolean m_26021_(WrappedGoal other) { return this.m_6767_() && other.m_26012_() < this.m_26012_(); } // canBeReplacedBy
}
