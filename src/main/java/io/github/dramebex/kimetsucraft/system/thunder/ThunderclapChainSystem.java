/*
 * Tracks, on the server, each player's charge of the Thunderclap and Flash technique and the chain
 * window that follows a successful cast, and reports both to clients through state, effect,
 * animation and sound packets. A charge starts in startCharge and fires in completeCharge once
 * enough ticks have passed. A successful cast then opens or extends a chain through
 * onSuccessfulCast, and that chain's cast count raises the stamina cost of the next cast. The two
 * concurrent maps are the only shared state, and tickAll, run once per server tick, expires stale
 * entries, fires the two ground bursts and resends the chain countdown. NPC casters get the same
 * visuals without any stored state.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.control.ControlEffectsProvider;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_StopAnimation;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderclapChargeVfx;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderclapState;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * サーバー側の霹靂一閃の充電状態と連鎖状態を管理するクラス。
 *
 * クライアント UI はこのクラスが送信する状態パケットを受け取る。
 */
public final class ThunderclapChainSystem {

    /** 成功キャスト後、充電演出の停止を送るまでの遅延。 */
    private static final int SUCCESS_VFX_CLEANUP_DELAY_TICKS = 15;

    // バーストタイミングに加える ±ジッター（ティック）。
    private static final int BURST_TIMING_JITTER_TICKS = 1;

    // 接地位置の探索回数、垂直探索範囲（±ブロック）、プレイヤーからの半径範囲。
    private static final int BURST_SEARCH_ATTEMPTS = 16;
    private static final int BURST_VERTICAL_SEARCH_BLOCKS = 4;
    private static final double BURST_MIN_RADIUS = 1.5;
    private static final double BURST_MAX_RADIUS = 4.0;
    private static final ResourceLocation LOAD_ANIMATION =
            new ResourceLocation("kimetsucraft", "thunder/thunderclap_and_flash_load");
    /**
     * All ticks are absolute values from currentTick. requiredTicks and windowTicks are read from
     * config when the charge starts, so a config change does not affect a charge already running.
     */
    private record ChargeState(int startTick, int requiredTicks, int windowTicks, int burst1Tick, int burst2Tick) {}
    /**
     * expiresAtTick is exclusive, totalTicks is the window length sent to the client as the full
     * size of the countdown, and castCount counts the casts made in this chain, starting at 1.
     */
    private record ChainState(int expiresAtTick, int totalTicks, int castCount) {}

    /** プレイヤー UUID ごとの充電中状態。 */
        private static final Map<UUID, ChargeState> ACTIVE_CHARGES = new ConcurrentHashMap<>();

    /**
     * Chain state per player UUID. Expired entries are removed either lazily by isChainActive or
     * by tickAll.
     */
    private static final Map<UUID, ChainState> ACTIVE_CHAINS = new ConcurrentHashMap<>();

    private ThunderclapChainSystem() {}

    // ---- パブリック API ----

    /**
     * 充電を開始する。スキル封印中・連鎖中・使用不可の場合は拒否を送る。 */
    public static void startCharge(ServerPlayer player, IBreathData cap) {
        int now = currentTick(player);

        // The seal is checked before the chain, so a sealed player gets the seal message even
        // while a chain is open.
        if (skillsBlocked(player)) {
                        sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "Cannot use skills right now");
            return;
        }

                // 連鎖中は充電を受け付けず、現在の連鎖状態を再同期する。
        if (isChainActive(player, now)) {
            syncChain(player, ACTIVE_CHAINS.get(player.m_20148_()), now, false);
            sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "Thunderclap chain is already active");
            return;
        }

        Techniques.FailReason reason = Techniques.checkUse(player, cap, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH);
                if (reason == Techniques.FailReason.NONE) {
            int requiredTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks.get();
            int windowTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapFireWindowTicks.get();
            // 充電時間の 20% / 75% 付近に地面バーストを出す。
            int burst1Tick = chargeBurstTick(now, requiredTicks, 0.20, player);
            int burst2Tick = chargeBurstTick(now, requiredTicks, 0.75, player);
            // put replaces any earlier charge of this player, so starting again restarts the
            // timing instead of keeping two charges.
            ACTIVE_CHARGES.put(player.m_20148_(), new ChargeState(now, requiredTicks, windowTicks, burst1Tick, burst2Tick));
                        TechniqueAnimations.playAnimation(
                    player,
                    TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH,
                    LOAD_ANIMATION,
                    TechniqueAnimations.getPriorityForTechnique(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH),
                    true
            );
            // Starts the charge effect and looping sound for the player and everyone tracking
            // them.
            sendChargeFeedback(player, true);
            sendChargeState(player,
                    S2C_ThunderclapState.State.CHARGE_ACCEPTED,
                    windowTicks,
                    requiredTicks,
                    "");
            return;
        }

        sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, failureMessage(reason));
    }

    /** 充電を完了して技を放つ。未完了・封印中・失敗時は充電を破棄して拒否を送る。 */
    public static void completeCharge(ServerPlayer player, IBreathData cap) {
        UUID playerId = player.m_20148_();
        ChargeState charge = ACTIVE_CHARGES.get(playerId);
        if (charge == null) {
            sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "Thunderclap charge is no longer active");
            return;
        }

        int now = currentTick(player);
        if (skillsBlocked(player)) {
            // The two-argument remove drops only this exact charge, so a charge stored by a newer
            // startCharge in the meantime is kept.
            ACTIVE_CHARGES.remove(playerId, charge);
            stopChargeAnimation(player);
            sendChargeFeedback(player, false);
            sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "Cannot use skills right now");
            return;
        }

        // With start tick 100 and requiredTicks 40, releasing at tick 139 is rejected and
        // releasing at 140 fires. There is no upper bound here, because tickAll discards charges
        // after the fire window.
        if (!isChargeComplete(charge.startTick(), charge.requiredTicks(), now)) {
            ACTIVE_CHARGES.remove(playerId, charge);
            stopChargeAnimation(player);
            sendChargeFeedback(player, false);
            sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "Thunderclap is not ready yet");
            return;
        }

                // The charge is removed before casting, so it cannot be fired a second time even
                // when useThunderclap fails.
                ACTIVE_CHARGES.remove(playerId, charge);
        Techniques.FailReason reason = useThunderclap(player, cap);
        if (reason != Techniques.FailReason.NONE) {
            stopChargeAnimation(player);
            sendChargeFeedback(player, false);
            sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, failureMessage(reason));
            BreathSync.to(player);
            return;
        }

        // 成功時: 充電ループ音をフェードアウトし、少し遅れて充電演出を止める。
        TechniqueSoundDispatcher.fadeOutOnEntity(player.m_284548_(), player, ModSounds.THUNDER_THUNDERCLAP_CHARGE, SoundSource.PLAYERS, 2);
        // The delayed stop is skipped if the player holds a new charge by then, so it does not cut
        // off that charge's effects.
        ServerScheduler.schedule(SUCCESS_VFX_CLEANUP_DELAY_TICKS, () -> {
            if (!ACTIVE_CHARGES.containsKey(playerId)) {
                sendChargeFeedback(player, false);
            }
        });
        BreathSync.to(player);
    }

    /**
     * 連鎖回数に応じたスタミナを消費して技を放つ。
     */
    public static Techniques.FailReason useThunderclap(ServerPlayer player, IBreathData cap) {
        Techniques.FailReason reason = Techniques.checkUseCharged(player, cap, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH);
                if (reason != Techniques.FailReason.NONE) return reason;

        // The cost is computed from the chain as it is before this cast, because onSuccessfulCast
        // has not yet raised castCount.
        float staminaCost = nextStaminaCost(player);
        if (cap.getStamina() < staminaCost) {
            return Techniques.FailReason.NO_STAMINA;
        }

        // Stamina is taken before useCharged runs. When the cast reports false, the reason is
        // found by checking again.
        cap.consumeStamina(staminaCost);
        boolean cast = Techniques.useCharged(player, cap, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH);
        return cast ? Techniques.FailReason.NONE : Techniques.checkUseCharged(player, cap, TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH);
    }

    public static void cancelCharge(ServerPlayer player) {
        // Stop effects are sent only when a charge existed, so cancelling for an idle player sends
        // nothing.
        if (ACTIVE_CHARGES.remove(player.m_20148_()) != null) {
                                                stopChargeAnimation(player);
            sendChargeFeedback(player, false);
        }
    }

    /**
     * キャスト成功後に呼ばれる。充電を破棄し、連鎖ウィンドウを開始または延長する。
     */
    public static void onSuccessfulCast(LivingEntity caster) {
        // NPC casters keep no chain, so only players reach the bookkeeping below.
        if (!(caster instanceof ServerPlayer player)) return;
        UUID playerId = player.m_20148_();
        // A successful cast ends any charge, whichever path fired it.
        ACTIVE_CHARGES.remove(playerId);
        int now = currentTick(player);
        int windowTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapChainWindowTicks.get();
        ChainState previous = ACTIVE_CHAINS.get(playerId);
        // Cast at tick 100 with a 60-tick window: expiry is 160 and castCount is 1. Another cast
        // at 150 falls inside the window, so castCount becomes 2 and expiry becomes 210. A cast at
        // 160 or later starts over at 1.
        int castCount = previous != null && isWithinChainWindow(previous.expiresAtTick(), now)
                ? previous.castCount() + 1
                : 1;
        ChainState state = new ChainState(chainExpiryTick(now, windowTicks), windowTicks, castCount);
        ACTIVE_CHAINS.put(playerId, state);
        syncChain(player, state, now, true);
    }

    public static boolean canUseInstantly(ServerPlayer player) {
        // Besides answering, this can end an expired chain and send CHAIN_ENDED through
        // isChainActive.
        return isChainActive(player, currentTick(player));
    }

    /** サーバーティックごとに充電・連鎖状態を更新し、期限切れや無効な状態を破棄する。 */
    public static void tickAll(int currentTick) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Before a server exists there is nothing to tick.
        if (server == null) return;
        // ConcurrentHashMap iteration tolerates the removals made inside this loop.
        for (Map.Entry<UUID, ChargeState> entry : ACTIVE_CHARGES.entrySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            ChargeState charge = entry.getValue();
            // A charge started at 100 with requiredTicks 40 and windowTicks 20 is discarded at
            // tick 161, so completeCharge can fire it from tick 140 through 160.
            if (player == null || !player.m_6084_() || !hasThunderBreath(player)
                    || currentTick > charge.startTick() + charge.requiredTicks() + charge.windowTicks()) {
                ACTIVE_CHARGES.remove(entry.getKey(), charge);
                if (player != null) {
                    stopChargeAnimation(player);
                    sendChargeFeedback(player, false);
                    sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "");
                }
            } else if (currentTick == charge.burst1Tick() || currentTick == charge.burst2Tick()) {
                spawnChargeGroundBurst(player);
            }
        }

        for (Map.Entry<UUID, ChainState> entry : ACTIVE_CHAINS.entrySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            ChainState chain = entry.getValue();
            if (player == null || !player.m_6084_() || !hasThunderBreath(player)
                    || !isWithinChainWindow(chain.expiresAtTick(), currentTick)) {
                ACTIVE_CHAINS.remove(entry.getKey(), chain);
                if (player != null) {
                    sendChargeState(player, S2C_ThunderclapState.State.CHAIN_ENDED, 0, chain.totalTicks(), "");
                }
            } else if (currentTick % 2 == 0) {
                syncChain(player, chain, currentTick, false);
            }
        }
    }

    /**
     * When notifyClient is set, both reset packets are sent even if no state was stored, so the
     * client UI always returns to idle.
     */
    public static void clearState(ServerPlayer player, boolean notifyClient) {
        UUID playerId = player.m_20148_();
        ChargeState removedCharge = ACTIVE_CHARGES.remove(playerId);
        ChainState removedChain = ACTIVE_CHAINS.remove(playerId);
        if (removedCharge != null && notifyClient) {
            stopChargeAnimation(player);
            sendChargeFeedback(player, false);
        }
        if (notifyClient) {
            sendChargeState(player, S2C_ThunderclapState.State.CHARGE_REJECTED, 0, 0, "");
            sendChargeState(player, S2C_ThunderclapState.State.CHAIN_ENDED, 0, removedChain == null ? 0 : removedChain.totalTicks(), "");
        }
    }

    // ---- ヘルパー ----

    /** 開始から必要ティック数以上経過していれば充電完了。 */
    static boolean isChargeComplete(int startTick, int requiredTicks, int currentTick) {
        // Start 100, required 40: tick 139 gives false and tick 140 gives true. A requiredTicks of
        // zero or less never completes.
        return requiredTicks > 0 && currentTick - startTick >= requiredTicks;
    }

    static int chainExpiryTick(int currentTick, int windowTicks) {
        // A window of 0 or less still yields now + 1, so a fresh chain is active for at least the
        // current tick.
        return currentTick + Math.max(1, windowTicks);
    }

    static boolean isWithinChainWindow(int expiresAtTick, int currentTick) {
        // The expiry tick itself is outside the window. Expiry 160 means tick 159 is in and tick
        // 160 is out.
        return currentTick < expiresAtTick;
    }

    static int remainingChainTicks(int expiresAtTick, int currentTick) {
        // Clamped so a late sync never sends a negative remaining time.
        return Math.max(0, expiresAtTick - currentTick);
    }

    private static boolean isChainActive(ServerPlayer player, int now) {
        ChainState chain = ACTIVE_CHAINS.get(player.m_20148_());
        if (chain == null) return false;
        if (isWithinChainWindow(chain.expiresAtTick(), now)) return true;
        // Only the call whose conditional remove succeeds sends CHAIN_ENDED, so this and tickAll
        // do not both announce the same end.
        if (ACTIVE_CHAINS.remove(player.m_20148_(), chain)) {
            sendChargeState(player, S2C_ThunderclapState.State.CHAIN_ENDED, 0, chain.totalTicks(), "");
        }
        return false;
    }

    private static boolean hasThunderBreath(ServerPlayer player) {
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(cap -> cap.getBreath() == BreathType.THUNDER)
                .orElse(false);
    }

    /** BLOCK_SKILLS 制御効果が有効ならスキル使用不可。 */
    private static boolean skillsBlocked(ServerPlayer player) {
        // This reads the tick from the player's level rather than from currentTick, and passes it
        // to the control effect's isActive check.
        int now = (int) player.m_9236_().m_46467_();
        return player.getCapability(ControlEffectsProvider.CAPABILITY)
                .map(ctrl -> ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS) && ctrl.isActive(now))
                .orElse(false);
    }

    private static int currentTick(ServerPlayer player) {
        // Falls back to 0 when the first lookup returns null.
        return player.m_20194_() == null ? 0 : player.m_20194_().m_129921_();
    }

    /**
     * 次のキャストのスタミナ消費量。基本コスト × 乗数^（連鎖中のキャスト回数）。 */
    private static float nextStaminaCost(ServerPlayer player) {
        // Base 10 with multiplier 1.5: outside a chain the cost is 10. After one chained cast it
        // is 15, and after two it is 22.5.
        int now = currentTick(player);
        ChainState chain = ACTIVE_CHAINS.get(player.m_20148_());
        int chainIndex = chain == null || !isWithinChainWindow(chain.expiresAtTick(), now)
                ? 0
                : chain.castCount();
        double baseCost = TechniqueBalanceConfig.COMMON.thunderThunderclapStaminaBaseCost.get();
        double multiplier = TechniqueBalanceConfig.COMMON.thunderThunderclapStaminaChainMultiplier.get();
        return (float) (baseCost * Math.pow(multiplier, chainIndex));
    }

    private static void syncChain(ServerPlayer player, ChainState chain, int currentTick, boolean justCast) {
        // Tolerates a null chain, since the map lookup can miss after a concurrent removal.
        if (chain == null) return;
        sendChargeState(player,
                S2C_ThunderclapState.State.CHAIN_ACTIVE,
                remainingChainTicks(chain.expiresAtTick(), currentTick),
                chain.totalTicks(),
                "",
                justCast);
    }

    private static void sendChargeState(ServerPlayer player, S2C_ThunderclapState.State state, int remainingTicks, int totalTicks, String message) {
        sendChargeState(player, state, remainingTicks, totalTicks, message, false);
    }

    private static void sendChargeState(ServerPlayer player, S2C_ThunderclapState.State state, int remainingTicks, int totalTicks, String message, boolean cast) {
        // State packets go only to the owning player, not to observers.
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2C_ThunderclapState(state, remainingTicks, totalTicks, message, cast));
    }

    private static void sendChargeFeedback(ServerPlayer player, boolean start) {
        // Effect packets go to everyone tracking the player and to the player.
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                start ? S2C_ThunderclapChargeVfx.start(player.m_19879_(), ThunderVariant.of(player))
                        : S2C_ThunderclapChargeVfx.stop(player.m_19879_()));

        // 開始時は充電ループ音を再生し、停止時はフェードアウトする。
        if (start) {
            TechniqueSoundDispatcher.playLoopingOnEntity(player.m_284548_(), player,
                    ModSounds.THUNDER_THUNDERCLAP_CHARGE, SoundSource.PLAYERS, 0.8f, 1.0f);
        } else {
            // Fades out over 3, while a successful cast fades over 2 in completeCharge.
            TechniqueSoundDispatcher.fadeOutOnEntity(player.m_284548_(), player,
                    ModSounds.THUNDER_THUNDERCLAP_CHARGE, SoundSource.PLAYERS, 3);
        }
    }

    /**
     * NPC 用の充電演出開始。プレイヤーと同じ充電 VFX とループ音を周囲に送る。
     *
     * <p>演出のみで、{@link #ACTIVE_CHARGES} や連鎖状態には触れない。</p>
     *
     * <p>クライアント側と ServerPlayer の場合は何もしない。</p>
     */
    public static void startNpcChargeFeedback(LivingEntity caster) {
        // Acts only in a server level, so client-side calls do nothing.
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        if (caster instanceof ServerPlayer) return;
        // TRACKING_ENTITY has no self target, because the caster has no client of its own.
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> caster),
                S2C_ThunderclapChargeVfx.start(caster.m_19879_(), ThunderVariant.of(caster)));
        TechniqueSoundDispatcher.playLoopingOnEntity(level, caster,
                ModSounds.THUNDER_THUNDERCLAP_CHARGE, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /** NPC 用の充電演出停止。 */
    public static void stopNpcChargeFeedback(LivingEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        if (caster instanceof ServerPlayer) return;
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> caster),
                S2C_ThunderclapChargeVfx.stop(caster.m_19879_()));
        TechniqueSoundDispatcher.fadeOutOnEntity(level, caster,
                ModSounds.THUNDER_THUNDERCLAP_CHARGE, SoundSource.PLAYERS, 2);
    }

    /**
     * NPC 用の充電中の地面バースト。ServerPlayer の場合は何もしない。 */
    public static void spawnNpcChargeGroundBurst(LivingEntity caster) {
        // Players get their bursts from tickAll instead.
        if (caster instanceof ServerPlayer) return;
        spawnChargeGroundBurst(caster);
    }

    /**
     * 充電時間 × progress 付近にジッターを加えたバーストのティックを返す。
     * 結果は開始から 1 〜 requiredTicks - 1 ティックの範囲に収まる。
     */
    private static int chargeBurstTick(int startTick, int requiredTicks, double progress, ServerPlayer player) {
        // For requiredTicks 40 and progress 0.20: latestOffset is 39 and centerOffset is
        // round(8.0) = 8, so with jitter the result is start + 7 to 9. For requiredTicks 1, the
        // center 0 is raised to 1, so the burst is at start + 1.
        int latestOffset = Math.max(1, requiredTicks - 1);
        int centerOffset = (int) Math.round(requiredTicks * progress);
        centerOffset = Mth.m_14045_(centerOffset, 1, latestOffset);
        // The jitter spreads the offset across plus or minus BURST_TIMING_JITTER_TICKS. The result
        // is clamped again, so jitter cannot push it outside the charge.
        int jitter = player.m_217043_().m_188503_(2 * BURST_TIMING_JITTER_TICKS + 1) - BURST_TIMING_JITTER_TICKS;
        return startTick + Mth.m_14045_(centerOffset + jitter, 1, latestOffset);
    }

    private static void spawnChargeGroundBurst(LivingEntity player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        RandomSource random = player.m_217043_();
        BlockPos playerPos = player.m_20183_();
        Vec3 burstPosition = null;
        for (int attempt = 0; attempt < BURST_SEARCH_ATTEMPTS; attempt++) {
            // The angle covers a full circle, and the radius falls between BURST_MIN_RADIUS and
            // BURST_MAX_RADIUS.
            double angle = random.m_188500_() * 6.2831854820251465;
            double radius = Mth.m_14139_(random.m_188500_(), BURST_MIN_RADIUS, BURST_MAX_RADIUS);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * radius);
            // The vertical search is centred one block below the player's block, where the floor
            // normally is.
            BlockPos ground = findNearbyBurstGround(level, x, playerPos.m_123342_() - 1, z);
            if (ground == null) continue;
            VoxelShape shape = level.m_8055_(ground).m_60812_(level, ground);
            // Blocks with an empty shape have no top surface to place the burst on.
            if (shape.m_83281_()) continue;
            double surfaceY = ground.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            // The burst is centred on the block, offset by the shape's extent along Y plus 0.01 so
            // the effect sits just above the surface.
            burstPosition = new Vec3(ground.m_123341_() + 0.5, surfaceY + 0.01, ground.m_123343_() + 0.5);
            break;
        }

        // 接地位置が見つからなければプレイヤーの高さに出す。
        if (burstPosition == null) {
            // After BURST_SEARCH_ATTEMPTS misses, for example in mid-air, the burst is placed on a
            // random point of the same ring at the caster's height.
            double angle = random.m_188500_() * 6.2831854820251465;
            double radius = Mth.m_14139_(random.m_188500_(), BURST_MIN_RADIUS, BURST_MAX_RADIUS);
            burstPosition = new Vec3(
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_(),
                    player.m_20189_() + Math.sin(angle) * radius
            );
        }

        Vec3 finalBurstPosition = burstPosition;
        // A player also receives their own burst, while an NPC's burst goes only to trackers.
        KCNetwork.CHANNEL.send(
                player instanceof ServerPlayer serverPlayer
                        ? PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer)
                        : PacketDistributor.TRACKING_ENTITY.with(() -> player),
                S2C_ThunderclapChargeVfx.groundBurst(player.m_19879_(), finalBurstPosition, ThunderVariant.of(player))
        );
        // The sound plays at the burst position with no excluded player, so the caster hears it
        // too.
        level.m_6263_(null, finalBurstPosition.f_82479_, finalBurstPosition.f_82480_, finalBurstPosition.f_82481_,
                ModSounds.THUNDER_THUNDERCLAP_CHARGE_BURST.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    private static BlockPos findNearbyBurstGround(ServerLevel level, int x, int baseY, int z) {
        // Positions are tried as baseY, +1, -1, +2, -2 and so on up to ±4, nine in all. At equal
        // distance the higher block wins.
        for (int distance = 0; distance <= BURST_VERTICAL_SEARCH_BLOCKS; distance++) {
            BlockPos high = new BlockPos(x, baseY + distance, z);
            if (isValidBurstGround(level, high)) return high;
            // At distance 0 the high and low positions are the same block, so the low check is
            // skipped.
            if (distance == 0) continue;
            BlockPos low = new BlockPos(x, baseY - distance, z);
            if (isValidBurstGround(level, low)) return low;
        }
        return null;
    }

    private static boolean isValidBurstGround(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || !state.m_60819_().m_76178_()) return false;
        if (!state.m_60783_(level, pos, Direction.UP)) return false;
        BlockPos above = pos.m_7494_();
        // The block above must have an empty shape, so the burst lands on exposed ground and not
        // under another block.
        return level.m_8055_(above).m_60812_(level, above).m_83281_();
    }

    private static void stopChargeAnimation(ServerPlayer player) {
        // Stops the load animation with the CANCEL cause for the player and trackers.
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new S2C_StopAnimation(player.m_19879_(), S2C_StopAnimation.Cause.CANCEL));
    }

    private static String failureMessage(Techniques.FailReason reason) {
        return switch (reason) {
            case NOT_UNLOCKED -> "Technique not unlocked";
            case WRONG_BREATH -> "Wrong breath";
            case LEVEL_LOW -> "Level too low";
            case NO_STAMINA -> "Not enough stamina";
            case ON_COOLDOWN -> "On cooldown";
            case NO_NICHIRIN -> "Nichirin required";
            // Any other reason, including ones added later, gets this generic message.
            default -> "Cannot use Thunderclap and Flash";
        };
    }
}
