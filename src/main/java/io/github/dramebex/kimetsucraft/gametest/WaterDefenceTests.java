/*
 * Game test checking that a real hurt call on a zombie removes the health predicted by
 * WaterExtraArmorSystem and DamageCalculator. It loops over target breath, caster dexterity, armor
 * and toughness pairs, and raw damage. For each case it computes the expected damage as
 * water-layer reduction, then dexterity armor penetration if the config applies it to NPCs, then
 * simulated vanilla armor, and compares that with the health actually lost. Breather is a zombie
 * exposing fixed MobBreathData, so both the calculation and the hurt path read the same breath and
 * dexterity.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.DamageCalculator;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.water.WaterExtraArmorSystem;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("kimetsucraft")
@PrefixGameTestTemplate(false)
public final class WaterDefenceTests {

    @GameTest(m_177046_ = "formtimingtests.balance_platform", m_177043_ = "balance-defence", m_177042_ = 200)
    public static void waterLayerAndPenetrationMatchRealHurt(GameTestHelper helper) {
        // 2 breaths × 3 dexterities × 2 armor settings × 3 raw values give 36 checked hits.
        for (var breath : new BreathType[]{BreathType.WATER, BreathType.NONE}) {
            Breather target = new Breather(helper.m_177100_(), breath, 0);
            helper.m_177100_().m_7967_(target);
            target.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
            for (int dex : new int[]{0, 12, 24}) {
                Breather caster = new Breather(helper.m_177100_(), BreathType.NONE, dex);
                helper.m_177100_().m_7967_(caster);
                for (float armor : new float[]{0.0f, 20.0f}) {
                    // Armor 0 is paired with toughness 0, and armor 20 with toughness 8.
                    float toughness = armor == 0.0f ? 0.0f : 8.0f;
                    target.m_21051_(Attributes.f_22284_).m_22100_(armor);
                    target.m_21051_(Attributes.f_22285_).m_22100_(toughness);
                    for (float raw : new float[]{4.0f, 12.0f, 40.0f}) {
                        // The water layer reduces raw damage before armor only for a Water target;
                        // a target with no breath takes raw as is.
                        float layer = breath == BreathType.WATER
                            ? WaterExtraArmorSystem
                                .reducedPreArmorDamage(raw, armor, toughness)
                            : raw;
                        // Penetration follows the config flag read at test time, so the
                        // expectation tracks whichever setting is active.
                        float penetration = GameplayConfig.COMMON
                            .dexArmorPenetrationAffectsNpcs.get()
                            ? DamageCalculator.armorPenetrationForDexterity(dex) : 0.0f;
                        float expected = DamageCalculator.simulateVanilla(
                            DamageCalculator.penetratedPreDamage(
                                layer, armor, toughness, 0, penetration
                            ), armor, toughness, 0
                        );
                        // Health and this counter are reset before every hit, so each of the 36
                        // hits starts from the same state.
                        target.m_21153_(1000.0f);
                        target.f_19802_ = 0;
                        AttackContext.withPriority(1,
                            () -> target.m_6469_(helper.m_177100_().m_269111_().m_269333_(caster), raw));
                        // Damage taken is measured as the health lost from the 1000 reset.
                        float actual = 1000.0f - target.m_21223_();
                        // Relative tolerance of 0.01% with a floor of 0.0001, the same rule the
                        // movement damage check uses.
                        helper.m_246336_(Math.abs(actual - expected)
                            <= Math.max(0.0001f, expected * 0.0001f),
                            "Water defence " + breath + " dex=" + dex + " armor=" + armor
                                + " raw=" + raw + " expected=" + expected + " actual=" + actual);
                    }
                }
                // Each caster is used for 6 hits, 2 armor settings × 3 raw values, before it is
                // removed.
                caster.m_146870_();
            }
            target.m_146870_();
        }
        helper.m_177412_();
    }

    /**
     * Zombie that carries breath, breath level 50 and a dexterity stat through IBreathDataHolder,
     * so it can act as the target (with a breath) or the attacker (with a dexterity).
     */
    private static final class Breather extends Zombie implements BreathDataHelper.IBreathDataHolder {
        private final MobBreathData data;

        Breather(Level level, BreathType breath, int dex) {
            super(EntityType.f_20501_, level);
            data = MobBreathData.builder().breath(breath).breathLevel(50)
                .stat(StatType.DEXTERITY, dex).build();
            m_21557_(true);
        }

        @Override
        public MobBreathData getMobBreathData() {
            return data;
        }
    }
}
