/*
 * Client-side dialogue screen that shows one server-driven conversation session in a framed panel
 * that slides up from the bottom of the screen. The server opens it through openFromPacket,
 * replaces its text and options through applyUpdate, and can close it through closeFromServer.
 * Every render call advances the opening animation and the typewriter that reveals the text
 * character by character. Options become visible and selectable only once the whole text is shown.
 * Key and mouse handlers reuse the same animated geometry as the drawing code for hit testing, and
 * send either the chosen option's index or a close notice back to the server, each tagged with the
 * session id.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.dialogue.network.C2S_CloseDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.C2S_DialogueResponse;
import io.github.dramebex.kimetsucraft.dialogue.network.DialogueOptionDTO;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_OpenDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_UpdateDialogue;
import io.github.dramebex.kimetsucraft.network.KCNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Kimetsu-style dialogue UI.
 * The screen renders a bottom panel, NPC header, and up to nine numbered answer options.
 */
public class DialogueScreen extends Screen {

    // ── Paleta de colores ────────────────────────────────────────────────────
    private static final int BG_HEADER     = 0xF01A1008;
    /**
     * Colours are packed as ARGB ints; a leading 0xF0 gives the background bands near-full
     * opacity, while borders and text use 0xFF.
     */
    private static final int BG_BODY       = 0xF0110D0B;
    private static final int BG_OPTIONS    = 0xF00D0B09;
    private static final int BORDER_OUTER  = 0xFF8B6914;
    private static final int BORDER_INNER  = 0xFFC4952A;
    private static final int COLOR_NPC_NAME = 0xFFE8C96A;
    private static final int COLOR_SPEAKER  = 0xFFD4B97A;

    private static final int COLOR_TEXT     = 0xFFEEEEEE;

    private static final int COLOR_OPT_IDLE  = 0xFFBFB8A8;
    private static final int COLOR_OPT_HOVER = 0xFFFFE08C;
    private static final int COLOR_OPT_NUM   = 0xFFC4952A;

    private static final int COLOR_HINT      = 0xFF7A7060;
    private static final int COLOR_SEPARATOR = 0xFFA07830;
    private static final int COLOR_CURSOR    = 0xFFFFD060;

    private static final int COLOR_HIDDEN = 0xFFB87A30;
    private static final String CLOSE_LABEL = "X";

    /**
     * Upper bounds for the panel size; computeLayout shrinks the panel to leave 10px on each side
     * when the screen is smaller.
     */
    private static final int PANEL_W = 480;
    private static final int PANEL_H = 200;
    private static final int PANEL_MARGIN_BOTTOM = 14;

    /**
     * HEADER_H is a fixed band, but OPTIONS_H is only the minimum; optionsAreaHeight grows past it
     * as more options are shown, and that squeezes the body text area in between.
     */
    private static final int HEADER_H = 30;
    private static final int OPTIONS_H = 75;
    private static final int PAD = 12;
    private static final int CLOSE_RESERVED_W = 18;

    // Colores del fondo oscuro sobre el juego
    private static final int DIM_TOP    = 0x00000000;
    private static final int DIM_BOTTOM = 0xCC000000;

    // Velocidad y pausas del efecto de máquina de escribir (en llamadas a render)
    private static final int TYPEWRITER_SPEED_TICKS = 6;
    /**
     * Pauses are added on top of TYPEWRITER_SPEED_TICKS, so the character after a punctuation mark
     * or newline waits 6 + 8 = 14 render calls instead of 6.
     */
    private static final int TYPEWRITER_PUNCTUATION_PAUSE_TICKS = 8;
    private static final int TYPEWRITER_LINE_BREAK_PAUSE_TICKS = 8;
    private static final int CURSOR_BLINK_TICKS    = 25;  // parpadeo del cursor al final del texto

    // ── Estado ───────────────────────────────────────────────────────────────
    private final UUID sessionId;
    /**
     * Used by resolveNpcDisplayName to look up the live entity when the name from the packet is
     * blank or looks like a translation key.
     */
    private final int npcEntityId;
    private final String npcDisplayName;
    private String text;
    private String speaker;
    private List<DialogueOptionDTO> options;
    /** Opciones limitadas a 9 (máximo que caben con 1-9) */
    private List<DialogueOptionDTO> visibleOptions;
    /** True si ya enviamos el close al server (evita duplicados). */
    private boolean closePacketSent = false;

    // Geometría calculada en init/resize
    private int panelX, panelY, panelW, panelH;

    // Typewriter: cuántos caracteres del texto ya están visibles
    private int displayedChars;
    /**
     * typewriterTickCounter counts render calls since the last revealed character;
     * cursorBlinkCounter counts revealed characters while typing and render calls once the text is
     * complete.
     */
    private int typewriterTickCounter;
    private int cursorBlinkCounter;
    private boolean cursorVisible = true;

    // Hover
    private int hoveredOptionIndex = -1; // índice en visibleOptions, -1 ninguno

    /** Número de opciones que no caben entre las 9 visibles. */
    private int hiddenOptionsCount = 0;

    /** Progreso de la animación de apertura (0f = fuera de pantalla, 1f = en posición). */
    private float openAnimProgress = 0f;

    // ── Constructor privado; se crea desde openFromPacket ─────────────────────
    private DialogueScreen(UUID sessionId, int npcEntityId, String npcDisplayName, String text, String speaker,
                           List<DialogueOptionDTO> options) {
        // visibleOptions starts empty and is only filled by rebuildOptions, which runs from
        // m_7856_ and from applyUpdate.
        super(Component.m_237113_("Dialogue"));
        this.sessionId = sessionId;
        this.npcEntityId = npcEntityId;
        this.npcDisplayName = npcDisplayName;
        this.text = text;
        this.speaker = speaker;
        this.options = options;
        this.visibleOptions = List.of();
        this.displayedChars = 0;
        this.typewriterTickCounter = 0;
        this.hiddenOptionsCount = 0;
    }

    /**
     * Builds the screen from the open packet; the caller is responsible for showing it.
     */
    public static DialogueScreen openFromPacket(S2C_OpenDialogue msg) {
        return new DialogueScreen(msg.sessionId(), msg.npcEntityId(), msg.npcDisplayName(), msg.text(), msg.speaker(), msg.options());
    }

    public UUID sessionId() { return sessionId; }

    /**
     * Applies a server update to this session in place; updates that carry a different session id
     * are dropped so a late packet cannot overwrite a newer conversation.
     */
    public void applyUpdate(S2C_UpdateDialogue msg) {
        if (!sessionId.equals(msg.sessionId())) return;
        this.text = msg.text();
        this.speaker = msg.speaker();
        this.options = msg.options();
        // Resetting the reveal counters makes the new text type out from its first character and
        // hides the options until it finishes.
        this.displayedChars = 0;
        this.typewriterTickCounter = 0;
        // Clears the hover because the row under the cursor may now belong to a different option
        // or no longer exist.
        this.hoveredOptionIndex = -1;
        rebuildOptions();
    }

    /**
     * Marking the close as already sent before closing means m_7379_ will not echo a
     * C2S_CloseDialogue back for a close the server started.
     */
    public void closeFromServer() {
        closePacketSent = true;
        Minecraft.m_91087_().m_91152_(null);
    }

    // ── Layout ───────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        // Layout must be computed before anything that reads panelW or panelH; rebuildOptions then
        // refreshes the visible slice from the current options.
        computeLayout();
        rebuildOptions();
    }

    private void computeLayout() {
        // Example: with f_96543_ 400 and f_96544_ 240, panelW = min(380, 480) = 380, panelH =
        // min(220, 200) = 200, panelX = 10 and panelY = 240 - 200 - 14 = 26.
        panelW = Math.min(this.f_96543_ - 20, PANEL_W);
        panelH = Math.min(this.f_96544_ - 20, PANEL_H);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = this.f_96544_ - panelH - PANEL_MARGIN_BOTTOM;
    }

    private void rebuildOptions() {
        visibleOptions = new ArrayList<>();
        hiddenOptionsCount = 0;
        // Máximo 9 opciones (numeradas 1-9)
        int maxOptions = Math.min(9, options.size());
        // Takes the first nine options in their received order; with 12 options, slots 1-9 show
        // the first nine and hiddenOptionsCount becomes 3.
        for (int i = 0; i < maxOptions; i++) {
            visibleOptions.add(options.get(i));
        }
        hiddenOptionsCount = Math.max(0, options.size() - maxOptions);
    }

    /** Alto de la zona de opciones según cuántas opciones hay que mostrar. */
    private int optionsAreaHeight() {
        // Each row is 13px, plus 10px of padding and 10px more when the hidden-options notice is
        // needed. Three options give max(75, 49) = 75; nine options with some hidden give 10 + 117
        // + 10 = 137, leaving only 200 - 30 - 137 = 33px of body text in a 200px panel.
        return Math.max(OPTIONS_H, 10 + visibleOptions.size() * 13 + (hiddenOptionsCount > 0 ? 10 : 0));
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Espacio: acelerar / saltar typewriter
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            // Space only skips the typewriter; once the text is complete it falls through and ends
            // up in the base handler.
            if (!isTextFullyVisible()) {
                revealFullText();
                return true;
            }
        }
        // Números 1-9: seleccionar opción (solo cuando el texto está completo)
        if (isTextFullyVisible()) {
            if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
                // GLFW number-key codes are consecutive, so key 1 maps to slot 0 and key 9 to slot
                // 8.
                int slot = keyCode - GLFW.GLFW_KEY_1; // 0-8
                if (slot < visibleOptions.size()) {
                    // Sends the DTO's own index rather than the slot, so the server gets its
                    // original option number.
                    selectOption(visibleOptions.get(slot).index());
                    return true;
                }
            }
        }
        // Esc: lo maneja la clase base
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * During the typewriter, a left click anywhere reveals the whole text. After that, option rows
     * are tested before the close button.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Si el typewriter sigue en marcha, click acelera
            if (!isTextFullyVisible()) {
                revealFullText();
                return true;
            }
            int idx = getOptionAtMouse((int) mouseX, (int) mouseY);
            if (idx >= 0 && idx < visibleOptions.size()) {
                selectOption(visibleOptions.get(idx).index());
                return true;
            }
            if (isCloseButtonHovered((int) mouseX, (int) mouseY)) {
                m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Hover is also recomputed on every render through updateHover, so it stays correct even while
     * the panel is still sliding under a mouse that is not moving.
     */
    @Override
    public void m_94757_(double mouseX, double mouseY) {
        hoveredOptionIndex = getOptionAtMouse((int) mouseX, (int) mouseY);
        super.m_94757_(mouseX, mouseY);
    }

    private void updateHover(int mouseX, int mouseY) {
        hoveredOptionIndex = getOptionAtMouse(mouseX, mouseY);
    }

    /**
     * closePacketSent makes sure the server gets at most one close notice per screen, however many
     * times this is called.
     */
    @Override
    public void m_7379_() {
        if (!closePacketSent) {
            closePacketSent = true;
            KCNetwork.CHANNEL.sendToServer(new C2S_CloseDialogue(sessionId));
        }
        super.m_7379_();
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    // ── R E N D E R ──────────────────────────────────────────────────────────

    @Override
    public void m_88315_(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Avanzar animación de apertura cada frame
        openAnimProgress = Math.min(1.0f, openAnimProgress + 0.12f);
        // openAnimProgress rises by 0.12 per render call and reaches 1 on the ninth call. On the
        // first call ease = 1 - 0.88^3 ≈ 0.3185, so the panel starts (1 - 0.3185) * (200 + 14) ≈
        // 145px below its resting place.
        float ease = easeOutCubic(openAnimProgress);
        // Desplazamiento vertical: el panel entra desde abajo
        int animOffsetY = (int)((1.0f - ease) * (panelH + PANEL_MARGIN_BOTTOM));
        // Usar coordenadas animadas en todo el render
        int drawX = panelX;
        int drawY = panelY + animOffsetY;

        // The typewriter advances before drawing, so this frame already shows any character
        // revealed on this call.
        tickTypewriter();
        updateHover(mouseX, mouseY);

        // 1. Oscurecer el fondo del juego detrás del panel
        renderDimBackground(gfx, drawY);

        // 2. Fondo del panel
        renderPanelBackground(gfx, drawX, drawY);
        // 3. Cabecera con nombre del NPC
        renderHeader(gfx, drawX, drawY);
        // 4. Separador
        renderSeparator(gfx, drawX + PAD, drawY + HEADER_H, panelW - PAD * 2);
        // 5. Texto del diálogo (con efecto typewriter)
        renderDialogueText(gfx, drawX, drawY);
        // 6. Separador
        int optionsSepY = drawY + panelH - optionsAreaHeight();
        // Recomputed from optionsAreaHeight on every frame, so the separator moves when an update
        // changes the number of options.
        renderSeparator(gfx, drawX + PAD, optionsSepY, panelW - PAD * 2);
        // 7. Opciones (solo tras typewriter completado)
        renderOptions(gfx, drawX, drawY, mouseX, mouseY);
        // 8. Footer (hint de espacio)
        renderFooter(gfx, drawX, drawY, mouseX, mouseY);

        // No se llama a super.render()
    }

    // ── Sub-renders ──────────────────────────────────────────────────────────

    private void renderDimBackground(GuiGraphics gfx, int panelTopY) {
        // Degradado de transparente arriba del panel a oscuro abajo
        // Dibujar el degradado desde dimStart hasta el borde superior del panel (panelTopY)
        int dimStart = Math.max(0, panelTopY - 60); // empieza a oscurecer 60px antes del panel
        // The gradient begins 60px above the panel top, clamped at the screen edge. Everything
        // from the panel top down is then filled with DIM_BOTTOM, and both move with the sliding
        // panel.
        gfx.m_280024_(0, dimStart, this.f_96543_, panelTopY, 0x00000000, 0x88000000);
        // El resto queda completamente oscuro
        gfx.m_280509_(0, panelTopY, this.f_96543_, this.f_96544_, DIM_BOTTOM);
    }

    /**
     * Paints the three bands first and the borders and corner marks over them, so the frame is
     * never covered by a band.
     */
    private void renderPanelBackground(GuiGraphics gfx, int x, int y) {
        int sepHeader = y + HEADER_H;
        int sepOptions = y + panelH - optionsAreaHeight();
        int x2 = x + panelW;
        int y2 = y + panelH;

        // Fondos por zona
        gfx.m_280509_(x, y, x2, sepHeader, BG_HEADER);
        // The body band shrinks as optionsAreaHeight grows.
        gfx.m_280509_(x, sepHeader, x2, sepOptions, BG_BODY);
        gfx.m_280509_(x, sepOptions, x2, y2, BG_OPTIONS);

        // Borde exterior dorado (2px)
        int b = 2;
        // The four 2px strips overlap at the corners, which keeps the corners solid.
        gfx.m_280509_(x, y, x2, y + b, BORDER_OUTER);           // top
        gfx.m_280509_(x, y2 - b, x2, y2, BORDER_OUTER);         // bottom
        gfx.m_280509_(x, y, x + b, y2, BORDER_OUTER);           // left
        gfx.m_280509_(x2 - b, y, x2, y2, BORDER_OUTER);         // right

        // Borde interior (1px, más claro) inset 4px
        int ib = b + 2;
        // The inner frame sits 4px inside the outer edge, leaving a 2px gap of background between
        // the two borders.
        int ix = x + ib, iy = y + ib, ix2 = x2 - ib, iy2 = y2 - ib;
        gfx.m_280509_(ix, iy, ix2, iy + 1, BORDER_INNER);
        gfx.m_280509_(ix, iy2 - 1, ix2, iy2, BORDER_INNER);
        gfx.m_280509_(ix, iy, ix + 1, iy2, BORDER_INNER);
        gfx.m_280509_(ix2 - 1, iy, ix2, iy2, BORDER_INNER);

        // Esquinas decorativas
        drawCornerDecor(gfx, ix, iy);
        // The right and bottom corners pass ix2 - 1 and iy2 - 1 so each cross is centred on the
        // inner frame's last pixel.
        drawCornerDecor(gfx, ix2 - 1, iy);
        drawCornerDecor(gfx, ix, iy2 - 1);
        drawCornerDecor(gfx, ix2 - 1, iy2 - 1);
    }

    /** Pequeño adorno en la esquina (cruz dorada) */
    private void drawCornerDecor(GuiGraphics gfx, int cx, int cy) {
        // Two overlapping 3x1 and 1x3 fills make a plus sign centred on (cx, cy).
        gfx.m_280509_(cx - 1, cy, cx + 2, cy + 1, BORDER_INNER);
        gfx.m_280509_(cx, cy - 1, cx + 1, cy + 2, BORDER_INNER);
    }

    private void renderHeader(GuiGraphics gfx, int x, int y) {
        String icon = "◈ ";
        int nameX = x + PAD;
        // With HEADER_H 30, the name baseline is 15 - 5 = 10px below the panel top.
        int nameY = y + (HEADER_H / 2) - 5;
        String resolvedNpcName = resolveNpcDisplayName();
        gfx.m_280056_(this.f_96547_, icon + resolvedNpcName.toUpperCase(), nameX, nameY, COLOR_NPC_NAME, true);

        // Speaker a la derecha (casi siempre igual al nombre del NPC)
        if (speaker != null && !speaker.isBlank() && !speaker.equalsIgnoreCase(resolvedNpcName)) {
            String spkLabel = "— " + speaker;
            int spkW = this.f_96547_.m_92895_(spkLabel);
            // Right-aligned but kept CLOSE_RESERVED_W away from the padding so it does not overlap
            // the X drawn in renderFooter.
            gfx.m_280056_(this.f_96547_, spkLabel, x + panelW - PAD - CLOSE_RESERVED_W - spkW, nameY, COLOR_SPEAKER, false);
        }
    }

    private void renderSeparator(GuiGraphics gfx, int x, int y, int w) {
        // Línea dorada central
        gfx.m_280509_(x, y, x + w, y + 1, COLOR_SEPARATOR);
        // Brillo en los extremos
        gfx.m_280509_(x, y - 1, x + 3, y + 2, BORDER_INNER);
        // Both ends get a 3x3 cap, one pixel above and below the 1px line.
        gfx.m_280509_(x + w - 3, y - 1, x + w, y + 2, BORDER_INNER);
    }

    private void renderDialogueText(GuiGraphics gfx, int panelDrawX, int panelDrawY) {
        int textX = panelDrawX + PAD;
        int textY = panelDrawY + HEADER_H + 6;
        int maxW = panelW - PAD * 2;
        // maxY stops the text 4px above the options separator; lines that would cross it are
        // dropped instead of being drawn over the options.
        int maxY = panelDrawY + panelH - optionsAreaHeight() - 4;

        // Mostrar solo los caracteres ya revelados
        String visible = text == null ? "" : text.substring(0, Math.min(displayedChars, text.length()));

        // Dividir en líneas respetando \n y maxW
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(visible), maxW);
        for (FormattedCharSequence line : lines) {
            // Each line takes 10px, and a line is drawn only if its 9px glyph height ends at or
            // before maxY.
            if (textY + 9 > maxY) break;
            gfx.m_280649_(this.f_96547_, line, textX, textY, COLOR_TEXT, false);
            textY += 10;
        }

        // Cursor parpadeante al final del texto revelado
        if (!isTextFullyVisible() && cursorVisible) {
            // The cursor goes on the last drawn line (textY - 10). Its x is the width of the text
            // after the last newline, taken modulo maxW as an estimate of where a wrapped line
            // ends.
            gfx.m_280056_(this.f_96547_, "▌",
                    textX + (this.f_96547_.m_92895_(visible.contains("\n") ? visible.substring(visible.lastIndexOf('\n') + 1) : visible)
                            % maxW),
                    textY - 10, COLOR_CURSOR, false);
        }
    }

    private void renderOptions(GuiGraphics gfx, int panelDrawX, int panelDrawY, int mouseX, int mouseY) {
        if (!isTextFullyVisible()) return; // Las opciones aparecen cuando el texto termina

        // Uses the same base as getOptionAtMouse, 6px below the options separator, so rows drawn
        // here line up with the hit test.
        int optBaseY = panelDrawY + panelH - optionsAreaHeight() + 6;
        int optW = panelW - PAD * 2;

        for (int i = 0; i < visibleOptions.size(); i++) {
            DialogueOptionDTO opt = visibleOptions.get(i);
            int rowY = optBaseY + i * 13;

            boolean hovered = (hoveredOptionIndex == i);

            // Fondo hover
            if (hovered) {
                // The highlight spans 2px beyond the padding on both sides and rows rowY - 1 to
                // rowY + 10, matching the hit box in getOptionAtMouse.
                gfx.m_280509_(panelDrawX + PAD - 2, rowY - 1,
                         panelDrawX + PAD + optW + 2, rowY + 10,
                         0x22FFD060);
                // Acento lateral izquierdo dorado
                gfx.m_280509_(panelDrawX + PAD - 2, rowY - 1, panelDrawX + PAD - 1, rowY + 10, 0xCCFFD060);
            }

            // Número
            String numStr = (i + 1) + ".";
            int numColor = hovered ? COLOR_OPT_HOVER : COLOR_OPT_NUM;
            gfx.m_280056_(this.f_96547_, numStr, panelDrawX + PAD, rowY, numColor, false);

            // Texto de la opción (con trimming si es demasiado largo)
            int textOffsetX = this.f_96547_.m_92895_("9. ") + 2;
            // The label offset is the width of "9. " plus 2px for every row, so labels line up in
            // one column whatever the row number.
            String label = trimToWidth(opt.text(), optW - textOffsetX);
            int textColor = hovered ? COLOR_OPT_HOVER : COLOR_OPT_IDLE;
            gfx.m_280056_(this.f_96547_, label, panelDrawX + PAD + textOffsetX, rowY, textColor, false);

        }
    }

    private void renderFooter(GuiGraphics gfx, int panelDrawX, int panelDrawY, int mouseX, int mouseY) {
        // The footer line sits 12px above the panel bottom, inside the options band.
        int footerY = panelDrawY + panelH - 12;
        // Hint de espacio mientras se lee
        if (!isTextFullyVisible()) {
            gfx.m_280056_(this.f_96547_, "[Espacio / Click] → continuar", panelDrawX + PAD, footerY, COLOR_HINT, false);
        }
        // Indicador de opciones ocultas (a la derecha del footer)
        if (hiddenOptionsCount > 0) {
            // The hint sits at the left and this notice at the right, so both can show on the same
            // line while text is still typing.
            String msg = "▲ +" + hiddenOptionsCount + " opciones";
            int msgW = this.f_96547_.m_92895_(msg);
            gfx.m_280056_(this.f_96547_, msg, panelDrawX + panelW - PAD - msgW, footerY, COLOR_HIDDEN, false);
        }

        // Botón X en la esquina superior derecha del panel
        String closeLabel = CLOSE_LABEL;
        int closeLabelW = this.f_96547_.m_92895_(closeLabel);
        // The X is right-aligned at the top of the panel; isCloseButtonHovered repeats this exact
        // arithmetic, so the two must change together.
        int closeX = panelDrawX + panelW - PAD - closeLabelW;
        int closeY = panelDrawY + 10;
        boolean closeHov = isCloseButtonHovered(mouseX, mouseY);
        gfx.m_280056_(this.f_96547_, closeLabel, closeX, closeY,
                closeHov ? COLOR_OPT_HOVER : COLOR_HINT, false);
    }

    // ── Animación ────────────────────────────────────────────────────────────

    /** Ease-out cubic: decelera suavemente al final */
    private static float easeOutCubic(float t) {
        return 1f - (float) Math.pow(1f - t, 3);
    }

    // ── Typewriter ───────────────────────────────────────────────────────────

    private void tickTypewriter() {
        // Runs only while characters remain; otherwise the else branch drives the slow blink of
        // the finished cursor.
        if (text != null && displayedChars < text.length()) {
            typewriterTickCounter++;
            int effectiveTicks = TYPEWRITER_SPEED_TICKS;
            if (displayedChars > 0 && displayedChars <= text.length()) {
                // The pause depends on the character just revealed, so after "Hi." the next
                // character waits 14 render calls instead of 6.
                char previousChar = text.charAt(displayedChars - 1);
                if (previousChar == '\n') {
                    effectiveTicks += TYPEWRITER_LINE_BREAK_PAUSE_TICKS;
                } else if (previousChar == '.' || previousChar == ',' || previousChar == ';'
                        || previousChar == ':' || previousChar == '!' || previousChar == '?') {
                    effectiveTicks += TYPEWRITER_PUNCTUATION_PAUSE_TICKS;
                }
            }
            // Reaching effectiveTicks reveals one character and restarts the count; during typing
            // the cursor toggles once every 4 revealed characters.
            if (typewriterTickCounter >= effectiveTicks) {
                typewriterTickCounter = 0;
                displayedChars++;
                cursorBlinkCounter++;
                if (cursorBlinkCounter >= 4) {
                    cursorBlinkCounter = 0;
                    cursorVisible = !cursorVisible;
                }
            }
        } else {
            // Texto completo: cursor parpadeante lento
            cursorBlinkCounter++;
            // Once the text is complete, the cursor toggles every 25 render calls.
            if (cursorBlinkCounter >= CURSOR_BLINK_TICKS) {
                cursorBlinkCounter = 0;
                cursorVisible = !cursorVisible;
            }
        }
    }

    private boolean isTextFullyVisible() {
        // A null text counts as fully visible, so options and number keys work when there is no
        // text.
        return text == null || displayedChars >= text.length();
    }

    private void revealFullText() {
        if (text == null) return;
        // Jumps straight to the end. The cursor is hidden until the slow blink toggles it back.
        displayedChars = text.length();
        typewriterTickCounter = 0;
        cursorVisible = false;
    }

    // ── Hit testing ──────────────────────────────────────────────────────────

    private int getOptionAtMouse(int mouseX, int mouseY) {
        // While the text is still typing no options are drawn, so nothing can be hovered or
        // clicked.
        if (!isTextFullyVisible()) return -1;
        // Recalcular drawY con la misma animación que render()
        float ease = easeOutCubic(openAnimProgress);
        // Reads openAnimProgress without advancing it, so the rows line up with the position last
        // drawn by the render method.
        int animOffsetY = (int)((1.0f - ease) * (panelH + PANEL_MARGIN_BOTTOM));
        int drawY = panelY + animOffsetY;
        int optBaseY = drawY + panelH - optionsAreaHeight() + 6;
        for (int i = 0; i < visibleOptions.size(); i++) {
            int rowY = optBaseY + i * 13;
            // The hit box spans 2px beyond the padding horizontally and rowY - 1 to rowY + 10
            // vertically, both inclusive; the first matching row wins.
            if (mouseX >= panelX + PAD - 2 && mouseX <= panelX + panelW - PAD + 2
                    && mouseY >= rowY - 1 && mouseY <= rowY + 10) {
                return i;
            }
        }
        return -1;
    }

    private boolean isCloseButtonHovered(int mouseX, int mouseY) {
        // Calcular drawY con la misma animación que renderFooter
        float ease = easeOutCubic(openAnimProgress);
        int animOffsetY = (int)((1.0f - ease) * (panelH + PANEL_MARGIN_BOTTOM));
        int drawY = panelY + animOffsetY;
        String closeLabel = CLOSE_LABEL;
        int closeLabelW = this.f_96547_.m_92895_(closeLabel);
        // Must stay in step with closeX and closeY in renderFooter; the box adds 2px on each side
        // and runs from closeY - 1 to closeY + 10.
        int closeX = panelX + panelW - PAD - closeLabelW;
        int closeY = drawY + 10;
        return mouseX >= closeX - 2 && mouseX <= closeX + closeLabelW + 2
                && mouseY >= closeY - 1 && mouseY <= closeY + 10;
    }

    /**
     * Tries four sources in order: the trimmed packet name when it is not key-like, the live
     * entity's name, "NPC" when the packet name is empty, then a translation of the name used as a
     * key, falling back to the raw name.
     */
    private String resolveNpcDisplayName() {
        String rawName = npcDisplayName == null ? "" : npcDisplayName.trim();
        if (!rawName.isEmpty() && !looksLikeRawTranslationKey(rawName)) {
            return rawName;
        }

        Minecraft mc = Minecraft.m_91087_();
        // f_91073_ is checked for null before the entity lookup; an entity that is not found or
        // has a blank name moves on to the next step.
        if (mc.f_91073_ != null) {
            Entity entity = mc.f_91073_.m_6815_(npcEntityId);
            if (entity != null) {
                String entityName = entity.m_5446_().getString();
                if (entityName != null && !entityName.isBlank()) {
                    return entityName;
                }
            }
        }

        if (rawName.isEmpty()) return "NPC";
        // The key is lowercased and "kinetsucraft" is replaced with "kimetsucraft" before
        // translating.
        String key = rawName.toLowerCase().replace("kinetsucraft", "kimetsucraft");
        String translated = Component.m_237115_(key).getString();
        // A translation that returns the key itself counts as no translation, so the raw name is
        // used.
        if (translated != null && !translated.isBlank() && !translated.equals(key)) {
            return translated;
        }
        return rawName;
    }

    private boolean looksLikeRawTranslationKey(String value) {
        String normalized = value.toLowerCase();
        // Matches any value starting with "entity." in any letter case; such a string always
        // contains a dot, so the second test never changes the result.
        return normalized.startsWith("entity.") && normalized.contains(".");
    }

    private void selectOption(int optionIndex) {
        // Keeps the same rule as the input handlers: a selection made while text is still typing
        // only reveals the text and sends nothing.
        if (!isTextFullyVisible()) {
            revealFullText();
            return;
        }
        KCNetwork.CHANNEL.sendToServer(new C2S_DialogueResponse(sessionId, optionIndex));
    }

    private String trimToWidth(String input, int widthPx) {
        // Strings that already fit are returned unchanged; otherwise characters are dropped from
        // the end until the text plus "…" fits.
        if (this.f_96547_.m_92895_(input) <= widthPx) return input;
        String ellipsis = "…";
        for (int end = input.length(); end > 0; end--) {
            String candidate = input.substring(0, end) + ellipsis;
            if (this.f_96547_.m_92895_(candidate) <= widthPx) return candidate;
        }
        // Reached only when not even one character plus the ellipsis fits, so the ellipsis alone
        // is returned even if it is wider than widthPx.
        return ellipsis;
    }
}
