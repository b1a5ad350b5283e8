/*
 * Tracks an NPC's cooldowns as remaining tick counts, with one EnumMap keyed by TechniqueId and
 * one HashMap keyed by combo id string. The setters clamp negative input to zero, and tick()
 * counts every stored entry down by one without going below zero. The queries read a missing entry
 * as zero, so an absent key and a finished cooldown look the same. serializeNBT writes only
 * entries still above zero into two nested tags, and deserializeNBT clears all state before
 * rebuilding both maps from those tags.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * NPCの技・コンボクールダウンを独立して管理するクラス
 */
public class NpcCooldownManager {

    /** 技ごとのクールダウン (Technique ID → 残りtick) */
    private final Map<TechniqueId, Integer> techniqueCooldowns = new EnumMap<>(TechniqueId.class);

    /** コンボごとのクールダウン (Combo ID → 残りtick) */
    private final Map<String, Integer> comboCooldowns = new HashMap<>();

    /**
     * 毎tick呼び出して全クールダウンをデクリメント
     */
    public void tick() {
        // 技クールダウンを減らす
        techniqueCooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));

        // コンボクールダウンを減らす
        comboCooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
    }

    /**
     * 技が使用可能かどうか
     * @param id 技のID
     * @return trueならクールダウン中（使用不可）
     */
    public boolean isTechniqueOnCooldown(TechniqueId id) {
        // A technique that was never set, was cleared, or has counted down to zero reads as
        // available; for example, a cooldown of 1 becomes 0 after one tick() and this then returns
        // false.
        return techniqueCooldowns.getOrDefault(id, 0) > 0;
    }

    /**
     * コンボが使用可能かどうか
     * @param comboId コンボのID
     * @return trueならクールダウン中（使用不可）
     */
    public boolean isComboOnCooldown(String comboId) {
        return comboCooldowns.getOrDefault(comboId, 0) > 0;
    }

    /**
     * 技の残りクールダウン時間（ticks）を取得
     */
    public int getTechniqueCooldown(TechniqueId id) {
        return techniqueCooldowns.getOrDefault(id, 0);
    }

    /**
     * コンボの残りクールダウン時間（ticks）を取得
     */
    public int getComboCooldown(String comboId) {
        return comboCooldowns.getOrDefault(comboId, 0);
    }

    /**
     * 技にクールダウンを設定
     * @param id 技のID
     * @param ticks クールダウン時間（tick）
     */
    public void setTechniqueCooldown(TechniqueId id, int ticks) {
        // A negative value is stored as 0, so setting -5 ends the cooldown at once instead of
        // leaving a negative count; a later call for the same id overwrites the earlier value.
        techniqueCooldowns.put(id, Math.max(0, ticks));
    }

    /**
     * コンボにクールダウンを設定
     * @param comboId コンボのID
     * @param ticks クールダウン時間（tick）
     */
    public void setComboCooldown(String comboId, int ticks) {
        comboCooldowns.put(comboId, Math.max(0, ticks));
    }

    /**
     * 全クールダウンをクリア
     */
    public void clearAll() {
        techniqueCooldowns.clear();
        comboCooldowns.clear();
    }

    /**
     * NBTにシリアライズ
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        // 技クールダウンを保存
        CompoundTag techTag = new CompoundTag();
        for (Map.Entry<TechniqueId, Integer> entry : techniqueCooldowns.entrySet()) {
            // Entries at zero are skipped, so a finished cooldown leaves no key in the saved tag
            // and comes back as absent after loading.
            if (entry.getValue() > 0) {
                techTag.m_128405_(entry.getKey().name(), entry.getValue());
            }
        }
        tag.m_128365_("TechniqueCooldowns", techTag);

        // コンボクールダウンを保存
        CompoundTag comboTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : comboCooldowns.entrySet()) {
            if (entry.getValue() > 0) {
                comboTag.m_128405_(entry.getKey(), entry.getValue());
            }
        }
        tag.m_128365_("ComboCooldowns", comboTag);

        return tag;
    }

    /**
     * NBTからデシリアライズ
     */
    public void deserializeNBT(CompoundTag tag) {
        // Clearing first means that any cooldown not present in the tag is dropped rather than
        // kept from before the load.
        clearAll();

        // 技クールダウンを復元
        if (tag.m_128441_("TechniqueCooldowns")) {
            CompoundTag techTag = tag.m_128469_("TechniqueCooldowns");
            for (String key : techTag.m_128431_()) {
                try {
                    // Keys are matched against the enum constant names that serializeNBT writes; a
                    // name with no matching constant makes valueOf throw IllegalArgumentException,
                    // and only that entry is skipped.
                    TechniqueId id = TechniqueId.valueOf(key);
                    techniqueCooldowns.put(id, techTag.m_128451_(key));
                } catch (IllegalArgumentException ignored) {
                    // 無効なIDは無視
                }
            }
        }

        // コンボクールダウンを復元
        if (tag.m_128441_("ComboCooldowns")) {
            CompoundTag comboTag = tag.m_128469_("ComboCooldowns");
            for (String key : comboTag.m_128431_()) {
                // Combo ids are taken as they are, and unlike the setters no clamping is applied
                // to the loaded values.
                comboCooldowns.put(key, comboTag.m_128451_(key));
            }
        }
    }
}
