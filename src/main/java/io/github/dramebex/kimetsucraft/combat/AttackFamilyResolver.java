/*
 * Sorts an attacking living entity into exactly one AttackFamily through a fixed chain of checks,
 * where the first match wins. A null attacker, or one that matches no check, falls back to OTHER.
 */
package io.github.dramebex.kimetsucraft.combat;

import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public final class AttackFamilyResolver {

    private AttackFamilyResolver() {}

    public static AttackFamily resolve(LivingEntity attacker) {
        if (attacker == null) {
            return AttackFamily.OTHER;
        }
        // Check order decides the result when an entity fits several branches: player comes first,
        // then demon, then slayer NPC, then the generic hostile cases.
        if (attacker instanceof Player) {
            return AttackFamily.PLAYER;
        }
        if (attacker instanceof BaseDemonEntity) {
            return AttackFamily.DEMON;
        }
        if (attacker instanceof BaseSlayerNpcEntity) {
            return AttackFamily.NPC;
        }
        if (attacker instanceof Monster) {
            return AttackFamily.HOSTILE_OTHER;
        }
        // Catches hostile mobs that are not Monster subclasses, going by the category that
        // m_6095_().m_20674_() reports.
        if (attacker.m_6095_().m_20674_() == MobCategory.MONSTER) {
            return AttackFamily.HOSTILE_OTHER;
        }
        return AttackFamily.OTHER;
    }
}
