/*
 * Builds a uniform stat summary for each combat technique, so techniques from different breaths
 * can be shown and compared with the same fields. fetch maps a TechniqueId to one private builder
 * per technique. Each builder reads live values from the shared TechniqueBalanceConfig.COMMON, and
 * for some techniques from InternalMechanicsConfig.COMMON, and packs them into a new StandardStats
 * record. Multi-hit counts are derived from tick durations and intervals, and tick-based stun
 * durations are converted to seconds by dividing by 20. Nothing is cached, so every call reflects
 * the config values as they are at that moment.
 */
package io.github.dramebex.kimetsucraft.client.stats;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.thunder.ThunderTechniques;

public final class TechniqueStatsUtil {

    /**
     * The private constructor keeps this a static-only helper, so it is never instantiated.
     */
    private TechniqueStatsUtil() {}

    /**
     * This is the kind of crowd control a technique applies, and it pairs with stunSeconds in
     * StandardStats. Every builder here that uses NONE also passes 0 seconds, so a non-zero
     * duration always comes with a real stun kind.
     */
    public enum StunType { NONE, SILENCE, ROOT_SILENT, PARALYSIS }

    /**
     * Standardiserad stat-beskrivning för alla breaths.
     * Fält som inte används av en teknik sätts till 0 eller 0f.
     */
    public record StandardStats(
        String name,
        BreathType breath,
        int minLevel,
        float staminaCost,  // Kan vara bas-kostnad eller per-fas, se teknik-specifik tolkning.
        int cooldownTicks,
        float damageBase,
        float damagePerLevel,
        int hits,
        boolean canRehit,
        int attackPriority,
        int defensePriority,
        float range,
        float mobilityPush,
        StunType stunType,
        float stunSeconds
    ) {}

    /** Huvud-ingång — delegerar till per-teknik method. */
    public static StandardStats fetch(TechniqueId id) {
        // An enum switch used as an expression: it throws NullPointerException on a null id.
        // Otherwise it returns a freshly built record, so callers may keep the result without it
        // changing under later config edits.
        return switch (id) {
            case WATER_SURGING_CURRENT      -> surgingCurrent();
            case WATER_SURFACE_SLASH        -> surfaceSlash();
            case WATER_WHEEL                -> waterWheel();
            case WATER_FLOWING_DANCE        -> flowingDance();
            case WATER_DROP_RIPPLE_THRUST   -> dropRippleThrust();
            case WATER_WHIRLPOOL            -> whirlpool();
            case WATER_CONSTANT_FLUX        -> constantFlux();
            case WATER_DEAD_CALM            -> deadCalm();
            case FLAME_BLAZING_CHAIN        -> flameBlazingChain();
            case FLAME_UNKNOWING_FIRE       -> flameUnknowingFire();
            case FLAME_EMBER_GUARD          -> flameEmberGuard();
            case FLAME_RISING_SCORCHING_SUN -> flameRisingScorchingSun();
            case FLAME_BLAZING_UNIVERSE     -> flameBlazingUniverse();
            case FLAME_BLOOMING_UNDULATION  -> flameBloomingUndulation();
            case FLAME_TIGER                -> flameTiger();
            case FLAME_RENGOKU              -> flameRengoku();
            case THUNDER_THUNDERCLAP_AND_FLASH  -> thunderclapAndFlash();
            case THUNDER_RICE_SPIRIT            -> riceSpirit();
            case THUNDER_SWARM                  -> thunderSwarm();
            case THUNDER_RUMBLE_AND_FLASH       -> rumbleAndFlash();
            case THUNDER_HEAT_LIGHTNING         -> heatLightning();
            case THUNDER_DISTANT_THUNDER        -> distantThunder();
            case THUNDER_HONOIKAZUCHI           -> honoikazuchi();
            case THUNDER_SIXFOLD                -> sixfold();
            // Ids without a dedicated builder fall back to the placeholder from empty() instead of
            // failing, so fetch never returns null.
            default -> empty();
        };
    }

    // -------------------- Per-teknik stats --------------------

    private static StandardStats surgingCurrent() {
        // The balance holder supplies the player-facing numbers, and the mechanics holder supplies
        // the sweep and rehit settings used to derive the hit count. Both are read on every call
        // rather than stored.
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        InternalMechanicsConfig.Common im = InternalMechanicsConfig.COMMON;
        int lvlReq = p.waterSurgingCurrentMinLevel.get();
        float stamina = p.waterSurgingCurrentStaminaCost.get().floatValue();
        int cd = p.waterSurgingCurrentCooldownTicks.get();
        float dmgBase = p.waterDashDamage.get().floatValue();
        float dmgPerLevel = p.waterDashDamagePerLevel.get().floatValue();
        int sweepCount = im.waterDashSweepCount.get();
        boolean rehit = im.waterDashAllowRehit.get();
        // Extra sweeps only count when rehits are allowed. For example, sweepCount 3 with rehit
        // true gives 3 hits, sweepCount 0 with rehit true is floored to 1, and rehit false gives 1
        // whatever the sweep count is.
        int hits = rehit ? Math.max(1, sweepCount) : 1;
        int atkPrio = p.waterSurgingCurrentAP.get();
        int defPrio = p.waterSurgingCurrentDP.get();
        // The range slot holds the hitbox radius and the mobility slot holds the horizontal dash
        // strength. Other builders fill these two slots with their own per-technique meaning, such
        // as a cone length or a lift.
        float radius = p.waterDashHitboxRadius.get().floatValue();
        float push = p.waterDashHorizontalStrength.get().floatValue();
        return new StandardStats(
            "Surging Current", BreathType.WATER, lvlReq, stamina, cd,
            dmgBase, dmgPerLevel, hits, rehit, atkPrio, defPrio, radius, push,
            StunType.NONE, 0f);
    }

    private static StandardStats surfaceSlash() {
        TechniqueBalanceConfig.Common c = TechniqueBalanceConfig.COMMON;
        // A single area hit with no push and no stun: hits is fixed at 1, rehit at false and
        // mobility at 0.
        return new StandardStats(
            "Water Surface Slash", BreathType.WATER,
            c.waterSurfaceSlashMinLevel.get(),
            c.waterSurfaceSlashStaminaCost.get().floatValue(),
            c.waterSurfaceSlashCooldownTicks.get(),
            c.waterSurfaceSlashDamage.get().floatValue(),
            c.waterSurfaceSlashDamagePerLevel.get().floatValue(),
            1, false, // canRehit=false (single AoE)
            c.waterSurfaceSlashAP.get(), c.waterSurfaceSlashDP.get(),
            c.waterSurfaceSlashRadius.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats waterWheel() {
        TechniqueBalanceConfig.Common c = TechniqueBalanceConfig.COMMON;
        // The hit count is floored at 1, so a configured 0 or negative value still shows one hit.
        // The disk radius becomes the range and the vertical lift becomes the mobility. The stun
        // seconds are passed straight from config with no division by 20, unlike the flame
        // builders that read ticks.
        return new StandardStats(
            "Water Wheel", BreathType.WATER,
            c.waterWheelMinLevel.get(),
            c.waterWheelStaminaCost.get().floatValue(),
            c.waterWheelCooldownTicks.get(),
            c.waterWheelDamage.get().floatValue(),
            c.waterWheelDamagePerLevel.get().floatValue(),
            Math.max(1, c.waterWheelHitCount.get()),
            false, c.waterWheelAP.get(), c.waterWheelDP.get(),
            c.waterWheelDiskRadius.get().floatValue(),
            c.waterWheelLiftVertical.get().floatValue(),
            StunType.ROOT_SILENT, c.waterWheelStunSeconds.get());
    }

    private static StandardStats flowingDance() {
        TechniqueBalanceConfig.Common c = TechniqueBalanceConfig.COMMON;
        // The hit count of 3 is a literal in this method, not a config read. Only the radius,
        // push, cost, cooldown, priorities and damage follow the balance config.
        return new StandardStats(
            "Flowing Dance", BreathType.WATER,
            c.waterFlowingDanceMinLevel.get(),
            c.waterFlowingDanceStaminaCost.get().floatValue(),
            c.waterFlowingDanceCooldownTicks.get(),
            c.waterFlowingDanceDamage.get().floatValue(),
            c.waterFlowingDanceDamagePerLevel.get().floatValue(),
            3, false, // 3 hits, ej rehit
            c.waterFlowingDanceAP.get(), c.waterFlowingDanceDP.get(),
            c.waterFlowingDanceHitRadius.get().floatValue(),
            c.waterFlowingDancePushStrength.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats dropRippleThrust() {
        TechniqueBalanceConfig.Common c = TechniqueBalanceConfig.COMMON;
        // The range of 6 and the 1.5 second root-silence are literals in this method. They change
        // only by editing the code, while cost, cooldown, damage and priorities come from config.
        return new StandardStats(
            "Drop Ripple Thrust", BreathType.WATER,
            c.waterDropRippleThrustMinLevel.get(),
            c.waterDropRippleThrustStaminaCost.get().floatValue(),
            c.waterDropRippleThrustCooldownTicks.get(),
            c.waterDropRippleThrustDamage.get().floatValue(),
            c.waterDropRippleThrustDamagePerLevel.get().floatValue(),
            1, false, // 1 hit
            c.waterDropRippleThrustAP.get(), c.waterDropRippleThrustDP.get(),
            6f, 0f, StunType.ROOT_SILENT, 1.5f);
    }

    private static StandardStats whirlpool() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        InternalMechanicsConfig.Common im = InternalMechanicsConfig.COMMON;
        // effektiva hits = (duration - warmup) / pulseEvery.
        int totalTicks = p.waterWhirlpoolDurationTicks.get();
        // A negative warmup is clamped to 0 so it cannot add ticks to the active window.
        int warmup = Math.max(0, im.waterWhirlpoolWarmupTicks.get());
        // The pulse interval is floored at 1 so the division below can never divide by zero.
        int pulseEvery = Math.max(1, im.waterWhirlpoolPulseEveryTicks.get());
        // For example, 100 total ticks minus a 20 tick warmup, at one pulse every 10 ticks, gives
        // 80 / 10 = 8 hits. A warmup longer than the duration makes the quotient zero or negative,
        // and the floor of 1 then applies.
        int effectiveHits = Math.max(1, (totalTicks - warmup) / pulseEvery);

        return new StandardStats(
            "Whirlpool", BreathType.WATER,
            p.waterWhirlpoolMinLevel.get(),
            p.waterWhirlpoolStaminaCost.get().floatValue(),
            p.waterWhirlpoolCooldownTicks.get(),
            p.waterWhirlpoolDamage.get().floatValue(),
            p.waterWhirlpoolDamagePerLevel.get().floatValue(),
            effectiveHits, true, // canRehit=true = multi-hit
            p.waterWhirlpoolAP.get(), p.waterWhirlpoolDP.get(),
            p.waterWhirlpoolRadius.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats constantFlux() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        InternalMechanicsConfig.Common im = InternalMechanicsConfig.COMMON;
        // effektiva hits = dash-hits + 2
        int dashDuration = im.waterConstantFluxDashDurationTicks.get();
        // The interval is floored at 1 to rule out a division by zero in the next step.
        int dashInterval = Math.max(1, im.waterConstantFluxDashHitIntervalTicks.get());
        // This counts the hits landed during the dash. For example, a 20 tick dash with a hit
        // every 4 ticks gives 5, and a dash shorter than one interval still counts as 1.
        int dashHits = Math.max(1, dashDuration / dashInterval);
        // Two fixed extra hits are added to the dash hits, so 5 dash hits are reported as 7. The
        // minimum possible total is 3.
        int totalHits = dashHits + 2;

        return new StandardStats(
            "Constant Flux", BreathType.WATER,
            p.waterConstantFluxMinLevel.get(),
            p.waterConstantFluxStaminaCost.get().floatValue(),
            p.waterConstantFluxCooldownTicks.get(),
            p.waterConstantFluxDashDamage.get().floatValue(),
            p.waterConstantFluxDamagePerLevel.get().floatValue(),
            totalHits, true, // rehit=true multi-hit
            p.waterConstantFluxAP.get(), p.waterConstantFluxDP.get(),
            p.waterConstantFluxDashHitRadius.get().floatValue(),
            p.waterConstantFluxDashSpeed.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats deadCalm() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // effektiva hits = en puls var 5:e tick efter de första 23 tickarna.
        int activeTicks = p.waterDeadCalmDPDurationTicks.get();
        // The first pulse lands once 23 ticks have passed, and one more pulse lands every 5 ticks
        // after that. For example, 48 active ticks give (48 - 23) / 5 + 1 = 6 hits. With 10 ticks,
        // Java's truncating division gives -13 / 5 = -2, so the sum is -1 and the floor lifts it
        // to 1.
        int effectiveHits = Math.max(1, (activeTicks - 23) / 5 + 1);

        return new StandardStats(
            "Dead Calm", BreathType.WATER,
            p.waterDeadCalmMinLevel.get(),
            p.waterDeadCalmStaminaCost.get().floatValue(),
            p.waterDeadCalmCooldownTicks.get(),
            p.waterDeadCalmDamage.get().floatValue(),
            p.waterDeadCalmDamagePerLevel.get().floatValue(),
            effectiveHits, true, // rehit=true multi-hit
            p.waterDeadCalmAP.get(), p.waterDeadCalmDP.get(),
            10f, 0f, StunType.NONE, 0f);
    }

    private static StandardStats flameBlazingChain() {
        TechniqueBalanceConfig.Common c = TechniqueBalanceConfig.COMMON;
        // The phase cap is reported as the hit count, one hit per phase. The stamina field holds
        // the per-phase cost and the cooldown field holds the base cooldown, so the full cost of a
        // chain is not shown here.
        int maxPhases = c.flameBlazingChainMaxPhases.get();
        // The damage base is the per-hit value, the range is the hitbox radius and the mobility is
        // the dash distance. Rehit stays false even though several phases are counted.
        return new StandardStats(
            "Blazing Chain", BreathType.FLAME,
            c.flameBlazingChainMinLevel.get(), c.flameBlazingChainStaminaCostPerPhase.get().floatValue(),
            c.flameBlazingChainBaseCooldownTicks.get(),
            c.flameBlazingChainDamagePerHit.get().floatValue(),
            c.flameBlazingChainDamagePerLevel.get().floatValue(),
            maxPhases, false, c.flameBlazingChainAP.get(), c.flameBlazingChainDP.get(),
            c.flameBlazingChainHitboxRadius.get().floatValue(),
            c.flameBlazingChainDashDistance.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats flameUnknowingFire() {
        int sweepCount = InternalMechanicsConfig.COMMON.flameUnknowingFireSweepCount.get();
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // One hit, with the hitbox radius as the range and the dash strength as the mobility. The
        // damage and cost come directly from the balance config.
        return new StandardStats(
            "Unknowing Fire", BreathType.FLAME,
            p.flameUnknowingFireMinLevel.get(), p.flameUnknowingFireStaminaCost.get().floatValue(),
            p.flameUnknowingFireCooldownTicks.get(),
            p.flameUnknowingFireDamage.get().floatValue(),
            p.flameUnknowingFireDamagePerLevel.get().floatValue(),
            1, false, p.flameUnknowingFireAP.get(), p.flameUnknowingFireDP.get(),
            p.flameUnknowingFireHitboxRadius.get().floatValue(),
            p.flameUnknowingFireDashStrength.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats flameEmberGuard() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The damage fields hold the counter damage and its per-level gain, and the range is the
        // counter radius. There is no mobility and no stun.
        return new StandardStats(
            "Ember Guard", BreathType.FLAME,
            p.flameEmberGuardMinLevel.get(), p.flameEmberGuardStaminaCost.get().floatValue(),
            p.flameEmberGuardCooldownTicks.get(),
            p.flameEmberGuardCounterDamage.get().floatValue(),
            p.flameEmberGuardCounterDamagePerLevel.get().floatValue(),
            1, false, p.flameEmberGuardAP.get(), p.flameEmberGuardDP.get(),
            p.flameEmberGuardCounterRadius.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats flameRisingScorchingSun() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The silence length is stored in ticks and divided by 20f so the division is done in
        // floating point. For example, 30 ticks become 1.5 seconds rather than the truncated 1.
        float silenceSeconds = p.flameRisingScorchingSunSilenceTicks.get() / 20f;
        return new StandardStats(
            "Rising Scorching Sun", BreathType.FLAME,
            p.flameRisingScorchingSunMinLevel.get(), p.flameRisingScorchingSunStaminaCost.get().floatValue(),
            p.flameRisingScorchingSunCooldownTicks.get(),
            p.flameRisingScorchingSunDamage.get().floatValue(),
            p.flameRisingScorchingSunDamagePerLevel.get().floatValue(),
            1, false, p.flameRisingScorchingSunAP.get(), p.flameRisingScorchingSunDP.get(),
            p.flameRisingScorchingSunRadius.get().floatValue(),
            p.flameRisingScorchingSunLaunchStrength.get().floatValue(),
            StunType.SILENCE, silenceSeconds);
    }

    private static StandardStats flameBlazingUniverse() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The same tick-to-seconds conversion as for the silence above, here for the root-silence.
        // For example, 50 ticks become 2.5 seconds, reported with ROOT_SILENT.
        float rootSilenceSeconds = p.flameBlazingUniverseRootSilenceTicks.get() / 20f;
        // The impact radius is reported as the range and the jump strength as the mobility, for a
        // single hit.
        return new StandardStats(
            "Blazing Universe", BreathType.FLAME,
            p.flameBlazingUniverseMinLevel.get(), p.flameBlazingUniverseStaminaCost.get().floatValue(),
            p.flameBlazingUniverseCooldownTicks.get(),
            p.flameBlazingUniverseDamage.get().floatValue(),
            p.flameBlazingUniverseDamagePerLevel.get().floatValue(),
            1, false, p.flameBlazingUniverseAP.get(), p.flameBlazingUniverseDP.get(),
            p.flameBlazingUniverseImpactRadius.get().floatValue(),
            p.flameBlazingUniverseJumpStrength.get().floatValue(),
            StunType.ROOT_SILENT, rootSilenceSeconds);
    }

    private static StandardStats flameBloomingUndulation() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The range field holds the cone length rather than a radius, and the mobility field holds
        // the push-back strength.
        return new StandardStats(
            "Blooming Flame Undulation", BreathType.FLAME,
            p.flameBloomingUndulationMinLevel.get(), p.flameBloomingUndulationStaminaCost.get().floatValue(),
            p.flameBloomingUndulationCooldownTicks.get(),
            p.flameBloomingUndulationDamage.get().floatValue(),
            p.flameBloomingUndulationDamagePerLevel.get().floatValue(),
            1, false, p.flameBloomingUndulationAP.get(), p.flameBloomingUndulationDP.get(),
            p.flameBloomingUndulationConeLength.get().floatValue(),
            p.flameBloomingUndulationPushBack.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats flameTiger() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The hit count is fixed at 2 with rehit true, and the damage base is the travel damage.
        // The range is the maximum travel distance, and the mobility is 0.
        return new StandardStats(
            "Flame Tiger", BreathType.FLAME,
            p.flameTigerMinLevel.get(), p.flameTigerStaminaCost.get().floatValue(),
            p.flameTigerCooldownTicks.get(),
            p.flameTigerTravelDamage.get().floatValue(),
            p.flameTigerDamagePerLevel.get().floatValue(),
            2, true, p.flameTigerAP.get(), p.flameTigerDP.get(),
            p.flameTigerMaxDistance.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats flameRengoku() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // effektiva hits ≈ drakens duration-ticks / 10, plus en extra hit.
        int durTicks = p.flameRengokuBaseDragonDurationTicks.get();
        // This approximates the hit count as one hit per 10 ticks of dragon duration plus one. For
        // example, 60 ticks give 6 + 1 = 7 hits. Anything under 20 ticks floors the first term to
        // 1, so the minimum is 2.
        int approxHits = Math.max(1, durTicks / 10) + 1;
        // The damage base is the dragon's per-tick damage, the range is the dragon's hit radius
        // and the mobility is the dragon's speed.
        return new StandardStats(
            "Rengoku", BreathType.FLAME,
            p.flameRengokuMinLevel.get(), p.flameRengokuStaminaCost.get().floatValue(),
            p.flameRengokuCooldownTicks.get(),
            p.flameRengokuDragonDamagePerTick.get().floatValue(),
            p.flameRengokuDragonDamagePerLevel.get().floatValue(),
            approxHits, true, p.flameRengokuAP.get(), p.flameRengokuDP.get(),
            p.flameRengokuDragonHitRadius.get().floatValue(),
            p.flameRengokuDragonSpeed.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats thunderclapAndFlash() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The stamina field holds the base cost of the technique. The range is the maximum dash
        // distance and the mobility is the dash strength.
        return new StandardStats(
            "Thunderclap and Flash", BreathType.THUNDER,
            p.thunderThunderclapMinLevel.get(), p.thunderThunderclapStaminaBaseCost.get().floatValue(),
            p.thunderThunderclapCooldownTicks.get(),
            p.thunderThunderclapDamage.get().floatValue(),
            p.thunderThunderclapDamagePerLevel.get().floatValue(),
            1, false, p.thunderThunderclapAP.get(), p.thunderThunderclapDP.get(),
            p.thunderThunderclapMaxDistance.get().floatValue(),
            p.thunderThunderclapDashStrength.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats riceSpirit() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The hit count is passed from config as is, with no floor of 1 as Water Wheel has. Rehit
        // is true, and there is no push.
        return new StandardStats(
            "Rice Spirit", BreathType.THUNDER,
            p.thunderRiceSpiritMinLevel.get(), p.thunderRiceSpiritStaminaCost.get().floatValue(),
            p.thunderRiceSpiritCooldownTicks.get(),
            p.thunderRiceSpiritDamage.get().floatValue(),
            p.thunderRiceSpiritDamagePerLevel.get().floatValue(),
            p.thunderRiceSpiritHitCount.get(), true, p.thunderRiceSpiritAP.get(), p.thunderRiceSpiritDP.get(),
            p.thunderRiceSpiritRadius.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats thunderSwarm() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // One hit, with the radius as the range and the push strength as the mobility.
        return new StandardStats(
            "Thunder Swarm", BreathType.THUNDER,
            p.thunderSwarmMinLevel.get(), p.thunderSwarmStaminaCost.get().floatValue(),
            p.thunderSwarmCooldownTicks.get(),
            p.thunderSwarmDamage.get().floatValue(),
            p.thunderSwarmDamagePerLevel.get().floatValue(),
            1, false, p.thunderSwarmAP.get(), p.thunderSwarmDP.get(),
            p.thunderSwarmRadius.get().floatValue(),
            p.thunderSwarmPushStrength.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats rumbleAndFlash() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // One hit, with the maximum range as the range and no mobility.
        return new StandardStats(
            "Rumble and Flash", BreathType.THUNDER,
            p.thunderRumbleAndFlashMinLevel.get(), p.thunderRumbleAndFlashStaminaCost.get().floatValue(),
            p.thunderRumbleAndFlashCooldownTicks.get(),
            p.thunderRumbleAndFlashDamage.get().floatValue(),
            p.thunderRumbleAndFlashDamagePerLevel.get().floatValue(),
            1, false, p.thunderRumbleAndFlashAP.get(), p.thunderRumbleAndFlashDP.get(),
            p.thunderRumbleAndFlashMaxRange.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats heatLightning() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // One hit, with the radius as the range and the launch strength as the mobility.
        return new StandardStats(
            "Heat Lightning", BreathType.THUNDER,
            p.thunderHeatLightningMinLevel.get(), p.thunderHeatLightningStaminaCost.get().floatValue(),
            p.thunderHeatLightningCooldownTicks.get(),
            p.thunderHeatLightningDamage.get().floatValue(),
            p.thunderHeatLightningDamagePerLevel.get().floatValue(),
            1, false, p.thunderHeatLightningAP.get(), p.thunderHeatLightningDP.get(),
            p.thunderHeatLightningRadius.get().floatValue(),
            p.thunderHeatLightningLaunchStrength.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats distantThunder() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The reach spans the gaps between segments, so the per-segment distance is multiplied by
        // the segment count minus one, floored at 1. For example, 3 per segment with 5 segments
        // gives 3 * 4 = 12. A count of 0, 1 or 2 gives a single step.
        float forwardRange = p.thunderDistantThunderForwardDistancePerSegment.get().floatValue()
            * Math.max(1, p.thunderDistantThunderSegmentCount.get() - 1);
        // The defense priority is the literal 0 rather than a config read, and the mobility field
        // holds the travel speed.
        return new StandardStats(
            "Distant Thunder", BreathType.THUNDER,
            p.thunderDistantThunderMinLevel.get(), p.thunderDistantThunderStaminaCost.get().floatValue(),
            p.thunderDistantThunderCooldownTicks.get(),
            p.thunderDistantThunderDamage.get().floatValue(),
            p.thunderDistantThunderDamagePerLevel.get().floatValue(),
            1, false, p.thunderDistantThunderAP.get(), 0,
            forwardRange,
            p.thunderDistantThunderTravelSpeed.get().floatValue(),
            StunType.NONE, 0f);
    }

    private static StandardStats honoikazuchi() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // The dash distance is reported as the range, with 0 mobility and a single hit.
        return new StandardStats(
            "Honoikazuchi no Kami", BreathType.THUNDER,
            p.thunderHonoikazuchiMinLevel.get(), p.thunderHonoikazuchiStaminaCost.get().floatValue(),
            p.thunderHonoikazuchiCooldownTicks.get(),
            p.thunderHonoikazuchiDamage.get().floatValue(),
            p.thunderHonoikazuchiDamagePerLevel.get().floatValue(),
            1, false, p.thunderHonoikazuchiAP.get(), p.thunderHonoikazuchiDP.get(),
            p.thunderHonoikazuchiDashDistance.get().floatValue(), 0f,
            StunType.NONE, 0f);
    }

    private static StandardStats sixfold() {
        TechniqueBalanceConfig.Common p = TechniqueBalanceConfig.COMMON;
        // Integer division halves the mark cap before it is added. For example, 4 base flashes
        // with a cap of 5 give 4 + 2 = 6, and an odd cap loses its remainder.
        int maxFlashes = p.thunderSixfoldBaseFlashes.get() + (p.thunderMarkMaxLevel.get() / 2);
        // Two extra hits are added to the flashes, so the example above reports 8. The paralysis
        // length is the combo duration from ThunderTechniques divided by 20f, so it is given in
        // seconds.
        return new StandardStats(
            "Thunder Sixfold", BreathType.THUNDER,
            p.thunderSixfoldMinLevel.get(), p.thunderSixfoldStaminaCost.get().floatValue(),
            p.thunderSixfoldCooldownTicks.get(),
            p.thunderSixfoldCaptureDamage.get().floatValue(),
            p.thunderSixfoldCaptureDamagePerLevel.get().floatValue(),
            maxFlashes + 2, true,
            p.thunderSixfoldAP.get(), p.thunderSixfoldDP.get(),
            p.thunderSixfoldChargeDistance.get().floatValue(),
            p.thunderSixfoldClosureKnockback.get().floatValue(),
            StunType.PARALYSIS, ThunderTechniques.sixfoldComboDurationTicks() / 20f);
    }

    private static StandardStats empty() {
        // This is returned for ids that have no builder. It has the name "None", WATER breath,
        // zero cost, cooldown, damage and priorities, one hit, and a range of -1, the only range
        // below zero that this class produces as a literal.
        return new StandardStats("None", BreathType.WATER, 0,
            0f, 0, 0f, 0f, 1, false, 0, 0, -1f, 0f, StunType.NONE, 0f);
    }
}
