// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * An entity with health, attributes, effects and equipment. hurt() posts Forge's living events
 * (LivingAttackEvent, LivingHurtEvent, LivingDamageEvent, LivingDeathEvent) and applies armour and absorption.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private boolean dead;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private DamageSource lastDamageSource;
    private boolean usingItem;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private boolean fallFlying;

    public float f_20883_; // yBodyRot
    public float f_20884_; // yBodyRotO
    public float f_20885_; // yHeadRot
    public float f_20886_; // yHeadRotO
    public boolean f_20911_; // swinging
    public InteractionHand f_20912_; // swingingArm
    public int f_20913_; // swingTime
    public int hurtTime;
    public int deathTime;
    public float xxa; // xxa (strafe input)
    public float yya;
    public float zza; // zza (forward input)
    protected boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type != null ? DefaultAttributes.getSupplier(type) : null;
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().m_22265_());
        this.health = (float) m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_)
                .add(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
        if (tag.m_128441_("AbsorptionAmount")) this.absorption = tag.m_128457_("AbsorptionAmount");
    }

    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
    }

    // ---- tick ----
    /** tick: posts LivingTickEvent (cancelable: skips the tick), then base tick, AI and motion, swing, death. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.hurtTime > 0) this.hurtTime--;
        if (!this.m_213877_()) this.m_8107_();
        if (usingItem && --useItemRemaining <= 0) completeUsingItemStandIn();
        if (this.f_20911_) {
            // The swing always lasts 6 ticks; Minecraft lengthens or shortens it with Haste and
            // Mining Fatigue.
            if (++this.f_20913_ >= 6) {
                this.f_20913_ = 0;
                this.f_20911_ = false;
            }
        }
        if (this.m_21224_() && !this.m_213877_()) this.tickDeath();
        if (!this.m_9236_().f_46443_) updateHeldWeaponStandIn();
    }

    private static final java.util.UUID HELD_WEAPON_DAMAGE = java.util.UUID.nameUUIDFromBytes("held weapon damage".getBytes());
    private net.minecraft.world.item.Item heldWeaponStandIn;

    /** collectEquipmentChanges, for the main hand: a held sword's attack damage is a modifier of ATTACK_DAMAGE. */
    private void updateHeldWeaponStandIn() {
        net.minecraft.world.item.Item item = this.m_6844_(EquipmentSlot.MAINHAND).m_41720_();
        if (item == heldWeaponStandIn) return;
        heldWeaponStandIn = item;
        AttributeInstance damage = this.m_21051_(Attributes.f_22281_);
        if (damage == null) return;
        damage.m_22120_(HELD_WEAPON_DAMAGE);
        // Only a sword in the main hand adds attack damage; Minecraft applies the item attribute
        // modifiers of every slot, armour and tools included.
        if (item instanceof net.minecraft.world.item.SwordItem sword) {
            damage.m_22125_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(HELD_WEAPON_DAMAGE,
                    "Weapon modifier", sword.attackDamage(), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (!m_9236_().f_46443_) this.tickEffects();
        if (health > m_21233_()) m_21153_(m_21233_());
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
    }

    /** aiStep: jumps when asked, then travel (motion with gravity and drag; blocks stop it). */
    public void m_8107_() {
        if (this.jumping && this.m_20096_()) this.jumpFromGround();
        this.travel(new Vec3(xxa, yya, zza));
    }

    public void m_6862_(boolean jumping) { this.jumping = jumping; } // setJumping

    /** jumpFromGround: upward push, then LivingJumpEvent. */
    protected void jumpFromGround() {
        Vec3 d = this.m_20184_();
        this.m_20334_(d.f_82479_, 0.42, d.f_82481_);
        this.m_6853_(false);
        this.f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** travel */
    public void travel(Vec3 input) {
        // The input vector is never applied and ground friction is a fixed 0.546; Minecraft turns
        // input into motion by movement speed, uses the friction of the block below and has
        // separate water, lava and elytra paths.
        Vec3 d = m_20184_();
        if (Math.abs(d.f_82479_) < 0.003) d = new Vec3(0, d.f_82480_, d.f_82481_);
        if (Math.abs(d.f_82480_) < 0.003) d = new Vec3(d.f_82479_, 0, d.f_82481_);
        if (Math.abs(d.f_82481_) < 0.003) d = new Vec3(d.f_82479_, d.f_82480_, 0);
        m_20256_(d);
        if (d.f_82479_ == 0 && d.f_82481_ == 0 && (d.f_82480_ == 0 || m_20068_()) && m_20096_()) {
            // resting: still look for ground vanishing below
            m_6478_(MoverType.SELF, new Vec3(0, -0.08, 0));
            if (m_20096_()) return;
        } else {
            m_6478_(MoverType.SELF, d);
        }
        float friction = m_20096_() ? 0.546f : 0.91f;
        double dy = m_20068_() || f_19794_ ? d.f_82480_ * 0.98 : (d.f_82480_ - 0.08) * 0.98;
        if (this.f_19863_) dy = 0;
        m_20334_(d.f_82479_ * friction, dy, d.f_82481_ * friction);
    }

    /** tickDeath: removes the body after 20 ticks. */
    protected void tickDeath() {
        ++this.deathTime;
        if (this.deathTime >= 20 && !this.m_213877_()) this.m_142687_(RemovalReason.KILLED);
    }

    // ---- attributes ----
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); } // getAttribute
    public double m_21133_(Attribute attribute) { return attributes.getValue(attribute); } // getAttributeValue
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); } // getArmorValue

    // ---- health ----
    public float m_21223_() { return health; } // getHealth
    public void m_21153_(float value) { this.health = Math.max(0.0f, Math.min(value, m_21233_())); } // setHealth
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_5634_(float amount) { // heal
        float h = m_21223_();
        // No Forge LivingHealEvent is posted before healing, unlike Minecraft with Forge.
        if (h > 0.0f) m_21153_(h + amount);
    }
    public boolean m_21224_() { return m_21223_() <= 0.0f; } // isDeadOrDying
    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0f; } // isAlive
    /** canAttack: a player in creative or spectator can't be attacked. */
    public boolean m_6779_(LivingEntity target) {
        // Peaceful difficulty and invulnerable targets are not checked here, unlike Minecraft.
        return !(target instanceof net.minecraft.world.entity.player.Player p) || !(p.m_7500_() || p.m_5833_());
    }
    public float m_6103_() { return absorption; } // getAbsorptionAmount
    public void setAbsorptionAmount(float amount) { this.absorption = Math.max(0.0f, amount); }

    // ---- damage ----
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        Level level = m_9236_();
        return level != null ? level.m_269111_() : new DamageSources();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (this.m_6673_(source)) return false;
        if (m_9236_() != null && m_9236_().f_46443_) return false;
        if (this.m_21224_()) return false;
        boolean fresh = true;
        // Unlike Minecraft, a shield never blocks, Fire Resistance never cancels fire damage, and
        // no damage type bypasses this cooldown.
        if ((float) this.f_19802_ > 10.0f) {
            if (amount <= this.lastHurt) return false;
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fresh = false;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            this.actuallyHurt(source, amount);
            this.hurtTime = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            this.m_6703_(living);
            living.setLastHurtMob(this);
        }
        if (fresh) {
            this.f_19864_ = true;
            if (attacker != null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) {
                double dx = attacker.m_20185_() - this.m_20185_();
                double dz = attacker.m_20189_() - this.m_20189_();
                // An attacker almost directly above or below gives no knockback; Minecraft picks a
                // small random direction instead.
                if (dx * dx + dz * dz >= 1.0E-4) this.m_147240_(0.4, dx, dz);
            }
        }
        this.lastDamageSource = source;
        // No totem check happens before death, unlike Minecraft.
        if (this.m_21224_()) {
            this.die(source);
        }
        return true;
    }

    /** actuallyHurt: LivingHurtEvent, armour, absorption, LivingDamageEvent, then health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (this.m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        if (!source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) {
            amount = CombatRules.m_19272_(amount, (float) this.m_21230_(), (float) this.m_21133_(Attributes.f_22285_));
        }
        // Resistance and protection enchantments don't reduce the damage and armour loses no
        // durability, unlike Minecraft.
        float before = amount;
        amount = Math.max(amount - this.m_6103_(), 0.0f);
        this.setAbsorptionAmount(this.m_6103_() - (before - amount));
        if (amount != 0.0f) {
            LivingDamageEvent dmg = new LivingDamageEvent(this, source, amount);
            if (MinecraftForge.EVENT_BUS.post(dmg)) return;
            amount = dmg.getAmount();
            if (amount <= 0) return;
            this.m_21153_(this.m_21223_() - amount);
            this.setAbsorptionAmount(this.m_6103_());
        }
    }

    /** die: posts LivingDeathEvent (cancelable), then drops and marks dead. */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (this.m_213877_() || this.dead) return;
        this.dead = true;
        // Looting is fixed at 0 and no loot table or experience drops; Minecraft drops all death
        // loot with the killer's looting level.
        this.m_7472_(source, 0, source.m_7639_() instanceof net.minecraft.world.entity.player.Player);
    }

    public int m_213860_() { return 0; } // getExperienceReward

    /** dropCustomDeathLoot */
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) { }


    /** causeFallDamage: posts LivingFallEvent (cancelable), then hurts by ceil((distance - 3) * multiplier). */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // Jump Boost doesn't lower the damage here; Minecraft subtracts its amplifier plus one
        // from the distance.
        int damage = (int) Math.ceil((event.getDistance() - 3.0f) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        this.m_6469_(source, (float) damage);
        return true;
    }

    /** knockback(strength, x, z): posts LivingKnockBackEvent (cancelable, may change strength and direction), then
     *  pushes away from the given direction, less with knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - this.m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        this.f_19812_ = true;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        Vec3 d = this.m_20184_();
        double nx = x / len * strength, nz = z / len * strength;
        this.m_20334_(d.f_82479_ / 2.0 - nx, this.m_20096_() ? Math.min(0.4, d.f_82480_ / 2.0 + strength) : d.f_82480_,
                d.f_82481_ / 2.0 - nz);
    }

    /** doHurtTarget: hits with the attack damage attribute. */
    public boolean m_7327_(Entity target) {
        // Minecraft's LivingEntity only records the target and returns false, and its Mob version
        // adds enchantment damage, attack knockback and fire; here every living entity hits with
        // plain attack damage.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(damageSources().m_269333_(this), damage);
        if (hit) this.setLastHurtMob(target);
        return hit;
    }

    /** hasLineOfSight: eye to eye, blocked by any non-air block on the way. */
    public boolean m_142582_(Entity other) {
        if (other == null || other.m_9236_() != this.m_9236_() || m_9236_() == null) return false;
        double x0 = m_20185_(), y0 = m_20188_(), z0 = m_20189_();
        double x1 = other.m_20185_(), y1 = other.m_20188_(), z1 = other.m_20189_();
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 128.0) return false;
        int steps = (int) Math.ceil(len / 0.5);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos((int) Math.floor(x0 + dx * t),
                    (int) Math.floor(y0 + dy * t), (int) Math.floor(z0 + dz * t));
            // Any non-air block blocks sight, sampled every half block; Minecraft ray-traces
            // collision shapes, so blocks without collision don't block it.
            if (!m_9236_().m_8055_(p).m_60795_()) return false;
        }
        return true;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void m_6703_(LivingEntity entity) { // setLastHurtByMob
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity l ? l : null;
    }

    @Override
    public boolean m_6087_() { return !this.m_213877_(); } // isPickable
    @Override
    public boolean m_6094_() { return this.m_6084_(); } // isPushable

    // ---- effects ----
    /** tickEffects */
    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.tick(this, () -> { })) {
                activeEffects.remove(inst.getEffect());
            }
        }
    }
    public boolean m_7292_(MobEffectInstance inst) { return addEffect(inst, null); }
    public boolean addEffect(MobEffectInstance inst, Entity source) { // addEffect(inst, source)
        if (!this.canBeAffected(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.getEffect());
        if (old == null) {
            activeEffects.put(inst.getEffect(), inst);
            return true;
        }
        return old.update(inst);
    }
    /**
     * Always true; Minecraft refuses regeneration and poison on undead mobs and lets Forge's
     * MobEffectEvent.Applicable decide.
     */
    public boolean canBeAffected(MobEffectInstance inst) { return true; }
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; } // removeEffect
    public boolean m_21219_() { // removeAllEffects
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        ItemStack s = equipment.get(slot);
        return s != null ? s : ItemStack.f_41583_;
    }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem
    public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return m_6844_(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }
    public Iterable<ItemStack> m_6168_() { // getArmorSlots
        List<ItemStack> list = new ArrayList<>();
        list.add(m_6844_(EquipmentSlot.FEET));
        list.add(m_6844_(EquipmentSlot.LEGS));
        list.add(m_6844_(EquipmentSlot.CHEST));
        list.add(m_6844_(EquipmentSlot.HEAD));
        return list;
    }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; } // getMainArm

    // ---- using / swinging ----
    public boolean m_6117_() { return usingItem; } // isUsingItem
    public void startUsingItem(InteractionHand hand) { // startUsingItem: for the held item's use duration
        usingItem = true;
        usingHand = hand;
        // No Forge use-item start event is posted, nor the finish event on completion, unlike
        // Minecraft with Forge.
        useItemRemaining = m_21120_(hand).m_41720_().m_8105_(m_21120_(hand));
    }
    /** completeUsingItem: the use duration is over; the item's finishUsingItem result goes into the hand. */
    private void completeUsingItemStandIn() {
        usingItem = false;
        ItemStack held = m_21120_(usingHand);
        if (held.m_41619_()) return;
        ItemStack left = held.m_41720_().m_5922_(held, m_9236_(), this);
        m_8061_(usingHand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, left);
    }
    public void m_5810_() { usingItem = false; } // stopUsingItem
    public boolean m_21255_() { return fallFlying; } // isFallFlying
    public void m_6674_(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean send) { // swing(hand, send)
        // send is ignored and no animation packet goes out; Minecraft broadcasts the swing to
        // tracking players on the server.
        if (!this.f_20911_ || this.f_20913_ < 0) {
            this.f_20913_ = -1;
            this.f_20911_ = true;
            this.f_20912_ = hand;
        }
    }

    // ---- heads ----
    @Override
    public void m_5616_(float rot) { this.f_20885_ = rot; } // setYHeadRot

    /** spawnAtLocation: drops the stack as an item entity. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack == null || stack.m_41619_() || m_9236_() == null || m_9236_().f_46443_) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    /** Whether die() went through (not canceled). */
    protected boolean diedStandIn() { return dead; }
}
