package io.github.dramebex.kimetsucraft.command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import io.github.dramebex.kimetsucraft.breath.BreathType;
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
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    private static LiteralArgumentBuilder<CommandSourceStack> buildConfigCategory() {
        LiteralArgumentBuilder<CommandSourceStack> config =
                Commands.m_82127_("config")
                        .requires(source -> source.m_6761_(2));
        config.then(Commands.m_82127_("gameplay")
                .executes(ctx -> openConfigEditor(ctx.getSource())));
        config.then(Commands.m_82127_("visual")
                .executes(ctx -> openVisualTuner(ctx.getSource(), null)));
        return config;
    }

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

    private static BreathType resolveSlashTunerBreath(ServerPlayer player, @Nullable String breathName) {
        if (breathName != null && !breathName.isBlank()) {
            BreathType breath;
            try {
                breath = BreathType.valueOf(breathName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException("Unknown breath: " + breathName);
            }
            if (breath == BreathType.NONE) {
                throw new IllegalArgumentException("Breath NONE is not supported in slash_tuner.");
            }
            return breath;
        }

        // Without an explicit breath, fall back to the player's own breath (water if unavailable).
        BreathType[] resolved = new BreathType[]{BreathType.WATER};
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> _lambda$resolveSlashTunerBreath$71(resolved, cap));
        return resolved[0];
    }

    private static int openVisualTuner(CommandSourceStack source, @Nullable String tabId) {
        return openVisualTuner(source, tabId, null, null);
    }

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
            source.m_288197_(() -> Component.m_237113_("Opened visual tuner (" + (normalizedTab.isBlank() ? "default" : normalizedTab) + ")."), false);
            return 1;
        } catch (IllegalArgumentException ex) {
            source.m_81352_(Component.m_237113_(ex.getMessage()));
            return 0;
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
    }

    private static String resolveRenderTunerVariant(@Nullable String variantId) {
        String requestedVariant = (variantId == null || variantId.isBlank())
                ? "water_dragon"
                : variantId;
        if (!GeckoRenderTunerVariants.isKnownVariant(requestedVariant)) {
            throw new IllegalArgumentException("Unknown render tuner variant: " + requestedVariant);
        }
        return GeckoRenderTunerVariants.normalizeVariant(requestedVariant);
    }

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

    private static LiteralArgumentBuilder<CommandSourceStack> buildCombatCategory() {
        LiteralArgumentBuilder<CommandSourceStack> combat =
                Commands.m_82127_("combat")
                        .requires(s -> s.m_6761_(2));

        combat.then(buildDamageCommand());
        combat.then(buildAuraCommand());
        combat.then(buildControlCommand());
        combat.then(buildMarkCommand());
        combat.then(buildTargetCommand());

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
        LiteralArgumentBuilder<CommandSourceStack> damage =
                Commands.m_82127_("damage");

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

        damage.then(Commands.m_82127_("clear")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .executes(ctx -> clearDamageModifiers(ctx.getSource(),
                                EntityArgument.m_91461_(ctx, "targets")))));

        damage.then(Commands.m_82127_("info")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> showDamageInfo(ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target")))));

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

        control.then(Commands.m_82127_("paralysis")
                .executes(ctx -> applyThunderParalysis(ctx.getSource(),
                        ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> applyThunderParalysis(ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target")))));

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
        LiteralArgumentBuilder<CommandSourceStack> mark =
                Commands.m_82127_("mark");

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

        mark.then(Commands.m_82127_("clear")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (MarkId m : MarkId.values()) builder.suggest(m.id());
                            return builder.buildFuture();
                        })
                        .executes(ctx -> clearMark(ctx.getSource(),
                                StringArgumentType.getString(ctx, "id")))));

        mark.then(Commands.m_82127_("list")
                .executes(ctx -> listMarks(ctx.getSource())));

        return mark;
    }

}
