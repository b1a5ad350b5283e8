// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Base entity: position, motion, rotation, box, id/UUID, level, ticks, removal, saved data. */
public abstract class Entity extends net.minecraftforge.common.capabilities.CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement;
    private float yRot, xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private boolean onGround, noGravity, sprinting, shiftKeyDown;
    private boolean customNameVisible;
    private Component customName;
    private int remainingFireTicks;
    private CompoundTag persistentData;
    private Entity vehicle;

    protected final SynchedEntityData f_19804_; // entityData
    protected final RandomSource f_19796_ = RandomSource.m_216327_(); // random
    public int f_19797_; // tickCount
    public boolean f_19794_; // noPhysics
    public boolean f_19862_; // horizontalCollision
    public boolean f_19863_; // verticalCollision
    public boolean f_201939_; // verticalCollisionBelow
    public boolean f_19812_; // hasImpulse
    public boolean f_19864_; // hurtMarked
    public float f_19789_; // fallDistance
    public int f_19802_; // invulnerableTime
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    public float f_19859_; // yRotO
    public float f_19860_; // xRotO

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.deltaMovement = Vec3.f_82478_;
        this.dimensions = type != null ? type.getDimensions() : EntityDimensions.m_20395_(0.6f, 1.8f);
        this.f_19804_ = new SynchedEntityData(this);
        // Minecraft defines its base synced fields (flags, air, pose and others) before calling
        // defineSynchedData; this stub defines none of them.
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        this.gatherCapabilities();
    }

    // ---- overridable hooks ----
    protected abstract void m_8097_(); // defineSynchedData
    protected abstract void m_7378_(CompoundTag tag); // readAdditionalSaveData
    protected abstract void m_7380_(CompoundTag tag); // addAdditionalSaveData

    public void m_7350_(EntityDataAccessor<?> key) { } // onSyncedDataUpdated

    public Packet<ClientGamePacketListener> m_5654_() { return null; } // getAddEntityPacket

    /** tick: remembers old position/rotation and counts ticks; subclasses move themselves. */
    public void m_8119_() {
        this.baseTick();
    }

    /**
     * Minecraft's baseTick also handles water, lava, portals and fire damage; here the remaining
     * fire ticks only count down and never hurt.
     */
    public void baseTick() {
        this.m_146867_();
        this.f_19797_++;
        if (this.f_19802_ > 0) this.f_19802_--;
        if (this.remainingFireTicks > 0) this.remainingFireTicks--;
    }

    public void m_146867_() { // setOldPosAndRot
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    // ---- type / level / ids ----
    public EntityType<?> m_6095_() { return type; } // getType
    public Level m_9236_() { return level; } // level
    public void setLevelStandIn(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { // getServer
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }
    public int m_19879_() { return id; } // getId
    public void m_20234_(int id) { this.id = id; } // setId
    public UUID m_20148_() { return uuid; } // getUUID
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }

    // ---- position ----
    public double m_20185_() { return x; } // getX
    public double m_20186_() { return y; } // getY
    public double m_20189_() { return z; } // getZ
    public double m_20188_() { return y + m_20192_(); } // getEyeY
    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position
    public BlockPos m_20183_() { // blockPosition
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public Vec3 m_20318_(float partialTick) { // getPosition(partial)
        return new Vec3(f_19854_ + (x - f_19854_) * partialTick, f_19855_ + (y - f_19855_) * partialTick,
                f_19856_ + (z - f_19856_) * partialTick);
    }
    public void m_6034_(double x, double y, double z) { // setPos
        this.x = x; this.y = y; this.z = z;
        this.bb = this.dimensions.makeBoundingBox(x, y, z);
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); } // setPos(Vec3)
    public void m_6021_(double x, double y, double z) { // teleportTo
        m_7678_(x, y, z, yRot, xRot);
    }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6034_(x, y, z);
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; } // setDeltaMovement
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); } // setDeltaMovement
    public void m_5997_(double x, double y, double z) { // push
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }
    /**
     * move: moves by the motion, stopping at blocks (every non-air block counts as a full cube; an entity that
     * already overlaps blocks moves freely). Sets the collision flags, onGround and fallDistance.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (motion == null) return;
        if (this.f_19794_ || level == null) {
            m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            return;
        }
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        AABB box = m_20191_();
        boolean free = !collidesStandIn(box);
        this.f_19862_ = false;
        this.f_19863_ = false;
        this.f_201939_ = false;
        if (dy < 0) {
            // one already inside a block still lands on the first layer wholly below it
            for (int k = (int) Math.floor(box.minY - (free ? 1.0E-7 : 1.0)); k >= (int) Math.floor(box.minY + dy); k--) {
                if (layerSolidStandIn(box, k)) {
                    dy = (k + 1) - box.minY;
                    this.f_19863_ = true;
                    this.f_201939_ = true;
                    break;
                }
            }
        } else if (free && dy > 0) {
            for (int k = (int) Math.floor(box.maxY); k <= (int) Math.floor(box.maxY + dy - 1.0E-7); k++) {
                if (layerSolidStandIn(box, k)) {
                    dy = Math.max(0.0, k - box.maxY);
                    this.f_19863_ = true;
                    break;
                }
            }
        }
        // No step-up is tried here, unlike Minecraft, which lifts a blocked entity over a ledge up
        // to maxUpStep high.
        if (free && dx != 0 && collidesStandIn(box.m_82386_(dx, dy, 0))) { dx = 0; this.f_19862_ = true; }
        if (free && dz != 0 && collidesStandIn(box.m_82386_(dx, dy, dz))) { dz = 0; this.f_19862_ = true; }
        m_6034_(x + dx, y + dy, z + dz);
        // A move with zero vertical motion keeps the old onGround here; Minecraft sets it from
        // this move's downward collision alone.
        if (this.f_201939_) {
            this.onGround = true;
        } else if (motion.f_82480_ != 0) {
            this.onGround = false;
        }
        if (this.onGround) {
            float fallen = this.f_19789_;
            this.f_19789_ = 0;
            if (fallen > 0) this.causeFallDamage(fallen, 1.0f, level.m_269111_().fall());
        } else if (dy < 0) {
            this.f_19789_ -= (float) dy;
        }
    }

    /** causeFallDamage: plain entities take none. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    private boolean layerSolidStandIn(AABB box, int layer) {
        for (int bx = (int) Math.floor(box.f_82288_); bx <= (int) Math.floor(box.f_82291_ - 1.0E-7); bx++) {
            for (int bz = (int) Math.floor(box.f_82290_); bz <= (int) Math.floor(box.f_82293_ - 1.0E-7); bz++) {
                if (!level.m_8055_(new BlockPos(bx, layer, bz)).m_60795_()) return true;
            }
        }
        return false;
    }

    private boolean collidesStandIn(AABB box) {
        for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY - 1.0E-7); by++) {
            if (layerSolidStandIn(box, by)) return true;
        }
        return false;
    }

    // ---- rotation ----
    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot
    /**
     * Minecraft's setYRot and setXRot store any finite value as given; this stub wraps yaw by 360
     * and clamps pitch to ±90 on each set.
     */
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot % 360.0f; } // setYRot
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); } // setXRot
    public void m_5616_(float yHeadRot) { } // setYHeadRot
    public float getViewYRot(float partialTick) { return yRot; }
    public Vec3 m_20154_() { return getViewVector(1.0f); } // getLookAngle
    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(xRot, getViewYRot(partialTick));
    }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float g = -yRot * ((float) Math.PI / 180F);
        float h = (float) Math.cos(g), i = (float) Math.sin(g);
        float j = (float) Math.cos(f), k = (float) Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    // ---- size / box ----
    public AABB m_20191_() { return bb; } // getBoundingBox
    public EntityDimensions m_6972_(Pose pose) { return type != null ? type.getDimensions() : dimensions; }
    public void m_6210_() { // refreshDimensions
        this.dimensions = m_6972_(pose);
        this.bb = this.dimensions.makeBoundingBox(x, y, z);
    }
    public float m_20205_() { return dimensions.width; } // getBbWidth
    public float m_20206_() { return dimensions.height; } // getBbHeight
    public float m_20192_() { return dimensions.height * 0.85f; } // getEyeHeight
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); } // getEyePosition
    public Vec3 m_20299_(float partialTick) { // getEyePosition(partial)
        Vec3 p = m_20318_(partialTick);
        return new Vec3(p.f_82479_, p.f_82480_ + m_20192_(), p.f_82481_);
    }
    public float m_274421_() { return 0.6f; } // maxUpStep

    // ---- distance ----
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); } // distanceTo
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); } // distanceToSqr
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); } // distanceToSqr
    public double m_20275_(double px, double py, double pz) { // distanceToSqr
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- removal ----
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard
    public void m_142687_(RemovalReason reason) { // remove
        if (this.removalReason == null) this.removalReason = reason;
        if (reason.shouldDestroy()) this.invalidateCaps();
    }
    public boolean m_213877_() { return removalReason != null; } // isRemoved
    public boolean m_6084_() { return !m_213877_(); } // isAlive

    // ---- flags ----
    public boolean m_20096_() { return onGround; } // onGround
    public void m_6853_(boolean onGround) { this.onGround = onGround; } // setOnGround
    public boolean m_20068_() { return noGravity; } // isNoGravity
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; } // setNoGravity
    public boolean m_20142_() { return sprinting; } // isSprinting
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; } // setSprinting
    public boolean m_6144_() { return shiftKeyDown; } // isShiftKeyDown
    public void m_20260_(boolean down) { this.shiftKeyDown = down; } // setShiftKeyDown
    /**
     * isCrouching, isSwimming, isInWater, isInLava and isSilent give false here whatever the
     * state; Minecraft reads them from pose, fluid contact or synced data.
     */
    public boolean m_6047_() { return false; } // isCrouching
    public boolean m_20143_() { return false; } // isVisuallyCrawling
    public boolean m_6069_() { return false; } // isSwimming
    public boolean m_20069_() { return false; } // isInWater
    public boolean m_20077_() { return false; } // isInLava
    public boolean m_5833_() { return false; } // isSpectator
    public boolean m_20310_(int level) { return false; } // hasPermissions
    public String m_6302_() { return getStringUUID(); } // getScoreboardName
    public boolean m_20067_() { return false; } // isSilent
    /**
     * Minecraft also makes an invulnerable entity immune here, except to damage types that bypass
     * invulnerability; this stub has no such flag.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_(); } // isInvulnerableTo
    public boolean m_6087_() { return false; } // isPickable
    public boolean m_6094_() { return false; } // isPushable
    public boolean m_5829_() { return false; } // canBeCollidedWith
    public boolean m_7313_(Entity other) { return false; } // skipAttackInteraction
    public boolean m_7307_(Entity other) { return false; } // isAlliedTo
    public boolean m_6097_() { return true; } // isAttackable
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); } // setSecondsOnFire
    public void m_20095_() { remainingFireTicks = 0; } // clearFire

    // ---- vehicle (plain) ----
    public boolean m_20159_() { return vehicle != null; } // isPassenger

    /** hurt: plain entities take no damage unless a subclass says so. */
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        // Minecraft's base hurt also marks the entity as hurt before returning false; this stub
        // changes nothing.
        return false;
    }

    /** interact: a player's use-click on this entity. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
                                                          net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- names ----
    public boolean m_6052_() { return isCustomNameVisible() && m_8077_(); } // shouldShowName
    public Component m_7755_() { // getName
        return customName != null ? customName : (type != null ? type.m_20676_() : Component.m_237113_("entity"));
    }
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    public Component m_7770_() { return customName; } // getCustomName
    public boolean m_8077_() { return customName != null; } // hasCustomName
    public void m_6593_(Component name) { this.customName = name; } // setCustomName
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; } // setCustomNameVisible

    // ---- saved data ----
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public void load(CompoundTag tag) {
        // The keys read here (PosX/PosY/PosZ, YRot/XRot, a plain-text CustomName) differ from
        // Minecraft, which reads Pos and Rotation lists and a JSON CustomName; motion, fall
        // distance, fire, air and OnGround are not read.
        if (tag.m_128441_("PosX")) m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        if (tag.m_128441_("YRot")) { m_146922_(tag.m_128457_("YRot")); m_146926_(tag.m_128457_("XRot")); }
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    public RandomSource m_217043_() { return f_19796_; } // getRandom

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", x=" + String.format("%.2f", x) + ", y="
                + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
    }
}
