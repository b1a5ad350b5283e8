package io.github.dramebex.kimetsucraft.command;
import com.mojang.brigadier.context.CommandContext;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.advancement.AdvancementHelper;
import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.combat.DamageModifier;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;
import io.github.dramebex.kimetsucraft.system.TechUnlocker;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.xp.LevelUpHandler;
import io.github.dramebex.kimetsucraft.xp.XpCalculator;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    private static int executeFindNpc(CommandSourceStack src, @Nullable String profileFilter) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
        String resolvedFilter = null;
        if (profileFilter != null) {
            resolvedFilter = resolveSlayerProfileId(profileFilter);
            if (resolvedFilter == null) {
                src.m_81352_(Component.m_237113_("\u00a7cProfile not found: " + profileFilter));
                return 0;
            }
        }
        ServerLevel level = player.m_284548_();
        int radius = 128;
        AABB searchBox = player.m_20191_().m_82400_(radius);
        List<BaseSlayerNpcEntity> npcs = level.m_45976_(BaseSlayerNpcEntity.class, searchBox);
        if (resolvedFilter != null) {
            final String filter = resolvedFilter;
            npcs.removeIf(npc -> !npc.getProfile().id().equals(filter));
        }
        if (npcs.isEmpty()) {
            String msg = profileFilter != null
                    ? "\u00a7cNo NPCs found with profile '" + profileFilter + "' within " + radius + " blocks"
                    : "\u00a7cNo NPCs found within " + radius + " blocks";
            src.m_288197_(() -> Component.m_237113_(msg), false);
            return 0;
        }
        // Sort by distance
        npcs.sort(Comparator.comparingDouble(player::m_20280_));
        int total = npcs.size();
        src.m_288197_(() -> Component.m_237113_(
                "\u00a7a--- Found " + total + " NPC" + (total == 1 ? "" : "s") + " (within " + radius + " blocks) ---"),
                false);
        int shown = Math.min(npcs.size(), 10);
        for (int i = 0; i < shown; i++) {
            final int idx = i;
            BaseSlayerNpcEntity npc = npcs.get(idx);
            BlockPos pos = npc.m_20183_();
            int dist = (int) Math.sqrt(player.m_20280_(npc));
            String profileName = npc.getProfile().displayName();
            String simpleId = getSimpleProfileId(npc.getProfile().id());
            String customName = (npc.m_8077_() && npc.m_7770_() != null)
                    ? " \u00a7f\"" + npc.m_7770_().getString() + "\"" : "";
            MutableComponent entry = Component.m_237113_("\u00a7e" + (idx + 1) + ". \u00a7b" + profileName + customName
                    + " \u00a77[" + simpleId + "] \u00a7fat ");
            MutableComponent coords = Component.m_237113_(
                    "\u00a7a[" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "]")
                    .m_130938_(style -> style
                            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                    "/tp @s " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to teleport")))
                            .m_131162_(true));
            MutableComponent distText = Component.m_237113_(" \u00a77(" + dist + " blocks)");
            MutableComponent line = entry.m_7220_(coords).m_7220_(distText);
            src.m_288197_(() -> line, false);
        }
        if (npcs.size() > shown) {
            int remaining = npcs.size() - shown;
            src.m_288197_(() -> Component.m_237113_("\u00a77... and " + remaining + " more"), false);
        }
        return total;
    }

    private static int executeWiki(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        MutableComponent link = Component.m_237113_("KimetsuCraft Wiki").m_130938_(style -> style
                .m_131140_(ChatFormatting.RED)
                .m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modwiki.example/"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Click to open the wiki").m_130940_(ChatFormatting.GRAY))));
        MutableComponent msg = Component.m_237113_("KimetsuCraft Wiki: ").m_130940_(ChatFormatting.GOLD).m_7220_(link);
        src.m_288197_(() -> msg, false);
        return 1;
    }

    private static int executeFindOre(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        BlockPos center = BlockPos.m_274446_(src.m_81371_());
        int radius = 128;
        BlockPos closest = null;
        double closestDist = Double.MAX_VALUE;
        Block target = ModBlocks.NICHIRIN_ORE.get();
        for (int x = center.m_123341_() - radius; x <= center.m_123341_() + radius; x++) {
            for (int z = center.m_123343_() - radius; z <= center.m_123343_() + radius; z++) {
                for (int y = 130; y <= level.m_151558_(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos).m_60713_(target)) {
                        double dist = center.m_123331_(pos);
                        if (dist < closestDist) {
                            closestDist = dist;
                            closest = pos;
                        }
                    }
                }
            }
        }
        if (closest != null) {
            int dist = (int) Math.sqrt(closestDist);
            BlockPos found = closest;
            src.m_288197_(() -> Component.m_237113_("\u00a7aNichirin Ore found at \u00a7f"
                    + found.m_123341_() + ", " + found.m_123342_() + ", " + found.m_123343_()
                    + " \u00a77(" + dist + " blocks away)"),
                    false);
        } else {
            src.m_288197_(() -> Component.m_237113_("\u00a7cNo Nichirin Ore found within " + radius + " blocks (Y >= 130)"), false);
        }
        return 1;
    }

    private static void showDamageModifiers(CommandSourceStack src, LivingEntity le, ICombatState state) {
        List<DamageModifier> mods = state.getDamageModifiers();
        if (mods.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No active modifiers"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("Active modifiers (" + mods.size() + "):"), false);
            MinecraftServer server = le.m_20194_();
            int serverTick = server != null ? server.m_129921_() : 0;
            for (DamageModifier mod : mods) {
                int remaining = mod.remainingTicks(serverTick);
                float secs = remaining / 20.0F;
                String typeStr = mod.type().name();
                String sign = mod.percentChange() >= 0 ? "+" : "";
                src.m_288197_(
                        () -> Component.m_237113_("  - [" + typeStr + "] " + sign + (int) (mod.percentChange() * 100)
                                + "% from '" + mod.source() + "' (" + String.format("%.1f", secs) + "s left)"),
                        false);
            }
        }
    }

    private static void applyCooldown(int ticks, TechniqueId id, IPlayerBreathData cap) {
        if (ticks <= 0) {
            cap.getCooldowns().remove(id);
            return;
        }
        cap.setCooldown(id, ticks);
    }

    private static void clearAllCooldowns(IPlayerBreathData cap) {
        cap.getCooldowns().clear();
    }

    private static void clearCooldown(TechniqueId id, IPlayerBreathData cap) {
        cap.getCooldowns().remove(id);
    }

    private static void lockAllTechniques(IPlayerBreathData cap) {
        cap.getUnlockedTechniques().clear();
        cap.setEquipped1(TechniqueId.NONE);
        cap.setEquipped2(TechniqueId.NONE);
    }

    private static void lockTechnique(TechniqueId id, IPlayerBreathData cap) {
        cap.getUnlockedTechniques().remove(id);
        if (cap.getEquipped1() == id) {
            cap.setEquipped1(TechniqueId.NONE);
        }
        if (cap.getEquipped2() == id) {
            cap.setEquipped2(TechniqueId.NONE);
        }
    }

    private static void unlockAllTechniques(BreathType bt, IPlayerBreathData cap) {
        List<TechniqueId> list = Techniques.listByBreath(bt);
        for (TechniqueId id : list) {
            cap.unlockTechnique(id);
        }
    }

    private static void unlockTechnique(TechniqueId id, IPlayerBreathData cap) {
        cap.unlockTechnique(id);
    }

    private static void setStatValue(StatType st, int value, Player p, IPlayerBreathData cap) {
        cap.setStat(st, value);
        StatEffectSystem.applyAll(p, cap);
    }

    private static void addAvailablePoints(int points, IPlayerBreathData cap) {
        cap.setAvailablePoints(Math.min(999_999, cap.getAvailablePoints() + points));
    }

    private static void setAvailablePoints(int points, IPlayerBreathData cap) {
        cap.setAvailablePoints(points);
    }

    private static void applyPriorityToState(String type, int value, int ticks, int now, ICombatState state) {
        if ("attack".equals(type)) {
            if (value == 0 || ticks == 0) {
                state.setTemporaryAttackPriority(0);
                state.setTemporaryAttackPriorityExpiresTick(0);
                return;
            }
            state.setTemporaryAttackPriority(value);
            state.setTemporaryAttackPriorityExpiresTick(now + ticks);
            return;
        }
        if (value == 0 || ticks == 0) {
            state.setPriorityShieldPriority(-1);
            state.setPriorityShieldExpiresTick(0);
            return;
        }
        state.setPriorityShieldPriority(value);
        state.setPriorityShieldExpiresTick(now + ticks);
        state.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
    }

    private static void setStaminaClamped(int value, IPlayerBreathData cap) {
        float clamped = Math.max(0.0F, Math.min(cap.getMaxStamina(), value));
        cap.setStamina(clamped);
    }

    private static void addBreathExp(int amount, Player p, IPlayerBreathData cap) {
        int oldLevel = cap.getBreathLevel();
        Rank oldRank = cap.getRank();
        float xp = cap.getBreathExp() + amount;
        int maxLevel = GameplayConfig.COMMON.xpMaxLevel.get();
        int curveBase = GameplayConfig.COMMON.xpCurveBase.get();
        double curveGrowth = GameplayConfig.COMMON.xpCurveGrowth.get();
        int currentLevel = cap.getBreathLevel();
        while (currentLevel < maxLevel) {
            int required = XpCalculator.xpRequiredForLevel(currentLevel, curveBase, curveGrowth);
            if (xp < required) {
                break;
            }
            xp -= required;
            currentLevel++;
        }
        cap.setBreathExp(xp);
        cap.setBreathLevel(currentLevel);
        TechUnlocker.ensureUnlockedFor(p, cap);
        Rank entry = LevelUpHandler.rankForLevel(currentLevel);
        cap.setRank(entry != null ? entry : Rank.MIZUNOTO);
        if (p instanceof ServerPlayer sp) {
            LevelUpHandler.notifyIfLevelChanged(sp, cap, oldLevel, currentLevel, oldRank);
            BreathSync.syncRankChange(sp);
        }
    }

    private static void setBreathExp(int amount, Player p, IPlayerBreathData cap) {
        int oldLevel = cap.getBreathLevel();
        Rank oldRank = cap.getRank();
        cap.setBreathExp(amount);
        int maxLevel = GameplayConfig.COMMON.xpMaxLevel.get();
        int curveBase = GameplayConfig.COMMON.xpCurveBase.get();
        double curveGrowth = GameplayConfig.COMMON.xpCurveGrowth.get();
        int currentLevel = cap.getBreathLevel();
        float xp = cap.getBreathExp();
        while (currentLevel < maxLevel) {
            int required = XpCalculator.xpRequiredForLevel(currentLevel, curveBase, curveGrowth);
            if (xp < required) {
                break;
            }
            xp -= required;
            currentLevel++;
        }
        cap.setBreathExp(xp);
        cap.setBreathLevel(currentLevel);
        TechUnlocker.ensureUnlockedFor(p, cap);
        Rank entry = LevelUpHandler.rankForLevel(currentLevel);
        cap.setRank(entry != null ? entry : Rank.MIZUNOTO);
        if (p instanceof ServerPlayer sp) {
            LevelUpHandler.notifyIfLevelChanged(sp, cap, oldLevel, currentLevel, oldRank);
            BreathSync.syncRankChange(sp);
        }
    }

    private static void addBreathLevels(int amount, Player p, int[] result, IPlayerBreathData cap) {
        int oldLevel = cap.getBreathLevel();
        Rank oldRank = cap.getRank();
        int newLevel = Math.min(oldLevel + amount, GameplayConfig.COMMON.xpMaxLevel.get());
        cap.setBreathLevel(newLevel);
        cap.setBreathExp(0.0F);
        TechUnlocker.ensureUnlockedFor(p, cap);
        Rank entry = LevelUpHandler.rankForLevel(newLevel);
        cap.setRank(entry != null ? entry : Rank.MIZUNOTO);
        if (p instanceof ServerPlayer sp) {
            LevelUpHandler.notifyIfLevelChanged(sp, cap, oldLevel, newLevel, oldRank);
            BreathSync.syncRankChange(sp);
        }
        result[0] = newLevel;
    }

    private static void setBreathLevel(int level, Player p, IPlayerBreathData cap) {
        int oldLevel = cap.getBreathLevel();
        Rank oldRank = cap.getRank();
        cap.setBreathLevel(level);
        cap.setBreathExp(0.0F);
        pruneUnlocksAboveLevel(cap);
        TechUnlocker.ensureUnlockedFor(p, cap);
        Rank entry = LevelUpHandler.rankForLevel(level);
        cap.setRank(entry != null ? entry : Rank.MIZUNOTO);
        if (p instanceof ServerPlayer sp) {
            LevelUpHandler.notifyIfLevelChanged(sp, cap, oldLevel, level, oldRank);
            BreathSync.syncRankChange(sp);
        }
    }

    private static void setThunderVariantValue(ThunderVariant variant, IPlayerBreathData cap) {
        cap.setThunderVariant(variant);
    }

    private static void setBreathType(BreathType type, Player p, boolean[] badgeIdentityChanged, IPlayerBreathData cap) {
        BreathType oldBreath = cap.getBreath();
        Rank oldRank = cap.getRank();
        cap.setBreath(type);
        cap.initializeBreathingProgression(oldBreath);
        TechUnlocker.ensureUnlockedFor(p, cap);
        badgeIdentityChanged[0] = oldBreath != cap.getBreath() || oldRank != cap.getRank();
        if (oldBreath == BreathType.NONE && type != BreathType.NONE && p instanceof ServerPlayer sp) {
            AdvancementHelper.grant(sp, "slayer/learn_breathing", "learned");
        }
    }

    private static void prepareCombatState(ICombatState state) {
        state.setIFramesTicks(0);
        state.setPriorityShieldPriority(0);
        state.setPriorityShieldExpiresTick(0);
        state.setAllowShieldBreak(false);
        state.setSuperArmorTicks(0);
        state.setTemporaryAttackPriority(0);
        state.setTemporaryAttackPriorityExpiresTick(0);
        state.setBasicAttackImmunityMask(0);
        state.setBasicAttackImmunityExpiresTick(0);
        state.clearAllDamageModifiers();
    }

    private static void prepareCombatCap(IPlayerBreathData cap) {
        cap.setStamina(cap.getMaxStamina());
        cap.getCooldowns().clear();
        cap.setNoFallTicks(0);
    }

    private static void resetPlayerData(Player p, IPlayerBreathData cap) {
        cap.setBreath(BreathType.NONE);
        cap.setBreathLevel(0);
        cap.setBreathExp(0.0F);
        for (StatType st : StatType.values()) {
            cap.setStat(st, 0);
        }
        cap.setAvailablePoints(0);
        cap.setStamina(0.0F);
        cap.setMaxStamina(100.0F);
        cap.getUnlockedTechniques().clear();
        cap.setEquipped1(TechniqueId.NONE);
        cap.setEquipped2(TechniqueId.NONE);
        cap.getCooldowns().clear();
        cap.setRank(Rank.MIZUNOTO);
        cap.setPowerCached(0.0F);
        cap.setNoFallTicks(0);
        StatEffectSystem.applyAll(p, cap);
    }

    private static void captureSlashTunerBreath(BreathType[] resolved, IPlayerBreathData cap) {
        if (cap.getBreath() != null && cap.getBreath() != BreathType.NONE) {
            resolved[0] = cap.getBreath();
        }
    }
}
