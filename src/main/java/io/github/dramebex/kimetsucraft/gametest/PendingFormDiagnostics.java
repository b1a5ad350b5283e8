/*
 * Runs flame-breathing techniques between two zombies on a generated platform and checks or
 * reports when and how hard they hit. Each test hands a technique id and an observe count to
 * verifyFirstHit or measure. Both build the platform, spawn a caster and a target, aim the caster,
 * register a FormTimingTests.DamageRecorder on the Forge event bus and schedule the technique. The
 * observe callback unregisters the recorder first. verifyFirstHit then compares the recorded ticks
 * and damage with BalanceModelAccess; measure only reports them as text.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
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

@GameTestHolder("kimetsucraft")
@PrefixGameTestTemplate(false)
public final class PendingFormDiagnostics {

    /**
     * Template name shared by all six tests; each test rebuilds its own floor with
     * preparePlatform.
     */
    private static final String PLATFORM = "formtimingtests.balance_platform";

    private PendingFormDiagnostics() {
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-chain", m_177042_ = 300)
    public static void chain(GameTestHelper helper) {
        verifyFirstHit(helper, TechniqueId.FLAME_BLAZING_CHAIN, 20);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-unknowing", m_177042_ = 300)
    public static void unknowing(GameTestHelper helper) {
        verifyFirstHit(helper, TechniqueId.FLAME_UNKNOWING_FIRE, 20);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-rising", m_177042_ = 300)
    public static void rising(GameTestHelper helper) {
        verifyFirstHit(helper, TechniqueId.FLAME_RISING_SCORCHING_SUN, 10);
    }

    /**
     * Blazing Universe and Rengoku go through measure, so their recorded ticks, damage and
     * positions are reported rather than compared with expected values.
     */
    @GameTest(m_177046_ = PLATFORM, m_177043_ = "diag-universe", m_177042_ = 300,
        m_177049_ = 3, m_177048_ = 3, m_177045_ = false)
    public static void universe(GameTestHelper helper) {
        measure(helper, TechniqueId.FLAME_BLAZING_UNIVERSE, BreathType.FLAME, 100);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "flame-tiger", m_177042_ = 300,
        m_177049_ = 3, m_177048_ = 3)
    public static void tiger(GameTestHelper helper) {
        verifyFirstHit(helper, TechniqueId.FLAME_TIGER, 15);
    }

    @GameTest(m_177046_ = PLATFORM, m_177043_ = "diag-rengoku", m_177042_ = 300, m_177045_ = false)
    public static void rengoku(GameTestHelper helper) {
        measure(helper, TechniqueId.FLAME_RENGOKU, BreathType.FLAME, 110);
    }

    /**
     * Passes only when the recorded hit ticks equal the balance model's list in order and exactly
     * one damage value close to the model's damage was recorded within the observe window.
     */
    private static void verifyFirstHit(GameTestHelper helper, TechniqueId id, int observe) {
        preparePlatform(helper);
        Zombie caster = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, 0));
        caster.m_21557_(false);
        // Same goal removal as in measure, so the caster keeps the yaw set by face.
        caster.f_21345_.m_262460_(goal -> true);
        caster.f_21346_.m_262460_(goal -> true);
        Zombie target = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, 2));
        target.m_21557_(true);
        // These two attributes are zeroed only here; measure leaves them at their defaults, so the
        // two paths do not fight identical targets.
        target.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        target.m_21051_(Attributes.f_22285_).m_22100_(0.0);
        target.m_21051_(Attributes.f_22276_).m_22100_(10000.0);
        target.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        target.m_21153_(10000.0f);
        target.m_20242_(true);
        face(caster, target);

        // Breath level 50 and stat 12 are fixed; the 12 must match the argument given to
        // flameDamage below, or the expected damage is for another stat.
        MobBreathData cap = MobBreathData.builder().breath(BreathType.FLAME).breathLevel(50)
            .stat(StatType.DEXTERITY, 12).stat(StatType.CONCENTRATION, 12)
            .techniques(id).build();
        var recorder = new FormTimingTests.DamageRecorder(caster, target);
        MinecraftForge.EVENT_BUS.register(recorder);
        // The executor gets the same caster and cap; it is scheduled with delay 1 and the recorder
        // is registered beforehand.
        ServerScheduler.schedule(1, () -> Techniques.get(id).executor().accept(caster, cap));
        helper.m_177306_(observe, () -> {
            MinecraftForge.EVENT_BUS.unregister(recorder);
            // flameHitTicks yields an int array, boxed so List.equals can compare it with the
            // recorder's tick list element by element.
            List<Integer> expectedTicks = Arrays.stream(BalanceModelAccess.flameHitTicks(id.name()))
                .boxed().toList();
            var expectedDamage = BalanceModelAccess.flameDamage(id.name(), 12);
            // The tolerance is the larger of 0.0001 and 0.01% of the expected value: 20.0 expected
            // allows 0.002, while 0.5 expected gives 0.00005, so the 0.0001 floor applies. Two
            // hits fail even if the first matches.
            var damageMatches = recorder.damage.size() == 1
                && Math.abs(recorder.damage.get(0) - expectedDamage)
                    <= Math.max(0.0001f, expectedDamage * 0.0001f);
            // Both entities are handled before the checks, so this runs whatever the checks
            // decide.
            caster.m_146870_();
            target.m_146870_();
            helper.m_246336_(recorder.ticks.equals(expectedTicks),
                id + " expected ticks=" + expectedTicks + " actual=" + recorder.ticks);
            helper.m_246336_(damageMatches,
                id + " expected damage=" + expectedDamage
                    + " actual=" + recorder.damage);
            helper.m_177412_();
        });
    }

    /**
     * Same setup as verifyFirstHit but with a caller-chosen breath type and no expectations; the
     * observed values leave the test only through the result string.
     */
    private static void measure(GameTestHelper helper, TechniqueId id, BreathType breath, int observe) {
        preparePlatform(helper);
        Zombie caster = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, 0));
        caster.m_21557_(false);
        // Drop all goals and target goals so only the technique moves or aims the caster.
        caster.f_21345_.m_262460_(goal -> true);
        caster.f_21346_.m_262460_(goal -> true);
        Zombie target = helper.m_177176_(EntityType.f_20501_, new BlockPos(0, 1, 2));
        target.m_21557_(true);
        target.m_21051_(Attributes.f_22276_).m_22100_(10000.0);
        target.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        target.m_21153_(10000.0f);
        target.m_20242_(true);
        face(caster, target);
        MobBreathData cap = MobBreathData.builder().breath(breath).breathLevel(50)
            .stat(StatType.DEXTERITY, 12).stat(StatType.CONCENTRATION, 12)
            .techniques(id).build();
        var recorder = new FormTimingTests.DamageRecorder(caster, target);
        MinecraftForge.EVENT_BUS.register(recorder);
        ServerScheduler.schedule(1, () -> Techniques.get(id).executor().accept(caster, cap));
        helper.m_177306_(observe, () -> {
            MinecraftForge.EVENT_BUS.unregister(recorder);
            // Positions are included so a technique that moves the caster or target can be traced
            // alongside its hit ticks.
            var result = "PENDING_FORM " + id + " ticks=" + recorder.ticks
                + " damage=" + recorder.damage + " caster=" + caster.m_20182_()
                + " target=" + target.m_20182_();
            caster.m_146870_();
            target.m_146870_();
            helper.m_177284_(result);
        });
    }

    /**
     * Writes one block at y=0 and another at y 1 to 12 over x -20..48 and z -20..20, 69 by 41
     * columns, reaching further along +x than along z.
     */
    private static void preparePlatform(GameTestHelper helper) {
        for (int x = -20; x <= 48; x++) {
            for (int z = -20; z <= 20; z++) {
                helper.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
                for (int y = 1; y <= 12; y++) {
                    helper.m_177245_(new BlockPos(x, y, z), Blocks.f_50016_);
                }
            }
        }
    }

    private static void face(LivingEntity caster,
        LivingEntity target) {
        var dx = target.m_20185_() - caster.m_20185_();
        var dz = target.m_20189_() - caster.m_20189_();
        // Yaw is the atan2 angle shifted by 90 degrees; for caster (0,0) and target (0,2), dx=0
        // and dz=2 give 90-90=0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        caster.m_146922_(yaw);
        caster.m_5616_(yaw);
        // The same yaw goes to three fields and pitch is zeroed, so all of them face the target at
        // the cast.
        caster.f_20883_ = yaw;
        caster.m_146926_(0.0f);
    }
}
