/*
 * Plays and stops technique animations on the server for two kinds of caster: a ServerPlayer gets
 * S2C_PlayAnimation or S2C_StopAnimation packets sent to clients tracking it and to its own
 * client, while a GeoEntity is driven through the ITechniqueAnimatable callback with a bare
 * animation name. The overloads fill in DEFAULT_PRIORITY and isSequence=false before reaching a
 * full-argument form. A shared static ANIMATION_DURATIONS table supplies tick lengths for the
 * entity path, falls back to 40 ticks, and can be extended at runtime. Casters of neither kind are
 * ignored.
 */
package io.github.dramebex.kimetsucraft.technique;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_PlayAnimation;
import io.github.dramebex.kimetsucraft.network.S2C_StopAnimation;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * 技アニメーションの再生ユーティリティ。
 * ServerPlayer の場合はネットワークパケットで、
 * GeoEntity の場合は直接 GeckoLib アニメーション制御で再生する。
 */
public final class TechniqueAnimations {

    /**
     * Private constructor, since every member is static.
     */
    private TechniqueAnimations() {}

    /** 技IDに基づく推奨アニメーション優先度を返す */
    public static int getPriorityForTechnique(TechniqueId techniqueId) {
        // Returns literal values that equal the priority constants below, e.g. FLAME_EMBER_GUARD
        // gives 2000 (HIGH_PRIORITY) and any technique not listed gives 1000. A null techniqueId
        // makes the switch throw NullPointerException.
        return switch (techniqueId) {
            case WATER_DEAD_CALM, WATER_CONSTANT_FLUX, FLAME_RENGOKU -> 2500; // ULTIMATE
            case WATER_WHEEL, WATER_WHIRLPOOL, FLAME_BLAZING_UNIVERSE, FLAME_TIGER -> 1500; // MEDIUM_HIGH
            case FLAME_EMBER_GUARD -> 2000; // HIGH
            default -> 1000; // DEFAULT
        };
    }

    /** プレイヤーアニメーションのクロスフェード時間 (ms) */
    public static final int PLAYER_CROSSFADE_MS = 250;

    /** デフォルトアニメーション優先度 (DEFAULT) */
    public static final int DEFAULT_PRIORITY = 1000;

    /** 中上位アニメーション優先度 */
    public static final int MEDIUM_HIGH_PRIORITY = 1500;

    /** 高優先度アニメーション優先度 */
    public static final int HIGH_PRIORITY = 2000;

    /** 最優先アニメーション優先度 */
    public static final int ULTIMATE_PRIORITY = 2500;

    /** アニメーション名 → 再生時間(tick) のデフォルト値 */
    private static final Map<String, Integer> ANIMATION_DURATIONS = new HashMap<>();

    static {
        // 水の呼吸
        ANIMATION_DURATIONS.put("water_dash", 18);
        // Keys must match exactly the name produced by resolveDispatcherAnimName, i.e. the
        // resource's file name without ".json". For example, a path ending in "/water_wheel.json"
        // looks up "water_wheel" and gets 50 ticks, while any other spelling falls back to
        // DEFAULT_DURATION.
        ANIMATION_DURATIONS.put("water_surface_slash", 12);
        ANIMATION_DURATIONS.put("water_wheel", 50);
        ANIMATION_DURATIONS.put("flowing_dance", 39);
        ANIMATION_DURATIONS.put("drop_ripple_thrust", 16);
        ANIMATION_DURATIONS.put("water_whirlpool", 69);
        ANIMATION_DURATIONS.put("dead_calm", 65);
        ANIMATION_DURATIONS.put("constant_flux", 122);
        // 炎の呼吸
        ANIMATION_DURATIONS.put("unknowing_fire", 20);
        ANIMATION_DURATIONS.put("rising_scorching_sun", 24);
        ANIMATION_DURATIONS.put("blazing_universe", 70);
        ANIMATION_DURATIONS.put("blazing_universe_roll", 12);
        ANIMATION_DURATIONS.put("blooming_flame_undulation", 15);
        ANIMATION_DURATIONS.put("flame_tiger", 18);
        ANIMATION_DURATIONS.put("ember_guard", 20);
        ANIMATION_DURATIONS.put("ember_guard_parry", 15);
        ANIMATION_DURATIONS.put("ember_guard_fail", 40);
        ANIMATION_DURATIONS.put("blazin_chain_1", 11);
        ANIMATION_DURATIONS.put("blazin_chain_2", 11);
        ANIMATION_DURATIONS.put("rengoku_load", 60);
        ANIMATION_DURATIONS.put("rengoku_rush", 110);
        // 雷の呼吸
        ANIMATION_DURATIONS.put("heat_linghtning", 18);
        ANIMATION_DURATIONS.put("honoikazuchi", 52);
        ANIMATION_DURATIONS.put("honoikazuchi_merge", 68);
        ANIMATION_DURATIONS.put("honoikazuchi_charge", 40);
        ANIMATION_DURATIONS.put("honoikazuchi_remate", 58);
        ANIMATION_DURATIONS.put("rice_spirit", 37);
        ANIMATION_DURATIONS.put("rumble_and_flash", 41);
        ANIMATION_DURATIONS.put("thunder_swarm_jump", 55);
        ANIMATION_DURATIONS.put("thunder_swarm_load", 22);
        ANIMATION_DURATIONS.put("thunder_swarm_recovery", 5);
		ANIMATION_DURATIONS.put("thunderclap_and_flash_load", 74);
        ANIMATION_DURATIONS.put("thunderclap_and_flash_dash", 28);
        // 鬼化
        ANIMATION_DURATIONS.put("predator_leap", 50);
        ANIMATION_DURATIONS.put("demon_claws", 44);
        // 血鬼術
        ANIMATION_DURATIONS.put("blood_slash", 29);
        ANIMATION_DURATIONS.put("blood_area", 64);
    }

    /**
     * 使用中の技のモーションを再生する（デフォルト優先度）。
     */
    public static void playAnimation(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource) {
        // Delegates through the four-argument overload, which adds isSequence=false.
        playAnimation(caster, techniqueId, animResource, DEFAULT_PRIORITY);
    }

    /**
     * 使用中の技のモーションを指定時間で再生する（デフォルト優先度）。
     */
    public static void playAnimationWithDuration(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, int durationTicks) {
        // Delegates with DEFAULT_PRIORITY to the five-argument form.
        playAnimationWithDuration(caster, techniqueId, animResource, durationTicks, DEFAULT_PRIORITY);
    }

    /**
     * 使用中の技のモーションを指定時間で再生する。
     * プレイヤーの場合は durationTicks 後に停止パケットを送信する。
     *
     * @param priority アニメーションの優先度（高い方が優先）
     */
    public static void playAnimationWithDuration(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, int durationTicks, int priority) {
        // For a player, the play packet goes out immediately, and the stop is queued on
        // ServerScheduler. The queued task holds no handle to this animation, so after
        // durationTicks it sends SCHEDULED_END even if a different animation was started in
        // between. The entity branch passes durationTicks as the playback length instead of
        // scheduling anything.
        if (caster instanceof ServerPlayer sp) {
            // プレイヤー: 再生パケットを送信
            playPlayerAnimation(sp, animResource, priority, false);
            // durationTicks 後、生存していれば停止パケットを送信
            ServerScheduler.schedule(durationTicks, () -> {
                // Runs durationTicks later, and sends the stop only while sp.m_6084_() returns
                // true. It uses one TRACKING_ENTITY_AND_SELF send instead of the two separate
                // sends used elsewhere.
                if (sp.m_6084_()) {
                    KCNetwork.CHANNEL.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                            new S2C_StopAnimation(sp.m_19879_(), S2C_StopAnimation.Cause.SCHEDULED_END));
                }
            });
        } else if (caster instanceof GeoEntity) {
            // コンパニオン: durationTicks を再生時間として GeckoLib を直接制御
            playGeckoAnimationWithDuration(caster, animResource, durationTicks, priority);
        }
    }

    /**
     * 停止されるまで技のモーションを再生する。
     * プレイヤーにはタイマーを設けず、GeoEntity では watchdogTicks を再生時間として渡す。
     */
    public static void playAnimationUntilStopped(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, int watchdogTicks) {
        // Forwards with isSequence=false.
        playAnimationUntilStopped(caster, techniqueId, animResource, watchdogTicks, false);
    }

    /**
     * 連撃コンボの次段として再生できる変種。isSequence=true で連続再生として扱う。
     */
    public static void playAnimationUntilStopped(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, int watchdogTicks, boolean isSequence) {
        // Players get no timer here, so the animation continues until stopAnimation or another
        // packet replaces it; watchdogTicks only matters for the entity branch. Priority is always
        // DEFAULT_PRIORITY in both branches.
        if (caster instanceof ServerPlayer sp) {
            playPlayerAnimation(sp, animResource, DEFAULT_PRIORITY, isSequence);
        } else if (caster instanceof GeoEntity) {
            // コンパニオン: watchdogTicks を再生時間として使う
            playGeckoAnimationWithDuration(caster, animResource, watchdogTicks, DEFAULT_PRIORITY, isSequence);
        }
    }

    /**
     * プレイヤーのアニメーションを終端キー値で保持する S2C_PlayAnimation を送信する。
     */
    public static void holdPlayerAnimationAtEnd(LivingEntity caster, ResourceLocation animResource) {
        // Unlike playPlayerAnimation, this uses the six-argument packet constructor with
        // forceRestart true plus an extra trailing true flag. Like the other player sends, it
        // reaches tracking clients first and then the player's own client.
        if (caster instanceof ServerPlayer sp) {
            S2C_PlayAnimation pkt = new S2C_PlayAnimation(
                    sp.m_19879_(), animResource, PLAYER_CROSSFADE_MS, DEFAULT_PRIORITY, true, true);
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> sp), pkt);
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), pkt);
            return;
        }
        // プレイヤー以外は何もしない
    }


    /** 優先度のみ指定（isSequence=false）。 */
    public static void playAnimation(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, int priority) {
        // Shortcut for a non-sequence play at the given priority.
        playAnimation(caster, techniqueId, animResource, priority, false);
    }

    /** isSequence のみ指定、priority はデフォルト。 */
    public static void playAnimation(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, boolean isSequence) {
        // Shortcut for a sequence flag at DEFAULT_PRIORITY.
        playAnimation(caster, techniqueId, animResource, DEFAULT_PRIORITY, isSequence);
    }

    /**
     * 使用中の技のモーションを再生する（優先度付き）。
     * ServerPlayer → パケット送信、GeoEntity → GeckoLib 直接制御。
     *
     * @param isSequence true = 連続再生として扱う（プレイヤーには forceRestart として送信）
     */
    public static void playAnimation(LivingEntity caster, TechniqueId techniqueId, ResourceLocation animResource, int priority, boolean isSequence) {
        // The same isSequence value travels to players as the packet's forceRestart flag and to
        // entities as the sequence argument.
        if (caster instanceof ServerPlayer sp) {
            playPlayerAnimation(sp, animResource, priority, isSequence);
        } else if (caster instanceof GeoEntity) {
            playGeckoAnimation(caster, animResource, priority, isSequence);
        }
    }

    /**
     * 現在のアニメーションを中断する。
     */
    public static void stopAnimation(LivingEntity entity) {
        // With no cause given, DEATH_OR_UNLOAD is reported.
        stopAnimation(entity, S2C_StopAnimation.Cause.DEATH_OR_UNLOAD);
    }

    /**
     * Cause 付きで現在のアニメーションを停止する。
     */
    public static void stopAnimation(LivingEntity entity, io.github.dramebex.kimetsucraft.network.S2C_StopAnimation.Cause cause) {
        // Players get the stop packet on the same two channels as play packets. The entity branch
        // tests ITechniqueAnimatable rather than GeoEntity, so any implementer can be stopped this
        // way.
        if (entity instanceof ServerPlayer sp) {
            S2C_StopAnimation pkt = new S2C_StopAnimation(sp.m_19879_(), cause);
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> sp), pkt);
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), pkt);
        } else if (entity instanceof ITechniqueAnimatable animatable) {
            // コンパニオン: 空のアニメーション名を最大優先度で送り、上書きを保証
            animatable.playTechniqueAnimation("", 0, Integer.MAX_VALUE);
        }
    }

    //=========================================================
    // プレイヤー: S2C_PlayAnimation パケット送信
    //=========================================================

    private static void playPlayerAnimation(ServerPlayer sp, ResourceLocation animResource, int priority, boolean forceRestart) {
        // Crossfade is fixed at PLAYER_CROSSFADE_MS (250 ms). TRACKING_ENTITY does not include the
        // player itself, which is why a second PLAYER send follows.
        S2C_PlayAnimation pkt = new S2C_PlayAnimation(
                sp.m_19879_(), animResource, PLAYER_CROSSFADE_MS, priority, forceRestart);
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> sp), pkt);
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), pkt);
    }

    //=========================================================
    // コンパニオン: GeckoLib 直接制御
    //=========================================================

    /**
     * GeckoLib 経路: アニメーション名から登録済み duration を引いて再生する。
     */
    private static void playGeckoAnimation(LivingEntity entity, ResourceLocation animResource, int priority, boolean isSequence) {
        // A null resource returns silently before any name resolution.
        if (animResource == null) return;
        String animName = resolveDispatcherAnimName(animResource);

        // The duration comes from the table, not the caller; e.g. "rengoku_rush" yields 110 ticks
        // and an unregistered name yields 40.
        int duration = ANIMATION_DURATIONS.getOrDefault(animName, DEFAULT_DURATION);

        // NPC がコンボ継続中なら連続再生として扱う
        boolean sequence = isSequence
                || entity instanceof BaseSlayerNpcEntity npc && npc.getTechniqueState().isOptInComboContinuation();

        // A GeoEntity that does not implement ITechniqueAnimatable plays nothing, because this
        // cast is the only route to playback.
        if (entity instanceof ITechniqueAnimatable animatable) {
            animatable.playTechniqueAnimation(animName, duration, priority, sequence);
        }
    }

    /**
     * GeckoLib 経由で指定時間のアニメーションを再生する（duration ベース）。
     */
    private static void playGeckoAnimationWithDuration(LivingEntity entity, ResourceLocation animResource, int durationTicks, int priority) {
        // Delegates with isSequence=false.
        playGeckoAnimationWithDuration(entity, animResource, durationTicks, priority, false);
    }

    /**
     * Unlike playGeckoAnimation, this passes the caller's durationTicks straight through without
     * consulting ANIMATION_DURATIONS. It also takes no NPC combo state into account.
     */
    private static void playGeckoAnimationWithDuration(LivingEntity entity, ResourceLocation animResource, int durationTicks, int priority, boolean isSequence) {
        // A null resource is ignored, as in playGeckoAnimation.
        if (animResource == null) return;
        String animName = resolveDispatcherAnimName(animResource);

        if (entity instanceof ITechniqueAnimatable animatable) {
            animatable.playTechniqueAnimation(animName, durationTicks, priority, isSequence);
        }
    }

    /**
     * path の basename を取得し、末尾の ".json" を除いて返す。
     */
    private static String resolveDispatcherAnimName(ResourceLocation animResource) {
        // The string from m_135815_() is treated as a slash-separated path.
        String path = animResource.m_135815_();
        // With no slash, lastIndexOf returns -1 and the whole path is kept as the basename.
        int lastSlash = path.lastIndexOf('/');
        String basename = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
        // Only one trailing ".json" is removed: "a/b/flame_tiger.json" becomes "flame_tiger",
        // while "a/b/flame_tiger" is returned unchanged.
        if (basename.endsWith(".json")) {
            basename = basename.substring(0, basename.length() - 5);
        }
        return basename;
    }

    /**
     * アニメーション名から duration(tick) を取得する。
     */
    public static int getAnimationDuration(String animationName) {
        // Reads the same table as the GeckoLib path, so registered overrides affect both.
        return ANIMATION_DURATIONS.getOrDefault(animationName, DEFAULT_DURATION);
    }

    /**
     * 新しいアニメーションの duration を登録する。
     */
    public static void registerAnimationDuration(String animationName, int durationTicks) {
        // Overwrites any existing entry; e.g. registering "water_wheel" replaces its built-in 50
        // ticks for all later lookups.
        ANIMATION_DURATIONS.put(animationName, durationTicks);
    }

    /**
     * Fallback length of 40 ticks, used whenever a name is missing from ANIMATION_DURATIONS.
     */
    private static final int DEFAULT_DURATION = 40;

    /**
     * 技アニメーションを再生可能な Entity のインターフェース。
     */
    public interface ITechniqueAnimatable {
        /**
         * Convenience overload that supplies DEFAULT_PRIORITY.
         */
        default void playTechniqueAnimation(String animationName, int durationTicks) {
            playTechniqueAnimation(animationName, durationTicks, DEFAULT_PRIORITY);
        }

        /**
         * Convenience overload that supplies isSequence=false.
         */
        default void playTechniqueAnimation(String animationName, int durationTicks, int priority) {
            playTechniqueAnimation(animationName, durationTicks, priority, false);
        }

        /**
         * Implementers also receive stop requests through this method: stopAnimation calls it with
         * an empty name, 0 ticks and Integer.MAX_VALUE priority.
         */
        void playTechniqueAnimation(String animationName, int durationTicks, int priority, boolean isSequence);

        /**
         * Returns -1 unless overridden, which is below every priority constant defined in this
         * class.
         */
        default int getCurrentAnimationPriority() { return -1; }
    }
}
