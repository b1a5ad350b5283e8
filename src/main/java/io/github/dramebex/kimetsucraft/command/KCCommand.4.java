package io.github.dramebex.kimetsucraft.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import io.github.dramebex.kimetsucraft.util.AnimationAssets;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    /* ====================== SPRITE ====================== */

    private static LiteralArgumentBuilder<CommandSourceStack> buildSpriteCommand() {
        LiteralArgumentBuilder<CommandSourceStack> sprite = Commands.m_82127_("sprite");

        RequiredArgumentBuilder<CommandSourceStack, String> folderArg = Commands.m_82129_("folder", StringArgumentType.word())
                .executes(ctx -> playSpriteEffect(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "folder"),
                        2, 2.0F, 0.0F, 0.0F, 1.0F, 0.0F, 90.0F, true, true
                ));

        RequiredArgumentBuilder<CommandSourceStack, String> fullArgs = folderArg
                .then(Commands.m_82129_("tpf", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("distance", FloatArgumentType.floatArg(0.0F))
                                .then(Commands.m_82129_("offsetYaw", FloatArgumentType.floatArg())
                                        .then(Commands.m_82129_("offsetPitch", FloatArgumentType.floatArg())
                                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01F))
                                                        .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg())
                                                                .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg())
                                                                        .then(Commands.m_82129_("flipU", IntegerArgumentType.integer(0, 1))
                                                                                .then(Commands.m_82129_("emissive", IntegerArgumentType.integer(0, 1))
                                                                                        .executes(ctx -> playSpriteEffect(
                                                                                                ctx.getSource(),
                                                                                                StringArgumentType.getString(ctx, "folder"),
                                                                                                IntegerArgumentType.getInteger(ctx, "tpf"),
                                                                                                FloatArgumentType.getFloat(ctx, "distance"),
                                                                                                FloatArgumentType.getFloat(ctx, "offsetYaw"),
                                                                                                FloatArgumentType.getFloat(ctx, "offsetPitch"),
                                                                                                FloatArgumentType.getFloat(ctx, "scale"),
                                                                                                FloatArgumentType.getFloat(ctx, "yaw"),
                                                                                                FloatArgumentType.getFloat(ctx, "pitch"),
                                                                                                IntegerArgumentType.getInteger(ctx, "flipU") != 0,
                                                                                                IntegerArgumentType.getInteger(ctx, "emissive") != 0
                                                                                        )))))))))));

        sprite.then(fullArgs);
        return sprite;
    }

    /* ====================== EFFEK ====================== */

    private static LiteralArgumentBuilder<CommandSourceStack> buildEffekCommand() {
        LiteralArgumentBuilder<CommandSourceStack> effek = Commands.m_82127_("effek");

        effek.then(Commands.m_82127_("status")
                .executes(ctx -> showEffekStatus(ctx.getSource())));

        effek.then(Commands.m_82127_("list")
                .executes(ctx -> listEffekEffects(ctx.getSource())));

        effek.then(Commands.m_82127_("reload")
                .executes(ctx -> reloadEffekCache(ctx.getSource())));

        effek.then(Commands.m_82127_("play")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((ctx, builder) -> suggestEffekPaths(builder))
                        .executes(ctx -> playEffek(ctx.getSource(), StringArgumentType.getString(ctx, "path"), 1.0f, null, null, null))
                        .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01f, 100.0f))
                                .executes(ctx -> playEffek(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "scale"), null, null, null))
                                .then(Commands.m_82129_("rotY", FloatArgumentType.floatArg(-180.0f, 180.0f))
                                        .executes(ctx -> playEffek(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "scale"), FloatArgumentType.getFloat(ctx, "rotY"), null, null))
                                        .then(Commands.m_82129_("rotX", FloatArgumentType.floatArg(-90.0f, 90.0f))
                                                .then(Commands.m_82129_("rotZ", FloatArgumentType.floatArg(-180.0f, 180.0f))
                                                        .executes(ctx -> playEffek(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "scale"), FloatArgumentType.getFloat(ctx, "rotY"), FloatArgumentType.getFloat(ctx, "rotX"), FloatArgumentType.getFloat(ctx, "rotZ")))))))));

        effek.then(Commands.m_82127_("front")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((ctx, builder) -> suggestEffekPaths(builder))
                        .then(Commands.m_82129_("distance", FloatArgumentType.floatArg(0.1f, 50.0f))
                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01f, 100.0f))
                                        .executes(ctx -> playEffekFront(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "distance"), FloatArgumentType.getFloat(ctx, "scale")))))));

        effek.then(Commands.m_82127_("entity")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((ctx, builder) -> suggestEffekPaths(builder))
                        .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01f, 100.0f))
                                .executes(ctx -> playEffekOnEntity(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "scale"))))));

        effek.then(Commands.m_82127_("feet")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((ctx, builder) -> suggestEffekPaths(builder))
                        .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01f, 100.0f))
                                .executes(ctx -> playEffekAtFeet(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "scale"))))));

        return effek;
    }

    /* ====================== ANIM ====================== */

    private static LiteralArgumentBuilder<CommandSourceStack> buildAnimCommand() {
        LiteralArgumentBuilder<CommandSourceStack> anim = Commands.m_82127_("anim");

        // anim play <id>
        anim.then(Commands.m_82127_("play")
                .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                        .suggests((ctx, builder) -> {
                            // Suggest all built-ins; display without the 'player_animation/' prefix
                            List<ResourceLocation> list = AnimationAssets.listBuiltinAnimations();
                            Set<String> suggestions = new LinkedHashSet<>();
                            for (ResourceLocation rl : list) {
                                String path = rl.m_135815_();
                                String rest = path.startsWith("player_animation/") ? path.substring("player_animation/".length()) : path;
                                suggestions.add(rl.m_135827_() + ":" + rest);
                            }
                            return SharedSuggestionProvider.m_82970_(suggestions, builder);
                        })
                        .executes(ctx -> playAnimation(ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "id")))
                )
        );

        // anim list
        anim.then(Commands.m_82127_("list")
                .executes(ctx -> listAnimations(ctx.getSource()))
        );

        // anim listgroup <group> [page] [size]
        anim.then(Commands.m_82127_("listgroup")
                .then(Commands.m_82129_("group", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            List<ResourceLocation> list = AnimationAssets.listBuiltinAnimations();
                            Set<String> groups = new LinkedHashSet<>();
                            for (ResourceLocation rl : list) {
                                String path = rl.m_135815_();
                                String rest = path.startsWith("player_animation/") ? path.substring("player_animation/".length()) : path;
                                int idx = rest.indexOf('/');
                                String group = idx > 0 ? rest.substring(0, idx) : "(root)";
                                groups.add(group);
                            }
                            return SharedSuggestionProvider.m_82970_(groups, builder);
                        })
                        .executes(ctx -> listAnimationGroup(ctx.getSource(), StringArgumentType.getString(ctx, "group"), 1, 20))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> listAnimationGroup(ctx.getSource(), StringArgumentType.getString(ctx, "group"), IntegerArgumentType.getInteger(ctx, "page"), 20))
                                .then(Commands.m_82129_("size", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> listAnimationGroup(ctx.getSource(), StringArgumentType.getString(ctx, "group"), IntegerArgumentType.getInteger(ctx, "page"), IntegerArgumentType.getInteger(ctx, "size")))
                                )
                        )
                )
        );

        return anim;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildGeckoCommand() {
        GeckoAnimationRegistry.initialize();

        LiteralArgumentBuilder<CommandSourceStack> gecko = Commands.m_82127_("gecko");

        gecko.then(Commands.m_82127_("info")
                .executes(ctx -> showGeckoInfo(ctx.getSource())));

        // gecko modellist [category]
        gecko.then(Commands.m_82127_("modellist")
                .executes(ctx -> listGeckoModels(ctx.getSource(), null))
                .then(Commands.m_82129_("category", StringArgumentType.word())
                        .suggests(KCCommand::suggestModelCategories)
                        .executes(ctx -> listGeckoModels(ctx.getSource(), StringArgumentType.getString(ctx, "category")))));

        gecko.then(Commands.m_82127_("animlist")
                .executes(ctx -> listGeckoAnimations(ctx.getSource(), null))
                .then(Commands.m_82129_("category", StringArgumentType.word())
                        .suggests(KCCommand::suggestAnimCategories)
                        .executes(ctx -> listGeckoAnimations(ctx.getSource(), StringArgumentType.getString(ctx, "category")))));

        // gecko spawn <model> [anim] [duration] [follow] [matchYaw] [loop] [fullbright]
        gecko.then(Commands.m_82127_("spawn")
                .then(Commands.m_82129_("model", StringArgumentType.word())
                        .suggests(KCCommand::suggestGeckoModelsNew)
                        .executes(ctx -> spawnGeckoModelNew(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "model"),
                                null,
                                10, false, true, false, false
                        ))
                        .then(Commands.m_82129_("anim", StringArgumentType.word())
                                .suggests(KCCommand::suggestGeckoAnimsForModel)
                                .executes(ctx -> spawnGeckoModelNew(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "model"),
                                        StringArgumentType.getString(ctx, "anim"),
                                        10, false, true, false, false
                                ))
                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1, 600))
                                        .executes(ctx -> spawnGeckoModelNew(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "model"),
                                                StringArgumentType.getString(ctx, "anim"),
                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                false, true, false, false
                                        ))
                                        .then(Commands.m_82129_("follow", BoolArgumentType.bool())
                                                .executes(ctx -> spawnGeckoModelNew(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "model"),
                                                        StringArgumentType.getString(ctx, "anim"),
                                                        IntegerArgumentType.getInteger(ctx, "duration"),
                                                        BoolArgumentType.getBool(ctx, "follow"),
                                                        true, false, false
                                                ))
                                                .then(Commands.m_82129_("matchYaw", BoolArgumentType.bool())
                                                        .executes(ctx -> spawnGeckoModelNew(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "model"),
                                                                StringArgumentType.getString(ctx, "anim"),
                                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                                BoolArgumentType.getBool(ctx, "follow"),
                                                                BoolArgumentType.getBool(ctx, "matchYaw"),
                                                                false, false
                                                        ))
                                                        .then(Commands.m_82129_("loop", BoolArgumentType.bool())
                                                                .executes(ctx -> spawnGeckoModelNew(
                                                                        ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "model"),
                                                                        StringArgumentType.getString(ctx, "anim"),
                                                                        IntegerArgumentType.getInteger(ctx, "duration"),
                                                                        BoolArgumentType.getBool(ctx, "follow"),
                                                                        BoolArgumentType.getBool(ctx, "matchYaw"),
                                                                        BoolArgumentType.getBool(ctx, "loop"),
                                                                        false
                                                                ))
                                                                .then(Commands.m_82129_("fullbright", BoolArgumentType.bool())
                                                                        .executes(ctx -> spawnGeckoModelNew(
                                                                                ctx.getSource(),
                                                                                StringArgumentType.getString(ctx, "model"),
                                                                                StringArgumentType.getString(ctx, "anim"),
                                                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                                                BoolArgumentType.getBool(ctx, "follow"),
                                                                                BoolArgumentType.getBool(ctx, "matchYaw"),
                                                                                BoolArgumentType.getBool(ctx, "loop"),
                                                                                BoolArgumentType.getBool(ctx, "fullbright")
                                                                        ))
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );

        gecko.then(Commands.m_82127_("stop")
                .executes(ctx -> stopNearbyGeckoEntities(ctx.getSource())));

        gecko.then(Commands.m_82127_("reload")
                .executes(ctx -> reloadGeckoRegistry(ctx.getSource())));

        return gecko;
    }
}
