// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The view point: follows the camera entity's eyes. */
public class Camera {
    private Vec3 position;
    private float yRot;

    public void setup(Entity e) {
        if (e != null) {
            position = e.m_146892_();
            yRot = e.m_146908_();
        }
    }

    public Vec3 m_90583_() { return position; } // getPosition
    public float m_90590_() { return yRot; }     // getYRot
}
