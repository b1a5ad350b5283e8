// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in helper: finds what a projectile hits on its way (first solid block or nearest entity) and calls onHit. */
final class ProjectileHits {
    private ProjectileHits() { }

    static void check(Projectile p, Vec3 from, Vec3 to) {
        Level level = p.m_9236_();
        Vec3 end = to;
        BlockHitResult blockHit = null;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Blocks are found by sampling points a quarter block apart and counting any non-air
        // block, unlike Minecraft, which clips the path against block collision shapes; the hit
        // face is only UP or DOWN.
        int steps = Math.max(1, (int) Math.ceil(len / 0.25));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 pt = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            BlockPos pos = new BlockPos((int) Math.floor(pt.f_82479_), (int) Math.floor(pt.f_82480_), (int) Math.floor(pt.f_82481_));
            if (!level.m_8055_(pos).m_60795_()) {
                blockHit = new BlockHitResult(pt, dy < 0 ? Direction.UP : Direction.DOWN, pos, false);
                end = pt;
                break;
            }
        }
        Entity owner = p.m_19749_();
        AABB b = p.m_20191_();
        AABB search = new AABB(Math.min(from.f_82479_, end.f_82479_), Math.min(from.f_82480_, end.f_82480_),
                Math.min(from.f_82481_, end.f_82481_), Math.max(from.f_82479_, end.f_82479_),
                Math.max(from.f_82480_, end.f_82480_), Math.max(from.f_82481_, end.f_82481_)).m_82400_(1.0 + b.m_82362_());
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, p, from, end, search,
                e -> e != owner && e.m_6084_() && e.m_6087_());
        if (entityHit != null) p.m_6532_(entityHit);
        else if (blockHit != null) p.m_6532_(blockHit);
    }
}
