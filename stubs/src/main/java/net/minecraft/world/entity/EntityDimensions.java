// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Width and height of an entity; the box is centred on x/z and starts at y. */
public class EntityDimensions {
    public final float f_20377_; // width
    public final float f_20378_; // height
    public final boolean f_20379_; // fixed

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); } // scalable
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); } // fixed


    public AABB m_20393_(double x, double y, double z) { // makeBoundingBox
        float h = f_20377_ / 2.0f;
        return new AABB(x - h, y, z - h, x + h, y + f_20378_, z + h);
    }

    public AABB makeBoundingBox(net.minecraft.world.phys.Vec3 pos) { return m_20393_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    @Override
    public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_; }
}
