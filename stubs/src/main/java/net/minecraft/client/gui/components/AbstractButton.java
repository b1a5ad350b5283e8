// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) return false;
        // No click sound plays here, unlike Minecraft, which plays one before onPress.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) { // enter, space, keypad enter
            onPress();
            return true;
        }
        return false;
    }
}
