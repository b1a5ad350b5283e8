/*
 * Server-side Forge combat hooks that decide whether damage lands and how much, how knockback
 * scales, and how the per-entity combat state counts down each tick. An attack's priority is
 * resolved from the thread-local AttackContext, the attacker's temporary priority, or a direct-hit
 * fallback, and is then checked against the target through PriorityUtil. Damage is adjusted in a
 * fixed order: parry, priority gate, outgoing bonus, i-frames and incoming reduction, water armor,
 * then armor penetration. The tick handler expires shields and timers and mirrors the remaining
 * state onto player marks.
 */
package io.github.dramebex.kimetsucraft.combat;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.marks.PlayerMarksProvider;
import io.github.dramebex.kimetsucraft.system.flame.EmberGuardParrySystem;
import io.github.dramebex.kimetsucraft.system.water.WaterExtraArmorSystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CombatHooks {
    /**
     * Priority given to a plain hit, with no context or temporary priority, whose source reports
     * the same living entity as both of its entities.
     */
    private static final int BASIC_ATTACK_PRIORITY = 1;

    /**
     * A positive context priority wins, raised to the temporary one if that is higher: context 2
     * with temporary 3 gives 3. With no context, any nonzero temporary value is used as is,
     * negative ones included. Otherwise a direct hit by a living entity gives 1, and anything else
     * gives 0.
     */
    private static int resolveIncomingPriority(DamageSource source, int currentTick) {
        int fromContext = AttackContext.getCurrentPriority();
        int fromTemporaryState = 0;
        if (source != null && source.m_7639_() instanceof LivingEntity attacker) {
            fromTemporaryState = attacker.getCapability(CombatStateProvider.CAPABILITY)
                    .map(state -> state.getEffectiveTemporaryAttackPriority(currentTick))
                    .orElse(0);
        }

        if (fromContext > 0) {
            return Math.max(fromContext, fromTemporaryState);
        }
        if (fromTemporaryState != 0) {
            return fromTemporaryState;
        }

        if (source != null
                && source.m_7639_() instanceof LivingEntity
                && source.m_7639_() == source.m_7640_()) {
            return BASIC_ATTACK_PRIORITY;
        }

        return 0;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Skips when the level or entity checks fail, so the ServerLevel cast below is only
        // reached after them.
        if (target.m_9236_().m_5776_() || !target.m_6084_() || target.m_213877_()) {
            return;
        }

        final int currentTick = ((ServerLevel) target.m_9236_()).m_7654_().m_129921_();
        // A successful parry cancels the whole hit before priority or any damage scaling is worked
        // out.
        if (EmberGuardParrySystem.onDamageReceived(target, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
            return;
        }

        final int incomingPriority = resolveIncomingPriority(event.getSource(), currentTick);
        final Entity attackerEntity = event.getSource().m_7639_();

        // Only positive priorities are gated, so sources resolved to 0 or below skip the priority
        // comparison.
        if (incomingPriority > 0 && !PriorityUtil.shouldDealDamage(target, incomingPriority)) {
            event.setCanceled(true);
            return;
        }

        // The outgoing multiplier runs first, so the incoming and armor steps below see the
        // attacker-scaled amount.
        float base = event.getAmount();
        if (base > 0f && attackerEntity instanceof LivingEntity atk) {
            float outgoing = DamageCalculator.calculateOutgoingDamage(atk, base);
            if (outgoing != base) {
                base = outgoing;
                event.setAmount(base);
            }
        }

        // Here, return only leaves the lambda; the code after the lambda still runs on the event.
        target.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
            if (s.getIFramesTicks() > 0) {
                event.setCanceled(true);
                return;
            }

            float dmg = event.getAmount();
            float modified = DamageCalculator.calculateIncomingDamage(target, dmg);
            if (modified != dmg) {
                event.setAmount(modified);
            }
        });

        // Each reduction reads the amount the previous step wrote back, so reordering these calls
        // changes the final damage.
        float afterWaterExtra = WaterExtraArmorSystem.applyWaterExtraArmorReduction(target, event.getSource(), event.getAmount());
        if (afterWaterExtra != event.getAmount()) {
            event.setAmount(afterWaterExtra);
        }

        // Penetration needs a positive resolved priority and a living attacker, and config decides
        // separately whether it applies to players or to other entities.
        if (incomingPriority > 0 && attackerEntity instanceof LivingEntity attackerLiving) {
            float pen = DamageCalculator.getArmorPenetration(attackerLiving);
            if (pen > 0f) {
                boolean apply;
                if (target instanceof Player) {
                    apply = GameplayConfig.COMMON.dexArmorPenetrationAffectsPlayers.get();
                } else {
                    apply = GameplayConfig.COMMON.dexArmorPenetrationAffectsNpcs.get();
                }
                if (apply) {
                    float afterPen = DamageCalculator.applyArmorPenetration(target, event.getSource(), event.getAmount(), pen);
                    if (afterPen != event.getAmount()) {
                        event.setAmount(afterPen);
                    }
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onKnockback(LivingKnockBackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_() || !target.m_6084_() || target.m_213877_()) {
            return;
        }

        target.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
            // The config scale is clamped to 0..1, so 0.4 turns strength 1.0 into 0.4, and a value
            // above 1 leaves it unchanged. A scale of 0 or less cancels the knockback outright.
            if (s.getSuperArmorTicks() > 0) {
                double scale = GameplayConfig.COMMON.knockbackWhileSuperArmor.get();
                if (scale <= 0.0) {
                    event.setCanceled(true);
                } else {
                    event.setStrength((float) (event.getStrength() * Math.max(0.0, Math.min(1.0, scale))));
                }
            }
        });
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        if (!(e.getEntity().m_9236_() instanceof ServerLevel)) return;
        var ent = e.getEntity();
        if (!ent.m_6084_() || ent.m_213877_()) return;

        ent.getCapability(CombatStateProvider.CAPABILITY).ifPresent(s -> {
            int now = ((ServerLevel) ent.m_9236_()).m_7654_().m_129921_();

            // A shield priority of -1 means no shield; a shield is reset once the current tick
            // reaches its expiry tick.
            if (s.getPriorityShieldPriority() >= 0 && now >= s.getPriorityShieldExpiresTick()) {
                s.setPriorityShieldPriority(-1);
                s.setPriorityShieldExpiresTick(0);
            }

            // Super armor and i-frames count down once per living tick and stop at 0.
            int sa = s.getSuperArmorTicks();
            if (sa > 0) {
                s.setSuperArmorTicks(sa - 1);
            }

            int ifr = s.getIFramesTicks();
            if (ifr > 0) {
                s.setIFramesTicks(ifr - 1);
            }

            s.clearExpiredDamageModifiers(now);
            s.clearExpiredTemporaryAttackPriority(now);
            s.clearExpiredBasicAttackImmunity(now);

            if (ent instanceof Player p) {
                int currentTick = now;
                // Marks follow the state: a mark is applied only when absent, using the ticks left
                // at that moment, and cleared once the state runs out.
                p.getCapability(PlayerMarksProvider.CAPABILITY).ifPresent(marks -> {
                    boolean hasInv = marks.getLevel(MarkId.INVULNERABLE) > 0;
                    if (s.getIFramesTicks() > 0) {
                        if (!hasInv)
                            MarksApi.apply(p, MarkId.INVULNERABLE, 1, s.getIFramesTicks());
                    } else {
                        if (hasInv)
                            MarksApi.clear(p, MarkId.INVULNERABLE);
                    }

                    boolean hasSa = marks.getLevel(MarkId.SUPER_ARMOR) > 0;
                    if (s.getSuperArmorTicks() > 0) {
                        if (!hasSa) MarksApi.apply(p, MarkId.SUPER_ARMOR, 1, s.getSuperArmorTicks());
                    } else {
                        if (hasSa) MarksApi.clear(p, MarkId.SUPER_ARMOR);
                    }

                    int prio = s.getPriorityShieldPriority();
                    boolean hasShield = marks.getLevel(MarkId.PRIORITY_SHIELD) > 0;
                    if (prio >= 0) {
                        // Ticks left are clamped at 0: expiry 1200 at tick 1150 gives 50.
                        int remaining = Math.max(0, s.getPriorityShieldExpiresTick() - currentTick);
                        // Only a shield with priority exactly 5 gets the mark; a shield at any
                        // other level clears it.
                        if (prio == 5) {
                            if (!hasShield) MarksApi.apply(p, MarkId.PRIORITY_SHIELD, 5, remaining);
                        } else {
                            if (hasShield) MarksApi.clear(p, MarkId.PRIORITY_SHIELD);
                        }
                    } else {
                        if (hasShield) MarksApi.clear(p, MarkId.PRIORITY_SHIELD);
                    }
                });
            }
        });
    }
}
