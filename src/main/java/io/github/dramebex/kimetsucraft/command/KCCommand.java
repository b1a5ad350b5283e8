package io.github.dramebex.kimetsucraft.command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import java.util.Locale;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {
    private static final String EFFEKS_PREFIX = "effeks/";
    private static final String EFFEKS_EXTENSION = ".efkefc";
    private static Set<String> cachedEffekseerEffects = null;

    // подсказки hex-цветов с названиями дыханий
    private static final SuggestionProvider<CommandSourceStack> BREATH_COLOR_SUGGESTER = (ctx, builder) -> {
        builder.suggest("FF4400", Component.m_237113_("Flame"));
        builder.suggest("0066FF", Component.m_237113_("Water"));
        builder.suggest("FFFF00", Component.m_237113_("Thunder"));
        builder.suggest("88FFAA", Component.m_237113_("Wind"));
        builder.suggest("808080", Component.m_237113_("Stone"));
        builder.suggest("8844FF", Component.m_237113_("Moon"));
        builder.suggest("FFDD00", Component.m_237113_("Sun"));
        builder.suggest("CCCCFF", Component.m_237113_("Mist"));
        builder.suggest("8B4513", Component.m_237113_("Beast"));
        builder.suggest("44AA44", Component.m_237113_("Serpent"));
        builder.suggest("FF88FF", Component.m_237113_("Insect"));
        builder.suggest("FF88AA", Component.m_237113_("Flower"));
        builder.suggest("FF66AA", Component.m_237113_("Love"));
        builder.suggest("FFAA00", Component.m_237113_("Sound"));
        builder.suggest("FFFFFF", Component.m_237113_("White"));
        return builder.buildFuture();
    };

    private KCCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("kc")
                .requires(src -> src.m_6761_(GameplayConfig.COMMON.commandMinPermissionLevel.get()));
        root.then(buildPlayerCategory());
        root.then(buildSpawnCategory());
        root.then(buildConfigCategory());
        root.then(buildCombatCategory());
        root.then(buildFxCategory());
        root.then(buildOthersCategory());
        // вне production: dev-команда для камер главного меню (permission 2)
        if (!FMLEnvironment.production) {
            root.then(Commands.m_82127_("menucam").requires(source -> source.m_6761_(2))
                    .executes(ctx -> openMenuCameraEditor(ctx.getSource())));
        }
        event.getDispatcher().register(root);
    }

    // ════════════════════════════════════════════════════════════════════
    //  OTHERS
    // ════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildOthersCategory() {
        LiteralArgumentBuilder<CommandSourceStack> others = Commands.m_82127_("others");
        others.then(KCProfilerCommand.buildCategory());
        others.then(buildTestNpcCategory());
        others.then(Commands.m_82127_("findore").executes(KCCommand::executeFindOre));

        others.then(Commands.m_82127_("wiki")
                .executes(KCCommand::executeWiki));
        return others;
    }

    // ════════════════════════════════════════════════════════════════════
    //  PLAYER
    // ════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildPlayerCategory() {
        LiteralArgumentBuilder<CommandSourceStack> player = Commands.m_82127_("player");

        player.then(Commands.m_82127_("reset")
                .executes(ctx -> resetPlayer(ctx.getSource(), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> resetPlayer(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))));

        player.then(Commands.m_82127_("info")
                .executes(ctx -> showPlayerInfo(ctx.getSource(), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> showPlayerInfo(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))));

        player.then(Commands.m_82127_("breath")
                .then(Commands.m_82129_("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (BreathType bt : BreathType.playerSelectable())
                                builder.suggest(bt.name().toLowerCase(Locale.ROOT));
                            return builder.buildFuture();
                        })
                        .executes(ctx -> setBreath(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "type")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> setBreath(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "type"))))));

        player.then(Commands.m_82127_("thundervariant")
                .then(Commands.m_82129_("variant", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (ThunderVariant v : ThunderVariant.values())
                                builder.suggest(v.name().toLowerCase(Locale.ROOT));
                            return builder.buildFuture();
                        })
                        .executes(ctx -> setThunderVariant(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "variant")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> setThunderVariant(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "variant"))))));

        player.then(Commands.m_82127_("level")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 999))
                                .executes(ctx -> setLevel(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "level")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> setLevel(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "level"))))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 999))
                                .executes(ctx -> addLevel(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "level")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> addLevel(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "level")))))));

        player.then(Commands.m_82127_("exp")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 999_999))
                                .executes(ctx -> setExp(ctx.getSource(),ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> setExp(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 999_999))
                                .executes(ctx -> addExp(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> addExp(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "amount")))))));

        player.then(Commands.m_82127_("stamina")
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100_000))
                        .executes(ctx -> setStamina(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "value")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> setStamina(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "value"))))));

        player.then(Commands.m_82127_("points")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("points", IntegerArgumentType.integer(0, 9999))
                                .executes(ctx -> setPoints(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "points")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> setPoints(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "points"))))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("points", IntegerArgumentType.integer(1, 9999))
                                .executes(ctx -> addPoints(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "points")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> addPoints(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "points")))))));

        player.then(Commands.m_82127_("stat")
                .then(Commands.m_82129_("stat", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (StatType st : StatType.values()) builder.suggest(st.name().toLowerCase());
                            return builder.buildFuture();
                        })
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 999))
                                .executes(ctx -> setStat(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "stat"), IntegerArgumentType.getInteger(ctx, "value")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> setStat(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "stat"), IntegerArgumentType.getInteger(ctx, "value")))))));

        player.then(Commands.m_82127_("tech")
                .then(Commands.m_82127_("unlock")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (TechniqueId t : TechniqueId.values()) builder.suggest(t.name().toLowerCase());
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> unlockTech(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "id")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> unlockTech(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "id"))))))
                .then(Commands.m_82127_("unlockall")
                        .then(Commands.m_82129_("breath", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (BreathType bt : BreathType.values()) builder.suggest(bt.name().toLowerCase());
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> unlockAllTechs(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "breath")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> unlockAllTechs(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "breath"))))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listTechs(ctx.getSource(), ctx.getSource().m_81375_(), null))
                        .then(Commands.m_82129_("breath", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (BreathType bt : BreathType.values()) builder.suggest(bt.name().toLowerCase());
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> listTechs(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "breath")))))
                .then(Commands.m_82127_("lock")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (TechniqueId t : TechniqueId.values()) builder.suggest(t.name().toLowerCase());
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> lockTech(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "id")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> lockTech(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "id"))))))
                .then(Commands.m_82127_("lockall")
                        .executes(ctx -> lockAllTechs(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> lockAllTechs(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"))))));

        player.then(Commands.m_82127_("cooldown")
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("tech", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (TechniqueId t : TechniqueId.values()) {
                                        if (t != TechniqueId.NONE) builder.suggest(t.name().toLowerCase());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> resetCooldown(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "tech")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> resetCooldown(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "tech"))))))
                .then(Commands.m_82127_("resetall")
                        .executes(ctx -> resetAllCooldowns(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> resetAllCooldowns(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("tech", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (TechniqueId t : TechniqueId.values()) {
                                        if (t != TechniqueId.NONE) builder.suggest(t.name().toLowerCase());
                                    }
                                    return builder.buildFuture();
                                })
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 72000))
                                        .executes(ctx -> setCooldown(ctx.getSource(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "tech"), IntegerArgumentType.getInteger(ctx, "ticks")))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> setCooldown(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), StringArgumentType.getString(ctx, "tech"), IntegerArgumentType.getInteger(ctx, "ticks")))))))
                .then(Commands.m_82127_("info")
                        .executes(ctx -> showCooldownInfo(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> showCooldownInfo(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"))))));

        // fly — скорость полёта игрока
        player.then(Commands.m_82127_("fly")
                .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0f, 10f))
                        .executes(ctx -> setFlySpeed(ctx.getSource(), ctx.getSource().m_81375_(), FloatArgumentType.getFloat(ctx, "speed")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> setFlySpeed(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), FloatArgumentType.getFloat(ctx, "speed"))))));

        /* priority — attack/defense priority + seconds. */
        player.then(Commands.m_82127_("priority")
                .requires(src -> src.m_81373_() instanceof ServerPlayer &&
                        src.m_6761_(GameplayConfig.COMMON.commandMinPermissionLevel.get()))
                .then(Commands.m_82127_("attack")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(-1000, 1000))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                                        .executes(ctx -> applyPlayerPriority(ctx.getSource(), ctx.getSource().m_81375_(), "attack", IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "seconds")))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> applyPlayerPriority(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), "attack", IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "seconds")))))))
                .then(Commands.m_82127_("defense")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(-1000, 1000))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                                        .executes(ctx -> applyPlayerPriority(ctx.getSource(), ctx.getSource().m_81375_(), "defense", IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "seconds")))
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ctx -> applyPlayerPriority(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), "defense", IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "seconds")))))))
        );

        /* prepareCombat — подготовка игрока к бою. */
        player.then(Commands.m_82127_("prepareCombat")
                .executes(ctx -> prepareCombat(ctx.getSource(), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> prepareCombat(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))));

        return player;
    }

}
