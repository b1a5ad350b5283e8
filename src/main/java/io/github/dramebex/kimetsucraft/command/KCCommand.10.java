package io.github.dramebex.kimetsucraft.command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_PlayAnimation;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.server.Effects;
import io.github.dramebex.kimetsucraft.system.StatCurves;
import io.github.dramebex.kimetsucraft.util.AnimationAssets;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {
    // Set de effects Effekseer para tab completion
    private static Set<String> cachedEffekseerEffects = null;

    private static int showNpcStats(CommandSourceStack src, net.minecraft.world.entity.Entity target) {
        if (target instanceof BaseSlayerNpcEntity npc) {
            NpcProfile profile = npc.getProfile();
            if (profile == null) {
                src.m_81352_(net.minecraft.network.chat.Component.m_237113_("NPC has no profile loaded"));
                return 0;
            }

            // Header
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§6========== NPC Stats: " + profile.displayName() + " =========="), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Profile ID: §f" + profile.id()), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(""), false);

            // === VANILLA ATTRIBUTES ===
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e=== Current Attributes ==="), false);

            // Health
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aHealth: §f" + String.format("%.1f", npc.m_21223_()) + " / " + String.format("%.1f", npc.m_21233_())), false);

            // Attack Damage
            net.minecraft.world.entity.ai.attributes.AttributeInstance attackDmg = npc.m_21051_(Attributes.f_22281_);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§cAttack Damage: §f" + (attackDmg != null ? String.format("%.1f", attackDmg.m_22135_()) : "N/A")), false);
            // Also show effective base
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§cAttack Damage (Effective Base): §f" + String.format("%.1f", npc.getEffectiveAttackDamage())), false);

            // Movement Speed
            net.minecraft.world.entity.ai.attributes.AttributeInstance speed = npc.m_21051_(Attributes.f_22279_);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§bMovement Speed: §f" + (speed != null ? String.format("%.3f", speed.m_22135_()) : "N/A")), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§bMovement Speed (Effective Base): §f" + String.format("%.3f", npc.getEffectiveMovementSpeed())), false);

            // Armor
            net.minecraft.world.entity.ai.attributes.AttributeInstance armor = npc.m_21051_(Attributes.f_22284_);
            boolean isWater = profile.breathingConfig() != null && profile.breathingConfig().breathType() == BreathType.WATER;
            float waterBonus = isWater ? 8f : 0f;
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§9Armor: §f" + (armor != null ? String.format("%.1f", armor.m_22135_() + waterBonus) : "N/A") + (isWater ? " §7(+" + (int)waterBonus + " water passive)" : "")), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§9Armor (Effective Base): §f" + String.format("%.1f", npc.getEffectiveArmor() + waterBonus) + (isWater ? " §7(+" + (int)waterBonus + " water passive)" : "")), false);

            // Knockback Resistance
            net.minecraft.world.entity.ai.attributes.AttributeInstance knockback = npc.m_21051_(Attributes.f_22278_);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§5Knockback Resistance: §f" + (knockback != null ? String.format("%.2f", knockback.m_22135_()) : "N/A")), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§5Knockback Resist (Effective Base): §f" + String.format("%.2f", npc.getEffectiveKnockbackResistance())), false);

            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(""), false);

            // === BREATHING STATS ===
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e=== Breath Stats (Profile vs Effective) ==="), false);

            // Stats: profile base vs effective
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Stat DEXTERITY: §fprofile=" + npc.getProfileBaseStat(StatType.DEXTERITY) + "§7, effective=§f" + npc.getEffectiveStat(StatType.DEXTERITY)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Stat SPEED: §fprofile=" + npc.getProfileBaseStat(StatType.SPEED) + "§7, effective=§f" + npc.getEffectiveStat(StatType.SPEED)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Stat VITALITY: §fprofile=" + npc.getProfileBaseStat(StatType.VITALITY) + "§7, effective=§f" + npc.getEffectiveStat(StatType.VITALITY)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Stat CONCENTRATION: §fprofile=" + npc.getProfileBaseStat(StatType.CONCENTRATION) + "§7, effective=§f" + npc.getEffectiveStat(StatType.CONCENTRATION)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Stat REGENERATION: §fprofile=" + npc.getProfileBaseStat(StatType.REGENERATION) + "§7, effective=§f" + npc.getEffectiveStat(StatType.REGENERATION)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Stat RANGE: §fprofile=" + npc.getProfileBaseStat(StatType.RANGE) + "§7, effective=§f" + npc.getEffectiveStat(StatType.RANGE)), false);

            // Computed: regen per second, read from GameplayConfig
            int regenStat = 0;
            MobBreathData breathData = npc.getMobBreathData();
            if (breathData != null) {
                regenStat = Math.max(0, breathData.getStats().getOrDefault(StatType.REGENERATION, 0));
            }
            double baseRegen = GameplayConfig.COMMON.baseHealthRegenPerSecond.get();
            @SuppressWarnings("unchecked")
            double regenBonus = StatCurves.sumUpTo((java.util.List<Double>) GameplayConfig.COMMON.regenerationHealthPerPointPerSecondTable.get(), regenStat);
            double finalRegen = baseRegen + regenBonus;
            int finalRegenStat = regenStat;
            double finalBaseRegen = baseRegen;
            double finalRegenBonus = regenBonus;
            double finalRegenValue = finalRegen;
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aRegen/s (TOML): §f" + String.format("%.2f", finalRegenValue) + " §7(base=" + String.format("%.2f", finalBaseRegen) + ", curveSum=" + String.format("%.2f", finalRegenBonus) + ", stat=" + finalRegenStat + ")"), false);

            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(""), false);

            // === AI CONFIG ===
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e=== AI Configuration ==="), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Combo Preference (Profile): §f" + String.format("%.0f%%", profile.comboPreference() * 100)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Combo Preference (Effective): §f" + String.format("%.0f%%", npc.getEffectiveComboPreference() * 100)), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Allowed Techniques: §f" + profile.allowedTechniques().size()), false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Allowed Combos: §f" + profile.allowedCombos().size()), false);

            return 1;
        } else {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Target is not a Slayer NPC"));
            return 0;
        }
    }

    private static int playSpriteEffect(CommandSourceStack src, String folder, int tpf, float distance, float offsetYaw, float offsetPitch, float scale, float yaw, float pitch, boolean flipU, boolean emissive) {
        try {
            ServerPlayer sp = src.m_81375_();
            ResourceLocation id = new ResourceLocation("kimetsucraft", folder);

            Effects.startOnEntitySpherical(sp, id, 0, true, tpf, scale, yaw, pitch, distance, offsetYaw, offsetPitch, flipU, emissive);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aPlaying sprite effect: " + folder), false);
            return 1;
        } catch (Exception e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + e.getMessage()));
            return 0;
        }
    }

    // === EFFEKSEER EFFECTS (AAA Particles) ===

    private static int showEffekStatus(CommandSourceStack src) {
        boolean available = AAAParticlesManager.isAvailable();
        if (available) {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§a[AAA Particles] Effekseer VFX system is ENABLED"), false);
        } else {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§c[AAA Particles] Not installed - effects will not render"), false);
        }
        return 1;
    }

    private static int listEffekEffects(CommandSourceStack src) {
        Set<String> effects = getEffekseerEffects();
        if (effects.isEmpty()) {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§cNo effects found in assets/kimetsucraft/effeks/"), false);
            return 0;
        }

        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§6=== Available Effekseer Effects (" + effects.size() + ") ==="), false);

        // Group by folder
        String currentFolder = "";
        for (String effect : effects) {
            String folder = effect.contains("/") ? effect.substring(0, effect.lastIndexOf('/')) : "(root)";
            if (!folder.equals(currentFolder)) {
                currentFolder = folder;
                final String folderName = folder;
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e[" + folderName + "]"), false);
            }
            String effectName = effect.contains("/") ? effect.substring(effect.lastIndexOf('/') + 1) : effect;
            String dotPath = effect.replace('/', '.');
            final String displayName = effectName;
            final String displayPath = dotPath;
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("  §a" + displayName + " §7(" + displayPath + ")"), false);
        }

        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Use: /kc fx effek play <path> [scale] [rotY]"), false);
        return effects.size();
    }

    private static int reloadEffekCache(CommandSourceStack src) {
        cachedEffekseerEffects = null;
        Set<String> effects = getEffekseerEffects();
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aReloaded effects cache. Found " + effects.size() + " effects."), false);
        return 1;
    }

    private static int playEffek(CommandSourceStack src, String dotPath, float scale, Float rotY, Float rotX, Float rotZ) {
        try {
            ServerPlayer player = src.m_81375_();
            String path = dotPath.replace('.', '/');
            float finalRotY = rotY != null ? rotY : player.m_146908_();
            float finalRotX = rotX != null ? rotX : 0f;
            float finalRotZ = rotZ != null ? rotZ : 0f;

            AAAParticlesManager.spawnAt(player.m_9236_(), path, player.m_20182_(), scale, finalRotX, finalRotY, finalRotZ);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aSpawned effect: " + path + " (s=" + scale + ", rot=" + finalRotX + "," + finalRotY + "," + finalRotZ + ")"), false);
            return 1;
        } catch (Exception e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + e.getMessage()));
            return 0;
        }
    }

    private static int playEffekFront(CommandSourceStack src, String dotPath, float distance, float scale) {
        try {
            ServerPlayer player = src.m_81375_();
            String path = dotPath.replace('.', '/');

            AAAParticlesManager.spawnInFront(player.m_9236_(), path, player, distance, scale, true);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aSpawned effect: " + path + " (front, d=" + distance + ", s=" + scale + ")"), false);
            return 1;
        } catch (Exception e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + e.getMessage()));
            return 0;
        }
    }

    private static int playEffekOnEntity(CommandSourceStack src, String dotPath, float scale) {
        try {
            ServerPlayer player = src.m_81375_();
            String path = dotPath.replace('.', '/');

            AAAParticlesManager.spawnOnEntity(player.m_9236_(), path, player, net.minecraft.world.phys.Vec3.f_82478_, scale, false);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aSpawned effect: " + path + " (on entity, s=" + scale + ")"), false);
            return 1;
        } catch (Exception e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + e.getMessage()));
            return 0;
        }
    }

    private static int playEffekAtFeet(CommandSourceStack src, String dotPath, float scale) {
        try {
            ServerPlayer player = src.m_81375_();
            String path = dotPath.replace('.', '/');

            AAAParticlesManager.spawnAtFeet(player.m_9236_(), path, player, scale);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aSpawned effect: " + path + " (at feet, s=" + scale + ")"), false);
            return 1;
        } catch (Exception e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + e.getMessage()));
            return 0;
        }
    }

    private static Set<String> getEffekseerEffects() {
        if (cachedEffekseerEffects == null) {
            cachedEffekseerEffects = scanEffekseerEffects();
        }
        return cachedEffekseerEffects;
    }

    private static Set<String> scanEffekseerEffects() {
        Set<String> effects = new TreeSet<>();
        String assetsPath = "assets/kimetsucraft/effeks";

        try {
            IModFileInfo modFileInfo = ModList.get().getModFileById("kimetsucraft");
            if (modFileInfo == null) return effects;

            IModFile modFile = modFileInfo.getFile();
            java.nio.file.Path effeksRoot = modFile.findResource(assetsPath);

            if (Files.exists(effeksRoot) && Files.isDirectory(effeksRoot)) {
                try (var walker = Files.walk(effeksRoot)) {
                    walker.filter(Files::isRegularFile)
                            .filter(p -> p.toString().endsWith(".efkefc"))
                            .forEach(p -> {
                                var relative = effeksRoot.relativize(p);
                                String path = relative.toString().replace('\\', '/');
                                String effectPath = path.replace(".efkefc", "");
                                effects.add(effectPath);
                            });
                }
            }
        } catch (Exception e) {
            // Silently fail
        }

        return effects;
    }

    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestEffekPaths(
            SuggestionsBuilder builder) {
        Set<String> effects = getEffekseerEffects();
        List<String> dotNotations = new ArrayList<>();
        for (String effect : effects) {
            dotNotations.add(effect.replace('/', '.'));
        }
        return SharedSuggestionProvider.m_82970_(dotNotations, builder);
    }

    private static int playAnimation(CommandSourceStack src, ResourceLocation id) {
        try {
            ServerPlayer p = src.m_81375_();
            // Asegura el prefijo player_animation/ en el id
            ResourceLocation idToSend = id;
            if (!id.m_135815_().startsWith("player_animation/")) {
                idToSend = new ResourceLocation(id.m_135827_(), "player_animation/" + id.m_135815_());
            }
            S2C_PlayAnimation msg = new S2C_PlayAnimation(p.m_19879_(), idToSend, 250);
            KCNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), msg);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Requested anim: " + id), true);
            return 1;
        } catch (Exception ex) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + ex.getMessage()));
            return 0;
        }
    }

    private static int listAnimations(CommandSourceStack src) {
        List<ResourceLocation> list = AnimationAssets.listBuiltinAnimations();
        if (list.isEmpty()) {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("No animations found in assets/kimetsucraft/player_animation"), false);
            return 1;
        }
        // Agrupa por subcarpeta (primer segmento despues de player_animation/)
        Map<String, List<ResourceLocation>> groups = new LinkedHashMap<>();
        for (ResourceLocation rl : list) {
            String path = rl.m_135815_();
            String rest = path.startsWith("player_animation/") ? path.substring("player_animation/".length()) : path;
            int idx = rest.indexOf('/');
            String group = idx > 0 ? rest.substring(0, idx) : "(root)";
            groups.computeIfAbsent(group, k -> new ArrayList<>()).add(rl);
        }
        // Resumen
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Available animations: " + list.size() + " (" + groups.size() + " groups)"), false);
        for (var entry : groups.entrySet()) {
            String g = entry.getKey();
            List<ResourceLocation> ids = entry.getValue();
            StringBuilder line = new StringBuilder(" - " + g + " (" + ids.size() + "): ");
            // Muestra hasta 8 ejemplos por grupo
            int show = Math.min(8, ids.size());
            for (int i = 0; i < show; i++) {
                if (i > 0) line.append(", ");
                ResourceLocation rl = ids.get(i);
                String path = rl.m_135815_();
                String rest = path.startsWith("player_animation/") ? path.substring("player_animation/".length()) : path;
                line.append(rl.m_135827_()).append(":").append(rest);
            }
            if (ids.size() > show) line.append(", ...");
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line.toString()), false);
        }
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Use '/kc fx anim listgroup <group> [page] [size]'"), false);
        return 1;
    }

    private static int listAnimationGroup(CommandSourceStack src, String group, int page, int size) {
        List<ResourceLocation> list = AnimationAssets.listBuiltinAnimations();
        // Filtra por grupo (primera subcarpeta despues de player_animation/)
        List<ResourceLocation> filtered = new ArrayList<>();
        for (ResourceLocation rl : list) {
            String path = rl.m_135815_(); // player_animation/...
            String rest = path.startsWith("player_animation/") ? path.substring("player_animation/".length()) : path;
            int idx = rest.indexOf('/');
            String g = idx > 0 ? rest.substring(0, idx) : "(root)";
            if (g.equals(group)) {
                filtered.add(rl);
            }
        }
        if (filtered.isEmpty()) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Group not found or empty: " + group));
            return 0;
        }
        int total = filtered.size();
        int totalPages = Math.max(1, (int) Math.ceil(total / (double) size));
        int p = Math.max(1, Math.min(page, totalPages));
        int from = (p - 1) * size;
        int to = Math.min(from + size, total);
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Group '" + group + "' - page " + p + "/" + totalPages + " (" + total + " items)"), false);
        for (int i = from; i < to; i++) {
            ResourceLocation rl = filtered.get(i);
            String path = rl.m_135815_();
            String rest = path.startsWith("player_animation/") ? path.substring("player_animation/".length()) : path;
            String out = " - " + rl.m_135827_() + ":" + rest;
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(out), false);
        }
        if (p < totalPages) {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Next: /kc fx anim listgroup " + group + " " + (p + 1) + " " + size), false);
        }
        return 1;
    }

    // ===== GeckoLib Suggestions =====

    private static java.util.concurrent.CompletableFuture<Suggestions> suggestModelCategories(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        for (String cat : GeckoAnimationRegistry.getAnimationCategories()) b.suggest(cat);
        return b.buildFuture();
    }

    private static java.util.concurrent.CompletableFuture<Suggestions> suggestAnimCategories(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        for (String cat : GeckoAnimationRegistry.getAnimationCategories()) b.suggest(cat);
        return b.buildFuture();
    }

    private static java.util.concurrent.CompletableFuture<Suggestions> suggestGeckoModelsNew(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Inicializa el registro antes de sugerir
        GeckoAnimationRegistry.initialize();
        for (String m : GeckoAnimationRegistry.getAllModelIds()) {
            b.suggest(m);
        }
        return b.buildFuture();
    }

}
