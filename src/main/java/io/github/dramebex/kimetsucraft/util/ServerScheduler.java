/*
 * Tasks are added to a shared list under the class lock and counted down at the end of every
 * server tick. Those that reach zero are removed inside the lock and then run after it is
 * released.
 */
package io.github.dramebex.kimetsucraft.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs delayed server-side tasks: each task runs once, on the server tick at which its delay has passed.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerScheduler {
    private static final List<Task> TASKS = new ArrayList<>();

    private ServerScheduler() {}

    public static synchronized void schedule(int delayTicks, Runnable task) {
        // Negative delays become 0, so delays of 0 and 1 both run at the end of the next server
        // tick.
        TASKS.add(new Task(Math.max(0, delayTicks), task));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        List<Runnable> due = new ArrayList<>();
        synchronized (ServerScheduler.class) {
            for (int i = 0; i < TASKS.size(); i++) {
                Task task = TASKS.get(i);
                // Because the count goes down before the check, a delay of 3 runs at the third
                // tick end after scheduling. After a removal, i is stepped back so the task that
                // moves into that slot is not skipped.
                if (--task.remaining <= 0) {
                    due.add(task.action);
                    TASKS.remove(i--);
                }
            }
        }
        // Run outside the lock: a task may schedule another one.
        due.forEach(Runnable::run);
    }

    private static final class Task {
        private int remaining;
        private final Runnable action;

        private Task(int remaining, Runnable action) {
            this.remaining = remaining;
            this.action = action;
        }
    }
}
