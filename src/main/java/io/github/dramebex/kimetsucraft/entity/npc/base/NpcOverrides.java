/*
 * Keeps optional per-NPC overrides in one NBT compound with one key per setting, so a missing key
 * means the setting is not overridden. Each getter returns an Optional that is empty when its key
 * is missing. Each setter writes its value, or removes the key when given null, which keeps
 * isEmpty true exactly when nothing is overridden. An instance starts either fresh or from a saved
 * tag, and toTag returns the compound for saving. Static clamp and sanitize helpers set the
 * allowed ranges, but only the display-name and stat setters apply them on write.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class NpcOverrides {

    // =========================================================================
    //  NBT 키와 클램프 범위
    // =========================================================================

    public static final String NBT_ROOT = "NpcOverrides";

    // 커스터마이징 가능한 속성별 허용 범위
    public static final double MIN_MAX_HEALTH = 1.0;
    /**
     * Every range is inclusive at both ends, because the clamps leave a value equal to a bound
     * unchanged. For example, clampMaxHealth(2500.0) gives 2000.0, clampMaxHealth(0.5) gives 1.0,
     * and clampMaxHealth(1.0) stays 1.0.
     */
    public static final double MAX_MAX_HEALTH = 2000.0;
    public static final double MIN_ATTACK_DAMAGE = 0.0;
    public static final double MAX_ATTACK_DAMAGE = 100.0;
    public static final double MIN_MOVEMENT_SPEED = 0.05;
    public static final double MAX_MOVEMENT_SPEED = 0.5;
    public static final double MIN_ARMOR = 0.0;
    public static final double MAX_ARMOR = 30.0;
    public static final double MIN_KNOCKBACK_RESISTANCE = 0.0;
    public static final double MAX_KNOCKBACK_RESISTANCE = 1.0;
    public static final float MIN_COMBO_PREFERENCE = 0.0f;
    public static final float MAX_COMBO_PREFERENCE = 1.0f;
    public static final int MIN_PATROL_RADIUS = 4;
    public static final int MAX_PATROL_RADIUS = 64;
    /**
     * Stat bounds are applied on each stat write through putStatOrRemove, so a stat stored by a
     * setter lies in 0..12. A tag passed to the restoring constructor is not checked against these
     * bounds.
     */
    public static final int MIN_STAT = 0;
    public static final int MAX_STAT = 12;

    // =========================================================================
    //  NBT 키
    // =========================================================================

    private static final String KEY_DISPLAY_NAME = "displayName";
    /**
     * These key strings are the saved format. If one is renamed, overrides already saved under the
     * old key are no longer found and read as absent.
     */
    private static final String KEY_MAX_HEALTH = "maxHealth";
    private static final String KEY_ATTACK_DAMAGE = "attackDamage";
    private static final String KEY_MOVEMENT_SPEED = "movementSpeed";
    private static final String KEY_ARMOR = "armor";
    private static final String KEY_KNOCKBACK_RESISTANCE = "knockbackResistance";
    private static final String KEY_COMBO_PREFERENCE = "comboPreference";
    private static final String KEY_HOSTILE_MODE = "hostileMode";
    private static final String KEY_PATROL_ENABLED = "patrolEnabled";
    private static final String KEY_PATROL_RADIUS = "patrolRadius";
    // 따라다님 오버라이드
    private static final String KEY_FOLLOW_ENABLED = "followEnabled";
    /**
     * The follow UUID is checked and read with the tag's UUID-specific accessors, not with the
     * general key check the other getters use.
     */
    private static final String KEY_FOLLOW_PLAYER_UUID = "followPlayerUUID";
    /** 홈 위치 (x/y/z 하위 태그). */
    private static final String KEY_HOME_POS = "homePos";
    private static final String KEY_STAT_DEXTERITY = "statDexterity";
    private static final String KEY_STAT_SPEED = "statSpeed";
    private static final String KEY_STAT_VITALITY = "statVitality";
    private static final String KEY_STAT_CONCENTRATION = "statConcentration";
    private static final String KEY_STAT_REGENERATION = "statRegeneration";
    private static final String KEY_STAT_RANGE = "statRange";

    // =========================================================================
    //  필드 (모든 오버라이드를 담는 NBT)
    // =========================================================================

    private final CompoundTag data;

    // =========================================================================
    //  새 인스턴스 생성자
    // =========================================================================

    public NpcOverrides() {
        // A fresh instance has an empty compound, so isEmpty is true until some setter stores a
        // value.
        this.data = new CompoundTag();
    }

    // =========================================================================
    //  복원 생성자 (기존 NBT -> 현재 인스턴스)
    // =========================================================================

    public NpcOverrides(@Nullable CompoundTag tag) {
        // A null tag counts as having no saved overrides. Values in a supplied tag are kept as
        // stored, with no clamping or name cleanup.
        this.data = tag == null ? new CompoundTag() : tag.m_6426_();   // 방어적 복제
    }

    // =========================================================================
    //  NBT로 변환
    // =========================================================================

    public CompoundTag toTag() {
        // Passing the result back to the tag constructor gives an instance with the same
        // overrides, including the nested homePos entry.
        return this.data.m_6426_();                                    // 방어적 복제 (외부 수정 오염 방지)
    }

    /**
     * Every setter removes its key when given null, so setting each override back to null returns
     * the instance to empty.
     */
    public boolean isEmpty() {
        return this.data.m_128456_();                                  // data가 비어있으면 true = 오버라이드 0개
    }

    // =========================================================================
    //  게터/세터 (각각 NBT key 1개에 대응)
    // =========================================================================

    // --- 표시 이름 ---
    public Optional<String> getDisplayName() {
        if (!this.data.m_128441_(KEY_DISPLAY_NAME)) return Optional.empty();  // 키 부재 = 오버라이드 없음
        String value = this.data.m_128461_(KEY_DISPLAY_NAME);
        // A blank stored string also reads as no override. The setter never writes one, but a tag
        // given to the constructor could hold it.
        return value == null || value.isBlank() ? Optional.empty() : Optional.of(value);
    }

    public void setDisplayName(@Nullable String value) {
        // For example, "  Guard  " is stored as "Guard", while null, "" or all-space input gives
        // null and so clears the key.
        String normalized = sanitizeDisplayName(value);                // 길이/공백 정리
        if (normalized == null) {
            this.data.m_128473_(KEY_DISPLAY_NAME);                     // null/blank -> 키 제거 (= "오버라이드 없음"과 동치)
        } else {
            this.data.m_128359_(KEY_DISPLAY_NAME, normalized);
        }
    }

    // --- Double 속성 ---
    public Optional<Double> getMaxHealth() { return getDouble(KEY_MAX_HEALTH); }
    /**
     * The double setters store the value exactly as given, with no clamping. For example,
     * setMaxHealth(5000.0) keeps 5000.0 even though clampMaxHealth would give 2000.0.
     */
    public void setMaxHealth(@Nullable Double value) { putDoubleOrRemove(KEY_MAX_HEALTH, value); }

    public Optional<Double> getAttackDamage() { return getDouble(KEY_ATTACK_DAMAGE); }
    public void setAttackDamage(@Nullable Double value) { putDoubleOrRemove(KEY_ATTACK_DAMAGE, value); }

    public Optional<Double> getMovementSpeed() { return getDouble(KEY_MOVEMENT_SPEED); }
    public void setMovementSpeed(@Nullable Double value) { putDoubleOrRemove(KEY_MOVEMENT_SPEED, value); }

    public Optional<Double> getArmor() { return getDouble(KEY_ARMOR); }
    public void setArmor(@Nullable Double value) { putDoubleOrRemove(KEY_ARMOR, value); }

    public Optional<Double> getKnockbackResistance() { return getDouble(KEY_KNOCKBACK_RESISTANCE); }
    public void setKnockbackResistance(@Nullable Double value) { putDoubleOrRemove(KEY_KNOCKBACK_RESISTANCE, value); }

    // --- 콤보 선호도 ---
    public Optional<Float> getComboPreference() {
        if (!this.data.m_128441_(KEY_COMBO_PREFERENCE)) return Optional.empty();
        return Optional.of(this.data.m_128457_(KEY_COMBO_PREFERENCE));
    }
    /**
     * Stored as a float with no clamping, so 1.5f stays 1.5f. clampComboPreference is a separate
     * step that this setter does not call.
     */
    public void setComboPreference(@Nullable Float value) {
        if (value == null) { this.data.m_128473_(KEY_COMBO_PREFERENCE); return; }
        this.data.m_128350_(KEY_COMBO_PREFERENCE, value);
    }

    // --- Boolean 속성 ---
    public Optional<Boolean> getHostileMode() { return getBoolean(KEY_HOSTILE_MODE); }
    /**
     * An empty Optional means no override, so an explicit false stays distinct from a value that
     * was never set.
     */
    public void setHostileMode(@Nullable Boolean value) { putBooleanOrRemove(KEY_HOSTILE_MODE, value); }

    public Optional<Boolean> getPatrolEnabled() { return getBoolean(KEY_PATROL_ENABLED); }
    public void setPatrolEnabled(@Nullable Boolean value) { putBooleanOrRemove(KEY_PATROL_ENABLED, value); }

    // --- 따라다님 오버라이드 ---
    public Optional<Boolean> getFollowEnabled() { return getBoolean(KEY_FOLLOW_ENABLED); }
    public void setFollowEnabled(@Nullable Boolean value) { putBooleanOrRemove(KEY_FOLLOW_ENABLED, value); }

    public Optional<UUID> getFollowPlayerUUID() {
        if (!this.data.m_128403_(KEY_FOLLOW_PLAYER_UUID)) return Optional.empty();
        return Optional.of(this.data.m_128342_(KEY_FOLLOW_PLAYER_UUID));
    }
    public void setFollowPlayerUUID(@Nullable UUID uuid) {
        if (uuid == null) {
            this.data.m_128473_(KEY_FOLLOW_PLAYER_UUID);
            return;
        }
        this.data.m_128362_(KEY_FOLLOW_PLAYER_UUID, uuid);
    }

    // --- 홈 위치 (BlockPos). x/y/z 중 하나라도 없으면 비어있는 것으로 취급.
    public Optional<BlockPos> getHomePos() {
        if (!this.data.m_128441_(KEY_HOME_POS)) return Optional.empty();
        CompoundTag t = this.data.m_128469_(KEY_HOME_POS);
        if (!t.m_128441_("x") || !t.m_128441_("y") || !t.m_128441_("z")) return Optional.empty();
        return Optional.of(new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")));
    }
    public void setHomePos(@Nullable BlockPos pos) {
        if (pos == null) {
            this.data.m_128473_(KEY_HOME_POS);
            return;
        }
        // A new subtag is built on each call, so setting a position replaces all three axes at
        // once instead of merging with an older entry.
        CompoundTag t = new CompoundTag();
        t.m_128405_("x", pos.m_123341_());
        t.m_128405_("y", pos.m_123342_());
        t.m_128405_("z", pos.m_123343_());
        this.data.m_128365_(KEY_HOME_POS, t);
    }

    public Optional<Integer> getPatrolRadius() {
        if (!this.data.m_128441_(KEY_PATROL_RADIUS)) return Optional.empty();
        return Optional.of(this.data.m_128451_(KEY_PATROL_RADIUS));
    }
    /**
     * Stored as given: clampPatrolRadius is not applied here, so 100 stays 100 and 1 stays 1.
     */
    public void setPatrolRadius(@Nullable Integer value) {
        if (value == null) { this.data.m_128473_(KEY_PATROL_RADIUS); return; }
        this.data.m_128405_(KEY_PATROL_RADIUS, value);
    }

    // --- Stat 오버라이드들 (6종) ---
    public Optional<Integer> getStatDexterity() { return getStat(KEY_STAT_DEXTERITY); }
    public void setStatDexterity(@Nullable Integer value) { putStatOrRemove(KEY_STAT_DEXTERITY, value); }

    public Optional<Integer> getStatSpeed() { return getStat(KEY_STAT_SPEED); }
    public void setStatSpeed(@Nullable Integer value) { putStatOrRemove(KEY_STAT_SPEED, value); }

    public Optional<Integer> getStatVitality() { return getStat(KEY_STAT_VITALITY); }
    public void setStatVitality(@Nullable Integer value) { putStatOrRemove(KEY_STAT_VITALITY, value); }

    public Optional<Integer> getStatConcentration() { return getStat(KEY_STAT_CONCENTRATION); }
    public void setStatConcentration(@Nullable Integer value) { putStatOrRemove(KEY_STAT_CONCENTRATION, value); }

    public Optional<Integer> getStatRegeneration() { return getStat(KEY_STAT_REGENERATION); }
    public void setStatRegeneration(@Nullable Integer value) { putStatOrRemove(KEY_STAT_REGENERATION, value); }

    public Optional<Integer> getStatRange() { return getStat(KEY_STAT_RANGE); }
    public void setStatRange(@Nullable Integer value) { putStatOrRemove(KEY_STAT_RANGE, value); }

    // =========================================================================
    //  클램프 유틸리티
    // =========================================================================

    public static String sanitizeDisplayName(@Nullable String raw) {
        // Returns null for null, empty or whitespace-only input, which tells setDisplayName to
        // remove the key. Otherwise it returns the trimmed text cut to its first 64 chars, so a
        // 70-char name keeps chars 0 to 63.
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.isBlank()) return null;                            // 빈 문자열 = "이름 없음"과 동치
        if (trimmed.length() > 64) return trimmed.substring(0, 64);    // 상한: 64자
        return trimmed;
    }

    /**
     * Each clamp pins a value into its inclusive range from the constants above. They are public,
     * and of all of them only clampStat is called by the setters in this class.
     */
    public static double clampMaxHealth(double value)            { return clampDouble(value, MIN_MAX_HEALTH, MAX_MAX_HEALTH); }
    public static double clampAttackDamage(double value)         { return clampDouble(value, MIN_ATTACK_DAMAGE, MAX_ATTACK_DAMAGE); }
    public static double clampMovementSpeed(double value)        { return clampDouble(value, MIN_MOVEMENT_SPEED, MAX_MOVEMENT_SPEED); }
    public static double clampArmor(double value)                { return clampDouble(value, MIN_ARMOR, MAX_ARMOR); }
    public static double clampKnockbackResistance(double value)  { return clampDouble(value, MIN_KNOCKBACK_RESISTANCE, MAX_KNOCKBACK_RESISTANCE); }
    /**
     * The float is widened to double for clampDouble and narrowed back afterwards. The bounds 0
     * and 1 are exact in both types, so for example 1.7f becomes 1.0f and -0.2f becomes 0.0f.
     */
    public static float clampComboPreference(float value)        { return (float) clampDouble(value, MIN_COMBO_PREFERENCE, MAX_COMBO_PREFERENCE); }
    public static int clampPatrolRadius(int value)               { return Math.max(MIN_PATROL_RADIUS, Math.min(MAX_PATROL_RADIUS, value)); }
    /**
     * For example, -3 becomes 0, 15 becomes 12 and 7 stays 7.
     */
    public static int clampStat(int value)                       { return Math.max(MIN_STAT, Math.min(MAX_STAT, value)); }

    /**
     * Math.min runs first and lowers a value above max to max, then Math.max raises a value below
     * min to min. This relies on min <= max. NaN passes through both calls and comes back as NaN.
     */
    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    // =========================================================================
    //  내부 헬퍼
    // =========================================================================

    private Optional<Double> getDouble(String key) {
        // The presence check runs first, so a missing key gives an empty Optional instead of
        // whatever the tag returns for an absent key.
        return this.data.m_128441_(key) ? Optional.of(Double.valueOf(this.data.m_128459_(key))) : Optional.empty();
    }

    private Optional<Boolean> getBoolean(String key) {
        return this.data.m_128441_(key) ? Optional.of(Boolean.valueOf(this.data.m_128471_(key))) : Optional.empty();
    }

    private Optional<Integer> getStat(String key) {
        // Used only by the six stat getters. It returns the stored int without clamping again, so
        // an out-of-range value from a loaded tag comes back unchanged.
        return this.data.m_128441_(key) ? Optional.of(Integer.valueOf(this.data.m_128451_(key))) : Optional.empty();
    }

    private void putDoubleOrRemove(String key, @Nullable Double value) {
        if (value == null) { this.data.m_128473_(key); return; }
        this.data.m_128347_(key, value);
    }

    private void putBooleanOrRemove(String key, @Nullable Boolean value) {
        if (value == null) { this.data.m_128473_(key); return; }
        this.data.m_128379_(key, value);
    }

    private void putStatOrRemove(String key, @Nullable Integer value) {
        if (value == null) { this.data.m_128473_(key); return; }
        // For example, setStatSpeed(20) stores 12, and getStatSpeed then returns 12.
        this.data.m_128405_(key, clampStat(value));                    // 저장 시점에 클램프 적용
    }
}
