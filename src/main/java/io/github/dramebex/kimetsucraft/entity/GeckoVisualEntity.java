/*
 * Defines a non-living display entity that plays GeckoLib animations and can follow an owner
 * entity. Its animation name, loop flag, owner UUID and numeric id, follow and yaw flags, variant
 * and fullbright flag are kept in synced entity data. configure and the animation setters write
 * that data, and the controller predicate and m_8119_ read it. In the branch of m_8119_ where
 * f_46443_ is false, the entity enforces maxLifetimeTicks and snaps onto its owner; the other
 * branch eases position and yaw toward the owner. m_7380_ and m_7378_ store and restore the same
 * keys, and getTick lets a preview override the animation clock.
 */
package io.github.dramebex.kimetsucraft.entity;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GeckoVisualEntity extends Entity implements GeoEntity {
    /**
     * Sentinel animation name: while DATA_ANIM holds it, the controller predicate returns STOP
     * instead of playing a clip, so it must not match a real animation id.
     */
    public static final String STATIC_POSE_ANIM = "__kc_static_pose__";

    /**
     * Every DATA_ accessor is registered against this class and gets its starting value in
     * m_8097_, so a new accessor needs a matching line there.
     */
    private static final EntityDataAccessor<String> DATA_ANIM =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_FOLLOW =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<java.util.Optional<java.util.UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Holds the owner's numeric entity id, with -1 meaning no owner; both branches of m_8119_ look
     * the owner up by this id and never by the UUID in DATA_OWNER.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_MATCH_YAW =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_VARIANT =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_FULLBRIGHT =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Chooses LOOP or PLAY_ONCE when the controller builds the clip named in DATA_ANIM; it has no
     * effect on IDLE_ANIM, which is always built to loop.
     */
    private static final EntityDataAccessor<Boolean> DATA_LOOPING =
            SynchedEntityData.m_135353_(GeckoVisualEntity.class, EntityDataSerializers.f_135035_);

    public static final String MAIN_CONTROLLER = "main";

    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Plain field, not synced: the expiry check runs only in the f_46443_-false branch of m_8119_,
     * and a value of 0 or below disables expiry.
     */
    private int maxLifetimeTicks = 40;
    /**
     * Local bookkeeping only, neither synced nor saved, so it is null on every new or reloaded
     * instance.
     */
    private String lastTriggeredAnim = null;
    /**
     * Any negative value means no override, and getTick then falls back to f_19797_.
     */
    private double previewTickOverride = -1;

    public GeckoVisualEntity(EntityType<? extends GeckoVisualEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Starting state: an "idle" loop, following with yaw matching, no owner (-1 id), variant
        // "default", fullbright off.
        this.f_19804_.m_135372_(DATA_ANIM, "idle");
        this.f_19804_.m_135372_(DATA_FOLLOW, true);
        this.f_19804_.m_135372_(DATA_OWNER, java.util.Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_MATCH_YAW, true);
        this.f_19804_.m_135372_(DATA_VARIANT, "default");
        this.f_19804_.m_135372_(DATA_FULLBRIGHT, false);
        this.f_19804_.m_135372_(DATA_LOOPING, true);
    }

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        if (tag.m_128441_("Anim")) this.f_19804_.m_135381_(DATA_ANIM, tag.m_128461_("Anim"));
        this.f_19804_.m_135381_(DATA_FOLLOW, tag.m_128471_("Follow"));
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(DATA_OWNER, java.util.Optional.of(tag.m_128342_("Owner")));
        else this.f_19804_.m_135381_(DATA_OWNER, java.util.Optional.empty());
        if (tag.m_128441_("OwnerId")) this.f_19804_.m_135381_(DATA_OWNER_ID, tag.m_128451_("OwnerId"));
        // Example: a saved LifetimeTicks of 0 disables expiry, because the check in m_8119_
        // requires a value above 0.
        this.maxLifetimeTicks = tag.m_128451_("LifetimeTicks");
        if (tag.m_128441_("MatchYaw")) this.f_19804_.m_135381_(DATA_MATCH_YAW, tag.m_128471_("MatchYaw"));
        if (tag.m_128441_("Variant")) this.f_19804_.m_135381_(DATA_VARIANT, tag.m_128461_("Variant"));
        if (tag.m_128441_("Fullbright")) this.f_19804_.m_135381_(DATA_FULLBRIGHT, tag.m_128471_("Fullbright"));
        if (tag.m_128441_("Looping")) this.f_19804_.m_135381_(DATA_LOOPING, tag.m_128471_("Looping"));
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        tag.m_128359_("Anim", this.f_19804_.m_135370_(DATA_ANIM));
        tag.m_128379_("Follow", this.isFollowing());
        // Owner is written only when present, matching the presence check on read; OwnerId is
        // always written, including -1.
        this.f_19804_.m_135370_(DATA_OWNER).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128405_("OwnerId", this.f_19804_.m_135370_(DATA_OWNER_ID));
        tag.m_128405_("LifetimeTicks", this.maxLifetimeTicks);
        tag.m_128379_("MatchYaw", this.isMatchYaw());
        tag.m_128359_("Variant", this.getVariant());
        tag.m_128379_("Fullbright", this.isFullbright());
        tag.m_128379_("Looping", this.isLooping());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // With the default of 40, m_146870_ is called on the first update where f_19797_ is at
            // least 40, and the return skips the owner handling for that update.
            if (maxLifetimeTicks > 0 && this.f_19797_ >= maxLifetimeTicks) {
                this.m_146870_();
                return;
            }
            if (isFollowing()) {
                int ownerId = this.f_19804_.m_135370_(DATA_OWNER_ID);
                // -1 is the no-owner value set by m_8097_ and by configure; when the lookup
                // returns null, position and yaw stay unchanged for this update.
                if (ownerId != -1) {
                    net.minecraft.world.entity.Entity owner = this.m_9236_().m_6815_(ownerId);
                    if (owner != null) {
                        // This branch copies the owner's coordinates and yaw outright on every
                        // update, with no easing.
                        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                        if (isMatchYaw()) {
                            this.m_146922_(owner.m_146908_());
                        }
                    }
                }
            }
        } else {
            if (isFollowing()) {
                int ownerId = this.f_19804_.m_135370_(DATA_OWNER_ID);
                if (ownerId != -1) {
                    net.minecraft.world.entity.Entity owner = this.m_9236_().m_6815_(ownerId);
                    if (owner != null) {
                        // Ease toward the owner's position each tick; snap directly
                        // once the squared distance exceeds 1.5.
                        net.minecraft.world.phys.Vec3 cur = this.m_20182_();
                        net.minecraft.world.phys.Vec3 target = new net.minecraft.world.phys.Vec3(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                        double distSqr = cur.m_82557_(target);
                        if (distSqr > 1.5) {
                            this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
                        } else if (distSqr > 0.0004) {
                            // Example: 1 block behind on x gives distSqr 1.0, so the entity moves
                            // 0.55 and is left 0.45 away, then 0.2025, and so on; it stops moving
                            // within 0.02 blocks (distSqr 0.0004), and the snap threshold of 1.5
                            // is about 1.22 blocks.
                            double alpha = 0.55;
                            double nx = cur.f_82479_ + (target.f_82479_ - cur.f_82479_) * alpha;
                            double ny = cur.f_82480_ + (target.f_82480_ - cur.f_82480_) * alpha;
                            double nz = cur.f_82481_ + (target.f_82481_ - cur.f_82481_) * alpha;
                            this.m_6034_(nx, ny, nz);
                        }
                        if (isMatchYaw()) {
                            float curYaw = this.m_146908_();
                            float targetYaw = owner.m_146908_();
                            // Each update turns the yaw by half of diff, which is the Mth.m_14177_
                            // result for the raw gap; for a diff of 20 degrees the yaw advances
                            // 10.
                            float diff = Mth.m_14177_(targetYaw - curYaw);
                            this.m_146922_(curYaw + diff * 0.5f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing a null owner clears both the UUID and the id (to -1), so m_8119_ never moves the
     * entity even when follow is true.
     */
    public void configure(int lifetimeTicks, boolean follow, boolean matchYaw, net.minecraft.world.entity.Entity owner) {
        this.maxLifetimeTicks = lifetimeTicks;
        this.f_19804_.m_135381_(DATA_FOLLOW, follow);
        this.f_19804_.m_135381_(DATA_MATCH_YAW, matchYaw);
        if (owner != null) {
            this.f_19804_.m_135381_(DATA_OWNER, java.util.Optional.of(owner.m_20148_()));
            this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        } else {
            this.f_19804_.m_135381_(DATA_OWNER, java.util.Optional.empty());
            this.f_19804_.m_135381_(DATA_OWNER_ID, -1);
        }
    }

    /**
     * Also stores the name in lastTriggeredAnim, so a caller that wants that field null must clear
     * it after this call, as setStaticPose and stopAnimation do.
     */
    public void setAnimationName(String anim) {
        this.f_19804_.m_135381_(DATA_ANIM, anim);
        this.lastTriggeredAnim = anim;
    }

    public String getAnimationName() {
        return this.f_19804_.m_135370_(DATA_ANIM);
    }

    public boolean isFollowing() {
        return this.f_19804_.m_135370_(DATA_FOLLOW);
    }

    public boolean isMatchYaw() {
        return this.f_19804_.m_135370_(DATA_MATCH_YAW);
    }

    public void setVariant(String variant) {
        // A null variant is stored as "default", the same value m_8097_ starts with.
        this.f_19804_.m_135381_(DATA_VARIANT, variant == null ? "default" : variant);
    }

    public String getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public java.util.UUID getOwnerUUID() {
        // Returns null rather than an empty Optional when no owner is set.
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    public int getOwnerEntityId() {
        return this.f_19804_.m_135370_(DATA_OWNER_ID);
    }

    public void setFullbright(boolean fullbright) {
        this.f_19804_.m_135381_(DATA_FULLBRIGHT, fullbright);
    }

    public boolean isFullbright() {
        return this.f_19804_.m_135370_(DATA_FULLBRIGHT);
    }

    public void setLooping(boolean looping) {
        this.f_19804_.m_135381_(DATA_LOOPING, looping);
    }

    public boolean isLooping() {
        return this.f_19804_.m_135370_(DATA_LOOPING);
    }

    /** Last animation name triggered on this entity, or null after a stop or static pose. */
    public String getLastTriggeredAnim() {
        return lastTriggeredAnim;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers the one controller, named MAIN_CONTROLLER, with a transition of 0; its
        // predicate reads DATA_ANIM each time it runs, so a change to the synced name switches the
        // clip.
        controllers.add(new AnimationController<GeckoVisualEntity>(this, MAIN_CONTROLLER, 0, state -> {
            String anim = this.f_19804_.m_135370_(DATA_ANIM);
            if (STATIC_POSE_ANIM.equals(anim)) {
                return PlayState.STOP;
            }
            // Any non-empty name other than the sentinel is played with the loop type from
            // DATA_LOOPING, while null or empty falls back to IDLE_ANIM; for example, "slash" with
            // looping false plays once.
            if (anim != null && !anim.isEmpty()) {
                Animation.LoopType loopType = isLooping() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE;
                return state.setAndContinue(RawAnimation.begin().then(anim, loopType));
            }
            return state.setAndContinue(IDLE_ANIM);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public double getTick(Object entity) {
        // A preview tick of 0 or more pins the animation clock to that value; for example,
        // setPreviewTick(12.5) makes every call return 12.5 until a negative value restores
        // f_19797_.
        if (previewTickOverride >= 0) return previewTickOverride;
        return ((Entity) entity).f_19797_;
    }

    public void setPreviewTick(double tick) {
        this.previewTickOverride = tick;
    }

    public double getPreviewTick() {
        return this.previewTickOverride;
    }

    public void triggerOneShotAnimation(String animName) {
        // The loop flag is written before the name, so DATA_LOOPING already reads false when
        // DATA_ANIM changes.
        this.setLooping(false);
        this.setAnimationName(animName);
        this.lastTriggeredAnim = animName;
    }

    public void setLoopingAnimation(String animName) {
        this.setLooping(true);
        this.setAnimationName(animName);
        this.lastTriggeredAnim = animName;
    }

    public void setStaticPose() {
        this.setLooping(false);
        this.setAnimationName(STATIC_POSE_ANIM);
        // Cleared after setAnimationName, which had just stored the sentinel here; the predicate
        // returns STOP for as long as DATA_ANIM holds STATIC_POSE_ANIM.
        this.lastTriggeredAnim = null;
    }

    public void stopAnimation() {
        // "idle" is non-empty, so the predicate plays it through a clip built from DATA_ANIM with
        // LOOP rather than through IDLE_ANIM.
        this.setLooping(true);
        this.setAnimationName("idle");
        this.lastTriggeredAnim = null;
    }
}
