/*
 * Cancels living-attack events whose attacker and target CombatRelations reports as a protected
 * slayer-NPC and player pair, so the hit is dropped before any damage. Only sources whose m_7639_
 * yields a LivingEntity are checked; all other attacks pass untouched.
 */
package io.github.dramebex.kimetsucraft.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CombatFriendlyFireEvents {

    private CombatFriendlyFireEvents() {}

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        if (CombatRelations.isProtectedSlayerNpcPlayerPair(attacker, target)) {
            event.setCanceled(true);
        }
    }
}
