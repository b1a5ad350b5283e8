package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.PriorityUtil;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;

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
import net.minecraft.sounds.SoundSource;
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
 * Entité du projectile Blood Slash.
 *
 * Propriétés :
 *   - SANS gravité, trajectoire linéaire
 *   - Poison sur hit
 *   - Son de vol en loop + explosion au despawn
 */
public class BloodSlashEntity extends Entity {

    // =====================================================================
    // DATA ACCESSORS (synchronisés)
    // =====================================================================

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
        SynchedEntityData.m_135353_(BloodSlashEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
        SynchedEntityData.m_135353_(BloodSlashEntity.class, EntityDataSerializers.f_135028_);

    // =====================================================================
    // PROPRIÉTÉS
    // =====================================================================

    private Vec3 direction      = Vec3.f_82478_;
    private double speed        = 0.0;
    private double maxDistance  = 0.0;
    private double traveledDistance = 0.0;
    private int ticksAlive      = 0;
    private int maxLifeTicks    = 160;      // 8 secondes par défaut

    private float damage        = 0.0f;
    private int poisonAmplifier = 0;                // 0 = Poison I, 1 = Poison II
    private int poisonDurationTicks;
    private int attackPriority  = 0;                // Priorité d'attaque

    // Entités déjà touchées (pour ne les toucher qu'une fois)
    private final Set<Integer> hitEntities = new HashSet<>();

    // =====================================================================
    // CONSTRUCTEUR
    // =====================================================================

    public BloodSlashEntity(EntityType<? extends BloodSlashEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // Ignore toutes les collisions
    }

    // =====================================================================
    // INITIALISATION DES DONNÉES SYNCHRONISÉES
    // =====================================================================

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
    }

    // =====================================================================
    // CONFIGURATION
    // =====================================================================

    /**
     * Configure le blood slash.
     *
     * @param owner             Entité propriétaire (peut être null)
     * @param direction         Direction du projectile (normalisée ici)
     * @param speed             Vitesse en blocs par tick
     * @param maxDistance       Distance max de vol (en blocs)
     * @param damage            Dégâts fixes
     * @param poisonAmplifier   Amplifier du poison (0=I, 1=II)
     * @param poisonDurationTicks Durée du poison en ticks
     * @param attackPriority    Priorité d'attaque
     */
    public void configure(@Nullable LivingEntity owner, Vec3 direction, double speed,
                          double maxDistance, float damage, int poisonAmplifier,
                          int poisonDurationTicks, int attackPriority) {
        if (owner != null) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(owner.m_20148_()));
            this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        }
        this.direction = direction.m_82541_();
        this.speed = speed;
        this.maxDistance = maxDistance;
        this.damage = damage;
        this.poisonAmplifier = poisonAmplifier;
        this.poisonDurationTicks = poisonDurationTicks;
        this.attackPriority = attackPriority;
    }

    @Nullable
    public LivingEntity getOwner() {
        int id = this.f_19804_.m_135370_(DATA_OWNER_ID);
        if (id == -1 || this.m_9236_() == null) return null;
        Entity e = this.m_9236_().m_6815_(id);
        return (e instanceof LivingEntity le) ? le : null;
    }

    // =====================================================================
    // CYCLE DE VIE
    // =====================================================================

    @Override
    public void m_8119_() {
        f_19790_ = m_20185_();
        f_19791_ = m_20186_();
        f_19792_ = m_20189_();
        super.m_8119_();

        // Déplacement direct (pas de gravité)
        if (!direction.equals(Vec3.f_82478_)) {
            m_20334_(direction.f_82479_ * speed, direction.f_82480_ * speed, direction.f_82481_ * speed);
            Vec3 movement = m_20184_();
            m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
        }

        // Particules AAA attachées au slash (spawn unique côté serveur)
        if (!hasSpawnedParticles && m_9236_() instanceof ServerLevel sl) {
            hasSpawnedParticles = true;
            AAAParticlesManager.spawnOnEntity(sl, "demons/blood_slash",
                this, Vec3.f_82478_, 1.0f, true);
        }

        // Son de vol en loop (spawn unique)
        if (!hasStartedSound && !m_9236_().f_46443_ && m_9236_() instanceof ServerLevel soundSl) {
            hasStartedSound = true;
            TechniqueSoundDispatcher.playLoopingOnEntity(soundSl, this,
                ModSounds.DEMON_BLOOD_SLASH, SoundSource.HOSTILE, FLIGHT_LOOP_VOLUME, 1.0f);
        }

        // Logique serveur uniquement
        if (m_9236_().f_46443_) return;

        ticksAlive++;

        // Timeout de vie
        if (ticksAlive >= maxLifeTicks) {
            spawnExplosionEffect();
            m_146870_();
            return;
        }

        // Collision avec les blocs (terrain, pas les entités)
        Vec3 movement = direction.m_82490_(speed);
        Vec3 newPos = m_20182_().m_82549_(movement);
        net.minecraft.world.phys.BlockHitResult blockHit = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
            new Vec3(f_19790_, f_19791_, f_19792_), newPos,
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            this
        ));
        if (blockHit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
            spawnExplosionEffect();
            m_146870_();
            return;
        }

        // Distance parcourue
        traveledDistance += speed;

        // Despawn à la distance max
        if (traveledDistance >= maxDistance) {
            spawnExplosionEffect();
            m_146870_();
            return;
        }

        // Vérification de collision pendant le vol
        checkTravelHits();
    }

    /**
     * Spawn l'effet d'explosion et arrête le son de vol.
     * Appelé au despawn (timeout, distance max, ou collision avec un bloc).
     */
    private void spawnExplosionEffect() {
        if (m_9236_() instanceof ServerLevel sl) {
            AAAParticlesManager.spawnAt(sl, "demons/blood_slash_explosion",
                m_20182_().m_82520_(0, m_20206_() * 0.5, 0), 1.0f);

            // Arrêter le son de vol en douceur
            if (hasStartedSound) {
                TechniqueSoundDispatcher.fadeOutOnEntity(sl, this,
                    ModSounds.DEMON_BLOOD_SLASH, SoundSource.HOSTILE, FLIGHT_FADE_TICKS);
            }

            // Son d'explosion
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                ModSounds.DEMON_BLOOD_SLASH_EXPLOSION.get(), SoundSource.HOSTILE,
                EXPLOSION_VOLUME, 1.0f);
        }
    }

    /**
     * Vérifie la collision avec les entités pendant le vol linéaire.
     * Appelé chaque tick (pas de scheduler).
     *
     * - Chaque cible n'est touchée qu'une fois
     * - Le poison n'est appliqué que si les dégâts ont été infligés
     */
    private void checkTravelHits() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;

        LivingEntity owner = getOwner();
        Predicate<LivingEntity> filter = owner != null
            ? TechniqueHelpers.targetFilter(owner)
            : e -> true;

        // Collecte les cibles dans la hitbox du slash
        AABB box = m_20191_();
        List<LivingEntity> targets = sl.m_6443_(LivingEntity.class, box, filter);
        if (targets.isEmpty()) return;

        DamageSource damageSource = owner != null
            ? TechniqueHelpers.techniqueDamageSource(owner, sl)
            : m_9236_().m_269111_().m_269425_();

        // Dégâts + poison sous la priorité d'attaque du slash
        AttackContext.withPriority(attackPriority, () -> {
            for (LivingEntity target : targets) {
                if (hitEntities.contains(target.m_19879_())) continue;
                if (!PriorityUtil.shouldDealDamage(target)) continue;

                if (TechniqueHelpers.damageWithSound(target, damageSource, damage)) {
                    hitEntities.add(target.m_19879_());
                    target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19614_, poisonDurationTicks, poisonAmplifier, false, true
                    ));
                }
            }
        });
    }

    // =====================================================================
    // NBT
    // =====================================================================

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        }
        if (tag.m_128441_("OwnerId")) {
            this.f_19804_.m_135381_(DATA_OWNER_ID, tag.m_128451_("OwnerId"));
        }
        if (tag.m_128441_("DirX")) {
            direction = new Vec3(tag.m_128459_("DirX"), tag.m_128459_("DirY"), tag.m_128459_("DirZ"));
        }
        speed = tag.m_128459_("Speed");
        maxDistance = tag.m_128459_("MaxDistance");
        traveledDistance = tag.m_128459_("TraveledDistance");
        ticksAlive = tag.m_128451_("TicksAlive");
        maxLifeTicks = tag.m_128451_("MaxLifeTicks");
        damage = tag.m_128457_("Damage");
        poisonAmplifier = tag.m_128451_("PoisonAmplifier");
        poisonDurationTicks = tag.m_128451_("PoisonDurationTicks");
        attackPriority = tag.m_128451_("AttackPriority");
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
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
        tag.m_128350_("Damage", damage);
        tag.m_128405_("PoisonAmplifier", poisonAmplifier);
        tag.m_128405_("PoisonDurationTicks", poisonDurationTicks);
        tag.m_128405_("AttackPriority", attackPriority);
    }

    // =====================================================================
    // RÉSEAU (SPAWN PACKET)
    // =====================================================================

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    // L'entité est intangible — elle ne peut pas être attaquée
    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) { return false; }

    // =====================================================================
    // CONSTANTES SONS
    // =====================================================================

    /** Volume du son de vol en loop */
    private static final float FLIGHT_LOOP_VOLUME = 0.7f;
    /** Volume du son d'explosion */
    private static final float EXPLOSION_VOLUME = 1.4f;
    /** Durée du fade-out du son de vol en ticks */
    private static final int FLIGHT_FADE_TICKS = 3;

    // =====================================================================
    // CHAMPS ÉTAT LOCAL
    // =====================================================================

    /** Indique si les particules AAA ont été spawnées (spawn unique) */
    private boolean hasSpawnedParticles = false;
    /** Indique si le son de vol a été lancé (spawn unique) */
    private boolean hasStartedSound = false;
}
