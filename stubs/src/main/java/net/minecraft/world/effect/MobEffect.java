// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** An effect kind. Poison, wither, regeneration and instant health/harm act on health; others are markers. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    MobEffect named(String id) {
        this.descriptionId = "effect.minecraft." + id;
        return this;
    }

    public String getDescriptionId() { return descriptionId != null ? descriptionId : getClass().getSimpleName(); }
    public boolean isInstantenous() { return this == MobEffects.HEAL || this == MobEffects.HARM; }

    /** isDurationEffectTick: whether applyEffectTick runs this tick. */
    public boolean isDurationEffectTick(int duration, int amplifier) {
        // Hunger, which Minecraft ticks every tick, never applies here.
        int interval;
        if (this == MobEffects.f_19605_) interval = 50 >> amplifier;
        else if (this == MobEffects.f_19614_) interval = 25 >> amplifier;
        else if (this == MobEffects.WITHER) interval = 40 >> amplifier;
        else return isInstantenous() && duration >= 1;
        return interval <= 0 || duration % interval == 0;
    }

    /** applyEffectTick */
    public void applyEffectTick(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0f);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0f) entity.m_6469_(entity.damageSources().m_269425_(), 1.0f);
        } else if (this == MobEffects.WITHER) {
            // Minecraft uses its wither damage type here; this stub uses generic.
            entity.m_6469_(entity.damageSources().m_269264_(), 1.0f);
        } else if (this == MobEffects.HEAL) {
            // Minecraft swaps heal and harm for undead entities; this stub does not.
            entity.m_5634_((float) Math.max(4 << amplifier, 0));
        } else if (this == MobEffects.HARM) {
            entity.m_6469_(entity.damageSources().m_269425_(), (float) (6 << amplifier));
        }
    }

    @Override
    public String toString() { return getDescriptionId(); }
}
