// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the usual damage sources. */
public class DamageSources {
    private static final ResourceKey<DamageType> GENERIC = key("generic");
    private static final ResourceKey<DamageType> MAGIC = key("magic");
    private static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    private static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    private static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    private static final ResourceKey<DamageType> FALL = key("fall");
    private static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    private static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    /**
     * Minecraft loads bypasses_armor from data, which also lists types such as wither, drown,
     * starve and freeze; only these six count here.
     */
    private static final Set<ResourceKey<DamageType>> BYPASSES_ARMOR = Set.of(GENERIC, MAGIC, INDIRECT_MAGIC, FALL,
            ON_FIRE, GENERIC_KILL);

    public DamageSources() { }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }

    static boolean bypassesArmorStandIn(ResourceKey<DamageType> key) { return key != null && BYPASSES_ARMOR.contains(key); }

    private static DamageSource of(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        // Every type gets exhaustion 0.1 here; in Minecraft each type's data sets its own.
        return new DamageSource(key, new DamageType(msgId, 0.1f), direct, causing, null);
    }

    public DamageSource m_269264_() { return of(GENERIC, "generic", null, null); } // generic
    public DamageSource m_269425_() { return of(MAGIC, "magic", null, null); } // magic
    public DamageSource fall() { return of(FALL, "fall", null, null); }
    public DamageSource m_269333_(LivingEntity attacker) { return of(MOB_ATTACK, "mob", attacker, attacker); } // mobAttack
    public DamageSource m_269075_(Player attacker) { return of(PLAYER_ATTACK, "player", attacker, attacker); } // playerAttack
}
