/*
 * Drives the Ember Guard and Blooming Undulation techniques on zombies in a game-test arena and
 * checks their defensive results. Each test rebuilds the arena with lane, spawns zombies through
 * spawn and turns them with face. It builds a flame MobBreathData that holds one technique, then
 * queues the cast and constructed hits on ServerScheduler at fixed tick offsets. The scheduled
 * callbacks write into local lists or one-element arrays. A final delayed helper callback copies
 * those results, removes the zombies and checks them against values from TechniqueBalanceConfig,
 * InternalMechanicsConfig or the flame geometry helpers. The final delay must stay past every
 * scheduled tick, or the verdict reads results that are still empty.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.flame.BloomingUndulationGeometry;
import io.github.dramebex.kimetsucraft.system.flame.EmberGuardParrySystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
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
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the parried and shielded flame defences. Each test casts the
 * technique on a mob and decides through the damage taken or the state it leaves.
 */
@GameTestHolder("kimetsucraft")
@PrefixGameTestTemplate(false)
public final class FlameDefenceTests {

    /**
     * Structure template that every test in the class loads; lane then overwrites a 41 by 41 area
     * inside it, so each test starts on the same rebuilt floor.
     */
    private static final String PLATFORM = "formtimingtests.balance_platform";
    /**
     * Dexterity given to every caster's capability and also passed to calculateTechniqueDamage in
     * the wavefront test, so both sides of that damage check use the same stat value.
     */
    private static final int DEXTERITY = 12;

    /**
     * Priority wrapped around every constructed hit by AttackContext.withPriority; the shield test
     * checks at start that it stays below the Blooming Undulation DP, so raising it to that value
     * or above fails that test up front.
     */
    private static final int INCOMING_PRIORITY = 2;
    /**
     * Amount of each constructed hit; a parried or refused hit is recognised by the defender's
     * reading not dropping after it.
     */
    private static final float INCOMING_DAMAGE = 17f;

    /** Enough to absorb the constructed hits and survive. */
    private static final float SURVIVING_HEALTH = 1000f;

    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private FlameDefenceTests() {}

    /**
     * The probes cover the start of the window, its last tick, the first tick past it
     * and a later delay, so moving either edge fails a named delay instead of only
     * nudging the total.
     */
    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-defence-parry", m_177042_ = 300)
    public static void emberGuardCancelsOnlyInsideItsWindow(GameTestHelper helper) {
        // With a window of 10 the probes are 0, 9, 10 and 15, one on each side of the far edge
        // plus a later delay.
        int window = TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get();
        List<Integer> probes = List.of(0, window - 1, window, window + 5);
        List<Integer> expectedParried = new ArrayList<>();
        for (int delay : probes) {
            // The guard start is passed as 0, so the delay alone is the elapsed time, matching
            // parryProbe where the hit lands delay ticks after its guard.
            if (EmberGuardParrySystem.withinWindow(0, window, delay)) {
                expectedParried.add(delay);
            }
        }
        parryProbe(helper, probes, expectedParried);
    }

    /** Guard, hit, read, reset for each probe so a prior swing cannot blur the verdict. */
    private static void parryProbe(GameTestHelper helper, List<Integer> probes, List<Integer> expectedParried) {
        lane(helper);
        Zombie defender = spawn(helper, 0);
        Zombie aggressor = spawn(helper, 2);
        face(defender, aggressor);
        face(aggressor, defender);

        // Breath level 50 and the shared dexterity are the same in every test; only the listed
        // technique changes.
        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.FLAME).breathLevel(50).stat(StatType.DEXTERITY, DEXTERITY)
                .techniques(TechniqueId.FLAME_EMBER_GUARD)
                .build();

        List<Integer> parried = new ArrayList<>();
        // Each probe gets its own slot of window + 20 ticks, so even the largest probe, window +
        // 5, lands before the next guard. For example, window 10 gives spacing 30, guards at 1,
        // 31, 61 and 91, and the last hit at 91 + 15 = 106.
        int spacing = TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get() + 20;
        for (int index = 0; index < probes.size(); index++) {
            final int delay = probes.get(index);
            int guardAt = 1 + index * spacing;
            ServerScheduler.schedule(guardAt,
                    () -> Techniques.get(TechniqueId.FLAME_EMBER_GUARD).executor().accept(defender, cap));
            ServerScheduler.schedule(guardAt + delay, () -> {
                float before = defender.m_21223_();
                defender.f_19802_ = 0;
                AttackContext.withPriority(INCOMING_PRIORITY,
                        () -> defender.m_6469_(helper.m_177100_().m_269111_().m_269333_(aggressor), INCOMING_DAMAGE));
                // A reading at or above the one taken before the hit counts as parried. Restoring
                // SURVIVING_HEALTH afterwards gives the next probe the same starting amount.
                if (defender.m_21223_() >= before) {
                    parried.add(delay);
                }
                defender.m_21153_(SURVIVING_HEALTH);
            });
        }

        // The verdict tick 2 + n * spacing lies past the last hit at 1 + (n - 1) * spacing +
        // window + 5, because spacing exceeds window + 5.
        helper.m_177306_(2 + probes.size() * spacing, () -> {
            // Copied before the zombies are removed so the check uses a fixed snapshot; equals
            // also compares order, which matches expectedParried because the hit ticks rise with
            // the probe index.
            List<Integer> observed = List.copyOf(parried);
            defender.m_146870_();
            aggressor.m_146870_();
            helper.m_246336_(observed.equals(expectedParried),
                    "Ember Guard parried delays expected=" + expectedParried + " actual=" + observed);
            helper.m_177412_();
        });
    }

    /**
     * The window is open right after casting, closed by the first parried hit and
     * stays closed until the end of its declared ticks.
     */
    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-defence-parry-once", m_177042_ = 300)
    public static void emberGuardParryIsConsumedByItsFirstHit(GameTestHelper helper) {
        lane(helper);
        Zombie defender = spawn(helper, 0);
        Zombie aggressor = spawn(helper, 2);
        face(defender, aggressor);
        face(aggressor, defender);

        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.FLAME).breathLevel(50).stat(StatType.DEXTERITY, DEXTERITY)
                .techniques(TechniqueId.FLAME_EMBER_GUARD)
                .build();

        // The window is read three times: right after the cast at tick 1, right after the parried
        // hit at tick 2, and on the last declared tick.
        int window = TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get();
        boolean[] windowOpen = new boolean[3];
        ServerScheduler.schedule(1, () -> {
            Techniques.get(TechniqueId.FLAME_EMBER_GUARD).executor().accept(defender, cap);
            windowOpen[0] = EmberGuardParrySystem.isInParryWindow(defender);
        });
        ServerScheduler.schedule(2, () -> {
            defender.f_19802_ = 0;
            AttackContext.withPriority(INCOMING_PRIORITY,
                    () -> defender.m_6469_(helper.m_177100_().m_269111_().m_269333_(aggressor), INCOMING_DAMAGE));
            windowOpen[1] = EmberGuardParrySystem.isInParryWindow(defender);
            defender.m_21153_(SURVIVING_HEALTH);
        });
        // 1 + window - 1 is the last tick of a window opened at tick 1; reading it there shows
        // that a consumed window does not reopen at any point in its declared span.
        ServerScheduler.schedule(1 + window - 1,
                () -> windowOpen[2] = EmberGuardParrySystem.isInParryWindow(defender));

        // window + 30 waits past the last read at tick window.
        helper.m_177306_(window + 30, () -> {
            boolean[] observed = windowOpen.clone();
            defender.m_146870_();
            aggressor.m_146870_();
            helper.m_246336_(observed[0],
                    "The guard should open a parry window when it is cast");
            helper.m_246336_(!observed[1],
                    "The parried hit should consume the window");
            helper.m_246336_(!observed[2],
                    "A consumed window must stay closed for the rest of its declared ticks");
            helper.m_177412_();
        });
    }

    /**
     * Both branches are checked together: a hit inside the window grants i-frames, and
     * a window that expires unused roots and silences its caster.
     */
    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-defence-parry-outcome", m_177042_ = 300)
    public static void emberGuardGrantsIFramesOnSuccessAndPenalisesOnExpiry(GameTestHelper helper) {
        lane(helper);
        // Two casters share one aggressor at z 2: success is hit inside its window, while failure
        // is never hit, so its window runs out unused.
        Zombie success = spawn(helper, 0);
        Zombie failure = spawn(helper, 4);
        Zombie aggressor = spawn(helper, 2);
        face(success, aggressor);
        face(failure, aggressor);

        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.FLAME).breathLevel(50).stat(StatType.DEXTERITY, DEXTERITY)
                .techniques(TechniqueId.FLAME_EMBER_GUARD)
                .build();

        int window = TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get();
        int[] iframes = new int[1];
        boolean[] rooted = new boolean[1];
        ServerScheduler.schedule(1, () -> {
            Techniques.get(TechniqueId.FLAME_EMBER_GUARD).executor().accept(success, cap);
            Techniques.get(TechniqueId.FLAME_EMBER_GUARD).executor().accept(failure, cap);
        });
        ServerScheduler.schedule(2, () -> {
            success.f_19802_ = 0;
            AttackContext.withPriority(INCOMING_PRIORITY,
                    () -> success.m_6469_(helper.m_177100_().m_269111_().m_269333_(aggressor), INCOMING_DAMAGE));
            // Read in the same tick as the hit, so the count must equal the configured
            // invulnerability ticks exactly.
            iframes[0] = CombatStateProvider.get(success).getIFramesTicks();
        });
        // 1 + window + 1 is the first tick after the window cast at tick 1 has ended; the check
        // passes only when BLOCK_MOVE and BLOCK_SKILLS are both active on the failing caster.
        ServerScheduler.schedule(1 + window + 1, () -> rooted[0] =
                ControlApi.hasActiveFlag(failure, ControlFlag.BLOCK_MOVE)
                        && ControlApi.hasActiveFlag(failure, ControlFlag.BLOCK_SKILLS));

        // window + 20 falls after the penalty read at window + 2.
        helper.m_177306_(window + 20, () -> {
            int observedIFrames = iframes[0];
            boolean observedRoot = rooted[0];
            success.m_146870_();
            failure.m_146870_();
            aggressor.m_146870_();
            helper.m_246336_(observedIFrames == TechniqueBalanceConfig.COMMON.flameEmberGuardInvulnerabilityTicks.get(),
                    "Parry i-frames expected=" + TechniqueBalanceConfig.COMMON.flameEmberGuardInvulnerabilityTicks.get()
                            + " actual=" + observedIFrames);
            helper.m_246336_(observedRoot, "An expired Ember Guard window must root and silence its own caster");
            helper.m_177412_();
        });
    }

    /**
     * One constructed hit lands while the shield holds and a second one after it has
     * closed.
     */
    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-defence-shield", m_177042_ = 300)
    public static void bloomingUndulationRefusesLowerPriorityWhileItsShieldHolds(GameTestHelper helper) {
        lane(helper);
        Zombie defender = spawn(helper, 0);
        Zombie aggressor = spawn(helper, 2);
        face(defender, aggressor);
        face(aggressor, defender);

        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.FLAME).breathLevel(50).stat(StatType.DEXTERITY, DEXTERITY)
                .techniques(TechniqueId.FLAME_BLOOMING_UNDULATION)
                .build();

        int shield = TechniqueBalanceConfig.COMMON.flameBloomingUndulationDPDurationTicks.get();
        int priority = TechniqueBalanceConfig.COMMON.flameBloomingUndulationDP.get();
        // Runs at test start, before anything is scheduled, so a config change that breaks the
        // probe's premise fails with its own message instead of a misleading shield result.
        helper.m_246336_(INCOMING_PRIORITY < priority,
                "This probe needs the incoming priority to sit under the shield; it no longer does");

        List<Boolean> stopped = new ArrayList<>();
        ServerScheduler.schedule(1, () -> Techniques.get(TechniqueId.FLAME_BLOOMING_UNDULATION)
                .executor().accept(defender, cap));
        // Delay 2 lands inside a shield opened at tick 1 and shield + 5 lands after it ends, so
        // the expected record is [true, false], in that order.
        for (int delay : new int[]{2, shield + 5}) {
            ServerScheduler.schedule(1 + delay, () -> {
                float before = defender.m_21223_();
                defender.f_19802_ = 0;
                AttackContext.withPriority(INCOMING_PRIORITY,
                        () -> defender.m_6469_(helper.m_177100_().m_269111_().m_269333_(aggressor), INCOMING_DAMAGE));
                stopped.add(defender.m_21223_() >= before);
                defender.m_21153_(SURVIVING_HEALTH);
            });
        }

        // shield + 30 waits past the later hit at tick 1 + shield + 5.
        helper.m_177306_(shield + 30, () -> {
            List<Boolean> observed = List.copyOf(stopped);
            defender.m_146870_();
            aggressor.m_146870_();
            helper.m_246336_(observed.equals(List.of(true, false)),
                    "Blooming Undulation should refuse AP " + INCOMING_PRIORITY + " while its DP "
                            + priority + " shield holds and allow it afterwards: " + observed);
            helper.m_177412_();
        });
    }

    /**
     * Records the tick and amount of each hit on the target and compares them with the
     * wavefront's geometry and the declared damage.
     */
    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-defence-wavefront", m_177042_ = 300)
    public static void bloomingUndulationWavefrontMatchesItsGeometry(GameTestHelper helper) {
        lane(helper);
        Zombie caster = spawn(helper, 0);
        Zombie target = spawn(helper, 2);
        face(caster, target);

        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.FLAME).breathLevel(50).stat(StatType.DEXTERITY, DEXTERITY)
                .techniques(TechniqueId.FLAME_BLOOMING_UNDULATION)
                .build();

        // The recorder fills the ticks and damage lists read below; registering it before the cast
        // and unregistering it in the verdict limits it to this test's hits.
        FormTimingTests.DamageRecorder recorder =
                new FormTimingTests.DamageRecorder(caster, target);
        MinecraftForge.EVENT_BUS.register(recorder);

        ServerScheduler.schedule(1, () -> Techniques.get(TechniqueId.FLAME_BLOOMING_UNDULATION)
                .executor().accept(caster, cap));

        int sweep = TechniqueBalanceConfig.COMMON.flameBloomingUndulationSweepTicks.get();
        int executeDelay = InternalMechanicsConfig.COMMON.flameBloomingUndulationExecuteDelayTicks.get();
        // The wait covers the execute delay plus the full sweep, with a 20 tick margin, so every
        // wavefront step has run.
        helper.m_177306_(executeDelay + sweep + 20, () -> {
            MinecraftForge.EVENT_BUS.unregister(recorder);
            List<Integer> ticks = List.copyOf(recorder.ticks);
            List<Float> damage = List.copyOf(recorder.damage);
            double distance = target.m_20182_().m_82546_(caster.m_20182_()).m_165924_();
            float width = target.m_20205_();
            caster.m_146870_();
            target.m_146870_();

            // The target's distance goes through axialDistance, and half its width is the last
            // argument; the check below treats a negative step as the target being out of reach.
            int step = BloomingUndulationGeometry.firstReachingStep(
                    TechniqueBalanceConfig.COMMON.flameBloomingUndulationConeLength.get(), sweep,
                    BloomingUndulationGeometry.axialDistance(distance), width / 2f);
            helper.m_246336_(step >= 0, "The target should be inside the wavefront's reach");
            // Exactly one hit is expected, at the tick sweepTick gives for that step; a second hit
            // or a different tick fails the equality.
            List<Integer> expected = List.of(BloomingUndulationGeometry.sweepTick(executeDelay, step));
            helper.m_246336_(ticks.equals(expected),
                    "Blooming Undulation wavefront expected=" + expected + " actual=" + ticks);

            // The tolerance is 0.0001 of the declared value with a floor of 0.0001; for example, a
            // declared 20 allows a difference of up to 0.002.
            float declared = TechniqueHelpers.calculateTechniqueDamage(
                    TechniqueBalanceConfig.COMMON.flameBloomingUndulationDamage.get().floatValue(),
                    TechniqueBalanceConfig.COMMON.flameBloomingUndulationDamagePerLevel.get().floatValue(),
                    DEXTERITY);
            helper.m_246336_(Math.abs(damage.get(0) - declared) <= Math.max(0.0001f, declared * 0.0001f),
                    "Blooming Undulation damage expected=" + declared + " actual=" + damage);
            helper.m_177412_();
        });
    }

    /**
     * Fills x and z from -20 to 20, 41 by 41 columns, with one block at y 0 and another block type
     * at y 1 through 6, so zombies spawned at y 1 find the same footing in every test.
     */
    private static void lane(GameTestHelper helper) {
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                helper.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
                for (int y = 1; y <= 6; y++) {
                    helper.m_177245_(new BlockPos(x, y, z), Blocks.f_50016_);
                }
            }
        }
    }

    /**
     * Every test places its zombies on the z axis at x 0, so face only has to turn them along z.
     * The starting value of 1000 equals SURVIVING_HEALTH, the amount each test restores after a
     * hit.
     */
    private static Zombie spawn(GameTestHelper helper, int z) {
        Zombie entity = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, z));
        entity.m_21557_(true);
        entity.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        entity.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        entity.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        entity.m_21153_(1000.0F);
        entity.m_20242_(true);
        return entity;
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90. An actor at z 0 facing z 2 has dx 0 and dz 2, so
     * atan2 gives 90 degrees and the yaw is 0. The same yaw goes to two setters and one field so
     * they agree, and the last call passes 0.
     */
    private static void face(LivingEntity actor, LivingEntity at) {
        double dx = at.m_20185_() - actor.m_20185_();
        double dz = at.m_20189_() - actor.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        actor.m_146922_(yaw);
        actor.m_5616_(yaw);
        actor.f_20883_ = yaw;
        actor.m_146926_(0);
    }
}
