/*
 * Runs a timed parry window for each caster on the server. startParry stores a ParryState in a
 * concurrent map keyed by UUID, replacing any earlier one, and emits the first guard effect.
 * onDamageReceived treats a hit inside [startTick, expireTick) as a parry: it marks the state
 * triggered, applies invulnerability, passive stacks, area counter damage and ignition, removes
 * the entry, and returns true so the damage is cancelled. tick, called per server level, emits
 * later guard effects on schedule and applies the failure penalty once an untriggered window
 * passes. expireTick and withinWindow restate the window arithmetic as pure functions.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 炎の呼吸「Ember Guard」パリィシステム
 *
 * 受付時間内に攻撃を受ければパリィ成功。成功時は周囲にカウンターダメージと着火、
 * 自身に無敵を付与する。期限切れ時は行動制限のペナルティ。
 */
public final class EmberGuardParrySystem {

    /**
     * Static-only holder; never instantiated.
     */
    private EmberGuardParrySystem() {}

    /** 防御開始後、防御中エフェクトを出す経過tick */
    private static final int[] GUARD_ACTIVE_EFFECT_TICKS = {0, 5, 10, 15};

    /** プレイヤーごとのパリィ状態を保持 */
    private static final Map<UUID, ParryState> ACTIVE_PARRIES = new ConcurrentHashMap<>();

    /**
     * パリィ状態
     */
    public static class ParryState {
        /**
         * Holding the entity lets tick compare the caster's level and apply effects without
         * looking it up by UUID.
         */
        public final LivingEntity caster;
        public final int startTick;
        public final int expireTick;
        public final float counterDamage;
        public final double counterRadius;
        public final int invulnerabilityTicks;
        public final int passiveStacks; // パリィ成功時に付与するパッシブスタック数
        public final int failPenaltyTicks;
        public final int attackPriority;
        /**
         * Index into GUARD_ACTIVE_EFFECT_TICKS of the next effect due; startParry sets it to 1
         * because it emits the tick-0 effect itself.
         */
        public int nextGuardEffectIndex = 0;
        /**
         * Once set, isInParryWindow and onDamageReceived reject the state, and tick removes it.
         */
        public boolean triggered = false;

        public ParryState(LivingEntity caster, int startTick, int expireTick, float counterDamage,
                          double counterRadius, int invulnerabilityTicks,
                          int passiveStacks, int failPenaltyTicks, int attackPriority) {
            this.caster = caster;
            this.startTick = startTick;
            this.expireTick = expireTick;
            this.counterDamage = counterDamage;
            this.counterRadius = counterRadius;
            this.invulnerabilityTicks = invulnerabilityTicks;
            this.passiveStacks = passiveStacks;
            this.failPenaltyTicks = failPenaltyTicks;
            this.attackPriority = attackPriority;
        }
    }

    /**
     * パリィ開始
     */
    public static void startParry(LivingEntity caster, int durationTicks, float counterDamage,
                                   double counterRadius, int invulnerabilityTicks,
                                   int passiveStacks, int failPenaltyTicks, int attackPriority) {
        // Does nothing off a server level, so no state is stored there.
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        int now = level.m_7654_().m_129921_();
        // For example, now 500 and duration 20 give a window of ticks 500 to 519.
        int expireTick = now + durationTicks;

        ParryState state = new ParryState(caster, now, expireTick, counterDamage,
            counterRadius, invulnerabilityTicks, passiveStacks, failPenaltyTicks, attackPriority);
        // put replaces any parry already running for this UUID, with no failure penalty for the
        // replaced one.
        ACTIVE_PARRIES.put(caster.m_20148_(), state);

        // 防御中エフェクトを即時生成
        emitGuardActiveEffect(level, caster);
        // SE再生（防御開始音）
        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.FLAME_EMBER_GUARD,
            SoundSource.PLAYERS, 1.5f, 1.0f);

        // tick 0 分は生成済みのため index 1 から
        state.nextGuardEffectIndex = 1;
    }

    /**
     * パリィ状態チェック
     */
    public static boolean isInParryWindow(LivingEntity entity) {
        ParryState state = ACTIVE_PARRIES.get(entity.m_20148_());
        if (state == null) return false;

        if (entity.m_9236_() instanceof ServerLevel level) {
            int now = level.m_7654_().m_129921_();
            // The startTick bound always holds once started, because the start tick is the tick of
            // the call.
            return now >= state.startTick && now < state.expireTick && !state.triggered;
        }
        return false;
    }

    /**
     * ダメージ受け取りフックから呼び出し パリィ成功チェック
     * @return パリィ成功ならtrue（ダメージをキャンセルすべき）
     */
    public static boolean onDamageReceived(LivingEntity defender, DamageSource source, float amount) {
        ParryState state = ACTIVE_PARRIES.get(defender.m_20148_());
        // A missing or already triggered state lets the damage through.
        if (state == null || state.triggered) return false;

        if (!(defender.m_9236_() instanceof ServerLevel level)) return false;

        int now = level.m_7654_().m_129921_();
        // Half-open window: with start 500 and duration 20, a hit at 519 is parried and a hit at
        // 520 is not; tick then fails the parry.
        if (now < state.startTick || now >= state.expireTick) {
            return false;
        }

        // パリィ成功！
        state.triggered = true;
        // triggered is set before the success effects run, so any further damage that reaches this
        // state is not parried again.
        executeParrySuccess(level, state, source);

        // 状態クリア
        ACTIVE_PARRIES.remove(defender.m_20148_());

        return true; // ダメージキャンセル
    }

    /**
     * 防御中エフェクトの定時生成 + 期限切れチェック
     */
    public static void tick(ServerLevel level) {
        int now = level.m_7654_().m_129921_();

        ACTIVE_PARRIES.entrySet().removeIf(entry -> {
            ParryState state = entry.getValue();

            // 別ワールドのものは対象外
            if (state.caster.m_9236_() != level) {
                return false;
            }

            // 未発動で防御が続いている間、エフェクトを定時生成
            if (!state.triggered && now < state.expireTick) {
                int elapsed = now - state.startTick;
                // The loop catches up on missed marks. If tick first runs at elapsed 12, the
                // effects for marks 5 and 10 both fire in that call.
                while (state.nextGuardEffectIndex < GUARD_ACTIVE_EFFECT_TICKS.length
                        && elapsed >= GUARD_ACTIVE_EFFECT_TICKS[state.nextGuardEffectIndex]) {
                    emitGuardActiveEffect(level, state.caster);
                    state.nextGuardEffectIndex++;
                }
            }

            // 期限切れ かつ 未発動 → 失敗
            if (now >= state.expireTick && !state.triggered) {
                // Removal right after the failure means the penalty is applied only once.
                executeParryFailure(level, state);
                return true; // 削除
            }

            // 発動済みの場合も削除
            return state.triggered;
        });
    }

    /**
     * パリィ成功時処理
     */
    private static void executeParrySuccess(ServerLevel level, ParryState state, DamageSource source) {
        LivingEntity caster = state.caster;

        // アニメーション再生
        TechniqueAnimations.playAnimation(caster, TechniqueId.FLAME_EMBER_GUARD,
            new ResourceLocation("kimetsucraft", "flame/ember_guard_parry"), 2001);

        // 自身の無敵を付与
        caster.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s ->
            ((ICombatState) s).setIFramesTicks(state.invulnerabilityTicks));

        // パッシブスタック付与（プレイヤーの場合）
        if (caster instanceof Player player && state.passiveStacks > 0) {
            // Stacks are granted only to players, and only when the count is positive.
            FlamePassiveSystem.addStacks(player, state.passiveStacks);
        }

        // カウンターダメージ (範囲全対象)
        DamageSource counterSrc = level.m_269111_().m_269333_(caster);
        Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(caster);
        // The box is a coarse search; the squared radius trims its corners.
        double r2 = state.counterRadius * state.counterRadius;
        AABB searchBox = caster.m_20191_().m_82400_(state.counterRadius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchBox, filter);
        // Every filtered target in range is hit once in this single pass, under the parry's attack
        // priority.
        AttackContext.withPriority(state.attackPriority, () -> {
            for (LivingEntity target : targets) {
                if (target.m_20280_(caster) > r2) continue;
                if (!PriorityUtil.shouldDealDamage(target)) continue;
                FlamePassiveHelper.flameDamageWithSoundNoMultiplier(caster, target, counterSrc, state.counterDamage);
                // Ignition is applied only to targets that passed both checks, right after their
                // damage.
                target.m_20254_(TechniqueBalanceConfig.COMMON.flameEmberGuardCounterBurnSeconds.get()); // 着火
            }
        });

        // エフェクト
        AAAParticlesManager.spawnOnEntity(level, "flame/ember_guard_parry", caster,
            new Vec3(0, 1.0, 0), 1.0f, false);

        // パリィ成功時専用音（音量1.5倍）
        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.FLAME_EMBER_GUARD_PARRY,
            SoundSource.PLAYERS, 1.5f, 1.0f);
    }

    /**
     * パリィ失敗時処理 (期限切れ)
     */
    private static void executeParryFailure(ServerLevel level, ParryState state) {
        LivingEntity caster = state.caster;
        TechniqueAnimations.playAnimation(caster, TechniqueId.FLAME_EMBER_GUARD,
            new ResourceLocation("kimetsucraft", "flame/ember_guard_fail"), 2001);

        // ペナルティ: 移動不可 + 技使用不可
        if (state.failPenaltyTicks > 0) {
            // The penalty blocks both movement and skills for failPenaltyTicks, and is skipped
            // when that is 0 or less.
            ControlApi.applyTicksSelf(caster,
                EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS),
                state.failPenaltyTicks);
        }

        // 失敗時の音（音量0.3）
        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.FLAME_EMBER_GUARD_FAIL,
            SoundSource.PLAYERS, 0.3f, 1.0f);
    }

    /**
     * 防御中エフェクトを生成
     */
    private static void emitGuardActiveEffect(ServerLevel level, LivingEntity caster) {
        // The effect is anchored 1 block above the caster's base.
        AAAParticlesManager.spawnOnEntity(level, "flame/ember_guard", caster,
            new Vec3(0, 1.0, 0), 1.0f, false);
    }

    /**
     * プレイヤーログアウト等でパリィ状態をクリア
     */
    public static void clearParry(UUID playerId) {
        // Drops the parry silently, with no failure animation or penalty.
        ACTIVE_PARRIES.remove(playerId);
    }

    /**
     * 期限 tick を計算する純粋関数。
     */
    public static int expireTick(int startTick, int durationTicks) {
        // Same arithmetic startParry uses for the stored expiry.
        return startTick + durationTicks;
    }

    /**
     * パリィの受け取り窓は {@code [startTick, expireTick)} の半開区間。
     */
    public static boolean withinWindow(int startTick, int durationTicks, int now) {
        // Example: start 100 and duration 10 give true for 100 to 109 and false at 110.
        return now >= startTick && now < expireTick(startTick, durationTicks);
    }
}
