/*
 * Builds the mod's /kc administration command tree with Brigadier when Forge fires the
 * command-registration event, and implements the handlers behind it, apart from the profiler
 * subtree it takes from KCProfilerCommand. onRegister attaches six category subtrees (player,
 * entity, config, combat, fx, others), plus a development-only menucam literal. Each leaf's
 * executes lambda pulls its arguments out of the context and calls a private static handler.
 * Handlers read or change a player's breath or combat-state capability, spawn or remove entities
 * near the caller, or send server-to-client packets over KCNetwork.CHANNEL, then report back
 * through the command source. The one mutable static field is the lazily built Effekseer effect
 * list, which stays cached until fx effek reload clears it.
 */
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
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigAdminService;
import io.github.dramebex.kimetsucraft.entity.GeckoRenderTunerVariants;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.configeditor.S2C_OpenGeneralConfigEditor;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_OpenMenuCameraEditor;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_OpenVisualTuner;
import io.github.dramebex.kimetsucraft.tuner.ServerMarksRenderConfigService;
import io.github.dramebex.kimetsucraft.tuner.ServerRenderTunerConfigService;
import io.github.dramebex.kimetsucraft.tuner.ServerSheetFxGlobalConfigService;
import io.github.dramebex.kimetsucraft.tuner.ServerSlashFxConfigService;
import net.minecraftforge.network.PacketDistributor;
import org.jetbrains.annotations.Nullable;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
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
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import com.mojang.brigadier.arguments.BoolArgumentType;
import io.github.dramebex.kimetsucraft.util.AnimationAssets;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;
import java.util.LinkedHashSet;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.DamageModifierApi;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.S2C_ClientReset;
import io.github.dramebex.kimetsucraft.network.S2C_ScreenEffect;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.flame.BlazingChainSystem;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveSystem;
import net.minecraft.world.entity.player.Player;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.combat.DamageCalculator;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import java.util.Collection;
import java.util.Iterator;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis;
import java.util.ArrayList;
import net.minecraft.world.damagesource.DamageSource;
import io.github.dramebex.kimetsucraft.entity.CombatDummyEntity;
import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.network.S2C_PlayAnimation;
import io.github.dramebex.kimetsucraft.server.Effects;
import io.github.dramebex.kimetsucraft.system.StatCurves;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity;
import io.github.dramebex.kimetsucraft.util.GeckoVisualSpawner;
import java.util.concurrent.CompletableFuture;
import io.github.dramebex.kimetsucraft.advancement.AdvancementHelper;
import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.combat.DamageModifier;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;
import io.github.dramebex.kimetsucraft.system.TechUnlocker;
import io.github.dramebex.kimetsucraft.xp.LevelUpHandler;
import io.github.dramebex.kimetsucraft.xp.XpCalculator;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;

/**
 * Subscribes to the Forge event bus rather than the mod bus, so onRegister runs on each
 * command-registration event. The class only holds static members, which is why the constructor
 * further down is private.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {
    private static final String EFFEKS_PREFIX = "effeks/";
    private static final String EFFEKS_EXTENSION = ".efkefc";

    // Set de effects Effekseer para tab completion
    private static Set<String> cachedEffekseerEffects = null;

    // подсказки hex-цветов с названиями дыханий
    private static final SuggestionProvider<CommandSourceStack> BREATH_COLOR_SUGGESTER = (ctx, builder) -> {
        // Offers six-digit hex strings, with the breath name as the tooltip. Only the hex text is
        // inserted; parseHexColor later turns it into the int that the screen-effect packets
        // carry. Text that is not on the list still reaches the handler, and anything unparseable
        // falls back to white there. The speedlines, slash and combo leaves all share this
        // provider, so an edit here changes all three at once.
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

    /**
     * No instances are ever created; everything goes through the static event handler and the
     * static helpers.
     */
    private KCCommand() {}

    /**
     * Rebuilds the whole /kc tree on every registration event. The builder methods return detached
     * subtrees, so nothing reaches the dispatcher until the single register call at the end.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // The requirement is a lambda, so the configured level is read each time a source is
        // checked, not once at registration; a changed config value therefore applies without
        // re-registering. Every child sits behind this gate, and some subtrees add a stricter one
        // of their own (config and combat also require level 2).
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
            // This branch exists only when FMLEnvironment.production is false. Its level-2 check
            // comes on top of the root's configured level, so the stricter of the two decides who
            // can run it.
            root.then(Commands.m_82127_("menucam").requires(source -> source.m_6761_(2))
                    .executes(ctx -> openMenuCameraEditor(ctx.getSource())));
        }
        // Registration happens only after every category is attached, so the dispatcher receives
        // the complete tree in one call.
        event.getDispatcher().register(root);
    }

    // ════════════════════════════════════════════════════════════════════
    //  OTHERS
    // ════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildOthersCategory() {
        // Miscellaneous tools with no requirement beyond the root gate. The profiler subtree comes
        // from KCProfilerCommand, testnpc comes from buildTestNpcCategory, and findore and wiki
        // execute directly.
        LiteralArgumentBuilder<CommandSourceStack> others = Commands.m_82127_("others");
        others.then(KCProfilerCommand.buildCategory());
        others.then(buildTestNpcCategory());
        // A method reference works here because executeFindOre and executeWiki take the whole
        // CommandContext rather than just its source.
        others.then(Commands.m_82127_("findore").executes(KCCommand::executeFindOre));

        others.then(Commands.m_82127_("wiki")
                .executes(KCCommand::executeWiki));
        return others;
    }

    // ════════════════════════════════════════════════════════════════════
    //  PLAYER
    // ════════════════════════════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildPlayerCategory() {
        // Most leaves here come in two forms: a bare one that acts on the command source's own
        // player, and one ending in a target argument that acts on the selected player. Both forms
        // call the same handler, which compares the player with the source entity by reference to
        // decide how the feedback names them.
        LiteralArgumentBuilder<CommandSourceStack> player = Commands.m_82127_("player");

        // reset wipes progression (breath, level, exp, stats, techniques, rank). prepareCombat,
        // further down, only refills resources and clears combat state, leaving progression alone.
        player.then(Commands.m_82127_("reset")
                .executes(ctx -> resetPlayer(ctx.getSource(), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> resetPlayer(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))));

        // info is read-only. When the breath capability is missing it reports an error and returns
        // 0 instead of throwing.
        player.then(Commands.m_82127_("info")
                .executes(ctx -> showPlayerInfo(ctx.getSource(), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> showPlayerInfo(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))));

        // Suggestions come from BreathType.playerSelectable, the same set that setBreath parses
        // with, so only selectable breaths are offered. A name outside that set is rejected by
        // setBreath, whose message lists the allowed names.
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

        // Every ThunderVariant is suggested in lowercase. setThunderVariant upper-cases with
        // Locale.ROOT before valueOf, so any letter case works and an unknown name yields feedback
        // rather than an exception.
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

        // level set accepts 0 to 999 and level add accepts 1 to 999; Brigadier enforces these
        // ranges before the handler runs. set can lower the level and then prunes techniques above
        // it. add is capped at the configured maximum level.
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

        // exp set accepts 0 to 999,999 and exp add accepts 1 to 999,999. Both run the amount
        // through the same level-up loop, so one large value can raise several levels in a single
        // command.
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

        // The argument accepts up to 100,000, but setStaminaClamped stores at most the player's
        // current maximum stamina.
        player.then(Commands.m_82127_("stamina")
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100_000))
                        .executes(ctx -> setStamina(ctx.getSource(), ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "value")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> setStamina(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), IntegerArgumentType.getInteger(ctx, "value"))))));

        // points set accepts 0 to 9,999 and points add accepts 1 to 9,999. addAvailablePoints caps
        // the running total at 999,999, so repeated adds stay well inside int range.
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

        // The stat word is checked against StatType in setStat, and the value must be 0 to 999.
        // Storing it also reapplies every stat effect before the player is synced.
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

        // Technique names are suggested in lowercase and upper-cased again in each handler before
        // TechniqueId.valueOf, so the enum constant names are the accepted spelling. unlockall and
        // list suggest every BreathType, NONE included, unlike the breath leaf above. list has no
        // target form: it always reads the caller, and without a breath argument it uses the
        // caller's current breath.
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

        // NONE is left out of the cooldown suggestions, but the handlers still accept it through
        // TechniqueId.valueOf if it is typed. set takes 0 to 72,000 ticks, and 0 removes the map
        // entry instead of storing a zero cooldown.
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


    /**
     * The config editors need permission level 2 on top of the root gate. Both leaves only ask the
     * client to open a screen; the data it needs is sent just before or inside the open packet.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildConfigCategory() {
        LiteralArgumentBuilder<CommandSourceStack> config =
                Commands.m_82127_("config")
                        .requires(source -> source.m_6761_(2));
        // The open packet carries a snapshot from GeneralConfigAdminService, so the client editor
        // starts from the server's current values.
        config.then(Commands.m_82127_("gameplay")
                .executes(ctx -> openConfigEditor(ctx.getSource())));
        // A null tab reaches normalizeVisualTunerTab, which returns an empty string; the feedback
        // shows that as 'default', and the client receives the empty string as-is.
        config.then(Commands.m_82127_("visual")
                .executes(ctx -> openVisualTuner(ctx.getSource(), null)));
        return config;
    }

    /**
     * Sends the menu-camera open packet to the caller only. Any exception in the block is caught
     * and reported with the player-only message and result 0. The result is 1 only after the
     * packet has been handed to the channel.
     */
    private static int openMenuCameraEditor(CommandSourceStack source) {
        try {
            ServerPlayer player = source.m_81375_();
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new S2C_OpenMenuCameraEditor()
            );
            source.m_288197_(() -> Component.m_237113_("Opened the menu stage camera editor."), false);
            return 1;
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
    }

    /**
     * Same shape as openMenuCameraEditor, except that the packet carries the buildSnapshot result,
     * so building the snapshot is inside the try as well.
     */
    private static int openConfigEditor(CommandSourceStack source) {
        try {
            ServerPlayer player = source.m_81375_();
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new S2C_OpenGeneralConfigEditor(GeneralConfigAdminService.buildSnapshot(null))
            );
            source.m_288197_(() -> Component.m_237113_("Opened config editor."), false);
            return 1;
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
    }

    /**
     * Chooses the breath that the slash tuner and the screen slash effect use. An explicit
     * non-blank name must match a BreathType constant after upper-casing ('flame' becomes FLAME)
     * and must not be NONE. Either failure throws IllegalArgumentException with readable text,
     * which openVisualTuner shows as the error. A null or blank name falls back to the player's
     * own breath, or to WATER.
     */
    private static BreathType resolveSlashTunerBreath(ServerPlayer player, @Nullable String breathName) {
        if (breathName != null && !breathName.isBlank()) {
            BreathType breath;
            try {
                breath = BreathType.valueOf(breathName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                // Rethrown with the user's original text, so callers can show the message directly
                // rather than the enum's own wording.
                throw new IllegalArgumentException("Unknown breath: " + breathName);
            }
            if (breath == BreathType.NONE) {
                throw new IllegalArgumentException("Breath NONE is not supported in slash_tuner.");
            }
            return breath;
        }

        // Without an explicit breath, fall back to the player's own breath (water if unavailable).
        BreathType[] resolved = new BreathType[]{BreathType.WATER};
        // The lambda cannot assign a local variable, so a one-element array carries the result
        // out. It starts as WATER and changes only when the capability is present and holds a
        // breath that is neither null nor NONE.
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> captureSlashTunerBreath(resolved, cap));
        return resolved[0];
    }

    /**
     * Convenience overload used by /kc config visual: no tab, variant or breath, so every default
     * in the full overload applies.
     */
    private static int openVisualTuner(CommandSourceStack source, @Nullable String tabId) {
        return openVisualTuner(source, tabId, null, null);
    }

    /**
     * The tab is normalized first because it decides whether the variant and the breath are
     * resolved at all. The variant is validated only for the render tab; other tabs get
     * water_dragon. The breath is resolved only for the slash tab; other tabs get an empty string.
     * All four syncTo calls run before the open packet is sent.
     */
    private static int openVisualTuner(
            CommandSourceStack source,
            @Nullable String tabId,
            @Nullable String variantId,
            @Nullable String breathName
    ) {
        try {
            ServerPlayer player = source.m_81375_();
            String normalizedTab = normalizeVisualTunerTab(tabId);
            String normalizedVariant = "render".equals(normalizedTab)
                    ? resolveRenderTunerVariant(variantId)
                    : "water_dragon";
            String normalizedBreath = "slash".equals(normalizedTab)
                    ? resolveSlashTunerBreath(player, breathName).name()
                    : "";
            ServerRenderTunerConfigService.syncTo(player);
            ServerSlashFxConfigService.syncTo(player);
            ServerSheetFxGlobalConfigService.syncTo(player);
            ServerMarksRenderConfigService.syncTo(player);
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new S2C_OpenVisualTuner(normalizedTab, normalizedVariant, normalizedBreath)
            );
            // A blank tab is reported as 'default'; for example, /kc config visual produces
            // 'Opened visual tuner (default).'
            source.m_288197_(() -> Component.m_237113_("Opened visual tuner (" + (normalizedTab.isBlank() ? "default" : normalizedTab) + ")."), false);
            return 1;
        } catch (IllegalArgumentException ex) {
            // Tab, variant and breath validation failures carry user-facing text, so their message
            // becomes the error. Java requires this narrower catch to come before the generic
            // Exception catch.
            source.m_81352_(Component.m_237113_(ex.getMessage()));
            return 0;
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
    }

    /**
     * Null or blank means water_dragon. Both the known-variant check and the normalization come
     * from GeckoRenderTunerVariants, so the returned spelling is whatever that class treats as
     * canonical, not necessarily what the user typed.
     */
    private static String resolveRenderTunerVariant(@Nullable String variantId) {
        String requestedVariant = (variantId == null || variantId.isBlank())
                ? "water_dragon"
                : variantId;
        if (!GeckoRenderTunerVariants.isKnownVariant(requestedVariant)) {
            throw new IllegalArgumentException("Unknown render tuner variant: " + requestedVariant);
        }
        return GeckoRenderTunerVariants.normalizeVariant(requestedVariant);
    }

    /**
     * Null or blank maps to an empty string. Otherwise the tab is lowercased with Locale.ROOT and
     * only render, slash, sheetfx and marks are accepted. For example, 'SLASH' returns 'slash',
     * while 'fx' throws with the original text in the message.
     */
    private static String normalizeVisualTunerTab(@Nullable String tabId) {
        if (tabId == null || tabId.isBlank()) {
            return "";
        }
        String normalized = tabId.toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "render", "slash", "sheetfx", "marks" -> normalized;
            default -> throw new IllegalArgumentException("Unknown visual tuner category: " + tabId);
        };
    }

    /**
     * Combat tools require level 2 in addition to the root gate. push sits directly under combat;
     * the other five branches come from the builders called here.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCombatCategory() {
        LiteralArgumentBuilder<CommandSourceStack> combat =
                Commands.m_82127_("combat")
                        .requires(s -> s.m_6761_(2));

        combat.then(buildDamageCommand());
        combat.then(buildAuraCommand());
        combat.then(buildControlCommand());
        combat.then(buildMarkCommand());
        combat.then(buildTargetCommand());

        // push takes a multi-entity selector and three components, each limited to -10..10.
        // pushEntities skips entities that are not living.
        combat.then(Commands.m_82127_("push")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("x", FloatArgumentType.floatArg(-10, 10))
                                .then(Commands.m_82129_("y", FloatArgumentType.floatArg(-10, 10))
                                        .then(Commands.m_82129_("z", FloatArgumentType.floatArg(-10, 10))
                                                .executes(ctx -> pushEntities(ctx.getSource(),
                                                        EntityArgument.m_91461_(ctx, "targets"),
                                                        FloatArgumentType.getFloat(ctx, "x"),
                                                        FloatArgumentType.getFloat(ctx, "y"),
                                                        FloatArgumentType.getFloat(ctx, "z"))))))));

        return combat;
    }

    // =========================================================================
    // damage attack bonus|reduction / defense bonus|reduction / clear / info / deal
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildDamageCommand() {
        // The four modifier leaves share one shape: targets, then percent (0.01 to 10.0, a
        // fraction where 0.5 means 50%), then seconds (1 to 600). Only the type key passed to
        // applyDamageModifier differs between them.
        LiteralArgumentBuilder<CommandSourceStack> damage =
                Commands.m_82127_("damage");

        // These literal keys must match the cases in applyDamageModifier's switch. A key with no
        // matching case applies nothing, yet the target is still counted in the result.
        damage.then(Commands.m_82127_("attack")
                        .then(Commands.m_82127_("bonus")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0.01f, 10.0f))
                                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 600))
                                                        .executes(ctx -> applyDamageModifier(ctx.getSource(),
                                                                EntityArgument.m_91461_(ctx, "targets"),
                                                                FloatArgumentType.getFloat(ctx, "percent"),
                                                                IntegerArgumentType.getInteger(ctx, "seconds"),
                                                                "attack_bonus"))))))
                        .then(Commands.m_82127_("reduction")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0.01f, 10.0f))
                                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 600))
                                                        .executes(ctx -> applyDamageModifier(ctx.getSource(),
                                                                EntityArgument.m_91461_(ctx, "targets"),
                                                                FloatArgumentType.getFloat(ctx, "percent"),
                                                                IntegerArgumentType.getInteger(ctx, "seconds"),
                                                                "attack_reduction")))))));

        damage.then(Commands.m_82127_("defense")
                        .then(Commands.m_82127_("bonus")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0.01f, 10.0f))
                                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 600))
                                                        .executes(ctx -> applyDamageModifier(ctx.getSource(),
                                                                EntityArgument.m_91461_(ctx, "targets"),
                                                                FloatArgumentType.getFloat(ctx, "percent"),
                                                                IntegerArgumentType.getInteger(ctx, "seconds"),
                                                                "defense_bonus"))))))
                        .then(Commands.m_82127_("reduction")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0.01f, 10.0f))
                                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 600))
                                                        .executes(ctx -> applyDamageModifier(ctx.getSource(),
                                                                EntityArgument.m_91461_(ctx, "targets"),
                                                                FloatArgumentType.getFloat(ctx, "percent"),
                                                                IntegerArgumentType.getInteger(ctx, "seconds"),
                                                                "defense_reduction")))))));

        // Calls DamageModifierApi.clearAllModifiers on each living target. It does not filter by
        // the kc_command source that these commands use when adding.
        damage.then(Commands.m_82127_("clear")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .executes(ctx -> clearDamageModifiers(ctx.getSource(),
                                EntityArgument.m_91461_(ctx, "targets")))));

        // info takes a single entity of any type; the handler rejects entities that are not
        // living.
        damage.then(Commands.m_82127_("info")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> showDamageInfo(ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target")))));

        // deal accepts 0 to 100,000 damage. Without the attacker argument, the command's own
        // source entity becomes the attacker when it is living; otherwise no attacker is used.
        damage.then(Commands.m_82127_("deal")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.0f, 100000.0f))
                                .executes(ctx -> dealCombatDamage(ctx.getSource(),
                                        EntityArgument.m_91452_(ctx, "target"),
                                        FloatArgumentType.getFloat(ctx, "amount"),
                                        null))
                                .then(Commands.m_82129_("attacker", EntityArgument.m_91449_())
                                        .executes(ctx -> dealCombatDamage(ctx.getSource(),
                                                EntityArgument.m_91452_(ctx, "target"),
                                                FloatArgumentType.getFloat(ctx, "amount"),
                                                EntityArgument.m_91452_(ctx, "attacker")))))));

        return damage;
    }

    // =========================================================================
    // aura set|off|max|info
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildAuraCommand() {
        // Aura commands act only on the caller's own flame stacks. set takes 0 to 20, off is set 0
        // and max is set 20, and all of them go through setAuraStacks.
        LiteralArgumentBuilder<CommandSourceStack> aura =
                Commands.m_82127_("aura");

        aura.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("stacks", IntegerArgumentType.integer(0, 20))
                        .executes(ctx -> setAuraStacks(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "stacks")))));

        aura.then(Commands.m_82127_("off")
                .executes(ctx -> setAuraStacks(ctx.getSource(), 0)));

        aura.then(Commands.m_82127_("max")
                .executes(ctx -> setAuraStacks(ctx.getSource(), 20)));

        aura.then(Commands.m_82127_("info")
                .executes(ctx -> showAuraInfo(ctx.getSource())));

        return aura;
    }

    // =========================================================================
    // control silence|root|stasis / paralysis / clear
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildControlCommand() {
        // silence, root and stasis take 1 to 3,600 seconds and an optional player target.
        // paralysis is the only leaf that accepts any entity, and its duration comes from config
        // rather than an argument.
        LiteralArgumentBuilder<CommandSourceStack> control =
                Commands.m_82127_("control");

        control.then(Commands.m_82127_("silence")
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                        .executes(ctx -> applyControl(ctx.getSource(),
                                ctx.getSource().m_81375_(),
                                IntegerArgumentType.getInteger(ctx, "seconds"), "silence"))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> applyControl(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "target"),
                                        IntegerArgumentType.getInteger(ctx, "seconds"), "silence")))));

        control.then(Commands.m_82127_("root")
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                        .executes(ctx -> applyControl(ctx.getSource(),
                                ctx.getSource().m_81375_(),
                                IntegerArgumentType.getInteger(ctx, "seconds"), "root"))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> applyControl(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "target"),
                                        IntegerArgumentType.getInteger(ctx, "seconds"), "root")))));

        control.then(Commands.m_82127_("stasis")
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                        .executes(ctx -> applyControl(ctx.getSource(),
                                ctx.getSource().m_81375_(),
                                IntegerArgumentType.getInteger(ctx, "seconds"), "stasis"))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> applyControl(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "target"),
                                        IntegerArgumentType.getInteger(ctx, "seconds"), "stasis")))));

        // The target here is a general entity argument, so mobs can be paralyzed too.
        // applyThunderParalysis rejects non-living entities and reports when
        // ThunderParalysis.apply refuses.
        control.then(Commands.m_82127_("paralysis")
                .executes(ctx -> applyThunderParalysis(ctx.getSource(),
                        ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> applyThunderParalysis(ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target")))));

        // clear accepts only player targets, like silence, root and stasis.
        control.then(Commands.m_82127_("clear")
                .executes(ctx -> clearControl(ctx.getSource(),
                        ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> clearControl(ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "target")))));

        return control;
    }

    // =========================================================================
    // mark add|set|clear|list
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildMarkCommand() {
        // Mark commands act on the caller, never on a target. Ids are suggested from MarkId.id()
        // and normalized before lookup, so a namespaced or level-suffixed spelling still resolves.
        LiteralArgumentBuilder<CommandSourceStack> mark =
                Commands.m_82127_("mark");

        // Without seconds, add uses 5 seconds. The level is not an argument here; addMark picks it
        // from the mark id.
        mark.then(Commands.m_82127_("add")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (MarkId m : MarkId.values()) builder.suggest(m.id());
                            return builder.buildFuture();
                        })
                        .executes(ctx -> addMark(ctx.getSource(),
                                StringArgumentType.getString(ctx, "id"), 5))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 600))
                                .executes(ctx -> addMark(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "seconds"))))));

        // set takes a level from 0 to 10 and optional seconds from 0 to 600. Leaving seconds out
        // passes 0, which becomes a duration of 0 ticks.
        mark.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (MarkId m : MarkId.values()) builder.suggest(m.id());
                            return builder.buildFuture();
                        })
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 10))
                                .executes(ctx -> setMark(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "level"), 0))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 600))
                                        .executes(ctx -> setMark(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"),
                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                IntegerArgumentType.getInteger(ctx, "seconds")))))));

        // clear removes one mark by id. prepareCombat is the path that clears every MarkId in a
        // loop.
        mark.then(Commands.m_82127_("clear")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (MarkId m : MarkId.values()) builder.suggest(m.id());
                            return builder.buildFuture();
                        })
                        .executes(ctx -> clearMark(ctx.getSource(),
                                StringArgumentType.getString(ctx, "id")))));

        // list prints the known ids only; it does not show which marks the caller currently
        // carries.
        mark.then(Commands.m_82127_("list")
                .executes(ctx -> listMarks(ctx.getSource())));

        return mark;
    }


    /**
     * Targeting commands find the acting NPC by name near the caller through findNpcByName. The
     * npc argument is a quotable string, so names containing '#' can be passed in quotes. The
     * final target argument is greedy and takes the rest of the line.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTargetCommand() {
        var target = Commands.m_82127_("target");

        // Suggestion provider for nearby NPCs by profile id, numbered when a profile appears more than once
        SuggestionProvider<CommandSourceStack> npcSuggester = (ctx, suggestions) -> {
            // Lists slayer NPCs in the 64-block box around a player caller, nearest first. A first
            // pass counts NPCs per simple profile id. A second pass numbers them in distance
            // order, so with two NPCs of one profile the nearer becomes '#1' and the farther '#2',
            // which matches the index that findNpcByName parses. Non-player sources receive no
            // suggestions.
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
                        // Duplicates are wrapped in double quotes because the npc argument is a
                        // Brigadier string argument, whose unquoted form does not allow '#'.
                        // Quoted, "guard#2" arrives at the handler as guard#2.
                        suggestions.suggest("\"" + simpleId + "#" + idx + "\"",
                                Component.m_237113_(npc.getProfile().displayName() + " #" + idx + "/" + count));
                    }
                }
            }
            return suggestions.buildFuture();
        };

        // Shared suggestion provider for target arguments: nearest + player + npcs
        SuggestionProvider<CommandSourceStack> targetSuggester = (ctx, suggestions) -> {
            // Uses the same numbering as npcSuggester, preceded by the keywords nearest and
            // player, which findTargetByName checks first. Here NPCs are numbered by distance from
            // the caller, whereas findTargetByName orders candidates by distance from the acting
            // NPC.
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
                        // No quotes here, because the target argument is greedy and passes '#' and
                        // spaces through unchanged.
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
        target.then(Commands.m_82129_("npc", StringArgumentType.string())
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
                .then(Commands.m_82129_("target", StringArgumentType.greedyString())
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
        // The literal is 'entity', although the builder is named for spawning. It groups the
        // dummy, npc, demon and wisteria branches.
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
                    // These four words are suggestions only. spawnDemon treats any other word as
                    // normal, so a typo still spawns normal demons.
                    suggestions.suggest("weak");
                    suggestions.suggest("normal");
                    suggestions.suggest("strong");
                    suggestions.suggest("random");
                    return suggestions.buildFuture();
                })
                .executes(ctx -> spawnDemon(ctx.getSource(), StringArgumentType.getString(ctx, "variant"), 1))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> spawnDemon(ctx.getSource(), StringArgumentType.getString(ctx, "variant"), IntegerArgumentType.getInteger(ctx, "amount"))));
        // spawn requires a variant word; the amount defaults to 1 and accepts 1 to 100.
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
        // Dummy commands search around the caller, except removeall, which scans every entity in
        // the source's level.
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
        // Every NPC branch filters out demon profiles with DemonProfiles.isDemonProfileId, so
        // demon profiles are reachable only through the demon branch.
        var npc = Commands.m_82127_("npc");

        // entity npc spawn <profile> [amount]
        var npcProfileArg = Commands.m_82129_("profile", StringArgumentType.string())
                .suggests((ctx, suggestions) -> {
                    // Suggests the id without its namespace ('ns:name' becomes 'name') and shows
                    // the full id as the tooltip. resolveSlayerProfileId accepts either spelling.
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
        // spawn takes a profile and an optional amount from 1 to 100. The profile is a quotable
        // string whose unquoted form does not allow ':', so a full namespaced id must be quoted;
        // the short name needs no quotes.
        npc.then(Commands.m_82127_("spawn").then(npcProfileArg));

        // entity npc remove <profile>
        npc.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("profile", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            // remove and removeall suggest full ids, and their handlers compare
                            // the argument with the NPC's profile id exactly and case-sensitively,
                            // so the short form that spawn accepts does not match here. The
                            // argument is greedy, so the ':' needs no quotes.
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

        // stats with no argument inspects the nearest NPC. With a greedy name it goes through
        // findNpcByName. The entity form skips name lookup and uses a selector instead.
        npc.then(Commands.m_82127_("stats")
                .executes(ctx -> showNpcStatsByName(ctx.getSource(), "nearest"))
                .then(Commands.m_82129_("npc", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            // Add "nearest" at the top
                            suggestions.suggest("nearest", Component.m_237113_("Closest nearby NPC"));
                            // Follows the same numbering as targetSuggester, and also offers each
                            // NPC's custom name when it has a non-blank one, so one NPC can appear
                            // twice in the list.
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
                                        // The custom name is checked for null before getString is
                                        // called, and a blank result is not suggested.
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
                            // Uses the same short-id suggestions as spawn; executeFindNpc resolves
                            // either spelling through resolveSlayerProfileId.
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
        // The bare command spawns design 4. A number from 1 to 5 picks a design directly. Any
        // other text goes to the greedy name node and through parseWisteriaDesign.
        var wisteria = Commands.m_82127_("wisteria");

        // The bare form is fixed to design 4 with the display variant 'normal'.
        wisteria.executes(ctx -> spawnWisteriaTree(ctx.getSource(), "normal", 4));
        // Both this integer node and the greedy name node accept plain digits. parseWisteriaDesign
        // also accepts '1' to '5', so either path yields the same design number.
        wisteria.then(
                Commands.m_82129_("design", IntegerArgumentType.integer(1, 5))
                        .executes(ctx -> spawnWisteriaTree(
                                ctx.getSource(), "normal", IntegerArgumentType.getInteger(ctx, "design")))
        );
        wisteria.then(
                Commands.m_82129_("design_name", StringArgumentType.greedyString())
                        .suggests((ctx, suggestions) -> {
                            // Both capitalizations are suggested, but parseWisteriaDesign
                            // lowercases its input, so each pair resolves to the same design.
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
                            // A null result means the text was neither a number from 1 to 5 nor a
                            // known name. The error lists examples and the command returns 0
                            // without spawning.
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

    /**
     * Returns 1 to 5, or null. The input is normalized first: NFD decomposition with combining
     * marks removed drops accents, then lowercasing, trimming, turning '_' and '-' into spaces,
     * and collapsing runs of whitespace. For example, 'Pequeño-3' becomes 'pequeno 3' and maps to
     * 3, and '  GRAND_2 ' becomes 'grand 2' and maps to 5.
     */
    private static Integer parseWisteriaDesign(String rawToken) {
        if (rawToken == null || rawToken.isBlank()) return null;

        String normalized = Normalizer.normalize(rawToken, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .trim()
                .replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("\\s+", " ");

        // Digits are tried first. A number outside 1 to 5, such as '7', falls through to the name
        // switch, which has no numeric cases and returns null.
        try {
            int asNumber = Integer.parseInt(normalized);
            if (asNumber >= 1 && asNumber <= 5) return asNumber;
        } catch (NumberFormatException ignored) {
        }

        // Short forms are s1 to s3 or p1 to p3 for the small trees and g1 and g2 for the grand
        // ones. Each case maps to the same index that spawnWisteriaTree uses in its file array.
        return switch (normalized) {
            case "small 1", "pequeno 1", "s1", "p1" -> 1;
            case "small 2", "pequeno 2", "s2", "p2" -> 2;
            case "small 3", "pequeno 3", "s3", "p3" -> 3;
            case "grand 1", "grande 1", "g1" -> 4;
            case "grand 2", "grande 2", "g2" -> 5;
            default -> null;
        };
    }

    /**
     * Places a tree about 10 blocks ahead of a player caller. design must be 1 to 5, which both
     * callers guarantee, because it indexes arrays whose slot 0 is an empty placeholder.
     * variantName is used only in the feedback text; the tree variant is fixed to NORMAL.
     */
    private static int spawnWisteriaTree(CommandSourceStack src, String variantName, int design) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        WisteriaTreeGenerator.Variant variant = WisteriaTreeGenerator.Variant.NORMAL;
        ServerLevel level = player.m_284548_();

        // Spawn at player position + look direction (10 blocks forward)
        Vec3 look = player.m_20154_();
        // Only the x and z look components are used, each scaled by 10 and rounded. For example,
        // look x 0.6 and z -0.8 gives an offset of (6, 0, -8). The y offset is 0, so the base sits
        // at the caller's own block height.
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
        // Display names share their index with schematicFiles, so design 4 shows as 'Grand 1' and
        // loads the fourth file.
        String[] designNames = new String[]{"", "Small 1", "Small 2", "Small 3", "Grand 1", "Grand 2"};
        // The schematic is loaded on each call; a null return sends the request to the procedural
        // generator below.
        ParsedSchematic schematic = SchemSchematicLoader.load(schematicFiles[design]);

        int blocksPlaced;
        // The schematic path and the generator path both produce a block count, which is reported
        // in the feedback.
        if (schematic != null) {
            // Random rotation per invocation.
            int rotation = level.m_213780_().m_188503_(4);
            // The rotation drawn just above with bound 4 is passed to the placer along with the
            // fixed NORMAL variant, so one design can face different ways from call to call.
            blocksPlaced = SchematicTreePlacer.place(level, spawnPos, schematic, variant, rotation);
        } else {
            // No schematic loaded: fall back to the procedural generator
            WisteriaTreeGenerator generator = new WisteriaTreeGenerator(
                    level, spawnPos, variant, Math.min(design, 4));
            // The generator receives min(design, 4), so a Grand 2 request (5) is generated as
            // design 4 when its schematic is unavailable.
            blocksPlaced = generator.generate();
        }

        // Capitalizes the first letter, so 'normal' becomes 'Normal'. variantName must be
        // non-empty, and both callers pass 'normal'.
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
        // Visual-effect tools with no check beyond the root gate. Each sub-builder is independent
        // of the others.
        var fx = Commands.m_82127_("fx");
        fx.then(buildSpriteCommand());
        fx.then(buildEffekCommand());
        fx.then(buildAnimCommand());
        fx.then(buildGeckoCommand());
        fx.then(buildScreenCommand());
        return fx;
    }


    /* ====================== SPRITE ====================== */

    private static LiteralArgumentBuilder<CommandSourceStack> buildSpriteCommand() {
        LiteralArgumentBuilder<CommandSourceStack> sprite = Commands.m_82127_("sprite");

        // The folder alone plays with defaults: 2 ticks per frame, distance 2, no offsets, scale
        // 1, yaw 0, pitch 90, with flipU and emissive on. Supplying any further argument means
        // supplying all nine, because only the deepest node of the chain below can execute.
        RequiredArgumentBuilder<CommandSourceStack, String> folderArg = Commands.m_82129_("folder", StringArgumentType.word())
                .executes(ctx -> playSpriteEffect(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "folder"),
                        2, 2.0F, 0.0F, 0.0F, 1.0F, 0.0F, 90.0F, true, true
                ));

        // flipU and emissive are the integers 0 or 1 rather than booleans, and are converted with
        // != 0.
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
        // Effekseer paths are typed in dot notation ('folder.effect') because the word argument
        // does not accept '/'. Each handler converts the dots back to slashes. Suggestions come
        // from the cached scan of the mod's effeks folder.
        LiteralArgumentBuilder<CommandSourceStack> effek = Commands.m_82127_("effek");

        effek.then(Commands.m_82127_("status")
                .executes(ctx -> showEffekStatus(ctx.getSource())));

        effek.then(Commands.m_82127_("list")
                .executes(ctx -> listEffekEffects(ctx.getSource())));

        // reload nulls the cache so that the next read rescans the mod file.
        effek.then(Commands.m_82127_("reload")
                .executes(ctx -> reloadEffekCache(ctx.getSource())));

        // play spawns at the caller's position. scale defaults to 1, rotY to the caller's yaw, and
        // rotX and rotZ to 0. rotX can only be given together with rotZ, since only the rotZ node
        // is executable after it.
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

        // front requires both a distance (0.1 to 50) and a scale; neither has a default.
        effek.then(Commands.m_82127_("front")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((ctx, builder) -> suggestEffekPaths(builder))
                        .then(Commands.m_82129_("distance", FloatArgumentType.floatArg(0.1f, 50.0f))
                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01f, 100.0f))
                                        .executes(ctx -> playEffekFront(ctx.getSource(), StringArgumentType.getString(ctx, "path"), FloatArgumentType.getFloat(ctx, "distance"), FloatArgumentType.getFloat(ctx, "scale")))))));

        // entity attaches the effect to the caller with a zero offset, and feet uses spawnAtFeet.
        // Both require a scale argument.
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
        // Player-animation commands. Animation ids live under a 'player_animation/' path.
        // Suggestions and listings strip that prefix for readability, and playAnimation adds it
        // back.
        LiteralArgumentBuilder<CommandSourceStack> anim = Commands.m_82127_("anim");

        // anim play <id>
        anim.then(Commands.m_82127_("play")
                .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                        .suggests((ctx, builder) -> {
                            // Suggest all built-ins; display without the 'player_animation/' prefix
                            List<ResourceLocation> list = AnimationAssets.listBuiltinAnimations();
                            // The LinkedHashSet keeps asset order and drops duplicates that can
                            // appear once the prefix is stripped, for example when both 'a' and
                            // 'player_animation/a' exist in one namespace.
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
                                // The group is the first folder after the prefix, and a file at
                                // the top level belongs to '(root)'. For example,
                                // 'player_animation/combat/slash1' gives 'combat'. listAnimations
                                // and listAnimationGroup derive groups the same way.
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
        // The registry is initialized while the tree is built, and again in every gecko handler
        // and suggestion provider below.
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

        // animlist with a category prints every animation of every file in that category.
        // modellist with a category keeps the models whose validAnimCategories include it. Both
        // suggest the same set, the registry's animation categories.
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

        // gecko spawn defaults to no animation, 10 seconds, follow off, matchYaw on, loop off and
        // fullbright off, and each later argument requires all the earlier ones. stop removes
        // every GeckoVisualEntity within 10 blocks of the caller.
        gecko.then(Commands.m_82127_("stop")
                .executes(ctx -> stopNearbyGeckoEntities(ctx.getSource())));

        // reload rebuilds the registry and reports the new counts.
        gecko.then(Commands.m_82127_("reload")
                .executes(ctx -> reloadGeckoRegistry(ctx.getSource())));

        return gecko;
    }


    // ════════════════════════════════════════════
    //  Screen Commands
    // ════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildScreenCommand() {
        // Every effect leaf sends an S2C_ScreenEffect to the caller only, so a non-player source
        // gets 'Must be run by a player' and nothing is sent. shake defaults to 0.5 seconds,
        // frequency 20 and decay on; fov defaults to 0.5 seconds and tilt to 0.3 seconds.
        var root = Commands.m_82127_("screen");

        // ── screen shake <intensity> [duration] [frequency] [decay]
        root.then(Commands.m_82127_("shake")
                .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.1f, 30f))
                        .executes(ctx -> triggerShake(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), 0.5f, 20f, true))
                        .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 10f))
                                .executes(ctx -> triggerShake(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), FloatArgumentType.getFloat(ctx, "duration"), 20f, true))
                                .then(Commands.m_82129_("frequency", FloatArgumentType.floatArg(1f, 100f))
                                        .executes(ctx -> triggerShake(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), FloatArgumentType.getFloat(ctx, "duration"), FloatArgumentType.getFloat(ctx, "frequency"), true))
                                        .then(Commands.m_82129_("decay", BoolArgumentType.bool())
                                                .executes(ctx -> triggerShake(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), FloatArgumentType.getFloat(ctx, "duration"), FloatArgumentType.getFloat(ctx, "frequency"), BoolArgumentType.getBool(ctx, "decay")))
                                        )
                                )
                        )
                )
        );

        // ── screen fov <delta> [duration]
        root.then(Commands.m_82127_("fov")
                .then(Commands.m_82129_("delta", FloatArgumentType.floatArg(-180, 180))
                        .executes(ctx -> triggerFov(ctx.getSource(), FloatArgumentType.getFloat(ctx, "delta"), 0.5f))
                        .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 10f))
                                .executes(ctx -> triggerFov(ctx.getSource(), FloatArgumentType.getFloat(ctx, "delta"), FloatArgumentType.getFloat(ctx, "duration")))
                        )
                )
        );

        // ── screen tilt <angle> [duration]
        root.then(Commands.m_82127_("tilt")
                .then(Commands.m_82129_("angle", FloatArgumentType.floatArg(-45, 45))
                        .executes(ctx -> triggerTilt(ctx.getSource(), FloatArgumentType.getFloat(ctx, "angle"), 0.3f))
                        .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 5f))
                                .executes(ctx -> triggerTilt(ctx.getSource(), FloatArgumentType.getFloat(ctx, "angle"), FloatArgumentType.getFloat(ctx, "duration")))
                        )
                )
        );

        // ── screen vignette <color> <alpha> [duration]
        root.then(Commands.m_82127_("vignette")
                .then(Commands.m_82129_("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // These are suggestions only: any hex text is accepted, and
                            // unparseable text turns white in parseHexColor. Alpha is required for
                            // vignette; duration defaults to 1 second.
                            builder.suggest("000000"); // Black
                            builder.suggest("FF0000"); // Red
                            builder.suggest("FF5500"); // Orange
                            builder.suggest("0066FF"); // Blue
                            builder.suggest("FFFF00"); // Yellow
                            builder.suggest("8844FF"); // Purple
                            return builder.buildFuture();
                        })
                        .then(Commands.m_82129_("alpha", FloatArgumentType.floatArg(0.1f, 1.0f))
                                .executes(ctx -> triggerVignette(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), 1.0f))
                                .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 30f))
                                        .executes(ctx -> triggerVignette(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), FloatArgumentType.getFloat(ctx, "duration")))
                                )
                        )
                )
        );

        // ── screen flash <color> [alpha] [duration]
        root.then(Commands.m_82127_("flash")
                .then(Commands.m_82129_("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // When omitted, flash uses alpha 0.5 and a duration of 0.2 seconds.
                            builder.suggest("FFFFFF");
                            builder.suggest("FF0000");
                            builder.suggest("FFFF00");
                            builder.suggest("00FF00");
                            return builder.buildFuture();
                        })
                        .executes(ctx -> triggerFlash(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), 0.5f, 0.2f))
                        .then(Commands.m_82129_("alpha", FloatArgumentType.floatArg(0.1f, 1.0f))
                                .executes(ctx -> triggerFlash(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), 0.2f))
                                .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.05f, 5f))
                                        .executes(ctx -> triggerFlash(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), FloatArgumentType.getFloat(ctx, "duration")))
                                )
                        )
                )
        );

        // ── screen tint <color> <alpha> [duration] [pulse]
        root.then(Commands.m_82127_("tint")
                .then(Commands.m_82129_("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // tint requires alpha (0.05 to 0.5); duration defaults to 2 seconds
                            // and pulse to 0.
                            builder.suggest("FF4400");
                            builder.suggest("0066FF");
                            builder.suggest("FFFF00");
                            builder.suggest("88FFAA");
                            builder.suggest("8844FF");
                            builder.suggest("FFDD00");
                            return builder.buildFuture();
                        })
                        .then(Commands.m_82129_("alpha", FloatArgumentType.floatArg(0.05f, 0.5f))
                                .executes(ctx -> triggerTint(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), 2.0f, 0f))
                                .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 60f))
                                        .executes(ctx -> triggerTint(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), FloatArgumentType.getFloat(ctx, "duration"), 0f))
                                        .then(Commands.m_82129_("pulse", FloatArgumentType.floatArg(0f, 20f))
                                                .executes(ctx -> triggerTint(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), FloatArgumentType.getFloat(ctx, "duration"), FloatArgumentType.getFloat(ctx, "pulse")))
                                        )
                                )
                        )
                )
        );

        // ── screen shader <grayscale|chromatic|blur|off>
        root.then(Commands.m_82127_("shader")
                .then(Commands.m_82127_("grayscale")
                        .executes(ctx -> triggerShader(ctx.getSource(), "grayscale"))
                )
                .then(Commands.m_82127_("chromatic")
                        .executes(ctx -> triggerShader(ctx.getSource(), "chromatic"))
                )
                .then(Commands.m_82127_("blur")
                        .executes(ctx -> triggerShader(ctx.getSource(), "radial_blur"))
                )
                .then(Commands.m_82127_("off")
                        .executes(ctx -> triggerShaderOff(ctx.getSource()))
                )
        );

        // ── screen preset <damage|impact|technique|concentration|lowhealth>
        root.then(Commands.m_82127_("preset")
                .then(Commands.m_82127_("damage")
                        .executes(ctx -> triggerPresetDamage(ctx.getSource()))
                )
                .then(Commands.m_82127_("impact")
                        .executes(ctx -> triggerPresetImpact(ctx.getSource()))
                )
                .then(Commands.m_82127_("technique")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Preset colours are names rather than hex.
                                    // triggerPresetTechnique maps them, also accepting 'fire' and
                                    // 'lightning', and turns any other word into white.
                                    builder.suggest("flame");
                                    builder.suggest("water");
                                    builder.suggest("thunder");
                                    builder.suggest("wind");
                                    builder.suggest("moon");
                                    builder.suggest("sun");
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> triggerPresetTechnique(ctx.getSource(), StringArgumentType.getString(ctx, "color")))
                        )
                )
                .then(Commands.m_82127_("concentration")
                        .executes(ctx -> triggerPresetConcentration(ctx.getSource()))
                )
                .then(Commands.m_82127_("lowhealth")
                        .executes(ctx -> triggerPresetLowHealth(ctx.getSource()))
                )
        );

        // ── screen chromatic <light|medium|heavy|intense> | <intensity> [duration]
        root.then(Commands.m_82127_("chromatic")
                .then(Commands.m_82127_("light")
                        .executes(ctx -> triggerChromaticPreset(ctx.getSource(), "light"))
                )
                .then(Commands.m_82127_("medium")
                        .executes(ctx -> triggerChromaticPreset(ctx.getSource(), "medium"))
                )
                .then(Commands.m_82127_("heavy")
                        .executes(ctx -> triggerChromaticPreset(ctx.getSource(), "heavy"))
                )
                .then(Commands.m_82127_("intense")
                        .executes(ctx -> triggerChromaticPreset(ctx.getSource(), "intense"))
                )
                .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.001f, 0.1f))
                        .executes(ctx -> triggerChromatic(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), 0.4f))
                        .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 5f))
                                .executes(ctx -> triggerChromatic(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), FloatArgumentType.getFloat(ctx, "duration")))
                        )
                )
        );

        // ── screen speedlines <dash|burst|zoom> <color>
        root.then(Commands.m_82127_("speedlines")
                .then(Commands.m_82127_("dash")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSpeedLinesPreset(ctx.getSource(), "dash", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("burst")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSpeedLinesPreset(ctx.getSource(), "burst", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("zoom")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSpeedLinesPreset(ctx.getSource(), "zoom", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                // screen speedlines <color> <alpha> <duration> — custom
                .then(Commands.m_82129_("color", StringArgumentType.word())
                        .suggests(BREATH_COLOR_SUGGESTER)
                        .then(Commands.m_82129_("alpha", FloatArgumentType.floatArg(0.1f, 1.0f))
                                .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 5f))
                                        .executes(ctx -> triggerSpeedLines(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color")), FloatArgumentType.getFloat(ctx, "alpha"), FloatArgumentType.getFloat(ctx, "duration")))
                                )
                        )
                )
        );

        // ── screen slash <pattern> <color>
        root.then(Commands.m_82127_("slash")
                .then(Commands.m_82127_("diagonal")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSlash(ctx.getSource(), "diagonal", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("cross")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSlash(ctx.getSource(), "cross", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("triple")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSlash(ctx.getSource(), "triple", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("star")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerSlash(ctx.getSource(), "star", parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
        );

        // ── screen radialblur <power|focus|dash> / <intensity> <duration>
        root.then(Commands.m_82127_("radialblur")
                .then(Commands.m_82127_("power")
                        .executes(ctx -> triggerRadialBlurPreset(ctx.getSource(), "powerrelease"))
                )
                .then(Commands.m_82127_("focus")
                        .executes(ctx -> triggerRadialBlurPreset(ctx.getSource(), "focus"))
                )
                .then(Commands.m_82127_("dash")
                        .executes(ctx -> triggerRadialBlurPreset(ctx.getSource(), "dash"))
                )
                // Custom params
                .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.1f, 1.0f))
                        .then(Commands.m_82129_("duration", FloatArgumentType.floatArg(0.1f, 5f))
                                .executes(ctx -> triggerRadialBlur(ctx.getSource(), FloatArgumentType.getFloat(ctx, "intensity"), FloatArgumentType.getFloat(ctx, "duration")))
                        )
                )
        );

        // ── screen trauma <light|medium|heavy|devastating|max|clear> / <amount>
        root.then(Commands.m_82127_("trauma")
                .then(Commands.m_82127_("light")
                        .executes(ctx -> triggerTrauma(ctx.getSource(), 0.15f))
                )
                .then(Commands.m_82127_("medium")
                        .executes(ctx -> triggerTrauma(ctx.getSource(), 0.3f))
                )
                .then(Commands.m_82127_("heavy")
                        .executes(ctx -> triggerTrauma(ctx.getSource(), 0.5f))
                )
                .then(Commands.m_82127_("devastating")
                        .executes(ctx -> triggerTrauma(ctx.getSource(), 0.8f))
                )
                .then(Commands.m_82127_("max")
                        .executes(ctx -> triggerTrauma(ctx.getSource(), 1.0f))
                )
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> triggerClearTrauma(ctx.getSource()))
                )
                // Custom amount
                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0f, 1f))
                        .executes(ctx -> triggerTrauma(ctx.getSource(), FloatArgumentType.getFloat(ctx, "amount")))
                )
        );

        // ── screen freeze <micro|light|medium|heavy|dramatic> / <frames>
        root.then(Commands.m_82127_("freeze")
                .then(Commands.m_82127_("micro")
                        .executes(ctx -> triggerFreeze(ctx.getSource(), 2))
                )
                .then(Commands.m_82127_("light")
                        .executes(ctx -> triggerFreeze(ctx.getSource(), 3))
                )
                .then(Commands.m_82127_("medium")
                        .executes(ctx -> triggerFreeze(ctx.getSource(), 5))
                )
                .then(Commands.m_82127_("heavy")
                        .executes(ctx -> triggerFreeze(ctx.getSource(), 7))
                )
                .then(Commands.m_82127_("dramatic")
                        .executes(ctx -> triggerFreeze(ctx.getSource(), 12))
                )
                .then(Commands.m_82129_("frames", IntegerArgumentType.integer(1, 20))
                        .executes(ctx -> triggerFreeze(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "frames")))
                )
        );

        // ── screen combo <critical|technique|finisher|dashfx|parry|sword> <color>
        root.then(Commands.m_82127_("combo")
                .then(Commands.m_82127_("critical")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerComboCritical(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("technique")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerComboTechnique(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("finisher")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerComboFinisher(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("dashfx")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerComboDash(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
                .then(Commands.m_82127_("parry")
                        .executes(ctx -> triggerComboParry(ctx.getSource()))
                )
                .then(Commands.m_82127_("sword")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .suggests(BREATH_COLOR_SUGGESTER)
                                .executes(ctx -> triggerComboSword(ctx.getSource(), parseHexColor(StringArgumentType.getString(ctx, "color"))))
                        )
                )
        );

        // ── screen clear
        root.then(Commands.m_82127_("clear")
                .executes(ctx -> triggerClearAll(ctx.getSource()))
        );

        // ── screen config <camera|overlay|shader|intensity|info> <value>
        root.then(Commands.m_82127_("config")
                .then(Commands.m_82127_("camera")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setScreenConfig(ctx.getSource(), "camera", BoolArgumentType.getBool(ctx, "enabled")))
                        )
                )
                .then(Commands.m_82127_("overlay")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setScreenConfig(ctx.getSource(), "overlay", BoolArgumentType.getBool(ctx, "enabled")))
                        )
                )
                .then(Commands.m_82127_("shader")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setScreenConfig(ctx.getSource(), "shader", BoolArgumentType.getBool(ctx, "enabled")))
                        )
                )
                .then(Commands.m_82127_("intensity")
                        .then(Commands.m_82129_("multiplier", FloatArgumentType.floatArg(0f, 2f))
                                .executes(ctx -> setScreenConfig(ctx.getSource(), "intensity", FloatArgumentType.getFloat(ctx, "multiplier")))
                        )
                )
                .then(Commands.m_82127_("info")
                        .executes(ctx -> showScreenConfigInfo(ctx.getSource()))
                )
        );

        return root;
    }

    /**
     * Parses hex string (e.g. "FF0000") to int color.
     */
    private static int parseHexColor(String hex) {
        // Removes every '#' and parses base 16, so '#FF8800' gives 0xFF8800. Unparseable text such
        // as 'red' returns white instead of failing the command, as does 'FFFFFFFF', which exceeds
        // int range. Three-digit shorthand is not expanded: 'F00' parses as 0x000F00.
        try {
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFF; // Default white
        }
    }


    // ========== Screen Effect Commands ==========

    private static int triggerShake(CommandSourceStack src, float intensity, float duration, float frequency, boolean decay) {
        // This is the shape every trigger method shares. Only a ServerPlayer source gets the
        // packet, sent through PacketDistributor.PLAYER to that player, and the returned 1 or 0
        // becomes the command result.
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shake(intensity, duration, frequency, decay));
            // With intensity 5 and the defaults, this prints 'Shake: intensity=5.0 dur=0.50s
            // freq=20.0 decay=true'.
            src.m_288197_(() -> Component.m_237113_(String.format("Shake: intensity=%.1f dur=%.2fs freq=%.1f decay=%s", intensity, duration, frequency, decay)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Sends an FOV pulse. The command limits delta to -180..180, and the duration defaults to 0.5
     * seconds.
     */
    private static int triggerFov(CommandSourceStack src, float delta, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.fovPulse(delta, duration));
            src.m_288197_(() -> Component.m_237113_(String.format("FOV Pulse: delta=%.1f dur=%.2fs", delta, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * The command limits the tilt angle to -45..45 degrees; the duration defaults to 0.3 seconds.
     */
    private static int triggerTilt(CommandSourceStack src, float angle, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.tilt(angle, duration));
            src.m_288197_(() -> Component.m_237113_(String.format("Tilt: angle=%.1f deg dur=%.2fs", angle, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerVignette(CommandSourceStack src, int color, float alpha, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.vignette(color, alpha, duration));
            // %06X pads with leading zeros, so 0x0000FF prints as #0000FF.
            src.m_288197_(() -> Component.m_237113_(String.format("Vignette: color=#%06X alpha=%.2f dur=%.2fs", color, alpha, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Colour, alpha and duration go into the flash packet unchanged; the presets below reuse the
     * same factory.
     */
    private static int triggerFlash(CommandSourceStack src, int color, float alpha, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.flash(color, alpha, duration));
            src.m_288197_(() -> Component.m_237113_(String.format("Flash: color=#%06X alpha=%.2f dur=%.2fs", color, alpha, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * pulse 0 is the default from the command tree; the tint's other values are passed straight
     * through.
     */
    private static int triggerTint(CommandSourceStack src, int color, float alpha, float duration, float pulse) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.colorTint(color, alpha, duration, pulse));
            src.m_288197_(() -> Component.m_237113_(String.format("Tint: color=#%06X alpha=%.2f dur=%.2fs pulse=%.1f", color, alpha, duration, pulse)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerShader(CommandSourceStack src, String shaderName) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            // Builds kimetsucraft:shaders/post/<name>.json. The blur literal passes 'radial_blur',
            // so the file name differs from the command word.
            var shader = new ResourceLocation("kimetsucraft", "shaders/post/" + shaderName + ".json");
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shaderOn(shader));
            src.m_288197_(() -> Component.m_237113_("Shader enabled: " + shaderName), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Sends the shader-off packet without naming a shader.
     */
    private static int triggerShaderOff(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shaderOff());
            src.m_288197_(() -> Component.m_237113_("Shader disabled"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    // ========== Convenience Presets ==========

    private static int triggerPresetDamage(CommandSourceStack src) {
        // Presets send several packets one after another on the same channel to the same player:
        // here a shake, then a vignette, then a flash.
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shake(3.0f, 0.3f, 25.0f, true));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.vignette(0xFF0000, 0.4f, 0.5f));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.flash(0xFF0000, 0.3f, 0.1f));
            src.m_288197_(() -> Component.m_237113_("Preset: damage"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * The impact preset combines a stronger shake with a white flash and an FOV pulse of 10 over
     * 0.3 seconds.
     */
    private static int triggerPresetImpact(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shake(8.0f, 0.4f, 30.0f, true));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.flash(0xFFFFFF, 0.6f, 0.15f));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.fovPulse(10.0f, 0.3f));
            src.m_288197_(() -> Component.m_237113_("Preset: impact"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerPresetTechnique(CommandSourceStack src, String colorName) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            // Lowercases the word; 'fire' and 'lightning' are accepted as aliases that the
            // suggestion list does not show, and unknown names fall through to white. The chosen
            // colour feeds both the vignette and the flash.
            int color = switch (colorName.toLowerCase()) {
                case "fire", "flame" -> 0xFF4500;
                case "water" -> 0x0066FF;
                case "thunder", "lightning" -> 0xFFFF00;
                case "sun" -> 0xFFDD00;
                case "moon" -> 0x8844FF;
                case "wind" -> 0x88FFAA;
                default -> 0xFFFFFF;
            };
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.vignette(color, 0.3f, 1.0f));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.flash(color, 0.4f, 0.2f));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shake(4.0f, 0.3f, 20.0f, true));
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.fovPulse(8.0f, 0.4f));
            src.m_288197_(() -> Component.m_237113_("Preset: technique (" + colorName + ")"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * A single vignette lasting 5 seconds at alpha 0.7, as the feedback text states.
     */
    private static int triggerPresetConcentration(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.vignette(0x000000, 0.7f, 5.0f));
            src.m_288197_(() -> Component.m_237113_("Preset: concentration (5s)"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * A single tint lasting 5 seconds with pulse 3.
     */
    private static int triggerPresetLowHealth(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.colorTint(0x8B0000, 0.25f, 5.0f, 3.0f));
            src.m_288197_(() -> Component.m_237113_("Preset: low health (5s)"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Sends one clear-all packet; reversing the individual effects is left to the client.
     */
    private static int triggerClearAll(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.clearAll());
            src.m_288197_(() -> Component.m_237113_("All screen effects cleared"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    // ========== Configuration ==========

    private static int setScreenConfig(CommandSourceStack src, String setting, Object value) {
        src.m_288197_(() -> Component.m_237113_("Config updated: " + setting + " = " + value + " (Note: use client-side config for persistent settings)"), false);
        return 1;
    }

    /**
     * Prints help text only; it reads no configuration.
     */
    private static int showScreenConfigInfo(CommandSourceStack src) {
        src.m_288197_(() -> Component.m_237113_("Screen Effect Config:"), false);
        src.m_288197_(() -> Component.m_237113_("  Use '/kc fx screen config <setting> <value>' to adjust"), false);
        src.m_288197_(() -> Component.m_237113_("  Settings: camera, overlay, shader (on/off), intensity (0-2)"), false);
        return 1;
    }

    // ========== Screen Effect Advanced Commands ==========

    private static int triggerChromatic(CommandSourceStack src, float intensity, float duration) {
        // The command allows intensity 0.001 to 0.1, and the duration defaults to 0.4 seconds.
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.chromaticAberration(intensity, duration));
            src.m_288197_(() -> Component.m_237113_(String.format("Chromatic Aberration: intensity=%.3f dur=%.2fs", intensity, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * preset is one of the literal words light, medium, heavy or intense, sent as-is.
     */
    private static int triggerChromaticPreset(CommandSourceStack src, String preset) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.chromaticAberrationPreset(preset));
            src.m_288197_(() -> Component.m_237113_("Chromatic Aberration: " + preset), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * The line count is fixed at 24 and the last speedLines argument at 0; only the colour, the
     * second float and the duration come from the command.
     */
    private static int triggerSpeedLines(CommandSourceStack src, int color, float speed, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.speedLines(color, 24, speed, duration, 0));
            src.m_288197_(() -> Component.m_237113_(String.format("Speed Lines: color=#%06X speed=%.2f dur=%.2fs", color, speed, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * preset is dash, burst or zoom, passed straight to the packet factory together with the
     * parsed colour.
     */
    private static int triggerSpeedLinesPreset(CommandSourceStack src, String preset, int color) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.speedLinesPreset(preset, color));
            src.m_288197_(() -> Component.m_237113_(String.format("Speed Lines: %s color=#%06X", preset, color)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerSlash(CommandSourceStack src, String pattern, int color) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            // The screen slash looks up the caller's breath through resolveSlashTunerBreath. With
            // a null name it never throws, and falls back to WATER when the player has no breath.
            BreathType slashBreath = resolveSlashTunerBreath(sp, null);
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.screenSlash(pattern, color, slashBreath));
            src.m_288197_(() -> Component.m_237113_(String.format("Screen Slash: %s color=#%06X", pattern, color)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Custom radial blur with intensity 0.1 to 1 and duration 0.1 to 5 seconds.
     */
    private static int triggerRadialBlur(CommandSourceStack src, float intensity, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.radialBlur(intensity, duration));
            src.m_288197_(() -> Component.m_237113_(String.format("Radial Blur: intensity=%.2f dur=%.2fs", intensity, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * The 'power' literal sends the preset name 'powerrelease', so the command word and the preset
     * name differ.
     */
    private static int triggerRadialBlurPreset(CommandSourceStack src, String preset) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.radialBlurPreset(preset));
            src.m_288197_(() -> Component.m_237113_("Radial Blur: " + preset), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * The amount is 0.15, 0.3, 0.5, 0.8 or 1.0 from the presets, or a custom value from 0 to 1.
     * The feedback says 'added'; how amounts combine is up to the client.
     */
    private static int triggerTrauma(CommandSourceStack src, float amount) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.trauma(amount));
            src.m_288197_(() -> Component.m_237113_(String.format("Trauma added: %.2f", amount)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Sends a trauma-clear packet only; other running effects are left alone.
     */
    private static int triggerClearTrauma(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.clearTrauma());
            src.m_288197_(() -> Component.m_237113_("Trauma cleared"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * frames comes from the presets 2, 3, 5, 7 or 12, or from a custom value of 1 to 20.
     */
    private static int triggerFreeze(CommandSourceStack src, int frames) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.impactFreeze(frames));
            src.m_288197_(() -> Component.m_237113_(String.format("Impact Freeze: %d frames", frames)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    // ========== Combo Effect Commands ==========

    private static int triggerComboCritical(CommandSourceStack src, int color) {
        // Each combo trigger sends one combined packet, built by its own factory from the parsed
        // colour.
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.comboCritical(color));
            src.m_288197_(() -> Component.m_237113_("Combo: Critical Hit"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerComboTechnique(CommandSourceStack src, int color) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.comboTechnique(color));
            src.m_288197_(() -> Component.m_237113_("Combo: Technique Activation"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerComboFinisher(CommandSourceStack src, int color) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.comboFinisher(color));
            src.m_288197_(() -> Component.m_237113_("Combo: Finisher Attack"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerComboDash(CommandSourceStack src, int color) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.comboDash(color));
            src.m_288197_(() -> Component.m_237113_("Combo: Dash Effect"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    /**
     * Parry has no colour argument and always sends white.
     */
    private static int triggerComboParry(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.comboParry(0xFFFFFF));
            src.m_288197_(() -> Component.m_237113_("Combo: Parry Effect"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    private static int triggerComboSword(CommandSourceStack src, int color) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.comboSword(color));
            src.m_288197_(() -> Component.m_237113_("Combo: Sword Technique"), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

    // ========== Combat Reset / Prepare ==========

    private static int resetPlayer(CommandSourceStack src, Player p) {
        // パッシブのスタックを初期化
        PassiveSystem.clear(p);
        // Passive stacks are cleared before the capability is touched. resetPlayerData then sets
        // breath to NONE, level and exp to 0, every stat to 0, stamina to 0 and max stamina to
        // 100, empties techniques and cooldowns, and sets rank MIZUNOTO. A player without the
        // capability skips that part without notice but still gets the remaining steps.
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> resetPlayerData(p, cap));
        // HP を最大値以下に収める
        float max = p.m_21233_();
        // This runs after the capability reset, whose last step reapplies stat effects, so the
        // ceiling compared against is the one in force after the stats were zeroed. Health above
        // it is lowered; it is never raised.
        if (p.m_21223_() > max) p.m_21153_(max);
        // クライアントへ同期
        if (p instanceof ServerPlayer sp) {
            // syncRankChange is used here rather than BreathSync.to. The client reset packet that
            // follows is best effort: any Throwable from sending it is swallowed, so the command
            // still reports success.
            BreathSync.syncRankChange(sp);
            // クライアント側の状態もリセット（送信失敗は無視）
            try { KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2C_ClientReset()); } catch (Throwable ignored) {}
        }
        // Compared by reference with the source entity: resetting yourself reports 'yourself',
        // otherwise the player's name.
        String name = p == src.m_81373_() ? "yourself" : p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Reset complete for " + name), true);
        return 1;
    }

    /**
     * Readies a player for a fight without touching progression. It fills stamina, clears
     * cooldowns, zeroes combat-state timers and modifiers, restores health and food, and clears
     * flame stacks, the blazing chain, control effects, every mark and the damage modifiers.
     * BreathSync.to is the only sync call, made at the end for server players.
     */
    private static int prepareCombat(CommandSourceStack src, Player p) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> prepareCombatCap(cap));
        // prepareCombatState resets the combat state field by field and clears its damage
        // modifiers; DamageModifierApi.clearAllModifiers is then called again near the end of this
        // method.
        p.getCapability(CombatStateProvider.CAPABILITY)
            .ifPresent(s -> prepareCombatState(s));
        // HP 全回復
        p.m_21153_(p.m_21233_());
        // 満腹度を最大まで回復
        p.m_36324_().m_38705_(20);
        p.m_36324_().m_38717_(5.0f);
        // 状態異常・火傷をクリア
        p.m_21219_();
        p.m_20095_();
        // Flame state clear
        FlamePassiveSystem.resetStacks(p);
        BlazingChainSystem.clearChain(p.m_20148_());
        // Infra state clear
        ControlApi.clear(p);
        // Looping over MarkId.values() means a newly added mark type is cleared here without any
        // change to this method.
        for (MarkId mark : MarkId.values()) {
            MarksApi.clear(p, mark);
        }
        DamageModifierApi.clearAllModifiers(p);
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String name = p == src.m_81373_() ? "yourself" : p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Combat preparation complete for " + name), true);
        return 1;
    }


    /**
     * Prints a summary line, then a stats line, then a cooldown line only when the cooldown map is
     * not empty. The summary reads like 'Breath=WATER Lvl=5 Exp=12.0 Stamina=80.0/100.0 Points=3
     * ...'.
     */
    private static int showPlayerInfo(CommandSourceStack src, Player p) {
        LazyOptional<IPlayerBreathData> capOpt = p.getCapability(PlayerBreathProvider.CAPABILITY);
        if (capOpt.isPresent()) {
            // isPresent was checked just above, so the throwing supplier only satisfies
            // orElseThrow's signature.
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

    /**
     * Parses with parsePlayerSelectable, so names outside the selectable set raise the
     * IllegalArgumentException handled below. Then, in order: update the capability, refresh
     * passives for the new breath, and make one sync call whose kind depends on whether the breath
     * or the rank changed.
     */
    private static int setBreath(CommandSourceStack src, Player p, String breathName) {
        try {
            BreathType type = BreathType.parsePlayerSelectable(breathName);
            // A one-element array lets the capability lambda report whether the breath or the rank
            // changed.
            var badgeIdentityChanged = new boolean[]{false};
            p.getCapability(PlayerBreathProvider.CAPABILITY)
                    .ifPresent(data -> setBreathType(type, p, badgeIdentityChanged, data));
            // 同步被动系统
            PassiveSystem.applyFor(p, type);
            if (p instanceof ServerPlayer sp) {
                // syncBadgeIdentityChange when the breath or the rank changed, otherwise the plain
                // BreathSync.to.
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
            // The error lists BreathType.playerSelectableNames, so the user sees the valid
            // choices.
            src.m_81352_(Component.m_237113_("Breath not available for selection: " + breathName + " (available: " + BreathType.playerSelectableNames() + ")"));
            return 0;
        }
    }

    /**
     * Unknown names fail at valueOf and produce an error whose text lists gold and blue. Besides
     * BreathSync.to, this setter also calls toTrackers; no other setter in this class does.
     */
    private static int setThunderVariant(CommandSourceStack src, Player p, String variantName) {
        ThunderVariant variant;
        try {
            variant = ThunderVariant.valueOf(variantName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            src.m_81352_(Component.m_237113_("Unknown thunder variant: " + variantName + " (available: gold, blue)"));
            return 0;
        }
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> setThunderVariantValue(variant, data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
            BreathSync.toTrackers(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Thunder variant set to " + variant + target), true);
        return 1;
    }

    /**
     * setBreathLevel zeroes exp, prunes unlocks above the new level, reruns TechUnlocker and
     * recomputes the rank. There is no BreathSync.to here, because the helper calls syncRankChange
     * for server players.
     */
    private static int setLevel(CommandSourceStack src, Player p, int level) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> setBreathLevel(level, p, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Breath level set to " + level + target),
                true);
        return 1;
    }

    private static int addLevel(CommandSourceStack src, Player p, int amount) {
        // The capability lambda writes the resulting level into result[0]. Without the capability
        // it stays 0 and the feedback reads 'now 0'.
        int[] result = {0};
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> addBreathLevels(amount, p, result, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        int finalLevel = result[0];
        src.m_288197_(
                () -> Component.m_237113_("Added " + amount + " levels (now " + finalLevel + ")" + target),
                true);
        return 1;
    }

    /**
     * setBreathExp stores the amount and then runs the level-up loop, so exp set can raise the
     * level. The feedback still reports only the raw amount.
     */
    private static int setExp(CommandSourceStack src, Player p, int amount) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> setBreathExp(amount, p, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Breath exp set to " + amount + target),
                true);
        return 1;
    }

    /**
     * addBreathExp adds to the existing exp and may level up several times; the feedback shows
     * only the amount added.
     */
    private static int addExp(CommandSourceStack src, Player p, int amount) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> addBreathExp(amount, p, data));
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Added " + amount + " exp" + target),
                true);
        return 1;
    }

    /**
     * Stores the clamped value and syncs with BreathSync.to. The feedback does not repeat the
     * value.
     */
    private static int setStamina(CommandSourceStack src, Player p, int value) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> setStaminaClamped(value, data));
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
        // The argument is a multiplier scaled by 0.05 before it is stored, so 1 gives 0.05 and 2
        // gives 0.1. The feedback shows both numbers, for example 'Flight speed set to 2.0x
        // (0.100)'.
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


    /**
     * Reached only from the priority subtree, which rechecks the configured permission and also
     * requires the source entity to be a ServerPlayer, so even the target form cannot run from the
     * console. Seconds become ticks (x20) and are added to the server's current tick to form the
     * expiry: at tick 1000, 30 seconds gives 1600. A value of 0, or 0 seconds, clears the priority
     * instead.
     */
    private static int applyPlayerPriority(CommandSourceStack src, Player p, String type, int value, int seconds) {
        if (p.m_9236_() instanceof ServerLevel level) {
            int ticks = Math.max(0, seconds * 20);
            // Uses the same server tick call that showDamageModifiers passes to remainingTicks, so
            // stored expiries and displayed times share one clock.
            int now = level.m_7654_().m_129921_();
            p.getCapability(CombatStateProvider.CAPABILITY)
                    .ifPresent(data -> applyPriorityToState(type, value, ticks, now, data));
            String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
            // The clear condition mirrors applyPriorityToState, so the message matches what was
            // stored.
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

    /**
     * Stores the value directly, 0 to 9,999 from the argument, then syncs.
     */
    private static int setPoints(CommandSourceStack src, Player p, int points) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> setAvailablePoints(points, data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Points set to " + points + target),
                true);
        return 1;
    }

    /**
     * addAvailablePoints caps the total at 999,999. The feedback reports the amount added, not the
     * new total.
     */
    private static int addPoints(CommandSourceStack src, Player p, int points) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> addAvailablePoints(points, data));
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
            // StatType.valueOf after upper-casing. setStatValue stores the stat and reruns
            // StatEffectSystem.applyAll before the sync below.
            StatType st = StatType.valueOf(statName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> setStatValue(st, value, p, data));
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

    /**
     * Makes no breath or level check of its own; whatever unlockTechnique accepts is up to the
     * capability. Unknown names are caught and reported.
     */
    private static int unlockTech(CommandSourceStack src, Player p, String techName) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> unlockTechnique(id, data));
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

    /**
     * Unlocks every id that Techniques.listByBreath returns for the named breath, which need not
     * be the player's current breath.
     */
    private static int unlockAllTechs(CommandSourceStack src, Player p, String breathName) {
        try {
            BreathType bt = BreathType.valueOf(breathName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> unlockAllTechniques(bt, data));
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

    /**
     * With a breath name, lists that breath's techniques. Without one, it reads the player's own
     * breath and fails when the capability is absent. The output is a single line using the list's
     * toString.
     */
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

    /**
     * Removes the technique and clears any equipped slot that held it, so no slot keeps a locked
     * technique.
     */
    private static int lockTech(CommandSourceStack src, Player p, String techName) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> lockTechnique(id, data));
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

    /**
     * Empties the unlocked set and resets both equipped slots to NONE.
     */
    private static int lockAllTechs(CommandSourceStack src, Player p) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> lockAllTechniques(data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Locked all techniques" + target),
                true);
        return 1;
    }

    /**
     * Removes the map entry for the technique rather than setting it to zero.
     */
    private static int resetCooldown(CommandSourceStack src, Player p, String techName) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> clearCooldown(id, data));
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
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> clearAllCooldowns(data));
        if (p instanceof ServerPlayer sp) {
            BreathSync.to(sp);
        }
        String target = p == src.m_81373_() ? "" : " for " + p.m_6302_();
        src.m_288197_(
                () -> Component.m_237113_("Reset all cooldowns" + target),
                true);
        return 1;
    }

    /**
     * 0 ticks removes the entry through applyCooldown; any other value is stored. The feedback
     * converts ticks to seconds, so 600 ticks prints '600 ticks (30.0s)'.
     */
    private static int setCooldown(CommandSourceStack src, Player p, String techName, int ticks) {
        try {
            TechniqueId id = TechniqueId.valueOf(techName.toUpperCase());
            p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> applyCooldown(ticks, id, data));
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

    /**
     * Entries with a value of 0 or less are skipped, so the 'Active cooldowns:' header can appear
     * with nothing below it when every stored value is non-positive.
     */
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
        // Removing through the explicit Iterator is what allows entries to be dropped while the
        // set is being walked. Only techniques of the current breath are considered, and ids
        // without a definition are kept. Example: at level 4, a current-breath technique with
        // minLevel 6 is removed, while one with minLevel 4 stays.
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
        // Applies one modifier per living entity, with the source 'kc_command'. Non-living
        // entities are skipped and not counted. Seconds become ticks (x20), so 30 seconds is 600
        // ticks. The return value is the number of living targets, so a selection with none
        // returns 0.
        int count = 0;
        int ticks = seconds * 20;

        for (Entity e : targets) {
            if (!(e instanceof LivingEntity le)) continue;

            // There is no default branch: an unknown type string applies nothing, but the entity
            // is still counted.
            switch (type) {
                case "attack_bonus" -> DamageModifierApi.addAttackBonus(le, "kc_command", percent, ticks);
                case "attack_reduction" -> DamageModifierApi.addAttackReduction(le, "kc_command", percent, ticks);
                case "defense_bonus" -> DamageModifierApi.addDefenseBonus(le, "kc_command", percent, ticks);
                case "defense_reduction" -> DamageModifierApi.addDefenseReduction(le, "kc_command", percent, ticks);
            }
            count++;
        }

        final int finalCount = count;
        // The sign and label come from the type key, so 'defense_reduction' shows '-' and 'defense
        // reduction'. The percent is truncated by the int cast, so 0.155 displays as 15%.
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
        // Counts and clears only living entities; the count is both the result and the number in
        // the message.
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
        // Prints the combined multipliers from DamageCalculator first, then lists the individual
        // modifiers through showDamageModifiers when the combat-state capability exists.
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
            .ifPresent(combatState -> showDamageModifiers(src, le, combatState));

        return 1;
    }

    /**
     * 推开目标实体。
     */
    private static int pushEntities(CommandSourceStack src,
                                   Collection<? extends Entity> targets,
                                   float x, float y, float z) {
        // Adds the given vector to each living entity's existing one, so repeated pushes
        // accumulate. Only living entities are counted, and that count is the command result.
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


    /**
     * Deals damage through the entity's normal hurt call and reports what actually landed. The
     * attacker is the explicit argument, else the source entity when it is living, else none. A
     * Player attacker, another living attacker and no attacker each use a different damage-source
     * factory call, and the last case is reported as '<generic>'.
     */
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

        // Health and absorption are both captured beforehand so the report can split the loss. For
        // example, 20 health and 4 absorption before and 18 and 0 after give final 6, HP 2 and
        // absorption 4.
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

        // Each difference is floored at 0, so health or absorption gained during the hit never
        // shows as negative damage.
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

        // This line is added only when the hurt call returns false; the damage lines above are
        // printed either way.
        if (!hurtApplied) {
            src.m_288197_(() -> Component.m_237113_("Result: hit was not applied (invulnerability, immunity, cancelation or priority block)."), false);
        }

        // The result tells whether the hurt call accepted the hit; a result of 0 still comes with
        // the full report.
        return hurtApplied ? 1 : 0;
    }

    /**
     * Sets the caller's own flame stacks (0 to 20). The bonus in the message is computed here as
     * stacks times 2%, so 10 stacks reads '+20% damage'; it is not read back from
     * FlamePassiveSystem.
     */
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
    
    /**
     * Reads FlamePassiveData and prints its multipliers as percentages: a damage multiplier of 1.2
     * shows '20% bonus', and a stamina or cooldown multiplier of 0.9 shows '10% reduction'. The
     * timing line depends on isDecaying and converts ticks to seconds by dividing by 20.
     */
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
        // root calls ControlApi.rootAndSilence, so it silences as well. A type with no case
        // applies nothing, and the 'Applied' message is still sent.
        switch (type) {
            case "silence" -> ControlApi.silence(p, seconds);
            case "root" -> ControlApi.rootAndSilence(p, seconds);
            case "stasis" -> ControlApi.stasis(p, seconds);
        }
        // Unlike the other setters, this one names the caller 'self'.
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

    /**
     * The duration comes from TechniqueBalanceConfig, not from the command. A false return from
     * ThunderParalysis.apply is reported as blocked or immune and makes the result 0.
     */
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

    /**
     * Applies a mark to the caller. The level is not the user's choice: PRIORITY_SHIELD and
     * ATTACK_PRIORITY get 5, every other mark gets 1. Seconds become ticks, so the default of 5
     * seconds is 100 ticks.
     */
    private static int addMark(CommandSourceStack src, String id, int seconds) throws CommandSyntaxException {
        ServerPlayer p = src.m_81375_();
        // Normalized before MarkId.byId, so 'ns:abc_2' and 'ABC' both look up 'abc'. An
        // IllegalArgumentException from byId is what signals an unknown id.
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

    /**
     * Like addMark, but with an explicit level. seconds 0 gives a duration of 0 ticks, and the
     * feedback then omits the 'for Ns' part.
     */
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

    /**
     * Normalizes and resolves the id the same way as addMark, then clears only that mark.
     */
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

    /**
     * Reads the ids from the enum, so the list always matches what byId can resolve after
     * normalization.
     */
    private static int listMarks(CommandSourceStack src) {
        List<String> ids = new ArrayList<>();
        for (MarkId m : MarkId.values())
            ids.add(m.id());
        src.m_288197_(() -> Component.m_237113_("Available marks: " + String.join(", ", ids)), false);
        return 1;
    }

    /**
     * Trims, lowercases with Locale.ROOT, drops everything up to and including the first ':', then
     * drops one trailing '_' followed by digits. ' NS:Abc_12 ' becomes 'abc', while 'abc_x' stays
     * as it is because the suffix must be all digits. null becomes an empty string.
     */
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
        // Drops the namespace up to the first ':'; ids without one come back unchanged, so
        // 'ns:guard' gives 'guard'.
        int colonIndex = fullId.indexOf(':');
        return colonIndex >= 0 ? fullId.substring(colonIndex + 1) : fullId;
    }

    // Strips diacritics and lower-cases so names match regardless of accents or case
    private static String normalizeNpcSearchToken(String raw) {
        if (raw == null) {
            return "";
        }
        // NFD decomposition with combining marks removed, then lowercase and trim, so 'Élan '
        // becomes 'elan'.
        return Normalizer.normalize(raw, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
    
    /**
     * Compares only the parts after the namespace, ignoring case, so 'ns:Guard' matches 'guard'
     * and also a same-named id from another namespace.
     */
    private static boolean profileIdMatches(String npcProfileId, String searchTerm) {
        String npcSimple = getSimpleProfileId(npcProfileId);
        String searchSimple = getSimpleProfileId(searchTerm);
        return npcSimple.equalsIgnoreCase(searchSimple);
    }
    
    /**
     * Tries, in order, the full profile id, its simple form, the profile's display name and the
     * custom name, each normalized the same way as the search. A blank search matches nothing, so
     * an NPC with a blank name is never matched by ''.
     */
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
    
    /**
     * Resolves a name to one slayer NPC within 64 blocks of a player source; non-player sources
     * and empty areas give null. The list is sorted nearest first, so each fallback below picks
     * the nearest candidate. 'nearest' returns the closest NPC. Otherwise a trailing '#n' picks
     * the n-th nearest NPC of that simple profile id, as in 'guard#2', and an n out of range falls
     * back to the nearest. If no profile matches, npcNameMatches compares names using the raw
     * text.
     */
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

        // 'nearest' is checked, ignoring case, before any parsing, so a profile literally named
        // nearest is reachable only with a '#n' suffix.
        if ("nearest".equalsIgnoreCase(npcName)) {
            return npcs.get(0);
        }

        String rawSearch = npcName;
        String profileId = npcName;
        int index = 0;

        // Requires at least one character before the '#' and one after it; a leading or trailing
        // '#' keeps the whole text as the profile id. If the part after the '#' is not a number,
        // neither variable changes, so the whole text is kept with index 0.
        int hashIndex = npcName.lastIndexOf('#');
        if (hashIndex > 0 && hashIndex < npcName.length() - 1) {
            try {
                // Turns the 1-based suffix into a 0-based index; '#0' gives -1, which the range
                // check below treats as out of range.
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

        // The name fallback uses the raw text, '#n' included, so a custom name that contains '#'
        // can still match.
        for (BaseSlayerNpcEntity npc : npcs) {
            if (npcNameMatches(npc, rawSearch)) {
                return npc;
            }
        }

        return null;
    }

    /**
     * Turns a failed lookup into an error; the stats themselves come from showNpcStats.
     */
    private static int showNpcStatsByName(CommandSourceStack src, String npcName) {
        BaseSlayerNpcEntity npc = findNpcByName(src, npcName);
        
        if (npc == null) {
            src.m_81352_(Component.m_237113_("§cNo NPC found with name: §e" + npcName));
            return 0;
        }
        
        return showNpcStats(src, npc);
    }

    /**
     * Returns the slayer NPCs near a player source whose full profile id equals the argument,
     * ignoring case, or all of them for 'all'. Non-player sources get an empty list.
     */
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
    
    /**
     * Resolves the target for setNpcTargetByName within 64 blocks of the caller. 'player' picks
     * the filtered ServerPlayer closest to the acting NPC; 'nearest' picks the closest filtered
     * living entity other than the NPC. Any other text is a simple profile id with an optional
     * '#n' suffix, ranked by distance from the NPC.
     */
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
        // The acting NPC is excluded, so an NPC cannot be pointed at itself through its own
        // profile.
        List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_6443_(BaseSlayerNpcEntity.class, searchBox, npc -> npc != excludeNpc);
        npcs.sort(Comparator.comparingDouble(excludeNpc::m_20280_));

        List<BaseSlayerNpcEntity> matching = npcs.stream()
            .filter(npc -> profileIdMatches(npc.getProfile().id(), finalProfileId))
            .toList();

        // Same index fallback as findNpcByName: no match gives null, and a bad index gives the
        // nearest match.
        if (matching.isEmpty()) return null;
        if (index >= 0 && index < matching.size()) return matching.get(index);
        return matching.get(0);
    }

    /**
     * Finds the NPC by name, then picks the closest living entity within the radius around the
     * NPC's own box (default 32, argument 1 to 128), excluding the NPC itself. The caller is used
     * only to locate the NPC and can itself be chosen.
     */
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
        
        // Prefers the entity's custom name; otherwise uses its type's description.
        String targetDisplayName = closest.m_8077_() 
            ? closest.m_7770_().getString() 
            : closest.m_6095_().m_20676_().getString();
        String npcDisplayName = npc.getProfile().displayName();
        
        src.m_288197_(() -> Component.m_237113_("§a" + npcDisplayName + " §7is now targeting §e" + targetDisplayName), false);
        
        return 1;
    }

    /**
     * Resolves both ends by name. The target's display name prefers its custom name, then a slayer
     * NPC's profile display name, then the entity type's name.
     */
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
        // Passing null clears the NPC's current target.
        npc.m_6710_(null);
        String npcDisplayName = npc.getProfile().displayName();
        src.m_288197_(() -> Component.m_237113_("§7Cleared target for §a" + npcDisplayName), false);
        return 1;
    }
    
    /**
     * Flips one NPC's hostile flag through setHostileMode; the feedback wording differs for
     * hostile and peaceful.
     */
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

    /**
     * Applies to every slayer NPC within 64 blocks of the caller, not to the whole level, and
     * fails when there are none.
     */
    private static int setAllNpcsHostileMode(CommandSourceStack src, boolean hostile) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        AABB searchBox = player.m_20191_().m_82400_(64.0D);
        List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);

        if (npcs.isEmpty()) {
            src.m_81352_(Component.m_237113_("§cNo NPCs found nearby"));
            return 0;
        }

        for (BaseSlayerNpcEntity npc : npcs) {
            npc.setHostileMode(hostile);
        }

        int count = npcs.size();
        if (hostile) {
            src.m_288197_(() -> Component.m_237113_("§7Set §c" + count + " §7NPCs to §cHOSTILE §7mode"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7Set §a" + count + " §7NPCs to §aPEACEFUL §7mode"), false);
        }
        return 1;
    }

    // ========== Dummy Commands ==========

    private static int spawnDummy(CommandSourceStack src, String type) {
        // Any type other than 'combat' spawns a training dummy. The entity is created, placed 2
        // blocks along the caller's look in x and z with y unchanged, and turned 180 degrees from
        // the caller's yaw so it faces them.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        Mob dummy;
        String name;

        if ("combat".equals(type)) {
            dummy = (Mob) ((EntityType) ModEntities.COMBAT_DUMMY.get()).m_20615_(level);
            name = "Combat Dummy";
        } else {
            dummy = (Mob) ((EntityType) ModEntities.TRAINING_DUMMY.get()).m_20615_(level);
            name = "Training Dummy";
        }

        // Creation can return null; nothing is then added, and the error names the dummy type.
        if (dummy == null) {
            src.m_81352_(Component.m_237113_("Failed to create " + name.toLowerCase()));
            return 0;
        }

        double x = player.m_20185_() + player.m_20154_().f_82479_ * 2.0D;
        double y = player.m_20186_();
        double z = player.m_20189_() + player.m_20154_().f_82481_ * 2.0D;
        dummy.m_6034_(x, y, z);
        dummy.m_146922_(player.m_146908_() + 180.0F);
        level.m_7967_(dummy);

        String finalName = name;
        src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalName + " at "
            + String.format("%.1f, %.1f, %.1f", x, y, z)), true);
        return 1;
    }

    /**
     * Gathers both dummy classes within 32 blocks and removes the closest one. Training dummies
     * are gathered first, and the strict comparison keeps the first one found on a tie.
     */
    private static int removeNearestDummy(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<Mob> dummies = new ArrayList<>();
        dummies.addAll(level.m_45976_(TrainingDummyEntity.class, searchBox));
        dummies.addAll(level.m_45976_(CombatDummyEntity.class, searchBox));

        if (dummies.isEmpty()) {
            src.m_81352_(Component.m_237113_("No dummies nearby"));
            return 0;
        }

        Mob closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Mob dummy : dummies) {
            double dist = dummy.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = dummy;
            }
        }

        if (closest != null) {
            String type = closest instanceof CombatDummyEntity ? "combat" : "training";
            closest.m_146870_();
            src.m_288197_(() -> Component.m_237113_("§cRemoved nearest " + type + " dummy"), true);
            return 1;
        }
        return 0;
    }

    /**
     * Scans every entity in the source's level rather than only nearby ones, so it works for any
     * source. The entities are copied into a list first, so removal does not happen while the
     * level's own collection is being iterated.
     */
    private static int removeAllDummies(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        int count = 0;

        List<Entity> entities = new ArrayList<>();
        level.m_8583_().forEach(entities::add);
        for (Entity entity : entities) {
            if (entity instanceof TrainingDummyEntity || entity instanceof CombatDummyEntity) {
                entity.m_146870_();
                count++;
            }
        }

        int finalCount = count;
        if (count > 0) {
            src.m_288197_(() -> Component.m_237113_("§cRemoved " + finalCount + " dummies"), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7No dummies found"), false);
        }
        return count;
    }

    /**
     * Restores only the nearest dummy's health to its maximum.
     */
    private static int resetNearestDummy(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<Mob> dummies = new ArrayList<>();
        dummies.addAll(level.m_45976_(TrainingDummyEntity.class, searchBox));
        dummies.addAll(level.m_45976_(CombatDummyEntity.class, searchBox));

        if (dummies.isEmpty()) {
            src.m_81352_(Component.m_237113_("No dummies nearby"));
            return 0;
        }

        Mob closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Mob dummy : dummies) {
            double dist = dummy.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = dummy;
            }
        }

        if (closest != null) {
            closest.m_21153_(closest.m_21233_());
            String type = closest instanceof CombatDummyEntity ? "combat" : "training";
            src.m_288197_(() -> Component.m_237113_("§aReset nearest " + type + " dummy stats"), true);
            return 1;
        }
        return 0;
    }

    // ========== NPC Commands ==========

    private static int spawnNpc(CommandSourceStack src, String profileId, int amount) {
        // Resolves the profile first (full or short id, demons excluded), then spawns amount NPCs
        // in rows of five ahead of the caller. The return value is the number actually spawned,
        // and creation failures are skipped.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        String resolvedProfileId = resolveSlayerProfileId(profileId);
        if (resolvedProfileId == null) {
            src.m_81352_(Component.m_237113_("Profile not found: " + profileId));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        int spawned = 0;

        // Get forward and right vectors
        Vec3 look = player.m_20154_();
        // Only the horizontal look is used, so spawns stay level when the caller looks up or down.
        // A near-zero vector, from looking straight up or down, falls back to +z before the
        // following call.
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 0.000001D) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();
        // right is the horizontal perpendicular of forward: forward (0, 0, 1) gives right (-1, 0,
        // 0).
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        for (int i = 0; i < amount; i++) {
            DemonSlayerNpcEntity npc = (DemonSlayerNpcEntity) ((EntityType) ModEntities.DEMON_SLAYER_NPC.get()).m_20615_(level);
            if (npc != null) {
                npc.setProfile(resolvedProfileId);

                // Calculate position in a grid pattern (5 per row)
                int row = i / 5;
                int col = (i % 5) - 2; // Center the row

                // Five per row, centred on the look line. i = 0 is row 0, column -2 (3 ahead, 3 to
                // the side); i = 2 is straight ahead at 3; i = 7 is row 1, column 0, straight
                // ahead at 4.5.
                double spawnDistance = 3.0D + row * 1.5D;
                double sideOffset = col * 1.5D;

                double x = player.m_20185_() + forward.f_82479_ * spawnDistance + right.f_82479_ * sideOffset;
                double y = player.m_20186_();
                double z = player.m_20189_() + forward.f_82481_ * spawnDistance + right.f_82481_ * sideOffset;

                npc.m_6034_(x, y, z);
                npc.m_146922_(player.m_146908_() + 180.0F);
                level.m_7967_(npc);
                spawned++;
            }
        }

        int finalSpawned = spawned;
        if (spawned > 0) {
            String finalResolvedProfileId = resolvedProfileId;
            src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalSpawned + " NPC"
                + (finalSpawned == 1 ? "" : "s") + " [" + finalResolvedProfileId + "]"), true);
            src.m_288197_(() -> Component.m_237113_("§7Hit it to make it aggressive!"), false);
            return spawned;
        }

        src.m_81352_(Component.m_237113_("Failed to create Demon Slayer NPC"));
        return 0;
    }

    /**
     * Accepts an exact registered non-demon id first. Otherwise it compares lowercased ids in
     * registry order and returns the first that equals the request or ends with ':' plus the
     * request, so 'Guard' matches 'ns:guard'. When two namespaces share a name, the one listed
     * first by getAllIds wins. null or blank gives null.
     */
    private static String resolveSlayerProfileId(String requestedProfileId) {
        if (requestedProfileId == null || requestedProfileId.isBlank()) return null;
        if (NpcProfileRegistry.exists(requestedProfileId) && !DemonProfiles.isDemonProfileId(requestedProfileId)) {
            return requestedProfileId;
        }
        String lowerRequested = requestedProfileId.toLowerCase(Locale.ROOT);
        for (String id : NpcProfileRegistry.getAllIds()) {
            if (DemonProfiles.isDemonProfileId(id)) continue;
            String lowerId = id.toLowerCase(Locale.ROOT);
            if (lowerId.equals(lowerRequested) || lowerId.endsWith(":" + lowerRequested)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Considers only DemonSlayerNpcEntity instances within 32 blocks whose profile id equals the
     * argument exactly, then removes the closest of those.
     */
    private static int removeNearestNpc(CommandSourceStack src, String profileId) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<DemonSlayerNpcEntity> npcs = level.m_45976_(DemonSlayerNpcEntity.class, searchBox);

        // Keep only NPCs matching the profile
        List<DemonSlayerNpcEntity> matchingNpcs = new ArrayList<>();
        for (DemonSlayerNpcEntity npc : npcs) {
            if (profileId.equals(npc.getProfile().id())) {
                matchingNpcs.add(npc);
            }
        }

        if (matchingNpcs.isEmpty()) {
            src.m_81352_(Component.m_237113_("No NPC with profile [" + profileId + "] nearby"));
            return 0;
        }

        DemonSlayerNpcEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (DemonSlayerNpcEntity npc : matchingNpcs) {
            double dist = npc.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = npc;
            }
        }

        if (closest != null) {
            closest.m_146870_();
            src.m_288197_(() -> Component.m_237113_("§cRemoved NPC [" + profileId + "]"), true);
            return 1;
        }
        return 0;
    }

    /**
     * Level-wide like removeAllDummies: copies the entity list first, then removes every
     * DemonSlayerNpcEntity with exactly this profile id. The result is the count removed.
     */
    private static int removeAllNpcs(CommandSourceStack src, String profileId) {
        ServerLevel level = src.m_81372_();

        int count = 0;

        List<Entity> entities = new ArrayList<>();
        level.m_8583_().forEach(entities::add);
        for (var entity : entities) {
            if (entity instanceof DemonSlayerNpcEntity npc && profileId.equals(npc.getProfile().id())) {
                entity.m_146870_();
                count++;
            }
        }

        int finalCount = count;
        if (count > 0) {
            src.m_288197_(() -> Component.m_237113_("§cRemoved " + finalCount + " NPCs with profile [" + profileId + "]"), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7No NPCs found with profile [" + profileId + "]"), false);
        }
        return count;
    }

    // ========== Demon Commands ==========

    private static int spawnDemon(CommandSourceStack src, String variant, int amount) {
        // Spawns amount demons in the same five-per-row grid as spawnNpc. The variant word sets
        // each demon's variant index and profile: weak is 0, strong is 2, random draws 0 to 2 for
        // each demon, and anything else, 'normal' included, is 1.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        int spawned = 0;
        // Holds the profile of the last demon spawned, for the feedback. It starts as normal and
        // is shown only for variants other than random.
        String lastProfileId = "kimetsucraft:demon_normal";

        // Get forward and right vectors
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 0.000001D) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        for (int i = 0; i < amount; i++) {
            BaseDemonEntity demon = (BaseDemonEntity) ((EntityType) ModEntities.BASE_DEMON.get()).m_20615_(level);
            if (demon != null) {
                int variantIndex;
                String profileId;

                switch (variant.toLowerCase(Locale.ROOT)) {
                    case "weak":
                        variantIndex = 0;
                        profileId = "kimetsucraft:demon_weak";
                        break;
                    case "strong":
                        variantIndex = 2;
                        profileId = "kimetsucraft:demon_strong";
                        break;
                    case "random":
                        // Drawn from the caller's random source on each iteration, so one command
                        // can mix weak, normal and strong demons.
                        variantIndex = player.m_217043_().m_188503_(3);
                        profileId = variantIndex == 0 ? "kimetsucraft:demon_weak"
                            : variantIndex == 2 ? "kimetsucraft:demon_strong" : "kimetsucraft:demon_normal";
                        break;
                    default:
                        variantIndex = 1;
                        profileId = "kimetsucraft:demon_normal";
                        break;
                }

                demon.setVariant(variantIndex);
                demon.setProfile(profileId);
                lastProfileId = profileId;

                // Calculate position in a grid pattern (5 per row)
                int row = i / 5;
                int col = (i % 5) - 2; // Center the row

                // Position in front of player, spread out based on row and column
                double spawnDistance = 3.0D + row * 1.5D;
                double sideOffset = col * 1.5D;

                double x = player.m_20185_() + forward.f_82479_ * spawnDistance + right.f_82479_ * sideOffset;
                double y = player.m_20186_();
                double z = player.m_20189_() + forward.f_82481_ * spawnDistance + right.f_82481_ * sideOffset;

                demon.m_6034_(x, y, z);
                demon.m_146922_(player.m_146908_() + 180.0F); // Face the player
                level.m_7967_(demon);
                spawned++;
            }
        }

        int finalSpawned = spawned;
        String finalLastProfileId = lastProfileId;
        if (spawned > 0) {
            // Random spawns may mix profiles, so their feedback names no profile; otherwise every
            // demon shares lastProfileId.
            if ("random".equalsIgnoreCase(variant)) {
                src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalSpawned + " Demons [random variants]"), true);
            } else {
                src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalSpawned + " Demon"
                    + (finalSpawned == 1 ? "" : "s") + " [" + finalLastProfileId + "]"), true);
            }
            return spawned;
        }

        src.m_81352_(Component.m_237113_("Failed to create Demon entity"));
        return 0;
    }

    /**
     * Searches only BaseDemonEntity within 32 blocks and removes the closest one.
     */
    private static int removeNearestDemon(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<BaseDemonEntity> demons = level.m_45976_(BaseDemonEntity.class, searchBox);

        if (demons.isEmpty()) {
            src.m_81352_(Component.m_237113_("No Demon nearby"));
            return 0;
        }

        BaseDemonEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (BaseDemonEntity demon : demons) {
            double dist = demon.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = demon;
            }
        }

        if (closest != null) {
            closest.m_146870_();
            src.m_288197_(() -> Component.m_237113_("§cRemoved nearest Demon"), true);
            return 1;
        }
        return 0;
    }

    /**
     * Level-wide removal of every BaseDemonEntity, using the same copy-then-remove loop as the
     * other removeall handlers.
     */
    private static int removeAllDemons(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();

        int count = 0;

        List<Entity> entities = new ArrayList<>();
        level.m_8583_().forEach(entities::add);
        for (var entity : entities) {
            if (entity instanceof BaseDemonEntity) {
                entity.m_146870_();
                count++;
            }
        }

        int finalCount = count;
        if (count > 0) {
            src.m_288197_(() -> Component.m_237113_("§cRemoved " + finalCount + " Demon(s) from the world"), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7No Demons found in the world"), false);
        }
        return count;
    }

    /**
     * Prints three sections for a slayer NPC: current attribute values beside the NPC's effective
     * bases, profile versus effective breath stats, and AI settings. It fails when the entity is
     * not a BaseSlayerNpcEntity or has no profile loaded.
     */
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
            // Water-breathing profiles add a flat 8 to both printed armor values and label it as a
            // water passive. The bonus exists only in this display; no attribute is changed.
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
            // The regeneration stat comes from the NPC's MobBreathData when that is present,
            // floored at 0; otherwise it is 0.
            MobBreathData breathData = npc.getMobBreathData();
            if (breathData != null) {
                regenStat = Math.max(0, breathData.getStats().getOrDefault(StatType.REGENERATION, 0));
            }
            double baseRegen = GameplayConfig.COMMON.baseHealthRegenPerSecond.get();
            @SuppressWarnings("unchecked")
            double regenBonus = StatCurves.sumUpTo((java.util.List<Double>) GameplayConfig.COMMON.regenerationHealthPerPointPerSecondTable.get(), regenStat);
            // Regen per second is the configured base plus StatCurves.sumUpTo over the per-point
            // table for the stat; a base of 0.5 with a curve sum of 1.25 prints 1.75. The table is
            // cast to a list of doubles unchecked, so the config entry must hold doubles.
            double finalRegen = baseRegen + regenBonus;
            int finalRegenStat = regenStat;
            double finalBaseRegen = baseRegen;
            double finalRegenBonus = regenBonus;
            double finalRegenValue = finalRegen;
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aRegen/s (TOML): §f" + String.format("%.2f", finalRegenValue) + " §7(base=" + String.format("%.2f", finalBaseRegen) + ", curveSum=" + String.format("%.2f", finalRegenBonus) + ", stat=" + finalRegenStat + ")"), false);

            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(""), false);

            // === AI CONFIG ===
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e=== AI Configuration ==="), false);
            // comboPreference is a fraction printed as a percentage, so 0.35 shows as '35%'.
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

    /**
     * Plays the sprite sequence kimetsucraft:<folder> on the caller through
     * Effects.startOnEntitySpherical. Any exception, such as a non-player source or a folder that
     * is not a valid resource path, is reported as 'Error: ' plus its message.
     */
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
        // Only reports whether AAAParticlesManager is available; it returns 1 either way.
        boolean available = AAAParticlesManager.isAvailable();
        if (available) {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§a[AAA Particles] Effekseer VFX system is ENABLED"), false);
        } else {
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§c[AAA Particles] Not installed - effects will not render"), false);
        }
        return 1;
    }

    /**
     * Lists the cached effects grouped by folder. The cache is a sorted TreeSet, and a header is
     * printed whenever an entry's folder differs from the previous entry's. Returns the number of
     * effects, or 0 when there are none.
     */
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
            // The dot form is what the play commands accept: 'slashes/wave' is shown as
            // 'slashes.wave'.
            String dotPath = effect.replace('/', '.');
            final String displayName = effectName;
            final String displayPath = dotPath;
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("  §a" + displayName + " §7(" + displayPath + ")"), false);
        }

        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Use: /kc fx effek play <path> [scale] [rotY]"), false);
        return effects.size();
    }

    /**
     * Nulling the field makes getEffekseerEffects rescan; the count reported comes from that fresh
     * scan.
     */
    private static int reloadEffekCache(CommandSourceStack src) {
        cachedEffekseerEffects = null;
        Set<String> effects = getEffekseerEffects();
        src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§aReloaded effects cache. Found " + effects.size() + " effects."), false);
        return 1;
    }

    /**
     * Turns the dot path back into slashes ('slashes.wave' becomes 'slashes/wave') and spawns at
     * the caller's position. A null rotY uses the caller's yaw, and null rotX or rotZ use 0. Any
     * exception becomes an 'Error:' message with result 0.
     */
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

    /**
     * front, entity and feet share this shape: the dot path becomes a slash path, and
     * AAAParticlesManager is called with the caller as the anchor.
     */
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

    /**
     * Fills the static cache on first use; it stays until reloadEffekCache nulls it.
     */
    private static Set<String> getEffekseerEffects() {
        if (cachedEffekseerEffects == null) {
            cachedEffekseerEffects = scanEffekseerEffects();
        }
        return cachedEffekseerEffects;
    }

    /**
     * Walks assets/kimetsucraft/effeks inside the mod file and collects every .efkefc path
     * relative to that folder with the extension removed, so 'effeks/slashes/wave.efkefc' becomes
     * 'slashes/wave'. Backslashes become '/', so the paths look the same on every filesystem. Any
     * failure returns whatever was collected so far, which may be nothing.
     */
    private static Set<String> scanEffekseerEffects() {
        Set<String> effects = new TreeSet<>();
        String assetsPath = "assets/kimetsucraft/effeks";

        try {
            IModFileInfo modFileInfo = ModList.get().getModFileById("kimetsucraft");
            if (modFileInfo == null) return effects;

            IModFile modFile = modFileInfo.getFile();
            java.nio.file.Path effeksRoot = modFile.findResource(assetsPath);

            if (Files.exists(effeksRoot) && Files.isDirectory(effeksRoot)) {
                // try-with-resources closes the stream that Files.walk keeps open until it is
                // closed.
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

    /**
     * Suggests the cached paths in dot notation, so a newly added effect appears only after effek
     * reload.
     */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestEffekPaths(
            SuggestionsBuilder builder) {
        Set<String> effects = getEffekseerEffects();
        List<String> dotNotations = new ArrayList<>();
        for (String effect : effects) {
            dotNotations.add(effect.replace('/', '.'));
        }
        return SharedSuggestionProvider.m_82970_(dotNotations, builder);
    }

    /**
     * Makes sure the id carries the 'player_animation/' path prefix, so 'ns:combat/slash1' is sent
     * as 'ns:player_animation/combat/slash1'. The feedback shows the id exactly as it was typed.
     */
    private static int playAnimation(CommandSourceStack src, ResourceLocation id) {
        try {
            ServerPlayer p = src.m_81375_();
            // Asegura el prefijo player_animation/ en el id
            ResourceLocation idToSend = id;
            if (!id.m_135815_().startsWith("player_animation/")) {
                idToSend = new ResourceLocation(id.m_135827_(), "player_animation/" + id.m_135815_());
            }
            S2C_PlayAnimation msg = new S2C_PlayAnimation(p.m_19879_(), idToSend, 250);
            // TRACKING_ENTITY_AND_SELF delivers the packet to the caller and to every client
            // tracking the caller, so other players see the animation as well.
            KCNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), msg);
            src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Requested anim: " + id), true);
            return 1;
        } catch (Exception ex) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Error: " + ex.getMessage()));
            return 0;
        }
    }

    /**
     * Groups animations by the first folder under player_animation/, in first-seen order
     * (LinkedHashMap), with top-level files under '(root)'. It prints a count line, then up to
     * eight examples per group, followed by '...' when there are more.
     */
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

    /**
     * Filters to one group, then pages it. totalPages is ceil(total / size) but at least 1, and
     * the requested page is clamped into 1..totalPages. Example: 45 items with size 20 give 3
     * pages, and page 5 shows page 3, items 40 to 44. The next-page hint appears only before the
     * last page.
     */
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
        // Model categories are suggested from the animation category list, the same values that
        // modellist checks validAnimCategories against.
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
        // Suggests every registered model id, after initialize, as every gecko entry point does.
        for (String m : GeckoAnimationRegistry.getAllModelIds()) {
            b.suggest(m);
        }
        return b.buildFuture();
    }


    // ============================================
    // GECKOLIB COMMANDS
    // ============================================
    
    /** Suggestions for gecko anim based on selected model */
    private static CompletableFuture<Suggestions> suggestGeckoAnimsForModel(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Suggests the animations valid for the model typed earlier. When the model argument is
        // absent or unknown, every animation name is offered instead.
        GeckoAnimationRegistry.initialize();
        
        String model = null;
        // getString throws when the model argument is not in the context; the catch leaves model
        // null, which selects the all-animations branch.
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
        // Prints the model count with each model's valid-animation count and categories, then the
        // animation file and name totals, then a per-category breakdown that skips empty
        // categories.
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
                // Sums the animation names across the category's files, so two files with 3 and 5
                // animations print '2 files, 8 anims'.
                int catAnims = files.stream().mapToInt(f -> f.animations.size()).sum();
                String line = "  " + cat + ": " + files.size() + " files, " + catAnims + " anims";
                src.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line), false);
            }
        }
        
        return 1;
    }
    
    /** List GeckoLib models */
    private static int listGeckoModels(CommandSourceStack src, String category) {
        // Lists each model with its valid-animation count. With a category, models whose
        // validAnimCategories lack it are skipped.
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
        // Without a category, lists files by category. With one, lists every animation of every
        // file in it, or fails when the category is empty.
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
            // This category list is fixed text, not read from the registry, so it has to be
            // updated by hand when the categories change.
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

        // Validates the model, then the animation against that model, before touching the world,
        // so an invalid request spawns nothing. Models that GeckoVisualSpawner.ModelKey knows go
        // through the spawner. If the spawner reports failure, or the key is unknown, a
        // GeckoVisualEntity is built directly one block along the caller's look from their
        // position.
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
            // Ten or fewer valid animations are printed inline; longer lists point to animlist
            // instead.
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

                // The spawner is not given loop and fullbright, so they are applied afterwards to
                // fresh visual entities near the caller.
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
            // Fallback path: loop chooses between setLoopingAnimation and triggerOneShotAnimation,
            // the duration becomes ticks (10 seconds is 200), and the entity is fully configured
            // before it is added to the level.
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
        // Takes GeckoVisualEntity instances within 3 blocks that pass the age filter below 5,
        // which the doc comment calls freshly spawned. Any such entity, not only the one just
        // created, gets the same settings.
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
        // With no animation given, this produces text like 'Spawned <model> duration=10s
        // follow=false yaw=true loop=false bright=false'.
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
        // Removes every GeckoVisualEntity within 10 blocks of the caller, not only those this
        // command spawned. It returns 1 even when none were found.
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
        // Rebuilds the registry, then reads the three counts back for the feedback.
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
        // Testing NPC tools act on the nearest TestingNpcEntity within 32 blocks of the caller;
        // spawn places one 3 blocks ahead.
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
                            // NONE is not suggested, and exec and queue also reject it explicitly
                            // if it is typed.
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
                            // Only these four are suggested, but any word is accepted and matched
                            // as a prefix of technique names.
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
        // The entity type is typed here, so unlike the dummy and NPC spawns no cast is needed.
        final TestingNpcEntity npc = ModEntities.TESTING_NPC.get().m_20615_(level);
        
        if (npc == null) {
            src.m_81352_(net.minecraft.network.chat.Component.m_237113_("Failed to create Testing NPC"));
            return 0;
        }
        
        // Spawn in front of the player
        final double x = player.m_20185_() + player.m_20154_().f_82479_ * 3;
        // Same placement as the other spawners: 3 blocks along the horizontal look, at the
        // caller's y, facing back toward the caller.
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
        // Repeats the nearest search of findNearestTestingNpc but reports its own errors before
        // removing.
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
        // Returns null for non-player sources and for an empty area; callers turn that into their
        // own error text.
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
        // The NPC is looked up before the name is parsed, so with no NPC nearby even a bad
        // technique name reports the missing NPC. The result is whatever executeTestTechnique
        // returns; this method sends no success feedback.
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
        // Sends no success feedback; the queue belongs to the NPC and is changed only through
        // queueTechnique.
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
        // Empties the nearest NPC's queue and returns 1 without feedback.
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
        // Lists every technique except NONE. A filter other than 'all' keeps names that start with
        // the filter plus '_', so 'water' keeps entries named 'water_...'; this is a name test,
        // not a check of the technique's breath. The display name and breath come from
        // Techniques.get when defined, otherwise the lowercase name and UNKNOWN.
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
        // Prints health, queue size and position for the nearest testing NPC.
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


    /**
     * Finds slayer NPCs within 128 blocks, optionally keeping only those whose profile id equals
     * the resolved filter exactly. It sorts them nearest first and prints up to 10 lines with
     * clickable coordinates. The result is the total found, which can exceed the number shown.
     */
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
        // Only the first 10 are printed; the rest are summed up as '... and N more'.
        int shown = Math.min(npcs.size(), 10);
        for (int i = 0; i < shown; i++) {
            final int idx = i;
            BaseSlayerNpcEntity npc = npcs.get(idx);
            BlockPos pos = npc.m_20183_();
            // The square root of the same distance measure used for sorting, truncated to whole
            // blocks.
            int dist = (int) Math.sqrt(player.m_20280_(npc));
            String profileName = npc.getProfile().displayName();
            String simpleId = getSimpleProfileId(npc.getProfile().id());
            String customName = (npc.m_8077_() && npc.m_7770_() != null)
                    ? " \u00a7f\"" + npc.m_7770_().getString() + "\"" : "";
            MutableComponent entry = Component.m_237113_("\u00a7e" + (idx + 1) + ". \u00a7b" + profileName + customName
                    + " \u00a77[" + simpleId + "] \u00a7fat ");
            // Clicking the coordinates puts '/tp @s x y z' into the chat box through
            // SUGGEST_COMMAND without running it, so the user still needs permission for /tp.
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

    /**
     * Sends one chat line whose link part opens the wiki address through OPEN_URL when clicked.
     */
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

    /**
     * Brute-force search around the source position: every column in a 257 by 257 square (128 each
     * way), from y 130 up to the level bound used in the loop, compared against the nichirin ore
     * block. The closest hit by the distance measure wins, and its square root is shown in whole
     * blocks. Returns 1 whether or not anything is found.
     */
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

    /**
     * Prints each modifier's type, signed percent, source and remaining seconds. The server tick
     * comes from the entity's server, or is 0 when there is none, and is passed to remainingTicks;
     * 300 ticks remaining prints '15.0s left'. Non-negative changes get '+', and negative ones
     * already carry '-'.
     */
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

    /**
     * A tick count of 0 or less removes the entry instead of storing a non-positive cooldown.
     */
    private static void applyCooldown(int ticks, TechniqueId id, IPlayerBreathData cap) {
        if (ticks <= 0) {
            cap.getCooldowns().remove(id);
            return;
        }
        cap.setCooldown(id, ticks);
    }

    /**
     * Clears the whole cooldown map in place.
     */
    private static void clearAllCooldowns(IPlayerBreathData cap) {
        cap.getCooldowns().clear();
    }

    private static void clearCooldown(TechniqueId id, IPlayerBreathData cap) {
        cap.getCooldowns().remove(id);
    }

    /**
     * Empties the unlocked set and resets both slots, so no equipped technique survives the lock.
     */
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

    /**
     * Calls cap.unlockTechnique once per listed id; ids that are already unlocked are left to the
     * capability.
     */
    private static void unlockAllTechniques(BreathType bt, IPlayerBreathData cap) {
        List<TechniqueId> list = Techniques.listByBreath(bt);
        for (TechniqueId id : list) {
            cap.unlockTechnique(id);
        }
    }

    private static void unlockTechnique(TechniqueId id, IPlayerBreathData cap) {
        cap.unlockTechnique(id);
    }

    /**
     * After one stat changes, StatEffectSystem.applyAll reapplies every stat effect so that
     * derived values follow the new number.
     */
    private static void setStatValue(StatType st, int value, Player p, IPlayerBreathData cap) {
        cap.setStat(st, value);
        StatEffectSystem.applyAll(p, cap);
    }

    /**
     * Adds and caps at 999,999: 999,000 plus 5,000 stores 999,999.
     */
    private static void addAvailablePoints(int points, IPlayerBreathData cap) {
        cap.setAvailablePoints(Math.min(999_999, cap.getAvailablePoints() + points));
    }

    private static void setAvailablePoints(int points, IPlayerBreathData cap) {
        cap.setAvailablePoints(points);
    }

    /**
     * 'attack' writes the temporary attack priority and its expiry; any other type string is
     * treated as defense and writes the priority shield. Clearing sets the attack priority to 0
     * but the shield priority to -1, each with an expiry of 0.
     */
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
        // Only a newly set shield copies allowShieldBreak from GameplayConfig; clearing leaves the
        // previous flag as it was.
        state.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
    }

    private static void setStaminaClamped(int value, IPlayerBreathData cap) {
        // Clamps to 0..max stamina, so 150 with a maximum of 100 stores 100; the int is widened to
        // float.
        float clamped = Math.max(0.0F, Math.min(cap.getMaxStamina(), value));
        cap.setStamina(clamped);
    }

    /**
     * Adds the amount to the stored exp, then repeatedly spends the current level's requirement
     * while below the configured maximum. If levels 3 and 4 needed 50 and 80, level 3 with 10 exp
     * plus 100 reaches 110, spends 50 to reach level 4 with 60, then stops because 60 < 80. The
     * leftover exp is kept, techniques are rechecked, and the rank is recomputed, defaulting to
     * MIZUNOTO when rankForLevel returns null.
     */
    private static void addBreathExp(int amount, Player p, IPlayerBreathData cap) {
        int oldLevel = cap.getBreathLevel();
        Rank oldRank = cap.getRank();
        float xp = cap.getBreathExp() + amount;
        int maxLevel = GameplayConfig.COMMON.xpMaxLevel.get();
        int curveBase = GameplayConfig.COMMON.xpCurveBase.get();
        double curveGrowth = GameplayConfig.COMMON.xpCurveGrowth.get();
        int currentLevel = cap.getBreathLevel();
        // At the maximum level the loop stops and all the remaining exp stays stored, so exp can
        // exceed the next requirement.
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

    /**
     * Same loop as addBreathExp, but it starts from the given amount instead of adding to the old
     * exp. The stored level is not reset first, so setting exp can only raise the level.
     */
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

    /**
     * Adds levels up to the configured maximum and zeroes exp. Unlike setBreathLevel, it does not
     * call pruneUnlocksAboveLevel. The new level is written to result[0] for the caller's
     * feedback.
     */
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

    /**
     * Sets the level exactly, with no xpMaxLevel cap, so 'level set 999' stores 999. It zeroes
     * exp, removes current-breath unlocks above the new level, then lets TechUnlocker add what the
     * level allows, and recomputes the rank.
     */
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

    /**
     * Stores the variant only; syncing to the owner and to trackers happens in setThunderVariant.
     */
    private static void setThunderVariantValue(ThunderVariant variant, IPlayerBreathData cap) {
        cap.setThunderVariant(variant);
    }

    /**
     * Records the old breath and rank, sets the new breath, lets the capability initialize
     * progression from the old breath, and reruns TechUnlocker. The flag is true when the breath
     * or the rank differs afterwards, so a rank change caused by initialization also counts.
     * Moving from NONE to a real breath grants the learn_breathing advancement to server players.
     */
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

    /**
     * Zeroes every timer and priority in the combat state and clears its damage modifiers.
     */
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

    /**
     * Fills stamina to its current maximum, clears all cooldowns and zeroes the no-fall timer;
     * progression is left untouched.
     */
    private static void prepareCombatCap(IPlayerBreathData cap) {
        cap.setStamina(cap.getMaxStamina());
        cap.getCooldowns().clear();
        cap.setNoFallTicks(0);
    }

    /**
     * Resets field by field to a fresh profile. Stamina starts at 0 rather than full, and max
     * stamina at 100. StatEffectSystem.applyAll runs last, so stat-derived effects follow the
     * zeroed stats.
     */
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

    /**
     * Replaces the WATER default only with a real breath; null and NONE leave it as it is.
     */
    private static void captureSlashTunerBreath(BreathType[] resolved, IPlayerBreathData cap) {
        if (cap.getBreath() != null && cap.getBreath() != BreathType.NONE) {
            resolved[0] = cap.getBreath();
        }
    }
}
