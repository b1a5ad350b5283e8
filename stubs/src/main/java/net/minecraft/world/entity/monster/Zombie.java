// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;

/** The plain hostile mob the mod's tests use as a target (no AI goals of its own here). */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(registered(type), level);
    }

    private static <T extends EntityType<?>> T registered(T type) {
        if (type != null && !DefaultAttributes.hasSupplier(type)) {
            @SuppressWarnings("unchecked")
            EntityType<? extends net.minecraft.world.entity.LivingEntity> t = (EntityType<? extends net.minecraft.world.entity.LivingEntity>) type;
            DefaultAttributes.put(t, createAttributes().m_22265_());
        }
        return type;
    }

    /** createAttributes */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
    }
}
