package io.github.dramebex.kimetsucraft.client.screen.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

/**
 * Dev camera-framing editor for the menu stage. The arrow keys move the framing of the current animation,
 * O/P and the wheel scale it, [ ] / \ ' / , . turn it, PageUp/PageDown cycle animations, Shift steps faster,
 * R resets and S saves through {@link MenuStageCamera}. Esc leaves the editor.
 */
public final class MenuCameraEditor {

    private static final int TEXT = 0xFFE8D9B0;
    private static final int HEADER = 0xFF7CE7EC;
    private static final int BACKDROP = 0xC0140E16;

    /** Line height of the readout, before the zoom is applied. */
    private static final int LINE_H = 10;

    /** Scale change per key press or wheel notch; holding Shift multiplies it by 5. */
    private static final float SCALE_STEP = 0.02f;

    /** Accent characters shown in the key hint. */
    private static final String ACUTE = "\u00B4";
    private static final String CEDILLA = "\u00E7";

    /** Set by {@link #enable()}, cleared by Esc. */
    private static boolean enabled;

    // Status line (reset or save result); cleared when the framing changes again.
    private String message = "";

    /** Turns the editor on for the session. */
    public static void enable() {
        enabled = true;
    }

    /** True once {@link #enable()} has been called and Esc has not been pressed since. */
    public static boolean isEnabled() {
        return enabled;
    }

    boolean keyPressed(MenuPlayerStage stage, int key, int mods) {
        if (key == 256 /* Esc */) { enabled = false; return true; } // stop editing

        ResourceLocation anim = stage.current();
        if (anim == null) return false; // nothing on screen yet

        int step = ((mods & 1 /* shift */) != 0) ? 5 : 1;
        MenuStageCamera.Framing f = MenuStageCamera.get(anim);

        switch (key) {
            case 263 -> set(anim, f.dx() - step, f.dy(), f.scale(), f.yaw(), f.pitch(), f.roll()); // left
            case 262 -> set(anim, f.dx() + step, f.dy(), f.scale(), f.yaw(), f.pitch(), f.roll()); // right
            case 265 -> set(anim, f.dx(), f.dy() - step, f.scale(), f.yaw(), f.pitch(), f.roll()); // up
            case 264 -> set(anim, f.dx(), f.dy() + step, f.scale(), f.yaw(), f.pitch(), f.roll()); // down
            case 80 /* P */ -> set(anim, f.dx(), f.dy(), f.scale() + SCALE_STEP * step, f.yaw(), f.pitch(), f.roll());
            case 79 /* O */ -> set(anim, f.dx(), f.dy(), f.scale() - SCALE_STEP * step, f.yaw(), f.pitch(), f.roll());
            case 91 -> set(anim, f.dx(), f.dy(), f.scale(), f.yaw() - step, f.pitch(), f.roll());         // [: yaw left
            case 93 -> set(anim, f.dx(), f.dy(), f.scale(), f.yaw() + step, f.pitch(), f.roll());         // ]: yaw right
            case 92 -> set(anim, f.dx(), f.dy(), f.scale(), f.yaw(), f.pitch() + step, f.roll());         // \: pitch +
            case 39 -> set(anim, f.dx(), f.dy(), f.scale(), f.yaw(), f.pitch() - step, f.roll());         // ': pitch -
            case 44 -> set(anim, f.dx(), f.dy(), f.scale(), f.yaw(), f.pitch(), f.roll() - step);         // ,: roll left
            case 46 -> set(anim, f.dx(), f.dy(), f.scale(), f.yaw(), f.pitch(), f.roll() + step);         // .: roll right
            case 82 /* R */ -> { MenuStageCamera.put(anim, MenuStageCamera.DEFAULT); message = "reset " + anim.m_135815_(); }
            case 266 /* page up    */ -> cycle(stage, -1);
            case 267 /* page down  */ -> cycle(stage, +1);
            case 83 /* S */ -> save();
            default -> { return false; }
        }
        return true;
    }

    /** The scroll wheel rescales the framing by {@link #SCALE_STEP} per notch (5x with shift). */
    boolean mouseScrolled(MenuPlayerStage stage, double delta) {
        ResourceLocation anim = stage.current();
        if (anim == null) return false;
        MenuStageCamera.Framing f = MenuStageCamera.get(anim);
        float notches = (Screen.m_96638_() ? 5 : 1) * (delta > 0 ? 1 : -1);
        set(anim, f.dx(), f.dy(), f.scale() + SCALE_STEP * notches, f.yaw(), f.pitch(), f.roll());
        return true;
    }

    private void set(ResourceLocation anim, int dx, int dy, float scale, float yaw, float pitch, float roll) {
        MenuStageCamera.put(anim, new MenuStageCamera.Framing(dx, dy, Math.max(0.1f, scale), yaw, pitch, roll));
        message = "";
    }

    private void cycle(MenuPlayerStage stage, int dir) {
        List<ResourceLocation> anims = MenuPlayerStage.CATALOGUE;
        int i = anims.indexOf(stage.current());
        stage.show(anims.get(Math.floorMod(i + dir, anims.size())));
        message = "";
    }

    private void save() {
        try {
            message = "saved to " + MenuStageCamera.save();
        } catch (Exception e) {
            message = "save failed: " + e.getMessage();
        }
    }

    /** Draws the framing readout and key hints in the top-left corner. */
    void render(GuiGraphics g, MenuCanvas canvas, Font font, MenuPlayerStage stage) {
        ResourceLocation anim = stage.current();
        if (anim == null) return; // nothing shown yet

        MenuStageCamera.Framing f = MenuStageCamera.get(anim);

        List<String> lines = new ArrayList<>(List.of(
                "MENU CAMERA - " + anim.m_135815_(),
                String.format(Locale.ROOT, "pos %d, %d    scale %.2f", f.dx(), f.dy(), f.scale()),
                String.format(Locale.ROOT, "yaw %.1f    pitch %.1f    roll %.1f", f.yaw(), f.pitch(), f.roll()),
                "",
                "arrows pos   wheel or O/P scale   [ ] yaw   " + ACUTE + " " + CEDILLA + " pitch   , . roll",
                "PgUp/PgDn animation   shift x5   R reset   S save   Esc exit"));
        if (!message.isEmpty()) lines.add(message);

        // Zoomed one step below the canvas scale, never below 1.
        int zoom = Math.max(1, canvas.scale() - 1);
        int w = 0;
        for (String l : lines) w = Math.max(w, font.m_92895_(l));

        int ox = 12, oy = 12;
        // Pushed above the rest of the HUD so the readout stays on top.
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(ox, oy, 400);
        pose.m_85841_(zoom, zoom, 1);

        g.m_280509_(-4, -4, w + 4, LINE_H * lines.size() + 2, BACKDROP);
        int ly = 0;
        for (String l : lines) {
            g.m_280056_(font, l, 0, ly, ly == 0 ? HEADER : TEXT, false);
            ly += LINE_H;
        }
        pose.m_85849_();
    }
}
