/*
 * Draws the technique skill bar on the HUD in one of three layouts, choosing each frame from the
 * combat-mode flag and the integrated-HUD setting. In combat mode the integrated layout draws a
 * horizontal hotbar-style frame centred at the bottom, and the classic layout draws that frame
 * turned vertical at the left edge. Otherwise render falls through to a per-slot box layout that
 * is driven by a static fade level and staggered per slot. All layouts read slot state, cooldown,
 * opportunity and flash values from ClientSkillBar, read the assigned technique from
 * TechniqueKeymapManager, and draw icons and cooldown wipes through TechniqueIcons. Static fields
 * hold fade and pulse state across frames, and each drawing step restores the shader colour and
 * pose it changed so later HUD elements are not affected.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.gfx.TechniqueIcons;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class SkillBarOverlay implements IGuiOverlay {

    /**
     * Slot size, border and gap used by the box layout when the GUI scale is above 3; lower scales
     * swap in larger values in render.
     */
    private static final int BASE_SLOT_SIZE = 20;
    private static final int BASE_BORDER = 2;
    private static final int BASE_GAP = 4;

    private static final int SCREEN_MARGIN_LEFT = 4;
    /**
     * Horizontal distance between slot origins in render's centred bar; 24 is the 20-pixel slot
     * plus twice the 2-pixel base border.
     */
    private static final int INTEGRATED_SLOT_STEP = 24;
    private static final int INTEGRATED_SLOT_SIZE = 20;

    private static final int INTEGRATED_BORDER = 1;
    private static final ResourceLocation WIDGETS = new ResourceLocation("textures/gui/widgets.png");
    /**
     * Scale applied to the 22-pixel-high frame in both hotbar renderers; with it the frame's short
     * side becomes 25.3 pixels.
     */
    private static final float INTEGRATED_HOTBAR_SCALE = 1.15f;

    private static final float INTEGRATED_HOTBAR_Y_OFFSET = 1f;

    /**
     * Upper bound for the scale of timer and phase text boxes, so short text is not drawn larger
     * than 0.8 even when it would fit.
     */
    private static final float TIMER_MAX_SCALE = 0.8f;

    private static final int VANILLA_FRAME_HEIGHT = 22;

    private static final int CLASSIC_STAMINA_GAP = 2;

    /**
     * Returns 31: 29.3 rounds to 29, and the 2-pixel gap is added. 29.3 is SCREEN_MARGIN_LEFT 4
     * plus the 22-pixel frame height scaled by 1.15 (25.3), which is the right edge of the frame
     * drawn by renderClassicHotbar.
     */
    static int classicStaminaBarX() {
        return Math.round(29.3f) + CLASSIC_STAMINA_GAP;
    }

    /**
     * Static, so all instances of the overlay share one fade level across frames; it moves by
     * FADE_SPEED per render call, so fades depend on frame rate rather than elapsed time.
     */
    private static float fadeAlpha = 0f;
    private static final float FADE_SPEED = 0.15f;
    private static boolean wasInCombatMode = false;

    private static final float[] slotPulse = new float[8];
    /**
     * Wall-clock start time in milliseconds of each slot's scale pulse, indexed by slot; 0 means
     * no pulse is running, and render both starts and clears pulses.
     */
    private static final long[] pulseStartTime = new long[8];
    private static final int PULSE_DURATION_MS = 600;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        // Returns before any drawing and before any fade state changes whenever this client option
        // flag is set.
        if (Minecraft.m_91087_().f_91066_.f_92062_) return;

        boolean inCombatMode = ClientCombatMode.isCombatMode();
        boolean integrated = ClientHudConfig.isIntegratedCombatHud();

        // In the integrated layout, leaving combat mode zeroes the fade at once, so this layout
        // shows no fade-out.
        if (integrated) {
            if (inCombatMode) {
                renderIntegratedHotbar(graphics, screenWidth, screenHeight, partialTick);
            } else {
                fadeAlpha = 0f;
                wasInCombatMode = false;
            }
            return;
        }

        // The classic combat layout draws the vertical frame and returns, so the fade and box code
        // below never runs for it.
        if (inCombatMode) {
            renderClassicHotbar(graphics, screenHeight, partialTick);
            return;
        }

        // Steps the fade by 0.15 per frame: starting from 1 it reads 0.85, 0.70 and so on, and is
        // clamped to 0 on the seventh step.
        if (inCombatMode) {
            fadeAlpha = Math.min(1f, fadeAlpha + FADE_SPEED);
        } else {
            fadeAlpha = Math.max(0f, fadeAlpha - FADE_SPEED);
        }

        // Below 0.01 the overlay draws nothing this frame, so a nearly transparent bar is not
        // drawn.
        if (fadeAlpha <= 0.01f) {
            wasInCombatMode = false;
            return;
        }

        wasInCombatMode = inCombatMode;

        // The window's GUI scale, rounded to an int so it can pick one of the size presets below.
        int guiScale = (int) Math.round(Minecraft.m_91087_().m_91268_().m_85449_());

        int SLOT_SIZE = BASE_SLOT_SIZE;
        int BORDER = BASE_BORDER;
        int GAP = BASE_GAP;
        // Smaller GUI scales get bigger boxes so the slots stay readable on screen; for example,
        // scale 2 gives a 24-pixel slot with a 3-pixel border and a 5-pixel gap.
        if (guiScale <= 1) {
            SLOT_SIZE = 28; BORDER = 3; GAP = 6;
        } else if (guiScale == 2) {
            SLOT_SIZE = 24; BORDER = 3; GAP = 5;
        } else if (guiScale == 3) {
            SLOT_SIZE = 22; BORDER = 2; GAP = 5;
        }

        // The integrated flag replaces the preset with a 20-pixel slot, a 1-pixel border and no
        // gap.
        if (integrated) {
            SLOT_SIZE = INTEGRATED_SLOT_SIZE;
            BORDER = INTEGRATED_BORDER;
            GAP = 0;
        }

        int slots = ClientSkillBar.getSlotCount();
        // Full column height: for example, 4 slots at scale 2 give 4 × (24 + 6) + 3 × 5 = 135, and
        // topStart centres that column vertically.
        int totalHeight = slots * (SLOT_SIZE + 2 * BORDER) + (slots - 1) * GAP;
        int left = SCREEN_MARGIN_LEFT;
        int topStart = (screenHeight - totalHeight) / 2;

        // Width and left edge of a bar that places slots 24 pixels apart and centres them
        // horizontally, with the bar resting on the bottom edge of the screen.
        int skillBarW = slots * INTEGRATED_SLOT_STEP;
        int skillBarX = screenWidth / 2 - skillBarW / 2;
        int skillBarY = screenHeight - (SLOT_SIZE + 2 * BORDER);

        Font font = Minecraft.m_91087_().f_91062_;
        // Pulses are timed in wall-clock milliseconds, while flashes below are timed in game
        // ticks.
        long currentTime = System.currentTimeMillis();

        // Blending is enabled so the alpha channel of every fill colour below takes effect; it is
        // disabled again after the loop.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int fadeAlphaInt = (int)(fadeAlpha * 255);

        for (int i = 0; i < slots; i++) {
            // Each slot starts its fade 0.08 later than the one above it. For example, with
            // fadeAlpha 0.5, slot 2 gets (0.5 − 0.16) / 0.84 ≈ 0.40, clamped to 0..1.
            float slotFadeDelay = i * 0.08f;
            float slotAlpha = Mth.m_14036_((fadeAlpha - slotFadeDelay) / (1.0f - slotFadeDelay), 0f, 1f);

            // Slots that are still effectively invisible are skipped entirely, pose and all.
            if (slotAlpha <= 0.01f) continue;

            int slotAlphaInt = (int)(slotAlpha * 255);
            // Integrated slots run horizontally along skillBarY; otherwise they stack down the
            // left margin, each one box height plus GAP below the last.
            int x = integrated ? (skillBarX + i * INTEGRATED_SLOT_STEP) : left;
            int y = integrated ? (skillBarY) : (topStart + i * (SLOT_SIZE + 2 * BORDER + GAP));

            ClientSkillBar.SlotState state = ClientSkillBar.getSlotState(i);
            boolean isSelected = (state == ClientSkillBar.SlotState.SELECTED);

            float pulseScale = 1.0f;
            float pulseGlow = 0f;
            // A pulse eases the scale up and back over 600 ms with a decaying sine. At 300 ms, t =
            // 0.5 gives a scale of 1 + 0.08 × 0.5 × 1 = 1.04 and a glow of 0.3. An expired pulse
            // resets to 0 so it can be started again.
            if (pulseStartTime[i] > 0) {
                long elapsed = currentTime - pulseStartTime[i];
                if (elapsed < PULSE_DURATION_MS) {
                    float t = (float) elapsed / PULSE_DURATION_MS;
                    pulseScale = 1.0f + 0.08f * (1.0f - t) * (float) Math.sin(t * Math.PI);
                    pulseGlow = (1.0f - t) * 0.6f;
                } else {
                    pulseStartTime[i] = 0;
                }
            }

            // A selected slot is enlarged by a further 5%, so at the pulse peak above it reaches
            // 1.05 × 1.04 = 1.092.
            float scale = isSelected ? 1.05f * pulseScale : pulseScale;
            PoseStack pose = graphics.m_280168_();
            // The pose entry opened here is closed at the end of the iteration, so one slot's
            // scale never carries into the next slot.
            pose.m_85836_();

            // Offsetting to the box centre, scaling, and offsetting back makes the box grow about
            // its centre rather than about its top-left corner.
            if (scale != 1.0f) {
                float centerX = x + (SLOT_SIZE + 2 * BORDER) / 2.0f;
                float centerY = y + (SLOT_SIZE + 2 * BORDER) / 2.0f;
                pose.m_252880_(centerX, centerY, 0);
                pose.m_85841_(scale, scale, 1.0f);
                pose.m_252880_(-centerX, -centerY, 0);
            }

            int borderLight, borderDark, bgColor, innerColor;
            // Each state gets a light and a dark border shade plus two fill shades. The fills take
            // only a fraction of slotAlpha (for example 130/255 for SELECTED), so the backgrounds
            // stay translucent while the borders fade fully.
            switch (state) {
                case SELECTED:
                    borderLight = FastColor.ARGB32.m_13660_(slotAlphaInt, 255, 240, 150);
                    borderDark = FastColor.ARGB32.m_13660_(slotAlphaInt, 180, 140, 60);
                    bgColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 130), 30, 25, 15);
                    innerColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 160), 70, 60, 40);
                    break;
                case UNLOCKED:
                    borderLight = FastColor.ARGB32.m_13660_(slotAlphaInt, 90, 90, 95);
                    borderDark = FastColor.ARGB32.m_13660_(slotAlphaInt, 40, 40, 45);
                    bgColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 120), 25, 25, 30);
                    innerColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 150), 55, 55, 60);
                    break;
                case COOLDOWN:
                    borderLight = FastColor.ARGB32.m_13660_(slotAlphaInt, 80, 80, 120);
                    borderDark = FastColor.ARGB32.m_13660_(slotAlphaInt, 35, 35, 60);
                    bgColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 120), 20, 20, 35);
                    innerColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 150), 45, 45, 75);
                    break;
                case LOCKED:
                    borderLight = FastColor.ARGB32.m_13660_(slotAlphaInt, 50, 50, 50);
                    borderDark = FastColor.ARGB32.m_13660_(slotAlphaInt, 25, 25, 25);
                    bgColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 100), 15, 15, 15);
                    innerColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 130), 30, 30, 30);
                    break;
                default:
                    borderLight = FastColor.ARGB32.m_13660_(slotAlphaInt, 45, 45, 45);
                    borderDark = FastColor.ARGB32.m_13660_(slotAlphaInt, 20, 20, 20);
                    bgColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 90), 12, 12, 12);
                    innerColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 110), 22, 22, 22);
                    break;
            }

            int fullW = SLOT_SIZE + 2 * BORDER;
            int fullH = SLOT_SIZE + 2 * BORDER;

            // The light top and left strips and the dark bottom and right strips give a raised
            // bevel; the background then fills the box inside that 1-pixel frame.
            graphics.m_280509_(x, y, x + fullW, y + 1, borderLight);
            graphics.m_280509_(x, y, x + 1, y + fullH, borderLight);
            graphics.m_280509_(x, y + fullH - 1, x + fullW, y + fullH, borderDark);
            graphics.m_280509_(x + fullW - 1, y, x + fullW, y + fullH, borderDark);
            graphics.m_280509_(x + 1, y + 1, x + fullW - 1, y + fullH - 1, bgColor);

            // Inner area origin: the icon, shadow, glow and overlays all use this SLOT_SIZE square
            // inset by BORDER.
            int ix = x + BORDER;
            int iy = y + BORDER;

            // A faint top and left shadow makes the inner square look recessed; innerColor fills
            // the rest, starting 1 pixel in.
            int innerShadow = FastColor.ARGB32.m_13660_((int)(slotAlpha * 80), 0, 0, 0);
            graphics.m_280509_(ix, iy, ix + SLOT_SIZE, iy + 1, innerShadow);
            graphics.m_280509_(ix, iy, ix + 1, iy + SLOT_SIZE, innerShadow);
            graphics.m_280509_(ix + 1, iy + 1, ix + SLOT_SIZE, iy + SLOT_SIZE, innerColor);

            // The green glow fades with the pulse and with the slot's own fade, peaking at 0.6 ×
            // 180 = 108 alpha at the very start of the pulse.
            if (pulseGlow > 0) {
                int glowAlpha = (int)(pulseGlow * slotAlpha * 180);
                int glowColor = FastColor.ARGB32.m_13660_(glowAlpha, 100, 255, 150);
                graphics.m_280509_(ix, iy, ix + SLOT_SIZE, iy + SLOT_SIZE, glowColor);
            }

            String label = TechniqueKeymapManager.keyLabel(i);
            int labelWidth = font.m_92895_(label);
            // Integrated labels sit inside the slot's corner; otherwise the label is placed 1
            // pixel right of the box and centred on it vertically, for example y + (30 − 9) / 2 +
            // 1 = y + 11 for a 30-pixel box.
            int labelX = integrated ? (x + 2) : (x + fullW + 1);
            // 9 is the font line height
            int labelY = integrated ? (y + 2) : (y + (fullH - 9) / 2 + 1);

            int keyBoxColor = FastColor.ARGB32.m_13660_((int)(slotAlpha * 140), 35, 35, 40);
            int keyBoxBorder = FastColor.ARGB32.m_13660_((int)(slotAlpha * 100), 70, 70, 80);

            // Outside the integrated layout, the key label gets a backing box 1 pixel larger than
            // the text, plus a lighter 1-pixel strip along its top.
            if (!integrated) {
                graphics.m_280509_(labelX - 1, labelY - 1, labelX + labelWidth + 1, labelY + 9,
                        keyBoxColor);
                graphics.m_280509_(labelX - 1, labelY - 1, labelX + labelWidth + 1, labelY, keyBoxBorder);
            }

            int labelColor = FastColor.ARGB32.m_13660_(slotAlphaInt, 220, 220, 225);
            if (!integrated) {
                graphics.m_280056_(font, label, labelX, labelY, labelColor, false);
            }

            // Empty and locked slots show no icon even if a technique is assigned to them.
            if (state != ClientSkillBar.SlotState.EMPTY && state != ClientSkillBar.SlotState.LOCKED) {
                TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);

                if (assigned != null && assigned != TechniqueId.NONE) {
                    float cdRatio = ClientSkillBar.getCooldownRatio(i);
                    if (cdRatio > 0f) {
                        // Greys the icon in proportion to the remaining cooldown: a ratio of 0.6
                        // gives 0.5 + 0.5 × 0.4 = 0.7 per channel, reaching 0.5 at full cooldown.
                        float desat = 0.5f + 0.5f * (1f - cdRatio);
                        RenderSystem.setShaderColor(desat, desat, desat, slotAlpha);
                    } else {
                        RenderSystem.setShaderColor(1f, 1f, 1f, slotAlpha);
                    }
                    TechniqueIcons.drawIcon(graphics, ix, iy, SLOT_SIZE, assigned);
                    // The shader colour is global render state, so it is reset to white right
                    // after the icon; otherwise every later fill and text draw would be tinted.
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }
            }

            // Values are clamped to 0..1 before use; an active opportunity window takes over the
            // slot's overlay.
            float oppRatio = Math.max(0f, Math.min(1f, ClientSkillBar.getOpportunityRatioSmooth(i, partialTick)));
            if (oppRatio > 0f) {
                drawOpportunityStatus(graphics, font, i, ix, iy, SLOT_SIZE, oppRatio, slotAlpha, partialTick);
            }

            // The cooldown wipe normally yields to an opportunity window, but a Thunderclap slot
            // shows its window only as a border, so both can show at once.
            if (oppRatio <= 0f || isThunderclapSlot(i)) {
                float cdRatio = Math.max(0f, Math.min(1f, ClientSkillBar.getCooldownRatioSmooth(i, partialTick)));
                if (cdRatio > 0f) {
                    int redMask = FastColor.ARGB32.m_13660_(((int)(slotAlpha * 150)), 200, 40, 40);
                    TechniqueIcons.drawCooldownOverlay(graphics, ix, iy, SLOT_SIZE, cdRatio, redMask);
                    // The numeric timer is drawn only in slots of at least 16 pixels, and only
                    // from 0.1 seconds up, so a "0.0" reading never appears.
                    if (SLOT_SIZE >= 16) {
                        float secs = ClientSkillBar.getCooldownSecondsSmooth(i, partialTick);
                        if (secs >= 0.1f) {
                            drawTimerInSlot(graphics, font, ix, iy, SLOT_SIZE, secs, slotAlpha, true);
                        }
                    }
                }
            }

            ClientLevel lvl = Minecraft.m_91087_().f_91073_;
            // Game time is 0 when no level is loaded, and getFlashAlpha receives that value.
            long gt = lvl != null ? lvl.m_46467_() : 0L;
            float flashA = ClientSkillBar.getFlashAlpha(i, gt);
            if (flashA > 0f) {
                // A strong flash starts the scale pulse once; because pulseStartTime stays
                // non-zero until the 600 ms pulse ends, the flash cannot restart the pulse on
                // every frame.
                if (flashA > 0.8f && pulseStartTime[i] == 0) {
                    pulseStartTime[i] = currentTime;
                }
                int greenAlpha = (int)(flashA * slotAlpha * 255);
                int greenMask = FastColor.ARGB32.m_13660_(greenAlpha, 80, 255, 140);
                graphics.m_280509_(ix, iy, ix + SLOT_SIZE, iy + SLOT_SIZE, greenMask);
            }

            pose.m_85849_();
        }

        RenderSystem.disableBlend();
    }

    /**
     * Draws the vertical frame at the left edge: the frame pieces are drawn under a 90-degree
     * turn, while icons, overlays and flashes are drawn upright in the same scaled space, with
     * each slot 20 pixels below the previous one.
     */
    private void renderClassicHotbar(GuiGraphics graphics, int screenHeight, float partialTick) {

        final int SLOT = 20;
        final int ICON = 16;

        int slots = ClientSkillBar.getSlotCount();
        int frameW = slots * SLOT + 2;
        int frameH = 22;

        // The frame's long side (slots × 20 + 2) becomes its height once turned, so that length,
        // scaled, is what gets centred vertically.
        float drawH = frameW * INTEGRATED_HOTBAR_SCALE;
        float ox = SCREEN_MARGIN_LEFT;
        float oy = (screenHeight - drawH) / 2f;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        long gt = (mc.f_91073_ != null) ? mc.f_91073_.m_46467_() : 0L;

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // All content is offset to the left margin and the centred top, then scaled by 1.15, so
        // every coordinate below is in unscaled frame pixels.
        pose.m_252880_(ox, oy, 0);
        pose.m_85841_(INTEGRATED_HOTBAR_SCALE, INTEGRATED_HOTBAR_SCALE, 1.0f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Clears any tint left by earlier drawing before the frame texture is drawn.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // vanilla hotbar frame rotated to run vertically
        pose.m_85836_();
        // The frameH offset applied before the 90-degree turn keeps the turned frame inside the
        // column from 0 to frameH instead of outside it.
        pose.m_252880_(frameH, 0, 0);
        pose.m_252781_(Axis.f_252403_.m_252977_(90f));

        int croppedFrameH = frameH - 2;

        // Builds a frame for any slot count from pieces of one texture: a 1-pixel left cap, one
        // 20-pixel slot piece per slot, and a 1-pixel cap taken from column 181. All pieces start
        // at row 1 and are 20 rows tall, which drops the frame's outer top and bottom rows.
        graphics.m_280218_(WIDGETS, 0, 1, 0, 1, 1, croppedFrameH);
        for (int i = 0; i < slots; i++) {
            graphics.m_280218_(WIDGETS, 1 + i * SLOT, 1, 1, 1, SLOT, croppedFrameH);
        }
        graphics.m_280218_(WIDGETS, 1 + slots * SLOT, 1, 181, 1, 1, croppedFrameH);

        // The 24×22 selection highlight starts one pixel before the slot so it overlaps the slot's
        // edges, and it is drawn in the same turned space as the frame.
        for (int i = 0; i < slots; i++) {
            if (ClientSkillBar.getSlotState(i) == ClientSkillBar.SlotState.SELECTED) {
                int sx = 1 + i * SLOT;
                graphics.m_280218_(WIDGETS, sx - 1, 1, 0, 23, 24, 22);
            }
        }
        // Leaving the turned pose here keeps icons and timer text upright; only the frame art is
        // turned.
        pose.m_85849_();

        for (int i = 0; i < slots; i++) {
            int sy = 1 + i * SLOT;
            // Icons sit 2 pixels inside each 20-pixel slot, so a 16-pixel icon is centred. x stays
            // at 3 (1 for the frame edge plus 2), and y steps down per slot.
            int ix = 3;
            int iy = sy + 2;

            ClientSkillBar.SlotState state = ClientSkillBar.getSlotState(i);
            if (state != ClientSkillBar.SlotState.EMPTY && state != ClientSkillBar.SlotState.LOCKED) {
                TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);
                if (assigned != null && assigned != TechniqueId.NONE) {
                    float cd = ClientSkillBar.getCooldownRatio(i);
                    float k = (cd > 0f) ? (0.5f + 0.5f * (1f - cd)) : 1f; // grey when on cooldown
                    RenderSystem.setShaderColor(k, k, k, 1f);
                    TechniqueIcons.drawIcon(graphics, ix, iy, ICON, assigned);
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }
            }

            float opp = Mth.m_14036_(ClientSkillBar.getOpportunityRatioSmooth(i, partialTick), 0f, 1f);
            if (opp > 0f) {
                drawOpportunityStatus(graphics, font, i, ix, iy, ICON, opp, 1f, partialTick);
            }
            // Same rule as in render: the cooldown wipe is hidden by a live window, except on the
            // Thunderclap slot.
            if (opp <= 0f || isThunderclapSlot(i)) {
                float cd = Mth.m_14036_(ClientSkillBar.getCooldownRatioSmooth(i, partialTick), 0f, 1f);
                if (cd > 0f) {
                    TechniqueIcons.drawCooldownOverlay(graphics, ix, iy, ICON, cd, FastColor.ARGB32.m_13660_(150, 200, 40, 40));
                    float secs = ClientSkillBar.getCooldownSecondsSmooth(i, partialTick);
                    if (secs >= 0.1f) {
                        drawTimerInSlot(graphics, font, ix, iy, ICON, secs, 1f, true);
                    }
                }
            }

            // Unlike render, the flash here neither starts a pulse nor takes a fade alpha, so it
            // shows at full strength.
            float flash = ClientSkillBar.getFlashAlpha(i, gt);
            if (flash > 0f) {
                graphics.m_280509_(ix, iy, ix + ICON, iy + ICON,
                        FastColor.ARGB32.m_13660_((int)(flash * 255), 80, 255, 140));
            }
        }

        // Restores the shader colour and blending, then closes the offset-and-scale pose opened at
        // the start of the method.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    /**
     * Draws the horizontal frame centred at the bottom of the screen. Frame pieces, the selection
     * highlight, icons, opportunity and cooldown overlays, timers and flashes are all drawn in one
     * offset and scaled space.
     */
    private void renderIntegratedHotbar(GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        final int SLOT = 20; // vanilla item slot size
        final int ICON = 16;

        int slots = ClientSkillBar.getSlotCount();
        int frameW = slots * SLOT + 2;
        int frameH = 22;

        float drawW = frameW * INTEGRATED_HOTBAR_SCALE;
        float drawH = frameH * INTEGRATED_HOTBAR_SCALE;

        // Centres the scaled frame and rests it on the bottom edge. For example, 4 slots give
        // frameW 82, drawW 94.3 and drawH 25.3, so ox = (screenWidth − 94.3) / 2.
        float ox = (screenWidth - drawW) / 2f;
        float oy = screenHeight - drawH;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        long gt = (mc.f_91073_ != null) ? mc.f_91073_.m_46467_() : 0L;

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // INTEGRATED_HOTBAR_Y_OFFSET moves the whole frame 1 pixel further down.
        pose.m_252880_(ox, oy + INTEGRATED_HOTBAR_Y_OFFSET, 0);
        pose.m_85841_(INTEGRATED_HOTBAR_SCALE, INTEGRATED_HOTBAR_SCALE, 1.0f);

        RenderSystem.enableBlend();

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        int croppedFrameH = frameH - 2;

        // Same piecewise frame as the classic layout, but not turned.
        graphics.m_280218_(WIDGETS, 0, 1, 0, 1, 1, croppedFrameH);

        for (int i = 0; i < slots; i++) {
            graphics.m_280218_(WIDGETS, 1 + i * SLOT, 1, 1, 1, SLOT, croppedFrameH);
        }

        graphics.m_280218_(WIDGETS, 1 + slots * SLOT, 1, 181, 1, 1, croppedFrameH);

        for (int i = 0; i < slots; i++) {
            int sx = 1 + i * SLOT;
            // Icons are inset 2 pixels from each 20-pixel slot; y is fixed at 3, which is 1 for
            // the cropped top plus 2.
            int ix = sx + 2;
            int iy = 3;

            ClientSkillBar.SlotState state = ClientSkillBar.getSlotState(i);
            // The highlight is drawn before the icon, so the icon appears on top of it.
            if (state == ClientSkillBar.SlotState.SELECTED) {
                graphics.m_280218_(WIDGETS, sx - 1, 1, 0, 23, 24, 22);
            }

            if (state != ClientSkillBar.SlotState.EMPTY && state != ClientSkillBar.SlotState.LOCKED) {
                TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);
                if (assigned != null && assigned != TechniqueId.NONE) {
                    float cd = ClientSkillBar.getCooldownRatio(i);
                    float k = (cd > 0f) ? (0.5f + 0.5f * (1f - cd)) : 1f; // grey when on cooldown
                    RenderSystem.setShaderColor(k, k, k, 1f);
                    TechniqueIcons.drawIcon(graphics, ix, iy, ICON, assigned);
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }
            }

            float opp = Mth.m_14036_(ClientSkillBar.getOpportunityRatioSmooth(i, partialTick), 0f, 1f);
            if (opp > 0f) {
                drawOpportunityStatus(graphics, font, i, ix, iy, ICON, opp, 1f, partialTick);
            }
            if (opp <= 0f || isThunderclapSlot(i)) {
                float cd = Mth.m_14036_(ClientSkillBar.getCooldownRatioSmooth(i, partialTick), 0f, 1f);
                if (cd > 0f) {
                    TechniqueIcons.drawCooldownOverlay(graphics, ix, iy, ICON, cd, FastColor.ARGB32.m_13660_(150, 200, 40, 40));
                    float secs = ClientSkillBar.getCooldownSecondsSmooth(i, partialTick);
                    if (secs >= 0.1f) {
                        drawTimerInSlot(graphics, font, ix, iy, ICON, secs, 1f, true);
                    }
                }
            }

            float flash = ClientSkillBar.getFlashAlpha(i, gt);
            if (flash > 0f) {
                graphics.m_280509_(ix, iy, ix + ICON, iy + ICON,
                        FastColor.ARGB32.m_13660_((int)(flash * 255), 80, 255, 140));
            }
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    /**
     * Chooses how an open opportunity window is shown from the technique assigned to the slot: a
     * Thunderclap slot gets a shrinking border, a Blazing Chain slot gets a grey wipe plus a phase
     * count, and any other slot gets a grey wipe plus a neutral-coloured countdown.
     */
    private void drawOpportunityStatus(GuiGraphics graphics, Font font, int slotIndex, int ix, int iy, int slotSize, float opportunityRatio, float alpha, float partialTick) {
        TechniqueId assigned = TechniqueKeymapManager.getAssigned(slotIndex);
        // Thunderclap returns early with no timer; the callers still draw its cooldown wipe
        // separately.
        if (assigned == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
            drawThunderChainBorder(graphics, ix, iy, slotSize, opportunityRatio, alpha);
            return;
        }
        if (assigned == TechniqueId.FLAME_BLAZING_CHAIN) {
            int windowMask = FastColor.ARGB32.m_13660_((int)(alpha * 180), 140, 140, 140);
            TechniqueIcons.drawCooldownOverlay(graphics, ix, iy, slotSize, opportunityRatio, windowMask);

            int phase = ClientSkillBar.getOpportunityPhase(slotIndex);
            int maxPhases = ClientSkillBar.getOpportunityMaxPhases(slotIndex);
            // Shows "phase/max", for example "1/3", only while a chain is in progress: not before
            // the first phase and not once phase reaches maxPhases.
            if (phase > 0 && maxPhases > 0 && phase < maxPhases) {
                drawUsesInSlot(graphics, font, ix, iy, slotSize, phase + "/" + maxPhases, alpha);
            }
            return;
        }

        // Same wipe as a cooldown but grey at 180/255 of alpha, so a window looks different from
        // the red cooldown mask.
        int grayMask = FastColor.ARGB32.m_13660_((int)(alpha * 180), 140, 140, 140);
        TechniqueIcons.drawCooldownOverlay(graphics, ix, iy, slotSize, opportunityRatio, grayMask);

        float seconds = ClientSkillBar.getOpportunitySecondsSmooth(slotIndex, partialTick);
        if (seconds >= 0.1f) {
            drawTimerInSlot(graphics, font, ix, iy, slotSize, seconds, alpha, false);
        }
    }

    /**
     * True when the slot's assigned technique is Thunderclap and Flash; both hotbar renderers and
     * render use it to keep the cooldown wipe visible alongside the border.
     */
    private static boolean isThunderclapSlot(int slotIndex) {
        return TechniqueKeymapManager.getAssigned(slotIndex) == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH;
    }

    /**
     * Draws a dim ring one pixel outside the icon, then overlays a bright trail whose length is
     * ratio × the ring's perimeter.
     */
    private static void drawThunderChainBorder(GuiGraphics graphics, int x, int y, int size, float ratio, float alpha) {
        int outerX = x - 1;
        int outerY = y - 1;
        int outerSize = size + 2;

        // Alphas are rounded and clamped to 0..255 so an alpha argument above 1 cannot overflow
        // the colour channel.
        int dimAlpha = Math.max(0, Math.min(255, Math.round(alpha * 90f)));
        int brightAlpha = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        // Below a quarter of the window, the trail switches to the second warning colour; its
        // channels are split out and recombined with brightAlpha.
        int warning = ratio <= 0.25f ? 0xFFB94A : 0xFFE65A;
        int dimColor = FastColor.ARGB32.m_13660_(dimAlpha, 110, 82, 12);
        int brightColor = FastColor.ARGB32.m_13660_(brightAlpha, FastColor.ARGB32.m_13665_(warning), FastColor.ARGB32.m_13667_(warning), FastColor.ARGB32.m_13669_(warning));

        // The full dim ring is drawn first so the unused part of the perimeter stays visible under
        // the bright trail.
        graphics.m_280509_(outerX, outerY, outerX + outerSize, outerY + 1, dimColor);
        graphics.m_280509_(outerX + outerSize - 1, outerY, outerX + outerSize, outerY + outerSize, dimColor);
        graphics.m_280509_(outerX, outerY + outerSize - 1, outerX + outerSize, outerY + outerSize, dimColor);
        graphics.m_280509_(outerX, outerY, outerX + 1, outerY + outerSize, dimColor);

        // bright trail runs clockwise around the border: top, right, bottom, left
        int remaining = Math.round(Math.max(0f, Math.min(1f, ratio)) * outerSize * 4f);

        // Each side takes up to outerSize of the remaining length in turn. For a 16-pixel icon,
        // outerSize is 18 and the perimeter is 72, so ratio 0.5 gives 36: the top and right sides
        // are filled and the bottom and left are not.
        int segment = Math.min(outerSize, remaining);
        if (segment > 0) {
            graphics.m_280509_(outerX, outerY, outerX + segment, outerY + 1, brightColor);
        }
        remaining -= segment;

        segment = Math.min(outerSize, Math.max(0, remaining));
        if (segment > 0) {
            graphics.m_280509_(outerX + outerSize - 1, outerY, outerX + outerSize, outerY + segment, brightColor);
        }
        remaining -= segment;

        segment = Math.min(outerSize, Math.max(0, remaining));
        if (segment > 0) {
            // The bottom segment grows from the right corner and the left segment grows up from
            // the bottom corner, so the trail stays one continuous path and shrinks back from its
            // far end as the ratio falls.
            graphics.m_280509_(outerX + outerSize - segment, outerY + outerSize - 1, outerX + outerSize, outerY + outerSize, brightColor);
        }
        remaining -= segment;

        segment = Math.min(outerSize, Math.max(0, remaining));
        if (segment > 0) {
            graphics.m_280509_(outerX, outerY + outerSize - segment, outerX + 1, outerY + outerSize, brightColor);
        }
    }

    /**
     * Draws short text in a bordered box centred on the slot, scaled to fit. It uses the same
     * sizing as drawTimerInSlot but with warmer border and text colours.
     */
    private void drawUsesInSlot(GuiGraphics graphics, Font font, int ix, int iy, int slotSize, String text, float alpha) {
        int textWidth = font.m_92895_(text);
        int textHeight = 9;
        int boxPadX = 1;
        int boxPadY = 0;
        int boxWidth = textWidth + boxPadX * 2;
        int boxHeight = textHeight + boxPadY * 2;

        int outerWidth = boxWidth + 2;
        int outerHeight = boxHeight + 2;
        // Fits the box plus its 1-pixel border inside the slot minus 2 pixels, capped at 0.8. For
        // example, in a 16-pixel slot, 20-pixel-wide text gives an outer width of 24 and a scale
        // of 14/24 ≈ 0.58.
        float scale = Math.min(TIMER_MAX_SCALE, Math.min((slotSize - 2f) / outerWidth, (slotSize - 2f) / outerHeight));

        // The box is laid out around the origin, so the following offset to the slot centre and
        // the scale keep it centred at any size; integer division can leave it one pixel
        // off-centre.
        int boxLeft = -boxWidth / 2;
        int boxTop = -boxHeight / 2;
        int boxRight = boxLeft + boxWidth;
        int boxBottom = boxTop + boxHeight;

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(ix + slotSize / 2f, iy + slotSize / 2f, 0f);
        pose.m_85841_(scale, scale, 1f);

        int boxColor = FastColor.ARGB32.m_13660_((int)(alpha * 190), 15, 12, 20);
        int borderTop = FastColor.ARGB32.m_13660_((int)(alpha * 100), 100, 85, 55);
        int borderBottom = FastColor.ARGB32.m_13660_((int)(alpha * 60), 55, 40, 25);
        int textColor = FastColor.ARGB32.m_13660_((int)(alpha * 255), 255, 225, 145);

        graphics.m_280509_(boxLeft, boxTop, boxRight, boxBottom, boxColor);
        graphics.m_280509_(boxLeft, boxTop - 1, boxRight, boxTop, borderTop);
        graphics.m_280509_(boxLeft, boxBottom, boxRight, boxBottom + 1, borderBottom);
        graphics.m_280509_(boxLeft - 1, boxTop, boxLeft, boxBottom, borderTop);
        graphics.m_280509_(boxRight, boxTop, boxRight + 1, boxBottom, borderBottom);

        // Text is drawn with a shadow, starting one padding pixel in from the box's left edge.
        graphics.m_280056_(font, text, boxLeft + boxPadX, boxTop, textColor, true);
        pose.m_85849_();
    }

    /**
     * Draws a seconds countdown in a scaled, bordered box centred on the slot. When
     * useProgressiveColor is set, cooldown text shifts from red through amber to green as time
     * runs out; otherwise opportunity timers use a neutral light grey.
     */
    private void drawTimerInSlot(GuiGraphics graphics, Font font, int ix, int iy, int slotSize, float seconds, float alpha, boolean useProgressiveColor) {
        // Locale.ROOT keeps a dot as the decimal separator. From 10 seconds up, whole seconds are
        // shown ("12"); below that, tenths are shown ("3.4").
        String txt = (seconds >= 10f)
                ? String.format(Locale.ROOT, "%.0f", seconds)
                : String.format(Locale.ROOT, "%.1f", seconds);

        int textWidth = font.m_92895_(txt);
        int textHeight = 9;
        int alphaInt = (int) (alpha * 255);

        int boxPadX = 1;
        int boxPadY = 0;
        int boxWidth = textWidth + boxPadX * 2;
        int boxHeight = textHeight + boxPadY * 2;

        int outerWidth = boxWidth + 2;
        int outerHeight = boxHeight + 2;
        // Same fit rule as drawUsesInSlot: the box is scaled down until it fits the slot, and
        // never above TIMER_MAX_SCALE.
        float timerScale = Math.min(TIMER_MAX_SCALE, Math.min((slotSize - 2f) / outerWidth, (slotSize - 2f) / outerHeight));

        int boxLeft = -boxWidth / 2;
        int boxTop = -boxHeight / 2;
        int boxRight = boxLeft + boxWidth;
        int boxBottom = boxTop + boxHeight;

        int textX = boxLeft + boxPadX;
        int textY = boxTop + boxPadY;

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(ix + slotSize / 2f, iy + slotSize / 2f, 0f);
        pose.m_85841_(timerScale, timerScale, 1f);

        int boxColor = FastColor.ARGB32.m_13660_((int)(alpha * 190), 15, 12, 20);
        graphics.m_280509_(boxLeft, boxTop, boxRight, boxBottom, boxColor);

        int borderTop = FastColor.ARGB32.m_13660_((int)(alpha * 100), 80, 75, 90);
        int borderBottom = FastColor.ARGB32.m_13660_((int)(alpha * 60), 40, 35, 50);
        graphics.m_280509_(boxLeft, boxTop - 1, boxRight, boxTop, borderTop);
        graphics.m_280509_(boxLeft, boxBottom, boxRight, boxBottom + 1, borderBottom);
        graphics.m_280509_(boxLeft - 1, boxTop, boxLeft, boxBottom, borderTop);
        graphics.m_280509_(boxRight, boxTop, boxRight + 1, boxBottom, borderBottom);

        int textColor;
        // Above 5 seconds, cooldown text stays a flat red.
        if (useProgressiveColor) {
            if (seconds > 5f) {
                textColor = FastColor.ARGB32.m_13660_(alphaInt, 255, 100, 100);
            } else if (seconds > 2f) {
                // From 5 down to 2 seconds, t falls from 1 to 0 and green rises from 100 to 200
                // while blue falls from 100 to 80, turning the text amber.
                float t = (seconds - 2f) / 3f;
                int r = 255;
                int g = (int) Mth.m_14179_(1f - t, 100f, 200f);
                int b = (int) Mth.m_14179_(1f - t, 100f, 80f);
                textColor = FastColor.ARGB32.m_13660_(alphaInt, r, g, b);
            } else {
                // Under 2 seconds, green is fixed at 255; at 2 s red is 255 and blue 80, moving
                // toward 120 and 120 as the timer nears zero.
                float t = seconds / 2f;
                int r = (int) Mth.m_14179_(t, 120f, 255f);
                int g = 255;
                int b = (int) Mth.m_14179_(t, 120f, 80f);
                textColor = FastColor.ARGB32.m_13660_(alphaInt, r, g, b);
            }
        } else {
            // Opportunity timers pass false and always use this neutral colour.
            textColor = FastColor.ARGB32.m_13660_(alphaInt, 230, 230, 235);
        }

        graphics.m_280056_(font, txt, textX, textY, textColor, true);

        pose.m_85849_();
    }
}
