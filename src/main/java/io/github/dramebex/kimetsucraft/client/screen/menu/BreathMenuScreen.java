/*
 * Client screen that keeps a menu data snapshot, read on first init and re-read every tick. Left
 * clicks go first to the bottom signs, then to the active page. Stat allocations are sent to the
 * server as packets. Entering the combat page starts a key-binding edit in TechniqueKeymapManager.
 * Leaving that page, or closing the screen while on it, ends the edit and reconciles the bindings
 * with the unlocked techniques. Closing also shuts the player stage and restores the GUI scale
 * forced on init.
 */
package io.github.dramebex.kimetsucraft.client.screen.menu;

import io.github.dramebex.kimetsucraft.client.screen.GuiScaleOverride;
import io.github.dramebex.kimetsucraft.client.screen.menu.view.AbilityView;
import io.github.dramebex.kimetsucraft.client.screen.menu.view.CombatView;
import io.github.dramebex.kimetsucraft.client.screen.menu.view.FormsView;
import io.github.dramebex.kimetsucraft.client.screen.menu.view.IdentityView;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.network.C2S_AllocateStat;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import javax.annotation.Nonnull;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/**
 * The Tsukuyomi main menu (G key). Composes the parts of this package on the 640x360
 * {@link MenuCanvas}: the temple art, the {@link MenuPlayerStage} in the middle, the drifting
 * {@link PetalLayer}, and two pages on the parchment boards:
 * <ul>
 *   <li>the main page: {@link IdentityView} on the left, {@link FormsView} on the right, which
 *   opens the {@link AbilityView} of a clicked form;</li>
 *   <li>the combat page ({@link CombatView}), switched with the bottom combat button.</li>
 * </ul>
 * The sliding doors open when the menu opens; the {@link MenuCameraEditor} takes the keys and the
 * wheel while it is enabled.
 */
public class BreathMenuScreen extends Screen {

    /**
     * Opened in the system browser when the WIKI sign is clicked.
     */
    private static final String WIKI_URL = "https://modwiki.example/";

    /** Ticks the sliding doors take to open. */
    private static final int DOOR_TICKS = 12;

    /**
     * Every part is built once per screen and reused when init runs again, for example after a
     * resize.
     */
    private final MenuCanvas canvas = new MenuCanvas();
    private final MenuPlayerStage stage = new MenuPlayerStage();
    private final PetalLayer petals = new PetalLayer();
    private final MenuTooltip tooltip = new MenuTooltip();
    private final MenuCameraEditor cameraEditor = new MenuCameraEditor();

    private final IdentityView identityView = new IdentityView();
    private final FormsView formsView = new FormsView();
    private final AbilityView abilityView = new AbilityView();
    private final CombatView combatView = new CombatView();
    /**
     * Holds the GUI scale changed in init so removed can put it back.
     */
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    /**
     * Null until the first read succeeds. While it is null no page is drawn and page clicks fall
     * through unhandled.
     */
    private MenuData data;
    /** The form whose ability page is open on the right board, or null for the form ladder. */
    private TechniqueId selectedForm;
    private boolean combatPage;
    /**
     * Makes the first data read and the open sound happen once, although init runs again on every
     * resize.
     */
    private boolean opened;
    /**
     * Counts up to DOOR_TICKS; drawDoors stops drawing once the limit is reached.
     */
    private int doorTicks;

    public BreathMenuScreen() {
        super(Component.m_237113_("Kimetsu Menu"));
    }

    @Override
    protected void m_7856_() {
        // The forced scale is applied before the canvas is fitted to the screen size.
        guiScaleOverride.force(this, Minecraft.m_91087_(), 1);
        canvas.fit(this.f_96543_, this.f_96544_);
        if (!opened) {
            opened = true;
            data = MenuData.read(Minecraft.m_91087_().f_91074_);
            play(ModSounds.MENU_FUSUMA_OPEN.get());
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The counter is capped, so it rests at DOOR_TICKS after the doors have opened.
        if (doorTicks < DOOR_TICKS) doorTicks++;
        petals.tick();
        stage.tick();
        // Data is re-read every tick but replaced only when it differs, so a null read keeps the
        // last snapshot.
        MenuData fresh = MenuData.read(Minecraft.m_91087_().f_91074_);
        if (fresh != null && fresh.differsFrom(data)) data = fresh;
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }

    // ==================== drawing ====================

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // The canvas is refitted every frame, so it follows the current screen size between init
        // calls.
        canvas.fit(this.f_96543_, this.f_96544_);
        // Views add tooltip content while rendering this frame. The tooltip is drawn near the end,
        // over the doors.
        tooltip.clear();

        // Drawing goes back to front: stage art, the player stage, roof and lanterns, then both
        // boards. The petals come last, so they drift over the boards.
        canvas.blit(g, MenuTextures.STAGE, MenuLayout.STAGE_X, MenuLayout.STAGE_Y, MenuLayout.STAGE_W, MenuLayout.STAGE_H);
        stage.render(g, canvas);
        canvas.blit(g, MenuTextures.ROOF, MenuLayout.ROOF_X, MenuLayout.ROOF_Y, MenuLayout.ROOF_W, MenuLayout.ROOF_H);
        canvas.blit(g, MenuTextures.LANTERN, MenuLayout.LAMP_LEFT_X, MenuLayout.LAMP_Y, MenuLayout.LAMP_W, MenuLayout.LAMP_H);
        canvas.blit(g, MenuTextures.LANTERN, MenuLayout.LAMP_RIGHT_X, MenuLayout.LAMP_Y, MenuLayout.LAMP_W, MenuLayout.LAMP_H);
        canvas.blitShadowed(g, MenuTextures.PANEL, MenuLayout.LEFT_PANEL_X, MenuLayout.PANEL_Y, MenuLayout.PANEL_W, MenuLayout.PANEL_H);
        canvas.blitShadowed(g, MenuTextures.PANEL, MenuLayout.RIGHT_PANEL_X, MenuLayout.PANEL_Y, MenuLayout.PANEL_W, MenuLayout.PANEL_H);
        petals.render(g, canvas);

        if (data != null) {
            if (combatPage) {
                combatView.render(g, canvas, data, mouseX, mouseY, tooltip);
            } else {
                identityView.render(g, canvas, data, mouseX, mouseY, tooltip);
                // The right board shows the selected form's ability page while that form is still
                // in the data; otherwise it shows the form list.
                MenuData.Entry entry = selectedEntry();
                if (entry != null) {
                    abilityView.render(g, canvas, data, entry, mouseX, mouseY, tooltip);
                } else {
                    formsView.render(g, canvas, data, mouseX, mouseY, tooltip);
                }
            }
        }

        sign(g, MenuLayout.WIKI_X, MenuLayout.WIKI_Y, MenuLayout.WIKI_W, "WIKI", mouseX, mouseY);
        sign(g, MenuLayout.COMBAT_X, MenuLayout.COMBAT_Y, MenuLayout.COMBAT_W, combatPage ? "BREATH" : "COMBAT", mouseX, mouseY);
        sign(g, MenuLayout.CLOSE_X, MenuLayout.CLOSE_Y, MenuLayout.CLOSE_W, "CLOSE", mouseX, mouseY);

        // The doors are drawn after the pages and signs, so they cover everything while parting.
        drawDoors(g, partialTick);

        if (combatPage) combatView.renderCursor(g, canvas, mouseX, mouseY);
        tooltip.render(g, canvas, this.f_96547_);
        // The camera editor overlay is drawn last, on top of the tooltip.
        if (MenuCameraEditor.isEnabled()) cameraEditor.render(g, canvas, this.f_96547_, stage);
    }

    /** One bottom sign button; the label sits at {@link MenuLayout#ACTION_LABEL_CENTER_PERMILLE} of its height. */
    private void sign(GuiGraphics g, int x, int y, int w, String label, double mouseX, double mouseY) {
        canvas.blitShadowed(g, MenuTextures.SIGN, x, y, w, MenuLayout.ACTION_H);
        boolean hover = canvas.hit(mouseX, mouseY, x, y, w, MenuLayout.ACTION_H);
        // The label uses the largest pixel-art size that fits within the sign width minus 8,
        // starting from the body text size.
        int artPx = PixelText.bestArtPx(canvas, label, w - 8, canvas.bodyTextPx());
        // The label centre sits at a per-mille fraction of the sign height; a value of 500 would
        // put it halfway down. Integer division truncates.
        int centerY = canvas.y(y) + canvas.px(MenuLayout.ACTION_H) * MenuLayout.ACTION_LABEL_CENTER_PERMILLE / 1000;
        // The label is centred horizontally within the sign's pixel width.
        int sx = canvas.x(x) + (canvas.px(w) - PixelText.width(label, artPx)) / 2;
        PixelText.drawScreen(g, canvas, label, sx, centerY - PixelText.height(artPx) / 2, artPx,
                hover ? MenuLayout.TEAL_BRIGHT : MenuLayout.PAPER_TEXT);
    }

    /** The two sliding doors, parting over the first {@link #DOOR_TICKS} ticks. */
    private void drawDoors(GuiGraphics g, float partialTick) {
        if (doorTicks >= DOOR_TICKS) return;
        // t runs from 0 to 1 over the door ticks, with partialTick smoothing the motion between
        // ticks.
        float t = Math.min(1f, (doorTicks + partialTick) / DOOR_TICKS);
        // Squaring t makes the doors start slowly and speed up. At half time each door has moved
        // 0.5 * 0.5 = 0.25 of half the canvas width.
        int slide = Math.round(MenuCanvas.WIDTH / 2f * t * t);
        int half = MenuCanvas.WIDTH / 2;
        // The left door slides off to the left. The right door starts at the centre and slides
        // right.
        canvas.blit(g, MenuTextures.FUSUMA_DOOR_LEFT, -slide, 0, half, MenuCanvas.HEIGHT);
        canvas.blit(g, MenuTextures.FUSUMA_DOOR, half + slide, 0, half, MenuCanvas.HEIGHT);
    }

    private MenuData.Entry selectedEntry() {
        if (selectedForm == null || data == null) return null;
        // The index check covers a form that disappeared after a data refresh. The right board
        // then falls back to the form list.
        int index = data.indexOf(selectedForm);
        return index < 0 ? null : data.forms.get(index);
    }

    // ==================== input ====================

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons get the default screen handling.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        // The bottom signs are checked first, so they work on every page and even without data.
        if (canvas.hit(mouseX, mouseY, MenuLayout.WIKI_X, MenuLayout.WIKI_Y, MenuLayout.WIKI_W, MenuLayout.ACTION_H)) {
            play(ModSounds.MENU_CLICK.get());
            Util.m_137581_().m_137646_(WIKI_URL);
            return true;
        }
        if (canvas.hit(mouseX, mouseY, MenuLayout.COMBAT_X, MenuLayout.COMBAT_Y, MenuLayout.COMBAT_W, MenuLayout.ACTION_H)) {
            play(ModSounds.MENU_CLICK.get());
            setCombatPage(!combatPage);
            return true;
        }
        if (canvas.hit(mouseX, mouseY, MenuLayout.CLOSE_X, MenuLayout.CLOSE_Y, MenuLayout.CLOSE_W, MenuLayout.ACTION_H)) {
            m_7379_();
            return true;
        }
        // Without data no page is drawn, so page clicks are not consumed.
        if (data == null) return false;

        if (combatPage) {
            CombatView.Action action = combatView.click(canvas, mouseX, mouseY);
            // Reset rebuilds the bindings. Any action other than NONE consumes the click and plays
            // the sound.
            if (action == CombatView.Action.RESET) resetBindings();
            if (action != CombatView.Action.NONE) {
                play(ModSounds.MENU_CLICK.get());
                return true;
            }
            return false;
        }

        // A stat click is consumed even when no point can be spent, so it never falls through to
        // the form list.
        StatType stat = identityView.statAt(canvas, mouseX, mouseY);
        if (stat != null) {
            if (data.canAllocate(stat)) {
                play(ModSounds.MENU_CLICK.get());
                // One point is requested from the server. The local snapshot is not changed here.
                KCNetwork.CHANNEL.sendToServer(new C2S_AllocateStat(stat, 1));
            }
            return true;
        }

        // While an ability page is open, only its back and scroll controls react. Back returns to
        // the form list.
        if (selectedEntry() != null) {
            switch (abilityView.click(canvas, mouseX, mouseY)) {
                case BACK -> selectedForm = null;
                case SCROLL_UP -> abilityView.scroll(-1);
                case SCROLL_DOWN -> abilityView.scroll(1);
                // Any other result leaves the click unhandled and plays no sound.
                default -> { return false; }
            }
            play(ModSounds.MENU_CLICK.get());
            return true;
        }

        // formAt gives a negative index when no form is under the cursor.
        int form = formsView.formAt(canvas, data, mouseX, mouseY);
        if (form >= 0) {
            play(ModSounds.MENU_CLICK.get());
            selectedForm = data.forms.get(form).id();
            // Scrolling is reset, so a newly opened form's description starts at the top.
            abilityView.resetScroll();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only a left release on the combat page that the combat view handles plays the sound and
        // stops here.
        if (button == 0 && combatPage && combatView.release(canvas, mouseX, mouseY)) {
            play(ModSounds.MENU_CLICK.get());
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While the camera editor is enabled, it takes every wheel event and its result is
        // returned.
        if (MenuCameraEditor.isEnabled()) return cameraEditor.mouseScrolled(stage, delta);
        // The wheel scrolls the description only on the ability page with the cursor over its
        // text. A positive delta scrolls up by one step.
        if (!combatPage && selectedEntry() != null && abilityView.overDescription(canvas, mouseX, mouseY)) {
            abilityView.scroll(delta > 0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The camera editor sees keys first. Keys it leaves unhandled, such as Escape, go to the
        // default handling.
        if (MenuCameraEditor.isEnabled() && cameraEditor.keyPressed(stage, keyCode, modifiers)) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // ==================== combat page ====================

    /** The combat page edits the key bindings; leaving it drops techniques that are not unlocked. */
    private void setCombatPage(boolean open) {
        // Calls with the current value do nothing, so begin-edit and end-edit calls stay paired.
        if (open == combatPage) return;
        combatPage = open;
        // The combat view's state is reset on every switch, in either direction.
        combatView.reset();
        if (open) {
            TechniqueKeymapManager.beginUserEdit();
        } else {
            endBindingEdit();
        }
    }

    private void endBindingEdit() {
        TechniqueKeymapManager.endUserEdit();
        // Reconciling is skipped when no data has been read.
        if (data != null) TechniqueKeymapManager.reconcileWithUnlocks(data.unlocked, data.breath);
    }

    /** Reset: unlocked techniques back into the slots in breath order. */
    private void resetBindings() {
        // The edit is ended while clearing and auto-assigning. The finally block reopens it even
        // if either call throws, so the page stays in edit mode. Data is non-null here, because
        // clicks return early without it.
        TechniqueKeymapManager.endUserEdit();
        try {
            TechniqueKeymapManager.clearAll();
            TechniqueKeymapManager.autoAssign(data.unlocked, Techniques.listByBreath(data.breath));
        } finally {
            TechniqueKeymapManager.beginUserEdit();
        }
    }

    // ==================== closing ====================

    @Override
    public void m_7379_() {
        // The close sound is played before the parent closes the screen.
        play(ModSounds.MENU_FUSUMA_CLOSE.get());
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // Closing the screen while on the combat page does not go through setCombatPage, so the
        // binding edit is ended here.
        if (combatPage) {
            combatPage = false;
            endBindingEdit();
        }
        stage.close();
        // Puts back the GUI scale that init forced to 1.
        guiScaleOverride.restore(Minecraft.m_91087_());
        super.m_7861_();
    }

    private static void play(SoundEvent sound) {
        // Plays as a UI sound at full volume and normal pitch, independent of the player's
        // position.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, 1.0f, 1.0f));
    }
}
