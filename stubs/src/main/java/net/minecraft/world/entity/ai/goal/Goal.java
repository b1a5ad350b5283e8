// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** An AI behaviour: canUse/start/tick/canContinueToUse/stop, run by a GoalSelector. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_(); // canUse
    public boolean m_8045_() { return m_8036_(); } // canContinueToUse
    public boolean isInterruptable() { return true; }
    public void m_8056_() { } // start
    public void m_8041_() { } // stop
    public boolean m_183429_() { return false; } // requiresUpdateEveryTick
    public void m_8037_() { } // tick

    public void m_7021_(EnumSet<Flag> set) { // setFlags
        flags.clear();
        flags.addAll(set);
    }
    public EnumSet<Flag> getFlags() { return flags; }

    protected int adjustedTickDelay(int ticks) { return m_183429_() ? ticks : ticks / 2 + ticks % 2; }

    @Override
    public String toString() { return getClass().getSimpleName(); }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
