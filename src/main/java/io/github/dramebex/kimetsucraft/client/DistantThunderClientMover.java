package io.github.dramebex.kimetsucraft.client;

import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;
import io.github.dramebex.kimetsucraft.technique.thunder.ThunderTechniques;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side path driving for Distant Thunder. The local player is moved
 * every tick along the stored world-space point list by setting its motion,
 * and remote entities that finished travelling get their travel state
 * released once they arrive or a short timeout expires.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DistantThunderClientMover {

    /** Motion cap as multiple of travel speed. */
    private static final double STEP_CAP_MULTIPLIER = 2.0;

    /** Distance from the landing position at which a remote entity counts as arrived. */
    private static final double REMOTE_END_ARRIVAL_DISTANCE = 1.0;

    /** Ticks to wait for a remote entity to arrive before releasing its state anyway. */
    private static final int REMOTE_END_TIMEOUT_TICKS = 10;

    /** Current path being driven, null when inactive. */
    private static List<Vec3> points;
    private static double[] cumulative;
    private static double speed;
    private static double distance;
    private static int entityId;
    private static final Map<Integer, RemoteEnd> REMOTE_ENDS = new HashMap<>();

    /**
     * The UUID is kept so the state can still be released after the entity is gone.
     */
    private static final class RemoteEnd {
        final UUID entityUuid;
        final Vec3 landingFeet;
        int ticksLeft = REMOTE_END_TIMEOUT_TICKS;

        RemoteEnd(UUID entityUuid, Vec3 landingFeet) {
            this.entityUuid = entityUuid;
            this.landingFeet = landingFeet;
        }
    }

    private DistantThunderClientMover() {}

    public static void scheduleRemoteEnd(Entity entity, Vec3 landingFeet) {
        // Scheduling again for the same id replaces the pending entry and restarts its timeout.
        REMOTE_ENDS.put(entity.m_19879_(), new RemoteEnd(entity.m_20148_(), landingFeet));
    }

    public static void cancelRemoteEnd(int remoteEntityId) {
        REMOTE_ENDS.remove(remoteEntityId);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || REMOTE_ENDS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded no entity can be looked up, so pending entries are dropped.
        if (mc.f_91073_ == null) {
            REMOTE_ENDS.clear();
            return;
        }

        Iterator<Map.Entry<Integer, RemoteEnd>> it = REMOTE_ENDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, RemoteEnd> entry = it.next();
            RemoteEnd end = entry.getValue();
            Entity e = mc.f_91073_.m_6815_(entry.getKey());
            // Entity no longer present: release its travel state by UUID.
            if (e == null) {
                DistantThunderTravelState.setClientActive(end.entityUuid, false);
                it.remove();
                continue;
            }

            // Decrementing before the check releases an entry on its tenth tick at the latest,
            // even if the entity never reaches the landing spot.
            end.ticksLeft--;
            boolean arrived = e.m_20182_().m_82554_(end.landingFeet) <= REMOTE_END_ARRIVAL_DISTANCE;
            if (end.ticksLeft <= 0 || arrived) {
                DistantThunderTravelState.setClientActive(e, false);
                it.remove();
            }
        }
    }

    /** Starts driving a new path, replacing any in-flight one. */
    public static void activate(int id, List<Vec3> pathPoints, double travelSpeed) {
        // An invalid request is ignored and leaves any current path running.
        if (pathPoints.size() < 2 || travelSpeed <= 0.0) return;
        entityId   = id;
        points     = List.copyOf(pathPoints);
        cumulative = ThunderTechniques.cumulativeDistances(points);
        speed      = travelSpeed;
        distance   = 0.0;
    }

    /** Safe to call repeatedly. */
    public static void reset() {
        points     = null;
        cumulative = null;
        for (RemoteEnd end : REMOTE_ENDS.values()) {
            DistantThunderTravelState.setClientActive(end.entityUuid, false);
        }
        REMOTE_ENDS.clear();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        if (!event.player.m_9236_().f_46443_) return;
        if (points == null) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        // This event fires for every player in the level, but only the local player is moved.
        if (event.player != player) return;
        // Only drive the entity the path was activated for.
        if (player.m_19879_() != entityId) return;

        // Stop once the travel state has ended.
        if (!DistantThunderTravelState.isActive(player)) {
            // Reset also releases every pending remote entry, not only this path.
            reset();
            return;
        }

        // The travelled distance is clamped to the last cumulative entry, so the target stops at
        // the final point. With speed 0.5 and a last entry of 3.2, the distance goes 0.5, 1.0 …
        // 3.0, 3.2 and then stays at 3.2.
        distance = Math.min(distance + speed, cumulative[cumulative.length - 1]);
        Vec3 targetCenter = ThunderTechniques.pointAtDistance(points, cumulative, distance);
        // Shift the path point down to a feet position and move toward it,
        // capping the step to avoid overshoot.
        Vec3 targetFeet = targetCenter.m_82492_(0.0, 0.2F, 0.0);
        Vec3 motion = targetFeet.m_82546_(player.m_20182_());
        double cap = speed * STEP_CAP_MULTIPLIER;
        double len = motion.m_82553_();
        // Scaling keeps the direction and shortens the step to the cap. With speed 0.5 the cap is
        // 1.0, so an offset of length 4 is scaled by 0.25.
        if (len > cap) motion = motion.m_82490_(cap / len);
        player.m_20256_(motion);
        // Reset fall distance while travelling.
        player.f_19789_ = 0f;
    }
}
