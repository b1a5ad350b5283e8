/*
 * Edits one spawner's configuration on the client. The constructor decodes the config tag once
 * into initialConfig; it seeds the text fields, the mob selection and the two toggles, and the
 * selection and toggles then live in fields until a save. The layout method builds a centered
 * panel and registers every widget except the mob selector button in editorWidgets, so opening the
 * hand-drawn dropdown can hide and disable all of them at once. The dropdown is drawn after the
 * regular widgets. Its clicks are caught before normal handling, using hit boxes built from the
 * same offsets as the drawing. Saving parses each numeric field, checks the selection, then sends
 * a packet to the server and closes; on failure the screen stays open with an error line.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.block.spawner.KimetsuSpawnerConfig;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.spawner.C2S_SaveKimetsuSpawnerConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Editor GUI for a configurable KimetsuCraft mob spawner.
 */
public class KimetsuSpawnerScreen extends Screen {

    /**
     * Pairs a dropdown label with the entity id and profile id written into the config, plus its
     * hover text. The id pair alone identifies a selection when a stored config is read back.
     */
    private record SpawnerSelection(String displayName, String entityId,
                                    String profileId, String tooltip) {}

    /**
     * List order is the dropdown's top-to-bottom order and also the fallback rule: index 0, the
     * entry with both ids empty, is used when a stored pair matches nothing. The last entry has an
     * empty profile id, so only its entity id sets it apart from "Disabled".
     */
    private static final List<SpawnerSelection> SELECTIONS = List.of(
            new SpawnerSelection("Disabled", "", "", "Disable this spawner without deleting its timing settings."),
            new SpawnerSelection("Giyu", "kimetsucraft:demon_slayer_npc", "kimetsucraft:giyu", "Spawn Giyu Tomioka."),
            new SpawnerSelection("Rengoku", "kimetsucraft:demon_slayer_npc", "kimetsucraft:rengoku", "Spawn Kyojuro Rengoku."),
            new SpawnerSelection("Water Slayer", "kimetsucraft:demon_slayer_npc", "kimetsucraft:generic_water_slayer", "Spawn a generic Water Breathing slayer."),
            new SpawnerSelection("Flame Slayer", "kimetsucraft:demon_slayer_npc", "kimetsucraft:generic_flame_slayer", "Spawn a generic Flame Breathing slayer."),
            new SpawnerSelection("Zenitsu", "kimetsucraft:demon_slayer_npc", "kimetsucraft:zenitsu", "Spawn Zenitsu Agatsuma."),
            new SpawnerSelection("Thunder Slayer", "kimetsucraft:demon_slayer_npc", "kimetsucraft:generic_thunder_slayer", "Spawn a generic Thunder Breathing slayer."),
            new SpawnerSelection("Weak Demon", "kimetsucraft:base_demon", "kimetsucraft:demon_weak", "Spawn the weak demon variant."),
            new SpawnerSelection("Normal Demon", "kimetsucraft:base_demon", "kimetsucraft:demon_normal", "Spawn the normal demon variant."),
            new SpawnerSelection("Strong Demon", "kimetsucraft:base_demon", "kimetsucraft:demon_strong", "Spawn the strong demon variant."),
            new SpawnerSelection("Random Demon", "kimetsucraft:base_demon", "",
                    "Choose every spawned demon independently: 70% weak, 25% normal, 5% strong."));

    private static final int PANEL_WIDTH = 470;
    private static final int PANEL_HEIGHT = 290;
    /**
     * The menu height, the menu hit box and each option's hit box all derive from this row height.
     * With 11 entries the menu is 11 * 20 + 6 = 226 pixels tall.
     */
    private static final int SELECTOR_OPTION_HEIGHT = 20;

    /**
     * Colors are ARGB; panel and header use alpha F0, so they are slightly translucent, while the
     * rest are opaque.
     */
    private static final int COLOR_PANEL = 0xF012_0D16;
    private static final int COLOR_HEADER = 0xF025_1529;
    private static final int COLOR_DROPDOWN = 0xFF16_0F1B;
    private static final int COLOR_BORDER = 0xFF8B_4CA3;
    private static final int COLOR_ACCENT = 0xFFE4_A6F1;
    private static final int COLOR_TEXT = 0xFFEC_E6F0;
    private static final int COLOR_WARNING = 0xFFFF_B85C;
    private static final int COLOR_ERROR = 0xFFFF_6060;

    private final BlockPos spawnerPos;
    private final KimetsuSpawnerConfig initialConfig;
    /**
     * Holds every widget except the mob selector button, which stays clickable so the open
     * dropdown can be closed. The list is cleared on each layout; otherwise widgets from an
     * earlier layout would be toggled too.
     */
    private final List<AbstractWidget> editorWidgets = new ArrayList<>();

    /**
     * Never null, because findSelection falls back to the first entry. It always refers to an
     * element of SELECTIONS, which lets the dropdown compare by identity.
     */
    private SpawnerSelection selectedMob;
    private Button mobSelectorButton;
    private boolean mobSelectorOpen;
    private EditBox minDelayInput;
    private EditBox maxDelayInput;
    private EditBox spawnCountInput;
    private EditBox maxNearbyInput;
    private EditBox trackingRangeInput;
    private EditBox playerRangeInput;
    private EditBox spawnRangeInput;
    private Button persistentButton;
    private boolean persistentMobs;
    private Button spawnRulesButton;
    private boolean respectSpawnRules;
    /**
     * When null, no error line is drawn. Save failures set it, and only picking a mob clears it.
     */
    private Component errorMessage;
    /**
     * Top-left corner of the panel, recomputed on each layout; every widget position, label and
     * hit box is offset from left and top.
     */
    private int left;
    private int top;

    public KimetsuSpawnerScreen(BlockPos spawnerPos, CompoundTag configTag) {
        super(Component.m_237115_("screen.kimetsucraft.spawner.title"));
        this.spawnerPos = spawnerPos;
        // Decoded once. The text fields reread initialConfig every time the layout method runs, so
        // unsaved typed numbers go back to the stored values on a new layout, while the selection
        // and toggles, held in fields, carry over.
        this.initialConfig = KimetsuSpawnerConfig.fromTag(configTag);
        // A stored id pair missing from SELECTIONS shows as "Disabled" and is saved that way
        // unless another mob is picked.
        this.selectedMob = findSelection(initialConfig.entityId(), initialConfig.profileId());
        this.persistentMobs = initialConfig.persistentMobs();
        this.respectSpawnRules = initialConfig.respectSpawnRules();
    }

    @Override
    protected void m_7856_() {
        // Centers the panel; for an 854 by 480 area, left = (854 - 470) / 2 = 192 and top = (480 -
        // 290) / 2 = 95.
        this.left = (this.f_96543_ - PANEL_WIDTH) / 2;
        this.top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.editorWidgets.clear();
        // Newly created widgets start visible, so the flag must start closed too; if it stayed
        // true, the menu would draw over active editor widgets.
        this.mobSelectorOpen = false;

        // Added directly rather than through addEditorButton, so it stays out of editorWidgets.
        // Its span, left + 155 to left + 445, matches the dropdown width and isInsideMobSelector.
        this.mobSelectorButton = m_142416_(withTooltip(Button.m_253074_(mobSelectorLabel(), button -> setMobSelectorOpen(!mobSelectorOpen))
                .m_252987_(left + 155, top + 42, PANEL_WIDTH - 180, 20)
                .m_253136_(), "Choose the KimetsuCraft mob profile this spawner will create."));

        minDelayInput = createNumberInput(left + 155, top + 78, initialConfig.minSpawnDelay(),
                "Minimum delay before a spawn cycle. 20 ticks equal one second.");
        maxDelayInput = createNumberInput(left + 375, top + 78, initialConfig.maxSpawnDelay(),
                "Maximum delay before a spawn cycle. The actual delay is chosen randomly.");
        spawnCountInput = createNumberInput(left + 155, top + 106, initialConfig.spawnCount(),
                "Number of mobs created during each completed spawn cycle.");
        maxNearbyInput = createNumberInput(left + 375, top + 106, initialConfig.maxNearbyEntities(),
                "Maximum number of this spawner's living mobs counted inside the tracking range.");
        playerRangeInput = createNumberInput(left + 155, top + 134, initialConfig.requiredPlayerRange(),
                "A living player must be within this distance for the spawner to run.");
        spawnRangeInput = createNumberInput(left + 375, top + 134, initialConfig.spawnRange(),
                "Horizontal radius around the block used for spawn attempts.");
        trackingRangeInput = createNumberInput(left + 155, top + 162, initialConfig.trackingRange(),
                "Radius used to count owned mobs. Maximum 48 blocks. Larger values may cause more lag.");

        // The callback flips the field and then relabels the button; save reads the field, not the
        // label.
        persistentButton = addEditorButton(withTooltip(Button.m_253074_(persistentLabel(), button -> {
            persistentMobs = !persistentMobs;
            button.m_93666_(persistentLabel());
        }).m_252987_(left + 155, top + 192, 150, 20).m_253136_(),
                "Persistent mobs do not naturally despawn. Disable this for repeatable enemy waves."));
        spawnRulesButton = addEditorButton(withTooltip(Button.m_253074_(spawnRulesLabel(), button -> {
            respectSpawnRules = !respectSpawnRules;
            button.m_93666_(spawnRulesLabel());
        }).m_252987_(left + 315, top + 192, 130, 20).m_253136_(),
                "When enabled, normal light, night and progression spawn restrictions apply."));

        // Closes without building or sending any config.
        addEditorButton(withTooltip(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(left + 35, top + 258, 110, 20)
                .m_253136_(), "Close this screen without saving changes."));
        // The two save buttons differ only in the flag passed to save, which travels to the server
        // inside the packet.
        addEditorButton(withTooltip(Button.m_253074_(Component.m_237115_("screen.kimetsucraft.spawner.save"), button -> save(false))
                .m_252987_(left + 180, top + 258, 110, 20)
                .m_253136_(), "Apply these settings to the placed spawner."));
        addEditorButton(withTooltip(Button.m_253074_(Component.m_237115_("screen.kimetsucraft.spawner.save_copy"), button -> save(true))
                .m_252987_(left + 325, top + 258, 110, 20)
                .m_253136_(), "Apply these settings and give you a configured copy of the spawner."));
    }

    /**
     * Registers the field in editorWidgets and on the screen. The 6-character limit and a filter
     * that accepts only ASCII digits mean the text is blank or at most 999999, which fits in an
     * int, and no minus sign can be typed.
     */
    private EditBox createNumberInput(int x, int y, int value, String tooltipText) {
        EditBox input = new EditBox(f_96547_, x, y, 70, 20, Component.m_237119_());
        input.m_94199_(6);
        input.m_94144_(Integer.toString(value));
        // The pattern also accepts the empty string, so a field can be cleared; parseRequired
        // turns that case into an error.
        input.m_94153_(text -> text.matches("[0-9]*"));
        input.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltipText)));
        editorWidgets.add(input);
        return m_142416_(input);
    }

    private Button addEditorButton(Button button) {
        editorWidgets.add(button);
        return m_142416_(button);
    }

    /**
     * Generic so the builder's result keeps its concrete type for callers such as m_142416_.
     */
    private static <T extends AbstractWidget> T withTooltip(T widget, String tooltipText) {
        widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltipText)));
        return widget;
    }

    private Component mobSelectorLabel() {
        // The arrow suffix shows the open state, so the label must be rebuilt after
        // mobSelectorOpen or selectedMob changes; setMobSelectorOpen does that.
        return Component.m_237113_(selectedMob.displayName() + (mobSelectorOpen ? " ^" : " v"));
    }

    /**
     * While the menu is open, each editor widget is hidden and inactive, so none draws under the
     * menu or takes clicks through it. Closing sets both flags back to true for all of them,
     * whatever they were before.
     */
    private void setMobSelectorOpen(boolean open) {
        mobSelectorOpen = open;
        mobSelectorButton.m_93666_(mobSelectorLabel());
        for (AbstractWidget widget : editorWidgets) {
            widget.f_93624_ = !open;
            widget.f_93623_ = !open;
        }
    }

    private Component persistentLabel() {
        return Component.m_237115_(persistentMobs
                ? "screen.kimetsucraft.spawner.persistent_on"
                : "screen.kimetsucraft.spawner.persistent_off");
    }

    private Component spawnRulesLabel() {
        return Component.m_237115_(respectSpawnRules
                ? "screen.kimetsucraft.spawner.rules_on"
                : "screen.kimetsucraft.spawner.rules_off");
    }

    /**
     * Any blank field makes parseRequired throw, and the catch below keeps the screen open with a
     * number error. Fields are parsed in constructor-argument order, so the first blank one stops
     * the rest.
     */
    private void save(boolean giveCopy) {
        try {
            KimetsuSpawnerConfig config = new KimetsuSpawnerConfig(
                    selectedMob.entityId(), selectedMob.profileId(),
                    parseRequired(minDelayInput), parseRequired(maxDelayInput),
                    parseRequired(spawnCountInput), parseRequired(maxNearbyInput),
                    parseRequired(trackingRangeInput), parseRequired(playerRangeInput),
                    parseRequired(spawnRangeInput), respectSpawnRules, persistentMobs);
            // The selection check runs on the built config; a rejected one sets an error and sends
            // nothing.
            if (!config.isSupportedSelection()) {
                errorMessage = Component.m_237115_("screen.kimetsucraft.spawner.error_selection");
                return;
            }

            // Sends the position given to the constructor with the encoded config, and closes only
            // after the send.
            KCNetwork.CHANNEL.sendToServer(new C2S_SaveKimetsuSpawnerConfig(spawnerPos, config.toTag(), giveCopy));
            m_7379_();
        } catch (NumberFormatException exception) {
            errorMessage = Component.m_237115_("screen.kimetsucraft.spawner.error_number");
        }
    }

    /**
     * Blank text is rejected here. Because of the digit filter, any other text is 1 to 6 digits;
     * for example "0040" parses to 40.
     */
    private static int parseRequired(EditBox input) {
        if (input.m_94155_().isBlank()) {
            throw new NumberFormatException("Empty numeric field");
        }
        return Integer.parseInt(input.m_94155_());
    }

    /**
     * Both ids must match exactly, and the first match wins. For example,
     * "kimetsucraft:base_demon" with an empty profile gives "Random Demon", and an unknown pair
     * gives "Disabled".
     */
    private static SpawnerSelection findSelection(String entityId, String profileId) {
        return SELECTIONS.stream()
                .filter(selection -> selection.entityId().equals(entityId)
                        && selection.profileId().equals(profileId))
                .findFirst().orElse(SELECTIONS.get(0));
    }

    /**
     * Only a left click while the dropdown is open is intercepted. Clicking an option picks it,
     * clears the error and closes the menu. A click outside both the selector button and the menu
     * closes it and is consumed. Clicks on the button, or on menu padding with no option, go on to
     * the parent handler, where the button's own action toggles the menu.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && mobSelectorOpen) {
            SpawnerSelection clickedSelection = findClickedSelection(mouseX, mouseY);
            if (clickedSelection != null) {
                selectedMob = clickedSelection;
                errorMessage = null;
                setMobSelectorOpen(false);
                return true;
            }

            if (!isInsideMobSelector(mouseX, mouseY) && !isInsideMobSelectorMenu(mouseX, mouseY)) {
                setMobSelectorOpen(false);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the dropdown while it is open; the screen stays.
        if (mobSelectorOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            setMobSelectorOpen(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Matches the selector button's rectangle: x from left + 155 to left + 445, y from top + 42 to
     * top + 62, edges included.
     */
    private boolean isInsideMobSelector(double mouseX, double mouseY) {
        return mouseX >= left + 155 && mouseX <= left + PANEL_WIDTH - 25
                && mouseY >= top + 42 && mouseY <= top + 62;
    }

    private boolean isInsideMobSelectorMenu(double mouseX, double mouseY) {
        // Same rectangle as the drawn menu: it starts 2 pixels below the button at top + 64 and is
        // 226 pixels tall.
        int menuTop = top + 42 + SELECTOR_OPTION_HEIGHT + 2;
        int menuHeight = SELECTIONS.size() * SELECTOR_OPTION_HEIGHT + 6;
        return mouseX >= left + 155 && mouseX <= left + PANEL_WIDTH - 25
                && mouseY >= menuTop && mouseY <= menuTop + menuHeight;
    }

    private @Nullable SpawnerSelection findClickedSelection(double mouseX, double mouseY) {
        // Options start 3 pixels inside the menu, at top + 67, and are inset 3 pixels from each
        // side, matching the drawing loop. Edges are inclusive, so a y exactly on a boundary hits
        // the upper option; y = top + 87 returns "Disabled".
        int optionY = top + 42 + SELECTOR_OPTION_HEIGHT + 5;
        for (SpawnerSelection selection : SELECTIONS) {
            if (mouseX >= left + 158 && mouseX <= left + PANEL_WIDTH - 28
                    && mouseY >= optionY && mouseY <= optionY + SELECTOR_OPTION_HEIGHT) {
                return selection;
            }
            optionY += SELECTOR_OPTION_HEIGHT;
        }
        return null;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: backdrop, panel fill, header strip, border, title, labels and error
        // line. The widgets come next through the parent, and the dropdown comes last so it covers
        // them.
        m_280273_(graphics);
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, COLOR_PANEL);
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + 28, COLOR_HEADER);
        graphics.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, COLOR_BORDER);
        // Centered across the full width, which is also the panel's center because the panel is
        // centered.
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 10, COLOR_TEXT);

        drawLabel(graphics, "screen.kimetsucraft.spawner.mob", left + 20, top + 48);
        drawLabel(graphics, "screen.kimetsucraft.spawner.min_delay", left + 20, top + 84);
        drawLabel(graphics, "screen.kimetsucraft.spawner.max_delay", left + 250, top + 84);
        drawLabel(graphics, "screen.kimetsucraft.spawner.spawn_count", left + 20, top + 112);
        drawLabel(graphics, "screen.kimetsucraft.spawner.max_nearby", left + 250, top + 112);
        drawLabel(graphics, "screen.kimetsucraft.spawner.player_range", left + 20, top + 140);
        drawLabel(graphics, "screen.kimetsucraft.spawner.spawn_range", left + 250, top + 140);
        drawLabel(graphics, "screen.kimetsucraft.spawner.tracking_range", left + 20, top + 168);
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.kimetsucraft.spawner.tracking_warning"), left + 250, top + 168, COLOR_WARNING, false);
        drawLabel(graphics, "screen.kimetsucraft.spawner.persistence", left + 20, top + 198);

        if (errorMessage != null) {
            graphics.m_280653_(f_96547_, errorMessage, f_96543_ / 2, top + 238, COLOR_ERROR);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderMobSelectorDropdown(graphics, mouseX, mouseY);
    }

    private void renderMobSelectorDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!mobSelectorOpen) {
            return;
        }

        // The transform pushed here and popped below moves the menu 300 units in depth so it draws
        // over the widgets rendered earlier.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);

        int menuLeft = left + 155;
        int menuTop = top + 42 + SELECTOR_OPTION_HEIGHT + 2;
        int menuWidth = PANEL_WIDTH - 180;
        int menuHeight = SELECTIONS.size() * SELECTOR_OPTION_HEIGHT + 6;
        graphics.m_280509_(menuLeft, menuTop, menuLeft + menuWidth, menuTop + menuHeight, COLOR_DROPDOWN);
        graphics.m_280637_(menuLeft, menuTop, menuWidth, menuHeight, COLOR_BORDER);

        SpawnerSelection hoveredSelection = null;
        int optionY = menuTop + 3;
        for (SpawnerSelection selection : SELECTIONS) {
            // Identity comparison is enough because selectedMob always comes from SELECTIONS.
            boolean selected = selection == selectedMob;
            boolean hovered = mouseX >= menuLeft + 3 && mouseX <= menuLeft + menuWidth - 3
                    && mouseY >= optionY && mouseY <= optionY + SELECTOR_OPTION_HEIGHT;
            // When an option is both selected and hovered, the selected fill color wins.
            if (selected || hovered) {
                graphics.m_280509_(menuLeft + 3, optionY, menuLeft + menuWidth - 3, optionY
                        + SELECTOR_OPTION_HEIGHT, selected ? 0x885C2C68 : 0x66412848);
            }
            graphics.m_280056_(f_96547_, selection.displayName(), menuLeft + 10, optionY + 6,
                    selected ? COLOR_ACCENT : COLOR_TEXT, false);
            if (hovered) {
                hoveredSelection = selection;
            }
            optionY += SELECTOR_OPTION_HEIGHT;
        }

        // The transform is popped before the tooltip, so the tooltip is drawn without the menu's
        // depth offset.
        graphics.m_280168_().m_85849_();
        if (hoveredSelection != null) {
            graphics.m_280666_(f_96547_, List.of(Component.m_237113_(hoveredSelection.tooltip())), mouseX, mouseY);
        }
    }

    private void drawLabel(GuiGraphics graphics, String translationKey, int x, int y) {
        graphics.m_280614_(f_96547_, Component.m_237115_(translationKey), x, y, COLOR_TEXT, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
