// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who is asking for a collision shape: nobody, or an entity. */
public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    // of (called by this name only)
    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
