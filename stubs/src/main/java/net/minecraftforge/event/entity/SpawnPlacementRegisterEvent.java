// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

// Posted on the MOD bus; registers natural-spawn rules into SpawnPlacements, combined with any rule already there.
public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation { OR, AND, REPLACE }

    public SpawnPlacementRegisterEvent() {
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                                           SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.SpawnPredicate<T> old = (SpawnPlacements.SpawnPredicate<T>) SpawnPlacements.getPredicateStandIn(entityType);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation == Operation.AND) {
            combined = (type, level, reason, pos, random) -> old.test(type, level, reason, pos, random)
                    && predicate.test(type, level, reason, pos, random);
        } else if (old != null && operation == Operation.OR) {
            combined = (type, level, reason, pos, random) -> old.test(type, level, reason, pos, random)
                    || predicate.test(type, level, reason, pos, random);
        }
        // Applied at once here; Forge collects registrations and applies them after the event.
        SpawnPlacements.register(entityType, placementType, heightmap, combined);
    }
}
