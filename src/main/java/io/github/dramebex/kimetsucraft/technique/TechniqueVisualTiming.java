package io.github.dramebex.kimetsucraft.technique;

import java.util.Map;
import java.util.Set;

/**
 * Per-animation tick counts. Names not listed here fall back to the value
 * supplied by the caller.
 */
public final class TechniqueVisualTiming {

    private TechniqueVisualTiming() {}

    private static final Map<String, Integer> VISUAL_END_TICKS = Map.ofEntries(
            Map.entry("water_dash", 14),
            Map.entry("water_surface_slash", 10),
            Map.entry("water_wheel", 46),
            Map.entry("flowing_dance", 35),
            Map.entry("drop_ripple_thrust", 15),
            Map.entry("water_whirlpool", 65),
            Map.entry("dead_calm", 61),
            Map.entry("constant_flux", 94),
            Map.entry("unknowing_fire", 14),
            Map.entry("rising_scorching_sun", 8),
            Map.entry("blazing_universe", 70),
            Map.entry("blazing_universe_roll", 10),
            Map.entry("blooming_flame_undulation", 10),
            Map.entry("flame_tiger", 9),
            Map.entry("ember_guard", 20),
            Map.entry("ember_guard_parry", 5),
            Map.entry("ember_guard_fail", 40),
            Map.entry("blazin_chain_1", 7),
            Map.entry("blazin_chain_2", 7),
            Map.entry("rengoku_load", 60),
            Map.entry("heat_linghtning", 14),
            Map.entry("honoikazuchi", 48),
            Map.entry("honoikazuchi_merge", 68),
            Map.entry("honoikazuchi_charge", 40),
            Map.entry("honoikazuchi_remate", 58),
            Map.entry("rice_spirit", 33),
            Map.entry("rumble_and_flash", 37),
            Map.entry("thunder_swarm_jump", 51),
            Map.entry("thunder_swarm_load", 18),
            Map.entry("thunder_swarm_recovery", 1),
            Map.entry("thunderclap_and_flash_load", 70),
            Map.entry("thunderclap_and_flash_dash", 10),
            Map.entry("predator_leap", 60),
            Map.entry("demon_claws", 36),
            Map.entry("blood_slash", 25),
            Map.entry("blood_area", 68)
    );

    /**
     * Per-animation fade duration in ticks. Names not listed use the
     * caller's default.
     */
    private static final Map<String, Integer> NATURAL_FADE_TICKS = Map.ofEntries(
            Map.entry("water_dash", 10),
            Map.entry("water_surface_slash", 10),
            Map.entry("water_wheel", 10),
            Map.entry("flowing_dance", 10),
            Map.entry("drop_ripple_thrust", 10),
            Map.entry("water_whirlpool", 4),
            Map.entry("dead_calm", 5),
            Map.entry("constant_flux", 25),
            Map.entry("unknowing_fire", 6),
            Map.entry("rising_scorching_sun", 10),
            Map.entry("blooming_flame_undulation", 10),
            Map.entry("flame_tiger", 10),
            Map.entry("ember_guard_parry", 10),
            Map.entry("ember_guard_fail", 10),
            Map.entry("blazin_chain_1", 10),
            Map.entry("blazin_chain_2", 10),
            Map.entry("rengoku_load", 10),
            Map.entry("heat_linghtning", 5),
            Map.entry("rumble_and_flash", 5),
            Map.entry("thunder_swarm_jump", 1),
            Map.entry("thunder_swarm_recovery", 3),
            Map.entry("thunderclap_and_flash_load", 7),
            Map.entry("thunderclap_and_flash_dash", 7)
    );

    /**
     * Animations that loop.
     */
    private static final Set<String> LOOPING = Set.of("rengoku_rush");

    /**
     * Animations that hold their final pose until gameplay ends.
     */
    private static final Set<String> HOLD_FINAL_POSE =
            Set.of("honoikazuchi", "honoikazuchi_merge", "honoikazuchi_remate");

    public static boolean isLooping(String name) {
        return LOOPING.contains(name);
    }

    public static boolean holdsFinalPoseUntilGameplayEnd(String name) {
        return HOLD_FINAL_POSE.contains(name);
    }

    /**
     * @param name     the animation name
     * @param fallback the value returned when no entry exists
     * @return visual end tick count (or {@code fallback} if no entry exists)
     */
    public static int visualEndTicks(String name, int fallback) {
        Integer v = VISUAL_END_TICKS.get(name);
        return v == null ? fallback : v;
    }

    /**
     * @param name     the animation name
     * @param fallback the value returned when no entry exists
     * @return fade tick count (or {@code fallback} if no entry exists)
     */
    public static int naturalFadeTicks(String name, int fallback) {
        Integer v = NATURAL_FADE_TICKS.get(name);
        return v == null ? fallback : v;
    }
}
