package io.github.dramebex.kimetsucraft.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import io.github.dramebex.kimetsucraft.entity.demon.DemonProfiles;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfileRegistry;
import io.github.dramebex.kimetsucraft.world.feature.ParsedSchematic;
import io.github.dramebex.kimetsucraft.world.feature.SchemSchematicLoader;
import io.github.dramebex.kimetsucraft.world.feature.SchematicTreePlacer;
import io.github.dramebex.kimetsucraft.world.feature.WisteriaTreeGenerator;
import java.text.Normalizer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    private static LiteralArgumentBuilder<CommandSourceStack> buildTargetCommand() {
        var target = Commands.m_82127_("target");

        // Suggestion provider for nearby NPCs by profile id, numbered when a profile appears more than once
        SuggestionProvider<CommandSourceStack> npcSuggester = (ctx, suggestions) -> {
            Entity sender = ctx.getSource().m_81373_();
            if (sender instanceof ServerPlayer player) {
                AABB searchBox = player.m_20191_().m_82400_(64);
                List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);
                npcs.sort(Comparator.comparingDouble(player::m_20280_));
                Map<String, Integer> profileCounts = new HashMap<>();
                for (BaseSlayerNpcEntity npc : npcs) {
                    String simpleId = getSimpleProfileId(npc.getProfile().id());
                    profileCounts.merge(simpleId, 1, Integer::sum);
                }
                Map<String, Integer> profileIndex = new HashMap<>();
                for (BaseSlayerNpcEntity npc : npcs) {
                    String simpleId = getSimpleProfileId(npc.getProfile().id());
                    int count = profileCounts.get(simpleId);
                    int idx = profileIndex.merge(simpleId, 1, Integer::sum);
                    if (count == 1) {
                        suggestions.suggest(simpleId, Component.m_237113_(npc.getProfile().displayName()));
                    } else {
                        suggestions.suggest(simpleId + "#" + idx,
                                Component.m_237113_(npc.getProfile().displayName() + " #" + idx + "/" + count));
                    }
                }
            }
            return suggestions.buildFuture();
        };

        // Shared suggestion provider for target arguments: nearest + player + npcs
        SuggestionProvider<CommandSourceStack> targetSuggester = (ctx, suggestions) -> {
            suggestions.suggest("nearest", Component.m_237113_("Nearest entity"));
            suggestions.suggest("player", Component.m_237113_("Nearest player"));
            Entity sender = ctx.getSource().m_81373_();
            if (sender instanceof ServerPlayer player) {
                AABB searchBox = player.m_20191_().m_82400_(64);
                List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);
                npcs.sort(Comparator.comparingDouble(player::m_20280_));
                Map<String, Integer> profileCounts = new HashMap<>();
                for (BaseSlayerNpcEntity npc : npcs) {
                    String simpleId = getSimpleProfileId(npc.getProfile().id());
                    profileCounts.merge(simpleId, 1, Integer::sum);
                }
                Map<String, Integer> profileIndex = new HashMap<>();
                for (BaseSlayerNpcEntity npc : npcs) {
                    String simpleId = getSimpleProfileId(npc.getProfile().id());
                    int count = profileCounts.get(simpleId);
                    int idx = profileIndex.merge(simpleId, 1, Integer::sum);
                    if (count == 1) {
                        suggestions.suggest(simpleId, Component.m_237113_(npc.getProfile().displayName()));
                    } else {
                        suggestions.suggest(simpleId + "#" + idx,
                                Component.m_237113_(npc.getProfile().displayName() + " #" + idx + "/" + count));
                    }
                }
            }
            return suggestions.buildFuture();
        };

        // target <npc> nearest [radius] — find nearest valid target
        // target <npc> <name/player/entity_name> — set target by name
        // target <npc> clear — clear target
        target.then(Commands.m_82129_("npc", StringArgumentType.word())
                .suggests(npcSuggester)
                .then(Commands.m_82127_("nearest")
                        .executes(ctx -> setNpcTargetNearestByName(ctx.getSource(), StringArgumentType.getString(ctx, "npc"), 32.0))
                        .then(Commands.m_82129_("radius", FloatArgumentType.floatArg(1.0f, 128.0f))
                                .executes(ctx -> setNpcTargetNearestByName(ctx.getSource(), StringArgumentType.getString(ctx, "npc"), FloatArgumentType.getFloat(ctx, "radius")))))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> clearNpcTargetByName(ctx.getSource(), StringArgumentType.getString(ctx, "npc"))))
                .then(Commands.m_82127_("hostile")
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setNpcHostileMode(ctx.getSource(), StringArgumentType.getString(ctx, "npc"), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setNpcHostileMode(ctx.getSource(), StringArgumentType.getString(ctx, "npc"), false))))
                // Direct target by name: nearest, player, or entity name
                .then(Commands.m_82129_("target", StringArgumentType.word())
                        .suggests(targetSuggester)
                        .executes(ctx -> setNpcTargetByName(ctx.getSource(),
                                StringArgumentType.getString(ctx, "npc"),
                                StringArgumentType.getString(ctx, "target")))));

        // target hostile all on|off — toggle hostile mode for all NPCs
        target.then(Commands.m_82127_("hostile")
                .then(Commands.m_82127_("all")
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setAllNpcsHostileMode(ctx.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setAllNpcsHostileMode(ctx.getSource(), false)))));

        return target;
    }

    /** Spawn category: dummy, npc, demon, wisteria */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpawnCategory() {
        var spawn = Commands.m_82127_("entity");
        spawn.then(buildDummyCommand());
        spawn.then(buildNpcCommand());
        spawn.then(buildDemonCommand());
        spawn.then(buildWisteriaCommand());
        return spawn;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildDemonCommand() {
        var demon = Commands.m_82127_("demon");

        // entity demon spawn <variant> [amount]
        var demonVariantArg = Commands.m_82129_("variant", StringArgumentType.word())
                .suggests((ctx, suggestions) -> {
                    suggestions.suggest("weak");
                    suggestions.suggest("normal");
                    suggestions.suggest("strong");
                    suggestions.suggest("random");
                    return suggestions.buildFuture();
                })
                .executes(ctx -> spawnDemon(ctx.getSource(), StringArgumentType.getString(ctx, "variant"), 1))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> spawnDemon(ctx.getSource(), StringArgumentType.getString(ctx, "variant"), IntegerArgumentType.getInteger(ctx, "amount"))));
        demon.then(Commands.m_82127_("spawn").then(demonVariantArg));

        // entity demon remove — remove nearest demon
        demon.then(Commands.m_82127_("remove")
                .executes(ctx -> removeNearestDemon(ctx.getSource())));

        // entity demon removeall — remove all demons
        demon.then(Commands.m_82127_("removeall")
                .executes(ctx -> removeAllDemons(ctx.getSource())));

        return demon;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildDummyCommand() {
        var dummy = Commands.m_82127_("dummy");

        // entity dummy training — spawn training dummy
        dummy.then(Commands.m_82127_("training")
                .executes(ctx -> spawnDummy(ctx.getSource(), "training")));

        // entity dummy combat — spawn combat dummy
        dummy.then(Commands.m_82127_("combat")
                .executes(ctx -> spawnDummy(ctx.getSource(), "combat")));

        // entity dummy remove — remove nearest dummy
        dummy.then(Commands.m_82127_("remove")
                .executes(ctx -> removeNearestDummy(ctx.getSource())));

        // entity dummy removeall — remove all dummies
        dummy.then(Commands.m_82127_("removeall")
                .executes(ctx -> removeAllDummies(ctx.getSource())));

        // entity dummy reset — reset nearest dummy
        dummy.then(Commands.m_82127_("reset")
                .executes(ctx -> resetNearestDummy(ctx.getSource())));

        return dummy;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildNpcCommand() {
        var npc = Commands.m_82127_("npc");

        // entity npc spawn <profile> [amount]
        var npcProfileArg = Commands.m_82129_("profile", StringArgumentType.string())
                .suggests((ctx, suggestions) -> {
                    NpcProfileRegistry.getAllIds().stream()
                            .filter(id -> !DemonProfiles.isDemonProfileId(id))
                            .forEach(id -> {
                                // Show simple name (without namespace) but include full ID in tooltip
                                String simpleName = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
                                suggestions.suggest(simpleName, Component.m_237113_(id));
                            });
                    return suggestions.buildFuture();
                })
                .executes(ctx -> spawnNpc(ctx.getSource(), StringArgumentType.getString(ctx, "profile"), 1))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> spawnNpc(ctx.getSource(), StringArgumentType.getString(ctx, "profile"), IntegerArgumentType.getInteger(ctx, "amount"))));
        npc.then(Commands.m_82127_("spawn").then(npcProfileArg));

        // entity npc remove <profile>
        npc.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("profile", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            NpcProfileRegistry.getAllIds().stream()
                                    .filter(id -> !DemonProfiles.isDemonProfileId(id))
                                    .forEach(id -> suggestions.suggest(id));
                            return suggestions.buildFuture();
                        })
                        .executes(ctx -> removeNearestNpc(ctx.getSource(), StringArgumentType.getString(ctx, "profile")))));

        // entity npc removeall <profile> — remove all NPCs of a profile
        npc.then(Commands.m_82127_("removeall")
                .then(Commands.m_82129_("profile", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            NpcProfileRegistry.getAllIds().stream()
                                    .filter(id -> !DemonProfiles.isDemonProfileId(id))
                                    .forEach(id -> suggestions.suggest(id));
                            return suggestions.buildFuture();
        })
                        .executes(ctx -> removeAllNpcs(ctx.getSource(), StringArgumentType.getString(ctx, "profile")))));

        npc.then(Commands.m_82127_("stats")
                .executes(ctx -> showNpcStatsByName(ctx.getSource(), "nearest"))
                .then(Commands.m_82129_("npc", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            // Add "nearest" at the top
                            suggestions.suggest("nearest", Component.m_237113_("Closest nearby NPC"));
                            Entity sender = ctx.getSource().m_81373_();
                            if (sender instanceof ServerPlayer player) {
                                AABB searchBox = player.m_20191_().m_82400_(64);
                                List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);
                                npcs.sort(Comparator.comparingDouble(player::m_20280_));
                                Map<String, Integer> profileCounts = new HashMap<>();
                                for (BaseSlayerNpcEntity nearbyNpc : npcs) {
                                    String simpleId = getSimpleProfileId(nearbyNpc.getProfile().id());
                                    profileCounts.merge(simpleId, 1, Integer::sum);
                                }
                                Map<String, Integer> profileIndex = new HashMap<>();
                                for (BaseSlayerNpcEntity nearbyNpc : npcs) {
                                    String simpleId = getSimpleProfileId(nearbyNpc.getProfile().id());
                                    int count = profileCounts.get(simpleId);
                                    int idx = profileIndex.merge(simpleId, 1, Integer::sum);
                                    if (count == 1) {
                                        suggestions.suggest(simpleId, Component.m_237113_(nearbyNpc.getProfile().displayName()));
                                    } else {
                                        suggestions.suggest(simpleId + "#" + idx, Component.m_237113_(nearbyNpc.getProfile().displayName() + " #" + idx + "/" + count));
                                    }
                                    // Also suggest custom name if it exists
                                    if (nearbyNpc.m_8077_()) {
                                        Component customName = nearbyNpc.m_7770_();
                                        String nameText = customName != null ? customName.getString() : null;
                                        if (nameText != null && !nameText.isBlank()) {
                                            suggestions.suggest(nameText, Component.m_237113_("Custom name"));
                                        }
                                    }
                                }
                            }
                            return suggestions.buildFuture();
                        })
                        .executes(ctx -> showNpcStatsByName(ctx.getSource(), StringArgumentType.getString(ctx, "npc"))))
                // entity npc stats entity <target> — use an entity selector
                .then(Commands.m_82127_("entity")
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(ctx -> showNpcStats(ctx.getSource(), EntityArgument.m_91452_(ctx, "target"))))));

        // entity npc find [profile]
        npc.then(Commands.m_82127_("find")
                .executes(ctx -> executeFindNpc(ctx.getSource(), null))
                .then(Commands.m_82129_("profile", StringArgumentType.string())
                        .suggests((ctx, suggestions) -> {
                            NpcProfileRegistry.getAllIds().stream()
                                    .filter(id -> !DemonProfiles.isDemonProfileId(id))
                                    .forEach(id -> {
                                        String simpleName = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
                                        suggestions.suggest(simpleName, Component.m_237113_(id));
                                    });
                            return suggestions.buildFuture();
                        })
                        .executes(ctx -> executeFindNpc(ctx.getSource(), StringArgumentType.getString(ctx, "profile")))));

        return npc;
    }

    /* --------------------------------------------------------------------- */
    /*  entity wisteria — spawn a wisteria tree 10 blocks in front of player  */
    /* --------------------------------------------------------------------- */
    private static LiteralArgumentBuilder<CommandSourceStack> buildWisteriaCommand() {
        var wisteria = Commands.m_82127_("wisteria");

        wisteria.executes(ctx -> spawnWisteriaTree(ctx.getSource(), "normal", 4));
        wisteria.then(
                Commands.m_82129_("design", IntegerArgumentType.integer(1, 5))
                        .executes(ctx -> spawnWisteriaTree(
                                ctx.getSource(), "normal", IntegerArgumentType.getInteger(ctx, "design")))
        );
        wisteria.then(
                Commands.m_82129_("design_name", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            suggestions.suggest("Small 1");
                            suggestions.suggest("Small 2");
                            suggestions.suggest("Small 3");
                            suggestions.suggest("Grand 1");
                            suggestions.suggest("Grand 2");
                            suggestions.suggest("small 1");
                            suggestions.suggest("small 2");
                            suggestions.suggest("small 3");
                            suggestions.suggest("grand 1");
                            suggestions.suggest("grand 2");
                            return suggestions.buildFuture();
                        })
                        .executes(ctx -> {
                            String token = StringArgumentType.getString(ctx, "design_name");
                            Integer parsedDesign = parseWisteriaDesign(token);
                            if (parsedDesign == null) {
                                ctx.getSource().m_81352_(
                                        Component.m_237113_("Invalid design: '" + token + "'. Use 1-5 or names like: Small 1, Grand 2."));
                                return 0;
                            }
                            return spawnWisteriaTree(ctx.getSource(), "normal", parsedDesign);
                        })
        );

        return wisteria;
    }

    private static Integer parseWisteriaDesign(String rawToken) {
        if (rawToken == null || rawToken.isBlank()) return null;

        String normalized = Normalizer.normalize(rawToken, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .trim()
                .replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("\\s+", " ");

        try {
            int asNumber = Integer.parseInt(normalized);
            if (asNumber >= 1 && asNumber <= 5) return asNumber;
        } catch (NumberFormatException ignored) {
        }

        return switch (normalized) {
            case "small 1", "pequeno 1", "s1", "p1" -> 1;
            case "small 2", "pequeno 2", "s2", "p2" -> 2;
            case "small 3", "pequeno 3", "s3", "p3" -> 3;
            case "grand 1", "grande 1", "g1" -> 4;
            case "grand 2", "grande 2", "g2" -> 5;
            default -> null;
        };
    }

    private static int spawnWisteriaTree(CommandSourceStack src, String variantName, int design) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        WisteriaTreeGenerator.Variant variant = WisteriaTreeGenerator.Variant.NORMAL;
        ServerLevel level = player.m_284548_();

        // Spawn at player position + look direction (10 blocks forward)
        Vec3 look = player.m_20154_();
        BlockPos spawnPos = player.m_20183_().m_7918_(
                (int) Math.round(look.f_82479_ * 10),
                0,
                (int) Math.round(look.f_82481_ * 10)
        );

        // Mapping: 1=small_1, 2=small_2, 3=small_3, 4=big_1, 5=big_2.
        String[] schematicFiles = new String[]{
                "",
                "arbol_pequenio_1.schem",
                "arbol_pequenio_2.schem",
                "arbol_pequenio_3.schem",
                "arbol_grande_1.schem",
                "arbol_grande_2.schem"
        };
        String[] designNames = new String[]{"", "Small 1", "Small 2", "Small 3", "Grand 1", "Grand 2"};
        ParsedSchematic schematic = SchemSchematicLoader.load(schematicFiles[design]);

        int blocksPlaced;
        if (schematic != null) {
            // Random rotation per invocation.
            int rotation = level.m_213780_().m_188503_(4);
            blocksPlaced = SchematicTreePlacer.place(level, spawnPos, schematic, variant, rotation);
        } else {
            // No schematic loaded: fall back to the procedural generator
            WisteriaTreeGenerator generator = new WisteriaTreeGenerator(
                    level, spawnPos, variant, Math.min(design, 4));
            blocksPlaced = generator.generate();
        }

        final String variantDisplay = variantName.substring(0, 1).toUpperCase().concat(variantName.substring(1));
        final int blocks = blocksPlaced;

        src.m_288197_(() -> Component.m_237113_(
                        "\u00a7aSpawned " + variantDisplay + " Wisteria [" + designNames[design] + "]"
                                + " (" + blocks + " blocks) at "
                                + String.format("%d, %d, %d",
                                spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_())),
                true);

        return 1;
    }

    /**
     * Build the "fx" category with the sprite, effek, anim, gecko and screen subcommands.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildFxCategory() {
        var fx = Commands.m_82127_("fx");
        fx.then(buildSpriteCommand());
        fx.then(buildEffekCommand());
        fx.then(buildAnimCommand());
        fx.then(buildGeckoCommand());
        fx.then(buildScreenCommand());
        return fx;
    }

}
