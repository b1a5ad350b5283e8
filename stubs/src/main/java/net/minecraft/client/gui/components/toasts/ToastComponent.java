// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Keeps the shown toasts; render() asks each one whether it still shows. */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();
    private final List<Long> shownAt = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft m_94929_() { return minecraft; } // getMinecraft

    public void m_94922_(Toast toast) { // addToast
        toasts.add(toast);
        shownAt.add(System.currentTimeMillis());
    }

    public List<Toast> toasts() { return toasts; }

    public void m_94918_() { toasts.clear(); shownAt.clear(); } // clear

    public void m_94920_(GuiGraphics graphics) { // render
        long now = System.currentTimeMillis();
        for (int i = toasts.size() - 1; i >= 0; i--) {
            if (toasts.get(i).m_7172_(graphics, this, now - shownAt.get(i)) == Toast.Visibility.HIDE) {
                toasts.remove(i);
                shownAt.remove(i);
            }
        }
    }
}
