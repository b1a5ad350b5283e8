// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something thrown or shot: has an owner and a hit callback. */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) { // setOwner
        this.cachedOwner = owner;
        this.ownerUUID = owner != null ? owner.m_20148_() : null;
    }

    /**
     * Gives only the cached entity, unlike Minecraft, which on the server looks the owner up by
     * its stored UUID, so after loading from a tag this stub returns null.
     */
    public Entity m_19749_() { return cachedOwner; } // getOwner

    /** shoot(x, y, z, velocity, inaccuracy) */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-7) return;
        double dx = x / len, dy = y / len, dz = z / len;
        if (inaccuracy != 0.0f) {
            // Spread is uniform here, unlike Minecraft's triangular random spread.
            dx += (f_19796_.m_188500_() - 0.5) * 0.0344550 * inaccuracy;
            dy += (f_19796_.m_188500_() - 0.5) * 0.0344550 * inaccuracy;
            dz += (f_19796_.m_188500_() - 0.5) * 0.0344550 * inaccuracy;
        }
        Vec3 v = new Vec3(dx * velocity, dy * velocity, dz * velocity);
        m_20256_(v);
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180.0 / Math.PI)));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * (180.0 / Math.PI)));
    }

    /** shootFromRotation(shooter, xRot, yRot, roll, velocity, inaccuracy) */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float r = (float) (Math.PI / 180.0);
        float x = -(float) Math.sin(yRot * r) * (float) Math.cos(xRot * r);
        float y = -(float) Math.sin((xRot + roll) * r);
        float z = (float) Math.cos(yRot * r) * (float) Math.cos(xRot * r);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 s = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(s.f_82479_, shooter.m_20096_() ? 0.0 : s.f_82480_, s.f_82481_));
    }

    /** onHit: subclasses react to what they hit. */
    protected void m_6532_(HitResult result) { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }
}
