package io.github.dramebex.kimetsucraft.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    // ════════════════════════════════════════════
    //  Screen Commands
    // ════════════════════════════════════════════

    private static LiteralArgumentBuilder<CommandSourceStack> buildScreenCommand() {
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
        try {
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFF; // Default white
        }
    }

}
