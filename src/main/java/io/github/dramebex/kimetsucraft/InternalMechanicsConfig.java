/*
 * Declares the timing and geometry values that the breathing techniques read at run time, as a
 * single Forge config spec. A static initializer passes the Common constructor to a
 * ForgeConfigSpec.Builder, which builds the spec and the Common instance together, so both exist
 * as soon as the class loads. The constructor nests every entry under push/pop sections, giving
 * TOML paths like techniques.water.surfaceSlash.mechanics.executeDelay. Values are ticks unless
 * they are distances, and each range limits what the spec accepts from the file.
 */
package io.github.dramebex.kimetsucraft;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Ces valeurs contrôlent la logique interne et la synchronisation des techniques :
 * délais d'exécution (doivent être synchronisés avec l'animation), intervalles de dégâts, etc.
 */
public final class InternalMechanicsConfig {

    /**
     * The mod constructor registers this spec as a SERVER config. It validates and loads the file
     * behind the handles held in COMMON.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    /**
     * Holds the live value handles. Callers read each entry through the handle's get() once the
     * config has loaded.
     */
    public static final Common COMMON;

    static {
        // configure runs Common::new against a fresh builder and then builds the spec, so every
        // field is defined before the spec is finalized. The left side of the pair is the Common
        // instance and the right side is the spec.
        Pair<Common, ForgeConfigSpec> p = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = p.getLeft();
        COMMON_SPEC = p.getRight();
    }

    /**
     * Each field is a typed handle to one entry. Field order has no effect on the file layout,
     * which comes only from the push/pop calls in the constructor.
     */
    public static final class Common {
        // Technique 1: Surface Slash (1)
        public final ForgeConfigSpec.IntValue waterSurfaceSlashExecuteDelayTicks;
        /**
         * The range -5.0 to 5.0 accepts a negative value as well as a positive one. The default is
         * 0.25.
         */
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashForwardNudge;

        // Technique 2: Surging Current (2)
        public final ForgeConfigSpec.IntValue waterDashDashDelayTicks;
        public final ForgeConfigSpec.IntValue waterDashFirstSweepDelayTicks;
        public final ForgeConfigSpec.IntValue waterDashSweepCount;
        public final ForgeConfigSpec.IntValue waterDashSweepIntervalTicks;
        /**
         * A boolean entry with no range, so the file must hold true or false. The default false
         * keeps it off.
         */
        public final ForgeConfigSpec.BooleanValue waterDashAllowRehit;

        // Technique 3: Waterwheel (3)
        public final ForgeConfigSpec.IntValue waterWheelHoldTicks;
        public final ForgeConfigSpec.IntValue waterWheelHoldAdjustEveryTicks;
        public final ForgeConfigSpec.IntValue waterWheelFirstHitDelayTicks;
        public final ForgeConfigSpec.IntValue waterWheelHitIntervalTicks;
        /**
         * Stored under the key diskThickness although the field holds a half thickness. Renaming
         * the key in the define call would leave an existing file's entry under the old key
         * unread.
         */
        public final ForgeConfigSpec.DoubleValue waterWheelDiskHalfThickness;

        // Technique 4: Flowing Dance (4)
        public final ForgeConfigSpec.IntValue waterFlowingDanceFirstPushDelay;

        // Technique 5: Whirlpool (5)
        public final ForgeConfigSpec.IntValue waterWhirlpoolWarmupTicks;
        public final ForgeConfigSpec.IntValue waterWhirlpoolPulseEveryTicks;

        // Technique 6: Constant Flux (6)
        public final ForgeConfigSpec.IntValue waterConstantFluxWarmupTicks;
        public final ForgeConfigSpec.IntValue waterConstantFluxDashDurationTicks;
        public final ForgeConfigSpec.IntValue waterConstantFluxDashHitIntervalTicks;
        public final ForgeConfigSpec.IntValue waterConstantFluxPostDashDelayTicks;
        public final ForgeConfigSpec.IntValue waterConstantFluxHangTimeTicks;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxLaunchOffset;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxSlamHorizontalThreshold;

        // Technique 1: Unknowing Fire (1)
        public final ForgeConfigSpec.IntValue flameUnknowingFireDashDelayTicks;
        public final ForgeConfigSpec.IntValue flameUnknowingFireSweepCount;
        public final ForgeConfigSpec.IntValue flameUnknowingFireSweepIntervalTicks;

        // Technique 2: Rising Scorching Sun (2)
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunExecuteDelayTicks;

        // Technique 5: Blazing Universe (5)
        public final ForgeConfigSpec.IntValue flameBlazingUniverseHangTimeTicks;

        // Technique 6: Blooming Undulation (6)
        public final ForgeConfigSpec.IntValue flameBloomingUndulationExecuteDelayTicks;

        /**
         * Defines every entry on the supplied builder and runs once, from the static initializer.
         * Each push must be matched by a pop before the next sibling section opens. An extra or
         * missing pop shifts every later key into the wrong section.
         */
        Common(ForgeConfigSpec.Builder b) {
            // Outer section, so every entry below sits under techniques.*.
            b.push("techniques");

            // ═══════════════════════════════════════════════════════════════
            // ██ WATER BREATHING ████████████████████████████████████████████
            // ═══════════════════════════════════════════════════════════════
            b.push("water");

            // Technique 1: Surface Slash
            b.push("surfaceSlash");
            b.push("mechanics");
            // Full key path is techniques.water.surfaceSlash.mechanics.executeDelay. The default
            // of 4 ticks is one fifth of a second at the standard 20 ticks per second.
            waterSurfaceSlashExecuteDelayTicks = b
                    .comment("[INTERNAL] Delay (ticks) before applying hit - synced with animation.")
                    .defineInRange("executeDelay", 4, 0, 200);
            waterSurfaceSlashForwardNudge = b
                    .comment("[INTERNAL] Small forward nudge applied to player for feel.")
                    .defineInRange("forwardNudge", 0.25D, -5.0D, 5.0D);
            b.pop(); // mechanics
            b.pop(); // surfaceSlash

            // Technique 2: Surging Current
            b.push("surgingCurrent");
            b.push("mechanics");
            // The key dashDelay also appears under flame.unknowingFire. The two stay separate only
            // because they sit in different sections.
            waterDashDashDelayTicks = b
                    .comment("[INTERNAL] Delay (ticks) before applying dash impulse - synced with animation.")
                    .defineInRange("dashDelay", 6, 0, 40);
            waterDashFirstSweepDelayTicks = b
                    .comment("[INTERNAL] Delay (ticks) after dash impulse before first damage sweep.")
                    .defineInRange("firstSweepDelay", 1, 0, 20);
            // The lower bound of 1 guarantees at least one sweep. With the defaults of 10 sweeps
            // and a sweepInterval of 2, the sweeps span about 20 ticks, roughly one second.
            waterDashSweepCount = b
                    .comment("[INTERNAL] How many sweeps to perform (duration ~ count * interval).")
                    .defineInRange("sweepCount", 10, 1, 200);
            waterDashSweepIntervalTicks = b
                    .comment("[INTERNAL] Ticks between sweeps.")
                    .defineInRange("sweepInterval", 2, 1, 20);
            waterDashAllowRehit = b
                    .comment("[INTERNAL] If true, same target can be damaged again in later sweeps.")
                    .define("allowRehit", false);
            b.pop(); // mechanics
            b.pop(); // surgingCurrent

            // Technique 3: Waterwheel
            b.push("waterWheel");
            b.push("mechanics");
            // The key holdDuration differs from the field name. The range reaches 1200 ticks, one
            // minute at 20 ticks per second.
            waterWheelHoldTicks = b
                    .comment("[INTERNAL] Total ticks to apply in-air hold adjustments.")
                    .defineInRange("holdDuration", 37, 0, 1200);
            // The minimum of 1 keeps the interval nonzero, while holdDuration may be 0.
            waterWheelHoldAdjustEveryTicks = b
                    .comment("[INTERNAL] Interval in ticks between in-air hold adjustments.")
                    .defineInRange("holdAdjustInterval", 3, 1, 40);
            waterWheelFirstHitDelayTicks = b
                    .comment("[INTERNAL] Delay (ticks) before the first disk hit.")
                    .defineInRange("firstHitDelay", 8, 0, 400);
            waterWheelHitIntervalTicks = b
                    .comment("[INTERNAL] Ticks between disk hits.")
                    .defineInRange("hitInterval", 6, 1, 200);
            // Accepts 0.0 up to 10.0, with a default of 1.0.
            waterWheelDiskHalfThickness = b
                    .comment("[INTERNAL] Half thickness of the vertical disk selection.")
                    .defineInRange("diskThickness", 1.0D, 0.0D, 10.0D);
            b.pop(); // mechanics
            b.pop(); // waterWheel

            // Technique 4: Flowing Dance
            b.push("flowingDance");
            b.push("mechanics");
            waterFlowingDanceFirstPushDelay = b
                    .comment("[INTERNAL] Delay before first forward push (ticks) - synced with animation.")
                    .defineInRange("firstPushDelay", 2, 0, 200);
            b.pop(); // mechanics
            b.pop(); // flowingDance

            // Technique 5: Whirlpool
            b.push("whirlpool");
            b.push("mechanics");
            // warmupTicks is reused as a key under constantFlux. The two values are kept apart
            // only by their enclosing sections.
            waterWhirlpoolWarmupTicks = b
                    .comment("[INTERNAL] Delay before first pulse (ticks) - synced with animation.")
                    .defineInRange("warmupTicks", 6, 0, 400);
            waterWhirlpoolPulseEveryTicks = b
                    .comment("[INTERNAL] Ticks between pulses.")
                    .defineInRange("pulseEveryTicks", 5, 1, 200);
            b.pop(); // mechanics
            b.pop(); // whirlpool

            // Technique 6: Constant Flux
            b.push("constantFlux");
            b.push("mechanics");
            // The default of 30 ticks is 1.5 seconds, the longest default warmup in this file.
            waterConstantFluxWarmupTicks = b
                    .comment("[INTERNAL] Warmup delay before the dash - synced with animation.")
                    .defineInRange("warmupTicks", 30, 0, 400);
            // The minimum is 1, unlike the warmup and post-dash delays, which allow 0. The default
            // is 37.
            waterConstantFluxDashDurationTicks = b
                    .comment("[INTERNAL] Duration of forward dash in ticks.")
                    .defineInRange("dashDurationTicks", 37, 1, 400);
            waterConstantFluxDashHitIntervalTicks = b
                    .comment("[INTERNAL] Ticks between dash hit sweeps.")
                    .defineInRange("dashHitIntervalTicks", 3, 1, 40);
            waterConstantFluxPostDashDelayTicks = b
                    .comment("[INTERNAL] Delay after dash before the launch.")
                    .defineInRange("postDashDelayTicks", 4, 0, 200);
            waterConstantFluxHangTimeTicks = b
                    .comment("[INTERNAL] Ticks to wait after launch before resolving the slam.")
                    .defineInRange("hangTimeTicks", 20, 0, 400);
            // This is a distance, not ticks, and it ranges from 0.0 to 20.0.
            waterConstantFluxLaunchOffset = b
                    .comment("[INTERNAL] Forward offset from the player to center the launch sphere.")
                    .defineInRange("launchOffset", 2.0D, 0.0D, 20.0D);
            // Shares the 0.0 to 20.0 bound with launchOffset, with a default of 5.0.
            waterConstantFluxSlamHorizontalThreshold = b
                    .comment("[INTERNAL] Maximum horizontal distance from launch origin to qualify for slam.")
                    .defineInRange("slamHorizontalThreshold", 5.0D, 0.0D, 20.0D);
            b.pop(); // mechanics
            b.pop(); // constantFlux

            // Closes the water section. Without this pop, the flame sections below would nest
            // under techniques.water.
            b.pop(); // water
            // ═══════════════════════════════════════════════════════════════

            // ═══════════════════════════════════════════════════════════════
            // ██ FLAME BREATHING ████████████████████████████════════════════
            // ═══════════════════════════════════════════════════════════════
            b.push("flame");

            // Technique 1: Unknowing Fire
            b.push("unknowingFire");
            b.push("mechanics");
            // Flame keys reuse names from the water sections (dashDelay, sweepCount,
            // sweepInterval, executeDelay) but resolve to different paths, such as
            // techniques.flame.unknowingFire.mechanics.dashDelay.
            flameUnknowingFireDashDelayTicks = b
                    .comment("[INTERNAL] Delay before dash impulse.")
                    .defineInRange("dashDelay", 5, 0, 40);
            // The upper bound of 50 is narrower than the 200 allowed for the water dash sweep
            // count.
            flameUnknowingFireSweepCount = b
                    .comment("[INTERNAL] Number of damage sweeps.")
                    .defineInRange("sweepCount", 6, 1, 50);
            flameUnknowingFireSweepIntervalTicks = b
                    .comment("[INTERNAL] Ticks between sweeps.")
                    .defineInRange("sweepInterval", 2, 1, 20);
            b.pop(); // mechanics
            b.pop(); // unknowingFire

            // Technique 2: Rising Scorching Sun
            b.push("risingScorchingSun");
            b.push("mechanics");
            flameRisingScorchingSunExecuteDelayTicks = b
                    .comment("[INTERNAL] Delay before hit.")
                    .defineInRange("executeDelay", 5, 0, 40);
            b.pop(); // mechanics
            b.pop(); // risingScorchingSun

            // Technique 5: Blazing Universe
            b.push("blazingUniverse");
            b.push("mechanics");
            // The key is hangTime, with a range of 0 to 100 ticks. The default of 12 ticks is 0.6
            // seconds at 20 ticks per second.
            flameBlazingUniverseHangTimeTicks = b
                    .comment("[INTERNAL] Ticks to wait at apex before diving.")
                    .defineInRange("hangTime", 12, 0, 100);
            b.pop(); // mechanics
            b.pop(); // blazingUniverse

            // Technique 6: Blooming Undulation
            b.push("bloomingUndulation");
            b.push("mechanics");
            flameBloomingUndulationExecuteDelayTicks = b
                    .comment("[INTERNAL] Delay before hit.")
                    .defineInRange("executeDelay", 5, 0, 40);
            b.pop(); // mechanics
            b.pop(); // bloomingUndulation

            // Closes the flame section. The final pop after it closes techniques and leaves the
            // builder stack empty.
            b.pop(); // flame
            // ═══════════════════════════════════════════════════════════════

            b.pop(); // techniques
        }
    }
}
