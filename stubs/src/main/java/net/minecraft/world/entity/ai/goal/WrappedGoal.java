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
        // Flags are copied once here, unlike Minecraft, whose getFlags reads the wrapped goal's
        // current flags on each call.
        this.m_7021_(goal.getFlags());
    }

    public boolean m_8036_() { return goal.m_8036_(); }
    public boolean m_8045_() { return goal.m_8045_(); }
    public boolean isInterruptable() { return goal.isInterruptable(); }
    public void m_8056_() { if (!running) { running = true; goal.m_8056_(); } }
    public void m_8041_() { if (running) { running = false; goal.m_8041_(); } }
    public boolean m_183429_() { return goal.m_183429_(); }
    public void m_8037_() { goal.m_8037_(); }
    public boolean isRunning() { return running; }
    public int getPriority() { return priority; }
    public Goal getGoal() { return goal; }
    public boolean canBeReplacedBy(WrappedGoal other) { return this.isInterruptable() && other.getPriority() < this.getPriority(); }
}
