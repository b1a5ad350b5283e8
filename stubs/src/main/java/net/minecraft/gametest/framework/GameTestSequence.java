// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Steps run one after another from the test's tick on: a step done at once lets the next one run on the same tick;
 * one that runs for a number of ticks lets the next one run on the tick after.
 */
public class GameTestSequence {
    private final GameTestHelper helper;
    private final Deque<Step> steps = new ArrayDeque<>();
    private int currentRan;

    private record Step(int ticks, Runnable action) {
    }

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
        helper.everyTick.add(this::tick);
    }

    // thenExecute: once, then the next step
    public GameTestSequence m_177562_(Runnable action) {
        steps.add(new Step(0, action));
        return this;
    }

    // thenExecuteFor: every tick for the given number of ticks
    public GameTestSequence m_177559_(int ticks, Runnable action) {
        steps.add(new Step(ticks, action));
        return this;
    }

    // thenSucceed
    public void m_177543_() {
        steps.add(new Step(0, helper::m_177412_));
    }

    private void tick() {
        for (Step step; (step = steps.peek()) != null; ) {
            if (currentRan < step.ticks()) {
                currentRan++;
                step.action().run();
                return;
            }
            steps.poll();
            if (step.ticks() == 0) step.action().run();
            currentRan = 0;
        }
    }
}
