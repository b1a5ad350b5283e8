/*
 * Runs game tests that cast water-breathing techniques from a zombie caster at a zombie target and
 * compare what the game does with a balance model. Each applied-timing test resets the area,
 * spawns and aligns both mobs, builds a breath capability holding one technique, schedules that
 * technique's executor and records damage through an event-bus listener. When the OBSERVE_TICKS
 * callback runs, it checks the recorded ticks against the model's applied ticks, and checks that
 * those ticks lie within the model's attempt ticks. The Dead Calm stance test instead checks
 * control flags and combat state on the caster, and compares the model's stance values with
 * config.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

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
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Asserts that the balance model's applied ticks for water forms match the
 * ticks on which the game actually applies damage.
 */
@GameTestHolder("kimetsucraft")
@PrefixGameTestTemplate(false)
public final class WaterFormTests {

    /**
     * Template name shared by every test in this class.
     */
    private static final String PLATFORM = "formtimingtests.balance_platform";
    /**
     * Used for both the DEXTERITY and the CONCENTRATION stat in every capability built here.
     */
    private static final int DEXTERITY = 12;
    /**
     * Gap in blocks along z between caster and target. It is also passed to the model queries, so
     * the model is asked about the same gap the mobs stand at.
     */
    private static final int DISTANCE = 2;
    /**
     * Delay before the applied-timing checks run. Damage that lands later is never recorded.
     */
    private static final int OBSERVE_TICKS = 100;

    private WaterFormTests() {
    }

    /* ---- Applied timing ---- */

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-water-whirlpool", m_177042_ = 400)
    public static void whirlpoolAppliedTiming(GameTestHelper helper) {
        assertModelMatchesGame(helper, TechniqueId.WATER_WHIRLPOOL);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-water-flux", m_177042_ = 400)
    public static void constantFluxAppliedTiming(GameTestHelper helper) {
        assertModelMatchesGame(helper, TechniqueId.WATER_CONSTANT_FLUX);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-water-calm", m_177042_ = 400)
    public static void deadCalmAppliedTiming(GameTestHelper helper) {
        assertModelMatchesGame(helper, TechniqueId.WATER_DEAD_CALM);
    }

    /* ---- Self-buff techniques ---- */

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "balance-water-calm-stance", m_177042_ = 400)
    public static void deadCalmInstallsDefensiveStance(GameTestHelper helper) {
        clearLane(helper);
        LivingEntity caster = spawnCaster(helper);
        LivingEntity target = spawnTarget(helper, caster);
        faceEachOther(caster, target);
        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.WATER)
                .breathLevel(50)
                .stat(StatType.DEXTERITY, DEXTERITY)
                .stat(StatType.CONCENTRATION, DEXTERITY)
                .techniques(TechniqueId.WATER_DEAD_CALM)
                .build();
        // The executor is called directly on the caster with the built capability, scheduled with
        // delay 1. The checks passed with delay 3 then see whatever state the cast installed.
        ServerScheduler.schedule(1, () -> Techniques.get(TechniqueId.WATER_DEAD_CALM).executor().accept(caster, cap));
        helper.m_177306_(3, () -> {
            int window = TechniqueBalanceConfig.COMMON.waterDeadCalmDPDurationTicks.get();
            helper.m_246336_(ControlApi.hasActiveFlag(caster, ControlFlag.BLOCK_MOVE), "Dead Calm did not root its caster");
            helper.m_246336_(ControlApi.hasActiveFlag(caster, ControlFlag.BLOCK_SKILLS), "Dead Calm did not silence its caster");
            // If the caster lacks the combat capability, the invulnerability and priority checks
            // are skipped rather than failed.
            caster.getCapability(CombatStateProvider.CAPABILITY).ifPresent(state -> {
                helper.m_246336_(state.getIFramesTicks() > 0, "Dead Calm did not extend its caster's invulnerability");
                helper.m_246336_(state.getPriorityShieldPriority()
                        == TechniqueBalanceConfig.COMMON.waterDeadCalmDP.get(),
                        "Dead Calm installed the wrong defence priority: " + state.getPriorityShieldPriority());
            });
            // Index 0 is the model's stance window, compared with the duration config. Index 1 is
            // its shield priority, compared with the same config the live combat state was checked
            // against.
            int[] stance = BalanceModelAccess.deadCalmStance();
            helper.m_246336_(stance[0] == window, "Model stance window " + stance[0] + " differs from config " + window);
            helper.m_246336_(stance[1] == TechniqueBalanceConfig.COMMON.waterDeadCalmDP.get(),
                    "Model shield priority " + stance[1] + " differs from config");
            caster.m_146870_();
            target.m_146870_();
            helper.m_177412_();
        });
    }

    /* ---- Shared harness ---- */

    private static void assertModelMatchesGame(GameTestHelper helper, TechniqueId id) {
        clearLane(helper);
        LivingEntity caster = spawnCaster(helper);
        LivingEntity target = spawnTarget(helper, caster);
        faceEachOther(caster, target);
        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.WATER)
                .breathLevel(50)
                .stat(StatType.DEXTERITY, DEXTERITY)
                .stat(StatType.CONCENTRATION, DEXTERITY)
                .techniques(id)
                .build();

        // The recorder is registered before the cast is scheduled, so the first damage tick cannot
        // be missed.
        FormTimingTests.DamageRecorder recorder = new FormTimingTests.DamageRecorder(caster, target);
        MinecraftForge.EVENT_BUS.register(recorder);
        ServerScheduler.schedule(1, () -> Techniques.get(id).executor().accept(caster, cap));
        helper.m_177306_(OBSERVE_TICKS, () -> {
            // Unregistering first stops later events from adding to the lists that are about to be
            // compared.
            MinecraftForge.EVENT_BUS.unregister(recorder);
            List<Integer> applied = Arrays.stream(BalanceModelAccess.waterAppliedTicks(id.name(), DISTANCE))
                    .boxed().toList();
            List<Integer> attempts = Arrays.stream(BalanceModelAccess.waterHitTicks(id.name(), DISTANCE))
                    .boxed().toList();
            // This is built before the mobs are removed, so the failure message carries their
            // positions at check time.
            String observed = "ticks=" + recorder.ticks + " damage=" + recorder.damage
                    + " caster=" + caster.m_20182_() + " target=" + target.m_20182_();
            caster.m_146870_();
            target.m_146870_();
            // List equality means the recorded ticks must match the model's applied ticks in order
            // and count. A missing, extra or doubled hit fails the test.
            helper.m_246336_(recorder.ticks.equals(applied),
                    id + " applied expected=" + applied + " actual=" + recorder.ticks + " (" + observed + ")");
            // Each applied tick must also appear among the model's attempt ticks. containsAll
            // ignores how many times a tick appears.
            helper.m_246336_(attempts.containsAll(applied),
                    id + " model attempts " + attempts + " do not cover applied " + applied);
            helper.m_177412_();
        });
    }

    private static void clearLane(GameTestHelper helper) {
        // Covers x from -20 to 48 and z from -20 to 20, which is 69 by 41 columns. In each column,
        // y 0 gets one block and y 1 to 12 get another, so every column is reset the same way
        // before the mobs spawn.
        for (int x = -20; x <= 48; x++) {
            for (int z = -20; z <= 20; z++) {
                helper.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
                for (int y = 1; y <= 12; y++) {
                    helper.m_177245_(new BlockPos(x, y, z), Blocks.f_50016_);
                }
            }
        }
    }

    private static LivingEntity spawnCaster(GameTestHelper helper) {
        Zombie caster = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, 0));
        caster.m_21557_(false);
        // Both predicates match every goal, so all goals are removed. The caster then acts only
        // through the scheduled executor and keeps the facing set by faceEachOther.
        caster.f_21345_.m_262460_(goal -> true);
        caster.f_21346_.m_262460_(goal -> true);
        return caster;
    }

    private static LivingEntity spawnTarget(GameTestHelper helper, LivingEntity caster) {
        // Placed DISTANCE blocks along +z from the caster, the direction faceEachOther turns the
        // caster toward.
        Zombie target = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, DISTANCE));
        target.m_21557_(true);
        // Three attributes are pinned to fixed base values and a matching 10000 is set directly,
        // so every run starts the target from the same numbers.
        target.m_21051_(Attributes.f_22276_).m_22100_(10000.0D);
        target.m_21051_(Attributes.f_22284_).m_22100_(0.0D);
        target.m_21051_(Attributes.f_22278_).m_22100_(1.0D);
        target.m_21153_(10000.0F);
        target.m_20242_(true);
        return target;
    }

    private static void faceEachOther(LivingEntity caster, LivingEntity target) {
        double dx = target.m_20185_() - caster.m_20185_();
        double dz = target.m_20189_() - caster.m_20189_();
        // Converts the horizontal offset to a yaw by subtracting 90 degrees from atan2. For this
        // target at dx 0 and dz 2, atan2 gives 90, so the yaw is 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        // The same yaw is written through three members so the caster's facing values agree, and
        // the pitch is then zeroed.
        caster.m_146922_(yaw);
        caster.m_5616_(yaw);
        caster.f_20883_ = yaw;
        caster.m_146926_(0.0F);
    }
}
