// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random walk targets on the mob's own height (plain: no terrain check). */
public class LandRandomPos {
    /** getPos: a random point within xz horizontally and y vertically. */
    public static Vec3 getPos(PathfinderMob mob, int xz, int y) {
        RandomSource r = mob.m_217043_();
        double dx = r.m_188503_(2 * xz + 1) - xz, dz = r.m_188503_(2 * xz + 1) - xz;
        return new Vec3(Math.floor(mob.m_20185_() + dx) + 0.5, mob.m_20186_(), Math.floor(mob.m_20189_() + dz) + 0.5);
    }

    /** getPosAway: a random point within xz of the mob, on the side facing away from the given point. */
    public static Vec3 m_148521_(PathfinderMob mob, int xz, int y, Vec3 awayFrom) {
        double ax = mob.m_20185_() - awayFrom.f_82479_, az = mob.m_20189_() - awayFrom.f_82481_;
        double len = Math.sqrt(ax * ax + az * az);
        if (len < 1.0E-6) return getPos(mob, xz, y);
        RandomSource r = mob.m_217043_();
        double angle = Math.atan2(az, ax) + (r.m_188500_() - 0.5) * Math.PI / 2.0;
        double dist = xz * (0.5 + 0.5 * r.m_188500_());
        return new Vec3(Math.floor(mob.m_20185_() + Math.cos(angle) * dist) + 0.5, mob.m_20186_(),
                Math.floor(mob.m_20189_() + Math.sin(angle) * dist) + 0.5);
    }
}
