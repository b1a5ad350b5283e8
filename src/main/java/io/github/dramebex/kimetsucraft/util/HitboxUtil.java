package io.github.dramebex.kimetsucraft.util;

import io.github.dramebex.kimetsucraft.combat.CombatRelations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Geometry helpers for building small server-side hitboxes (instant frames, pulses) and finding targets in shapes.
 *
 * Filters and relations:
 * - Most helpers accept a Predicate&lt;LivingEntity&gt; to test each candidate before damaging/returning.
 * - damage* helpers also enforce PvP rules via CombatRelations.canDamage(attacker, target).
 *
 * Use cases:
 * - Short-range attacks, slashes, arcs, cones, capsule tunnels, and vertical disks.
 */
public final class HitboxUtil {

    private HitboxUtil() {}

    private static DamageSource damageSourceFor(ServerLevel level, LivingEntity attacker) {
        if (attacker instanceof Player player) {
            return level.m_269111_().m_269075_(player);
        }
        return level.m_269111_().m_269333_(attacker);
    }

    /**
     * Return living entities whose AABB intersects a capsule around the straight segment [start, end].
     * The capsule=segment expanded by `radius` in all directions (a line with thickness).
     *
     * Good for: tunnels, beams, dashes, capsule-like lines that feel "thick".
     */
    public static List<LivingEntity> findLivingAlongSegment(ServerLevel level,
                                                            Vec3 start, Vec3 end,
                                                            double radius,
                                                            Predicate<LivingEntity> filter) {
        AABB broad = new AABB(start, end).m_82400_(radius);
        List<LivingEntity> out = new ArrayList<>();

        for (LivingEntity le : level.m_6443_(LivingEntity.class, broad, e -> e.m_6084_())) {
            if (filter != null && !filter.test(le)) continue;
            AABB box = le.m_20191_().m_82400_(radius);
            if (box.m_82371_(start, end).isPresent() || box.m_82390_(start) || box.m_82390_(end)) {
                out.add(le);
            }
        }
        return out;
    }

    // === Basic arc tests ===

    /**
     * Return living entities that lie within a horizontal pie-slice (XZ plane).
     * Formed by:
     * - Distance <= radius from origin (horizontal distance)
     * - Angle between 'forward' (normalized on XZ) and (target - origin) <= halfAngleRad
     *
     * Notes:
     * - Uses an AABB to prune candidates quickly, then applies horizontal distance and angle checks.
     * - 'forward' is projected to XZ and normalized internally.
     * - halfAngleRad is clamped to [0, PI] for safety; the cosine check is done on the horizontal dot product.
     *
     * Typical use: "front arc" slashes (e.g., 90° -> halfAngleRad=PI/4). Filter lets control/attacker exclusions.
     */
    public static List<LivingEntity> findLivingInFrontArc(ServerLevel level,
                                                          Vec3 origin, Vec3 forward,
                                                          double radius, double halfAngleRad,
                                                          Predicate<LivingEntity> filter) {
        Vec3 f = new Vec3(forward.f_82479_, 0, forward.f_82481_);
        if (f.m_82556_() < 1e-8) return Collections.emptyList();
        f = f.m_82541_();

        final double r2 = radius * radius;
        final double cosMin = Math.cos(Math.max(0, Math.min(Math.PI, halfAngleRad)));

        AABB aabb = new AABB(origin.f_82479_ - radius, origin.f_82480_ - 2.0, origin.f_82481_ - radius,
                origin.f_82479_ + radius, origin.f_82480_ + 2.0, origin.f_82481_ + radius);

        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity le : level.m_6443_(LivingEntity.class, aabb, e -> e.m_6084_())) {
            if (filter != null && !filter.test(le)) continue;

            Vec3 center = le.m_20191_().m_82399_();
            Vec3 to = new Vec3(center.f_82479_ - origin.f_82479_, 0.0, center.f_82481_ - origin.f_82481_);
            double distanceSquared = to.m_82556_();
            if (distanceSquared > r2) continue;
            if (distanceSquared < 1e-8) { out.add(le); continue; } // target is at/near origin

            Vec3 toNorm = to.m_82490_(1.0 / Math.sqrt(distanceSquared));
            double dot = toNorm.m_82526_(f);
            if (dot >= cosMin) out.add(le);
        }
        return out;
    }

    /**
     * Check whether a point is in (or inside) a horizontal arc (XZ) defined by:
     * - Max horizontal distance sqrt(radiusSquared) from origin
     * - Angle <= acos(cosHalfAngle) between 'forward' and center-origin, measured on the XZ plane
     *
     * 'forwardFlatNormalized' must be normalized and horizontal (y=0). Uses dot product for angle test.
     */
    public static boolean horizontalArcContains(Vec3 origin,
                                                Vec3 forwardFlatNormalized,
                                                Vec3 center,
                                                double radiusSquared,
                                                double cosHalfAngle) {
        Vec3 to = new Vec3(center.f_82479_ - origin.f_82479_, 0.0, center.f_82481_ - origin.f_82481_);
        double distanceSquared = to.m_82556_();
        if (distanceSquared > radiusSquared) return false;
        if (distanceSquared < 1e-8) return true; // point at origin

        Vec3 dir = to.m_82490_(1.0 / Math.sqrt(distanceSquared));
        // cos of angle between (origin->center) and forwardFlatNormalized is the dot product of both unit vectors.
        double cos = dir.m_82526_(forwardFlatNormalized);
        return cos >= cosHalfAngle;
    }

    /** Convenience: self auto-excluded. */
    public static List<LivingEntity> findLivingInFrontArc(ServerLevel level,
                                                          Vec3 origin, Vec3 forward,
                                                          double radius, double halfAngleRad,
                                                          LivingEntity self,
                                                          Predicate<LivingEntity> filter) {
        Predicate<LivingEntity> safe = filter == null
                ? (e -> e != self)
                : (e -> e != self && filter.test(e));
        return findLivingInFrontArc(level, origin, forward, radius, halfAngleRad, safe);
    }

    /**
     * Damage all living entities inside a "front arc".
     *
     * Builds an AABB of 'radius' around the attacker and tests each candidate:
     * - Must be within horizontal radius^2
     * - Must be within the angular half-angle around 'forward' (XZ projection, normalized).
     *
     * PvP filters:
     * - Skips the attacker, creative-mode players, and checks CombatRelations.canDamage(attacker, target)
     * - Layer extraFilter to filter additionally
     *
     * Damage:
     * - Applies a server-side player damage source and returns count damaged (for debug).
     */
    public static int damageInFrontArc(ServerPlayer attacker,
                                       double radius, double halfAngleRad,
                                       float damage,
                                       Predicate<LivingEntity> extraFilter) {
        ServerLevel level = attacker.m_284548_();
        Vec3 origin = attacker.m_20182_();
        Vec3 forward = attacker.m_20154_();
        DamageSource src = level.m_269111_().m_269075_(attacker);

        Predicate<LivingEntity> base = target ->
                target != attacker
                        && !(target instanceof ServerPlayer sp && sp.m_7500_())
                        && CombatRelations.canDamage(attacker, target);

        Predicate<LivingEntity> filter = (extraFilter == null) ? base : base.and(extraFilter);

        int count = 0;
        // findLivingInFrontArc already ensures: distance² + angle check.
        for (LivingEntity t : findLivingInFrontArc(level, origin, forward, radius, halfAngleRad, filter)) {
            if (t.m_6469_(src, damage)) count++;
        }
        return count;
    }

    /**
     * LivingEntity version for mobs/monsters (with optional extra filter).
     *
     * Skips creative and spectator players.
     * Note: If the attacker is a Player, your CombatRelations.canDamage() should still enforce PvP rules.
     */
    public static int damageInFrontArc(LivingEntity attacker,
                                       double radius, double halfAngleRad,
                                       float damage,
                                       Predicate<LivingEntity> extraFilter) {
        if (!(attacker.m_9236_() instanceof ServerLevel level)) return 0;
        Vec3 origin = attacker.m_20182_();
        Vec3 forward = attacker.m_20154_();
        DamageSource src = damageSourceFor(level, attacker);

        Predicate<LivingEntity> base = target ->
                target != attacker
                        && !(target instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_()))
                        && CombatRelations.canDamage(attacker, target);

        Predicate<LivingEntity> filter = (extraFilter == null) ? base : base.and(extraFilter);

        int count = 0;
        // Uses overloaded findLivingInFrontArc that excludes the attacker.
        for (LivingEntity t : findLivingInFrontArc(level, origin, forward, radius, halfAngleRad, attacker, filter)) {
            if (t.m_6469_(src, damage)) count++;
        }
        return count;
    }

    /**
     * Damage living targets that intersect a capsule slab [start,end] with line thickness `radius`.
     */
    public static int damageAlongSegment(ServerPlayer attacker,
                                         Vec3 start, Vec3 end,
                                         double radius,
                                         float damage) {
        ServerLevel level = attacker.m_284548_();
        DamageSource src = level.m_269111_().m_269075_(attacker);

        Predicate<LivingEntity> filter = target ->
                target != attacker
                        && !(target instanceof ServerPlayer sp && sp.m_7500_())
                        && CombatRelations.canDamage(attacker, target)
                        && (target.m_9236_() instanceof ServerLevel);

        int count = 0;
        for (LivingEntity le : findLivingAlongSegment(level, start, end, radius, filter)) {
            if (le.m_6469_(src, damage)) count++;
        }
        return count;
    }

    /**
     * Damage living targets along a capsule from start -> end.
     *
     * Picks all living entities whose AABBs intersect the capsule volume (segment + radius),
     * then applies PvP rules through CombatRelations.canDamage(attacker, target):
     * - Excludes the attacker and creative/spectator players.
     * - Allows damage if the relation considers it valid.
     *
     * Returns the number of entities actually damaged (for debugging / feedback).
     */
    public static int damageAlongSegment(LivingEntity attacker,
                                         Vec3 start, Vec3 end,
                                         double radius,
                                         float damage,
                                         Predicate<LivingEntity> extraFilter) {
        if (!(attacker.m_9236_() instanceof ServerLevel level)) return 0;

        DamageSource src = damageSourceFor(level, attacker);
        Predicate<LivingEntity> base = target ->
                target != attacker
                        && !(target instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_()))
                        && CombatRelations.canDamage(attacker, target);

        Predicate<LivingEntity> filter = (extraFilter == null) ? base : base.and(extraFilter);

        int count = 0;
        for (LivingEntity le : findLivingAlongSegment(level, start, end, radius, filter)) {
            if (le.m_6469_(src, damage)) count++;
        }
        return count;
    }

    /**
     * Sugar: damageAlongSegment straight ahead of the player on the horizontal plane.
     * - Computes forward on XZ,
     * - Extends 'length' meters,
     * - Applies the capsule once with a single (thick) segment.
     */
    public static int damageAhead(ServerPlayer attacker,
                                  double length, double radius,
                                  float damage) {
        Vec3 start = attacker.m_20182_();
        Vec3 look = attacker.m_20154_();
        Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (horiz.m_82556_() > 1e-6) horiz = horiz.m_82541_();
        Vec3 end = start.m_82549_(horiz.m_82490_(length));
        return damageAlongSegment(attacker, start, end, radius, damage);
    }

    /**
     * Find living entities inside a conical hitbox (triangle cross-section in top-down), depth capped by the wavefront.
     *
     * Intuition: union of slabs with thickness narrowing/widening from baseRadius to endRadius.
     * - Project each target center onto 'forward' (XZ) -> depth d.
     * - The wavefront distance is capped at coneLength.
     * - If -slop <= d <= wavefront + slop  => inside depth range.
     * - Clamp the depth for interpolation: dClamped = max(0, min(d, coneLength)).
     * - Compute allowed local radius with interpolation evaluated at dClamped;
     *   allow small 'slop' for partial overlap at the faces.
     * - Accept if 'perp distance' (XZ) stays within allowed local radius.
     */
    public static List<LivingEntity> findLivingInCone(ServerLevel level,
                                                      Vec3 origin, Vec3 forward,
                                                      double coneLength,     // depth
                                                      double baseRadius,     // width near player
                                                      double endRadius,      // width far away
                                                      double wavefrontDist,  // current front depth, capped at coneLength
                                                      Predicate<LivingEntity> filter) {

        // Project forward to XZ and normalize
        Vec3 f = new Vec3(forward.f_82479_, 0, forward.f_82481_);
        if (f.m_82556_() < 1e-8) return java.util.Collections.emptyList();
        f = f.m_82541_();

        double clampedWavefront = Math.min(wavefrontDist, coneLength);

        // Build a conservative AABB: cover max width around origin and around the wavefront tip.
        double maxLocalRadius = Math.max(baseRadius, endRadius);
        Vec3 tip = origin.m_82549_(f.m_82490_(clampedWavefront));
        AABB aabb = new AABB(
                origin.f_82479_ - maxLocalRadius, origin.f_82480_ - 2, origin.f_82481_ - maxLocalRadius,
                origin.f_82479_ + maxLocalRadius, origin.f_82480_ + 2, origin.f_82481_ + maxLocalRadius
        ).m_82367_(
                new AABB(
                        tip.f_82479_ - maxLocalRadius, tip.f_82480_ - 2, tip.f_82481_ - maxLocalRadius,
                        tip.f_82479_ + maxLocalRadius, tip.f_82480_ + 2, tip.f_82481_ + maxLocalRadius
                )
        );

        java.util.List<LivingEntity> out = new java.util.ArrayList<>();
        for (LivingEntity le : level.m_6443_(LivingEntity.class, aabb, e -> e.m_6084_())) {
            if (filter != null && !filter.test(le)) continue;

            Vec3 c = le.m_20191_().m_82399_();
            Vec3 to = new Vec3(c.f_82479_ - origin.f_82479_, 0, c.f_82481_ - origin.f_82481_);

            // Depth along forward (positive = in front of player)
            double d = to.m_82526_(f);

            // Small tolerance so targets near the faces don't vanish due to threshold.
            // (Radius is usually comparable to mob AABB width/length.)
            double slop = le.m_20205_() * 0.5;

            // Depth window: we allow from slightly behind the player to the wavefront.
            if (d < -slop || d > clampedWavefront + slop) continue;

            // Clamp depth for radius interpolation:
            // - Behind the origin: local radius stays baseRadius
            // - Past coneLength: local radius stays endRadius
            double dClamped = Math.max(0.0, Math.min(d, coneLength));
            double t = dClamped / coneLength;
            double allowedRadius = baseRadius + (endRadius - baseRadius) * t + slop;

            // Side distance from the slab's centerline
            Vec3 proj = f.m_82490_(d);
            double perpDist = to.m_82546_(proj).m_82553_();

            if (perpDist <= allowedRadius) {
                out.add(le);
            }
        }
        return out;
    }

    /**
     * Cone hitbox excluding self (handy overload).
     * Works on the ground plane; 'wavefrontDist' caps the depth range.
     */
    public static List<LivingEntity> findLivingInCone(ServerLevel level,
                                                      Vec3 origin, Vec3 forward,
                                                      double coneLength,
                                                      double baseRadius,
                                                      double endRadius,
                                                      double wavefrontDist,
                                                      LivingEntity self,
                                                      Predicate<LivingEntity> filter) {
        Predicate<LivingEntity> safe = (filter == null)
                ? (e -> e != self)
                : (e -> e != self && filter.test(e));
        return findLivingInCone(level, origin, forward, coneLength, baseRadius, endRadius, wavefrontDist, safe);
    }

    /**
     * Vertical thick disk facing along the horizontal forward direction.
     * Definition: target must be within `halfThickness` (plus half its width) of the plane
     * (|dot(center-origin, lateralUnit)|), and its in-plane distance from origin must be <= radius (plus half its width).
     */
    public static List<LivingEntity> findLivingInVerticalDisk(ServerLevel level,
                                                              Vec3 origin,
                                                              Vec3 forward,
                                                              double radius,
                                                              double halfThickness,
                                                              Predicate<LivingEntity> filter) {
        Vec3 fwd = new Vec3(forward.f_82479_, 0, forward.f_82481_);
        if (fwd.m_82556_() < 1e-8) fwd = new Vec3(1, 0, 0);
        fwd = fwd.m_82541_();
        Vec3 lat = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_).m_82541_(); // lateral axis

        double r = Math.max(0.0, radius);
        double ht = Math.max(0.0, halfThickness);
        double aabbInflate = r + ht + 0.75;
        AABB broad = new AABB(
                origin.f_82479_ - aabbInflate, origin.f_82480_ - r, origin.f_82481_ - aabbInflate,
                origin.f_82479_ + aabbInflate, origin.f_82480_ + r, origin.f_82481_ + aabbInflate
        );

        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity le : level.m_6443_(LivingEntity.class, broad, e -> e.m_6084_())) {
            if (filter != null && !filter.test(le)) continue;

            Vec3 c = le.m_20191_().m_82399_();
            Vec3 d = c.m_82546_(origin);
            double lateral = Math.abs(d.m_82526_(lat));
            double slop = le.m_20205_() * 0.5;

            if (lateral > ht + slop) continue;

            // Distance from origin within the disk plane
            Vec3 inPlane = d.m_82546_(lat.m_82490_(d.m_82526_(lat)));
            double allowedR = r + slop;
            if (inPlane.m_82556_() <= allowedR * allowedR) {
                out.add(le);
            }
        }
        return out;
    }
}
