// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head towards a point (plain: at once). */
public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ; // wantedX/Y/Z
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) { setLookAt(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()); } // setLookAt(entity)
    /**
     * Both limits are ignored here.
     */
    public void m_24960_(Entity entity, float yMax, float xMax) { setLookAt(entity); } // setLookAt(entity, yMax, xMax)
    public void setLookAt(double x, double y, double z) {
        wantedX = x; wantedY = y; wantedZ = z;
        looking = true;
    }

    public void tick() {
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double dy = wantedY - mob.m_20188_();
        if (dx * dx + dz * dz < 1.0E-7) return;
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
        // Set at once here; Minecraft turns the head by a limited step each tick.
        mob.m_5616_(yaw);
        mob.m_146926_(pitch);
    }
}
