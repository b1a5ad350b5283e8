// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head towards a point (plain: at once). */
public class LookControl {
    protected final Mob f_24937_; // mob
    protected double f_24941_, f_24942_, f_24943_; // wantedX/Y/Z
    private boolean looking;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    public void m_24964_(Entity entity) { m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()); } // setLookAt(entity)
    public void m_24960_(Entity entity, float yMax, float xMax) { m_24964_(entity); } // setLookAt(entity, yMax, xMax)
    public void m_24946_(double x, double y, double z) { // setLookAt
        f_24941_ = x; f_24942_ = y; f_24943_ = z;
        looking = true;
    }

    public void m_8128_() { // tick
        if (!looking) return;
        looking = false;
        double dx = f_24941_ - f_24937_.m_20185_(), dz = f_24943_ - f_24937_.m_20189_();
        double dy = f_24942_ - f_24937_.m_20188_();
        if (dx * dx + dz * dz < 1.0E-7) return;
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
        f_24937_.m_5616_(yaw);
        f_24937_.m_146926_(pitch);
    }
}
