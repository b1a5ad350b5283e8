/*
 * Runs a multi-press flame dash-strike chain for each caster on the server. Each accepted press
 * advances a phase, dashes the caster forward, plays one of two alternating animation, effect and
 * sound variants, and schedules a short hit window that damages each target at most once. State
 * lives in two concurrent maps keyed by UUID: ACTIVE_CHAINS holds the running chain, and
 * LAST_OFFSETS keeps the variant offset between chains. A chain ends with a cooldown when it
 * reaches its maximum phase, when a scheduled check finds its input window has lapsed, or when a
 * press arrives too late. The debounce is enforced only by canExecutePhase, because executePhase
 * does not re-check it.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_BlazingChainSync;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 炎の呼吸「Blazing Chain」連打システム
 *
 * 最大maxPhases回の入力で連打。各段は1回の判定。
 * - No Fallは1回の入力で20tick適用
 * - phaseWindowTicks以内に追加入力（最大maxPhases回）
 * - phaseWindowTicks以内に追加入力がない場合、クールダウン開始
 * - クールダウン = 100 × 段数（例: 1段=100tick, 2段=200tick, 3段=300tick）
 */
public final class BlazingChainSystem {

    /**
     * Static-only holder; never instantiated.
     */
    private BlazingChainSystem() {}

    /** プレイヤーごとの連打状態を保持（Thread-safe） */
    private static final Map<UUID, ChainState> ACTIVE_CHAINS = new ConcurrentHashMap<>();
    /** プレイヤーごとの前回のanimationOffsetを保持（Thread-safe） */
    private static final Map<UUID, Integer> LAST_OFFSETS = new ConcurrentHashMap<>();

    /**
     * Mutable per-chain record. currentPhase, expireTickForNextPhase and lastPhaseExecutedTick
     * change on every phase. The final fields are read from config once when the chain starts, so
     * config edits take effect only on the next chain.
     */
    public static class ChainState {
        public int currentPhase = 0;             // 現在の段数
        public int expireTickForNextPhase;       // 次段入力の期限
        public int lastPhaseExecutedTick = 0;    // 最後に段を実行したサーバーtick（デバウンス用）
        public final int maxPhases;
        public final int phaseWindowTicks;
        public final int baseCooldownTicks;      // 基本クールダウンtick
        public final int cooldownPerPhaseTicks;  // 1段あたりの追加クールダウンtick
        /**
         * At 20 ticks per second this is half a second between accepted phases.
         */
        public static final int MIN_PHASE_DELAY_TICKS = 10; // 最小制限時間のためのデバウンス
        /**
         * Added to the phase number and taken mod 2 to pick variant 1 or variant 2 for the
         * animation, effect and sound.
         */
        public final int animationOffset;        // animation選択のオフセット（0 or 1）

        public ChainState(int maxPhases, int phaseWindowTicks, int baseCooldownTicks, int cooldownPerPhaseTicks, int animationOffset) {
            this.maxPhases = maxPhases;
            this.phaseWindowTicks = phaseWindowTicks;
            this.baseCooldownTicks = baseCooldownTicks;          // ConfigのbaseCooldown
            this.cooldownPerPhaseTicks = cooldownPerPhaseTicks;  // Configのper_phase
            this.animationOffset = animationOffset;
        }

        /**
         * Gives 100 ticks per phase reached, so a chain ended after 3 phases yields 300 ticks
         * before the passive multiplier in applyCooldownAndCleanup.
         */
        public int calculateCooldown() {
            return currentPhase * 100;
        }
    }

    /**
     * 連打段数入力可能かチェック
     * @param caster 使用者
     * @return 入力可能ならtrue
     */
    public static boolean canExecutePhase(LivingEntity caster) {
        // No entry means no chain, so a fresh press is accepted without any tick checks.
        ChainState state = ACTIVE_CHAINS.get(caster.m_20148_());

        if (state == null) {
            return true; // 新規開始なら入力可能
        }

        if (caster.m_9236_() instanceof ServerLevel level) {
            // Example with a window of 40: after a phase at tick 1000, presses at 1000 to 1009
            // fail the debounce, presses at 1010 to 1039 pass, and presses from 1040 on fail the
            // window test. A press is also refused once the phase count has reached maxPhases.
            int now = level.m_7654_().m_129921_();

            // 最小制限時間チェック（0.5秒 = 10tick未満は不可）
            if (now < state.lastPhaseExecutedTick + ChainState.MIN_PHASE_DELAY_TICKS) {
                return false;
            }

            // 入力期限切れチェック
            return now < state.expireTickForNextPhase && state.currentPhase < state.maxPhases;
        }

        // Outside a server level there is no server tick to compare against, so an existing chain
        // refuses the press.
        return false;
    }

    /**
     * 連打段数実行
     * @param caster 使用者
     * @param cap BreathData capability
     * @param level ServerLevel
     */
    public static void executePhase(LivingEntity caster, IBreathData cap, ServerLevel level) {
        // The phase steps run in this order: get or create the chain, advance it, then start the
        // animation, the delayed effect and sound, the priority shield, the dash, fall protection
        // and the hit window, then sync the gauge. Last, the chain either ends at the max phase or
        // schedules a lapse check.
        UUID playerId = caster.m_20148_();
        int now = level.m_7654_().m_129921_();

        ChainState state = ACTIVE_CHAINS.get(playerId);

        if (state == null) {
            // 新規開始
            int previousOffset = LAST_OFFSETS.getOrDefault(playerId, 1); // 初回は0を使うため、前回を1とする
            // The offset is not random: it always flips the previous chain's value, so consecutive
            // chains open on different variants.
            int randomOffset = (previousOffset == 0) ? 1 : 0; // 前回と別のanimationを選ぶ

            state = new ChainState(
                TechniqueBalanceConfig.COMMON.flameBlazingChainMaxPhases.get(),
                TechniqueBalanceConfig.COMMON.flameBlazingChainPhaseWindowTicks.get(),
                TechniqueBalanceConfig.COMMON.flameBlazingChainBaseCooldownTicks.get(),
                TechniqueBalanceConfig.COMMON.flameBlazingChainCooldownPerPhaseTicks.get(),
                randomOffset
            );
            ACTIVE_CHAINS.put(playerId, state);
            // The offset outlives the chain entry, so the next chain can flip it.
            LAST_OFFSETS.put(playerId, randomOffset);
        } else {
            // 既存の連打中
            // 入力期限切れチェック
            if (now >= state.expireTickForNextPhase) {
                // 期限切れなら終了
                applyCooldownAndCleanup(caster, state);
                // A press after the window has closed only ends the chain and starts its cooldown;
                // it does not run a phase.
                return;
            }
        }

        // 段数増加
        state.currentPhase++;
        // canExecutePhase's debounce reads this.
        state.lastPhaseExecutedTick = now; // デバウンス用の時刻記録
        // Read after the increment, so the first phase is 1.
        int phase = state.currentPhase;

        // 次段入力期限設定
        state.expireTickForNextPhase = now + state.phaseWindowTicks;

        // animation再生 (offsetに基づいて1または2を使い分け)
        String animName = ((phase + state.animationOffset) % 2 == 1) ? "flame/blazin_chain_1" : "flame/blazin_chain_2";
        // Example: with offset 0, phase 1 gives (1+0)%2 = 1 and uses variant 1, then phase 2 uses
        // variant 2. With offset 1, phase 1 gives 0 and opens on variant 2.
        TechniqueAnimations.playAnimation(caster, TechniqueId.FLAME_BLAZING_CHAIN,
            new ResourceLocation("kimetsucraft", animName), true);

        // エフェクトと音を3tick後に再生（アニメーションと同期）
        String effectPath = ((phase + state.animationOffset) % 2 == 1) ? "flame/blazing_chain_1" : "flame/blazing_chain_2";
        // The effect path and the sound use the same parity test, so all three outputs stay on one
        // variant.
        final RegistryObject<SoundEvent> sound = ((phase + state.animationOffset) % 2 == 1) ? ModSounds.FLAME_BLAZING_CHAIN_1 : ModSounds.FLAME_BLAZING_CHAIN_2;
        // Delayed 3 ticks and skipped when the caster check fails, so nothing plays for a caster
        // that fails it by then.
        ServerScheduler.schedule(3, () -> {
            if (!caster.m_6084_()) return;
            // JSONエフェクト再生
            AAAParticlesManager.spawnOnEntity(level, effectPath, caster, new Vec3(0, 1.0, 0), 1.0f, false);
            // 固有音再生（音量1.2倍）
            TechniqueSoundDispatcher.playOnEntity(level, caster, sound, SoundSource.PLAYERS, 1.2f, 1.0f);
        });

        // 状態の参照を保持（クロージャ内で使用するため）
        final ChainState finalState = state;

        // 攻撃優先度シールド設定
        caster.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
            ICombatState cst = (ICombatState) s;

            int pr = TechniqueBalanceConfig.COMMON.flameBlazingChainDP.get();
            int dur = TechniqueBalanceConfig.COMMON.flameBlazingChainDPDurationTicks.get();

            // The shield is written only when the priority is non-zero and the duration is
            // positive; otherwise any existing shield is left as it is. Its expiry is an absolute
            // tick, now + dur.
            if (pr != 0 && dur > 0) {
                cst.setPriorityShieldPriority(pr);
                cst.setPriorityShieldExpiresTick(now + dur);
                // GameplayConfig から対応状態のスナップショットを保存
                cst.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
            }
        });

        // Config値から動的計算
        float baseDamage = TechniqueBalanceConfig.COMMON.flameBlazingChainDamagePerHit.get().floatValue();
        float perStrDmg = TechniqueBalanceConfig.COMMON.flameBlazingChainDamagePerLevel.get().floatValue();
        // Computed once per phase, so every hit in this phase's window deals the same amount.
        float damage = FlamePassiveHelper.calculateFlameTechniqueDamage(caster, baseDamage, perStrDmg, cap);

        // ダッシュ移動（水平方向）
        double dashDistance = TechniqueBalanceConfig.COMMON.flameBlazingChainDashDistance.get();
        double hitboxRadius = TechniqueBalanceConfig.COMMON.flameBlazingChainHitboxRadius.get();
        int damageWindowTicks = TechniqueBalanceConfig.COMMON.flameBlazingChainDamageWindowTicks.get();
        int attackPriority = TechniqueBalanceConfig.COMMON.flameBlazingChainAP.get();

        Vec3 dashDir = TechniqueHelpers.horizontalLookDirection(caster);
        // Half the configured distance is added to horizontal velocity along the flat look
        // direction. For example, a distance of 6 adds 3 times that direction.
        double dashStrength = dashDistance * 0.5;

        Vec3 velocity = caster.m_20184_();
        // Vertical speed is clamped to at least 0 and then raised by 0.1, so a caster falling at
        // -0.5 gets 0.1 and is lifted slightly instead of pushed down.
        caster.m_20334_(velocity.f_82479_ + dashDir.f_82479_ * dashStrength, Math.max(velocity.f_82480_, 0) + 0.1,
            velocity.f_82481_ + dashDir.f_82481_ * dashStrength);
        caster.f_19812_ = true;
        caster.f_19864_ = true;

        // 着地時落下無効化開始（即時開始、20tick = 1秒間有効）
        cap.setNoFallTicks(20);

        // 判定を予約（同じtickだと位置が更新されていない可能性があるため）
        Set<Integer> alreadyHit = new HashSet<>();
        // The damage source, the filter and alreadyHit are shared by every scheduled check of this
        // phase, so each entity id takes damage at most once per phase. The next phase builds a
        // new set, so the same target can be hit again.
        DamageSource src = level.m_269111_().m_269333_(caster);
        Predicate<LivingEntity> filter = TechniqueHelpers.targetFilter(caster);

        // 各対象に1回のみヒット（毎tick判定をスケジュール）
        for (int tick = 0; tick < damageWindowTicks; tick++) {
            final int delay = tick;
            // Checks run from 1 to damageWindowTicks ticks after the press, never in the current
            // tick. For example, a window of 5 checks ticks 1 to 5, and a window of 0 or less
            // schedules nothing.
            ServerScheduler.schedule(delay + 1, () -> {
                if (!caster.m_6084_()) return;

                // The caster's box is re-read on every check, so the hit area follows the dash;
                // the squared-distance test below trims the box corners.
                AABB searchBox = caster.m_20191_().m_82400_(hitboxRadius);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchBox, filter);
                AttackContext.withPriority(attackPriority, () -> {
                    for (LivingEntity target : targets) {
                        if (target.m_20280_(caster) > hitboxRadius * hitboxRadius) continue;
                        if (!PriorityUtil.shouldDealDamage(target)) continue;
                        int id = target.m_19879_();
                        // add returns false for an id already hit, which skips repeat damage.
                        if (alreadyHit.add(id)) {
                            // 倍率なしでダメージ
                            FlamePassiveHelper.flameDamageWithSoundNoMultiplier(caster, target, src, damage);
                        }
                    }
                });
            });
        }

        // プレイヤーの場合、ゲージを更新
        if (caster instanceof ServerPlayer sp) {
            // Sent right after the phase, when the remaining window equals phaseWindowTicks.
            syncToClient(sp, state, now);
        }

        // 最大段数に達した場合はクールダウン開始
        if (phase >= state.maxPhases) {
            // Reaching the max phase ends the chain at once, so a later press finds no entry and
            // starts a new chain.
            applyCooldownAndCleanup(caster, state);
        } else {
            // 入力期限切れ時の処理を予約
            // 入力期限が来たが次段に入らなかった場合、クールダウンを開始
            int checkTick = state.phaseWindowTicks + 5; // 少し余裕を持たせる

            // The check runs 5 ticks after the window closes; for example, a window of 40 gives a
            // check 45 ticks later.
            ServerScheduler.schedule(checkTick, () -> {
                ChainState currentState = ACTIVE_CHAINS.get(playerId);
                // The identity check keeps a stale check from ending a newer chain. If another
                // phase has since extended the window, the expiry test fails, and that phase's own
                // check takes over.
                if (currentState != null && currentState == finalState) { // このチェーンがまだ存在し、同じ状態の場合
                    int currentTick = level.m_7654_().m_129921_();
                    if (currentTick >= currentState.expireTickForNextPhase) {
                        // 入力期限が来たが次段に入らなかった → クールダウン開始
                        applyCooldownAndCleanup(caster, currentState);
                    }
                }
            });
        }
    }

    /**
     * クールダウンを適用してクリーンアップ
     */
    private static void applyCooldownAndCleanup(LivingEntity caster, ChainState state) {
        int cooldownTicks = state.calculateCooldown();

        // プレイヤーの場合、クールダウン短縮を適用
        if (caster instanceof Player player) {
            // The int cast truncates, so 300 ticks at a 0.8 multiplier becomes 240.
            cooldownTicks = (int) (cooldownTicks * FlamePassiveSystem.getCooldownMultiplier(player));
        }

        // クールダウンを適用
        final int finalCooldown = cooldownTicks;
        // The cooldown is stored only when the caster has the breath capability.
        caster.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            ((IPlayerBreathData) cap).setCooldown(TechniqueId.FLAME_BLAZING_CHAIN, finalCooldown);
        });

        // クライアントに最終状態を通知
        if (caster instanceof ServerPlayer sp) {
            Techniques.Def def = Techniques.get(TechniqueId.FLAME_BLAZING_CHAIN);
            // This is the gauge's full-scale reference. For example, base 100, 3 phases and 50 per
            // phase give 250; when the technique definition is missing, it falls back to
            // finalCooldown.
            int baseCooldown = (def != null) ? (state.baseCooldownTicks + state.maxPhases * state.cooldownPerPhaseTicks) : finalCooldown;
            // Zeroed window and phase fields tell the client the chain is over, and the cooldown
            // fields start its cooldown display.
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2C_BlazingChainSync(
                    0, // 残り入力期限: 終了
                    0,
                    0,
                    state.maxPhases,
                    finalCooldown,  // クールダウン開始
                    baseCooldown
                ));
            BreathSync.to(sp);
        }

        // クリーンアップ（LAST_OFFSETSはクリアしない - animation交互選択のため）
        ACTIVE_CHAINS.remove(caster.m_20148_());
    }

    /**
     * クライアントに状態を同期
     */
    private static void syncToClient(ServerPlayer player, ChainState state, int currentTick) {
        // Clamped at 0 so a late sync never sends a negative window.
        int remainingWindow = Math.max(0, state.expireTickForNextPhase - currentTick);

        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new S2C_BlazingChainSync(
                remainingWindow,
                state.phaseWindowTicks,
                state.currentPhase,
                state.maxPhases,
                0, // クールダウンなし
                0
            ));
    }

    /**
     * 連打中プレイヤーへのゲージ同期（毎tick呼び出し）
     */
    public static void tickAll(int currentTick) {
        // 連打中のプレイヤーのゲージを2tickごとに同期
        for (Map.Entry<UUID, ChainState> entry : ACTIVE_CHAINS.entrySet()) {
            // Iterating a ConcurrentHashMap tolerates entries removed by scheduled tasks during
            // the loop.
            UUID playerId = entry.getKey();
            ChainState state = entry.getValue();

            // サーバーインスタンスからプレイヤーを取得
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Entries without a server or an online player are skipped but left in the map.
            if (server == null) continue;

            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) continue;

            int remainingWindow = Math.max(0, state.expireTickForNextPhase - currentTick);

            // 2tickごとに送る
            if (currentTick % 2 == 0) {
                // Only even ticks send, which halves the packet rate; the cooldown fields stay 0
                // while the chain is running.
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2C_BlazingChainSync(
                        remainingWindow,
                        state.phaseWindowTicks,
                        state.currentPhase,
                        state.maxPhases,
                        0,
                        0
                    ));
            }
        }
    }

    /**
     * プレイヤーが連打中かチェック
     */
    public static boolean isInActiveChain(LivingEntity caster) {
        // Uses the same window and phase test as canExecutePhase but without the debounce, so it
        // stays true during the 10 ticks after a phase.
        ChainState state = ACTIVE_CHAINS.get(caster.m_20148_());
        if (state == null) return false;

        if (caster.m_9236_() instanceof ServerLevel level) {
            int now = level.m_7654_().m_129921_();
            return now < state.expireTickForNextPhase && state.currentPhase < state.maxPhases;
        }

        return false;
    }

    /**
     * 現在の連打段数を取得
     */
    public static int getCurrentPhase(Player player) {
        ChainState state = ACTIVE_CHAINS.get(player.m_20148_());
        // Returns 0 when there is no chain.
        return (state != null) ? state.currentPhase : 0;
    }

    /**
     * 最大段数を取得
     */
    public static int getMaxPhases(Player player) {
        ChainState state = ACTIVE_CHAINS.get(player.m_20148_());
        // Without a chain, it reports the current config value.
        return (state != null) ? state.maxPhases : TechniqueBalanceConfig.COMMON.flameBlazingChainMaxPhases.get();
    }

    /**
     * 連打状態をクリア（プレイヤーログアウト時など）
     */
    public static void clearChain(UUID playerId) {
        ACTIVE_CHAINS.remove(playerId);
        // Removing the offset makes the next chain start again on offset 0.
        LAST_OFFSETS.remove(playerId); // 履歴もクリア
    }
}
