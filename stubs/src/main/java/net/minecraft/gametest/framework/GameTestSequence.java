// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

/** Steps run one after another, each on its own tick (or for a number of ticks). */
public class GameTestSequence {
    private final GameTestHelper helper;
    private final Deque<Step> steps = new ArrayDeque<>();
    private Step current;
    private int currentLeft;

    private record Step(int ticks, Runnable action) {
    }

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
        helper.everyTick.add(this::tick);
    }

    // thenExecute: once, on the next tick
    public GameTestSequence m_177562_(Runnable action) {
        steps.add(new Step(1, action));
        return this;
    }

    // thenExecuteFor: every tick for the given number of ticks
    public GameTestSequence m_177559_(int ticks, Runnable action) {
        steps.add(new Step(Math.max(1, ticks), action));
        return this;
    }

    // thenSucceed
    public void m_177543_() {
        steps.add(new Step(1, helper::m_177412_));
    }

    private void tick() {
        if (current == null || currentLeft <= 0) {
            current = steps.poll();
            if (current == null) return;
            currentLeft = current.ticks();
        }
        currentLeft--;
        current.action().run();
    }
}
