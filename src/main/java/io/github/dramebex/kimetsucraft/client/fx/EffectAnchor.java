/*
 * Tells the renderer where an effect sits and how it is turned at a given partial tick.
 * EntityAnchor looks up its entity by ID in the current client level on every call and blends the
 * previous and current position, yaw and pitch. PositionAnchor returns a fixed point with zero
 * rotation. The sealed interface permits only these two.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * エフェクトの追従モード。
 * <ul>
 *   <li>{@link EntityAnchor}: 指定entityIdの位置（部分tickで補間）を追従</li>
 *   <li>{@link PositionAnchor}: 固定座標</li>
 * </ul>
 */
public sealed interface EffectAnchor permits EffectAnchor.EntityAnchor, EffectAnchor.PositionAnchor {
    Vec3 position(float partialTick);
    /** 向き（yaw）の角度（deg）。追従しない場合は0。 */
    float yawDegrees(float partialTick);
    /** 向き（pitch）の角度（deg）。固定座標アンカー時は0。 */
    float pitchDegrees(float partialTick);

    /** エンティティ追従アンカー。 */
    record EntityAnchor(int entityId, boolean followEntityYaw) implements EffectAnchor {
        @Override public Vec3 position(float partialTick) {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            // With no level or no matching entity, the zero vector is returned, so the effect is
            // drawn at the world origin instead of failing.
            if (level == null) return Vec3.f_82478_;
            Entity e = level.m_6815_(entityId);
            if (e == null) return Vec3.f_82478_;
            // Linear blend from last tick to this tick. With partialTick 0.5, previous x 10 and
            // current x 12, the result x is 11.
            double x = e.f_19790_ + (e.m_20185_() - e.f_19790_) * partialTick;
            double y = e.f_19791_ + (e.m_20186_() - e.f_19791_) * partialTick;
            double z = e.f_19792_ + (e.m_20189_() - e.f_19792_) * partialTick;
            return new Vec3(x, y, z);
        }

        @Override public float yawDegrees(float partialTick) {
            // When not following, yaw is 0 even if the entity exists. Pitch below has no such
            // switch and always follows the entity.
            if (!followEntityYaw) return 0f;
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            if (level == null) return 0f;
            Entity e = level.m_6815_(entityId);
            if (e == null) return 0f;
            // Blends the previous and current yaw the same way as position, with no angle wrapping
            // applied.
            return e.f_19859_ + (e.m_146908_() - e.f_19859_) * partialTick;
        }

        @Override public float pitchDegrees(float partialTick) {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            if (level == null) return 0f;
            Entity e = level.m_6815_(entityId);
            if (e == null) return 0f;
            return e.f_19860_ + (e.m_146909_() - e.f_19860_) * partialTick;
        }
    }

    /** 固定座標アンカー。 */
    record PositionAnchor(Vec3 pos) implements EffectAnchor {
        @Override public Vec3 position(float partialTick) { return pos; }

        @Override public float yawDegrees(float partialTick) { return 0f; }

        @Override public float pitchDegrees(float partialTick) { return 0f; }
    }
}
