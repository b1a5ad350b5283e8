/*
 * Shows a level-up notification: a gold, bold title and a description that carries the old and new
 * level, drawn over a background texture with an item icon. The toast stays visible for five
 * seconds, counted from the first time it is drawn.
 */
package io.github.dramebex.kimetsucraft.client.toast;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public class LevelUpToast implements Toast {
    private static final ResourceLocation TOAST_TEXTURE = new ResourceLocation("minecraft", "textures/gui/toasts.png");
    private static final int DISPLAY_TIME_MS = 5000; // 5 seconds

    private final Component title;
    private final Component description;
    /**
     * The time value from the first render call. The five-second period is measured from it, and
     * newDisplay makes sure it is captured only once.
     */
    private long firstDrawTime;
    private boolean newDisplay = true;

    public LevelUpToast(int oldLevel, int newLevel) {
        // The title is styled gold (0xFFD700) and bold. The description passes oldLevel and
        // newLevel as the arguments of its translation key.
        this.title = Component.m_237115_("toast.kimetsucraft.level_up.title")
                .m_130938_(style -> style.m_178520_(0xFFD700).m_131136_(true));
        this.description = Component.m_237110_("toast.kimetsucraft.level_up.desc", oldLevel, newLevel);
    }

    @Override
    public Visibility m_7172_(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible) {
        if (this.newDisplay) {
            this.firstDrawTime = timeSinceLastVisible;
            this.newDisplay = false;
        }

        // Resets the shader color to opaque white so that a tint left by earlier drawing does not
        // color the background.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.m_280218_(TOAST_TEXTURE, 0, 0, 0, 0, this.m_7828_(), this.m_94899_());

        // Draw the toast icon
        graphics.m_280203_(Items.f_42430_.m_7968_(), 8, 8);

        // Text starts at x=30, to the right of the icon at x=8. The title sits at y=7 and the
        // description below it at y=18 in a dimmer grey.
        graphics.m_280614_(toastComponent.m_94929_().f_91062_, this.title, 30, 7, 0xFFFFFF, false);
        graphics.m_280614_(toastComponent.m_94929_().f_91062_, this.description, 30, 18, 0xCCCCCC, false);

        // Hides once 5000 ms have passed since the first draw: if first drawn at 1200, it shows
        // through 6199 and hides at 6200.
        return timeSinceLastVisible - this.firstDrawTime >= DISPLAY_TIME_MS ? Visibility.HIDE : Visibility.SHOW;
    }
}
