// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Width and height of an entity; the box is centred on x/z and starts at y. */
public class EntityDimensions {
    public final float width;
    public final float height;
    public final boolean fixed;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.width = width;
        this.height = height;
        this.fixed = fixed;
    }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); } // scalable
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); } // fixed


    public AABB makeBoundingBox(double x, double y, double z) {
        float h = width / 2.0f;
        return new AABB(x - h, y, z - h, x + h, y + height, z + h);
    }

    public AABB makeBoundingBox(net.minecraft.world.phys.Vec3 pos) { return makeBoundingBox(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    @Override
    public String toString() { return "EntityDimensions w=" + width + ", h=" + height + ", fixed=" + fixed; }
}
