// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    enum Visibility { SHOW, HIDE }

    Visibility m_7172_(GuiGraphics graphics, ToastComponent toasts, long timeSinceLastVisible); // render

    default int m_7828_() { return 160; } // width

    default int m_94899_() { return 32; } // height
}
