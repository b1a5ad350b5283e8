/*
 * Adjusts the local player's movement input on each input update and draws a short status line on
 * the HUD, both driven by the flags and expiry tick from ClientControlState. Both handlers share
 * one active check, so their effects stop once the world's game time passes the expiry tick.
 * Camera locking keeps static state between input updates: the first update with LOCK_CAMERA
 * captures the player's angles, later updates reapply them, and any update without an active lock
 * clears the capture.
 */
package io.github.dramebex.kimetsucraft.client.control;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.client.ClientEvents;
import io.github.dramebex.kimetsucraft.control.ControlFlag;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * クライアント側の{@link ClientControlState}をもとに、
 * 移動入力の改変と簡易オーバーレイ表示を行うハンドラ。
 *
 * <p>
 * 効果:
 * <ul>
 *   <li>BLOCK_MOVE: 移動入力とジャンプ/スニークの入力値を抑止。</li>
 *   <li>LOCK_CAMERA: 視点角度をロック開始時の値で上書き（ロック状態を反映）。</li>
 *   <li>オーバーレイ: デバッグ的にフラグと残り秒数を表示。</li>
 * </ul>
 * </p>
 *
 * <p>注意:
 * <ul>
 *   <li>クライアント専用。</li>
 *   <li>残り秒数表示はワールドのゲーム時間を用いてtick→秒に変換。</li>
 * </ul>
 * </p>
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientControlHandler {

    /** 視点ロック中かどうかと、ロック開始時の角度。 */
    private static boolean cameraLocked = false;
    /**
     * These angles mean something only while cameraLocked is true, and each new lock overwrites
     * both of them.
     */
    private static float lockedXRot;
    private static float lockedYRot;

    /** クライアント状態を評価し、適用可否を返すユーティリティ。 */
    private static boolean active(EnumSet<ControlFlag> flags) {
        // With no flags there is nothing to enforce, so the expiry is never read.
        if (flags == null || flags.isEmpty()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) {
            return false;
        }
        int now = (int) (mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L);
        int exp = ClientControlState.getExpireTick();
        // A negative expiry tick means there is no time limit; otherwise the bound is inclusive,
        // e.g. expiry 1000 is still active at game time 1000 and inactive at 1001.
        return exp < 0 || now <= exp;
    }

    /**
     * 入力改変。移動/ジャンプ/スニークを抑止し、視点ロック時は角度をロック開始時の値で上書きする。
     */
    @SubscribeEvent
    public static void onInputUpdate(MovementInputUpdateEvent event) {
        Input input = event.getInput();
        // The thunderclap charge scaling runs before and apart from the control flags; a
        // multiplier of 0.5 halves both movement values, and BLOCK_MOVE below can still zero them.
        if (input != null && ClientEvents.isConfirmedThunderclapCharge()) {
            float multiplier = TechniqueBalanceConfig.COMMON.thunderThunderclapChargeMovementMultiplier.get().floatValue();
            input.f_108567_ *= multiplier;
            input.f_108566_ *= multiplier;
        }

        EnumSet<ControlFlag> flags = ClientControlState.getFlags();
        if (!active(flags)) {
            // Clearing the capture here makes the next lock record fresh angles rather than snap
            // back to an old view.
            cameraLocked = false;
            return;
        }

        if (flags.contains(ControlFlag.BLOCK_MOVE) && input != null) {
            // 移動入力を完全抑止
            input.f_108567_ = 0.0f;
            input.f_108566_ = 0.0f;
            // ジャンプ/スニーク等もオフ
            input.f_108572_ = false;
            input.f_108573_ = false;
        }

        if (flags.contains(ControlFlag.LOCK_CAMERA)) {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = (mc != null) ? mc.f_91074_ : null;
            if (player != null) {
                // Angles are captured only on the first locked update, so the player's own turning
                // during the lock cannot move the stored values.
                if (!cameraLocked) {
                    lockedXRot = player.m_146909_();
                    lockedYRot = player.m_146908_();
                    cameraLocked = true;
                }
                // ロック開始時の視点を固定として上書き
                player.m_146926_(lockedXRot);
                player.m_146922_(lockedYRot);
            }
        } else {
            // Other flags may still be active, but without LOCK_CAMERA the capture is released.
            cameraLocked = false;
        }
    }

    /** GUI オーバーレイ描画。 */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiEvent.Post event) {
        EnumSet<ControlFlag> flags = ClientControlState.getFlags();
        if (!active(flags)) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) {
            return;
        }

        int now = (int) (mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L);
        int exp = ClientControlState.getExpireTick();
        // Expiry 1000 at game time 970 gives 30 ticks, which is shown as 1.5 seconds at 20 ticks
        // per second.
        int ticksLeft = (exp < 0) ? -1 : Math.max(0, exp - now);
        float secondsLeft = (ticksLeft < 0) ? -1f : (ticksLeft / 20f);

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;

        // 左上に簡易テキスト（位置/色はチューニング可）
        int x = 6, y = 6;
        String text = "Control: ";
        if (flags.contains(ControlFlag.BLOCK_MOVE)) {
            text += "Root ";
        }
        if (flags.contains(ControlFlag.BLOCK_SKILLS)) {
            text += "Silence ";
        }
        if (flags.contains(ControlFlag.BLOCK_INTERACT)) {
            text += "Block ";
        }
        if (flags.contains(ControlFlag.LOCK_CAMERA)) {
            text += "CamLock ";
        }
        // Untimed controls (negative expiry) get no time suffix; with BLOCK_MOVE and LOCK_CAMERA
        // and 30 ticks left the line reads "Control: Root CamLock (1.5s)".
        if (ticksLeft >= 0) {
            text += String.format("(%.1fs)", secondsLeft);
        }

        // 背景（半透明）→テキストの順で描画
        RenderSystem.enableBlend();
        // The backdrop is a fixed 124 by 14 pixel box around the text origin. It is drawn first so
        // the text sits on top of it.
        g.m_280509_(x - 4, y - 4, x + 120, y + 10, 0x88000000);
        g.m_280614_(font, Component.m_237113_(text), x, y, 0xFFFFFF, false);
    }
}
