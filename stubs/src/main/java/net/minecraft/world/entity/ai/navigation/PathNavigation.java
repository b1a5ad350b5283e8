// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Plain navigation: remembers a target (point or entity) and walks the mob straight towards it each tick (jumping when blocked),
 * speed = speedModifier * MOVEMENT_SPEED blocks per tick. No path finding around blocks.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private double tx, ty, tz;
    private Entity targetEntity;
    private double speedModifier;
    private boolean active;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.tx = x; this.ty = y; this.tz = z;
        this.targetEntity = null;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        this.targetEntity = entity;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    public void m_26573_() { active = false; targetEntity = null; } // stop
    public boolean m_26571_() { return !active; } // isDone

    /** tick: one step towards the target; done when within half a block. */
    public void tick() {
        if (!active) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) { m_26573_(); return; }
            tx = targetEntity.m_20185_(); ty = targetEntity.m_20186_(); tz = targetEntity.m_20189_();
        }
        double dx = tx - mob.m_20185_(), dz = tz - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = targetEntity != null ? Math.max(0.5, (mob.m_20205_() + targetEntity.m_20205_()) / 2.0) : 0.5;
        if (dist <= reach) {
            if (targetEntity == null) m_26573_();
            return;
        }
        double step = Math.min(dist - (targetEntity != null ? reach : 0.0),
                speedModifier * mob.m_21133_(Attributes.f_22279_));
        if (step <= 0) return;
        mob.m_6478_(MoverType.SELF, new Vec3(dx / dist * step, 0.0, dz / dist * step));
        if (mob.f_19862_ && mob.m_20096_()) mob.getJumpControl().jump(); // blocked: jump
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
    }
}
