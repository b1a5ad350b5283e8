// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;

/** Keeps the toasts shown (the host may print them). */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft m_94929_() { return minecraft; } // getMinecraft

    public void m_94922_(Toast toast) { // addToast
        toasts.add(toast);
    }

    public List<Toast> toasts() { return toasts; }
}
