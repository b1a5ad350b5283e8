/*
 * Game tests that cast breathing techniques from a zombie caster at a zombie target and check each
 * hit lands on an exact tick offset, with some checks on damage, Thunder Mark budgets, cooldowns
 * and Paralysis. Every test spawns its two entities, builds a MobBreathData capability, registers
 * a DamageRecorder on the Forge event bus and schedules the technique's executor one tick later
 * through ServerScheduler. After a fixed wait it unregisters the recorder and compares the
 * recorded offsets with a list, usually built by declaredHitDelays from the balance and internal
 * configs. The recorder must be unregistered before the entities are discarded, and the mark
 * checks run before discarding.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.thunder.HeatLightningSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkRules;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("kimetsucraft")
public final class FormTimingTests {
    /**
     * Structure template shared by every test in this class.
     */
    private static final String PLATFORM = "balance_platform";
    /**
     * Fed both to the capability's stats and to the expected-damage formula in areaTiming, so the
     * two stay in step.
     */
    private static final int DEXTERITY = 12;
    /**
     * Length of the per-tick observation step in assertTimingMatchesModel.
     */
    private static final int OBSERVE_TICKS = 70;
    /**
     * Used as both maximum and current health, so no technique in these tests kills the target
     * inside its window.
     */
    private static final float SURVIVING_TARGET_HEALTH = 1_000.0F;

    /**
     * Fixed tick offsets that declaredHitDelays uses for parts of a schedule not read from config;
     * they must move if those technique schedules change.
     */
    private static final int WATER_WHEEL_LIFT_DELAY_TICKS = 5;
    private static final int RUMBLE_ATTACK_START_DELAY_TICKS = 12;
    private static final int DROP_RIPPLE_THRUST_HIT_TICK = 12;
    private static final int[] FLOWING_DANCE_HIT_TICKS = {10, 20, 30};

    private FormTimingTests() {
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-area-water-group", m_177042_ = 200)
    public static void surfaceSlashGroupedArea(GameTestHelper helper) {
        areaTiming(helper, false, false);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-area-water-spread", m_177042_ = 200)
    public static void surfaceSlashDispersedArea(GameTestHelper helper) {
        areaTiming(helper, false, true);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-area-thunder-group", m_177042_ = 200)
    public static void heatLightningGroupedArea(GameTestHelper helper) {
        areaTiming(helper, true, false);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-area-thunder-spread", m_177042_ = 200)
    public static void heatLightningDispersedArea(GameTestHelper helper) {
        areaTiming(helper, true, true);
    }

    /**
     * Casts an area technique at three floating, armourless targets and expects exactly one hit
     * per target that should be reached. Grouped: all three sit 2 blocks ahead on x, spread 0.8
     * apart on z. Dispersed: 2 ahead, 8 ahead and 2 behind.
     */
    private static void areaTiming(GameTestHelper helper, boolean thunder, boolean dispersed) {
        LivingEntity caster = spawnCaster(helper);
        // Yaw -90 faces +x, as faceEachOther gives for a target straight along +x (atan2(0, dx) =
        // 0, minus 90).
        caster.m_20242_(true); caster.m_146922_(-90.0F);
        TechniqueId id = thunder ? TechniqueId.THUNDER_HEAT_LIGHTNING : TechniqueId.WATER_SURFACE_SLASH;
        MobBreathData cap = MobBreathData.builder().breath(thunder ? BreathType.THUNDER : BreathType.WATER)
            .breathLevel(50).stat(StatType.DEXTERITY, DEXTERITY).techniques(id).build();
        List<DamageRecorder> records = new ArrayList<>();
        double[][] offsets = dispersed ? new double[][]{{2.0, 0.0}, {8.0, 0.0}, {-2.0, 0.0}}
            : new double[][]{{2.0, -0.8}, {2.0, 0.0}, {2.0, 0.8}};
        for (double[] offset : offsets) {
            LivingEntity target = spawnTarget(helper);
            target.m_20242_(true);
            // Placed relative to the caster's current position, so all targets share its height.
            target.m_6021_(caster.m_20185_() + offset[0], caster.m_20186_(), caster.m_20189_() + offset[1]);
            // Armour is zeroed so the recorded amount can be compared with the raw formula value.
            target.m_21051_(Attributes.f_22284_).m_22100_(0.0);
            DamageRecorder record = new DamageRecorder(caster, target);
            // Each recorder ignores damage to other targets, so all three can listen on the bus at
            // once.
            records.add(record); MinecraftForge.EVENT_BUS.register(record);
        }
        ServerScheduler.schedule(1, () -> Techniques.get(id).executor().accept(caster, cap));
        // After 40 ticks the recorders are unregistered first, so discarding entities adds no
        // records.
        helper.m_177306_(40L, () -> {
            records.forEach(r -> MinecraftForge.EVENT_BUS.unregister(r));
            caster.m_146870_(); records.forEach(r -> r.target.m_146870_());
            // In the dispersed layout only the first target is expected to be hit.
            for (int i = 0; i < records.size(); i++) {
                DamageRecorder entry = records.get(i);
                // A reached target expects one hit at the technique's first declared delay; for
                // Heat Lightning that is its windup only.
                List<Integer> expected = dispersed && i > 0 ? List.of() : List.of(declaredHitDelays(id)[0]);
                helper.m_246336_(entry.ticks.equals(expected), "Area " + id + " target=" + i
                    + " expected=" + expected + " actual=" + entry.ticks);
                if (!expected.isEmpty()) {
                    TechniqueBalanceConfig.Common config = TechniqueBalanceConfig.COMMON;
                    // Recomputes damage from the config base and per-level values with the same
                    // dexterity. The double cast unboxes the config Double before narrowing to
                    // float.
                    float damage = TechniqueHelpers.calculateTechniqueDamage(
                        (float)(double)(thunder ? config.thunderHeatLightningDamage : config.waterSurfaceSlashDamage).get(),
                        (float)(double)(thunder ? config.thunderHeatLightningDamagePerLevel : config.waterSurfaceSlashDamagePerLevel).get(), DEXTERITY);
                    // Tolerance is the larger of 0.0001 and 0.01% of the expected value, e.g. 20
                    // damage allows a difference of 0.002.
                    helper.m_246336_(Math.abs(entry.damage.get(0) - damage) <= Math.max(0.0001F, damage * 0.0001F),
                        "Area damage expected=" + damage + " actual=" + entry.damage);
                }
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-distant", m_177042_ = 400)
    public static void distantThunderFlatTiming(GameTestHelper helper) {
        DistantLaneTests.measure(helper, 2);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-distant8", m_177042_ = 400, m_177045_ = false)
    public static void distantThunder8Timing(GameTestHelper helper) {
        DistantLaneTests.measure(helper, 8);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-distant16", m_177042_ = 400)
    public static void distantThunder16Timing(GameTestHelper helper) {
        DistantLaneTests.measure(helper, 16);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-distant-stalled", m_177042_ = 400)
    public static void distantThunderStalledRouteCanRepeatDamage(GameTestHelper helper) {
        // With fullMarks true, Distant Thunder keeps its AI goals in measureFlat and is expected
        // to hit twice, at offsets 1 and 11.
        measureFlat(helper, TechniqueId.THUNDER_DISTANT_THUNDER, 2, true);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-hono2", m_177042_ = 400)
    public static void honoikazuchiFlat2Timing(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_HONOIKAZUCHI, 2, true);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-hono8", m_177042_ = 400)
    public static void honoikazuchiFlat8Timing(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_HONOIKAZUCHI, 8, false);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-hono16", m_177042_ = 400)
    public static void honoikazuchiFlat16Timing(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_HONOIKAZUCHI, 16, false);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-swarm", m_177042_ = 400, m_177049_ = 3, m_177048_ = 3)
    public static void thunderSwarmFlatTiming(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_SWARM, 2, false);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-sixfold", m_177042_ = 400)
    public static void sixfoldFlatTiming(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_SIXFOLD, 2, false);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-sixfold-immune", m_177042_ = 400)
    public static void sixfoldImmuneCaptureTiming(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_SIXFOLD, 2, true);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-heat-full", m_177042_ = 400)
    public static void heatLightningFullStackTiming(GameTestHelper helper) {
        measureFlat(helper, TechniqueId.THUNDER_HEAT_LIGHTNING, 2, true);
    }

    /**
     * Clears a flat stone lane (x -20..48, z -20..20, air from y 1 to 6), places the target
     * distance blocks ahead on x and casts one Thunder technique. The meaning of fullMarks depends
     * on the technique: pre-applied max marks for the consumers, pre-applied Paralysis for
     * Sixfold, the stalled route for Distant Thunder.
     */
    private static void measureFlat(GameTestHelper helper, TechniqueId id, int distance, boolean fullMarks) {
        for (int x = -20; x <= 48; x++) for (int z = -20; z <= 20; z++) {
            helper.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
            for (int y = 1; y <= 6; y++) helper.m_177245_(new BlockPos(x, y, z), Blocks.f_50016_);
        }
        LivingEntity caster = spawnCaster(helper), target = spawnTarget(helper);
        // Only the caster's y changes, to the absolute height of the lane's first air layer.
        caster.m_6021_(caster.m_20185_(), helper.m_177449_(new BlockPos(0, 1, 0)).m_123342_(), caster.m_20189_());
        // Every technique except Honoikazuchi, Heat Lightning and stalled Distant Thunder gets a
        // caster whose AI is switched back on with every goal and target goal removed.
        if (id != TechniqueId.THUNDER_HONOIKAZUCHI && id != TechniqueId.THUNDER_HEAT_LIGHTNING
            && (id != TechniqueId.THUNDER_DISTANT_THUNDER || !fullMarks)) {
            Zombie mobile = (Zombie) caster; mobile.m_21557_(false);
            mobile.f_21345_.m_262460_(goal -> true); mobile.f_21346_.m_262460_(goal -> true);
        }
        // The caller chooses the lane length; the flat platform keeps the route unobstructed.
        target.m_6021_(caster.m_20185_() + distance, caster.m_20186_(), caster.m_20189_());
        // Full knockback resistance keeps the target at the lane distance between hits.
        target.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        faceEachOther(caster, target);
        // Sixfold's fullMarks case starts with the target already paralysed at level 1.
        if (id == TechniqueId.THUNDER_SIXFOLD && fullMarks) ThunderParalysis.apply(target, 1);
        MobBreathData cap = MobBreathData.builder().breath(BreathType.THUNDER).breathLevel(50)
            .stat(StatType.DEXTERITY, DEXTERITY).stat(StatType.CONCENTRATION, DEXTERITY).techniques(id).build();
        // Marks, recorder and cast only start 10 ticks after setup, so recorded offsets count from
        // that point.
        helper.m_177306_(10L, () -> {
            boolean checksFullConsumerBudget = fullMarks && (id == TechniqueId.THUNDER_HEAT_LIGHTNING
                || id == TechniqueId.THUNDER_HONOIKAZUCHI);
            boolean checksSixfoldClosureBudget = id == TechniqueId.THUNDER_SIXFOLD && !fullMarks;
            if (checksFullConsumerBudget || checksSixfoldClosureBudget) {
                // Max-level marks with a 400-tick timer, so the later mark check can subtract
                // exactly one cost from the maximum.
                MarksApi.apply(target, MarkId.THUNDER, ThunderMarkRules.maxLevel(), 400);
            }
            DamageRecorder recorder = new DamageRecorder(caster, target);
            MinecraftForge.EVENT_BUS.register(recorder);
            ServerScheduler.schedule(1, () -> Techniques.get(id).executor().accept(caster, cap));
            // Watches for 150 ticks, then checks marks while the target still exists.
            helper.m_177306_(150L, () -> {
                MinecraftForge.EVENT_BUS.unregister(recorder);
                assertThunderMarkBudgetAfterFlatCast(helper, id, fullMarks, target, recorder);
                caster.m_146870_(); target.m_146870_();
                List<Integer> expected = new ArrayList<>();
                TechniqueBalanceConfig.Common config = TechniqueBalanceConfig.COMMON;
                // Honoikazuchi only asserts its hit count, not the tick offsets.
                if (id == TechniqueId.THUNDER_HONOIKAZUCHI) {
                    helper.m_246336_(recorder.ticks.size() == 2,
                        "Honoikazuchi should land its two bites: " + recorder.ticks);
                    helper.m_177412_();
                    return;
                } else if (id == TechniqueId.THUNDER_SWARM) {
                    expected.add(46);
                } else if (id == TechniqueId.THUNDER_HEAT_LIGHTNING) {
                    // Heat Lightning expects a hit at the windup, then one per pulse at windup
                    // plus HeatLightningSystem.pulseTick, giving 1 + pulse count entries.
                    int windup = config.thunderHeatLightningWindupTicks.get();
                    expected.add(windup);
                    for (int pulse = 0; pulse < config.thunderHeatLightningPulseCount.get(); pulse++) {
                        expected.add(windup + HeatLightningSystem.pulseTick(pulse,
                            config.thunderHeatLightningParalysisTicks.get(),
                            config.thunderHeatLightningPulseCount.get()));
                    }
                } else if (id == TechniqueId.THUNDER_SIXFOLD && fullMarks) {
                    expected.add(3);
                } else if (id == TechniqueId.THUNDER_SIXFOLD) {
                    // Without pre-applied Paralysis, Sixfold must hit more than once with the
                    // first hit at offset 3; later offsets are not checked.
                    helper.m_246336_(recorder.ticks.size() > 1 && recorder.ticks.get(0) == 3,
                        "Sixfold capture/combo branch changed: " + recorder.ticks);
                    helper.m_177412_();
                    return;
                } else {
                    // Distant Thunder falls here: one hit at offset 1, plus one at 11 on the
                    // stalled route.
                    expected.add(1);
                    if (fullMarks) expected.add(11);
                }
                helper.m_246336_(recorder.ticks.equals(expected),
                    id + " expected=" + expected + " actual=" + recorder.ticks);
                helper.m_177412_();
            });
        });
    }

    /**
     * Checks the Thunder Mark level left on the target after a flat-lane cast.
     */
    private static void assertThunderMarkBudgetAfterFlatCast(GameTestHelper helper, TechniqueId id,
                                                             boolean fullMarks, LivingEntity target,
                                                             DamageRecorder recorder) {
        // Cases without a mark expectation set expected to actual, so the equality check always
        // passes for them.
        TechniqueBalanceConfig.Common balance = TechniqueBalanceConfig.COMMON;
        int actual = ThunderMarkSystem.getMarkLevel(target);
        int expected = switch (id) {
            // Swarm expects its configured mark amount whether or not fullMarks is set.
            case THUNDER_SWARM -> balance.thunderSwarmMarkAmount.get();
            // The stalled route starts with no marks, so two hits must still leave just one mark
            // application.
            case THUNDER_DISTANT_THUNDER -> fullMarks
                ? balance.thunderDistantThunderMarkAmount.get()
                : actual;
            case THUNDER_HEAT_LIGHTNING -> fullMarks
                ? balance.thunderMarkMaxLevel.get() - balance.thunderHeatLightningMarkCost.get()
                : actual;
            case THUNDER_HONOIKAZUCHI -> fullMarks
                ? balance.thunderMarkMaxLevel.get() - balance.thunderHonoikazuchiMarkCost.get()
                : actual;
            // Sixfold got max marks only when fullMarks is false, so that is the case with a spend
            // to check.
            case THUNDER_SIXFOLD -> !fullMarks
                ? balance.thunderMarkMaxLevel.get() - balance.thunderSixfoldMarkCost.get()
                : actual;
            default -> actual;
        };
        helper.m_246336_(actual == expected,
            id + " should leave " + expected + " Thunder Marks, found " + actual);
        if (id == TechniqueId.THUNDER_DISTANT_THUNDER && fullMarks) {
            helper.m_246336_(recorder.ticks.size() == 2,
                "Distant Thunder must repeat damage in this stalled route without adding marks twice");
        }
        // Paralysis must still be active when checked 150 ticks after the cast.
        if (id == TechniqueId.THUNDER_HONOIKAZUCHI && fullMarks) {
            helper.m_246336_(ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED),
                "Honoikazuchi should still have its maximum-stack Paralysis active");
        }
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void thunderclapAndFlashTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, BreathType.THUNDER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void riceSpiritTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.THUNDER_RICE_SPIRIT, BreathType.THUNDER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void surfaceSlashTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.WATER_SURFACE_SLASH, BreathType.WATER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void waterWheelTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.WATER_WHEEL, BreathType.WATER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void dropRippleThrustTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.WATER_DROP_RIPPLE_THRUST, BreathType.WATER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void flowingDanceTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.WATER_FLOWING_DANCE, BreathType.WATER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void rumbleAndFlashTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.THUNDER_RUMBLE_AND_FLASH, BreathType.THUNDER);
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 400)
    public static void heatLightningTiming(GameTestHelper helper) {
        assertTimingMatchesModel(helper, TechniqueId.THUNDER_HEAT_LIGHTNING, BreathType.THUNDER);
    }

    /**
     * Runs one technique through a test sequence and compares the recorded hit offsets with
     * declaredHitDelays. Rice Spirit also checks that it spends marks, resets its cooldown,
     * paralyses and keeps one damage value for all its cuts.
     */
    private static void assertTimingMatchesModel(GameTestHelper helper, TechniqueId id, BreathType breath) {
        Techniques.Def def = Techniques.get(id);
        // An unregistered technique fails at once instead of failing later on a null executor.
        if (def == null) {
            helper.m_177284_(id + " is not registered");
            return;
        }

        LivingEntity caster = spawnCaster(helper);
        LivingEntity target = spawnTarget(helper);
        faceEachOther(caster, target);
        MobBreathData cap = MobBreathData.builder()
            .breath(breath)
            .breathLevel(50)
            .stat(StatType.DEXTERITY, DEXTERITY)
            .stat(StatType.CONCENTRATION, DEXTERITY)
            .techniques(id)
            .build();
        // Rice Spirit starts from max marks and a 200-tick cooldown; the test later expects that
        // cooldown back at 0.
        boolean checksRiceBudget = id == TechniqueId.THUNDER_RICE_SPIRIT;
        if (checksRiceBudget) {
            MarksApi.apply(target, MarkId.THUNDER, ThunderMarkRules.maxLevel(), ThunderMarkRules.timerTicks());
            cap.setCooldown(id, 200);
        }
        // A one-element array lets the sequence lambdas set the flag.
        boolean[] sawRiceParalysis = {false};
        DamageRecorder recorder = new DamageRecorder(caster, target);
        MinecraftForge.EVENT_BUS.register(recorder);
        helper.m_177425_()
            .m_177562_(() -> ServerScheduler.schedule(1, () -> def.executor().accept(caster, cap)))
            // Clear the target's invulnerability window while the observation period runs.
            .m_177559_(OBSERVE_TICKS, () -> {
                target.f_19802_ = 0;
                // Paralysis is sampled on every tick of the window, since it may have ended by the
                // time the final step runs.
                if (checksRiceBudget && ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED)) {
                    sawRiceParalysis[0] = true;
                }
            })
            .m_177562_(() -> {
                MinecraftForge.EVENT_BUS.unregister(recorder);
                if (checksRiceBudget) {
                    // Expects exactly one Rice Spirit mark cost spent from the maximum.
                    int expectedMarks = ThunderMarkRules.maxLevel()
                        - TechniqueBalanceConfig.COMMON.thunderRiceSpiritMarkCost.get();
                    int actualMarks = ThunderMarkSystem.getMarkLevel(target);
                    helper.m_246336_(actualMarks == expectedMarks,
                        "Rice Spirit should leave " + expectedMarks + " Thunder Marks, found " + actualMarks);
                    helper.m_246336_(cap.getCooldownTicks(id) == 0,
                        "Rice Spirit should reset its cooldown after consuming from five marks");
                    helper.m_246336_(sawRiceParalysis[0],
                        "Rice Spirit should apply Paralysis after consuming from five marks");
                    // One recorded hit per configured cut, each within 0.001 of the first.
                    helper.m_246336_(recorder.damage.size()
                            == TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitCount.get(),
                        "Rice Spirit should preserve its chosen mark bonus for every cut");
                    if (!recorder.damage.isEmpty()) {
                        float first = recorder.damage.get(0);
                        helper.m_246336_(recorder.damage.stream()
                                .allMatch(hit -> Math.abs(hit - first) < 0.001F),
                            "Rice Spirit's five cuts should keep one damage multiplier: " + recorder.damage);
                    }
                }
                caster.m_146870_();
                target.m_146870_();
                // The expected list is only built for techniques listed in declaredHitDelays.
                List<Integer> expected = Arrays.stream(declaredHitDelays(id)).boxed().toList();
                helper.m_246336_(recorder.ticks.equals(expected),
                    id + " expected=" + expected + " actual=" + recorder.ticks);
            })
            .m_177543_();
    }

    /**
     * Forge event listener that records, for one caster and target pair, each damage event's tick
     * offset and amount in arrival order.
     */
    public static final class DamageRecorder {
        final LivingEntity caster;
        final LivingEntity target;
        final int start;
        final List<Integer> ticks = new ArrayList<>();
        final List<Float> damage = new ArrayList<>();

        DamageRecorder(LivingEntity caster, LivingEntity target) {
            this.caster = caster; this.target = target;
            // Offsets are counted from the server tick when the recorder is built, before the
            // one-tick scheduled cast.
            this.start = caster.m_20194_().m_129921_();
        }

        @SubscribeEvent
        public void damage(LivingDamageEvent event) {
            // Only damage to this target whose source entity is this caster is kept; other mobs'
            // damage and other targets are ignored.
            if (event.getEntity() != target
                || event.getSource().m_7639_() != caster) return;
            ticks.add(caster.m_20194_().m_129921_() - start);
            // The amount is the one the event carries, which is why areaTiming zeroes armour
            // before comparing it.
            damage.add(event.getAmount());
        }
    }

    /**
     * Builds each technique's expected hit offsets from config and the fixed constants; unlisted
     * techniques yield null.
     */
    private static int[] declaredHitDelays(TechniqueId id) {
        TechniqueBalanceConfig.Common balance = TechniqueBalanceConfig.COMMON;
        InternalMechanicsConfig.Common internal = InternalMechanicsConfig.COMMON;
        return switch (id) {
            case THUNDER_THUNDERCLAP_AND_FLASH ->
                new int[]{balance.thunderThunderclapTeleportDelayTicks.get()};
            case THUNDER_RICE_SPIRIT ->
                evenlySpaced(balance.thunderRiceSpiritWindupTicks.get(),
                    balance.thunderRiceSpiritHitCount.get(),
                    balance.thunderRiceSpiritHitIntervalTicks.get());
            case WATER_SURFACE_SLASH ->
                new int[]{internal.waterSurfaceSlashExecuteDelayTicks.get()};
            // The strike delay is clamped at zero, e.g. a configured 8 gives the single offset 12
            // + 8 = 20.
            case THUNDER_RUMBLE_AND_FLASH ->
                new int[]{RUMBLE_ATTACK_START_DELAY_TICKS
                    + Math.max(0, balance.thunderRumbleAndFlashStrikeDelayTicks.get())};
            // Wheel hits start after the lift delay plus the first-hit delay and use an interval
            // of at least 1, e.g. first-hit 3, count 3, interval 4 gives 8, 12, 16.
            case WATER_WHEEL ->
                evenlySpaced(WATER_WHEEL_LIFT_DELAY_TICKS + internal.waterWheelFirstHitDelayTicks.get(),
                    balance.waterWheelHitCount.get(),
                    Math.max(1, internal.waterWheelHitIntervalTicks.get()));
            case WATER_DROP_RIPPLE_THRUST -> new int[]{DROP_RIPPLE_THRUST_HIT_TICK};
            // Returns a copy so callers cannot change the shared constant array.
            case WATER_FLOWING_DANCE -> FLOWING_DANCE_HIT_TICKS.clone();
            case THUNDER_HEAT_LIGHTNING ->
                new int[]{balance.thunderHeatLightningWindupTicks.get()};
            default -> null;
        };
    }

    /**
     * Returns count offsets starting at first, each interval apart, e.g. (10, 5, 4) gives 10, 14,
     * 18, 22, 26; a count of 0 gives an empty array.
     */
    private static int[] evenlySpaced(int first, int count, int interval) {
        int[] delays = new int[count];
        for (int hit = 0; hit < count; hit++) delays[hit] = first + hit * interval;
        return delays;
    }

    private static LivingEntity spawnCaster(GameTestHelper helper) {
        // Caster and target spawn two blocks apart along x, both with AI off so neither moves or
        // fights on its own.
        Zombie caster = helper.m_177176_(EntityType.f_20501_, new BlockPos(1, 2, 2));
        caster.m_21557_(true);
        return caster;
    }

    private static LivingEntity spawnTarget(GameTestHelper helper) {
        Zombie target = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 2));
        target.m_21557_(true);
        // High health keeps the target alive through the observed window.
        target.m_21051_(Attributes.f_22276_).m_22100_(SURVIVING_TARGET_HEALTH);
        target.m_21153_(SURVIVING_TARGET_HEALTH);
        // Clearing the invulnerability timer lets the first hit register at once.
        target.f_19802_ = 0;
        return target;
    }

    /**
     * Turns the caster toward the target on the horizontal plane. Yaw is atan2(dz, dx) in degrees
     * minus 90, e.g. target 2 blocks along +x gives atan2(0, 2) = 0, so yaw -90. Body, head and
     * rotation all take that yaw, and pitch is levelled to 0.
     */
    private static void faceEachOther(LivingEntity caster, LivingEntity target) {
        double dx = target.m_20185_() - caster.m_20185_();
        double dz = target.m_20189_() - caster.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        caster.m_146922_(yaw);
        caster.m_5616_(yaw);
        caster.f_20883_ = yaw;
        caster.m_146926_(0.0F);
    }
}
