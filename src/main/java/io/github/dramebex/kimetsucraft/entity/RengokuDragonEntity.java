/*
 * Shows a looping GeckoLib animation pinned to an owner entity for a limited number of ticks.
 * After spawning it, a caller runs configure, which writes the owner, lifetime and follow flags
 * into synced data so both sides see them. Each tick then ages the entity and removes it on the
 * server once it expires. While following, it removes the entity when the owner is gone, and
 * otherwise copies the owner's position and yaw: exactly on the server, eased on the client. The
 * tag read and write overrides carry the same fields across saves.
 */
package io.github.dramebex.kimetsucraft.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RengokuDragonEntity extends Entity implements GeoEntity {

    /**
     * Kept in synced data and saved under Owner, but getOwner never reads it and resolves the
     * owner through DATA_OWNER_ID instead.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(RengokuDragonEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Numeric owner id, where -1 means no owner and getOwner turns it into null.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(RengokuDragonEntity.class, EntityDataSerializers.f_135028_);

    // 追従の有無
    private static final EntityDataAccessor<Boolean> DATA_FOLLOW =
            SynchedEntityData.m_135353_(RengokuDragonEntity.class, EntityDataSerializers.f_135035_);

    // 水平回転も追従する（Yaw）
    private static final EntityDataAccessor<Boolean> DATA_MATCH_YAW =
            SynchedEntityData.m_135353_(RengokuDragonEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Lifetime in ticks; zero or negative turns off the age-based removal in the tick check.
     */
    private int maxLifetimeTicks = 60;
    /**
     * Counted up on both sides every tick and saved, so a reloaded entity keeps its age.
     */
    private int ticksAlive = 0;

    public RengokuDragonEntity(EntityType<? extends RengokuDragonEntity> type, Level level) {
        super(type, level);
        // 物理・衝突判定を無効化
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Defaults before configure runs: no owner, following on, yaw matching on.
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);

        // デフォルトは「追従あり＋水平も追従」
        this.f_19804_.m_135372_(DATA_FOLLOW, true);
        this.f_19804_.m_135372_(DATA_MATCH_YAW, true);
    }

    /**
     * 追従の挙動をまとめて設定する
     */
    public void configure(Entity owner, int lifetimeTicks, boolean follow, boolean matchYaw) {
        // A null owner leaves any earlier owner data unchanged; with following on and no owner
        // set, the entity removes itself on its first tick.
        if (owner != null) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(owner.m_20148_()));
            this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        }
        // Stored locally rather than in synced data, and only the server's expiry check reads it.
        this.maxLifetimeTicks = lifetimeTicks;

        this.f_19804_.m_135381_(DATA_FOLLOW, follow);
        this.f_19804_.m_135381_(DATA_MATCH_YAW, matchYaw);
    }

    /**
     * デフォルトで follow=true, matchYaw=true
     */
    public void configure(Entity owner, int lifetimeTicks) {
        configure(owner, lifetimeTicks, true, true);
    }

    public boolean isFollowing() {
        return this.f_19804_.m_135370_(DATA_FOLLOW);
    }

    public boolean isMatchYaw() {
        return this.f_19804_.m_135370_(DATA_MATCH_YAW);
    }

    public net.minecraft.world.entity.Entity getOwner() {
        // Looks the owner up by the synced numeric id in the current level, so it yields null when
        // no entity with that id is found there.
        int id = this.f_19804_.m_135370_(DATA_OWNER_ID);
        if (id == -1 || this.m_9236_() == null) return null;
        return this.m_9236_().m_6815_(id);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // ★サーバー・クライアント両方で寿命を進める（消滅はサーバー側で確定させる）
        this.ticksAlive++;

        // Only the server removes by age; with the default 60, the counter reaches 60 on the 60th
        // tick and the entity is discarded then.
        if (!this.m_9236_().f_46443_ && this.maxLifetimeTicks > 0 && this.ticksAlive >= this.maxLifetimeTicks) {
            this.m_146870_();
            return;
        }

        // 追従OFFなら、座標更新は行わない（描画が固定される）
        if (!isFollowing()) {
            // With following off, the owner is never checked, so only the lifetime can remove the
            // entity.
            return;
        }

        net.minecraft.world.entity.Entity owner = this.getOwner();

        // オーナーがいなければ消す
        if (owner == null || !owner.m_6084_()) {
            // Runs on both sides, so a client that cannot resolve the owner drops its own copy
            // too.
            this.m_146870_();
            return;
        }

// サーバー側：即時確定
        if (!this.m_9236_().f_46443_) {
            // The server snaps to the owner's exact position each tick, which gives the
            // authoritative placement.
            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            if (isMatchYaw()) this.m_146922_(owner.m_146908_());
        }
// クライアント側：滑らかに追従
        else {
            Vec3 cur = this.m_20182_();
            Vec3 target = new Vec3(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

            double distSqr = cur.m_82557_(target);
            // A squared distance of 1.5 is about 1.22 blocks; any bigger gap jumps straight to the
            // target.
            if (distSqr > 1.5) {
                // テレポート相当の差分は即スナップ
                this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            } else if (distSqr > 0.0004) {
                // 毎tick残り距離の一定割合だけ近づける
                double alpha = 0.55;
                // Closes 55% of the remaining gap per tick: from 1.0 block away it moves to 0.45,
                // then about 0.20. It stops once the squared gap falls to 0.0004 (0.02 blocks) or
                // less.
                double nx = cur.f_82479_ + (target.f_82479_ - cur.f_82479_) * alpha;
                double ny = cur.f_82480_ + (target.f_82480_ - cur.f_82480_) * alpha;
                double nz = cur.f_82481_ + (target.f_82481_ - cur.f_82481_) * alpha;
                this.m_6034_(nx, ny, nz);
            }

            if (isMatchYaw()) {
                float curYaw = this.m_146908_();
                float targetYaw = owner.m_146908_();
                // Applies half of the yaw difference per tick, so a 40 degree gap becomes 20, then
                // 10.
                float diff = Mth.m_14177_(targetYaw - curYaw);
                this.m_146922_(curYaw + diff * 0.5f);
            }
        }


    }

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        }
        if (tag.m_128441_("OwnerId")) {
            this.f_19804_.m_135381_(DATA_OWNER_ID, tag.m_128451_("OwnerId"));
        }
        // Lifetime and age are read without the presence check used for the other keys.
        this.maxLifetimeTicks = tag.m_128451_("MaxLifetime");
        this.ticksAlive = tag.m_128451_("TicksAlive");

        if (tag.m_128441_("Follow")) {
            this.f_19804_.m_135381_(DATA_FOLLOW, tag.m_128471_("Follow"));
        }
        if (tag.m_128441_("MatchYaw")) {
            this.f_19804_.m_135381_(DATA_MATCH_YAW, tag.m_128471_("MatchYaw"));
        }
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        // Owner is written only when present, matching the presence check on read.
        this.f_19804_.m_135370_(DATA_OWNER_UUID).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128405_("OwnerId", this.f_19804_.m_135370_(DATA_OWNER_ID));
        tag.m_128405_("MaxLifetime", this.maxLifetimeTicks);
        tag.m_128405_("TicksAlive", this.ticksAlive);

        tag.m_128379_("Follow", isFollowing());
        tag.m_128379_("MatchYaw", isMatchYaw());
    }

    // クライアントへのスポーン用パケット
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // Rejects every damage source by always returning false.
        return false;
    }

    // === GeckoLib ===
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named main, with zero transition ticks, that keeps looping the
        // water_dragon.animation clip.
        controllers.add(new AnimationController<>(this, "main", 0, state ->
                state.setAndContinue(RawAnimation.begin().then("water_dragon.animation", Animation.LoopType.LOOP))
        ));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the cache built once per instance when the field is initialised.
        return this.geoCache;
    }
}
