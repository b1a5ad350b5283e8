/*
 * Builds an in-game panel that edits client-side render profiles held in static registries and
 * sends them to the server when the user saves. Each build clears the widget lists and collects
 * the active tab's rows as deferred builders. It then places only the rows that fit below
 * CONTENT_TOP, starting at scrollIndex, so scrolling and every value change go through
 * rebuildScreen. Controls write directly into the live profile objects and add the current tab to
 * dirtyTabs; Save and Save All send each dirty registry's export tag in a C2S packet. A viewport
 * to the right shows a GeckoLib entity on the Render tab, an icon strip on Marks and fixed notes
 * on the other tabs. The entity preview runs its own animation clock based on the level's m_46467_
 * counter.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.fx.ClientEffectManager;
import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalProfile;
import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalRegistry;
import io.github.dramebex.kimetsucraft.client.fx.SlashFxProfile;
import io.github.dramebex.kimetsucraft.client.fx.SlashFxRegistry;
import io.github.dramebex.kimetsucraft.client.fx.SlashFxRuntime;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderProfile;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderRegistry;
import io.github.dramebex.kimetsucraft.client.render.EntityRenderProfile;
import io.github.dramebex.kimetsucraft.client.render.GeckoRenderTunerRegistry;
import io.github.dramebex.kimetsucraft.client.render.KCRenderTypes;
import io.github.dramebex.kimetsucraft.client.render.WaterDragonRenderLightMode;
import io.github.dramebex.kimetsucraft.client.render.item.SwordRenderProfile;
import io.github.dramebex.kimetsucraft.client.render.item.SwordRenderRegistry;
import io.github.dramebex.kimetsucraft.entity.GeckoRenderTunerVariants;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_ManageWaterDragonPreview;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveMarksRenderConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveRenderTunerConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveSheetFxGlobalConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveSlashFxConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveSwordRenderConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Visual tuner screen with Render/Slash FX/SheetFX/Marks/Sword tabs, per-tab dirty tracking,
 * Save / Save All, and an embedded GUI preview on some tabs.
 */
public class KCVisualTunerScreen extends Screen {
    /**
     * Consumed only by renderEntityPreview: scale = min(vpW / visibleWidth, vpH / visibleHeight) ×
     * fitRatio × previewZoom, and the model is shifted down the viewport by scale × centerYOffset.
     * previewFrame falls back to the water frame for every variant it does not match.
     */
    private static final PreviewFrame WATER_DRAGON_PREVIEW_FRAME = new PreviewFrame(19.0F, 7.5F, 3.25F, 0.84F);
    private static final PreviewFrame FLAME_DRAGON_PREVIEW_FRAME = new PreviewFrame(41.0F, 8.0F, 2.0F, 0.82F);
    private static final PreviewFrame ZENITSU_DRAGON_PREVIEW_FRAME = new PreviewFrame(12.0F, 4.5F, 0.4F, 0.86F);

    // Tab most recently opened.
    private static Tab lastUsedTab = Tab.RENDER;

    /**
     * id is matched case-insensitively by fromId. label appears on the tab button and in the panel
     * title, with "*" or "(unsaved)" added while the tab is dirty.
     */
    private enum Tab {
        RENDER("render", "Render"),
        SLASH("slash", "Slash FX"),
        SHEETFX("sheetfx", "SheetFX"),
        MARKS("marks", "Marks"),
        SWORD("sword", "Sword");

        private final String id;
        private final String label;

        Tab(String id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * A blank, null or unmatched id all resolve to lastUsedTab. Because that field is static,
         * it carries over to the next screen instance, so a new screen opened without a valid id
         * starts on the tab used last.
         */
        private static Tab fromId(@Nullable String id) {
            if (id != null && !id.isBlank()) {
                for (Tab tab : Tab.values()) {
                    if (tab.id.equalsIgnoreCase(id)) {
                        return tab;
                    }
                }
                // Unknown id: fall back to last used tab
                return lastUsedTab == null ? RENDER : lastUsedTab;
            }
            return lastUsedTab == null ? RENDER : lastUsedTab;
        }
    }

    /**
     * The variant, breath and sword selections pick which profile each accessor returns. Changing
     * them only rebuilds the rows and never marks a tab dirty, because it changes what is shown
     * rather than any config value.
     */
    private Tab activeTab;
    private String activeVariant;
    private BreathType activeBreath;
    /**
     * SwordRenderRegistry.SWORD_IDS must be non-empty, because get(0) runs while the screen is
     * constructed.
     */
    private String activeSword = SwordRenderRegistry.SWORD_IDS.get(0);
    private boolean followPlayer = false;

    // Dirty tracking per tab (drives Save * and Save All)
    private final EnumSet<Tab> dirtyTabs = EnumSet.noneOf(Tab.class);

    // GUI preview (Render tab)
    private GeckoVisualEntity previewEntity;
    /**
     * Camera state for the GUI preview, kept in degrees and screen units. Only resetPreviewCamera
     * puts it back to the defaults; rebuilds keep it, so switching presets does not move the view.
     */
    private float previewYaw = 0.0F;
    private float previewPitch = 0.0F;
    private float previewZoom = 1.0F;
    private float previewOffsetX = 0.0F;
    private float previewOffsetY = 0.0F;
    /**
     * Set on mouse press over the preview and cleared on release of the same button anywhere on
     * screen. While a flag is set, drags rotate or pan even after the pointer leaves the viewport.
     */
    private boolean isRotatingPreview = false;
    private boolean isMovingPreview = false;

    /**
     * frozenTick is the tick shown while paused. While playing, it is kept equal to the live tick,
     * so pausing or stepping continues from the current frame. previewStartGameTick of -1 means
     * the clock will be re-anchored on its next read.
     */
    private boolean animPaused = false;
    private int frozenTick = 0;
    private long previewStartGameTick = -1L;

    /**
     * Five mark types drawn side by side in the Marks preview strip, each using its level-5
     * texture.
     */
    private static final List<MarkId> PREVIEW_MARKS = List.of(
            MarkId.FIRE,
            MarkId.STASIS,
            MarkId.ROOT,
            MarkId.SUPER_ARMOR,
            MarkId.PRIORITY_SHIELD);

    /**
     * All layout is in fixed units, because m_7856_ forces the GUI scale to 1 through
     * guiScaleOverride before anything is placed.
     */
    private static final int PANEL_W = 380;
    private static final int PANEL_X = 4;
    private static final int PANEL_Y = 4;
    private static final int ROW_H = 22;
    private static final int SECTION_H = 12;
    private static final int BUTTON_ROW_H = 20;
    private static final int SPACER_H = 4;

    private static final int LABEL_W = 128;
    /**
     * Control column: CTRL_X + CTRL_W = 376, which equals PANEL_X + PANEL_W - 8. A number row uses
     * a 176-wide slider ending at 316 and a 56-wide box from 320 to 376, leaving a gap of 4.
     */
    private static final int CTRL_X = 140;
    private static final int CTRL_W = 236;
    private static final int SLIDER_W = 176;
    private static final int BOX_W = 56;
    /**
     * Rows start here, below the title and the tab bar at y 26, and end at contentBottom.
     */
    private static final int CONTENT_TOP = 48;
    private static final int FOOTER_H = 18;

    private static final int COLOR_DISABLED = 0xFF6E655A;

    /**
     * labels and swatches are filled by row builders during layoutRows and drawn in m_88315_.
     * pendingRows holds every row of the active tab, visible or not. All three are cleared at the
     * start of each build.
     */
    private final List<LabelRow> labels = new ArrayList<>();
    private final List<Swatch> swatches = new ArrayList<>();
    private final List<PendingRow> pendingRows = new ArrayList<>();
    /**
     * panelH is recomputed on every build from f_96544_, so footerY and contentBottom follow it.
     */
    private int panelH;

    /**
     * scrollIndex is the index of the first row shown, not a pixel offset. It survives rebuilds so
     * edits keep the scroll position, and switchTab resets it to 0.
     */
    private int scrollIndex;
    private int visibleRowCount;

    /**
     * Holds the GUI scale that was in place before the screen forced scale 1, so restoreGuiScale
     * can put it back.
     */
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    /**
     * The variant is normalized and the breath parsed here, so an invalid argument still yields a
     * usable selection. The tab that is finally resolved becomes lastUsedTab immediately.
     */
    public KCVisualTunerScreen(@Nullable String initialTabId, @Nullable String renderVariant, @Nullable String breathName) {
        super(Component.m_237113_("Visual Tuner"));
        this.activeTab = Tab.fromId(initialTabId);
        this.activeVariant = GeckoRenderTunerVariants.normalizeVariant(renderVariant);
        this.activeBreath = parseBreath(breathName);
        // Remember the opened tab as last used so unknown ids fall back to it.
        lastUsedTab = this.activeTab;
    }

    // ==================== active-profile accessors ====================

    private EntityRenderProfile renderProfile() {
        // Looked up on every call instead of being cached. Lambdas that call renderProfile() at
        // click time therefore act on whichever variant is active then.
        return GeckoRenderTunerRegistry.getProfile(activeVariant);
    }

    private SlashFxProfile slashProfile() {
        return SlashFxRegistry.getProfile(activeBreath);
    }

    private SheetFxGlobalProfile sheetFxProfile() {
        return SheetFxGlobalRegistry.get();
    }

    private MarksRenderProfile marksProfile() {
        return MarksRenderRegistry.get();
    }

    private SwordRenderProfile swordProfile() {
        return SwordRenderRegistry.getProfile(activeSword);
    }

    private static String friendlySwordName(String id) {
        return switch (id) {
            case "water_nichirin" -> "Water Nichirin";
            case "flame_nichirin" -> "Flame Nichirin";
            case "thunder_nichirin" -> "Thunder Nichirin";
            case "black_nichirin" -> "Black Nichirin";
            default -> id;
        };
    }

    /**
     * Every build starts from empty lists and recollects only the active tab's rows. Row builders
     * capture values as they run, so a changed value appears only after another build.
     */
    @Override
    protected void m_7856_() {
        enforceGuiScaleOne();
        labels.clear();
        swatches.clear();
        pendingRows.clear();
        // With PANEL_Y at 4, the panel ends 4 units before f_96544_. For example, f_96544_ = 300
        // gives panelH 292.
        panelH = this.f_96544_ - 8;

        // Creates the preview entity only when none exists yet, so ordinary rebuilds keep the same
        // entity and its animation state.
        buildPreviewEntity();

        // Rows are collected first and placed by layoutRows, which needs the complete pendingRows
        // list to work out the scroll limit. The footer is added last.
        addTabBar(26);
        switch (activeTab) {
            case RENDER -> collectRenderRows();
            case SLASH -> collectSlashRows();
            case SHEETFX -> collectSheetFxRows();
            case MARKS -> collectMarksRows();
            case SWORD -> collectSwordRows();
        }
        layoutRows();
        addFooter();
    }

    // ==================== tab bar ====================

    private void addTabBar(int y) {
        int x = PANEL_X + 8;
        int totalW = PANEL_W - 16;
        int gap = 3;
        int tabCount = Tab.values().length;
        // Five tabs share 364 units with 3-unit gaps: (364 - 12) / 5 = 70 each. Integer division
        // leaves the remainder unused on the right.
        int w = (totalW - gap * (tabCount - 1)) / tabCount;
        for (int i = 0; i < tabCount; i++) {
            Tab tab = Tab.values()[i];
            boolean dirty = dirtyTabs.contains(tab);
            AbstractWidget btn = KCScreenTheme.createButton(
                    x + i * (w + gap),
                    y,
                    w,
                    18,
                    Component.m_237113_(dirty ? tab.label + "*" : tab.label),
                    b -> switchTab(tab),
                    tab == activeTab ? KCScreenTheme.ButtonVariant.PRIMARY : KCScreenTheme.ButtonVariant.CONTROL);
            this.m_142416_(btn);
        }
    }

    // ==================== footer ====================

    private void addFooter() {
        int y = footerY();
        int x = PANEL_X + 8;
        int totalW = PANEL_W - 16;
        int gap = 4;
        // Three footer buttons: (364 - 8) / 3 = 118 wide each, with gaps of 4.
        int w = (totalW - gap * 2) / 3;
        boolean dirty = dirtyTabs.contains(activeTab);
        AbstractWidget saveBtn = KCScreenTheme.createButton(
                x,
                y,
                w,
                18,
                Component.m_237113_(dirty ? "Save *" : "Save"),
                b -> saveActiveTab(),
                dirty ? KCScreenTheme.ButtonVariant.PRIMARY_EMPHASIS : KCScreenTheme.ButtonVariant.PRIMARY);
        this.m_142416_(saveBtn);
        AbstractWidget saveAllBtn = KCScreenTheme.createButton(
                x + w + gap,
                y,
                w,
                18,
                Component.m_237113_("Save All (" + dirtyTabs.size() + ")"),
                b -> saveAllDirtyTabs(),
                KCScreenTheme.ButtonVariant.SECONDARY);
        // Save All stays clickable only while some tab is dirty. The count in its label comes from
        // dirtyTabs.size() when the footer is built.
        applyGate(saveAllBtn, Gate.when(!dirtyTabs.isEmpty(), "No tab has unsaved changes"));
        this.m_142416_(saveAllBtn);
        AbstractWidget closeBtn = KCScreenTheme.createButton(
                x + (w + gap) * 2,
                y,
                w,
                18,
                Component.m_237113_("Close"),
                b -> this.m_7379_());
        this.m_142416_(closeBtn);
    }

    private int footerY() {
        // Example: panelH 292 gives 4 + 292 - 8 - 18 = 270, and contentBottom is 6 less, at 264.
        return PANEL_Y + panelH - 8 - FOOTER_H;
    }

    private int contentBottom() {
        return footerY() - 6;
    }

    // ==================== row registry ====================

    private void addRow(int height, IntConsumer builder) {
        // The builder receives the y chosen by layoutRows. It runs only if the row lands inside
        // the viewport, so rows above scrollIndex or below the fold create no widgets and no
        // labels.
        pendingRows.add(new PendingRow(height, builder));
    }

    /**
     * Places rows top-down from scrollIndex and stops at the first row that would cross
     * contentBottom. A tall row can therefore end the list even if shorter rows after it would
     * still fit.
     */
    private void layoutRows() {
        int viewportHeight = contentBottom() - CONTENT_TOP;
        // The upper limit comes from maxScrollIndex, so an index left over from a longer list or
        // from wheel input cannot start the view past the last screenful.
        scrollIndex = Mth.m_14045_(scrollIndex, 0, maxScrollIndex(viewportHeight));

        int y = CONTENT_TOP;
        visibleRowCount = 0;
        for (int i = scrollIndex; i < pendingRows.size(); i++) {
            PendingRow row = pendingRows.get(i);
            // Uses contentBottom rather than CONTENT_TOP + viewportHeight, but both give the same
            // value.
            if (y + row.height() > contentBottom()) {
                break;
            }
            row.builder().accept(y);
            y += row.height();
            visibleRowCount++;
        }
    }

    /**
     * Sums row heights from the bottom up and returns the smallest start index whose rows all fit.
     * Example: heights 22, 22, 22 and a viewport of 50: the sum reaches 66 at index 0, so it
     * returns 1, and rows 1 and 2 (44) fit. If everything fits, it returns 0.
     */
    private int maxScrollIndex(int viewportHeight) {
        int used = 0;
        for (int i = pendingRows.size() - 1; i >= 0; i--) {
            used += pendingRows.get(i).height();
            if (used > viewportHeight) {
                return i + 1;
            }
        }
        return 0;
    }

    // ==================== render tab (GeckoLib entity tuning) ====================

    private void collectRenderRows() {
        // Profile values are read once here for labels and gates. Row setters still write into
        // this same profile object.
        EntityRenderProfile profile = renderProfile();
        boolean tuning = profile.isEnabled();
        WaterDragonRenderLightMode mode = profile.getLightMode();
        boolean overlayOn = profile.isOverlayEnabled();
        boolean overlayFullbright = profile.isOverlayFullbright();
        // The Min Block/Sky Light floor is used by every mode except VANILLA and FULLBRIGHT_HARD.
        // minLightGate also enables it when a non-fullbright overlay is on.
        boolean modeUsesFloor = mode != WaterDragonRenderLightMode.VANILLA
                && mode != WaterDragonRenderLightMode.FULLBRIGHT_HARD;

        // Each gate disables the controls it covers and explains why in a tooltip.
        Gate tuningGate = Gate.when(tuning, "Enable Tuning is OFF");
        // Gate.and keeps the first failing reason. With tuning OFF and mode VANILLA, the tooltip
        // reads "Enable Tuning is OFF", not the mode message.
        Gate minLightGate = tuningGate.and(Gate.when(modeUsesFloor || (overlayOn && !overlayFullbright),
                "Not used by mode " + mode.label() + " nor by the current overlay"));
        Gate softBlendGate = tuningGate.and(
                Gate.when(mode == WaterDragonRenderLightMode.SOFT_BLEND, "Only used by mode Soft Blend"));
        Gate adaptiveMinGate = tuningGate.and(
                Gate.when(mode == WaterDragonRenderLightMode.CUSTOM_ADAPTIVE, "Only used by mode Custom Adaptive"));
        Gate adaptiveMaxGate = tuningGate.and(Gate.when(
                mode == WaterDragonRenderLightMode.ADAPTIVE_BLEND
                        || mode == WaterDragonRenderLightMode.CUSTOM_ADAPTIVE,
                "Only used by modes Adaptive Blend and Custom Adaptive"));
        Gate skyPenaltyGate = tuningGate.and(Gate.when(
                mode == WaterDragonRenderLightMode.CUSTOM_ADAPTIVE || overlayOn,
                "Only used by mode Custom Adaptive and by the overlay alpha"));
        Gate overlayGate = tuningGate.and(Gate.when(overlayOn, "Overlay is OFF"));
        Gate overlayLiftGate = overlayGate.and(Gate.when(!overlayFullbright,
                "Overlay Fullbright is ON, so the overlay light is already maxed"));

        sectionRow("Entity");
        List<String> variants = GeckoRenderTunerVariants.knownVariants();
        // Cycling the variant replaces previewEntity with a new entity when a level exists, or
        // null otherwise, and resets the camera and animation clock. The old entity's pose and
        // tick are not carried over.
        selectorRow("Entity", friendlyName(activeVariant), variants.size(), variants.indexOf(activeVariant),
                step -> {
                    activeVariant = cycle(variants, activeVariant, step);
                    ClientLevel data = Minecraft.m_91087_().f_91073_;
                    previewEntity = data != null ? buildPreviewEntityFor(activeVariant, data) : null;
                    resetPreviewCamera();
                    rebuildScreen();
                });

        spacerRow();
        sectionRow("Presets");
        // Preset actions go through mutating, so they mark the Render tab dirty and rebuild. They
        // call renderProfile() on click rather than using the captured profile.
        buttonsRow(List.of(
                new ButtonSpec("Gameplay", mutating(() -> renderProfile().applyCurrentGameplayPreset()),
                        KCScreenTheme.ButtonVariant.PRIMARY),
                new ButtonSpec("Vanilla", mutating(() -> renderProfile().applyVanillaPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY),
                new ButtonSpec("Fullbright", mutating(() -> renderProfile().applyFullbrightPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY),
                new ButtonSpec("Light Floor", mutating(() -> renderProfile().applyLightFloorPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY)));
        buttonsRow(List.of(
                new ButtonSpec("Soft Blend", mutating(() -> renderProfile().applySoftBlendPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY),
                new ButtonSpec("Adapt + Ovl", mutating(() -> renderProfile().applyAdaptiveOverlayPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY),
                new ButtonSpec("Night Lift", mutating(() -> renderProfile().applyNightLiftPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY),
                new ButtonSpec("Emissive", mutating(() -> renderProfile().applyEmissiveGlowPreset()),
                        KCScreenTheme.ButtonVariant.SECONDARY)));

        spacerRow();
        sectionRow("Base Light");
        // Gate.ON keeps this toggle usable even while tuningGate disables everything that depends
        // on it, so tuning can always be turned back on.
        toggleRow("Enable Tuning", profile.isEnabled(), profile::setEnabled, Gate.ON);
        // Inverted: the row shows ON when flat shading is off, and pressing it stores the
        // negation. It is disabled when KCRenderTypes reports the flat shader is unavailable.
        toggleRow("Shading", !profile.isFlatShading(), v -> profile.setFlatShading(!v),
                Gate.when(KCRenderTypes.isFlatShaderAvailable(),
                        "The flat shader failed to load; shading cannot be turned off"));
        // Advances to the next light mode and rebuilds, so every mode-based gate above is
        // recalculated for the new mode.
        cycleRow("Mode", profile.getLightMode().label(),
                () -> renderProfile().setLightMode(renderProfile().getLightMode().next()), tuningGate);
        intRow("Min Block Light", profile.getMinBlockLight(), 0, 15, 1, profile::setMinBlockLight, minLightGate);
        intRow("Min Sky Light", profile.getMinSkyLight(), 0, 15, 1, profile::setMinSkyLight, minLightGate);
        floatRow("Soft Blend", profile.getSoftBlendAmount(), 0.0F, 1.0F, 0.05F, profile::setSoftBlendAmount, softBlendGate);
        floatRow("Adaptive Min", profile.getAdaptiveMinLift(), 0.0F, 1.0F, 0.05F, profile::setAdaptiveMinLift, adaptiveMinGate);
        floatRow("Adaptive Max", profile.getAdaptiveMaxLift(), 0.0F, 1.0F, 0.05F, profile::setAdaptiveMaxLift, adaptiveMaxGate);
        floatRow("Sky Penalty", profile.getSkyPenalty(), 0.0F, 1.0F, 0.05F, profile::setSkyPenalty, skyPenaltyGate);

        spacerRow();
        sectionRow("Glow / Overlay");
        toggleRow("Overlay", profile.isOverlayEnabled(), profile::setOverlayEnabled, tuningGate);
        toggleRow("Overlay Fullbright", profile.isOverlayFullbright(), profile::setOverlayFullbright, overlayGate);
        floatRow("Overlay Alpha", profile.getOverlayAlpha(), 0.0F, 1.0F, 0.02F, profile::setOverlayAlpha, overlayGate);
        floatRow("Overlay Lift", profile.getOverlayLiftAmount(), 0.0F, 1.0F, 0.05F, profile::setOverlayLiftAmount, overlayLiftGate);
        // The only Render slider with a range starting at 1.0F (up to 1.5F), unlike the 0..1 lifts
        // above it.
        floatRow("Overlay Color Lift", profile.getOverlayColorLift(), 1.0F, 1.5F, 0.02F,
                profile::setOverlayColorLift, overlayGate);

        spacerRow();
        sectionRow("GUI Preview");
        hintRow("Left drag rotate | Right drag pan | Wheel zoom");
        // Animation controls apply only to the GUI preview entity and never mark the tab dirty.
        addAnimScrubRow();
        buttonsRow(List.of(new ButtonSpec("Reset View", () -> {
            resetPreviewCamera();
            rebuildScreen();
        }, KCScreenTheme.ButtonVariant.SECONDARY)));

        spacerRow();
        sectionRow("World Preview");
        // followPlayer is a screen field and is not saved. It is read when a Spawn, Respawn or
        // Despawn button sends its packet.
        toggleRow("Follow Player", followPlayer, value -> followPlayer = value, Gate.ON);
        buttonsRow(List.of(
                new ButtonSpec("Spawn", () -> sendPreviewAction(C2S_ManageWaterDragonPreview.Action.SPAWN),
                        KCScreenTheme.ButtonVariant.PRIMARY),
                new ButtonSpec("Respawn", () -> sendPreviewAction(C2S_ManageWaterDragonPreview.Action.RESPAWN),
                        KCScreenTheme.ButtonVariant.SECONDARY),
                new ButtonSpec("Despawn", () -> sendPreviewAction(C2S_ManageWaterDragonPreview.Action.DESPAWN),
                        KCScreenTheme.ButtonVariant.SECONDARY)));
    }

    // ==================== slash tab ====================

    private void collectSlashRows() {
        SlashFxProfile profile = slashProfile();
        boolean globalEmissive = sheetFxProfile().isEmissive();
        // The two enable toggles use Gate.ON, while every setting under them uses these gates, so
        // each section can be switched back on while its settings are greyed out.
        Gate worldGate = Gate.when(profile.isEnabled(), "3D Slash is OFF");
        Gate screenGate = Gate.when(profile.isScreenSlashEnabled(), "Screen Slash is OFF");

        sectionRow("Breath");
        List<BreathType> breaths = SlashFxRegistry.supportedBreaths();
        // Changing breath rebuilds with that breath's profile and does not mark the tab dirty.
        selectorRow("Active Breath", friendlyBreathName(activeBreath),
                breaths.size(), breaths.indexOf(activeBreath), step -> {
                    activeBreath = cycle(breaths, activeBreath, step);
                    rebuildScreen();
                });

        spacerRow();
        sectionRow("3D Slash");
        toggleRow("Enabled", profile.isEnabled(), profile::setEnabled, Gate.ON);
        floatRow("Base Scale", profile.getBaseScale(), 0.1F, 12.0F, 0.25F, profile::setBaseScale, worldGate);
        floatRow("Reach Scale", profile.getReachScaleFactor(), 0.0F, 2.0F, 0.05F, profile::setReachScaleFactor, worldGate);
        floatRow("Yaw Spread", profile.getYawSpreadDeg(), 0.0F, 180.0F, 5.0F, profile::setYawSpreadDeg, worldGate);
        floatRow("Pitch Jitter", profile.getPitchJitterDeg(), 0.0F, 90.0F, 5.0F, profile::setPitchJitterDeg, worldGate);
        floatRow("Offset Distance", profile.getOffsetDistance(), 0.0F, 4.0F, 0.1F, profile::setOffsetDistance, worldGate);
        floatRow("Offset Yaw", profile.getOffsetYawDeg(), -180.0F, 180.0F, 5.0F, profile::setOffsetYawDeg, worldGate);
        floatRow("Offset Pitch", profile.getOffsetPitchDeg(), -90.0F, 90.0F, 5.0F, profile::setOffsetPitchDeg, worldGate);
        intRow("Ticks / Frame", profile.getTicksPerFrame(), 1, 10, 1, profile::setTicksPerFrame, worldGate);
        cycleRow("Alpha Curve", profile.getAlphaCurve().label(),
                () -> slashProfile().setAlphaCurve(slashProfile().getAlphaCurve().next()), worldGate);
        cycleRow("Scale Curve", profile.getScaleCurve().label(),
                () -> slashProfile().setScaleCurve(slashProfile().getScaleCurve().next()), worldGate);
        floatRow("Spin / Tick", profile.getSpinDegPerTick(), -30.0F, 30.0F, 1.0F, profile::setSpinDegPerTick, worldGate);
        // Disabled while the global SheetFX emissive flag is on. The stored per-breath value
        // remains, but the tooltip says it is overridden.
        toggleRow("Emissive", profile.isEmissive(), profile::setEmissive,
                worldGate.and(Gate.when(!globalEmissive, "Forced ON by SheetFX -> Emissive")));
        hintRow("Base Scale overrides the SheetFX Base Size for slashes.");

        spacerRow();
        sectionRow("Screen Slash");
        toggleRow("Enabled", profile.isScreenSlashEnabled(), profile::setScreenSlashEnabled, Gate.ON);
        cycleRow("Pattern",
                profile.getScreenPattern().label(),
                () -> slashProfile().setScreenPattern(slashProfile().getScreenPattern().next()), screenGate);
        floatRow("Duration", profile.getScreenDuration(), 0.1F, 2.0F, 0.05F, profile::setScreenDuration, screenGate);
        floatRow("Thickness", profile.getScreenThickness(), 0.5F, 12.0F, 0.25F, profile::setScreenThickness, screenGate);
        floatRow("Glow", profile.getScreenGlow(), 0.0F, 2.0F, 0.05F, profile::setScreenGlow, screenGate);
        hexRow("Color", profile.getScreenColor(), profile::setScreenColor, screenGate);

        spacerRow();
        sectionRow("Preview");
        // The preview buttons only trigger SlashFxRuntime, so they neither mark dirty nor rebuild.
        // Reset Breath goes through mutating because it replaces profile values.
        buttonsRow(List.of(
                new ButtonSpec("3D Preview", () -> SlashFxRuntime.previewWorldSlash(activeBreath),
                        KCScreenTheme.ButtonVariant.PRIMARY, worldGate),
                new ButtonSpec("Screen Preview", () -> SlashFxRuntime.previewScreenSlash(activeBreath),
                        KCScreenTheme.ButtonVariant.SECONDARY, screenGate),
                new ButtonSpec("Reset Breath", mutating(() -> SlashFxRegistry.resetProfile(activeBreath)),
                        KCScreenTheme.ButtonVariant.SECONDARY)));
    }

    // ==================== sheetfx tab ====================

    private void collectSheetFxRows() {
        SheetFxGlobalProfile profile = sheetFxProfile();

        sectionRow("Dynamic Type Defaults");
        hintRow("Baked into each effect type on first use; edits re-bake them.");
        // Geometry and timing setters are wrapped so that each change also clears
        // ClientEffectManager's dynamic types, which makes them bake again on next use.
        floatRow("Sheet FPS", profile.getSheetFps(), 0.1F, 60.0F, 0.5F,
                rebakeFloat(profile::setSheetFps), Gate.ON);
        intRow("Folder Ticks / Frame", profile.getFolderTicksPerFrame(), 1, 20, 1,
                rebakeInt(profile::setFolderTicksPerFrame), Gate.ON);
        floatRow("Base Size", profile.getBaseSize(), 0.01F, 16.0F, 0.1F,
                rebakeFloat(profile::setBaseSize), Gate.ON);
        toggleRow("Billboard", profile.isBillboard(), rebakeBoolean(profile::setBillboard), Gate.ON);
        toggleRow("Double Sided", profile.isDoubleSided(), rebakeBoolean(profile::setDoubleSided), Gate.ON);
        toggleRow("Depth Write", profile.isDepthWrite(), rebakeBoolean(profile::setDepthWrite), Gate.ON);
        hintRow("Slashes ignore Base Size (Slash FX -> Base Scale wins).");

        spacerRow();
        sectionRow("Color / Glow");
        // Tint, brightness and emissive are not wrapped with a rebake, unlike the defaults above.
        hexRow("Tint Color", profile.getTintColor(), profile::setTintColor, Gate.ON);
        floatRow("Brightness", profile.getBrightness(), 0.0F, 4.0F, 0.1F, profile::setBrightness, Gate.ON);
        toggleRow("Emissive", profile.isEmissive(), profile::setEmissive, Gate.ON);
        hintRow("Emissive here forces every slash emissive too.");

        spacerRow();
        // Clears the dynamic types after resetting, because the reset also changes the baked
        // defaults.
        buttonsRow(List.of(new ButtonSpec("Reset To Defaults", mutating(() -> {
            SheetFxGlobalRegistry.resetToDefaults();
            ClientEffectManager.clearDynamicTypes();
        }), KCScreenTheme.ButtonVariant.SECONDARY)));
    }

    // ==================== marks tab ====================

    private void collectMarksRows() {
        MarksRenderProfile profile = marksProfile();
        // Read when the rows are built. The mode selector rebuilds afterwards, so the Text Topmost
        // gate follows the new mode.
        boolean textMode = profile.getRenderMode() == GameplayConfig.MarkerRenderMode.TEXT;

        sectionRow("Icon Layout");
        doubleRow("Icon Size", profile.getIconSize(), 4.0, 64.0, 1.0, profile::setIconSize, Gate.ON);
        doubleRow("Icon Spacing", profile.getIconSpacing(), 0.0, 128.0, 1.0, profile::setIconSpacing, Gate.ON);
        doubleRow("Y Offset", profile.getYOffset(), -2.0, 2.0, 0.02, profile::setYOffset, Gate.ON);
        doubleRow("Max Distance", profile.getMaxDistance(), 0.0, 1024.0, 4.0, profile::setMaxDistance, Gate.ON);

        spacerRow();
        sectionRow("Render");
        GameplayConfig.MarkerRenderMode[] modes = GameplayConfig.MarkerRenderMode.values();
        // Unlike the other selectors, this one changes config, so it marks the Marks tab dirty
        // itself. selectorRow does not do that.
        selectorRow("Mode", friendlyMarkerMode(profile.getRenderMode()), modes.length,
                profile.getRenderMode().ordinal(), step -> {
                    // Wraps with floorMod over the enum order. Example: with four modes at ordinal
                    // 0, a step of -1 gives floorMod(-1, 4) = 3.
                    int next = Math.floorMod(marksProfile().getRenderMode().ordinal() + step, modes.length);
                    marksProfile().setRenderMode(modes[next]);
                    markDirty();
                    rebuildScreen();
                });
        toggleRow("Hide Sneaking", profile.isHideWhenSneaking(), profile::setHideWhenSneaking, Gate.ON);
        toggleRow("Constant Light", profile.isConstantLight(), profile::setConstantLight, Gate.ON);
        doubleRow("Color Boost", profile.getColorBoost(), 0.0, 1.0, 0.05, profile::setColorBoost, Gate.ON);
        toggleRow("Text Topmost", profile.isTextTopmost(), profile::setTextTopmost,
                Gate.when(textMode, "Only used by mode Text"));
        hintRow("Color Boost is a multiplier: 1.00 keeps the raw texture colour.");

        spacerRow();
        buttonsRow(List.of(new ButtonSpec("Reset To Defaults", mutating(MarksRenderRegistry::resetToDefaults),
                KCScreenTheme.ButtonVariant.SECONDARY)));
    }

    // ==================== sword tab ====================

    private void collectSwordRows() {
        SwordRenderProfile profile = swordProfile();
        List<String> swords = SwordRenderRegistry.SWORD_IDS;

        sectionRow("Sword");
        selectorRow("Sword", friendlySwordName(activeSword), swords.size(), swords.indexOf(activeSword),
                step -> {
                    activeSword = cycle(swords, activeSword, step);
                    rebuildScreen();
                });

        spacerRow();
        sectionRow("Lighting");
        toggleRow("Emissive", profile.isEmissive(), profile::setEmissive, Gate.ON);
        // Disabled while emissive is ON. The hint and the side notes state that emissive forces
        // full brightness regardless of this floor.
        intRow("Min Light", profile.getMinLight(), 0, 15, 1, profile::setMinLight,
                Gate.when(!profile.isEmissive(), "Emissive is ON, which forces full brightness"));
        hintRow("Min Light is a floor per channel: 0 vanilla, 15 fullbright.");

        spacerRow();
        buttonsRow(List.of(new ButtonSpec("Reset To Defaults", mutating(SwordRenderRegistry::resetToDefaults),
                KCScreenTheme.ButtonVariant.SECONDARY)));
    }

    // ==================== button wiring ====================

    private void sendPreviewAction(C2S_ManageWaterDragonPreview.Action action) {
        // Sends the current followPlayer flag and activeVariant with the action. This does not
        // depend on which tab the row sits in, although it only appears on Render.
        KCNetwork.CHANNEL.sendToServer(new C2S_ManageWaterDragonPreview(action, followPlayer, activeVariant));
    }

    /**
     * Each rebake wrapper applies the value first and then clears the dynamic types, so the next
     * bake reads the new global value.
     */
    private FloatSetter rebakeFloat(FloatSetter setter) {
        return value -> {
            setter.set(value);
            ClientEffectManager.clearDynamicTypes();
        };
    }

    private IntSetter rebakeInt(IntSetter setter) {
        return value -> {
            setter.set(value);
            ClientEffectManager.clearDynamicTypes();
        };
    }

    private BooleanSetter rebakeBoolean(BooleanSetter setter) {
        return value -> {
            setter.set(value);
            ClientEffectManager.clearDynamicTypes();
        };
    }

    /**
     * Clicking the active tab does nothing. Otherwise the scroll resets, because row indices from
     * one tab have no meaning on another.
     */
    private void switchTab(Tab tab) {
        if (tab == activeTab) {
            return;
        }
        activeTab = tab;
        lastUsedTab = tab;
        scrollIndex = 0;
        rebuildScreen();
    }

    // ==================== preview animation scrub row ====================

    private void addAnimScrubRow() {
        // The first button's label and style come from animPaused at build time, so any action
        // that changes animPaused must rebuild for it to update.
        buttonsRow(List.of(
                new ButtonSpec(animPaused ? "Play" : "Pause", () -> {
                    if (animPaused) {
                        resumePreviewAnimation();
                    } else {
                        pausePreviewAnimation();
                    }
                    rebuildScreen();
                }, animPaused ? KCScreenTheme.ButtonVariant.PRIMARY : KCScreenTheme.ButtonVariant.CONTROL),
                new ButtonSpec("< 1t", () -> setFrozenPreviewTick(Math.max(0, frozenTick - 1)),
                        KCScreenTheme.ButtonVariant.CONTROL),
                new ButtonSpec("1t >", () -> setFrozenPreviewTick(frozenTick + 1),
                        KCScreenTheme.ButtonVariant.CONTROL),
                new ButtonSpec("Reset", () -> {
                    // Leaves the animation playing from 0. The next resolvePreviewTick re-anchors
                    // the start to the level's current counter.
                    resetPreviewAnimationClock();
                    applyPreviewTick(0);
                    rebuildScreen();
                }, KCScreenTheme.ButtonVariant.CONTROL)));
    }

    // ==================== row builders ====================

    private void sectionRow(String label) {
        // Section and hint rows produce only a LabelRow, so they add height but no widgets.
        addRow(SECTION_H, y -> labels.add(new LabelRow(PANEL_X + 8, y, label, 0xFFFFD06A)));
    }

    private void hintRow(String text) {
        addRow(SECTION_H, y -> labels.add(new LabelRow(PANEL_X + 8, y, text, 0xFF9A8D77)));
    }

    private void spacerRow() {
        addRow(SPACER_H, y -> {
        });
    }

    /**
     * Offset 4 down so the text sits level with the 16-high control beside it. Gated-off rows use
     * COLOR_DISABLED.
     */
    private void addControlLabel(int y, String label, Gate gate) {
        labels.add(new LabelRow(PANEL_X + 8, y + 4, label, gate.active() ? 0xFFEEEEEE : COLOR_DISABLED));
    }

    /**
     * Builds a full-width ON/OFF button that flips the value captured when the row was built.
     */
    private void toggleRow(String label, boolean currentValue, BooleanSetter setter, Gate gate) {
        addRow(ROW_H, y -> {
            addControlLabel(y, label, gate);
            AbstractWidget button = KCScreenTheme.createButton(
                    CTRL_X,
                    y,
                    CTRL_W,
                    16,
                    Component.m_237113_(currentValue ? "ON" : "OFF"),
                    b -> {
                        // The lambda holds the currentValue from build time, so it would keep
                        // writing the same negation if the rows were not rebuilt after each press.
                        setter.set(!currentValue);
                        markDirty();
                        rebuildScreen();
                    },
                    currentValue ? KCScreenTheme.ButtonVariant.PRIMARY : KCScreenTheme.ButtonVariant.CONTROL);
            applyGate(button, gate);
            this.m_142416_(button);
        });
    }

    private void cycleRow(String label, String currentLabel, Runnable onCycle, Gate gate) {
        addRow(ROW_H, y -> {
            addControlLabel(y, label, gate);
            AbstractWidget button = KCScreenTheme.createButton(
                    CTRL_X,
                    y,
                    CTRL_W,
                    16,
                    Component.m_237113_(currentLabel),
                    b -> {
                        onCycle.run();
                        markDirty();
                        rebuildScreen();
                    },
                    KCScreenTheme.ButtonVariant.CONTROL);
            applyGate(button, gate);
            this.m_142416_(button);
        });
    }

    /**
     * Builds a selector from three buttons. The middle button also steps forward, so clicking the
     * name advances like ">". The current index is not checked, and a value missing from the list
     * shows as 0/n.
     */
    private void selectorRow(String label, String display, int optionCount, int currentIndex, IntConsumer onStep) {
        addRow(ROW_H, y -> {
            addControlLabel(y, label, Gate.ON);
            int arrowW = 16;
            // 236 - 2 × 18 = 200. The right arrow starts at PANEL_X + PANEL_W - 24 = 360, which is
            // also CTRL_X + CTRL_W - 16.
            int middleW = CTRL_W - (arrowW + 2) * 2;
            // The "(i/n)" counter is left out when there is only one option.
            String counter = optionCount > 1
                    ? display + "  (" + (currentIndex + 1) + "/" + optionCount + ")"
                    : display;
            this.m_142416_(KCScreenTheme.createButton(CTRL_X, y, arrowW, 16, Component.m_237113_("<"),
                    b -> onStep.accept(-1), KCScreenTheme.ButtonVariant.CONTROL));
            this.m_142416_(KCScreenTheme.createButton(CTRL_X + arrowW + 2, y, middleW, 16,
                    Component.m_237113_(counter), b -> onStep.accept(1), KCScreenTheme.ButtonVariant.CONTROL));
            this.m_142416_(KCScreenTheme.createButton(PANEL_X + PANEL_W - 8 - arrowW, y, arrowW, 16,
                    Component.m_237113_(">"), b -> onStep.accept(1), KCScreenTheme.ButtonVariant.CONTROL));
        });
    }

    /**
     * Splits the 364-unit row evenly among the specs. An empty specs list would divide by zero, so
     * every call here passes at least one spec.
     */
    private void buttonsRow(List<ButtonSpec> specs) {
        addRow(BUTTON_ROW_H, y -> {
            int gap = 3;
            int count = specs.size();
            // Example with four buttons: (364 - 9) / 4 = 88 wide, spaced 91 apart.
            int w = (PANEL_W - 16 - gap * (count - 1)) / count;
            for (int i = 0; i < count; i++) {
                ButtonSpec spec = specs.get(i);
                AbstractWidget button = KCScreenTheme.createButton(
                        PANEL_X + 8 + i * (w + gap),
                        y,
                        w,
                        16,
                        Component.m_237113_(spec.label()),
                        b -> spec.action().run(),
                        spec.variant());
                applyGate(button, spec.gate());
                this.m_142416_(button);
            }
        });
    }

    /**
     * Math.round rounds half up before the narrowing cast. A slider or box value of 7.5 becomes 8,
     * and the text shows the rounded integer.
     */
    private void intRow(String label, int value, int min, int max, int step, IntSetter setter, Gate gate) {
        numberRow(label, value, min, max, step, v -> setter.set((int) Math.round(v)),
                v -> Integer.toString((int) Math.round(v)), gate);
    }

    private void floatRow(String label, float value, float min, float max, float step, FloatSetter setter, Gate gate) {
        // The value travels as a double through numberRow and is cast back to float only in the
        // setter.
        numberRow(label, value, min, max, step, v -> setter.set((float) v), KCVisualTunerScreen::format2, gate);
    }

    private void doubleRow(String label, double value, double min, double max, double step, DoubleSetter setter,
            Gate gate) {
        numberRow(label, value, min, max, step, setter, KCVisualTunerScreen::format2, gate);
    }

    /**
     * The slider and the text box both write through the same setter and mark the tab dirty.
     * Neither rebuilds the screen, so dragging does not recreate the widgets, and gates that
     * depend on this value stay unchanged until another rebuild.
     */
    private void numberRow(String label, double value, double min, double max, double step, DoubleSetter setter,
            DoubleFormatter formatter, Gate gate) {
        addRow(ROW_H, y -> {
            addControlLabel(y, label, gate);
            // A one-element array serves as a mutable flag the lambdas can share. It is true only
            // while the slider writes formatted text into the box, and the box callback returns
            // early during that time, so the slider's own value is not parsed and applied a second
            // time.
            boolean[] syncing = {false};
            EditBox input = new EditBox(this.f_96547_, CTRL_X + CTRL_W - BOX_W, y, BOX_W, 16,
                    Component.m_237113_(label));
            input.m_94144_(formatter.format(value));
            KCScreenTheme.Slider slider = KCScreenTheme.createSlider(
                    CTRL_X,
                    y,
                    SLIDER_W,
                    16,
                    min,
                    max,
                    step,
                    value,
                    formatter::format,
                    v -> {
                        setter.set(v);
                        markDirty();
                        syncing[0] = true;
                        input.m_94144_(formatter.format(v));
                        syncing[0] = false;
                    });
            // Text that does not parse, such as an empty box or "-", is ignored, and the last
            // valid value stays in effect.
            input.m_94151_(text -> {
                if (syncing[0]) {
                    return;
                }
                Double parsed = parseDouble(text);
                if (parsed == null) {
                    return;
                }
                // Out-of-range input is clamped before use, but the box keeps what was typed. On a
                // 0..15 row, typing 20 stores 15 and moves the slider to 15 while the box still
                // shows 20.
                double clamped = clamp(parsed, min, max);
                setter.set(clamped);
                markDirty();
                slider.setRawValue(clamped);
            });
            applyGate(slider, gate);
            applyGate(input, gate);
            this.m_142416_(slider);
            this.m_142416_(input);
        });
    }

    /**
     * Builds a colour row: a swatch at CTRL_X and a 74-wide hex box to its right. Valid edits
     * apply immediately without rebuilding.
     */
    private void hexRow(String label, int value, IntSetter setter, Gate gate) {
        addRow(ROW_H, y -> {
            addControlLabel(y, label, gate);
            // Holds the last valid colour for the swatch's supplier. The swatch is drawn every
            // frame from this array, so it updates as the user types without a rebuild.
            int[] current = {value};
            swatches.add(new Swatch(CTRL_X, y, () -> current[0]));
            EditBox input = new EditBox(this.f_96547_, CTRL_X + 20, y, 74, 16, Component.m_237113_(label));
            input.m_94144_(formatHex(value));
            input.m_94151_(text -> {
                Integer parsed = parseHex(text);
                if (parsed != null) {
                    current[0] = parsed;
                    setter.set(parsed);
                    markDirty();
                }
            });
            applyGate(input, gate);
            this.m_142416_(input);
        });
    }

    /**
     * Gates are applied only when false. A disabled control gets f_93623_ cleared, m_94186_(false)
     * if it is an EditBox, and a tooltip made from the gate's reason.
     */
    private static void applyGate(AbstractWidget widget, Gate gate) {
        if (gate.active()) {
            return;
        }
        widget.f_93623_ = false;
        if (widget instanceof EditBox box) {
            box.m_94186_(false);
        }
        widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(gate.reason())));
    }

    /**
     * Always marks the active tab, so a row must only be built while its own tab is active. That
     * holds because only the active tab's rows are collected.
     */
    private void markDirty() {
        dirtyTabs.add(activeTab);
    }

    // Wraps a config mutation so it also marks the tab dirty and rebuilds the screen.
    private Runnable mutating(Runnable action) {
        // Order matters: the action runs first, then the tab is marked dirty, then the rebuild
        // runs, so the footer and tab bar built in that rebuild already show the dirty state.
        return () -> {
            action.run();
            markDirty();
            rebuildScreen();
        };
    }

    /**
     * Steps through the list with wraparound. A current value not in the list counts as index 0,
     * and an empty list returns current unchanged.
     */
    private static <T> T cycle(List<T> options, T current, int step) {
        if (options.isEmpty()) {
            return current;
        }
        int index = options.indexOf(current);
        // Example: three options, current at index 0, step -1 gives floorMod(-1, 3) = 2, the last
        // option. If current is missing and the step is +1, the result is index 1.
        return options.get(Math.floorMod((index < 0 ? 0 : index) + step, options.size()));
    }

    // ==================== GUI preview entity ====================

    private void buildPreviewEntity() {
        // Does nothing when an entity already exists or no level is loaded. In that case
        // renderEntityPreview simply skips drawing until a later build finds a level.
        if (previewEntity != null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel data = mc.f_91073_;
        if (data == null) {
            return;
        }
        previewEntity = buildPreviewEntityFor(activeVariant, data);
    }

    /**
     * Creates a standalone entity for the given variant and level, placed at the origin with zero
     * rotation, tick 0 and the variant's default looping animation. Only this screen holds it, and
     * only renderEntityPreview draws it.
     */
    private static GeckoVisualEntity buildPreviewEntityFor(
            String variantId,
            ClientLevel data) {
        GeckoVisualEntity entity = new GeckoVisualEntity(
                ModEntities.GECKO_VISUAL.get(),
                data);
        entity.configure(0, false, false, null);
        entity.setVariant(variantId);
        entity.setLoopingAnimation(GeckoRenderTunerVariants.defaultPreviewAnimation(variantId));
        entity.f_19794_ = true;
        entity.m_20242_(true);
        entity.m_6034_(0.0, 0.0, 0.0);
        entity.f_19854_ = 0.0;
        entity.f_19855_ = 0.0;
        entity.f_19856_ = 0.0;
        entity.m_146922_(0.0F);
        entity.f_19859_ = 0.0F;
        entity.m_146926_(0.0F);
        entity.f_19860_ = 0.0F;
        entity.f_19797_ = 0;
        entity.setPreviewTick(0.0);
        return entity;
    }

    @Override
    public void m_7379_() {
        // Drop the preview entity reference before closing
        previewEntity = null;
        // Both m_7379_ and m_7861_ call restoreGuiScale, and each call is skipped while f_96541_
        // is null.
        restoreGuiScale();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // Restore GUI scale on removed() as well, so scale is reset even if screen is replaced
        restoreGuiScale();
        super.m_7861_();
    }

    /**
     * Draws the preview entity in the area to the right of the panel. It gives up when there is no
     * entity or level, or when the area is narrower than 60.
     */
    private void renderEntityPreview(GuiGraphics g, float partialTick) {
        if (previewEntity == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // The viewport starts 8 past the panel edge at x 392. With f_96543_ = 800 it is 400 wide,
        // and with f_96544_ = 300 it is 284 high.
        int vpX = PANEL_X + PANEL_W + 8;
        int vpW = this.f_96543_ - vpX - 8;
        int vpH = this.f_96544_ - 16;
        int vpCX = vpX + vpW / 2;
        int vpCY = PANEL_Y + vpH / 2;

        if (vpW < 60) {
            return;
        }

        g.m_280509_(vpX, PANEL_Y, vpX + vpW, PANEL_Y + vpH, 0x55000000);
        g.m_280509_(vpX, PANEL_Y, vpX + 1, PANEL_Y + vpH, 0x55333333);
        g.m_280056_(this.f_96547_, "GUI Preview (" + friendlyName(activeVariant) + ")", vpX + 4, PANEL_Y + 4, 0xFFBFB8A8, false);
        g.m_280056_(this.f_96547_, "Left drag: rotate  |  Right drag: move  |  Scroll: zoom", vpX + 4, PANEL_Y + vpH - 12, 0xFF9A8D77, false);

        PreviewFrame frame = previewFrame(activeVariant);
        // Example with the water frame, vpW 400 and vpH 284: 400 / 19 × 0.84 = 17.68 and 284 / 7.5
        // × 0.84 = 31.8. The smaller value, 17.68, becomes scale at zoom 1, and baseOffsetY =
        // 17.68 × 3.25 ≈ 57.5.
        float scaleFromWidth = vpW / frame.visibleWidth() * frame.fitRatio();
        float scaleFromHeight = vpH / frame.visibleHeight() * frame.fitRatio();
        float scale = Math.min(scaleFromWidth, scaleFromHeight) * previewZoom;
        float baseOffsetY = scale * frame.centerYOffset();

        // Position and rotation fields are reset to zero every frame, before drawing, so the model
        // is always drawn at the pose origin with only the screen's camera rotation applied.
        previewEntity.f_19854_ = 0.0;
        previewEntity.f_19855_ = 0.0;
        previewEntity.f_19856_ = 0.0;
        previewEntity.m_6034_(0.0, 0.0, 0.0);
        previewEntity.m_146922_(0.0F);
        previewEntity.f_19859_ = 0.0F;
        previewEntity.m_146926_(0.0F);
        previewEntity.f_19860_ = 0.0F;
        // Advances or holds the animation tick before the render call, so the frame drawn matches
        // the current clock or the paused frame.
        syncPreviewAnimationTick();

        int simulatedLight = LightTexture.m_109885_(0, 4);

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        PoseStack pose = g.m_280168_();

        pose.m_85836_();
        pose.m_252880_(vpCX + previewOffsetX, vpCY + baseOffsetY + previewOffsetY, 1000.0F);
        // The middle factor is negative, which mirrors the model on y relative to the GUI's axis.
        pose.m_85841_(scale, -scale, scale);
        // Degrees become radians through 0.017453292F (π / 180). Yaw is applied before pitch, so
        // pitch tilts the model around its already-turned axis.
        pose.m_252781_(new Quaternionf().rotateY(previewYaw * 0.017453292F));
        pose.m_252781_(new Quaternionf().rotateX(previewPitch * 0.017453292F));

        RenderSystem.enableDepthTest();

        EntityRenderDispatcher dispatcher = mc.m_91290_();
        @SuppressWarnings("unchecked")
        GeoEntityRenderer<GeckoVisualEntity> geckoRenderer =
                (GeoEntityRenderer<GeckoVisualEntity>) dispatcher.m_114382_(previewEntity);

        // The renderer is cast to GeoEntityRenderer without a type check. The null test only
        // covers the lookup returning nothing.
        if (geckoRenderer != null) {
            geckoRenderer.m_7392_(previewEntity, 0.0F, partialTick, pose, bufferSource, simulatedLight);
        }

        bufferSource.m_109911_();
        pose.m_85849_();
    }

    /**
     * Draws an approximation of the icon strip using GUI blits rather than the world marker
     * renderer. It shows size, spacing and colour boost, and lists the other flags as text.
     */
    private void renderMarksPreview(GuiGraphics g) {
        int vpX = PANEL_X + PANEL_W + 8;
        int vpW = this.f_96543_ - vpX - 8;
        int vpH = this.f_96544_ - 16;
        if (vpW < 80) {
            return;
        }

        KCScreenTheme.drawCard(g, vpX, PANEL_Y, vpW, vpH);
        g.m_280056_(this.f_96547_, "Marks Preview", vpX + 8, PANEL_Y + 8, 0xFFFFD06A, false);

        MarksRenderProfile profile = marksProfile();
        String modeLine = "Mode: " + friendlyMarkerMode(profile.getRenderMode())
                + " | Constant light: " + (profile.isConstantLight() ? "ON" : "OFF");
        g.m_280056_(this.f_96547_, modeLine, vpX + 8, PANEL_Y + 22, 0xFFBFB8A8, false);
        g.m_280056_(this.f_96547_, "Preview strip for size, spacing and color boost.", vpX + 8, PANEL_Y + 34, 0xFF9A8D77, false);

        int previewY = PANEL_Y + 70;
        // Icon size is doubled for visibility, then limited to 12..72. For example, an icon size
        // of 16 gives 32, and 40 would be held at 72.
        int size = Mth.m_14045_((int) Math.round(profile.getIconSize() * 2.0), 12, 72);
        int spacing = Mth.m_14045_((int) Math.round(profile.getIconSpacing()), 0, 48);
        // Five icons at size 32 with spacing 4 give 5 × 32 + 4 × 4 = 176. The strip is centred,
        // but never starts closer than 8 to the viewport edge.
        int totalWidth = PREVIEW_MARKS.size() * size + Math.max(0, PREVIEW_MARKS.size() - 1) * spacing;
        int startX = vpX + Math.max(8, (vpW - totalWidth) / 2);

        // Colour boost, limited to 0..1, tints all three RGB channels equally through the shader
        // colour. 1.0 leaves the texture unchanged and 0.0 draws it black.
        float tint = (float) Mth.m_14008_(profile.getColorBoost(), 0.0, 1.0);
        g.m_280509_(vpX + 8, previewY - 10, vpX + vpW - 8, previewY + size + 18, 0x44111111);

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
        for (int i = 0; i < PREVIEW_MARKS.size(); i++) {
            ResourceLocation texture = PREVIEW_MARKS.get(i).textureForLevel(5);
            int iconX = startX + i * (size + spacing);
            g.m_280163_(texture, iconX, previewY, 0.0F, 0.0F, size, size, size, size);
        }
        // The shader colour is global render state, so it must be reset before any text or later
        // widgets are drawn.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int textY = previewY + size + 12;
        g.m_280056_(this.f_96547_, "Topmost TEXT: " + (profile.isTextTopmost() ? "ON" : "OFF"),
                vpX + 8, textY, 0xFFBFB8A8, false);
        g.m_280056_(this.f_96547_, "Hide sneaking: " + (profile.isHideWhenSneaking() ? "ON" : "OFF"),
                vpX + 8, textY + 12, 0xFFBFB8A8, false);
    }

    // Static info panel for tabs without an embedded preview (slash/sheetfx/sword).
    private void renderInfoPanel(GuiGraphics g, String title, List<String> lines) {
        int vpX = PANEL_X + PANEL_W + 8;
        int vpW = this.f_96543_ - vpX - 8;
        int vpH = this.f_96544_ - 16;
        // Skips the panel when the viewport would be narrower than 80. This threshold is 20 wider
        // than the one the entity preview uses.
        if (vpW < 80) {
            return;
        }
        KCScreenTheme.drawCard(g, vpX, PANEL_Y, vpW, vpH);
        g.m_280056_(this.f_96547_, title, vpX + 8, PANEL_Y + 8, 0xFFFFD06A, false);
        int y = PANEL_Y + 26;
        for (String line : lines) {
            g.m_280056_(this.f_96547_, line, vpX + 8, y, 0xFFBFB8A8, false);
            y += 12;
        }
    }

    /**
     * Returns true only on the Render tab, so wheel and drag input over the Marks or notes
     * viewport fall through to the superclass.
     */
    private boolean isOverPreview(double mouseX, double mouseY) {
        int vpX = PANEL_X + PANEL_W + 8;
        int vpW = this.f_96543_ - vpX - 8;
        int vpH = this.f_96544_ - 16;
        return activeTab == Tab.RENDER
                && mouseX >= vpX
                && mouseX <= vpX + vpW
                && mouseY >= PANEL_Y
                && mouseY <= PANEL_Y + vpH;
    }

    /**
     * Covers the whole panel, including the tab bar and footer, so the wheel scrolls rows even
     * when the pointer is over those areas.
     */
    private boolean isOverPanel(double mouseX, double mouseY) {
        return mouseX >= PANEL_X && mouseX <= PANEL_X + PANEL_W && mouseY >= PANEL_Y && mouseY <= PANEL_Y + panelH;
    }

    /**
     * The panel takes precedence over the preview. Either one consumes the wheel event, and the
     * event reaches the superclass only when the pointer is over neither.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isOverPanel(mouseX, mouseY)) {
            // When every row already fits, the event is consumed without changing anything, so the
            // screen is not rebuilt on each wheel tick.
            if (visibleRowCount >= pendingRows.size()) {
                return true;
            }
            // One row per event, whatever the size of delta. A positive delta moves toward the
            // top, and layoutRows keeps the result within range.
            scrollIndex -= (int) Math.signum(delta);
            rebuildScreen();
            return true;
        }
        if (isOverPreview(mouseX, mouseY)) {
            // Each wheel unit changes zoom by 0.1, limited to 0.1..5.0. No rebuild is needed,
            // because the zoom is read every frame.
            previewZoom = Mth.m_14036_(previewZoom + (float) delta * 0.1F, 0.1F, 5.0F);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Left press starts rotation and right press starts panning, but only over the Render preview.
     * Other buttons, and presses elsewhere, reach the widgets through the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (isOverPreview(mouseX, mouseY)) {
            if (button == 0) {
                isRotatingPreview = true;
                return true;
            }
            if (button == 1) {
                isMovingPreview = true;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The flags are cleared without checking the pointer position, so a drag that ends outside the
     * viewport still stops.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isRotatingPreview = false;
        }
        if (button == 1) {
            isMovingPreview = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && isRotatingPreview) {
            // Half a degree per drag unit. Yaw wraps with %, so it stays in (-360, 360), while
            // pitch is limited to ±90 so the model cannot flip over.
            previewYaw = (previewYaw + (float) dragX * 0.5F) % 360.0F;
            previewPitch = Mth.m_14036_(previewPitch + (float) dragY * 0.5F, -90.0F, 90.0F);
            return true;
        }
        if (button == 1 && isMovingPreview) {
            previewOffsetX += (float) dragX;
            previewOffsetY += (float) dragY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Draw order: panel, title, labels, swatches, scrollbar and separator, then the right-hand
     * view, with widgets last through the superclass so they sit on top.
     */
    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        KCScreenTheme.drawPanel(graphics, PANEL_X, PANEL_Y, PANEL_W, panelH);

        boolean dirty = dirtyTabs.contains(activeTab);
        graphics.m_280056_(this.f_96547_, "Visual Tuner - " + activeTab.label + (dirty ? "  (unsaved)" : ""),
                PANEL_X + 9, PANEL_Y + 9, dirty ? 0xFFFFC95A : 0xFFFFD06A, false);

        for (LabelRow row : labels) {
            graphics.m_280056_(this.f_96547_, row.text(), row.x(), row.y(), row.color(), false);
        }
        for (Swatch swatch : swatches) {
            KCScreenTheme.drawCard(graphics, swatch.x(), swatch.y(), 16, 16);
            // The colour is OR-ed with 0xFF000000, so the swatch is always opaque even though
            // setters store only 24-bit RGB.
            graphics.m_280509_(
                    swatch.x() + 1,
                    swatch.y() + 1,
                    swatch.x() + 15,
                    swatch.y() + 15,
                    0xFF000000 | swatch.color().getAsInt());
        }
        renderScrollbar(graphics);
        KCScreenTheme.drawSubtleSeparator(graphics, PANEL_X + 8, footerY() - 4, PANEL_W - 16);

        // Only Render and Marks draw live previews. Slash, Sword and SheetFX each get a fixed list
        // of notes.
        if (activeTab == Tab.RENDER) {
            renderEntityPreview(graphics, partialTick);
        } else if (activeTab == Tab.MARKS) {
            renderMarksPreview(graphics);
        } else if (activeTab == Tab.SLASH) {
            renderInfoPanel(graphics, "Slash FX Notes", List.of(
                    "No embedded GUI preview is available for this tab.",
                    "3D Preview spawns in the world behind this screen.",
                    "Screen Preview uses the active breath profile.",
                    "Emissive is forced ON while SheetFX -> Emissive is ON.",
                    "Save only writes the Slash FX tab state."));
        } else if (activeTab == Tab.SWORD) {
            renderInfoPanel(graphics, "Sword Notes", List.of(
                    "Min Light: floor applied per channel (block + sky).",
                    "0 = vanilla lighting, 15 = fullbright.",
                    "Emissive overrides Min Light with full fullbright.",
                    "No embedded preview: check the sword in hand.",
                    "Changes apply immediately on save."));
        } else {
            renderInfoPanel(graphics, "SheetFX Notes", List.of(
                    "No embedded GUI preview is available for this tab.",
                    "Affects only dynamically auto-registered SheetFX types.",
                    "Pre-registered FxBootstrap types keep their fixed defaults.",
                    "Geometry and timing are baked when a type is first used;",
                    "editing them here re-bakes the client cache right away.",
                    "Tint Color, Brightness and Emissive apply globally."));
        }

        // Called last so buttons, sliders and boxes are drawn over the panel, labels and preview.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Hidden when all rows fit or nothing is visible, which also keeps the division below safe.
     */
    private void renderScrollbar(GuiGraphics g) {
        int total = pendingRows.size();
        if (total <= visibleRowCount || visibleRowCount <= 0) {
            return;
        }
        int trackX = PANEL_X + PANEL_W - 5;
        int trackTop = CONTENT_TOP;
        int trackHeight = contentBottom() - CONTENT_TOP;
        g.m_280509_(trackX, trackTop, trackX + 3, trackTop + trackHeight, 0x44FFFFFF);

        // The thumb size follows row counts, not pixels. Example: track 216, 12 of 40 rows
        // visible, gives max(12, 216 × 12 / 40) = 64.
        int thumbHeight = Math.max(12, trackHeight * visibleRowCount / total);
        // max(1, ...) avoids dividing by zero. Example: maxOffset 30 and scrollIndex 15 put the
        // thumb at 48 + 152 × 15 / 30 = 124.
        int maxOffset = Math.max(1, maxScrollIndex(trackHeight));
        int thumbY = trackTop + (trackHeight - thumbHeight) * Math.min(scrollIndex, maxOffset) / maxOffset;
        g.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xAAC4952A);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // ==================== save ====================

    private void saveActiveTab() {
        // The packet is sent before the dirty flag is cleared. The flag is cleared regardless of
        // whether the server accepts the save.
        sendSaveFor(activeTab);
        dirtyTabs.remove(activeTab);
        rebuildScreen();
    }

    private void saveAllDirtyTabs() {
        // Iterates over a snapshot of the dirty set and then clears all of it. Each tab sends at
        // most one packet, in enum order.
        for (Tab tab : EnumSet.copyOf(dirtyTabs)) {
            sendSaveFor(tab);
        }
        dirtyTabs.clear();
        rebuildScreen();
    }

    /**
     * Each case exports the registry as a whole, through a call that takes no selection. Saving
     * Render therefore covers every variant, and Slash every breath, not only the one selected.
     */
    private static void sendSaveFor(Tab tab) {
        switch (tab) {
            case RENDER -> KCNetwork.CHANNEL.sendToServer(
                    new C2S_SaveRenderTunerConfig(GeckoRenderTunerRegistry.exportSyncTag()));
            case SLASH -> KCNetwork.CHANNEL.sendToServer(
                    new C2S_SaveSlashFxConfig(SlashFxRegistry.exportSyncTag()));
            case SHEETFX -> KCNetwork.CHANNEL.sendToServer(
                    new C2S_SaveSheetFxGlobalConfig(SheetFxGlobalRegistry.exportSyncTag()));
            case MARKS -> KCNetwork.CHANNEL.sendToServer(
                    new C2S_SaveMarksRenderConfig(MarksRenderRegistry.exportSyncTag()));
            case SWORD -> KCNetwork.CHANNEL.sendToServer(
                    new C2S_SaveSwordRenderConfig(SwordRenderRegistry.exportSyncTag()));
        }
    }

    // ==================== preview animation helpers ====================

    private void syncPreviewAnimationTick() {
        // While playing, frozenTick follows the live tick, so a pause or step that happens later
        // starts from the frame currently on screen.
        int previewTick = resolvePreviewTick();
        if (!animPaused) {
            frozenTick = previewTick;
        }
        applyPreviewTick(previewTick);
    }

    /**
     * Returns frozenTick while paused or when no level exists. Otherwise it returns the level
     * counter minus the anchor, never below 0.
     */
    private int resolvePreviewTick() {
        if (animPaused) {
            return frozenTick;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return frozenTick;
        }
        // The anchor is set lazily so playback continues from frozenTick. Example: frozenTick 40
        // with the counter at 1000 gives an anchor of 960, and at counter 1005 the tick is 45.
        if (previewStartGameTick < 0L) {
            previewStartGameTick = mc.f_91073_.m_46467_() - frozenTick;
        }
        return (int) Math.max(0L, mc.f_91073_.m_46467_() - previewStartGameTick);
    }

    /**
     * The current tick is read before animPaused is set, because resolvePreviewTick returns
     * frozenTick once paused.
     */
    private void pausePreviewAnimation() {
        frozenTick = resolvePreviewTick();
        animPaused = true;
        previewStartGameTick = -1L;
        applyPreviewTick(frozenTick);
    }

    /**
     * Re-anchors the clock so playback continues from the paused frame instead of jumping ahead by
     * the time spent paused. With no level, the anchor is set on the next read.
     */
    private void resumePreviewAnimation() {
        animPaused = false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            previewStartGameTick = mc.f_91073_.m_46467_() - frozenTick;
        } else {
            previewStartGameTick = -1L;
        }
    }

    /**
     * Stepping always pauses. The rebuild runs only when the preview was playing, because that is
     * the only case where the Play/Pause label must change.
     */
    private void setFrozenPreviewTick(int tick) {
        boolean wasPlaying = !animPaused;
        animPaused = true;
        frozenTick = tick;
        previewStartGameTick = -1L;
        applyPreviewTick(frozenTick);
        if (wasPlaying) {
            rebuildScreen();
        }
    }

    /**
     * Writes the tick to both f_19797_ and setPreviewTick. Before an entity exists this does
     * nothing, and the tick is applied on a later frame through syncPreviewAnimationTick.
     */
    private void applyPreviewTick(int tick) {
        if (previewEntity == null) {
            return;
        }
        previewEntity.f_19797_ = tick;
        previewEntity.setPreviewTick(tick);
    }

    /**
     * Leaves the clock playing from tick 0. The anchor is set again on the next
     * resolvePreviewTick.
     */
    private void resetPreviewAnimationClock() {
        animPaused = false;
        frozenTick = 0;
        previewStartGameTick = -1L;
    }

    /**
     * Calls m_6575_ with the current f_96541_, f_96543_ and f_96544_. Nothing happens while
     * f_96541_ is null.
     */
    private void rebuildScreen() {
        if (this.f_96541_ != null) {
            this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
        }
    }

    /**
     * Also resets the animation clock and clears the drag flags, so a drag that is still held
     * stops affecting the new view.
     */
    private void resetPreviewCamera() {
        previewYaw = 0.0F;
        previewPitch = 0.0F;
        previewZoom = 1.0F;
        previewOffsetX = 0.0F;
        previewOffsetY = 0.0F;
        isRotatingPreview = false;
        isMovingPreview = false;
        resetPreviewAnimationClock();
    }

    /**
     * Runs on every build, so the forced scale of 1 is applied again after each rebuild. It is
     * skipped while f_96541_ is null.
     */
    private void enforceGuiScaleOne() {
        if (this.f_96541_ == null) {
            return;
        }
        this.guiScaleOverride.force(this, this.f_96541_, 1);
    }

    private void restoreGuiScale() {
        if (this.f_96541_ == null) {
            return;
        }
        this.guiScaleOverride.restore(this.f_96541_);
    }

    // ==================== static helpers ====================

    private static String friendlyName(String variantId) {
        return GeckoRenderTunerVariants.friendlyName(variantId);
    }

    private static String friendlyMarkerMode(GameplayConfig.MarkerRenderMode mode) {
        return switch (mode) {
            case TRANSLUCENT -> "Translucent";
            case TEXT -> "Text";
            case CUTOUT -> "Cutout";
            case PARTICLE -> "Particle";
        };
    }

    /**
     * The "zenitsu_" prefix is checked before the exact names, so every zenitsu variant shares one
     * frame. Any other name, including unknown ones, uses the water frame.
     */
    private static PreviewFrame previewFrame(String variantId) {
        String variant = GeckoRenderTunerVariants.normalizeVariant(variantId);
        if (variant.startsWith("zenitsu_")) {
            return ZENITSU_DRAGON_PREVIEW_FRAME;
        }
        return switch (variant) {
            case "flame_dragon" -> FLAME_DRAGON_PREVIEW_FRAME;
            default -> WATER_DRAGON_PREVIEW_FRAME;
        };
    }

    /**
     * Case-insensitive. Null, blank, unknown names and NONE all give WATER, so the Slash tab
     * always opens on a real breath.
     */
    private static BreathType parseBreath(@Nullable String breathName) {
        if (breathName == null || breathName.isBlank()) {
            return BreathType.WATER;
        }
        try {
            BreathType breath = BreathType.valueOf(breathName.toUpperCase(Locale.ROOT));
            return breath == BreathType.NONE ? BreathType.WATER : breath;
        } catch (IllegalArgumentException ex) {
            return BreathType.WATER;
        }
    }

    /**
     * Lower-cases the name, turns underscores into spaces and capitalises each word. Empty words
     * produced by repeated underscores are skipped, and a space is added only before words after
     * the first.
     */
    private static String friendlyBreathName(BreathType breath) {
        String raw = breath.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        String[] words = raw.split(" ");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.isEmpty()) {
                continue;
            }
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1));
        }
        return builder.toString();
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Surrounding whitespace is trimmed. Any NumberFormatException becomes null, which numberRow
     * treats as "ignore this edit".
     */
    private static Double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * An optional leading "#" is accepted. Text too large for a signed int, such as "FFFFFFFF",
     * fails to parse and returns null.
     */
    private static Integer parseHex(String value) {
        try {
            String normalized = value.trim();
            if (normalized.startsWith("#")) {
                normalized = normalized.substring(1);
            }
            // Only the low 24 bits are kept. "#FF8800" gives 0xFF8800, and "7FFF8800" also gives
            // 0xFF8800 because its top byte is dropped.
            return Integer.parseInt(normalized, 16) & 0xFFFFFF;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Locale.ROOT ensures a '.' decimal separator, so Double.parseDouble can read back what the
     * slider writes into the box.
     */
    private static String format2(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Masks to 24 bits and pads to six upper-case digits. For example, 0x0000FF becomes "#0000FF".
     */
    private static String formatHex(int value) {
        return String.format(Locale.ROOT, "#%06X", value & 0xFFFFFF);
    }

    // ==================== small data holders ====================

    private record PreviewFrame(float visibleWidth, float visibleHeight, float centerYOffset, float fitRatio) {
    }

    /**
     * One line of text placed by a row builder and drawn every frame until the next build clears
     * the list.
     */
    private record LabelRow(int x, int y, String text, int color) {
    }

    /**
     * The colour is a supplier rather than a fixed int, so a hex edit updates the swatch without a
     * rebuild.
     */
    private record Swatch(int x, int y, IntSupplier color) {
    }

    /**
     * height is fixed when the row is collected. layoutRows and maxScrollIndex both rely on it
     * without running the builder.
     */
    private record PendingRow(int height, IntConsumer builder) {
    }

    /**
     * The three-argument constructor defaults the gate to Gate.ON, so only buttons that can be
     * disabled need to name a gate.
     */
    private record ButtonSpec(String label, Runnable action, KCScreenTheme.ButtonVariant variant, Gate gate) {
        ButtonSpec(String label, Runnable action, KCScreenTheme.ButtonVariant variant) {
            this(label, action, variant, Gate.ON);
        }
    }

    /** Whether a control currently does anything, with the reason shown as a tooltip when it does not. */
    private record Gate(boolean active, String reason) {
        /**
         * Shared instance for every active gate. when() returns it, and its empty reason is never
         * shown, because applyGate returns before building a tooltip.
         */
        private static final Gate ON = new Gate(true, "");

        private static Gate when(boolean active, String reason) {
            return active ? ON : new Gate(false, reason);
        }

        /**
         * Returns the first inactive gate in the chain, or other when this one is active. The
         * chain is therefore active only if every gate in it is active.
         */
        private Gate and(Gate other) {
            return active ? other : this;
        }
    }

    /**
     * Separate primitive setter types let method references such as profile::setMinBlockLight bind
     * directly. intRow and floatRow convert numberRow's double to the right type.
     */
    @FunctionalInterface
    private interface IntSetter {
        void set(int value);
    }

    @FunctionalInterface
    private interface FloatSetter {
        void set(float value);
    }

    @FunctionalInterface
    private interface DoubleSetter {
        void set(double value);
    }

    @FunctionalInterface
    private interface BooleanSetter {
        void set(boolean value);
    }

    @FunctionalInterface
    private interface DoubleFormatter {
        String format(double value);
    }
}
