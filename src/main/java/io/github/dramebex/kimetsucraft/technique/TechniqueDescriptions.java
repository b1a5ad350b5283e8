/*
 * Builds the player-facing description text for each breathing technique, filling in numbers from
 * the balance and mechanics config objects at the moment of each call, so the text follows the
 * current settings. describe dispatches on the technique id, and each branch reads only the config
 * entries its sentence needs. fmt turns those numbers into short strings. Tick counts are shown in
 * seconds by dividing by 20, and configured half-angles are doubled to give full arc widths. The
 * demon entries and the Water drop ripple thrust and constant flux entries are fixed text with no
 * config reads.
 */
package io.github.dramebex.kimetsucraft.technique;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;

import java.util.Locale;

public final class TechniqueDescriptions {

    private TechniqueDescriptions() {}

    /**
     * Returns text whose paragraphs are separated by blank lines (two newlines). The switch
     * expression has no default branch, so every TechniqueId constant needs its own case, and
     * adding a constant fails to compile until a description is written here.
     */
    public static String describe(TechniqueId id) {
        // Null gets the same generic text as NONE, which also keeps the switch from throwing
        // NullPointerException on a null enum.
        if (id == null) return "Breathing technique.";
        return switch (id) {
            // The radius is a double config value narrowed to float only so fmt can print it, so
            // 4.0 prints as "4".
            case WATER_SURFACE_SLASH -> "A swift horizontal slash in a 180-degree arc.\n\n"
                + "Hits all enemies within " + fmt((float) TechniqueBalanceConfig.COMMON.waterSurfaceSlashRadius.get().doubleValue())
                + " blocks in front, applying knockback.";
            case WATER_SURGING_CURRENT -> {
                // The sweep count and rehit flag come from the mechanics config and the tick
                // values from the balance config. "sweep" gets a plural s unless the count is
                // exactly one, so 3 gives "Performs 3 sweeps".
                int sweeps = InternalMechanicsConfig.COMMON.waterDashSweepCount.get();
                boolean rehit = InternalMechanicsConfig.COMMON.waterDashAllowRehit.get();
                // Each grant clause is appended only when its tick count is above zero, and it is
                // shown raw in ticks with a t suffix. For example, ifr 10 and sa 0 gives "Grants
                // i-frames (10t) and reduces fall damage."
                int ifr = TechniqueBalanceConfig.COMMON.waterSurgingCurrentGrantIFramesAtStartTicks.get();
                int sa = TechniqueBalanceConfig.COMMON.waterSurgingCurrentGrantSuperArmorTicks.get();
                yield "A powerful forward dash that damages enemies in its path.\n\n"
                    + "Performs " + sweeps + " sweep" + (sweeps == 1 ? "" : "s") + (rehit ? " (can rehit)" : "") + ". "
                    + "Grants" + (ifr > 0 ? " i-frames (" + ifr + "t)" : "") + (sa > 0 ? " super armor (" + sa + "t)" : "") + " and reduces fall damage.";
            }
            case WATER_WHEEL -> {
                // The stun value is already in seconds and is printed as an integer without
                // conversion, while the hit count is pluralised like the sweep count above.
                int hits = TechniqueBalanceConfig.COMMON.waterWheelHitCount.get();
                int stun = TechniqueBalanceConfig.COMMON.waterWheelStunSeconds.get();
                yield "A spinning vertical somersault attack.\n\n"
                    + "Launches into the air and strikes " + hits + " time" + (hits == 1 ? "" : "s") + ", "
                    + "rooting and silencing targets for " + stun + "s.";
            }
            // The slash count of 3 is fixed text, and only the hit radius comes from config.
            case WATER_FLOWING_DANCE -> "A graceful dance-like technique with 3 consecutive slashes.\n\n"
                + "Each cycle pushes forward and strikes in a 180-degree arc (radius "
                + fmt((float) TechniqueBalanceConfig.COMMON.waterFlowingDanceHitRadius.get().doubleValue())
                + "), applying knockback.";
            case WATER_DROP_RIPPLE_THRUST -> "A precise single-target thrust with extreme accuracy.\n\n"
                + "High damage and armor penetration. Roots and silences the target briefly.";
            case WATER_WHIRLPOOL -> {
                int dur = TechniqueBalanceConfig.COMMON.waterWhirlpoolDurationTicks.get();
                // The pulse interval is floored at 1 so the division below cannot divide by zero.
                // The pulse count is also floored at 1, so a duration shorter than one interval
                // still reads as one pulse. For example, 100 ticks with a pulse every 15 gives 100
                // / 15 = 6 pulses (integer division) over "5s".
                int step = Math.max(1, InternalMechanicsConfig.COMMON.waterWhirlpoolPulseEveryTicks.get());
                double rad = TechniqueBalanceConfig.COMMON.waterWhirlpoolRadius.get();
                int pulses = Math.max(1, dur / step);
                yield "Creates a vortex around the caster.\n\n"
                    + "Pulls enemies toward you and deals damage in " + pulses + " pulses over "
                    + fmt(dur / 20.0f) + "s (radius " + fmt((float) rad) + "). Pushes caster forward while active.";
            }
            case WATER_CONSTANT_FLUX -> "An aggressive multi-phase assault: Dashes forward hitting enemies, "
                + "launches them upward, then slams them down.\n\nHigh total damage potential.";
            case WATER_DEAD_CALM -> {
                // The defensive priority duration is stored in ticks, so 60 ticks prints as "3s".
                int dpDur = TechniqueBalanceConfig.COMMON.waterDeadCalmDPDurationTicks.get();
                yield "Enters a state of absolute calm with maximum defensive priority and i-frames for "
                    + fmt(dpDur / 20.0f) + "s. Roots the caster in place. Counters with damaging pulses in a large area around the caster.";
            }
            case FLAME_BLAZING_CHAIN -> {
                // Only the phase cap comes from config; the cooldown scaling is described in words
                // without numbers.
                int maxPhases = TechniqueBalanceConfig.COMMON.flameBlazingChainMaxPhases.get();
                yield "A chainable combo with up to " + maxPhases + " phases.\n\n"
                    + "Each press performs a micro-dash and damage window. "
                    + "Cooldown scales with phases used.";
            }
            case FLAME_UNKNOWING_FIRE -> {
                int sweeps = InternalMechanicsConfig.COMMON.flameUnknowingFireSweepCount.get();
                yield "A straight dash strike with " + sweeps + " damage sweeps. Short range, high damage.";
            }
            case FLAME_EMBER_GUARD -> {
                // Both windows are tick counts converted to seconds, so a 10-tick parry window
                // reads "0.5s window".
                int parryWindow = TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get();
                int invuln = TechniqueBalanceConfig.COMMON.flameEmberGuardInvulnerabilityTicks.get();
                yield "Light parry with " + fmt(parryWindow / 20.0f) + "s window.\n\n"
                    + "On success: " + fmt(invuln / 20.0f) + "s invulnerability, "
                    + "counterattack and passive stacks. "
                    + "On failure: root and silence penalty.";
            }
            case FLAME_RISING_SCORCHING_SUN -> {
                // The launch strength is multiplied by 5 to state an approximate height in blocks,
                // so 1.2 gives "about 6 blocks". The silence ticks are converted to seconds.
                double launch = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunLaunchStrength.get();
                int silence = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunSilenceTicks.get();
                yield "Upward arc slash that launches enemies about " + fmt((float)(launch * 5.0))
                    + " blocks up and silences them for "
                    + fmt(silence / 20.0f) + "s. 360 degree AoE around the caster.";
            }
            case FLAME_BLAZING_UNIVERSE -> {
                // The root and silence time is in ticks and is converted, while the burn time is
                // already in seconds and is printed as is.
                int rootSilence = TechniqueBalanceConfig.COMMON.flameBlazingUniverseRootSilenceTicks.get();
                int burnSec = TechniqueBalanceConfig.COMMON.flameBlazingUniverseBurnSeconds.get();
                yield "Jump up, wait at the apex, then dive at a 45 degree angle dragging enemies.\n\n"
                    + "On impact: damages, roots and silences for "
                    + fmt(rootSilence / 20.0f) + "s, and burns for " + burnSec + "s.";
            }
            case FLAME_BLOOMING_UNDULATION -> {
                int burnSec = TechniqueBalanceConfig.COMMON.flameBloomingUndulationBurnSeconds.get();
                yield "Defensive fire swirl that pushes enemies back and burns them for "
                    + burnSec + "s. Grants high defensive priority during execution.";
            }
            case FLAME_TIGER -> {
                // Both distances are block values narrowed to float for fmt.
                double maxDist = TechniqueBalanceConfig.COMMON.flameTigerMaxDistance.get();
                double explRadius = TechniqueBalanceConfig.COMMON.flameTigerExplosionRadius.get();
                yield "Summons a flame projectile that travels up to " + fmt((float) maxDist) + " blocks.\n\n"
                    + "Hits and pushes enemies along its path, then explodes on impact (radius "
                    + fmt((float) explRadius) + ").";
            }
            case FLAME_RENGOKU -> {
                // The minimum and maximum charge ticks are shown as a seconds range, so 10 and 60
                // give "(0.5s to 3s)".
                int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
                int maxCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();
                yield "Charged dragon dash. Hold to charge (" + fmt(minCharge / 20.0f) + "s to "
                    + fmt(maxCharge / 20.0f) + "s).\n\n"
                    + "Enveloped in a fire dragon, dashing forward dealing continuous damage. "
                    + "Duration and explosion scale with charge.";
            }
            case THUNDER_THUNDERCLAP_AND_FLASH -> {
                // The charge hold, chain window and teleport delay are tick counts converted to
                // seconds. The maximum distance is in blocks.
                int teleportDelay = TechniqueBalanceConfig.COMMON.thunderThunderclapTeleportDelayTicks.get();
                double maxDistance = TechniqueBalanceConfig.COMMON.thunderThunderclapMaxDistance.get();
                int chargeTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks.get();
                int chainTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapChainWindowTicks.get();
                yield "Mark builder: Marks every enemy it crosses.\n\n"
                    + "Hold " + fmt(chargeTicks / 20.0f) + "s to open a chain; each dash then keeps instant recasts available "
                    + "for " + fmt(chainTicks / 20.0f) + "s, at a rising stamina cost.\n\n"
                    + "Applies an impulse, then teleports safely after "
                    + fmt(teleportDelay / 20.0f) + "s, up to " + fmt((float) maxDistance) + " blocks. Solid collision and dangerous fluids stop the teleport.";
            }
            case THUNDER_RICE_SPIRIT -> {
                int hits = TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitCount.get();
                // The mark cost is pluralised, so 1 gives "1 mark" and 2 gives "2 marks". The
                // configured half angle is doubled to the full cone width, so 45 reads "90 degree
                // cone".
                int markCost = TechniqueBalanceConfig.COMMON.thunderRiceSpiritMarkCost.get();
                double radius = TechniqueBalanceConfig.COMMON.thunderRiceSpiritRadius.get();
                double angle = TechniqueBalanceConfig.COMMON.thunderRiceSpiritHalfAngleDeg.get();
                yield "Mark consumer: Spends up to " + markCost + (markCost == 1 ? " mark" : " marks") + " per target. "
                    + "At maximum marks it also paralyses the target and clears its own cooldown.\n\n"
                    + hits + " slashes in a " + fmt((float) (angle * 2.0)) + " degree cone, radius " + fmt((float) radius) + " blocks. "
                    + "Every slash can hit the same target, and the mark bonus is read on the first one that connects.";
            }
            case THUNDER_SWARM -> {
                double radius = TechniqueBalanceConfig.COMMON.thunderSwarmRadius.get();
                int markAmount = TechniqueBalanceConfig.COMMON.thunderSwarmMarkAmount.get();
                // The mark amount is always followed by "marks", whatever its value.
                yield "Mark builder: The landing adds " + markAmount + " marks to what it damages.\n\n"
                    + "Afterimages sweep outward dragging the enemies they cross toward the caster, "
                    + "who leaps and slams down, damaging everything within "
                    + fmt((float) radius) + " blocks of the impact.";
            }
            case THUNDER_DISTANT_THUNDER -> {
                int segments = TechniqueBalanceConfig.COMMON.thunderDistantThunderSegmentCount.get();
                double perSegment = TechniqueBalanceConfig.COMMON.thunderDistantThunderForwardDistancePerSegment.get();
                double hitRadius = TechniqueBalanceConfig.COMMON.thunderDistantThunderHitRadius.get();
                double leftAngle = TechniqueBalanceConfig.COMMON.thunderDistantThunderLeftAngleDegrees.get();
                double rightAngle = TechniqueBalanceConfig.COMMON.thunderDistantThunderRightAngleDegrees.get();
                int markAmount = TechniqueBalanceConfig.COMMON.thunderDistantThunderMarkAmount.get();
                // A route through N vertices has N - 1 legs, so travel length is the per-segment
                // distance times (segments - 1). That factor is floored at one leg, so 0 or 1
                // vertices still report one segment's distance.
                double routeLength = perSegment * Math.max(1, segments - 1);
                // Ground gained projects the route onto the forward axis using the cosine of the
                // mean of the left and right angles. For example, 5 vertices at 3 blocks each with
                // both angles at 30 gives 12 blocks of travel and 12 × cos 30° ≈ 10.39, printed as
                // "10.4".
                double forward = routeLength * Math.cos(Math.toRadians((leftAngle + rightAngle) / 2.0));
                yield "Mark builder: " + markAmount + " marks per enemy, on the first contact.\n\n"
                    + "A zig-zag route of " + segments + " vertices, about " + fmt((float) routeLength)
                    + " blocks of travel for roughly " + fmt((float) forward)
                    + " blocks of ground gained.\n\n"
                    + "Damages and pushes everything within " + fmt((float) hitRadius) + " blocks of the path.";
            }
            case THUNDER_HEAT_LIGHTNING -> {
                double radius = TechniqueBalanceConfig.COMMON.thunderHeatLightningRadius.get();
                // The half angle is doubled to the full arc, and the paralysis ticks become
                // seconds. The lift and radius are block values.
                double angle = TechniqueBalanceConfig.COMMON.thunderHeatLightningHalfAngleDeg.get();
                int pulses = TechniqueBalanceConfig.COMMON.thunderHeatLightningPulseCount.get();
                int paralysis = TechniqueBalanceConfig.COMMON.thunderHeatLightningParalysisTicks.get();
                double lift = TechniqueBalanceConfig.COMMON.thunderHeatLightningTotalLiftBlocks.get();
                int markCost = TechniqueBalanceConfig.COMMON.thunderHeatLightningMarkCost.get();
                yield "Mark consumer: Spends up to " + markCost + (markCost == 1 ? " mark" : " marks") + " per target. "
                    + "At maximum marks the target is paralysed for " + fmt(paralysis / 20.0f)
                    + "s, lifted about " + fmt((float) lift)
                    + " blocks and struck by " + pulses + " pulses.\n\n"
                    + "One hit on every enemy in a " + fmt((float) (angle * 2.0))
                    + " degree frontal arc, radius " + fmt((float) radius) + " blocks. Below maximum they are thrown up and away.";
            }
            case THUNDER_RUMBLE_AND_FLASH -> {
                double maxRange = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashMaxRange.get();
                double impact = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashImpactRadius.get();
                double jumpRadius = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpRadius.get();
                // The jump factor is a plain multiplier printed through fmt, so 0.5 shows "0.5"
                // and 1.0 shows "1".
                double jumpFactor = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpDamageFactor.get();
                yield "Mark builder: Marks on every hit and never consumes.\n\n"
                    + "A bolt falls on a point up to " + fmt((float) maxRange)
                    + " blocks away and strikes the nearest enemy within "
                    + fmt((float) impact) + " blocks of it.\n\n"
                    + "From there it chains between already marked enemies up to "
                    + fmt((float) jumpRadius) + " blocks apart, each jump marking again and hitting for "
                    + fmt((float) jumpFactor) + " times the first strike.";
            }
            case THUNDER_HONOIKAZUCHI -> {
                double dash = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDashDistance.get();
                double captureRadius = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiHitRadius.get();
                // The base and per-mark stun values are ticks shown in seconds, so 20 and 10 give
                // "1s (+0.5s per mark)".
                int stunBase = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiStunBaseTicks.get();
                int stunPerMark = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiStunTicksPerMark.get();
                int markCost = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiMarkCost.get();
                yield "Mark consumer: The charge reads marks for the hold without spending them. "
                    + "The dragon's first accepted finisher hit spends up to " + markCost + " marks per target; "
                    + "a stack below the cost is spent without a bonus, while a full stack also triggers Paralysis.\n\n"
                    + "A lightning charge drags the user up to "
                    + fmt((float) dash) + " blocks forward, capturing targets within "
                    + fmt((float) captureRadius) + " blocks and holding them for at least "
                    + fmt(stunBase / 20.0f) + "s (+" + fmt(stunPerMark / 20.0f) + "s per mark). "
                    + "Walls and unsafe space shorten the lane. The dragon follows it and finishes with a bite and an explosion.";
            }
            case THUNDER_SIXFOLD -> {
                // The flash count printed is the configured base value. The text states that marks
                // never change this number.
                int flashes = TechniqueBalanceConfig.COMMON.thunderSixfoldBaseFlashes.get();
                double charge = TechniqueBalanceConfig.COMMON.thunderSixfoldChargeDistance.get();
                double capture = TechniqueBalanceConfig.COMMON.thunderSixfoldCaptureRadius.get();
                int markCost = TechniqueBalanceConfig.COMMON.thunderSixfoldMarkCost.get();
                yield "Mark consumer: Marks are read at capture and up to " + markCost + " are spent from the live stack on the closing blow.\n\n"
                    + "Charges " + fmt((float) charge) + " blocks, catching enemies within "
                    + fmt((float) capture) + " blocks and holding them paralysed for the whole combo, "
                    + "then crosses them " + flashes + " times before closing.\n\n"
                    + "Marks raise the damage of each flash and of the closure, never their number.";
            }
            // The demon entries are fixed strings, with durations, ranges and effect levels
            // written into the text rather than read from config.
            case DEMON_PREDATOR_LEAP -> "An aggressive leap toward the target.\n\n"
                + "Damages enemies on landing and applies Slowness III for 5s on hit.";
            case DEMON_FRENZIED_CLAWS -> "A sustained melee assault: 4 rapid claw swipes in a narrow arc, "
                + "followed by a bite finisher with wider range.\n\n"
                + "The bite knocks back enemies and heals the caster.";
            case DEMON_BLOOD_SLASH -> "Launches a blood projectile that travels up to 40 blocks.\n\n"
                + "Deals damage on contact and applies Poison II for 5s.";
            case DEMON_BLOOD_AREA -> "Places a blood zone on the ground near a target.\n\n"
                + "Deals damage over time to enemies inside, then detonates after about 3s dealing heavy damage and applying stasis.";
            case NONE -> "Breathing technique.";
        };
    }

    private static final String PARAGRAPH = "\n\n";

    /**
     * Prints near-whole numbers without a decimal point and everything else with one decimal
     * place. A value within 0.001 of its nearest integer prints as that integer, so 3.0004 gives
     * "3" and 2.5 gives "2.5".
     */
    private static String fmt(float v) {
        if (Math.abs(v - Math.round(v)) < 0.001) return Integer.toString(Math.round(v));
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
