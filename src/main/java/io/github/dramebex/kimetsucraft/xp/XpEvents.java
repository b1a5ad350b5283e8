/*
 * Awards XP to a player when an entity that DemonTierResolver gives a tier dies. onHurt runs at
 * HIGH priority and stores, in CombatTracker, the tick of a player's hit on each entity. onDeath
 * credits either the player behind the damage or, for demons, the last execution attacker inside
 * the grace window. It reads and clears that hit tick, combines base XP with weapon, diminishing
 * and bonus factors through XpCalculator, and applies the daily cap. It then awards the XP through
 * LevelUpHandler and records the kill so later kills can form a combo.
 */
package io.github.dramebex.kimetsucraft.xp;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.enchantment.ModEnchantments;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.demon.DemonExecutionSource;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class XpEvents {

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        Entity directAttacker = event.getSource().m_7639_();
        // Only hits whose source entity is a ServerPlayer are tracked; any other source entity, or
        // none, is ignored.
        if (!(directAttacker instanceof ServerPlayer player)) return;

        long currentTick = player.m_9236_().m_46467_();
        int entityId = event.getEntity().m_19879_();
        // Stored under this player and entity id; onDeath reads it back to decide whether the kill
        // was quick.
        CombatTracker.recordFirstHit(player, entityId, currentTick);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Death handling needs a ServerLevel, which supplies the current tick and the player list
        // used for indirect credit.
        if (!(victim.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Direct kill by a player OR indirect kill via the execution chain
        Entity attacker = event.getSource().m_7639_();
        ServerPlayer killer = null;
        if (attacker instanceof ServerPlayer p) {
            killer = p;
        } else {
            // No player attacker — check the execution chain
            killer = resolveIndirectKiller(victim, event.getSource(), serverLevel);
        }
        if (killer == null) return;

        DemonTier tier = DemonTierResolver.resolve(victim);
        // Entities without a tier give no XP and return before any CombatTracker call, so their
        // hit entry is not cleared here.
        if (tier == null) return;

        GameplayConfig.Common cfg = GameplayConfig.COMMON;
        long currentTick = serverLevel.m_46467_();
        // Seconds become ticks at 20 per second; for example, 5 s gives 100 ticks.
        int comboTimerTicks = cfg.xpComboTimerSec.get() * 20;

        // --- Base XP ---
        double baseXp = tier.getXpBase();

        // --- Weapon Factor ---
        ItemStack mainHand = killer.m_21205_();
        boolean isNichirin = mainHand.m_41720_() instanceof NichirinSwordItem;
        double weaponFactor = XpCalculator.computeWeaponFactor(
                isNichirin, cfg.xpNonNichirinFraction.get());

        // --- Diminishing Returns ---
        int playerLevel = Math.max(1, killer.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(IPlayerBreathData::getBreathLevel).orElse(1));
        double diminishing = XpCalculator.computeDiminishingFactor(
                playerLevel, tier.getEffectiveLevel(),
                cfg.xpDiminishingPerLevel.get(), cfg.xpDiminishingFloor.get());

        // --- Bonuses ---
        long firstHitTick = CombatTracker.getFirstHitTick(killer, victim.m_19879_());
        // A stored tick of 0 or less means no hit was recorded. With a 10 s threshold (200 ticks),
        // a hit at tick 1000 and a death at tick 1150 differ by 150, so the kill counts as quick.
        boolean isQuickKill = firstHitTick > 0
                && (currentTick - firstHitTick) <= cfg.xpQuickKillThresholdSec.get() * 20L;

        // Clear the entry immediately
        CombatTracker.clearEntity(killer, victim.m_19879_());

        // Read before recordKill at the end, so this kill is not yet part of the count.
        int comboCount = CombatTracker.getComboCount(killer, currentTick, comboTimerTicks);

        // For example, 6 of 20 health gives 0.3, which is then compared with the underdog
        // threshold.
        float hpRatio = killer.m_21223_() / killer.m_21233_();
        boolean isUnderdog = hpRatio <= cfg.xpUnderdogHpThreshold.get();

        int slayersLevel = 0;
        // Slayer's Focus counts only on a Nichirin sword; otherwise its level stays 0.
        if (isNichirin) {
            slayersLevel = EnchantmentHelper.m_44843_(
                    ModEnchantments.SLAYERS_FOCUS.get(), mainHand);
        }

        double totalBonus = XpCalculator.computeBonuses(
                isQuickKill, cfg.xpQuickKillBonus.get(),
                comboCount, cfg.xpComboBonus.get(), cfg.xpComboCap.get(),
                playerLevel, tier.getEffectiveLevel(),
                cfg.xpLevelDisadvantageThreshold.get(),
                cfg.xpLevelDisadvantagePerLevel.get(), cfg.xpLevelDisadvantageCap.get(),
                isUnderdog, cfg.xpUnderdogBonus.get(),
                slayersLevel, cfg.xpSlayersFocusI.get(),
                cfg.xpSlayersFocusII.get(), cfg.xpSlayersFocusIII.get(),
                cfg.xpTotalBonusCap.get());

        int totalXp = XpCalculator.computeFinalXp(
                baseXp, weaponFactor, diminishing, totalBonus,
                cfg.xpGlobalMultiplier.get());

        // --- Daily Cap ---
        if (cfg.xpDailyCapEnabled.get()) {
            float daily = CombatTracker.getDailyXp(killer, currentTick);
            int cap = cfg.xpDailyCapThreshold.get();
            // The check uses XP gathered before this kill. At or over the cap, 40 XP with a 0.5
            // reduction rounds to 20.
            if (daily >= cap) {
                totalXp = (int) Math.round(totalXp * (1.0 - cfg.xpDailyCapReduction.get()));
            }
        }

        // --- Apply ---
        if (totalXp > 0) {
            // Only positive XP is awarded and added to the daily total, while recordKill below
            // still runs for zero-XP kills.
            LevelUpHandler.awardXp(killer, totalXp, victim.m_20182_());
            CombatTracker.addDailyXp(killer, totalXp, currentTick);
        }

        CombatTracker.recordKill(killer, currentTick, comboTimerTicks);
    }

    /**
     * Finds the last execution attacker of a demon while its execution grace window is open.
     */
    @Nullable
    private static ServerPlayer resolveIndirectKiller(LivingEntity victim, DamageSource source,
                                                       ServerLevel serverLevel) {
        // Only demons can give indirect credit.
        if (!(victim instanceof BaseDemonEntity demon)) return null;

        // A valid execution source gets no indirect credit
        if (DemonExecutionSource.isValidExecutionSource(demon, source)) return null;

        // Check the grace window
        if (!demon.isWithinExecutionGraceWindow()) return null;

        UUID attackerUUID = demon.getLastExecutionAttackerId();
        if (attackerUUID == null) return null;

        // The attacker is looked up by UUID among the server's players, and a null result leaves
        // onDeath with no killer.
        return serverLevel.m_7654_().m_6846_().m_11259_(attackerUUID);
    }
}
