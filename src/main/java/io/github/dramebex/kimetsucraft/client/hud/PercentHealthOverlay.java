/*
 * Replaces the vanilla health row with a custom one. On each pre-render event for the
 * player-health overlay it cancels the vanilla drawing, draws ten hearts filled in proportion to
 * health plus absorption over maximum plus absorption, and prints the rounded health number near
 * the row. Heart texture sizes are measured from the resource manager on the first handled frame
 * and kept in static fields that every later frame reuses. The number moves onto the heart row
 * when combat mode and both HUD config flags are on.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT)
public class PercentHealthOverlay {

    private static final int HEART_COUNT = 10;
    private static final int HEART_SPACING = 8;
    private static final int HEART_Y_OFFSET = 1; // +1 px hacia abajo
    private static final int HP_TEXT_X_OFFSET = 0; // 0 = centrada, >0 a la derecha, <0 a la izquierda
    private static final int HP_TEXT_Y_OFFSET = 5; // separación de la fila de corazones (+ abajo, - arriba)

    private static final ResourceLocation TEX_HEART_FULL  = new ResourceLocation("kimetsucraft", "textures/gui/icons/heart.png");
    private static final ResourceLocation TEX_HEART_EMPTY = new ResourceLocation("kimetsucraft", "textures/gui/icons/empty_heart.png");

    /**
     * Defaults used until the first frame replaces them with the real texture pixel sizes. The
     * empty heart is one pixel larger so its frame can sit around the full heart.
     */
    private static int HEART_W = 9, HEART_H = 9;
    private static int EMPTY_HEART_W = 10, EMPTY_HEART_H = 10;
    /**
     * Set after the first attempt even when reading fails, so the defaults then stay. Nothing in
     * this class resets it, so sizes are measured only once.
     */
    private static boolean HEART_SIZE_CHECKED = false;

    @SubscribeEvent
    public static void onHealthOverlay(RenderGuiOverlayEvent.Pre e) {
        // Only the player-health overlay is handled. All other overlays pass through untouched.
        if (e.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;

        Player player = mc.f_91074_;
        if (player == null) return;

        // When this flag is set, the vanilla hearts are hidden and nothing is drawn in their
        // place.
        if (player.m_150110_().f_35937_) { e.setCanceled(true); return; }

        e.setCanceled(true); // quitamos corazones vanilla

        GuiGraphics g = e.getGuiGraphics();
        int screenWidth = e.getWindow().m_85445_();
        int screenHeight = e.getWindow().m_85446_();

        // Tamaños reales de las texturas de corazón, leídos una sola vez
        if (!HEART_SIZE_CHECKED) {
            ResourceManager rm = mc.m_91098_();
            rm.m_213713_(TEX_HEART_FULL).ifPresent(res -> {
                try (InputStream in = res.m_215507_()) {
                    NativeImage img = NativeImage.m_85058_(in);
                    HEART_W = Math.max(1, img.m_84982_());
                    HEART_H = Math.max(1, img.m_85084_());
                    img.close();
                } catch (Exception ignored) {}
            });
            rm.m_213713_(TEX_HEART_EMPTY).ifPresentOrElse(res -> {
                try (InputStream in = res.m_215507_()) {
                    NativeImage img = NativeImage.m_85058_(in);
                    EMPTY_HEART_W = Math.max(1, img.m_84982_());
                    EMPTY_HEART_H = Math.max(1, img.m_85084_());
                    img.close();
                } catch (Exception ignored) {}
            }, () -> {
                EMPTY_HEART_W = HEART_W + 1;
                EMPTY_HEART_H = HEART_H + 1;
            });
            HEART_SIZE_CHECKED = true;
        }

        float absorption = player.m_6103_();
        float health = Math.max(0.0f, player.m_21223_()) + absorption;
        // The floor keeps the divisor positive when maximum health is zero.
        float max = Math.max(0.0001f, player.m_21233_() + absorption);

        float ratio = health / max;
        float scaledHearts = HEART_COUNT * ratio;
        // Example: 13 of 20 health gives a ratio of 0.65 and 6.5 hearts, so full is 6 and half is
        // true. The epsilon stops a value such as 6.99995 from flooring one heart short.
        int full = (int) Math.floor(scaledHearts + 0.0001f);
        boolean half = (scaledHearts - full) >= 0.5f;

        int baseX = (screenWidth / 2) - 90;
        int baseY = screenHeight - 39;
        int rowY = baseY + HEART_Y_OFFSET;

        RenderSystem.enableBlend();

        for (int i = 0; i < HEART_COUNT; i++) {
            int x = baseX + i * HEART_SPACING;
            // Each empty heart is shifted up and left by half the size difference, which centres
            // the larger frame behind the full heart. With sizes 10 and 9, the integer half is 0.
            int bgX = x - Math.max(0, (EMPTY_HEART_W - HEART_W) / 2);
            int bgY = rowY - Math.max(0, (EMPTY_HEART_H - HEART_H) / 2);
            g.m_280163_(TEX_HEART_EMPTY, bgX, bgY, 0, 0,
                EMPTY_HEART_W, EMPTY_HEART_H,
                EMPTY_HEART_W, EMPTY_HEART_H);
        }

        for (int i = 0; i < full && i < HEART_COUNT; i++) {
            int x = baseX + i * HEART_SPACING;
            g.m_280163_(TEX_HEART_FULL, x, rowY, 0, 0,
                HEART_W, HEART_H,
                HEART_W, HEART_H);
        }

        if (half && full < HEART_COUNT) {
            int x = baseX + full * HEART_SPACING;
            // The source region is halved while the texture size stays full, so the left half of
            // the image is cropped rather than squeezed.
            int halfW = Math.max(1, HEART_W / 2);
            g.m_280163_(TEX_HEART_FULL, x, rowY, 0, 0,
                halfW, HEART_H,
                HEART_W, HEART_H);
        }

        // HP numérico: centrado encima; en la vista integrada de combate baja al hueco libre
        // (altura de corazones) para no pisar la barra de estamina/stamina.
        Font font = mc.f_91062_;
        // Absorption is included, so this number can exceed maximum health.
        String hpText = Integer.toString(Math.round(health));
        int textX = ((screenWidth - font.m_92895_(hpText)) / 2) + HP_TEXT_X_OFFSET;
        boolean loweredHp = ClientCombatMode.isCombatMode()
                && ClientHudConfig.isIntegratedCombatHud()
                && ClientHudConfig.isStaminaXpBar();
        // Otherwise the text sits f_92710_ + 2 px above baseY, then HP_TEXT_Y_OFFSET px lower.
        int textY = loweredHp ? rowY
                : baseY - (font.f_92710_ + 2) + HP_TEXT_Y_OFFSET;
        int textColor = FastColor.ARGB32.m_13660_(255, 220, 50, 50);
        g.m_280056_(font, hpText, textX, textY, textColor, true);
        // Raising leftHeight by 10 reserves the row's height, so overlays placed from leftHeight
        // go above the hearts.
        if (Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui) {
            forgeGui.leftHeight += 10;
        }

        // Blend is switched off again so that later overlays do not inherit it.
        RenderSystem.disableBlend();
    }

}
