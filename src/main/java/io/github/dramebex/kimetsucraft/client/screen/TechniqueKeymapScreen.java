/*
 * Lets the player place unlocked techniques on the skill bar slots by dragging them from a paged
 * palette grid, and hosts a modal overlay with six buttons that toggle client HUD options. m_7856_
 * computes the panel geometry and registers the footer, action and per-slot clear buttons. The
 * render pass draws the palette, then the slot row, then the widgets, and then the drag ghost and
 * a single tooltip collected during the pass. Mouse handlers share the dragging and
 * draggingFromSlot state between press and release, so a drop either swaps two slots or writes a
 * palette entry into one. The screen opens a keymap manager edit session on setup and ends it on
 * both close paths, after which it rebuilds the skill bar slot states from the player's unlocks.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.gfx.TechniqueIcons;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public class TechniqueKeymapScreen extends Screen {
    /**
     * The palette shows one page of 4 columns by 2 rows, so 8 cells. Scrolling moves by whole
     * rows, which keeps paletteScroll a multiple of 4.
     */
    private static final int PALETTE_GRID_COLS = 4;
    private static final int PALETTE_GRID_ROWS = 2;
    private static final int PALETTE_CELL_GAP = 6;
    /**
     * Base slot edge in pixels; effectiveSlotSize shrinks it on short screens, and the palette
     * cell size is derived from that result.
     */
    private static final int SLOT_SIZE = 34;
    private static final int SLOT_GAP = 8;
    private static final int PADDING = 10;
    private static final int HEADER_H = 18;
    /**
     * Design size of the panel; computeLayout scales it down to fit the screen but never scales it
     * up past 1.0.
     */
    private static final int BASE_PANEL_W = 400;
    private static final int BASE_PANEL_H = 280;
    private static final int FOOTER_BTN_H = 20;
    private static final int FOOTER_BTN_GAP = 6;
    private static final int SETTINGS_BTN_H = 18;
    /**
     * Z offsets for pose translation: the preferences overlay draws above the panel content, and
     * tooltips draw above the overlay.
     */
    private static final int PREFERENCES_LAYER_Z = 300;
    private static final int TOOLTIP_LAYER_Z = 400;
    private static final int BG_PREFERENCES_PANEL = 0xFF17110F;

    /**
     * Panel rectangle set by computeLayout during setup; every layout helper, hit test and draw
     * call derives its positions from these four values.
     */
    private int panelW;
    private int panelH;
    private int panelX;
    private int panelY;

    /**
     * Unlocked techniques in the order the manager returns them, wrapped read-only; paletteScroll
     * is the list index shown in the top-left cell.
     */
    private List<TechniqueId> palette = List.of();
    private int paletteScroll = 0;

    /**
     * Technique under the cursor during a drag, or null when idle. draggingFromSlot is -1 for a
     * drag started in the palette and the source slot index otherwise; a non-negative value turns
     * the drop into a swap.
     */
    private TechniqueId dragging = null;
    private int draggingFromSlot = -1;

    /**
     * Tooltip chosen during a render pass and drawn at the end of the same pass so it sits on top;
     * reset to null before the palette cells are drawn each frame.
     */
    private List<Component> pendingTooltipLines = null;
    private int pendingTooltipX = 0;
    private int pendingTooltipY = 0;

    /**
     * Kept so the click handler can give clicks on a clear button to the widget before the slot
     * underneath it starts a drag.
     */
    private final List<Button> slotClearButtons = new ArrayList<>();
    private Button preferencesButton = null;
    private boolean preferencesOpen = false;
    /**
     * Buttons that exist only while the overlay is open. setBackgroundWidgetsActive skips them,
     * and the pref*Button fields below are null whenever the overlay is closed, which is why every
     * helper that reads them checks for null.
     */
    private final List<Button> preferencesPanelButtons = new ArrayList<>();
    /**
     * Overlay rectangle set in openPreferencesPanel; it is used for drawing the panel and for
     * deciding whether a click landed outside it.
     */
    private int prefPanelX;
    private int prefPanelY;
    private int prefPanelW;
    private int prefPanelH;
    private Button prefHudModeButton = null;
    private Button prefWheelLockButton = null;
    private Button prefFpvModeButton = null;
    private Button prefFpvArmsButton = null;
    private Button prefStaminaStyleButton = null;
    private Button prefStaminaReadoutButton = null;

    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    /**
     * The title component set here is drawn centred in the header by the render method.
     */
    public TechniqueKeymapScreen() {
        super(Component.m_237113_("Combat Settings"));
    }

    @Override
    protected void m_7856_() {
        // Starts the GUI scale override with bounds 2 and 3 and opens a manager edit session;
        // restoreGuiScale and endUserEdit undo both on either close path.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        TechniqueKeymapManager.beginUserEdit();

        rebuildPalette();
        // Must run before any button below is placed, since all positions derive from panelX,
        // panelY, panelW and panelH.
        computeLayout();

        // Two 90-px buttons with a 6-px gap are 186 px wide, centred in the panel; for panelW 400
        // the first starts at panelX + 107.
        int actionBtnW = 90;
        int actionTotalW = actionBtnW * 2 + FOOTER_BTN_GAP;
        int actionX = panelX + (panelW - actionTotalW) / 2;
        int actionY = settingsRowY();

        m_142416_(KCScreenTheme.createButton(
                actionX, actionY, actionBtnW, SETTINGS_BTN_H,
                Component.m_237113_("Auto-fill"),
                b -> {
                    autoFill();
                    // Re-reads the unlocked list and re-clamps the scroll position after the
                    // assignments change.
                    rebuildPalette();
                },
                KCScreenTheme.ButtonVariant.PRIMARY
        ));

        m_142416_(KCScreenTheme.createButton(
                actionX + actionBtnW + FOOTER_BTN_GAP, actionY, actionBtnW, SETTINGS_BTN_H,
                Component.m_237113_("Reset"),
                b -> {
                    resetToDefault();
                    rebuildPalette();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        ));

        int closeBtnW = 80;
        // Preferences button width is a third of the panel, kept within 100 to 140: panelW 400
        // gives 133, and panelW 260 gives 100. With the close button the footer row is then 133 +
        // 80 + 6 = 219 px wide.
        int prefsBtnW = Math.max(100, Math.min(140, panelW / 3));
        int footerTotalW = prefsBtnW + closeBtnW + FOOTER_BTN_GAP;
        int footerX = panelX + (panelW - footerTotalW) / 2;
        // Same footer top as in settingsRowY and the footer separator in render; changing one
        // without the others misaligns them.
        int footerY = panelY + panelH - FOOTER_BTN_H - PADDING;

        preferencesButton = KCScreenTheme.createButton(
                footerX, footerY, prefsBtnW, FOOTER_BTN_H,
                Component.m_237113_("⚙ Preferences"),
                b -> togglePreferencesPanel(),
                KCScreenTheme.ButtonVariant.CONTROL
        );
        m_142416_(preferencesButton);

        m_142416_(KCScreenTheme.createButton(
                footerX + prefsBtnW + FOOTER_BTN_GAP, footerY, closeBtnW, FOOTER_BTN_H,
                Component.m_237113_("Close"),
                b -> m_7379_(),
                KCScreenTheme.ButtonVariant.SECONDARY
        ));

        // Clears the tracking list so it holds only the clear buttons created in this pass.
        slotClearButtons.clear();
        int slots = TechniqueKeymapManager.getSlotCount();
        int effSlot = effectiveSlotSize();

        int totalW = slots * effSlot + (slots - 1) * SLOT_GAP;
        int slotsX = panelX + (panelW - totalW) / 2;
        int slotsY = slotRowY();

        for (int i = 0; i < slots; i++) {
            // Copy of the loop index that the click lambda can capture.
            int idx = i;
            int x = slotsX + i * (effSlot + SLOT_GAP);
            // A 10x10 button in the top-right corner of the slot, 2 px in from the right edge;
            // with a 34-px slot it spans x + 22 to x + 32.
            Button clear = KCScreenTheme.createButton(
                    x + effSlot - 12, slotsY + 2, 10, 10,
                    Component.m_237113_("x"),
                    b -> {
                        // Same effect as a right-click on the slot: the slot becomes NONE and the
                        // skill bar slot states are recomputed.
                        TechniqueKeymapManager.assign(idx, TechniqueId.NONE);
                        updateHudStates();
                    },
                    KCScreenTheme.ButtonVariant.CONTROL
            );
            slotClearButtons.add(clear);
            m_142416_(clear);
        }
    }

    private void computeLayout() {
        // Leaves a 10-px margin on each side, with floors of 200x160. For a 300x200 screen, availW
        // 280 and availH 180 give scales 0.7 and about 0.643. The smaller wins, so the panel is
        // max(260, 257) by 180 at (20, 10).
        int availW = Math.max(200, this.f_96543_ - 20);
        int availH = Math.max(160, this.f_96544_ - 20);

        float scaleW = (float) availW / (float) BASE_PANEL_W;
        float scaleH = (float) availH / (float) BASE_PANEL_H;
        // Taking the minimum with 1.0 stops the panel from growing beyond 400x280 on large
        // screens.
        float scale = Math.min(1.0f, Math.min(scaleW, scaleH));

        // The 260x180 floors apply after scaling, so on a very small screen the panel can be
        // larger than the available area.
        panelW = Math.max(260, Math.round(BASE_PANEL_W * scale));
        panelH = Math.max(180, Math.round(BASE_PANEL_H * scale));

        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
    }

    private void rebuildPalette() {
        // Copies the manager's list before wrapping it, so later changes to the source cannot
        // change the palette between rebuilds.
        List<TechniqueId> unlocked = new ArrayList<>(TechniqueKeymapManager.unlockedForCurrentPlayer());
        palette = Collections.unmodifiableList(unlocked);
        // Re-clamps because the new list may be shorter and leave the old start index past the
        // last page.
        paletteScroll = clampPaletteScroll(paletteScroll);
    }

    /**
     * Clamps a start index to [0, last full page start] and rounds it down to a row boundary. With
     * 13 entries there are 4 rows, so the last page starts at row 2, which is index 8. A request
     * of 12 becomes 8 and a request of 5 becomes 4.
     */
    private int clampPaletteScroll(int startIndex) {
        int rowSize = PALETTE_GRID_COLS;
        int visibleRows = PALETTE_GRID_ROWS;
        int totalRows = (palette.size() + rowSize - 1) / rowSize;
        int maxRowStart = Math.max(0, totalRows - visibleRows);
        int maxStart = maxRowStart * rowSize;
        if (startIndex < 0) startIndex = 0;
        if (startIndex > maxStart) startIndex = maxStart;
        return startIndex / rowSize * rowSize;
    }

    /**
     * Scales the cell up by 1.3 from the slot size. A 34-px slot gives base 34 and round(44.2) =
     * 44. A 26-px slot gives base 26 and 34. The result stays between base and 56.
     */
    private int paletteCellSize() {
        int effSlot = effectiveSlotSize();
        int base = Math.max(22, Math.min(40, effSlot));
        int enlarged = Math.round(base * 1.3f);
        return Math.min(56, Math.max(base, enlarged));
    }

    /**
     * With 44-px cells the grid is 4*44 + 3*6 = 194 px wide and 2*44 + 6 = 94 px tall.
     */
    private int paletteGridWidth() {
        int cell = paletteCellSize();
        return PALETTE_GRID_COLS * cell + (PALETTE_GRID_COLS - 1) * PALETTE_CELL_GAP;
    }

    private int paletteGridHeight() {
        int cell = paletteCellSize();
        return PALETTE_GRID_ROWS * cell + (PALETTE_GRID_ROWS - 1) * PALETTE_CELL_GAP;
    }

    private int paletteLeftX() {
        return panelX + (panelW - paletteGridWidth()) / 2;
    }

    private int paletteTopY() {
        // The 30-px gap below the header holds the instruction line and the palette label drawn at
        // paletteTopY - 12.
        return panelY + HEADER_H + 30;
    }

    private int slotRowY() {
        // The 24-px gap holds the separator drawn 10 px below the grid and the "Skill Bar" label
        // drawn 12 px above the slots.
        return paletteTopY() + paletteGridHeight() + 24;
    }

    /**
     * Puts the Auto-fill and Reset row 10 px below the slots unless that would reach within 8 px
     * of the footer buttons. If there is not even 4 px between slots and footer, it falls back to
     * 4 px below the slots. Example for a 280-tall panel with 34-px slots and 44-px cells: the
     * slot bottom is panelY + 200, the preferred row is +210 and the limit is +224, so the row
     * lands at +210.
     */
    private int settingsRowY() {
        int slotBottom = slotRowY() + effectiveSlotSize();
        int preferredY = slotBottom + 10;
        int footerBtnY = panelY + panelH - FOOTER_BTN_H - PADDING;
        int maxYBeforeFooter = footerBtnY - SETTINGS_BTN_H - 8;
        if (maxYBeforeFooter >= slotBottom + 4) {
            return Math.min(preferredY, maxYBeforeFooter);
        }
        return slotBottom + 4;
    }

    /**
     * Screen height f_96544_ below 200 gives 26 px and below 240 gives 28 px, otherwise 34; each
     * max call yields the same number as the subtraction.
     */
    private int effectiveSlotSize() {
        if (f_96544_ < 200) return Math.max(26, SLOT_SIZE - 8);
        if (f_96544_ < 240) return Math.max(28, SLOT_SIZE - 6);
        return SLOT_SIZE;
    }

    private Component hudModeLabel() {
        // The label helpers read the config on every call, so refreshClientConfigButtons shows the
        // value a toggle has just written.
        return Component.m_237113_(ClientHudConfig.isIntegratedCombatHud() ? "HUD: Integrated" : "HUD: Classic");
    }

    private Component wheelLockLabel() {
        return Component.m_237113_(ClientHudConfig.CLIENT.combatModeLockMouseWheel.get() ? "Wheel: Locked" : "Wheel: Free");
    }

    private Component fpvModeLabel() {
        ClientHudConfig.FirstPersonAnimationMode mode =
                (ClientHudConfig.FirstPersonAnimationMode) ClientHudConfig.CLIENT.firstPersonAnimationMode.get();
        // Only THIRD_PERSON_MODEL reads as On; any other mode value shows Off.
        return Component.m_237113_(mode == ClientHudConfig.FirstPersonAnimationMode.THIRD_PERSON_MODEL
                ? "FPV anim: On" : "FPV anim: Off");
    }

    private Component fpvArmsLabel() {
        ClientHudConfig.FirstPersonArmMode arms =
                (ClientHudConfig.FirstPersonArmMode) ClientHudConfig.CLIENT.firstPersonArmMode.get();
        // Only BOTH reads as "Arms: Both"; any other value shows "Right only".
        return Component.m_237113_(arms == ClientHudConfig.FirstPersonArmMode.BOTH
                ? "Arms: Both" : "Arms: Right only");
    }

    private Component staminaStyleLabel() {
        return Component.m_237113_(ClientHudConfig.isStaminaXpBar() ? "Stamina: Bar" : "Stamina: Nichirin");
    }

    private Component staminaReadoutLabel() {
        return Component.m_237113_(ClientHudConfig.CLIENT.staminaReadout.get() == ClientHudConfig.StaminaReadout.PERCENT
                ? "Stamina value: %" : "Stamina value: Raw");
    }

    /**
     * Called after each toggle so the clicked button shows the new state; the null checks cover
     * the overlay being closed.
     */
    private void refreshClientConfigButtons() {
        if (prefHudModeButton != null) prefHudModeButton.m_93666_(hudModeLabel());
        if (prefWheelLockButton != null) prefWheelLockButton.m_93666_(wheelLockLabel());
        if (prefFpvModeButton != null) prefFpvModeButton.m_93666_(fpvModeLabel());
        if (prefFpvArmsButton != null) prefFpvArmsButton.m_93666_(fpvArmsLabel());
        if (prefStaminaStyleButton != null) prefStaminaStyleButton.m_93666_(staminaStyleLabel());
        if (prefStaminaReadoutButton != null) prefStaminaReadoutButton.m_93666_(staminaReadoutLabel());
    }

    /**
     * Runs after the widget pass in render, so a hovered overlay button replaces any palette or
     * slot tooltip set earlier in the same frame. It does nothing during a drag or while the
     * overlay is closed, and the first hovered button in the chain supplies the lines.
     */
    private void updateClientConfigTooltip(int mouseX, int mouseY) {
        if (dragging != null) return;
        if (!preferencesOpen) return;
        if (isButtonHovered(prefHudModeButton, mouseX, mouseY)) {
            pendingTooltipLines = buildHudModeTooltip();
            pendingTooltipX = mouseX + 10;
            pendingTooltipY = mouseY + 10;
        } else if (isButtonHovered(prefWheelLockButton, mouseX, mouseY)) {
            pendingTooltipLines = buildWheelLockTooltip();
            pendingTooltipX = mouseX + 10;
            pendingTooltipY = mouseY + 10;
        } else if (isButtonHovered(prefFpvModeButton, mouseX, mouseY)) {
            pendingTooltipLines = buildFpvModeTooltip();
            pendingTooltipX = mouseX + 10;
            pendingTooltipY = mouseY + 10;
        } else if (isButtonHovered(prefFpvArmsButton, mouseX, mouseY)) {
            pendingTooltipLines = buildFpvArmsTooltip();
            pendingTooltipX = mouseX + 10;
            pendingTooltipY = mouseY + 10;
        } else if (isButtonHovered(prefStaminaStyleButton, mouseX, mouseY)) {
            pendingTooltipLines = buildStaminaStyleTooltip();
            pendingTooltipX = mouseX + 10;
            pendingTooltipY = mouseY + 10;
        } else if (isButtonHovered(prefStaminaReadoutButton, mouseX, mouseY)) {
            pendingTooltipLines = buildStaminaReadoutTooltip();
            pendingTooltipX = mouseX + 10;
            pendingTooltipY = mouseY + 10;
        }
    }

    private void togglePreferencesPanel() {
        if (preferencesOpen) {
            closePreferencesPanel();
        } else {
            openPreferencesPanel();
        }
    }

    /**
     * Sets both f_93624_ and f_93623_ on every child Button that is not in
     * preferencesPanelButtons; isButtonHovered tests f_93624_, so background buttons also stop
     * reporting hover while the overlay is open.
     */
    private void setBackgroundWidgetsActive(boolean active) {
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof Button button && !preferencesPanelButtons.contains(button)) {
                button.f_93624_ = active;
                button.f_93623_ = active;
            }
        }
    }

    private void openPreferencesPanel() {
        // The guard stops a second open from creating and registering another set of six buttons.
        if (preferencesOpen) return;

        preferencesOpen = true;

        int rowH = 18;
        int rowGap = 4;
        int innerPad = 8;
        int titleH = 14;
        int rows = 6;

        prefPanelW = 220;
        // Six 18-px rows with 4-px gaps plus title and padding: 14 + 8 + 108 + 20 + 8 = 158 px
        // tall, 220 px wide.
        prefPanelH = titleH + innerPad + rows * rowH + (rows - 1) * rowGap + innerPad;

        // The overlay's left edge lines up with the preferences button and its bottom sits 6 px
        // above it; if that button is null the overlay is centred on the screen.
        int desiredX = preferencesButton != null ? preferencesButton.m_252754_() : (this.f_96543_ - prefPanelW) / 2;
        int desiredY = preferencesButton != null
                ? preferencesButton.m_252907_() - prefPanelH - 6
                : (this.f_96544_ - prefPanelH) / 2;

        // Keeps the overlay at least 4 px inside the screen; on a 300-px-wide screen x is limited
        // to 4 through 76.
        prefPanelX = Math.max(4, Math.min(this.f_96543_ - prefPanelW - 4, desiredX));
        prefPanelY = Math.max(4, Math.min(this.f_96544_ - prefPanelH - 4, desiredY));

        int btnX = prefPanelX + innerPad;
        int btnW = prefPanelW - innerPad * 2;
        // The first row starts below the 14-px title and 8 px of padding; each later row is 22 px
        // further down.
        int rowY = prefPanelY + titleH + innerPad;

        prefHudModeButton = KCScreenTheme.createButton(
                btnX, rowY, btnW, rowH,
                hudModeLabel(),
                b -> {
                    ClientHudConfig.toggleCombatHudMode();
                    refreshClientConfigButtons();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        );
        rowY += rowH + rowGap;

        prefWheelLockButton = KCScreenTheme.createButton(
                btnX, rowY, btnW, rowH,
                wheelLockLabel(),
                b -> {
                    ClientHudConfig.toggleCombatModeLockMouseWheel();
                    refreshClientConfigButtons();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        );
        rowY += rowH + rowGap;

        prefFpvModeButton = KCScreenTheme.createButton(
                btnX, rowY, btnW, rowH,
                fpvModeLabel(),
                b -> {
                    ClientHudConfig.toggleFirstPersonAnimationMode();
                    refreshClientConfigButtons();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        );
        rowY += rowH + rowGap;

        prefFpvArmsButton = KCScreenTheme.createButton(
                btnX, rowY, btnW, rowH,
                fpvArmsLabel(),
                b -> {
                    ClientHudConfig.toggleFirstPersonArmMode();
                    refreshClientConfigButtons();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        );
        rowY += rowH + rowGap;

        prefStaminaStyleButton = KCScreenTheme.createButton(
                btnX, rowY, btnW, rowH,
                staminaStyleLabel(),
                b -> {
                    ClientHudConfig.toggleStaminaBarStyle();
                    refreshClientConfigButtons();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        );
        rowY += rowH + rowGap;

        prefStaminaReadoutButton = KCScreenTheme.createButton(
                btnX, rowY, btnW, rowH,
                staminaReadoutLabel(),
                b -> {
                    ClientHudConfig.toggleStaminaReadout();
                    refreshClientConfigButtons();
                },
                KCScreenTheme.ButtonVariant.CONTROL
        );

        preferencesPanelButtons.clear();
        preferencesPanelButtons.add(prefHudModeButton);
        preferencesPanelButtons.add(prefWheelLockButton);
        preferencesPanelButtons.add(prefFpvModeButton);
        preferencesPanelButtons.add(prefFpvArmsButton);
        preferencesPanelButtons.add(prefStaminaStyleButton);
        preferencesPanelButtons.add(prefStaminaReadoutButton);

        // Background buttons are disabled before the overlay buttons are added, so only the six
        // overlay buttons stay clickable.
        setBackgroundWidgetsActive(false);

        for (Button button : preferencesPanelButtons) {
            m_142416_(button);
        }
    }

    /**
     * Removes the six widgets, clears their list and nulls their fields before re-enabling the
     * background, so the refresh and hover helpers see a closed overlay.
     */
    private void closePreferencesPanel() {
        if (!preferencesOpen) return;
        preferencesOpen = false;
        for (Button button : preferencesPanelButtons) {
            m_169411_(button);
        }
        preferencesPanelButtons.clear();
        prefHudModeButton = null;
        prefWheelLockButton = null;
        prefFpvModeButton = null;
        prefFpvArmsButton = null;
        prefStaminaStyleButton = null;
        prefStaminaReadoutButton = null;
        setBackgroundWidgetsActive(true);
    }

    /**
     * Half-open rectangle test: a point on the right or bottom edge counts as outside, which
     * closes the overlay on click.
     */
    private boolean isInsidePreferencesPanel(double mx, double my) {
        if (!preferencesOpen) return false;
        return mx >= prefPanelX && mx < prefPanelX + prefPanelW
                && my >= prefPanelY && my < prefPanelY + prefPanelH;
    }

    private boolean isButtonHovered(Button button, int mouseX, int mouseY) {
        // A button counts as hovered only when it exists and its f_93624_ flag is set, so disabled
        // background buttons never report hover.
        return button != null && button.f_93624_ && button.m_5953_(mouseX, mouseY);
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // Draws the backdrop, panel and header first, then palette and slots, then the widgets,
        // then the drag ghost and tooltip, so later layers cover earlier ones.
        m_280273_(guiGraphics);
        RenderSystem.enableBlend();
        KCScreenTheme.drawPanel(guiGraphics, panelX, panelY, panelW, panelH);
        KCScreenTheme.drawHeader(guiGraphics, panelX, panelY, panelW, HEADER_H);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, panelX + panelW / 2, panelY + 5, 0xFFEEEEEE);

        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237113_("Drag techniques to slots 1-8. Right-click to clear."),
                panelX + panelW / 2, panelY + HEADER_H + 4, 0xFF9A8D77);

        int paletteX = paletteLeftX();
        int paletteY = paletteTopY();
        int cell = paletteCellSize();

        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Unlocked Techniques"),
                paletteX, paletteY - 12, 0xFFFFD06A, false);

        // The scroll hint appears only when there are more than two rows. With 13 entries and
        // paletteScroll 8 it reads "Scroll: 3/4", right-aligned with the grid edge.
        int totalRows = (palette.size() + PALETTE_GRID_COLS - 1) / PALETTE_GRID_COLS;
        if (totalRows > PALETTE_GRID_ROWS) {
            int currentRow = paletteScroll / PALETTE_GRID_COLS;
            String scrollHint = "Scroll: " + (currentRow + 1) + "/" + totalRows;
            int hintW = this.f_96547_.m_92895_(scrollHint);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(scrollHint),
                    paletteX + paletteGridWidth() - hintW, paletteY - 12, 0xFF9A8D77, false);
        }

        // Cleared every frame so a tooltip never survives after the cursor leaves its cell or
        // slot.
        pendingTooltipLines = null;
        int pageSize = PALETTE_GRID_COLS * PALETTE_GRID_ROWS;

        // Always draws 8 cells; positions past the end of the list get an empty card with a "-".
        for (int idx = 0; idx < pageSize; idx++) {
            int i = paletteScroll + idx;
            int col = idx % PALETTE_GRID_COLS;
            int row = idx / PALETTE_GRID_COLS;
            int cx = paletteX + col * (cell + PALETTE_CELL_GAP);
            int cy = paletteY + row * (cell + PALETTE_CELL_GAP);

            if (i < palette.size()) {
                TechniqueId id = palette.get(i);
                // A technique already placed on the bar gets the accent card and a badge naming
                // its slot.
                int assignedSlot = findAssignedSlot(id);
                if (assignedSlot >= 0) {
                    KCScreenTheme.drawAccentCard(guiGraphics, cx, cy, cell, cell);
                } else {
                    KCScreenTheme.drawCard(guiGraphics, cx, cy, cell, cell);
                }

                boolean cellHovered = mouseX >= cx && mouseX < cx + cell
                        && mouseY >= cy && mouseY < cy + cell;
                if (cellHovered) {
                    // Hover mark is a 1-px gold strip along the cell's top edge.
                    guiGraphics.m_280509_(cx + 1, cy + 1, cx + cell - 1, cy + 2, 0xFFC4952A);
                }

                KCScreenTheme.drawIconSurface(guiGraphics, cx + 2, cy + 2, cell - 4, cell - 4);
                RenderSystem.enableBlend();
                TechniqueIcons.drawIcon(guiGraphics, cx + 2, cy + 2, cell - 4, id);

                if (assignedSlot >= 0) {
                    // Badge text is the 1-based slot number, so slot index 2 shows "3", on a dark
                    // box 4 px wider than the text in the bottom-right corner.
                    String badge = String.valueOf(assignedSlot + 1);
                    int badgeW = this.f_96547_.m_92895_(badge) + 4;
                    int badgeX = cx + cell - badgeW - 1;
                    int badgeY = cy + cell - 10;
                    guiGraphics.m_280509_(badgeX, badgeY, badgeX + badgeW, badgeY + 9, 0xCC110D0B);
                    guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(badge),
                            badgeX + 2, badgeY + 1, 0xFFFFD06A, false);
                }

                if (cellHovered) {
                    List<Component> lines = buildTechniqueTooltip(id);
                    if (!lines.isEmpty()) {
                        pendingTooltipLines = lines;
                        pendingTooltipX = mouseX + 10;
                        pendingTooltipY = mouseY + 10;
                    }
                }
            } else {
                KCScreenTheme.drawCard(guiGraphics, cx, cy, cell, cell);
                guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("-"),
                        cx + cell / 2, cy + cell / 2 - 4, 0xFF9A8D77);
            }
        }

        // The separator sits 10 px below the grid, inside the 24-px gap before the slot row.
        int sepY = paletteTopY() + paletteGridHeight() + 10;
        KCScreenTheme.drawSubtleSeparator(guiGraphics, panelX + PADDING * 2, sepY, panelW - PADDING * 4);

        // Slot geometry is computed the same way here, in m_7856_ and in slotAt; keep the three in
        // step or clicks and clear buttons drift from the drawn slots.
        int effSlot = effectiveSlotSize();
        int slots = TechniqueKeymapManager.getSlotCount();
        int totalW = slots * effSlot + (slots - 1) * SLOT_GAP;
        int slotsX = panelX + (panelW - totalW) / 2;
        int slotsY = slotRowY();

        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Skill Bar"),
                panelX + panelW / 2, slotsY - 12, 0xFFFFD06A);

        for (int i = 0; i < slots; i++) {
            int x = slotsX + i * (effSlot + SLOT_GAP);
            int y = slotsY;
            TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);
            boolean hasAssignment = assigned != null && assigned != TechniqueId.NONE;
            // Hides the icon only in the slot a drag started from, so the technique looks lifted
            // out. A drag from the palette has draggingFromSlot -1 and hides nothing.
            boolean showIcon = hasAssignment && (dragging != assigned || draggingFromSlot != i);

            boolean slotHovered = mouseX >= x && mouseX < x + effSlot && mouseY >= y && mouseY < y + effSlot;

            if (hasAssignment) {
                KCScreenTheme.drawAccentCard(guiGraphics, x, y, effSlot, effSlot);
            } else {
                KCScreenTheme.drawCard(guiGraphics, x, y, effSlot, effSlot);
            }

            if (slotHovered) {
                guiGraphics.m_280509_(x + 1, y + 1, x + effSlot - 1, y + 3, 0x33FFFFFF);
            }

            String keyLbl = TechniqueKeymapManager.keyLabel(i);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(keyLbl), x + 3, y + 2, 0xFF9A8D77, false);

            if (showIcon) {
                KCScreenTheme.drawIconSurface(guiGraphics, x + 2, y + 2, effSlot - 4, effSlot - 4);
                RenderSystem.enableBlend();
                TechniqueIcons.drawIcon(guiGraphics, x + 2, y + 2, effSlot - 4, assigned);
            } else if (!hasAssignment) {
                guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("-"),
                        x + effSlot / 2, y + effSlot / 2 - 4, 0xFF9A8D77);
            }

            if (slotHovered) {
                // For an empty slot buildTechniqueTooltip returns the single "Empty slot" line, so
                // hovering an empty slot still shows a tooltip.
                List<Component> lines = buildTechniqueTooltip(assigned);
                if (!lines.isEmpty()) {
                    pendingTooltipLines = lines;
                    pendingTooltipX = mouseX + 10;
                    pendingTooltipY = mouseY + 10;
                }
            }
        }

        // Footer separator lies 8 px above the footer buttons.
        int footerSepY = panelY + panelH - FOOTER_BTN_H - PADDING - 8;
        KCScreenTheme.drawSubtleSeparator(guiGraphics, panelX + PADDING * 2, footerSepY, panelW - PADDING * 4);

        RenderSystem.disableBlend();

        // With the overlay open, the dim backdrop, the panel and the widget pass from super all
        // render inside one pose pushed to z 300, above the panel content drawn earlier; the push
        // and pop must stay paired.
        if (preferencesOpen) {
            RenderSystem.enableBlend();
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, PREFERENCES_LAYER_Z);
            renderPreferencesPanel(guiGraphics);
            super.m_88315_(guiGraphics, mouseX, mouseY, delta);
            guiGraphics.m_280168_().m_85849_();
            RenderSystem.disableBlend();
        } else {
            super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        }
        updateClientConfigTooltip(mouseX, mouseY);

        // Drag ghost
        if (dragging != null) {
            RenderSystem.enableBlend();
            // The ghost is offset 6 px from the cursor, at least 20 px square, with a 1-px shadow
            // line along its bottom.
            int slotSize = Math.max(20, effectiveSlotSize());
            KCScreenTheme.drawIconSurface(guiGraphics, mouseX + 6, mouseY + 6, slotSize, slotSize);
            TechniqueIcons.drawIcon(guiGraphics, mouseX + 6, mouseY + 6, slotSize, dragging);
            guiGraphics.m_280509_(mouseX + 6, mouseY + 6 + slotSize,
                    mouseX + 6 + slotSize, mouseY + 6 + slotSize + 1, 0x44000000);
            RenderSystem.disableBlend();
        }

        // Drawn last in its own z 400 layer so it covers the overlay and the ghost.
        if (pendingTooltipLines != null && !pendingTooltipLines.isEmpty()) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, TOOLTIP_LAYER_Z);
            renderTooltipBox(guiGraphics, pendingTooltipX, pendingTooltipY, pendingTooltipLines);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the overlay is open it is modal: a click outside closes it and is consumed, and a
        // click inside goes only to the widgets.
        if (preferencesOpen) {
            if (!isInsidePreferencesPanel(mouseX, mouseY)) {
                closePreferencesPanel();
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        // Clear buttons sit inside the slot rectangles; without this check a left click on the "x"
        // would start a drag from the slot instead of reaching the button.
        for (Button slotButton : slotClearButtons) {
            if (mouseX >= slotButton.m_252754_() && mouseX < slotButton.m_252754_() + slotButton.m_5711_()
                    && mouseY >= slotButton.m_252907_() && mouseY < slotButton.m_252907_() + slotButton.m_93694_()) {
                return super.m_6375_(mouseX, mouseY, button);
            }
        }

        int slot = slotAt((int) mouseX, (int) mouseY);

        // Button 1 on any slot clears it, whether or not it held a technique.
        if (button == 1 && slot >= 0) { // Right-click
            TechniqueKeymapManager.assign(slot, TechniqueId.NONE);
            updateHudStates();
            return true;
        }

        if (button == 0) {
            // A press on a filled slot starts a drag that records its source slot; a press on an
            // empty slot falls through to the palette test.
            if (slot >= 0) {
                TechniqueId cur = TechniqueKeymapManager.getAssigned(slot);
                if (cur != null && cur != TechniqueId.NONE) {
                    dragging = cur;
                    draggingFromSlot = slot;
                    return true;
                }
            }

            int pi = paletteIndexAt((int) mouseX, (int) mouseY);
            if (pi >= 0 && pi < palette.size()) {
                // A drag started from the palette records -1 as its source, so its drop overwrites
                // the target instead of swapping.
                dragging = palette.get(pi);
                draggingFromSlot = -1;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // With the overlay open any drag in progress is dropped without changing assignments.
        if (preferencesOpen) {
            dragging = null;
            draggingFromSlot = -1;
            return super.m_6348_(mouseX, mouseY, button);
        }

        // The widgets get the release first; its result is ignored when a drag is being finished.
        super.m_6348_(mouseX, mouseY, button);

        if (button == 0 && dragging != null) {
            int targetSlot = slotAt((int) mouseX, (int) mouseY);
            // A drag from a slot swaps contents: with A in slot 1 and B in slot 4, dropping A on
            // slot 4 leaves A in 4 and B in 1. An empty or null target sends NONE back, emptying
            // the source, and dropping on the source slot writes the same technique back, so
            // nothing changes.
            if (targetSlot >= 0) {
                TechniqueId targetPrev = TechniqueKeymapManager.getAssigned(targetSlot);
                if (draggingFromSlot >= 0) {
                    TechniqueKeymapManager.assign(targetSlot, dragging);
                    TechniqueKeymapManager.assign(draggingFromSlot, targetPrev == null ? TechniqueId.NONE : targetPrev);
                } else {
                    TechniqueKeymapManager.assign(targetSlot, dragging);
                }
                updateHudStates();
            }
            // A drop outside every slot still ends the drag and consumes the release, leaving all
            // assignments unchanged.
            dragging = null;
            draggingFromSlot = -1;
            return true;
        }

        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Consumed while the overlay is open, so nothing behind it scrolls.
        if (preferencesOpen) return true;

        if (isMouseInPalette((int) mouseX, (int) mouseY)) {
            int step = PALETTE_GRID_COLS;
            // Only the sign of delta matters: a positive delta moves back one row of 4, so
            // paletteScroll 4 becomes 0, and a negative one moves forward; clampPaletteScroll
            // keeps the result within the pages.
            paletteScroll = clampPaletteScroll(paletteScroll - (int) Math.signum(delta) * step);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private boolean isMouseInPalette(int mx, int my) {
        int paletteX = paletteLeftX();
        int paletteY = paletteTopY();
        int w = paletteGridWidth();
        int h = paletteGridHeight();
        return mx >= paletteX && mx < paletteX + w && my >= paletteY && my < paletteY + h;
    }

    /**
     * Maps a point to a palette list index, or -1. With 44-px cells the step is 50: relX 47 falls
     * in the gap after column 0 and returns -1, while relX 120 is column 2 at offset 20. The index
     * is paletteScroll + row*4 + col, and any index past the list end also returns -1.
     */
    private int paletteIndexAt(int mx, int my) {
        if (!isMouseInPalette(mx, my)) return -1;
        int paletteX = paletteLeftX();
        int paletteY = paletteTopY();
        int cell = paletteCellSize();
        int relX = mx - paletteX;
        int relY = my - paletteY;

        int step = cell + PALETTE_CELL_GAP;
        int col = relX / step;
        int row = relY / step;
        if (col < 0 || col >= PALETTE_GRID_COLS || row < 0 || row >= PALETTE_GRID_ROWS) return -1;

        if (relX % step >= cell || relY % step >= cell) return -1;

        int idxInPage = row * PALETTE_GRID_COLS + col;
        int global = paletteScroll + idxInPage;
        return global >= 0 && global < palette.size() ? global : -1;
    }

    /**
     * Same slot geometry as render; points in the gaps between slots return -1.
     */
    private int slotAt(int mx, int my) {
        int slots = TechniqueKeymapManager.getSlotCount();
        int effSlot = effectiveSlotSize();
        int totalW = slots * effSlot + (slots - 1) * SLOT_GAP;
        int slotsX = panelX + (panelW - totalW) / 2;
        int slotsY = slotRowY();
        for (int i = 0; i < slots; i++) {
            int x = slotsX + i * (effSlot + SLOT_GAP);
            int y = slotsY;
            if (mx >= x && mx < x + effSlot && my >= y && my < y + effSlot) return i;
        }
        return -1;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 closes only the overlay while it is open; otherwise the key goes to the
        // default handling.
        if (preferencesOpen && keyCode == 256) {
            closePreferencesPanel();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Both close paths run the same teardown: restore the GUI scale, run the framework
        // handling, end the edit session, then reconcile the bar with the player's unlocks.
        restoreGuiScale();
        super.m_7379_();
        TechniqueKeymapManager.endUserEdit();
        reconcileOnExit();
    }

    @Override
    public void m_7861_() {
        restoreGuiScale();
        super.m_7861_();
        TechniqueKeymapManager.endUserEdit();
        reconcileOnExit();
    }

    private void restoreGuiScale() {
        guiScaleOverride.restore(Minecraft.m_91087_());
    }

    /**
     * Needs a local player and the breath capability; without either it does nothing. It
     * reconciles the keymap with the current unlocks and breath, then sets each skill bar slot to
     * EMPTY, UNLOCKED or LOCKED by the same rule as updateHudStates.
     */
    private void reconcileOnExit() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            TechniqueKeymapManager.reconcileWithUnlocks(cap.getUnlockedTechniques(), cap.getBreath());

            int slots = ClientSkillBar.getSlotCount();
            for (int i = 0; i < slots; i++) {
                TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);
                if (assigned != null && assigned != TechniqueId.NONE) {
                    boolean unlocked = cap.getUnlockedTechniques().contains(assigned);
                    ClientSkillBar.setSlotState(i, unlocked
                            ? ClientSkillBar.SlotState.UNLOCKED
                            : ClientSkillBar.SlotState.LOCKED);
                } else {
                    ClientSkillBar.setSlotState(i, ClientSkillBar.SlotState.EMPTY);
                }
            }
        });
    }

    /**
     * Ends the edit session around autoAssign and reopens it in the finally block, so the session
     * is open again even if autoAssign throws, which keeps it paired with the begin in m_7856_ and
     * the end on close.
     */
    private void autoFill() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            TechniqueKeymapManager.endUserEdit();
            try {
                TechniqueKeymapManager.autoAssign(cap.getUnlockedTechniques(),
                        Techniques.listByBreath(cap.getBreath()));
            } finally {
                TechniqueKeymapManager.beginUserEdit();
            }
            updateHudStates();
        });
    }

    /**
     * Differs from autoFill only in clearing every slot before auto-assigning, so any manual
     * placement is discarded; it uses the same edit-session bracketing.
     */
    private void resetToDefault() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            TechniqueKeymapManager.endUserEdit();
            try {
                TechniqueKeymapManager.clearAll();
                TechniqueKeymapManager.autoAssign(cap.getUnlockedTechniques(),
                        Techniques.listByBreath(cap.getBreath()));
            } finally {
                TechniqueKeymapManager.beginUserEdit();
            }
            updateHudStates();
        });
    }

    /**
     * NONE or null becomes EMPTY; an assigned technique becomes UNLOCKED if the capability's
     * unlock set contains it, otherwise LOCKED. Called after every assignment change made on this
     * screen.
     */
    private void updateHudStates() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            int slots = ClientSkillBar.getSlotCount();
            for (int i = 0; i < slots; i++) {
                TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);
                if (assigned != null && assigned != TechniqueId.NONE) {
                    boolean unlocked = cap.getUnlockedTechniques().contains(assigned);
                    ClientSkillBar.setSlotState(i, unlocked
                            ? ClientSkillBar.SlotState.UNLOCKED
                            : ClientSkillBar.SlotState.LOCKED);
                } else {
                    ClientSkillBar.setSlotState(i, ClientSkillBar.SlotState.EMPTY);
                }
            }
        });
    }

    /**
     * Returns the first slot holding the same id by reference comparison, or -1 for null, NONE or
     * an id on no slot.
     */
    private int findAssignedSlot(TechniqueId id) {
        if (id == null || id == TechniqueId.NONE) return -1;
        int slots = TechniqueKeymapManager.getSlotCount();
        for (int i = 0; i < slots; i++) {
            if (TechniqueKeymapManager.getAssigned(i) == id) return i;
        }
        return -1;
    }

    /**
     * A known technique gets its bold gold name and one stats line; cooldown ticks are divided by
     * 20, so 50 ticks shows "CD: 2.5s", and stamina prints with no decimals, so 12.4 shows "12".
     * An id with no definition falls back to its name() in white.
     */
    private List<Component> buildTechniqueTooltip(TechniqueId id) {
        List<Component> out = new ArrayList<>();
        if (id == null || id == TechniqueId.NONE) {
            out.add(Component.m_237113_("Empty slot").m_130938_(s -> s.m_178520_(0x9A8D77)));
            return out;
        }
        Techniques.Def def = Techniques.get(id);
        if (def != null) {
            out.add(Component.m_237113_(def.name()).m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
            String stats = String.format("Type: %s  |  Level: %d  |  Stamina: %.0f  |  CD: %.1fs",
                    def.type().name(), def.minLevel(), def.staminaCost(), def.cooldownTicks() / 20.0f);
            out.add(Component.m_237113_(stats).m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_(id.name()).m_130938_(s -> s.m_178520_(0xFFFFFF)));
        }
        return out;
    }

    /**
     * Each preference tooltip has three lines: a bold title, a description of the current value
     * read from the config at call time, and a grey hint. The 24-bit colours get full alpha in
     * renderTooltipBox.
     */
    private List<Component> buildHudModeTooltip() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("Combat HUD mode").m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
        if (ClientHudConfig.isIntegratedCombatHud()) {
            out.add(Component.m_237113_("Integrated: skill slots replace the vanilla hotbar while combat mode is active.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_("Classic: keeps the vanilla hotbar and shows the skill bar separately.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        }
        out.add(Component.m_237113_("Click to switch mode. Saved locally.").m_130938_(s -> s.m_178520_(0x9A8D77)));
        return out;
    }

    private List<Component> buildWheelLockTooltip() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("Mouse wheel in combat").m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
        if (ClientHudConfig.CLIENT.combatModeLockMouseWheel.get()) {
            out.add(Component.m_237113_("Locked: scrolling will not change held items while combat mode is active.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_("Free: scrolling can change held items even while combat mode is active.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        }
        out.add(Component.m_237113_("Menus and screens keep normal scrolling. Saved locally.")
                .m_130938_(s -> s.m_178520_(0x9A8D77)));
        return out;
    }

    private List<Component> buildFpvModeTooltip() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("First-person technique animations")
                .m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
        if (ClientHudConfig.CLIENT.firstPersonAnimationMode.get()
                == ClientHudConfig.FirstPersonAnimationMode.THIRD_PERSON_MODEL) {
            out.add(Component.m_237113_("On: arms and items use the full character pose during techniques in first person.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_("Off: no first-person animation. Hand stays vanilla while techniques play.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        }
        out.add(Component.m_237113_("Click to toggle. Applies to the next animation.").m_130938_(s -> s.m_178520_(0x9A8D77)));
        return out;
    }

    private List<Component> buildFpvArmsTooltip() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("First-person arms").m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
        if (ClientHudConfig.CLIENT.firstPersonArmMode.get() == ClientHudConfig.FirstPersonArmMode.BOTH) {
            out.add(Component.m_237113_("Both: shows both arms during technique animations. Needed for bilateral animations.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_("Right only: shows just the sword arm. Cleaner view; may hide the off-hand in some animations.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        }
        out.add(Component.m_237113_("Click to switch. Applies to the next animation.").m_130938_(s -> s.m_178520_(0x9A8D77)));
        return out;
    }

    private List<Component> buildStaminaStyleTooltip() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("Stamina bar style").m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
        if (ClientHudConfig.isStaminaXpBar()) {
            out.add(Component.m_237113_("Bar: replaces vanilla XP in Integrated; in Classic it is vertical beside the skill slots and keeps vanilla XP.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_("Nichirin: shows the vertical katana stamina bar on the right side in combat mode.")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        }
        out.add(Component.m_237113_("Click to switch. Saved locally.").m_130938_(s -> s.m_178520_(0x9A8D77)));
        return out;
    }

    private List<Component> buildStaminaReadoutTooltip() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("Stamina value").m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD06A)));
        if (ClientHudConfig.CLIENT.staminaReadout.get() == ClientHudConfig.StaminaReadout.PERCENT) {
            out.add(Component.m_237113_("%: shows the stamina percentage (e.g. 73%).")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        } else {
            out.add(Component.m_237113_("Raw: shows the current stamina value (e.g. 146).")
                    .m_130938_(s -> s.m_178520_(0xBFB8A8)));
        }
        out.add(Component.m_237113_("Only applies to the bar style. Saved locally.")
                .m_130938_(s -> s.m_178520_(0x9A8D77)));
        return out;
    }

    private void renderPreferencesPanel(GuiGraphics guiGraphics) {
        if (!preferencesOpen) return;

        // Dims the whole screen with a mostly opaque black fill before drawing the solid panel, a
        // 1-px gold border made of four rectangles, and the centred title.
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE6000000);
        guiGraphics.m_280509_(prefPanelX, prefPanelY, prefPanelX + prefPanelW, prefPanelY + prefPanelH, BG_PREFERENCES_PANEL);
        guiGraphics.m_280509_(prefPanelX, prefPanelY, prefPanelX + prefPanelW, prefPanelY + 1, 0xFFC4952A);
        guiGraphics.m_280509_(prefPanelX, prefPanelY + prefPanelH - 1, prefPanelX + prefPanelW, prefPanelY + prefPanelH, 0xFFC4952A);
        guiGraphics.m_280509_(prefPanelX, prefPanelY, prefPanelX + 1, prefPanelY + prefPanelH, 0xFFC4952A);
        guiGraphics.m_280509_(prefPanelX + prefPanelW - 1, prefPanelY, prefPanelX + prefPanelW, prefPanelY + prefPanelH, 0xFFC4952A);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Preferences"), prefPanelX + prefPanelW / 2, prefPanelY + 4, 0xFFFFD06A);
    }

    /**
     * Sizes the box from the widest line plus 6 px padding per side, with font height + 2 per
     * line. Two lines with widths 120 and 80 and a 9-px font give a 132 x 34 box.
     */
    private void renderTooltipBox(GuiGraphics gfx, int x, int y, List<Component> lines) {
        if (lines == null || lines.isEmpty()) return;
        Font font = Minecraft.m_91087_().f_91062_;
        int maxW = 0;
        for (Component line : lines) {
            maxW = Math.max(maxW, font.m_92852_(line));
        }
        int lineH = font.f_92710_ + 2;
        int pad = 6;
        int w = maxW + pad * 2;
        int h = lines.size() * lineH + pad * 2;

        int screenW = this.f_96543_;
        int screenH = this.f_96544_;
        // Only the right and bottom edges are clamped, keeping the box 4 px from them; the left
        // and top are left as given.
        int bx = Math.min(x, screenW - w - 4);
        int by = Math.min(y, screenH - h - 4);

        gfx.m_280509_(bx, by, bx + w, by + h, 0xF0110D0B);
        gfx.m_280509_(bx, by, bx + w, by + 1, 0xFFC4952A);
        gfx.m_280509_(bx, by + h - 1, bx + w, by + h, 0xFFC4952A);
        gfx.m_280509_(bx, by, bx + 1, by + h, 0xFFC4952A);
        gfx.m_280509_(bx + w - 1, by, bx + w, by + h, 0xFFC4952A);
        gfx.m_280509_(bx + 1, by + 1, bx + w - 1, by + 2, 0x22FFFFFF);

        int tx = bx + pad;
        int ty = by + pad;
        for (Component line : lines) {
            TextColor color = line.m_7383_().m_131135_();
            // Style colours are 24-bit, so full alpha is OR'd in: 0xFFD06A becomes 0xFFFFD06A, and
            // a line with no colour uses 0xFFEEEEEE.
            int col = color != null ? (0xFF000000 | color.m_131265_()) : 0xFFEEEEEE;
            gfx.m_280614_(font, line, tx, ty, col, false);
            ty += lineH;
        }
    }
}
