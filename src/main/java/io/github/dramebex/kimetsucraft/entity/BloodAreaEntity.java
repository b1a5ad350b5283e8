/*
 * Runs a timed area effect on the server: each tick after the first raises ticksAlive, sweeps
 * nearby living entities with two effects on a fixed cadence, and on reaching fuseTicks deals one
 * burst of damage with knockback and stasis before removing itself. configure is expected to run
 * once after construction and before the first server tick, since every spawn parameter starts at
 * zero and the owner at the no-owner defaults. The owner is held in synced data and resolved back
 * to a live entity on each sweep. The save and load methods round-trip every parameter plus the
 * tick counter, so a reloaded area resumes its fuse where it stopped.
 */
package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Blood zone left by a demon technique.
 *
 * <p>On its first server tick the entity spawns the zone particles. Every
 * {@link #DEBUFF_INTERVAL_TICKS} ticks it applies status debuffs to all
 * targets within {@code explosionRadius}. Once {@code fuseTicks} have passed
 * it detonates: targets in the radius take {@code explosionDamage}, get
 * knocked back away from the center and receive {@code stasisTicks} of
 * stasis. The entity then despawns.
 *
 * <h3>Owner linkage</h3>
 * Stores the casting {@link LivingEntity}'s UUID and entity id in synced
 * data so damage from the area is attributed to the caster. Without an
 * owner every living entity is a target and generic damage is used.
 *
 * <p>The entity cannot be picked or damaged.
 */
public class BloodAreaEntity extends Entity {

    /** Interval between status-debuff sweeps. */
    private static final int DEBUFF_INTERVAL_TICKS = 6;

    /** How long each status-debuff refresh lasts on the target. */
    private static final int DEBUFF_DURATION = 80;

    /** Slowness amplifier — II (level 1 in vanilla 0-indexed). */
    private static final int DEBUFF_AMPLIFIER = 1;

    /**
     * The UUID and numeric id form one owner record; an empty Optional together with -1 (the
     * defaults set in m_8097_) means the area has no owner.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
        SynchedEntityData.m_135353_(BloodAreaEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
        SynchedEntityData.m_135353_(BloodAreaEntity.class, EntityDataSerializers.f_135028_);

    // ---------------------------------------------------------------- spawn params
    private int fuseTicks;
    /**
     * Incremented before any check, so the first server tick sees 1; it is saved and loaded, so
     * the fuse continues across a reload rather than restarting.
     */
    private int ticksAlive = 0;
    private float explosionDamage;
    private float dotDamage;
    private int dotInterval;
    /**
     * Serves both as the half-width of the cubic search box and as the sphere radius for the
     * squared-distance test; a radius of 3.0 gives a 6x6x6 box and a squared limit of 9.0.
     */
    private double explosionRadius;
    /**
     * Handed to ControlApi only for targets whose explosion damage actually landed.
     */
    private int stasisTicks;
    /** Priority passed to {@code AttackContext} for damage dealt by this area. */
    private int attackPriority;

    /**
     * Prevents a second detonation and makes any later tick remove the entity at once.
     */
    private boolean detonated = false;

    public BloodAreaEntity(EntityType<? extends BloodAreaEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
    }

    /**
     * The owner is written only when non-null, so a null owner leaves whatever owner data is
     * already set. With fuseTicks of 1 or less, detonation happens on the very first server tick
     * because ticksAlive is then 1.
     */
    public void configure(@Nullable LivingEntity owner,
                          int fuseTicks,
                          float explosionDamage,
                          float dotDamage,
                          int dotInterval,
                          double explosionRadius,
                          int stasisTicks,
                          int attackPriority) {
        if (owner != null) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(owner.m_20148_()));
            this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        }
        this.fuseTicks = fuseTicks;
        this.explosionDamage = explosionDamage;
        this.dotDamage = dotDamage;
        this.dotInterval = dotInterval;
        this.explosionRadius = explosionRadius;
        this.stasisTicks = stasisTicks;
        this.attackPriority = attackPriority;
    }

    @Nullable
    public LivingEntity getOwner() {
        int ownerId = this.f_19804_.m_135370_(DATA_OWNER_ID);
        // -1 is the no-owner sentinel written by m_8097_ and by configure when no owner is given.
        if (ownerId == -1) return null;
        if (m_9236_() == null) return null;
        // Resolution uses only the numeric id in the current level; the stored UUID is saved and
        // loaded but not consulted here, and an id that no longer maps to a living entity yields
        // null.
        Entity e = m_9236_().m_6815_(ownerId);
        return (e instanceof LivingEntity le) ? le : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only runs the base tick; counting, sweeps and detonation happen on the server
        // alone.
        if (m_9236_().f_46443_) return;

        // Already detonated — despawn.
        if (detonated) {
            m_146870_();
            return;
        }

        ticksAlive++;

        // Spawn the zone particles once, at the entity position on the first tick.
        if (ticksAlive == 1) {
            io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager.spawnAt(
                m_9236_(), "demons/blood_area", m_20182_(), 1.0f);
        }

        // Refresh the area debuffs every DEBUFF_INTERVAL_TICKS ticks, starting at tick 1.
        if (ticksAlive % DEBUFF_INTERVAL_TICKS == 1) {
            applyAreaDebuffs();
        }

        // Runs after the sweep, so when the fuse tick also matches the sweep cadence the targets
        // are debuffed and then exploded in the same tick.
        if (ticksAlive >= fuseTicks) {
            detonate();
        }
    }

    /** Applies the status debuffs to every target inside the radius.
     *  Deals no damage. */
    private void applyAreaDebuffs() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity owner = getOwner();
        // With an owner the helper's filter decides who counts as a target; without one every
        // living entity in range is affected.
        Predicate<LivingEntity> filter = (owner != null)
            ? TechniqueHelpers.targetFilter(owner)
            : e -> true;

        Vec3 center = m_20182_();
        double r2 = explosionRadius * explosionRadius;
        // The box is only a coarse prefilter; the distance check below trims it to a sphere so
        // entities in the box corners are skipped.
        AABB searchBox = new AABB(
            center.f_82479_ - explosionRadius, center.f_82480_ - explosionRadius, center.f_82481_ - explosionRadius,
            center.f_82479_ + explosionRadius, center.f_82480_ + explosionRadius, center.f_82481_ + explosionRadius
        );

        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, filter);
        for (LivingEntity target : targets) {
            Vec3 tc = target.m_20191_().m_82399_();
            // Distance is measured from the center of the target's bounding box, not its feet, so
            // a tall entity standing just inside the edge can fall outside.
            if (tc.m_82557_(center) > r2) continue;
            // The two trailing arguments mark each effect as not ambient and visible; reapplying
            // every sweep keeps the 80-tick duration topped up.
            target.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, DEBUFF_DURATION, DEBUFF_AMPLIFIER, false, true));
            target.m_7292_(new MobEffectInstance(
                MobEffects.f_19604_, DEBUFF_DURATION, 0, false, true));
        }
    }

    /** Deals {@code dotDamage} to every target inside the radius, using the
     *  same filter as the explosion and checking shouldDealDamage per target. */
    private void applyDotDamage() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity owner = getOwner();
        Predicate<LivingEntity> filter = (owner != null)
            ? TechniqueHelpers.targetFilter(owner)
            : e -> true;

        Vec3 center = m_20182_();
        double r2 = explosionRadius * explosionRadius;
        AABB searchBox = new AABB(
            center.f_82479_ - explosionRadius, center.f_82480_ - explosionRadius, center.f_82481_ - explosionRadius,
            center.f_82479_ + explosionRadius, center.f_82480_ + explosionRadius, center.f_82481_ + explosionRadius
        );

        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, filter);
        DamageSource src = (owner != null)
            ? TechniqueHelpers.techniqueDamageSource(owner, serverLevel)
            : serverLevel.m_269111_().m_269425_();

        io.github.dramebex.kimetsucraft.combat.AttackContext.withPriority(attackPriority, () -> {
            for (LivingEntity target : targets) {
                Vec3 tc = target.m_20191_().m_82399_();
                if (tc.m_82557_(center) > r2) continue;
                if (!io.github.dramebex.kimetsucraft.combat.PriorityUtil.shouldDealDamage(target)) continue;
                TechniqueHelpers.damageWithSound(target, src, dotDamage);
            }
        });
    }

    private void detonate() {
        if (detonated) return;
        // Set before any damage is dealt so a reentrant call during the damage loop returns
        // immediately instead of exploding twice.
        detonated = true;

        // Explosion damage to every target in the radius, run under this
        // area's attack priority.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            LivingEntity owner = getOwner();
            Predicate<LivingEntity> filter = (owner != null)
                ? TechniqueHelpers.targetFilter(owner)
                : e -> true;
            Vec3 center = m_20182_();
            double r2 = explosionRadius * explosionRadius;
            AABB searchBox = new AABB(
                center.f_82479_ - explosionRadius, center.f_82480_ - explosionRadius, center.f_82481_ - explosionRadius,
                center.f_82479_ + explosionRadius, center.f_82480_ + explosionRadius, center.f_82481_ + explosionRadius
            );
            List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, filter);
            // An empty target list skips building the damage source entirely; the entity is still
            // removed below.
            if (!targets.isEmpty()) {
                // Damage is attributed to the owner through the technique source when one
                // resolves, otherwise a generic source from the level is used.
                DamageSource src = (owner != null)
                    ? TechniqueHelpers.techniqueDamageSource(owner, serverLevel)
                    : serverLevel.m_269111_().m_269425_();
                // Wrapping the whole loop means every damage call inside it runs with this area's
                // configured priority.
                io.github.dramebex.kimetsucraft.combat.AttackContext.withPriority(attackPriority, () -> {
                    for (LivingEntity target : targets) {
                        Vec3 tc = target.m_20191_().m_82399_();
                        double distSq = tc.m_82557_(center);
                        if (distSq > r2) continue;
                        if (!io.github.dramebex.kimetsucraft.combat.PriorityUtil.shouldDealDamage(target)) continue;
                        // Knockback and stasis are applied only when the damage call reports
                        // success, so targets that resisted or ignored the hit are not pushed.
                        if (TechniqueHelpers.damageWithSound(target, src, explosionDamage)) {
                            // Push 0.7 horizontally away from the center plus a 0.65
                            // upward lift, then apply stasis.
                            Vec3 toTarget = target.m_20182_().m_82546_(center);
                            Vec3 horizontal = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
                            double horizLen = horizontal.m_82553_();
                            // Example: a target offset (3, 0, 4) from the center has horizontal
                            // length 5, normalizing to (0.6, 0, 0.8) and scaling to a push of
                            // (0.42, 0, 0.56); a target almost directly above or below gets no
                            // horizontal push, only the lift.
                            Vec3 pushDir = horizLen > 0.01 ? horizontal.m_82541_().m_82490_(0.7) : Vec3.f_82478_;
                            // The push is added to the target's current motion rather than
                            // replacing it, so existing velocity carries through.
                            target.m_20256_(target.m_20184_().m_82520_(pushDir.f_82479_, 0.65, pushDir.f_82481_));
                            target.f_19812_ = true;
                            target.f_19864_ = true;
                            ControlApi.stasisTicks(target, stasisTicks);
                        }
                    }
                });
            }
        }

        // Runs whether or not the level was a server level or any target was hit, so a detonated
        // area never outlives this call.
        m_146870_();
    }


    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        // Owner keys are read only when present, leaving the no-owner defaults otherwise; the
        // numeric reads below return 0 for missing keys, so an area loaded without FuseTicks
        // detonates on its next tick.
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        }
        if (tag.m_128441_("OwnerId")) {
            this.f_19804_.m_135381_(DATA_OWNER_ID, tag.m_128451_("OwnerId"));
        }
        this.fuseTicks = tag.m_128451_("FuseTicks");
        this.ticksAlive = tag.m_128451_("TicksAlive");
        this.explosionDamage = tag.m_128457_("ExplosionDamage");
        this.dotDamage = tag.m_128457_("DotDamage");
        this.dotInterval = tag.m_128451_("DotInterval");
        this.explosionRadius = tag.m_128459_("ExplosionRadius");
        this.stasisTicks = tag.m_128451_("StasisTicks");
        this.attackPriority = tag.m_128451_("AttackPriority");
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        this.f_19804_.m_135370_(DATA_OWNER_UUID).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        // The id is written even when it is -1, so a no-owner area reloads as no-owner.
        tag.m_128405_("OwnerId", this.f_19804_.m_135370_(DATA_OWNER_ID));
        tag.m_128405_("FuseTicks", fuseTicks);
        tag.m_128405_("TicksAlive", ticksAlive);
        tag.m_128350_("ExplosionDamage", explosionDamage);
        tag.m_128350_("DotDamage", dotDamage);
        tag.m_128405_("DotInterval", dotInterval);
        tag.m_128347_("ExplosionRadius", explosionRadius);
        tag.m_128405_("StasisTicks", stasisTicks);
        tag.m_128405_("AttackPriority", attackPriority);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The spawn packet creates the entity on clients; the owner fields then arrive through the
        // synced data accessors.
        return new ClientboundAddEntityPacket(this);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(@Nonnull DamageSource source, float amount) { return false; }
}
