/*
 * Helper functions for combat techniques: calculateTechniqueDamage turns a base value and a
 * dexterity stat into damage, techniqueDamageSource and damageWithSound build and apply that
 * damage, and targetFilter decides which living entities a technique may hit. The two
 * horizontal-direction methods flatten a look vector onto the XZ plane for aiming. Callers that
 * may run off the server use getServerLevel and must handle its null result.
 */
package io.github.dramebex.kimetsucraft.technique;

import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.combat.CombatRelations;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class TechniqueHelpers {

    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private TechniqueHelpers() {}

    /**
     * A missing DEXTERITY entry counts as 0, so the result is then just baseDamage.
     */
    public static float calculateTechniqueDamage(float baseDamage, float damagePerDexterity, IBreathData cap) {
        return calculateTechniqueDamage(
                baseDamage,
                damagePerDexterity,
                cap.getStats().getOrDefault(StatType.DEXTERITY, 0));
    }

    public static float calculateTechniqueDamage(float baseDamage, float damagePerDexterity, int dexterity) {
        // Dexterity scaling stops at 12
        dexterity = Math.min(dexterity, 12);
        // Example: base 4 with 0.5 per point and dexterity 20 clamps to 12, giving 4 + 0.5 * 12 =
        // 10. Negative dexterity is not clamped and lowers the damage.
        return baseDamage + damagePerDexterity * dexterity;
    }

    public static DamageSource techniqueDamageSource(LivingEntity caster, ServerLevel level) {
        if (caster instanceof Player player) {
            return level.m_269111_().m_269075_(player);
        }
        return level.m_269111_().m_269333_(caster);
    }

    public static boolean damageWithSound(LivingEntity target, DamageSource source, float amount) {
        boolean didHurt = target.m_6469_(source, amount);
        // The sound plays only when the hurt call reported success and the target is on a server
        // level, at the target's position at that moment.
        if (didHurt && target.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null,
                    target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12323_,
                    SoundSource.PLAYERS, 1f, 1f);
        }
        return didHurt;
    }

    public static Predicate<LivingEntity> targetFilter(LivingEntity caster) {
        // CombatRelations is consulted only for entities that pass the self, liveness and player
        // checks before it.
        return target -> {
            if (target == caster) return false;
            if (!target.m_6084_()) return false;
            if (target instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_())) return false;
            return CombatRelations.canDamage(caster, target);
        };
    }

    public static Vec3 horizontalLookDirection(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (horiz.m_82556_() < 1e-6) {
            // Looking straight up or down: derive the direction from yaw instead
            float yaw = entity.m_146908_() * ((float) Math.PI / 180f);
            // Yaw is in degrees and converted to radians; yaw 0 gives (0, 0, 1) and yaw 90 gives
            // (-1, 0, 0).
            return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        }
        return horiz.m_82541_();
    }

    public static Vec3 horizontalLookOrFallback(Vec3 look, Vec3 fallback) {
        Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (horiz.m_82556_() < 1e-6) {
            // The fallback is normalized but not flattened, so any Y component it carries is kept.
            return fallback.m_82541_();
        }
        return horiz.m_82541_();
    }

    public static ServerLevel getServerLevel(LivingEntity entity) {
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel;
        }
        // Null on any non-server level; callers must check before use.
        return null;
    }
}
