package io.github.dramebex.kimetsucraft.system.water;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IBreathData;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 水の呼吸使用者の追加防御
 *
 * <h2>仕様</h2>
 * <ul>
 *   <li>対象: 呼吸が {@link BreathType#WATER} のエンティティ</li>
 *   <li>追加防御ポイント: {@link #EXTRA_ARMOR_POINTS}</li>
 *   <li>除外: 除外タグに該当するダメージ種別 (追加防御を受けない)</li>
 * </ul>
 *
 * <h2>計算方式</h2>
 * {@code CombatRules.m_19272_} を armor と armor+{@link #EXTRA_ARMOR_POINTS} で再計算し、
 * その差分を armor 適用前のダメージから引く。
 */
public final class WaterExtraArmorSystem {

    /** 追加防御ポイント */
    public static final float EXTRA_ARMOR_POINTS = 8.0f;

    private WaterExtraArmorSystem() {}

    /**
     * pre-armor ダメージに追加防御分のダメージ削減を適用する。
     *
     * <p>{@code CombatRules.m_19272_} を (pre_armor, armor+extra, toughness) で再計算し
     * 現在の post_armor (= (pre_armor, armor, toughness)) との差分を pre_armor から引く。
     * 「armor を +8 で計算した場合の追加軽減分」を引く方式なので、
     * バニラの armor 計算式をそのまま使う (線形近似ではない)。
     *
     * @param entity       被弾者
     * @param source       ダメージ種別 (除外タグ判定用)
     * @param preArmorDamage armor 適用前のダメージ
     * @return 追加軽減分を引いた armor 適用前のダメージ
     */
    public static float applyWaterExtraArmorReduction(LivingEntity entity, DamageSource source, float preArmorDamage) {
        if (entity == null || preArmorDamage <= 0) return preArmorDamage;

        // 除外: タグに該当するダメージは追加防御を貫通
        if (source != null && source.m_269533_(DamageTypeTags.f_268490_)) {
            return preArmorDamage;
        }
        if (!isWaterBreather(entity)) return preArmorDamage;

        float armor = entity.m_21230_();
        float toughness = (float) entity.m_21133_(Attributes.f_22285_);

        return reducedPreArmorDamage(preArmorDamage, armor, toughness);
    }

    /**
     * 純粋関数。
     * armor と armor+extra の post_armor の差分を引いた新しい pre_armor を返す。
     */
    public static float reducedPreArmorDamage(float preArmorDamage, float armor, float toughness) {
        float vanillaPostArmor = CombatRules.m_19272_(preArmorDamage, armor, toughness);
        float extraPostArmor = CombatRules.m_19272_(preArmorDamage, armor + EXTRA_ARMOR_POINTS, toughness);
        float extraReduction = vanillaPostArmor - extraPostArmor;
        return Math.max(0.0f, preArmorDamage - extraReduction);
    }

    private static boolean isWaterBreather(LivingEntity entity) {
        IBreathData breathData = BreathDataHelper.get(entity);
        return breathData != null && breathData.getBreath() == BreathType.WATER;
    }
}
