// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

/** Finds entities. Level keeps the list; these are the queries on it. */
public interface EntityGetter {
    // getEntities(except, box, predicate)
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

    // getEntities(test, box, predicate)
    <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate);

    // players
    List<? extends Player> m_6907_();

    // getEntities(except, box)
    default List<Entity> m_45933_(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    // getEntitiesOfClass(class, box, predicate)
    default <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.m_156916_(cls), box, predicate);
    }

    // getEntitiesOfClass(class, box)
    default <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) {
        return m_6443_(cls, box, e -> true);
    }

    // getPlayerByUUID
    default Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) {
            if (uuid.equals(p.m_20148_())) return p;
        }
        return null;
    }

    // hasNearbyAlivePlayer
    default boolean m_45914_(double x, double y, double z, double range) {
        for (Player p : m_6907_()) {
            Entity e = p;
            if (e.m_6084_() && (range < 0.0 || e.m_20275_(x, y, z) < range * range)) return true;
        }
        return false;
    }

}
