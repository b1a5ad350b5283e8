// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A hit: its damage type (key), the entity that caused it and the entity that dealt it directly. */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    DamageSource(ResourceKey<DamageType> key, DamageType type, Entity direct, Entity causing, Vec3 pos) {
        this.key = key;
        this.type = type;
        this.directEntity = direct;
        this.causingEntity = causing;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing, Vec3 pos) {
        this(type.m_203543_().orElse(null), type.value(), direct, causing, pos);
    }
    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this(type, direct, causing, null); }
    public DamageSource(Holder<DamageType> type, Vec3 pos) { this(type, null, null, pos); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public Entity m_7639_() { return causingEntity; } // getEntity
    public Entity m_7640_() { return directEntity; } // getDirectEntity
    public String m_19385_() { return type != null ? type.msgId() : "generic"; } // getMsgId

    public boolean m_276093_(ResourceKey<DamageType> other) { return key != null && key.equals(other); } // is(key)

    /** is(tag): the only tag read by the mod is "bypasses_armor"; this stand-in's own bypassing kinds are listed. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        if (DamageTypeTags.f_268490_.equals(tag)) return DamageSources.bypassesArmorStandIn(key);
        return false;
    }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
