/*
 * Tracks a per-NPC flame passive: a stack count that raises damage, set at combat start, grown by
 * technique hits and worn down by tick. All state lives in one static map keyed by the UUID from
 * m_20148_. getData creates each entry lazily with the config from the NPC's profile or the
 * default, and only onCombatStart and onTechniqueHit create entries through it. The other hooks
 * only read entries and do nothing when none exists. onCombatStart, onTechniqueHit,
 * onDamageReceived, tick and getDamageMultiplier first require the profile's breathing type to be
 * FLAME.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcFlamePassiveConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NPC用の炎雄パッシブシステム
 *
 * UUID をキーにしてNPCごとにデータを管理する。
 * 設定値はNpcProfileのNpcFlamePassiveConfigから取得する。
 */
public final class NpcFlamePassiveSystem {

    private NpcFlamePassiveSystem() {}

    // NPC UUID → パッシブデータのマップ
    private static final Map<UUID, NpcFlamePassiveData> NPC_DATA = new ConcurrentHashMap<>();

    /**
     * NPC単位のパッシブデータ
     */
    public static class NpcFlamePassiveData {
        /**
         * Hits and decay keep this within minStacks..maxStacks, but onCombatStart sets it straight
         * to initialStacks.
         */
        public int stacks = 0;
        /**
         * Counted up by tick and reset by hits, damage taken while holding stacks, decay steps and
         * resetStacks; a decay step fires when it reaches decayDelayTicks.
         */
        public int ticksSinceLastMaintenance = 0;
        public boolean isDecaying = false;
        /**
         * Guards onCombatStart so initial stacks are given once per combat; onCombatEnd and
         * resetStacks clear it.
         */
        public boolean combatInitialized = false;
        /**
         * Fixed when the entry is created, so later profile changes do not reach an existing entry
         * until clearData removes it.
         */
        private final NpcFlamePassiveConfig config;

        public NpcFlamePassiveData(NpcFlamePassiveConfig config) {
            this.config = config;
        }

        /**
         * Linear in stacks: with 5 stacks and damagePerStack 0.04 the result is 1.0 + 0.2 = 1.2,
         * and zero stacks gives 1.0.
         */
        public float getDamageMultiplier() {
            return 1.0f + (stacks * config.damagePerStack());
        }

        public NpcFlamePassiveConfig getConfig() { return config; }
    }

    /** NPCのパッシブデータを取得（なければ作成） */
    public static NpcFlamePassiveData getData(BaseSlayerNpcEntity npc) {
        NpcProfile profile = npc.getProfile();
        // A missing profile or missing flame config falls back to NpcFlamePassiveConfig.DEFAULT.
        NpcFlamePassiveConfig config = (profile != null && profile.flamePassiveConfig() != null)
                ? profile.flamePassiveConfig()
                : NpcFlamePassiveConfig.DEFAULT;
        // computeIfAbsent builds the entry only once; an existing entry keeps its stored config
        // even if the profile now differs.
        return NPC_DATA.computeIfAbsent(npc.m_20148_(), k -> new NpcFlamePassiveData(config));
    }

    /** スタック数を取得 */
    public static int getStacks(BaseSlayerNpcEntity npc) {
        // Reads without creating an entry and without the flame check, so an NPC with no entry
        // reports 0.
        NpcFlamePassiveData data = NPC_DATA.get(npc.m_20148_());
        return data != null ? data.stacks : 0;
    }

    /** ダメージ倍率を取得 */
    public static float getDamageMultiplier(BaseSlayerNpcEntity npc) {
        // Non-flame NPCs and NPCs with no entry yet get the neutral 1.0 multiplier.
        if (!isFlameNpc(npc)) return 1.0f;
        NpcFlamePassiveData data = NPC_DATA.get(npc.m_20148_());
        return data != null ? data.getDamageMultiplier() : 1.0f;
    }

    // ==================== イベントフック ====================

    /**
     * 戦闘開始時に初期スタックを付与
     */
    public static void onCombatStart(BaseSlayerNpcEntity npc) {
        if (!isFlameNpc(npc)) return;

        NpcFlamePassiveData data = getData(npc);
        // Repeated start calls within one combat do nothing, so stacks earned by hits are not
        // overwritten.
        if (data.combatInitialized) return;

        data.stacks = data.config.initialStacks();
        data.ticksSinceLastMaintenance = 0;
        data.isDecaying = false;
        data.combatInitialized = true;
    }

    /** 戦闘終了時のリセット */
    public static void onCombatEnd(BaseSlayerNpcEntity npc) {
        // Only the flag is cleared; stacks and the counter stay, and the next onCombatStart sets
        // stacks to initialStacks.
        NpcFlamePassiveData data = NPC_DATA.get(npc.m_20148_());
        if (data != null) {
            data.combatInitialized = false;
        }
    }

    /**
     * 技がヒット時にスタックを獲得
     */
    public static void onTechniqueHit(BaseSlayerNpcEntity npc) {
        if (!isFlameNpc(npc)) return;

        NpcFlamePassiveData data = getData(npc);
        int maxStacks = data.config.maxStacks();
        int toAdd = data.config.stacksPerHit();

        // Capped at maxStacks: with a maximum of 10, 9 stacks and stacksPerHit 2, the result is
        // 10.
        data.stacks = Math.min(maxStacks, data.stacks + toAdd);
        // A hit restarts the decay wait, so stacks fall only after decayDelayTicks pass without
        // hits.
        data.ticksSinceLastMaintenance = 0;
        data.isDecaying = false;
    }

    /** ダメージ受けた時にカウントリセット */
    public static void onDamageReceived(BaseSlayerNpcEntity npc) {
        if (!isFlameNpc(npc)) return;

        NpcFlamePassiveData data = NPC_DATA.get(npc.m_20148_());
        // Taking damage restarts the decay wait only while stacks are held; it never adds stacks.
        if (data != null && data.stacks > 0) {
            data.ticksSinceLastMaintenance = 0;
            data.isDecaying = false;
        }
    }

    /**
     * 毎tick呼び出し: 減衰
     */
    public static void tick(BaseSlayerNpcEntity npc) {
        if (!isFlameNpc(npc)) return;

        NpcFlamePassiveData data = NPC_DATA.get(npc.m_20148_());
        if (data == null || data.stacks <= 0) return;

        int minStacks = data.config.minStacks();
        // At or below the floor nothing is counted, so the counter keeps its value.
        if (data.stacks <= minStacks) return;

        // 減衰
        data.ticksSinceLastMaintenance++;
        int decayDelay = data.config.decayDelayTicks();

        // With delay 40, stacksLostPerDecay 1, minStacks 0 and 3 stacks, no hits gives 2 after 40
        // ticks, 1 after 80 and 0 after 120, since each step resets the counter.
        if (data.ticksSinceLastMaintenance >= decayDelay) {
            int toLose = data.config.stacksLostPerDecay();
            // Never drops below minStacks: 2 stacks losing 3 with a floor of 1 ends at 1.
            data.stacks = Math.max(minStacks, data.stacks - toLose);
            data.ticksSinceLastMaintenance = 0;
            data.isDecaying = false;
        }
    }

    // ==================== ヘルパー ====================

    /** NPCに関連するデータを削除 */
    public static void clearData(BaseSlayerNpcEntity npc) {
        NPC_DATA.remove(npc.m_20148_());
    }

    /** スタックを最小値にリセット */
    public static void resetStacks(BaseSlayerNpcEntity npc) {
        NpcFlamePassiveData data = NPC_DATA.get(npc.m_20148_());
        if (data != null) {
            // Drops stacks to the floor and clears combat state but keeps the entry and its
            // config.
            data.stacks = data.config.minStacks();
            data.ticksSinceLastMaintenance = 0;
            data.isDecaying = false;
            data.combatInitialized = false;
        }
    }

    /** 炎の呼吸を使うNPCかチェック */
    private static boolean isFlameNpc(BaseSlayerNpcEntity npc) {
        // A missing profile or breathing config counts as not a flame NPC.
        NpcProfile profile = npc.getProfile();
        if (profile == null || profile.breathingConfig() == null) return false;
        return profile.breathingConfig().breathType() == BreathType.FLAME;
    }
}
