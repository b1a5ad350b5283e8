package io.github.dramebex.kimetsucraft.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The stamina display for combat mode.
 * <p>
 * Drawn on the {@link RenderGuiOverlayEvent.Pre} for {@link VanillaGuiOverlay#EXPERIENCE_BAR} while
 * combat mode and the stamina bar setting are on. In the integrated combat HUD the vanilla XP and
 * jump bars are cancelled and the stamina bar runs horizontally in the XP-bar slot; otherwise it
 * stands vertically and the vanilla bars are left alone. A small readout shows the current value or
 * a percentage. Each breath type has its own fill texture.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT)
public final class CombatStaminaBarOverlay {
  private static final int BAR_W = 182;
  private static final int BAR_H = 5;
  /** Space between the horizontal (integrated) bar and its numeric readout. */
  private static final int READOUT_GAP = 3;
  /** Scale of the numeric readout text — small, so it stays out of the way. */
  private static final float READOUT_SCALE = 0.75f;

  private static final ResourceLocation EMPTY =
      new ResourceLocation("kimetsucraft", "textures/gui/stamina/bar_empty.png");
  private static final EnumMap<BreathType, ResourceLocation> FILLS = new EnumMap<>(BreathType.class);

  static {
    for (BreathType b : BreathType.values()) {
      FILLS.put(b, new ResourceLocation("kimetsucraft",
          "textures/gui/stamina/bar_fill_" + b.name().toLowerCase(Locale.ROOT) + ".png"));
    }
  }

  private CombatStaminaBarOverlay() {}

  @SubscribeEvent
  public static void onOverlayPre(RenderGuiOverlayEvent.Pre e) {
    // Only the experience and jump bars matter here; the stamina bar itself is drawn on the
    // experience event.
    boolean isXp = e.getOverlay() == VanillaGuiOverlay.EXPERIENCE_BAR.type();
    boolean isJump = e.getOverlay() == VanillaGuiOverlay.JUMP_BAR.type();
    if (!isXp && !isJump) return;

    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91066_.f_92062_) return;
    if (!ClientCombatMode.isCombatMode()) return;
    if (!ClientHudConfig.isStaminaXpBar()) return;

    Player player = mc.f_91074_;
    if (player == null) return;

    // In the integrated HUD the stamina bar takes the XP row, so both vanilla bars are hidden;
    // the classic layout leaves them in place.
    boolean integrated = ClientHudConfig.isIntegratedCombatHud();
    if (integrated) {
      e.setCanceled(true);
    }
    if (!isXp) {
      // The jump event draws nothing itself.
      return;
    }

    float[] v = {0f, 0f};
    BreathType[] breath = {BreathType.NONE};
    player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(capability -> {
      IPlayerBreathData data = (IPlayerBreathData) capability;
      v[0] = data.getStamina();
      v[1] = Math.max(0.0001f, data.getMaxStamina());
      breath[0] = data.getBreath();
    });
    float stamina = v[0], max = v[1];
    if (max <= 0f) return;
    float ratio = Mth.m_14036_(stamina / max, 0f, 1f);

    GuiGraphics graphics = e.getGuiGraphics();
    int screenW = e.getWindow().m_85445_();
    int screenH = e.getWindow().m_85446_();
    ResourceLocation fill = FILLS.getOrDefault(breath[0], FILLS.get(BreathType.NONE));

    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();

    int fw = Math.round(BAR_W * ratio);
    if (integrated) {
      drawHorizontal(graphics, mc.f_91062_, screenW, screenH, fill, fw, stamina, ratio);
    } else {
      drawVertical(graphics, mc.f_91062_, screenH, fill, fw, stamina, ratio);
    }

    RenderSystem.disableBlend();
  }

  /** Integrated mode: the bar left→right in the XP-bar slot, with the readout to its right. */
  private static void drawHorizontal(GuiGraphics graphics, Font font, int screenW, int screenH,
      ResourceLocation fill, int fillWidth, float stamina, float ratio) {
    int x = screenW / 2 - 91;
    int y = screenH - 29;
    graphics.m_280163_(EMPTY, x, y, 0, 0, BAR_W, BAR_H, BAR_W, BAR_H);
    if (fillWidth > 0) graphics.m_280163_(fill, x, y, 0, 0, fillWidth, BAR_H, BAR_W, BAR_H);

    String text = readoutText(stamina, ratio);
    float ty = y + (BAR_H - font.f_92710_ * READOUT_SCALE) / 2f;
    drawSmallText(graphics, font, text, x + BAR_W + READOUT_GAP, ty, false);
  }

  /** Classic mode: the bar bottom→top, vertically centred on screen, readout above. */
  private static void drawVertical(GuiGraphics graphics, Font font, int screenH, ResourceLocation fill,
      int fillWidth, float stamina, float ratio) {
    int x = SkillBarOverlay.classicStaminaBarX();
    int y = (screenH - BAR_W) / 2;

    // Pose translated to the bar's bottom end, rotated -90° so +X runs upward: the full-width
    // empty quad becomes the full-height shell, and the left-fill quad grows the fill upward.
    PoseStack pose = graphics.m_280168_();
    pose.m_85836_();
    pose.m_252880_(x, y + BAR_W, 0);
    pose.m_252781_(Axis.f_252403_.m_252977_(-90f));
    graphics.m_280163_(EMPTY, 0, 0, 0, 0, BAR_W, BAR_H, BAR_W, BAR_H);
    if (fillWidth > 0) graphics.m_280163_(fill, 0, 0, 0, 0, fillWidth, BAR_H, BAR_W, BAR_H);
    pose.m_85849_();

    String text = readoutText(stamina, ratio);
    float textY = y - font.f_92710_ * READOUT_SCALE - 2;
    drawSmallText(graphics, font, text, x + 2.5f, textY, true);
  }

  private static String readoutText(float stamina, float ratio) {
    return ClientHudConfig.CLIENT.staminaReadout.get() == ClientHudConfig.StaminaReadout.PERCENT
        ? Math.round(ratio * 100f) + "%"
        : Integer.toString(Math.round(stamina));
  }

  /** Draws text scaled down, centred on its x (when {@code centered}) or left at {@code x}. */
  private static void drawSmallText(GuiGraphics graphics, Font font, String text, float x, float y,
      boolean centered) {
    PoseStack pose = graphics.m_280168_();
    pose.m_85836_();
    pose.m_252880_(x, y, 0);
    pose.m_85841_(READOUT_SCALE, READOUT_SCALE, 1f);
    int tx = centered ? -font.m_92895_(text) / 2 : 0;
    graphics.m_280056_(font, text, tx, 0, 0xFFFFE9C0, true);
    pose.m_85849_();
  }
}
