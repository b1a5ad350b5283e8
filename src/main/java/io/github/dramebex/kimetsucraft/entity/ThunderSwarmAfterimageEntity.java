/*
 * Server-driven afterimage entity for a thunder technique, with two modes chosen by which
 * configure method is called after spawning. In ground mode it slides horizontally under its own
 * gravity and pulls each living target it sweeps past toward a shared attack center. In sixfold
 * mode it flies straight along a 3D direction for a set distance. Owner, render angles, mode and
 * lifetime sit in synced entity data so clients can render it. Motion state stays server-side. A
 * trail effect packet starts on the first server tick and a stop packet is sent on removal.
 */
package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderSwarmTrailVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class ThunderSwarmAfterimageEntity extends Entity {
    private static final float STEP_HEIGHT = 1.25F;
    /**
     * Consecutive off-ground ticks allowed in ground mode; the seventh airborne tick in a row
     * discards the entity.
     */
    private static final int MAX_AIRBORNE_TICKS = 6;
    /**
     * Extra horizontal padding added around the swept path when looking for targets to pull.
     */
    private static final double HIT_RADIUS = 0.85D;
    private static final double PULL_LIFT = 0.35D;
    /**
     * Distance at which the pull equals pullStrength exactly; targets farther away are pulled
     * harder, nearer ones more gently.
     */
    private static final double PULL_REFERENCE_DISTANCE = 5.0D;

    /**
     * Owner is stored both as UUID and as network id; getOwner tries the id first and the UUID
     * second.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(ThunderSwarmAfterimageEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(ThunderSwarmAfterimageEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RENDER_YAW =
            SynchedEntityData.m_135353_(ThunderSwarmAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RENDER_PITCH =
            SynchedEntityData.m_135353_(ThunderSwarmAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_SIXFOLD_MODE =
            SynchedEntityData.m_135353_(ThunderSwarmAfterimageEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.m_135353_(ThunderSwarmAfterimageEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Point that ground-mode targets are pulled toward; only its X and Z are used.
     */
    private Vec3 attackCenter = Vec3.f_82478_;
    private Vec3 direction = Vec3.f_82478_;
    private double speed;
    private double maxDistance;
    /**
     * Accumulated movement, compared with maxDistance; ground mode counts horizontal movement
     * only, sixfold mode counts full 3D movement.
     */
    private double traveledDistance;
    private double pullStrength;
    private int airborneTicks;
    /**
     * Guards that make the start and stop packets go out at most once each per entity instance.
     */
    private boolean effectStarted;
    private boolean effectStopped;
    /**
     * UUIDs already pulled, so each target is attracted only once per afterimage.
     */
    private final Set<UUID> contactedTargets = new HashSet<>();

    public ThunderSwarmAfterimageEntity(EntityType<? extends ThunderSwarmAfterimageEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // Gives each synced key its starting value; owner id -1 means no owner, which getOwner
        // treats as absent.
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_RENDER_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_RENDER_PITCH, 0.0F);
        this.f_19804_.m_135372_(DATA_SIXFOLD_MODE, false);
        this.f_19804_.m_135372_(DATA_LIFETIME, 20);
    }

    /**
     * Sets up ground mode; the direction's vertical part is dropped and the rest normalized, so
     * only heading matters, and negative speed, distance or pull are clamped to zero.
     */
    public void configure(LivingEntity owner, Vec3 attackCenter, Vec3 direction, float renderYaw,
                          double speed, double maxDistance, double pullStrength, int lifetimeTicks) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        this.f_19804_.m_135381_(DATA_RENDER_YAW, renderYaw);
        this.f_19804_.m_135381_(DATA_RENDER_PITCH, 0.0F);
        this.f_19804_.m_135381_(DATA_SIXFOLD_MODE, false);
        this.f_19804_.m_135381_(DATA_LIFETIME, Math.max(1, lifetimeTicks));
        this.attackCenter = attackCenter;
        // A near-zero direction becomes the zero vector, which makes the next tick discard the
        // entity.
        this.direction = direction.m_82556_() < 1.0E-8D
                ? Vec3.f_82478_
                : new Vec3(direction.f_82479_, 0.0D, direction.f_82481_).m_82541_();
        this.speed = Math.max(0.0D, speed);
        this.maxDistance = Math.max(0.0D, maxDistance);
        this.pullStrength = Math.max(0.0D, pullStrength);
        this.m_146922_(renderYaw);
        // Previous-rotation fields match the new rotation so the first rendered frame does not
        // swing in from zero.
        this.f_19859_ = renderYaw;
        this.m_146926_(0.0F);
        this.f_19860_ = 0.0F;
    }

    /**
     * Sets up sixfold mode; unlike configure it keeps the direction's vertical part, leaves pitch
     * as given and disables pulling.
     */
    public void configureSixfold(LivingEntity owner, Vec3 direction, float renderYaw, float renderPitch,
                                 double speed, double maxDistance, int lifetimeTicks) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        this.f_19804_.m_135381_(DATA_RENDER_YAW, renderYaw);
        this.f_19804_.m_135381_(DATA_RENDER_PITCH, renderPitch);
        this.f_19804_.m_135381_(DATA_SIXFOLD_MODE, true);
        this.f_19804_.m_135381_(DATA_LIFETIME, Math.max(1, lifetimeTicks));
        this.attackCenter = Vec3.f_82478_;
        this.direction = direction.m_82556_() < 1.0E-8D ? Vec3.f_82478_ : direction.m_82541_();
        this.speed = Math.max(0.0D, speed);
        this.maxDistance = Math.max(0.0D, maxDistance);
        this.pullStrength = 0.0D;
        this.m_146922_(renderYaw);
        this.f_19859_ = renderYaw;
        this.m_146926_(renderPitch);
        this.f_19860_ = renderPitch;
    }

    @Nullable
    public LivingEntity getOwner() {
        int ownerId = this.f_19804_.m_135370_(DATA_OWNER_ID);
        // A negative id skips the id lookup; if no living entity matches, the UUID is tried, but
        // only on the server.
        Entity candidate = ownerId < 0 ? null : this.m_9236_().m_6815_(ownerId);
        if (candidate instanceof LivingEntity living) {
            return living;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Optional<UUID> ownerUuid = this.f_19804_.m_135370_(DATA_OWNER_UUID);
            if (ownerUuid.isPresent()) {
                Entity owner = serverLevel.m_8791_(ownerUuid.get());
                if (owner instanceof LivingEntity living) {
                    return living;
                }
            }
        }
        return null;
    }

    public float getRenderYaw() {
        return this.f_19804_.m_135370_(DATA_RENDER_YAW);
    }

    public float getRenderPitch() {
        return this.f_19804_.m_135370_(DATA_RENDER_PITCH);
    }

    public boolean isSixfoldMode() {
        return this.f_19804_.m_135370_(DATA_SIXFOLD_MODE);
    }

    public int getLifetimeTicks() {
        return this.f_19804_.m_135370_(DATA_LIFETIME);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only render; all movement, pulling and removal decisions happen on the server.
        if (this.m_9236_().f_46443_) {
            return;
        }

        LivingEntity owner = this.getOwner();
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) {
            this.m_146870_();
            return;
        }

        // Runs every tick but sends only once, and is placed after the owner check so the variant
        // lookup sees a live owner.
        this.startEffect();
        // With lifetime 20, the entity is discarded once its tick counter reaches 21.
        if (this.f_19797_ > this.getLifetimeTicks() || this.direction == Vec3.f_82478_) {
            this.m_146870_();
            return;
        }
        // Sixfold mode is exempt here because tickSixfoldFlight stops moving at the distance limit
        // instead of discarding.
        if (!this.isSixfoldMode() && this.traveledDistance >= this.maxDistance) {
            this.m_146870_();
            return;
        }

        if (this.isSixfoldMode()) {
            this.tickSixfoldFlight();
            return;
        }

        Vec3 previous = this.m_20182_();
        // Gravity accumulates from last tick's vertical velocity, floored at -0.5: -0.3 becomes
        // -0.38, while -0.45 becomes -0.5; on ground it is a constant -0.08.
        double gravitySpeed = this.m_20096_() ? -0.08D : Math.max(-0.5D, this.m_20184_().f_82480_ - 0.08D);
        Vec3 requested = new Vec3(this.direction.f_82479_ * this.speed, gravitySpeed, this.direction.f_82481_ * this.speed);
        this.m_20256_(requested);
        this.m_6478_(MoverType.SELF, requested);

        double horizontalMoved = new Vec3(this.m_20185_() - previous.f_82479_, 0.0D, this.m_20189_() - previous.f_82481_).m_82553_();
        this.traveledDistance += horizontalMoved;

        // Stop when blocked by a wall or slowed down too much
        if (this.f_19862_ || horizontalMoved + 1.0E-4D < this.speed * 0.35D) {
            this.m_146870_();
            return;
        }

        if (this.m_20096_()) {
            this.airborneTicks = 0;
        } else if (++this.airborneTicks > MAX_AIRBORNE_TICKS) {
            this.m_146870_();
            return;
        }

        // Velocity is reset after the move so the next tick's gravity reads gravitySpeed*0.98, or
        // zero after a vertical collision.
        this.m_20334_(
                this.direction.f_82479_ * this.speed,
                this.f_19863_ ? 0.0D : gravitySpeed * 0.98D,
                this.direction.f_82481_ * this.speed
        );

        // Uses the position before and after this tick's move, so only targets along the stretch
        // just crossed are affected.
        this.attractCrossedTargets(owner, previous, this.m_20182_());
    }

    private void tickSixfoldFlight() {
        // Once the distance budget is spent the entity halts in place and lives on until the
        // lifetime check discards it.
        double remainingDistance = Math.max(0.0D, this.maxDistance - this.traveledDistance);
        if (remainingDistance <= 0.0D) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        Vec3 previous = this.m_20182_();
        // The last step is shortened to what remains: speed 1.5 with 0.6 left moves 0.6.
        double moveDistance = Math.min(this.speed, remainingDistance);
        Vec3 requested = this.direction.m_82490_(moveDistance);
        this.m_20256_(requested);
        this.m_6478_(MoverType.SELF, requested);

        double actualDistance = this.m_20182_().m_82554_(previous);
        this.traveledDistance += actualDistance;
        if (this.f_19862_ || this.f_19863_
                || actualDistance + 1.0E-4D < moveDistance * 0.75D) {
            this.m_146870_();
        }
    }

    private void attractCrossedTargets(LivingEntity owner, Vec3 from, Vec3 to) {
        // Box spanning both positions, widened by half the entity width plus HIT_RADIUS (width 0.6
        // gives 1.15 per side), and raised so it covers the entity's full height.
        AABB swept = new AABB(from, to)
                .m_82377_(this.m_20205_() * 0.5D + HIT_RADIUS, this.m_20206_() * 0.5D, this.m_20205_() * 0.5D + HIT_RADIUS)
                .m_82386_(0.0D, this.m_20206_() * 0.5D, 0.0D);

        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, swept, TechniqueHelpers.targetFilter(owner))) {
            // The UUID is recorded before the center check, so a target standing on the center is
            // marked and never pulled later.
            if (!this.contactedTargets.add(target.m_20148_())) {
                continue;
            }

            Vec3 toCenter = new Vec3(this.attackCenter.f_82479_ - target.m_20185_(), 0.0D, this.attackCenter.f_82481_ - target.m_20189_());
            if (toCenter.m_82556_() < 1.0E-8D) {
                continue;
            }

            // Pull grows with distance: pullStrength 0.8 gives 1.6 horizontal speed at 10 blocks
            // and 0.4 at 2.5 blocks.
            double lengthScale = toCenter.m_82553_() / PULL_REFERENCE_DISTANCE;
            Vec3 pull = toCenter.m_82541_().m_82490_(this.pullStrength * lengthScale);
            // Horizontal velocity is replaced outright; vertical velocity is raised to at least
            // PULL_LIFT but never lowered.
            target.m_20334_(pull.f_82479_, Math.max(target.m_20184_().f_82480_, PULL_LIFT), pull.f_82481_);
            // Marks the target's motion as changed so the overwritten velocity takes effect.
            target.f_19812_ = true;
            target.f_19864_ = true;
        }
    }

    private void startEffect() {
        // Only on a server level, and only the first time.
        if (this.effectStarted || !(this.m_9236_() instanceof ServerLevel)) {
            return;
        }

        this.effectStarted = true;
        // Sent to every client tracking this entity, carrying its id, position, render angles, the
        // owner's variant and the mode.
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                S2C_ThunderSwarmTrailVfx.start(
                        this.m_19879_(),
                        this.m_20182_(),
                        this.getRenderYaw(),
                        this.getRenderPitch(),
                        ThunderVariant.of(this.getOwner()),
                        this.isSixfoldMode()));
    }

    private void stopEffect() {
        // No stop is sent if no start was ever sent, or if a stop already went out.
        if (!this.effectStarted || this.effectStopped || this.m_9236_().f_46443_) {
            return;
        }

        this.effectStopped = true;
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                S2C_ThunderSwarmTrailVfx.stop(this.m_19879_()));
    }

    @Override
    public void m_142687_(@Nonnull RemovalReason reason) {
        // Sends the stop packet before the base removal runs, whatever the removal reason.
        this.stopEffect();
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        return false;
    }

    @Override
    public float m_274421_() {
        return STEP_HEIGHT;
    }

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        // Owner UUID is optional in the tag; without it the synced UUID keeps its empty default.
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        }
        this.f_19804_.m_135381_(DATA_OWNER_ID, tag.m_128451_("OwnerId"));
        this.f_19804_.m_135381_(DATA_RENDER_YAW, tag.m_128457_("RenderYaw"));
        this.f_19804_.m_135381_(DATA_RENDER_PITCH, tag.m_128457_("RenderPitch"));
        this.f_19804_.m_135381_(DATA_SIXFOLD_MODE, tag.m_128471_("SixfoldMode"));
        // Lifetime is clamped to at least 1, matching the configure methods.
        this.f_19804_.m_135381_(DATA_LIFETIME, Math.max(1, tag.m_128451_("Lifetime")));
        this.attackCenter = new Vec3(tag.m_128459_("CenterX"), tag.m_128459_("CenterY"), tag.m_128459_("CenterZ"));
        this.direction = new Vec3(tag.m_128459_("DirX"), tag.m_128459_("DirY"), tag.m_128459_("DirZ"));
        this.speed = tag.m_128459_("Speed");
        this.maxDistance = tag.m_128459_("MaxDistance");
        this.traveledDistance = tag.m_128459_("TraveledDistance");
        this.pullStrength = tag.m_128459_("PullStrength");
        this.airborneTicks = tag.m_128451_("AirborneTicks");
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        // Writes the same keys that the load method reads; the owner key is written only when a
        // UUID is set.
        this.f_19804_.m_135370_(DATA_OWNER_UUID).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128405_("OwnerId", this.f_19804_.m_135370_(DATA_OWNER_ID));
        tag.m_128350_("RenderYaw", this.getRenderYaw());
        tag.m_128350_("RenderPitch", this.getRenderPitch());
        tag.m_128379_("SixfoldMode", this.isSixfoldMode());
        tag.m_128405_("Lifetime", this.getLifetimeTicks());
        tag.m_128347_("CenterX", this.attackCenter.f_82479_);
        tag.m_128347_("CenterY", this.attackCenter.f_82480_);
        tag.m_128347_("CenterZ", this.attackCenter.f_82481_);
        tag.m_128347_("DirX", this.direction.f_82479_);
        tag.m_128347_("DirY", this.direction.f_82480_);
        tag.m_128347_("DirZ", this.direction.f_82481_);
        tag.m_128347_("Speed", this.speed);
        tag.m_128347_("MaxDistance", this.maxDistance);
        tag.m_128347_("TraveledDistance", this.traveledDistance);
        tag.m_128347_("PullStrength", this.pullStrength);
        tag.m_128405_("AirborneTicks", this.airborneTicks);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the standard add-entity packet, so clients get the entity's id, type and position
        // but not the server-only motion fields.
        return new ClientboundAddEntityPacket(this);
    }
}
