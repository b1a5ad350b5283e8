/*
 * Carries a set of control flags and an expiry server tick, and decides from them whether the
 * effect still applies.
 */
package io.github.dramebex.kimetsucraft.control;

import java.util.EnumSet;

public interface IControlEffects {
    EnumSet<ControlFlag> getFlags();
    void setFlags(EnumSet<ControlFlag> flags);
    int getExpireTick();
    void setExpireTick(int tick);

    /**
     * A negative expiry never lapses; with expiry 100 the effect is active at tick 100 but not at
     * 101, and an empty flag set is never active.
     */
    default boolean isActive(int serverTick) {
        int exp = getExpireTick();
        return !getFlags().isEmpty() && (exp < 0 || serverTick <= exp);
    }
}
