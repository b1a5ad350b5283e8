/*
 * Measures the damage each accepted hit actually removes, keeps a rolling three-second window of
 * those hits and a running total, and publishes last hit, DPS and total through synced data that
 * the getters and name text read. On each hit, the damage handler works out the loss, stamps it
 * with the server tick, messages players within 32 blocks and then restores health. The tick
 * handler drops entries that have aged out, recomputes DPS, and resets everything once no hit has
 * landed for 60 ticks. Only the total is saved to and loaded from the entity tag.
 */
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Dummy with scoring/tracking features
 */
public class TrainingDummyEntity extends Mob {

    // Synced data for client display
    private static final EntityDataAccessor<Float> DATA_LAST_DAMAGE = SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DPS = SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TOTAL_DAMAGE = SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135029_);

    // DPS tracking
    private final Deque<DamageEntry> recentDamage = new ArrayDeque<>();
    /**
     * Used both as the age limit for queued hits and as the divisor for DPS, where 60 / 20 gives
     * 3.0 seconds.
     */
    private static final int DPS_WINDOW_TICKS = 60; // 3 seconds

    /**
     * Unlike the queue, this sums every hit since the last reset and is what gets persisted.
     */
    private float totalDamageEver = 0f;
    /**
     * Set to 0 by each accepted hit and incremented on every tick that passes the level-flag
     * guard.
     */
    private int ticksSinceLastHit = 0;
    private static final int RESET_AFTER_TICKS = 60; // 3 seconds

    /**
     * The tick is the server tick count at the moment of the hit, and the damage is the measured
     * loss rather than the requested amount.
     */
    private record DamageEntry(int tick, float damage) {}

    public TrainingDummyEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1_000_000.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // All three values need a default here, because the getters and later updates read these
        // same keys.
        this.f_19804_.m_135372_(DATA_LAST_DAMAGE, 0f);
        this.f_19804_.m_135372_(DATA_DPS, 0f);
        this.f_19804_.m_135372_(DATA_TOTAL_DAMAGE, 0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The damage handler refuses hits under the same flag, so stats are only ever changed on
        // the side where this block runs.
        if (!this.m_9236_().f_46443_) {
            ticksSinceLastHit++;

            // Reset stats if no hits for a while
            if (ticksSinceLastHit > RESET_AFTER_TICKS && totalDamageEver > 0) {
                resetStats();
            }

            net.minecraft.server.MinecraftServer server = this.m_20194_();
            // With no server, both hits and this value use tick 0, so no entry ever exceeds the
            // age limit.
            int currentTick = server != null ? server.m_129921_() : 0;

            // Clean old entries
            while (!recentDamage.isEmpty() && currentTick - recentDamage.peekFirst().tick() > DPS_WINDOW_TICKS) {
                recentDamage.pollFirst();
            }

            // Calculate DPS
            float totalInWindow = 0f;
            for (DamageEntry entry : recentDamage) {
                totalInWindow += entry.damage();
            }
            // Hits of 6 and 9 in the window give 15 / 3.0 = 5.0. The sum is always divided by the
            // full window, even if the hits span less time.
            float dps = totalInWindow / (DPS_WINDOW_TICKS / 20f);

            this.f_19804_.m_135381_(DATA_DPS, dps);
        }
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) return false;

        // Calculate actual damage dealt (before health reset)
        float healthBefore = this.m_21223_();
        boolean result = super.m_6469_(source, amount);
        // A rejected hit records nothing and skips the health restore below.
        if (!result) return false;
        // A hit that takes 1,000,000 down to 999,992.5 records 7.5. The clamp keeps a rise from
        // counting as negative damage.
        float actualDamage = Math.max(0, healthBefore - this.m_21223_());

        // Track damage
        net.minecraft.server.MinecraftServer server = this.m_20194_();
        int currentTick = server != null ? server.m_129921_() : 0;
        recentDamage.addLast(new DamageEntry(currentTick, actualDamage));
        totalDamageEver += actualDamage;
        ticksSinceLastHit = 0;

        // Update synced data
        this.f_19804_.m_135381_(DATA_LAST_DAMAGE, actualDamage);
        this.f_19804_.m_135381_(DATA_TOTAL_DAMAGE, totalDamageEver);

        // Send feedback to nearby players
        String modifierInfo = getModifierInfo();
        for (Player player : this.m_9236_().m_6907_()) {
            // 1024 is 32 squared, which is what gives the 32-block radius in the note.
            if (player.m_20280_(this) < 1024) { // 32 block range
                player.m_213846_(Component.m_237113_(
                        "§e[Dummy] §fHit for §c" + String.format("%.1f", actualDamage) + " §fdamage" +
                        (modifierInfo.isEmpty() ? "" : " §7(" + modifierInfo + ")")
                ));
            }
        }

        // Reset health to max
        this.m_21153_(this.m_21233_());

        return result;
    }

    private String getModifierInfo() {
        float incomingMult = DamageCalculator.getIncomingMultiplier(this);
        // A multiplier within 0.001 of 1 counts as neutral, and the empty string makes the hit
        // message leave out its bracketed part.
        if (Math.abs(incomingMult - 1.0f) < 0.001f) return "";

        if (incomingMult > 1.0f) {
            // The int cast truncates, so 1.255 becomes "+25% dmg taken" and 0.8 becomes "-20% dmg
            // taken".
            return "+" + (int)((incomingMult - 1.0f) * 100) + "% dmg taken";
        } else {
            return "-" + (int)((1.0f - incomingMult) * 100) + "% dmg taken";
        }
    }

    private void resetStats() {
        // The total is copied before the fields are cleared, so the message shows the amount from
        // before the reset.
        float finalDamage = totalDamageEver;

        // Send reset message
        for (Player player : this.m_9236_().m_6907_()) {
            if (player.m_20280_(this) < 1024) {
                player.m_213846_(Component.m_237113_(
                        "§e[Dummy] §7Stats reset - Total damage: §f" + String.format("%.1f", finalDamage)
                ));
            }
        }

        totalDamageEver = 0f;
        // Clearing the window as well keeps the next tick from recomputing a nonzero DPS out of
        // old hits.
        recentDamage.clear();
        this.f_19804_.m_135381_(DATA_LAST_DAMAGE, 0f);
        this.f_19804_.m_135381_(DATA_DPS, 0f);
        this.f_19804_.m_135381_(DATA_TOTAL_DAMAGE, 0f);
    }

    public float getLastDamage() {
        return this.f_19804_.m_135370_(DATA_LAST_DAMAGE);
    }

    public float getDps() {
        return this.f_19804_.m_135370_(DATA_DPS);
    }

    public float getTotalDamage() {
        return this.f_19804_.m_135370_(DATA_TOTAL_DAMAGE);
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // Do nothing
    }

    // Only damage caused by an entity gets through
    @Override
    public boolean m_6673_(@Nonnull DamageSource source) {
        return source.m_7639_() == null;
    }

    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        // The hit window and idle counter are not saved, so a loaded dummy starts with an empty
        // DPS window.
        tag.m_128350_("TotalDamage", totalDamageEver);
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        totalDamageEver = tag.m_128457_("TotalDamage");
        // Pushes the loaded total into synced data so getTotalDamage agrees with it before any new
        // hit lands.
        this.f_19804_.m_135381_(DATA_TOTAL_DAMAGE, totalDamageEver);
    }

    @Override
    public @Nonnull Component m_5446_() {
        float dps = getDps();
        float incomingMult = DamageCalculator.getIncomingMultiplier(this);

        StringBuilder sb = new StringBuilder("§6Training Dummy");

        // The DPS segment disappears once the value is zero, for example right after a reset.
        if (dps > 0) {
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

    @Override
    public boolean m_6052_() {
        return true;
    }
}
