// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A mob that gets angry for a while at whoever hurt it. */
public interface NeutralMob {
    int m_6784_(); // getRemainingPersistentAngerTime
    void m_7870_(int time); // setRemainingPersistentAngerTime
    UUID m_6120_(); // getPersistentAngerTarget
    void m_6925_(UUID target); // setPersistentAngerTarget
    void m_6825_(); // startPersistentAngerTimer

    LivingEntity m_5448_(); // getTarget
    void m_6710_(LivingEntity target); // setTarget
    void m_6703_(LivingEntity attacker); // setLastHurtByMob

    /** addPersistentAngerSaveData */
    default void m_21678_(CompoundTag tag) {
        tag.m_128405_("AngerTime", m_6784_());
        if (m_6120_() != null) tag.m_128362_("AngryAt", m_6120_());
    }

    /** readPersistentAngerSaveData */
    default void m_147285_(Level level, CompoundTag tag) {
        m_7870_(tag.m_128451_("AngerTime"));
        if (tag.m_128403_("AngryAt")) m_6925_(tag.m_128342_("AngryAt"));
    }

    /**
     * updatePersistentAnger: a dead or lost target ends the anger; a new living target is remembered and starts the
     * timer; the timer counts down (not while chasing a player when playerKeepsAnger) and ends the anger at 0.
     */
    default void m_21666_(ServerLevel level, boolean playerKeepsAnger) {
        LivingEntity target = m_5448_();
        UUID remembered = m_6120_();
        if ((target == null || target.m_21224_()) && remembered != null) {
            m_21662_();
            return;
        }
        if (target != null && !target.m_20148_().equals(remembered)) {
            m_6925_(target.m_20148_());
            m_6825_();
        }
        if (m_6784_() > 0 && (target == null || !(target instanceof net.minecraft.world.entity.player.Player) || !playerKeepsAnger)) {
            m_7870_(m_6784_() - 1);
            if (m_6784_() == 0) m_21662_();
        }
    }

    /** stopBeingAngry */
    default void m_21662_() {
        m_6703_(null);
        m_6925_(null);
        m_6710_(null);
        m_7870_(0);
    }
}
