// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Moves the mob towards a wanted position (plain straight steps). */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ; // wantedX/Y/Z
    protected double speedModifier;
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) { // setWantedPosition
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed;
        wanted = true;
    }


    public void tick() {
        if (!wanted) return;
        wanted = false;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = Math.min(dist, speedModifier * mob.m_21133_(Attributes.f_22279_));
        if (dist < 1.0E-4 || step <= 0) return;
        // Moves the mob directly here, unlike Minecraft, which sets its yaw and forward speed and
        // lets travel move it.
        mob.m_6478_(net.minecraft.world.entity.MoverType.SELF,
                new net.minecraft.world.phys.Vec3(dx / dist * step, 0.0, dz / dist * step));
    }
}
