package io.github.dramebex.kimetsucraft.combat;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Represents a single additive damage modifier with an explicit expiry tick.
 *
 * A modifier counts as expired once the current tick reaches expiresAtTick.
 *
 * @param id Unique identifier for this modifier instance
 * @param source Identifier of what applied the modifier
 * @param type OUTGOING (damage dealt) or INCOMING (damage taken)
 * @param percentChange Fraction of base damage to add (positive) or subtract (negative)
 * @param expiresAtTick Tick for natural expiry (expired if tick >= expiresAtTick)
 */
public record DamageModifier(
    UUID id,
    String source,
    DamageModifierType type,
    float percentChange,
    int expiresAtTick
) {
    /**
     * Check if modifier is expired at the given tick.
     */
    public boolean isExpired(int currentTick) {
        return currentTick >= expiresAtTick;
    }

    /**
     * Get remaining duration in ticks.
     */
    public int remainingTicks(int currentTick) {
        return Math.max(0, expiresAtTick - currentTick);
    }

    /**
     * Serialize to NBT for persistence.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("source", source);
        tag.m_128359_("type", type.name());
        tag.m_128350_("percent", percentChange);
        tag.m_128405_("expires", expiresAtTick);
        return tag;
    }

    /**
     * Deserialize from NBT.
     */
    public static DamageModifier fromNbt(CompoundTag tag) {
        return new DamageModifier(
            tag.m_128342_("id"),
            tag.m_128461_("source"),
            DamageModifierType.valueOf(tag.m_128461_("type")),
            tag.m_128457_("percent"),
            tag.m_128451_("expires")
        );
    }

    /**
     * Create a new modifier with a fresh UUID.
     */
    public static DamageModifier create(
        String source,
        DamageModifierType type,
        float percentChange,
        int durationTicks,
        int currentTick) {
        return new DamageModifier(
            UUID.randomUUID(),
            source,
            type,
            percentChange,
            currentTick + durationTicks
        );
    }
}
