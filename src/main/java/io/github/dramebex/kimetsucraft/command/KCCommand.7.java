package io.github.dramebex.kimetsucraft.command;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.DamageCalculator;
import io.github.dramebex.kimetsucraft.combat.DamageModifierApi;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    private static int showPlayerInfo(CommandSourceStack src, Player p) {
        LazyOptional<IPlayerBreathData> capOpt = p.getCapability(PlayerBreathProvider.CAPABILITY);
        if (capOpt.isPresent()) {
            var cap = capOpt.orElseThrow(() -> new IllegalStateException("cap missing"));
            src.m_288197_(
                    () -> Component.m_237113_(String.format(
                            "Breath=%s Lvl=%d Exp=%.1f Stamina=%.1f/%.1f Points=%d Rank=%s Equipped=[%s,%s] Unlocked=%d",
                            cap.getBreath(), cap.getBreathLevel(), cap.getBreathExp(),
                            cap.getStamina(), cap.getMaxStamina(),
                            cap.getAvailablePoints(), cap.getRank(),
                            cap.getEquipped1(), cap.getEquipped2(),
                            cap.getUnlockedTechniques().size()
                    )),
                    false);
            src.m_288197_(
                    () -> Component.m_237113_("Stats=" + cap.getStats()),
                    false);

            if (!cap.getCooldowns().isEmpty()) {
                src.m_288197_(
                        () -> Component.m_237113_("Cooldowns=" + cap.getCooldowns()),
                        false);
            }
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("PlayerBreath capability not found"));
            return 0;
        }
    }

    private static int setBreath(CommandSourceStack src, Player p, String breathName) {
        try {
            BreathType type = BreathType.parsePlayerSelectable(breathName);
            var badgeIdentityChanged = new boolean[]{false};
            p.getCapability(PlayerBreathProvider.CAPABILITY)
                    .ifPresent(data -> _lambda$setBreath$342(type, p, badgeIdentityChanged, data));
            // 同步被动系统
            PassiveSystem.applyFor(p, type);
            if (p instanceof ServerPlayer sp) {
                if (badgeIdentityChanged[0]) {
                    BreathSync.syncBadgeIdentityChange(sp);
                } else {
                    BreathSync.to(sp);
                }
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            src.m_288197_(
                    () -> Component.m_237113_("Breath set to " + type + target),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Breath not available for selection: " + breathName + " (available: " + BreathType.playerSelectableNames() + ")"));
            return 0;
        }
    }

    private static int setThunderVariant(CommandSourceStack src, Player p, String variantName) {
        ThunderVariant variant;
        try {
            variant = ThunderVariant.valueOf(variantName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown thunder variant: " + variantName + " (available: gold, blue)"));
            return 0;
        }
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setThunderVariant$344(variant, data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
            BreathSync.toTrackers(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Thunder variant set to " + variant + target), true);
        return 1;
    }

    private static int setLevel(CommandSourceStack src, Player p, int level) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setLevel$346(level, p, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Breath level set to " + level + target),
                true);
        return 1;
    }

    private static int addLevel(CommandSourceStack src, Player p, int amount) {
        int[] result = {0};
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$addLevel$348(amount, p, result, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        int finalLevel = result[0];
        src.m_288197_(
                () -> Component.m_237113_("Added " + amount + " levels (now " + finalLevel + ")" + target),
                true);
        return 1;
    }

    private static int setExp(CommandSourceStack src, Player p, int amount) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setExp$350(amount, p, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Breath exp set to " + amount + target),
                true);
        return 1;
    }

    private static int addExp(CommandSourceStack src, Player p, int amount) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$addExp$352(amount, p, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Added " + amount + " exp" + target),
                true);
        return 1;
    }

    private static int setStamina(CommandSourceStack src, Player p, int value) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setStamina$354(value, data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Stamina set" + target),
                true);
        return 1;
    }

    private static int setFlySpeed(CommandSourceStack src, Player p, float speed) {
        float actualSpeed = speed * 0.05f;
        p.m_150110_().m_35943_(actualSpeed);
        if (p instanceof ServerPlayer sp) {
            sp.m_6885_();
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_(String.format("Flight speed set to %.1fx (%.3f)%s", speed, actualSpeed, target)),
                true);
        return 1;
    }


    private static int applyPlayerPriority(CommandSourceStack src, Player p, String type, int value, int seconds) {
        if (p.m_9236_() instanceof ServerLevel level) {
            int ticks = Math.max(0, seconds * 20);
            int now = level.m_7654_().m_129921_();
            p.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(data -> _lambda$applyPlayerPriority$357(type, value, ticks, now, data));
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            if (value == 0 || ticks == 0) {
                src.m_288197_(
                        () -> Component.m_237113_("Cleared " + type + " priority" + target),
                        true);
            } else {
                src.m_288197_(
                        () -> Component.m_237113_("Set " + type + " priority to " + value + " for " + seconds + "s" + target),
                        true);
            }
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("Target is not in a server level"));
            return 0;
        }
    }

    private static int setPoints(CommandSourceStack src, Player p, int points) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setPoints$360(points, data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Points set to " + points + target),
                true);
        return 1;
    }

    private static int addPoints(CommandSourceStack src, Player p, int points) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$addPoints$362(points, data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " to " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Added " + points + " points" + target),
                true);
        return 1;
    }

    private static int setStat(CommandSourceStack src, Player p, String statName, int value) {
        try {
            StatType st = StatType.valueOf(statName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setStat$364(st, value, p, data));
            if (p instanceof ServerPlayer sp) {
                BreathSync.to(sp);
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            src.m_288197_(
                    () -> Component.m_237113_("Stat " + st + " set to " + value + target),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown stat: " + statName));
            return 0;
        }
    }

    private static int unlockTech(CommandSourceStack src, Player p, String techName) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$unlockTech$366(id, data));
            if (p instanceof ServerPlayer sp) {
                BreathSync.to(sp);
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            src.m_288197_(
                    () -> Component.m_237113_("Unlocked technique " + id + target),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown technique: " + techName));
            return 0;
        }
    }

    private static int unlockAllTechs(CommandSourceStack src, Player p, String breathName) {
        try {
            BreathType bt = BreathType.valueOf(breathName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$unlockAllTechs$368(bt, data));
            if (p instanceof ServerPlayer sp) {
                BreathSync.to(sp);
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            src.m_288197_(
                    () -> Component.m_237113_("Unlocked all " + bt + " techniques" + target),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown breath: " + breathName));
            return 0;
        }
    }

    private static int listTechs(CommandSourceStack src, Player p, String breathName) {
        BreathType bt;
        if (breathName != null) {
            try {
                bt = BreathType.valueOf(breathName.toUpperCase());
            } catch (IllegalArgumentException ex) {
                src.m_81352_(Component.m_237113_("Unknown breath: " + breathName));
                return 0;
            }
        } else {
            LazyOptional<IPlayerBreathData> capOpt = p.getCapability(PlayerBreathProvider.CAPABILITY);
            if (!capOpt.isPresent()) {
                src.m_81352_(Component.m_237113_("PlayerBreath capability not found"));
                return 0;
            }
            var cap = capOpt.orElseThrow(() -> new IllegalStateException("cap missing"));
            bt = cap.getBreath();
        }
        List<TechniqueId> list = Techniques.listByBreath(bt);
        src.m_288197_(
                () -> Component.m_237113_("Techniques for " + bt + ": " + list),
                false);
        return 1;
    }

    private static int lockTech(CommandSourceStack src, Player p, String techName) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$lockTech$372(id, data));
            if (p instanceof ServerPlayer sp) {
                BreathSync.to(sp);
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            src.m_288197_(
                    () -> Component.m_237113_("Locked technique " + id + target),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown technique: " + techName));
            return 0;
        }
    }

    private static int lockAllTechs(CommandSourceStack src, Player p) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$lockAllTechs$374(data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Locked all techniques" + target),
                true);
        return 1;
    }

    private static int resetCooldown(CommandSourceStack src, Player p, String techName) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$resetCooldown$376(id, data));
            if (p instanceof ServerPlayer sp) {
                BreathSync.to(sp);
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            src.m_288197_(
                    () -> Component.m_237113_("Reset cooldown for " + id + target),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown technique: " + techName));
            return 0;
        }
    }

    private static int resetAllCooldowns(CommandSourceStack src, Player p) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$resetAllCooldowns$378(data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Reset all cooldowns" + target),
                true);
        return 1;
    }

    private static int setCooldown(CommandSourceStack src, Player p, String techName, int ticks) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> _lambda$setCooldown$380(ticks, id, data));
            if (p instanceof ServerPlayer sp) {
                BreathSync.to(sp);
            }
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            float seconds = ticks / 20.0f;
            src.m_288197_(
                    () -> Component.m_237113_(String.format("Set cooldown for %s to %d ticks (%.1fs)%s", id, ticks, seconds, target)),
                    true);
            return 1;
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown technique: " + techName));
            return 0;
        }
    }

    private static int showCooldownInfo(CommandSourceStack src, Player p) {
        LazyOptional<IPlayerBreathData> capOpt = p.getCapability(PlayerBreathProvider.CAPABILITY);
        if (capOpt.isPresent()) {
            var cap = capOpt.orElseThrow(() -> new IllegalStateException("cap missing"));
            Map<TechniqueId, Integer> cooldowns = cap.getCooldowns();

            if (cooldowns.isEmpty()) {
                src.m_288197_(
                        () -> Component.m_237113_("No active cooldowns"),
                        false);
            } else {
                src.m_288197_(
                        () -> Component.m_237113_("Active cooldowns:"),
                        false);
                for (Map.Entry<TechniqueId, Integer> entry : cooldowns.entrySet()) {
                    if (entry.getValue() > 0) {
                        TechniqueId id = entry.getKey();
                        int ticks = entry.getValue();
                        float seconds = ticks / 20.0f;
                        src.m_288197_(
                                () -> Component.m_237113_(String.format("  %s: %d ticks (%.1fs)", id, ticks, seconds)),
                                false);
                    }
                }
            }
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("PlayerBreath capability not found"));
            return 0;
        }
    }

    /**
     * 回退等级后，清除当前呼吸中所有 minLevel 大于当前等级的已解锁招式。
     * 返回是否有任何移除。
     */
    private static boolean pruneUnlocksAboveLevel(IPlayerBreathData cap) {
        int level = cap.getBreathLevel();
        BreathType breath = cap.getBreath();
        boolean changed = false;
        Iterator<TechniqueId> it = cap.getUnlockedTechniques().iterator();
        while (it.hasNext()) {
            TechniqueId id = it.next();
            Techniques.Def def = Techniques.get(id);
            if (def != null && def.breath() == breath && def.minLevel() > level) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    // ===== Damage Modifier Commands =====

    /**
     * 给目标施加攻击/防御倍率修正。
     * 倍率为小数形式（如 0.5 = 50%）
     */
    private static int applyDamageModifier(CommandSourceStack src,
                                           Collection<? extends Entity> targets,
                                           float percent,
                                           int seconds,
                                           String type) {
        int count = 0;
        int ticks = seconds * 20;

        for (Entity e : targets) {
            if (!(e instanceof LivingEntity le)) continue;

            switch (type) {
                case "attack_bonus" -> DamageModifierApi.addAttackBonus(le, "kc_command", percent, ticks);
                case "attack_reduction" -> DamageModifierApi.addAttackReduction(le, "kc_command", percent, ticks);
                case "defense_bonus" -> DamageModifierApi.addDefenseBonus(le, "kc_command", percent, ticks);
                case "defense_reduction" -> DamageModifierApi.addDefenseReduction(le, "kc_command", percent, ticks);
            }
            count++;
        }

        final int finalCount = count;
        final String sign = type.contains("bonus") ? "+" : "-";
        final String typeDesc = type.replace("_", " ");

        src.m_288197_(
            () -> Component.m_237113_("Applied " + sign + (int)(percent * 100) + "% " + typeDesc +
                " to " + finalCount + " entities for " + seconds + "s"),
            true
        );
        return count;
    }

    /**
     * 清除目标的所有伤害修正。
     */
    private static int clearDamageModifiers(CommandSourceStack src,
                                           Collection<? extends Entity> targets) {
        int count = 0;
        for (Entity e : targets) {
            if (!(e instanceof LivingEntity le)) continue;
            DamageModifierApi.clearAllModifiers(le);
            count++;
        }

        final int finalCount = count;
        src.m_288197_(
            () -> Component.m_237113_("Cleared all damage modifiers from " + finalCount + " entities"),
            true
        );
        return count;
    }

    /**
     * 查看目标的伤害修正信息。
     */
    private static int showDamageInfo(CommandSourceStack src, Entity target) {
        if (!(target instanceof LivingEntity le)) {
            src.m_81352_(Component.m_237113_("Target is not a living entity"));
            return 0;
        }

        float attackMult = DamageCalculator.getOutgoingMultiplier(le);
        float defenseMult = DamageCalculator.getIncomingMultiplier(le);

        src.m_288197_(
            () -> Component.m_237113_("=== Damage Modifiers for " + le.m_7755_().getString() + " ==="),
            false
        );

        src.m_288197_(
            () -> Component.m_237113_("Attack multiplier: " + String.format("%.2f", attackMult) + "x"),
            false
        );
        src.m_288197_(
            () -> Component.m_237113_("Defense multiplier: " + String.format("%.2f", defenseMult) + "x"),
            false
        );

        le.getCapability(CombatStateProvider.CAPABILITY)
            .ifPresent(combatState -> _lambda$showDamageInfo$394(src, le, combatState));

        return 1;
    }

    /**
     * 推开目标实体。
     */
    private static int pushEntities(CommandSourceStack src,
                                   Collection<? extends Entity> targets,
                                   float x, float y, float z) {
        int count = 0;
        for (Entity entity : targets) {
            if (entity instanceof LivingEntity le) {
                le.m_20256_(le.m_20184_().m_82520_(x, y, z));
                le.f_19812_ = true;
                le.f_19864_ = true;
                count++;
            }
        }

        final int pushed = count;
        src.m_288197_(
            () -> Component.m_237113_("Pushed " + pushed + " entity(ies) by (" + x + ", " + y + ", " + z + ")"),
            false
        );
        return count;
    }
}
