package io.github.dramebex.kimetsucraft.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveSystem;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    private static int dealCombatDamage(CommandSourceStack src, Entity target, float amount, Entity attackerOverride) {
        if (!(target instanceof LivingEntity victim)) {
            src.m_81352_(Component.m_237113_("Target is not a living entity"));
            return 0;
        }

        LivingEntity attacker = null;
        if (attackerOverride != null) {
            if (!(attackerOverride instanceof LivingEntity living)) {
                src.m_81352_(Component.m_237113_("Attacker must be a living entity"));
                return 0;
            }
            attacker = living;
        } else {
            Entity sourceEntity = src.m_81373_();
            if (sourceEntity instanceof LivingEntity living) {
                attacker = living;
            }
        }

        final float beforeHealth = victim.m_21223_();
        final float beforeAbsorption = victim.m_6103_();
        final float beforeTotal = beforeHealth + beforeAbsorption;

        final DamageSource damageSource;
        if (attacker != null) {
            if (attacker instanceof Player playerAttacker) {
                damageSource = victim.m_9236_().m_269111_().m_269075_(playerAttacker);
            } else {
                damageSource = victim.m_9236_().m_269111_().m_269333_(attacker);
            }
        } else {
            damageSource = victim.m_9236_().m_269111_().m_269264_();
        }

        final boolean hurtApplied = victim.m_6469_(damageSource, amount);
        final float afterHealth = victim.m_21223_();
        final float afterAbsorption = victim.m_6103_();
        final float afterTotal = afterHealth + afterAbsorption;

        final float finalDamage = Math.max(0.0F, beforeTotal - afterTotal);
        final float hpDamage = Math.max(0.0F, beforeHealth - afterHealth);
        final float absorptionUsed = Math.max(0.0F, beforeAbsorption - afterAbsorption);
        final String attackerName = attacker != null ? attacker.m_7755_().getString() : "<generic>";

        src.m_288197_(() -> Component.m_237113_("=== KC Damage Deal ==="), false);
        src.m_288197_(() -> Component.m_237113_("Target: " + victim.m_7755_().getString()), false);
        src.m_288197_(() -> Component.m_237113_("Attacker source: " + attackerName), false);
        src.m_288197_(() -> Component.m_237113_("Requested damage: " + String.format("%.2f", amount)), false);
        src.m_288197_(() -> Component.m_237113_("Final damage taken: " + String.format("%.2f", finalDamage)
                + " (HP: " + String.format("%.2f", hpDamage)
                + ", Absorption: " + String.format("%.2f", absorptionUsed) + ")"), false);

        if (!hurtApplied) {
            src.m_288197_(() -> Component.m_237113_("Result: hit was not applied (invulnerability, immunity, cancelation or priority block)."), false);
        }

        return hurtApplied ? 1 : 0;
    }

    private static int setAuraStacks(CommandSourceStack src, int stacks) {
        if (src.m_81373_() instanceof ServerPlayer player) {
            FlamePassiveSystem.setStacks(player, stacks);
            
            if (stacks == 0) {
                src.m_288197_(() -> Component.m_237113_("§7Flame aura disabled"), true);
            } else {
                float dmgBonus = stacks * 0.02f * 100;
                src.m_288197_(() -> Component.m_237113_("§6Flame aura set to §f" + stacks + " §6stacks §7(+" + String.format("%.0f", dmgBonus) + "% damage)"), true);
            }
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
    }
    
    private static int showAuraInfo(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer player) {
            FlamePassiveSystem.FlamePassiveData data = FlamePassiveSystem.getData(player);
            int stacks = data.stacks;
            
            src.m_288197_(() -> Component.m_237113_("§6=== Flame Aura Info ==="), false);
            src.m_288197_(() -> Component.m_237113_("§7Stacks: §f" + stacks + " / 20"), false);
            
            if (stacks > 0) {
                float dmgMult = data.getDamageMultiplier();
                float staminaMult = data.getStaminaCostMultiplier();
                float cdMult = data.getCooldownMultiplier();
                
                src.m_288197_(() -> Component.m_237113_("§cDamage: §f" + String.format("%.0f%%", (dmgMult - 1) * 100) + " bonus"), false);
                src.m_288197_(() -> Component.m_237113_("§bStamina: §f" + String.format("%.0f%%", (1 - staminaMult) * 100) + " reduction"), false);
                src.m_288197_(() -> Component.m_237113_("§eCooldown: §f" + String.format("%.0f%%", (1 - cdMult) * 100) + " reduction"), false);
                
                if (data.isDecaying) {
                    int ticksLeft = data.getTicksUntilDecay();
                    src.m_288197_(() -> Component.m_237113_("§cWARNING: DECAYING - " + String.format("%.1f", ticksLeft / 20f) + "s until stack loss"), false);
                } else {
                    int ticksUntilWarning = data.getTicksUntilWarning();
                    src.m_288197_(() -> Component.m_237113_("§aStable - " + String.format("%.1f", ticksUntilWarning / 20f) + "s until decay warning"), false);
                }
            } else {
                src.m_288197_(() -> Component.m_237113_("§7No aura active. Use /kc combat aura set <1-20> to test."), false);
            }
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
    }

    private static int applyControl(CommandSourceStack src, Player p, int seconds, String type) {
        switch (type) {
            case "silence" -> ControlApi.silence(p, seconds);
            case "root" -> ControlApi.rootAndSilence(p, seconds);
            case "stasis" -> ControlApi.stasis(p, seconds);
        }
        String target = p == src.m_81373_() ? "self" : p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Applied " + type + " " + seconds + "s to " + target), true);
        return 1;
    }

    private static int clearControl(CommandSourceStack src, Player p) {
        ControlApi.clear(p);
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Cleared control effects" + target), true);
        return 1;
    }

    private static int applyThunderParalysis(CommandSourceStack src, Entity entity) {
        if (entity instanceof LivingEntity target) {
            int ticks = TechniqueBalanceConfig.COMMON.thunderParalysisDurationTicks.get();
            if (!ThunderParalysis.apply(target, ticks)) {
                src.m_81352_(Component.m_237113_("Thunder Paralysis was blocked or the target is immune"));
                return 0;
            }

            src.m_288197_(() -> Component.m_237113_("Applied Thunder Paralysis for " + ticks + " ticks to " + target.m_6302_()), true);
            return 1;
        }

        src.m_81352_(Component.m_237113_("Target must be a living entity"));
        return 0;
    }

    private static int addMark(CommandSourceStack src, String id, int seconds) throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        String normalized = normalizeMarkId(id);
        MarkId mid;
        try {
            mid = MarkId.byId(normalized);
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_(
                    "Unknown mark id: '" + id + "'. Use /kc combat mark list to see available marks."));
            return 0;
        }

        // Use sensible default levels: priorities at 5, others at 1
        int lvl = (mid == MarkId.PRIORITY_SHIELD || mid == MarkId.ATTACK_PRIORITY) ? 5 : 1;
        int duration = seconds * 20;

        MarksApi.apply(p, mid, lvl, duration);
        src.m_288197_(() -> Component.m_237113_("Added mark " + normalized + " (" + lvl + ") for " + seconds + "s"),
                false);
        return 1;
    }

    private static int setMark(CommandSourceStack src, String id, int level, int seconds) throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        String normalized = normalizeMarkId(id);
        MarkId mid;
        try {
            mid = MarkId.byId(normalized);
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown mark id: '" + id + "'"));
            return 0;
        }

        MarksApi.apply(p, mid, level, seconds * 20);
        src.m_288197_(
                () -> Component
                        .m_237113_("Applied mark " + normalized + " lvl=" + level + (seconds > 0 ? " for " + seconds + "s" : "")),
                true);
        return 1;
    }

    private static int clearMark(CommandSourceStack src, String id) throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        String normalized = normalizeMarkId(id);
        MarkId mid;
        try {
            mid = MarkId.byId(normalized);
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown mark id: '" + id + "'"));
            return 0;
        }

        MarksApi.clear(p, mid);
        src.m_288197_(() -> Component.m_237113_("Cleared mark " + normalized), false);
        return 1;
    }

    private static int listMarks(CommandSourceStack src) {
        List<String> ids = new ArrayList<>();
        for (MarkId m : MarkId.values())
            ids.add(m.id());
        src.m_288197_(() -> Component.m_237113_("Available marks: " + String.join(", ", ids)), false);
        return 1;
    }

    private static String normalizeMarkId(String raw) {
        if (raw == null)
            return "";
        String s = raw.trim().toLowerCase(java.util.Locale.ROOT);
        int colon = s.indexOf(':');
        if (colon >= 0)
            s = s.substring(colon + 1);
        s = s.replaceFirst("_(\\d+)$", "");
        return s;
    }

    // npc/target helper methods
    private static String getSimpleProfileId(String fullId) {
        int colonIndex = fullId.indexOf(':');
        return colonIndex >= 0 ? fullId.substring(colonIndex + 1) : fullId;
    }

    // Strips diacritics and lower-cases so names match regardless of accents or case
    private static String normalizeNpcSearchToken(String raw) {
        if (raw == null) {
            return "";
        }
        return Normalizer.normalize(raw, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
    
    private static boolean profileIdMatches(String npcProfileId, String searchTerm) {
        String npcSimple = getSimpleProfileId(npcProfileId);
        String searchSimple = getSimpleProfileId(searchTerm);
        return npcSimple.equalsIgnoreCase(searchSimple);
    }
    
    private static boolean npcNameMatches(BaseSlayerNpcEntity npc, String searchTerm) {
        String normalizedSearch = normalizeNpcSearchToken(searchTerm);
        if (normalizedSearch.isBlank()) {
            return false;
        }

        if (npc.getProfile() != null) {
            String profileId = npc.getProfile().id();
            String profileSimple = getSimpleProfileId(profileId);
            if (normalizeNpcSearchToken(profileId).equals(normalizedSearch)
                    || normalizeNpcSearchToken(profileSimple).equals(normalizedSearch)) {
                return true;
            }

            String displayName = npc.getProfile().displayName();
            if (displayName != null && normalizeNpcSearchToken(displayName).equals(normalizedSearch)) {
                return true;
            }
        }

        if (npc.m_8077_() && npc.m_7770_() != null) {
            String customName = npc.m_7770_().getString();
            if (customName != null && normalizeNpcSearchToken(customName).equals(normalizedSearch)) {
                return true;
            }
        }

        return false;
    }
    
    private static BaseSlayerNpcEntity findNpcByName(CommandSourceStack src, String npcName) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            return null;
        }
        
        AABB searchBox = player.m_20191_().m_82400_(64.0D);
        List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);
        
        if (npcs.isEmpty()) {
            return null;
        }
        
        npcs.sort(Comparator.comparingDouble(player::m_20280_));

        if ("nearest".equalsIgnoreCase(npcName)) {
            return npcs.get(0);
        }

        String rawSearch = npcName;
        String profileId = npcName;
        int index = 0;

        int hashIndex = npcName.lastIndexOf('#');
        if (hashIndex > 0 && hashIndex < npcName.length() - 1) {
            try {
                index = Integer.parseInt(npcName.substring(hashIndex + 1)) - 1;
                profileId = npcName.substring(0, hashIndex);
            } catch (NumberFormatException ignored) {
            }
        }

        String finalProfileId = profileId;
        List<BaseSlayerNpcEntity> matching = npcs.stream()
            .filter(npc -> npc.getProfile() != null && profileIdMatches(npc.getProfile().id(), finalProfileId))
            .toList();
        
        if (!matching.isEmpty()) {
            if (index >= 0 && index < matching.size()) {
                return matching.get(index);
            }
            return matching.get(0);
        }

        for (BaseSlayerNpcEntity npc : npcs) {
            if (npcNameMatches(npc, rawSearch)) {
                return npc;
            }
        }

        return null;
    }

    private static int showNpcStatsByName(CommandSourceStack src, String npcName) {
        BaseSlayerNpcEntity npc = findNpcByName(src, npcName);
        
        if (npc == null) {
            src.m_81352_(Component.m_237113_("§cNo NPC found with name: §e" + npcName));
            return 0;
        }
        
        return showNpcStats(src, npc);
    }

    private static List<BaseSlayerNpcEntity> findNpcsByProfile(CommandSourceStack src, String profileId) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            return List.of();
        }
        AABB searchBox = player.m_20191_().m_82400_(64.0D);
        List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);
        if ("all".equalsIgnoreCase(profileId)) return npcs;
        return npcs.stream()
            .filter(npc -> npc.getProfile().id().equalsIgnoreCase(profileId))
            .toList();
    }
    
    private static LivingEntity findTargetByName(CommandSourceStack src, BaseSlayerNpcEntity excludeNpc, String targetName) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            return null;
        }
        AABB searchBox = player.m_20191_().m_82400_(64.0D);

        if ("player".equalsIgnoreCase(targetName)) {
            List<ServerPlayer> players = player.m_9236_().m_6443_(ServerPlayer.class, searchBox, p -> p.m_6084_() && !p.m_5833_());
            ServerPlayer closest = null;
            double closestDist = Double.MAX_VALUE;
            for (ServerPlayer p : players) {
                double dist = excludeNpc.m_20280_(p);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = p;
                }
            }
            return closest;
        }

        if ("nearest".equalsIgnoreCase(targetName)) {
            List<LivingEntity> entities = player.m_9236_().m_6443_(LivingEntity.class, searchBox, e -> e != excludeNpc && e.m_6084_() && !e.m_5833_());
            LivingEntity closest = null;
            double closestDist = Double.MAX_VALUE;
            for (LivingEntity entity : entities) {
                double dist = excludeNpc.m_20280_(entity);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = entity;
                }
            }
            return closest;
        }

        String profileId = targetName;
        int index = 0;
        int hashIndex = targetName.lastIndexOf('#');
        if (hashIndex > 0 && hashIndex < targetName.length() - 1) {
            try {
                index = Integer.parseInt(targetName.substring(hashIndex + 1)) - 1;
                profileId = targetName.substring(0, hashIndex);
            } catch (NumberFormatException ignored) {}
        }

        String finalProfileId = profileId;
        List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_6443_(BaseSlayerNpcEntity.class, searchBox, npc -> npc != excludeNpc);
        npcs.sort(Comparator.comparingDouble(excludeNpc::m_20280_));

        List<BaseSlayerNpcEntity> matching = npcs.stream()
            .filter(npc -> profileIdMatches(npc.getProfile().id(), finalProfileId))
            .toList();

        if (matching.isEmpty()) return null;
        if (index >= 0 && index < matching.size()) return matching.get(index);
        return matching.get(0);
    }

    private static int setNpcTargetNearestByName(CommandSourceStack src, String npcName, double radius) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
        
        BaseSlayerNpcEntity npc = findNpcByName(src, npcName);
        if (npc == null) {
            src.m_81352_(Component.m_237113_("§cNo NPC found with name: §e" + npcName));
            return 0;
        }
        
        AABB searchBox = npc.m_20191_().m_82400_(radius);
        List<LivingEntity> nearbyEntities = npc.m_9236_().m_6443_(LivingEntity.class, searchBox, 
            e -> e != npc && e.m_6084_() && !e.m_5833_());
        
        if (nearbyEntities.isEmpty()) {
            src.m_81352_(Component.m_237113_("No living entities found within " + (int)radius + " blocks"));
            return 0;
        }
        
        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        
        for (LivingEntity entity : nearbyEntities) {
            double dist = npc.m_20280_(entity);
            if (dist < closestDist) {
                closestDist = dist;
                closest = entity;
            }
        }
        
        if (closest == null) {
            src.m_81352_(Component.m_237113_("Could not find a valid target"));
            return 0;
        }
        
        npc.m_6710_(closest);
        
        String targetDisplayName = closest.m_8077_() 
            ? closest.m_7770_().getString() 
            : closest.m_6095_().m_20676_().getString();
        String npcDisplayName = npc.getProfile().displayName();
        
        src.m_288197_(() -> Component.m_237113_("§a" + npcDisplayName + " §7is now targeting §e" + targetDisplayName), false);
        
        return 1;
    }

    private static int setNpcTargetByName(CommandSourceStack src, String npcName, String targetName) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
        
        BaseSlayerNpcEntity npc = findNpcByName(src, npcName);
        if (npc == null) {
            src.m_81352_(Component.m_237113_("§cNo NPC found with name: §e" + npcName));
            return 0;
        }

        LivingEntity target = findTargetByName(src, npc, targetName);
        if (target == null) {
            src.m_81352_(Component.m_237113_("§cNo target found with name: §e" + targetName));
            return 0;
        }
        
        npc.m_6710_(target);
        
        String targetDisplayName = target.m_8077_() 
            ? target.m_7770_().getString() 
            : (target instanceof BaseSlayerNpcEntity targetNpc ? targetNpc.getProfile().displayName() : target.m_6095_().m_20676_().getString());
        String npcDisplayName = npc.getProfile().displayName();
        
        src.m_288197_(() -> Component.m_237113_("§a" + npcDisplayName + " §7is now targeting §e" + targetDisplayName), false);
        
        return 1;
    }

    private static int clearNpcTargetByName(CommandSourceStack src, String npcName) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
        BaseSlayerNpcEntity npc = findNpcByName(src, npcName);
        if (npc == null) {
            src.m_81352_(Component.m_237113_("§cNo NPC found with name: §e" + npcName));
            return 0;
        }
        npc.m_6710_(null);
        String npcDisplayName = npc.getProfile().displayName();
        src.m_288197_(() -> Component.m_237113_("§7Cleared target for §a" + npcDisplayName), false);
        return 1;
    }
    
    private static int setNpcHostileMode(CommandSourceStack src, String npcName, boolean hostile) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }
        
        BaseSlayerNpcEntity npc = findNpcByName(src, npcName);
        if (npc == null) {
            src.m_81352_(Component.m_237113_("§cNo NPC found with name: §e" + npcName));
            return 0;
        }
        
        npc.setHostileMode(hostile);
        String npcDisplayName = npc.getProfile().displayName();
        
        if (hostile) {
            src.m_288197_(() -> Component.m_237113_("§c" + npcDisplayName + " §7is now in §cHOSTILE §7mode (can attack other NPCs)"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("§a" + npcDisplayName + " §7is now in §aPEACEFUL §7mode"), false);
        }
        
        return 1;
    }
}
