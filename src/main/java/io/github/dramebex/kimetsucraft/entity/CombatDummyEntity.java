package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.combat.DamageCalculator;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * CombatDummyEntity — Mannequin d'entraînement.
 *
 * Propriétés :
 *   - 1 000 000 HP, régénère instantanément → jamais vraiment mort
 *   - totalDamageEver : cumul de tous les dégâts reçus (SynchedEntityData)
 *   - resetStats() remet totalDamageEver à 0 après 60 ticks d'inactivité
 *   - DPS live affiché via label (dégâts des 60 derniers ticks / 3 secondes)
 *   - Label custom (nametag toujours visible)
 */
public class CombatDummyEntity extends Mob {

    // =========================================================================
    // SYNCHED DATA
    // =========================================================================

    /** Dernière instance de dégâts reçus. */
    private static final EntityDataAccessor<Float> DATA_LAST_DAMAGE =
        SynchedEntityData.m_135353_(CombatDummyEntity.class, EntityDataSerializers.f_135029_);

    /** DPS live (dégâts par seconde sur les 60 derniers ticks). */
    private static final EntityDataAccessor<Float> DATA_DPS =
        SynchedEntityData.m_135353_(CombatDummyEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Dégâts totaux infligés depuis le dernier reset.
     * Remis à zéro par resetStats() après 60 ticks d'inactivité.
     */
    private static final EntityDataAccessor<Float> DATA_TOTAL_DAMAGE =
        SynchedEntityData.m_135353_(CombatDummyEntity.class, EntityDataSerializers.f_135029_);

    // =========================================================================
    // ÉTAT LOCAL (non synchronisé)
    // =========================================================================

    /** Entrée dans la fenêtre DPS glissante (tick + montant). */
    private record DamageEntry(int tick, float damage) {}

    private final Deque<DamageEntry> recentDamage = new ArrayDeque<>();
    private static final int DPS_WINDOW_TICKS = 60; // 3s de fenêtre DPS

    /** Cumul de tous les dégâts reçus depuis le dernier reset. */
    private float totalDamageEver = 0f;

    /**
     * Compteur de ticks écoulés depuis le dernier coup reçu.
     * Après RESET_AFTER_TICKS ticks sans hit, totalDamageEver repart à zéro.
     */
    private int ticksSinceLastHit = 0;

    /** Nombre de ticks sans hit avant de réinitialiser totalDamageEver (= 3 secondes). */
    private static final int RESET_AFTER_TICKS = 60;

    // =========================================================================
    // CONSTRUCTOR + ATTRIBUTS
    // =========================================================================

    public CombatDummyEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.m_21557_(false);
        this.m_21530_(); // Ne despawn JAMAIS
        this.m_20242_(false);
    }

    @Override
    protected void m_8099_() {
        // Aucun goal AI
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 1_000_000.0)
            .m_22268_(Attributes.f_22278_, 0.0)
            .m_22268_(Attributes.f_22279_, 0.25)
            .m_22268_(Attributes.f_22284_, 0.0)
            .m_22268_(Attributes.f_22285_, 0.0);
    }

    // =========================================================================
    // SYNCHED DATA INIT
    // =========================================================================

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LAST_DAMAGE,  0.0f);
        this.f_19804_.m_135372_(DATA_DPS,          0.0f);
        this.f_19804_.m_135372_(DATA_TOTAL_DAMAGE, 0.0f);
    }

    // =========================================================================
    // TICK (serveur uniquement) — DPS decay + auto-reset après inactivité
    // =========================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;

        // Compteur d'inactivité — monte à chaque tick sans hit
        ticksSinceLastHit++;

        // Reset automatique si aucun coup reçu depuis RESET_AFTER_TICKS ticks
        if (ticksSinceLastHit > RESET_AFTER_TICKS && totalDamageEver > 0f) {
            resetStats();
        }

        // Nettoie la fenêtre DPS glissante
        MinecraftServer server = m_20194_();
        int currentTick = server != null ? server.m_129921_() : 0;
        while (!recentDamage.isEmpty() && currentTick - recentDamage.peekFirst().tick() > DPS_WINDOW_TICKS) {
            recentDamage.pollFirst();
        }

        // Recalcule DPS sur la fenêtre restante
        float totalInWindow = 0f;
        for (DamageEntry entry : recentDamage) totalInWindow += entry.damage();
        float dps = totalInWindow / 3.0f; // 60 ticks = 3 secondes
        this.f_19804_.m_135381_(DATA_DPS, dps);
    }

    // =========================================================================
    // DAMAGE HANDLING
    // =========================================================================

    /**
     * Override hurt() pour :
     *   - Absorber tous les dégâts (vie régénérée après super.hurt)
     *   - Accumuler totalDamageEver et réinitialiser le compteur d'inactivité
     *   - Envoyer un message de hit-confirm à tous les joueurs proches
     *   - Mettre à jour les SynchedEntityData (dernier coup + total)
     */
    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        if (m_9236_().f_46443_) return false;

        float healthBefore = this.m_21223_();
        boolean result = super.m_6469_(source, amount);
        float actual = Math.max(0f, healthBefore - this.m_21223_());

        // Enregistre dans la fenêtre DPS
        MinecraftServer server = m_20194_();
        int currentTick = server != null ? server.m_129921_() : 0;
        recentDamage.addLast(new DamageEntry(currentTick, actual));

        // Accumule le total et reset le compteur d'inactivité
        totalDamageEver    += actual;
        ticksSinceLastHit   = 0; // Repart à zéro — 3 sec de grâce avant auto-reset

        this.f_19804_.m_135381_(DATA_LAST_DAMAGE,  actual);
        this.f_19804_.m_135381_(DATA_TOTAL_DAMAGE, totalDamageEver);

        // Info modificateur côté serveur (message de hit-confirm)
        String modifierInfo = getModifierInfo();

        // Message dans le chat de tous les joueurs à proximité (32 blocs)
        for (Player player : m_9236_().m_6907_()) {
            if (player.m_20280_(this) < 1024.0) {
                player.m_213846_(Component.m_237113_(
                    "§d[Combat] §fHit for §c" + String.format("%.1f", actual) +
                    " §fdamage" +
                    (modifierInfo.isEmpty() ? "" : " §7(" + modifierInfo + ")")
                ));
            }
        }

        // Vie régénérée instantanément → jamais vraiment mort
        this.m_21153_(this.m_21233_());

        return result;
    }

    private String getModifierInfo() {
        float incomingMult = DamageCalculator.getIncomingMultiplier(this);
        if (Math.abs(incomingMult - 1.0f) < 0.001f) return "";
        if (incomingMult > 1.0f) return "+" + (int)((incomingMult-1)*100) + "% dmg taken";
        return "-" + (int)((1 - incomingMult)*100) + "% dmg taken";
    }

    /**
     * Réinitialise les statistiques de dégâts.
     * Appelé automatiquement après RESET_AFTER_TICKS ticks sans coup reçu.
     */
    private void resetStats() {
        float finalDamage = totalDamageEver;

        // Annonce le total avant de reset (message envoyé aux joueurs proches)
        for (Player player : m_9236_().m_6907_()) {
            if (player.m_20280_(this) < 1024.0) {
                player.m_213846_(Component.m_237113_(
                    "§d[Combat] §7Stats reset - Total damage: §f" + String.format("%.1f", finalDamage)
                ));
            }
        }

        totalDamageEver = 0f;
        recentDamage.clear();
        this.f_19804_.m_135381_(DATA_LAST_DAMAGE,  0.0f);
        this.f_19804_.m_135381_(DATA_DPS,          0.0f);
        this.f_19804_.m_135381_(DATA_TOTAL_DAMAGE, 0.0f);
    }

    // =========================================================================
    // GETTERS
    // =========================================================================

    public float getLastDamage()  { return this.f_19804_.m_135370_(DATA_LAST_DAMAGE);  }
    public float getDps()         { return this.f_19804_.m_135370_(DATA_DPS);          }
    public float getTotalDamage() { return this.f_19804_.m_135370_(DATA_TOTAL_DAMAGE); }

    // =========================================================================
    // PROPRIÉTÉS
    // =========================================================================

    /**
     * Knockback standard, puis marque l'impulsion pour synchroniser le mouvement.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
        super.m_147240_(strength, x, z);
        this.f_19864_ = true;
    }

    // =========================================================================
    // COLLISION & INTERACTION
    // =========================================================================

    /**
     * Accepte uniquement les dégâts ayant une entité responsable.
     * Bloque les sources sans entité (feu, chute, etc.).
     */
    @Override
    public boolean m_6673_(@Nonnull DamageSource source) {
        return source.m_7639_() == null;
    }

    /** Solide pour les collisions, poussable, mais ne collisionne avec aucune entité. */
    @Override public boolean m_5829_() { return true; }
    @Override public boolean m_6094_()        { return true; }
    @Override public boolean m_7313_(@Nonnull Entity entity) { return false; }

    // =========================================================================
    // NBT
    // =========================================================================

    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("TotalDamage", totalDamageEver);
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        totalDamageEver = tag.m_128457_("TotalDamage");
        this.f_19804_.m_135381_(DATA_TOTAL_DAMAGE, totalDamageEver);
    }

    // =========================================================================
    // NAMETAG
    // =========================================================================

    /**
     * Label dynamique : affiche toujours le nom avec DPS live et modificateur actif.
     *
     * Format : "§dCombat Dummy §7| §eDPS: §f1234.5 §7| §c+50% dmg"
     */
    @Override
    public Component m_5446_() {
        float dps = getDps();
        float incomingMult = DamageCalculator.getIncomingMultiplier(this);

        StringBuilder sb = new StringBuilder("§dCombat Dummy");

        if (dps > 0f) {
            sb.append(" §7| §eDPS: §f").append(String.format("%.1f", dps));
        }
        if (Math.abs(incomingMult - 1.0f) > 0.001f) {
            if (incomingMult > 1.0f) {
                sb.append(" §7| §c+").append((int)((incomingMult - 1.0f) * 100)).append("% dmg");
            } else {
                sb.append(" §7| §a-").append((int)((1.0f - incomingMult) * 100)).append("% dmg");
            }
        }

        return Component.m_237113_(sb.toString());
    }

    @Override public boolean m_6052_() { return true; }
}
