/*
 * Game tests that fire a Water or Thunder movement technique from a testing NPC toward or away
 * from a zombie placed 8 or 16 blocks along +X, then check the run against BalanceModelAccess.
 * measure prepares a flat area, spawns both entities and, after a delay, runs the technique. It
 * samples the caster's offset from its start once per tick while a DamageRecorder collects hits. A
 * later callback compares the samples with the model's positions and threshold tick, using
 * firstThreshold and segmentDistance for the observed threshold, then checks hit ticks and
 * first-hit damage before removing the entities and passing.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity;
import io.github.dramebex.kimetsucraft.player.StatType;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Compares Water/Thunder movement techniques against the balance model: positions, threshold tick and hits. */
@GameTestHolder("kimetsucraft")
@PrefixGameTestTemplate(false)
public final class MovementTimingTests {

    private static final String PLATFORM = "formtimingtests.balance_platform";
    /**
     * Number of samples taken after casting; the position list must end with OBSERVE_TICKS + 1
     * entries, because index 0 holds the zero offset at cast time, so index n is the offset n
     * ticks later.
     */
    private static final int OBSERVE_TICKS = 30;

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-water-approach8", m_177042_ = 250, m_177045_ = false)
    public static void waterApproach8(GameTestHelper helper) {
        // Approach cases measure against a 2-block range around the target.
        measure(helper, TechniqueId.WATER_SURGING_CURRENT, 8, false, 2.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-water-approach16", m_177042_ = 250, m_177045_ = false)
    public static void waterApproach16(GameTestHelper helper) {
        measure(helper, TechniqueId.WATER_SURGING_CURRENT, 16, false, 2.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-water-escape8", m_177042_ = 250, m_177045_ = false)
    public static void waterEscape8(GameTestHelper helper) {
        // Escape cases pass the starting distance as the range, so the threshold is the first tick
        // the caster is farther from the target than where it began; at tick 0 the distance equals
        // the range exactly and does not count.
        measure(helper, TechniqueId.WATER_SURGING_CURRENT, 8, true, 8.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-water-escape16", m_177042_ = 250, m_177045_ = false)
    public static void waterEscape16(GameTestHelper helper) {
        measure(helper, TechniqueId.WATER_SURGING_CURRENT, 16, true, 16.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-thunder-approach8", m_177042_ = 250, m_177045_ = false)
    public static void thunderApproach8(GameTestHelper helper) {
        measure(helper, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 8, false, 2.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-thunder-approach16", m_177042_ = 250, m_177045_ = false)
    public static void thunderApproach16(GameTestHelper helper) {
        measure(helper, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 16, false, 2.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-thunder-escape8", m_177042_ = 250, m_177045_ = false)
    public static void thunderEscape8(GameTestHelper helper) {
        measure(helper, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 8, true, 8.0);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "move-thunder-escape16", m_177042_ = 250, m_177045_ = false)
    public static void thunderEscape16(GameTestHelper helper) {
        measure(helper, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 16, true, 16.0);
    }

    private static void measure(
        GameTestHelper helper, TechniqueId id, int targetDistance, boolean escape, double range
    ) {
        ServerLevel level = helper.m_177100_();
        // Sets a per-chunk flag to true on chunks 30..36 by 30..34, which contain the block area
        // built below (480 / 16 = 30, 576 / 16 = 36); the same chunks are set back to false during
        // cleanup.
        for (int cx = 30; cx <= 36; cx++) {
            for (int cz = 30; cz <= 34; cz++) {
                level.m_8602_(cx, cz, true);
            }
        }

        // The area runs 32 blocks behind the origin and 64 ahead along X, and 20 to each side
        // along Z, with a floor at y=63 and six layers of a second block state above it.
        Vec3 origin = new Vec3(512.5, 64.0, 512.5);
        for (int x = 480; x <= 576; x++) {
            for (int z = 492; z <= 532; z++) {
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
                for (int y = 64; y <= 69; y++) {
                    level.m_46597_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }

        TestingNpcEntity caster = ModEntities.TESTING_NPC.get().m_20615_(level);
        helper.m_246336_(caster != null, "Testing NPC was not created");
        caster.m_146884_(origin);
        // A yaw of -90 faces +X, toward the target, for an approach, and 90 faces away from it for
        // an escape; the head is turned to match.
        caster.m_146922_(escape ? 90.0f : -90.0f);
        caster.m_5616_(caster.m_146908_());
        caster.m_6853_(true);
        level.m_7967_(caster);

        Zombie target = new Zombie(EntityType.f_20501_, level);
        target.m_21557_(true);
        // The target sits exactly targetDistance along +X at the caster's height, the same point
        // firstThreshold measures against.
        target.m_146884_(origin.m_82520_(targetDistance, 0.0, 0.0));
        // A 1000-point health pool keeps the target alive through any hits, and the armor
        // attribute is zeroed.
        target.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        target.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        target.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        target.m_21153_(1000.0f);
        level.m_7967_(target);
        caster.m_6710_(target);

        // The breath data is not attached to the caster; it is handed straight to the technique
        // executor, with Water or Thunder breath chosen to match the technique.
        MobBreathData cap = MobBreathData.builder()
            .breath(id == TechniqueId.WATER_SURGING_CURRENT ? BreathType.WATER : BreathType.THUNDER)
            .breathLevel(50)
            .stat(StatType.DEXTERITY, 12)
            .stat(StatType.CONCENTRATION, 12)
            .techniques(id)
            .build();

        // Waits 10 test ticks, then one more scheduler tick, before casting; the facing is set
        // again and velocity zeroed so the cast starts from rest in the intended direction.
        helper.m_177306_(10, () -> ServerScheduler.schedule(1, () -> {
            caster.m_146922_(escape ? 90.0f : -90.0f);
            caster.m_5616_(caster.m_146908_());
            caster.m_20256_(Vec3.f_82478_);
            List<Vec3> actual = new ArrayList<>();
            actual.add(Vec3.f_82478_);
            var recorder = new FormTimingTests.DamageRecorder(caster, target);
            MinecraftForge.EVENT_BUS.register(recorder);
            Techniques.get(id).executor().accept(caster, cap);
            for (int tick = 1; tick <= OBSERVE_TICKS; tick++) {
                // Each sample is scheduled for its own tick, so the list fills in tick order and
                // actual.get(n) is the caster's offset from origin n ticks after the cast.
                ServerScheduler.schedule(tick, () -> actual.add(caster.m_20182_().m_82546_(origin)));
            }

            helper.m_177306_(50, () -> {
                List<Vec3> expected = BalanceModelAccess.movementPositions(
                    id.name(), escape, targetDistance, OBSERVE_TICKS
                );
                int threshold = BalanceModelAccess.movementThresholdTick(
                    id.name(), escape, targetDistance, range, OBSERVE_TICKS
                );
                // Positions are compared only up to the model's threshold tick, or through every
                // observed tick when the model reports none (-1).
                int compareThrough = threshold < 0 ? OBSERVE_TICKS : threshold;
                // Checked first so the per-tick loop never reads past the sampled list.
                helper.m_246336_(actual.size() == OBSERVE_TICKS + 1, "Missing movement samples: " + actual.size());
                for (int tick = 0; tick <= compareThrough; tick++) {
                    helper.m_246336_(
                        actual.get(tick).m_82554_(expected.get(tick)) < 0.00001,
                        id + " " + (escape ? "escape" : "approach") + " tick " + tick
                            + " expected=" + expected.get(tick) + " actual=" + actual.get(tick)
                    );
                }
                // The model's threshold must match the threshold found from the real samples,
                // including -1 when neither reaches it.
                int observed = firstThreshold(actual, targetDistance, range, escape);
                helper.m_246336_(observed == threshold,
                    id + " threshold expected=" + threshold + " actual=" + observed);

                List<Integer> expectedHits = Arrays.stream(
                    BalanceModelAccess.movementHitTicks(id.name(), escape, targetDistance, OBSERVE_TICKS)
                ).boxed().toList();
                // List equality, so hit ticks must match in both order and count.
                helper.m_246336_(recorder.ticks.equals(expectedHits),
                    id + " movement hits expected=" + expectedHits + " actual=" + recorder.ticks);
                if (!expectedHits.isEmpty()) {
                    TechniqueBalanceConfig.Common config = TechniqueBalanceConfig.COMMON;
                    // The expected damage uses the technique's base and per-level config values
                    // with 12, the same value given to the caster's stats.
                    float expectedDamage = TechniqueHelpers.calculateTechniqueDamage(
                        (id == TechniqueId.WATER_SURGING_CURRENT
                            ? config.waterDashDamage
                            : config.thunderThunderclapDamage).get().floatValue(),
                        (id == TechniqueId.WATER_SURGING_CURRENT
                            ? config.waterDashDamagePerLevel
                            : config.thunderThunderclapDamagePerLevel).get().floatValue(),
                        12
                    );
                    // Only the first recorded hit is checked, within a relative tolerance of 0.01%
                    // with a floor of 0.0001; for an expected 10.0 the allowed error is 0.001.
                    helper.m_246336_(
                        Math.abs(recorder.damage.get(0) - expectedDamage)
                            <= Math.max(0.0001f, expectedDamage * 0.0001f),
                        id + " movement damage expected=" + expectedDamage + " actual=" + recorder.damage
                    );
                }

                // The recorder is unregistered, the entities removed and the chunk flags reset
                // before the test is marked successful.
                MinecraftForge.EVENT_BUS.unregister(recorder);
                caster.m_146870_();
                target.m_146870_();
                for (int cx = 30; cx <= 36; cx++) {
                    for (int cz = 30; cz <= 34; cz++) {
                        level.m_8602_(cx, cz, false);
                    }
                }
                helper.m_177412_();
            });
        }));
    }

    /**
     * Returns the first sample tick at which the threshold is met, or -1 if none is. Escape means
     * the caster is farther than range from the target. Approach means the path between two
     * consecutive samples comes within range, which catches a fast move that passes the target
     * between samples.
     */
    private static int firstThreshold(List<Vec3> samples, double targetDistance, double range, boolean escape) {
        Vec3 target = new Vec3(targetDistance, 0.0, 0.0);
        // Sample 0 is checked separately because the approach case needs a previous sample and so
        // starts at tick 1.
        if (escape && samples.get(0).m_82554_(target) > range) return 0;
        for (int tick = 1; tick < samples.size(); tick++) {
            // Example approach with target at 8 and range 2: samples at x=0 then x=12 are 8 and 4
            // away at their ends, but the segment passes through the target at distance 0, so tick
            // 1 is returned.
            if (escape) {
                if (samples.get(tick).m_82554_(target) > range) return tick;
            } else if (segmentDistance(samples.get(tick - 1), samples.get(tick), target) <= range) {
                return tick;
            }
        }
        return -1;
    }

    /**
     * Distance from point to the closest point on the segment, found by projecting onto the
     * segment and clamping the projection to its ends.
     */
    private static double segmentDistance(Vec3 start, Vec3 end, Vec3 point) {
        Vec3 segment = end.m_82546_(start);
        // A segment of near-zero length (squared length up to 1e-12) is treated as a single point,
        // which avoids dividing by zero below.
        if (segment.m_82556_() <= 1.0E-12) return start.m_82554_(point);
        // Example: start (0,0,0), end (4,0,0), point (2,3,0) gives t = 8 / 16 = 0.5, closest point
        // (2,0,0) and distance 3.
        double t = Math.max(0.0, Math.min(1.0, point.m_82546_(start).m_82526_(segment) / segment.m_82556_()));
        Vec3 closest = start.m_82549_(segment.m_82490_(t));
        return closest.m_82554_(point);
    }
}
