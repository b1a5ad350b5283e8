/*
 * Decides how NPC techniques run: three behavior flags, per-technique TechniqueRuntime settings,
 * and optional suppliers that replace configured condition phases. The compact constructor copies
 * both maps into unmodifiable EnumMap-backed maps. runtime and resolveConditions fall back to
 * defaults when a technique has no entry. TechniqueRuntime validates itself on construction and
 * offers factories for the timed, non-blocking, lock-owning and asynchronous cases.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Runtime execution behavior for NPC techniques.
 *
 * Legacy NPCs use {@link #LEGACY}.
 */
public record NpcExecutionPolicy(
        boolean useProfileWeightOverrides,
        boolean useComboStepCooldowns,
        boolean lockComboTarget,
        Map<TechniqueId, TechniqueRuntime> techniqueRuntimes,
        Map<TechniqueId, Supplier<List<TechniqueExecutionState.ConditionPhase>>> dynamicConditions
) {
    /**
     * All flags are off and both maps are empty, so runtime() always returns
     * TechniqueRuntime.DEFAULT and resolveConditions always returns the configured list.
     */
    public static final NpcExecutionPolicy LEGACY = new NpcExecutionPolicy(
            false,
            false,
            false,
            Map.of(),
            Map.of());

    /**
     * Null or empty maps become Map.of(). Other maps are copied, so later changes to the caller's
     * maps don't affect this policy.
     */
    public NpcExecutionPolicy {
        techniqueRuntimes = immutableEnumMap(techniqueRuntimes);
        dynamicConditions = immutableEnumMap(dynamicConditions);
    }

    /**
     * A technique with no entry gets the DEFAULT runtime: not explicit, no owned lock, blocks AI
     * goals, and zero watchdog and recovery ticks.
     */
    public TechniqueRuntime runtime(TechniqueId technique) {
        return techniqueRuntimes.getOrDefault(technique, TechniqueRuntime.DEFAULT);
    }

    /**
     * The supplier runs on every call, so its result can differ between calls. A missing supplier
     * or a null result falls back to configuredConditions.
     */
    public List<TechniqueExecutionState.ConditionPhase> resolveConditions(
            TechniqueId technique,
            List<TechniqueExecutionState.ConditionPhase> configuredConditions) {
        Supplier<List<TechniqueExecutionState.ConditionPhase>> provider =
                dynamicConditions.get(technique);
        if (provider == null) {
            return configuredConditions;
        }
        List<TechniqueExecutionState.ConditionPhase> resolved = provider.get();
        return resolved != null ? resolved : configuredConditions;
    }

    private static <V> Map<TechniqueId, V> immutableEnumMap(Map<TechniqueId, V> source) {
        if (source == null || source.isEmpty()) {
            return Map.of();
        }
        // EnumMap rejects null keys, so a source map that holds a null key throws here. Iteration
        // follows TechniqueId declaration order.
        EnumMap<TechniqueId, V> copy = new EnumMap<>(TechniqueId.class);
        copy.putAll(source);
        return Collections.unmodifiableMap(copy);
    }

    public record TechniqueRuntime(
            boolean explicitCompletion,
            boolean ownsSkillLock,
            boolean blocksAiGoals,
            int watchdogTicks,
            int recoveryTicks) {
        private static final TechniqueRuntime DEFAULT = new TechniqueRuntime(
                false,
                false,
                true,
                0,
                0);

        public TechniqueRuntime {
            // Checked before clamping. For example, asynchronous(0, 20) throws, while timed(-5)
            // passes and its recovery becomes 0.
            if (explicitCompletion && watchdogTicks <= 0) {
                throw new IllegalArgumentException(
                        "Explicit NPC techniques require a watchdog");
            }
            // A negative watchdog only reaches this line when explicitCompletion is false. Both
            // tick counts are floored at 0.
            watchdogTicks = Math.max(0, watchdogTicks);
            recoveryTicks = Math.max(0, recoveryTicks);
        }

        /**
         * Timed: ends without explicit completion, blocks AI goals and has no watchdog.
         */
        public static TechniqueRuntime timed(int recoveryTicks) {
            return new TechniqueRuntime(false, false, true, 0, recoveryTicks);
        }

        /** Timed runtime that does not block AI goals. */
        public static TechniqueRuntime nonBlocking(int recoveryTicks) {
            return new TechniqueRuntime(false, false, false, 0, recoveryTicks);
        }

        /**
         * Like timed, but the technique owns the skill lock.
         */
        public static TechniqueRuntime timedWithOwnedSkillLock(int recoveryTicks) {
            return new TechniqueRuntime(false, true, true, 0, recoveryTicks);
        }

        /**
         * The only factory that sets explicitCompletion, so watchdogTicks must be positive or the
         * constructor throws.
         */
        public static TechniqueRuntime asynchronous(int watchdogTicks, int recoveryTicks) {
            return new TechniqueRuntime(true, true, true, watchdogTicks, recoveryTicks);
        }
    }
}
