/*
 * Builds a render-tuning screen with two areas: a left panel of rows that write straight into the
 * active variant's EntityRenderProfile through setter callbacks, and a right viewport that draws a
 * private GeckoVisualEntity. m_7856_ stacks the sections by passing a running y coordinate through
 * the add* helpers. Each helper records its label in rows, registers its widgets and returns the
 * next y, and the final y sets panelH. Switching variant or applying a preset re-runs that layout
 * through rebuildScreen so every control shows fresh values. While playing, the preview's
 * animation tick is level game time minus previewStartGameTick; while paused it is frozenTick, and
 * Save and the Spawn, Respawn and Despawn buttons only send packets to the server.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.client.render.EntityRenderProfile;
import io.github.dramebex.kimetsucraft.client.render.GeckoRenderTunerRegistry;
import io.github.dramebex.kimetsucraft.client.render.WaterDragonRenderLightMode;
import io.github.dramebex.kimetsucraft.entity.GeckoRenderTunerVariants;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_ManageWaterDragonPreview;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveRenderTunerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Common runtime tuner for GeckoLib visual entities.
 */
public class GeckoRenderTunerScreen extends Screen {

    /**
     * Framing per variant in model units: the viewport fits visibleWidth by visibleHeight, shrunk
     * by fitRatio, and centerYOffset shifts the model by that many scaled units. Any variant other
     * than flame_dragon uses this frame.
     */
    private static final PreviewFrame WATER_DRAGON_PREVIEW_FRAME = new PreviewFrame(19.0F, 7.5F, 3.25F, 0.84F);
    private static final PreviewFrame FLAME_DRAGON_PREVIEW_FRAME = new PreviewFrame(41.0F, 8.0F, 2.0F, 0.82F);

    // Layout constants
    private static final int PANEL_W = 380;
    private static final int PANEL_X = 4;
    private static final int PANEL_Y = 4;
    /**
     * Control rows advance 22 pixels, which leaves 6 pixels of space below each 16-pixel widget.
     */
    private static final int ROW_H = 22;
    private static final int LABEL_W = 156;
    /**
     * Controls start to the right of the 12-pixel label indent plus the 156-pixel label column, at
     * x = 168.
     */
    private static final int CTRL_X = 12 + LABEL_W;
    /**
     * ARGB colour with alpha 0xB0, so the panel background is partly see-through.
     */
    private static final int BG_PANEL = 0xB0050505;

    // GUI
    private int panelH;
    /**
     * Text labels drawn on each frame by m_88315_. Widgets are registered separately, so every
     * layout pass must rebuild both.
     */
    private final List<LabelRow> rows = new ArrayList<>();
    /**
     * Forced to scale 1 at the start of each layout pass and restored in both m_7379_ and m_7861_,
     * so leaving the screen by either path undoes it.
     */
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();
    private String activeVariant;

    // Preview Toggle
    private boolean followPlayer = false;

    // GUI preview entity
    private GeckoVisualEntity previewEntity;
    /**
     * Viewport camera only. Yaw wraps with % 360, pitch is clamped to ±90 and zoom to 0.1–5, and
     * resetPreviewCamera resets all of them on a variant switch.
     */
    private float previewYaw = 0f;
    private float previewPitch = 0f;
    private float previewZoom = 1.0f;
    private float previewOffsetX = 0f;
    private float previewOffsetY = 0f;
    /**
     * Set only when a press starts inside the viewport, so a drag that begins on a panel widget
     * never moves the model.
     */
    private boolean isRotatingPreview = false;
    private boolean isMovingPreview = false;

    // Animation Control
    private boolean animPaused = false;
    /**
     * Last tick shown. While playing it is refreshed on every frame, so a pause or a step starts
     * from what was on screen.
     */
    private int frozenTick = 0;
    /**
     * -1 means the clock has no anchor. The next resolvePreviewTick call while playing sets one,
     * so that the current game time maps to frozenTick.
     */
    private long previewStartGameTick = -1L;

    public GeckoRenderTunerScreen(String variantId) {
        super(Component.m_237113_("Render Tuner"));
        // The variant id is normalized before it is stored, so lookups and the frame switch see
        // the normalized form.
        this.activeVariant = GeckoRenderTunerVariants.normalizeVariant(variantId);
    }

    public GeckoRenderTunerScreen() {
        this("water_dragon");
    }

    /**
     * Looked up from the registry on every call. The row method references below hold the profile
     * from layout time, so a variant switch must rebuild the layout.
     */
    private EntityRenderProfile profile() {
        return GeckoRenderTunerRegistry.getProfile(this.activeVariant);
    }

    // -------------------------------------------------------------------------
    // Lifecycle

    @Override
    protected void m_7856_() {
        // Runs before any widget is placed, on every layout pass including rebuilds.
        this.enforceGuiScaleOne();
        // Labels are cleared because rebuildScreen re-enters this method. Without this, every
        // rebuild would add a duplicate set of labels.
        this.rows.clear();
        // An existing preview entity is kept, so a preset rebuild does not restart it. One is
        // created only if none exists and a client level is present.
        this.buildPreviewEntity();

        // y is the top of the next row, and each add* helper returns the y just below what it
        // placed.
        int y = PANEL_Y + 8;

        // Header (variant name)
        y += 14;

        // --- Variant Selector ---
        y = this.addSectionLabel(y, "Entity");
        y = this.addVariantSelector(y);
        y += 4;

        // --- Quick Presets ---
        y = this.addSectionLabel(y, "Presets");
        y = this.addPresetRow(y);
        y += 4;

        // --- Base Light Tuning ---
        EntityRenderProfile p = this.profile();
        // p is read once here. Every row below writes through p, so these controls edit the
        // variant that was active when the layout was built.
        y = this.addSectionLabel(y, "Base Light");
        y = this.addToggleRow(y, "Enable Tuning", p.isEnabled(), p::setEnabled);
        y = this.addModeRow(y);
        // The row enforces the range, not the profile: typed and stepped values are clamped to
        // 0–15 before the setter runs.
        y = this.addIntRow(y, "Min Block Light", p.getMinBlockLight(), 0, 15, 1, p::setMinBlockLight);
        y = this.addIntRow(y, "Min Sky Light", p.getMinSkyLight(), 0, 15, 1, p::setMinSkyLight);
        y = this.addFloatRow(y, "Soft Blend", p.getSoftBlendAmount(), 0f, 1f, 0.05f, p::setSoftBlendAmount);
        y = this.addFloatRow(y, "Adaptive Min", p.getAdaptiveMinLift(), 0f, 1f, 0.05f, p::setAdaptiveMinLift);
        y = this.addFloatRow(y, "Adaptive Max", p.getAdaptiveMaxLift(), 0f, 1f, 0.05f, p::setAdaptiveMaxLift);
        y = this.addFloatRow(y, "Sky Penalty", p.getSkyPenalty(), 0f, 1f, 0.05f, p::setSkyPenalty);
        y += 4;

        // --- Overlay Tuning ---
        y = this.addSectionLabel(y, "Glow / Overlay");
        y = this.addToggleRow(y, "Overlay", p.isOverlayEnabled(), p::setOverlayEnabled);
        y = this.addToggleRow(y, "Overlay Fullbright", p.isOverlayFullbright(), p::setOverlayFullbright);
        y = this.addFloatRow(y, "Overlay Alpha", p.getOverlayAlpha(), 0f, 1f, 0.02f, p::setOverlayAlpha);
        y = this.addFloatRow(y, "Overlay Lift", p.getOverlayLiftAmount(), 0f, 1f, 0.05f, p::setOverlayLiftAmount);
        // This is the only float row whose range is not 0–1: it runs from 1.0 to 1.5 in steps of
        // 0.02.
        y = this.addFloatRow(y, "Overlay Color Lift", p.getOverlayColorLift(), 1f, 1.5f, 0.02f, p::setOverlayColorLift);
        y += 4;

        // --- Animation Control ---
        y = this.addSectionLabel(y, "Animation");
        y = this.addAnimScrubRow(y);
        y += 4;

        // --- World Preview ---
        y = this.addSectionLabel(y, "World Preview");
        // The value lives in the field rather than the widget, so it survives rebuilds. It is sent
        // with each preview packet and is not part of the profile.
        y = this.addToggleRow(y, "Follow Player", this.followPlayer, v -> this.followPlayer = v);
        y = this.addPreviewButtons(y);
        y += 4;

        // --- Footer ---
        int footerX = PANEL_X + 8;
        // Two buttons share the panel's inner width: (380 - 16 - 4) / 2 = 180 pixels each, with a
        // 4-pixel gap.
        int footerW = (PANEL_W - 8 * 2 - 4) / 2;
        // Save only sends the packet; the screen stays open.
        this.m_142416_(KCScreenTheme.createButton(footerX, y, footerW, 18, Component.m_237113_("Save"),
            b -> this.saveRenderConfig(), KCScreenTheme.ButtonVariant.PRIMARY));
        this.m_142416_(KCScreenTheme.createButton(footerX + footerW + 4, y, footerW, 18, Component.m_237113_("Close"),
            b -> this.m_7379_()));
        y += ROW_H;

        // Height follows the content: the last y measured from PANEL_Y, plus 4 pixels of padding.
        // m_88315_ draws the frame with it.
        this.panelH = (y - PANEL_Y) + 4;
    }

    private int addVariantSelector(int y) {
        // Copied into a mutable list so the fallback add works, and so the click lambda cycles
        // over a snapshot taken at layout time.
        List<String> variants = new ArrayList<>(GeckoRenderTunerVariants.knownVariants());
        if (variants.isEmpty()) {
            // With no known variants the list holds only the current one, so a click reselects it.
            variants.add(this.activeVariant);
        }

        this.rows.add(new LabelRow(12, y, "Entity", false));

        // Width 4 + 380 - 8 - 168 = 208 pixels, which ends the control 8 pixels inside the panel's
        // right edge.
        this.m_142416_(KCScreenTheme.createButton(CTRL_X, y, PANEL_X + PANEL_W - 8 - CTRL_X, 16,
            Component.m_237113_(friendlyName(this.activeVariant)),
            b -> {
                // If activeVariant is not in the list, indexOf gives -1 and (-1 + 1) % n picks the
                // first entry. Otherwise the index wraps, so index 1 of 2 goes to 0.
                int idx = variants.indexOf(this.activeVariant);
                this.activeVariant = variants.get((idx + 1) % variants.size());
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                // Built directly rather than through buildPreviewEntity, which keeps any existing
                // entity and would leave the old variant's model in place.
                this.previewEntity = level != null ? buildPreviewEntityFor(this.activeVariant, level) : null;
                // The camera and the animation clock are reset so the new model starts framed and
                // plays from tick 0.
                this.resetPreviewCamera();
                this.rebuildScreen();
            }, KCScreenTheme.ButtonVariant.CONTROL));

        return y + ROW_H;
    }

    private static String friendlyName(String variantId) {
        return GeckoRenderTunerVariants.friendlyName(variantId);
    }

    /**
     * Normalizes again, so an id that was not normalized still picks its frame.
     */
    private static PreviewFrame previewFrame(String variantId) {
        return switch (GeckoRenderTunerVariants.normalizeVariant(variantId)) {
            case "flame_dragon" -> FLAME_DRAGON_PREVIEW_FRAME;
            default -> WATER_DRAGON_PREVIEW_FRAME;
        };
    }

    // -------------------------------------------------------------------------
    // GUI preview entity

    private void buildPreviewEntity() {
        // This early return keeps the current entity across layout passes.
        if (this.previewEntity != null) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        this.previewEntity = buildPreviewEntityFor(this.activeVariant, level);
    }

    private static GeckoVisualEntity buildPreviewEntityFor(String variantId, ClientLevel level) {
        // Constructed against the client level, but nothing here adds it to that level; only
        // renderEntityPreview draws it.
        GeckoVisualEntity entity = new GeckoVisualEntity(ModEntities.GECKO_VISUAL.get(), level);
        entity.configure(0, false, false, null);
        entity.setVariant(variantId);
        entity.setLoopingAnimation(GeckoRenderTunerVariants.defaultPreviewAnimation(variantId));
        entity.f_19794_ = true;
        entity.m_20242_(true);

        // Position, the f_19854_/f_19855_/f_19856_ fields, both rotations and f_19797_ are all
        // zeroed, so the model's pose does not depend on the level.
        entity.m_6034_(0.0, 0.0, 0.0);
        entity.f_19854_ = 0.0;
        entity.f_19855_ = 0.0;
        entity.f_19856_ = 0.0;
        entity.m_146922_(0f);
        entity.f_19859_ = 0f;
        entity.m_146926_(0f);
        entity.f_19860_ = 0f;
        entity.f_19797_ = 0;
        // Starts the animation at tick 0, matching the initial frozenTick.
        entity.setPreviewTick(0.0);

        return entity;
    }

    @Override
    public void m_7379_() {
        // The entity is dropped only on this path; m_7861_ restores the scale but keeps it.
        this.previewEntity = null;
        this.restoreGuiScale();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        this.restoreGuiScale();
        super.m_7861_();
    }

    private void renderEntityPreview(GuiGraphics g, float partialTick) {
        if (this.previewEntity == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // The viewport starts 8 pixels right of the panel, at x = 392, and fills the rest minus an
        // 8-pixel margin. With f_96543_ = 1280, vpW = 1280 - 392 - 8 = 880.
        int vpX = PANEL_X + PANEL_W + 8;
        int vpW = this.f_96543_ - vpX - 8;
        int vpH = this.f_96544_ - 16;
        int vpCX = vpX + vpW / 2;
        int vpCY = PANEL_Y + vpH / 2;
        // Below 60 pixels of width nothing is drawn, not even the background or the hint text.
        if (vpW < 60) return;

        g.m_280509_(vpX, PANEL_Y, vpX + vpW, PANEL_Y + vpH, 0x55000000);
        g.m_280509_(vpX, PANEL_Y, vpX + 1, PANEL_Y + vpH, 0x55333333);
        g.m_280056_(this.f_96547_, "GUI Preview (" + friendlyName(this.activeVariant) + ")", vpX + 4, PANEL_Y + 4, 0xFFBFB8A8, false);
        g.m_280056_(this.f_96547_, "Left drag: rotate  |  Right drag: move  |  Scroll: zoom",
            vpX + 4, PANEL_Y + vpH - 12, 0xFF9A8D77, false);

        PreviewFrame frame = previewFrame(this.activeVariant);
        // Example for the water dragon with vpW 880 and vpH 704: width gives 880 / 19 × 0.84 ≈
        // 38.9 and height gives 704 / 7.5 × 0.84 ≈ 78.8. The smaller value, 38.9, wins so the
        // whole frame fits.
        float scaleFromWidth = (vpW / frame.visibleWidth()) * frame.fitRatio();
        float scaleFromHeight = (vpH / frame.visibleHeight()) * frame.fitRatio();
        // Zoom multiplies the scale after fitting, so it also scales the frame offset below.
        float scale = Math.min(scaleFromWidth, scaleFromHeight) * this.previewZoom;
        // In screen pixels: with scale 38.9, the offset 3.25 adds about 126.4 to the y
        // translation.
        float baseOffsetY = scale * frame.centerYOffset();

        // Position and rotation are re-zeroed before every draw, so placement depends only on the
        // pose set up below.
        this.previewEntity.f_19854_ = 0.0; this.previewEntity.f_19855_ = 0.0; this.previewEntity.f_19856_ = 0.0;
        this.previewEntity.m_6034_(0.0, 0.0, 0.0);
        this.previewEntity.m_146922_(0f); this.previewEntity.f_19859_ = 0f; this.previewEntity.m_146926_(0f); this.previewEntity.f_19860_ = 0f;
        // Must run before drawing so the model is posed at this frame's tick.
        this.syncPreviewAnimationTick();

        // A fixed light value is used rather than one read from the level, so the preview looks
        // the same wherever the player is.
        int simulatedLight = LightTexture.m_109885_(0, 4);
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        PoseStack ps = g.m_280168_();
        
        ps.m_85836_();
        // The user's right-drag offsets are added in screen pixels, so the model moves one pixel
        // per dragged pixel at any zoom.
        ps.m_252880_(vpCX + this.previewOffsetX, vpCY + baseOffsetY + this.previewOffsetY, 1000f);
        // Y gets -scale to flip the model's upward axis against the GUI's downward y.
        ps.m_85841_(scale, -scale, scale);
        // Degrees are converted to radians, and yaw is multiplied in before pitch.
        ps.m_252781_(new Quaternionf().rotateY(this.previewYaw * (float) (Math.PI / 180.0)));
        ps.m_252781_(new Quaternionf().rotateX(this.previewPitch * (float) (Math.PI / 180.0)));
        RenderSystem.enableDepthTest();

        var dispatcher = mc.m_91290_();
        GeoEntityRenderer<GeckoVisualEntity> geckoRenderer =
                (GeoEntityRenderer<GeckoVisualEntity>) dispatcher.m_114382_(this.previewEntity);
        if (geckoRenderer != null) {
            geckoRenderer.m_7392_(this.previewEntity, 0f, partialTick, ps, bufferSource, simulatedLight);
        }

        bufferSource.m_109911_();
        ps.m_85849_();
    }

    /**
     * Uses the same bounds as the drawn viewport, with inclusive edges, but has no 60-pixel width
     * test.
     */
    private boolean isOverPreview(double mouseX, double mouseY) {
        int vpX = PANEL_X + PANEL_W + 8;
        int vpW = this.f_96543_ - vpX - 8;
        int vpH = this.f_96544_ - 16;
        return mouseX >= vpX && mouseX <= vpX + vpW && mouseY >= PANEL_Y && mouseY <= PANEL_Y + vpH;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isOverPreview(mouseX, mouseY)) {
            // Each scroll unit changes zoom by 0.1, clamped to 0.1–5.0. For example, zoom 1.0 with
            // delta 3.0 becomes 1.3.
            this.previewZoom = Mth.m_14036_(this.previewZoom + (float) delta * 0.1f, 0.1f, 5.0f);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a press inside the viewport starts a drag: button 0 rotates and button 1 moves.
        // Other buttons, and presses outside, fall through to the widgets.
        if (isOverPreview(mouseX, mouseY)) {
            if (button == 0) { this.isRotatingPreview = true; return true; }
            if (button == 1) { this.isMovingPreview = true; return true; }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Flags clear on any release, inside the viewport or not, so a drag that leaves it still
        // ends.
        if (button == 0) this.isRotatingPreview = false;
        if (button == 1) this.isMovingPreview = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.isRotatingPreview) {
            // Half a degree per pixel, so a 40-pixel drag turns 20 degrees. Java's % keeps the
            // sign, so yaw stays between -360 and 360.
            this.previewYaw = (this.previewYaw + (float) dragX * 0.5f) % 360f;
            this.previewPitch = Mth.m_14036_(this.previewPitch + (float) dragY * 0.5f, -90f, 90f);
            return true;
        }
        if (button == 1 && this.isMovingPreview) {
            // Offsets build up without bounds.
            this.previewOffsetX += (float) dragX;
            this.previewOffsetY += (float) dragY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    // -------------------------------------------------------------------------
    // Row Builders

    private int addSectionLabel(int y, String label) {
        // Section labels take 12 pixels, against 22 for a control row.
        this.rows.add(new LabelRow(12, y, label, true));
        return y + 12;
    }

    private int addPresetRow(int y) {
        int x = PANEL_X + 8;
        int gap = 4;
        // Two columns of (380 - 16 - 4) / 2 = 180 pixels each.
        int w = (PANEL_W - 8 * 2 - gap) / 2;

        // A preset changes many profile fields at once, so the whole layout is rebuilt to reload
        // every control's value.
        this.m_142416_(KCScreenTheme.createButton(x, y, w, 16, Component.m_237113_("Gameplay"),
                b -> { this.profile().applyCurrentGameplayPreset(); this.rebuildScreen(); }, KCScreenTheme.ButtonVariant.PRIMARY));
        this.m_142416_(KCScreenTheme.createButton(x + w + gap, y, w, 16, Component.m_237113_("Vanilla"),
                b -> { this.profile().applyVanillaPreset(); this.rebuildScreen(); }));
        y += 20;

        this.m_142416_(KCScreenTheme.createButton(x, y, w, 16, Component.m_237113_("Night Lift"),
                b -> { this.profile().applyNightLiftPreset(); this.rebuildScreen(); }));
        this.m_142416_(KCScreenTheme.createButton(x + w + gap, y, w, 16, Component.m_237113_("Emissive Glow"),
                b -> { this.profile().applyEmissiveGlowPreset(); this.rebuildScreen(); }));
        y += 20;

        return y;
    }

    private int addModeRow(int y) {
        this.rows.add(new LabelRow(12, y, "Mode", false));
        // Reads profile() at click time, moves to the next mode and relabels only this button,
        // since no other control shows the mode.
        this.m_142416_(KCScreenTheme.createButton(CTRL_X, y, PANEL_X + PANEL_W - 8 - CTRL_X, 16,
            Component.m_237113_(this.profile().getLightMode().label()), b -> {
                WaterDragonRenderLightMode next = profile().getLightMode().next();
                profile().setLightMode(next);
                b.m_93666_(Component.m_237113_(next.label()));
            }, KCScreenTheme.ButtonVariant.CONTROL));
        return y + ROW_H;
    }

    private int addToggleRow(int y, String label, boolean currentValue, BooleanSetter setter) {
        this.rows.add(new LabelRow(12, y, label, false));
        this.m_142416_(KCScreenTheme.createButton(CTRL_X, y, PANEL_X + PANEL_W - 8 - CTRL_X, 16,
            Component.m_237113_(currentValue ? "ON" : "OFF"),
            b -> {
                // The new state comes from the button's own label: OFF becomes ON and any other
                // text becomes OFF, so the label holds the toggle state.
                boolean next = b.m_6035_().getString().equals("OFF");
                setter.set(next);
                b.m_93666_(Component.m_237113_(next ? "ON" : "OFF"));
            }, KCScreenTheme.ButtonVariant.CONTROL));
        return y + ROW_H;
    }

    private int addIntRow(int y, String label, int value, int min, int max, int step, IntSetter setter) {
        this.rows.add(new LabelRow(12, y, label, false));
        // Minus button at x 168, a 2-pixel gap, a 36-pixel box at 186, another gap, then plus at
        // 224.
        int btnW = 16, boxW = 36, gap = 2, boxX = CTRL_X + btnW + gap, plusX = boxX + boxW + gap;
        EditBox input = new EditBox(this.f_96547_, boxX, y, boxW, 16, Component.m_237113_(label));
        input.m_94144_(Integer.toString(value));
        // Text is applied on each edit if it parses; text that does not parse leaves the profile
        // unchanged. The profile gets the clamped value but the box keeps what was typed, so
        // typing 20 stores 15 and still shows 20.
        input.m_94151_(text -> {
            Integer parsed = parseInt(text);
            if (parsed != null) setter.set(clamp(parsed, min, max));
        });
        this.m_142416_(input);

        this.m_142416_(KCScreenTheme.createButton(CTRL_X, y, btnW, 16, Component.m_237113_("-"),
            b -> {
                // Steps from the box's text, or from the value captured at layout time if the text
                // does not parse. The result is clamped and written to both the profile and the
                // box. With box "15" and step 1, plus gives 15 and minus gives 14.
                int next = clamp(parseIntOrDefault(input.m_94155_(), value) - step, min, max);
                setter.set(next); input.m_94144_(Integer.toString(next));
            }, KCScreenTheme.ButtonVariant.CONTROL));

        this.m_142416_(KCScreenTheme.createButton(plusX, y, btnW, 16, Component.m_237113_("+"),
            b -> {
                int next = clamp(parseIntOrDefault(input.m_94155_(), value) + step, min, max);
                setter.set(next); input.m_94144_(Integer.toString(next));
            }, KCScreenTheme.ButtonVariant.CONTROL));

        return y + ROW_H;
    }

    private int addFloatRow(int y, String label, float value, float min, float max, float step, FloatSetter setter) {
        this.rows.add(new LabelRow(12, y, label, false));
        // The box is 4 pixels wider than in addIntRow, so plus sits at 228.
        int btnW = 16, boxW = 40, gap = 2, boxX = CTRL_X + btnW + gap, plusX = boxX + boxW + gap;
        EditBox input = new EditBox(this.f_96547_, boxX, y, boxW, 16, Component.m_237113_(label));
        // Shows two decimals, so 0.333 appears as 0.33.
        input.m_94144_(formatFloat(value));
        input.m_94151_(text -> {
            Float parsed = parseFloat(text);
            if (parsed != null) setter.set(clamp(parsed, min, max));
        });
        this.m_142416_(input);

        this.m_142416_(KCScreenTheme.createButton(CTRL_X, y, btnW, 16, Component.m_237113_("-"),
            b -> {
                // With box "0.98" and step 0.05, plus gives clamp(1.03) = 1.0, shown as 1.00.
                float next = clamp(parseFloatOrDefault(input.m_94155_(), value) - step, min, max);
                setter.set(next); input.m_94144_(formatFloat(next));
            }, KCScreenTheme.ButtonVariant.CONTROL));

        this.m_142416_(KCScreenTheme.createButton(plusX, y, btnW, 16, Component.m_237113_("+"),
            b -> {
                float next = clamp(parseFloatOrDefault(input.m_94155_(), value) + step, min, max);
                setter.set(next); input.m_94144_(formatFloat(next));
            }, KCScreenTheme.ButtonVariant.CONTROL));

        return y + ROW_H;
    }

    private int addPreviewButtons(int y) {
        // Three 120-pixel buttons, 2 pixels apart, span 364 pixels from x = 12.
        int x = PANEL_X + 8, w = 120;
        // Each button only sends the action, the current followPlayer and the variant; the screen
        // keeps no record of a world preview.
        this.m_142416_(KCScreenTheme.createButton(x, y, w, 16, Component.m_237113_("Spawn"),
                b -> KCNetwork.CHANNEL.sendToServer(new C2S_ManageWaterDragonPreview(C2S_ManageWaterDragonPreview.Action.SPAWN, this.followPlayer, this.activeVariant)),
                KCScreenTheme.ButtonVariant.PRIMARY));

        this.m_142416_(KCScreenTheme.createButton(x + w + 2, y, w, 16, Component.m_237113_("Respawn"),
                b -> KCNetwork.CHANNEL.sendToServer(new C2S_ManageWaterDragonPreview(C2S_ManageWaterDragonPreview.Action.RESPAWN, this.followPlayer, this.activeVariant))));

        this.m_142416_(KCScreenTheme.createButton(x + (w + 2) * 2, y, w, 16, Component.m_237113_("Despawn"),
                b -> KCNetwork.CHANNEL.sendToServer(new C2S_ManageWaterDragonPreview(C2S_ManageWaterDragonPreview.Action.DESPAWN, this.followPlayer, this.activeVariant))));

        return y + 20;
    }

    private int addAnimScrubRow(int y) {
        // Four buttons of (380 - 16 - 9) / 4 = 88 pixels each; integer division drops the
        // remainder.
        int x = PANEL_X + 8, gap = 3, w = (PANEL_W - 8 * 2 - gap * 3) / 4;

        // Label and style are chosen from animPaused at layout time, so a rebuild while paused
        // shows Play in the PRIMARY style.
        this.m_142416_(KCScreenTheme.createButton(x, y, w, 16, Component.m_237113_(this.animPaused ? "Play" : "Pause"),
            b -> {
                this.animPaused = !this.animPaused;
                if (this.animPaused) {
                    this.pausePreviewAnimation();
                } else {
                    this.resumePreviewAnimation();
                }
                b.m_93666_(Component.m_237113_(this.animPaused ? "Play" : "Pause"));
            }, this.animPaused ? KCScreenTheme.ButtonVariant.PRIMARY : KCScreenTheme.ButtonVariant.CONTROL));

        this.m_142416_(KCScreenTheme.createButton(x + (w + gap), y, w, 16, Component.m_237113_("< 1t"),
            b -> {
                // Stepping pauses first, so the step applies to the tick on screen. Backward steps
                // stop at 0, and forward steps have no upper bound.
                this.pausePreviewAnimation();
                this.setFrozenPreviewTick(Math.max(0, this.frozenTick - 1));
            }, KCScreenTheme.ButtonVariant.CONTROL));

        this.m_142416_(KCScreenTheme.createButton(x + (w + gap) * 2, y, w, 16, Component.m_237113_("1t >"),
            b -> {
                this.pausePreviewAnimation();
                this.setFrozenPreviewTick(this.frozenTick + 1);
            }, KCScreenTheme.ButtonVariant.CONTROL));

        this.m_142416_(KCScreenTheme.createButton(x + (w + gap) * 3, y, w, 16, Component.m_237113_("Reset"),
            b -> {
                // Unpauses and clears the clock, then shows tick 0 at once. The next frame anchors
                // the clock, so playback restarts from 0.
                this.resetPreviewAnimationClock();
                this.applyPreviewTick(0);
            }, KCScreenTheme.ButtonVariant.CONTROL));

        return y + 20;
    }

    /**
     * Called on every drawn frame. While playing, it copies the live tick into frozenTick.
     */
    private void syncPreviewAnimationTick() {
        int previewTick = this.resolvePreviewTick();
        if (!this.animPaused) {
            this.frozenTick = previewTick;
        }
        this.applyPreviewTick(previewTick);
    }

    /**
     * The tick is game time minus the anchor, never below 0, so anchor 1000 at game time 1250
     * gives 250. With no level it falls back to frozenTick.
     */
    private int resolvePreviewTick() {
        if (this.animPaused) {
            return this.frozenTick;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return this.frozenTick;
        }

        if (this.previewStartGameTick < 0L) {
            // Anchors on first use: with frozenTick 40 at game time 1000 the anchor becomes 960,
            // so the count continues from 40.
            this.previewStartGameTick = mc.f_91073_.m_46467_() - this.frozenTick;
        }
        // Clamped before the cast, so a game time below the anchor yields 0 rather than a negative
        // tick.
        return (int) Math.max(0L, mc.f_91073_.m_46467_() - this.previewStartGameTick);
    }

    private void pausePreviewAnimation() {
        // frozenTick must be read before animPaused is set; otherwise resolvePreviewTick would
        // just return the old frozenTick.
        this.frozenTick = this.resolvePreviewTick();
        this.animPaused = true;
        // The anchor is dropped so resume or the next read recomputes it from frozenTick.
        this.previewStartGameTick = -1L;
        this.applyPreviewTick(this.frozenTick);
    }

    private void resumePreviewAnimation() {
        this.animPaused = false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // Re-anchors so playback continues from frozenTick: game time 2000 with frozenTick 250
            // gives anchor 1750. With no level, the anchor is set on a later read.
            this.previewStartGameTick = mc.f_91073_.m_46467_() - this.frozenTick;
        } else {
            this.previewStartGameTick = -1L;
        }
    }

    private void setFrozenPreviewTick(int tick) {
        this.animPaused = true;
        this.frozenTick = tick;
        this.previewStartGameTick = -1L;
        this.applyPreviewTick(this.frozenTick);
    }

    private void applyPreviewTick(int tick) {
        if (this.previewEntity == null) {
            return;
        }

        // The same tick is written to f_19797_ and to setPreviewTick.
        this.previewEntity.f_19797_ = tick;
        this.previewEntity.setPreviewTick(tick);
    }

    private void resetPreviewAnimationClock() {
        this.animPaused = false;
        this.frozenTick = 0;
        this.previewStartGameTick = -1L;
    }

    private void rebuildScreen() {
        // Re-runs the layout at the current size through m_6575_; does nothing while f_96541_ is
        // null.
        if (this.f_96541_ != null) this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
    }

    private void resetPreviewCamera() {
        this.previewYaw = 0f;
        this.previewPitch = 0f;
        this.previewZoom = 1.0f;
        this.previewOffsetX = 0f;
        this.previewOffsetY = 0f;
        this.isRotatingPreview = false;
        this.isMovingPreview = false;
        // Resetting the camera also restarts the animation clock, so a variant switch plays the
        // new model unpaused from tick 0.
        this.resetPreviewAnimationClock();
    }

    private void enforceGuiScaleOne() {
        if (this.f_96541_ == null) return;
        // Scale 1 is forced on every layout pass, including rebuilds.
        this.guiScaleOverride.force(this, this.f_96541_, 1);
    }

    private void restoreGuiScale() {
        if (this.f_96541_ == null) return;
        this.guiScaleOverride.restore(this.f_96541_);
    }

    private void saveRenderConfig() {
        // The export call takes no variant, so what is sent does not depend on activeVariant.
        KCNetwork.CHANNEL.sendToServer(new C2S_SaveRenderTunerConfig(GeckoRenderTunerRegistry.exportSyncTag()));
    }

    // -------------------------------------------------------------------------
    // Render

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The frame uses panelH, so it matches the height from the last layout pass.
        int panelX2 = PANEL_X + PANEL_W, panelY2 = PANEL_Y + panelH;
        g.m_280509_(PANEL_X, PANEL_Y, panelX2, panelY2, BG_PANEL);
        // Gold borders run on the left, bottom and right edges only; the top has none.
        g.m_280509_(PANEL_X, PANEL_Y, PANEL_X + 1, panelY2, 0xFFC4952A);
        g.m_280509_(PANEL_X, panelY2 - 1, panelX2, panelY2, 0xFFC4952A);
        g.m_280509_(panelX2 - 1, PANEL_Y, panelX2, panelY2, 0xFFC4952A);

        String title = "Render Tuner \u2014 " + friendlyName(this.activeVariant);
        g.m_280056_(this.f_96547_, title, PANEL_X + 9, PANEL_Y + 9, 0xFFFFD06A, false);

        // Section labels draw at their y. Control labels shift down 4 pixels to sit beside the
        // 16-pixel widgets.
        for (LabelRow row : this.rows) {
            if (row.section()) {
                g.m_280056_(this.f_96547_, row.label(), row.x(), row.y(), 0xFFFFD06A, false);
            } else {
                g.m_280056_(this.f_96547_, row.label(), row.x(), row.y() + 4, 0xFFEEEEEE, false);
            }
        }

        // The panel, labels and preview are all drawn before the superclass render call.
        this.renderEntityPreview(g, partialTick);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }

    // -------------------------------------------------------------------------
    // Helpers / Records / Setters

    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    /**
     * If min is above max, the result is min.
     */
    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }

    private static Integer parseInt(String s) {
        // Surrounding spaces are trimmed first. Text that Integer.parseInt rejects, such as
        // letters, yields null instead of an exception.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return null; }
    }
    /**
     * Falls back to the value the row was built with, not the last value stored.
     */
    private static int parseIntOrDefault(String s, int fallback) {
        Integer v = parseInt(s); return v != null ? v : fallback;
    }
    private static Float parseFloat(String s) {
        try { return Float.parseFloat(s.trim()); } catch (NumberFormatException e) { return null; }
    }
    private static float parseFloatOrDefault(String s, float fallback) {
        Float v = parseFloat(s); return v != null ? v : fallback;
    }
    /**
     * Locale.ROOT keeps a dot as the decimal separator, so parseFloat can read the text back
     * whatever the default locale is.
     */
    private static String formatFloat(float v) { return String.format(Locale.ROOT, "%.2f", v); }

    /**
     * Taking primitives, these accept method references such as p::setEnabled directly.
     */
    @FunctionalInterface private interface BooleanSetter { void set(boolean value); }
    @FunctionalInterface private interface IntSetter { void set(int value); }
    @FunctionalInterface private interface FloatSetter { void set(float value); }

    /**
     * section selects the section colour and no y shift when drawn.
     */
    private record LabelRow(int x, int y, String label, boolean section) {}
    private record PreviewFrame(float visibleWidth, float visibleHeight, float centerYOffset, float fitRatio) {}
}
