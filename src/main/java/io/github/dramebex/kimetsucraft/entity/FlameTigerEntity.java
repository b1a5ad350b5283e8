/*
 * Drives a flying flame projectile that moves in a straight line each tick, damages and shoves
 * living entities it overlaps, and bursts over an area when it meets a block, uses up its distance
 * or outlives its tick limit. configure sets the direction, speed and combat numbers. While
 * direction still holds its initial value, the tick skips moving. The tick feeds checkTravelHits
 * while travelling and calls explode once. After that the entity lingers a few ticks and is then
 * removed on the server. Tuning values and travel progress round-trip through the save tag, and
 * the owner is kept in two synced data fields.
 */
package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveHelper;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FlameTigerEntity extends Entity {
    /**
     * Length of the travel-sound fade started by explode.
     */
    private static final int TRAVEL_FADE_TICKS = 4;
    /**
     * Ticks explode waits before playing the burst sound.
     */
    private static final int BREATH_BURST_DELAY_TICKS = 4;
    /**
     * Linger counter start, checked with a post-decrement, so the checks see 6, 5, 4, 3, 2, 1 and
     * 0, and removal happens on the seventh tick after the explosion.
     */
    private static final int POST_EXPLOSION_LINGER_TICKS = 6;

    /**
     * Owner UUID, written by configure and the save tag but only read back when saving; getOwner
     * uses the numeric id instead.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(FlameTigerEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Owner's numeric entity id; -1 means no owner, which makes getOwner return null.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(FlameTigerEntity.class, EntityDataSerializers.f_135028_);

    private Vec3 direction = Vec3.f_82478_;
    private double speed;
    private double maxDistance;
    /**
     * Grows by speed every server tick rather than by measured displacement, so a tiger that is
     * slowed or blocked still uses up its distance.
     */
    private double traveledDistance = 0;
    private int ticksAlive = 0;
    /**
     * configure never sets this; only the initial value or the save tag sets it.
     */
    private int maxLifeTicks = 100;
    private float travelDamage;
    private float explosionDamage;
    private double explosionRadius;
    private double travelPush;
    private double explosionPush;
    private int burnSeconds;
    private int attackPriority;
    /**
     * Ids of entities already damaged during travel, so each takes travel damage once but is still
     * pushed on every tick it overlaps.
     */
    private final Set<Integer> hitEntities = new HashSet<>();
    /**
     * Guards explode against running twice and switches the tick into the linger countdown.
     */
    private boolean exploded = false;
    /**
     * Makes sure the travelling particle effect is attached only once, on the first server tick.
     */
    private boolean effectSpawned = false;
    private int postExplosionLingerTicks = 0;

    public FlameTigerEntity(EntityType<? extends FlameTigerEntity> type, Level level) {
        super((EntityType) type, level);
        this.m_20242_(true);
    }

    public boolean hasExploded() { return exploded; }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
    }

    /**
     * The direction is normalised, so speed alone sets the per-tick step length. A null owner
     * leaves the owner fields at their defaults, and both hit paths then use the accept-all filter
     * and the ownerless damage source.
     */
    public void configure(@Nullable LivingEntity owner, Vec3 direction, double speed, double maxDistance,
                           float travelDamage, float explosionDamage, double explosionRadius,
                           double travelPush, double explosionPush, int burnSeconds, int attackPriority) {
        if (owner != null) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(owner.m_20148_()));
            this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        }
        this.direction = direction.m_82541_();
        this.speed = speed;
        this.maxDistance = maxDistance;
        this.m_20334_(this.direction.f_82479_ * speed, this.direction.f_82480_ * speed, this.direction.f_82481_ * speed);
        this.travelDamage = travelDamage;
        this.explosionDamage = explosionDamage;
        this.explosionRadius = explosionRadius;
        this.travelPush = travelPush;
        this.explosionPush = explosionPush;
        this.burnSeconds = burnSeconds;
        this.attackPriority = attackPriority;
    }

    /**
     * Resolves the owner on each call by numeric id in the current level. It yields null when the
     * id is -1, when the entity is gone, or when the entity is not living.
     */
    @Nullable
    public LivingEntity getOwner() {
        int ownerId = this.f_19804_.m_135370_(DATA_OWNER_ID);
        if (ownerId != -1 && this.m_9236_() != null) {
            Entity e = this.m_9236_().m_6815_(ownerId);
            if (e instanceof LivingEntity le) return le;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        // Records the start-of-tick position, which the block ray below uses as its start point.
        this.f_19790_ = this.m_20185_();
        this.f_19791_ = this.m_20186_();
        this.f_19792_ = this.m_20189_();
        super.m_8119_();

        // Once exploded, the client just returns and the server only counts down the linger.
        if (exploded) {
            if (!this.m_9236_().f_46443_) {
                if (postExplosionLingerTicks-- <= 0) {
                    this.m_146870_();
                }
            }
            return;
        }

        // Motion is applied before the client-side return, so both sides move the tiger by the
        // same step.
        if (!direction.equals(Vec3.f_82478_)) {
            this.m_20334_(direction.f_82479_ * speed, direction.f_82480_ * speed, direction.f_82481_ * speed);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }

        if (this.m_9236_().f_46443_) return;

        if (!effectSpawned && this.m_9236_() instanceof ServerLevel serverLevel) {
            effectSpawned = true;
            AAAParticlesManager.spawnOnEntity(serverLevel, "flame/flame_tiger", this, Vec3.f_82478_, 1.0f, true);
        }

        // With the default of 100, the tiger explodes on its 100th server tick even if it is still
        // travelling.
        ticksAlive++;
        if (ticksAlive >= maxLifeTicks) {
            explode();
            return;
        }

        // The position has already moved this tick, so the ray runs from the start-of-tick point
        // to one further step ahead. With speed 1.5 from x=0, the ray goes from 0 to 3.0, and a
        // wall ahead is caught a step early.
        Vec3 movement = direction.m_82490_(speed);
        Vec3 newPos = this.m_20182_().m_82549_(movement);

        BlockHitResult blockHit = this.m_9236_()
                .m_45547_(new ClipContext(new Vec3(this.f_19790_, f_19791_, f_19792_),
                        newPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The tiger snaps to the hit point so the explosion centres on the surface it struck.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_6034_(blockHit.m_82450_().f_82479_, blockHit.m_82450_().f_82480_, blockHit.m_82450_().f_82481_);
            explode();
            return;
        }

        // With speed 1.5 and maxDistance 30, the total reaches 30 on the 20th tick and the tiger
        // explodes. That return comes before checkTravelHits, so it deals no travel hits on that
        // tick.
        traveledDistance += speed;
        if (traveledDistance >= maxDistance) {
            explode();
            return;
        }

        checkTravelHits();
    }

    /**
     * Targets are the living entities inside the tiger's own bounding box, narrowed by the owner's
     * filter when there is an owner.
     */
    private void checkTravelHits() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity owner = getOwner();
        Predicate<LivingEntity> filter = owner != null ? TechniqueHelpers.targetFilter(owner) : e -> true;

        AABB tigerBox = this.m_20191_();
        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, tigerBox, filter);
        if (targets.isEmpty()) return;

        DamageSource src = owner != null
                ? serverLevel.m_269111_().m_269333_(owner)
                : serverLevel.m_269111_().m_269425_();

        // The whole batch runs under attackPriority. A target rejected by shouldDealDamage is
        // skipped entirely, push included.
        AttackContext.withPriority(attackPriority, () -> {
            for (LivingEntity target : targets) {
                if (!PriorityUtil.shouldDealDamage(target)) continue;
                boolean alreadyHit = hitEntities.contains(target.m_19879_());
                if (!alreadyHit) {
                    if (owner != null) {
                        // A hit is recorded only when the damage call returns true, so a rejected
                        // hit is tried again on the next overlapping tick.
                        if (FlamePassiveHelper.flameDamageWithSound(owner, target, src, travelDamage)) hitEntities.add(target.m_19879_());
                    } else {
                        if (TechniqueHelpers.damageWithSound(target, src, travelDamage)) hitEntities.add(target.m_19879_());
                    }
                }
                Vec3 tv = target.m_20184_();
                // This replaces the target's horizontal velocity with the travel direction times
                // travelPush, and adds a small 0.05 lift to its vertical velocity.
                target.m_20334_(direction.f_82479_ * travelPush, tv.f_82480_ + 0.05, direction.f_82481_ * travelPush);
                target.f_19812_ = true;
                target.f_19864_ = true;
            }
        });
    }

    private void explode() {
        if (exploded) return;
        exploded = true;

        // Off the server there is no burst, and the entity is simply removed.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            this.m_146870_();
            return;
        }

        AAAParticlesManager.spawnAt(serverLevel, "flame/flame_tiger_explosion", this.m_20182_(), 1.0f);

        // Fade out the travel sound.
        TechniqueSoundDispatcher.fadeOutOnEntity(serverLevel, this, ModSounds.FLAME_TIGER_TRAVEL,
                net.minecraft.sounds.SoundSource.PLAYERS, TRAVEL_FADE_TICKS);

        // Burst sound, played after a short delay.
        Vec3 burstSoundPos = this.m_20182_();
        ServerScheduler.schedule(BREATH_BURST_DELAY_TICKS, () ->
                serverLevel.m_6263_(null, burstSoundPos.f_82479_, burstSoundPos.f_82480_, burstSoundPos.f_82481_,
                        ModSounds.FLAME_TIGER_BREATH_BURST.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 1.0F));

        // Set before the empty-target return below, so a burst that hits nothing still lingers.
        postExplosionLingerTicks = POST_EXPLOSION_LINGER_TICKS;

        LivingEntity owner = getOwner();
        Predicate<LivingEntity> filter = owner != null ? TechniqueHelpers.targetFilter(owner) : e -> true;
        Vec3 center = this.m_20182_();
        // The cube of side 2r is trimmed to a sphere in the loop. With r=4, a target centre offset
        // (3, 0, 3) gives distSq 18 > 16 and is skipped, even though it lies inside the box.
        AABB searchBox = new AABB(
                center.f_82479_ - explosionRadius, center.f_82480_ - explosionRadius, center.f_82481_ - explosionRadius,
                center.f_82479_ + explosionRadius, center.f_82480_ + explosionRadius, center.f_82481_ + explosionRadius);

        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, filter);
        if (targets.isEmpty()) return;

        DamageSource src = owner != null
                ? serverLevel.m_269111_().m_269333_(owner)
                : serverLevel.m_269111_().m_269425_();

        double r2 = explosionRadius * explosionRadius;

        AttackContext.withPriority(attackPriority, () -> {
            for (LivingEntity target : targets) {
                Vec3 tc = target.m_20191_().m_82399_();
                double dx = tc.f_82479_ - center.f_82479_;
                double dy = tc.f_82480_ - center.f_82480_;
                double dz = tc.f_82481_ - center.f_82481_;
                double distSq = dx * dx + dy * dy + dz * dz;
                if (distSq > r2) continue;
                if (!PriorityUtil.shouldDealDamage(target)) continue;

                boolean damaged = owner != null
                        ? FlamePassiveHelper.flameDamageWithSound(owner, target, src, explosionDamage)
                        : TechniqueHelpers.damageWithSound(target, src, explosionDamage);
                if (damaged) {
                    // Targets are pushed horizontally away from the centre. When a target sits
                    // almost directly above or below (squared length ≤ 0.001), the travel
                    // direction is used instead.
                    Vec3 pushDir = new Vec3(dx, 0, dz);
                    if (pushDir.m_82556_() > 0.001) pushDir = pushDir.m_82541_();
                    else pushDir = direction;
                    Vec3 tv = target.m_20184_();
                    // Unlike the travel push, this adds to the existing horizontal velocity. The
                    // vertical velocity becomes max(vy, 0) + 0.3, so falling targets are lifted
                    // rather than slowed.
                    target.m_20334_(tv.f_82479_ + pushDir.f_82479_ * explosionPush,
                            Math.max(tv.f_82480_, 0) + 0.3,
                            tv.f_82481_ + pushDir.f_82481_ * explosionPush);
                    target.f_19812_ = true;
                    target.f_19864_ = true;
                    // Fire is applied only to targets the burst actually damaged, and only when
                    // burnSeconds is positive.
                    if (burnSeconds > 0) target.m_20254_(burnSeconds);
                }
            }
        });
    }

    /**
     * Owner and direction keys are read only when present; every other key is read without a
     * presence check.
     */
    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        if (tag.m_128441_("OwnerId")) this.f_19804_.m_135381_(DATA_OWNER_ID, tag.m_128451_("OwnerId"));
        if (tag.m_128441_("DirX")) direction = new Vec3(tag.m_128459_("DirX"), tag.m_128459_("DirY"), tag.m_128459_("DirZ"));
        speed = tag.m_128459_("Speed");
        maxDistance = tag.m_128459_("MaxDistance");
        traveledDistance = tag.m_128459_("TraveledDistance");
        ticksAlive = tag.m_128451_("TicksAlive");
        maxLifeTicks = tag.m_128451_("MaxLifeTicks");
        travelDamage = tag.m_128457_("TravelDamage");
        explosionDamage = tag.m_128457_("ExplosionDamage");
        explosionRadius = tag.m_128459_("ExplosionRadius");
        travelPush = tag.m_128459_("TravelPush");
        explosionPush = tag.m_128459_("ExplosionPush");
        burnSeconds = tag.m_128451_("BurnSeconds");
        attackPriority = tag.m_128451_("AttackPriority");
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        // Owner is written only when a UUID is set, but OwnerId is always written, including -1.
        this.f_19804_.m_135370_(DATA_OWNER_UUID).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128405_("OwnerId", this.f_19804_.m_135370_(DATA_OWNER_ID));
        tag.m_128347_("DirX", direction.f_82479_);
        tag.m_128347_("DirY", direction.f_82480_);
        tag.m_128347_("DirZ", direction.f_82481_);
        tag.m_128347_("Speed", speed);
        tag.m_128347_("MaxDistance", maxDistance);
        tag.m_128347_("TraveledDistance", traveledDistance);
        tag.m_128405_("TicksAlive", ticksAlive);
        tag.m_128405_("MaxLifeTicks", maxLifeTicks);
        tag.m_128350_("TravelDamage", travelDamage);
        tag.m_128350_("ExplosionDamage", explosionDamage);
        tag.m_128347_("ExplosionRadius", explosionRadius);
        tag.m_128347_("TravelPush", travelPush);
        tag.m_128347_("ExplosionPush", explosionPush);
        tag.m_128405_("BurnSeconds", burnSeconds);
        tag.m_128405_("AttackPriority", attackPriority);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return (Packet) new ClientboundAddEntityPacket(this);
    }

    @Override
    public boolean m_6087_() { return false; }

    /**
     * Returns false for every source and amount, and the tiger's state is left unchanged.
     */
    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) { return false; }
}
