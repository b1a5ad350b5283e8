/*
 * Computes the tick offsets at which water technique pulses fire, combining fixed constants with
 * values read from the balance and internal mechanics configs. Whirlpool pulses start at tick 12
 * and end at the configured duration minus 15, never earlier than tick 12, with the spacing taken
 * from config. Dead calm pulses start at tick 23 and run to the configured duration, every 5
 * ticks. Both schedules are built by pulses as an inclusive arithmetic sequence.
 */
package io.github.dramebex.kimetsucraft.technique.water;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;

public final class WaterPulseSchedules {
    public static final int WHIRLPOOL_WARMUP_TICKS = 12;
    public static final int WHIRLPOOL_DURATION_REDUCTION_TICKS = 15;
    public static final int DEAD_CALM_FIRST_PULSE_TICK = 23;
    public static final int DEAD_CALM_PULSE_EVERY_TICKS = 5;

    public static final double CONSTANT_FLUX_DASH_SPEED_FACTOR = 0.8;

    public static double constantFluxDashSpeed() {
        // The configured dash speed is scaled down by the factor; for example, a configured 2.0
        // yields 1.6.
        return TechniqueBalanceConfig.COMMON.waterConstantFluxDashSpeed.get()
                * CONSTANT_FLUX_DASH_SPEED_FACTOR;
    }

    private WaterPulseSchedules() {}

    public static int whirlpoolLastTick() {
        // Example: a duration of 40 gives 25. A duration of 20 gives 5, which is raised to 12, so
        // the schedule always keeps at least the warmup tick.
        return Math.max(WHIRLPOOL_WARMUP_TICKS,
                TechniqueBalanceConfig.COMMON.waterWhirlpoolDurationTicks.get()
                        - WHIRLPOOL_DURATION_REDUCTION_TICKS);
    }

    public static int[] whirlpoolPulseTicks() {
        return pulses(
                WHIRLPOOL_WARMUP_TICKS,
                whirlpoolLastTick(),
                InternalMechanicsConfig.COMMON.waterWhirlpoolPulseEveryTicks.get());
    }

    public static int[] deadCalmPulseTicks() {
        // A configured duration below 23 makes last fall before first, which yields an empty
        // schedule.
        return pulses(
                DEAD_CALM_FIRST_PULSE_TICK,
                TechniqueBalanceConfig.COMMON.waterDeadCalmDPDurationTicks.get(),
                DEAD_CALM_PULSE_EVERY_TICKS);
    }

    // Ticks from first to last (inclusive) spaced by every, with a step of at least 1.
    private static int[] pulses(int first, int last, int every) {
        // Flooring the step at 1 keeps a zero or negative configured interval from dividing by
        // zero or looping backwards.
        int step = Math.max(1, every);
        if (last < first) {
            return new int[0];
        }

        // Count is floor((last - first) / step) + 1. For first 12, last 25 and step 5 this gives
        // 12, 17 and 22, so last is included only when it falls on the step.
        int[] ticks = new int[((last - first) / step) + 1];
        for (int index = 0; index < ticks.length; index++) {
            ticks[index] = first + (index * step);
        }
        return ticks;
    }
}
