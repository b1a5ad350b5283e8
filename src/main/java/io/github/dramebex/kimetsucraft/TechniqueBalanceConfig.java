/*
 * Declares the server-side balance numbers for every Water, Flame, Thunder and Demon technique as
 * one Forge config spec, with one typed handle per tunable value. The Common constructor moves a
 * ForgeConfigSpec.Builder through nested sections: techniques, then the breathing style, then a
 * technique name, then usually a balance level. In each section it defines keys with a
 * description, a default and an inclusive range, and stores the returned handle in a final field.
 * The static initializer runs that constructor through Builder.configure, which returns both the
 * filled Common and the finished spec. COMMON_SPEC is what Forge loads and validates, and COMMON
 * holds the handles that read the values the loaded spec supplies.
 */
package io.github.dramebex.kimetsucraft;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds mod-wide (shared) server configuration for technique damage, lift, and knockback.
 */
public final class TechniqueBalanceConfig {

    /** Common server-wide technique balance toggles. */
    public static final class Common {
        // Water: Surface Slash
        public final ForgeConfigSpec.IntValue waterSurfaceSlashMinLevel;
        /**
         * Each field is a handle bound to one key, not a number captured at startup, so reading it
         * yields whatever the loaded config currently holds. The Java type must match the define
         * call that fills it. IntValue comes from the int overload of defineInRange and
         * DoubleValue from the double overload, so changing a default from 10.0D to 10 would no
         * longer compile against a DoubleValue field.
         */
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashStaminaCost;
        /**
         * Cooldowns in this class are counted in server ticks. At 20 ticks per second, the Surface
         * Slash default of 120 is 6 seconds.
         */
        public final ForgeConfigSpec.IntValue waterSurfaceSlashCooldownTicks;
        /**
         * The Water and Flame attack and defense priorities accept -1000 to 1000. Most Thunder
         * priorities are limited to 0 to 100; Distant Thunder's attack priority is the exception
         * and keeps the wide range.
         */
        public final ForgeConfigSpec.IntValue waterSurfaceSlashAP;
        public final ForgeConfigSpec.IntValue waterSurfaceSlashDP;
        /**
         * In the file this value sits under the key defenseDuration, not a name ending in Ticks.
         * The Java field name and the key a server owner edits therefore differ, and that holds
         * for every DPDurationTicks handle.
         */
        public final ForgeConfigSpec.IntValue waterSurfaceSlashDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashDamage;
        /**
         * Per-level scaling is kept in its own handle, apart from the base damage. With the
         * defaults 8.0 and 0.75, a linear bonus at the described cap of 12 points would give 8.0 +
         * 12 × 0.75 = 17.0.
         */
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashDamagePerLevel;
        /**
         * Knockback is split into a horizontal and a vertical handle, so each axis has its own
         * range, and both axes accept negative values down to -10.
         */
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashKnockbackH;
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashKnockbackV;
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashRadius;
        /**
         * The arc is stored as a half-angle, so the full arc is twice this value. The default 90
         * spans 180 degrees, and the allowed 45 to 135 span 90 to 270 degrees.
         */
        public final ForgeConfigSpec.DoubleValue waterSurfaceSlashHalfAngleDeg;

        // Water: Surging Current
        public final ForgeConfigSpec.IntValue waterSurgingCurrentMinLevel;
        /**
         * Surging Current and its dash share one section, so these handles and the waterDash
         * handles below all read keys from techniques.water.surgingCurrent.balance.
         */
        public final ForgeConfigSpec.DoubleValue waterSurgingCurrentStaminaCost;
        public final ForgeConfigSpec.IntValue waterSurgingCurrentCooldownTicks;
        public final ForgeConfigSpec.IntValue waterSurgingCurrentAP;
        public final ForgeConfigSpec.IntValue waterSurgingCurrentDP;
        public final ForgeConfigSpec.IntValue waterSurgingCurrentDPDurationTicks;
        /**
         * Read from the key iFramesDuration, with a range of 0 to 200 ticks. The default of 4
         * ticks is one fifth of a second.
         */
        public final ForgeConfigSpec.IntValue waterSurgingCurrentGrantIFramesAtStartTicks;
        /**
         * Read from the key superArmorDuration, with a range of 0 to 1200 ticks. The default of 20
         * ticks is one second, five times the i-frame default.
         */
        public final ForgeConfigSpec.IntValue waterSurgingCurrentGrantSuperArmorTicks;

        // Water: Surging Current dash
        public final ForgeConfigSpec.DoubleValue waterDashDamage;
        /**
         * In the file the dash handles use plain keys such as damage and hitboxRadius. This works
         * only because the Surging Current section defines no keys with those names itself.
         */
        public final ForgeConfigSpec.DoubleValue waterDashDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue waterDashHitboxRadius;
        /**
         * The per-level radius bonus and its cap work together. At 0.05 blocks per level, the
         * 2.0-block cap is reached at level 40, since 40 × 0.05 = 2.0. If the bonus is added to
         * the base, the base radius of 2.0 grows to at most 4.0.
         */
        public final ForgeConfigSpec.DoubleValue waterDashExtraRadiusPerLevel;
        public final ForgeConfigSpec.DoubleValue waterDashMaxExtraRadius;
        public final ForgeConfigSpec.IntValue waterDashNoFallTicks;
        /**
         * This is one of the narrow ranges in this class: 1.5 to 2.5 blocks per tick, stored as
         * movementHorizontal. A file value outside the range fails validation instead of being
         * used.
         */
        public final ForgeConfigSpec.DoubleValue waterDashHorizontalStrength;
        /**
         * Stored as movementVertical and limited to 0.2 to 0.4. The description says it is added
         * to the current vertical speed rather than replacing it.
         */
        public final ForgeConfigSpec.DoubleValue waterDashVerticalLift;

        // Water: Water Wheel
        public final ForgeConfigSpec.IntValue waterWheelMinLevel;
        /**
         * The Water Wheel handles come from techniques.water.waterWheel.balance. The section also
         * carries a stun, a disk size and a hit count on top of the shared level, stamina,
         * cooldown and priority keys.
         */
        public final ForgeConfigSpec.DoubleValue waterWheelStaminaCost;
        public final ForgeConfigSpec.IntValue waterWheelCooldownTicks;
        public final ForgeConfigSpec.IntValue waterWheelAP;
        public final ForgeConfigSpec.IntValue waterWheelDP;
        public final ForgeConfigSpec.IntValue waterWheelDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue waterWheelDamage;
        public final ForgeConfigSpec.DoubleValue waterWheelDamagePerLevel;
        /**
         * Horizontal knockback defaults to 1.0. The vertical one defaults to -0.2, so by default
         * the vertical component points downward.
         */
        public final ForgeConfigSpec.DoubleValue waterWheelKnockbackH;
        public final ForgeConfigSpec.DoubleValue waterWheelKnockbackV;
        /**
         * Counted in whole seconds, not ticks, under the key stunDuration. The default of 2
         * seconds equals 40 ticks.
         */
        public final ForgeConfigSpec.IntValue waterWheelStunSeconds;
        public final ForgeConfigSpec.DoubleValue waterWheelDiskRadius;
        public final ForgeConfigSpec.IntValue waterWheelNoFallTicks;
        public final ForgeConfigSpec.DoubleValue waterWheelLiftVertical;
        /**
         * The hit count must be at least 1. With 2.0 damage per hit and the default 7 hits, the
         * base total before per-point scaling is 7 × 2.0 = 14.0.
         */
        public final ForgeConfigSpec.IntValue waterWheelHitCount;

        // Water: Drop Ripple Thrust
        public final ForgeConfigSpec.IntValue waterDropRippleThrustMinLevel;
        /**
         * The Drop Ripple Thrust handles come from techniques.water.dropRippleThrust.balance. The
         * technique needs level 16 by default, higher than Flowing Dance's 10, even though it is
         * defined before it.
         */
        public final ForgeConfigSpec.DoubleValue waterDropRippleThrustStaminaCost;
        public final ForgeConfigSpec.IntValue waterDropRippleThrustCooldownTicks;
        public final ForgeConfigSpec.IntValue waterDropRippleThrustAP;
        public final ForgeConfigSpec.IntValue waterDropRippleThrustDP;
        public final ForgeConfigSpec.IntValue waterDropRippleThrustDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue waterDropRippleThrustDamage;
        /**
         * A default of 1.0 per point on a 5.0 base means that, at the described 12-point cap, the
         * linear bonus of 12.0 would exceed the base more than twice over.
         */
        public final ForgeConfigSpec.DoubleValue waterDropRippleThrustDamagePerLevel;

        // Water: Flowing Dance
        public final ForgeConfigSpec.IntValue waterFlowingDanceMinLevel;
        /**
         * The Flowing Dance handles come from techniques.water.flowingDance.balance. This section
         * has a single knockback handle rather than the split horizontal and vertical pair used by
         * Surface Slash and Water Wheel.
         */
        public final ForgeConfigSpec.DoubleValue waterFlowingDanceStaminaCost;
        public final ForgeConfigSpec.IntValue waterFlowingDanceCooldownTicks;
        public final ForgeConfigSpec.IntValue waterFlowingDanceAP;
        public final ForgeConfigSpec.IntValue waterFlowingDanceDP;
        public final ForgeConfigSpec.IntValue waterFlowingDanceDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue waterFlowingDanceDamage;
        public final ForgeConfigSpec.DoubleValue waterFlowingDanceDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue waterFlowingDanceKnockback;
        public final ForgeConfigSpec.DoubleValue waterFlowingDanceHitRadius;
        public final ForgeConfigSpec.DoubleValue waterFlowingDanceHalfAngleDeg;
        /**
         * Stored as movementHorizontal and limited to 0.75 to 1.3, so the forward push per cycle
         * cannot be switched off through config.
         */
        public final ForgeConfigSpec.DoubleValue waterFlowingDancePushStrength;

        // Water: Whirlpool
        public final ForgeConfigSpec.IntValue waterWhirlpoolMinLevel;
        /**
         * The Whirlpool handles come from techniques.water.whirlpool.balance. The section includes
         * the caster's own slowdown, lift and push alongside the effects on targets.
         */
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolStaminaCost;
        public final ForgeConfigSpec.IntValue waterWhirlpoolCooldownTicks;
        public final ForgeConfigSpec.IntValue waterWhirlpoolAP;
        public final ForgeConfigSpec.IntValue waterWhirlpoolDP;
        public final ForgeConfigSpec.IntValue waterWhirlpoolDPDurationTicks;
        /**
         * The effect length has its own key, durationTicks, separate from defenseDuration. Both
         * default to 70 ticks, which is 3.5 seconds.
         */
        public final ForgeConfigSpec.IntValue waterWhirlpoolDurationTicks;
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolDamage;
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolRadius;
        /**
         * The pull is limited to 0.35 to 0.7 per pulse, so it can neither be turned off nor pushed
         * high through config.
         */
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolPullStrength;
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolLift;
        /**
         * The allowed range is -0.75 to -0.25, so the penalty can never be zero or positive; it
         * always removes between a quarter and three quarters of the speed.
         */
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolSpeedPenalty; // as fraction, e.g., -0.5 = -50%
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolCasterLift;          // added Y each pulse
        public final ForgeConfigSpec.DoubleValue waterWhirlpoolCasterForwardPush;   // forward push per pulse
        /**
         * The minimum of 1 keeps the interval above zero. With the default 70-tick duration and an
         * interval of 3, the duration holds 23 whole intervals.
         */
        public final ForgeConfigSpec.IntValue waterWhirlpoolCasterPushEveryTicks;   // interval in ticks between caster pushes

        // Water: Constant Flux
        public final ForgeConfigSpec.IntValue waterConstantFluxMinLevel;
        /**
         * The Constant Flux handles come from techniques.water.constantFlux.balance. This is the
         * largest Water section, with separate damage, strength and radius values for its dash,
         * launch, slam and secondary stages.
         */
        public final ForgeConfigSpec.DoubleValue waterConstantFluxStaminaCost;
        public final ForgeConfigSpec.IntValue waterConstantFluxCooldownTicks;
        public final ForgeConfigSpec.IntValue waterConstantFluxAP;
        public final ForgeConfigSpec.IntValue waterConstantFluxDP;
        public final ForgeConfigSpec.IntValue waterConstantFluxDPDurationTicks;
        /**
         * The dash, launch, slam and secondary hits each have their own base damage but share the
         * single damagePerLevel handle.
         */
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDashDamage;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxLaunchDamage;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxSlamDamage;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxSecondaryDamage;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDashSpeed;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDashTargetPush;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDashTargetLift;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDashHitLength;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxDashHitRadius;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxLaunchRadius;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxLaunchUpStrength;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxSlamDownStrength;
        public final ForgeConfigSpec.DoubleValue waterConstantFluxSecondaryRadius;
        /**
         * The dragon lifetime has a floor of 20 ticks rather than 0, so it cannot be set shorter
         * than one second.
         */
        public final ForgeConfigSpec.IntValue waterConstantFluxDragonLifetimeTicks;

        // Water: Dead Calm (maximum defense + counter-attack)
        public final ForgeConfigSpec.IntValue waterDeadCalmMinLevel;
        /**
         * The Dead Calm handles come from techniques.water.deadCalm.balance. This is the last
         * Water section and has the highest default level requirement in the Water group, 50.
         */
        public final ForgeConfigSpec.DoubleValue waterDeadCalmStaminaCost;
        /**
         * The default of 1040 ticks is 52 seconds at 20 ticks per second.
         */
        public final ForgeConfigSpec.IntValue waterDeadCalmCooldownTicks;
        public final ForgeConfigSpec.IntValue waterDeadCalmAP;
        public final ForgeConfigSpec.IntValue waterDeadCalmDP;
        public final ForgeConfigSpec.IntValue waterDeadCalmDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue waterDeadCalmDamage;
        public final ForgeConfigSpec.DoubleValue waterDeadCalmDamagePerLevel;

        // Flame: Unknowing Fire
        public final ForgeConfigSpec.IntValue flameUnknowingFireMinLevel;
        /**
         * The Flame handles start here and come from sections under techniques.flame, built after
         * the water section is closed. Unknowing Fire reuses the dash-style values seen in the
         * Water group.
         */
        public final ForgeConfigSpec.DoubleValue flameUnknowingFireStaminaCost;
        public final ForgeConfigSpec.IntValue flameUnknowingFireCooldownTicks;
        public final ForgeConfigSpec.IntValue flameUnknowingFireAP;
        public final ForgeConfigSpec.IntValue flameUnknowingFireDP;
        public final ForgeConfigSpec.IntValue flameUnknowingFireDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue flameUnknowingFireDamage;
        public final ForgeConfigSpec.DoubleValue flameUnknowingFireDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameUnknowingFireDashStrength;
        public final ForgeConfigSpec.DoubleValue flameUnknowingFireDashVerticalLift;
        public final ForgeConfigSpec.DoubleValue flameUnknowingFireHitboxRadius;
        /**
         * Stored under the key noFallTicks with a 1200-tick ceiling. The Water dash handles use
         * the key noFallDuration instead, so the key names differ between the groups.
         */
        public final ForgeConfigSpec.IntValue flameUnknowingFireNoFallTicks;

        // Flame: Rising Scorching Sun
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunMinLevel;
        /**
         * The Rising Scorching Sun handles come from techniques.flame.risingScorchingSun.balance.
         */
        public final ForgeConfigSpec.DoubleValue flameRisingScorchingSunStaminaCost;
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunCooldownTicks;
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunAP;
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunDP;
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue flameRisingScorchingSunDamage;
        public final ForgeConfigSpec.DoubleValue flameRisingScorchingSunDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameRisingScorchingSunRadius;
        /**
         * The half-angle range here is 10 to 180 degrees, wider than the Water arcs, so the full
         * arc can reach 360 degrees. The default 70 gives a 140-degree arc.
         */
        public final ForgeConfigSpec.DoubleValue flameRisingScorchingSunHalfAngleDeg;
        public final ForgeConfigSpec.DoubleValue flameRisingScorchingSunLaunchStrength;
        /**
         * The silence duration is in ticks, with a range of 0 to 1200, which is up to one minute.
         */
        public final ForgeConfigSpec.IntValue flameRisingScorchingSunSilenceTicks;

        // Flame: Blazing Universe
        public final ForgeConfigSpec.IntValue flameBlazingUniverseMinLevel;
        /**
         * The Blazing Universe handles come from techniques.flame.blazingUniverse.balance and
         * cover a jump, a dive, a drag during descent and an impact.
         */
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseStaminaCost;
        public final ForgeConfigSpec.IntValue flameBlazingUniverseCooldownTicks;
        public final ForgeConfigSpec.IntValue flameBlazingUniverseAP;
        public final ForgeConfigSpec.IntValue flameBlazingUniverseDP;
        public final ForgeConfigSpec.IntValue flameBlazingUniverseDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseDamage;
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseJumpStrength;
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseDiveSpeed;
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseImpactRadius;
        public final ForgeConfigSpec.DoubleValue flameBlazingUniverseDragRadius;
        public final ForgeConfigSpec.IntValue flameBlazingUniverseRootSilenceTicks;
        /**
         * Counted in seconds, not ticks, with a range of 0 to 60. The default of 5 seconds is 100
         * ticks.
         */
        public final ForgeConfigSpec.IntValue flameBlazingUniverseBurnSeconds;
        public final ForgeConfigSpec.IntValue flameBlazingUniverseNoFallTicks;

        // Flame: Blooming Undulation
        public final ForgeConfigSpec.IntValue flameBloomingUndulationMinLevel;
        /**
         * The Blooming Undulation handles come from techniques.flame.bloomingUndulation.balance.
         */
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationStaminaCost;
        public final ForgeConfigSpec.IntValue flameBloomingUndulationCooldownTicks;
        public final ForgeConfigSpec.IntValue flameBloomingUndulationAP;
        public final ForgeConfigSpec.IntValue flameBloomingUndulationDP;
        public final ForgeConfigSpec.IntValue flameBloomingUndulationDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationDamage;
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationConeLength;
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationConeBaseRadius;
        /**
         * Kept apart from the base radius, so the shape can widen or narrow along its length. With
         * both defaults at 1.2, the radius stays constant over the 6.3-block length.
         */
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationConeEndRadius;
        /**
         * The minimum of 1 avoids a zero-tick sweep. At the defaults, the 6.3-block length covered
         * in 10 ticks works out to 0.63 blocks per tick.
         */
        public final ForgeConfigSpec.IntValue flameBloomingUndulationSweepTicks;
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationPushBack;
        public final ForgeConfigSpec.DoubleValue flameBloomingUndulationPushUp;
        public final ForgeConfigSpec.IntValue flameBloomingUndulationBurnSeconds;

        // Flame: Flame Tiger
        public final ForgeConfigSpec.IntValue flameTigerMinLevel;
        /**
         * The Flame Tiger handles come from techniques.flame.flameTiger.balance.
         */
        public final ForgeConfigSpec.DoubleValue flameTigerStaminaCost;
        public final ForgeConfigSpec.IntValue flameTigerCooldownTicks;
        public final ForgeConfigSpec.IntValue flameTigerAP;
        public final ForgeConfigSpec.IntValue flameTigerDP;
        public final ForgeConfigSpec.IntValue flameTigerDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue flameTigerTravelDamage;
        public final ForgeConfigSpec.DoubleValue flameTigerExplosionDamage;
        /**
         * One per-point handle serves both the travel damage and the explosion damage.
         */
        public final ForgeConfigSpec.DoubleValue flameTigerDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameTigerSpeed;
        /**
         * At the default speed of 0.7 blocks per tick, covering the default 30 blocks takes about
         * 43 ticks, since 30 / 0.7 ≈ 42.9.
         */
        public final ForgeConfigSpec.DoubleValue flameTigerMaxDistance;
        public final ForgeConfigSpec.DoubleValue flameTigerExplosionRadius;
        public final ForgeConfigSpec.DoubleValue flameTigerTravelPush;
        public final ForgeConfigSpec.DoubleValue flameTigerExplosionPush;
        public final ForgeConfigSpec.IntValue flameTigerBurnSeconds;

        // Flame: Ember Guard
        public final ForgeConfigSpec.IntValue flameEmberGuardMinLevel;
        /**
         * The Ember Guard handles come from techniques.flame.emberGuard.balance. This section has
         * no defense-duration handle; the parry window takes its place.
         */
        public final ForgeConfigSpec.DoubleValue flameEmberGuardStaminaCost;
        public final ForgeConfigSpec.IntValue flameEmberGuardCooldownTicks;
        public final ForgeConfigSpec.IntValue flameEmberGuardAP;
        public final ForgeConfigSpec.IntValue flameEmberGuardDP;
        /**
         * The window is limited to 1 to 40 ticks, so it can never be zero and never longer than
         * two seconds.
         */
        public final ForgeConfigSpec.IntValue flameEmberGuardParryWindowTicks;
        public final ForgeConfigSpec.IntValue flameEmberGuardInvulnerabilityTicks;
        public final ForgeConfigSpec.DoubleValue flameEmberGuardCounterDamage;
        public final ForgeConfigSpec.DoubleValue flameEmberGuardCounterDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameEmberGuardCounterRadius;
        public final ForgeConfigSpec.IntValue flameEmberGuardCounterBurnSeconds;
        /**
         * The number of passive stacks gained is limited to 0 to 10, so a value of 0 grants none.
         */
        public final ForgeConfigSpec.IntValue flameEmberGuardPassiveStacksOnSuccess;
        public final ForgeConfigSpec.IntValue flameEmberGuardFailRootSilenceTicks;

        // Flame: Blazing Chain
        public final ForgeConfigSpec.IntValue flameBlazingChainMinLevel;
        /**
         * The Blazing Chain handles come from techniques.flame.blazingChain.balance. Both its
         * stamina and its cooldown are split into per-phase amounts.
         */
        public final ForgeConfigSpec.DoubleValue flameBlazingChainStaminaCostPerPhase;
        public final ForgeConfigSpec.IntValue flameBlazingChainBaseCooldownTicks;
        /**
         * The cooldown comes from two handles, a base and an amount per phase. Both default to 140
         * ticks, which is 7 seconds each.
         */
        public final ForgeConfigSpec.IntValue flameBlazingChainCooldownPerPhaseTicks;
        public final ForgeConfigSpec.IntValue flameBlazingChainAP;
        public final ForgeConfigSpec.IntValue flameBlazingChainDP;
        public final ForgeConfigSpec.IntValue flameBlazingChainDPDurationTicks;
        /**
         * The phase count must be between 1 and 10, so a chain always has at least one phase.
         */
        public final ForgeConfigSpec.IntValue flameBlazingChainMaxPhases;
        public final ForgeConfigSpec.IntValue flameBlazingChainPhaseWindowTicks;
        public final ForgeConfigSpec.DoubleValue flameBlazingChainDashDistance;
        public final ForgeConfigSpec.DoubleValue flameBlazingChainDamagePerHit;
        public final ForgeConfigSpec.DoubleValue flameBlazingChainDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameBlazingChainHitboxRadius;
        public final ForgeConfigSpec.IntValue flameBlazingChainDamageWindowTicks;

        // Flame: Rengoku
        public final ForgeConfigSpec.IntValue flameRengokuMinLevel;
        /**
         * The Rengoku handles come from techniques.flame.rengoku.balance. It is the last Flame
         * section and has that group's highest default level requirement, 50.
         */
        public final ForgeConfigSpec.DoubleValue flameRengokuStaminaCost;
        public final ForgeConfigSpec.IntValue flameRengokuCooldownTicks;
        public final ForgeConfigSpec.IntValue flameRengokuAP;
        public final ForgeConfigSpec.IntValue flameRengokuDP;
        public final ForgeConfigSpec.IntValue flameRengokuDPDurationTicks;
        public final ForgeConfigSpec.IntValue flameRengokuChargeMinTicks;
        /**
         * By default the charge runs from 20 to 60 ticks, which is one to three seconds. The two
         * bounds have separate ranges: the minimum allows 1 to 200 and the maximum allows 20 to
         * 600.
         */
        public final ForgeConfigSpec.IntValue flameRengokuChargeMaxTicks;
        public final ForgeConfigSpec.IntValue flameRengokuBaseDragonDurationTicks;
        public final ForgeConfigSpec.DoubleValue flameRengokuDragonSpeed;
        public final ForgeConfigSpec.DoubleValue flameRengokuDragonHitRadius;
        /**
         * At 1.5 per tick, a target inside the dragon for the whole 20-tick base duration would
         * take 1.5 × 20 = 30.0 before scaling.
         */
        public final ForgeConfigSpec.DoubleValue flameRengokuDragonDamagePerTick;
        public final ForgeConfigSpec.DoubleValue flameRengokuDragonDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue flameRengokuBaseExplosionDamage;
        public final ForgeConfigSpec.DoubleValue flameRengokuExplosionRadius;
        public final ForgeConfigSpec.IntValue flameRengokuExplosionBurnSeconds;
        public final ForgeConfigSpec.IntValue flameRengokuFireBlockDurationTicks;
        public final ForgeConfigSpec.IntValue flameRengokuNoFallTicks;

        // Thunder core passive
        public final ForgeConfigSpec.IntValue thunderMarkMaxLevel;
        /**
         * The Thunder Mark and paralysis handles come from techniques.thunder.passive, which has
         * no balance level. They are not tied to any single technique section.
         */
        public final ForgeConfigSpec.DoubleValue thunderMarkBonusPerLevel;
        /**
         * Defaults to 200 ticks, which is 10 seconds. The description says the timer restarts on
         * each application rather than adding up.
         */
        public final ForgeConfigSpec.IntValue thunderMarkTimerTicks;
        public final ForgeConfigSpec.IntValue thunderParalysisDurationTicks;
        /**
         * The immunity may be 0, while the paralysis duration before it has a floor of 1 tick.
         */
        public final ForgeConfigSpec.IntValue thunderParalysisImmunityTicks;
        /**
         * Read as a fraction, so the default 0.20 is a 20 percent bonus. The range runs up to
         * 10.0, which is 1000 percent.
         */
        public final ForgeConfigSpec.DoubleValue thunderBaseStaminaRegenBonusFactor;

        // Thunder: Thunderclap and Flash
        public final ForgeConfigSpec.IntValue thunderThunderclapMinLevel;
        /**
         * Thunderclap and Flash is the only Thunder technique whose stamina is split into a base
         * cost and a chain multiplier. With 12.0 and 1.5 compounding per successive cast, the
         * second cast would cost 18.0 and the third 27.0.
         */
        public final ForgeConfigSpec.DoubleValue thunderThunderclapStaminaBaseCost;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapStaminaChainMultiplier;
        /**
         * Thunder cooldowns start their range at 1 tick, not 0, so none of them can be configured
         * away entirely.
         */
        public final ForgeConfigSpec.IntValue thunderThunderclapCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderThunderclapAP;
        public final ForgeConfigSpec.IntValue thunderThunderclapDP;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapDamage;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapHitRadius;
        /**
         * The charge, fire window and chain window are three separate tick counts, defaulting to
         * 30, 40 and 40 ticks: 1.5 seconds, then 2 seconds, then 2 seconds.
         */
        public final ForgeConfigSpec.IntValue thunderThunderclapInitialChargeTicks;
        public final ForgeConfigSpec.IntValue thunderThunderclapFireWindowTicks;
        /**
         * Read as a fraction of normal movement speed between 0 and 1. A value of 0 stops
         * horizontal movement during the charge, and 1 leaves it unchanged.
         */
        public final ForgeConfigSpec.DoubleValue thunderThunderclapChargeMovementMultiplier;
        public final ForgeConfigSpec.IntValue thunderThunderclapChainWindowTicks;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapDashStrength;
        /**
         * The minimum of 1 means the teleport can never happen on the same tick as the initial
         * impulse.
         */
        public final ForgeConfigSpec.IntValue thunderThunderclapTeleportDelayTicks;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapMaxDistance;
        /**
         * Limited to 0 to 2 blocks, so the snap only looks a short distance below the target.
         */
        public final ForgeConfigSpec.DoubleValue thunderThunderclapGroundSnapDistance;
        public final ForgeConfigSpec.DoubleValue thunderThunderclapExitImpulseStrength;

        // Thunder: Rice Spirit
        public final ForgeConfigSpec.IntValue thunderRiceSpiritMinLevel;
        /**
         * The Rice Spirit handles come from techniques.thunder.riceSpirit.balance.
         */
        public final ForgeConfigSpec.DoubleValue thunderRiceSpiritStaminaCost;
        public final ForgeConfigSpec.IntValue thunderRiceSpiritCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderRiceSpiritAP;
        public final ForgeConfigSpec.IntValue thunderRiceSpiritDP;
        public final ForgeConfigSpec.DoubleValue thunderRiceSpiritDamage;
        public final ForgeConfigSpec.DoubleValue thunderRiceSpiritDamagePerLevel;
        /**
         * With the default 4 windup ticks, 5 hits and 6 ticks between hits, the last hit lands 4 +
         * 4 × 6 = 28 ticks after the first effect tick counter starts.
         */
        public final ForgeConfigSpec.IntValue thunderRiceSpiritHitCount;
        /**
         * The range is 6 to 6, so any other value in the file fails validation. This key cannot
         * actually be tuned.
         */
        public final ForgeConfigSpec.IntValue thunderRiceSpiritHitIntervalTicks;
        public final ForgeConfigSpec.IntValue thunderRiceSpiritWindupTicks;
        public final ForgeConfigSpec.DoubleValue thunderRiceSpiritRadius;
        public final ForgeConfigSpec.DoubleValue thunderRiceSpiritHalfAngleDeg;
        /**
         * Mark costs have a minimum of 1, so a technique that spends marks always spends at least
         * one per target.
         */
        public final ForgeConfigSpec.IntValue thunderRiceSpiritMarkCost;

        // Thunder: Thunder Swarm
        public final ForgeConfigSpec.IntValue thunderSwarmMinLevel;
        /**
         * The Thunder Swarm handles come from techniques.thunder.thunderSwarm.balance.
         */
        public final ForgeConfigSpec.DoubleValue thunderSwarmStaminaCost;
        public final ForgeConfigSpec.IntValue thunderSwarmCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderSwarmAP;
        public final ForgeConfigSpec.IntValue thunderSwarmDP;
        public final ForgeConfigSpec.DoubleValue thunderSwarmDamage;
        public final ForgeConfigSpec.DoubleValue thunderSwarmDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderSwarmRadius;
        public final ForgeConfigSpec.DoubleValue thunderSwarmPushStrength;
        /**
         * The amount of marks added may be 0, which turns off mark gain. The mark costs elsewhere
         * in Thunder cannot go below 1.
         */
        public final ForgeConfigSpec.IntValue thunderSwarmMarkAmount;

        // Thunder: Rumble and Flash
        public final ForgeConfigSpec.IntValue thunderRumbleAndFlashMinLevel;
        /**
         * The Rumble and Flash handles come from techniques.thunder.rumbleAndFlash.balance.
         */
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashStaminaCost;
        public final ForgeConfigSpec.IntValue thunderRumbleAndFlashCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderRumbleAndFlashAP;
        public final ForgeConfigSpec.IntValue thunderRumbleAndFlashDP;
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashDamage;
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashMaxRange;
        public final ForgeConfigSpec.IntValue thunderRumbleAndFlashStrikeDelayTicks;
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashImpactRadius;
        /**
         * The jump radius has a floor of 7 blocks rather than 0, so chain jumps always reach at
         * least that far.
         */
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashJumpRadius;
        /**
         * Limited to 1 to 7 ticks between jumps. The default 4 is 0.2 seconds.
         */
        public final ForgeConfigSpec.IntValue thunderRumbleAndFlashJumpIntervalTicks;
        /**
         * With the default 7.0 base and a factor of 1.5, a jump would deal 7.0 × 1.5 = 10.5 before
         * per-point scaling.
         */
        public final ForgeConfigSpec.DoubleValue thunderRumbleAndFlashJumpDamageFactor;

        // Thunder: Heat Lightning
        public final ForgeConfigSpec.IntValue thunderHeatLightningMinLevel;
        /**
         * The Heat Lightning handles come from techniques.thunder.heatLightning.balance.
         */
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningStaminaCost;
        public final ForgeConfigSpec.IntValue thunderHeatLightningCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderHeatLightningAP;
        public final ForgeConfigSpec.IntValue thunderHeatLightningDP;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningDamage;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningLaunchStrength;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningHorizontalLaunchStrength;
        public final ForgeConfigSpec.IntValue thunderHeatLightningParalysisTicks;
        public final ForgeConfigSpec.IntValue thunderHeatLightningFastLiftTicks;
        /**
         * With the defaults, 5 of the 9 total lift blocks are covered in the first 4 ticks, at
         * 1.25 blocks per tick, which leaves 4 blocks for the slower remainder.
         */
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningFastLiftBlocks;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningTotalLiftBlocks;
        public final ForgeConfigSpec.IntValue thunderHeatLightningPulseCount;
        /**
         * With the defaults, the pulses together deal 2.0 times the base hit. Spread evenly over
         * 10 pulses, each pulse is 0.2 times the base, so a 13.0 base gives 26.0 in total and 2.6
         * per pulse.
         */
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningPulseDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningRadius;
        public final ForgeConfigSpec.DoubleValue thunderHeatLightningHalfAngleDeg;
        public final ForgeConfigSpec.IntValue thunderHeatLightningWindupTicks;
        /**
         * The mark cost defaults to 1, the lowest the range allows, unlike the cost of 3 used by
         * Rice Spirit, Honoikazuchi and Sixfold.
         */
        public final ForgeConfigSpec.IntValue thunderHeatLightningMarkCost;

        // Thunder: Distant Thunder
        public final ForgeConfigSpec.IntValue thunderDistantThunderMinLevel;
        /**
         * The Distant Thunder handles come from techniques.thunder.distantThunder.balance. This
         * section defines an attack priority but no defense priority handle.
         */
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderStaminaCost;
        public final ForgeConfigSpec.IntValue thunderDistantThunderCooldownTicks;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderTravelSpeed;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderLeftAngleDegrees;
        /**
         * Both angles are capped at 89 degrees, below 90, so a segment always keeps some forward
         * component. They default to the same 75 degrees, which makes the route symmetric.
         */
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderRightAngleDegrees;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderForwardDistancePerSegment;
        /**
         * With the default 8 segments at about 16 blocks apart, the route spans roughly 8 × 16 =
         * 128 blocks forward, less the halved first and last legs the description mentions.
         */
        public final ForgeConfigSpec.IntValue thunderDistantThunderSegmentCount;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderMaxRise;
        /**
         * The drop ceiling is 20 blocks and the rise ceiling 10. Both default to 2.5.
         */
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderMaxDrop;
        public final ForgeConfigSpec.IntValue thunderDistantThunderAP;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderDamage;
        /**
         * The description here speaks of Thunder breath level, whereas the other damagePerLevel
         * descriptions speak of DEXTERITY points.
         */
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderHitRadius;
        public final ForgeConfigSpec.DoubleValue thunderDistantThunderPushStrength;
        public final ForgeConfigSpec.IntValue thunderDistantThunderMarkAmount;

        // Thunder: Honoikazuchi
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiMinLevel;
        /**
         * The Honoikazuchi handles come from techniques.thunder.honoikazuchi.balance. This is the
         * largest set of dash-timing values in the class.
         */
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiStaminaCost;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiAP;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiDP;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiDPDurationTicks;
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDamage;
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDamagePerLevel;
        /**
         * The range ends at exactly the default of 50, so the distance can only be lowered. Over
         * the 40-tick window the description gives, 50 / 40 = 1.25 blocks per tick would just use
         * the whole distance.
         */
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDashDistance;
        /**
         * The default 2.2 exceeds that 1.25 figure, so the 50 blocks are covered in about 50 / 2.2
         * ≈ 22.7 ticks, well inside the window.
         */
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDashSpeed;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiWindupTicks;
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiHitRadius;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiDashPushTicks;
        /**
         * At the default 5.0 blocks per tick over the default 7 ticks, the impulse covers 7 × 5.0
         * = 35 blocks.
         */
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDashPushSpeed;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiDashDriftTicks;
        /**
         * The slide starts at 0.45 blocks per tick and, as the description says, decays to zero
         * over the 5 default ticks.
         */
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDashDriftSpeed;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiDragonDelayTicks;
        public final ForgeConfigSpec.DoubleValue thunderHonoikazuchiDragonRadius;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiStunBaseTicks;
        /**
         * With a 50-tick base and 6 ticks per mark, a target carrying the default maximum of 5
         * marks would be held for 50 + 5 × 6 = 80 ticks.
         */
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiStunTicksPerMark;
        public final ForgeConfigSpec.IntValue thunderHonoikazuchiMarkCost;

        // Thunder: Sixfold
        public final ForgeConfigSpec.IntValue thunderSixfoldMinLevel;
        /**
         * The Sixfold handles come from techniques.thunder.sixfold.balance. This is the final
         * Thunder section and has the group's highest default level requirement, 50.
         */
        public final ForgeConfigSpec.DoubleValue thunderSixfoldStaminaCost;
        public final ForgeConfigSpec.IntValue thunderSixfoldCooldownTicks;
        public final ForgeConfigSpec.IntValue thunderSixfoldAP;
        public final ForgeConfigSpec.IntValue thunderSixfoldDP;
        public final ForgeConfigSpec.IntValue thunderSixfoldDPDurationTicks;
        /**
         * The capture, flash and closure hits each have their own base and per-point handle
         * instead of sharing one scaling value.
         */
        public final ForgeConfigSpec.DoubleValue thunderSixfoldCaptureDamage;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldCaptureDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldChargeDistance;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldChargeSpeed;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldCaptureRadius;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldComboPointHeight;
        public final ForgeConfigSpec.IntValue thunderSixfoldCaptureTravelTicks;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldCaptureRingRadius;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldComboAreaRadius;
        /**
         * The interval has a floor of 10 ticks, the same as its default, so flashes can be spaced
         * further apart but never closer.
         */
        public final ForgeConfigSpec.IntValue thunderSixfoldFlashIntervalTicks;
        /**
         * With the default 5 flashes at 10-tick intervals, the flashes span 50 ticks, within the
         * 75-tick defense duration default.
         */
        public final ForgeConfigSpec.IntValue thunderSixfoldBaseFlashes;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldFlashDamage;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldFlashDamagePerLevel;
        /**
         * This is a fraction of the global per-level bonus. With the defaults, 0.875 × 0.20 =
         * 0.175 per level, or 0.875 across 5 levels.
         */
        public final ForgeConfigSpec.DoubleValue thunderSixfoldFlashMarkBonusFactor;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldClosureDamage;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldClosureDamagePerLevel;
        public final ForgeConfigSpec.DoubleValue thunderSixfoldClosureKnockback;
        /**
         * The description says this is spent from the live stack when the closing blow connects,
         * while the flashes use the bonus factor above.
         */
        public final ForgeConfigSpec.IntValue thunderSixfoldMarkCost;

        // Demon: Claw Slash
        public final ForgeConfigSpec.DoubleValue demonClawSlashDamage;
        
        // Demon: Blood Strike
        public final ForgeConfigSpec.DoubleValue demonBloodStrikeDamage;

        /**
         * The builder keeps its current section path as a stack, so every push must be matched by
         * a pop before a sibling section is pushed. One missing pop would nest every later key a
         * level deeper and move it in the file. Each comment call attaches only to the define that
         * follows it. Java requires every final field to be assigned exactly once here, so a new
         * handle must be both declared and defined.
         */
        Common(ForgeConfigSpec.Builder b) {
            // Techniques namespace
            b.push("techniques");
            // Every Water technique section below is pushed inside this one, so all their keys
            // start with techniques.water.
            b.push("water");

            // Surface Slash
            b.push("surfaceSlash");
            // Each technique gets its own balance level, so keys resolve to paths like
            // techniques.water.surfaceSlash.balance.minLevel. Short names such as minLevel and
            // damage can therefore repeat across techniques without clashing.
            b.push("balance");
            // The arguments are key, default, minimum and maximum, and the bounds are inclusive.
            // Forge's spec treats a stored value outside the range as invalid, and the default is
            // written when the key is missing.
            waterSurfaceSlashMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 1, 0, 100);
            waterSurfaceSlashStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 10.0D, 0.0D, 10000.0D);
            waterSurfaceSlashCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 120, 0, 72000);
            // The key is attackPriority rather than AP, and the same key name is reused in every
            // technique section.
            waterSurfaceSlashAP = b.comment("Attack Priority (AP) applied while executing.").defineInRange("attackPriority", 2, -1000, 1000);
            waterSurfaceSlashDP = b.comment("Defense Priority (DP) - temporary shield during wind-up.").defineInRange("defensePriority", 0, -1000, 1000);
            waterSurfaceSlashDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 20, 0, 12000);
            waterSurfaceSlashDamage = b.comment("Base damage.").defineInRange("damage", 8.0D, 0.0D, 10000.0D);
            // Allows up to 100 per point, while the dash's matching key just after the Surging
            // Current values allows up to 1000.
            waterSurfaceSlashDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.75D, 0.0D, 100.0D);
            waterSurfaceSlashKnockbackH = b.comment("Horizontal knockback applied to targets.").defineInRange("knockbackHorizontal", 0.2D, -10.0D, 10.0D);
            waterSurfaceSlashKnockbackV = b.comment("Vertical knockback applied to targets.").defineInRange("knockbackVertical", 0.7D, -10.0D, 10.0D);
            // Radius minimums of 0.1 keep a search radius from being set to zero.
            waterSurfaceSlashRadius = b.comment("Search radius for targets (blocks).").defineInRange("radius", 4.0D, 0.1D, 20.0D);
            waterSurfaceSlashHalfAngleDeg = b.comment("Half-angle of the frontal arc in degrees (90 = 180° total arc).").defineInRange("halfAngle", 90.0D, 45.0D, 135.0D);
            b.pop();
            // The second pop closes surfaceSlash, which returns the path to techniques.water so
            // the next push creates a sibling technique.
            b.pop();

            // Surging Current (Dash + AOE)
            b.push("surgingCurrent");
            // The Surging Current balance level stays open until after the dash keys. Both groups
            // of handles land in the same section.
            b.push("balance");
            waterSurgingCurrentMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 3, 0, 100);
            waterSurgingCurrentStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 25.0D, 0.0D, 10000.0D);
            // 260 ticks is 13 seconds.
            waterSurgingCurrentCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 260, 0, 72000);
            waterSurgingCurrentAP = b.comment("Attack Priority (AP) applied to damage sweeps.").defineInRange("attackPriority", 3, -1000, 1000);
            waterSurgingCurrentDP = b.comment("Defense Priority (DP) - temporary shield when casting.").defineInRange("defensePriority", 1, -1000, 1000);
            waterSurgingCurrentDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 40, 0, 12000);
            waterSurgingCurrentGrantIFramesAtStartTicks = b.comment("Grant total i-frames for this many ticks at the start.").defineInRange("iFramesDuration", 4, 0, 200);
            waterSurgingCurrentGrantSuperArmorTicks = b.comment("Grant super armor for this many ticks when casting.").defineInRange("superArmorDuration", 20, 0, 1200);
            // Dash settings share the Surging Current balance section
            waterDashDamage = b.comment("Damage applied to each target hit by the dash sweep.").defineInRange("damage", 4.0D, 0.0D, 10000.0D);
            // This and the other dash keys must stay before the two pops that follow them. Moving
            // them after a pop would place them in a different section and change their paths in
            // existing files.
            waterDashDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.7D, 0.0D, 1000.0D);
            waterDashHitboxRadius = b.comment("Hitbox radius (blocks) of the swept capsule along dash path.").defineInRange("hitboxRadius", 2.0D, 0.1D, 10.0D);
            waterDashExtraRadiusPerLevel = b.comment("Extra hitbox radius (blocks) per breath level.").defineInRange("radiusPerLevel", 0.05D, 0.0D, 10.0D);
            // Stored as maxRadiusBonus and allowed up to 100 blocks, far above the 10-block
            // ceiling on the base hitbox radius.
            waterDashMaxExtraRadius = b.comment("Maximum total extra radius (blocks) gained from levels.").defineInRange("maxRadiusBonus", 2.0D, 0.0D, 100.0D);
            waterDashNoFallTicks = b.comment("Grant no-fall ticks to reduce fall damage after dash.").defineInRange("noFallDuration", 50, 0, 12000);
            waterDashHorizontalStrength = b.comment("Horizontal dash strength applied on cast (blocks/tick).").defineInRange("movementHorizontal", 2.0D, 1.5D, 2.5D);
            // Stored as movementVertical, the same key name Water Wheel uses for its lift in its
            // own section.
            waterDashVerticalLift = b.comment("Vertical lift added to current vertical speed on cast.").defineInRange("movementVertical", 0.28D, 0.2D, 0.4D);
            b.pop();
            b.pop();
            
            // Water Wheel
            b.push("waterWheel");
            // The Water Wheel balance level opens under the waterWheel push just before it.
            b.push("balance");
            waterWheelMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 5, 0, 100);
            waterWheelStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 21.0D, 0.0D, 10000.0D);
            waterWheelCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 260, 0, 72000);
            waterWheelAP = b.comment("Attack Priority (AP) applied during disk hits.").defineInRange("attackPriority", 3, -1000, 1000);
            waterWheelDP = b.comment("Defense Priority (DP) - temporary shield during launch & first hit window.").defineInRange("defensePriority", 1, -1000, 1000);
            waterWheelDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 30, 0, 12000);
            waterWheelDamage = b.comment("Damage per hit.").defineInRange("damage", 2.0D, 0.0D, 10000.0D);
            waterWheelDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.75D, 0.0D, 100.0D);
            waterWheelKnockbackH = b.comment("Horizontal knockback applied to targets.").defineInRange("knockbackHorizontal", 1.0D, -10.0D, 10.0D);
            waterWheelKnockbackV = b.comment("Vertical knockback applied to targets.").defineInRange("knockbackVertical", -0.2D, -10.0D, 10.0D);
            // The description says it applies both root and silence. The key is stunDuration,
            // though the value is in seconds.
            waterWheelStunSeconds = b.comment("Stun seconds applied to targets (root+silence).").defineInRange("stunDuration", 2, 0, 600);
            waterWheelDiskRadius = b.comment("Vertical disk radius (blocks).").defineInRange("diskRadius", 5.0D, 0.1D, 20.0D);
            waterWheelNoFallTicks = b.comment("Grant no-fall ticks after lift.").defineInRange("noFallDuration", 50, 0, 12000);
            // Limited to 0.5 to 1.0, so the lift can neither be removed nor made large through
            // config.
            waterWheelLiftVertical = b.comment("Initial vertical lift added.").defineInRange("movementVertical", 0.7D, 0.5D, 1.0D);
            waterWheelHitCount = b.comment("Number of disk hits.").defineInRange("hitCount", 7, 1, 200);
            b.pop();
            b.pop();

            // Drop: Ripple Thrust
            b.push("dropRippleThrust");
            // The Drop Ripple Thrust section defines only the eight shared balance values: level,
            // stamina, cooldown, two priorities, defense duration, damage and per-point damage.
            b.push("balance");
            waterDropRippleThrustMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 16, 0, 100);
            waterDropRippleThrustStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 8.0D, 0.0D, 10000.0D);
            waterDropRippleThrustCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 170, 0, 72000);
            waterDropRippleThrustAP = b.comment("Attack Priority (AP) applied to precision strike.").defineInRange("attackPriority", 4, -1000, 1000);
            waterDropRippleThrustDP = b.comment("Defense Priority (DP) - brief defensive window during thrust.").defineInRange("defensePriority", 2, -1000, 1000);
            // The default 15 ticks is the shortest defense duration default in the Water group.
            waterDropRippleThrustDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 15, 0, 12000);
            waterDropRippleThrustDamage = b.comment("Base damage of the precision thrust.").defineInRange("damage", 5.0D, 0.0D, 10000.0D);
            waterDropRippleThrustDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 1.0D, 0.0D, 100.0D);
            b.pop();
            b.pop();

            // Flowing Dance (Close Combo)
            b.push("flowingDance");
            // The Flowing Dance balance level opens under the flowingDance push just before it.
            b.push("balance");
            waterFlowingDanceMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 10, 0, 100);
            waterFlowingDanceStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 18.0D, 0.0D, 10000.0D);
            waterFlowingDanceCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 180, 0, 72000);
            waterFlowingDanceAP = b.comment("Attack Priority (AP) applied during hit cycles.").defineInRange("attackPriority", 2, -1000, 1000);
            waterFlowingDanceDP = b.comment("Defense Priority (DP) - temporary shield during movement.").defineInRange("defensePriority", 1, -1000, 1000);
            waterFlowingDanceDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 25, 0, 12000);
            waterFlowingDanceDamage = b.comment("Damage per hit.").defineInRange("damage", 6.0D, 0.0D, 10000.0D);
            waterFlowingDanceDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.6D, 0.0D, 100.0D);
            waterFlowingDanceKnockback = b.comment("Horizontal knockback strength applied to targets.").defineInRange("knockback", 0.8D, -10.0D, 10.0D);
            waterFlowingDanceHitRadius = b.comment("Search radius for targets (blocks).").defineInRange("hitRadius", 3.5D, 0.1D, 20.0D);
            // Uses the same 45 to 135 degree range and 90-degree default as Surface Slash.
            waterFlowingDanceHalfAngleDeg = b.comment("Half-angle of the frontal arc in degrees (90 = 180° total arc).").defineInRange("halfAngle", 90.0D, 45.0D, 135.0D);
            waterFlowingDancePushStrength = b.comment("Forward push strength applied on each cycle.").defineInRange("movementHorizontal", 1.0D, 0.75D, 1.3D);
            b.pop();
            b.pop();

            // Whirlpool
            b.push("whirlpool");
            // The Whirlpool balance level opens under the whirlpool push just before it.
            b.push("balance");
            waterWhirlpoolMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 24, 0, 100);
            waterWhirlpoolStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 35.0D, 0.0D, 10000.0D);
            // 400 ticks is 20 seconds.
            waterWhirlpoolCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 400, 0, 72000);
            waterWhirlpoolAP = b.comment("Attack Priority (AP) during Whirlpool pulses.").defineInRange("attackPriority", 1, -1000, 1000);
            waterWhirlpoolDP = b.comment("Defense Priority (DP) - temporary shield while Whirlpool is active.").defineInRange("defensePriority", 3, -1000, 1000);
            waterWhirlpoolDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 70, 0, 12000);
            // Capped at 12000 ticks, which is ten minutes.
            waterWhirlpoolDurationTicks = b.comment("Total duration of the whirlpool effect in ticks (~70 = 3.5s).").defineInRange("durationTicks", 70, 0, 12000);
            waterWhirlpoolDamage = b.comment("Damage per pulse.").defineInRange("damage", 2.0D, 0.0D, 10000.0D);
            waterWhirlpoolDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.4D, 0.0D, 100.0D);
            waterWhirlpoolRadius = b.comment("Horizontal radius around the player (blocks).").defineInRange("radius", 4.5D, 0.1D, 20.0D);
            waterWhirlpoolPullStrength = b.comment("Horizontal pull strength toward the player per pulse.").defineInRange("pullStrength", 0.5D, 0.35D, 0.7D);
            // Limited to 0.1 to 0.3 per pulse, so targets always get some lift.
            waterWhirlpoolLift = b.comment("Vertical lift added to targets per pulse.").defineInRange("lift", 0.2D, 0.1D, 0.3D);
            waterWhirlpoolSpeedPenalty = b.comment("Movement speed penalty applied to the caster (MULTIPLY_TOTAL). Example: -0.5 = -50%.").defineInRange("speedPenalty", -0.5D, -0.75D, -0.25D);
            // The caster's lift and push allow 0 to 1.0, so unlike the target pull they can be
            // turned off.
            waterWhirlpoolCasterLift = b.comment("Vertical lift applied to the caster each pulse (keeps player slightly elevated).").defineInRange("casterLift", 0.145D, 0.0D, 1.0D);
            waterWhirlpoolCasterForwardPush = b.comment("Forward push applied to the caster in their look direction each pulse.").defineInRange("casterForwardPush", 0.08D, 0.0D, 1.0D);
            waterWhirlpoolCasterPushEveryTicks = b.comment("How often (in ticks) to apply caster lift and forward push.").defineInRange("casterPushEveryTicks", 3, 1, 20);
            b.pop();
            b.pop();

            // Constant Flux
            b.push("constantFlux");
            // The Constant Flux balance level opens under the constantFlux push just before it.
            b.push("balance");
            waterConstantFluxMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 37, 0, 100);
            waterConstantFluxStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 60.0D, 0.0D, 10000.0D);
            // 640 ticks is 32 seconds.
            waterConstantFluxCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 640, 0, 72000);
            waterConstantFluxAP = b.comment("Attack Priority (AP) applied during Constant Flux hits.").defineInRange("attackPriority", 3, -1000, 1000);
            waterConstantFluxDP = b.comment("Defense Priority (DP) - temporary shield during warmup/dash.").defineInRange("defensePriority", 2, -1000, 1000);
            waterConstantFluxDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 40, 0, 12000);
            waterConstantFluxDashDamage = b.comment("Damage applied to targets each time they are hit during the dash.").defineInRange("dashDamage", 6.0D, 0.0D, 10000.0D);
            waterConstantFluxLaunchDamage = b.comment("Damage dealt when enemies are launched upward.").defineInRange("launchDamage", 2.0D, 0.0D, 10000.0D);
            waterConstantFluxSlamDamage = b.comment("Damage dealt when slam connects.").defineInRange("slamDamage", 12.0D, 0.0D, 10000.0D);
            waterConstantFluxSecondaryDamage = b.comment("Damage dealt to fresh enemies during the secondary hit window.").defineInRange("secondaryDamage", 6.0D, 0.0D, 10000.0D);
            waterConstantFluxDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.5D, 0.0D, 100.0D);
            // Applied each tick per the description, and limited to 0.3 to 0.5 blocks.
            waterConstantFluxDashSpeed = b.comment("Forward speed applied to the player each tick during dash.").defineInRange("dashSpeed", 0.4D, 0.3D, 0.5D);
            waterConstantFluxDashTargetPush = b.comment("Forward push strength applied to targets hit during the dash.").defineInRange("dashTargetPush", 0.55D, 0.4D, 0.7D);
            waterConstantFluxDashTargetLift = b.comment("Small vertical lift applied to targets hit during the dash.").defineInRange("dashTargetLift", 0.08D, 0.05D, 0.12D);
            waterConstantFluxDashHitLength = b.comment("Length (blocks) of the dash sweep segment ahead of the player.").defineInRange("dashHitLength", 3.3D, 0.1D, 20.0D);
            waterConstantFluxDashHitRadius = b.comment("Radius (blocks) of the dash sweep hitbox.").defineInRange("dashHitRadius", 1.4D, 0.1D, 10.0D);
            // The launch radius and the secondary radius are separate keys, both defaulting to 3.0
            // blocks with a floor of 0.5.
            waterConstantFluxLaunchRadius = b.comment("Radius of the sphere used for launch and secondary checks (blocks).").defineInRange("launchRadius", 3.0D, 0.5D, 20.0D);
            waterConstantFluxLaunchUpStrength = b.comment("Vertical velocity added to launched enemies.").defineInRange("launchUpStrength", 1.0D, 0.7D, 1.3D);
            // Limited to 1.0 to 2.0, so the downward force cannot be zero.
            waterConstantFluxSlamDownStrength = b.comment("Downward force applied during slam.").defineInRange("slamDownStrength", 1.5D, 1.0D, 2.0D);
            waterConstantFluxSecondaryRadius = b.comment("Radius for secondary damage check (blocks).").defineInRange("secondaryRadius", 3.0D, 0.5D, 20.0D);
            waterConstantFluxDragonLifetimeTicks = b.comment("Lifetime of the water dragon visual entity (ticks).").defineInRange("dragonLifetimeTicks", 120, 20, 12000);
            b.pop();
            b.pop();

            // Dead Calm (maximum defense + counter-attack)
            b.push("deadCalm");
            // The Dead Calm balance level opens under the deadCalm push just before it.
            b.push("balance");
            waterDeadCalmMinLevel = b.comment("Minimum Water breath level required.").defineInRange("minLevel", 50, 0, 100);
            waterDeadCalmStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 95.0D, 0.0D, 10000.0D);
            waterDeadCalmCooldownTicks = b.comment("Cooldown in ticks (400 = 20 seconds).").defineInRange("cooldownTicks", 1040, 0, 72000);
            // Both priorities default to 5, the highest AP and DP defaults in the Water group.
            waterDeadCalmAP = b.comment("Attack Priority (AP) applied during counter-attack pulses.").defineInRange("attackPriority", 5, -1000, 1000);
            waterDeadCalmDP = b.comment("Defense Priority (DP) - maximum defensive shield during stance.").defineInRange("defensePriority", 5, -1000, 1000);
            // 63 ticks is 3.15 seconds.
            waterDeadCalmDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 63, 0, 12000);
            waterDeadCalmDamage = b.comment("Base damage per pulse during the counter-attack window.").defineInRange("damage", 7.0D, 0.0D, 10000.0D);
            waterDeadCalmDamagePerLevel = b.comment("Extra damage per DEXTERITY point (scaling, max 12 points).").defineInRange("damagePerLevel", 0.6D, 0.0D, 100.0D);
            b.pop();
            b.pop();

            // This pop leaves only techniques open, so the flame push that follows creates a
            // sibling of water.
            b.pop(); // end water

            // Flame Breathing
            b.push("flame");

            // Unknowing Fire
            b.push("unknowingFire");
            // The Unknowing Fire balance level opens under the unknowingFire push inside the flame
            // section.
            b.push("balance");
            // Flame level requirements are not in section order. Ember Guard needs 5 and Blazing
            // Chain 1, although both are defined after the level 37 Flame Tiger.
            flameUnknowingFireMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 3, 0, 100);
            flameUnknowingFireStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 16.0D, 0.0D, 10000.0D);
            flameUnknowingFireCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 200, 0, 72000);
            flameUnknowingFireAP = b.comment("Attack Priority (AP) applied during dash sweeps.").defineInRange("attackPriority", 3, -1000, 1000);
            flameUnknowingFireDP = b.comment("Defense Priority (DP) - temporary shield when casting.").defineInRange("defensePriority", 1, -1000, 1000);
            flameUnknowingFireDPDurationTicks = b.comment("Duration in ticks of the defense priority shield.").defineInRange("defenseDuration", 30, 0, 12000);
            flameUnknowingFireDamage = b.comment("Base damage per hit.").defineInRange("damage", 6.0D, 0.0D, 10000.0D);
            flameUnknowingFireDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 0.9D, 0.0D, 100.0D);
            // The default 1.33 is about two thirds of the 2.0 default for the Water dash's
            // movementHorizontal.
            flameUnknowingFireDashStrength = b.comment("Horizontal dash strength (2/3 of water dash).").defineInRange("dashStrength", 1.33D, 0.5D, 3.0D);
            flameUnknowingFireDashVerticalLift = b.comment("Vertical lift on dash.").defineInRange("dashVerticalLift", 0.2D, 0.0D, 1.0D);
            flameUnknowingFireHitboxRadius = b.comment("Hitbox radius for dash sweeps.").defineInRange("hitboxRadius", 1.8D, 0.1D, 10.0D);
            // Flame uses the key noFallTicks here, so it cannot share a value with the Water
            // dash's noFallDuration.
            flameUnknowingFireNoFallTicks = b.comment("No-fall ticks after dash.").defineInRange("noFallTicks", 40, 0, 1200);
            b.pop();
            b.pop();

            // Rising Scorching Sun (frontal arc slash)
            b.push("risingScorchingSun");
            // The Rising Scorching Sun balance level opens under its push inside the flame
            // section.
            b.push("balance");
            flameRisingScorchingSunMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 10, 0, 100);
            flameRisingScorchingSunStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 12.0D, 0.0D, 10000.0D);
            flameRisingScorchingSunCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 240, 0, 72000);
            flameRisingScorchingSunAP = b.comment("Attack Priority (AP).").defineInRange("attackPriority", 3, -1000, 1000);
            flameRisingScorchingSunDP = b.comment("Defense Priority (DP).").defineInRange("defensePriority", 1, -1000, 1000);
            flameRisingScorchingSunDPDurationTicks = b.comment("Duration of defense shield.").defineInRange("defenseDuration", 20, 0, 12000);
            flameRisingScorchingSunDamage = b.comment("Base damage.").defineInRange("damage", 5.0D, 0.0D, 10000.0D);
            flameRisingScorchingSunDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 0.8D, 0.0D, 100.0D);
            flameRisingScorchingSunRadius = b.comment("Search radius for targets.").defineInRange("radius", 4.0D, 0.1D, 20.0D);
            flameRisingScorchingSunHalfAngleDeg = b.comment("Half-angle of frontal arc (90 = 180° total).").defineInRange("halfAngle", 70.0D, 10.0D, 180.0D);
            // Limited to 0.5 to 3.0. The description ties the default 1.1 to roughly five blocks
            // of height.
            flameRisingScorchingSunLaunchStrength = b.comment("Vertical launch strength (~5 blocks).").defineInRange("launchStrength", 1.1D, 0.5D, 3.0D);
            flameRisingScorchingSunSilenceTicks = b.comment("Silence duration in ticks (30 = 1.5s).").defineInRange("silenceTicks", 30, 0, 1200);
            b.pop();
            b.pop();

            // Blazing Universe (leap + dive impact)
            b.push("blazingUniverse");
            // The Blazing Universe balance level opens under its push inside the flame section.
            b.push("balance");
            flameBlazingUniverseMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 16, 0, 100);
            flameBlazingUniverseStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 28.0D, 0.0D, 10000.0D);
            flameBlazingUniverseCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 360, 0, 72000);
            flameBlazingUniverseAP = b.comment("Attack Priority (AP).").defineInRange("attackPriority", 4, -1000, 1000);
            flameBlazingUniverseDP = b.comment("Defense Priority (DP).").defineInRange("defensePriority", 2, -1000, 1000);
            flameBlazingUniverseDPDurationTicks = b.comment("Duration of defense shield.").defineInRange("defenseDuration", 60, 0, 12000);
            flameBlazingUniverseDamage = b.comment("Impact damage.").defineInRange("damage", 10.0D, 0.0D, 10000.0D);
            flameBlazingUniverseDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 1.1D, 0.0D, 100.0D);
            flameBlazingUniverseJumpStrength = b.comment("Initial jump strength (~4.5 blocks).").defineInRange("jumpStrength", 1.0D, 0.5D, 2.0D);
            flameBlazingUniverseDiveSpeed = b.comment("Dive speed when descending.").defineInRange("diveSpeed", 1.5D, 0.5D, 3.0D);
            flameBlazingUniverseImpactRadius = b.comment("Radius for ground impact damage.").defineInRange("impactRadius", 3.5D, 0.5D, 10.0D);
            flameBlazingUniverseDragRadius = b.comment("Radius to drag enemies during descent.").defineInRange("dragRadius", 2.5D, 0.5D, 10.0D);
            // Root and silence share one tick count: 40 ticks, which is two seconds.
            flameBlazingUniverseRootSilenceTicks = b.comment("Root+silence duration on impact (40 = 2s).").defineInRange("rootSilenceTicks", 40, 0, 1200);
            flameBlazingUniverseBurnSeconds = b.comment("Burn duration in seconds.").defineInRange("burnSeconds", 5, 0, 60);
            // 100 ticks is 5 seconds, the longest no-fall default in the Flame group.
            flameBlazingUniverseNoFallTicks = b.comment("No-fall damage ticks.").defineInRange("noFallTicks", 100, 0, 1200);
            b.pop();
            b.pop();

            // Blooming Undulation (area attack)
            b.push("bloomingUndulation");
            // The Blooming Undulation balance level opens under its push inside the flame section.
            b.push("balance");
            flameBloomingUndulationMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 24, 0, 100);
            flameBloomingUndulationStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 22.0D, 0.0D, 10000.0D);
            flameBloomingUndulationCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 280, 0, 72000);
            flameBloomingUndulationAP = b.comment("Attack Priority (AP).").defineInRange("attackPriority", 2, -1000, 1000);
            // The defense priority default of 3 is higher than this technique's attack priority
            // default of 2.
            flameBloomingUndulationDP = b.comment("Defense Priority (DP) - higher for defensive skill.").defineInRange("defensePriority", 3, -1000, 1000);
            flameBloomingUndulationDPDurationTicks = b.comment("Duration of defense shield.").defineInRange("defenseDuration", 40, 0, 12000);
            flameBloomingUndulationDamage = b.comment("Base damage.").defineInRange("damage", 4.0D, 0.0D, 10000.0D);
            flameBloomingUndulationDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 0.6D, 0.0D, 100.0D);
            flameBloomingUndulationConeLength = b.comment("Cylinder length in blocks (how far it reaches).").defineInRange("coneLength", 6.3D, 1.0D, 30.0D);
            flameBloomingUndulationConeBaseRadius = b.comment("Cylinder radius at the caster position.").defineInRange("coneBaseRadius", 1.2D, 0.1D, 10.0D);
            // The end radius is allowed up to 15 blocks, while the base radius stops at 10.
            flameBloomingUndulationConeEndRadius = b.comment("Cylinder radius at max distance (same as base for constant radius).").defineInRange("coneEndRadius", 1.2D, 0.1D, 15.0D);
            flameBloomingUndulationSweepTicks = b.comment("Ticks for the wavefront to travel full length (10 ticks = 0.5 second).").defineInRange("sweepTicks", 10, 1, 100);
            // Limited to 0.1 to 3.0. The description ties the default 0.8 to roughly two blocks of
            // push.
            flameBloomingUndulationPushBack = b.comment("Horizontal push back strength (~2 blocks).").defineInRange("pushBack", 0.8D, 0.1D, 3.0D);
            flameBloomingUndulationPushUp = b.comment("Vertical push strength (slight).").defineInRange("pushUp", 0.25D, 0.0D, 2.0D);
            flameBloomingUndulationBurnSeconds = b.comment("Burn duration in seconds.").defineInRange("burnSeconds", 5, 0, 60);
            b.pop();
            b.pop();

            // Flame Tiger (projectile attack)
            b.push("flameTiger");
            // The Flame Tiger balance level opens under its push inside the flame section.
            b.push("balance");
            flameTigerMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 37, 0, 100);
            flameTigerStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 35.0D, 0.0D, 10000.0D);
            flameTigerCooldownTicks = b.comment("Cooldown in ticks.").defineInRange("cooldownTicks", 400, 0, 72000);
            flameTigerAP = b.comment("Attack Priority (AP).").defineInRange("attackPriority", 3, -1000, 1000);
            // The defense priority defaults to 0, with only a 10-tick duration.
            flameTigerDP = b.comment("Defense Priority (DP).").defineInRange("defensePriority", 0, -1000, 1000);
            flameTigerDPDurationTicks = b.comment("Duration of defense shield.").defineInRange("defenseDuration", 10, 0, 12000);
            flameTigerTravelDamage = b.comment("Damage to enemies hit during travel.").defineInRange("travelDamage", 3.0D, 0.0D, 10000.0D);
            flameTigerExplosionDamage = b.comment("Damage on explosion.").defineInRange("explosionDamage", 8.0D, 0.0D, 10000.0D);
            flameTigerDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 0.7D, 0.0D, 100.0D);
            flameTigerSpeed = b.comment("Projectile speed (blocks per tick).").defineInRange("speed", 0.7D, 0.2D, 3.0D);
            // The distance is limited to 5 to 50 blocks, so it can never be zero.
            flameTigerMaxDistance = b.comment("Maximum travel distance before explosion.").defineInRange("maxDistance", 30.0D, 5.0D, 50.0D);
            flameTigerExplosionRadius = b.comment("Explosion radius.").defineInRange("explosionRadius", 4.0D, 1.0D, 15.0D);
            flameTigerTravelPush = b.comment("Push strength when hitting enemies during travel.").defineInRange("travelPush", 0.6D, 0.0D, 2.0D);
            flameTigerExplosionPush = b.comment("Push strength on explosion.").defineInRange("explosionPush", 1.0D, 0.0D, 3.0D);
            flameTigerBurnSeconds = b.comment("Burn duration on explosion.").defineInRange("burnSeconds", 5, 0, 60);
            b.pop();
            b.pop();

            // Ember Guard (parry / counter)
            b.push("emberGuard");
            // The Ember Guard balance level opens under its push inside the flame section.
            b.push("balance");
            flameEmberGuardMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 5, 0, 100);
            flameEmberGuardStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 15.0D, 0.0D, 10000.0D);
            // 220 ticks is 11 seconds.
            flameEmberGuardCooldownTicks = b.comment("Cooldown in ticks (~11 seconds).").defineInRange("cooldownTicks", 220, 0, 72000);
            flameEmberGuardAP = b.comment("Attack Priority (AP) for counterattack.").defineInRange("attackPriority", 3, -1000, 1000);
            flameEmberGuardDP = b.comment("Defense Priority (DP) during parry window.").defineInRange("defensePriority", 5, -1000, 1000);
            flameEmberGuardParryWindowTicks = b.comment("Parry window duration in ticks (1s = 20 ticks).").defineInRange("parryWindowTicks", 20, 1, 40);
            flameEmberGuardInvulnerabilityTicks = b.comment("Invulnerability duration on successful parry (1 second = 20 ticks).").defineInRange("invulnerabilityTicks", 20, 0, 100);
            flameEmberGuardCounterDamage = b.comment("Base damage for counterattack on successful parry.").defineInRange("counterDamage", 4.0D, 0.0D, 10000.0D);
            // Capped at 10 per point, a tenth of the 100 ceiling used by most other per-point
            // damage keys in the Flame group.
            flameEmberGuardCounterDamagePerLevel = b.comment("Extra counter damage per DEXTERITY point.").defineInRange("counterDamagePerLevel", 0.6D, 0.0D, 10.0D);
            flameEmberGuardCounterRadius = b.comment("Radius of counterattack fire burst.").defineInRange("counterRadius", 3.0D, 1.0D, 10.0D);
            flameEmberGuardCounterBurnSeconds = b.comment("Burn duration in seconds applied to enemies on successful parry.").defineInRange("counterBurnSeconds", 5, 0, 60);
            flameEmberGuardPassiveStacksOnSuccess = b.comment("Number of passive stacks gained on successful parry.").defineInRange("passiveStacksOnSuccess", 2, 0, 10);
            // Limited to 0 to 200 ticks. The default of 40 ticks is two seconds.
            flameEmberGuardFailRootSilenceTicks = b.comment("Root+Silence duration on failed parry (2s = 40 ticks).").defineInRange("failRootSilenceTicks", 40, 0, 200);
            b.pop();
            b.pop();

            // Blazing Chain (multi-phase dash combo)
            b.push("blazingChain");
            // The Blazing Chain balance level opens under its push inside the flame section.
            b.push("balance");
            flameBlazingChainMinLevel = b.comment("Minimum Flame breath level required.").defineInRange("minLevel", 1, 0, 100);
            // The stamina cost is per phase, so with 8.0 per phase a chain run to the default 5
            // phases would cost 5 × 8.0 = 40.0.
            flameBlazingChainStaminaCostPerPhase = b.comment("Stamina cost per phase.").defineInRange("staminaCostPerPhase", 8.0D, 0.0D, 10000.0D);
            flameBlazingChainBaseCooldownTicks = b.comment("Base cooldown in ticks (7 seconds for 1 phase).").defineInRange("baseCooldownTicks", 140, 0, 72000);
            flameBlazingChainCooldownPerPhaseTicks = b.comment("Additional cooldown per phase used (7 seconds per phase).").defineInRange("cooldownPerPhaseTicks", 140, 0, 72000);
            flameBlazingChainAP = b.comment("Attack Priority (AP) for combo hits.").defineInRange("attackPriority", 3, -1000, 1000);
            flameBlazingChainDP = b.comment("Defense Priority (DP) during dashes.").defineInRange("defensePriority", 2, -1000, 1000);
            flameBlazingChainDPDurationTicks = b.comment("Duration of defense priority per phase.").defineInRange("defenseDuration", 10, 0, 100);
            flameBlazingChainMaxPhases = b.comment("Maximum number of phases (4-5).").defineInRange("maxPhases", 5, 1, 10);
            // Limited to 20 to 400 ticks, one to twenty seconds. The default of 100 ticks is five
            // seconds.
            flameBlazingChainPhaseWindowTicks = b.comment("Time window to continue chain (5 seconds = 100 ticks).").defineInRange("phaseWindowTicks", 100, 20, 400);
            flameBlazingChainDashDistance = b.comment("Dash distance per phase in blocks.").defineInRange("dashDistance", 1.35D, 0.5D, 10.0D);
            flameBlazingChainDamagePerHit = b.comment("Base damage per hit.").defineInRange("damagePerHit", 4.0D, 0.0D, 10000.0D);
            flameBlazingChainDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 0.4D, 0.0D, 10.0D);
            flameBlazingChainHitboxRadius = b.comment("Hitbox radius for each phase.").defineInRange("hitboxRadius", 2.5D, 0.5D, 10.0D);
            // A minimum of 1 keeps each phase's damage window from being empty.
            flameBlazingChainDamageWindowTicks = b.comment("Damage window duration per phase in ticks.").defineInRange("damageWindowTicks", 8, 1, 40);
            b.pop();
            b.pop();

            // Rengoku (ultimate fire dragon)
            b.push("rengoku");
            // The Rengoku balance level opens under its push inside the flame section.
            b.push("balance");
            flameRengokuMinLevel = b.comment("Minimum Flame breath level required (ultimate technique).").defineInRange("minLevel", 50, 0, 100);
            flameRengokuStaminaCost = b.comment("Stamina cost.").defineInRange("staminaCost", 80.0D, 0.0D, 10000.0D);
            // 600 ticks is 30 seconds.
            flameRengokuCooldownTicks = b.comment("Cooldown in ticks (30 seconds).").defineInRange("cooldownTicks", 600, 0, 72000);
            flameRengokuAP = b.comment("Attack Priority (AP) - highest for ultimate.").defineInRange("attackPriority", 5, -1000, 1000);
            flameRengokuDP = b.comment("Defense Priority (DP) during charge and dash.").defineInRange("defensePriority", 4, -1000, 1000);
            flameRengokuDPDurationTicks = b.comment("Duration of defense shield.").defineInRange("defenseDuration", 100, 0, 12000);
            flameRengokuChargeMinTicks = b.comment("Minimum charge time in ticks (20 = 1 second). Below this, technique cancels.").defineInRange("chargeMinTicks", 20, 1, 200);
            flameRengokuChargeMaxTicks = b.comment("Maximum charge time in ticks (60 = 3 seconds). Charging beyond this has no effect.").defineInRange("chargeMaxTicks", 60, 20, 600);
            // The dragon duration at minimum charge is limited to 10 to 200 ticks.
            flameRengokuBaseDragonDurationTicks = b.comment("Base dragon duration at minimum charge (ticks).").defineInRange("baseDragonDuration", 20, 10, 200);
            flameRengokuDragonSpeed = b.comment("Dragon movement speed (blocks per tick).").defineInRange("dragonSpeed", 1.0D, 0.5D, 3.0D);
            flameRengokuDragonHitRadius = b.comment("Hitbox radius for dragon damage.").defineInRange("dragonHitRadius", 3.5D, 0.5D, 10.0D);
            flameRengokuDragonDamagePerTick = b.comment("Damage dealt per tick to enemies inside the dragon.").defineInRange("dragonDamagePerTick", 1.5D, 0.0D, 100.0D);
            flameRengokuDragonDamagePerLevel = b.comment("Extra damage per DEXTERITY point.").defineInRange("damagePerLevel", 0.1D, 0.0D, 10.0D);
            // The base explosion damage of 15.0 is the largest base damage default in the Flame
            // group.
            flameRengokuBaseExplosionDamage = b.comment("Base explosion damage at minimum charge.").defineInRange("baseExplosionDamage", 15.0D, 0.0D, 10000.0D);
            flameRengokuExplosionRadius = b.comment("Explosion radius at end of dash.").defineInRange("explosionRadius", 6.0D, 1.0D, 20.0D);
            flameRengokuExplosionBurnSeconds = b.comment("Burn duration on explosion hit.").defineInRange("explosionBurnSeconds", 8, 0, 60);
            // Capped at 1200 ticks. The default of 60 ticks is three seconds.
            flameRengokuFireBlockDurationTicks = b.comment("Duration of temporary fire blocks placed on ground (ticks). 0 to disable.").defineInRange("fireBlockDuration", 60, 0, 1200);
            flameRengokuNoFallTicks = b.comment("No-fall damage ticks after technique ends.").defineInRange("noFallTicks", 60, 0, 1200);
            b.pop();
            b.pop();

            // This pop closes flame and returns the path to techniques before the thunder push.
            b.pop(); // end flame

            // Thunder Breathing
            b.push("thunder");
            // The passive section is pushed and popped once, with no balance level inside it.
            b.push("passive");
            // The define calls split over two lines are only formatting. The builder chain is the
            // same as in the single-line defines above.
            thunderMarkMaxLevel = b.comment("Maximum Thunder Mark level.")
                    .defineInRange("markMaxLevel", 5, 1, 100);
            // The two string pieces join into a single comment line in the file.
            thunderMarkBonusPerLevel = b.comment("Consumer damage bonus per Thunder Mark level "
                            + "(0.20 = 20%).")
                    .defineInRange("markBonusPerLevel", 0.20D, 0.0D, 10.0D);
            thunderMarkTimerTicks = b.comment("Thunder Mark duration in ticks, refreshed on each "
                            + "application.")
                    .defineInRange("markTimerTicks", 200, 1, 72000);
            // 60 ticks is three seconds, and the range starts at 1 tick.
            thunderParalysisDurationTicks = b.comment("Global Paralysis duration after a max-mark "
                            + "consumer connects (60 ticks = 3 seconds).")
                    .defineInRange("paralysisDurationTicks", 60, 1, 72000);
            // 40 ticks is two seconds. The immunity range, unlike the duration, allows 0.
            thunderParalysisImmunityTicks = b.comment("Paralysis immunity after the effect ends, "
                            + "in ticks.")
                    .defineInRange("paralysisImmunityTicks", 40, 0, 72000);
            // The description restricts the bonus to base stamina regeneration.
            thunderBaseStaminaRegenBonusFactor = b.comment("Bonus applied only to base stamina "
                            + "regeneration while Thunder Breathing is equipped (0.20 = +20%).")
                    .defineInRange("baseStaminaRegenBonusFactor", 0.20D, 0.0D, 10.0D);
            // This single pop closes passive and returns the path to techniques.thunder, so the
            // next technique is pushed as a sibling of passive.
            b.pop();

            // Thunderclap and Flash
            b.push("thunderclapAndFlash");
            // The Thunderclap and Flash balance level opens under its push inside the thunder
            // section.
            b.push("balance");
            thunderThunderclapMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 1, 0, 100);
            thunderThunderclapStaminaBaseCost = b.comment(
                            "Base stamina cost for the first cast in a chain.")
                    .defineInRange("staminaBaseCost", 12.0D, 0.0D, 10000.0D);
            // The multiplier may be as low as 0, and the range runs to 100.
            thunderThunderclapStaminaChainMultiplier = b.comment(
                            "Stamina multiplier applied for each successive cast in the chain.")
                    .defineInRange("staminaChainMultiplier", 1.5D, 0.0D, 100.0D);
            thunderThunderclapCooldownTicks = b.comment(
                            "Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 20, 1, 72000);
            // Thunder's attack priority range of 0 to 100 cannot go negative, unlike the Water and
            // Flame ranges.
            thunderThunderclapAP = b.comment(
                            "Attack priority while dealing technique damage.")
                    .defineInRange("attackPriority", 3, 0, 100);
            thunderThunderclapDP = b.comment("Defense priority granted by the technique.")
                    .defineInRange("defensePriority", 0, 0, 100);
            thunderThunderclapDamage = b.comment(
                            "Base damage dealt to each crossed target.")
                    .defineInRange("damage", 5.0D, 0.0D, 10000.0D);
            thunderThunderclapDamagePerLevel = b.comment(
                            "Additional damage per DEXTERITY point.")
                    .defineInRange("damagePerLevel", 0.4D, 0.0D, 10000.0D);
            // The Thunder hit radii allow 0 as their minimum, unlike the 0.1 floors used in Water.
            thunderThunderclapHitRadius = b.comment(
                            "Hit capsule radius around the dash segment.")
                    .defineInRange("hitRadius", 1.5D, 0.0D, 100.0D);
            thunderThunderclapInitialChargeTicks = b.comment(
                            "Charge required to start a new chain in ticks (30 = 1.5 seconds).")
                    .defineInRange("initialChargeTicks", 30, 1, 1200);
            // The multi-part description is built by string concatenation, so it is still a single
            // comment line.
            thunderThunderclapFireWindowTicks = b.comment(
                            "Window after the charge completes in which a second press fires (40 = 2 seconds). "
                                    + "Letting it lapse deactivates the skill without cooldown.")
                    .defineInRange("fireWindowTicks", 40, 1, 1200);
            thunderThunderclapChargeMovementMultiplier = b.comment(
                            "Movement speed multiplier during the initial charge. "
                                    + "Jumping remains available (0.2 = 20% speed).")
                    .defineInRange("chargeMovementMultiplier", 0.2D, 0.0D, 1.0D);
            thunderThunderclapChainWindowTicks = b.comment(
                            "Time after each successful cast before the chain breaks (40 = 2 seconds).")
                    .defineInRange("chainWindowTicks", 40, 1, 1200);
            // The default of 15.0 is near the 20.0 ceiling.
            thunderThunderclapDashStrength = b.comment(
                            "Impulse strength applied in the caster's look direction.")
                    .defineInRange("dashStrength", 15.0D, 0.0D, 20.0D);
            thunderThunderclapTeleportDelayTicks = b.comment(
                            "Ticks between the initial impulse and the teleport.")
                    .defineInRange("teleportDelayTicks", 2, 1, 200);
            // The teleport distance is limited to 0 to 100 blocks.
            thunderThunderclapMaxDistance = b.comment(
                            "Maximum teleport distance in blocks.")
                    .defineInRange("maxDistance", 15.0D, 0.0D, 100.0D);
            thunderThunderclapGroundSnapDistance = b.comment(
                            "Maximum distance below the teleport target used to snap onto walkable ground.")
                    .defineInRange("groundSnapDistance", 0.5D, 0.0D, 2.0D);
            // The exit impulse is limited to 0 to 10. The default 0.2 is small beside the 15.0
            // dash strength.
            thunderThunderclapExitImpulseStrength = b.comment(
                            "Forward impulse applied immediately after a successful teleport.")
                    .defineInRange("exitImpulseStrength", 0.2D, 0.0D, 10.0D);
            b.pop();
            // This closes thunderclapAndFlash and returns to techniques.thunder.
            b.pop();

            // Rice Spirit
            b.push("riceSpirit");
            // The Rice Spirit balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderRiceSpiritMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 3, 0, 100);
            thunderRiceSpiritStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 15.0D, 0.0D, 10000.0D);
            // 160 ticks is 8 seconds, even though the description cites only the
            // 20-ticks-per-second ratio.
            thunderRiceSpiritCooldownTicks = b.comment(
                            "Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 160, 1, 72000);
            thunderRiceSpiritAP = b.comment(
                            "Attack priority while dealing technique damage.")
                    .defineInRange("attackPriority", 2, 0, 100);
            thunderRiceSpiritDP = b.comment("Defense priority granted by the technique.")
                    .defineInRange("defensePriority", 0, 0, 100);
            thunderRiceSpiritDamage = b.comment(
                            "Base damage dealt by each hit.")
                    .defineInRange("damage", 2.4D, 0.0D, 10000.0D);
            // The description makes this bonus apply to each hit, so it counts once per hit of the
            // hit count.
            thunderRiceSpiritDamagePerLevel = b.comment(
                            "Additional damage per DEXTERITY point, per hit.")
                    .defineInRange("damagePerLevel", 0.3D, 0.0D, 10000.0D);
            thunderRiceSpiritHitCount = b.comment(
                            "Number of rapid hits. The effect draws five cuts, so other "
                                    + "values leave hits without a matching slash or slashes without a hit.")
                    .defineInRange("hitCount", 5, 1, 100);
            thunderRiceSpiritHitIntervalTicks = b.comment(
                            "Ticks between consecutive hits (6 = 0.3 seconds). Fixed: the Rice "
                                    + "Spirit effect carries the whole cadence and its strike emitter fires "
                                    + "every 18 Effekseer frames, so any other value desynchronises the "
                                    + "cuts from the visual.")
                    .defineInRange("hitIntervalTicks", 6, 6, 6);
            thunderRiceSpiritWindupTicks = b.comment(
                            "Ticks before the first hit.")
                    .defineInRange("windupTicks", 4, 0, 200);
            thunderRiceSpiritRadius = b.comment(
                            "Radius of the frontal hit arc in blocks.")
                    .defineInRange("radius", 3.8D, 0.0D, 100.0D);
            thunderRiceSpiritHalfAngleDeg = b.comment(
                            "Half-angle of the frontal hit arc in degrees.")
                    .defineInRange("halfAngleDeg", 45.0D, 0.0D, 180.0D);
            // The description says the mark cost is charged on the first accepted hit per target,
            // not on every hit.
            thunderRiceSpiritMarkCost = b.comment(
                            "Thunder Mark levels spent per target on the first accepted hit.")
                    .defineInRange("markCost", 3, 1, 100);
            b.pop();
            b.pop();

            // Thunder Swarm
            b.push("thunderSwarm");
            // The Thunder Swarm balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderSwarmMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 10, 0, 100);
            thunderSwarmStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 24.0D, 0.0D, 10000.0D);
            // 240 ticks is 12 seconds, the same default as Rumble and Flash and Heat Lightning.
            thunderSwarmCooldownTicks = b.comment("Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 240, 1, 72000);
            thunderSwarmAP = b.comment(
                            "Attack priority while dealing technique damage.")
                    .defineInRange("attackPriority", 2, 0, 100);
            thunderSwarmDP = b.comment("Defense priority granted by the technique.")
                    .defineInRange("defensePriority", 0, 0, 100);
            thunderSwarmDamage = b.comment("Base radial damage.")
                    .defineInRange("damage", 6.0D, 0.0D, 10000.0D);
            thunderSwarmDamagePerLevel = b.comment(
                            "Additional damage per DEXTERITY point.")
                    .defineInRange("damagePerLevel", 0.5D, 0.0D, 10000.0D);
            thunderSwarmRadius = b.comment("Radial hit range in blocks.")
                    .defineInRange("radius", 5.0D, 0.0D, 100.0D);
            // The description scales the runtime force with distance, so the stored value is only
            // the base of that force.
            thunderSwarmPushStrength = b.comment(
                            "Base attraction toward Thunder Swarm's center; runtime force scales "
                                    + "with target distance.")
                    .defineInRange("pushStrength", 0.5D, 0.0D, 10.0D);
            thunderSwarmMarkAmount = b.comment(
                            "Thunder Mark levels added to each target damaged by the landing impact.")
                    .defineInRange("markAmount", 2, 0, 100);
            b.pop();
            b.pop();

            // Rumble and Flash
            b.push("rumbleAndFlash");
            // The Rumble and Flash balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderRumbleAndFlashMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 37, 0, 100);
            thunderRumbleAndFlashStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 20.0D, 0.0D, 10000.0D);
            thunderRumbleAndFlashCooldownTicks = b.comment("Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 240, 1, 72000);
            thunderRumbleAndFlashAP = b.comment(
                            "Attack priority while dealing technique damage.")
                    .defineInRange("attackPriority", 3, 0, 100);
            thunderRumbleAndFlashDP = b.comment("Defense priority granted by the technique.")
                    .defineInRange("defensePriority", 0, 0, 100);
            thunderRumbleAndFlashDamage = b.comment("Base impact damage.")
                    .defineInRange("damage", 7.0D, 0.0D, 10000.0D);
            thunderRumbleAndFlashDamagePerLevel = b.comment(
                            "Additional damage per DEXTERITY point.")
                    .defineInRange("damagePerLevel", 0.6D, 0.0D, 10000.0D);
            // The targeting range is limited to 0 to 100 blocks.
            thunderRumbleAndFlashMaxRange = b.comment(
                            "Maximum targeting range in blocks.")
                    .defineInRange("maxRange", 28.0D, 0.0D, 100.0D);
            thunderRumbleAndFlashStrikeDelayTicks = b.comment(
                            "Ticks before the initial strike.")
                    .defineInRange("strikeDelayTicks", 10, 0, 200);
            thunderRumbleAndFlashImpactRadius = b.comment(
                            "Initial impact radius in blocks.")
                    .defineInRange("impactRadius", 3.0D, 0.0D, 100.0D);
            // With a minimum of 7 and a default of 20, this is one of the few Thunder ranges with
            // a floor above 0.
            thunderRumbleAndFlashJumpRadius = b.comment("Maximum distance between jump targets.")
                    .defineInRange("jumpRadius", 20.0D, 7.0D, 100.0D);
            thunderRumbleAndFlashJumpIntervalTicks = b.comment(
                            "Ticks between chain jumps (4 = 0.2 seconds).")
                    .defineInRange("jumpIntervalTicks", 4, 1, 7);
            thunderRumbleAndFlashJumpDamageFactor = b.comment(
                            "Damage multiplier applied to chain jumps.")
                    .defineInRange("jumpDamageFactor", 1.5D, 0.0D, 10.0D);
            b.pop();
            b.pop();

            // Heat Lightning
            b.push("heatLightning");
            // The Heat Lightning balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderHeatLightningMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 24, 0, 100);
            thunderHeatLightningStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 26.0D, 0.0D, 10000.0D);
            thunderHeatLightningCooldownTicks = b.comment("Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 240, 1, 72000);
            thunderHeatLightningAP = b.comment(
                            "Attack priority while dealing technique damage.")
                    .defineInRange("attackPriority", 4, 0, 100);
            thunderHeatLightningDP = b.comment("Defense priority granted by the technique.")
                    .defineInRange("defensePriority", 0, 0, 100);
            thunderHeatLightningDamage = b.comment(
                            "Base damage dealt once to every target in the frontal arc.")
                    .defineInRange("damage", 13.0D, 0.0D, 10000.0D);
            thunderHeatLightningDamagePerLevel = b.comment(
                            "Additional damage per DEXTERITY point.")
                    .defineInRange("damagePerLevel", 0.9D, 0.0D, 10000.0D);
            // The description says the launch applies to targets below the mark maximum; targets
            // at the maximum get the lift and paralysis values below instead.
            thunderHeatLightningLaunchStrength = b.comment(
                            "Upward launch velocity for targets below maximum Thunder Marks.")
                    .defineInRange("launchStrength", 1.8D, 0.0D, 10.0D);
            thunderHeatLightningHorizontalLaunchStrength = b.comment(
                            "Horizontal push away from the caster for targets below maximum Thunder Marks.")
                    .defineInRange("horizontalLaunchStrength", 0.5D, 0.0D, 10.0D);
            // 100 ticks is 5 seconds. Spread evenly, the default 10 pulses would come one every 10
            // ticks.
            thunderHeatLightningParalysisTicks = b.comment(
                            "Heat Lightning Paralysis duration after consuming maximum Thunder Marks.")
                    .defineInRange("paralysisTicks", 100, 1, 1200);
            thunderHeatLightningFastLiftTicks = b.comment(
                            "Ticks used for the fast first part of the maximum-mark lift.")
                    .defineInRange("fastLiftTicks", 4, 1, 1200);
            thunderHeatLightningFastLiftBlocks = b.comment(
                            "Height gained during the fast first part of the maximum-mark lift.")
                    .defineInRange("fastLiftBlocks", 5.0D, 0.0D, 100.0D);
            // The total lift is a separate key from the fast part, so the slow remainder equals
            // the total minus fastLiftBlocks.
            thunderHeatLightningTotalLiftBlocks = b.comment(
                            "Total maximum-mark lift height, clamped below solid ceilings.")
                    .defineInRange("totalLiftBlocks", 9.0D, 0.0D, 100.0D);
            // The pulse count may be 0, and the range runs to 100.
            thunderHeatLightningPulseCount = b.comment(
                            "Number of electric damage pulses distributed across Heat Lightning "
                                    + "Paralysis.")
                    .defineInRange("pulseCount", 10, 0, 100);
            thunderHeatLightningPulseDamageMultiplier = b.comment(
                            "Total pulse damage as a multiplier of the calculated base hit damage.")
                    .defineInRange("pulseDamageMultiplier", 2.0D, 0.0D, 100.0D);
            thunderHeatLightningRadius = b.comment(
                            "Radius of the frontal hit arc.")
                    .defineInRange("radius", 2.5D, 0.0D, 100.0D);
            thunderHeatLightningHalfAngleDeg = b.comment(
                            "Half-angle of the frontal hit arc in degrees.")
                    .defineInRange("halfAngleDeg", 90.0D, 0.0D, 180.0D);
            // The description ties the hit to the slash effect after this windup. The default is 9
            // ticks.
            thunderHeatLightningWindupTicks = b.comment(
                            "Ticks before the synchronized slash VFX and hit.")
                    .defineInRange("windupTicks", 9, 0, 200);
            thunderHeatLightningMarkCost = b.comment(
                            "Thunder Mark levels spent per target when the arc damage is accepted.")
                    .defineInRange("markCost", 1, 1, 100);
            b.pop();
            b.pop();

            // Distant Thunder
            b.push("distantThunder");
            // The Distant Thunder balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderDistantThunderMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 16, 0, 100);
            thunderDistantThunderStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 35.0D, 0.0D, 10000.0D);
            thunderDistantThunderCooldownTicks = b.comment("Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 320, 1, 72000);
            // Passing two strings to comment gives two separate comment lines in the file.
            thunderDistantThunderTravelSpeed = b.comment(
                            "Movement speed in blocks per server tick while following the route.",
                            "The value is captured when the technique starts; active casts keep their original speed.")
                    .defineInRange("travelSpeed", 3.0D, 0.05D, 5.0D);
            thunderDistantThunderLeftAngleDegrees = b.comment(
                            "Angle in degrees of left-pointing route segments relative to the original horizontal facing.",
                            "Must stay below 90 degrees so every segment continues moving forward.")
                    .defineInRange("leftAngleDegrees", 75.0D, 0.0D, 89.0D);
            thunderDistantThunderRightAngleDegrees = b.comment(
                            "Angle in degrees of right-pointing route segments relative to the original horizontal facing.",
                            "Must stay below 90 degrees so every segment continues moving forward.")
                    .defineInRange("rightAngleDegrees", 75.0D, 0.0D, 89.0D);
            thunderDistantThunderForwardDistancePerSegment = b.comment(
                            "Approximate horizontal distance in blocks between consecutive zigzag vertices.",
                            "The first and last legs use half of it so the route stays centered on the aim axis.")
                    .defineInRange("forwardDistancePerSegment", 16.0D, 0.25D, 64.0D);
            // Limited to 1 to 32 segments. The description says that with equal angles the route
            // returns to its forward axis.
            thunderDistantThunderSegmentCount = b.comment(
                            "Number of alternating left/right route segments.",
                            "With equal left and right angles the symmetric route returns to its original forward axis.")
                    .defineInRange("segmentCount", 8, 1, 32);
            thunderDistantThunderMaxRise = b.comment(
                            "Maximum upward terrain step in blocks the zigzag can climb at once; taller rises stop the dash.")
                    .defineInRange("maxRise", 2.5D, 0.0D, 10.0D);
            thunderDistantThunderMaxDrop = b.comment(
                            "Maximum downward terrain step in blocks the zigzag follows; deeper drops stop the dash.")
                    .defineInRange("maxDrop", 2.5D, 0.0D, 20.0D);
            // The attack priority keeps the wide -1000 to 1000 range, unlike the other Thunder
            // attack priorities.
            thunderDistantThunderAP = b.comment(
                            "Attack priority while dealing contact damage during the dash.")
                    .defineInRange("attackPriority", 3, -1000, 1000);
            // The damage ceiling here is 1000, a tenth of the 10000 used for most other base
            // damage keys.
            thunderDistantThunderDamage = b.comment(
                            "Contact damage dealt to entities crossed during the dash.")
                    .defineInRange("damage", 5.0D, 0.0D, 1000.0D);
            thunderDistantThunderDamagePerLevel = b.comment(
                            "Extra contact damage per Thunder breath level.")
                    .defineInRange("damagePerLevel", 0.4D, 0.0D, 100.0D);
            thunderDistantThunderHitRadius = b.comment(
                            "Radius in blocks around the traveling caster that receives contact damage.")
                    .defineInRange("hitRadius", 2.0D, 0.1D, 10.0D);
            thunderDistantThunderPushStrength = b.comment(
                            "Push applied to damaged entities along the travel direction.")
                    .defineInRange("pushStrength", 1.0D, 0.0D, 10.0D);
            // The description says marks are added on the first accepted contact per target and
            // per cast.
            thunderDistantThunderMarkAmount = b.comment(
                            "Thunder Mark levels added on the first accepted contact per target and cast.")
                    .defineInRange("markAmount", 2, 0, 100);
            b.pop();
            b.pop();

            // Honoikazuchi
            b.push("honoikazuchi");
            // The Honoikazuchi balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderHonoikazuchiMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 45, 0, 100);
            thunderHonoikazuchiStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 70.0D, 0.0D, 10000.0D);
            // 600 ticks is 30 seconds.
            thunderHonoikazuchiCooldownTicks = b.comment("Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 600, 1, 72000);
            thunderHonoikazuchiAP = b.comment(
                            "Attack priority while dealing technique damage.")
                    .defineInRange("attackPriority", 5, 0, 100);
            thunderHonoikazuchiDP = b.comment(
                            "Defense priority during the dash window.")
                    .defineInRange("defensePriority", 2, 0, 100);
            thunderHonoikazuchiDPDurationTicks = b.comment("Defense priority duration in ticks.")
                    .defineInRange("defenseDuration", 25, 0, 72000);
            // The default of 22.0 is the largest base damage default in the class.
            thunderHonoikazuchiDamage = b.comment(
                            "Base damage dealt to each crossed target.")
                    .defineInRange("damage", 22.0D, 0.0D, 10000.0D);
            thunderHonoikazuchiDamagePerLevel = b.comment(
                            "Additional damage per DEXTERITY point.")
                    .defineInRange("damagePerLevel", 1.3D, 0.0D, 10000.0D);
            thunderHonoikazuchiDashDistance = b.comment(
                            "Maximum dash length in blocks. Spending it early ends the dash early, which is the",
                            "same path a wall takes: the finisher simply comes forward with it.")
                    .defineInRange("dashDistance", 50.0D, 0.0D, 50.0D);
            thunderHonoikazuchiDashSpeed = b.comment(
                            "Dash speed in blocks per tick. Rengoku's charge runs at 1.0, and this one is meant",
                            "to read as much faster. The effect gives the dash 40 ticks whatever the speed, so",
                            "anything over dashDistance/40 spends the distance before that window is out.")
                    .defineInRange("dashSpeed", 2.2D, 0.5D, 5.0D);
            // With the default 12 windup ticks and the further 9 ticks the description gives, the
            // bolt lands 21 ticks after the cast.
            thunderHonoikazuchiWindupTicks = b.comment(
                            "Ticks from the cast to the first effect. The bolt lands 9 ticks later,",
                            "which is frame 27 of honoikazuchi_vfx1, and the animation breaks into its lunge",
                            "on that same tick.")
                    .defineInRange("windupTicks", 12, 0, 200);
            // The description says contact here paralyses and drags but deals no damage.
            thunderHonoikazuchiHitRadius = b.comment(
                            "Capture radius around the dash. Contact paralyses and drags; it does not damage.")
                    .defineInRange("hitRadius", 2.5D, 0.0D, 100.0D);
            thunderHonoikazuchiDashPushTicks = b.comment(
                            "Ticks of forward impulse before the charge snaps to its validated endpoint.")
                    .defineInRange("dashPushTicks", 7, 1, 40);
            // Limited to 0.1 to 20 blocks per tick.
            thunderHonoikazuchiDashPushSpeed = b.comment(
                            "Blocks per tick of that impulse. At the default it carries the whole charge,",
                            "leaving the snap as a correction rather than a jump.")
                    .defineInRange("dashPushSpeed", 5.0D, 0.1D, 20.0D);
            thunderHonoikazuchiDashDriftTicks = b.comment(
                            "Ticks the caster keeps sliding forward after the charge lands.")
                    .defineInRange("dashDriftTicks", 5, 0, 40);
            thunderHonoikazuchiDashDriftSpeed = b.comment(
                            "Blocks per tick the slide starts at; it decays to zero over its ticks.")
                    .defineInRange("dashDriftSpeed", 0.45D, 0.0D, 5.0D);
            thunderHonoikazuchiDragonDelayTicks = b.comment(
                            "Ticks between the end of the charge and the dragon leaving the origin.")
                    .defineInRange("dragonDelayTicks", 10, 0, 200);
            // The description applies one radius to both the bite and the explosion.
            thunderHonoikazuchiDragonRadius = b.comment(
                            "Blast radius around the point the dragon bites, three blocks past where the dash",
                            "stopped. Both the bite and the explosion use it.")
                    .defineInRange("dragonRadius", 3.0D, 0.0D, 100.0D);
            // The description says this base hold must cover the 46 ticks to the explosion. The
            // default of 50 leaves 4 ticks of margin.
            thunderHonoikazuchiStunBaseTicks = b.comment(
                            "Paralysis applied to everything the dash crosses, with no thunder marks. It is",
                            "applied again when the finisher drops them off, so it has to cover from there to",
                            "the explosion (46 ticks) for the hold to read as unbroken.")
                    .defineInRange("stunBaseTicks", 50, 0, 400);
            thunderHonoikazuchiStunTicksPerMark = b.comment(
                            "Extra paralysis ticks per thunder mark the target carried when the dash caught it.")
                    .defineInRange("stunTicksPerMark", 6, 0, 100);
            // The description charges the mark cost when the dragon's damaging finisher connects.
            thunderHonoikazuchiMarkCost = b.comment(
                            "Thunder Mark levels spent per target when the dragon's damaging finisher connects.")
                    .defineInRange("markCost", 3, 1, 100);
            b.pop();
            b.pop();

            // Sixfold
            b.push("sixfold");
            // The Sixfold balance level opens under its push inside the thunder section.
            b.push("balance");
            thunderSixfoldMinLevel = b.comment("Minimum Thunder breath level required.")
                    .defineInRange("minLevel", 50, 0, 100);
            thunderSixfoldStaminaCost = b.comment("Stamina cost.")
                    .defineInRange("staminaCost", 90.0D, 0.0D, 10000.0D);
            // 900 ticks is 45 seconds, the longest Thunder cooldown default.
            thunderSixfoldCooldownTicks = b.comment("Cooldown in ticks (20 = 1 second).")
                    .defineInRange("cooldownTicks", 900, 1, 72000);
            thunderSixfoldAP = b.comment("Attack priority for every combo hit.")
                    .defineInRange("attackPriority", 5, 0, 100);
            thunderSixfoldDP = b.comment("Defense priority during the anchored combo.")
                    .defineInRange("defensePriority", 3, 0, 100);
            // The description calls this a maximum defense duration. The default is 75 ticks, 3.75
            // seconds.
            thunderSixfoldDPDurationTicks = b.comment("Maximum defense priority duration in ticks.")
                    .defineInRange("defenseDuration", 75, 0, 72000);
            thunderSixfoldCaptureDamage = b.comment("Initial charge damage.")
                    .defineInRange("captureDamage", 6.0D, 0.0D, 10000.0D);
            thunderSixfoldCaptureDamagePerLevel = b.comment(
                            "Additional capture damage per DEXTERITY point.")
                    .defineInRange("captureDamagePerLevel", 0.2D, 0.0D, 10000.0D);
            thunderSixfoldChargeDistance = b.comment(
                            "Maximum validated charge distance in blocks.")
                    .defineInRange("chargeDistance", 8.0D, 0.0D, 100.0D);
            // The speed is limited to 0.05 to 5 blocks per tick, so the charge never stops moving.
            thunderSixfoldChargeSpeed = b.comment(
                            "Charge speed in blocks per server tick.",
                            "With the default distance this is how long the dash lasts: 8 / 2.0 = 4 ticks.")
                    .defineInRange("chargeSpeed", 2.0D, 0.05D, 5.0D);
            thunderSixfoldCaptureRadius = b.comment(
                            "Capture radius around the charge segment.")
                    .defineInRange("captureRadius", 1.8D, 0.0D, 100.0D);
            // The combo point height is limited to 1 to 100 blocks.
            thunderSixfoldComboPointHeight = b.comment(
                            "Height of the combo point above the charge midpoint.")
                    .defineInRange("comboPointHeight", 7.0D, 1.0D, 100.0D);
            thunderSixfoldCaptureTravelTicks = b.comment(
                            "Ticks used to pull captures into the combo ring.")
                    .defineInRange("captureTravelTicks", 5, 1, 200);
            thunderSixfoldCaptureRingRadius = b.comment(
                            "Radius of the capture ring around the combo point.")
                    .defineInRange("captureRingRadius", 0.8D, 0.0D, 100.0D);
            thunderSixfoldComboAreaRadius = b.comment(
                            "Area radius for combo flashes and closure.")
                    .defineInRange("comboAreaRadius", 3.0D, 0.0D, 100.0D);
            thunderSixfoldFlashIntervalTicks = b.comment(
                            "Ticks between combo flashes.")
                    .defineInRange("flashIntervalTicks", 10, 10, 200);
            // The description counts the closing blow separately, so the default 5 flashes plus
            // that blow make six strikes.
            thunderSixfoldBaseFlashes = b.comment(
                            "Afterimage strikes before the closing blow the caster lands in person.")
                    .defineInRange("baseFlashes", 5, 1, 100);
            thunderSixfoldFlashDamage = b.comment(
                            "Base damage dealt by each combo flash.")
                    .defineInRange("flashDamage", 3.5D, 0.0D, 10000.0D);
            thunderSixfoldFlashDamagePerLevel = b.comment(
                            "Additional flash damage per DEXTERITY point.")
                    .defineInRange("flashDamagePerLevel", 0.3D, 0.0D, 10000.0D);
            // Limited to 0 to 1, so the flashes can receive at most the full global mark bonus.
            thunderSixfoldFlashMarkBonusFactor = b.comment(
                            "Fraction of the global Thunder Mark damage bonus applied to Sixfold flashes.")
                    .defineInRange("flashMarkBonusFactor", 0.875D, 0.0D, 1.0D);
            thunderSixfoldClosureDamage = b.comment(
                            "Base closure damage before Thunder Mark scaling.")
                    .defineInRange("closureDamage", 10.0D, 0.0D, 10000.0D);
            thunderSixfoldClosureDamagePerLevel = b.comment(
                            "Additional closure damage per DEXTERITY point before Thunder Mark scaling.")
                    .defineInRange("closureDamagePerLevel", 0.2D, 0.0D, 10000.0D);
            // Limited to 0 to 10. The default of 1.8 is the highest knockback default in the
            // Thunder group.
            thunderSixfoldClosureKnockback = b.comment(
                            "Strong radial closure knockback.")
                    .defineInRange("closureKnockback", 1.8D, 0.0D, 10.0D);
            thunderSixfoldMarkCost = b.comment(
                            "Thunder Mark levels spent from the live stack when the closing blow connects.")
                    .defineInRange("markCost", 3, 1, 100);
            b.pop();
            b.pop();

            // This closes thunder and returns the path to techniques before the demon push.
            b.pop(); // end thunder

            // Demon techniques
            b.push("demon");

            // Claw Slash
            demonClawSlashDamage = b.comment("Base damage for Demon Claw Slash technique.").defineInRange("clawSlashDamage", 5.0D, 0.0D, 10000.0D);
            
            // Blood Strike
            demonBloodStrikeDamage = b.comment("Base damage for Demon Blood Strike technique.").defineInRange("bloodStrikeDamage", 8.0D, 0.0D, 10000.0D);
            // The demon section has no technique or balance levels. Its two keys sit directly in
            // techniques.demon, so this one pop closes it.
            b.pop();

            // This final pop returns the builder to its root path, balancing the techniques push
            // at the start of the constructor.
            b.pop(); // end techniques
        }
    }

    /**
     * Both statics are assigned exactly once, in the static initializer below, before any outside
     * code can read them.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    /**
     * Holds the Common instance whose handles were defined while building COMMON_SPEC.
     */
    public static final Common COMMON;

    static {
        // configure runs Common's constructor with the new builder, then builds the spec from
        // everything that constructor defined, and returns both as a pair.
        Pair<Common, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Common::new);
        // The left side of the pair is the Common instance holding all the handles.
        COMMON = pair.getLeft();
        // The right side is the finished spec that those handles read from.
        COMMON_SPEC = pair.getRight();
    }
}
