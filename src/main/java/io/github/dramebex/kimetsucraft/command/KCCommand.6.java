package io.github.dramebex.kimetsucraft.command;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.combat.CombatStateProvider;
import io.github.dramebex.kimetsucraft.combat.DamageModifierApi;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_ClientReset;
import io.github.dramebex.kimetsucraft.network.S2C_ScreenEffect;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.flame.BlazingChainSystem;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveSystem;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {

    // ========== Screen Effect Commands ==========

    private static int triggerShake(CommandSourceStack src, float intensity, float duration, float frequency, boolean decay) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shake(intensity, duration, frequency, decay));
            src.m_288197_(() -> Component.m_237113_(String.format("Shake: intensity=%.1f dur=%.2fs freq=%.1f decay=%s", intensity, duration, frequency, decay)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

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
            src.m_288197_(() -> Component.m_237113_(String.format("Vignette: color=#%06X alpha=%.2f dur=%.2fs", color, alpha, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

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
            var shader = new ResourceLocation("kimetsucraft", "shaders/post/" + shaderName + ".json");
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.shaderOn(shader));
            src.m_288197_(() -> Component.m_237113_("Shader enabled: " + shaderName), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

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

    private static int showScreenConfigInfo(CommandSourceStack src) {
        src.m_288197_(() -> Component.m_237113_("Screen Effect Config:"), false);
        src.m_288197_(() -> Component.m_237113_("  Use '/kc fx screen config <setting> <value>' to adjust"), false);
        src.m_288197_(() -> Component.m_237113_("  Settings: camera, overlay, shader (on/off), intensity (0-2)"), false);
        return 1;
    }

    // ========== Screen Effect Advanced Commands ==========

    private static int triggerChromatic(CommandSourceStack src, float intensity, float duration) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.chromaticAberration(intensity, duration));
            src.m_288197_(() -> Component.m_237113_(String.format("Chromatic Aberration: intensity=%.3f dur=%.2fs", intensity, duration)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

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
            BreathType slashBreath = resolveSlashTunerBreath(sp, null);
            KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                S2C_ScreenEffect.screenSlash(pattern, color, slashBreath));
            src.m_288197_(() -> Component.m_237113_(String.format("Screen Slash: %s color=#%06X", pattern, color)), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("Must be run by a player"));
        return 0;
    }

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
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> _lambda$resetPlayer$332(p, cap));
        // HP を最大値以下に収める
        float max = p.m_21233_();
        if (p.m_21223_() > max) p.m_21153_(max);
        // クライアントへ同期
        if (p instanceof ServerPlayer sp) {
            BreathSync.syncRankChange(sp);
            // クライアント側の状態もリセット（送信失敗は無視）
            try { KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2C_ClientReset()); } catch (Throwable ignored) {}
        }
        String name = p == src.m_81373_() ? "yourself" : p.m_6302_();
        src.m_288197_(() -> Component.m_237113_("Reset complete for " + name), true);
        return 1;
    }

    private static int prepareCombat(CommandSourceStack src, Player p) {
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> _lambda$prepareCombat$335(cap));
        p.getCapability(CombatStateProvider.CAPABILITY)
            .ifPresent(s -> _lambda$prepareCombat$336(s));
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

}
