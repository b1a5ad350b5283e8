/*
 * Client-side admin screen that edits server config in two modes: the general config domains
 * described by a GeneralConfigEditorSnapshot, and an "entities" mode that edits NPC profile
 * overrides from a ProfileOverrideEditorSnapshot. Edits live in two draft maps keyed by descriptor
 * id. The maps are seeded from a snapshot and refreshed from the visible edit boxes on each tick,
 * so the rows can be torn down and rebuilt on every scroll, filter or section change without
 * losing input. Save turns the drafts into a CompoundTag laid out by descriptor path and sends it
 * over KCNetwork. Replies are picked up by comparing version counters on the client state holders
 * during the tick, not through callbacks. Menus, the reload dialog and domain chips are drawn and
 * hit-tested by hand, so their geometry appears twice and must stay in step.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigDomain;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigEditorCodec;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigEditorSnapshot;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigFieldCatalog;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigFieldDescriptor;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigSaveResult;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.configeditor.C2S_RequestGeneralConfigEditorData;
import io.github.dramebex.kimetsucraft.network.configeditor.C2S_SaveGeneralConfigEdits;
import io.github.dramebex.kimetsucraft.network.profileeditor.C2S_RequestProfileOverrideEditorData;
import io.github.dramebex.kimetsucraft.network.profileeditor.C2S_SaveProfileOverrideEdits;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideEditorSnapshot;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideFieldCatalog;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideFieldDescriptor;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideSaveResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;

public class GeneralConfigEditorScreen extends Screen {
    /**
     * Pseudo-domain id that is not among the snapshot's domains. Setting activeDomainId to it
     * flips every isEntitiesMode branch to profile data, and its chip is drawn and hit-tested
     * after the last server domain.
     */
    private static final String ENTITIES_DOMAIN_ID = "entities";
    /**
     * Ideal panel size; init caps each side at the screen size minus PANEL_MARGIN on both sides,
     * so a 640-wide screen gets a 620-wide panel.
     */
    private static final int IDEAL_PANEL_W = 860;
    private static final int IDEAL_PANEL_H = 500;
    /**
     * Vertical pitch of one field row. maxVisibleFields divides the field area by it, and each
     * built row moves y down by this amount.
     */
    private static final int FIELD_ROW_H = 46;
    private static final int DOMAIN_CHIP_H = 20;
    /**
     * Row height shared by the category and profile dropdowns, both when drawing options and when
     * hit-testing clicks on them.
     */
    private static final int CATEGORY_OPTION_H = 18;
    private static final int PANEL_MARGIN = 10;

    /**
     * Packed colour ints handed straight to the fill and text draw calls; the same constants are
     * compared by value in buildStatusTooltip to pick a chat colour.
     */
    private static final int BG_HEADER = -266727416;
    private static final int BG_BODY = -267318005;
    private static final int BG_SECTION = -870903537;
    private static final int BG_DROPDOWN = -15265521;
    private static final int BORDER_OUTER = -7640812;
    private static final int BORDER_INNER = -3893974;
    private static final int COLOR_TEXT = -1118482;
    private static final int COLOR_HINT = -6648457;
    private static final int COLOR_MUTED = -4212568;
    private static final int COLOR_ACCENT = -12182;
    private static final int COLOR_SUCCESS = -8724358;
    private static final int COLOR_WARNING = -13990;
    private static final int COLOR_ERROR = -34182;
    private static final int COLOR_SCROLLBAR_TRACK = 1157627903;
    private static final int COLOR_SCROLLBAR_THUMB = -1429957334;

    /**
     * Raw text per non-boolean descriptor id for the whole snapshot, not just the rows on screen.
     * It is seeded by initialize*DraftInputs, overwritten from the edit boxes each tick and by
     * captureVisibleFieldInputs, compared against the snapshot for dirty checks, and serialized on
     * save. Both modes share this map, and every initialize call clears it.
     */
    private final Map<String, String> draftTextInputs = new HashMap<>();
    /**
     * Boolean drafts per descriptor id. Toggle buttons write here directly, so no capture step is
     * needed for these fields.
     */
    private final Map<String, Boolean> draftBooleanInputs = new HashMap<>();
    /**
     * Rows built by the latest layout pass, in top-to-bottom order. It is cleared at the start of
     * init, and its edit boxes are the source that captureVisibleFieldInputs copies into the
     * drafts.
     */
    private final List<FieldControl> fieldControls = new ArrayList<>();

    /**
     * General snapshot. It is set by both constructors and replaced only by a non-null snapshot,
     * and it still supplies the domain chips while in entities mode.
     */
    private GeneralConfigEditorSnapshot snapshot;

    @Nullable
    private GeneralConfigSaveResult lastSaveResult;

    @Nullable
    private ProfileOverrideEditorSnapshot profileSnapshot;

    @Nullable
    private ProfileOverrideSaveResult profileSaveResult;

    /**
     * Either a general domain id or ENTITIES_DOMAIN_ID. While a requested snapshot is pending it
     * can already name the new domain while snapshot.selectedDomainId() still names the old one.
     */
    private String activeDomainId;
    /**
     * For general fields this holds a descriptor categoryId; in entities mode it holds a Category
     * enum name. sanitizeActiveCategory keeps it pointing at an existing section, or at "" when
     * there are none.
     */
    private String activeCategoryId = "";
    private boolean showAdvanced;
    /**
     * These two flags only drive the status lines and the header indicator; they block no input.
     */
    private boolean waitingForSnapshot;
    private boolean waitingForSave;
    /**
     * Last version numbers consumed from the client state holders. The constructors record the
     * current values so that data already present when the screen opens is not applied a second
     * time on the first tick.
     */
    private int lastSeenSnapshotVersion;
    private int lastSeenSaveVersion;
    private int lastSeenProfileSnapshotVersion;
    private int lastSeenProfileSaveVersion;
    /**
     * Index of the first visible descriptor within the filtered list. clampFieldScroll bounds it,
     * and the row builders clamp it again.
     */
    private int fieldScrollOffset;

    /**
     * Set by the first close attempt with unsaved edits, so that a second close goes through. Most
     * actions reset it, which re-arms the warning.
     */
    private boolean closeAttempted;
    /**
     * While true, the reload dialog is modal: scrolling, clicks and key presses are all consumed
     * by it.
     */
    private boolean reloadConfirmOpen;

    @Nullable
    private EditBox searchBox;
    private String searchText = "";

    private boolean categoryMenuOpen;
    private boolean profileMenuOpen;
    /**
     * Set by refreshLayout when the old search box had focus, then consumed by addSearchControls.
     * Typing a search triggers a rebuild from tick, so without this the new box would lose focus
     * after each keystroke.
     */
    private boolean restoreSearchFocus;

    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    /**
     * Geometry computed in init from the screen size. Every layout and hit-test helper derives
     * from these values, which stay zero until the first init.
     */
    private int panelW, panelH;
    private int categorySelectorW, profileSelectorW;
    private int left, top, right, bottom;

    public GeneralConfigEditorScreen(GeneralConfigEditorSnapshot snapshot) {
        super(Component.m_237113_("General Config Editor"));
        this.snapshot = snapshot;
        // General mode starts on the domain the server snapshot selected; with no profile snapshot
        // yet, choosing the Entities chip will request one.
        this.activeDomainId = snapshot.selectedDomainId();
        this.lastSeenSnapshotVersion = GeneralConfigEditorClientState.getSnapshotVersion();
        this.lastSeenSaveVersion = GeneralConfigEditorClientState.getSaveResultVersion();
        this.lastSeenProfileSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
        this.lastSeenProfileSaveVersion = ProfileOverrideEditorClientState.getSaveResultVersion();
        // Must run after activeDomainId is set, because the seeding source depends on the mode;
        // sanitizeActiveCategory then picks a section from the seeded descriptors.
        initializeDraftInputs();
        sanitizeActiveCategory();
    }

    // NPC mode: open with General snapshot + Profile snapshot
    public GeneralConfigEditorScreen(GeneralConfigEditorSnapshot snapshot, ProfileOverrideEditorSnapshot profileSnapshot) {
        super(Component.m_237113_("General Config Editor"));
        this.snapshot = snapshot;
        // Forces entities mode. Both activeDomainId and profileSnapshot are assigned before
        // initializeDraftInputs, so the drafts are seeded from the profile overrides instead of
        // the general snapshot.
        this.activeDomainId = ENTITIES_DOMAIN_ID;
        this.profileSnapshot = profileSnapshot;
        this.lastSeenSnapshotVersion = GeneralConfigEditorClientState.getSnapshotVersion();
        this.lastSeenSaveVersion = GeneralConfigEditorClientState.getSaveResultVersion();
        this.lastSeenProfileSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
        this.lastSeenProfileSaveVersion = ProfileOverrideEditorClientState.getSaveResultVersion();
        initializeDraftInputs();
        sanitizeActiveCategory();
    }

    private boolean isEntitiesMode() {
        return ENTITIES_DOMAIN_ID.equals(activeDomainId);
    }

    /**
     * Fits whole rows between fieldAreaTop()+8 and fieldAreaBottom(). For a 500-high panel that is
     * (top+458)-(top+126)=332 px, and 332/46 gives 7 rows. The floor of 1 keeps a row on very
     * short screens.
     */
    private int maxVisibleFields() {
        int fieldAreaHeight = fieldAreaBottom() - (fieldAreaTop() + 8);
        return Math.max(1, fieldAreaHeight / FIELD_ROW_H);
    }

    private int contentLeft() {
        return left + 16;
    }

    private int contentRight() {
        return right - 16;
    }

    /**
     * In entities mode the section selector sits right of the profile selector with an 8 px gap;
     * otherwise it is centred in the panel.
     */
    private int categorySelectorX() {
        if (isEntitiesMode()) {
            return contentLeft() + profileSelectorW + 8;
        }
        return (left + right - categorySelectorW) / 2;
    }

    private int categorySelectorY() {
        return top + 90;
    }

    private int profileSelectorX() {
        return contentLeft();
    }

    private int profileSelectorY() {
        return top + 90;
    }

    private int fieldAreaTop() {
        return top + 118;
    }

    private int fieldAreaBottom() {
        return bottom - 42;
    }

    private int statusBarTop() {
        return bottom - 34;
    }

    private int statusBarBottom() {
        return bottom - 8;
    }

    private int footerButtonsY() {
        return statusBarTop() + 3;
    }

    /**
     * Recomputes the footer widths exactly as addFooterButtons does, so the status text and the
     * [?] marker can stop before the buttons. Example: the ideal total is 358; with availW 300 the
     * scale is about 0.838, giving widths 62, 78, 58, 90 and gaps of 3, for 297 in all. Any change
     * to either copy must be made in both.
     */
    private int footerButtonsLeft() {
        int totalIdealW = 74 + 94 + 70 + 108 + 4 * 3;
        int availW = contentRight() - contentLeft();
        float scale = Math.min(1.0f, (float) availW / totalIdealW);
        int totalW = Math.max(40, (int)(74 * scale)) + Math.max(50, (int)(94 * scale))
                + Math.max(36, (int)(70 * scale)) + Math.max(56, (int)(108 * scale))
                + Math.max(2, (int)(4 * scale)) * 3;
        return contentRight() - totalW;
    }

    @Override
    protected void m_7856_() {
        // The scale override runs first because it can change the screen size fields that the
        // panel is measured from on the next lines.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        // The two size fields used here are the screen's width and height; the panel is capped to
        // them minus the margins and then centred by the left and top lines below.
        this.panelW = Math.min(IDEAL_PANEL_W, f_96543_ - PANEL_MARGIN * 2);
        this.panelH = Math.min(IDEAL_PANEL_H, f_96544_ - PANEL_MARGIN * 2);
        this.categorySelectorW = Math.min(214, panelW / 4);
        this.profileSelectorW = Math.min(214, panelW / 4);
        this.left = (f_96543_ - panelW) / 2;
        this.top = (f_96544_ - panelH) / 2;
        this.right = left + panelW;
        this.bottom = top + panelH;

        // The old rows are dropped before anything is built, and the scroll is clamped against the
        // current filter before the rows read it.
        this.fieldControls.clear();
        clampFieldScroll();

        // The order of these calls sets the order in which widgets are added; the profile selector
        // exists only in entities mode.
        addVisibilityToggle();
        addSearchControls();
        addCategorySelector();
        if (isEntitiesMode()) {
            addProfileSelector();
        }
        addFieldControls();
        addFooterButtons();
    }

    private void addVisibilityToggle() {
        int toggleW = Math.min(78, panelW / 10);
        // Places the toggle just left of the search box: the box starts at contentRight - searchW
        // - 26, and this ends 2 px before it.
        int toggleX = contentRight() - toggleW - searchBarWidth() - 28;
        m_142416_(createStyledButton(toggleX, top + 26, toggleW, 20,
                Component.m_237113_(showAdvanced ? "Adv: On" : "Adv: Off"), button -> {
                    // Drafts are captured before the flag flips, because the refreshLayout below
                    // discards the current edit boxes; the scroll resets since the filtered list
                    // changes length.
                    captureVisibleFieldInputs();
                    showAdvanced = !showAdvanced;
                    fieldScrollOffset = 0;
                    refreshLayout();
                }, ButtonVisualVariant.CONTROL));
    }

    private int searchBarWidth() {
        // A quarter of the panel width minus 80, capped at 146. An 860 panel gives 195, so it is
        // capped at 146.
        return Math.min(146, (panelW - 80) / 4);
    }

    private void addSearchControls() {
        int searchW = searchBarWidth();
        int clearW = 20;
        int searchX = contentRight() - searchW - clearW - 6;

        searchBox = new EditBox(f_96547_, searchX, top + 26, searchW, 20, Component.m_237113_("Search"));
        searchBox.m_94199_(64);
        // Restores the filter text that was trimmed and saved before the rebuild.
        searchBox.m_94144_(searchText);
        searchBox.m_257771_(Component.m_237113_("Search fields..."));
        m_142416_(searchBox);
        // Focus restore for a rebuild that happened while the user was typing in search: the new
        // box receives focus and the caret moves to the end of its text.
        if (restoreSearchFocus) {
            m_7522_(searchBox);
            searchBox.m_93692_(true);
            searchBox.m_94196_(searchBox.m_94155_().length());
            restoreSearchFocus = false;
        }

        m_142416_(createStyledButton(contentRight() - clearW - 2, top + 26, clearW, 20,
                Component.m_237113_("x"), button -> {
                    if (searchBox != null) {
                        // The box and searchText are cleared together, so the next tick sees no
                        // difference between them and does not rebuild a second time.
                        searchBox.m_94144_("");
                    }
                    searchText = "";
                    fieldScrollOffset = 0;
                    refreshLayout();
                }, ButtonVisualVariant.CONTROL));
    }

    private void addCategorySelector() {
        // The selector button only toggles the menu flag. The menu itself is drawn and hit-tested
        // by this screen rather than built as widgets, and opening one menu closes the other.
        m_142416_(createStyledButton(categorySelectorX(), categorySelectorY(),
                categorySelectorW, 20, Component.m_237113_(getCurrentCategoryLabel() + " v"), button -> {
                    categoryMenuOpen = !categoryMenuOpen;
                    profileMenuOpen = false;
                }, ButtonVisualVariant.CONTROL));
    }

    private void addProfileSelector() {
        m_142416_(createStyledButton(profileSelectorX(), profileSelectorY(),
                profileSelectorW, 20, Component.m_237113_(getCurrentProfileLabel() + " v"), button -> {
                    profileMenuOpen = !profileMenuOpen;
                    categoryMenuOpen = false;
                }, ButtonVisualVariant.CONTROL));
    }

    private void addFieldControls() {
        int editorLeft = left + 28;

        // Profile rows and general rows are built from different descriptor types; both fill
        // fieldControls the same way.
        if (isEntitiesMode()) {
            addProfileFieldControls(editorLeft);
        } else {
            addGeneralFieldControls(editorLeft);
        }
    }

    private void addGeneralFieldControls(int editorLeft) {
        // Builds widgets for the visible window only. The start index is clamped again in case the
        // filtered list shrank after the last clamp: with 10 descriptors, 7 fitting and an offset
        // of 5, start becomes min(5, 3)=3 and the rows cover 3 to 9.
        List<GeneralConfigFieldDescriptor> descriptors = getVisibleGeneralDescriptors();
        int maxVisible = maxVisibleFields();
        int startIndex = Math.min(fieldScrollOffset, Math.max(0, descriptors.size() - maxVisible));
        int endIndex = Math.min(startIndex + maxVisible, descriptors.size());
        int y = fieldAreaTop() + 8;

        for (int index = startIndex; index < endIndex; index++) {
            GeneralConfigFieldDescriptor descriptor = descriptors.get(index);
            // This switch expression must list every ValueType constant, so adding a type to the
            // descriptor forces a case here.
            FieldControl control = switch (descriptor.valueType()) {
                case BOOLEAN -> addGeneralBooleanControl(descriptor, editorLeft, y);
                case INTEGER, DOUBLE -> addGeneralNumericControl(descriptor, editorLeft, y);
                case STRING_LIST, ENUM -> addGeneralTextControl(descriptor, editorLeft, y);
                case DOUBLE_LIST -> addGeneralDoubleListControl(descriptor, editorLeft, y);
            };
            fieldControls.add(control);
            y += FIELD_ROW_H;
        }
    }

    private void addProfileFieldControls(int editorLeft) {
        // Same windowing as the general rows, applied to the profile descriptors in catalog order.
        List<ProfileOverrideFieldDescriptor> descriptors = getVisibleProfileDescriptors();
        int maxVisible = maxVisibleFields();
        int startIndex = Math.min(fieldScrollOffset, Math.max(0, descriptors.size() - maxVisible));
        int endIndex = Math.min(startIndex + maxVisible, descriptors.size());
        int y = fieldAreaTop() + 8;

        for (int index = startIndex; index < endIndex; index++) {
            ProfileOverrideFieldDescriptor descriptor = descriptors.get(index);
            FieldControl control = switch (descriptor.valueType()) {
                case BOOLEAN -> addProfileBooleanControl(descriptor, editorLeft, y);
                case INTEGER, DOUBLE -> addProfileNumericControl(descriptor, editorLeft, y);
                case TECHNIQUE_SET, COMBO_SET, COOLDOWN_OVERRIDE_LIST, WEIGHT_OVERRIDE_LIST -> addProfileListControl(descriptor, editorLeft, y);
            };
            fieldControls.add(control);
            y += FIELD_ROW_H;
        }
    }

    private int fieldAreaWidth() { return contentRight() - contentLeft() - 24; }
    private int fieldEditorLeft() { return left + 28; }
    private int fieldEditorRight() { return contentRight() - 12; }
    /**
     * A third of the editor width plus 44, kept within 214 to 330. For an 860 panel the available
     * width is 804, giving 268+44=312; the controls then start 312 px left of fieldEditorRight,
     * and fieldInfoWidth leaves 478 px for labels.
     */
    private int fieldControlWidth() {
        int available = Math.max(1, fieldEditorRight() - fieldEditorLeft());
        return Math.min(330, Math.max(214, available / 3 + 44));
    }
    private int fieldControlLeft() { return fieldEditorRight() - fieldControlWidth(); }
    private int fieldInfoWidth() { return Math.max(48, fieldControlLeft() - fieldEditorLeft() - 14); }

    private FieldControl addGeneralBooleanControl(GeneralConfigFieldDescriptor descriptor, int editorLeft, int y) {
        int toggleW = Math.min(118, fieldControlWidth());
        int toggleX = fieldEditorRight() - toggleW;
        // Boolean rows have no edit box. The toggle reads and writes draftBooleanInputs directly
        // and relabels itself at once, since the row is not rebuilt on a toggle.
        boolean currentValue = draftBooleanInputs.getOrDefault(descriptor.id(), false);
        Button toggleButton = createStyledButton(toggleX, y + 13, toggleW, 20,
                buildGeneralBooleanLabel(descriptor, currentValue), button -> {
                    boolean nextValue = !draftBooleanInputs.getOrDefault(descriptor.id(), false);
                    draftBooleanInputs.put(descriptor.id(), nextValue);
                    button.m_93666_(buildGeneralBooleanLabel(descriptor, nextValue));
                }, ButtonVisualVariant.CONTROL);
        m_142416_(toggleButton);
        // A null input makes captureVisibleFieldInputs and the tick skip this row.
        return FieldControl.ofGeneral(descriptor, y, null);
    }

    private FieldControl addGeneralNumericControl(GeneralConfigFieldDescriptor descriptor, int editorLeft, int y) {
        // Layout is minus, input, plus, Default, with 6 px gaps. For availW 312: resetW is 76,
        // inputW is 312-76-40-24=172, and the pieces sit at offsets 0, 26, 204 and 230, ending at
        // 306.
        int availW = fieldControlWidth();
        int resetW = Math.min(76, Math.max(58, availW / 4));
        int nudgeW = 20;
        int inputW = Math.max(58, availW - resetW - nudgeW * 2 - 24);
        int minusX = fieldControlLeft();
        int inputX = minusX + nudgeW + 6;
        int plusX = inputX + inputW + 6;
        int resetX = plusX + nudgeW + 6;

        EditBox input = new EditBox(f_96547_, inputX, y + 13, inputW, 20, Component.m_237113_(descriptor.label()));
        input.m_94199_(32);
        // The box is filled from the draft, not from the snapshot, which is how typed edits
        // survive a rebuild.
        input.m_94144_(draftTextInputs.getOrDefault(descriptor.id(), ""));
        m_142416_(input);

        Button minus = createStyledButton(minusX, y + 13, nudgeW, 20, Component.m_237113_("-"),
                button -> nudgeGeneralNumeric(descriptor, input, -1), ButtonVisualVariant.CONTROL);
        Button plus = createStyledButton(plusX, y + 13, nudgeW, 20, Component.m_237113_("+"),
                button -> nudgeGeneralNumeric(descriptor, input, 1), ButtonVisualVariant.CONTROL);
        Button reset = createStyledButton(resetX, y + 13, resetW, 20, Component.m_237113_("Default"),
                button -> {
                    // Default copies the server default into both the box and the draft, so the
                    // two agree before the next tick copies the box again.
                    String defaultValue = extractGeneralInputValue(snapshot.defaultValues(), descriptor);
                    input.m_94144_(defaultValue);
                    draftTextInputs.put(descriptor.id(), defaultValue);
                }, ButtonVisualVariant.SECONDARY);
        m_142416_(minus);
        m_142416_(plus);
        m_142416_(reset);

        return FieldControl.ofGeneral(descriptor, y, input);
    }

    /**
     * Serves STRING_LIST and ENUM fields as free text; the placeholder lists the allowed enum
     * values or shows the list separator format.
     */
    private FieldControl addGeneralTextControl(GeneralConfigFieldDescriptor descriptor, int editorLeft, int y) {
        int availW = fieldControlWidth();
        int resetW = Math.min(76, Math.max(58, availW / 4));
        int inputW = Math.max(82, availW - resetW - 8);
        int inputX = fieldControlLeft();

        EditBox input = new EditBox(f_96547_, inputX, y + 13, inputW, 20, Component.m_237113_(descriptor.label()));
        input.m_94199_(512);
        input.m_94144_(draftTextInputs.getOrDefault(descriptor.id(), ""));
        String hint = descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.ENUM
                ? String.join(" | ", descriptor.enumValues())
                : "value1; value2; ...";
        input.m_257771_(Component.m_237113_(hint));
        m_142416_(input);

        Button reset = createStyledButton(inputX + inputW + 8, y + 13, resetW, 20, Component.m_237113_("Default"),
                button -> {
                    String defaultValue = extractGeneralInputValue(snapshot.defaultValues(), descriptor);
                    input.m_94144_(defaultValue);
                    draftTextInputs.put(descriptor.id(), defaultValue);
                }, ButtonVisualVariant.SECONDARY);
        m_142416_(reset);

        return FieldControl.ofGeneral(descriptor, y, input);
    }

    private FieldControl addGeneralDoubleListControl(GeneralConfigFieldDescriptor descriptor, int editorLeft, int y) {
        // Double lists have no inline box. The main button opens a separate editor, and its label
        // shows the descriptor's fixed list size rather than a count of the current draft.
        int availW = fieldControlWidth();
        int resetW = Math.min(76, Math.max(58, availW / 4));
        int btnW = Math.max(118, availW - resetW - 8);
        int btnX = fieldControlLeft();

        Button edit = createStyledButton(btnX, y + 13, btnW, 20,
                Component.m_237113_("Edit (" + descriptor.listSize() + " values)"),
                button -> openDoubleListEditor(descriptor), ButtonVisualVariant.PRIMARY);
        m_142416_(edit);

        Button reset = createStyledButton(btnX + btnW + 8, y + 13, resetW, 20, Component.m_237113_("Default"),
                button -> {
                    String defaultValue = extractGeneralInputValue(snapshot.defaultValues(), descriptor);
                    // Only the draft is reset here; the row has no box that could overwrite it.
                    draftTextInputs.put(descriptor.id(), defaultValue);
                }, ButtonVisualVariant.SECONDARY);
        m_142416_(reset);

        return FieldControl.ofGeneral(descriptor, y, null);
    }

    private void openDoubleListEditor(GeneralConfigFieldDescriptor descriptor) {
        // Prefers the draft over the live value, splits on ';' or ',', drops blank tokens, then
        // pads with "0.0" or truncates so the editor receives exactly listSize entries. Example:
        // listSize 3 and draft "1.5; 2" give ["1.5", "2", "0.0"].
        String current = draftTextInputs.getOrDefault(descriptor.id(),
                extractGeneralInputValue(snapshot.currentValues(), descriptor));
        List<String> tokens = new ArrayList<>();
        for (String token : current.split("[;,]")) {
            String trimmed = token.trim();
            if (!trimmed.isEmpty()) tokens.add(trimmed);
        }
        while (tokens.size() < descriptor.listSize()) {
            tokens.add("0.0");
        }
        if (tokens.size() > descriptor.listSize()) {
            tokens = new ArrayList<>(tokens.subList(0, descriptor.listSize()));
        }
        // The callback joins the edited tokens back with "; " into the draft, which is the same
        // form splitTokens reads when saving.
        Minecraft.m_91087_().m_91152_(new DoubleListEditorScreen(this, descriptor, tokens,
                saved -> draftTextInputs.put(descriptor.id(), String.join("; ", saved))));
    }

    private FieldControl addProfileBooleanControl(ProfileOverrideFieldDescriptor descriptor, int editorLeft, int y) {
        int toggleW = Math.min(118, fieldControlWidth());
        int toggleX = fieldEditorRight() - toggleW;
        // Profile toggles behave like the general ones, but the label carries the field name
        // together with ON or OFF.
        boolean currentValue = draftBooleanInputs.getOrDefault(descriptor.id(), false);
        Button toggleButton = createStyledButton(toggleX, y + 13, toggleW, 20,
                buildProfileBooleanLabel(descriptor, currentValue), button -> {
                    boolean nextValue = !draftBooleanInputs.getOrDefault(descriptor.id(), false);
                    draftBooleanInputs.put(descriptor.id(), nextValue);
                    button.m_93666_(buildProfileBooleanLabel(descriptor, nextValue));
                }, ButtonVisualVariant.CONTROL);
        m_142416_(toggleButton);
        return FieldControl.ofProfile(descriptor, y, null);
    }

    private FieldControl addProfileNumericControl(ProfileOverrideFieldDescriptor descriptor, int editorLeft, int y) {
        int availW = fieldControlWidth();
        int clearW = Math.min(76, Math.max(58, availW / 4));
        int nudgeW = 20;
        int inputW = Math.max(58, availW - clearW - nudgeW * 2 - 24);
        int minusX = fieldControlLeft();
        int inputX = minusX + nudgeW + 6;
        int plusX = inputX + inputW + 6;
        int clearX = plusX + nudgeW + 6;

        EditBox input = new EditBox(f_96547_, inputX, y + 13, inputW, 20, Component.m_237113_(descriptor.label()));
        input.m_94199_(32);
        input.m_94144_(draftTextInputs.getOrDefault(descriptor.id(), ""));
        m_142416_(input);

        Button minus = createStyledButton(minusX, y + 13, nudgeW, 20, Component.m_237113_("-"),
                button -> nudgeProfileNumeric(descriptor, input, -1), ButtonVisualVariant.CONTROL);
        Button plus = createStyledButton(plusX, y + 13, nudgeW, 20, Component.m_237113_("+"),
                button -> nudgeProfileNumeric(descriptor, input, 1), ButtonVisualVariant.CONTROL);
        // "Base" empties the override text. An empty profile draft is skipped by
        // buildProfileDraftTag and shown as "inherit", so the field falls back to the profile's
        // base value.
        Button clear = createStyledButton(clearX, y + 13, clearW, 20, Component.m_237113_("Base"),
                button -> {
                    input.m_94144_("");
                    draftTextInputs.put(descriptor.id(), "");
                }, ButtonVisualVariant.SECONDARY);
        m_142416_(minus);
        m_142416_(plus);
        m_142416_(clear);

        return FieldControl.ofProfile(descriptor, y, input);
    }

    private FieldControl addProfileListControl(ProfileOverrideFieldDescriptor descriptor, int editorLeft, int y) {
        int availW = fieldControlWidth();
        int clearW = Math.min(76, Math.max(58, availW / 4));
        int inputW = Math.max(82, availW - clearW - 8);
        int inputX = fieldControlLeft();

        EditBox input = new EditBox(f_96547_, inputX, y + 13, inputW, 20, Component.m_237113_(descriptor.label()));
        input.m_94199_(512);
        input.m_94144_(draftTextInputs.getOrDefault(descriptor.id(), ""));
        // Each list type gets a placeholder for its format; any other type gets an empty one.
        String hint = switch (descriptor.valueType()) {
            case TECHNIQUE_SET -> "technique1; technique2; ...";
            case COMBO_SET -> "combo1; combo2; ...";
            case COOLDOWN_OVERRIDE_LIST -> "technique=ticks; ...";
            case WEIGHT_OVERRIDE_LIST -> "technique=weight; ...";
            default -> "";
        };
        input.m_257771_(Component.m_237113_(hint));
        m_142416_(input);

        Button clear = createStyledButton(inputX + inputW + 8, y + 13, clearW, 20, Component.m_237113_("Base"),
                button -> {
                    input.m_94144_("");
                    draftTextInputs.put(descriptor.id(), "");
                }, ButtonVisualVariant.SECONDARY);
        m_142416_(clear);

        return FieldControl.ofProfile(descriptor, y, input);
    }

    private void addFooterButtons() {
        // Four buttons right-aligned at full size when there are at least 358 px. Below that, each
        // width is scaled down but kept above a minimum, so narrow panels can push the left edge
        // past contentLeft.
        int buttonY = footerButtonsY();
        int totalIdealW = 74 + 94 + 70 + 108 + 4 * 3;
        int availW = contentRight() - contentLeft();
        float scale = Math.min(1.0f, (float) availW / totalIdealW);
        int closeW = Math.max(40, (int)(74 * scale));
        int reloadW = Math.max(50, (int)(94 * scale));
        int saveW = Math.max(36, (int)(70 * scale));
        int saveReapplyW = Math.max(56, (int)(108 * scale));
        int gap = Math.max(2, (int)(4 * scale));
        int totalW = closeW + reloadW + saveW + saveReapplyW + gap * 3;
        int startX = contentRight() - totalW;

        String reloadLabel = isEntitiesMode() ? "Reload Profile" : "Reload Config";

        m_142416_(createStyledButton(startX, buttonY, closeW, 20,
                Component.m_237113_("Close"), button -> m_7379_(), ButtonVisualVariant.SECONDARY));
        m_142416_(createStyledButton(startX + closeW + gap, buttonY, reloadW, 20,
                Component.m_237113_(reloadLabel), button -> beginReload(), ButtonVisualVariant.SECONDARY));
        m_142416_(createStyledButton(startX + closeW + reloadW + gap * 2, buttonY, saveW, 20,
                Component.m_237113_("Save"), button -> submitDraft(false), ButtonVisualVariant.PRIMARY));
        m_142416_(createStyledButton(startX + closeW + reloadW + saveW + gap * 3, buttonY, saveReapplyW, 20,
                Component.m_237113_("Save + Reapply"), button -> submitDraft(true), ButtonVisualVariant.PRIMARY_EMPHASIS));
    }

    private Button createStyledButton(int x, int y, int width, int height, Component label, Button.OnPress onPress, ButtonVisualVariant variant) {
        return new EditorActionButton(x, y, width, height, label, onPress, variant);
    }

    private void beginReload() {
        // Drafts are captured first so the dirty check includes text that was typed since the last
        // tick. With unsaved edits the dialog opens and the menus close; otherwise the reload
        // happens at once.
        captureVisibleFieldInputs();
        if (hasDirtyFields()) {
            reloadConfirmOpen = true;
            categoryMenuOpen = false;
            profileMenuOpen = false;
            closeAttempted = false;
            return;
        }
        confirmReload();
    }

    private void confirmReload() {
        reloadConfirmOpen = false;
        if (isEntitiesMode()) {
            // Re-requests the same profile or domain. The reply arrives later through tick
            // polling, and loading it replaces the drafts. With no profile snapshot, the empty id
            // is sent.
            requestProfileSnapshot(profileSnapshot != null ? profileSnapshot.selectedProfileId() : "");
        } else {
            requestGeneralSnapshot(snapshot.selectedDomainId());
        }
    }

    private void cancelReload() {
        reloadConfirmOpen = false;
    }

    // --- General config actions ---

    private void requestGeneralSnapshot(String domainId) {
        // Captures the drafts and clears the old result so the status shows the waiting line. No
        // layout rebuild happens here; the arriving snapshot triggers one through
        // loadGeneralSnapshot.
        captureVisibleFieldInputs();
        lastSaveResult = null;
        closeAttempted = false;
        categoryMenuOpen = false;
        profileMenuOpen = false;
        waitingForSnapshot = true;
        waitingForSave = false;
        KCNetwork.CHANNEL.sendToServer(new C2S_RequestGeneralConfigEditorData(domainId));
    }

    private void submitGeneralDraft(boolean refreshLiveState) {
        // Every available descriptor is serialized, not just the visible ones. When any field
        // fails locally, a synthetic failed result carrying the errors replaces lastSaveResult and
        // nothing is sent; otherwise the domain id, tag and reapply flag go to the server.
        captureVisibleFieldInputs();
        closeAttempted = false;
        List<String> localErrors = new ArrayList<>();
        CompoundTag draftTag = buildGeneralDraftTag(localErrors);
        if (!localErrors.isEmpty()) {
            lastSaveResult = new GeneralConfigSaveResult(false, snapshot.selectedDomainId(),
                    "Client input could not be serialized.", List.of(), List.of(), localErrors, List.of(), snapshot);
            waitingForSave = false;
            waitingForSnapshot = false;
            return;
        }
        waitingForSave = true;
        waitingForSnapshot = false;
        KCNetwork.CHANNEL.sendToServer(new C2S_SaveGeneralConfigEdits(snapshot.selectedDomainId(), draftTag, refreshLiveState));
    }

    private CompoundTag buildGeneralDraftTag(List<String> localErrors) {
        // Produces a full set of values rather than a diff. Errors accumulate across all fields,
        // so the user sees every bad field from one attempt.
        CompoundTag root = new CompoundTag();
        for (GeneralConfigFieldDescriptor descriptor : getAllAvailableGeneralDescriptors()) {
            switch (descriptor.valueType()) {
                case BOOLEAN -> writeGeneralBooleanField(root, descriptor,
                        draftBooleanInputs.getOrDefault(descriptor.id(), false));
                case INTEGER -> writeGeneralIntegerField(root, descriptor,
                        draftTextInputs.getOrDefault(descriptor.id(), "").trim(), localErrors);
                case DOUBLE -> writeGeneralDoubleField(root, descriptor,
                        draftTextInputs.getOrDefault(descriptor.id(), "").trim(), localErrors);
                case STRING_LIST -> writeGeneralStringListField(root, descriptor,
                        draftTextInputs.getOrDefault(descriptor.id(), ""));
                case ENUM -> writeGeneralEnumField(root, descriptor,
                        draftTextInputs.getOrDefault(descriptor.id(), "").trim(), localErrors);
                case DOUBLE_LIST -> writeGeneralDoubleListField(root, descriptor,
                        draftTextInputs.getOrDefault(descriptor.id(), ""), localErrors);
            }
        }
        return root;
    }

    private void writeGeneralBooleanField(CompoundTag root, GeneralConfigFieldDescriptor descriptor, boolean value) {
        PathTarget target = resolveParent(root, descriptor.path());
        target.parent().m_128379_(target.leaf(), value);
    }

    private void writeGeneralIntegerField(CompoundTag root, GeneralConfigFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        // General numbers have no inherit state, so a blank field is an error, not an omission.
        // When parsing fails, the leaf is not written and the message quotes the raw text.
        if (rawValue.isEmpty()) {
            localErrors.add(descriptor.label() + ": use Default instead of leaving the field blank.");
            return;
        }
        try {
            PathTarget target = resolveParent(root, descriptor.path());
            target.parent().m_128405_(target.leaf(), Integer.parseInt(rawValue));
        } catch (NumberFormatException ex) {
            localErrors.add(descriptor.label() + ": expected an integer, got '" + rawValue + "'.");
        }
    }

    private void writeGeneralDoubleField(CompoundTag root, GeneralConfigFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        // Double.parseDouble also accepts forms such as "1e3", which is written as 1000.0; range
        // checks are left to the server.
        if (rawValue.isEmpty()) {
            localErrors.add(descriptor.label() + ": use Default instead of leaving the field blank.");
            return;
        }
        try {
            PathTarget target = resolveParent(root, descriptor.path());
            target.parent().m_128347_(target.leaf(), Double.parseDouble(rawValue));
        } catch (NumberFormatException ex) {
            localErrors.add(descriptor.label() + ": expected a number, got '" + rawValue + "'.");
        }
    }

    private void writeGeneralStringListField(CompoundTag root, GeneralConfigFieldDescriptor descriptor, String rawValue) {
        // Splits on ';', ',' or newline. Blank input writes an empty list, which clears the value;
        // profile lists instead omit the key.
        ListTag listTag = new ListTag();
        for (String token : splitTokens(rawValue)) {
            listTag.add(StringTag.m_129297_(token));
        }
        PathTarget target = resolveParent(root, descriptor.path());
        target.parent().m_128365_(target.leaf(), listTag);
    }

    private void writeGeneralDoubleListField(CompoundTag root, GeneralConfigFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        ListTag listTag = new ListTag();
        List<String> tokens = splitTokens(rawValue);
        // The token count must match listSize exactly. Parsing stops at the first bad entry and
        // reports its 1-based position: for "1; x; 2" the message says entry 2 is not a number
        // ('x').
        if (tokens.size() != descriptor.listSize()) {
            localErrors.add(descriptor.label() + ": expected exactly " + descriptor.listSize()
                    + " values, got " + tokens.size() + ".");
            return;
        }
        for (int i = 0; i < tokens.size(); i++) {
            try {
                listTag.add(DoubleTag.m_128500_(Double.parseDouble(tokens.get(i))));
            } catch (NumberFormatException ex) {
                localErrors.add(descriptor.label() + ": entry " + (i + 1) + " is not a number ('" + tokens.get(i) + "').");
                return;
            }
        }
        PathTarget target = resolveParent(root, descriptor.path());
        target.parent().m_128365_(target.leaf(), listTag);
    }

    private void writeGeneralEnumField(CompoundTag root, GeneralConfigFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        if (rawValue.isEmpty()) {
            localErrors.add(descriptor.label() + ": use Default instead of leaving the field blank.");
            return;
        }
        PathTarget target = resolveParent(root, descriptor.path());
        // Upper-cased with Locale.ROOT, so locale case rules do not alter the letters; membership
        // in enumValues is not checked here.
        target.parent().m_128359_(target.leaf(), rawValue.toUpperCase(java.util.Locale.ROOT));
    }

    // --- Profile / NPC actions ---

    private void requestProfileSnapshot(String profileId) {
        // Mirrors requestGeneralSnapshot for profiles: it captures drafts, clears the old profile
        // result, closes both menus and marks the wait before sending the profile id.
        captureVisibleFieldInputs();
        profileSaveResult = null;
        closeAttempted = false;
        categoryMenuOpen = false;
        profileMenuOpen = false;
        waitingForSnapshot = true;
        waitingForSave = false;
        KCNetwork.CHANNEL.sendToServer(new C2S_RequestProfileOverrideEditorData(profileId));
    }

    private void submitProfileDraft(boolean refreshLiveEntities) {
        // Without a loaded profile there is nothing to send, so the press does nothing.
        if (profileSnapshot == null) {
            return;
        }
        captureVisibleFieldInputs();
        closeAttempted = false;
        List<String> localErrors = new ArrayList<>();
        CompoundTag draftTag = buildProfileDraftTag(localErrors);
        if (!localErrors.isEmpty()) {
            profileSaveResult = new ProfileOverrideSaveResult(false, profileSnapshot.selectedProfileId(),
                    "Client input could not be serialized.", List.of(), List.of(), localErrors, List.of(), profileSnapshot);
            waitingForSave = false;
            waitingForSnapshot = false;
            return;
        }
        waitingForSave = true;
        waitingForSnapshot = false;
        KCNetwork.CHANNEL.sendToServer(new C2S_SaveProfileOverrideEdits(profileSnapshot.selectedProfileId(), draftTag, refreshLiveEntities));
    }

    private CompoundTag buildProfileDraftTag(List<String> localErrors) {
        // Builds a sparse override: "enabled" is always written from its boolean draft, other
        // BOOLEAN descriptors are skipped by the loop, and blank text means inherit and leaves the
        // key out. Sets split on ';', ',' or newline, while cooldown and weight lists split only
        // on ';' or newline, so "slash=40; thrust=20" becomes ["slash=40", "thrust=20"].
        CompoundTag root = new CompoundTag();
        root.m_128379_("enabled", draftBooleanInputs.getOrDefault("enabled", false));
        for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableProfileDescriptors()) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
                continue;
            }
            String rawValue = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
            if (rawValue.isEmpty()) {
                continue;
            }
            switch (descriptor.valueType()) {
                case INTEGER -> writeProfileIntegerField(root, descriptor, rawValue, localErrors);
                case DOUBLE -> writeProfileDoubleField(root, descriptor, rawValue, localErrors);
                case TECHNIQUE_SET, COMBO_SET -> writeStringList(root, descriptor.path(), splitSimpleTokens(rawValue));
                case COOLDOWN_OVERRIDE_LIST, WEIGHT_OVERRIDE_LIST -> writeStringList(root, descriptor.path(), splitStructuredTokens(rawValue));
            }
        }
        return root;
    }

    private void writeProfileIntegerField(CompoundTag root, ProfileOverrideFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        // Blank input never reaches this point, because the caller already skipped it.
        try {
            putIntAtPath(root, descriptor.path(), Integer.parseInt(rawValue));
        } catch (NumberFormatException ex) {
            localErrors.add(descriptor.label() + ": expected an integer, got '" + rawValue + "'.");
        }
    }

    private void writeProfileDoubleField(CompoundTag root, ProfileOverrideFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        try {
            putDoubleAtPath(root, descriptor.path(), Double.parseDouble(rawValue));
        } catch (NumberFormatException ex) {
            localErrors.add(descriptor.label() + ": expected a number, got '" + rawValue + "'.");
        }
    }

    private void submitDraft(boolean refresh) {
        if (isEntitiesMode()) {
            submitProfileDraft(refresh);
        } else {
            submitGeneralDraft(refresh);
        }
    }

    // --- Shared draft capture ---

    private void captureVisibleFieldInputs() {
        // Copies the search text and each visible edit box into the drafts. This must run before
        // anything that clears the widgets, because the boxes and any text not yet copied by the
        // tick are discarded on rebuild. Rows without a box are skipped.
        if (searchBox != null) {
            searchText = searchBox.m_94155_().trim();
        }
        for (FieldControl control : fieldControls) {
            if (control.input != null) {
                draftTextInputs.put(control.id(), control.input.m_94155_());
            }
        }
    }

    private void initializeDraftInputs() {
        // Both branches clear both maps, so seeding for one mode discards any drafts held for the
        // other.
        if (isEntitiesMode()) {
            initializeProfileDraftInputs();
        } else {
            initializeGeneralDraftInputs();
        }
    }

    private void initializeGeneralDraftInputs() {
        draftTextInputs.clear();
        draftBooleanInputs.clear();
        // Each field is seeded from the live values through the same formatting the dirty check
        // uses, so a freshly loaded field does not read as modified.
        for (GeneralConfigFieldDescriptor descriptor : getAvailableGeneralDescriptors(snapshot)) {
            if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.BOOLEAN) {
                draftBooleanInputs.put(descriptor.id(), getBooleanAtPath(snapshot.currentValues(), descriptor.path(), false));
            } else {
                draftTextInputs.put(descriptor.id(), extractGeneralInputValue(snapshot.currentValues(), descriptor));
            }
        }
    }

    private void initializeProfileDraftInputs() {
        draftTextInputs.clear();
        draftBooleanInputs.clear();
        if (profileSnapshot == null) {
            return;
        }
        // Profile drafts are seeded from the override values only, so a field without an override
        // starts as empty text and counts as inheriting.
        for (ProfileOverrideFieldDescriptor descriptor : getAvailableProfileDescriptors(profileSnapshot)) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
                draftBooleanInputs.put(descriptor.id(), getBooleanAtPath(profileSnapshot.overrideValues(), descriptor.path(), false));
            } else {
                draftTextInputs.put(descriptor.id(), extractProfileInputValue(profileSnapshot.overrideValues(), descriptor));
            }
        }
    }

    // --- Snapshot loading ---

    private void loadGeneralSnapshot(GeneralConfigEditorSnapshot nextSnapshot) {
        // Unsaved drafts are replaced without asking. The section is re-validated before the
        // layout runs, because the new snapshot may offer different categories.
        this.snapshot = nextSnapshot;
        this.fieldScrollOffset = 0;
        this.closeAttempted = false;
        this.categoryMenuOpen = false;
        this.profileMenuOpen = false;
        initializeGeneralDraftInputs();
        sanitizeActiveCategory();
        refreshLayout();
    }

    private void loadProfileSnapshot(ProfileOverrideEditorSnapshot nextSnapshot) {
        // Same reset as loadGeneralSnapshot, fed from the profile overrides.
        this.profileSnapshot = nextSnapshot;
        this.fieldScrollOffset = 0;
        this.closeAttempted = false;
        this.categoryMenuOpen = false;
        this.profileMenuOpen = false;
        initializeProfileDraftInputs();
        sanitizeActiveCategory();
        refreshLayout();
    }

    private void refreshLayout() {
        // Does nothing while the checked screen field is null, so calls made before the screen is
        // live do not try to rebuild.
        if (f_96541_ == null) {
            return;
        }
        // The focus state is read before the widgets are cleared, because the old box is discarded
        // by the next call.
        restoreSearchFocus = searchBox != null && searchBox.m_93696_();
        this.m_169413_();
        this.m_7856_();
    }

    private void sanitizeActiveCategory() {
        // Keeps the current section when it still exists, and otherwise picks a default. With no
        // categories at all, the id becomes "" and no descriptor matches it.
        List<CategoryTab> categories = getAvailableCategories();
        if (categories.isEmpty()) {
            activeCategoryId = "";
            return;
        }
        boolean exists = categories.stream().anyMatch(tab -> tab.id().equals(activeCategoryId));
        if (!exists) {
            activeCategoryId = pickDefaultCategory(categories);
        }
    }

    private String pickDefaultCategory(List<CategoryTab> categories) {
        // In the gameplay domain, "combat" is preferred when present; everything else falls back
        // to the first category in list order.
        if (!isEntitiesMode() && GeneralConfigDomain.GAMEPLAY.id().equals(activeDomainId)) {
            for (CategoryTab tab : categories) {
                if ("combat".equals(tab.id())) {
                    return tab.id();
                }
            }
        }
        return categories.get(0).id();
    }

    // --- Category / descriptor queries ---

    private List<CategoryTab> getAvailableCategories() {
        if (isEntitiesMode()) {
            return getProfileCategories();
        }
        return getGeneralCategories();
    }

    private List<CategoryTab> getGeneralCategories() {
        // Categories appear in the order their first descriptor appears, and putIfAbsent keeps the
        // label from that first descriptor if later ones disagree.
        Map<String, String> orderedCategories = new LinkedHashMap<>();
        for (GeneralConfigFieldDescriptor descriptor : getAllAvailableGeneralDescriptors()) {
            orderedCategories.putIfAbsent(descriptor.categoryId(), descriptor.categoryLabel());
        }
        return orderedCategories.entrySet().stream()
                .map(entry -> new CategoryTab(entry.getKey(), entry.getValue()))
                .toList();
    }

    private List<CategoryTab> getProfileCategories() {
        // The EnumSet removes duplicates, and sorting by ordinal keeps the enum's declared order;
        // the tab id is the constant's name, matching what activeCategoryId holds in this mode.
        EnumSet<ProfileOverrideFieldDescriptor.Category> categories = EnumSet.noneOf(ProfileOverrideFieldDescriptor.Category.class);
        for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableProfileDescriptors()) {
            categories.add(descriptor.category());
        }
        return categories.stream()
                .sorted(Comparator.comparingInt(Enum::ordinal))
                .map(c -> new CategoryTab(c.name(), formatProfileCategoryName(c)))
                .toList();
    }

    private List<GeneralConfigFieldDescriptor> getVisibleGeneralDescriptors() {
        // Applies three filters in turn: the active section, Basic-only unless advanced fields are
        // shown, then the search text. Its size drives scrolling and the row window.
        return getAvailableGeneralDescriptors(snapshot).stream()
                .filter(descriptor -> descriptor.categoryId().equals(activeCategoryId))
                .filter(descriptor -> showAdvanced || descriptor.visibility() == GeneralConfigFieldDescriptor.Visibility.BASIC)
                .filter(this::matchesGeneralSearchFilter)
                .toList();
    }

    private List<GeneralConfigFieldDescriptor> getAllAvailableGeneralDescriptors() {
        return getAvailableGeneralDescriptors(snapshot);
    }

    private static List<GeneralConfigFieldDescriptor> getAvailableGeneralDescriptors(GeneralConfigEditorSnapshot snapshot) {
        // Resolves the snapshot's ids through the catalog, keeps the snapshot's order, and drops
        // ids the client catalog does not know.
        return snapshot.availableDescriptorIds().stream()
                .map(GeneralConfigFieldCatalog::get)
                .filter(Objects::nonNull)
                .toList();
    }

    private List<ProfileOverrideFieldDescriptor> getVisibleProfileDescriptors() {
        return getAllAvailableProfileDescriptors().stream()
                .filter(descriptor -> descriptor.category().name().equals(activeCategoryId))
                .filter(descriptor -> showAdvanced || descriptor.visibility() == ProfileOverrideFieldDescriptor.Visibility.BASIC)
                .filter(this::matchesProfileSearchFilter)
                .toList();
    }

    private List<ProfileOverrideFieldDescriptor> getAllAvailableProfileDescriptors() {
        if (profileSnapshot == null) {
            return List.of();
        }
        return getAvailableProfileDescriptors(profileSnapshot);
    }

    private static List<ProfileOverrideFieldDescriptor> getAvailableProfileDescriptors(ProfileOverrideEditorSnapshot snapshot) {
        // The order comes from the catalog, not the snapshot; the LinkedHashSet only serves the
        // membership test.
        LinkedHashSet<String> allowedIds = new LinkedHashSet<>(snapshot.availableDescriptorIds());
        return ProfileOverrideFieldCatalog.getAll().stream()
                .filter(descriptor -> allowedIds.contains(descriptor.id()))
                .toList();
    }

    private int getVisibleFieldCount() {
        if (isEntitiesMode()) {
            return getVisibleProfileDescriptors().size();
        }
        return getVisibleGeneralDescriptors().size();
    }

    // --- Numeric nudge ---

    private void nudgeGeneralNumeric(GeneralConfigFieldDescriptor descriptor, EditBox input, int direction) {
        // Steps by the descriptor's step, or 1, and clamps to min and max. INTEGER results are
        // rounded; decimals go through formatDecimal. Example: DOUBLE with step 0.05 at "0.3",
        // pressed +, gives 0.35 and shows "0.35". Unlike the profile nudge, the result is not
        // snapped to a multiple of step.
        double step = descriptor.step() != null ? descriptor.step().doubleValue() : 1.0d;
        double currentValue = parseGeneralNumericForNudge(descriptor, input.m_94155_());
        double nextValue = currentValue + direction * step;
        if (descriptor.minValue() != null) {
            nextValue = Math.max(descriptor.minValue().doubleValue(), nextValue);
        }
        if (descriptor.maxValue() != null) {
            nextValue = Math.min(descriptor.maxValue().doubleValue(), nextValue);
        }

        String formatted = descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.INTEGER
                ? Integer.toString((int) Math.round(nextValue))
                : formatDecimal(nextValue, descriptor.step());
        input.m_94144_(formatted);
        draftTextInputs.put(descriptor.id(), formatted);
    }

    private double parseGeneralNumericForNudge(GeneralConfigFieldDescriptor descriptor, String rawInput) {
        // The start value comes from the typed text, then the live value, then the default, then
        // min, then 0. INTEGER fields parse as int, so a typed "2.5" falls through to the live
        // value.
        String trimmed = rawInput.trim();
        if (!trimmed.isEmpty()) {
            try {
                return descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.INTEGER
                        ? Integer.parseInt(trimmed)
                        : Double.parseDouble(trimmed);
            } catch (NumberFormatException ignored) {
            }
        }

        Object currentValue = getPathValue(snapshot.currentValues(), descriptor.path());
        if (currentValue instanceof Number number) {
            return number.doubleValue();
        }
        Object defaultValue = getPathValue(snapshot.defaultValues(), descriptor.path());
        if (defaultValue instanceof Number defaultNumber) {
            return defaultNumber.doubleValue();
        }
        return descriptor.minValue() != null ? descriptor.minValue().doubleValue() : 0.0d;
    }

    private void nudgeProfileNumeric(ProfileOverrideFieldDescriptor descriptor, EditBox input, int direction) {
        // Same stepping and clamping as the general nudge, then snaps to a multiple of step.
        // Example: step 0.5 at 1.3, pressed +, gives 1.8, round(3.6)=4, so 2.0, shown as "2.0".
        double step = descriptor.step() != null ? descriptor.step().doubleValue() : 1.0d;
        double currentValue = parseProfileNumericForNudge(descriptor, input.m_94155_());
        double nextValue = currentValue + direction * step;
        if (descriptor.minValue() != null) {
            nextValue = Math.max(descriptor.minValue().doubleValue(), nextValue);
        }
        if (descriptor.maxValue() != null) {
            nextValue = Math.min(descriptor.maxValue().doubleValue(), nextValue);
        }
        if (step > 0.0d) {
            nextValue = Math.round(nextValue / step) * step;
        }

        String formatted = descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER
                ? Integer.toString((int) Math.round(nextValue))
                : formatDecimal(nextValue, descriptor.step());
        input.m_94144_(formatted);
        draftTextInputs.put(descriptor.id(), formatted);
    }

    private double parseProfileNumericForNudge(ProfileOverrideFieldDescriptor descriptor, String rawInput) {
        String trimmed = rawInput.trim();
        if (!trimmed.isEmpty()) {
            try {
                return descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER
                        ? Integer.parseInt(trimmed)
                        : Double.parseDouble(trimmed);
            } catch (NumberFormatException ignored) {
            }
        }

        // Starting from the effective value means the first nudge on an inherited field begins at
        // what the NPC currently uses, not at zero.
        if (profileSnapshot != null) {
            Object effectiveValue = getPathValue(profileSnapshot.effectiveValues(), descriptor.path());
            if (effectiveValue instanceof Number number) {
                return number.doubleValue();
            }
            Object baseValue = getPathValue(profileSnapshot.baseValues(), descriptor.path());
            if (baseValue instanceof Number baseNumber) {
                return baseNumber.doubleValue();
            }
        }
        return descriptor.minValue() != null ? descriptor.minValue().doubleValue() : 0.0d;
    }

    // --- Tick / state updates ---

    @Override
    public void m_86600_() {
        // The default tick runs first; then search changes are checked before the drafts are
        // refreshed.
        super.m_86600_();

        if (searchBox != null) {
            searchBox.m_94120_();
            String nextSearch = searchBox.m_94155_().trim();
            // A changed filter resets the scroll and rebuilds the rows. The method returns at once
            // because the rows it would copy from were just replaced.
            if (!nextSearch.equals(searchText)) {
                searchText = nextSearch;
                fieldScrollOffset = 0;
                refreshLayout();
                return;
            }
        }

        // Copies each box into its draft on every tick, so the drafts trail the screen by at most
        // one tick; the explicit capture calls cover actions that happen between ticks.
        for (FieldControl control : fieldControls) {
            if (control.input != null) {
                control.input.m_94120_();
                draftTextInputs.put(control.id(), control.input.m_94155_());
            }
        }

        // Only the active mode's counters are checked; the other mode's version numbers stay
        // untouched until that mode is active again.
        consumeStateUpdates();
    }

    private void consumeStateUpdates() {
        if (isEntitiesMode()) {
            consumeProfileStateUpdates();
        } else {
            consumeGeneralStateUpdates();
        }
    }

    private void consumeGeneralStateUpdates() {
        // Save results are handled first. A successful save loads the snapshot bundled with the
        // result, and the snapshot counter is then synced so the same data is not loaded again. A
        // failed save keeps the drafts so the user can correct them. Returning here limits each
        // tick to one update.
        int currentSaveVersion = GeneralConfigEditorClientState.getSaveResultVersion();
        if (currentSaveVersion != lastSeenSaveVersion) {
            lastSeenSaveVersion = currentSaveVersion;
            GeneralConfigSaveResult saveResult = GeneralConfigEditorClientState.getLastSaveResult();
            if (saveResult != null) {
                lastSaveResult = saveResult;
                waitingForSave = false;
                waitingForSnapshot = false;
                if (saveResult.success()) {
                    loadGeneralSnapshot(saveResult.snapshot());
                }
                lastSeenSnapshotVersion = GeneralConfigEditorClientState.getSnapshotVersion();
                return;
            }
        }

        int currentSnapshotVersion = GeneralConfigEditorClientState.getSnapshotVersion();
        // A new standalone snapshot, from a reload or a domain switch, replaces the drafts.
        if (currentSnapshotVersion != lastSeenSnapshotVersion) {
            lastSeenSnapshotVersion = currentSnapshotVersion;
            GeneralConfigEditorSnapshot latestSnapshot = GeneralConfigEditorClientState.getLastSnapshot();
            if (latestSnapshot != null) {
                waitingForSnapshot = false;
                loadGeneralSnapshot(latestSnapshot);
            }
        }
    }

    private void consumeProfileStateUpdates() {
        // Profile counterpart of consumeGeneralStateUpdates, with the same save-first order and
        // counter syncing.
        int currentSaveVersion = ProfileOverrideEditorClientState.getSaveResultVersion();
        if (currentSaveVersion != lastSeenProfileSaveVersion) {
            lastSeenProfileSaveVersion = currentSaveVersion;
            ProfileOverrideSaveResult saveResult = ProfileOverrideEditorClientState.getLastSaveResult();
            if (saveResult != null) {
                profileSaveResult = saveResult;
                waitingForSave = false;
                waitingForSnapshot = false;
                if (saveResult.success()) {
                    loadProfileSnapshot(saveResult.snapshot());
                }
                lastSeenProfileSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
                return;
            }
        }

        int currentSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
        if (currentSnapshotVersion != lastSeenProfileSnapshotVersion) {
            lastSeenProfileSnapshotVersion = currentSnapshotVersion;
            ProfileOverrideEditorSnapshot latestSnapshot = ProfileOverrideEditorClientState.getLastSnapshot();
            if (latestSnapshot != null) {
                waitingForSnapshot = false;
                loadProfileSnapshot(latestSnapshot);
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // --- Input handling ---

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While the dialog is open, the wheel is consumed and does nothing.
        if (reloadConfirmOpen) {
            return true;
        }
        int editorLeft = left + 16;
        if (mouseX >= editorLeft && mouseX <= right - 12
                && mouseY >= fieldAreaTop() && mouseY <= fieldAreaBottom()) {
            int totalFields = getVisibleFieldCount();
            int maxVisible = maxVisibleFields();
            if (totalFields > maxVisible) {
                // Moves one row per event whatever the delta's size; a positive delta scrolls up.
                // Drafts are captured because the rebuild discards the boxes. Outside the field
                // area, or when everything fits, the event goes to the default handling.
                fieldScrollOffset -= (int) Math.signum(delta);
                clampFieldScroll();
                captureVisibleFieldInputs();
                refreshLayout();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The dialog takes every click before any chip, menu or widget can see it.
        if (reloadConfirmOpen) {
            return handleReloadConfirmClick(mouseX, mouseY, button);
        }

        if (button == 0) {
            // Left clicks are tested in a fixed order: domain chips, open section options, open
            // profile options, then a click outside an open menu. That last case closes the menu
            // and is consumed, so a widget under the pointer is not pressed by it.
            String clickedDomainId = findClickedDomainId(mouseX, mouseY);
            if (clickedDomainId != null) {
                selectDomain(clickedDomainId);
                return true;
            }

            String clickedCategoryId = findClickedCategoryId(mouseX, mouseY);
            if (clickedCategoryId != null) {
                // Drafts are captured before the section changes, because the rebuild replaces the
                // rows.
                captureVisibleFieldInputs();
                activeCategoryId = clickedCategoryId;
                fieldScrollOffset = 0;
                categoryMenuOpen = false;
                refreshLayout();
                return true;
            }

            if (isEntitiesMode()) {
                String clickedProfileId = findClickedProfileId(mouseX, mouseY);
                if (clickedProfileId != null) {
                    selectProfile(clickedProfileId);
                    return true;
                }
            }

            if (categoryMenuOpen && !isInsideCategorySelector(mouseX, mouseY)
                    && !isInsideCategoryMenu(mouseX, mouseY)) {
                categoryMenuOpen = false;
                return true;
            }
            if (profileMenuOpen && !isInsideProfileSelector(mouseX, mouseY)
                    && !isInsideProfileMenu(mouseX, mouseY)) {
                profileMenuOpen = false;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (reloadConfirmOpen) {
            // Escape cancels; Enter or keypad Enter confirms; other keys are swallowed
            if (keyCode == 256) {
                cancelReload();
                return true;
            }
            if (keyCode == 257 || keyCode == 335) {
                confirmReload();
                return true;
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void selectDomain(String domainId) {
        // Re-selecting the active domain is a no-op.
        if (domainId.equals(activeDomainId)) {
            return;
        }

        // With unsaved edits, and unless the Shift check passes, the switch is refused and a
        // synthetic failed result in the current mode carries the message.
        if (hasDirtyFields() && !Screen.m_96638_()) {
            if (isEntitiesMode()) {
                profileSaveResult = new ProfileOverrideSaveResult(false,
                        profileSnapshot != null ? profileSnapshot.selectedProfileId() : "",
                        "Unsaved changes. Hold Shift and click to discard, or Save first.",
                        List.of(), List.of(), List.of(), List.of(),
                        profileSnapshot != null ? profileSnapshot : emptyProfileSnapshot());
            } else {
                lastSaveResult = new GeneralConfigSaveResult(false,
                        snapshot.selectedDomainId(),
                        "Unsaved changes. Hold Shift and click to discard, or Save first.",
                        List.of(), List.of(), List.of(), List.of(), snapshot);
            }
            return;
        }

        // Drafts are captured and the menus, results and wait flags reset before the mode changes.
        captureVisibleFieldInputs();
        activeDomainId = domainId;
        fieldScrollOffset = 0;
        categoryMenuOpen = false;
        profileMenuOpen = false;
        closeAttempted = false;
        lastSaveResult = null;
        profileSaveResult = null;
        waitingForSnapshot = false;
        waitingForSave = false;

        // A cached snapshot is reused when it fits: the existing profile snapshot for Entities, or
        // the current general snapshot when it already holds this domain. Otherwise a request is
        // sent, and no rebuild happens until the reply arrives.
        if (ENTITIES_DOMAIN_ID.equals(domainId)) {
            if (profileSnapshot == null) {
                requestProfileSnapshot("");
            } else {
                initializeProfileDraftInputs();
                sanitizeActiveCategory();
                refreshLayout();
            }
        } else {
            if (!snapshot.selectedDomainId().equals(domainId)) {
                requestGeneralSnapshot(domainId);
            } else {
                initializeGeneralDraftInputs();
                sanitizeActiveCategory();
                refreshLayout();
            }
        }
    }

    private void selectProfile(String profileId) {
        // Clicking the already selected profile only closes the menu.
        if (profileSnapshot != null && profileId.equals(profileSnapshot.selectedProfileId())) {
            profileMenuOpen = false;
            return;
        }

        // The same Shift-to-discard guard as for domain switches; after it passes, the new profile
        // is requested and its reply replaces the drafts.
        if (hasDirtyFields() && !Screen.m_96638_()) {
            profileSaveResult = new ProfileOverrideSaveResult(false,
                    profileSnapshot != null ? profileSnapshot.selectedProfileId() : "",
                    "Unsaved changes. Hold Shift and click to discard, or Save first.",
                    List.of(), List.of(), List.of(), List.of(),
                    profileSnapshot != null ? profileSnapshot : emptyProfileSnapshot());
            return;
        }

        profileMenuOpen = false;
        fieldScrollOffset = 0;
        requestProfileSnapshot(profileId);
    }

    // --- Click detection helpers ---

    @Nullable
    private String findClickedDomainId(double mouseX, double mouseY) {
        // Must mirror renderDomainSelector: chips start 48 px right of contentLeft, each is its
        // text width plus 20 wide, with 6 px gaps, and the Entities chip follows the last server
        // domain. With text widths 40 and 50, chips start at offsets 0 and 66, and Entities starts
        // at 142.
        int chipX = contentLeft() + 48;
        int chipY = top + 24;
        for (GeneralConfigEditorSnapshot.DomainSummary domain : snapshot.domains()) {
            int chipWidth = f_96547_.m_92895_(domain.displayName()) + 20;
            if (mouseX >= chipX && mouseX <= chipX + chipWidth
                    && mouseY >= chipY && mouseY <= chipY + DOMAIN_CHIP_H) {
                return domain.domainId();
            }
            chipX += chipWidth + 6;
        }
        // Entities chip
        int entitiesWidth = f_96547_.m_92895_("Entities") + 20;
        if (mouseX >= chipX && mouseX <= chipX + entitiesWidth
                && mouseY >= chipY && mouseY <= chipY + DOMAIN_CHIP_H) {
            return ENTITIES_DOMAIN_ID;
        }
        return null;
    }

    private boolean isInsideCategorySelector(double mouseX, double mouseY) {
        int x = categorySelectorX();
        int y = categorySelectorY();
        return mouseX >= x && mouseX <= x + categorySelectorW
                && mouseY >= y && mouseY <= y + 20;
    }

    private boolean isInsideCategoryMenu(double mouseX, double mouseY) {
        if (!categoryMenuOpen) return false;
        int x = categorySelectorX();
        int y = categorySelectorY() + 22;
        // The open menu starts 22 px below the selector and is 18 px per option plus 6, so 4
        // sections give a 78 px menu.
        int height = getAvailableCategories().size() * CATEGORY_OPTION_H + 6;
        return mouseX >= x && mouseX <= x + categorySelectorW
                && mouseY >= y && mouseY <= y + height;
    }

    @Nullable
    private String findClickedCategoryId(double mouseX, double mouseY) {
        // Options start 3 px inside the menu top and are inset 3 px at the sides. The edges are
        // inclusive, so a boundary pixel belongs to the earlier option.
        if (!categoryMenuOpen) return null;
        int x = categorySelectorX();
        int y = categorySelectorY() + 25;
        for (CategoryTab category : getAvailableCategories()) {
            if (mouseX >= x + 3 && mouseX <= x + categorySelectorW - 3
                    && mouseY >= y && mouseY <= y + CATEGORY_OPTION_H) {
                return category.id();
            }
            y += CATEGORY_OPTION_H;
        }
        return null;
    }

    private boolean isInsideProfileSelector(double mouseX, double mouseY) {
        // The profile selector exists only in entities mode, so it cannot be hit in general mode.
        if (!isEntitiesMode()) return false;
        int x = profileSelectorX();
        int y = profileSelectorY();
        return mouseX >= x && mouseX <= x + profileSelectorW
                && mouseY >= y && mouseY <= y + 20;
    }

    private boolean isInsideProfileMenu(double mouseX, double mouseY) {
        if (!profileMenuOpen || profileSnapshot == null) return false;
        int x = profileSelectorX();
        int y = profileSelectorY() + 22;
        int height = profileSnapshot.profiles().size() * CATEGORY_OPTION_H + 6;
        return mouseX >= x && mouseX <= x + profileSelectorW
                && mouseY >= y && mouseY <= y + height;
    }

    @Nullable
    private String findClickedProfileId(double mouseX, double mouseY) {
        // Same option geometry as the section menu, iterated over the snapshot's profiles.
        if (!profileMenuOpen || profileSnapshot == null) return null;
        int x = profileSelectorX();
        int y = profileSelectorY() + 25;
        for (ProfileOverrideEditorSnapshot.ProfileSummary profile : profileSnapshot.profiles()) {
            if (mouseX >= x + 3 && mouseX <= x + profileSelectorW - 3
                    && mouseY >= y && mouseY <= y + CATEGORY_OPTION_H) {
                return profile.profileId();
            }
            y += CATEGORY_OPTION_H;
        }
        return null;
    }

    // --- Close / guiScale ---

    @Override
    public void m_7379_() {
        // Close works in two steps: with unsaved edits, the first attempt sets closeAttempted and
        // posts a warning, and a second attempt closes. Most other actions reset the flag.
        if (hasDirtyFields() && !closeAttempted) {
            closeAttempted = true;
            if (isEntitiesMode()) {
                profileSaveResult = new ProfileOverrideSaveResult(false,
                        profileSnapshot != null ? profileSnapshot.selectedProfileId() : "",
                        "You have unsaved changes. Click Close again to discard.",
                        List.of(), List.of(), List.of(), List.of(),
                        profileSnapshot != null ? profileSnapshot : emptyProfileSnapshot());
            } else {
                lastSaveResult = new GeneralConfigSaveResult(false,
                        snapshot.selectedDomainId(),
                        "You have unsaved changes. Click Close again to discard.",
                        List.of(), List.of(), List.of(), List.of(), snapshot);
            }
            return;
        }
        // The scale override is undone before the screen goes away.
        restoreGuiScale();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // Restores the scale on this lifecycle path as well, so it is undone even when the close
        // handler is not what ends the screen.
        restoreGuiScale();
        super.m_7861_();
    }

    private void restoreGuiScale() {
        guiScaleOverride.restore(Minecraft.m_91087_());
    }

    private void clampFieldScroll() {
        // Example: 12 filtered fields and 7 rows give a top offset of 5; negative offsets clamp to
        // 0.
        int total = getVisibleFieldCount();
        int maxVisible = maxVisibleFields();
        int maxOffset = Math.max(0, total - maxVisible);
        fieldScrollOffset = Math.max(0, Math.min(fieldScrollOffset, maxOffset));
    }

    // --- Dirty detection ---

    private boolean hasDirtyFields() {
        // Scans every available descriptor in the active mode, not only the visible rows, and
        // stops at the first difference.
        if (isEntitiesMode()) {
            for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableProfileDescriptors()) {
                if (isProfileDraftModified(descriptor)) {
                    return true;
                }
            }
        } else {
            for (GeneralConfigFieldDescriptor descriptor : getAllAvailableGeneralDescriptors()) {
                if (isGeneralDraftModified(descriptor)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isGeneralDraftModified(GeneralConfigFieldDescriptor descriptor) {
        // Booleans are compared as booleans. Text is trimmed on both sides, so stray spaces do not
        // count, but the comparison is textual: a live DOUBLE 2.0 reads as "2.0", so typing "2"
        // marks the field as modified.
        if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.BOOLEAN) {
            boolean draft = draftBooleanInputs.getOrDefault(descriptor.id(), false);
            boolean current = getBooleanAtPath(snapshot.currentValues(), descriptor.path(), false);
            return draft != current;
        }

        String draft = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
        String current = extractGeneralInputValue(snapshot.currentValues(), descriptor).trim();
        return !draft.equals(current);
    }

    private boolean isProfileDraftModified(ProfileOverrideFieldDescriptor descriptor) {
        // Compared against the override values, so an empty draft matches a field that has no
        // override.
        if (profileSnapshot == null) {
            return false;
        }
        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            boolean draft = draftBooleanInputs.getOrDefault(descriptor.id(), false);
            boolean current = getBooleanAtPath(profileSnapshot.overrideValues(), descriptor.path(), false);
            return draft != current;
        }
        String draft = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
        String current = extractProfileInputValue(profileSnapshot.overrideValues(), descriptor).trim();
        return !draft.equals(current);
    }

    private int getDirtyFieldCount() {
        // Same per-field tests as hasDirtyFields, counted instead of stopping at the first.
        int dirty = 0;
        if (isEntitiesMode()) {
            for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableProfileDescriptors()) {
                if (isProfileDraftModified(descriptor)) {
                    dirty++;
                }
            }
        } else {
            for (GeneralConfigFieldDescriptor descriptor : getAllAvailableGeneralDescriptors()) {
                if (isGeneralDraftModified(descriptor)) {
                    dirty++;
                }
            }
        }
        return dirty;
    }

    // --- Rendering ---

    @Override
    public void m_88315_(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background and panel first, then header texts and rows, then the
        // widgets, and the overlays last so the dialog, dropdowns and tooltips cover the widgets.
        m_280273_(gfx);

        gfx.m_280509_(left, top, right, bottom, BG_BODY);
        gfx.m_280509_(left, top, right, top + 18, BG_HEADER);
        gfx.m_280509_(left + 1, top + 19, right - 1, top + 114, BG_SECTION);

        gfx.m_280509_(left, top, right, top + 1, BORDER_OUTER);
        gfx.m_280509_(left, bottom - 1, right, bottom, BORDER_OUTER);
        gfx.m_280509_(left, top, left + 1, bottom, BORDER_OUTER);
        gfx.m_280509_(right - 1, top, right, bottom, BORDER_OUTER);
        gfx.m_280509_(left + 1, top + 18, right - 1, top + 19, BORDER_INNER);

        // Separator lines under the header block and around the field area.
        gfx.m_280509_(contentLeft(), top + 72, contentRight(), top + 73, BORDER_INNER);
        gfx.m_280509_(contentLeft(), fieldAreaTop() - 6, contentRight(), fieldAreaTop() - 5, BORDER_INNER);
        gfx.m_280509_(contentLeft(), fieldAreaBottom(), contentRight(), fieldAreaBottom() + 1, BORDER_INNER);

        gfx.m_280488_(f_96547_, "\u25C8 GENERAL CONFIG ADMIN", left + 8, top + 5, COLOR_ACCENT);

        renderDomainSelector(gfx, mouseX, mouseY);
        renderEditorHeader(gfx);
        renderFieldMetadata(gfx, mouseX, mouseY);
        renderScrollIndicator(gfx);
        renderStatusPanel(gfx);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // The dialog replaces the dropdowns and tooltips while open, matching the modal input
        // handling.
        if (reloadConfirmOpen) {
            renderReloadConfirmDialog(gfx, mouseX, mouseY);
        } else {
            renderCategoryDropdown(gfx, mouseX, mouseY);
            if (isEntitiesMode()) {
                renderProfileDropdown(gfx, mouseX, mouseY);
            }
            renderHoverTooltips(gfx, mouseX, mouseY);
        }
    }

    private void renderDomainSelector(GuiGraphics gfx, int mouseX, int mouseY) {
        // Chips advance by text width plus 26, the same step findClickedDomainId uses. Server
        // domains are never shown as selected in entities mode.
        int x = contentLeft();
        int chipX = x + 48;
        int chipY = top + 24;
        gfx.m_280488_(f_96547_, "Domain", x, top + 30, COLOR_HINT);

        for (GeneralConfigEditorSnapshot.DomainSummary domain : snapshot.domains()) {
            boolean isSelected = !isEntitiesMode() && domain.domainId().equals(activeDomainId);
            renderDomainChip(gfx, chipX, chipY, domain.displayName(), isSelected, mouseX, mouseY);
            chipX += f_96547_.m_92895_(domain.displayName()) + 20 + 6;
        }

        // Entities chip
        boolean entitiesSelected = isEntitiesMode();
        renderDomainChip(gfx, chipX, chipY, "Entities", entitiesSelected, mouseX, mouseY);
    }

    private void renderDomainChip(GuiGraphics gfx, int chipX, int chipY, String text, boolean isSelected, int mouseX, int mouseY) {
        int chipWidth = f_96547_.m_92895_(text) + 20;
        boolean isHovered = mouseX >= chipX && mouseX <= chipX + chipWidth
                && mouseY >= chipY && mouseY <= chipY + DOMAIN_CHIP_H;
        // Selected wins over hovered, which wins over idle, for both the fill and the text colour.
        int fillColor = isSelected ? -2008930551 : isHovered ? 1714626832 : 1142952976;
        int textColor = isSelected ? COLOR_ACCENT : isHovered ? COLOR_TEXT : COLOR_MUTED;
        gfx.m_280509_(chipX, chipY, chipX + chipWidth, chipY + DOMAIN_CHIP_H, fillColor);
        gfx.m_280509_(chipX, chipY, chipX + chipWidth, chipY + 1, isSelected ? COLOR_ACCENT : BORDER_INNER);
        gfx.m_280509_(chipX, chipY + DOMAIN_CHIP_H - 1, chipX + chipWidth, chipY + DOMAIN_CHIP_H, isSelected ? COLOR_ACCENT : BORDER_INNER);
        gfx.m_280509_(chipX, chipY, chipX + 1, chipY + DOMAIN_CHIP_H, isSelected ? COLOR_ACCENT : BORDER_INNER);
        gfx.m_280509_(chipX + chipWidth - 1, chipY, chipX + chipWidth, chipY + DOMAIN_CHIP_H, isSelected ? COLOR_ACCENT : BORDER_INNER);
        gfx.m_280488_(f_96547_, text, chipX + 10, chipY + 6, textColor);
    }

    private void renderEditorHeader(GuiGraphics gfx) {
        int x = contentLeft();
        if (isEntitiesMode()) {
            renderEntitiesHeader(gfx, x);
        } else {
            renderGeneralHeader(gfx, x);
        }
    }

    private void renderGeneralHeader(GuiGraphics gfx, int x) {
        GeneralConfigEditorSnapshot.DomainSummary summary = getCurrentDomainSummary();
        if (summary != null) {
            gfx.m_280488_(f_96547_, summary.displayName().toUpperCase(java.util.Locale.ROOT), x, top + 54, COLOR_TEXT);
            // The description starts 82 px right of the domain name and is clipped to the
            // remaining content width.
            gfx.m_280488_(f_96547_, clip(summary.description(), contentRight() - x - 82 - 8), x + 82, top + 54, COLOR_HINT);
        }

        int labelY = top + 80;
        // The internal-domain banner is drawn in the same rectangle that isOverInternalWarning
        // tests, so hovering it shows the warning tooltip.
        if (isInternalDomainSelected()) {
            int warningY = labelY;
            String warningText = "IMPORTANT! Internal mechanics";
            int warningWidth = f_96547_.m_92895_(warningText) + 10;
            gfx.m_280509_(x - 4, warningY - 2, x + warningWidth, warningY + 10, 1714030857);
            gfx.m_280488_(f_96547_, warningText, x, warningY, COLOR_ERROR);
        }
        gfx.m_280488_(f_96547_, "Section", categorySelectorX(), labelY, COLOR_HINT);

        // "Visible" counts after the search filter and "in section" before it. With 12 fields in
        // the section and a search matching 3, it shows "3 visible / 12 in section".
        String scopeText = getVisibleGeneralDescriptors().size() + " visible / " + getScopedGeneralDescriptorCount() + " in section";
        gfx.m_280488_(f_96547_, scopeText, contentRight() - f_96547_.m_92895_(scopeText), top + 80, COLOR_MUTED);
        if (!searchText.isEmpty()) {
            String filterText = "Filter: " + clip(searchText, Math.max(40, (contentRight() - contentLeft()) / 3));
            gfx.m_280488_(f_96547_, filterText, contentRight() - f_96547_.m_92895_(filterText), top + 94, COLOR_ACCENT);
        }

        renderLoadingSaveIndicator(gfx);
    }

    private void renderEntitiesHeader(GuiGraphics gfx, int x) {
        gfx.m_280488_(f_96547_, "ENTITIES", x, top + 54, COLOR_TEXT);
        gfx.m_280488_(f_96547_, "Edit NPC profile overrides.", x + 62, top + 54, COLOR_HINT);

        gfx.m_280488_(f_96547_, "Profile", profileSelectorX(), top + 80, COLOR_HINT);
        gfx.m_280488_(f_96547_, "Section", categorySelectorX(), top + 80, COLOR_HINT);

        // The override badge and group key are right-aligned on two lines and describe the
        // selected profile, or the first listed profile when the selected id is absent.
        if (profileSnapshot != null) {
            ProfileOverrideEditorSnapshot.ProfileSummary profileSummary = getCurrentProfileSummary();
            if (profileSummary != null) {
                String overrideText = profileSummary.hasOverride() ? "Override: YES" : "Override: NO";
                int overrideColor = profileSummary.hasOverride() ? COLOR_SUCCESS : COLOR_MUTED;
                String groupText = "Group: " + profileSummary.groupKey();
                int rightX = contentRight();
                gfx.m_280488_(f_96547_, overrideText, rightX - f_96547_.m_92895_(overrideText), top + 80, overrideColor);
                gfx.m_280488_(f_96547_, groupText, rightX - f_96547_.m_92895_(groupText), top + 94, COLOR_HINT);
            }
        }

        int visCount = getVisibleProfileDescriptors().size();
        int totalCount = getScopedProfileDescriptorCount();
        String scopeText = visCount + " visible / " + totalCount + " in section";
        // The count sits right of the section selector here, because the right edge is taken by
        // the override badge.
        int scopeX = categorySelectorX() + categorySelectorW + 12;
        gfx.m_280488_(f_96547_, scopeText, scopeX, top + 94, COLOR_MUTED);

        if (!searchText.isEmpty()) {
            String filterText = "Filter: " + clip(searchText, Math.max(40, (contentRight() - contentLeft()) / 3));
            gfx.m_280488_(f_96547_, filterText, contentRight() - f_96547_.m_92895_(filterText), top + 94, COLOR_ACCENT);
        }

        renderLoadingSaveIndicator(gfx);
    }

    private void renderLoadingSaveIndicator(GuiGraphics gfx) {
        // When both flags are set, the snapshot wait is shown, not the save wait.
        if (waitingForSnapshot) {
            String loadingText = "Loading server snapshot...";
            gfx.m_280488_(f_96547_, loadingText, contentRight() - f_96547_.m_92895_(loadingText), top + 54, COLOR_WARNING);
        } else if (waitingForSave) {
            String savingText = "Saving to server...";
            gfx.m_280488_(f_96547_, savingText, contentRight() - f_96547_.m_92895_(savingText), top + 54, COLOR_WARNING);
        }
    }

    private void renderCategoryDropdown(GuiGraphics gfx, int mouseX, int mouseY) {
        if (!categoryMenuOpen) {
            return;
        }

        // Drawn inside a pushed transform shifted 300 on the third axis, which is popped at the
        // end, so the menu draws over the widgets.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0.0f, 0.0f, 300.0f);
        int dropdownLeft = categorySelectorX();
        int dropdownTop = categorySelectorY() + 22;
        List<CategoryTab> categories = getAvailableCategories();
        int menuHeight = categories.size() * CATEGORY_OPTION_H + 6;
        renderDropdownBackground(gfx, dropdownLeft, dropdownTop, categorySelectorW, menuHeight);

        int optionY = dropdownTop + 3;
        for (CategoryTab category : categories) {
            boolean isSelected = category.id().equals(activeCategoryId);
            boolean isHovered = mouseX >= dropdownLeft + 3 && mouseX <= dropdownLeft + categorySelectorW - 3
                    && mouseY >= optionY && mouseY <= optionY + CATEGORY_OPTION_H;
            if (isSelected || isHovered) {
                gfx.m_280509_(dropdownLeft + 3, optionY, dropdownLeft + categorySelectorW - 3, optionY + CATEGORY_OPTION_H,
                        isSelected ? 2000824073 : 1429414160);
            }
            // The per-section count includes the search filter, so it can differ from the header's
            // "in section" figure.
            String count = Integer.toString(getCategoryDescriptorCount(category.id()));
            gfx.m_280488_(f_96547_, category.label(), dropdownLeft + 10, optionY + 5, isSelected ? COLOR_ACCENT : COLOR_TEXT);
            gfx.m_280488_(f_96547_, count, dropdownLeft + categorySelectorW - 14 - f_96547_.m_92895_(count), optionY + 5, COLOR_HINT);
            optionY += CATEGORY_OPTION_H;
        }
        gfx.m_280168_().m_85849_();
    }

    private void renderProfileDropdown(GuiGraphics gfx, int mouseX, int mouseY) {
        if (!profileMenuOpen || profileSnapshot == null) {
            return;
        }

        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0.0f, 0.0f, 300.0f);
        int dropdownLeft = profileSelectorX();
        int dropdownTop = profileSelectorY() + 22;
        List<ProfileOverrideEditorSnapshot.ProfileSummary> profiles = profileSnapshot.profiles();
        int menuHeight = profiles.size() * CATEGORY_OPTION_H + 6;
        renderDropdownBackground(gfx, dropdownLeft, dropdownTop, profileSelectorW, menuHeight);

        int optionY = dropdownTop + 3;
        for (ProfileOverrideEditorSnapshot.ProfileSummary profile : profiles) {
            boolean isSelected = profile.profileId().equals(profileSnapshot.selectedProfileId());
            boolean isHovered = mouseX >= dropdownLeft + 3 && mouseX <= dropdownLeft + profileSelectorW - 3
                    && mouseY >= optionY && mouseY <= optionY + CATEGORY_OPTION_H;
            if (isSelected || isHovered) {
                gfx.m_280509_(dropdownLeft + 3, optionY, dropdownLeft + profileSelectorW - 3, optionY + CATEGORY_OPTION_H,
                        isSelected ? 2000824073 : 1429414160);
            }
            // An asterisk marks profiles that already have an override; labels are clipped to the
            // menu width.
            String label = profile.displayName() + (profile.hasOverride() ? " *" : "");
            gfx.m_280488_(f_96547_, clip(label, profileSelectorW - 20), dropdownLeft + 10, optionY + 5, isSelected ? COLOR_ACCENT : COLOR_TEXT);
            optionY += CATEGORY_OPTION_H;
        }
        gfx.m_280168_().m_85849_();
    }

    private void renderDropdownBackground(GuiGraphics gfx, int x, int y, int width, int height) {
        gfx.m_280509_(x, y, x + width, y + height, BG_DROPDOWN);
        gfx.m_280509_(x, y, x + width, y + 1, BORDER_OUTER);
        gfx.m_280509_(x, y + height - 1, x + width, y + height, BORDER_OUTER);
        gfx.m_280509_(x, y, x + 1, y + height, BORDER_OUTER);
        gfx.m_280509_(x + width - 1, y, x + width, y + height, BORDER_OUTER);
    }

    private void renderReloadConfirmDialog(GuiGraphics gfx, int mouseX, int mouseY) {
        // Drawn by hand rather than as widgets. Its buttons are hit-tested by
        // handleReloadConfirmClick using the same getReload* geometry, so the drawing and the hit
        // boxes stay aligned.
        int dialogLeft = getReloadDialogLeft();
        int dialogTop = getReloadDialogTop();
        int dialogRight = getReloadDialogRight();
        int dialogBottom = getReloadDialogBottom();
        int bodyLeft = dialogLeft + 16;
        int bodyWidth = dialogRight - dialogLeft - 32;

        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, -570096637);
        gfx.m_280509_(dialogLeft - 5, dialogTop - 5, dialogRight + 5, dialogBottom + 5, 1711276032);
        gfx.m_280509_(dialogLeft, dialogTop, dialogRight, dialogBottom, -266923505);
        gfx.m_280509_(dialogLeft, dialogTop, dialogRight, dialogTop + 1, BORDER_OUTER);
        gfx.m_280509_(dialogLeft, dialogBottom - 1, dialogRight, dialogBottom, BORDER_OUTER);
        gfx.m_280509_(dialogLeft, dialogTop, dialogLeft + 1, dialogBottom, BORDER_OUTER);
        gfx.m_280509_(dialogRight - 1, dialogTop, dialogRight, dialogBottom, BORDER_OUTER);
        gfx.m_280509_(dialogLeft + 1, dialogTop + 1, dialogRight - 1, dialogTop + 24, -1440475122);
        gfx.m_280509_(dialogLeft + 14, dialogTop + 30, dialogRight - 14, dialogTop + 31, BORDER_INNER);

        gfx.m_280488_(f_96547_, "Discard unsaved changes?", bodyLeft, dialogTop + 9, COLOR_ERROR);
        String contextLabel = isEntitiesMode() ? "profile" : "config domain";
        // Returns the y below its last line, so the hint paragraph is placed 4 px under the
        // wrapped body text whatever its length.
        int textY = renderWrappedDialogText(gfx, "Reload will replace your local draft with the values currently loaded on the server for this "
                + contextLabel + ".", bodyLeft, dialogTop + 40, bodyWidth, COLOR_TEXT);
        renderWrappedDialogText(gfx, "If you want to keep these edits, save them first before reloading.", bodyLeft, textY + 4, bodyWidth, COLOR_HINT);

        renderDialogButton(gfx, getReloadCancelLeft(), getReloadDialogButtonTop(), 84, 20, "Cancel", mouseX, mouseY, ButtonVisualVariant.CONTROL);
        renderDialogButton(gfx, getReloadConfirmLeft(), getReloadDialogButtonTop(), 136, 20, "Discard + Reload",
                mouseX, mouseY, ButtonVisualVariant.PRIMARY_EMPHASIS);
    }

    private void renderDialogButton(GuiGraphics gfx, int x, int y, int width, int height, String text, int mouseX, int mouseY, ButtonVisualVariant variant) {
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        // This fill table is separate from the variant's own colours, which only
        // EditorActionButton uses.
        int fillColor = switch (variant) {
            case CONTROL -> hovered ? -2008928748 : 1714429712;
            case SECONDARY -> hovered ? -2008008940 : 1715546896;
            case PRIMARY -> hovered ? -1436927480 : -2008404216;
            case PRIMARY_EMPHASIS -> hovered ? -1434835704 : -2008082680;
        };
        int borderColor = hovered ? COLOR_ACCENT : BORDER_INNER;
        int textColor = variant == ButtonVisualVariant.PRIMARY_EMPHASIS ? -7504 : COLOR_TEXT;

        gfx.m_280509_(x, y, x + width, y + height, fillColor);
        gfx.m_280509_(x, y, x + width, y + 1, borderColor);
        gfx.m_280509_(x, y + height - 1, x + width, y + height, borderColor);
        gfx.m_280509_(x, y, x + 1, y + height, borderColor);
        gfx.m_280509_(x + width - 1, y, x + width, y + height, borderColor);
        gfx.m_280137_(f_96547_, text, x + width / 2, y + 6, textColor);
    }

    private int renderWrappedDialogText(GuiGraphics gfx, String text, int x, int y, int width, int color) {
        // Wraps to the width with the font, drawing lines at font height plus 2 px, and returns
        // the y after the last line.
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(text), width)) {
            gfx.m_280648_(f_96547_, line, x, lineY, color);
            lineY += f_96547_.f_92710_ + 2;
        }
        return lineY;
    }

    private void renderFieldMetadata(GuiGraphics gfx, int mouseX, int mouseY) {
        int editorLeft = fieldEditorLeft();

        // An empty row list gets a placeholder, plus a hint about the filter when a search is
        // active.
        if (fieldControls.isEmpty()) {
            gfx.m_280488_(f_96547_, "No editable fields in this section.", editorLeft, fieldAreaTop() + 16, COLOR_HINT);
            if (!searchText.isEmpty()) {
                gfx.m_280488_(f_96547_, "Try clearing the search filter or switching to another section.", editorLeft, fieldAreaTop() + 30, COLOR_MUTED);
            }
            return;
        }

        for (FieldControl control : fieldControls) {
            int cardTop = control.y + 2;
            // The card bottom is clipped to 4 px above the field area's lower edge, the same bound
            // isWithinFieldRow uses for hovering.
            int cardBottom = Math.min(cardTop + FIELD_ROW_H - 4, fieldAreaBottom() - 4);
            boolean hovered = isWithinFieldRow(mouseX, mouseY, control);
            gfx.m_280509_(editorLeft - 10, cardTop, right - 18, cardBottom, hovered ? 1511855892 : 1142099726);

            // Modified rows get an accent strip and an accent label.
            boolean modified = control.isModified(this);
            if (modified) {
                gfx.m_280509_(editorLeft - 10, cardTop, editorLeft - 8, cardBottom, COLOR_ACCENT);
            }

            int color = modified ? COLOR_ACCENT : COLOR_TEXT;
            int labelW = fieldInfoWidth();
            gfx.m_280488_(f_96547_, clip(control.label(), labelW), editorLeft, control.y + 7, color);

            if (control.isAdvanced()) {
                String advancedTag = "Advanced";
                // Right-aligns the tag within the label column but keeps it clear of the controls,
                // and skips it when less than 24 px would remain for the label.
                int advTagX = Math.min(fieldControlLeft() - f_96547_.m_92895_(advancedTag) - 8, editorLeft + labelW - f_96547_.m_92895_(advancedTag));
                if (advTagX > editorLeft + 24) {
                    gfx.m_280488_(f_96547_, advancedTag, advTagX, control.y + 7, COLOR_WARNING);
                }
            }

            String valueSummary = control.buildValueSummary(this);
            gfx.m_280488_(f_96547_, clip(valueSummary, labelW), editorLeft, control.y + 22, COLOR_MUTED);
        }
    }

    private void renderScrollIndicator(GuiGraphics gfx) {
        int total = getVisibleFieldCount();
        int maxVisible = maxVisibleFields();
        // Nothing is drawn while every row fits, which also keeps the division below from having a
        // zero denominator.
        if (total <= maxVisible) {
            return;
        }

        int trackX = contentRight() - 2;
        int trackTop = fieldAreaTop() + 2;
        int trackBottom = fieldAreaBottom() - 2;
        int trackHeight = trackBottom - trackTop;

        gfx.m_280509_(trackX, trackTop, trackX + 4, trackBottom, COLOR_SCROLLBAR_TRACK);

        // Example: a 336 px track, 7 of 14 fields showing, gives a 168 px thumb; at offset 7 of 7
        // it sits 168 px down, and the text reads "8-14/14". The thumb is never shorter than 12
        // px.
        float thumbRatio = (float) maxVisible / total;
        int thumbHeight = Math.max(12, (int) (trackHeight * thumbRatio));
        float scrollRatio = (float) fieldScrollOffset / (total - maxVisible);
        int thumbY = trackTop + (int) ((trackHeight - thumbHeight) * scrollRatio);

        gfx.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbHeight, COLOR_SCROLLBAR_THUMB);

        String rangeText = (fieldScrollOffset + 1) + "-" + Math.min(fieldScrollOffset + maxVisible, total) + "/" + total;
        gfx.m_280488_(f_96547_, rangeText, contentRight() - f_96547_.m_92895_(rangeText) - 10, fieldAreaBottom() - 10, COLOR_HINT);
    }

    private void renderStatusPanel(GuiGraphics gfx) {
        int panelLeft = contentLeft();
        int panelTop = statusBarTop();
        gfx.m_280509_(panelLeft, panelTop, contentRight(), statusBarBottom(), BG_SECTION);

        int textX = panelLeft + 8;
        int textY = panelTop + 9;

        // The unsaved count goes first and pushes the primary status line right by its width.
        if (hasDirtyFields()) {
            String dirtyText = "Unsaved: " + getDirtyFieldCount();
            gfx.m_280488_(f_96547_, dirtyText, textX, textY, COLOR_WARNING);
            textX += f_96547_.m_92895_(dirtyText) + 10;
        }

        // The [?] marker sits 30 px left of the footer buttons, the same spot that
        // isOverStatusHelp tests.
        int helpLeft = footerButtonsLeft() - 30;
        int availableTextWidth = Math.max(40, helpLeft - textX - 8);
        StatusLine primaryLine = primaryStatusLine();
        gfx.m_280488_(f_96547_, clip(primaryLine.text(), availableTextWidth), textX, textY, primaryLine.color());

        gfx.m_280488_(f_96547_, "[?]", helpLeft + 4, textY, COLOR_HINT);
    }

    private List<StatusLine> collectStatusLines() {
        if (isEntitiesMode()) {
            return collectProfileStatusLines();
        }
        return collectGeneralStatusLines();
    }

    private List<StatusLine> collectGeneralStatusLines() {
        // Waiting lines come first, then either the last result with its changed fields, apply
        // actions, errors and warnings, or the snapshot warnings, or default hints. Only the first
        // line appears in the status bar; the help tooltip lists them all.
        List<StatusLine> lines = new ArrayList<>();

        if (waitingForSnapshot) {
            lines.add(new StatusLine("Waiting for the selected domain snapshot from the server.", COLOR_WARNING));
        }
        if (waitingForSave) {
            lines.add(new StatusLine("Waiting for save result from the server.", COLOR_WARNING));
        }

        if (lastSaveResult != null) {
            lines.add(new StatusLine(lastSaveResult.summary(), lastSaveResult.success() ? COLOR_SUCCESS : COLOR_ERROR));
            if (!lastSaveResult.changedFieldIds().isEmpty()) {
                lines.add(new StatusLine("Changed: " + summarizeGeneralFieldIds(lastSaveResult.changedFieldIds()), COLOR_MUTED));
            }
            if (!lastSaveResult.applyActions().isEmpty()) {
                lines.add(new StatusLine("Apply: " + String.join(", ", lastSaveResult.applyActions()), COLOR_MUTED));
            }
            for (String error : lastSaveResult.errors()) {
                lines.add(new StatusLine(error, COLOR_ERROR));
            }
            for (String warning : lastSaveResult.warnings()) {
                lines.add(new StatusLine(warning, COLOR_WARNING));
            }
        } else if (!snapshot.warnings().isEmpty()) {
            for (String warning : snapshot.warnings()) {
                lines.add(new StatusLine(warning, COLOR_WARNING));
            }
        } else {
            lines.add(new StatusLine("Client draft only. Final validation and TOML write happen on the server.", COLOR_HINT));
            lines.add(new StatusLine(defaultGeneralApplyHint(), COLOR_HINT));
        }

        return lines;
    }

    private List<StatusLine> collectProfileStatusLines() {
        // Same ordering as the general status lines, using the profile result and profile
        // snapshot.
        List<StatusLine> lines = new ArrayList<>();

        if (waitingForSnapshot) {
            lines.add(new StatusLine("Waiting for the selected profile snapshot from the server.", COLOR_WARNING));
        }
        if (waitingForSave) {
            lines.add(new StatusLine("Waiting for save result from the server.", COLOR_WARNING));
        }

        if (profileSaveResult != null) {
            int summaryColor = profileSaveResult.success() ? COLOR_SUCCESS : COLOR_ERROR;
            lines.add(new StatusLine(profileSaveResult.summary(), summaryColor));
            if (!profileSaveResult.changedFieldIds().isEmpty()) {
                lines.add(new StatusLine("Changed: " + summarizeProfileFieldIds(profileSaveResult.changedFieldIds()), COLOR_MUTED));
            }
            if (!profileSaveResult.applyActions().isEmpty()) {
                lines.add(new StatusLine("Apply: " + String.join(", ", profileSaveResult.applyActions()), COLOR_MUTED));
            }
            for (String error : profileSaveResult.errors()) {
                lines.add(new StatusLine(error, COLOR_ERROR));
            }
            for (String warning : profileSaveResult.warnings()) {
                lines.add(new StatusLine(warning, COLOR_WARNING));
            }
        } else if (profileSnapshot != null && !profileSnapshot.warnings().isEmpty()) {
            for (String warning : profileSnapshot.warnings()) {
                lines.add(new StatusLine(warning, COLOR_WARNING));
            }
        } else {
            lines.add(new StatusLine("Client draft only. Final validation and JSON write happen on the server.", COLOR_HINT));
            lines.add(new StatusLine("Use Save to persist, or Save + Reapply to refresh live NPCs.", COLOR_HINT));
        }

        return lines;
    }

    private StatusLine primaryStatusLine() {
        // Falls back to "Ready." only when no line was collected.
        List<StatusLine> lines = collectStatusLines();
        return lines.isEmpty() ? new StatusLine("Ready.", COLOR_HINT) : lines.get(0);
    }

    private void renderHoverTooltips(GuiGraphics gfx, int mouseX, int mouseY) {
        // No tooltips while a dropdown is open. Otherwise the internal-domain warning wins, then
        // status help, then the hovered field row.
        if (categoryMenuOpen || profileMenuOpen) {
            return;
        }

        if (!isEntitiesMode() && isOverInternalWarning(mouseX, mouseY)) {
            gfx.m_280666_(f_96547_, buildInternalWarningTooltip(), mouseX, mouseY);
            return;
        }

        if (isOverStatusHelp(mouseX, mouseY)) {
            gfx.m_280666_(f_96547_, buildStatusTooltip(), mouseX, mouseY);
            return;
        }

        FieldControl hoveredControl = getHoveredFieldControl(mouseX, mouseY);
        if (hoveredControl != null) {
            gfx.m_280666_(f_96547_, hoveredControl.buildTooltip(this), mouseX, mouseY);
        }
    }

    private boolean isOverStatusHelp(double mouseX, double mouseY) {
        int helpLeft = footerButtonsLeft() - 30;
        int helpTop = statusBarTop() + 6;
        return mouseX >= helpLeft && mouseX <= helpLeft + 22
                && mouseY >= helpTop && mouseY <= helpTop + 14;
    }

    private boolean handleReloadConfirmClick(double mouseX, double mouseY, int button) {
        // Every click is consumed while the dialog is up; only left clicks on its two buttons act.
        if (button != 0) {
            return true;
        }
        if (isInsideReloadCancel(mouseX, mouseY)) {
            cancelReload();
            return true;
        }
        if (isInsideReloadConfirm(mouseX, mouseY)) {
            confirmReload();
            return true;
        }
        return true;
    }

    private int getReloadDialogButtonTop() { return getReloadDialogBottom() - 30; }
    /**
     * The dialog is centred on the panel, at most 428 by 138. Confirm is 136 wide and sits 16 px
     * from the right edge, and Cancel is 84 wide, 90 px left of it, leaving a 6 px gap. An 860
     * panel gives the full 428 width.
     */
    private int getReloadCancelLeft() { return getReloadConfirmLeft() - 90; }
    private int getReloadConfirmLeft() { return getReloadDialogRight() - 16 - 136; }
    private int getReloadDialogWidth() { return Math.min(428, panelW - 40); }
    private int getReloadDialogHeight() { return Math.min(138, panelH - 40); }
    private int getReloadDialogLeft() { return (left + right - getReloadDialogWidth()) / 2; }
    private int getReloadDialogTop() { return (top + bottom - getReloadDialogHeight()) / 2; }
    private int getReloadDialogRight() { return getReloadDialogLeft() + getReloadDialogWidth(); }
    private int getReloadDialogBottom() { return getReloadDialogTop() + getReloadDialogHeight(); }

    private boolean isInsideReloadCancel(double mouseX, double mouseY) {
        int x = getReloadCancelLeft();
        int y = getReloadDialogButtonTop();
        return mouseX >= x && mouseX <= x + 84 && mouseY >= y && mouseY <= y + 20;
    }

    private boolean isInsideReloadConfirm(double mouseX, double mouseY) {
        int x = getReloadConfirmLeft();
        int y = getReloadDialogButtonTop();
        return mouseX >= x && mouseX <= x + 136 && mouseY >= y && mouseY <= y + 20;
    }

    private boolean isOverInternalWarning(double mouseX, double mouseY) {
        // Same rectangle as the banner drawn in renderGeneralHeader.
        if (!isInternalDomainSelected()) {
            return false;
        }
        int warningX = contentLeft();
        int warningY = top + 80;
        String warningText = "IMPORTANT! Internal mechanics";
        int warningWidth = f_96547_.m_92895_(warningText) + 10;
        return mouseX >= warningX - 4 && mouseX <= warningX + warningWidth
                && mouseY >= warningY - 2 && mouseY <= warningY + 10;
    }

    @Nullable
    private FieldControl getHoveredFieldControl(double mouseX, double mouseY) {
        // Rows do not overlap, so the first match is the hovered row.
        for (FieldControl control : fieldControls) {
            if (isWithinFieldRow(mouseX, mouseY, control)) {
                return control;
            }
        }
        return null;
    }

    private boolean isWithinFieldRow(double mouseX, double mouseY, FieldControl control) {
        int cardTop = control.y + 2;
        int cardBottom = Math.min(cardTop + FIELD_ROW_H - 4, fieldAreaBottom() - 4);
        // The hover area spans the full content width, wider than the drawn card, and uses the
        // card's clipped bottom.
        return mouseX >= contentLeft() && mouseX <= contentRight() && mouseY >= cardTop && mouseY <= cardBottom;
    }

    private List<Component> buildStatusTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(tooltipTitle("Server feedback"));
        for (StatusLine line : collectStatusLines()) {
            // Chat colours are chosen by comparing against the status colour constants; any other
            // colour shows gray.
            appendWrapped(lines, line.text(), 260,
                    line.color() == COLOR_ERROR ? ChatFormatting.RED
                    : line.color() == COLOR_SUCCESS ? ChatFormatting.GREEN
                    : line.color() == COLOR_WARNING ? ChatFormatting.YELLOW
                    : ChatFormatting.GRAY);
        }
        return lines;
    }

    private List<Component> buildInternalWarningTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(tooltipTitle("IMPORTANT!"));
        lines.add(tooltipMeta("Internal mechanics"));
        lines.add(tooltipSection("Warning"));
        appendWrapped(lines, "Changing these values without understanding the underlying technique flow can break timings, hit windows, combo state transitions, or other skill mechanics.", 280, ChatFormatting.RED);
        lines.add(tooltipSection("Use with care"));
        appendWrapped(lines, "Only edit internal settings when you know exactly which mechanic you are adjusting and how it interacts with the rest of the ability.", 280, ChatFormatting.GRAY);
        return lines;
    }

    List<Component> buildGeneralFieldTooltip(GeneralConfigFieldDescriptor descriptor) {
        // Sections appear in a fixed order: overview, live and default values, pending only when
        // modified, validation when there is a range or an enum or list format, then the apply
        // mode.
        List<Component> lines = new ArrayList<>();
        lines.add(tooltipTitle(descriptor.label()));
        lines.add(tooltipMeta(descriptor.categoryLabel() + (descriptor.visibility() == GeneralConfigFieldDescriptor.Visibility.ADVANCED ? "  \u2022  Advanced" : "  \u2022  Basic")));
        if (!descriptor.description().isBlank()) {
            lines.add(tooltipSection("Overview"));
            appendWrapped(lines, descriptor.description(), 280, ChatFormatting.GRAY);
        }

        lines.add(tooltipSection("Values"));
        lines.add(tooltipValueRow("Live", formatGeneralValue(snapshot.currentValues(), descriptor), ChatFormatting.WHITE));
        lines.add(tooltipValueRow("Default", formatGeneralValue(snapshot.defaultValues(), descriptor), ChatFormatting.GRAY));
        if (isGeneralDraftModified(descriptor)) {
            lines.add(tooltipValueRow("Pending", currentGeneralDraftDisplay(descriptor), ChatFormatting.GREEN));
        }

        String rangeText = buildGeneralRangeSummary(descriptor);
        boolean hasValidation = !rangeText.isEmpty()
                || descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.ENUM
                || descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.STRING_LIST;
        if (hasValidation) {
            lines.add(tooltipSection("Validation"));
            if (!rangeText.isEmpty()) {
                // buildGeneralRangeSummary prefixes "Range: ", which is stripped here because the
                // row supplies its own label.
                lines.add(tooltipValueRow("Range", rangeText.substring("Range: ".length()), ChatFormatting.GRAY));
            }
            if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.ENUM && !descriptor.enumValues().isEmpty()) {
                appendWrapped(lines, "Allowed: " + String.join(", ", descriptor.enumValues()), 280, ChatFormatting.GRAY);
            }
            if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.STRING_LIST) {
                appendWrapped(lines, "List values can be separated with ';' or ','.", 280, ChatFormatting.GRAY);
            }
        }

        lines.add(tooltipSection("Apply"));
        lines.add(tooltipValueRow("Mode", descriptor.applyAction().displayName(), ChatFormatting.YELLOW));
        appendWrapped(lines, descriptor.applyAction().summary(), 280, ChatFormatting.GRAY);
        return lines;
    }

    List<Component> buildProfileFieldTooltip(ProfileOverrideFieldDescriptor descriptor) {
        // Base is the profile's own value and Effective is what applies after overrides; the
        // validation range uses -inf or +inf for a missing bound.
        List<Component> lines = new ArrayList<>();
        lines.add(tooltipTitle(descriptor.label()));
        lines.add(tooltipMeta(formatProfileCategoryName(descriptor.category())
                + (descriptor.visibility() == ProfileOverrideFieldDescriptor.Visibility.ADVANCED ? "  \u2022  Advanced" : "  \u2022  Basic")));
        if (!descriptor.description().isBlank()) {
            lines.add(tooltipSection("Overview"));
            appendWrapped(lines, descriptor.description(), 280, ChatFormatting.GRAY);
        }

        if (profileSnapshot != null) {
            lines.add(tooltipSection("Values"));
            lines.add(tooltipValueRow("Base", formatProfileValue(profileSnapshot.baseValues(), descriptor, false), ChatFormatting.WHITE));
            lines.add(tooltipValueRow("Effective", formatProfileValue(profileSnapshot.effectiveValues(), descriptor, false), ChatFormatting.GRAY));
            if (isProfileDraftModified(descriptor)) {
                lines.add(tooltipValueRow("Pending", currentProfileDraftDisplay(descriptor), ChatFormatting.GREEN));
            }
        }

        if (descriptor.minValue() != null || descriptor.maxValue() != null) {
            lines.add(tooltipSection("Validation"));
            String minText = descriptor.minValue() == null ? "-inf" : formatProfileRangeValue(descriptor, descriptor.minValue().doubleValue());
            String maxText = descriptor.maxValue() == null ? "+inf" : formatProfileRangeValue(descriptor, descriptor.maxValue().doubleValue());
            lines.add(tooltipValueRow("Range", minText + " to " + maxText, ChatFormatting.GRAY));
        }

        return lines;
    }

    private void appendWrapped(List<Component> lines, String text, int width, ChatFormatting color) {
        // Lines are split on newlines after removing carriage returns. Each chunk is the longest
        // prefix that fits the width; when text remains, the break moves back to the last space,
        // and that space is skipped before continuing. An empty chunk, which means not even one
        // character fits, ends the paragraph.
        if (text == null || text.isBlank()) return;
        for (String paragraph : text.replace("\r", "").split("\n+")) {
            String remaining = paragraph.trim();
            while (!remaining.isEmpty()) {
                String chunk = f_96547_.m_92834_(remaining, width);
                if (chunk.isEmpty()) break;
                int breakIndex = chunk.length();
                if (breakIndex < remaining.length()) {
                    int lastSpace = chunk.lastIndexOf(' ');
                    if (lastSpace > 0) {
                        breakIndex = lastSpace;
                        chunk = chunk.substring(0, breakIndex);
                    }
                }
                lines.add(Component.m_237113_(chunk.trim()).m_130940_(color));
                remaining = remaining.substring(Math.min(breakIndex + 1, remaining.length())).trim();
            }
        }
    }

    private Component tooltipTitle(String text) { return Component.m_237113_(text).m_130940_(ChatFormatting.GOLD); }
    private Component tooltipSection(String text) { return Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW); }
    private Component tooltipMeta(String text) { return Component.m_237113_(text).m_130940_(ChatFormatting.DARK_GRAY); }
    private Component tooltipValueRow(String label, String value, ChatFormatting valueColor) {
        return Component.m_237113_(label + ": ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(value).m_130940_(valueColor));
    }

    // --- Value formatting helpers (General) ---

    private String extractGeneralInputValue(CompoundTag source, GeneralConfigFieldDescriptor descriptor) {
        // Produces the edit-box form of a stored value: lists joined with "; ", INTEGER via
        // intValue, other numbers via Double.toString such as "0.5", and a missing value as "".
        // Seeding and the dirty check both use it, so the formats stay comparable.
        Object value = getPathValue(source, descriptor.path());
        if (value == null) return "";
        if (value instanceof List<?> list) {
            List<String> tokens = new ArrayList<>(list.size());
            for (Object element : list) tokens.add(String.valueOf(element));
            return String.join("; ", tokens);
        }
        if (value instanceof Number number) {
            if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.INTEGER) {
                return Integer.toString(number.intValue());
            }
            return Double.toString(number.doubleValue());
        }
        return String.valueOf(value);
    }

    private String formatGeneralValue(CompoundTag source, GeneralConfigFieldDescriptor descriptor) {
        // Display form for tooltips: "-" when missing, "[]" for an empty list, decimals rounded by
        // formatDecimal.
        Object value = getPathValue(source, descriptor.path());
        if (value == null) return "-";
        if (value instanceof List<?> list) {
            List<String> tokens = new ArrayList<>(list.size());
            for (Object element : list) tokens.add(String.valueOf(element));
            return tokens.isEmpty() ? "[]" : String.join("; ", tokens);
        }
        if (value instanceof Number number) {
            if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.INTEGER) {
                return Integer.toString(number.intValue());
            }
            return formatDecimal(number.doubleValue(), descriptor.step());
        }
        return String.valueOf(value);
    }

    private String currentGeneralDraftDisplay(GeneralConfigFieldDescriptor descriptor) {
        if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.BOOLEAN) {
            return draftBooleanInputs.getOrDefault(descriptor.id(), false) ? "true" : "false";
        }
        return draftTextInputs.getOrDefault(descriptor.id(), "").trim();
    }

    String buildGeneralRowValueSummary(GeneralConfigFieldDescriptor descriptor) {
        // Shows only the live value unless the draft differs; pending lists are summarized rather
        // than printed in full.
        String current = formatGeneralRowValue(snapshot.currentValues(), descriptor);
        if (isGeneralDraftModified(descriptor)) {
            return "Live: " + current + "  |  Pending: " + summarizeDraftForRow(currentGeneralDraftDisplay(descriptor), descriptor.valueType(), descriptor.step());
        }
        return "Live: " + current;
    }

    private String buildGeneralRangeSummary(GeneralConfigFieldDescriptor descriptor) {
        // Lists carry no range. Otherwise an open bound shows as infinity: min 0 with no max on an
        // INTEGER field gives "Range: 0 to +inf".
        if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.STRING_LIST
                || descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.DOUBLE_LIST) {
            return "";
        }
        if (descriptor.minValue() == null && descriptor.maxValue() == null) {
            return "";
        }
        String minText = descriptor.minValue() == null ? "-inf" : formatGeneralRangeValue(descriptor, descriptor.minValue().doubleValue());
        String maxText = descriptor.maxValue() == null ? "+inf" : formatGeneralRangeValue(descriptor, descriptor.maxValue().doubleValue());
        return "Range: " + minText + " to " + maxText;
    }

    private String formatGeneralRangeValue(GeneralConfigFieldDescriptor descriptor, double value) {
        if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.INTEGER) {
            return Integer.toString((int) Math.round(value));
        }
        return formatDecimal(value, descriptor.step());
    }

    private static Component buildGeneralBooleanLabel(GeneralConfigFieldDescriptor descriptor, boolean value) {
        return Component.m_237113_(value ? "Enabled" : "Disabled");
    }

    // --- Value formatting helpers (Profile / NPC) ---

    private String extractProfileInputValue(CompoundTag source, ProfileOverrideFieldDescriptor descriptor) {
        // Like extractGeneralInputValue, but booleans are normalized to "true" or "false" first.
        Object value = getPathValue(source, descriptor.path());
        if (value == null) return "";
        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            return toBooleanString(value);
        }
        if (value instanceof List<?> list) {
            List<String> tokens = new ArrayList<>(list.size());
            for (Object element : list) tokens.add(String.valueOf(element));
            return String.join("; ", tokens);
        }
        if (value instanceof Number number) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER) {
                return Integer.toString(number.intValue());
            }
            return Double.toString(number.doubleValue());
        }
        return String.valueOf(value);
    }

    private String formatProfileValue(CompoundTag source, ProfileOverrideFieldDescriptor descriptor, boolean forDraft) {
        Object value = getPathValue(source, descriptor.path());
        // forDraft selects the missing-value text: "inherit" for draft display, "-" otherwise.
        if (value == null) return forDraft ? "inherit" : "-";
        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            return toBooleanString(value);
        }
        if (value instanceof List<?> list) {
            List<String> tokens = new ArrayList<>(list.size());
            for (Object element : list) tokens.add(String.valueOf(element));
            return tokens.isEmpty() ? "[]" : String.join("; ", tokens);
        }
        if (value instanceof Number number) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER) {
                return Integer.toString(number.intValue());
            }
            return formatDecimal(number.doubleValue(), descriptor.step());
        }
        return String.valueOf(value);
    }

    private String currentProfileDraftDisplay(ProfileOverrideFieldDescriptor descriptor) {
        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            return draftBooleanInputs.getOrDefault(descriptor.id(), false) ? "true" : "false";
        }
        // Empty profile text means no override, shown as "inherit".
        String raw = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
        return raw.isEmpty() ? "inherit" : raw;
    }

    String buildProfileRowValueSummary(ProfileOverrideFieldDescriptor descriptor) {
        if (profileSnapshot == null) return "-";
        // Always shows base and effective values; the draft appears only when it differs from the
        // override.
        String base = formatProfileRowValue(profileSnapshot.baseValues(), descriptor, false);
        String effective = formatProfileRowValue(profileSnapshot.effectiveValues(), descriptor, false);
        if (isProfileDraftModified(descriptor)) {
            return "Base: " + base + "  |  Eff: " + effective + "  |  Draft: " + currentProfileDraftDisplay(descriptor);
        }
        return "Base: " + base + "  |  Eff: " + effective;
    }

    private String formatGeneralRowValue(CompoundTag source, GeneralConfigFieldDescriptor descriptor) {
        Object value = getPathValue(source, descriptor.path());
        // Lists are reduced to a count summary so the row fits on one line; other values use the
        // tooltip formatting.
        if (value instanceof List<?> list) {
            return summarizeListForRow(list, descriptor.valueType(), descriptor.step());
        }
        return formatGeneralValue(source, descriptor);
    }

    private String formatProfileRowValue(CompoundTag source, ProfileOverrideFieldDescriptor descriptor, boolean forDraft) {
        Object value = getPathValue(source, descriptor.path());
        if (value instanceof List<?> list) {
            // No value type is passed, so profile lists are shown as a count and first entry,
            // never with a total.
            return summarizeListForRow(list, null, descriptor.step());
        }
        return formatProfileValue(source, descriptor, forDraft);
    }

    private String summarizeDraftForRow(String rawValue, @Nullable GeneralConfigFieldDescriptor.ValueType valueType, @Nullable Double step) {
        // Only list types are summarized; other drafts are shown as typed.
        if (valueType != GeneralConfigFieldDescriptor.ValueType.DOUBLE_LIST
                && valueType != GeneralConfigFieldDescriptor.ValueType.STRING_LIST) {
            return rawValue;
        }
        return summarizeListTokensForRow(splitTokens(rawValue), valueType, step);
    }

    private String summarizeListForRow(List<?> list, @Nullable GeneralConfigFieldDescriptor.ValueType valueType, @Nullable Double step) {
        List<String> tokens = new ArrayList<>(list.size());
        for (Object element : list) {
            tokens.add(String.valueOf(element));
        }
        return summarizeListTokensForRow(tokens, valueType, step);
    }

    private String summarizeListTokensForRow(List<String> tokens, @Nullable GeneralConfigFieldDescriptor.ValueType valueType, @Nullable Double step) {
        // DOUBLE_LIST rows show the count and, only when every token parses, the sum: ["0.5",
        // "1.5"] with step 0.1 gives "2 values, total 2.0". Other lists show a single token as it
        // stands, or "3 values, first a".
        if (tokens.isEmpty()) {
            return "0 values";
        }
        if (valueType == GeneralConfigFieldDescriptor.ValueType.DOUBLE_LIST) {
            double total = 0.0d;
            int parsed = 0;
            for (String token : tokens) {
                try {
                    total += Double.parseDouble(token.trim());
                    parsed++;
                } catch (NumberFormatException ignored) {
                }
            }
            String totalText = parsed == tokens.size() ? ", total " + formatDecimal(total, step) : "";
            return tokens.size() + " values" + totalText;
        }
        String first = tokens.get(0);
        return tokens.size() == 1 ? first : tokens.size() + " values, first " + first;
    }

    private String formatProfileRangeValue(ProfileOverrideFieldDescriptor descriptor, double value) {
        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER) {
            return Integer.toString((int) Math.round(value));
        }
        return formatDecimal(value, descriptor.step());
    }

    private static Component buildProfileBooleanLabel(ProfileOverrideFieldDescriptor descriptor, boolean value) {
        return Component.m_237113_(descriptor.label() + ": " + (value ? "ON" : "OFF"));
    }

    // --- Path/value utilities ---

    private boolean getBooleanAtPath(CompoundTag root, String path, boolean fallback) {
        // Missing values take the fallback, numbers are true when nonzero, and anything else is
        // read as text with Boolean.parseBoolean, which accepts "true" in any case.
        Object value = getPathValue(root, path);
        if (value == null) return fallback;
        if (value instanceof Number number) return number.intValue() != 0;
        return Boolean.parseBoolean(String.valueOf(value));
    }

    @Nullable
    private static Object getPathValue(CompoundTag root, String path) {
        return GeneralConfigEditorCodec.getPathValue(root, path);
    }

    private static PathTarget resolveParent(CompoundTag root, String path) {
        // Walks a dotted path, reusing existing compound tags and putting a new compound in place
        // of any missing segment or non-compound value, then returns the last parent and the leaf
        // key. "combat.dodge.cooldown" yields root.combat.dodge and "cooldown"; a path without
        // dots yields the root itself.
        String[] segments = path.split("\\.");
        CompoundTag current = root;
        for (int index = 0; index < segments.length - 1; index++) {
            String segment = segments[index];
            // 10 is the compound tag type id
            CompoundTag next = current.m_128425_(segment, 10) ? current.m_128469_(segment) : new CompoundTag();
            current.m_128365_(segment, next);
            current = next;
        }
        return new PathTarget(current, segments[segments.length - 1]);
    }

    private static void putIntAtPath(CompoundTag root, String path, int value) {
        PathTarget pathTarget = resolveParent(root, path);
        pathTarget.parent().m_128405_(pathTarget.leaf(), value);
    }

    private static void putDoubleAtPath(CompoundTag root, String path, double value) {
        PathTarget pathTarget = resolveParent(root, path);
        pathTarget.parent().m_128347_(pathTarget.leaf(), value);
    }

    private static void writeStringList(CompoundTag root, String path, List<String> values) {
        // An empty list writes nothing, so a blank profile list stays inheriting; general string
        // lists write an empty list instead.
        if (values.isEmpty()) return;
        ListTag listTag = new ListTag();
        for (String value : values) {
            listTag.add(StringTag.m_129297_(value));
        }
        PathTarget pathTarget = resolveParent(root, path);
        pathTarget.parent().m_128365_(pathTarget.leaf(), listTag);
    }

    private static List<String> splitTokens(String raw) {
        // Splits on ';', ',' or newline, trims each piece and drops blanks: " a, ;b\n" gives [a,
        // b].
        String[] pieces = raw.split("[;,\\n]");
        List<String> values = new ArrayList<>();
        for (String piece : pieces) {
            String normalized = piece.trim();
            if (!normalized.isEmpty()) {
                values.add(normalized);
            }
        }
        return values;
    }

    private static List<String> splitSimpleTokens(String raw) {
        return splitTokens(raw);
    }

    private static List<String> splitStructuredTokens(String raw) {
        // Commas are not separators here, so an entry can keep commas inside it; only ';' and
        // newline split.
        String[] pieces = raw.split("[;\\n]");
        List<String> values = new ArrayList<>();
        for (String piece : pieces) {
            String normalized = piece.trim();
            if (!normalized.isEmpty()) {
                values.add(normalized);
            }
        }
        return values;
    }

    private static String formatDecimal(double value, @Nullable Double step) {
        // A step of 1 gives a rounded integer, a step below 0.1 two decimals, and anything else,
        // including no step, one decimal. Locale.ROOT keeps '.' as the decimal point. Example:
        // 0.25 shows "0.25" with step 0.05 but "0.3" with step 0.5.
        if (step != null && Math.abs(step - 1.0d) < 0.000001d) {
            return Integer.toString((int) Math.round(value));
        }
        if (step != null && step < 0.1d) {
            return String.format(Locale.ROOT, "%.2f", value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String toBooleanString(Object value) {
        if (value instanceof Number number) {
            return number.intValue() != 0 ? "true" : "false";
        }
        return Boolean.parseBoolean(String.valueOf(value)) ? "true" : "false";
    }

    private String clip(String text, int width) {
        // The font trims the text to the pixel width; no ellipsis is added.
        return f_96547_.m_92834_(text, width);
    }

    // --- Count / label queries ---

    private int getScopedGeneralDescriptorCount() {
        // Counts the section with the advanced filter but without the search filter, for the
        // header's "in section" figure.
        return (int) getAvailableGeneralDescriptors(snapshot).stream()
                .filter(descriptor -> descriptor.categoryId().equals(activeCategoryId))
                .filter(descriptor -> showAdvanced || descriptor.visibility() == GeneralConfigFieldDescriptor.Visibility.BASIC)
                .count();
    }

    private int getScopedProfileDescriptorCount() {
        return (int) getAllAvailableProfileDescriptors().stream()
                .filter(descriptor -> descriptor.category().name().equals(activeCategoryId))
                .filter(descriptor -> showAdvanced || descriptor.visibility() == ProfileOverrideFieldDescriptor.Visibility.BASIC)
                .count();
    }

    private int getCategoryDescriptorCount(String categoryId) {
        // Unlike the scoped counts, this also applies the search filter, so the dropdown shows how
        // many rows each section would display.
        if (isEntitiesMode()) {
            return (int) getAllAvailableProfileDescriptors().stream()
                    .filter(descriptor -> descriptor.category().name().equals(categoryId))
                    .filter(descriptor -> showAdvanced || descriptor.visibility() == ProfileOverrideFieldDescriptor.Visibility.BASIC)
                    .filter(this::matchesProfileSearchFilter)
                    .count();
        }
        return (int) getAvailableGeneralDescriptors(snapshot).stream()
                .filter(descriptor -> descriptor.categoryId().equals(categoryId))
                .filter(descriptor -> showAdvanced || descriptor.visibility() == GeneralConfigFieldDescriptor.Visibility.BASIC)
                .filter(this::matchesGeneralSearchFilter)
                .count();
    }

    private String getCurrentCategoryLabel() {
        // "Section" is the label when the active id matches no tab, for example "" when there are
        // no categories.
        return getAvailableCategories().stream()
                .filter(tab -> tab.id().equals(activeCategoryId))
                .map(CategoryTab::label)
                .findFirst()
                .orElse("Section");
    }

    private String getCurrentProfileLabel() {
        if (profileSnapshot == null) return "Select profile...";
        ProfileOverrideEditorSnapshot.ProfileSummary summary = getCurrentProfileSummary();
        return summary != null ? summary.displayName() : profileSnapshot.selectedProfileId();
    }

    @Nullable
    private ProfileOverrideEditorSnapshot.ProfileSummary getCurrentProfileSummary() {
        if (profileSnapshot == null) return null;
        for (ProfileOverrideEditorSnapshot.ProfileSummary profile : profileSnapshot.profiles()) {
            if (profile.profileId().equals(profileSnapshot.selectedProfileId())) {
                return profile;
            }
        }
        // When the selected id is not in the list, the first profile stands in, and null is
        // returned only for an empty list.
        return profileSnapshot.profiles().isEmpty() ? null : profileSnapshot.profiles().get(0);
    }

    @Nullable
    private GeneralConfigEditorSnapshot.DomainSummary getCurrentDomainSummary() {
        for (GeneralConfigEditorSnapshot.DomainSummary domain : snapshot.domains()) {
            if (domain.domainId().equals(snapshot.selectedDomainId())) {
                return domain;
            }
        }
        // Same fallback as the profile lookup: first domain, or null when the list is empty.
        return snapshot.domains().isEmpty() ? null : snapshot.domains().get(0);
    }

    private static String formatProfileCategoryName(ProfileOverrideFieldDescriptor.Category category) {
        // The switch must name every Category constant; a new constant will not compile until it
        // gets a display name here.
        return switch (category) {
            case CORE -> "Core";
            case ATTRIBUTES -> "Attributes";
            case STATS -> "Stats";
            case SKILLS -> "Skills";
            case AI -> "AI";
            case PASSIVES -> "Passives";
        };
    }

    private String summarizeGeneralFieldIds(List<String> fieldIds) {
        List<String> labels = new ArrayList<>(fieldIds.size());
        for (String fieldId : fieldIds) {
            GeneralConfigFieldDescriptor descriptor = GeneralConfigFieldCatalog.get(fieldId);
            // Ids unknown to the client catalog are shown raw.
            labels.add(descriptor != null ? descriptor.label() : fieldId);
        }
        return String.join(", ", labels);
    }

    private String summarizeProfileFieldIds(List<String> fieldIds) {
        List<String> labels = new ArrayList<>(fieldIds.size());
        for (String fieldId : fieldIds) {
            ProfileOverrideFieldDescriptor descriptor = ProfileOverrideFieldCatalog.get(fieldId);
            labels.add(descriptor != null ? descriptor.label() : fieldId);
        }
        return String.join(", ", labels);
    }

    private String defaultGeneralApplyHint() {
        GeneralConfigEditorSnapshot.DomainSummary summary = getCurrentDomainSummary();
        String domainName = summary != null ? summary.displayName() : snapshot.selectedDomainId();
        // An id with no matching GeneralConfigDomain gets the generic hint; known domains get a
        // hint specific to their reapply behaviour.
        GeneralConfigDomain domain = GeneralConfigDomain.byId(snapshot.selectedDomainId());
        if (domain == null) {
            return "Save persists server values; Save + Reapply applies any available runtime repairs.";
        }
        return switch (domain) {
            case GAMEPLAY -> "Save + Reapply refreshes live player-derived gameplay state for " + domainName + ".";
            case TECHNIQUES -> "Save + Reapply can interrupt active charged or timed technique states so new limits apply cleanly.";
            case INTERNAL -> "Save + Reapply cancels active NPC technique executions so new timings apply cleanly.";
        };
    }

    private boolean isInternalDomainSelected() {
        return !isEntitiesMode() && GeneralConfigDomain.INTERNAL.id().equals(activeDomainId);
    }

    private boolean matchesGeneralSearchFilter(GeneralConfigFieldDescriptor descriptor) {
        // Case-insensitive substring match over label, path, description, category label and apply
        // mode name; a blank search matches everything.
        if (searchText.isBlank()) {
            return true;
        }
        String needle = searchText.toLowerCase(java.util.Locale.ROOT);
        return descriptor.label().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || descriptor.path().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || descriptor.description().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || descriptor.categoryLabel().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || descriptor.applyAction().displayName().toLowerCase(java.util.Locale.ROOT).contains(needle);
    }

    private boolean matchesProfileSearchFilter(ProfileOverrideFieldDescriptor descriptor) {
        if (searchText.isBlank()) {
            return true;
        }
        String needle = searchText.toLowerCase(java.util.Locale.ROOT);
        // Profile search covers label, path, description and category name, but has no apply mode
        // to match.
        return descriptor.label().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || descriptor.path().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || descriptor.description().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || formatProfileCategoryName(descriptor.category()).toLowerCase(java.util.Locale.ROOT).contains(needle);
    }

    private static ProfileOverrideEditorSnapshot emptyProfileSnapshot() {
        // Placeholder snapshot so synthetic profile results can be built before any profile data
        // has arrived.
        return new ProfileOverrideEditorSnapshot("", List.of(), List.of(),
                new CompoundTag(), new CompoundTag(), new CompoundTag(), List.of());
    }

    // --- Inner types ---

    private enum ButtonVisualVariant {
        /**
         * Each constant holds five colours in constructor order: fill, hover fill, border, text,
         * hover text.
         */
        CONTROL(1429282579, 2001811486, -3893974, -4212568, -1118482),
        SECONDARY(1714494736, -2008995816, -3893974, -1118482, -12182),
        PRIMARY(-2008930551, -1436930293, -12182, -1118482, -7260),
        PRIMARY_EMPHASIS(-1722668024, -1150600692, -8054, -1118482, -56);

        private final int fillColor;
        private final int hoverFillColor;
        private final int borderColor;
        private final int textColor;
        private final int hoverTextColor;

        ButtonVisualVariant(int fillColor, int hoverFillColor, int borderColor, int textColor, int hoverTextColor) {
            this.fillColor = fillColor;
            this.hoverFillColor = hoverFillColor;
            this.borderColor = borderColor;
            this.textColor = textColor;
            this.hoverTextColor = hoverTextColor;
        }
    }

    /**
     * Button drawn entirely by this class in the colours of its variant instead of the default
     * look.
     */
    private static final class EditorActionButton extends Button {
        private final ButtonVisualVariant variant;

        private EditorActionButton(int x, int y, int width, int height, Component message, OnPress onPress, ButtonVisualVariant variant) {
            super(x, y, width, height, message, onPress, f_252438_);
            this.variant = variant;
        }

        @Override
        protected void m_87963_(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.m_198029_();
            int fill = hovered ? variant.hoverFillColor : variant.fillColor;
            int border = variant.borderColor;
            int textColor = hovered ? variant.hoverTextColor : variant.textColor;
            // When the widget flag tested here is false, fixed muted colours replace those of the
            // variant.
            if (!this.f_93623_) {
                fill = 1144005146;
                border = 1717914151;
                textColor = -8029592;
            }

            gfx.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, fill);
            gfx.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, border);
            gfx.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            gfx.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, border);
            gfx.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            // A 2 px highlight strip just under the top border, brighter while hovered.
            gfx.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + 3, hovered ? 0x33FFFFFF : 0x1AFFFFFF);

            Minecraft minecraft = Minecraft.m_91087_();
            int textX = this.m_252754_() + this.f_93618_ / 2;
            // Text is centred for an 8 px glyph height, so a 20 px button places it 6 px down; the
            // label is clipped 10 px short of the width.
            int textY = this.m_252907_() + (this.f_93619_ - 8) / 2;
            gfx.m_280137_(minecraft.f_91062_, minecraft.f_91062_.m_92834_(this.m_6035_().getString(), this.f_93618_ - 10), textX, textY, textColor);
        }
    }

    private record CategoryTab(String id, String label) {}
    private record StatusLine(String text, int color) {}
    /**
     * Result of resolveParent: the compound that should receive the value and the key to store it
     * under.
     */
    private record PathTarget(CompoundTag parent, String leaf) {}

    /**
     * One built row. Exactly one descriptor is set, by the factory that created it; y is the row's
     * top, and input is null for toggles and list-editor buttons. Its queries dispatch back to the
     * screen methods for the descriptor it holds.
     */
    private static final class FieldControl {
        @Nullable private final GeneralConfigFieldDescriptor generalDescriptor;
        @Nullable private final ProfileOverrideFieldDescriptor profileDescriptor;
        private final int y;
        @Nullable private final EditBox input;

        private FieldControl(@Nullable GeneralConfigFieldDescriptor generalDescriptor,
                             @Nullable ProfileOverrideFieldDescriptor profileDescriptor,
                             int y, @Nullable EditBox input) {
            this.generalDescriptor = generalDescriptor;
            this.profileDescriptor = profileDescriptor;
            this.y = y;
            this.input = input;
        }

        private static FieldControl ofGeneral(GeneralConfigFieldDescriptor descriptor, int y, @Nullable EditBox input) {
            return new FieldControl(descriptor, null, y, input);
        }

        private static FieldControl ofProfile(ProfileOverrideFieldDescriptor descriptor, int y, @Nullable EditBox input) {
            return new FieldControl(null, descriptor, y, input);
        }

        private String id() {
            if (generalDescriptor != null) return generalDescriptor.id();
            // A row with neither descriptor reports "" and is treated as unmodified with an empty
            // summary and tooltip.
            return profileDescriptor != null ? profileDescriptor.id() : "";
        }

        private String label() {
            if (generalDescriptor != null) return generalDescriptor.label();
            return profileDescriptor != null ? profileDescriptor.label() : "";
        }

        private boolean isAdvanced() {
            if (generalDescriptor != null) {
                return generalDescriptor.visibility() == GeneralConfigFieldDescriptor.Visibility.ADVANCED;
            }
            return profileDescriptor != null && profileDescriptor.visibility() == ProfileOverrideFieldDescriptor.Visibility.ADVANCED;
        }

        private boolean isModified(GeneralConfigEditorScreen screen) {
            if (generalDescriptor != null) return screen.isGeneralDraftModified(generalDescriptor);
            if (profileDescriptor != null) return screen.isProfileDraftModified(profileDescriptor);
            return false;
        }

        private String buildValueSummary(GeneralConfigEditorScreen screen) {
            if (generalDescriptor != null) return screen.buildGeneralRowValueSummary(generalDescriptor);
            if (profileDescriptor != null) return screen.buildProfileRowValueSummary(profileDescriptor);
            return "";
        }

        private List<Component> buildTooltip(GeneralConfigEditorScreen screen) {
            if (generalDescriptor != null) return screen.buildGeneralFieldTooltip(generalDescriptor);
            if (profileDescriptor != null) return screen.buildProfileFieldTooltip(profileDescriptor);
            return List.of();
        }
    }
}
