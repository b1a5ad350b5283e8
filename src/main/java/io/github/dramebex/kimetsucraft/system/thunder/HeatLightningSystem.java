/*
 * Runs a lift technique on the server. start records one ActiveLift per target UUID, and on each
 * server tick's END phase every target is moved along a lift curve from its starting anchor, held
 * still and hit by evenly spaced damage pulses. A collision scan run once at start caps the
 * height, so the target rises no higher than the last free offset that scan found. A lift ends
 * when its duration runs out, when the target fails a state check or when it loses PARALYZED.
 * Start and stop VFX packets go to players tracking the target and to the target itself.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_HeatLightningVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 雷の呼吸「熱界雷」の持ち上げを扱うサーバーシステム。
 *
 * <p>麻痺中の対象を地形衝突付きで時間をかけて持ち上げ、
 * その間にパルスダメージを与える。</p>
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeatLightningSystem {

    /**
     * One lift per target UUID; a new start on the same target replaces the old lift.
     */
    private static final Map<UUID, ActiveLift> ACTIVE = new ConcurrentHashMap<>();
    private static final double COLLISION_SAMPLE_STEP = 0.1D;

    private HeatLightningSystem() {}

    public static void start(LivingEntity caster, LivingEntity target, float baseDamage,
                             int attackPriority, int durationTicks, Vec3 effectOrigin) {
        // Only server levels are handled, and a target failing the m_6084_ check gets no lift.
        if (!(target.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) {
            return;
        }
        // Every tick places the target relative to this fixed anchor, not its current position.
        Vec3 anchor = target.m_20182_();
        double configuredLift = TechniqueBalanceConfig.COMMON.thunderHeatLightningTotalLiftBlocks.get();
        int fastLiftTicks = TechniqueBalanceConfig.COMMON.thunderHeatLightningFastLiftTicks.get();
        double fastLiftBlocks = TechniqueBalanceConfig.COMMON.thunderHeatLightningFastLiftBlocks.get();
        // Durations are raised to at least 1 and blocks, damage and pulse count to at least 0
        // before they reach the lift math.
        ActiveLift lift = new ActiveLift(
                target,
                ThunderVariant.of(caster),
                level,
                anchor,
                maximumSafeLift(level, target, anchor, configuredLift),
                Math.max(1, durationTicks),
                Math.max(1, fastLiftTicks),
                Math.max(0.0D, fastLiftBlocks),
                Math.max(0.0D, configuredLift),
                level.m_7654_().m_129921_(),
                TechniqueHelpers.techniqueDamageSource(caster, level),
                Math.max(0.0F, baseDamage),
                attackPriority,
                Math.max(0, TechniqueBalanceConfig.COMMON.thunderHeatLightningPulseCount.get()),
                Math.max(0.0F, TechniqueBalanceConfig.COMMON.thunderHeatLightningPulseDamageMultiplier
                        .get().floatValue()),
                effectOrigin);
        // put returns any lift already running on this target, and its stop packet is sent before
        // the new start, so clients get stop then start for that entity id.
        ActiveLift previous = ACTIVE.put(target.m_20148_(), lift);
        if (previous != null) {
            previous.stopVfx();
        }
        lift.startVfx();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        int now = server.m_129921_();
        // remove(key, lift) removes the entry only if it still maps to this lift, so a lift that
        // start swapped in meanwhile stays and its VFX is not stopped.
        for (Map.Entry<UUID, ActiveLift> entry : ACTIVE.entrySet()) {
            ActiveLift lift = entry.getValue();
            if (!lift.tick(now) && ACTIVE.remove(entry.getKey(), lift)) {
                lift.stopVfx();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Drops every lift without sending stop packets.
        ACTIVE.clear();
    }

    private record ActiveLift(LivingEntity target, ThunderVariant variant, ServerLevel level, Vec3 anchor,
                              double maximumLift, int durationTicks, int fastLiftTicks,
                              double fastLiftBlocks, double totalLiftBlocks,
                              int startTick, DamageSource damageSource, float baseDamage,
                              int attackPriority, int pulseCount, float pulseDamageMultiplier,
                              Vec3 effectOrigin) {
        /**
         * Returns false to end the lift, at once if the target fails the m_6084_ or m_213877_
         * check, has left the captured level or lacks PARALYZED, otherwise once elapsed reaches
         * durationTicks.
         */
        boolean tick(int now) {
            if (!target.m_6084_() || target.m_213877_() || target.m_9236_() != level
                    || !ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED)) {
                return false;
            }
            // startTick and now come from the same server counter, so elapsed counts server ticks
            // since start; the max guards against a lower reading.
            int elapsed = Math.max(0, now - startTick);
            // The curve height is capped by maximumLift, the scan result taken at start.
            double offset = Math.min(maximumLift,
                    HeatLightningSystem.liftOffset(
                            elapsed, durationTicks, fastLiftTicks, fastLiftBlocks, totalLiftBlocks));
            HeatLightningSystem.teleport(target, anchor.m_82520_(0.0D, offset, 0.0D));
            // 一次挙動が残らないよう物理速度を消す。
            target.m_20256_(Vec3.f_82478_);
            target.f_19789_ = 0.0F;
            HeatLightningSystem.markVelocityChanged(target);
            // Pulses split one total: base 8, multiplier 1.5 and 4 pulses give 3 damage per pulse,
            // 12 in all.
            if (pulseCount > 0 && baseDamage > 0.0F && pulseDamageMultiplier > 0.0F) {
                float pulseDamage = baseDamage * pulseDamageMultiplier / pulseCount;
                for (int pulse = 0; pulse < pulseCount; pulse++) {
                    // A pulse fires only on the tick pulseTick gives it, so 40 ticks and 4 pulses
                    // land damage at elapsed 5, 15, 25 and 35.
                    if (pulseTick(pulse, durationTicks, pulseCount) != elapsed) {
                        continue;
                    }
                    target.f_19802_ = 0;
                    // The hit runs inside AttackContext.withPriority, so attackPriority is in
                    // effect for this damage call.
                    AttackContext.withPriority(attackPriority,
                            () -> target.m_6469_(damageSource, pulseDamage));
                    TechniqueSoundDispatcher.playOnEntity(level, target,
                            ModSounds.THUNDER_HEAT_LIGHTNING_PULSE,
                            SoundSource.PLAYERS, 0.9F, 1.0F);
                }
            }
            // On the tick where elapsed equals durationTicks the target is still placed at the
            // final height before false ends the lift.
            return elapsed < durationTicks;
        }

        void startVfx() {
            send(S2C_HeatLightningVfx.start(target.m_19879_(), variant, effectOrigin));
            TechniqueSoundDispatcher.playLoopingOnEntity(level, target,
                    ModSounds.THUNDER_HEAT_LIGHTNING_CAGE, SoundSource.PLAYERS, 0.9F, 1.0F);
        }

        void stopVfx() {
            send(S2C_HeatLightningVfx.stop(target.m_19879_()));
            TechniqueSoundDispatcher.fadeOutOnEntity(level, target,
                    ModSounds.THUNDER_HEAT_LIGHTNING_CAGE, SoundSource.PLAYERS, 4);
        }

        private void send(S2C_HeatLightningVfx packet) {
            // Reaches players tracking the target and, when the target is a player, that player
            // too.
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), packet);
        }
    }

    /**
     * Two linear phases: fastLiftBlocks over fastLiftTicks, then the rest of totalLiftBlocks over
     * the remaining ticks. With duration 40, a 10-tick fast phase of 2 blocks and a total of 3,
     * elapsed 5 gives 1.0, elapsed 25 gives 2 + 1 × 15/30 = 2.5 and elapsed 40 gives 3.
     */
    static double liftOffset(int elapsedTicks, int durationTicks, int fastLiftTicks,
                             double fastLiftBlocks, double totalLiftBlocks) {
        int safeDuration = Math.max(1, durationTicks);
        // The fast phase lasts at least 1 tick and no longer than the duration, and clamping
        // elapsed into 0..duration holds the top height on later ticks.
        int safeFastTicks = Math.min(Math.max(1, fastLiftTicks), safeDuration);
        int elapsed = Math.max(0, Math.min(elapsedTicks, safeDuration));
        // The fast phase may not rise above the total height.
        double safeFastBlocks = Math.max(0.0D, Math.min(fastLiftBlocks, totalLiftBlocks));
        double safeTotalBlocks = Math.max(0.0D, totalLiftBlocks);
        if (elapsed <= safeFastTicks) {
            return safeFastBlocks * elapsed / safeFastTicks;
        }
        if (safeFastTicks == safeDuration) {
            return safeTotalBlocks;
        }
        return safeFastBlocks + (safeTotalBlocks - safeFastBlocks)
                * (elapsed - safeFastTicks) / (safeDuration - safeFastTicks);
    }

    /**
     * Puts pulse i in the middle of its equal slice of the duration, round((i + 0.5) × duration /
     * count), but no earlier than tick 1, so no pulse lands on elapsed 0. A negative index or a
     * count of zero or less gives Integer.MAX_VALUE.
     */
    public static int pulseTick(int pulseIndex, int durationTicks, int pulseCount) {
        if (pulseIndex < 0 || pulseCount <= 0) {
            return Integer.MAX_VALUE;
        }
        return Math.max(1, (int) Math.round(
                (pulseIndex + 0.5D) * durationTicks / pulseCount));
    }

    /**
     * Scans upward from the anchor in COLLISION_SAMPLE_STEP steps and returns the last offset
     * whose shifted box passes m_45756_, stopping at the first failure. For a desired 0.25 it
     * tests 0.1, 0.2 and 0.25; if 0.2 fails the result is 0.1, and if 0.1 fails it is 0.
     */
    private static double maximumSafeLift(ServerLevel level, LivingEntity target, Vec3 anchor,
                                          double desiredLift) {
        double safeLift = 0.0D;
        double clampedDesired = Math.max(0.0D, desiredLift);
        // Shifts the current bounding box to the anchor; at start the two positions match, so this
        // is the box at the target's spot.
        AABB startBox = target.m_20191_().m_82383_(anchor.m_82546_(target.m_20182_()));
        // The last step is clamped to the desired value, and the 1e-6 slack absorbs rounding from
        // adding 0.1 again and again; a desired 0 tests offset 0 once.
        for (double offset = Math.min(COLLISION_SAMPLE_STEP, clampedDesired);
             offset <= clampedDesired + 1.0e-6D;
             offset = Math.min(clampedDesired, offset + COLLISION_SAMPLE_STEP)) {
            if (level.m_45756_(target, startBox.m_82386_(0.0D, offset, 0.0D))) {
                safeLift = offset;
            } else {
                break;
            }
            // Needed because the clamped step keeps returning the desired value; without this
            // break the loop would test that offset forever.
            if (offset >= clampedDesired) {
                break;
            }
        }
        return safeLift;
    }

    /**
     * Server players are moved through m_9774_ on their f_8906_ field with their current m_146908_
     * and m_146909_ values, other entities through m_6021_.
     */
    private static void teleport(LivingEntity target, Vec3 position) {
        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(position.f_82479_, position.f_82480_, position.f_82481_,
                    player.m_146908_(), player.m_146909_());
        } else {
            target.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        }
    }

    private static void markVelocityChanged(LivingEntity target) {
        target.f_19812_ = true;
        target.f_19864_ = true;
    }

}
