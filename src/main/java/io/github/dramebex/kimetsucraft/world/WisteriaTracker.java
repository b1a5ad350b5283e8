/*
 * Keeps a set of leaf positions for each Level in a WeakHashMap, filled by add and emptied by
 * remove. The lookups scan one level's set linearly for the closest stored point within a radius.
 */
package io.github.dramebex.kimetsucraft.world;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * 各ワールドにある藤の葉の位置を覚えておき、鬼の「藤の近くか」判定に使う。
 * 位置は WisteriaLeavesBlock が登録/解除する。
 */
public final class WisteriaTracker {

    private static final Map<Level, Set<BlockPos>> POSITIONS = new WeakHashMap<>();

    private WisteriaTracker() {}

    public static void add(Level level, BlockPos pos) {
        POSITIONS.computeIfAbsent(level, l -> new HashSet<>()).add(pos.m_7949_());
    }

    public static void remove(Level level, BlockPos pos) {
        Set<BlockPos> set = POSITIONS.get(level);
        if (set != null) set.remove(pos);
    }

    /** このワールドに藤が一つでもあるか（重い距離判定の前の早期リターン用） */
    public static boolean hasAnyWisteria(Level level) {
        Set<BlockPos> set = POSITIONS.get(level);
        // A set emptied by removals stays in the map, so the isEmpty check is needed as well as
        // the null check.
        return set != null && !set.isEmpty();
    }

    public static boolean isNearWisteria(Level level, BlockPos pos, double radius) {
        return findNearestWisteria(level, pos, radius) != null;
    }

    /** radius 以内で一番近い藤の位置。無ければ null */
    @Nullable
    public static BlockPos findNearestWisteria(Level level, BlockPos pos, double radius) {
        Set<BlockPos> set = POSITIONS.get(level);
        if (set == null) return null;
        BlockPos nearest = null;
        // Comparing against radius squared means that with a radius of 4, any stored position
        // whose p.m_123331_(pos) value is at most 16 is accepted.
        double best = radius * radius;
        for (BlockPos p : set) {
            double d = p.m_123331_(pos);
            // With <=, a position exactly on the limit counts, and among equally close positions
            // the one seen last in the set's iteration order wins.
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }
}
