/*
 * Checks that the damage and mark rules the balance model assumes match what the running game
 * does, using a zombie dummy spawned on a shared platform for each test. Four tests cover the
 * hurt-invulnerability window, three cover Thunder mark stacking and spending, and one compares
 * armour mitigation with DamageCalculator.simulateVanilla. Each test fails through the helper with
 * a message naming the expected and observed numbers, then marks itself successful at the end.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.combat.DamageCalculator;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkRules;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Kiem tra rang balance model khop voi game: cua so iframe, xep chong dau Thunder
 * va giam sat thuong cua giap.
 */
@GameTestHolder("kimetsucraft")
public final class BalanceCorrespondenceTests {

    private static final String PLATFORM = "balance_platform";
    /**
     * Tight tolerance used only where health must stay unchanged; tests that compare applied
     * damage allow 0.01.
     */
    private static final float TOLERANCE = 1e-4F;
    private static final int VANILLA_IFRAME_TICKS = 20;
    /**
     * Half the window, 10 ticks: a hit that is no stronger than the last one is refused while the
     * counter is above this gate.
     */
    private static final int VANILLA_IFRAME_GATE = VANILLA_IFRAME_TICKS / 2;

    private BalanceCorrespondenceTests() {}

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void equalHitInsideWindowIsRefused(GameTestHelper helper) {
        // The dummy starts at full health with the counter at zero, so the first hit lands in
        // full.
        LivingEntity target = spawnDummy(helper);

        float before = target.m_21223_();
        hurtGeneric(target, 6);
        float afterFirst = target.m_21223_();

        if (afterFirst >= before) {
            helper.m_177284_("the first hit did not land at all");
        }
        // The first hit must have pushed the counter above the gate, or the second hit would not
        // be tested inside the window.
        if (target.f_19802_ <= VANILLA_IFRAME_GATE) {
            helper.m_177284_("expected the window to be open after a hit, was " + target.f_19802_);
        }

        // Sat thuong bang nhau trong cua so iframe PHAI bi tu choi.
        hurtGeneric(target, 6);
        if (Math.abs(target.m_21223_() - afterFirst) > TOLERANCE) {
            helper.m_177284_("an equal hit inside the window changed health by "
                    + (afterFirst - target.m_21223_()) + "; the model expects it to be refused");
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void strongerHitInsideWindowAppliesOnlyTheDifference(GameTestHelper helper) {
        LivingEntity target = spawnDummy(helper);

        hurtGeneric(target, 4);
        float afterFirst = target.m_21223_();
        hurtGeneric(target, 10);

        float applied = afterFirst - target.m_21223_();
        float expected = 10 - 4;
        if (Math.abs(applied - expected) > 0.01F) {
            helper.m_177284_("expected the difference " + expected + " to be applied, got " + applied);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void clearingInvulnerabilityLetsEveryPulseLand(GameTestHelper helper) {
        LivingEntity target = spawnDummy(helper);

        hurtGeneric(target, 5);
        float afterFirst = target.m_21223_();

        // Xoa cua so iframe truoc hit thu hai: hit do phai vao du.
        target.f_19802_ = 0;
        // With the counter reset the second hit is treated as fresh, so all 5 points should land.
        hurtGeneric(target, 5);

        float applied = afterFirst - target.m_21223_();
        if (Math.abs(applied - 5) > 0.01F) {
            helper.m_177284_("expected the full 5.0 to land after clearing the window, got " + applied);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void invulnerabilityWindowLengthMatchesTheModel(GameTestHelper helper) {
        LivingEntity target = spawnDummy(helper);
        hurtGeneric(target, 3);

        int opened = target.f_19802_;
        // A hit must open the window at exactly 20 ticks, not merely above the gate.
        if (opened != VANILLA_IFRAME_TICKS) {
            helper.m_177284_("expected the window to open at " + VANILLA_IFRAME_TICKS + ", was " + opened);
        }

        // Sau 5 tick cua so phai con khoang 15 tick (sai so 1 tick).
        helper.m_177306_(5, () -> {
            int remaining = target.f_19802_;
            // 20 - 5 = 15 ticks expected, allowing one tick of drift in when the delayed check
            // runs.
            if (Math.abs(remaining - (VANILLA_IFRAME_TICKS - 5)) > 1) {
                helper.m_177284_("expected about " + (VANILLA_IFRAME_TICKS - 5) + " left, was " + remaining);
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void markStackMatchesTheRules(GameTestHelper helper) {
        LivingEntity target = spawnDummy(helper);

        int max = ThunderMarkRules.maxLevel();
        int expected = 0;
        // Running max + 2 applications pushes past the cap, so at least two steps test that the
        // level stays at max.
        for (int application = 0; application < max + 2; application++) {
            expected = ThunderMarkRules.levelAfterApply(expected);
            // Passes the level the rules predict, so the check is whether the game stores and
            // reports that level.
            MarksApi.apply(target, MarkId.THUNDER, expected, ThunderMarkRules.timerTicks());

            int actual = markLevel(target);
            if (actual != expected) {
                helper.m_177284_("after " + (application + 1) + " application(s) the game holds "
                        + actual + " marks, the rules predict " + expected);
            }
        }
        // The rules themselves must settle at the cap after the loop.
        if (expected != max) {
            helper.m_177284_("the stack should have capped at " + max + ", the rules gave " + expected);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void oneCostLeavesFourMarks(GameTestHelper helper) {
        LivingEntity attacker = (LivingEntity)helper.m_177176_(
                EntityType.f_20501_, new BlockPos(3, 2, 3));
        LivingEntity target = spawnDummy(helper);
        MarksApi.apply(target, MarkId.THUNDER, ThunderMarkRules.maxLevel(), ThunderMarkRules.timerTicks());

        // consumeMarks returns the level seen before spending; cost 1 on a stack of 5 should leave
        // 4.
        int previous = ThunderMarkSystem.consumeMarks(attacker, target, 1);
        int remaining = markLevel(target);

        if (previous != 5 || remaining != 4) {
            helper.m_177284_("cost 1 should observe 5 and leave 4; observed "
                    + previous + " and " + remaining);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void threeCostLeavesTwoAndInsufficientSpendLeavesZero(GameTestHelper helper) {
        LivingEntity attacker = (LivingEntity)helper.m_177176_(
                EntityType.f_20501_, new BlockPos(3, 2, 3));
        LivingEntity target = spawnDummy(helper);

        MarksApi.apply(target, MarkId.THUNDER, 5, ThunderMarkRules.timerTicks());
        // Cost 3 on a stack of 5 should report 5 and leave 2.
        if (ThunderMarkSystem.consumeMarks(attacker, target, 3) != 5 || markLevel(target) != 2) {
            helper.m_177284_("cost 3 should observe 5 and leave 2");
        }

        // A second cost of 3 against the 2 left cannot be paid, and the test expects the whole
        // stack to be spent anyway.
        ThunderMarkSystem.consumeMarks(attacker, target, 3);
        int remaining = markLevel(target);
        if (remaining != 0) {
            helper.m_177284_("an insufficient two-mark stack should be spent completely, "
                    + remaining + " left");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = PLATFORM, m_177042_ = 200)
    public static void armourMitigationMatchesTheSimulatedFormula(GameTestHelper helper) {
        LivingEntity target = spawnDummy(helper);
        LivingEntity attacker = (LivingEntity)helper.m_177176_(
                EntityType.f_20501_, new BlockPos(3, 2, 3));

        // Reads the dummy's own armour and toughness so the prediction uses the same values the
        // game applies.
        float armour = target.m_21230_();
        float toughness = (float)target.m_21133_(Attributes.f_22285_);
        float raw = 7.0F;

        float before = target.m_21223_();
        // A mob-attack source from the attacker goes through the game's armour reduction; the
        // health drop is the mitigated damage.
        target.m_6469_(target.m_9236_().m_269111_().m_269333_(attacker), raw);
        float applied = before - target.m_21223_();

        float predicted = DamageCalculator.simulateVanilla(raw, armour, toughness, 0);
        if (Math.abs(applied - predicted) > 0.01F) {
            helper.m_177284_("game applied " + applied + ", simulateVanilla predicted "
                    + predicted + " (armour " + armour + ", toughness " + toughness + ")");
        }
        helper.m_177412_();
    }

    private static LivingEntity spawnDummy(GameTestHelper helper) {
        // No AI keeps the dummy still and passive; full health and a zero counter give every test
        // the same clean starting state.
        Zombie dummy = (Zombie)helper.m_177176_(EntityType.f_20501_, new BlockPos(1, 2, 1));
        dummy.m_21557_(true);
        dummy.m_21153_(dummy.m_21233_());
        dummy.f_19802_ = 0;
        return dummy;
    }

    private static void hurtGeneric(LivingEntity target, float amount) {
        // A generic source with no attacker, used where only the invulnerability window is under
        // test.
        target.m_6469_(target.m_9236_().m_269111_().m_269264_(), amount);
    }

    private static int markLevel(LivingEntity target) {
        return ThunderMarkSystem.getMarkLevel(target);
    }
}
