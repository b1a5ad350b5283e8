package io.github.dramebex.kimetsucraft.command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;
import io.github.dramebex.kimetsucraft.util.GeckoVisualSpawner;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    // ============================================
    // GECKOLIB COMMANDS
    // ============================================
    
    /** Suggestions for gecko anim based on selected model */
    private static CompletableFuture<Suggestions> suggestGeckoAnimsForModel(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        GeckoAnimationRegistry.initialize();
        
        String model = null;
        try {
            model = StringArgumentType.getString(ctx, "model");
        } catch (Exception ignored) {}
        
        if (model != null && GeckoAnimationRegistry.hasModel(model)) {
            // Suggest only valid animations for this model
            for (String anim : GeckoAnimationRegistry.getValidAnimationsForModel(model)) {
                b.suggest(anim);
            }
        } else {
            // Suggest all animations
            for (String anim : GeckoAnimationRegistry.getAllAnimationNames()) {
                b.suggest(anim);
            }
        }
        return b.buildFuture();
    }
    
    /** Show GeckoLib registry info */
    private static int showGeckoInfo(CommandSourceStack src) {
        GeckoAnimationRegistry.initialize();
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("=== GeckoLib Registry ==="), false);
        
        // Models
        var modelIds = GeckoAnimationRegistry.getAllModelIds();
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Models: " + modelIds.size()), false);
        for (String modelId : modelIds) {
            var def = GeckoAnimationRegistry.getModelDefinition(modelId);
            if (def != null) {
                var validAnims = GeckoAnimationRegistry.getValidAnimationsForModel(modelId);
                String line = "  " + modelId + ": " + validAnims.size() + " valid anims (" + String.join(", ", def.validAnimCategories) + ")";
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line), false);
            }
        }
        
        // Animation files
        int animFileCount = GeckoAnimationRegistry.getAllAnimationFileIds().size();
        int totalAnims = GeckoAnimationRegistry.getAllAnimationNames().size();
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Animation files: " + animFileCount + " (" + totalAnims + " animations)"), false);
        
        for (String cat : GeckoAnimationRegistry.getAnimationCategories()) {
            var files = GeckoAnimationRegistry.getAnimationFilesByCategory(cat);
            if (!files.isEmpty()) {
                int catAnims = files.stream().mapToInt(f -> f.animations.size()).sum();
                String line = "  " + cat + ": " + files.size() + " files, " + catAnims + " anims";
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line), false);
            }
        }
        
        return 1;
    }
    
    /** List GeckoLib models */
    private static int listGeckoModels(CommandSourceStack src, String category) {
        GeckoAnimationRegistry.initialize();
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("=== GeckoLib Models ==="), false);
        
        for (String modelId : GeckoAnimationRegistry.getAllModelIds()) {
            var def = GeckoAnimationRegistry.getModelDefinition(modelId);
            if (def == null) continue;
            
            // Filter by category if provided
            if (category != null && !def.validAnimCategories.contains(category)) continue;
            
            var validAnims = GeckoAnimationRegistry.getValidAnimationsForModel(modelId);
            String line = modelId + " (" + validAnims.size() + " anims) - categories: " + String.join(", ", def.validAnimCategories);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("  - " + line), false);
        }
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Use /kc fx gecko animlist <category> to see animations by category"), false);
        return 1;
    }
    
    /** List GeckoLib animations */
    private static int listGeckoAnimations(CommandSourceStack src, String category) {
        GeckoAnimationRegistry.initialize();
        
        if (category == null) {
            // Show animation files grouped by category
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("=== Animation Files ==="), false);
            for (String cat : GeckoAnimationRegistry.getAnimationCategories()) {
                var files = GeckoAnimationRegistry.getAnimationFilesByCategory(cat);
                if (!files.isEmpty()) {
                    String catLine = cat + ":";
                    src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(catLine), false);
                    for (var file : files) {
                        String fileLine = "  - " + file.id + " (" + file.animations.size() + " anims)";
                        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(fileLine), false);
                    }
                }
            }
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Use /kc fx gecko animlist <category> for animation names"), false);
            return 1;
        }
        
        // Show animations for category
        var files = GeckoAnimationRegistry.getAnimationFilesByCategory(category);
        if (files.isEmpty()) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("No animations in category: " + category));
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Categories: visual, npc, water, flame"));
            return 0;
        }
        
        String header = "Animations [" + category + "]:";
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(header), false);
        for (var file : files) {
            String fileHeader = file.id + ":";
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("  " + fileHeader), false);
            for (String anim : file.animations) {
                String animLine = "    - " + anim;
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(animLine), false);
            }
        }
        return 1;
    }
    
    /** Spawn GeckoLib model with validation */
    private static int spawnGeckoModelNew(CommandSourceStack src,
            String model, String animOrNull, int durationSeconds,
            boolean follow, boolean matchYaw, boolean loop, boolean fullbright) {

        GeckoAnimationRegistry.initialize();

        // Validate model
        if (!GeckoAnimationRegistry.hasModel(model)) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown model: " + model));
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Use /kc fx gecko modellist to see available models"));
            return 0;
        }

        // Validate animation for model
        if (animOrNull != null && !GeckoAnimationRegistry.isAnimationValidForModel(model, animOrNull)) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "Animation '" + animOrNull + "' is not valid for model '" + model + "'"));
            var validAnims = GeckoAnimationRegistry.getValidAnimationsForModel(model);
            if (validAnims.size() <= 10) {
                src.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                        "Valid animations: " + String.join(", ", validAnims)));
            } else {
                src.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                        "Use /kc fx gecko animlist to see valid animations"));
            }
            return 0;
        }

        try {
            var sp = src.m_81375_();
            var level = sp.m_284548_();
            Vec3 pos = sp.m_20182_().m_82549_(sp.m_20154_().m_82541_());
            String animForSpawner = animOrNull;

            // Check if this is a valid ModelKey for GeckoVisualEntity
            if (GeckoVisualSpawner.ModelKey.from(model) != null) {
                // Use GeckoVisualSpawner
                boolean ok = GeckoVisualSpawner.spawn(
                        sp, model, animForSpawner, durationSeconds, follow, matchYaw);

                if (ok) {
                    // Apply loop/fullbright to freshly spawned entities nearby
                    applyExtraSettingsToNearbyEntity(sp, loop, fullbright);

                    // Build feedback message
                    sendSpawnFeedback(src, model, animForSpawner, durationSeconds, follow, matchYaw, loop, fullbright);
                    return 1;
                }
            }

            // Fallback: spawn a GeckoVisualEntity directly
            var ent = new GeckoVisualEntity(ModEntities.GECKO_VISUAL.get(), level);
            ent.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

            if (animForSpawner != null) {
                if (loop) {
                    ent.setLoopingAnimation(animForSpawner);
                } else {
                    ent.triggerOneShotAnimation(animForSpawner);
                }
            }

            ent.configure(durationSeconds * 20, follow, matchYaw, sp);
            ent.setVariant(model);
            ent.setFullbright(fullbright);
            level.m_7967_(ent);

            // Build feedback message
            sendSpawnFeedback(src, model, animForSpawner, durationSeconds, follow, matchYaw, loop, fullbright);
            return 1;

        } catch (Exception ex) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error spawning model: " + ex.getMessage()));
            return 0;
        }
    }
    
    /** Apply loop/fullbright settings to freshly spawned entities near the player */
    private static void applyExtraSettingsToNearbyEntity(ServerPlayer sp, boolean loop, boolean fullbright) {
        var nearby = sp.m_9236_().m_6443_(
                GeckoVisualEntity.class,
                sp.m_20191_().m_82400_(3.0),
                e -> e.f_19797_ < 5);
        for (var ent : nearby) {
            ent.setLooping(loop);
            ent.setFullbright(fullbright);
        }
    }
    
    /** Send spawn feedback message */
    private static void sendSpawnFeedback(CommandSourceStack src,
            String model, String anim, int duration, boolean follow, boolean matchYaw,
            boolean loop, boolean fullbright) {
        StringBuilder sb = new StringBuilder();
        sb.append("Spawned ").append(model);
        if (anim != null) sb.append(" anim=").append(anim);
        sb.append(" duration=").append(duration).append("s");
        sb.append(" follow=").append(follow);
        sb.append(" yaw=").append(matchYaw);
        sb.append(" loop=").append(loop);
        sb.append(" bright=").append(fullbright);
        String msg = sb.toString();
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(msg), true);
    }
    
    /** Stop nearby GeckoLib entities */
    private static int stopNearbyGeckoEntities(CommandSourceStack src) {
        try {
            var sp = src.m_81375_();
            var nearby = sp.m_9236_().m_45976_(
                    GeckoVisualEntity.class,
                    sp.m_20191_().m_82400_(10.0));
            int count = nearby.size();
            for (var ent : nearby) {
                ent.m_146870_();
            }
            if (count > 0) {
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                        "Stopped " + count + " GeckoLib entities"), true);
            } else {
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                        "No GeckoLib entities found nearby"), false);
            }
            return 1;
        } catch (Exception ex) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + ex.getMessage()));
            return 0;
        }
    }
    
    /** Reload GeckoLib registry */
    private static int reloadGeckoRegistry(CommandSourceStack src) {
        GeckoAnimationRegistry.reload();
        
        int modelCount = GeckoAnimationRegistry.getAllModelIds().size();
        int animFileCount = GeckoAnimationRegistry.getAllAnimationFileIds().size();
        int animCount = GeckoAnimationRegistry.getAllAnimationNames().size();
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "Reloaded: " + modelCount + " models, " + animFileCount + " animation files, " + animCount + " animations"), true);
        return 1;
    }

    // ============================================
    // TESTING NPC COMMANDS
    // ============================================
    
    /** Build testnpc subcommand tree (for /kc others testnpc) */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTestNpcCategory() {
        var testnpc = Commands.m_82127_("testnpc");
        
        // /kc others testnpc spawn - spawns a Testing NPC near the player
        testnpc.then(Commands.m_82127_("spawn")
                .executes(ctx -> spawnTestingNpc(ctx.getSource())));
        
        // /kc others testnpc remove - removes the nearest Testing NPC
        testnpc.then(Commands.m_82127_("remove")
                .executes(ctx -> removeNearestTestingNpc(ctx.getSource())));
        
        // /kc others testnpc exec <technique> - execute a technique directly
        testnpc.then(Commands.m_82127_("exec")
                .then(Commands.m_82129_("technique", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (TechniqueId t : TechniqueId.values()) {
                                if (t != TechniqueId.NONE) {
                                    builder.suggest(t.name().toLowerCase());
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            String techniqueName = StringArgumentType.getString(ctx, "technique");
                            return execTestingNpcTechnique(ctx.getSource(), techniqueName);
                        })));
        
        // /kc others testnpc queue <technique> - add technique to queue
        testnpc.then(Commands.m_82127_("queue")
                .then(Commands.m_82129_("technique", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (TechniqueId t : TechniqueId.values()) {
                                if (t != TechniqueId.NONE) {
                                    builder.suggest(t.name().toLowerCase());
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            String techniqueName = StringArgumentType.getString(ctx, "technique");
                            return queueTestingNpcTechnique(ctx.getSource(), techniqueName);
                        })));
        
        // /kc others testnpc clear - clear the technique queue
        testnpc.then(Commands.m_82127_("clear")
                .executes(ctx -> clearTestingNpcQueue(ctx.getSource())));
        
        // /kc others testnpc list [breath_type] - list all available techniques
        testnpc.then(Commands.m_82127_("list")
                .executes(ctx -> listTestingNpcTechniques(ctx.getSource(), null))
                .then(Commands.m_82129_("breath", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            builder.suggest("all");
                            builder.suggest("water");
                            builder.suggest("flame");
                            builder.suggest("thunder");
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            String breath = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "breath");
                            return listTestingNpcTechniques(ctx.getSource(), breath);
                        })));
        
        // /kc others testnpc status - show NPC status
        testnpc.then(Commands.m_82127_("status")
                .executes(ctx -> showTestingNpcStatus(ctx.getSource())));
        
        return testnpc;
    }
    
    /** Spawn a Testing NPC near the player */
    private static int spawnTestingNpc(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Must be run by a player"));
            return 0;
        }
        
        ServerLevel level = player.m_284548_();
        final TestingNpcEntity npc = ModEntities.TESTING_NPC.get().m_20615_(level);
        
        if (npc == null) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Failed to create Testing NPC"));
            return 0;
        }
        
        // Spawn in front of the player
        final double x = player.m_20185_() + player.m_20154_().f_82479_ * 3;
        final double y = player.m_20186_();
        final double z = player.m_20189_() + player.m_20154_().f_82481_ * 3;
        npc.m_6034_(x, y, z);
        npc.m_146922_(player.m_146908_() + 180); // Face the player
        
        level.m_7967_(npc);
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aSpawned Testing NPC at " + String.format("%.1f, %.1f, %.1f", x, y, z)), true);
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§7Use §f/kc others testnpc exec <technique> §7to test techniques"), false);
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§7Use §f/kc others testnpc list §7to see available techniques"), false);
        
        return 1;
    }
    
    /** Remove the nearest Testing NPC within 32 blocks */
    private static int removeNearestTestingNpc(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Must be run by a player"));
            return 0;
        }
        
        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32);
        List<TestingNpcEntity> npcs = level.m_45976_(TestingNpcEntity.class, searchBox);
        
        if (npcs.isEmpty()) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("No Testing NPCs found nearby"));
            return 0;
        }
        
        TestingNpcEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        
        for (TestingNpcEntity npc : npcs) {
            double dist = npc.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = npc;
            }
        }
        
        if (closest != null) {
            closest.m_146870_();
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aRemoved nearest Testing NPC"), true);
            return 1;
        }
        
        return 0;
    }
    
    /** Find nearest Testing NPC within 32 blocks */
    private static TestingNpcEntity findNearestTestingNpc(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            return null;
        }
        
        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32);
        List<TestingNpcEntity> npcs = level.m_45976_(TestingNpcEntity.class, searchBox);
        
        if (npcs.isEmpty()) {
            return null;
        }
        
        TestingNpcEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        
        for (TestingNpcEntity npc : npcs) {
            double dist = npc.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = npc;
            }
        }
        
        return closest;
    }
    
    /** Execute a technique on the nearest Testing NPC */
    private static int execTestingNpcTechnique(CommandSourceStack src, String techniqueName) {
        TestingNpcEntity npc = findNearestTestingNpc(src);
        if (npc == null) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "No Testing NPC found nearby. Use §f/kc others testnpc spawn §cto create one."));
            return 0;
        }
        
        TechniqueId technique;
        try {
            technique = TechniqueId.valueOf(techniqueName.toUpperCase());
        } catch (IllegalArgumentException e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown technique: " + techniqueName));
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "Use §f/kc others testnpc list §cto see available techniques"));
            return 0;
        }
        
        if (technique == TechniqueId.NONE) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Cannot execute NONE technique"));
            return 0;
        }
        
        boolean success = npc.executeTestTechnique(technique);
        return success ? 1 : 0;
    }
    
    /** Queue a technique on the nearest Testing NPC */
    private static int queueTestingNpcTechnique(CommandSourceStack src, String techniqueName) {
        TestingNpcEntity npc = findNearestTestingNpc(src);
        if (npc == null) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "No Testing NPC found nearby. Use §f/kc others testnpc spawn §cto create one."));
            return 0;
        }
        
        TechniqueId technique;
        try {
            technique = TechniqueId.valueOf(techniqueName.toUpperCase());
        } catch (IllegalArgumentException e) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown technique: " + techniqueName));
            return 0;
        }
        
        if (technique == TechniqueId.NONE) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Cannot queue NONE technique"));
            return 0;
        }
        
        npc.queueTechnique(technique);
        return 1;
    }
    
    /** Clear the technique queue of the nearest Testing NPC */
    private static int clearTestingNpcQueue(CommandSourceStack src) {
        TestingNpcEntity npc = findNearestTestingNpc(src);
        if (npc == null) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("No Testing NPC found nearby"));
            return 0;
        }
        
        npc.clearQueue();
        return 1;
    }
    
    /** List all available techniques */
    private static int listTestingNpcTechniques(CommandSourceStack src, String breathFilter) {
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e=== Available Techniques ==="), false);
        
        for (TechniqueId id : TechniqueId.values()) {
            if (id == TechniqueId.NONE) continue;
            
            String name = id.name().toLowerCase();
            
            // Filter by breath type if specified
            if (breathFilter != null && !breathFilter.equalsIgnoreCase("all")) {
                if (!name.startsWith(breathFilter.toLowerCase() + "_")) {
                    continue;
                }
            }
            
            var def = Techniques.get(id);
            String displayName = def != null ? def.name() : name;
            String breathType = def != null ? def.breath().name() : "UNKNOWN";
            
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                    "§7- §f" + name + " §7(" + displayName + ") [" + breathType + "]"), false);
        }
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§7Use §f/kc others testnpc exec <technique> §7to test"), false);
        return 1;
    }
    
    /** Show status of the nearest Testing NPC */
    private static int showTestingNpcStatus(CommandSourceStack src) {
        TestingNpcEntity npc = findNearestTestingNpc(src);
        if (npc == null) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("No Testing NPC found nearby"));
            return 0;
        }
        
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e=== Testing NPC Status ==="), false);
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§7Health: §f" + String.format("%.0f", npc.m_21223_()) + "/" + String.format("%.0f", npc.m_21233_())), false);
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§7Queue Size: §f" + npc.getQueueSize()), false);
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§7Position: §f" + String.format("%.1f, %.1f, %.1f", npc.m_20185_(), npc.m_20186_(), npc.m_20189_())), false);
        
        return 1;
    }
}
