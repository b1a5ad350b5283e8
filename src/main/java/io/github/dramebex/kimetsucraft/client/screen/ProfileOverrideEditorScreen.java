/*
 * Admin screen for editing the override values of server-side profiles. It keeps the last server
 * snapshot and copies that snapshot's override values into two draft maps keyed by descriptor id:
 * one for text and one for booleans. Widgets are built only for the visible slice of fields in the
 * active category. Widget text is copied back into the drafts before any relayout, profile switch
 * or save, because rebuilt widgets read their text from the drafts. Saving turns the drafts into a
 * CompoundTag written at dotted paths and sends it. Replies land in
 * ProfileOverrideEditorClientState, whose version counters are polled from m_86600_; a changed
 * counter reloads the snapshot and rebuilds every widget.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.network.KCNetwork;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Admin UI for editing server-side profile overrides.
 */
public class ProfileOverrideEditorScreen extends Screen {
    // Layout constants (ideal sizes for large screens)
    private static final int IDEAL_PANEL_W = 820;
    /**
     * The ideal sizes are upper bounds. m_7856_ takes the smaller of each ideal size and the
     * window dimension minus 2 * PANEL_MARGIN, so a window 600 wide gives a panel 580 wide.
     */
    private static final int IDEAL_PANEL_H = 470;
    /**
     * Capped again at a quarter of the panel width in m_7856_, so a 580-wide panel gets a 145-wide
     * profile column instead of 180.
     */
    private static final int IDEAL_profileColumnW = 180;
    /**
     * Each field row draws its label, Base and Effective lines at offsets 6, 18 and 30, and its
     * widgets at offset 8. maxVisibleFields divides the field area by this height.
     */
    private static final int FIELD_ROW_H = 46;
    private static final int PANEL_MARGIN = 10;

    // Colors
    private static final int BG_HEADER = 0xF01A1008;
    /**
     * Colors are ARGB ints with alpha in the top byte. The F0 and CC backgrounds are mostly
     * opaque, and the 44 scrollbar track is mostly see-through.
     */
    private static final int BG_BODY = 0xF0110D0B;
    private static final int BG_SECTION = 0xCC17110F;
    
    private static final int BORDER_OUTER = 0xFF8B6914; 
    private static final int BORDER_INNER = 0xFFC4952A;
    
    private static final int COLOR_TEXT = 0xFFEEEEEE;
    private static final int COLOR_HINT = 0xFF9A8D77; 
    private static final int COLOR_MUTED = 0xFFBFB8A8;
    private static final int COLOR_ACCENT = 0xFFFFD06A;
    private static final int COLOR_SUCCESS = 0xFF7AE07A;
    private static final int COLOR_WARNING = 0xFFFFC95A;
    private static final int COLOR_ERROR = 0xFFFF7A7A;
    private static final int COLOR_SCROLLBAR_TRACK = 0x44FFFFFF;
    private static final int COLOR_SCROLLBAR_THUMB = 0xAAC4952A;

    /**
     * Holds raw text for every available non-boolean descriptor, including fields whose widgets
     * are not built right now. An empty or blank value means no override: buildDraftTag skips it
     * and the UI shows "inherit".
     */
    private final Map<String, String> draftTextInputs = new HashMap<>();
    /**
     * A missing id reads as false everywhere it is looked up, both when drawing and when checking
     * for changes.
     */
    private final Map<String, Boolean> draftBooleanInputs = new HashMap<>();
    /**
     * Holds only the rows built for the current scroll window. It is cleared on every m_7856_ run
     * and rebuilt by addFieldControls.
     */
    private final List<FieldControl> fieldControls = new ArrayList<>();

    private ProfileOverrideEditorSnapshot snapshot; // Mutable -- replaced whenever a new snapshot arrives
    /**
     * Holds either a server reply or a failure made locally, such as an unsaved-changes warning or
     * a parse error, so that the status panel shows both the same way.
     */
    @Nullable
    private ProfileOverrideSaveResult lastSaveResult;
    private ProfileOverrideFieldDescriptor.Category activeCategory = ProfileOverrideFieldDescriptor.Category.CORE;
    private boolean showAdvanced = false;
    /**
     * Both flags are set when a request is sent and cleared when consumeStateUpdates sees a new
     * version. They only change the status text; buttons stay usable while they are set.
     */
    private boolean waitingForSnapshot;
    private boolean waitingForSave;
    /**
     * The version counters last read from ProfileOverrideEditorClientState. If the live counter
     * differs from these on a poll, a new payload has arrived.
     */
    private int lastSeenSnapshotVersion;
    private int lastSeenSaveVersion;
    /** Index of first visible field row (for fields that overflow the panel). */
    private int fieldScrollOffset = 0;
    /** If true, Close requires a second click when there are unsaved changes. */
    private boolean closeAttempted = false;

    // ---- Computed panel geometry (set in init) ----
    private int panelW, panelH, profileColumnW;
    /**
     * Absolute pixel bounds of the centred panel. Every fill, text position and hit test below is
     * an offset from these values.
     */
    private int left, top, right, bottom;

    /**
     * The drafts are seeded before any widget exists, so the first m_7856_ run builds its widgets
     * from the snapshot's override values.
     */
    public ProfileOverrideEditorScreen(ProfileOverrideEditorSnapshot snapshot) {
        super(Component.m_237113_("Profile Override Editor"));
        this.snapshot = snapshot;
        // The counters are read now so that payloads already stored in the client state are not
        // treated as new on the first poll.
        this.lastSeenSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
        this.lastSeenSaveVersion = ProfileOverrideEditorClientState.getSaveResultVersion();
        initializeDraftInputs(snapshot);
        sanitizeActiveCategory();
    }

    /** How many field rows fit in the visible area. */
    private int maxVisibleFields() {
        // The field area runs from top + 92 down to bottom - 118. A 470-high panel gives 260 px,
        // and 260 / 46 gives 5 rows. The minimum of 1 keeps the slicing and the scrollbar ratio
        // away from zero.
        int fieldAreaHeight = (bottom - 118) - (top + 92);
        return Math.max(1, fieldAreaHeight / FIELD_ROW_H);
    }

    @Override
    protected void m_7856_() {
        // Compute panel size from current window size (recalculated on resize)
        this.panelW = Math.min(IDEAL_PANEL_W, this.f_96543_ - PANEL_MARGIN * 2);
        this.panelH = Math.min(IDEAL_PANEL_H, this.f_96544_ - PANEL_MARGIN * 2);
        // The panel is centred: with f_96543_ at 1000 and panelW at 820, left becomes (1000 - 820)
        // / 2 = 90.
        this.profileColumnW = Math.min(IDEAL_profileColumnW, panelW / 4);
        this.left = (this.f_96543_ - panelW) / 2;
        this.top = (this.f_96544_ - panelH) / 2;
        this.right = left + panelW;
        this.bottom = top + panelH;
        
        // Scroll is clamped before rows are built because a smaller window can lower
        // maxVisibleFields and leave the old offset past the end.
        fieldControls.clear();
        clampFieldScroll();

        // The order matters only for layout: addCategoryButtons recomputes the Advanced toggle's
        // width so it can start its tabs just to the right of it.
        addProfileSelectorButtons();
        addVisibilityToggle();
        addCategoryButtons();
        addFieldControls();
        addFooterButtons();
    }

    private void addProfileSelectorButtons() {
        int headerY = top + 26;
        int colLeft = left + 16;
        int colRight = left + profileColumnW - 6;
        // Each arrow is at most 22 px wide and at most a quarter of the column's inner width, so
        // narrow columns still leave room between the arrows.
        int navW = Math.min(22, (colRight - colLeft - 4) / 4);
        
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> selectRelativeProfile(-1))
                .m_252987_(colLeft, headerY, navW, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> selectRelativeProfile(1))
                .m_252987_(colRight - navW, headerY, navW, 20).m_253136_());
        // Refresh asks the server for the current profile again. When the reply arrives,
        // loadSnapshot replaces the drafts, and no dirty check is made first.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"),
                        button -> requestSnapshot(snapshot.selectedProfileId()))
                .m_252987_(colLeft, top + 52, colRight - colLeft, 20).m_253136_());
    }

    private int editorLeft() {
        // The field editor starts 28 px right of the profile column split and ends 14 px inside
        // the panel's right edge. Every editor width is derived from this pair.
        return left + profileColumnW + 28;
    }

    private int editorRight() {
        return right - 14;
    }

    private void addVisibilityToggle() {
        int toggleW = Math.min(120, (editorRight() - editorLeft()) / 4);
        this.m_142416_(Button.m_253074_(Component.m_237113_(showAdvanced ? "Advanced: ON" : "Advanced: OFF"), button -> {
            // Input is captured first because refreshLayout rebuilds the text boxes from the
            // drafts. The scroll offset is reset because the visible field list changes size.
            captureVisibleFieldInputs();
            showAdvanced = !showAdvanced;
            fieldScrollOffset = 0;
            refreshLayout();
        }).m_252987_(editorLeft(), top + 26, toggleW, 20).m_253136_());
    }

    private void addCategoryButtons() {
        List<ProfileOverrideFieldDescriptor.Category> categories = getAvailableCategories();
        if (categories.isEmpty()) {
            return;
        }

        int toggleW = Math.min(120, (editorRight() - editorLeft()) / 4);
        int startX = editorLeft() + toggleW + 6;
        int availableWidth = editorRight() - startX;
        // With 400 px available and 4 categories, the gaps take 12 px and each base tab gets (400
        // - 12) / 4 = 97 px, never less than 30.
        int totalGaps = (categories.size() - 1) * 4;
        int baseTabWidth = Math.max(30, (availableWidth - totalGaps) / categories.size());
        int x = startX;
        int y = top + 26;
        for (ProfileOverrideFieldDescriptor.Category category : categories) {
            String name = formatCategoryName(category);
            int textWidth = this.f_96547_.m_92895_(name);
            // Every tab is at least as wide as its text plus 16 px of padding, even if this
            // exceeds the shared base width.
            int tabWidth = Math.max(baseTabWidth, textWidth + 16);
            // Give active category slightly more room to distinguish it
            if (category == activeCategory) tabWidth += 6;

            // A tab that would cross the editor's right edge is shortened to fit. Once less than
            // 20 px remains, the loop stops and the later categories get no tab.
            if (x + tabWidth > this.right - 14) {
                tabWidth = (this.right - 14) - x;
            }
            if (tabWidth < 20) {
                break;
            }

            ProfileOverrideFieldDescriptor.Category selectedCategory = category;
            this.m_142416_(Button.m_253074_(Component.m_237113_(name), button -> {
                // The category switch also captures the visible input first and scrolls back to
                // the top before rebuilding.
                captureVisibleFieldInputs();
                activeCategory = selectedCategory;
                fieldScrollOffset = 0;
                refreshLayout();
            }).m_252987_(x, y, tabWidth, 20).m_253136_());

            x += tabWidth + 4;
        }
    }

    private int fieldEditorAvailW() {
        return editorRight() - editorLeft();
    }

    private void addFieldControls() {
        int left = editorLeft();
        List<ProfileOverrideFieldDescriptor> descriptors = getVisibleDescriptors();
        int maxVisible = maxVisibleFields();
        // The start index is clamped so the last page stays full. With 12 fields, 5 visible and an
        // offset of 9, the rows run from 7 to 12, not from 9.
        int startIndex = Math.min(fieldScrollOffset, Math.max(0, descriptors.size() - maxVisible));
        int endIndex = Math.min(startIndex + maxVisible, descriptors.size());
        int y = top + 92;

        for (int i = startIndex; i < endIndex; i++) {
            ProfileOverrideFieldDescriptor descriptor = descriptors.get(i);
            FieldControl control;
            // The value type picks the widget set: booleans get a toggle, numbers get a box with
            // nudge buttons, and sets and override lists get a wide text box.
            switch (descriptor.valueType()) {
                case BOOLEAN -> control = addBooleanControl(descriptor, left, y);
                case INTEGER, DOUBLE -> control = addNumericControl(descriptor, left, y);
                case TECHNIQUE_SET, COMBO_SET, COOLDOWN_OVERRIDE_LIST, WEIGHT_OVERRIDE_LIST -> control = addListControl(descriptor, left, y);
                default -> throw new IncompatibleClassChangeError();
            }
            fieldControls.add(control);
            y += FIELD_ROW_H;
        }
    }

    private FieldControl addBooleanControl(ProfileOverrideFieldDescriptor descriptor, int left, int y) {
        int availW = fieldEditorAvailW();
        int toggleW = Math.min(160, availW / 3);
        // The toggle sits at most 230 px into the editor area. It moves further left when the area
        // is too narrow for that offset plus its own width.
        int toggleX = left + Math.min(230, availW - toggleW - 4);
        // The value comes from the draft map, not from the snapshot, so a toggled value survives
        // scrolling or a category change that rebuilds this button.
        boolean currentValue = draftBooleanInputs.getOrDefault(descriptor.id(), false);
        
        Button toggleButton = Button.m_253074_(buildBooleanLabel(descriptor, currentValue), button -> {
            // The click reads the map again instead of using the captured value, so repeated
            // clicks on the same button keep flipping the draft.
            boolean nextValue = !draftBooleanInputs.getOrDefault(descriptor.id(), false);
            draftBooleanInputs.put(descriptor.id(), nextValue);
            button.m_93666_(buildBooleanLabel(descriptor, nextValue));
        }).m_252987_(toggleX, y + 8, toggleW, 20).m_253136_();
        
        this.m_142416_(toggleButton);
        return FieldControl.booleanControl(descriptor, y, toggleButton, currentValue);
    }

    private FieldControl addNumericControl(ProfileOverrideFieldDescriptor descriptor, int left, int y) {
        int availW = fieldEditorAvailW();
        int clearW = Math.min(54, availW / 8);
        int nudgeW = 20;
        int inputW = Math.min(82, (availW - clearW - nudgeW * 2 - 16) / 2);
        // With availW at 600: clearW is 54, inputW is min(82, 245) = 82, and inputX is left + 230.
        // The minus button then lands at left + 204, plus at left + 318 and Base at left + 344.
        int inputX = left + Math.min(230, availW - inputW - clearW - nudgeW - 10);
        int minusX = inputX - nudgeW - 6;
        int plusX = inputX + inputW + 6;
        int clearX = plusX + nudgeW + 6;

        EditBox input = new EditBox(this.f_96547_, inputX, y + 8, inputW, 20, Component.m_237113_(descriptor.label()));
        // Numeric entries are limited to 32 characters; list entries get 512.
        input.m_94199_(32);
        input.m_94144_(draftTextInputs.getOrDefault(descriptor.id(), ""));
        this.m_142416_(input);

        Button minus = Button.m_253074_(Component.m_237113_("-"), button -> nudgeNumeric(descriptor, input, -1))
                .m_252987_(minusX, y + 8, nudgeW, 20).m_253136_();
        Button plus = Button.m_253074_(Component.m_237113_("+"), button -> nudgeNumeric(descriptor, input, 1))
                .m_252987_(plusX, y + 8, nudgeW, 20).m_253136_();
        // Base empties the draft, so buildDraftTag leaves out this path and the field falls back
        // to its base value. The text box is cleared too so that m_86600_ does not copy the old
        // text back.
        Button clear = Button.m_253074_(Component.m_237113_("Base"), button -> {
            input.m_94144_("");
            draftTextInputs.put(descriptor.id(), "");
        }).m_252987_(clearX, y + 8, clearW, 20).m_253136_();
        
        this.m_142416_(minus);
        this.m_142416_(plus);
        this.m_142416_(clear);
        return FieldControl.textControl(descriptor, y, input, minus, plus, clear);
    }

    private FieldControl addListControl(ProfileOverrideFieldDescriptor descriptor, int left, int y) {
        int availW = fieldEditorAvailW();
        int clearW = Math.min(54, availW / 8);
        int inputW = Math.min(218, availW - clearW - 16);
        int inputX = left + Math.min(180, availW - inputW - clearW - 12);
        EditBox input = new EditBox(this.f_96547_, inputX, y + 8, inputW, 20, Component.m_237113_(descriptor.label()));
        input.m_94199_(512);
        input.m_94144_(draftTextInputs.getOrDefault(descriptor.id(), ""));
        // The placeholder shows the syntax buildDraftTag expects. Sets are separated names;
        // cooldown and weight lists are key=value entries separated by semicolons.
        String hint = switch (descriptor.valueType()) {
            case TECHNIQUE_SET -> "technique1; technique2; ...";
            case COMBO_SET -> "combo1; combo2; ...";
            case COOLDOWN_OVERRIDE_LIST -> "technique=ticks; ...";
            case WEIGHT_OVERRIDE_LIST -> "technique=weight; ...";
            default -> "";
        };
        input.m_257771_(Component.m_237113_(hint));
        this.m_142416_(input);

        Button clear = Button.m_253074_(Component.m_237113_("Base"), button -> {
            input.m_94144_("");
            draftTextInputs.put(descriptor.id(), "");
        }).m_252987_(inputX + inputW + 8, y + 8, clearW, 20).m_253136_();
        
        this.m_142416_(clear);
        return FieldControl.textControl(descriptor, y, input, null, null, clear);
    }

    private void addFooterButtons() {
        // Scale button widths proportionally. Ideal total: Close(74) + Reload(94) + Save(70) + SaveReapply(108) + gaps(12) = 358
        int totalIdealW = 358;
        int availW = editorRight() - editorLeft();
        // Widths scale down only, never up. With availW at 300, scale is 0.838, which gives 62,
        // 78, 58 and 90 px plus 3 px gaps, 297 px in total. The row is right-aligned at
        // editorRight.
        float scale = Math.min(1.0f, (float) availW / totalIdealW);
        int closeW = Math.max(40, (int)(74 * scale));
        int reloadW = Math.max(50, (int)(94 * scale));
        int saveW = Math.max(36, (int)(70 * scale));
        int saveReapplyW = Math.max(56, (int)(108 * scale));
        int gap = Math.max(2, (int)(4 * scale));
        int totalW = closeW + reloadW + saveW + saveReapplyW + gap * 3;
        int startX = editorRight() - totalW;
        int buttonY = bottom - 30;

        // Close goes through m_7379_, which needs a second click while changes are unsaved.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> m_7379_())
                .m_252987_(startX, buttonY, closeW, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reload Profile"),
                        button -> requestSnapshot(snapshot.selectedProfileId()))
                .m_252987_(startX + closeW + gap, buttonY, reloadW, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), button -> submitDraft(false))
                .m_252987_(startX + closeW + reloadW + gap * 2, buttonY, saveW, 20).m_253136_());
        // The boolean sent with the save packet is true only for Save + Reapply.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save + Reapply"), button -> submitDraft(true))
                .m_252987_(startX + closeW + reloadW + saveW + gap * 3, buttonY, saveReapplyW, 20).m_253136_());
    }

    /**
     * A switch with unsaved changes is refused unless Screen.m_96638_ returns true. The refusal is
     * shown by putting a failed result in lastSaveResult, not by opening a dialog.
     */
    private void selectRelativeProfile(int delta) {
        if (hasDirtyFields() && !Screen.m_96638_()) {
            lastSaveResult = new ProfileOverrideSaveResult(
                    false,
                    snapshot.selectedProfileId(),
                    "Unsaved changes. Hold Shift and click to discard, or Save first.",
                    List.of(),
                    List.of(),
                    List.of(),
                    List.of(),
                    snapshot
            );
            return;
        }

        List<ProfileOverrideEditorSnapshot.ProfileSummary> profiles = snapshot.profiles();
        if (profiles.isEmpty()) {
            return;
        }

        int currentIndex = getCurrentProfileIndex();
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // The index wraps in both directions. With 5 profiles, stepping -1 from index 0 gives (0 -
        // 1 + 5) % 5 = 4. A selected id missing from the list counts as index 0.
        int nextIndex = (currentIndex + delta + profiles.size()) % profiles.size();
        fieldScrollOffset = 0;
        requestSnapshot(profiles.get(nextIndex).profileId());
    }

    private void selectProfileByIndex(int index) {
        List<ProfileOverrideEditorSnapshot.ProfileSummary> profiles = snapshot.profiles();
        if (index < 0 || index >= profiles.size()) return;
        // Clicking the profile that is already selected does nothing at all: no reload and no
        // unsaved-changes warning.
        if (profiles.get(index).profileId().equals(snapshot.selectedProfileId())) return;

        if (hasDirtyFields() && !Screen.m_96638_()) {
            lastSaveResult = new ProfileOverrideSaveResult(
                    false,
                    snapshot.selectedProfileId(),
                    "Unsaved changes. Hold Shift and click to discard, or Save first.",
                    List.of(), List.of(), List.of(), List.of(), snapshot
            );
            return;
        }

        fieldScrollOffset = 0;
        requestSnapshot(profiles.get(index).profileId());
    }

    private void requestSnapshot(String profileId) {
        // The drafts stay as they are until the reply arrives; loadSnapshot then replaces them.
        // The old result is cleared so the status panel shows the waiting line.
        captureVisibleFieldInputs();
        lastSaveResult = null;
        closeAttempted = false;
        waitingForSnapshot = true;
        waitingForSave = false;
        KCNetwork.CHANNEL.sendToServer(new C2S_RequestProfileOverrideEditorData(profileId));
    }

    private void submitDraft(boolean refreshLiveEntities) {
        // Text boxes are captured first, so text typed since the last poll is part of the tag.
        captureVisibleFieldInputs();

        closeAttempted = false;

        List<String> localErrors = new ArrayList<>();
        CompoundTag draftTag = buildDraftTag(localErrors);
        // Any parse error stops the send. Each message is listed as an error on a local failed
        // result, and both waiting flags are cleared.
        if (!localErrors.isEmpty()) {
            lastSaveResult = new ProfileOverrideSaveResult(
                    false,
                    snapshot.selectedProfileId(),
                    "Client input could not be serialized.",
                    List.of(),
                    List.of(),
                    localErrors,
                    List.of(),
                    snapshot
            );
            waitingForSave = false;
            waitingForSnapshot = false;
            return;
        }

        waitingForSave = true;
        waitingForSnapshot = false;
        // The tag holds every non-empty draft, not only the fields changed since loading.
        KCNetwork.CHANNEL.sendToServer(new C2S_SaveProfileOverrideEdits(snapshot.selectedProfileId(), draftTag, refreshLiveEntities));
    }

    private CompoundTag buildDraftTag(List<String> localErrors) {
        CompoundTag root = new CompoundTag();
        // "enabled" is always written, as false when it has no draft. Every other BOOLEAN
        // descriptor is skipped in the loop below.
        root.m_128379_("enabled", draftBooleanInputs.getOrDefault("enabled", false));

        for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableDescriptors()) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
                continue;
            }

            String rawValue = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
            // A blank draft means inherit, so no key is written. A path like "a.b" with draft "12"
            // as INTEGER gives the nested tag {a:{b:12}}.
            if (rawValue.isEmpty()) {
                continue;
            }

            switch (descriptor.valueType()) {
                case INTEGER -> writeIntegerField(root, descriptor, rawValue, localErrors);
                case DOUBLE -> writeDoubleField(root, descriptor, rawValue, localErrors);
                case TECHNIQUE_SET, COMBO_SET -> writeStringList(root, descriptor.path(), splitSimpleTokens(rawValue));
                // Sets split on semicolons, commas and newlines. Override lists split only on
                // semicolons and newlines, so a comma inside an entry stays in it.
                case COOLDOWN_OVERRIDE_LIST, WEIGHT_OVERRIDE_LIST -> writeStringList(root, descriptor.path(), splitStructuredTokens(rawValue));
                default -> {
                }
            }
        }

        return root;
    }

    private void writeIntegerField(CompoundTag root, ProfileOverrideFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        try {
            putIntAtPath(root, descriptor.path(), Integer.parseInt(rawValue));
        } catch (NumberFormatException ex) {
            // A parse failure is recorded, not thrown, so the loop carries on and every bad field
            // is reported in one pass.
            localErrors.add(descriptor.label() + ": expected an integer, got '" + rawValue + "'.");
        }
    }

    private void writeDoubleField(CompoundTag root, ProfileOverrideFieldDescriptor descriptor, String rawValue, List<String> localErrors) {
        try {
            putDoubleAtPath(root, descriptor.path(), Double.parseDouble(rawValue));
        } catch (NumberFormatException ex) {
            localErrors.add(descriptor.label() + ": expected a number, got '" + rawValue + "'.");
        }
    }

    private void captureVisibleFieldInputs() {
        for (FieldControl control : fieldControls) {
            // Boolean rows have no text box; their drafts are already written by the toggle click.
            if (control.input != null) {
                draftTextInputs.put(control.descriptor.id(), control.input.m_94155_());
            }
        }
    }

    private void initializeDraftInputs(ProfileOverrideEditorSnapshot nextSnapshot) {
        // Both maps are emptied, so any unsaved edit is dropped. Only descriptors listed by this
        // snapshot are seeded, with "" or false when the override value is missing.
        draftTextInputs.clear();
        draftBooleanInputs.clear();

        for (ProfileOverrideFieldDescriptor descriptor : getAvailableDescriptors(nextSnapshot)) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
                draftBooleanInputs.put(descriptor.id(), getBooleanAtPath(nextSnapshot.overrideValues(), descriptor.path(), false));
            } else {
                draftTextInputs.put(descriptor.id(), extractInputValue(nextSnapshot.overrideValues(), descriptor));
            }
        }
    }

    /**
     * The order matters: the drafts and the category must match the new snapshot before
     * refreshLayout builds widgets from them.
     */
    private void loadSnapshot(ProfileOverrideEditorSnapshot nextSnapshot) {
        this.snapshot = nextSnapshot;
        this.fieldScrollOffset = 0;
        this.closeAttempted = false;
        initializeDraftInputs(nextSnapshot);
        sanitizeActiveCategory();
        refreshLayout();
    }

    private void refreshLayout() {
        // Before f_96541_ is set, no widgets exist yet, and the later m_7856_ run builds them from
        // the current state.
        if (this.f_96541_ == null) {
            return;
        }
        // The widgets are rebuilt from scratch. Callers copy the current box text into the drafts
        // first, because the new boxes take their text only from the drafts.
        this.m_169413_();
        this.m_7856_();
    }

    private void sanitizeActiveCategory() {
        List<ProfileOverrideFieldDescriptor.Category> categories = getAvailableCategories();
        if (categories.isEmpty()) {
            activeCategory = ProfileOverrideFieldDescriptor.Category.CORE;
            return;
        }
        if (!categories.contains(activeCategory)) {
            // If the current category has no fields in this snapshot, the first one in ordinal
            // order is chosen. With no fields at all it falls back to CORE, which then shows the
            // empty-category message.
            activeCategory = categories.get(0);
        }
    }

    private List<ProfileOverrideFieldDescriptor> getVisibleDescriptors() {
        // The catalog order is kept. Non-BASIC fields are hidden until Advanced is on.
        return getAvailableDescriptors(snapshot).stream()
                .filter(descriptor -> descriptor.category() == activeCategory)
                .filter(descriptor -> showAdvanced || descriptor.visibility() == ProfileOverrideFieldDescriptor.Visibility.BASIC)
                .toList();
    }

    private List<ProfileOverrideFieldDescriptor> getAllAvailableDescriptors() {
        return getAvailableDescriptors(snapshot);
    }

    private static List<ProfileOverrideFieldDescriptor> getAvailableDescriptors(ProfileOverrideEditorSnapshot snapshot) {
        // Only catalog descriptors whose ids the snapshot lists are returned, in catalog order.
        // Listed ids that the catalog does not know are ignored.
        Set<String> allowedIds = new LinkedHashSet<>(snapshot.availableDescriptorIds());
        return ProfileOverrideFieldCatalog.getAll().stream()
                .filter(descriptor -> allowedIds.contains(descriptor.id()))
                .toList();
    }

    private List<ProfileOverrideFieldDescriptor.Category> getAvailableCategories() {
        // The EnumSet removes duplicate categories; sorting by ordinal fixes the tab order.
        EnumSet<ProfileOverrideFieldDescriptor.Category> categories = EnumSet.noneOf(ProfileOverrideFieldDescriptor.Category.class);
        for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableDescriptors()) {
            categories.add(descriptor.category());
        }
        return categories.stream().sorted(Comparator.comparingInt(Enum::ordinal)).toList();
    }

    private void nudgeNumeric(ProfileOverrideFieldDescriptor descriptor, EditBox input, int direction) {
        // Without a step the nudge moves by 1. The result is clamped to min and max, then snapped
        // to a multiple of the step.
        double step = descriptor.step() != null ? descriptor.step() : 1.0;
        double currentValue = parseNumericForNudge(descriptor, input.m_94155_());
        double nextValue = currentValue + (direction * step);

        if (descriptor.minValue() != null) {
            nextValue = Math.max(descriptor.minValue(), nextValue);
        }
        if (descriptor.maxValue() != null) {
            nextValue = Math.min(descriptor.maxValue(), nextValue);
        }

        if (step > 0.0D) {
            // With step 0.5, a value of 1.3 nudged up gives 1.8, and round(1.8 / 0.5) * 0.5 = 2.0,
            // which formatDecimal writes as "2.0".
            nextValue = Math.round(nextValue / step) * step;
        }

        String formatted = descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER
                ? Integer.toString((int) Math.round(nextValue))
                : formatDecimal(nextValue, descriptor.step());
        input.m_94144_(formatted);
        draftTextInputs.put(descriptor.id(), formatted);
    }

    private double parseNumericForNudge(ProfileOverrideFieldDescriptor descriptor, String rawInput) {
        String trimmed = rawInput.trim();
        // Typed text wins if it parses. Otherwise the nudge starts from the effective value, then
        // the base value, then the minimum, then 0. With an empty box and an effective value of 4,
        // "+" gives 5.
        if (!trimmed.isEmpty()) {
            try {
                return descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER
                        ? Integer.parseInt(trimmed)
                        : Double.parseDouble(trimmed);
            } catch (NumberFormatException ignored) {
            }
        }

        Object effectiveValue = getPathValue(snapshot.effectiveValues(), descriptor.path());
        if (effectiveValue instanceof Number number) {
            return number.doubleValue();
        }

        Object baseValue = getPathValue(snapshot.baseValues(), descriptor.path());
        if (baseValue instanceof Number baseNumber) {
            return baseNumber.doubleValue();
        }

        return descriptor.minValue() != null ? descriptor.minValue() : 0.0D;
    }

    @Override
    public void m_86600_() {
        // Every call copies each box's text into the drafts, so the drafts lag the boxes by at
        // most one call, even without a capture.
        super.m_86600_();
        for (FieldControl control : fieldControls) {
            if (control.input != null) {
                control.input.m_94120_();
                draftTextInputs.put(control.descriptor.id(), control.input.m_94155_());
            }
        }
        // Polling comes after the copy, so a reload in the same call wipes the just-copied text
        // along with the other drafts.
        consumeStateUpdates();
    }

    private void consumeStateUpdates() {
        int currentSaveVersion = ProfileOverrideEditorClientState.getSaveResultVersion();
        // A save result is handled first. Its embedded snapshot is loaded, and the current
        // snapshot version is then marked as seen, so a pending separate snapshot is not loaded on
        // top of it.
        if (currentSaveVersion != lastSeenSaveVersion) {
            lastSeenSaveVersion = currentSaveVersion;
            ProfileOverrideSaveResult saveResult = ProfileOverrideEditorClientState.getLastSaveResult();
            // A null result only moves the counter forward, and the snapshot check below still
            // runs.
            if (saveResult != null) {
                lastSaveResult = saveResult;
                waitingForSave = false;
                waitingForSnapshot = false;
                // The drafts are reset from the returned snapshot, so the fields show what the
                // server holds now.
                loadSnapshot(saveResult.snapshot());
                lastSeenSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
                return;
            }
        }

        int currentSnapshotVersion = ProfileOverrideEditorClientState.getSnapshotVersion();
        if (currentSnapshotVersion != lastSeenSnapshotVersion) {
            lastSeenSnapshotVersion = currentSnapshotVersion;
            ProfileOverrideEditorSnapshot latestSnapshot = ProfileOverrideEditorClientState.getLastSnapshot();
            if (latestSnapshot != null) {
                waitingForSnapshot = false;
                loadSnapshot(latestSnapshot);
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Field area scroll
        int leftBound = left + profileColumnW;
        // The hit region runs from the profile column split to the panel's right edge, across the
        // field area's height. The scroll is used only when the fields overflow.
        if (mouseX >= leftBound && mouseX <= right && mouseY >= top + 92 && mouseY <= bottom - 118) {
            int totalFields = getVisibleDescriptors().size();
            int maxVisible = maxVisibleFields();
            if (totalFields > maxVisible) {
                // Only the sign of delta counts, so each notch moves one row; a positive delta
                // moves toward the first field.
                fieldScrollOffset -= (int) Math.signum(delta);
                clampFieldScroll();
                // The capture happens before the rebuild, while the old boxes still exist.
                captureVisibleFieldInputs();
                refreshLayout();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private int maxVisibleProfiles() {
        // Rows are 12 px tall, from top + 126 down to bottom - 42. A 470-high panel fits (470 - 42
        // - 126) / 12 = 25 profiles.
        return Math.max(1, ((bottom - 42) - (top + 126)) / 12);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Profile list rows
            int listX = left + 16;
            int listXEnd = left + profileColumnW - 4;
            int listY = top + 126;
            // This geometry must match the rows in renderProfileColumn. Only the first
            // visibleCount profiles are clickable; the rest are reachable only through the arrows.
            int visibleCount = Math.min(snapshot.profiles().size(), maxVisibleProfiles());
            int listYEnd = listY + visibleCount * 12;

            if (mouseX >= listX && mouseX <= listXEnd && mouseY >= listY && mouseY < listYEnd) {
                // A click 30 px below the list's top gives row 30 / 12 = 2.
                int index = (int) ((mouseY - listY) / 12.0);
                if (index >= 0 && index < visibleCount) {
                    selectProfileByIndex(index);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // The first close with unsaved changes only arms the flag and shows a warning; the next
        // one closes. requestSnapshot, submitDraft and loadSnapshot clear the flag, so the warning
        // comes back after them.
        if (hasDirtyFields() && !closeAttempted) {
            closeAttempted = true;
            lastSaveResult = new ProfileOverrideSaveResult(
                    false,
                    snapshot.selectedProfileId(),
                    "You have unsaved changes. Click Close again to discard.",
                    List.of(), List.of(), List.of(), List.of(), snapshot
            );
            return;
        }
        super.m_7379_();
    }

    private void clampFieldScroll() {
        int total = getVisibleDescriptors().size();
        int maxVisible = maxVisibleFields();
        // With 3 fields and 5 visible rows, maxOffset is 0, so the offset is forced to 0.
        int maxOffset = Math.max(0, total - maxVisible);
        fieldScrollOffset = Math.max(0, Math.min(fieldScrollOffset, maxOffset));
    }

    private boolean hasDirtyFields() {
        // Drafts are compared with the override values, not with base or effective values, and
        // across all available descriptors, including other categories and hidden advanced fields.
        for (ProfileOverrideFieldDescriptor descriptor : getAllAvailableDescriptors()) {
            if (isDraftModified(descriptor)) {
                return true;
            }
        }
        return false;
    }

    private int getCurrentProfileIndex() {
        List<ProfileOverrideEditorSnapshot.ProfileSummary> profiles = snapshot.profiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).profileId().equals(snapshot.selectedProfileId())) {
                return i;
            }
        }
        return -1;
    }

    // ---- rendering ----

    @Override
    public void m_88315_(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn from back to front. The super call comes last, after every fill and
        // label here.
        m_280273_(gfx);

        // Overall panel body
        gfx.m_280509_(left, top, right, bottom, BG_BODY);
        
        // Header area
        gfx.m_280509_(left, top, right, top + 18, BG_HEADER);
        
        // Borders
        gfx.m_280509_(left, top, right, top + 1, BORDER_OUTER); // Top
        gfx.m_280509_(left, bottom - 1, right, bottom, BORDER_OUTER); // Bottom
        gfx.m_280509_(left, top, left + 1, bottom, BORDER_OUTER); // Left
        gfx.m_280509_(right - 1, top, right, bottom, BORDER_OUTER); // Right

        // Split column borders
        gfx.m_280509_(left + profileColumnW, top + 18, left + profileColumnW + 1, bottom - 42, BORDER_INNER); // Main vertical split
        gfx.m_280509_(left + 1, top + 18, right - 1, top + 19, BORDER_INNER); // Header bottom border

        // section splits
        gfx.m_280509_(left + profileColumnW + 14, top + 82, right - 14, top + 83, BORDER_INNER); // field area top
        gfx.m_280509_(left + 10, top + 82, left + profileColumnW - 10, top + 83, BORDER_INNER); // profile column split
        gfx.m_280509_(left + profileColumnW + 14, bottom - 118, right - 14, bottom - 117, BORDER_INNER); // above status panel

        // Title
        gfx.m_280488_(this.f_96547_, "\u25c8 PROFILE OVERRIDE ADMIN", left + 8, top + 5, COLOR_ACCENT);
        
        // Each helper draws inside its own region, so the order only matters where fills overlap
        // text.
        renderProfileColumn(gfx, mouseX, mouseY);
        renderEditorHeader(gfx);
        renderFieldMetadata(gfx);
        renderScrollIndicator(gfx);
        renderStatusPanel(gfx);
        renderDirtyIndicator(gfx);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    private void renderProfileColumn(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = left + 16;
        
        gfx.m_280488_(this.f_96547_, "Profiles", x, top + 29, COLOR_TEXT);
        
        int currentIndex = getCurrentProfileIndex();
        if (currentIndex >= 0) {
            String posText = (currentIndex + 1) + "/" + snapshot.profiles().size();
            int posWidth = this.f_96547_.m_92895_(posText);
            // The position text ends 32 px before the column edge, which clears the ">" button: at
            // most 22 px wide, ending 6 px from that edge.
            gfx.m_280488_(this.f_96547_, posText, left + profileColumnW - 32 - posWidth, top + 29, COLOR_MUTED);
        }

        // If the selected id is not in the list, the first profile's summary is shown.
        ProfileOverrideEditorSnapshot.ProfileSummary summary = getCurrentProfileSummary();
        if (summary != null) {
            gfx.m_280488_(this.f_96547_, clip(summary.profileId(), profileColumnW - 20), x, top + 74, COLOR_MUTED);
            gfx.m_280488_(this.f_96547_, "Group: " + summary.groupKey(), x, top + 88, COLOR_HINT);
            gfx.m_280488_(this.f_96547_, summary.hasOverride() ? "Override: YES" : "Override: NO", x, top + 102,
                    summary.hasOverride() ? COLOR_SUCCESS : COLOR_MUTED);
        }

        int y = top + 126;
        int rowH = 12;
        int visibleCount = Math.min(snapshot.profiles().size(), maxVisibleProfiles());
        for (int index = 0; index < visibleCount; index++) {
            ProfileOverrideEditorSnapshot.ProfileSummary profile = snapshot.profiles().get(index);
            boolean isSelected = profile.profileId().equals(snapshot.selectedProfileId());
            // The hover test uses the same x range and 12 px row bounds as the click test in
            // m_6375_.
            boolean isHovered = mouseX >= x && mouseX <= (left + profileColumnW - 4) && mouseY >= y && mouseY < y + rowH;
            
            int color = isSelected ? COLOR_ACCENT : (isHovered ? COLOR_TEXT : COLOR_MUTED);
            String marker = isSelected ? "\u25b6 " : "  ";
            String label = marker + profile.displayName() + (profile.hasOverride() ? " *" : "");
            
            gfx.m_280488_(this.f_96547_, clip(label, profileColumnW - 8), x, y, color);
            y += rowH;
        }
        // Profiles past the visible rows are only counted, as "+N more".
        if (snapshot.profiles().size() > visibleCount) {
            gfx.m_280488_(this.f_96547_, "+" + (snapshot.profiles().size() - visibleCount) + " more", x, y + 4, COLOR_HINT);
        }
    }

    private void renderEditorHeader(GuiGraphics gfx) {
        int x = editorLeft();
        String categoryText = "Category: " + formatCategoryName(activeCategory);
        gfx.m_280488_(this.f_96547_, categoryText, x, top + 56, COLOR_TEXT);
        
        int visHintX = x + this.f_96547_.m_92895_(categoryText) + 8;
        gfx.m_280488_(this.f_96547_, showAdvanced ? "Basic + advanced fields" : "Basic fields only", visHintX, top + 56, COLOR_HINT);

        // Right-align save status
        if (waitingForSnapshot) {
            String loadingText = "Loading server snapshot...";
            gfx.m_280488_(this.f_96547_, loadingText, editorRight() - this.f_96547_.m_92895_(loadingText), top + 56, COLOR_WARNING);
        } else if (waitingForSave) {
            String savingText = "Saving to server...";
            gfx.m_280488_(this.f_96547_, savingText, editorRight() - this.f_96547_.m_92895_(savingText), top + 56, COLOR_WARNING);
        }
    }

    private void renderFieldMetadata(GuiGraphics gfx) {
        int el = editorLeft();
        // An empty fieldControls means the active category has no fields the snapshot allows at
        // the current Advanced setting.
        if (fieldControls.isEmpty()) {
            gfx.m_280488_(this.f_96547_, "No editable fields in this category.", el, top + 108, COLOR_HINT);
            return;
        }

        // Adjust column positions based on the editor width
        int availW = fieldEditorAvailW();
        int leftColW = Math.max(60, availW / 2 - 10);
        int rightColX = el + Math.min(412, availW / 2 + 8);
        // With availW at 600: leftColW is 290, the right column starts at editorLeft + 308 and is
        // 284 px wide.
        int rightColW = Math.max(40, editorRight() - rightColX - 8);

        for (FieldControl control : fieldControls) {
            ProfileOverrideFieldDescriptor descriptor = control.descriptor;
            // A label is drawn in the accent color when its draft differs from the override value.
            int color = isDraftModified(descriptor) ? COLOR_ACCENT : COLOR_TEXT;
            
            gfx.m_280488_(this.f_96547_, descriptor.label(), el, control.y + 6, color);
            
            gfx.m_280488_(this.f_96547_, "Base: " + clip(formatValue(snapshot.baseValues(), descriptor, false), leftColW), el, control.y + 18, COLOR_HINT);
            gfx.m_280488_(this.f_96547_, "Effective: " + clip(formatValue(snapshot.effectiveValues(), descriptor, false), leftColW), el, control.y + 30, COLOR_MUTED);
            
            String draftLabel = descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN
                    ? (draftBooleanInputs.getOrDefault(descriptor.id(), false) ? "true" : "false")
                    : currentDraftDisplay(descriptor);
            gfx.m_280488_(this.f_96547_, "Draft: " + clip(draftLabel, rightColW), rightColX, control.y + 18, COLOR_MUTED);
            
            gfx.m_280488_(this.f_96547_, clip(descriptor.description(), rightColW), rightColX, control.y + 30, COLOR_HINT);
        }
    }

    private void renderScrollIndicator(GuiGraphics gfx) {
        List<ProfileOverrideFieldDescriptor> descriptors = getVisibleDescriptors();
        int total = descriptors.size();
        int maxVisible = maxVisibleFields();
        if (total <= maxVisible) {
            return;
        }

        int trackX = right - 10;
        int trackTop = top + 92;
        int trackBottom = bottom - 118;
        int trackHeight = trackBottom - trackTop;

        // Track
        gfx.m_280509_(trackX, trackTop, trackX + 4, trackBottom, COLOR_SCROLLBAR_TRACK);

        // Thumb
        float thumbRatio = (float) maxVisible / total;
        int thumbHeight = Math.max(12, (int) (trackHeight * thumbRatio));
        // The early return guarantees total > maxVisible, so this never divides by zero. With a
        // 260 px track, 10 fields and 5 visible, the thumb is 130 px; at offset 5 it sits at
        // trackTop + 130.
        float scrollRatio = (float) fieldScrollOffset / (total - maxVisible);
        int thumbY = trackTop + (int) ((trackHeight - thumbHeight) * scrollRatio);
        gfx.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbHeight, COLOR_SCROLLBAR_THUMB);

        // Text info
        String rangeText = (fieldScrollOffset + 1) + "-" + Math.min(fieldScrollOffset + maxVisible, total) + "/" + total;
        gfx.m_280488_(this.f_96547_, rangeText, right - 14 - this.f_96547_.m_92895_(rangeText), bottom - 128, COLOR_HINT);
    }

    private void renderDirtyIndicator(GuiGraphics gfx) {
        // This walks every available descriptor on each draw.
        if (hasDirtyFields()) {
            gfx.m_280488_(this.f_96547_, "* Unsaved changes", editorLeft(), bottom - 34, COLOR_WARNING);
        }
    }

    private void renderStatusPanel(GuiGraphics gfx) {
        int el = editorLeft();
        int er = editorRight();
        int panelTop = bottom - 104;
        
        gfx.m_280509_(el, panelTop, er, bottom - 42, BG_SECTION); // The unsaved indicator is outside this panel
        gfx.m_280488_(this.f_96547_, "Server feedback", el + 8, panelTop + 6, COLOR_TEXT);

        int y = panelTop + 22;
        for (StatusLine line : collectStatusLines()) {
            gfx.m_280488_(this.f_96547_, clip(line.text(), er - el - 28), el + 8, y, line.color());
            y += 12;
            // Lines past bottom - 56 are dropped without notice, so long error lists are cut off.
            if (y > bottom - 56) {
                break;
            }
        }
    }

    private List<StatusLine> collectStatusLines() {
        List<StatusLine> lines = new ArrayList<>();

        // The waiting lines come first, then lastSaveResult. Snapshot warnings show only when no
        // result is held, and the two hint lines only when there are neither.
        if (waitingForSnapshot) {
            lines.add(new StatusLine("Waiting for the selected profile snapshot from the server.", COLOR_WARNING));
        }
        if (waitingForSave) {
            lines.add(new StatusLine("Waiting for save result from the server.", COLOR_WARNING));
        }

        if (lastSaveResult != null) {
            int summaryColor = lastSaveResult.success() ? COLOR_SUCCESS : COLOR_ERROR;
            lines.add(new StatusLine(lastSaveResult.summary(), summaryColor));
            if (!lastSaveResult.changedFieldIds().isEmpty()) {
                lines.add(new StatusLine("Changed: " + summarizeFieldIds(lastSaveResult.changedFieldIds()), COLOR_MUTED));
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
            lines.add(new StatusLine("Use Save to persist, or Save + Reapply to refresh live NPCs.", COLOR_HINT));
        }

        return lines;
    }

    /**
     * Known ids are shown by their catalog label; unknown ones by their raw id.
     */
    private String summarizeFieldIds(List<String> fieldIds) {
        List<String> labels = new ArrayList<>(fieldIds.size());
        for (String fieldId : fieldIds) {
            ProfileOverrideFieldDescriptor descriptor = ProfileOverrideFieldCatalog.get(fieldId);
            labels.add(descriptor != null ? descriptor.label() : fieldId);
        }
        return String.join(", ", labels);
    }

    @Nullable
    private ProfileOverrideEditorSnapshot.ProfileSummary getCurrentProfileSummary() {
        for (ProfileOverrideEditorSnapshot.ProfileSummary profile : snapshot.profiles()) {
            if (profile.profileId().equals(snapshot.selectedProfileId())) {
                return profile;
            }
        }
        return snapshot.profiles().isEmpty() ? null : snapshot.profiles().get(0);
    }

    private boolean isDraftModified(ProfileOverrideFieldDescriptor descriptor) {
        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            boolean draft = draftBooleanInputs.getOrDefault(descriptor.id(), false);
            boolean current = getBooleanAtPath(snapshot.overrideValues(), descriptor.path(), false);
            return draft != current;
        }

        // Both sides are trimmed, so a draft of " 5 " against an override of 5 is not a change.
        String draft = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
        String current = extractInputValue(snapshot.overrideValues(), descriptor).trim();
        return !draft.equals(current);
    }

    private String currentDraftDisplay(ProfileOverrideFieldDescriptor descriptor) {
        String raw = draftTextInputs.getOrDefault(descriptor.id(), "").trim();
        // A blank draft is shown as "inherit", which matches buildDraftTag leaving its key out.
        return raw.isEmpty() ? "inherit" : raw;
    }

    /**
     * Turns a stored value into the same text the boxes use. Lists are joined with "; ", so
     * splitting them again gives back the same tokens.
     */
    private String extractInputValue(CompoundTag source, ProfileOverrideFieldDescriptor descriptor) {
        Object value = getPathValue(source, descriptor.path());
        if (value == null) {
            return "";
        }

        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            return toBooleanString(value);
        }

        if (value instanceof List<?> list) {
            List<String> tokens = new ArrayList<>(list.size());
            for (Object element : list) {
                tokens.add(String.valueOf(element));
            }
            return String.join("; ", tokens);
        }

        if (value instanceof Number number) {
            if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.INTEGER) {
                return Integer.toString(number.intValue());
            }
            return formatDecimal(number.doubleValue(), descriptor.step());
        }

        return String.valueOf(value);
    }

    private String formatValue(CompoundTag source, ProfileOverrideFieldDescriptor descriptor, boolean forDraft) {
        Object value = getPathValue(source, descriptor.path());
        if (value == null) {
            // Every caller passes false, so a missing value prints as "-". An empty list prints as
            // "[]", not as blank text.
            return forDraft ? "inherit" : "-";
        }

        if (descriptor.valueType() == ProfileOverrideFieldDescriptor.ValueType.BOOLEAN) {
            return toBooleanString(value);
        }

        if (value instanceof List<?> list) {
            List<String> tokens = new ArrayList<>(list.size());
            for (Object element : list) {
                tokens.add(String.valueOf(element));
            }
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

    private static String formatCategoryName(ProfileOverrideFieldDescriptor.Category category) {
        // The switch has no default, so every Category constant needs a case here.
        return switch (category) {
            case CORE -> "Core";
            case ATTRIBUTES -> "Attributes";
            case STATS -> "Stats";
            case SKILLS -> "Skills";
            case AI -> "AI";
            case PASSIVES -> "Passives";
        };
    }

    private static Component buildBooleanLabel(ProfileOverrideFieldDescriptor descriptor, boolean value) {
        return Component.m_237113_(descriptor.label() + ": " + (value ? "ON" : "OFF"));
    }

    private boolean getBooleanAtPath(CompoundTag root, String path, boolean fallback) {
        Object value = getPathValue(root, path);
        if (value == null) {
            return fallback;
        }
        // Numeric values are true when nonzero. Other values go through Boolean.parseBoolean, so
        // any text except "true" in any letter case reads as false.
        if (value instanceof Number number) {
            return number.intValue() != 0;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    @Nullable
    private static Object getPathValue(CompoundTag root, String path) {
        // Each segment of the dotted path must name an existing compound. A missing key, or a
        // non-compound partway along the path, returns null.
        String[] segments = path.split("\\.");
        Tag current = root;
        for (String segment : segments) {
            if (!(current instanceof CompoundTag compoundTag) || !compoundTag.m_128441_(segment)) {
                return null;
            }
            current = compoundTag.m_128423_(segment);
        }

        // A list leaf becomes a List<String> of its elements read with m_128778_, which
        // extractInputValue and formatValue then join.
        if (current instanceof ListTag listTag) {
            List<String> values = new ArrayList<>(listTag.size());
            for (int index = 0; index < listTag.size(); index++) {
                values.add(listTag.m_128778_(index));
            }
            return values;
        }

        if (current instanceof NumericTag numericTag) {
            return numericTag.m_8103_();
        }
        if (current instanceof StringTag stringTag) {
            return stringTag.m_7916_();
        }
        // Other tag types fall back to the text that m_7916_ returns.
        return current.m_7916_();
    }

    private static void putIntAtPath(CompoundTag root, String path, int value) {
        // resolveParent creates any missing intermediate compounds, so the first write to "a.b"
        // also creates "a".
        PathTarget pathTarget = resolveParent(root, path);
        pathTarget.parent().m_128405_(pathTarget.leaf(), value);
    }

    private static void putDoubleAtPath(CompoundTag root, String path, double value) {
        PathTarget pathTarget = resolveParent(root, path);
        pathTarget.parent().m_128347_(pathTarget.leaf(), value);
    }

    private static void writeStringList(CompoundTag root, String path, List<String> values) {
        // An empty token list writes no key, so input such as ";;" acts the same as a blank draft.
        if (values.isEmpty()) {
            return;
        }

        ListTag listTag = new ListTag();
        for (String value : values) {
            listTag.add(StringTag.m_129297_(value));
        }

        PathTarget pathTarget = resolveParent(root, path);
        pathTarget.parent().m_128365_(pathTarget.leaf(), listTag);
    }

    private static PathTarget resolveParent(CompoundTag root, String path) {
        String[] segments = path.split("\\.");
        CompoundTag current = root;
        // Every segment except the last is walked. An existing compound is reused, so sibling
        // fields add to it; anything else there is replaced by a new compound. "a.b.c" returns the
        // compound at a.b with leaf "c"; a path with no dot returns root itself.
        for (int index = 0; index < segments.length - 1; index++) {
            String segment = segments[index];
            // 10 = compound tag type id
            CompoundTag next = current.m_128425_(segment, 10) ? current.m_128469_(segment) : new CompoundTag();
            current.m_128365_(segment, next);
            current = next;
        }
        return new PathTarget(current, segments[segments.length - 1]);
    }

    private static List<String> splitSimpleTokens(String raw) {
        // "x, y;;z" gives [x, y, z]: empty pieces are dropped after trimming.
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

    private static List<String> splitStructuredTokens(String raw) {
        // "a=1, b; c=2" gives ["a=1, b", "c=2"], because commas do not split here.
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
        // A step of 1 prints a rounded integer. A step below 0.1 prints two decimals, so 3.14159
        // with step 0.01 gives "3.14". Anything else, including a null step, prints one decimal.
        // Locale.ROOT keeps "." as the separator, so Double.parseDouble reads the text back.
        if (step != null && Math.abs(step - 1.0D) < 1.0E-6D) {
            return Integer.toString((int) Math.round(value));
        }
        if (step != null && step < 0.1D) {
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
        // The text is cut to the given pixel width using f_96547_, the same object used to measure
        // and draw the text.
        return this.f_96547_.m_92834_(text, width);
    }

    /**
     * The compound that owns the final key, together with that key.
     */
    private record PathTarget(CompoundTag parent, String leaf) {
    }

    private record StatusLine(String text, int color) {
    }

    /**
     * A built row, kept so rendering and input capture can find its descriptor, its y and its text
     * box. Boolean rows store a null box, which is why every loop over fieldControls checks for
     * null.
     */
    private static final class FieldControl {
        private final ProfileOverrideFieldDescriptor descriptor;
        /**
         * The top of the row. renderFieldMetadata draws at y + 6, y + 18 and y + 30.
         */
        private final int y;
        @Nullable
        private final EditBox input;

        private FieldControl(ProfileOverrideFieldDescriptor descriptor, int y, @Nullable EditBox input) {
            this.descriptor = descriptor;
            this.y = y;
            this.input = input;
        }

        private static FieldControl booleanControl(ProfileOverrideFieldDescriptor descriptor, int y, Button toggleButton, boolean currentValue) {
            return new FieldControl(descriptor, y, null);
        }

        private static FieldControl textControl(
                ProfileOverrideFieldDescriptor descriptor,
                int y,
                EditBox input,
                @Nullable Button minus,
                @Nullable Button plus,
                Button clear
        ) {
            return new FieldControl(descriptor, y, input);
        }
    }
}
