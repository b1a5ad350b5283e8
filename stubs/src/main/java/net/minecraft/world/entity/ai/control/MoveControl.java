// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Moves the mob towards a wanted position (plain straight steps). */
public class MoveControl {
    protected final Mob f_24974_; // mob
    protected double f_24975_, f_24976_, f_24977_; // wantedX/Y/Z
    protected double f_24978_; // speedModifier
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) { // setWantedPosition
        f_24975_ = x; f_24976_ = y; f_24977_ = z; f_24978_ = speed;
        wanted = true;
    }


    public void m_8126_() { // tick
        if (!wanted) return;
        wanted = false;
        double dx = f_24975_ - f_24974_.m_20185_(), dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = Math.min(dist, f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
        if (dist < 1.0E-4 || step <= 0) return;
        f_24974_.m_6478_(net.minecraft.world.entity.MoverType.SELF,
                new net.minecraft.world.phys.Vec3(dx / dist * step, 0.0, dz / dist * step));
    }
}
