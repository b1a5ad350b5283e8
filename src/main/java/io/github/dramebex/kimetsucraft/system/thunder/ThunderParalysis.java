/*
 * Applies thunder paralysis through ControlApi and keeps two server-wide maps keyed by entity
 * UUID: the tick at which each entity's immunity ends, and the running generic visual effects with
 * their stop ticks. applyInternal sets the paralysis, records immunity covering the paralysis plus
 * a configured window, and sends a start packet. onServerTick sends stop packets when effects are
 * due and drops expired immunity. onControlCleared restarts immunity from the current tick when
 * paralysis is removed early, and both maps are emptied when the server stops.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderParalysisVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderParalysis {

    /**
     * Values are absolute ticks on the clock returned by currentTick.
     */
    private static final Map<UUID, Integer> IMMUNE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, VfxEntry> ACTIVE_VFX = new ConcurrentHashMap<>();

    /**
     * Keeps the entity itself so the tick handler can send the stop packet without looking it up.
     */
    private record VfxEntry(LivingEntity entity, int stopTick) {}

    private ThunderParalysis() {
    }

    public static boolean apply(LivingEntity target, int ticks) {
        return apply(target, ticks, ThunderVariant.GOLD);
    }

    public static boolean apply(LivingEntity target, int ticks, ThunderVariant variant) {
        return applyInternal(target, ticks, false, variant, true);
    }

    /**
     * Consumer and heat-lightning paths may refresh a running paralysis despite immunity; heat
     * lightning sends no generic effect and stops any that is running.
     */
    public static boolean applyFromMarkConsumer(LivingEntity target, int ticks, ThunderVariant variant) {
        return applyInternal(target, ticks, true, variant, true);
    }

    public static boolean applyFromHeatLightning(LivingEntity target, int ticks) {
        return applyInternal(target, ticks, true, ThunderVariant.BLUE, false);
    }

    private static boolean applyInternal(LivingEntity target, int ticks, boolean refreshActive,
                                         ThunderVariant variant, boolean genericVfx) {
        // Non-positive durations, dead targets and client-side levels are rejected with no state
        // change.
        if (target.m_9236_().f_46443_ || !target.m_6084_() || ticks <= 0) return false;

        boolean alreadyParalyzed = ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED);
        // Immunity blocks a new paralysis; a refreshing caller gets past it only when the target
        // is already paralyzed, which extends the paralysis.
        if (isImmune(target) && (!refreshActive || !alreadyParalyzed)) return false;

        ControlApi.thunderParalysisTicks(target, ticks);
        // The flag is checked again after the call because ControlApi may not set it; in that case
        // no immunity or effect is recorded.
        if (!ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED)) return false;

        UUID targetId = target.m_20148_();
        int now = currentTick(target);
        int immunityTicks = TechniqueBalanceConfig.COMMON.thunderParalysisImmunityTicks.get();
        // Example: at tick 1000 with 60 ticks and immunity 40, the target is immune until 1100,
        // which is 40 ticks after the paralysis ends.
        IMMUNE_UNTIL.put(targetId, now + ticks + immunityTicks);

        if (genericVfx) {
            sendVfx(target, S2C_ThunderParalysisVfx.start(target.m_19879_(), variant));
            // Replacing an existing entry moves its stop tick to the new end.
            ACTIVE_VFX.put(targetId, new VfxEntry(target, now + ticks));
        } else {
            stopVfx(target);
        }
        return true;
    }

    public static boolean isImmune(LivingEntity target) {
        UUID targetId = target.m_20148_();
        Integer until = IMMUNE_UNTIL.get(targetId);
        if (until == null) return false;
        if (currentTick(target) < until) return true;
        // The two-argument remove deletes only if the stored value is unchanged, so a newer end
        // written meanwhile is kept.
        IMMUNE_UNTIL.remove(targetId, until);
        return false;
    }

    public static void onControlCleared(LivingEntity target) {
        // Acts only while the flag is still active; immunity then runs from now instead of from
        // the planned end.
        if (!ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED)) return;
        IMMUNE_UNTIL.put(target.m_20148_(), currentTick(target)
                + TechniqueBalanceConfig.COMMON.thunderParalysisImmunityTicks.get());
        stopVfx(target);
    }

    private static void stopVfx(LivingEntity target) {
        // No stop packet is sent if no generic effect was recorded.
        if (ACTIVE_VFX.remove(target.m_20148_()) == null) return;
        sendVfx(target, S2C_ThunderParalysisVfx.stop(target.m_19879_()));
    }

    private static void sendVfx(LivingEntity target, S2C_ThunderParalysisVfx msg) {
        KCNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), msg);
    }

    private static int currentTick(LivingEntity target) {
        MinecraftServer server = target.m_9236_().m_7654_();
        // Uses the server tick counter that onServerTick also uses, falling back to the level game
        // time cast to int when the level has no server.
        return server == null ? (int) target.m_9236_().m_46467_() : server.m_129921_();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        IMMUNE_UNTIL.clear();
        ACTIVE_VFX.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int now = server.m_129921_();
        // Expired immunity is also removed lazily in isImmune; this sweep clears entries that are
        // never checked.
        IMMUNE_UNTIL.entrySet().removeIf(entry -> now >= entry.getValue());
        ACTIVE_VFX.entrySet().removeIf(entry -> {
            VfxEntry vfx = entry.getValue();
            // Entities that have been removed are dropped without a stop packet.
            if (vfx.entity().m_213877_()) return true;
            if (now < vfx.stopTick()) return false;
            sendVfx(vfx.entity(), S2C_ThunderParalysisVfx.stop(vfx.entity().m_19879_()));
            return true;
        });
    }
}
